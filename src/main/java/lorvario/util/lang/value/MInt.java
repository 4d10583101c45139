/*
 * Mutable int box. While secured, it stores the value XOR-ed with the object's hash code and XORs
 * again on read. secured starts true when LangHelper.isAssert() returns false.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.LangHelper;

public class MInt {

	private int value;
	
	private boolean secured = !LangHelper.isAssert();

    public MInt() {
        super();
    }

    public MInt(int value) {
        super();
        setValue(value);
    }

    public MInt(int value, boolean secured) {
        super();
        setSecured(secured);
        setValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    public int getValue() {
        if (secured) {
            // XOR undoes itself: with hash 5 and value 3 the field holds 6, and 6 ^ 5 reads back
            // 3.
            return value ^ hashCode();
        } else {
            return value;
        }

    }

    public void setValue(int value) {
        if (secured) {
            value ^= hashCode();
        }
        this.value = value;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        int tmp = getValue();
        this.secured = secured;
        setValue(tmp);
    }
}
