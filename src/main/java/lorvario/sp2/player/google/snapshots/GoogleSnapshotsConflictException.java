/*
 * Unchecked exception that carries the GoogleSnapshotsConflict found during a snapshot read or
 * write, so a caller can resolve it.
 */
package lorvario.sp2.player.google.snapshots;

public class GoogleSnapshotsConflictException extends RuntimeException {
	
	private static final long serialVersionUID = -1227239804155702130L;
	
	public GoogleSnapshotsConflict conflict;
	
	public GoogleSnapshotsConflictException(GoogleSnapshotsConflict conflict) {
		super();
		this.conflict = conflict;
	}
	
}
