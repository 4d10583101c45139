/*
 * Checks that SecuredIntArray stores each value XORed with its own hashCode, for example 0 is
 * stored as the hash itself. It also checks that getArray decodes the values and that neither the
 * input array nor the output array is held.
 */
package lorvario.util.lang.value;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecuredIntArrayTest {

	@Test
	public void keepsValuesMaskedAndGivesThemBack() {
		int[] plain = { 0, 1, -5, Integer.MAX_VALUE };
		SecuredIntArray a = new SecuredIntArray(plain);
		for (int i = 0; i < plain.length; i++) {
			assertEquals(plain[i] ^ a.hashCode(), a.values[i]);
		}
		int[] back = a.getArray();
		assertArrayEquals(plain, back);
		// neither the given nor the returned array is held
		back[0] = 9;
		plain[1] = 9;
		assertArrayEquals(new int[] { 0, 1, -5, Integer.MAX_VALUE }, a.getArray());
	}
}
