/*
 * Renderer specialised to draw onto a libGDX Batch.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.g2d.Batch;

import lorvario.common.gdx.api.render.model.Renderer;

public interface BatchRenderer extends Renderer<Batch> {

}
