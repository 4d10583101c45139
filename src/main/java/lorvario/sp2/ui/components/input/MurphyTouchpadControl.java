/*
 * Builds a scene2d Touchpad from the layout's template images: bg gives the background drawable
 * and the bounds, knob gives the knob drawable, and half of deadzone's width gives the dead-zone
 * radius. The touchpad then takes bg's place in its parent, and both template images are removed.
 */
package lorvario.sp2.ui.components.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.sp2.world.Murphy;

@Layout
public class MurphyTouchpadControl extends ModelAwareGdxView<Murphy> {
    public Image bg;
    public Actor deadzone;
    /**
     * Exists only after init; MurphyOnscreenInput reads it directly.
     */
    Touchpad touchpad;
    public Image knob;

    @Override
    public void init() {
        super.init();

        Touchpad.TouchpadStyle style = new Touchpad.TouchpadStyle();
        style.background = bg.getDrawable();
        style.knob = knob.getDrawable();
        // A deadzone actor 40 wide gives a dead-zone radius of 20.
        float rad = deadzone.getWidth() / 2;

        touchpad = new Touchpad(rad, style);
        ActorHelper.setBounds(touchpad, bg);

        bg.getParent().addActor(touchpad);
        bg.remove();
        knob.remove();
    }
}
