/*
 * Tests, sets or clears flag bits inside an int mask.
 */
package lorvario.util.lang;

public class Flags {

	public static boolean isSet(int flags, int flag) {
		return (flags & flag) > 0;
	}

	public static int set(int flags, int flag, boolean set) {
		return set ? flags | flag : flags & ~flag;
	}

}
