/*
 * Event types raised by the game, each declaring the game class as its payload type: debug
 * settings set, configurator load begin and end, create begin and end, resize and failure.
 */
package lorvario.common.gdx;

import lorvario.util.lang.event.PayloadEnum;

public enum GdxContextGameEventType 
implements PayloadEnum 
{
	debugSettingsSet(GdxContextGame.class),
	configuratorLoadBegin(GdxContextGame.class),
	configuratorLoadEnd(GdxContextGame.class),
	createBegin(GdxContextGame.class),
	createEnd(GdxContextGame.class),
	resize(GdxContextGame.class),
	failure(GdxContextGame.class);
	
	public final Class<?> payloadType;
	
	private GdxContextGameEventType(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
	
}
