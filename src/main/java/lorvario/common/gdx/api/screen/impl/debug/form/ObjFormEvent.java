/*
 * Events of an ObjForm. Every constant declares ObjForm as its payload type, which getPayloadType
 * returns to the event system.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import lorvario.util.lang.event.PayloadEnum;

public enum ObjFormEvent implements PayloadEnum {
	apply(ObjForm.class),
	applyError(ObjForm.class),
	close(ObjForm.class),
	;
	public final Class<?> payloadType;

	private ObjFormEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
}
