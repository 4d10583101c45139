/*
 * Label definition with literal text or a text id, a style hash, and wrap and fit flags; both
 * alignments default to Align.left.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import com.badlogic.gdx.utils.Align;

import lorvario.util.lang.NameHash;

public class LabelDef extends ActorDef {
	public Boolean fitText;
	public int lineAlign = Align.left;
	public int labelAlign = Align.left;
	public NameHash style;

	public String textId;
	public String text;
	public Boolean wrap;

	@Override
	public ActorType getType() {
		return ActorType.label;
	}
}
