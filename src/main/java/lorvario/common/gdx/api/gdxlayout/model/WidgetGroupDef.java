/*
 * Group definition that adds a pack flag and reports the widgetGroup kind.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class WidgetGroupDef extends GroupDef {
	public boolean pack;

	@Override
	public ActorType getType() {
		return ActorType.widgetGroup;
	}
}
