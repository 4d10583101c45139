/*
 * Shows a bound object's ReflectionFormView in a dialog with Apply and Close buttons and reports
 * the outcome through events. Binding passes the model through to the inner form, and unbinding
 * releases it.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.screen.ScreenApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.event.GenericPayloadEventManager;

public class ObjForm<M> extends ModelAwareGdxView<M> {

	@GdxButton(skin = "system", text = " Apply ")
	@Click
	public Button applyButton;

	@GdxButton(skin = "system", text = " Close ")
	@Click
	public Button closeButton;

	@Autowired
	public GenericPayloadEventManager<ObjFormEvent> events;

	@Autowired
	public ReflectionFormView<M> form;

	@Autowired
	public GraphicsApi graphicsApi;

	@Autowired
	public ScreenApi screenApi;

	@Override
	public void init() {
		super.init();
		// Lays out one field per row in the dialog.
		form.columnCount = 1;
	}

	@Override
	protected void onBind(M model) {
		super.onBind(model);
		form.bind(model);
	}

	@Override
	protected void onUnbind(M model) {
		form.unbind();
		super.onUnbind(model);
	}

	/**
	 * Needs a bound model, since the dialog title is its class's simple name. The form's scroll
	 * pane gets at least 400 by 300.
	 */
	public Dialog showDialog() {
		Skin skin = graphicsApi.getSystemSkin();

		String caption = model.getClass().getSimpleName();
		Dialog dialog = new Dialog(caption, skin);
		dialog.getContentTable().add(form.scroll).minSize(400, 300).row();
		dialog.button(applyButton);
		dialog.button(closeButton);
		dialog.show(screenApi.overlayStage);

		return dialog;
	}

	public void applyButtonClick() {
		// The apply event fires while the form is still bound, so listeners can read the edited
		// data before unbinding. A failed apply keeps the dialog bound and fires applyError
		// instead.
		if (form.apply()) {
			events.fireEvent(ObjFormEvent.apply, this);
			closeButtonClick();
		} else {
			events.fireEvent(ObjFormEvent.applyError, this);
		}
	}

	public void closeButtonClick() {
		unbind();
	}
}
