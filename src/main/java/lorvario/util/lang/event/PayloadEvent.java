/*
 * Pooled event carrying a type tag and an untyped payload, both read back through unchecked casts.
 * reset clears them, but throws while lockReset is set.
 */
package lorvario.util.lang.event;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;

public class PayloadEvent extends AbstractEntity {

    public Object payload;

    public PayloadEnum type;

    public boolean lockReset = false;

    @SuppressWarnings("unchecked")
    public <T extends PayloadEnum> T getType() {
        return (T) type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPayload() {
        return (T) payload;
    }

    public boolean is(PayloadEnum pe) {
        return type == pe;
    }

	public boolean isType(Class<? extends PayloadEnum> c) {
		// Compares exact classes, so a subclass of c does not match; a null type throws.
		return type.getClass() == c;
	}

    @Override
    public void reset() {
        if (lockReset) {
            LangHelper.throwRuntime("ZOO-9183 java.lang.NullPointerException");
        }
        super.reset();
        type = null;
        payload = null;
    }


}
