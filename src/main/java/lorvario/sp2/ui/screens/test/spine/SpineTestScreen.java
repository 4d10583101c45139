/*
 * Draws a Spine skeleton each frame. The skeleton is reset to its setup pose, the first selected
 * animation is applied through applyData, and then the second is applied through applyData2 if one
 * is set. The result is rendered with the screen's transform. init binds the HTML debug page,
 * registers it as a handler and loads the "murphy" skeleton. load builds a clip set, takes a state
 * from it and selects its first clip. Each select resets that slot's time ranges to the clip's
 * duration.
 */
package lorvario.sp2.ui.screens.test.spine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.spine.SpineApi;
import lorvario.common.gdx.api.spine.SpineClip;
import lorvario.common.gdx.api.spine.SpineClipSet;
import lorvario.common.gdx.api.spine.SpineClipState;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.value.RangeFloat;

public class SpineTestScreen extends Screen {

    @Autowired
    public SpineApi spineApi;
    SpineClipSet clipSet;
    SpineClipState state;
    SpineClip clip;
    SpineClip clip2;
    public ApplyData applyData = new ApplyData();
    public ApplyData applyData2 = new ApplyData();

    @Autowired
    public SpineTestHtml html;

    @Override
    public void init() {
        super.init();
        html.bind(this);
        GdxContextGame.instance.debugApi.addHandler(html);
        load("murphy");
    }

    @Override
    public void draw() {
        GdxHelper.clearGraphics();
        super.draw();
        // Nothing is drawn until load has set state.
        if (state != null) {
            Skeleton skeleton = state.skeleton;
            // Resetting first makes each frame's pose depend only on the applied data, not on
            // earlier frames.
            skeleton.setToSetupPose();

            Animation animation = clip.animation;
            applyData.apply(animation, skeleton);
            // The world transform is updated after each apply, so bones are current before the
            // next apply or the render.
            skeleton.updateWorldTransform();

            if (clip2!=null) {
                Animation animation2 = clip2.animation;
                applyData2.apply(animation2, skeleton);
                skeleton.updateWorldTransform();
            }

            Batch batch = GdxHelper.batch;
            batch.begin();
            SpineApi.renderSkeleton(batch, false, transform, skeleton, null);
            batch.end();
        }
    }

    GdxAffineTransform transform = new GdxAffineTransform();

    static final Float TIME_STEP = 0.01f;
    public void load(String skeletonId) {
        clipSet = spineApi.createSpineClipSet(skeletonId);
        state = clipSet.obtainState();
        // The first clip is selected by its id, which also resets applyData's ranges; clip2 keeps
        // its earlier selection.
        clip = clipSet.getClip(0);
        select(clip.id);
    }

    public void select(String name) {
        clip = clipSet.getClip(name);
        RangeFloat timeRange = applyData.timeRange;
        // Both ranges are reset to span 0 to the new clip's duration, with TIME_STEP as the last
        // argument.
        timeRange.set(0f, clip.duration, 0f, TIME_STEP);
        applyData.lastTimeRange.set(0f, clip.duration, 0f, TIME_STEP);
    }
    public void select2(String name) {
        // The second slot is optional, and draw skips it until this has set clip2.
        clip2 = clipSet.getClip(name);
        RangeFloat timeRange = applyData2.timeRange;
        timeRange.set(0f, clip2.duration, 0f, TIME_STEP);
        applyData2.lastTimeRange.set(0f, clip2.duration, 0f, TIME_STEP);
    }
}
