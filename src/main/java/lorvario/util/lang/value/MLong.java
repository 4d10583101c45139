/*
 * Mutable long box. While secured, it keeps the value XOR-ed with the object's hash code and
 * reverses the XOR on read. secured starts true when LangHelper.isAssert() returns false.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.LangHelper;

public class MLong {

    private long value;

    private boolean secured = !LangHelper.isAssert();

    public MLong() {
        super();
    }

    public MLong(long value) {
        super();
        setValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    public long getValue() {
        if (secured) {
            // The int hash is sign-extended to long before the XOR, and XOR-ing twice still
            // returns the stored value exactly.
            return value ^ hashCode();
        } else {
            return value;
        }

    }

    public void setValue(long value) {
        if (secured) {
            value ^= hashCode();
        }
        this.value = value;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        long tmp = getValue();
        this.secured = secured;
        setValue(tmp);
    }
}
