/*
 * Ties buttons to enum values as a radio-style group driven by model updates. Each non-null update
 * takes the selected value from selectedValueFactory or, failing that, from the data itself when
 * it is an enum. It then checks the matching buttons, unchecks the rest and sets their
 * touchability. A click on a button that is left checked passes its value to actionHandler.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Map;

import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;

public class ButtonGroupEx<T extends Enum<?>> extends ModelAwareGdxView<Object> {
    public Callable.CP<T> actionHandler;
    public Filter<T> selectedFilter;
    public Callable.CR<T> selectedValueFactory;
    public Touchable selectedTouchable = Touchable.disabled;
    /**
     * Unselected buttons are hit only through their children; by default the selected one ignores
     * touches.
     */
    public Touchable unselectedTouchable = Touchable.childrenOnly;
    /**
     * Gets the button and the chosen touchability, and returns the one that is applied.
     */
    public Callable.CRP2<Touchable, Button, Touchable> touchableFilter;
    final Map<Button, T> map = LangHelper.createMap();
    /**
     * One listener is shared by all buttons; the listener actor tells which button was clicked.
     */
    final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Button listenerActor = (Button) event.getListenerActor();
            validate(map.containsKey(listenerActor));
            if (actionHandler != null) {
                // The Button's own listener, added in its constructor, has already toggled the
                // checked flag, so only clicks that leave the button checked report a value.
                if (listenerActor.isChecked()) {
                    T value = map.get(listenerActor);
                    actionHandler.call(value);
                }
            }

        }
    };

    @Override
    protected void onUpdate(Object data) {
        super.onUpdate(data);
        if (data != null) {
            Enum<?> selected = null;
            if (selectedValueFactory != null) {
                selected = selectedValueFactory.call();
            } else if (data instanceof Enum<?>) {
                selected = (Enum<?>) data;
            }
            for (Map.Entry<Button, T> e : map.entrySet()) {
                T t = e.getValue();
                Button button = e.getKey();
                boolean match;
                if (selectedFilter == null) {
                    // Identity match; with no selection and no filter, every button ends up
                    // unchecked.
                    match = selected == t;
                } else {
                    match = selectedFilter.accept(t);
                }
                Touchable touchable = match ? selectedTouchable : unselectedTouchable;
                if (touchableFilter != null) {
                    touchable = touchableFilter.call(button, touchable);
                }
                button.setTouchable(touchable);
                button.setChecked(match);
            }
        }
    }

    public void addButton(Button button, T value) {
        map.put(button, value);
        button.addListener(clickListener);
    }

    public void clearButtons() {
        for (Button button : map.keySet()) {
            button.removeListener(clickListener);
        }
        map.clear();
    }

    public void removeButton(Button button) {
        validate(map.containsKey(button), "Button not added: %s", button.getName());
        button.removeListener(clickListener);
        map.remove(button);
    }
}
