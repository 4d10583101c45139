/*
 * Callback the unit manager invokes for every message a unit receives.
 */
package lorvario.common.api.unit;

public interface UnitMessageListener {
	
	void unitMessageArrived(Unit unit, AbstractUnitMessage msg);

}
