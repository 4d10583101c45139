/*
 * Receives each event fired on a unit before that event is pooled.
 */
package lorvario.common.api.unit;

public interface UnitEventListener {
    void unitEvent(Unit unit, AbstractUnitEvent event);
}
