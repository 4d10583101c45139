/*
 * Keeps a sorted list of keyboard shortcuts and, whenever any key goes down, runs the first one
 * whose keys are all held. Binding to an InputApi adds this manager's input processor to that
 * model's processor list, and unbinding removes it, so shortcuts only fire while bound. A new
 * shortcut has its keys sorted and is passed to each validator in keyValidators before it is
 * added, after which the list is re-sorted.
 */
package lorvario.common.gdx.api.input.keyboard;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.Comparator;

import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.input.keyboard.validator.IllegalKeysValidator;
import lorvario.common.gdx.api.input.keyboard.validator.SubOccurrencesValidator;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class KeyTaskManager extends BindableImpl<InputApi> {

	/**
	 * Compares key arrays element by element over the shorter length, so {1,5} and {1,5,9} compare
	 * equal. Each task needs at least one key, since keys[0] is read unconditionally.
	 */
	final static Comparator<KeyTask> KEY_TASK_COMPARATOR = new Comparator<KeyTask>() {

		@Override
		public final int compare(KeyTask o1, KeyTask o2) {
			int[] c1 = o1.keys;
			int[] c2 = o2.keys;
			int cl = Math.min(c1.length, c2.length);
			int c = Integer.compare(c1[0], c2[0]);
			for (int i = 1; i < cl && c == 0; i++) {
				c = Integer.compare(c1[i], c2[i]);
			}
			return c;
		}
	};

	public final Array<KeyTask> tasks = new Array<KeyTask>();
	public final Array<Callable.CP2<KeyTask, KeyTaskManager>> keyValidators = LangHelper.array(new Callable.CP2[] {//
			new IllegalKeysValidator(),//
			new SubOccurrencesValidator() });

	InputProcessor inputProcessor = new InputAdapter() {

		@Override
		public boolean keyDown(int keycode) {
			// Tasks are checked in comparator order, so the first match wins and consumes the
			// event; returning false leaves the key to later processors.
			for (KeyTask kt : tasks) {
				if (kt.isPressed()) {
					kt.run.run();
					return true;
				}
			}
			return false;
		}

	};

	@Override
	protected void onBind(InputApi model) {
		super.onBind(model);
		model.processors.add(inputProcessor);
	}

	@Override
	protected void onUnbind(InputApi model) {
		model.processors.remove(inputProcessor);
		super.onUnbind(model);
	}

	public void addKeyPressRun(Runnable task, int... keys) {
		addKeyPressRun(null, task, keys);
	}

	public void addKeyPressRun(String description, Runnable task, int... keys) {
		// Sorts the caller's array in place, so the stored keys are in ascending order.
		Arrays.sort(keys);
		KeyTask kt = new KeyTask(description, task, keys);
		// Validators run before the add, so a validator scanning tasks never sees the new task
		// itself.
		for (Callable.CP2<KeyTask, KeyTaskManager> keyValidattor : keyValidators) {
			keyValidattor.call(kt, this);
		}
		tasks.add(kt);
		tasks.sort(KEY_TASK_COMPARATOR);
	}

}
