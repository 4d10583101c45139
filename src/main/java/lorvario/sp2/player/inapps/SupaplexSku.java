/*
 * Joins an info entry to its injected billing Sku. purchase hands off to the owning
 * SupaplexInapps, and getId needs info to be set, which SupaplexInapps.init does.
 */
package lorvario.sp2.player.inapps;

import lorvario.common.api.billing.Sku;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.IdAware;

public class SupaplexSku extends AbstractEntity implements IdAware<String> {
	
	public SupaplexSkuInfo info;
	@Autowired
	public Sku sku;
	
	public SupaplexInapps inapps;
	
	public void purchase() {
		inapps.purchase(this);
	}
	
	@Override
	public String getId() {
		return info.id;
	}
	
	

}
