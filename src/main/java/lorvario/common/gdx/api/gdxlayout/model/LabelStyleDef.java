/*
 * Holds font, colour, border, shadow and line-spacing settings for label text, and gives them
 * value semantics through equals and hashCode.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import java.util.Arrays;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;

public class LabelStyleDef extends AbstractIdEntity {

	public Float border;
	public Long borderColor;
	public Long fontColor;
	public String fontFace;
	public int fontFaceHash;

	public int fontSize;

	public int lineSpacing = 0;

	public Long shadowColor;
	public Float shadowX;
	public Float shadowY;

	/**
	 * Compares the ten declared style fields through LangHelper.equals; no inherited field takes
	 * part, so styles with equal settings match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LabelStyleDef)) {
			return false;
		}
		LabelStyleDef v = (LabelStyleDef) o;

		return LangHelper.equals(border, v.border)
				&& LangHelper.equals(borderColor, v.borderColor)
				&& LangHelper.equals(fontColor, v.fontColor)
				&& LangHelper.equals(fontFace, v.fontFace)
				&& LangHelper.equals(fontFaceHash, v.fontFaceHash)
				&& LangHelper.equals(fontSize, v.fontSize)
				&& LangHelper.equals(lineSpacing, v.lineSpacing)
				&& LangHelper.equals(shadowColor, v.shadowColor)
				&& LangHelper.equals(shadowX, v.shadowX)
				&& LangHelper.equals(shadowY, v.shadowY);
	}

	/**
	 * Hashes the same ten fields that equals compares, keeping equal styles at equal hashes;
	 * primitive fields are boxed into the array.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { border, borderColor, fontColor, fontFace, fontFaceHash, fontSize,
				lineSpacing, shadowColor, shadowX, shadowY });
	}
}
