/*
 * Playback modes a particle definition can request: loop or play.
 */
package lorvario.common.gdx.api.gdxlayout.model;

public enum PlayerAction {
	loop, play,
}
