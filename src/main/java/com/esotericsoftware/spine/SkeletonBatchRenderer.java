package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.utils.SkeletonClipping;

/**
 * SkeletonRenderer bound to one kind of batch: subclasses implement draw(T, Skeleton), and every
 * draw(Batch, Skeleton) call, as SpineApi makes it, is routed there. Gives subclasses the vertex
 * buffer, clipper and vertex effect that the runtime keeps to itself.
 * <p>
 * T is bounded by Object first, so draw(T, Skeleton) erases apart from the inherited
 * draw(Batch, Skeleton) instead of clashing with it.
 */
public abstract class SkeletonBatchRenderer<T extends Object & Batch> extends SkeletonRenderer {

	/**
	 * Holds one region's 4 vertices of 5 floats (x, y, color, u, v).
	 */
	protected final FloatArray vertices = new FloatArray(32);

	protected final SkeletonClipping clipper = new SkeletonClipping();

	/**
	 * Mirrors the runtime's vertex effect, set through setVertexEffect.
	 */
	protected VertexEffect vertexEffect;

	private final Vector2 tempPosition = new Vector2();
	private final Vector2 tempUV = new Vector2();
	private final Color tempLight = new Color();
	private final Color tempDark = new Color();

	public abstract void draw(T batch, Skeleton skeleton);

	/**
	 * The batch must be a T; anything else fails with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void draw(Batch batch, Skeleton skeleton) {
		draw((T) batch, skeleton);
	}

	@Override
	public void setVertexEffect(VertexEffect vertexEffect) {
		super.setVertexEffect(vertexEffect);
		this.vertexEffect = vertexEffect;
	}

	/**
	 * Runs the vertex effect over verticesLength floats of vertices, stride floats per vertex: x and
	 * y first, the packed light color third, the packed dark color fourth when stride is 6, and u, v
	 * last. Every vertex starts from the given light and dark colors.
	 */
	protected void applyVertexEffect(float[] vertices, int verticesLength, int stride, float light, float dark) {
		Vector2 position = tempPosition, uv = tempUV;
		Color lightColor = tempLight, darkColor = tempDark;
		boolean twoColor = stride == 6;
		for (int v = 0; v < verticesLength; v += stride) {
			position.set(vertices[v], vertices[v + 1]);
			uv.set(vertices[v + stride - 2], vertices[v + stride - 1]);
			Color.abgr8888ToColor(lightColor, light);
			Color.abgr8888ToColor(darkColor, dark);
			vertexEffect.transform(position, uv, lightColor, darkColor);
			vertices[v] = position.x;
			vertices[v + 1] = position.y;
			vertices[v + 2] = lightColor.toFloatBits();
			if (twoColor) vertices[v + 3] = darkColor.toFloatBits();
			vertices[v + stride - 2] = uv.x;
			vertices[v + stride - 1] = uv.y;
		}
	}
}
