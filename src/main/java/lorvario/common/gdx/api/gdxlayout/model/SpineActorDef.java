/*
 * Spine actor definition with name, skin and animation strings, plus horizontal and vertical flip
 * flags.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class SpineActorDef extends ActorDef {
	public String anim;
	public boolean flipH;
	public boolean flipV;
	public String name;
	public String skin;

	@Override
	public ActorType getType() {
		return ActorType.spine;
	}
}
