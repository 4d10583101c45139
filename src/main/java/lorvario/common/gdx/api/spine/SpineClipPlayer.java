/*
 * Plays a SpineClip by borrowing a skeleton and animation state from the clip's set when play
 * starts and returning them on stop. Each update advances track 0 by the scaled frame time, works
 * out how many times the animation has looped, and, when that count changes, records it in
 * eofCounter and runs the end-of-file action. Position reads and writes go through track 0's track
 * time, wrapped into the animation length. init must run before update, because update reads the
 * debug settings copied there.
 */
package lorvario.common.gdx.api.spine;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;

import lorvario.common.api.clip.model.AbstractClipPlayer;
import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxDebugSettings;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.system.MemoryManager;

public class SpineClipPlayer extends AbstractClipPlayer<SpineClip> {

	@Autowired
	public GdxContextGame game;

	/**
	 * Copied from game.debugSettings in init; update reads it without a null check.
	 */
	public GdxDebugSettings debugSettings;

	public SpineClipState state;

	@Override
	public void init() {
		super.init();
		debugSettings = game.debugSettings;
	}

	@Override
	protected void onPlay() {
		MemoryManager.check();

		// The state is borrowed from the clip's set and is released only in onStop; the animation
		// is set to loop on track 0.
		state = model.set.obtainState();
		state.animationState.setAnimation(0, model.animation, true);

		/**
		 * reset skeleton to setup pose
		 */
		state.skeleton.setToSetupPose();

		/**
		 * apply speed
		 */
		state.animationState.setTimeScale(speed.getFloat());

		/**
		 * update animation state without advancing time
		 */
		state.animationState.update(0);

		/**
		 * compute bone transformations and update skeleton state
		 */
		Skeleton skeleton = state.skeleton;
		state.animationState.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	protected void onStop() {
		// An unbound player leaves its state in place without releasing it.
		if (!isBound()) {
			return;
		}

		SpineClipSet set = model.set;
		if (state != null) {
			set.releaseState(state);
			state = null;
		}
	}

	@Override
	public void update(Time time) {
		if (debugSettings.skipUpdateSpine) {
			return;
		}

		if (isPaused()) {
			return;
		}

		// Zero-length clips take the else branch, which only applies the current pose and does not
		// check state for null.
		if (model.duration > 0) {
			float dt = time.getDt();
			if (dt == 0) {
				return;
			}

			// A missing state is reported to the game and the frame is skipped.
			if (state == null) {
				game.onBadState("state is null");
				return;
			}

			AnimationState animationState = state.animationState;
			float speed = this.speed.getFloat();
			animationState.setTimeScale(speed);
			GdxHelper.spineUpdate(animationState, dt, state.skeleton);

			AnimationState.TrackEntry current = animationState.getCurrent(0);
			if (current == null) {
				return;
			}

			/**
			 * check if animation has looped
			 */
			int loopCount = (int) (current.getTrackTime() / current.getAnimationEnd());

			if (speed < 0) {
				/**
				 * negative speed, adjust loop count!
				 */

				loopCount = (int) ((current.getAnimationEnd() - current.getTrackTime()) / current.getAnimationEnd());


			}

			// An unchanged count means no new loop finished this frame, so no end action runs.
			if (loopCount == eofCounter.getInt()) {
				return;
			}

			if (loopCount < 0) {
				// TODO fix negative loop count
				loopCount = -loopCount;

				// A negative count is made positive, and the state is also advanced by the clip
				// duration.
				animationState.update(model.duration);
			}

			// The loop count is recorded only while bound.
			if (isBound()) {
				eofCounter.setInt(loopCount);
			}

			// LOOP keeps playing; PAUSE pauses 0.001 before the end, but only while bound; REWIND
			// pauses at 0; STOP stops the player.
			AbstractClipPlayer.EofAction eofAction = this.eofAction.get();
			switch (eofAction) {
				case LOOP:
					break;
				case PAUSE:
					if (isBound()) {
						pause();
						setPos(model.duration - .001f);
					}
					break;
				case REWIND:
					pause();
					setPos(0);
					break;
				case STOP:
					stop();
					break;
			}

		} else {
			AnimationState animationState = state.animationState;

			Skeleton skeleton = state.skeleton;

			/**
			 * this is in case when we have single frame animation and this is just setting of it
			 */
			animationState.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public float getPos() {
		if (state == null) {
			return 0;
		}
		AnimationState animationState = state.animationState;
		AnimationState.TrackEntry entry = animationState.getCurrent(0);

		if (entry == null) {
			return 0;
		}

		return getNormalTime(entry);
	}

	/**
	 * Wraps track time into [0, end): 2.5 with end 1.0 gives 0.5, and -0.25 gives -0.25 and then
	 * 0.75. A zero end returns 0 instead of the NaN a float modulo by zero would produce.
	 */
	float getNormalTime(AnimationState.TrackEntry entry) {
		float pos = entry.getTrackTime();
		float duration = entry.getAnimationEnd();
		if (duration == 0) {
			return 0;
		}
		pos = pos % duration;
		if (pos < 0) pos += duration;
		return pos;
	}

	@Override
	public void setPos(float pos) {
		if (state == null) {
			return;
		}

		AnimationState animationState = state.animationState;

		AnimationState.TrackEntry entry = animationState.getCurrent(0);
		if (entry == null) {
			return;
		}

		Skeleton skeleton = state.skeleton;
		// update multiplies its delta by the time scale, so the scale is set to 1 for this step and
		// restored after; for example, moving from 0.2 to 0.5 passes 0.3.
		float timeScale = animationState.getTimeScale();
		animationState.setTimeScale(1);
		// The move is relative to the raw track time, which is not wrapped, so asking for 0.5
		// while the track time is 2.5 passes -2.0.
		animationState.update(pos - entry.getTrackTime());
		animationState.setTimeScale(timeScale);
		// Applying and updating world transforms here makes the new pose visible at once, without
		// waiting for the next update.
		animationState.apply(skeleton);
		skeleton.updateWorldTransform();
	}
}
