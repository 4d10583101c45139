/*
 * Per-step logic attached to a unit, invoked from Unit.update for each controller.
 */
package lorvario.common.api.unit;

public interface UnitController {
    void update(Unit unit, float step);
}
