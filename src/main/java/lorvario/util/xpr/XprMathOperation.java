/*
 * Binary arithmetic node built by the parser. Evaluation runs the left subtree, then the right,
 * takes each as a float and stores the operator's float result, so double or long values from
 * functions are narrowed here.
 */
package lorvario.util.xpr;

public class XprMathOperation extends XprVal {


	public XprMathOperation(XprMathOperationType op, XprVal left, XprVal right) {
		super();
		this.operationType = op;
		this.left = left;
		this.right = right;
	}

	@Override
	public XprNodeType getNodeType() {
		return XprNodeType.mathOperation;
	}

	public XprMathOperationType operationType;
	public XprVal left;
	public XprVal right;


	/**
	 * Prefix form: "1+2" prints as "sum(floatType,1.0, floatType,2.0)".
	 */
	@Override
	void toString(StringBuilder sb) {
		sb.append(operationType);
		sb.append('(');
		left.toString(sb);
		sb.append(',').append(' ');
		right.toString(sb);
		sb.append(')');
	}

	@Override
	public void eval(XprContext context) {
		left.eval(context);
		float a = left.getFloat();
		right.eval(context);
		float b = right.getFloat();
		setFloat(operationType.eval(a, b));
	}

	/**
	 * Searches left, then right; super returns null.
	 */
	@Override
	public XprFunction findFunction(String functionName) {
		XprFunction stage = left.findFunction(functionName);
		if (stage != null) {
			return stage;
		}
		stage = right.findFunction(functionName);
		if (stage != null) {
			return stage;
		}
		return super.findFunction(functionName);
	}

}
