/*
 * Draws a Spine skeleton through SpineApi, using the transform that TransformRenderer composes.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.Skeleton;

import lorvario.common.gdx.api.spine.SpineApi;
import lorvario.common.gdx.util.GdxAffineTransform;

public class SpineRenderer2 extends TransformRenderer {

    public Skeleton skeleton;

    @Override
    protected void render(Batch batch, GdxAffineTransform tr, Color color) {
        SpineApi.renderSkeleton(batch, true, tr, skeleton, null);
    }
}
