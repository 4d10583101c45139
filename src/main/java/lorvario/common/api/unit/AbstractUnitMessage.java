/*
 * Marker base class for pooled unit messages, which are pooled after Unit.handleMessage dispatches
 * them.
 */
package lorvario.common.api.unit;

public abstract class AbstractUnitMessage extends AbstractUnitData {
}
