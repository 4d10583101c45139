/*
 * Drop-down for an enum field or a Holder whose generic type is an enum. Its items are a blank
 * sentinel followed by the enum constants, so null can be chosen, and each change event writes to
 * the model.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class SelectControl<M> extends AbstractFieldControl<SelectBox> {

    /**
     * getViewValue compares against this exact instance with ==, turning the sentinel back into
     * null.
     */
    static final String NULL_ITEM = "";

    static final String[] NULL_ITEM_ARRAY = {NULL_ITEM};

    @Override
    protected SelectBox createInput() {
        input = new SelectBox<Object>(skin);

        Class fieldType = field.fieldType;
        if (!fieldType.isEnum()) {
            fieldType = ReflectHelper.getGenericType(field);
        }
        LangHelper.validate(fieldType.isEnum());

        Object[] array = fieldType.getEnumConstants();
        int length = array.length;
        // One extra slot for the sentinel: an enum with 3 constants gives 4 items, the sentinel at
        // index 0 and the constants at 1 to 3.
        Object[] items = new Object[length + 1];

        System.arraycopy(array, 0, items, 1, length);
        System.arraycopy(NULL_ITEM_ARRAY, 0, items, 0, 1);

        input.setItems(items);

        input.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateModel();
            }
        });


        return input;
    }

    @Override
    Object getViewValue() {
        Object s = input.getSelected();
        return s == NULL_ITEM ? null : s;
    }

    @Override
    void setViewValue(Object value) {
        // A Holder is unwrapped so the box is given the enum constant it lists.
        if (value instanceof Holder)
            value = ((Holder<Object>) value).get();

        input.setSelected(value);
    }
}
