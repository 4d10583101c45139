package lorvario.sp2.player.google.snapshots;

import lorvario.util.lang.AbstractIdEntity;

/**
 * Snapshot payload with its metadata. manager is transient, so Java serialization skips it and it
 * has to be set again, as createSnapshot does.
 */
public class GoogleSnapshotData extends AbstractIdEntity {
	
	/**
	 * transient reference to a snapshot manager
	 */
	public transient GoogleSnapshots manager;

	public String description;

	/**
	 * The byte array of data to save, otherwise null.
	 */
	public byte[] content;

	/**
	 * The last modified timestamp of this snapshot.
	 */
	public long lastModifiedTimestamp;


	/**
	 * The total played time of this snapshot.
	 */
	public long playedTime;


	/**
	 * The name of the device which created this snapshot.
	 */
	public String deviceName;

	
	/**
	 * If true there are pending changes that have not been completely committed
	 * to server
	 */
	public boolean changePending;

	/**
	 * The cover image URI for this metadata.
	 */
	public String coverImageUri;

	/**
	 * The cover image aspect ratio for this metadata.
	 */
	public float coverImageAspectRatio;
	
	
	/**
	 * progressValue - The player's progress value.
	 */
	public long progressValue;

}
