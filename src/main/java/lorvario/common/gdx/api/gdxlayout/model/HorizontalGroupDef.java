/*
 * Widget group definition for a horizontal row, adding alignment, padding and spacing, each null
 * when unset.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.math.Dir;

public class HorizontalGroupDef extends WidgetGroupDef {
	public Dir align;
	public Float pad;
	public Float space;

	@Override
	public ActorType getType() {
		return ActorType.horizontalGroup;
	}
}
