/*
 * FADE_IN and FADE_OUT are timed states that a listener drives until they pass to nextState; PLAY
 * and STOP have no successor.
 */
package lorvario.common.gdx.api.audio.model;

public enum MusicState {
	PLAY(false, null), STOP(false, null)
	, FADE_IN(true, PLAY)
	, FADE_OUT(true, STOP);

	public final boolean temporal;
	public final MusicState nextState;

	private MusicState(boolean temporal, MusicState nextState) {
		this.temporal = temporal;
		this.nextState = nextState;
	}
}
