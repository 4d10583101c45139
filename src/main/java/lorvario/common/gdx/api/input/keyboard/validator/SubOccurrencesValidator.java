/*
 * Checks a new shortcut against every task already registered in the manager and reports the first
 * one whose key array is related to it by LangHelper.contains.
 */
package lorvario.common.gdx.api.input.keyboard.validator;

import lorvario.common.gdx.api.input.keyboard.KeyTask;
import lorvario.common.gdx.api.input.keyboard.KeyTaskManager;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class SubOccurrencesValidator implements Callable.CP2<KeyTask, KeyTaskManager> {

	@Override
	public void call(KeyTask keyTask, KeyTaskManager t) {
		for (KeyTask kt : t.tasks) {
			if (hasSubOccurrences(kt.keys, keyTask.keys)) {
				LangHelper.throwRuntime("Illegal shortcut %s! Detected sub occurrences with %s!", keyTask.keysToString(),
						kt.keysToString());
			}
		}
	}

	boolean hasSubOccurrences(int[] k1, int[] k2) {
		// Puts the array that is not longer first, so the result does not depend on which task is
		// the new one.
		if (k1.length >= k2.length) {
			int[] t = k1;
			k1 = k2;
			k2 = t;
		}
		return LangHelper.contains(k1, k2);
	}
}
