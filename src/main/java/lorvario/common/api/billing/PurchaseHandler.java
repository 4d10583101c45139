/*
 * Callback run by finalizePurchase after a successful purchase, before the transaction is
 * consumed.
 */
package lorvario.common.api.billing;

public interface PurchaseHandler {

	/**
	 * Callback to handle purchase, runs on the sku's executor
	 */
	void onPurchase();
	
}
