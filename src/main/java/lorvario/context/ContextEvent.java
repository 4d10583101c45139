/*
 * Names the notifications AbstractContext fires around bean creation and destruction;
 * beforeBeanCreate carries the requested Class, the others the bean itself.
 */
package lorvario.context;

import lorvario.util.lang.event.PayloadEnum;

public enum ContextEvent implements PayloadEnum {
	afterCreateBean(Object.class),
	// bean is created and initialized
	afterInitBean(Object.class),
	beforeDestroyBean(Object.class),
	beforeBeanCreate(Class.class);

	public final Class<?> payloadType;

	ContextEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
