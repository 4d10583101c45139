/*
 * Builds a debug panel with one labelled slider and one text field for each editable property of a
 * bound scene2d Actor: position, size, scale, rotation and origin. An edit made with a slider, or
 * committed with Enter in a text field, goes through setValue into the actor. update() then reads
 * every property back through getValue into the controls in onUpdate. While a model is bound, the
 * view listens to game time, so the controls refresh on every tick and follow changes made to the
 * actor elsewhere. The updatingControls flag stops those refreshes from being written back as
 * edits.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.common.api.time.model.Time;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.value.Range;

public class ActorControlsView extends ModelAwareGdxView<Actor> implements Time.Listener {



    /**
     * Shared slider bounds, read through min and max. Each slider's step is (max - min) /
     * sliderSteps, so translation steps by 2000 / 1e4 = 0.2 and rotation by 360 / 1e4 = 0.036.
     */
    static final Range<Float> TRANSLATE_RANGE = new Range(-1000f, 1000f, 0f);
    static final Range<Float> SIZE_RANGE = new Range(0f, 2000f, 0f);
    static final Range<Float> SCALE_RANGE = new Range(-2f, 2f, 1f);
    static final Range<Float> ROTATION_RANGE = new Range(-180f, 180f, 0f);

    /**
     * Each constant carries the range of its slider, and its ordinal indexes the sliders and
     * textFields arrays.
     */
    static enum ActorComponent {
        X(TRANSLATE_RANGE),
        Y(TRANSLATE_RANGE),
        WIDTH(SIZE_RANGE),
        HEIGHT(SIZE_RANGE),
        SCALE_X(SCALE_RANGE),
        SCALE_Y(SCALE_RANGE),
        ROTATION(ROTATION_RANGE),
        ORIGIN_X(TRANSLATE_RANGE),
        ORIGIN_Y(TRANSLATE_RANGE);

        final Range<Float> range;

        ActorComponent(Range<Float> range) {
            this.range = range;
        }
    }

    static class Control {

        ActorComponent component;

        Label label;

        Slider slider;

    }

    public Table controls = new Table();

    public Actor actor;

    @Autowired
    public GdxContextGame game;

    @Autowired
    public GraphicsApi graphicsApi;

    /**
     * Filled in init, one slot per ActorComponent ordinal. onUpdate relies on every slot being
     * set.
     */
    Slider[] sliders = new Slider[ActorComponent.values().length];

    TextField[] textFields = new TextField[ActorComponent.values().length];

    public String textFormat = "%.3f";

    /**
     * True only while onUpdate sets slider values itself. Setting a slider value fires the
     * ChangeListener, which would otherwise write the value back into the actor and call update()
     * again.
     */
    boolean updatingControls;

    /**
     * Read only in init, so changing it later does not alter sliders that already exist.
     */
    public float sliderSteps = 1e4f;

    @Override
    public void init() {
        Skin skin = graphicsApi.getSystemSkin();

        for (final ActorComponent component : ActorComponent.values()) {

            final int componentIndex = component.ordinal();

            Range<Float> componentRange = component.range;
            // For SCALE_X, (2 - (-2)) / 1e4 gives a step of 0.0004.
            float step = (componentRange.max - componentRange.min) / sliderSteps;

            final Slider slider =
                    sliders[componentIndex] = new Slider(componentRange.min, componentRange.max, step, false, skin);

            Label label = new Label(component.name(), skin);
            final TextField textField = textFields[componentIndex] = new TextField("", skin);

            // Each component becomes one table row: the label on the left, a slider at least 200
            // wide that fills the space, and a text field 60 wide on the right.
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
                    // Ignores changes when no actor is bound and changes caused by onUpdate's own
                    // refresh.
                    if (isBound() && !updatingControls) {
                        float value = slider.getValue();
                        Actor model = getModel();
                        setValue(model, component, value);
                        update();
                    }
                }
            };

            slider.addListener(listener);
            // Run once by hand so that an actor already bound at this point takes the slider's
            // current value. Otherwise the guard makes this call do nothing.
            listener.changed(null, slider);

            textField.setTextFieldListener(new TextField.TextFieldListener() {
                @Override
                public void keyTyped(TextField textField, char c) {
                    // The value is committed only on Enter. It goes to the actor without being
                    // clamped, so a typed X of 5000 moves the actor, while the slider, bounded to
                    // -1000..1000, shows only its limit.
                    if (c == '\n' || c == '\r') {
                        if (isBound()) {
                            String text = textField.getText();
                            // Accepts a comma as the decimal separator, so "1,5" becomes 1.5.
                            // Other non-numeric text is ignored.
                            text = text.replace(',', '.');
                            float value;
                            try {
                                value = Float.parseFloat(text);
                            } catch (NumberFormatException e) {
                                return;
                            }

                            Actor model = getModel();
                            setValue(model, component, value);
                            update();
                        }
                    }
                }
            });

        }
        // The finished table becomes this view's root widget.
        setView(controls);
    }

    /**
     * Maps each component to the matching Actor setter. The slider listener and the text field
     * listener both use it, so a new component needs a case here and in getValue.
     */
    protected void setValue(Actor actor, ActorComponent component, float value) {
        switch (component) {
            case ORIGIN_X:
                actor.setOriginX(value);
                break;
            case ORIGIN_Y:
                actor.setOriginY(value);
                break;
            case ROTATION:
                actor.setRotation(value);
                break;
            case SCALE_X:
                actor.setScaleX(value);
                break;
            case SCALE_Y:
                actor.setScaleY(value);
                break;
            case X:
                actor.setX(value);
                break;
            case Y:
                actor.setY(value);
                break;
            case WIDTH:
                actor.setWidth(value);
                break;
            case HEIGHT:
                actor.setHeight(value);
                break;
        }
    }

    protected float getValue(Actor actor, ActorComponent component) {
        switch (component) {
            case ORIGIN_X:
                return actor.getOriginX();
            case ORIGIN_Y:
                return actor.getOriginY();
            case ROTATION:
                return actor.getRotation();
            case SCALE_X:
                return actor.getScaleX();
            case SCALE_Y:
                return actor.getScaleY();
            case X:
                return actor.getX();
            case Y:
                return actor.getY();
            case WIDTH:
                return actor.getWidth();
            case HEIGHT:
                return actor.getHeight();
        }
        // Every current constant returns above, so this is reached only if a constant has no case.
        return Float.NaN;
    }

    @Override
    protected void onBind(Actor model) {
        super.onBind(model);
        // The listener makes update(Time) run on every tick while a model is bound, so the
        // controls follow the actor live.
        game.time.addListener(this);
    }

    @Override
    protected void onUnbind(Actor model) {
        // Stops the per-tick refresh as the model is released.
        game.time.removeListener(this);
        super.onUnbind(model);
    }

    @Override
    protected void onUpdate(Actor model) {
        super.onUpdate(model);
        for (ActorComponent component : ActorComponent.values()) {
            float value = getValue(model, component);
            int index = component.ordinal();
            // The flag wraps only the slider write, because setting a text field's text does not
            // fire the Enter listener.
            updatingControls = true;
            sliders[index].setValue(value);
            updatingControls = false;
            TextField textField = textFields[index];
            Stage stage = textField.getStage();
            // Leaves alone a text field that has keyboard focus, so the per-tick refresh does not
            // overwrite text while it is being typed.
            if (stage == null || stage.getKeyboardFocus() != textField) {
                textField.setText(String.format(textFormat, value));
            }
        }
    }

    /**
     * Called on each time tick after onBind has registered the view.
     */
    @Override
    public void update(Time time) {
        update();
    }
}
