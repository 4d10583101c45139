/*
 * Drives a Spine clip player from a renderer. The play and loop methods resolve a clip by name or
 * index from a clip set, start it on the player with this renderer's time (or the player's time
 * when none is set), and then apply the skin named by spineSkin. init hands the autowired player
 * to the base class and registers this renderer on the player's eofCounter, so every change of
 * that counter runs afterSet, which starts a loop clip queued by playAndLoop. Rendering draws the
 * player's skeleton through SpineApi, but only while the player is playing and has a state.
 */
package lorvario.common.gdx.api.spine;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;

import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.api.render.model.GdxRenderContext;
import lorvario.common.gdx.api.render.model.clip.AbstractClipRenderer;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.debug.batch.BatchOpType;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MInt;

public class SpineClipRenderer extends AbstractClipRenderer<SpineClip, SpineClipPlayer> implements
	HolderListener<MInt> {

    public SpineClipSet clipSet;

    /**
     * Clip name queued by playAndLoop and used once in afterSet; play(String) and loop(String)
     * clear it, so calling either directly cancels a queued loop.
     */
    String loopClipId;

    @Autowired
    public SpineClipPlayer spinePlayer;

    public String spineSkin;

    /**
     * time to play clip with, falls back to {@link SpineClipPlayer} time if not set
     */
    public Time time;

    @Override
    protected void onClipChange(SpineClip model) {
	// empty
    }

    @Override
    public void init() {
	// The player must be assigned before super.init() and before the listener registration,
	// because the registration dereferences player.
	player = spinePlayer;
	super.init();
	player.eofCounter.addListener(this);
    }

    @Override
    public void dispose() {
	if (spinePlayer.isPlaying()) {
	    // prevent dispose on finish
	    disposeOnFinish = false;
	    spinePlayer.stop();
	}
	super.dispose();
    }

    @Override
    public void _render(GdxRenderContext ctx) {
	// Returns before the batch is touched when GdxHelper reports a headless desktop.
	if (GdxHelper.isHeadlessDesktop()) {
	    return;
	}
	// Nothing is drawn while the player is stopped or while the debug switch skipRenderSpine is
	// on.
	if (!player.playing.getBoolean() || debugSettings.skipRenderSpine) {
	    return;
	}
	SpineClipState spineState = player.state;
	if (spineState == null) {
	    return;
	}
	boolean spineWorldTransform = debugSettings.spineWorldTransform;
	Skeleton skeleton = spineState.skeleton;
	SpineApi.renderSkeleton(ctx.batch,
		spineWorldTransform,
		transform, skeleton, shader);
    }

    @Override
    public void beforeSet(HolderView<MInt> holder, MInt newValue, MInt oldValue) {
    }

    @Override
    public void afterSet(HolderView<MInt> holder, MInt newValue, MInt oldValue) {
	// Runs on each eofCounter change, but only acts when a loop clip is queued.
	if (loopClipId != null) {
	    String s = loopClipId;
	    Skin clipSkin = null;

	    // warning!!!
	    // save skin because loop resets it
	    loopClipId = null;
	    if (player.state != null) {
		clipSkin = player.state.getSkin();
	    }
	    // loop reapplies the skin from spineSkin; with spineSkin empty that is a null skin, so
	    // without the restore below a skin set on the state after play would be lost.
	    loop(s);
	    // apply saved skin
	    if (clipSkin != null) {
		player.state.setSkin(clipSkin);
	    }
	}
    }

    public SpineClipSet getClipSet() {
	// An explicit clipSet wins; otherwise the set of the player's current clip is used, which
	// needs the player to have a model.
	return (clipSet == null) ? player.getModel().set : clipSet;
    }

    public void play(SpineClip clip) {
	// nvl picks the renderer's time when it is non-null, else the player's time.
	Time t = LangHelper.nvl(time, player.time);
	player.play(t, clip);
	setupSkinFromVariable(clip);
    }

    public void play(String name) {
	try {
	    loopClipId = null;
	    play(getClipSet().getClip(name));
	} catch (Exception e) {
	    // Any failure, such as an unknown clip name, is rethrown as a runtime exception with the
	    // skeleton name; building that message reads player.state, so a state must exist.
	    LangHelper.throwRuntime(e, "skeleton " + player.state.skeleton.getData().getName());
	}
    }

    public void play(int idx) {
	play(getClipSet().getClip(idx));
    }

    public void loop(String name) {
	try {
	    loopClipId = null;
	    loop(getClipSet().getClip(name));
	} catch (Exception e) {
	    LangHelper.throwRuntime(e, "skeleton " + player.state.skeleton.getData().getName());
	}
    }

    public void loop(SpineClip clip) {
	Time t = LangHelper.nvl(time, player.time);
	loop(t, clip);
    }

    private void setupSkinFromVariable(SpineClip clip) {
	Skin skin = null;
	// With spineSkin null or empty, a null skin is applied; otherwise the result of findSkin on
	// the clip's skeleton data is applied as is.
	if (!StringHelper.isEmpty(spineSkin)) {
	    skin = clip.set.skeletonData.findSkin(spineSkin);
	}
	spinePlayer.state.setSkin(skin);
    }

    public void playAndLoop(String playClipId, String loopClipId) {
	play(playClipId);
	// Set after play because play(String) clears loopClipId; in the reverse order the queued loop
	// would be wiped.
	this.loopClipId = loopClipId;
    }

    /**
     * @return next clip after current if succeeded plays it
     */
    public SpineClip playNext() {
	// Finds the current clip in the set by identity and plays the clip at the next index. It
	// returns null when there is no current clip, when the current clip is not found, or when it
	// is the last one; for example, with 3 clips and the current clip at index 2, nextIdx is 3,
	// which is not below 3.
	SpineClip currentClip = player.getModel();
	if (currentClip != null) {
	    SpineClipSet clipSet = getClipSet();
	    int clipCount = clipSet.getClipCount();
	    for (int i = 0; i < clipCount; i++) {
		SpineClip clip = clipSet.getClip(i);
		if (clip == currentClip) {
		    int nextIdx = i + 1;
		    if (nextIdx < clipCount) {
			SpineClip nextClip = clipSet.getClip(nextIdx);
			play(nextClip);
			return nextClip;
		    }
		}
	    }
	}
	return null;
    }

    @Override
    public BatchOpType getBatchOpType() {
	return BatchOpType.Spine;
    }

    @Override
    public String getBatchOpParam() {
	// The skeleton's toString serves as the batch debug parameter; the result is null while the
	// player has no state.
	SpineClipState spineState = player.state;
	if (spineState == null) {
	    return null;
	}
	return spineState.skeleton.toString();
    }

    /**
     * Shared by loop(SpineClip) and the queued-loop path; the skin from spineSkin is applied after
     * the player starts the clip.
     */
    public void loop(Time time, SpineClip clip) {
	player.loop(time, clip);
	setupSkinFromVariable(clip);
    }

}
