/*
 * One row of the key list, showing a CustomKey's name and its key through the keyName transform.
 * Clicking the row calls updateToggle. While the model's updating flag is on, the key label blinks
 * in a 0.8 second cycle: 0.1 fading out, 0.3 hidden, 0.1 fading in, 0.3 shown.
 */
package lorvario.sp2.ui.components.input.custom;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.input.CustomKey;

@Layout
public class CustomKeyView extends ModelAwareGdxView<CustomKey> {
    @GdxLabel
    @Bind("name")
    public Label name;

    @GdxLabel
    @Bind(value = "key", transform = "keyName")
    public Label key;

    @Click
    @GdxButton
    public Button button;

    public void buttonClick() {
        this.model.updateToggle();
    }

    @BindMethodHolder(@Bind("updating"))
    public void onUpdatingChange() {
        boolean updating = model.updating.getBoolean();
        // Clearing the actions and resetting alpha means that when updating stops, the label is
        // left fully visible instead of frozen mid-blink.
        key.clearActions();
        key.getColor().a = 1;
        if (updating) {
            key.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.fadeOut(.1f),
                                    Actions.delay(.3f),
                                    Actions.fadeIn(.1f),
                                    Actions.delay(.3f)
                            )));
        }
    }
}
