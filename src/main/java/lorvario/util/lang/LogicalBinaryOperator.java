/*
 * Applies AND, OR or XOR to two booleans and tells whether the left operand alone fixes the
 * result.
 */
package lorvario.util.lang;

public enum LogicalBinaryOperator {

    AND, OR, XOR;

    public final boolean eval(boolean lv, boolean rv) {
        switch (this) {
            case AND:
                return (lv && rv);
            case OR:
                return (lv || rv);
            case XOR:
                return (lv ^ rv);
            default:
                return false;
        }
    }

    /**
     * AND is settled by a false left operand and OR by a true one; XOR always needs the right
     * operand.
     */
    public final boolean isResultDetermined(boolean lv) {
        switch (this) {
            case AND:
                return !lv;
            case OR:
                return lv;
            default:
                return false;
        }
    }
}
