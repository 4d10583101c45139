/*
 * Layout event kinds; LayoutCreated carries the LayoutApi instance whose transient fields describe
 * the new layout.
 */
package lorvario.common.api.layout;

import lorvario.util.lang.event.PayloadEnum;

public enum LayoutEvent implements PayloadEnum {

	/**
	 * Fired when a layout of ui was created
	 */
	LayoutCreated(LayoutApi.class),

	;

	final public Class<?> payloadType;

	LayoutEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
