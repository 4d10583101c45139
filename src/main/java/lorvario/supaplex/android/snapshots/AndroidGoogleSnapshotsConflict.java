/*
 * Conflict record that also keeps the Play Games SnapshotConflict, from which resolveConflict
 * picks the snapshot to keep.
 */
package lorvario.supaplex.android.snapshots;

import com.google.android.gms.games.SnapshotsClient;

import lorvario.sp2.player.google.snapshots.GoogleSnapshotsConflict;

public class AndroidGoogleSnapshotsConflict extends GoogleSnapshotsConflict {

    public SnapshotsClient.SnapshotConflict snapshotConflict;

}
