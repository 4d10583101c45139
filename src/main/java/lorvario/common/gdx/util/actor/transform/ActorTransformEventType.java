/*
 * Event types fired by ActorTransform: transformBegin when a drag starts and transformEnd when it
 * stops, each carrying the transform as payload.
 */
package lorvario.common.gdx.util.actor.transform;

import lorvario.util.lang.event.PayloadEnum;

public enum ActorTransformEventType implements PayloadEnum {
	transformBegin(ActorTransform.class), transformEnd(ActorTransform.class);

	public final Class<?> payloadType;

	private ActorTransformEventType(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
