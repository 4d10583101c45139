/*
 * Origin, rotation and scale of an actor; isDefault compares each field against the shared DEFAULT
 * instance, whose scales are 1 and other fields 0.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.lang.AbstractEntity;

public class ActorTransformDef extends AbstractEntity {

	public static final ActorTransformDef DEFAULT = new ActorTransformDef();
	public float originX, originY;
	public float rotation;
	public float scaleX = 1, scaleY = 1;

	public boolean isDefault() {
		return scaleX == DEFAULT.scaleX
				&& scaleY == DEFAULT.scaleY
				&& originX == DEFAULT.originX
				&& originY == DEFAULT.originY
				&& rotation == DEFAULT.rotation;
	}

}
