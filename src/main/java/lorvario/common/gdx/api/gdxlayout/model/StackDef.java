/*
 * Widget group definition that reports its kind as stack.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class StackDef extends WidgetGroupDef {

	@Override
	public ActorType getType() {
		return ActorType.stack;
	}
}
