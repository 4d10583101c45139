/*
 * Reward amounts for one SKU: the skips and saves credited on purchase.
 */
package lorvario.sp2.player.inapps;

import lorvario.util.lang.AbstractIdEntity;

public class SupaplexSkuInfo extends AbstractIdEntity {
	
	public int skip;
	public int save;

}
