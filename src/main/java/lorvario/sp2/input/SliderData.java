/*
 * Holds a bounded, stepped float for a UI slider: min, max, step and val, plus flags for whether
 * val can go up or down. Every stored value passes through set, which snaps it toward zero to a
 * multiple of step. setVal clamps to [min, max] before snapping and then refreshes both flags.
 */
package lorvario.sp2.input;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;

public class SliderData extends AbstractEntity {
	public MFloatHolder min = LangHelper.floatHolder();
	public MFloatHolder max = LangHelper.floatHolder();
	public MFloatHolder step = LangHelper.floatHolder();
	
	public MFloatHolder val = LangHelper.floatHolder();

	/**
	 * val can be increased
	 */
	public MBooleanHolder increaseEnabled = LangHelper.booleanHolder();
	/**
	 * val can be decreased
	 */
	public MBooleanHolder decreaseEnabled = LangHelper.booleanHolder();

	void set(MFloatHolder holder, float val) {
		float s = step.getFloat();
		if (s != 0) {
			// Float % truncates toward zero. With step 10, 127 becomes 120 and -127 becomes -120,
			// and a step of 0 stores the value unchanged.
			float v = val % s;
			if (v != 0) {
				val -= v;
			}
		}
		holder.setFloat(val);
	}
	
	public void setRange(float min, float max) {
		set(this.min, min);
		set(this.max, max);
		// Re-clamps the current value into the new range.
		setVal(val.getFloat());
	}

	void update() {
		increaseEnabled.setBoolean(val.getFloat() < max.getFloat());
		decreaseEnabled.setBoolean(val.getFloat() > min.getFloat());
	}
	
	public void setVal(float val) {
		if (val < min.getFloat()) {
			val = min.getFloat();
		}
		if (val > max.getFloat()) {
			val = max.getFloat();
		}

		set(this.val, val);
		update();
	}

	public void increaseValue() {		
		setVal(this.val.getFloat() + step.getFloat());
	}

	public void decreaseValue() {
		setVal(this.val.getFloat() - step.getFloat());
	}
	/**
	 * @return index of current val in range
	 */
	public int getValueStepIndex() {
		// For example, min -1000, val -500 and step 10 give index 50.
		return (int) ((this.val.getFloat() - min.getFloat()) / step.getFloat());
	}
}
