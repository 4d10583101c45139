// Stand-in for Google Play services' com.google.android.gms.games.snapshot.Snapshot; not the SDK's code.
package com.google.android.gms.games.snapshot;

/**
 * An opened snapshot: its description and its contents.
 */
public class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /**
     * Here a constructible class; in Play Games, Snapshot is an interface.
     */
    public Snapshot(SnapshotMetadata metadata, byte[] content) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(content);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
