/*
 * Draws a LabelEx at this renderer's translation, using the color's alpha as parent alpha.
 */
package lorvario.common.gdx.api.render.model;

import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;

import lorvario.common.gdx.util.debug.batch.BatchOpType;

public class TextRenderer extends AbstractGdxRenderer {

	public transient LabelEx label;

	@Override
	public void _render(GdxRenderContext c) {
		float x = transform.getTranslateX();
		float y = transform.getTranslateY();

		// Only the translation is applied: the label is moved by it, drawn, and moved back, so its
		// stored position ends unchanged.
		label.moveBy(x, y);
		label.draw(c.batch, color.a);
		label.moveBy(-x, -y);
	}

	public void setText(CharSequence text) {
		label.setText(text);
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public BatchOpType getBatchOpType() {
		return BatchOpType.Label;
	}

	@Override
	public String getBatchOpParam() {
		return null;
	}

}
