/*
 * Rejects a shortcut with a plain key but no ctrl or alt key, where a plain key is anything other
 * than ctrl, alt or F1 to F12. For example, {CONTROL_LEFT, A} and {F5} pass, while {A} and
 * {SHIFT_LEFT, A} fail, because shift counts as a plain key here.
 */
package lorvario.common.gdx.api.input.keyboard.validator;

import com.badlogic.gdx.Input;

import lorvario.common.gdx.api.input.keyboard.KeyTask;
import lorvario.common.gdx.api.input.keyboard.KeyTaskManager;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class IllegalKeysValidator implements Callable.CP2<KeyTask, KeyTaskManager> {

	@Override
	public void call(KeyTask keyTask, KeyTaskManager t) {
		boolean hasPlainKeys = false;
		boolean hasModKeys = false;
		for (int k : keyTask.keys) {
			hasModKeys |= isModKey(k);
			hasPlainKeys |= !(isModKey(k) || isFKey(k));
		}
		if (hasPlainKeys && !hasModKeys) {
			LangHelper.throwRuntime("Non F-keys must be must be accompanied by ctrl|alt, :%s", keyTask.toString());
		}
	}

	public boolean isFKey(int k) {
		// Relies on F1 through F12 having consecutive keycodes in Input.Keys.
		return k >= Input.Keys.F1 && k <= Input.Keys.F12;
	}

	public boolean isModKey(int k) {
		return k == Input.Keys.CONTROL_LEFT || k == Input.Keys.ALT_LEFT || k == Input.Keys.CONTROL_RIGHT
				|| k == Input.Keys.ALT_RIGHT;
	}
}
