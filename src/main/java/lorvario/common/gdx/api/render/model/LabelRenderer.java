/*
 * Draws a scene2d Label at full parent alpha, without applying this renderer's transform.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public abstract class LabelRenderer extends AbstractGdxRenderer {

	public Label label;

	@Override
	public void _render(GdxRenderContext c) {
		Batch b = c.batch;
		label.draw(b, 1);
	}

}
