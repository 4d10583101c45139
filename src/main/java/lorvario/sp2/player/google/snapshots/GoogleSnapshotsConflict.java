package lorvario.sp2.player.google.snapshots;

import lorvario.util.lang.AbstractIdEntity;

/**
 * Holds both sides of a conflicting snapshot; useLocal records which side resolveConflict should
 * keep.
 */
public class GoogleSnapshotsConflict extends AbstractIdEntity {
	
	/**
	 * The current (remote) data of conflict.
	 */
	public GoogleSnapshotData remote;
	
	/**
	 * The local data of conflict.
	 */
	public GoogleSnapshotData local;
	
	
	/**
	 * null - use none
	 * true - use local
	 * false - use remote
	 */
	public Boolean useLocal; 
	
	
	
}
