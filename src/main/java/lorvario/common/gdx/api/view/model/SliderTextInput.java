/*
 * Plain holder grouping a slider, a text field, a label and a passiveChange flag, with no logic of
 * its own.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class SliderTextInput {

    public Slider slider;
    public TextField textField;
    public Label label;
    public boolean passiveChange = false;
}
