/*
 * Wraps one Spine animation and its owning clip set; getLazyLoadingAnimation returns the animation
 * only when it loads lazily, otherwise null.
 */
package lorvario.common.gdx.api.spine;

import com.esotericsoftware.spine.Animation;

import lorvario.common.api.clip.model.AbstractClip;

public class SpineClip extends AbstractClip {
	public SpineClipSet set;
	/**
	 * spine animation
	 */
	public Animation animation;

	public LazyLoadingAnimation getLazyLoadingAnimation() {
		return animation instanceof LazyLoadingAnimation ? (LazyLoadingAnimation) animation : null;
	}
}
