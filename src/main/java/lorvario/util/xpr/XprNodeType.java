package lorvario.util.xpr;

/** Expression AST tree node types */
public enum XprNodeType{
	function,
	mathOperation,
	val, 
	; 
	/**
	 * Common node type of two nodes, or null when they differ.
	 */
	public static XprNodeType getResultType(XprNodeType a, XprNodeType b) {
		if (a==b) {
			return a;
		}
		return null;
	}
}
