/*
 * Mutable boolean box whose toString prints only the bare value.
 */
package lorvario.util.lang.value;

public class MBoolean {

	public boolean value;

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
