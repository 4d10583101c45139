/*
 * Edits a model through a scratch copy shown in an ObjForm dialog. Binding copies the model into
 * data and opens the dialog. An apply event copies data back into the model and calls onApply, so
 * edits that are never applied leave the model untouched.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractObjForm<T> extends BindableImpl<T> {

	@Autowired
	public ObjForm<T> form;
	public T data;
	public Dialog dialog;

	@Override
	public void init() {
		super.init();
		// Created once and reused for every bind, so copy must overwrite every field the form
		// edits.
		data = (T) ReflectHelper.newInstance(getType());
	}

	public abstract Class<T> getType();

	@Override
	protected void onBind(T model) {
		super.onBind(model);
		copy(model, data);
		form.bind(data);
		dialog = form.showDialog();
	}

	@Override
	protected void onUnbind(T model) {
		form.unbind();
		dialog = null;
		super.onUnbind(model);
	}

	protected abstract void copy(T source, T destination);

	@BindMethodEvents(@Bind(".form.events"))
	public void onFormEvent(PayloadEvent event) {
		// applyError falls through the switch and is ignored here.
		ObjFormEvent type = (ObjFormEvent) event.getType();
		switch (type) {
		case apply:
			copy(data, model);
			onApply();
			break;
		case close:
			onClose();
			break;

		}
	}

	protected void onApply() {

	}

	protected void onClose() {

	}

}
