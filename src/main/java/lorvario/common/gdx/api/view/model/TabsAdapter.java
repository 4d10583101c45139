/*
 * Keeps a list of tabs in step with a bound Holder. A tab counts as selected when its value is the
 * same object as the holder's value. Binding, holder changes and clicks on registered buttons all
 * run updateTabs, which checks the matching button, can make it untouchable and moves buttons and
 * views in z-order. A click also records the tab in selected, but selectTab does not set the
 * holder itself.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import lorvario.context.annotations.Bind;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;

/**
 * Binds a holder value to a set of tabs, marking the tab whose value equals
 * the holder value as selected.
 */
public class TabsAdapter<M> extends BindableImpl<Holder<M>> {

    /**
     * Must be set before addTab, since the listener is attached only when a tab is added.
     */
    public boolean registerButtonClickListener = true;

    @Deprecated
    public Callable.CP2<M, Button> clickCallback;

    @Deprecated
    public Callable.CP<Button> changeCallback;

    public boolean selectedViewToFront = true;

    public boolean selectedButtonToFront;

    /**
     * disables {@link com.badlogic.gdx.scenes.scene2d.Touchable touchable} for
     * selected button to prevent clicking it
     */
    public boolean selectedButtonUntouchable;

    public boolean unselectedButtonToBack;

    /**
     * The tab last chosen by a click. Changes to the holder do not update it.
     */
    public final Holder<Tab<M>> selected = LangHelper.holder();

    public final Array<Tab<M>> tabs = LangHelper.array();

    final ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is the button the listener was added to. The cast relies on
            // addTab attaching it only to buttons.
            Button button = (Button) event.getListenerActor();
            buttonClick(button);
        }
    };

    @Bind
    final HolderListener<M> holderListener = new HolderListener.Adapter<M>() {
        @Override
        public void afterSet(HolderView<M> holderView, M newValue, M oldValue) {
            updateTabs();
        }
    };

    void buttonClick(Button button) {
        Tab<M> tab = findTab(button);
        if (tab != null) {
            selectTab(tab);
        }
    }

    void selectTab(Tab<M> tab) {
        M value = tab.value;
        // The callback runs first, so any holder change it makes is already seen by the updateTabs
        // below.
        if (clickCallback != null) {
            clickCallback.call(value, tab.button);
        }
        updateTabs();
        selected.set(tab);
    }

    Tab<M> findTab(Button button) {
        for (Tab<M> tab : tabs) {
            if (tab.button == button) return tab;
        }
        return null;
    }

    @Override
    protected void onBind(Holder<M> model) {
        super.onBind(model);

        updateTabs();
    }

    void updateTabs() {
        // Before binding there is no model, so this does nothing; onBind calls it again once
        // bound.
        if (!isBound()) return;

        for (Tab<M> tab : tabs) {
            updateTab(tab);
        }
    }

    void updateTab(Tab<M> tab) {
        Button button = tab.button;
        M value = tab.value;

        // Compares by reference, not equals, so two equal but distinct values do not select the
        // tab.
        boolean selected = model.getValue() == value;

        if (log.isDebugEnabled()) {
            log.debugMethod("holder", model.getValue(), "value", value);
        }

        if (button != null) {
            if (selectedButtonUntouchable) {
                // The button's own touchable state is captured on its first update and restored
                // whenever the tab is no longer selected.
                Touchable buttonTouchable = tab.buttonTouchable;
                if (buttonTouchable == null) {
                    buttonTouchable = button.getTouchable();
                    tab.buttonTouchable = buttonTouchable;
                }
                button.setTouchable(selected ? Touchable.disabled : buttonTouchable);
            }

            button.setChecked(selected);
            if (selected && selectedButtonToFront) {
                button.toFront();
            }
            if (!selected && unselectedButtonToBack) {
                button.toBack();
            }
        }

        ModelAwareGdxView view = tab.view;
        if (view != null) {
            if (selected && selectedViewToFront) {
                ((Actor) view.getView()).toFront();
            }
        }
    }

    public Tab<M> addTab(M value, Button button, ModelAwareGdxView view) {
        Tab<M> tab = new Tab<M>();
        tab.value = value;
        tab.button = button;
        tab.view = view;

        // A tab without a button gets no click listener and can only be selected through the
        // holder.
        if (button != null && registerButtonClickListener) {
            button.addListener(clickListener);
        }

        tabs.add(tab);

        return tab;
    }

    public Tab<M> addTab(M value, ModelAwareGdxView view) {
        return addTab(value, null, view);
    }

    public Tab<M> addTab(M value, Button button) {
        return addTab(value, button, null);
    }

}
