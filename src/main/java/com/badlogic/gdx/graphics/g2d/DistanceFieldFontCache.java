/*
 * Draws distance-field text by installing the font's shader on the batch for each draw, setting
 * the u_lower and u_upper smoothing band and the outlineColor uniform, and then restoring the
 * batch's previous shader. When the font's shader is not the no-effect shader and the font asks
 * for it, a second pass redraws the same glyphs with the no-effect shader on top. addText can
 * prepend underline pieces cut from the font's '_' glyph to every run, and it recomputes the
 * smoothing from the font's current scale after each call. tint records the alpha that fades the
 * outline colour.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

import lorvario.common.gdx.util.GdxHelper;

public class DistanceFieldFontCache extends BitmapFontCache {

	private Color secondColor;
	private boolean underline;
	private float distanceFieldSmoothing;
	private float currentAlpha;

	private final DistanceFieldFontEx font;

	public DistanceFieldFontCache(DistanceFieldFontEx font, boolean integer) {
		super(font, integer);
		// 0.125 holds until the first addText replaces it with a value based on the font scale.
		distanceFieldSmoothing = 0.125f;
		currentAlpha = 1f;
		this.font = font;
	}

	private void setSmoothingUniform(Batch spriteBatch) {
		// The band around 0.5 is widened by the smoothing divided by SCREEN_RATIO, capped at 0.5;
		// smoothing 0.125 with ratio 1 gives lower 0.375 and upper 0.625.
		float smoothing = MathUtils.clamp(distanceFieldSmoothing / DistanceFieldFontEx.SCREEN_RATIO, 0f, 0.5f);
		float lower = .5f - smoothing;
		float upper = .5f + smoothing;
		// This is the shader just set by shaderDrawInternal, so the uniforms land on the program
		// that draws.
		ShaderProgram shaderProgram = spriteBatch.getShader();
		shaderProgram.setUniformf("u_lower", lower);
		shaderProgram.setUniformf("u_upper", upper);
	}

	public void tint(Color tint) {
		this.currentAlpha = tint.a;
		super.tint(tint);
	}

	@Override
	public void draw(Batch spriteBatch) {
		if (GdxHelper.isHeadlessDesktop()) {
			return;
		}

		ShaderProgram originalShader = spriteBatch.getShader();
		// Integer.MIN_VALUE as start tells shaderDrawInternal to draw the whole cache.
		shaderDraw(spriteBatch, font.getShader(), Integer.MIN_VALUE, Integer.MIN_VALUE);

		spriteBatch.setShader(originalShader);
	}

	@Override
	public void draw(Batch spriteBatch, int start, int end) {
		ShaderProgram originalShader = spriteBatch.getShader();
		shaderDraw(spriteBatch, font.getShader(), start, end);

		spriteBatch.setShader(originalShader);

	}

	private void shaderDraw(Batch spriteBatch, ShaderProgram shader, int start, int end) {
		shaderDrawInternal(spriteBatch, shader, start, end);

		// optional 2nd pass with the regular shader on top
		if (shader != font.getNoEffectShader()) {
			if (font.isNeedToDrawRegularShaderOverlay()) {
				shaderDrawInternal(spriteBatch, font.getNoEffectShader(), start, end);
			}
		}
	}

	private void shaderDrawInternal(Batch spriteBatch, ShaderProgram shader, int start, int end) {
		spriteBatch.setShader(shader);
		setSmoothingUniform(spriteBatch);
		setSecondColor(spriteBatch);
		if (start != Integer.MIN_VALUE) {
			super.draw(spriteBatch, start, end);
		} else {
			super.draw(spriteBatch);
		}
	}

	private void setSecondColor(Batch spriteBatch) {
		ShaderProgram shaderProgram = spriteBatch.getShader();
		// Defaults to WHITE. The shared Color (the stored one or Color.WHITE) has its alpha scaled
		// by the tint alpha only for the upload and restored after, so repeated draws do not
		// compound it; an outline alpha of 0.8 under a 0.5 tint is sent as 0.4.
		Color secondColor = this.secondColor != null ? this.secondColor : Color.WHITE;
		float originalAlpha = secondColor.a;
		secondColor.a *= currentAlpha;
		shaderProgram.setUniformf("outlineColor", secondColor);
		secondColor.a = originalAlpha;
	}

	@Override
	public void addText(GlyphLayout sequence, float vx, float vy) {
		if (underline) {
			// Underline pieces go into the layout's runs before super.addText, so they are cached
			// along with the text.
			addUnderline(sequence, vx, vy);
		}
		super.addText(sequence, vx, vy);
		// Computed after the glyphs are added and used by later draws: 0.22 / scaleX * 0.5, so
		// scaleX 0.5 gives 0.22.
		distanceFieldSmoothing = 0.22f / font.data.scaleX * .5f;
	}

	/**
	 * Builds an underline for each run out of pieces of the '_' glyph, inserted at the start of the run.
	 */
	private void addUnderline(GlyphLayout sequence, float vx, float vy) {
		for (int z = 0, n = sequence.runs.size; z < n; z++) {
			GlyphRun run = sequence.runs.get(z);

			Glyph start = getFont().getData().getGlyph('_');

			Glyph zstart = glyphCopy(start);
			float sx = font.data.scaleX;
			float sy = font.data.scaleY;

			// The template is the '_' glyph lowered by 22% of the line height, 80% as tall and
			// stretched by the run width; sep, a third of its width, sizes the two caps. Compound
			// assignment truncates each float result into the int Glyph fields.
			zstart.yoffset -= (int) (getFont().getLineHeight() * .22f * sy);
			int sep = start.width / 3;
			zstart.xoffset -= sep / sx;
			zstart.height *= .8f;
			zstart.width += run.width / sx;
			zstart.width -= 2.5f * sep / sx;

			// Every piece is inserted with an x advance of 0, so the underline adds no width to
			// the run.
			zstart.xadvance = 0;

			Glyph end = glyphCopy(zstart);
			Glyph middle = glyphCopy(zstart);

			zstart.xoffset += sep;

			end.width = sep;
			end.xoffset += 1;

			middle.width = sep;

			// The u range is cut into thirds: zstart samples the middle third, end the left third
			// and middle the right third; end sits one unit right of the template's start, middle
			// after the last stretched piece.
			float innerWidth = (zstart.u2 - zstart.u) / 3f;
			zstart.u += innerWidth;
			zstart.u2 -= innerWidth;

			end.u2 -= innerWidth;
			end.u2 -= innerWidth;

			middle.u += innerWidth;
			middle.u += innerWidth;

			// The stretched part is tiled in pieces of about 60: width 250 gives inners 4, each
			// piece 250 / 4 = 62 plus 2 of overlap, and the loop adds 3 copies at offsets 62, 124
			// and 186. Below 60, inners is 0 and zstart keeps its full width.
			int inners = zstart.width / 60;
			if (inners > 0) {
				zstart.width = zstart.width / inners;
				zstart.width += 2;
			}

			// Recomputed after each copy, so middle follows the last piece and overlaps it by one.
			middle.xoffset = zstart.xoffset + zstart.width - 1;

			for (int i = 0; i < inners - 1; i++) {
				Glyph ii = glyphCopy(zstart);
				ii.xoffset += (ii.width - 2) * (i + 1);

				middle.xoffset = ii.xoffset + ii.width - 1;

				run.glyphs.insert(0, ii);
				run.xAdvances.insert(0, 0);
			}

			// Inserting at index 0 reverses the order, leaving the run as middle, end, zstart,
			// then the copies by decreasing offset, then the text glyphs.
			run.glyphs.insert(0, zstart);
			run.xAdvances.insert(0, 0);

			run.glyphs.insert(0, end);
			run.xAdvances.insert(0, 0);

			run.glyphs.insert(0, middle);
			run.xAdvances.insert(0, 0);

		}

	}

	/**
	 * A new Glyph with these fields copied, so changes to the pieces leave the font's own '_'
	 * glyph as it is; the kerning table is the same array, not a copy.
	 */
	private Glyph glyphCopy(Glyph start) {

		Glyph zstart = new Glyph();
		zstart.id = start.id;
		zstart.srcX = start.srcX;
		zstart.srcY = start.srcY;
		zstart.width = start.width;
		zstart.height = start.height;
		zstart.u = start.u;
		zstart.v = start.v;
		zstart.u2 = start.u2;
		zstart.v2 = start.v2;
		zstart.xoffset = start.xoffset;
		zstart.yoffset = start.yoffset;
		zstart.xadvance = start.xadvance;
		zstart.kerning = start.kerning;
		zstart.fixedWidth = start.fixedWidth;
		zstart.page = start.page;

		return zstart;
	}

	/**
	 * @param underline
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * @param secondColor
	 */
	public void setSecondColor(Color secondColor) {
		this.secondColor = secondColor;
	}

}
