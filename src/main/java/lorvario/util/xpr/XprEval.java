/*
 * Evaluator bound to a name; receives the calling function node to read arguments and store
 * results.
 */
package lorvario.util.xpr;

public interface XprEval {
	public Object eval(XprFunction owner);
}
