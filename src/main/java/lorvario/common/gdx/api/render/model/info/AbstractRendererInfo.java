/*
 * Describes a renderer by color, group name and six affine components, with scale defaulting to 1
 * so an untouched info gives the identity. toAffineTransform and fromAffineTransform copy these
 * components to and from a transform.
 */
package lorvario.common.gdx.api.render.model.info;

import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.math.AffineTransform;

public abstract class AbstractRendererInfo extends AbstractIdEntity {

	public Integer color;
	public String groupName;

	public float shearX, shearY;
	public float scaleX = 1;
	public float scaleY = 1;
	public float translateX;
	public float translateY;

	public GdxAffineTransform toAffineTransform(GdxAffineTransform tx) {
		// A null argument gets a new transform; otherwise the given one is overwritten and
		// returned.
		if (tx == null) {
			tx = new GdxAffineTransform();
		}
		tx.setTransform(scaleX, shearY, shearX, scaleY, translateX, translateY);
		return tx;
	}

	public GdxAffineTransform toAffineTransform() {
		return toAffineTransform(null);
	}

	public void fromAffineTransform(AffineTransform tx) {
		scaleX = tx.getScaleX();
		shearY = tx.getShearY();
		shearX = tx.getShearX();
		scaleY = tx.getScaleY();
		translateX = tx.getTranslateX();
		translateY = tx.getTranslateY();
	}

}
