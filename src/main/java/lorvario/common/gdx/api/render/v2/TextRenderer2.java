/*
 * Draws a scene2d label whose unscaled bounds come from a LabelDef, and places and scales it each
 * frame from the composed transform. Configuration goes through set, which applies alignment,
 * style, text and bounds, and keeps a copy of the bounds for render.
 */
package lorvario.common.gdx.api.render.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.model.LabelDef;
import lorvario.common.gdx.api.render.model.info.AbstractRendererInfo;
import lorvario.common.gdx.api.render.model.info.TextRendererInfo;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.context.annotations.Autowired;
import lorvario.util.math.RectFloat;

public class TextRenderer2 extends TransformRenderer {

    @Autowired
    public GdxLayoutApi gdxLayoutApi;

    @GdxLabel(fit = false)
    public LabelEx label;

    /**
     * Unscaled label bounds from the LabelDef, kept apart from the label's own bounds, which
     * render overwrites each frame.
     */
    final RectFloat labelBounds = new RectFloat();

    @Override
    public void init() {
        super.init();
        // Turns off integer snapping so that fractional positions from scaled transforms are not
        // rounded to whole pixels.
        label.getCache().setUseIntegerPositions(false);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    @Override
    public void reset() {
        label.setText("");
        super.reset();
    }

    @Override
    protected void render(Batch batch, GdxAffineTransform tr, Color color) {
        // Only the translation and scale of the transform are read here.
        float translateX = tr.getTranslateX();
        float translateY = tr.getTranslateY();

        float scaleX = tr.getScaleX();
        float scaleY = tr.getScaleY();

        // Offsets and size are scaled about the transform origin. For example, bounds
        // (10,5,100,20) with translation (50,60) and scale 2 give position (70,70) and size
        // (200,40).
        label.setPosition(translateX + labelBounds.x * scaleX, translateY + labelBounds.y * scaleY);
        label.setSize(labelBounds.w * scaleX, labelBounds.h * scaleY);

        ActorHelper.centerOrigin(label);
        label.setFontScale(scaleX, scaleY);

        // The colour is copied into the label, so the shared temporary colour passed in can be
        // reused afterwards.
        label.setColor(color);
        // The tint's alpha reaches the glyphs through the label colour, so parent alpha stays 1.
        label.draw(batch, 1f);
    }

    @Override
    public void set(AbstractRendererInfo renderer) {
        // Overloads are chosen at compile time, so a runtime type check is needed to reach the
        // text-specific setup.
        if (renderer instanceof TextRendererInfo) {
            set((TextRendererInfo) renderer);
        } else {
            super.set(renderer);
        }
    }

    public void set(TextRendererInfo rendererInfo) {
        super.set(rendererInfo);

        LabelDef labelDef = rendererInfo.label;
        label.setAlignment(labelDef.labelAlign, labelDef.lineAlign);

        Label.LabelStyle style = gdxLayoutApi.getLabelStyle(labelDef);
        // Label.setStyle builds a new font cache, which is why the integer-position flag is
        // applied again below.
        label.setStyle(style);

        label.setText(labelDef.text);

        label.setBounds(labelDef.x, labelDef.y, labelDef.width, labelDef.height);
        label.getCache().setUseIntegerPositions(false);

        // Bounds are stored after the label is configured, and render scales them every frame.
        labelBounds.set(labelDef.x, labelDef.y, labelDef.width, labelDef.height);
    }
}
