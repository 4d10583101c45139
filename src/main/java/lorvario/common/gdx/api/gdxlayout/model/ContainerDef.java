/*
 * Group definition that reports its kind as container.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class ContainerDef extends GroupDef {

	@Override
	public ActorType getType() {
		return ActorType.container;
	}
}
