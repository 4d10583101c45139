/*
 * Debug view that edits an AbstractPrefs model through an injected reflection form and saves it on
 * a button press. The form is bound in onBind and unbound in onUnbind, so it follows whatever
 * model this view holds.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.common.api.layout.Layout;
import lorvario.common.api.preferences.PreferencesApi;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.screen.impl.debug.form.ReflectionFormView;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.AbstractPrefs;

@Layout
public class PreferencesView<M extends AbstractPrefs> extends ModelAwareGdxView<M> {
    
    public PreferencesView() {
    }

    @Click 
    @GdxButton(skin="system", text="save")
    public TextButton saveButton;

    @Autowired
    public ReflectionFormView<M> form;

    @Autowired
    public PreferencesApi preferencesApi;

    @Override
    protected void onBind(M m) {
        form.bind(m);
    }

    @Override
    protected void onUnbind(M m) {
        form.unbind();
    }

    /**
     * Saves the model object itself; the form was bound to that same object, so edits made in it
     * are included without copying.
     */
    public void saveButtonClick() {
        model.save();
    }

}
