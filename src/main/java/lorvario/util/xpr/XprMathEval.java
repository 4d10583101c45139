/*
 * Built-in math functions, registrable by name through XprContext.register(Class) and run with the
 * calling function node. e and pi ignore arguments; the others read argument 0, and min, max and
 * two-argument random also read argument 1, as doubles.
 */
package lorvario.util.xpr;

public enum XprMathEval implements XprEval {
	e, cos, pi, random, sin, sqrt, round, min, max;

	@Override
	public final Object eval(XprFunction owner) {

		switch (this) {
		case e:
			return owner.setDouble(Math.E);
		case pi:
			return owner.setDouble(Math.PI);
		default:
			// do nothing
		}

		int size = owner.params.size;
		double x = owner.getDouble(0);

		switch (this) {
		case cos:
			return owner.setDouble(Math.cos(x));
		case random:
			// With two arguments the range is [lo, hi): random(2,5) gives 2 + r*3 for r in [0,1);
			// with one argument it is r*x.
			if (size > 1) {
				double y = owner.getDouble(1);
				x = y - x;
			}
			return owner.setDouble(Math.random() * x + (size > 1 ? owner.getDouble(0) : 0));
		case sin:
			return owner.setDouble(Math.sin(x));
		case sqrt:
			return owner.setDouble(Math.sqrt(x));
		case round:
			// round, min and max return a boxed Double instead of setting the owner, so
			// XprFunction.eval stores it as an object value.
			return (double) Math.round(x);
		case min:
			x = owner.getDouble(0);
			double y = owner.getDouble(1);
			return Math.min(x, y);
		case max:
			x = owner.getDouble(0);
			y = owner.getDouble(1);
			return Math.max(x, y);
		default:
			return owner.setDouble(0);
		}

	}
}
