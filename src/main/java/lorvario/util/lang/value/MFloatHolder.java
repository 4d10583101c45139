/*
 * Float holder over two alternating MFloat buffers that also serves as a ProgressFloat against its
 * range. setFloat writes into the spare buffer and swaps, returning false when
 * LangHelper.floatEquals finds the new value equal to the current one. add and mul go through
 * setFloat, and setNull restores defaultFloat.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.LangHelper;

public class MFloatHolder extends AbstractMutableHolder<MFloat, Float> implements ProgressFloat {

    public float defaultFloat = 0;

	public MFloatHolder() {
        setFloat(0);
	}

    public MFloatHolder(float f) {
        defaultFloat = f;
        setFloat(f);
    }

    public MFloatHolder(String id) {
        setId(id);
        defaultFloat = 0;
        setFloat(defaultFloat);
    }

    public MFloatHolder(String id, float f) {
        setId(id);
        defaultFloat = f;
        setFloat(defaultFloat);
    }

    /**
     * Shares the other holder's Range object and copies only the current value; defaultFloat stays
     * 0.
     */
    public MFloatHolder(MFloatHolder h) {
        range = h.range;
        setFloat(h.getFloat());
    }

    public MFloatHolder(Range<Float> range) {
        // range.def is unboxed here, so it must not be null.
        this(range.def);
        this.range = range;
    }

    public MFloatHolder(float f, Range<Float> range) {
        // defaultFloat becomes range.def, and f then replaces the current value.
        this(range.def);
        this.range = range;
        setFloat(f);
    }

    public boolean setFloat(float v) {
        if (value != null && LangHelper.floatEquals(value.getValue(), v)) {
            return false;
        }
        next.setValue(v);
        setNext();
        return true;
    }

	public float getFloat() {
		return value.getValue();
	}

	public float add(float v) {
		setFloat(getFloat() + v);
		return value.getValue();
	}

    public float mul(float v) {
        setFloat(getFloat() * v);
        return value.getValue();
    }

    @Override
    public void setNull() {
        setFloat(defaultFloat);
    }

    public void setNaN() {
        setFloat(Float.NaN);
    }
	public boolean isNaN() {
        return Float.isNaN(value.getValue());
    }


    @Override
	public float getProgressValue() {
		return getFloat();
	}

	@Override
	public float getProgressMin() {
		// Unboxes range.min, so a range with min set is needed before progress is read; the same
		// holds for max.
		return range.min;
	}

	@Override
	public float getProgressMax() {
		return range.max;
	}

	public int getInt() {
		// The cast truncates toward zero, so -1.7 becomes -1.
		return (int) getFloat();
	}

	@Override
	public float getProgressNormal() {
		return Stub.getProgressNormal(this);
	}

    public MFloatHolder setSecured(boolean b) {
        // Both buffers get the flag because either one may hold the current value after a swap.
        v0.setSecured(b);
        v1.setSecured(b);
        return this;
    }

    @Override
    protected MFloat newMutable() {
        return new MFloat();
    }

    public void setRange(float min, float max) {
        // An existing range is kept, and only its min and max change.
        if (range == null) {
            range = new Range<Float>();
        }
        range.setMinMax(min, max);
    }

    public void setRange(float[] bounds) {
        setRange(bounds[0], bounds[1]);
    }

}
