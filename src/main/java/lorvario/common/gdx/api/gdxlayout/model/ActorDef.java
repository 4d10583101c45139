/*
 * Layout description of one scene2d actor: position, size, visibility, touch mode, colour, slide
 * settings, an optional transform and a link to its enclosing group. Subclasses override getType
 * to report their own kind.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import lorvario.common.api.layout.LayoutDef;
import lorvario.util.math.Dir;
import lorvario.util.math.PointFloat;
import lorvario.util.math.RectFloat;

public class ActorDef extends LayoutDef {

	public Dir[] anchors;

	public Integer color;

	public Boolean fit;
	public float height;

	/**
	 * Set by GroupDef.addChild and cleared by removeChild; transient, so serializers that honour
	 * the modifier skip this back-link.
	 */
	public transient GroupDef parent;

	public Dir slide;
	public Boolean slideNoAlpha;

	/** @see Touchable */
	public Touchable touchable;

	public ActorTransformDef transform;

	public Boolean visible;
	public float width;

	public float x;
	public float y;

	public ActorType getType() {
		return ActorType.actor;
	}

	public void setSize(PointFloat size) {
		width = size.x;
		height = size.y;
	}

	/**
	 * Fills and returns out, and allocates a new RectFloat only when out is null.
	 */
	public RectFloat getBounds(RectFloat out) {
		if (out == null) {
			out = new RectFloat();
		}

		out.set(x, y, width, height);

		return out;
	}

	public RectFloat getBounds() {
		return getBounds(null);
	}

	public void setBounds(RectFloat v) {
		x = v.x;
		y = v.y;
		width = v.w;
		height = v.h;
	}

	public void setBounds(ActorDef v) {
		x = v.x;
		y = v.y;
		width = v.width;
		height = v.height;
	}

	/**
	 * With precise 2, mul is 100, so x 3.14159 becomes Math.round(314.159) / 100 = 3.14; transform
	 * fields are rounded only when a transform exists.
	 */
	public void round(int precise) {
		float mul = (float) Math.pow(10, precise);

		x = round(x, mul);
		y = round(y, mul);
		width = round(width, mul);
		height = round(height, mul);

		ActorTransformDef t = transform;
		if (t != null) {
			t.originX = round(t.originX, mul);
			t.originY = round(t.originY, mul);
			t.scaleX = round(t.scaleX, mul);
			t.scaleY = round(t.scaleY, mul);
			t.rotation = round(t.rotation, mul);
		}
	}

	protected float round(float v, float mul) {
		return Math.round(v * mul) / mul;
	}
	
	protected Float round(Float v, float mul) {
		return v == null ? null : round(v.floatValue(), mul);
	}

}
