/*
 * Adds to Spine's AnimationState one public float, updateTimeBuffer, that the caller fills and
 * empties around its update calls; the constructor only passes the data on.
 */
package lorvario.common.gdx.api.spine;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;

/**
 * AnimationState of a pooled clip state, with the time GdxHelper.spineUpdate has held back from
 * it.
 */
public class SpineAnimationState extends AnimationState {

	/**
	 * Seconds not yet passed to update, cleared by each update.
	 */
	public float updateTimeBuffer;

	public SpineAnimationState(AnimationStateData data) {
		super(data);
	}
}
