/*
 * Holds a boolean in two alternating MBoolean buffers. setBoolean and its wrappers return whether
 * the stored value changed, and reset restores defaultBoolean when a constructor set one.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.LangHelper;

public class MBooleanHolder extends AbstractMutableHolder<MBoolean, Boolean> {

    public Boolean defaultBoolean;

    public MBooleanHolder() {
        setBoolean(false);
    }

    public MBooleanHolder(boolean b) {
        defaultBoolean = b;
        setBoolean(b);
    }

    public boolean setBoolean(boolean b) {
        LangHelper.validate(next != null);
        // Equal values make the XOR false, so an unchanged value writes nothing and returns false.
        if (value != null && !(value.value ^ b)) {
            return false;
        }

        if (next == null) {
            LangHelper.validate(v0 != null);
            next = v0;
        }
        next.value = b;
        setNext();
        return true;
    }

    public boolean getBoolean() {
        LangHelper.validate(next != null);
        return value.value;
    }

    /**
     * Returns the value after flipping, unlike toggle, which returns nothing.
     */
    public boolean inverse() {
        setBoolean(!getBoolean());
        return getBoolean();
    }

    @Override
    public void setNull() {
        // Clearing stores false rather than a null value.
        setBoolean(false);
    }

    @Override
    public void reset() {
        super.reset();
        // The no-argument constructor leaves defaultBoolean null, so in that case reset sets no
        // value here.
        if (defaultBoolean != null) {
            setBoolean(defaultBoolean);
        }
    }

    public boolean setTrue() {
        return setBoolean(true);
    }

    public boolean setFalse() {
        return setBoolean(false);
    }

    public void toggle() {
        setBoolean(!getBoolean());
    }

    @Override
    protected MBoolean newMutable() {
        return new MBoolean();
    }

    public boolean isFalse() {
        return !getBoolean();
    }

    public boolean isTrue() {
        return getBoolean();
    }

    /**
     * True only if every holder is true; an empty argument list yields true.
     */
    public static boolean isTrue(MBooleanHolder... a) {
        for (MBooleanHolder h : a) {
            if (h.isFalse()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only if every holder is false; an empty argument list also yields true.
     */
    public static boolean isFalse(MBooleanHolder... a) {
        for (MBooleanHolder h : a) {
            if (h.isTrue()) {
                return false;
            }
        }
        return true;
    }

    public static void set(boolean b, MBooleanHolder... a) {
        for (MBooleanHolder h : a) {
            h.setBoolean(b);
        }
    }

}
