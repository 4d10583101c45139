/*
 * BitmapFont whose caches are DistanceFieldFontCache objects and whose shaders come from
 * DistanceFieldFontManager by shaderType, with type 0 serving as the no-effect shader and type 1
 * asking for a second no-effect overlay pass. load is skipped when the first glyph already has a
 * u2 above 0, leaving existing texture coordinates unchanged.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

import lorvario.common.gdx.api.graphics.DistanceFieldFontManager;

public class DistanceFieldFontEx extends BitmapFont {

	public static float SCREEN_RATIO = 1;

	public int shaderType;

	public DistanceFieldFontEx(BitmapFontData data, Array<TextureRegion> pageRegions, boolean integer) {
		super(data, pageRegions, integer);
	}

	public void setScale(float scale) {
		data.setScale(scale);
	}

	@Override
	protected void load(BitmapFontData data) {
		if (data.getFirstGlyph().u2 > 0) {
			return;
		}

		super.load(data);
	}

	@Override
	public BitmapFontCache newFontCache() {
		return new DistanceFieldFontCache(this, integer);
	}

	ShaderProgram getShader() {
		return DistanceFieldFontManager.getShader(shaderType);
	}

	public boolean isNeedToDrawRegularShaderOverlay() {
		return shaderType == 1;
	}

	ShaderProgram getNoEffectShader() {
		return DistanceFieldFontManager.getShader(0);
	}

}
