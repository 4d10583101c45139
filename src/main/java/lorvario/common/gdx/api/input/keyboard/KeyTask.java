/*
 * Pairs a runnable and a description with a key combination; the combination counts as pressed
 * only while all its keys are held at once, and it prints as its key names, delimited with '+',
 * followed by the description.
 */
package lorvario.common.gdx.api.input.keyboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import lorvario.util.lang.StringHelper;

public class KeyTask {

	static final char DELIM = '+';
	public String description;
	public Runnable run;
	public int[] keys;

	public KeyTask(String description, Runnable run, int... keys) {
		this.description = description;
		this.run = run;
		this.keys = keys;
	}

	/**
	 * An empty keys array returns true, since no key gets checked.
	 */
	public boolean isPressed() {
		for (int k : keys) {
			if (!Gdx.input.isKeyPressed(k)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return keysToString() + ": " + description;
	}

	public String keysToString() {
		StringBuilder request = StringHelper.clearSB();
		for (int k : keys) {
			StringHelper.delim(request, DELIM);
			request.append(Input.Keys.toString(k));
		}
		return request.toString();
	}

}
