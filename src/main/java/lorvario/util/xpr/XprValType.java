/*
 * Value kinds an XprVal can hold; getResultType gives the common kind of two operands, or null if
 * they differ.
 */
package lorvario.util.xpr;

public enum XprValType {
	booleanType, 
	doubleType, 
	floatType, 
	intType, 
	longType, 
	objectType; 
	public static XprValType getResultType(XprValType a, XprValType b) {
		if (a==b) {
			return a;
		}
		return null;
	}
}
