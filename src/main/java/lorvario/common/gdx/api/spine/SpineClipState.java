/*
 * Pairs one Skeleton with its AnimationState as a poolable unit. reset clears all animation tracks
 * and the skin, so a reused state starts empty. Both skin setters reapply the current animation
 * state to the skeleton, which poses the new skin's attachments at once.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.MeshAttachment;

import lorvario.common.api.pool.model.Poolable;

public class SpineClipState implements Poolable {


    /**
     * Stays null until the first isUsingMeshes call, which keeps "not checked yet" distinct from
     * false.
     */
    Boolean usingMeshes = null;

    public final Skeleton skeleton;
    public final AnimationState animationState;

    @Override
    public void reset() {
	animationState.clearTracks();
	skeleton.setSkin((Skin) null);
    }

    public SpineClipState(Skeleton skeleton, AnimationState animationState) {
	this.skeleton = skeleton;
	this.animationState = animationState;
    }

    /**
     * true if any slot attachment is a mesh, result is cached after first check
     */
    public boolean isUsingMeshes() {
	if (usingMeshes == null) {
	    // Only attachments set at the first call are inspected; later calls return the cached
	    // value.
	    Array<Slot> slots = skeleton.getSlots();
	    for (int i = slots.size - 1; i >= 0; i--) {
		Slot slot = slots.get(i);
		if (slot.getAttachment() instanceof MeshAttachment) {
		    usingMeshes = true;
		    break;
		}
	    }
	    if (usingMeshes == null) {
		usingMeshes = false;
	    }
	}
	return usingMeshes;
    }


    public void setSkin(String skinName) {
	skeleton.setSkin(skinName);
	animationState.apply(skeleton);
    }

    public Skin getSkin() {
	return skeleton.getSkin();
    }

    public void setSkin(Skin skin) {
	skeleton.setSkin(skin);
	animationState.apply(skeleton);
    }

}
