/*
 * One-shot action driving a SpineActor target: with both clip ids it plays one then loops the
 * other, otherwise it plays or loops whichever id is set; reset nulls both.
 */
package lorvario.common.gdx.util.xpr;

import com.badlogic.gdx.scenes.scene2d.Action;

import lorvario.common.gdx.api.spine.SpineActor;

public class SpineAction extends Action {

	public String playClipId, // one-time animation

	loopClipId; // loop animation

	@Override
	public boolean act(float delta) {
		SpineActor spineActor = (SpineActor) target;

		if (playClipId != null && loopClipId != null) {
			spineActor.playAndLoop(playClipId, loopClipId);
			return true;
		}

		if (playClipId != null) {
			spineActor.play(playClipId);
		} else if (loopClipId != null) {
			spineActor.loop(loopClipId);
		}

		return true;
	}

	@Override
	public void reset() {
		super.reset();
		playClipId = null;
		loopClipId = null;
	}
}
