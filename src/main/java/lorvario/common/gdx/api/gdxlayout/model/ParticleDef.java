/*
 * Particle effect definition naming an effect and atlas, with a play or loop action.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public class ParticleDef extends ActorDef {
	public PlayerAction action;
	public String atlas;
	public String effect;

	@Override
	public ActorType getType() {
		return ActorType.particle;
	}
}
