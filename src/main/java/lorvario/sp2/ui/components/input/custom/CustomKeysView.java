/*
 * Dialog listing the CustomKeys in a one-column scroll adapter, with a button that restores
 * defaults and a close button. Close first checks the input event being handled: a BACK or ESCAPE
 * key-down while a key is being updated only cancels that update. Any other trigger hides the
 * view.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.input.InputApiEvent;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.sp2.input.CustomKey;
import lorvario.sp2.input.CustomKeys;

@Layout
public class CustomKeysView extends ModelAwareGdxView<CustomKeys> {
    @Autowired
    @Bind("keys")
    public RegistryScrollAdapter<CustomKey, CustomKeyView> keys;

    @Click
    @GdxButton
    public Button defaultButton;

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Autowired
    public InputApi inputApi;

    @Override
    public void init() {
        super.init();

        keys.columns = 1;
    }

    public void closeButtonClick() {
        // A null event, or any event other than a key-down of those two keys, falls through to
        // hiding the view.
        InputApiEvent event = inputApi.eventHolder.get();
        if (event != null && event.type == InputEvent.Type.keyDown &&
                (event.keycode == Input.Keys.BACK || event.keycode == Input.Keys.ESCAPE) &&
                model.isUpdating()) {
            model.clearUpdating();
        } else {
            model.hideView();
        }
    }

    public void defaultButtonClick() {
        model.restoreDefaults();
    }
}
