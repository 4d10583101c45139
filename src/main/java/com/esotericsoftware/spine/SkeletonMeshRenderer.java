package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Renderer for a PolygonSpriteBatch: every skeleton goes through the runtime's polygon path, which
 * draws meshes as well as regions.
 */
public class SkeletonMeshRenderer extends SkeletonRenderer {

	/**
	 * The batch must be a PolygonSpriteBatch.
	 */
	@Override
	public void draw(Batch batch, Skeleton skeleton) {
		draw((PolygonSpriteBatch) batch, skeleton);
	}
}
