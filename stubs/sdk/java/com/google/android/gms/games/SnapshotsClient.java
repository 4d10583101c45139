// Stand-in for Google Play services' com.google.android.gms.games.SnapshotsClient; not the SDK's code.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saved games kept on this machine: each snapshot is a file under the app's files dir
 * (gms-snapshots/NAME), so open, commit and read round-trip.
 *
 * A conflict comes only from armConflict, a test's own call: it stores a second ("remote")
 * version beside the snapshot, and every open of that name reports the conflict until
 * resolveConflict stores the chosen side. The conflict id is the snapshot's name.
 *
 * The saved-games screen (getSelectSnapshotIntent) is answered by the device or a test with
 * EXTRA_SNAPSHOT_METADATA (a SnapshotMetadata) or EXTRA_SNAPSHOT_NEW.
 */
public class SnapshotsClient {

    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    public static final String EXTRA_TITLE = "com.google.android.gms.games.TITLE";
    public static final String EXTRA_ALLOW_CREATE = "com.google.android.gms.games.ALLOW_CREATE";
    public static final String EXTRA_ALLOW_DELETE = "com.google.android.gms.games.ALLOW_DELETE";
    public static final String EXTRA_MAX_SNAPSHOTS = "com.google.android.gms.games.MAX_SNAPSHOTS";

    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    static final int MAX_DATA_SIZE = 3 * 1024 * 1024;

    private static final String CONFLICT_SUFFIX = ".conflict";

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        /** The version on this device. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The other ("remote") version. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    private final File dir;

    SnapshotsClient(Context context) {
        dir = dir(context);
    }

    /**
     * Test hook: the next opens of the snapshot NAME report a conflict with a remote version
     * holding content and description, until resolveConflict is called.
     */
    public static void armConflict(Context context, String name, String description, byte[] content) throws IOException {
        File dir = dir(context);
        SnapshotMetadata metadata = new SnapshotMetadata(name, description, "conflict armed by a test",
                System.currentTimeMillis(), 0, 0);
        write(new File(dir, name + CONFLICT_SUFFIX), new Snapshot(metadata, content));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        try {
            File file = new File(dir, name);
            Snapshot snapshot = file.exists() ? read(file) : null;
            File conflictFile = new File(dir, name + CONFLICT_SUFFIX);
            if (conflictFile.exists()) {
                if (snapshot == null) {
                    snapshot = newSnapshot(name);
                }
                SnapshotConflict conflict = new SnapshotConflict(name, snapshot, read(conflictFile));
                return Tasks.forResult(new DataOrConflict<Snapshot>(null, conflict));
            }
            if (snapshot == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new ApiException(STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found: " + name));
                }
                snapshot = newSnapshot(name);
            }
            return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot, null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Nothing is closed here, so the same snapshot can be committed again; Play Games closes the
     * contents on commit and rejects further use of them.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : old.getDescription(),
                Build.MODEL,
                System.currentTimeMillis(),
                change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : old.getPlayedTime(),
                change.getProgressValue() != null ? change.getProgressValue() : old.getProgressValue());
        try {
            write(new File(dir, metadata.getUniqueName()), new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
            return Tasks.forResult(metadata);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Stores the chosen side as the snapshot and drops the conflict.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        // Whatever snapshot is passed is stored under the id, and the result is never a new
        // conflict; in Play Games a resolution can itself answer with a further conflict.
        try {
            write(new File(dir, conflictId), snapshot);
            new File(dir, conflictId + CONFLICT_SUFFIX).delete();
            return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot, null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Integer> getMaxDataSize() {
        // Fixed here; Play Games reads the limit from the service.
        return Tasks.forResult(MAX_DATA_SIZE);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ALLOW_CREATE, allowAddButton)
                .putExtra(EXTRA_ALLOW_DELETE, allowDelete)
                .putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots));
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), "gms-snapshots");
    }

    private static Snapshot newSnapshot(String name) {
        return new Snapshot(new SnapshotMetadata(name, null, Build.MODEL, System.currentTimeMillis(), 0, 0), new byte[0]);
    }

    private static Snapshot read(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            String name = in.readUTF();
            String description = in.readBoolean() ? in.readUTF() : null;
            String deviceName = in.readBoolean() ? in.readUTF() : null;
            long lastModified = in.readLong();
            long playedTime = in.readLong();
            long progressValue = in.readLong();
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            return new Snapshot(new SnapshotMetadata(name, description, deviceName, lastModified, playedTime, progressValue), content);
        } finally {
            in.close();
        }
    }

    private static void write(File file, Snapshot snapshot) throws IOException {
        file.getParentFile().mkdirs();
        SnapshotMetadata m = snapshot.getMetadata();
        byte[] content = snapshot.getSnapshotContents().readFully();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeUTF(m.getUniqueName());
            writeNullable(out, m.getDescription());
            writeNullable(out, m.getDeviceName());
            out.writeLong(m.getLastModifiedTimestamp());
            out.writeLong(m.getPlayedTime());
            out.writeLong(m.getProgressValue());
            out.writeInt(content.length);
            out.write(content);
        } finally {
            out.close();
        }
    }

    private static void writeNullable(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }
}
