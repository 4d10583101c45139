/*
 * Holds the store public key as a plain entity.
 */
package lorvario.common.api.billing;

import lorvario.util.lang.AbstractEntity;

public class BillingApiInfo extends AbstractEntity {

	public String publicKey;
}
