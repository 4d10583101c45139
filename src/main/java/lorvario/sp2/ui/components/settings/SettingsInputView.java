/*
 * Input settings tab that lets the player pick one input method: seven buttons, cursor, custom,
 * touchpad or keyboard. The choice is shown on a non-interactive MurphyInputView preview. Every
 * method button derives its checked state from preferences.inputMethod through its own transform,
 * and clicks call model.setInputMethod. Left/right side buttons and the custom edit and key
 * buttons are enabled only while their parent method is selected. init turns off the preview's
 * touch handling and its input updates.
 */
package lorvario.sp2.ui.components.settings;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;
import lorvario.context.annotations.BindEnabled;
import lorvario.context.annotations.BindTouchable;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.MurphyInputMethod;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.sp2.ui.components.common.AbstractPlayerView;
import lorvario.sp2.ui.components.input.MurphyInputView;

@Layout
public class SettingsInputView extends AbstractPlayerView {

    /**
     * Shared binding path for the selected input method. Each method button compares against it
     * through a different transform.
     */
    static final String PIM = "preferences.inputMethod";

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(transform = "preferences.inputMethod7Buttons", value = PIM))
    public Button buttons7;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(transform = "preferences.inputMethodCursor", value = PIM))
    public Button cursor;

    /**
     * cursorLeft and cursorRight both read inputMethodLeftCursor, one directly and one inverted,
     * so they always show opposite states. Both are enabled only while the cursor method is
     * selected.
     */
    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind("preferences.inputMethodLeftCursor"))
    @BindEnabled(@Bind(transform = "preferences.inputMethodCursor", value = PIM))
    public Button cursorLeft;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "preferences.inputMethodLeftCursor", inverse = true))
    @BindEnabled(@Bind(transform = "preferences.inputMethodCursor", value = PIM))
    public Button cursorRight;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(transform = "preferences.inputMethodCustom", value = PIM))
    public Button custom;

    /**
     * Enabled only for the custom method, so the on-screen layout can be edited only after custom
     * is chosen.
     */
    @Click
    @GdxButton
    @BindEnabled(@Bind(transform = "preferences.inputMethodCustom", value = PIM))
    public Button customEdit;

    /**
     * Enabled only while the keyboard method is selected.
     */
    @Click
    @GdxButton
    @BindEnabled(@Bind(transform = "preferences.inputMethodKeyboard", value = PIM))
    public Button customKeys;

    @Autowired
    @Bind // propagate model
    public MurphyInputView input;

    /**
     * The touchable binding is the inverse of the keyboard transform, so the button stops taking
     * touches once keyboard is the selected method.
     */
    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(transform = "preferences.inputMethodKeyboard", value = PIM))
    @BindTouchable(@Bind(transform = "preferences.inputMethodKeyboard", value = PIM, inverse = true))
    public Button keyboard;

    @Preferences
    public PlayerPreferences playerPreferences;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(transform = "preferences.inputMethodTouchpad", value = PIM))
    public Button touchpad;

    /**
     * Same left/right pair as the cursor buttons, but for the touchpad and gated on the touchpad
     * method.
     */
    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind("preferences.inputMethodLeftTouchpad"))
    @BindEnabled(@Bind(transform = "preferences.inputMethodTouchpad", value = PIM))
    public Button touchpadLeft;

    @Click
    @GdxButton(checkedUntouchable = true)
    @BindChecked(@Bind(value = "preferences.inputMethodLeftTouchpad", inverse = true))
    @BindEnabled(@Bind(transform = "preferences.inputMethodTouchpad", value = PIM))
    public Button touchpadRight;

    @Override
    public void init() {
        // Runs after super.init(), so the injected preview and its onscreen and keyboard parts
        // exist before they are configured.
        super.init();
        input.adjustBound = true;
        // The preview only displays the current setup. Its root ignores touches, and
        // updateDisabled is set on both the onscreen input and the keyboard control.
        input.getView().setTouchable(Touchable.disabled);
        input.murphyOnscreenInput.updateDisabled = true;
        input.murphyKeyboardControl.updateDisabled = true;
    }

    public void keyboardClick() {
        model.setInputMethod(MurphyInputMethod.KEYBOARD);
    }

    public void cursorClick() {
        model.setInputMethod(MurphyInputMethod.ONSCREEN_CURSOR);
    }

    public void cursorLeftClick() {
        // The left and right handlers pass true and false to the same setter, which matches the
        // direct and inverted bindings on the two buttons.
        model.setInputCursorLeft(true);
    }

    public void cursorRightClick() {
        model.setInputCursorLeft(false);
    }

    public void customClick() {
        model.setInputMethod(MurphyInputMethod.ONSCREEN_CUSTOM);
    }

    public void touchpadClick() {
        model.setInputMethod(MurphyInputMethod.ONSCREEN_TOUCHPAD);
    }

    public void touchpadLeftClick() {
        // Touchpad side choice, mirroring the cursor pair: true for left, false for right.
        model.setInputTouchpadLeft(true);
    }

    public void touchpadRightClick() {
        model.setInputTouchpadLeft(false);
    }

    public void buttons7Click() {
        model.setInputMethod(MurphyInputMethod.ONSCREEN_7BUTTONS);
    }

    public void customEditClick() {
        // Both edit handlers are reachable only when their button is enabled by the matching
        // method binding.
        model.showCustomControl();
    }

    public void customKeysClick() {
        model.showCustomKeys();
    }
}
