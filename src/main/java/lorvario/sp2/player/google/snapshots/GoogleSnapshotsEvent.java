/*
 * Event types for the snapshot UI, as used by the GoogleSnapshots events manager; getPayloadType
 * tells which payload class each event carries.
 */
package lorvario.sp2.player.google.snapshots;

import lorvario.util.lang.event.PayloadEnum;

/**
 * Both constants name GoogleSnapshots as their payload class.
 */
public enum GoogleSnapshotsEvent implements PayloadEnum {
	uiSnapshotNew(GoogleSnapshots.class), 
	uiSnapshotSelected(GoogleSnapshots.class), 
	;

	public final Class<?> payloadType;

	private GoogleSnapshotsEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
