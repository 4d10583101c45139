/*
 * Typed handler that declares which unit message class it accepts.
 */
package lorvario.common.api.unit;

public interface UnitMessageHandler<T extends AbstractUnitMessage> {

	Class<T> getMessageType();
	
	void handleUnitMessage(Unit unit, T msg);

}
