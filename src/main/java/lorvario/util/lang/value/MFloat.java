/*
 * Mutable float box. While secured, it stores the float's bits XOR-ed with the object's hash code
 * and undoes the XOR on read. secured starts true when LangHelper.isAssert() returns false, and
 * setSecured re-encodes the current value under the new flag.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.LangHelper;

public class MFloat {

    private float value;

    private boolean secured = !LangHelper.isAssert();

    public MFloat() {
        super();
    }

    public MFloat(float value) {
        super();
        setValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    public float getValue() {
        if (secured) {
            // Raw bits keep every bit pattern, NaN included, so XOR-ing twice restores the exact
            // value.
            int v = Float.floatToRawIntBits(value) ^ hashCode();
            return Float.intBitsToFloat(v);
        } else {
            return value;
        }

    }

    public void setValue(float value) {
        if (secured) {
            int v = Float.floatToRawIntBits(value) ^ hashCode();
            value = Float.intBitsToFloat(v);
        }
        this.value = value;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        float tmp = getValue();
        this.secured = secured;
        setValue(tmp);
    }
}
