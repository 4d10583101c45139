/*
 * Hosts the keyboard and on-screen controls for Murphy inside one Group. The chosen input method
 * binds the active controls to the world's Murphy and adds their actors to the group, and unbinds
 * and detaches the rest. This selection is redone when the input method or its left-hand flags
 * change, and on customControlChanged.
 */
package lorvario.sp2.ui.components.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.gdxlayout.model.GroupDef;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.player.MurphyInputMethod;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.world.Murphy;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.event.PayloadEvent;

@Layout
public class MurphyInputView extends AbstractPlayerView {

    @Autowired
    public MurphyKeyboardControl murphyKeyboardControl;

    @Autowired
    public MurphyOnscreenInput murphyOnscreenInput;

    /**
     * When true, the group is resized each frame to fill the screen at unit on-screen scale.
     */
    public boolean adjustBound = false;

    public final Group group = new Group() {
        @Override
        public void act(float delta) {
            super.act(delta);

            if (adjustBound && getStage() != null) {
                // cancel out the accumulated scale of this group's parents
                float scaleX = 1, scaleY = 1;
                {
                    // Multiplies the inverse of every ancestor's scale. For example, parents
                    // scaled 2 and 0.5 give 1 / 2 / 0.5 = 1, and a lone parent at 2 gives 0.5.
                    Actor actor = getParent();
                    while (actor != null) {
                        scaleX /= actor.getScaleX();
                        scaleY /= actor.getScaleY();
                        actor = actor.getParent();
                    }
                }

                ActorHelper.fillScreen(this);

                // Applies the cancelling scale after filling the screen, so the group draws at
                // screen size despite its parents.
                setScale(scaleX, scaleY);
            }
        }
    };

    @Override
    public void init() {
        super.init();

        // Makes the group this view's actor, so control actors added in enableControl appear under
        // it.
        setView(group);
    }

    /**
     * With invokeOnBind false this runs only on later changes of the left-cursor flag, not when
     * the view is bound.
     */
    @BindMethodHolder(value = @Bind("preferences.inputMethodLeftCursor"), invokeOnBind = false)
    public void onInputMethodLeftCursorChange() {
        onInputMethodChange();
    }

    @BindMethodHolder(value = @Bind("preferences.inputMethodLeftTouchpad"), invokeOnBind = false)
    public void onInputMethodLeftTouchpadChange() {
        onInputMethodChange();
    }

    @BindMethodHolder(@Bind("preferences.inputMethod"))
    public void onInputMethodChange() {
        MurphyInputMethod im = model.preferences.inputMethod.get();

        // The keyboard control runs only for KEYBOARD, and the on-screen control for any method
        // whose touch flag is set.
        boolean kb = im == MurphyInputMethod.KEYBOARD;
        enableControl(murphyKeyboardControl, kb);
        enableControl(murphyOnscreenInput, im.touch);

        if (im.touch) {
            if (im == MurphyInputMethod.ONSCREEN_CUSTOM) {
                // The custom method builds its layout from the player's customControl instead of a
                // named one.
                GroupDef gl = model.customControl.createLayout();
                murphyOnscreenInput.applyLayout(gl);
            } else {
                // Layout name example: a leftRight method X with left preferred gives
                // "MurphyInput_X_left", otherwise "_right"; without leftRight it is
                // "MurphyInput_X".
                String suffixLeft = "";
                if (im.leftRight) {
                    suffixLeft = model.preferences.isLeft(im) ? "_left" : "_right";
                }
                String nl = "MurphyInput_" + im.name() + suffixLeft;
                murphyOnscreenInput.applyLayout(nl);

            }
        }
    }

    protected void enableControl(Bindable<Murphy> control, boolean enable) {
        if (enable) {
            // Binds to whichever Murphy the world holds now; disabling unbinds only if bound, so
            // repeated disables are harmless.
            control.bind(model.world.getMurphy());
        } else {
            if (control.isBound())
                control.unbind();
        }

        // Controls that are views also get their actor attached to or detached from the group.
        if (control instanceof ModelAwareGdxView) {
            Actor actor = (Actor) ((ModelAwareGdxView) cast(control)).getView();

            if (enable) {
                group.addActor(actor);
            } else {
                actor.remove();
            }
        }
    }


    @Override
    protected void onPlayerEvent(PayloadEvent event, PlayerEvent type) {
        switch (type) {
            case customControlChanged:
                // Rebuilds the layout so edits to the custom control take effect.
                onInputMethodChange();
                break;
        }
    }
}
