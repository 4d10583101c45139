/*
 * Events the unit manager fires, each declaring the class of the object it carries.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.event.PayloadEnum;

public enum UnitManagerEvent implements PayloadEnum {
			unitAdded(Unit.class),
			unitRemove(Unit.class),
			unitComponentAdded(AbstractUnitComponent.class),
			unitComponentRemove(AbstractUnitComponent.class),
			; 

	/**
	 * Class of the payload passed along with this event.
	 */
	public final Class<?> payloadType;

	private UnitManagerEvent(Class<?> payloadType){
		this.payloadType = payloadType;
	}
	
	@Override
	public final Class<?> getPayloadType() {
		return this.payloadType;
	}
}
