/*
 * Presents a model through one TextButton: init makes the button this view's actor, and
 * buttonClick passes the current model to clickCallback.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.util.lang.Callable;

public class TextButtonView<M> extends ModelAwareGdxView<M> {

    @Click
    @GdxButton(skin = "system", text = "a")
    public TextButton button;

    public Callable.CP<M> clickCallback;

    @Override
    public void init() {
        super.init();

        setView(button);
    }

    public void buttonClick(){
        // clickCallback must be set before the button is clicked, since it is called without a
        // null check.
        clickCallback.call(model);
    }
}
