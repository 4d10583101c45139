package lorvario.util.lang.value;

/** Keeps the int XOR-ed with the identity hash so the raw value is not stored in memory. */
public class SecuredInt {

	int value;
	
	public SecuredInt() {
		super();
		set(0);
	}

	public SecuredInt(int i) {
		super();
		set(i);
	}

	/**
	 * Relies on hashCode returning the same value between set and get.
	 */
	public int get() {
		return value ^ hashCode();
	}
	
	public void set(int i) {
		value = i ^ hashCode();
	}
	
	@Override
	public String toString() {
		return String.valueOf(get());
	}

	/**
	 * Null is not positive.
	 */
	public static boolean isPositive(SecuredInt value) {
		return value != null && value.get() > 0;
	}

	/**
	 * Null reads as 0.
	 */
	public static int get(SecuredInt value) {
		return value == null ? 0 : value.get();
	}

}
