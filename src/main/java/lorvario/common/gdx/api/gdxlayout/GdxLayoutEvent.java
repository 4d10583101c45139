/*
 * Names layout events and ties each one, through getPayloadType, to the class of the object sent
 * with it. The before and after events around applying anchors both carry ActorAnchorsPayload.
 */
package lorvario.common.gdx.api.gdxlayout;

import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.gdx.api.gdxlayout.anchors.ActorAnchors;
import lorvario.util.lang.event.PayloadEnum;
import lorvario.util.math.RectFloat;

public enum GdxLayoutEvent implements PayloadEnum {
	
	actorAnchorsApplied(ActorAnchors.class),
	actorLayoutCreated(GdxLayoutApi.class),
	
	beforeApplyingActorAnchors(ActorAnchorsPayload.class),
	afterApplyingActorAnchors(ActorAnchorsPayload.class),
	;
	
	public static class ActorAnchorsPayload {
		
		public Actor actor;
		/**
		 * The field is final and created once, so its bounds are changed in place instead of
		 * replaced.
		 */
		public final RectFloat screenBounds = new RectFloat();
		public boolean applyToChildren;
	}

	public final Class<?> payloadType;

	private GdxLayoutEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}	
	
	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
}
