/*
 * Stores one key code per direction as preference holders, defaulting to the arrow keys and space.
 * getKey and setKey find the right holder through getHolder.
 */
package lorvario.sp2.input;

import com.badlogic.gdx.Input.Keys;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.math.Dir;

public class KeyboardPreferences extends AbstractPrefs{
	public final MIntHolder c = new MIntHolder(Keys.SPACE);
	public final MIntHolder n = new MIntHolder(Keys.UP);
	public final MIntHolder e= new MIntHolder(Keys.RIGHT);
	public final MIntHolder s = new MIntHolder(Keys.DOWN);
	public final MIntHolder w = new MIntHolder(Keys.LEFT);
	
	public MIntHolder getHolder(Dir dir) {
		switch (dir) {
		case C:
			return c;
		case N:
			return n;
		case S:
			return s;
		case E:
			return e;
		case W:
			return w;
		default:
			break;
		}
		// Returned for any other Dir. getKey and setKey therefore need one of the five directions
		// above.
		return null;
	}
	
	public int getKey(Dir dir) {
		return getHolder(dir).getInt();
	}

	public void setKey(Dir dir, int keyCode) {
		getHolder(dir).setInt(keyCode);
	}
}
