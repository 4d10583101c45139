/*
 * Names the UI properties that can be pushed onto scene2d actors from loosely typed values. Each
 * constant records the actor class it targets, and exec switches on the constant, casts the target
 * to that class and applies the value. Boolean properties read the value through
 * LangHelper.getBoolean and flip it when the caller passes not. ImageDrawable accepts a Drawable,
 * an enum or an id and resolves ids through GraphicsApi from the given context.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.context.IContext;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public enum GdxTypeProperty {

	ActorTouchable(Actor.class),

	ActorVisible(Actor.class),

	ButtonDisabled(Button.class),

	ButtonChecked(Button.class),

	ImageDrawable(Image.class),

	LabelText(Label.class);

	/**
	 * Callers can check a target against this class before exec, since exec casts without
	 * checking.
	 */
	public final Class targetType;

	GdxTypeProperty(Class targetType) {
		this.targetType = targetType;
	}

	/**
	 * The not flag affects only the boolean properties; LabelText and ImageDrawable ignore it.
	 */
	public final void exec(IContext context, Object target, Object value,
			boolean not) {
		switch (this) {
		case ActorTouchable: {
			boolean touchable = getBoolean(value, not);
			((Actor) target).setTouchable(touchable ? Touchable.enabled
					: Touchable.disabled);
			break;
		}
		case ActorVisible: {
			boolean visible = getBoolean(value, not);
			((Actor) target).setVisible(visible);
			break;
		}
		case LabelText:
			((Label) target).setText(StringHelper.toCharSequence(value));
			break;
		case ButtonChecked: {
			boolean checked = getBoolean(value, not);
			((Button) target).setChecked(checked);
			break;
		}
		case ButtonDisabled: {
			boolean disabled = getBoolean(value, not);
			((Button) target).setDisabled(!disabled);
			break;
		}
		case ImageDrawable: {
			Image image = (Image) target;
			Drawable drawable = null;
			// A ready Drawable is used as is; anything else is turned into a drawable id.
			if (value instanceof Drawable) {
				drawable = (Drawable) value;
			} else {
				String drawableId = getStringId(value);
				// An enum replaces any IdAware id with "SimpleClassName_CONSTANT", e.g. a value
				// Weather.RAIN looks up "Weather_RAIN".
				if (value instanceof Enum<?>) {
					drawableId = value.getClass().getSimpleName() + "_"
							+ ((Enum<?>) value).name();
				}
				// With no id, drawable stays null and the image is cleared.
				if (drawableId != null) {
					GraphicsApi graphicsApi = context
							.getBean(GraphicsApi.class);
					drawable = graphicsApi.getDrawable(drawableId);
				}
			}
			image.setDrawable(drawable);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Follows IdAware ids until a CharSequence is reached.
	 */
	final String getStringId(Object object) {
		// E.g. an IdAware whose id is another IdAware with id "sun" returns "sun"; an Integer, or
		// a chain ending in one, returns null.
		while (object != null) {
			if (object instanceof CharSequence) {
				return String.valueOf(object);
			}
			if (object instanceof IdAware) {
				object = ((IdAware) object).getId();
			} else {
				break;
			}
		}
		return null;
	}

	/**
	 * Applies the caller's not flag after LangHelper's conversion, e.g. a value read as true with
	 * not set gives false.
	 */
	final boolean getBoolean(Object value, boolean not) {
		boolean valueBoolean = LangHelper.getBoolean(value);
		return not ? !valueBoolean : valueBoolean;
	}
}
