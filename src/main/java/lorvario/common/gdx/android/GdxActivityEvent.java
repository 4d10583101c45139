/*
 * Lists the activity events fired through GdxActivity.events, each carrying its payload class:
 * ActivityResult or RequestPermissionsResult for the two result events, and the activity itself
 * for the rest.
 */
package lorvario.common.gdx.android;

import lorvario.util.lang.event.PayloadEnum;

public enum GdxActivityEvent implements PayloadEnum {

	onActivityResult(ActivityResult.class),
	onBackPressed(GdxActivity.class),
	onContextSet(GdxActivity.class),
	onCreate(GdxActivity.class),
	onDestroy(GdxActivity.class),
	onStart(GdxActivity.class),
	onStop(GdxActivity.class),
	onPause(GdxActivity.class),
	onRequestPermissionsResult(RequestPermissionsResult.class),
	onResume(GdxActivity.class),
	onSaveInstanceState(GdxActivity.class);

	public final Class<?> payloadType;

	GdxActivityEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
