/*
 * Stores an int array with every element XOR-ed with this object's hashCode, and XORs again on
 * read to give back the plain values.
 */
package lorvario.util.lang.value;

/** Keeps each int XOR-ed with the identity hash, as SecuredInt does for one value. */
public class SecuredIntArray {

	final int[] values;

	public SecuredIntArray(int[] array) {
		super();
		values = new int[array.length];
		// getArray uses the same mask; for example, with mask 5, the value 3 is stored as 6 and
		// restored as 3.
		int mask = hashCode();
		for (int i = 0; i < array.length; i++) {
			values[i] = array[i] ^ mask;
		}
	}

	/**
	 * A new array of the plain values; changing it does not change this one.
	 */
	public int[] getArray() {
		int[] array = new int[values.length];
		int mask = hashCode();
		for (int i = 0; i < array.length; i++) {
			array[i] = values[i] ^ mask;
		}
		return array;
	}
}
