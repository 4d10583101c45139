/*
 * Actor definition naming an effect and its lib, reporting the tfx kind.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class TfxDef extends ActorDef {

	public String effect;
	public String lib;

	@Override
	public ActorType getType() {
		return ActorType.tfx;
	}
}
