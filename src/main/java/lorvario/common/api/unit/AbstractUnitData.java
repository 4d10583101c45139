/*
 * Base class for pooled data owned by a unit: components, events and messages. Unit.poolGet sets
 * the transient unit back-reference and reset clears it, so isVoid tells whether the object is
 * currently attached.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;

public abstract class AbstractUnitData extends AbstractEntity implements UnitData {
    /**
     * This is null while the object is pooled; getUnitRef, getUnitId, lock and friends then throw
     * NullPointerException.
     */
    protected transient Unit unit;

    @Override
    public void reset() {
        unit = null;
    }

    @Override
    public <T extends UnitData> T castSafe(Class<T> cls) {
        // Returns null on a type mismatch instead of throwing; subclasses of cls also match.
        if (cls.isAssignableFrom(getClass())) {
            return (T) this;
        }
        return null;
    }

    @Override
    public boolean is(Class<? extends UnitData> cls) {
        return cls.isAssignableFrom(getClass());
    }

    public Unit getUnit() {
        return unit;
    }

    public int getUnitRef() {
        return getUnit().getRef();
    }

    public String getUnitId() {
        return getUnit().getId();
    }

    public boolean isVoid() {
        return unit == null;
    }

    protected <T> T cast(Object o) {
        return LangHelper.cast(o);
    }

    /**
     * Does nothing by default; Unit.assertState calls it for each component so that subclasses can
     * check their own consistency.
     */
    @Override
    public void assertState(Unit unit) {
    }

    public void lock(Object lock) {
        unit.lock(lock);
    }

    public void unlock(Object lock) {
        unit.unlock(lock);
    }

    /**
     * shortcut
     */
    public float getTimeValue() {
        return getUnit().getTime();
    }

    public <T extends UnitData> T cast() {
        // This cast is unchecked, so a wrong T fails only where the caller assigns the result.
        return (T) this;
    }
}
