/*
 * Holds one comparison side's data store, snapshot device name and modification time, plus its
 * skip limit and purchased save quota read from stored level manager and preferences. init loads
 * those counts from whatever store it receives; a snapshot is wrapped in a transient store first.
 */
package lorvario.sp2.compare;

import lorvario.sp2.SpFormat;
import lorvario.sp2.level.PersistentLevelManager;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotData;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.io.datastore.TransientDataStore;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MIntHolder;

public class CompareState extends AbstractEntity {
    public DataStore dataStore;

    public String deviceName;

    public long modified;

    public final MIntHolder skips = LangHelper.intHolder();

    public final MIntHolder saves = LangHelper.intHolder();

    public final transient CompareManager manager;

    public final CompareSide side;

    public CompareState(CompareManager manager, CompareSide side) {
        super();
        this.manager = manager;
        this.side = side;
    }

    String getInfoText() {
        // Joins date and device as "date, device"; gives just one when the other is missing, or
        // null when both are.
        String s = getTimeText();
        if (deviceName != null) {
            if (s == null) {
                s = deviceName;
            } else {
                s += ", " + deviceName;
            }
        }
        return s;
    }

    public String getTimeText() {
        // A timestamp of 0 means unknown and yields no text.
        if (modified == 0) {
            return null;
        } else {
            return SpFormat.formatDate(modified);
        }
    }

    public void init(GoogleSnapshotData d) {
        if (d != null) {
            deviceName = d.deviceName;
            modified = d.lastModifiedTimestamp;
            init(new TransientDataStore(d.content));
        } else {
            init(new TransientDataStore());
        }
    }

    public void init(DataStore d) {
        dataStore = d;
        PlayerPreferences pp = dataStore.load(PlayerPreferences.class);
        // Counters change only when the stored object exists; otherwise they keep earlier values.
        if (pp != null) {
            saves.setInt(pp.saveQuotaPurchased.getInt());
        }
        PersistentLevelManager pm = dataStore.load(PersistentLevelManager.class);
        if (pm != null) {
            skips.setInt(pm.maxSkips);
        }
    }
}
