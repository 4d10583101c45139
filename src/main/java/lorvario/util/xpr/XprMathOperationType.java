/*
 * Binary operators keyed by their source character, with a priority the parser uses for grouping.
 * A higher priority binds first: pow beats mod, mod beats mul and div, and those beat sum and sub.
 */
package lorvario.util.xpr;

public enum XprMathOperationType {
	div('/', 1), 
	/**
	 * Ranked above mul, so "2*7%4" groups as 2*(7%4) = 6.
	 */
	mod('%', 2), 
	mul('*', 1), 
	pow('^', 3), 
	sum('+', 0), 
	sub('-', 0);
	
	public final char chr;
	public final int priority;

	private XprMathOperationType(char chr, int priority) {
		this.chr = chr;
		this.priority = priority;
	}

	public static XprMathOperationType resolve(char chr) {
		for (XprMathOperationType t: values()) {
			if (t.chr == chr) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Plain float arithmetic: division by zero yields infinity or NaN, and mod keeps the sign of
	 * a.
	 */
	public final float eval(float a, float b) {
		float result;
		switch (this) {
		case sum:
			result = a + b;
			break;
		case sub:
			result = a - b;
			break;
		case div:
			result = a / b;
			break;
		case mul:
			result = a * b;
			break;
		case pow:
			result = (float) Math.pow(a, b);
			break;
		case mod:
			result = a % b;
			break;
		default:
			result = Float.NaN;
		}
		return result;
	}
}
