/*
 * Scroll pane definition that adds skin and style names to a group.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class ScrollDef extends GroupDef {

	public String skin;
	public String style;

	@Override
	public ActorType getType() {
		return ActorType.scrollPane;
	}
}
