/*
 * One key of the command keypad. Its label shows the bound CommandChar's value, and a click calls
 * the char's own onClick, so the entry logic lives in the model, not in the view.
 */
package lorvario.sp2.ui.components.command;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.sp2.player.command.CommandChar;

@Layout
public class CommandCharButtonView extends ModelAwareGdxView<CommandChar> {
    @GdxLabel
    @Bind("value")
    public Label digit;

    @Click
    @GdxButton
    public Button button;

    public void buttonClick() {
        model.onClick();
    }
}
