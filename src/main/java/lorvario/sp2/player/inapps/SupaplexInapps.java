/*
 * Bound to a Player model, this class links the billing API to the game's in-app items. init
 * builds one SupaplexSku per entry of the supaplexSkus info set, registers it by id and attaches a
 * purchase handler to it. A purchase starts at purchase(), goes through the store, and on success
 * comes back to consumePurchase, which credits skips and saves and fires a player event. As the
 * billing API's SKU resolver, call maps a store transaction back to the matching Sku by
 * identifier.
 */
package lorvario.sp2.player.inapps;

import com.badlogic.gdx.pay.Transaction;

import lorvario.common.api.billing.BillingApi;
import lorvario.common.api.billing.BillingApiEvent;
import lorvario.common.api.billing.PurchaseHandler;
import lorvario.common.api.billing.Sku;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.gdx.GdxContextGame;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodEvents;
import lorvario.context.annotations.Info;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerEvent;
import lorvario.sp2.player.SupaplexView;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.registry.RegistryMap;

public class SupaplexInapps extends BindableImpl<Player> implements Callable.CRP<Sku, Transaction> {
	
	@Autowired
	public BillingApi billingApi;
	
	@Autowired
	public GdxContextGame game;
	
	@Info("supaplexSkus")
	public InfoSet<SupaplexSkuInfo> supaplexSkuInfoSet;
	
	/**
	 * Keyed by the SKU id string, which SupaplexSku takes from info.id; call looks transactions up
	 * here.
	 */
	final RegistryMap<SupaplexSku, String> skus = LangHelper.registryMap();
	
	/**
	 * Each of these is set only when an info entry has that exact id. Entries with other ids are
	 * still registered in skus, but no field points to them.
	 */
	public SupaplexSku skip1, skip2, save1, save2, save3;
	
	@Override
	public void init() {
		super.init();

		// This object is installed as the resolver through its call(Transaction) method before the
		// API is installed.
		billingApi.skuResolver = this;
		billingApi.install();
		
		for (SupaplexSkuInfo info : supaplexSkuInfoSet) {
			final SupaplexSku sku = context.getBean(SupaplexSku.class);
			sku.inapps = this;
			sku.info = info;
			// The handler captures this iteration's final sku, so every completed purchase credits
			// the amounts of its own info entry.
			PurchaseHandler purchaseHandler = new PurchaseHandler() {
				@Override
				public void onPurchase() {
					consumePurchase(sku);
				}
			};
			sku.sku.configure(sku.getId(), purchaseHandler, null);
			skus.add(sku);
			if ("skip1".equals(info.id)) {
				skip1 = sku;
			} else if ("skip2".equals(info.id)) {
				skip2 = sku;
			} else if ("save1".equals(info.id)) {
				save1 = sku;
			} else if ("save2".equals(info.id)) {
				save2 = sku;
			} else if ("save3".equals(info.id)) {
				save3 = sku;
			}
			
		}
		
		
	}
	
	/**
	 * With skip=3 and save=0, only addSkips(3) runs. The skuPurchase event fires even when both
	 * amounts are zero.
	 */
	void consumePurchase(SupaplexSku sku) {
		SupaplexSkuInfo info =  sku.info;
		if (info.skip > 0) {
			model.addSkips(info.skip);
		}
		if (info.save > 0) {
			model.addSaves(info.save);
		}
		
		model.events.fireEvent(PlayerEvent.skuPurchase, sku);
		
	}
	
	/**
	 * A purchase the store did not complete is told to the player; a paid one is toasted by
	 * addSkips/addSaves.
	 */
	@BindMethodEvents(@Bind(".billingApi.events"))
	public void onBillingEvent(PayloadEvent event) {
		// Only a purchaseEnd event whose Sku reports an error shows the toast; the payload is cast
		// to Sku for this test.
		if (event.getType() == BillingApiEvent.purchaseEnd && ((Sku) event.getPayload()).isPurchaseError()) {
			model.showToast("Purchase failed");
		}
	}

	public void purchase(SupaplexSku sku) {
		// The extra skips view is hidden before the store flow starts.
		model.views.hide(SupaplexView.extraSkips); 
		
		sku.sku.purchase();
	}

	@Override
	public Sku call(Transaction transaction) {
		String identifier = transaction.getIdentifier();
		// The transaction identifier must match an info.id registered in init.
		return skus.get(identifier).sku;
	}

}
