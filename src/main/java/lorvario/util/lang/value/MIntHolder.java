/*
 * Int holder over two alternating MInt buffers. setInt writes into the spare buffer and swaps,
 * returning false when the value is unchanged. add and mul read, compute and set through setInt,
 * so overflow wraps as in int arithmetic.
 */
package lorvario.util.lang.value;

public class MIntHolder extends AbstractMutableHolder<MInt, Integer> {

	public MIntHolder() {
		setInt(0);
	}

	public MIntHolder(int v) {
		setInt(v);
	}
	
	public MIntHolder(int v, boolean secured) {
		setInt(v);
	}
	
    public MIntHolder(String id, int v) {
        setId(id);
        setInt(v);
    }

	public MIntHolder(Range<Integer> range) {
		this(range.def);
		this.range = range;
	}

    public boolean setInt(int v) {
		if (value != null && getInt() == v) {
			return false;
		}
		next.setValue(v);
		setNext();
		return true;
	}

	public int getInt() {
		return value.getValue();
	}

	public int add(int v) {
		setInt(getInt() + v);
		return getInt();
	}
	
	public int mul(int v) {
		setInt(getInt() * v);
		return getInt();
	}
	
    @Override
	public void setNull() {
		setInt(0);
	}

	public static MIntHolder[] createArray(int size) {
		MIntHolder[] a = new MIntHolder[size];
		for (int i = 0; i < size; i++) {
			a[i] = new MIntHolder();
		}
		return a;
	}

	/**
	 * Creates one holder per enum constant, in the same order, each using the constant's name as
	 * its id.
	 */
	public static <T extends Enum<?>> MIntHolder[] createArray(T[] values) {
		int size = values.length;
		MIntHolder[] a = new MIntHolder[size];
		for (int i = 0; i < size; i++) {
			Enum<?> e = values[i];
			a[i] = new MIntHolder();
			a[i].setId(e.name());
		}
		return a;
	}
	
	public float getFloat() {
		return getInt();
	}

	public void setSecured(boolean b) {
		// Both buffers get the flag because either one may hold the current value after a swap.
		v0.setSecured(b);
		v1.setSecured(b);
	}

    @Override
    protected MInt newMutable() {
        return new MInt();
    }

    public void setRange(int min, int max, int def, int step) {
        // Replaces any previous range and moves the value to def.
        range = new RangeInt(min, max, def, step);
        setInt(def);
    }

    public static MIntHolder secured() {
		MIntHolder h = new MIntHolder();
		h.setSecured(true);
		h.setInt(0);
		return h;
	}
	
}
