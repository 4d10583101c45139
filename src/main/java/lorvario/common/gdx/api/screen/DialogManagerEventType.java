/*
 * Event types fired by the dialog manager; each one declares DialogView as the payload class that
 * getPayloadType reports.
 */
package lorvario.common.gdx.api.screen;

import lorvario.util.lang.event.PayloadEnum;

public enum DialogManagerEventType implements PayloadEnum {

	DialogUpdate(DialogView.class),
	DialogHidden(DialogView.class)
	;

	public final Class<?> payloadType;
	
	private DialogManagerEventType(Class<?> clazz) {
		this.payloadType = clazz;
	}
	
	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
}
