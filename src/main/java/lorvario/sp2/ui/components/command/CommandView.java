/*
 * Keypad dialog for entering and running a player command. Digit keys come from command.digits,
 * the code label mirrors command.code.value, and the delete and execute buttons call into the
 * player's command model. The bindings enable delete only while the code is non-empty, and execute
 * only while codeOk holds.
 */
package lorvario.sp2.ui.components.command;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.GdxViewApi;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerApi;
import lorvario.sp2.player.command.CommandChar;
import lorvario.sp2.ui.SupaplexUIApi;
import lorvario.sp2.ui.components.common.AbstractPlayerView;

@Layout
public class CommandView extends AbstractPlayerView {

    @GdxLabel
    @Bind("command.code.value")
    public Label code;

    @Click
    @GdxButton
    @BindEnabled(@Bind(value = "command.code.codeEmpty", inverse = true))
    public Button delButton;

    @Click
    @GdxButton(dialogDefault = true)
    public Button closeButton;

    @Click
    @GdxButton
    @BindEnabled(@Bind("command.code.codeOk"))
    public Button executeButton;

    @Autowired
    public GdxViewApi gdxViewApi;

    @Autowired
    public PlayerApi playerApi;

    @Autowired
    public SupaplexUIApi supaplexUIApi;

    @Autowired
    @Bind("command.digits")
    public RegistryScrollAdapter<CommandChar, CommandCharButtonView> digits;

    @Override
    public void init() {
        super.init();

        // With five columns and scrolling off, the keys form a fixed grid of five per row.
        digits.columns = 5;
        digits.scroll.disableScroll();
    }

    public void closeButtonClick() {
        model.commandHide();
    }

    public void delButtonClick() {
        // The button bindings keep delete disabled when the code is empty, so a click here only
        // ever happens with a character to remove.
        Player player = model;
        player.command.code.deleteLastChar();
    }

    /**
     * Execution is left entirely to the command model; this view only triggers it once codeOk has
     * enabled the button.
     */
    public void executeButtonClick() {
        Player player = model;
        player.command.executeCommand();
    }
}
