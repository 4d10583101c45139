/*
 * Carries the Batch that renderers draw into during one pass.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.g2d.Batch;

public class GdxRenderContext {

	public Batch batch;

}
