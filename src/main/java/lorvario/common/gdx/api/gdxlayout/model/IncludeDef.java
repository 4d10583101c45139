/*
 * Actor definition carrying only a ref string and reporting the include kind.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class IncludeDef extends ActorDef {

	public String ref;

	@Override
	public ActorType getType() {
		return ActorType.include;
	}
}
