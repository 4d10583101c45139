/*
 * Builds a side-by-side comparison of level progress, either between a local store and a remote
 * snapshot or between the two sides of a snapshot conflict, and fires events so views can react.
 * compareBegin or conflictBegin first initializes both CompareState sides. loadLevels then merges
 * each side's level sets into shared rows keyed by set id, drops rows whose sides match, and then
 * drops sets left empty. The equals holder is true when nothing differs. conflictResolve settles a
 * conflict by recording the choice on the conflict object before releasing it.
 */
package lorvario.sp2.compare;

import java.util.List;

import lorvario.context.annotations.Autowired;
import lorvario.sp2.level.LevelApi;
import lorvario.sp2.level.LevelState;
import lorvario.sp2.level.PersistentLevelManager;
import lorvario.sp2.level.PersistentLevelSet;
import lorvario.sp2.level.PersistentLevelSetDetails;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotData;
import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflict;
import lorvario.util.gson.GsonBeanIO;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.net.http.HttpResponse;

public class CompareManager extends GenericBean {
    @Autowired
    public LevelApi levelApi;

    public GoogleSnapshotsConflict conflict;

    @Autowired
    public GenericPayloadEventManager<CompareManagerEvent> events;

    /**
     * Compared sets in first-seen order, looked up by level set id while loading.
     */
    public final RegistryMap<Compare2LevelSet, String> sets = LangHelper.registryMap();

    public final MBooleanHolder equals = LangHelper.booleanHolder();

    public final CompareState local = new CompareState(this, CompareSide.local);

    public final CompareState remote = new CompareState(this, CompareSide.remote);

    void loadLevels(DataStore localDataStore, DataStore remoteDataStore) {
        // Clears rows from any earlier comparison, since addSets reuses existing rows by id.
        sets.removeAll();
        addSets(localDataStore, true);
        addSets(remoteDataStore, false);

        // Pruning runs only after both sides are filled, so every row compares complete data.
        removeEqualLevels();
        removeEmptyCollections();

        boolean equals = (sets.size() == 0);
        this.equals.setBoolean(equals);
    }

    void removeEmptyCollections() {
        // Walks backwards so removing by index does not shift unvisited entries.
        for (int i = sets.size() - 1; i >= 0; i--) {
            if (sets.get(i).levels.size() == 0) {
                sets.remove(i);
            }
        }
    }

    void removeEqualLevels() {
        for (Compare2LevelSet set : sets) {
            Registry<Compare2Level> levels = set.levels;
            for (int i = levels.size() - 1; i >= 0; i--) {
                Compare2Level level = levels.get(i);
                // A level reached on only one side keeps LOCKED and time 0 on the other, so it
                // differs and stays.
                if (level.local.equals(level.remote)) {
                    levels.remove(i);
                }
            }

        }
    }

    void addSets(DataStore dataStore, boolean local) {
        PersistentLevelManager pm = dataStore.load(PersistentLevelManager.class);
        // A store without a level manager adds nothing, leaving the other side's levels against
        // LOCKED defaults.
        if (pm == null) return;
        for (PersistentLevelSet s : pm.sets) {
            String id = s.id;
            // A set already created by the other side's pass is reused so both sides share one
            // row.
            Compare2LevelSet levelSet = sets.findByKey(id);
            if (levelSet == null) {
                levelSet = new Compare2LevelSet();
                levelSet.manager = this;
                levelSet.info = s.levelSetInfo;
                if (levelSet.info == null) {
                    levelSet.info = levelApi.getLevelSetInfo(id);
                }
                sets.add(levelSet);
            }
            CompareLevelSet level = local ? levelSet.local : levelSet.remote;
            level.playTime = s.playTime;
            levelSet.expanded.setTrue();
            {
                Registry<Compare2Level> levels = levelSet.levels;
                PersistentLevelSetDetails d = dataStore.load(
                        PersistentLevelSetDetails.class, levelApi.getPersistentLevelSetDetailsName(id));

                if (d != null) {
                    // Rows run from 0 through currentLevel inclusive and are appended in order, so
                    // row i in the registry is level i on both passes.
                    for (int i = 0; i <= d.currentLevel; i++) {
                        Compare2Level l;
                        if (levels.size() > i) {
                            l = levels.get(i);
                        } else {
                            l = new Compare2Level(levelSet);
                            l.index = i;
                            l.id = levelApi.getLevelName(levelSet.info, i, dataStore);
                            levels.add(l);
                        }
                        CompareLevel cl = local ? l.local : l.remote;

                        // Skipped wins over current: with currentLevel 2 and skipped {1}, levels
                        // become COMPLETED, SKIPPED, CURRENT.
                        if (d.skippedLevels.contains(i)) {
                            cl.state = LevelState.SKIPPED;
                        } else if (i == d.currentLevel) {
                            cl.state = LevelState.CURRENT;
                        } else {
                            cl.state = LevelState.COMPLETED;
                        }

                        // Levels without a recorded time keep the default 0.
                        if (d.times.size > i) {
                            cl.time = d.times.get(i);
                        }
                    }

                }

            }
        }
    }

    @Override
    public void processResponse(HttpResponse response, HtmlWriter w) {
        // Debug page showing properties, then one shaded row per set followed by its level rows,
        // with each side shown as JSON.
        w.h3(getSimpleName());
        w.propertyTable(
                "conflict", conflict,
                "equals", equals,
                "local", local,
                "remote", remote
        );

        w.tableHeader("#", "id", "local", "remote");

        for (Compare2LevelSet s : sets) {
            w.tr().attrStyle("background-color: #eee")
                    .td(s.getId())
                    .td(s.info.name)
                    .td(json(s.local))
                    .td(json(s.remote))
                    .endTr();

            for (Compare2Level l : s.levels) {
                w.tr()
                        .td(l.index)
                        .td(l.id)
                        .td(json(l.local))
                        .td(json(l.remote))
                        .endTr();

            }
        }
        w.endTable();
    }

    /**
     * Serializes the object to JSON without its first and last lines.
     */
    String json(Object o) {
        // An output of three lines (brace, one field, brace) leaves only the field line plus EOL;
        // fewer than three lines give an empty string.
        List<String> lines = StringHelper.splitLines(GsonBeanIO.toString(o));
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < lines.size() - 1; i++) {
            sb.append(lines.get(i));
            sb.append(StringHelper.EOL);
        }
        return sb.toString();
    }

    public void toggleExpanded(Compare2LevelSet set) {
        set.expanded.toggle();
        events.fireEvent(CompareManagerEvent.expandedToggled, set);
    }

    public void conflictResolveLocal() {
        conflictResolve(Boolean.TRUE);
    }

    public void conflictResolveRemote() {
        conflictResolve(Boolean.FALSE);
    }

    public void conflictResolve(Boolean useLocal) {
        // Requires an active conflict from conflictBegin; the event fires before conflict is
        // cleared so listeners can still read the choice, and a second call would find conflict
        // null.
        conflict.useLocal = useLocal;
        events.fireEvent(CompareManagerEvent.conflictResolved, this);
        // disable
        conflict = null;
    }

    /**
     * @see #compareBegin(DataStore, GoogleSnapshotData)
     */
    public void conflictBegin(GoogleSnapshotsConflict conflict) {
        this.conflict = conflict;
        local.init(conflict.local);
        remote.init(conflict.remote);
        // Loads from the stores just created by init, so each side's counters and levels come from
        // the same data.
        loadLevels(local.dataStore, remote.dataStore);

        events.fireEvent(CompareManagerEvent.conflictBegin, this);
    }

    public void compareClose() {
        events.fireEvent(CompareManagerEvent.compareClose, this);
    }

    /**
     * @see #conflictBegin(GoogleSnapshotsConflict)
     */
    public void compareBegin(DataStore local, GoogleSnapshotData remote) {
        this.local.init(local);
        this.remote.init(remote);
        // A null remote snapshot yields an empty store, so every local level shows as differing.
        loadLevels(local, this.remote.dataStore);

        events.fireEvent(CompareManagerEvent.compareBegin, this);
    }
}
