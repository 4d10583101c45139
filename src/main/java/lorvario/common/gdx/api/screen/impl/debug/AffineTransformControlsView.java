/*
 * Builds a debug panel with a slider and a text field for each component of a bound
 * AffineTransform: translation, scale and shear on each axis. A slider change, or Enter in a text
 * field, writes the value through model.setValue and then calls update(). onUpdate copies every
 * component back into its slider and text field. No time listener is registered here, so the
 * controls refresh only when update() is called, and each refresh rewrites every text field.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.render.RenderApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.value.Range;
import lorvario.util.math.AffineTransform;

public class AffineTransformControlsView extends ModelAwareGdxView<AffineTransform> {

    static class Control {

        AffineTransform.Component component;

        Label label;

        Slider slider;

    }

    /**
     * Slider bounds for each group of components. Shear reuses the scale bounds, -10..10, so its
     * step is 20 / 1e4 = 0.002, while translation steps by 2000 / 1e4 = 0.2.
     */
    public final Range<Float> translateRange = new Range(-1000f, 1000f, 0f);
    public final Range<Float> scaleRange = new Range(-10f, 10f, 1f);
    public final Range<Float> shearRange = new Range(scaleRange.min, scaleRange.max, 0f);

    public Table controls = new Table();

    public Actor actor;

    @Autowired
    public GraphicsApi graphicsApi;

    @Autowired
    public RenderApi renderApi;

    /**
     * Indexed by AffineTransform.Component ordinal and filled in init.
     */
    Slider[] sliders = new Slider[AffineTransform.Component.values().length];

    TextField[] textFields = new TextField[AffineTransform.Component.values().length];

    public String textFormat = "%.3f";

    /**
     * Set for the whole of onUpdate's refresh, so slider change events raised by that refresh are
     * not written back into the transform.
     */
    private boolean updating;

    public float sliderSteps = 1e4f;

    @Override
    public void init() {
        Skin skin = graphicsApi.getSystemSkin();

        for (final AffineTransform.Component component : AffineTransform.Component.values()) {

            final int componentIndex = component.ordinal();

            Range<Float> componentRange;
            // Picks the range for a component: shear, translation or scale.
            switch (component) {
                case SHEAR_X:
                case SHEAR_Y:
                    componentRange = shearRange;
                    break;
                case TRANSLATE_X:
                case TRANSLATE_Y:
                    componentRange = translateRange;
                    break;
                case SCALE_X:
                case SCALE_Y:
                    componentRange = scaleRange;
                    break;
                default:
                    componentRange = null;
                    break;
            }

            // The step divides the chosen range into sliderSteps increments, read once here.
            float step = (componentRange.max - componentRange.min) / sliderSteps;
            final Slider slider =
                    sliders[componentIndex] = new Slider(componentRange.min, componentRange.max, step, false, skin);

            Label label = new Label(component.name(), skin);
            final TextField textField = textFields[componentIndex] = new TextField("", skin);

            // Each component becomes one row: the label, a slider at least 200 wide that fills the
            // space, and a text field 60 wide.
            controls.add(label)
                    .left();
            controls.add(slider)
                    .minWidth(200)
                    .fillX();
            controls.add(textField)
                    .width(60)
                    .right();

            controls.row();

            ChangeListener listener = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Acts only on a user change while a transform is bound. Changes from onUpdate
                    // are skipped through the updating flag.
                    if (isBound() && !updating) {
                        float value = slider.getValue();
                        AffineTransform model = getModel();
                        model.setValue(component, value);
                        update();
                    }
                }
            };

            slider.addListener(listener);
            // Run once by hand so that a transform already bound at this point takes the slider's
            // starting value. Otherwise it does nothing.
            listener.changed(null, slider);

            textField.setTextFieldListener(new TextField.TextFieldListener() {
                @Override
                public void keyTyped(TextField textField, char c) {
                    // Commits on Enter only. A typed value is stored as given, even when it lies
                    // outside the slider's range.
                    if (c == '\n' || c == '\r') {
                        if (isBound()) {
                            String text = textField.getText();
                            // Accepts a comma decimal separator. Non-numeric text is ignored.
                            text = text.replace(',', '.');
                            float value;
                            try {
                                value = Float.parseFloat(text);
                            } catch (NumberFormatException e) {
                                return;
                            }

                            AffineTransform model = getModel();
                            model.setValue(component, value);
                            update();
                        }
                    }
                }
            });

        }
        setView(controls);
    }

    @Override
    protected void onUpdate(AffineTransform model) {
        super.onUpdate(model);
        // The flag spans the whole loop because each slider write can fire a change event.
        updating = true;
        for (AffineTransform.Component component : AffineTransform.Component.values()) {
            float value = model.getValue(component);
            int index = component.ordinal();
            sliders[index].setValue(value);
            textFields[index].setText(String.format(textFormat, value));
        }
        updating = false;
    }
}
