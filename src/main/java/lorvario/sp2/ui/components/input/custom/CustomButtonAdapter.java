/*
 * Editing panel for the selected CustomButton. Four slider adapters are bound to the manager's x,
 * y, w and h. Five direction buttons show as checked when dir matches, through the dirW to dirC
 * transforms, and the remove button is enabled according to manager.canRemove. Each @Click field
 * has a method named after it with Click appended, and these methods write back to the model; a
 * direction click calls setDir, and the checked bindings then show the new direction.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.input.CustomButton;
import lorvario.util.math.Dir;

public class CustomButtonAdapter extends ModelAwareGdxView<CustomButton> {
    static float STEP = 10;

    @Autowired
    @Bind("manager.x")
    public SliderAdapter x;

    @Autowired
    @Bind("manager.y")
    public SliderAdapter y;

    @Autowired
    @Bind("manager.w")
    public SliderAdapter w;

    @Autowired
    @Bind("manager.h")
    public SliderAdapter h;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "dir", transform = "dirW"))
    public Button w_button;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "dir", transform = "dirE"))
    public Button e_button;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "dir", transform = "dirN"))
    public Button n_button;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "dir", transform = "dirS"))
    public Button s_button;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "dir", transform = "dirC"))
    public Button c_button;

    @Click
    @GdxButton
    @BindEnabled(@Bind("manager.canRemove"))
    public Button removeButton;

    /**
     * The same four values registered here are unregistered in onUnbind before the superclass
     * unbinds.
     */
    @Override
    protected void onBind(CustomButton model) {
        super.onBind(model);
        registerUpdate(model.x);
        registerUpdate(model.y);
        registerUpdate(model.w);
        registerUpdate(model.h);
    }

    @Override
    protected void onUnbind(CustomButton model) {
        unregisterUpdate(model.x);
        unregisterUpdate(model.y);
        unregisterUpdate(model.w);
        unregisterUpdate(model.h);
        super.onUnbind(model);
    }

    @Override
    protected void onUpdate(CustomButton model) {
        super.onUpdate(model);
        // Removing needs a model, so the button is disabled when an update carries none; nothing
        // in this class enables it again.
        if (model == null) {
            removeButton.setDisabled(true);
        }
    }

    public void removeButtonClick() {
        this.model.remove();
    }

    public void c_buttonClick() {
        model.setDir(Dir.C);
    }

    public void n_buttonClick() {
        model.setDir(Dir.N);
    }

    public void s_buttonClick() {
        model.setDir(Dir.S);
    }

    public void w_buttonClick() {
        model.setDir(Dir.W);
    }

    public void e_buttonClick() {
        model.setDir(Dir.E);
    }
}
