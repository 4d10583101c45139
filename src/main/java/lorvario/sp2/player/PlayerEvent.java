/*
 * Player event kinds, each tied to a payload class that getPayloadType returns, e.g. toastShow
 * carries a String and skuPurchase a SupaplexSku.
 */
package lorvario.sp2.player;

import lorvario.sp2.player.inapps.SupaplexSku;
import lorvario.util.lang.event.PayloadEnum;

/**
 * Events of {@link Player#events}; each declares the class of the payload it is fired with.
 */
public enum PlayerEvent implements PayloadEnum {
	appForSkipsReward(Player.class),
	customControlChanged(Player.class),
	exit(Player.class),
	skuPurchase(SupaplexSku.class),
	toastShow(String.class),
	;
	public final Class<?> payloadType;

	private PlayerEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return this.payloadType;
	}
}
