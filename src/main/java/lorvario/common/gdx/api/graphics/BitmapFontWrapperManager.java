/*
 * Creates fonts that swap their inner distance-field font when the language moves between Asian
 * and non-Asian. Each created font is a wrapper that adds itself to the manager's list and hands
 * drawing and metrics to an inner font. The manager listens to the language holder; in `beforeSet`
 * it disposes and rebuilds each listed inner font from the matching `.fnt` file with adjusted line
 * spacing. Disposing a wrapper takes it off the list, so it is no longer rebuilt.
 */
package lorvario.common.gdx.api.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import lorvario.common.api.local.LocalApi;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class BitmapFontWrapperManager implements HolderListener<String> {
	private DistanceFieldFontManager distanceFieldFontManager;
	private LocalApi localApi;
	private ArrayList<BitmapFontWrapper> fonts;
	/**
	 * Scratch builder for font paths, reused by `createFont` and every rebuild, so these calls
	 * must not overlap.
	 */
	private StringBuilder sb;

	public BitmapFontWrapperManager(DistanceFieldFontManager distanceFieldFontManager, LocalApi localApi) {
		this.distanceFieldFontManager = distanceFieldFontManager;
		this.localApi = localApi;
		fonts = new ArrayList<>();
		sb = new StringBuilder();
		// The language holder now keeps a reference to this manager and calls it on every change.
		localApi.getLanguage().addListener(this);
	}

	/**
	 * Under an Asian language the path is always `fonts/UnDotum.fnt` and the spacing grows by 2.
	 * For example, `("Arial", 1f, 4, 1)` loads `fonts/UnDotum.fnt` with spacing 6. The wrapper
	 * keeps the requested name and the original spacing, so a later switch can rebuild in either
	 * direction.
	 */
	public BitmapFont createFont(String fontName, float scale, int lineSpacing, int effectIndex) {
		sb.setLength(0);
		//используем один и тот же шрифт для всех азиатских языков.
		sb.append("fonts/").append(localApi.isCurrentLanguageAsia() ? "UnDotum" : fontName).append(".fnt");
		BitmapFont result = distanceFieldFontManager.createFont(sb.toString(), scale,
				localApi.isCurrentLanguageAsia() ? lineSpacing + 2 : lineSpacing, effectIndex);
		return new BitmapFontWrapper(result, fontName, scale, lineSpacing, effectIndex);
	}

	@Override
	public void beforeSet(HolderView<String> sender, String newValue, String oldValue) {
		// Only a move across the Asian/non-Asian boundary needs a rebuild; switching between two
		// Asian languages keeps UnDotum, and two non-Asian ones keep each own face.
		boolean willBeAsia = localApi.isLanguageAsia(newValue);
		boolean wasAsia = localApi.isLanguageAsia(oldValue);
		if (wasAsia != willBeAsia) {
			for (BitmapFontWrapper bitmapFont : fonts) {
				sb.setLength(0);
				sb.append("fonts/").append(willBeAsia ? "UnDotum" : bitmapFont.fontFace).append(".fnt");
				// The old inner font is disposed before the replacement is built. The wrapper
				// object itself stays the same, so code holding it keeps working with the new
				// font.
				bitmapFont.font.dispose();
				BitmapFont newFont = distanceFieldFontManager.createFont(
						sb.toString(),
						bitmapFont.scale,
						willBeAsia ? bitmapFont.lineSpacing + 2 : bitmapFont.lineSpacing,
						bitmapFont.type
				);
				bitmapFont.font = newFont;
			}
		}
	}

	@Override
	public void afterSet(HolderView<String> sender, String newValue, String oldValue) {

	}

	/**
	 * Shared by all managers; incremented once per wrapper to give each one an id for `toString`.
	 */
	private static int fontNameId = 0;

	/**
	 * Extends `BitmapFont` so it can go wherever a `BitmapFont` is expected, but forwards the
	 * overridden calls to `font`, which the manager can replace.
	 */
	class BitmapFontWrapper extends BitmapFont {
		BitmapFont font;
		String fontFace;
		float scale;
		int lineSpacing;
		int id;
		int type;

		public BitmapFontWrapper(BitmapFont font, String fontName, float scale, int lineSpacing, int type) {
			// The base constructor gets the inner font's data and regions so base state is valid.
			// `BitmapFont`'s constructor calls `load(data)`, and the empty override below keeps
			// that shared glyph data from being processed a second time.
			super(font.getData(), font.getRegions(), false);
			this.font = font;
			this.fontFace = fontName;
			this.scale = scale;
			this.lineSpacing = lineSpacing;
			this.type = type;
			id = fontNameId++;
			// Joining the list here makes every wrapper take part in language rebuilds until it is
			// disposed.
			fonts.add(this);
		}

		@Override
		protected void load(BitmapFontData data) {
		}

		public GlyphLayout draw(Batch spriteBatch, CharSequence str, float x, float y) {
			return font.draw(spriteBatch, str, x, y);
		}

		public GlyphLayout draw(Batch spriteBatch, CharSequence str, float x, float y, float targetWidth,
		                        int halign, boolean wrap) {
			return font.draw(spriteBatch, str, x, y, targetWidth, halign, wrap);
		}

		public GlyphLayout draw(Batch spriteBatch, CharSequence str, float x, float y, int start, int end,
		                        float targetWidth, int halign, boolean wrap) {
			return font.draw(spriteBatch, str, x, y, start, end, targetWidth, halign, wrap);
		}

		public GlyphLayout draw(Batch spriteBatch, CharSequence str, float x, float y, int start, int end,
		                        float targetWidth, int halign, boolean wrap, String truncate) {
			return font.draw(spriteBatch, str, x, y, start, end, targetWidth, halign, wrap, truncate);
		}

		public void draw(Batch spriteBatch, GlyphLayout layout, float x, float y) {
			font.draw(spriteBatch, layout, x, y);
		}

		public Color getColor() {
			return font.getColor();
		}

		public void setColor(Color color) {
			font.setColor(color);
		}

		public void setColor(float r, float g, float b, float a) {
			// Changes the inner font's color object in place instead of replacing it.
			font.getColor().set(r, g, b, a);
		}

		public float getScaleX() {
			return font.getScaleX();
		}

		public float getScaleY() {
			return font.getScaleY();
		}

		public TextureRegion getRegion() {
			return font.getRegion();
		}

		public Array<TextureRegion> getRegions() {
			return font.getRegions();
		}

		public TextureRegion getRegion(int index) {
			return font.getRegion(index);
		}

		public float getLineHeight() {
			return font.getLineHeight();
		}

		public float getSpaceXadvance() {
			return font.getSpaceXadvance();
		}

		public float getXHeight() {
			return font.getXHeight();
		}

		public float getCapHeight() {
			return font.getCapHeight();
		}

		public float getAscent() {
			return font.getAscent();
		}

		public float getDescent() {
			return font.getDescent();
		}

		public boolean isFlipped() {
			return font.isFlipped();
		}

		/**
		 * Afterwards `font` is null, so the delegating methods throw if called, except
		 * `newFontCache`, which gives null.
		 */
		public void dispose() {
			font.dispose();
			font = null;
			fonts.remove(this);
		}

		public void setFixedWidthGlyphs(CharSequence glyphs) {
			font.setFixedWidthGlyphs(glyphs);
		}

		public void setUseIntegerPositions(boolean use) {
			font.setUseIntegerPositions(use);
		}

		public boolean usesIntegerPositions() {
			return font.usesIntegerPositions();
		}

		public BitmapFontCache getCache() {
			return font.getCache();
		}

		public BitmapFontData getData() {
			return font.getData();
		}

		/**
		 * Whether or not this font has its own texture. Fonts loaded from an atlas do not.
		 */
		public boolean ownsTexture() {
			return font.ownsTexture();
		}

		/**
		 * Indicates whether the font owns the texture. If a font doesn't own its texture, calling
		 * {@link #dispose()} method won't dispose the font texture. This can be useful when you need to dispose the texture
		 * yourself, for example, when it's used elsewhere.
		 */
		public void setOwnsTexture(boolean ownsTexture) {
			font.setOwnsTexture(ownsTexture);
		}

		public BitmapFontCache newFontCache() {
			return font != null ? font.newFontCache() : null;
		}

		@Override
		public String toString() {
			return "BitmapFontWrapper_" + id + "_" + font.toString();
		}
	}
}
