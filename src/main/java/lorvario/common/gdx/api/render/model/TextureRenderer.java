/*
 * Draws a TextureRegion as a width-by-height quad mapped through transform, so rotation and scale
 * apply, writing its four vertices straight to the batch.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.util.math.AffineTransformHelper;
import lorvario.util.math.RectFloat;

public class TextureRenderer extends AbstractGdxRenderer {

	public TextureRegion region;

	public float width, height;

	/**
	 * Five floats per vertex (x, y, packed color, u, v) times four vertices.
	 */
	final static int NUM_VERTICES = 5 * 4;
	final static int NUM_POINTS = 4;

	/**
	 * Static scratch arrays shared by all instances, valid only during one _render.
	 */
	final static float[] vertices = new float[NUM_VERTICES];
	static float[] bounds = new float[NUM_POINTS * 2];

	static float[] srcPts = new float[NUM_POINTS * 2];

	@Override
	public void _render(GdxRenderContext c) {
		// srcPts stays zero except for these entries, giving corners (0,0), (0,h), (w,h) and
		// (w,0). For example, width 10 and height 5 give (0,5) and (10,5) as the top corners.
		srcPts[4] = width;
		srcPts[6] = width;
		srcPts[3] = height;
		srcPts[5] = height;
		transform.transform(srcPts, 0, bounds, 0, NUM_POINTS);

		Batch batch = c.batch;

		float oldColTransfColor = batch.getPackedColor();

		final float x1 = bounds[0];
		final float y1 = bounds[1];
		final float x2 = bounds[2];
		final float y2 = bounds[3];
		final float x3 = bounds[4];
		final float y3 = bounds[5];
		final float x4 = bounds[6];
		final float y4 = bounds[7];

		// The batch color already holds the tint set by render, so every vertex uses it.
		float color = oldColTransfColor;
		float u = region.getU();
		float v = region.getV();
		float u2 = region.getU2();
		float v2 = region.getV2();

		int idx = 0;
		// The bottom-left corner takes v2 and the top corners take v, matching the region's
		// texture coordinates.
		vertices[idx++] = x1;
		vertices[idx++] = y1;
		vertices[idx++] = color;
		vertices[idx++] = u;
		vertices[idx++] = v2;

		vertices[idx++] = x2;
		vertices[idx++] = y2;
		vertices[idx++] = color;
		vertices[idx++] = u;
		vertices[idx++] = v;

		vertices[idx++] = x3;
		vertices[idx++] = y3;
		vertices[idx++] = color;
		vertices[idx++] = u2;
		vertices[idx++] = v;

		vertices[idx++] = x4;
		vertices[idx++] = y4;
		vertices[idx++] = color;
		vertices[idx++] = u2;
		vertices[idx++] = v2;

		batch.draw(region.getTexture(), vertices, 0, NUM_VERTICES);

	}

	@Override
	public BatchOpType getBatchOpType() {
		return BatchOpType.TextureRegion;
	}

	@Override
	public String getBatchOpParam() {
		return region.toString();
	}

	@Override
	public RectFloat getBounds(AffineTransformHelper helper) {
		RectFloat rect = helper.getResultBounds(transform, 0, 0, width, height);
		return rect;
	}

}
