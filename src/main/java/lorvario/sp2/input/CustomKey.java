/*
 * Holds one rebindable keyboard key for a direction: its libGDX key code, and a flag telling
 * whether it is waiting for a new key press. getName turns the direction into a label.
 * updateToggle delegates to CustomKeys, which clears every other key's updating flag before
 * toggling this one.
 */
package lorvario.sp2.input;

import com.badlogic.gdx.Input;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.math.Dir;

public class CustomKey extends AbstractEntity implements IdAware<Dir> {
	/**
	 * board dir
	 */
	public Dir dir;

	/**
	 * associated key
	 */
	public final MIntHolder key = new MIntHolder();

	/**
	 * updating is in progress
	 */
	public final MBooleanHolder updating = new MBooleanHolder();

	public transient CustomKeys manager;
	
	public String getName() {
		switch (dir) {
		case C:
			return "hold";
		case N:
			return "up";
		case S:
			return "down";
		case E:
			return "right";
		case W:
			return "left";
		}
		// Returned for any Dir other than C, N, S, E and W.
		return null;
	}

	public String getKeyName() {
		// Turns the stored libGDX key code into its display name.
		return Input.Keys.toString(key.getInt());
	}

	@Override
	public Dir getId() {
		return dir;
	}

	public void updateToggle() {
		manager.updateToggle(this);
	}

}
