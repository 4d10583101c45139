/*
 * Variable that evaluates by copying its own value into the calling function node and returning
 * that node.
 */
package lorvario.util.xpr;

/**
 * Named variable of an XprContext. A name in an expression that resolves to this variable takes
 * its current value and type.
 */
public class XprVar extends XprVal implements XprEval {

	public final String name;

	public XprVar(String name) {
		super();
		this.name = name;
	}

	/**
	 * Writes the value into the calling node, so numbers read through getFloat and objects through
	 * find.
	 */
	@Override
	public Object eval(XprFunction owner) {
		// The owner then carries this variable's value, so the caller reads the result from the
		// node and not from the returned object.
		owner.copyValueFrom(this);
		return owner;
	}
}
