/*
 * Outcome of a store purchase. onPurchaseResult checks which of transaction and error each value
 * allows.
 */
package lorvario.common.api.billing;

public enum PurchaseResult {
	cancel,
	
	error,
	
	success;
	
}
