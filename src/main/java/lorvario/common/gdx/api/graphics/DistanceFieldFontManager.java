/*
 * Builds distance-field fonts from `.fnt` files. Each parsed file's data is cached by path, and
 * each created font gets its own copy, so per-font line height changes do not reach the cache.
 * Texture pages come from the graphics API by a file-name rule, and a type index picks one of
 * three font shaders. `init` follows screen size changes to keep the static screen ratio in
 * `DistanceFieldFontEx` current.
 */
package lorvario.common.gdx.api.graphics;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFontEx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.render.model.shader.FontShaders;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.math.DimensionInt;

public class DistanceFieldFontManager {
	/**
	 * Parsed font data keyed by path; entries stay for the manager's lifetime and serve only as
	 * templates for `copyFontData`.
	 */
	ObjectMap<String, BitmapFont.BitmapFontData> fontDatas = new ObjectMap<>(32);
	final GraphicsApi graphicsApi;

	public static class DistanceFieldFontParameter extends AssetLoaderParameters<BitmapFont> {
		public static final int NO_EFFECTS = 0;
		public static final int WITH_BORDER = 1;
		public static final int WITH_SHADOW = 2;
		public String fontName;
		public String atlasName;
		public float scale = 1.0f;
		public int lineSpacing;
		public int type = NO_EFFECTS;
	}

	/**
	 * Maps types 0, 1 and 2 to their shaders; any other index gives null.
	 */
	public static ShaderProgram getShader(int index) {
		switch (index) {
			case DistanceFieldFontParameter.NO_EFFECTS: return FontShaders.getDistanceFieldShader();
			case DistanceFieldFontParameter.WITH_BORDER: return FontShaders.getDistanceFieldWithBorderShader();
			case DistanceFieldFontParameter.WITH_SHADOW: return FontShaders.getDistanceFieldWithShadowShader();
		}
		return null;
	}

	public DistanceFieldFontManager(GraphicsApi graphicsApi) {
		this.graphicsApi = graphicsApi;
	}

	/**
	 * A single page `fonts/X.fnt` uses `fonts/X.png`; several pages are numbered from 1, as
	 * `fonts/X1.png` and `fonts/X2.png`. `replace` changes every `.fnt` in the path, not only the
	 * suffix.
	 */
	public BitmapFont createFont(String fontName, float scale, int lineSpacing, int algorithm) {
		BitmapFont.BitmapFontData data = fontDatas.get(fontName);
		if (data == null) {
			FileHandle fontFile = GdxHelper.internalFile(fontName);
			fontDatas.put(fontName, data = new BitmapFont.BitmapFontData(fontFile, false));
		}
		// Copies so that the `setLineHeight` below changes only this font's data.
		data = copyFontData(data);
		int pages = data.getImagePaths().length;
		Array<TextureRegion> textureRegions = new Array<TextureRegion>(pages);
		if (pages == 1) {
			textureRegions.add(graphicsApi.getTextureRegion(fontName.replace(".fnt", ".png")));
		} else {
			for (int i = 0; i < pages; i++) {
				textureRegions.add(graphicsApi.getTextureRegion(fontName.replace(".fnt", (i + 1) + ".png")));
			}
		}
		BitmapFont font = new DistanceFieldFontEx(data, textureRegions, true);
		DistanceFieldFontEx tmpShaderFontWrapper = (DistanceFieldFontEx) font;
		tmpShaderFontWrapper.setScale(scale);
		tmpShaderFontWrapper.shaderType = algorithm;
		// `setScale` has already scaled `lineHeight`, and dividing by `scaleY` cancels the
		// multiply that `setLineHeight` applies, so the spacing is added unscaled. For example, a
		// base of 30 at scale 2 becomes 60, and spacing 2 gives 62.
		if (lineSpacing != 0) {
			data.setLineHeight((data.lineHeight + lineSpacing) / data.scaleY);
		}
		return font;
	}

	/**
	 * Copies the fields and builds new per-page glyph arrays; the `Glyph` objects themselves stay
	 * shared with the cached data, and pages that are null in the source are skipped.
	 */
	private BitmapFont.BitmapFontData copyFontData(BitmapFont.BitmapFontData original) {
		BitmapFont.BitmapFontData result = new BitmapFont.BitmapFontData();
		result.imagePaths = original.imagePaths;
		result.fontFile = original.fontFile;
		result.flipped = original.flipped;
		result.padTop = original.padTop;
		result.padRight = original.padRight;
		result.padBottom = original.padBottom;
		result.padLeft = original.padLeft;
		result.lineHeight = original.lineHeight;
		result.capHeight = original.capHeight;
		result.ascent = original.ascent;
		result.descent = original.descent;
		result.down = original.down;
		result.blankLineScale = original.blankLineScale;
		result.scaleX = original.scaleX;
		result.scaleY = original.scaleY;
		result.markupEnabled = original.markupEnabled;
		result.cursorX = original.cursorX;
		result.missingGlyph = original.missingGlyph;
		result.spaceXadvance = original.spaceXadvance;
		result.xHeight = original.xHeight;
		Glyph[][] glyphs = original.glyphs;
		int size = glyphs.length;
		Glyph[][] resultGlyphs = result.glyphs;
		for (int i = 0; i < size; i++) {
			Glyph[] page = glyphs[i];
			if (page == null) {
				continue;
			}
			Glyph[] pageCopy = resultGlyphs[i] = new Glyph[page.length];
			System.arraycopy(page, 0, pageCopy, 0, page.length);
		}
		return result;
	}

	/**
	 * Skipped on headless desktop. The ratio is the new screen height over the graphics info
	 * height; for example, 1080 over 720 gives 1.5. Null sizes are ignored.
	 */
	public void init() {
		if (GdxHelper.isHeadlessDesktop()) return;
		
		GdxContextGame.instance.size.addListener(new HolderListener.Adapter<DimensionInt>() {
			@Override
			public void afterSet(HolderView<DimensionInt> sender, DimensionInt newValue, DimensionInt oldValue) {
				if (newValue != null) {
					DistanceFieldFontEx.SCREEN_RATIO = newValue.height / (float) DistanceFieldFontManager.this.graphicsApi.info.height;
				}
			}
		}, true);
	}
}
