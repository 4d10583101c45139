/*
 * Range with Float bounds, offering the same three constructors as Range.
 */
package lorvario.util.lang.value;

public class RangeFloat extends Range<Float> {

	public RangeFloat() {
		super();
	}

	public RangeFloat(Float min, Float max, Float def, Float step) {
		super(min, max, def, step);
	}

	public RangeFloat(Float min, Float max, Float def) {
		super(min, max, def);
	}

}
