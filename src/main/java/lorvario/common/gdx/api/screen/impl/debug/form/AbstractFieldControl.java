/*
 * Base for debug form controls that edit one reflected field of a target object through a scene2d
 * actor. init builds a label and the subclass's input, then listens on the field's value if it is
 * a Holder. Reads and writes go to that holder when present, otherwise to the field itself through
 * reflection. updateView pushes the model value into the input, and updateModel pulls the input
 * value back into the model.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.MLongHolder;

abstract class AbstractFieldControl<T extends Actor> extends GenericBean {

	public ReflectionFormView form;
	Object target;
	T input;
	Label label;
	Skin skin;

	FieldInfo field;

	Holder holder;
	HolderListener holderListener;

	/**
	 * The label must exist before createInput, since subclasses may change it there. Inputs that
	 * come back without a name are named with fieldName plus the control's simple name.
	 */
	public final void init(Object target, FieldInfo field, Skin skin) {
		this.target = target;
		this.field = field;
		this.skin = skin;
		String fieldName = field.fieldName;
		label = new Label(fieldName, skin);
		label.setName("l_" + fieldName);
		input = createInput();
		if (input.getName() == null) {
			String name = new StringBuilder(fieldName).append(": ").append(getSimpleName()).toString();
			input.setName(name);
		}

		Object value = field.getFieldValue(target);
		if (value instanceof Holder) {
			holder = (Holder) value;
			holderListener = new HolderListener.Adapter() {
				@Override
				public void afterSet(HolderView view, Object newValue, Object oldValue) {
				}
			};

			holder.addListener(holderListener);
		}
	}

	@Override
	public void destroy() {
		// Removes the listener added in init, so the holder no longer references this control.
		if (holder != null) {
			holder.removeListener(holderListener);
		}
		super.destroy();
	}

	void updateView() {
		setViewValue(getModelValue());
	}

	protected <X> X getModelValue() {
		return cast(holder == null ? field.getFieldValue(target) : holder.get());
	}

	final void updateModel(ModelUpdateReason reason) {
		// Input edits are written immediately only when the form auto-updates; an apply reason
		// always writes.
		if (reason == ModelUpdateReason.inputModified && !form.autoUpdateModel) {
			return;
		}
		setModelValue(getViewValue());
	}

	/**
	 * Typed holders need the matching boxed type; for example, an MIntHolder needs an Integer. Any
	 * other holder goes through holder.set.
	 */
	void setModelValue(Object value) {
		if (holder != null) {
			if (holder instanceof MBooleanHolder) {
				((MBooleanHolder) holder).setBoolean((Boolean) value);
				return;
			}
			if (holder instanceof MIntHolder) {
				((MIntHolder) holder).setInt((Integer) value);
				return;
			}
			if (holder instanceof MFloatHolder) {
				((MFloatHolder) holder).setFloat((Float) value);
				return;
			}
			if (holder instanceof MLongHolder) {
				((MLongHolder) holder).setLong((Long) value);
				return;
			}
			holder.set(value);
		} else {
			field.setFieldValue(target, value);
		}
	}

	protected abstract T createInput();
	abstract Object getViewValue();

	abstract void setViewValue(Object value);

	final void updateModel() {
		updateModel(ModelUpdateReason.inputModified);
	}

	Actor getInput() {
		return input;
	}

	Actor getLabel() {
		return label;
	}

	TextButton createTextButtonn(String caption) {
		TextButton b = new TextButton(caption, skin);
		b.pad(form.pad);
		return b;
	}
}
