/*
 * Holds the Spine skeleton data and animation mixing data for one skeleton and exposes each
 * animation as a clip. Clips are indexed in the order of the skeleton data's animation array and
 * resolved by name through the base class. Runtime skeleton and animation-state pairs come from a
 * pool that callers obtain from and release to, and destroy tears the pool down. The bounding
 * polygon is computed once from a pooled skeleton and cached, and the bounding box is derived from
 * it.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;

import lorvario.common.api.clip.model.AbstractClipSet;
import lorvario.common.api.pool.model.FastPool;
import lorvario.util.lang.GenericBean;
import lorvario.util.math.Polygon;
import lorvario.util.math.RectFloat;

public class SpineClipSet extends AbstractClipSet<SpineClip> {

    public AnimationStateData animationStateData;

    RectFloat boundingBox;

    Polygon boundingPolygon;

    public SkeletonData skeletonData;

    public transient SpineApi spineApi;

    /**
     * Each new state gets its own Skeleton and SpineAnimationState built over the shared skeleton
     * data and state data. On OutOfMemoryError, creation is retried recursively while handleOOM
     * returns true; otherwise null is returned.
     */
    final FastPool<SpineClipState> statePool = new FastPool<SpineClipState>() {
	@Override
	protected SpineClipState create() {
	    SpineClipState state = null;
	    try {
		Skeleton skeleton = new Skeleton(skeletonData);
		AnimationState animationState = new SpineAnimationState(animationStateData);
		state = new SpineClipState(skeleton, animationState);
	    } catch (OutOfMemoryError oom) {
		// retry if memory was freed
		if (GenericBean.handleOOM(oom)) {
		    state = create();
		}
	    }
	    return state;
	}
    };


    @Override
    public void destroy() {
	statePool.destroy();
	super.destroy();
    }

    public Array<Animation> getAnimations() {
	return skeletonData.getAnimations();
    }

    /**
     * A null name gives false; other names must match a skin name exactly, case included.
     */
    public boolean skinExists(String skinName) {
	if (skinName == null) {
	    return false;
	}
	Array<Skin> skins = skeletonData.getSkins();
	for (int i = 0; i < skins.size; i++) {
	    Skin skin = skins.get(i);
	    if (skinName.equals(skin.getName())) {
		return true;
	    }
	}
	return false;
    }

    public int getClipCount() {
	return getAnimations().size;
    }

    /**
     * The index selects an animation from the skeleton data, and its name is looked up as a clip;
     * for example, idx 1 resolves the second animation's name.
     */
    public SpineClip getClip(int idx) {
	return getClip(getAnimations().get(idx).getName());
    }

    public SpineClip getFirstClip() {
	return getClip(0);
    }

    public SpineClipState obtainState() {
	return statePool.get();
    }

    public void releaseState(SpineClipState state) {
	statePool.put(state);
    }

    public Polygon getBoundingPolygon() {
	// Built from whatever skeleton the pool hands out, released right away, and cached, so later
	// calls never recompute it.
	if (boundingPolygon == null) {
	    SpineClipState state = obtainState();
	    boundingPolygon = new Polygon();
	    SpineApi.buildBoundingPolygon(state.skeleton, boundingPolygon);
	    releaseState(state);
	}
	return boundingPolygon;
    }

    public RectFloat getBoundingBox() {
	if (boundingBox == null) {
	    boundingBox = new RectFloat();
	    getBoundingPolygon().getBounds(boundingBox);
	}
	return boundingBox;
    }
}
