/*
 * Marker base class for pooled unit events, which are created through Unit.createEvent and pooled
 * after they are fired.
 */
package lorvario.common.api.unit;

public abstract class AbstractUnitEvent extends AbstractUnitData {
}
