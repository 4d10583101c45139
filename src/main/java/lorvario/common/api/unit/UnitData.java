/*
 * Shared contract for pooled data owned by a unit: type checks, casts, the owning unit and a
 * state-check hook.
 */
package lorvario.common.api.unit;

import lorvario.common.api.pool.model.Poolable;

public interface UnitData extends Poolable {

    void assertState(Unit unit);

    <T extends UnitData> T castSafe(Class<T> cls);

    <T extends UnitData> T cast();

    boolean is(Class<? extends UnitData> cls);

    Unit getUnit();

}
