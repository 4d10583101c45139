/*
 * Event keys for GdxViewApi's events; each one declares GdxViewApi as its payload type, since
 * listeners read event data from that api's fields.
 */
package lorvario.common.gdx.api.view;

import lorvario.util.lang.event.PayloadEnum;

public enum GdxViewApiEvent implements PayloadEnum {
	Click(GdxViewApi.class),

	Show(GdxViewApi.class),

	ComponentShow(GdxViewApi.class);

	public final Class<?> payloadType;

	private GdxViewApiEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}

}
