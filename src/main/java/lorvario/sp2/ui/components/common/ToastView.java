/*
 * Shows a bound string as a toast that slides up by its own height, holds for three seconds, fades
 * out over one second and then asks the view API to dispose this view. The whole animation is set
 * up in onBind, so it starts on every bind.
 */
package lorvario.sp2.ui.components.common;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;

@Layout
public class ToastView extends ModelAwareGdxView<String> {
    @GdxLabel
    @Bind
    public Label title;

    @Autowired
    public GdxViewApi viewApi;

    public Group toast;

    @Override
    protected void onBind(String v) {
        super.onBind(v);

        // Disabling touch keeps the toast from catching input meant for the actors beneath it
        // while it animates.
        toast.setTouchable(Touchable.disabled);

        // The target position is captured before the shift: with y = 100 and height 40, the group
        // starts at 60 and moveBy(0, 40) brings it back to 100.
        final float y = toast.getY();
        final float ha = toast.getHeight();
        toast.setY(y - ha);
        // Alpha starts at zero, but the first action sets it to 1 with no duration, so the toast
        // is opaque for the whole slide.
        toast.getColor().a = 0;

        toast.addAction(sequence(
                alpha(1),
                moveBy(0, ha, 1, Interpolation.exp10Out),
                delay(3),
                fadeOut(1),
                run(new Runnable() {
                    public void run() {
                        // The group is put back at its captured layout position before the view is
                        // disposed.
                        toast.setY(y);
                        viewApi.disposeView(ToastView.this);
                    }
                })
        ));
    }
}
