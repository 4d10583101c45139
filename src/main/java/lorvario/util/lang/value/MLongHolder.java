/*
 * Long holder over two alternating MLong buffers. setLong writes into the spare buffer and swaps,
 * returning false when the value is unchanged. add and mul wrap on overflow as long arithmetic
 * does.
 */
package lorvario.util.lang.value;

public class MLongHolder extends AbstractMutableHolder<MLong, Long> {

	public MLongHolder() {
		setLong(0);
	}

	public MLongHolder(long v) {
		setLong(v);
	}
	
    public MLongHolder(String id, long v) {
        setId(id);
        setLong(v);
    }

	public MLongHolder(Range<Long> range) {
		this(range.def);
		this.range = range;
	}

    public boolean setLong(long v) {
		if (value != null && getLong() == v) {
			return false;
		}
		next.setValue(v);
		setNext();
		return true;
	}

	public long getLong() {
		return value.getValue();
	}

	public long add(long v) {
		setLong(getLong() + v);
		return getLong();
	}
	
	public long mul(long v) {
		setLong(getLong() * v);
		return getLong();
	}
	
    @Override
	public void setNull() {
		setLong(0L);
	}

	public void setSecured(boolean b) {
		// Both buffers get the flag, since either one may be the current value after a swap.
		v0.setSecured(b);
		v1.setSecured(b);
	}

    @Override
    protected MLong newMutable() {
        return new MLong();
    }

    public static MLongHolder secured() {
		MLongHolder h = new MLongHolder();
		h.setSecured(true);
		h.setLong(0);
		return h;
	}
	
}
