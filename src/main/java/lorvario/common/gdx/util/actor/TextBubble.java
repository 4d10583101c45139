/*
 * Model for a text bubble: text and visibility sit in observable holders, so a bound view can
 * react to either. Text is given directly through show(String) or produced by textFactory from
 * userObject each time the bubble is shown.
 */
package lorvario.common.gdx.util.actor;

import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.value.MBooleanHolder;

public class TextBubble<T> {

	public Callable.CRP<String, T> textFactory;

	public T userObject;

	public final Holder<String> text = LangHelper.holder();

	public final MBooleanHolder visible = LangHelper.booleanHolder();

	public void toggleVisible() {
		if (isVisible()) {
			hide();
		} else {
			show(true);
		}
	}

	/**
	 * Visibility follows the text: the bubble is visible only when StringHelper.isEmpty reports
	 * the text as non-empty.
	 */
	public void show(String text) {
		this.text.set(text);
		visible.setBoolean(!StringHelper.isEmpty(text));
	}

	/**
	 * Does nothing when the state already matches, so the text is not regenerated. When showing,
	 * the text is refreshed before visible flips, so observers of visible see the new text.
	 */
	public void show(boolean visible) {
		if (visible == isVisible()) {
			return;
		}
		if (visible) {
			updateText();
		}
		this.visible.setBoolean(visible);
	}

	public void reset() {
		text.setNull();
		visible.setFalse();
	}

	public void hide() {
		show(false);
	}

	/**
	 * Without a textFactory, the current text is left unchanged.
	 */
	public void updateText() {
		if (textFactory != null) {
			String t = textFactory.call(userObject);
			text.set(t);
		}
	}

	public boolean isVisible() {
		return visible.getBoolean();
	}
}
