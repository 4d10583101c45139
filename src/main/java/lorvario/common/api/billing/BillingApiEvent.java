/*
 * Names the billing events and, for each, the payload class it is fired with: the api itself, a
 * Sku, or an EventPayload for failures after the store call.
 */
package lorvario.common.api.billing;

import lorvario.util.lang.event.PayloadEnum;

public enum BillingApiEvent implements PayloadEnum {

	installed(BillingApi.class),
	
	// occures after asynchronous processing of #restorePurchases() call
	restoredPurchases(BillingApi.class),
	
	// occures before sending command to store
	purchaseBegin(Sku.class),
	
	// occures after consuming purchase
	purchaseEnd(Sku.class),
	
	// occures when there is no sku for corresponding transaction (after store call)
	unresolvedSku(BillingApi.EventPayload.class),
	
	// occures when any exception after store call is thrown
	unexpectedError(BillingApi.EventPayload.class),
	
	;
	public final Class<?> payloadType;

	/**
	 * Each constant stores its payload class, returned unchanged by getPayloadType.
	 */
	private BillingApiEvent(Class<?> payloadType) {
		this.payloadType = payloadType;
	}

	@Override
	public final Class<?> getPayloadType() {
		return payloadType;
	}
	

}
