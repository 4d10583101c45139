// Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotContents; not the SDK's code.
package com.google.android.gms.games.snapshot;

/**
 * The bytes of an opened snapshot; they are stored when the snapshot is committed.
 */
public class SnapshotContents {

    private byte[] content;

    SnapshotContents(byte[] content) {
        this.content = content;
    }

    public byte[] readFully() {
        return content.clone();
    }

    /**
     * Always true here; Play Games rejects closed contents.
     */
    public boolean writeBytes(byte[] content) {
        this.content = content.clone();
        return true;
    }
}
