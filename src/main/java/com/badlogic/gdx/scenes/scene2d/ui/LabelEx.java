/*
 * Extends Label so that, when fit is true, the font scale shrinks until the text fits the label's
 * inner bounds without breaking a word, and the glyphs are then laid out at that scale. layout()
 * calls computeFontScale(), which tries smaller scales and uses isWordSplit() and
 * findGlyphRunStartPos() to judge each line break; the layout it measured last is left in the
 * static _layout, which layout() then matches when it wraps the text again. Drawing goes through
 * drawInternal(), which adds a background, outline color, shadow pass, disabled color and
 * rotation, and cacheDraw(), which can limit drawing to the glyph range start..end. The static
 * scratch objects are shared by every instance.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

import lorvario.common.gdx.util.ActorHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.RectFloat;
import lorvario.util.reflect.PropertyAccessor;

public class LabelEx extends Label {

    /**
     * Value of start meaning the whole cache is drawn; resetRange() sets start back to it.
     */
    public static final int DRAW_ALL = -1;
    /**
     * Reflective handle on BitmapFontCache's private glyph counter; it stays null if the lookup
     * fails, and layout() then skips the reset.
     */
    static Field glyphCount;

    static {
        try {
            glyphCount = BitmapFontCache.class.getDeclaredField("glyphCount");
            glyphCount.setAccessible(true);
        }
        catch (ReflectiveOperationException e) {
            // A failed lookup only prints the trace, so the class still loads.
            e.printStackTrace();
        }
    }

    /**
     * Shared scratch color: drawInternal() uses it first for the shadow and then rebuilds it from
     * the actor color for the main pass.
     */
    private static final Color tempColor = new Color();

    /**
     * Holds the layout last measured by computeFontScale(); layout() compares its own wrapped
     * layout to this one.
     */
    private static final GlyphLayout _layout = new GlyphLayout();

    /**
     * Empty glyph put into font data that has none before the text is measured.
     */
    private static final BitmapFont.Glyph missingGlyph = new BitmapFont.Glyph();

    /**
     * Guards the Label preferred-size calls used when fit is false.
     */
    public static final Object staticLabelExLock = new Object();

    /**
     * Outline color given to a distance field cache: the style's outline color, or its gray
     * average when inside a disabled button.
     */
    static Color tempDisabledOutlineColor = new Color();

    /**
     * Batch matrix saved by applyTransform() and put back by resetTransform().
     */
    static final Matrix4 oldTransform = new Matrix4();

    static final Affine2 worldTransform = new Affine2();

    static final Matrix4 computedTransform = new Matrix4();

    /**
     * Reads Group's worldTransform field, which computeTransform() premultiplies for the nearest
     * transforming ancestor.
     */
    static final PropertyAccessor groupWorldTransformPA = PropertyAccessor.$(Group.class, "worldTransform");

    /**
     * Draw only glyphs from start to end of text, if start == {@link #DRAW_ALL} draw the whole text
     */
    public int end;

    /**
     * When true, debug() prints its formatted messages.
     */
    public boolean debug;

    /**
     * Skips the shadow pass even when the style has a shadowColor.
     */
    public boolean disableShadow = false;

    /**
     * If true, label will have its disabled color when drawing
     */
    public boolean disabled = false;

    /**
     * When true, the font scale is computed from the current size and the preferred size reports
     * that same size.
     */
    public boolean fit = true;

    /**
     * Lowest multiplier of the font's own scale; 0.5 means the text is never drawn below half that
     * scale, even if it still overflows.
     */
    public float fitScaleMin = 0.5f;

    /**
     * Amount taken off the multiplier on each failed attempt; with the defaults it goes 1.0, 0.95,
     * 0.90 and so on toward 0.5.
     */
    public float fitScaleStep = 0.05f;
    // draw from this letter number
    public int start = -1;

    boolean invalidateInProgress = false;

    public LabelEx(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public LabelEx(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public LabelEx(CharSequence text, Skin skin, String fontName) {
        super(text, skin, fontName);
    }

    public LabelEx(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public LabelEx(CharSequence text, Skin skin) {
        super(text, skin);
    }

    /**
     * With fit on, the preferred size is the current size, so parents keep whatever size is set
     * and the font scale adapts instead of the actor growing.
     */
    @Override
    public float getPrefHeight() {
        if (fit) {
            return getHeight();
        }
        synchronized (staticLabelExLock) {
            return super.getPrefHeight();
        }
    }

    @Override
    public float getPrefWidth() {
        if (fit) {
            return getWidth();
        }
        synchronized (staticLabelExLock) {
            return super.getPrefWidth();
        }
    }

    @Override
    public synchronized void layout() {
        // Without fit, the font's own scale is copied into the label's font scale before
        // Label.layout() runs.
        if (!fit) {
            BitmapFont bitmapFont = getCache().getFont();
            setFontScale(bitmapFont.getScaleX(), bitmapFont.getScaleY());
            super.layout();
            return;
        }

        // code below - almost copy of super.layout() but fontScale is computed
        float fontScale = computeFontScale();
        BitmapFontCache cache = getCache();
        LabelStyle labelStyle = getStyle();
        com.badlogic.gdx.utils.StringBuilder text = getText();
        int labelAlign = getLabelAlign();
        int lineAlign = getLineAlign();
        BitmapFont font = cache.getFont();
        // The font is shared with other labels, so its scale is saved here and restored at the
        // end.
        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        // apply new scale on font (hack)
        font.getData().setScale(fontScale, fontScale);

        float width = getWidth();
        float height = getHeight();

        float textWidth;
        float textHeight;
        float x;
        float y;

        Drawable background = labelStyle.background;
        float offsetX = 0;
        float offsetY = 0;
        if (background != null) {
            offsetX = background.getLeftWidth();
            offsetY = background.getBottomHeight();
            width -= background.getLeftWidth() + background.getRightWidth();
            height -= background.getBottomHeight() + background.getTopHeight();
        }

        GlyphLayout layout = getGlyphLayout();
        // The first pass wraps at the full inner width to measure the text block.
        layout.setText(font, text, 0, text.length, Color.WHITE, width, lineAlign, true, null);
        textWidth = layout.width;
        textHeight = layout.height;

        // Horizontal placement: with inner width 100 and text width 60, centering gives x =
        // offsetX + 20 and right alignment gives offsetX + 40.
        if ((labelAlign & Align.left) == 0) {
            if ((labelAlign & Align.right) != 0)
                x = offsetX + width - textWidth;
            else
                x = offsetX + (width - textWidth) / 2;
        }
        else
            x = offsetX;

        if ((labelAlign & Align.top) != 0) {
            if (!(cache.getFont().isFlipped()))
                y = offsetY + height - textHeight;
            else
                y = offsetY;
            y += labelStyle.font.getDescent();
        }
        else if ((labelAlign & Align.bottom) != 0) {
            if ((cache.getFont().isFlipped()))
                y = offsetY + height - textHeight;
            else
                y = offsetY;
            y -= labelStyle.font.getDescent();
        }
        else {
            y = offsetY + (height - textHeight) / 2;
        }
        // BitmapFontCache places text by its top line, so for an unflipped font y moves from the
        // bottom of the block to its top.
        if (!cache.getFont().isFlipped()) y += textHeight;

        // The second pass wraps at the measured text width, so line alignment is applied within
        // the text block.
        layout.setText(font, text, 0, text.length, Color.WHITE, textWidth, lineAlign, true, null);
        // dirty hack - try to guess best fit for label
        if (!layoutRunsEquals(layout, _layout)) {
            float widthDiff = 10;
            float endWidth = textWidth + widthDiff;
            for (float w = textWidth - widthDiff; w <= endWidth; w += 2.5f) {
                layout.setText(font, text, 0, text.length, Color.WHITE, w, lineAlign, true, null);
                if (layoutRunsEquals(layout, _layout)) {
                    break;
                }
            }
        }

        // hack -- reset char number before 'setText()' for drawing only 'start, end' label part
        if (glyphCount != null) {
            try {
                glyphCount.setInt(cache, 0);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The cache keeps the glyph positions computed here, so restoring the font scale
        // afterwards does not move them.
        cache.setText(layout, x, y);

        // restore old scale
        font.getData().setScale(oldScaleX, oldScaleY);
    }

    /**
     * Layouts count as equal when they have the same number of runs and each pair of runs has the
     * same glyph count; positions and widths are ignored, so runs of 5+3 glyphs differ from 4+4.
     */
    boolean layoutRunsEquals(GlyphLayout l1, GlyphLayout l2) {
        Array<GlyphLayout.GlyphRun> runs1 = l1.runs;
        Array<GlyphLayout.GlyphRun> runs2 = l2.runs;
        int runs1Size = runs1.size;
        if (runs1Size != runs2.size) {
            return false;
        }
        for (int i = 0; i < runs1Size; i++) {
            GlyphLayout.GlyphRun r1 = runs1.get(i);
            GlyphLayout.GlyphRun r2 = runs2.get(i);
            if (r1.glyphs.size != r2.glyphs.size) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return best font scale for current label size and text
     */
    float computeFontScale() {
        // Starts with multiplier 1 times the font's scale, wraps the text at the inner width, and
        // accepts the scale when it fits both axes with no word split; otherwise the multiplier
        // drops by fitScaleStep. The result is clamped to fitScaleMin, and the font's scale is
        // restored before returning.
        float boundsWidth = getWidth();
        float boundsHeight = getHeight();
        Drawable background = getStyle().background;
        if (background != null) {
            boundsWidth -= background.getLeftWidth() + background.getRightWidth();
            boundsHeight -= background.getBottomHeight() + background.getTopHeight();
        }
        // check for zero size bounds
        if (!(boundsWidth > 0 && boundsHeight > 0)) return 1;

        BitmapFontCache cache = getBitmapFontCache();
        BitmapFont font = cache.getFont();

        BitmapFont.BitmapFontData data = font.getData();
        // small hack for distance field font cache fonts
        if (data.missingGlyph == null) {
            data.missingGlyph = missingGlyph;
        }

        float initialScaleX = font.getScaleX();
        LangHelper.validate(initialScaleX == font.getScaleY()); // only uniform font scale is supported

        float sx = 1;
        debug("computeFontScale, w=%.2f, h=%.2f, fontScale=%.2f, text=%s", boundsWidth, boundsHeight, initialScaleX, getText());
        com.badlogic.gdx.utils.StringBuilder text = getText();
        while (sx >= fitScaleMin) {
            float s = sx * initialScaleX;
            data.setScale(s);
            _layout.setText(font, text, Color.WHITE, boundsWidth, Align.left, true);
            // Ratio of the space available to the space used; inner height 40 with layout height
            // 50 gives 0.8, which is below 1, so the scale is too big.
            float sw = boundsWidth / _layout.width;
            float sh = boundsHeight / _layout.height;
            float s0 = Math.min(sw, sh);
            debug("layout: %.2f x %.2f, lines: %d, s=%.2f", _layout.width, _layout.height, _layout.runs.size, s);
            if (s0 < 1.0f) {
                sx -= fitScaleStep;
                continue;
            }
            // The text fits, but a line broke inside a word, so a smaller scale is tried to move
            // the break.
            if (isWordSplit(text, _layout)) {
                debug("isWordSplit=true");
                sx -= fitScaleStep;
                continue;
            }
            break;
        }

        // If no scale passed, the result is fitScaleMin even though the text may still overflow or
        // split.
        sx = sx < fitScaleMin ? fitScaleMin : sx;
        data.setScale(initialScaleX, initialScaleX);
        return sx * initialScaleX;
    }

    /**
     * Checks each line break, meaning the end of every run except the last: a run's start is found
     * by searching the text for its first glyph from the previous break, and the characters on
     * either side of the break are then compared. For "hello world" wrapped as "hello"/"world",
     * the break falls before ' ', which is whitespace, so it is accepted; "hel"/"lo" puts 'l' on
     * both sides and returns true.
     */
    boolean isWordSplit(com.badlogic.gdx.utils.StringBuilder text, GlyphLayout layout) {
        Array<GlyphLayout.GlyphRun> runs = layout.runs;
        // The last run ends the text and has no break after it; with no runs, size is -1 and
        // nothing is checked.
        int size = runs.size - 1;
        int index = 0;
        int runStartPos = 0;

        char[] chars = text.chars;

        for (int i = 0; i < size; i++) {
            GlyphLayout.GlyphRun glyphRun = runs.get(i);

            runStartPos = findGlyphRunStartPos(glyphRun, text, index);

            // index is now the position just after this run's last glyph.
            index = runStartPos + glyphRun.glyphs.size;
            char prevCh = chars[index - 1];

            char nextCh = chars[index];
            // validate that next char after new line is not "new line" character
            boolean nlCharFound = false;
            // Newline characters after the run mean the text itself forced the break, so they are
            // skipped and the break counts as fine.
            while (nextCh == '\n' || nextCh == '\r') {
                index++;
                nlCharFound = true;
                if (chars.length <= index) {
                    break;
                }
                nextCh = chars[index];
            }
            // A break that reaches the end of the text cannot split anything.
            if (chars.length <= index) {
                return false;
            }
            if (nlCharFound) {
                continue;
            }
            debug("%c - %c", prevCh, nextCh);
            // A Chinese break character may not start a line, so the break is rejected.
            if (StringHelper.isChineseBreakChar(nextCh)) {
                return true;
            }

            // At the last break, a final line of a single glyph is rejected.
            if (!nlCharFound && i == size - 1 && runs.get(i + 1).glyphs.size == 1) {
                return true;
            }
            if (StringHelper.isAsiaChar(prevCh) && StringHelper.isAsiaChar(nextCh)) {
                continue;
            }
            // A break next to whitespace falls between words; two Asian characters can be broken
            // between, as checked above.
            if (Character.isWhitespace(prevCh) || Character.isWhitespace(nextCh)) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * @return true if all glyphs chars from <code>run</code> are equals to corresponding chars in <code>text</code>
     */
    boolean isGlyphRunValid(GlyphLayout.GlyphRun run, com.badlogic.gdx.utils.StringBuilder text, int offset) {
        Array<BitmapFont.Glyph> glyphs = run.glyphs;
        int size = glyphs.size;
        for (int i = 0; i < size; i++) {
            BitmapFont.Glyph glyph = glyphs.get(i);
            if (text.charAt(i + offset) != glyph.id) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the next occurrence of the run's first character at or after startPos; for text "aab"
     * with a run starting with 'b' and startPos 0, the result is 2.
     */
    int findGlyphRunStartPos(GlyphLayout.GlyphRun run, com.badlogic.gdx.utils.StringBuilder text, int startPos) {
        char ch = (char)run.glyphs.first().id;
        return StringHelper.indexOf(text, ch, startPos);
    }

    /**
     * Called when {@link LabelEx} draws his text
     * Override to customize drawing
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawInternal(batch, parentAlpha);
    }

    /**
     * Draws the background, sets the outline color for distance field fonts, draws an optional
     * shadow pass and then the main pass. Only rotation brings in a custom transform, and then
     * drawing uses local 0,0.
     */
    void drawInternal(Batch batch, float parentAlpha) {

        BitmapFontCache cache = getBitmapFontCache();
        LabelStyle style = getStyle();

        float x = getX();
        float y = getY();
        float rotation = getRotation();
        boolean customTransform = rotation != 0;
        if (customTransform) {
            applyTransform(batch, computeTransform());
            x = 0;
            y = 0;
        }

        // Validation runs after the transform is set, so any pending layout is done before the
        // cache is drawn.
        validate();

        Color color = tempColor.set(getColor());
        final float alpha = color.a *= parentAlpha;
        if (style.background != null) {
            batch.setColor(color.r, color.g, color.b, alpha);
            style.background.draw(batch, x, y, getWidth(), getHeight());
        }

        LabelExStyle exStyle = null;

        if (style instanceof LabelExStyle) {
            exStyle = (LabelExStyle)style;

            // The nearest Button ancestor decides whether the outline is grayed and whether the
            // shadow is drawn.
            Button button = ActorHelper.findAnecestor(Button.class, this);
            if (cache instanceof DistanceFieldFontCache) {
                DistanceFieldFontCache dfCache = (DistanceFieldFontCache)cache;
                Color c = exStyle.outlineColor == null ? Color.WHITE : exStyle.outlineColor;
                // Plain average: an outline color of (1, 0.5, 0) grays to 0.5.
                float gray = (c.r + c.g + c.b) / 3.0f;
                if (button != null && button.isDisabled()) {
                    tempDisabledOutlineColor.set(gray, gray, gray, c.a);
                }
                else {
                    tempDisabledOutlineColor.set(c);
                }
                tempDisabledOutlineColor.a *= parentAlpha;
                dfCache.setSecondColor(tempDisabledOutlineColor);
            }
            if (exStyle.shadowColor != null && !disableShadow) {
                // The shadow is drawn outside buttons and inside enabled ones; inside a ButtonEx
                // with decorateDisabled false it is drawn even when the button is disabled.
                boolean canDraw = false;
                if (button != null) {
                    canDraw = !button.isDisabled();
                    if (button instanceof ButtonEx) {
                        ButtonEx ex = (ButtonEx)button;
                        if (!ex.decorateDisabled) {
                            canDraw = true;
                        }
                    }
                }
                else {
                    canDraw = true;
                }

                if (canDraw) {
                    Color shadowColor = tempColor.set(exStyle.shadowColor);

                    shadowColor.mul(getColor());

                    shadowColor.a *= parentAlpha;
                    cache.tint(shadowColor);
                    cache.setPosition(exStyle.shadowX + x, exStyle.shadowY + y);
                    cacheDraw(cache, batch);
                    // tempColor now holds the shadow color, so the main color is rebuilt from the
                    // actor color.
                    color = tempColor.set(getColor());
                    color.a *= parentAlpha;
                }
            }
        }

        Color fontColor = style.fontColor;
        // A set disabled flag swaps in the style's disabledColor only when the style is a
        // LabelExStyle that defines one.
        if (disabled && exStyle != null && exStyle.disabledColor != null) {
            fontColor = exStyle.disabledColor;
        }
        if (fontColor != null) {
            color.mul(fontColor);
        }
        cache.tint(color);
        cache.setPosition(x, y);
        cacheDraw(cache, batch);
        if (customTransform) resetTransform(batch);
    }

    /**
     * With start equal to DRAW_ALL the whole cache is drawn; otherwise only the glyphs from start
     * to end.
     */
    void cacheDraw(BitmapFontCache cache, Batch batch) {
        if (start == DRAW_ALL) {
            cache.draw(batch);
        }
        else {
            cache.draw(batch, start, end);
        }
    }

    /**
     * Builds the local rotation and scale around the origin, then premultiplies the world
     * transform of the nearest transforming ancestor. The shared computedTransform it returns is
     * overwritten by the next call.
     */
    protected Matrix4 computeTransform() {
        Affine2 worldTransform = LabelEx.worldTransform;
        float originX = getOriginX();
        float originY = getOriginY();
        worldTransform.setToTrnRotScl(getX() + originX, getY() + originY, getRotation(), getScaleX(), getScaleY());

        if (originX != 0 || originY != 0) worldTransform.translate(-originX, -originY);

		// Find the first parent that transforms.
		for (Group parentGroup = getParent(); parentGroup != null; parentGroup = parentGroup.getParent()) {
			if (parentGroup.isTransform()) {
				worldTransform.preMul((Affine2)groupWorldTransformPA.getProperty(parentGroup));
				break;
			}
		}

        computedTransform.set(worldTransform);

        return computedTransform;
    }

    /**
     * resetTransform() restores this single saved copy, so each apply must be matched by one reset
     * before the next apply.
     */
    protected void applyTransform(Batch batch, Matrix4 transform) {
        oldTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(transform);
    }

    protected void resetTransform(Batch batch) {
        batch.setTransformMatrix(oldTransform);
    }

    public BitmapFontCache getCache() {
        return getBitmapFontCache();
    }

    public LabelExStyle getStyleEx() {
        LabelStyle style = getStyle();
        return style instanceof LabelExStyle ? ((LabelExStyle)style) : null;
    }

    public RectFloat getTextBounds() {
        return ActorHelper.getTextBounds(this);
    }

    public RectFloat getTextBounds(RectFloat buf) {
        return ActorHelper.getTextBounds(this, buf);
    }

    public void debug(String text, Object... args) {
        if (debug) System.out.println(StringHelper.format(text, args));
    }

    /**
     * Shows the number as its decimal string.
     */
    public synchronized void setText(long text) {
        setText(String.valueOf(text));
    }

    @Override
    public synchronized void setText(CharSequence newText) {
        super.setText(newText);
    }


    public void setUnderline(boolean underline) {
        BitmapFontCache cache = getBitmapFontCache();
        // The cast requires a DistanceFieldFontCache; any other cache throws ClassCastException.
        DistanceFieldFontCache dfCache = (DistanceFieldFontCache)cache;
        dfCache.setUnderline(underline);
    }

    /**
     * Size of the glyph layout from the last layout pass.
     */
    public float getContentWidth() {
        return getGlyphLayout().width;
    }

    public float getContentHeight() {
        return getGlyphLayout().height;
    }

    /**
     * Sets start back to DRAW_ALL so the whole text is drawn; end is left unchanged.
     */
    public void resetRange() {
        this.start = -1;
    }
}
