/*
 * Range with Integer bounds, offering the same three constructors as Range.
 */
package lorvario.util.lang.value;

public class RangeInt extends Range<Integer> {

	public RangeInt() {
		super();
	}

	public RangeInt(Integer min, Integer max, Integer def, Integer step) {
		super(min, max, def, step);
	}

	public RangeInt(Integer min, Integer max, Integer def) {
		super(min, max, def);
	}

}
