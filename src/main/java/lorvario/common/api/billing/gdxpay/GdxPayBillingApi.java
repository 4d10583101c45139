/*
 * Bridges a gdx-pay PurchaseManager to the BillingApi base class. installImpl registers each known
 * sku as a consumable offer in the shared config, then installs the manager with this object as
 * its observer. The manager's install, purchase and restore callbacks are forwarded to
 * onInstallComplete, onPurchaseResult and onRestorePurchasesResult. Subclasses supply
 * purchaseManager, which must be set before install. fetchImpl turns the store's Information for
 * an id into a SkuInfo, or falls back to the default info when the store has none.
 */
package lorvario.common.api.billing.gdxpay;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.billing.BillingApi;
import lorvario.common.api.billing.PurchaseResult;
import lorvario.common.api.billing.Sku;
import lorvario.common.api.billing.model.SkuInfo;

public abstract class GdxPayBillingApi<T extends PurchaseManager> extends BillingApi implements PurchaseObserver {

    public static final String RESOURCE_SKUS = "skus";

    /**
     * Must be assigned before installImpl runs, since validate rejects null there; destroy
     * disposes it and clears it.
     */
    public T purchaseManager;
    /**
     * Shared by installImpl, which adds one offer per sku, and fetchImpl, which reads the offer
     * type back by id.
     */
    public final PurchaseManagerConfig purchaseManagerConfig = new PurchaseManagerConfig();

    @Override
    public void destroy() {
        if (purchaseManager != null) {
            purchaseManager.dispose();
            // Clearing the field means a second destroy skips dispose.
            purchaseManager = null;
        }
        super.destroy();
    }

    @Override
    protected void installImpl() {
        validate(purchaseManager != null);
        for (SkuInfo sku : this.skus) {
            Offer offer = new Offer();
            // Every sku registered here is consumable, so fetchImpl reports type "CONSUMABLE" for
            // these ids.
            offer.setType(OfferType.CONSUMABLE);
            offer.setIdentifier(sku.id);
            this.purchaseManagerConfig.addOffer(offer);
        }
        // The third argument asks the manager to fetch offer information during install, which is
        // what getInformation later reads.
        purchaseManager.install(this, this.purchaseManagerConfig, true);
    }

    @Override
    public void handleInstall() {
        // A null throwable tells the base class that install succeeded.
        onInstallComplete(null);
    }

    @Override
    public void handleInstallError(Throwable throwable) {
        onInstallComplete(throwable);
    }

    @Override
    public void handlePurchase(Transaction transaction) {
        log.debugMethod("transaction", transaction);
        onPurchaseResult(PurchaseResult.success, transaction, null);
    }

    @Override
    public void handlePurchaseError(Throwable throwable) {
        log.debugMethod("error", throwable);
        onPurchaseResult(PurchaseResult.error, null, throwable);
    }

    @Override
    public void handlePurchaseCanceled() {
        log.debugMethod();
        onPurchaseResult(PurchaseResult.cancel, null, null);
    }

    @Override
    public void handleRestore(Transaction[] transactions) {
        log.debugMethod("transactions", transactions);
        // A null array becomes an empty one, so success always delivers a non-null list; the error
        // path passes null instead.
        onRestorePurchasesResult(
                transactions != null ? new Array<Transaction>(transactions) : new Array<Transaction>(0), null);
    }

    @Override
    public void handleRestoreError(Throwable throwable) {
        log.debugMethod("error", throwable);
        onRestorePurchasesResult(null, throwable);
    }

    @Override
    protected void purchaseImpl(Sku sku) {
        purchaseManager.purchase(sku.id);
    }

    @Override
    protected SkuInfo fetchImpl(Sku sku) throws Exception {
        String id = sku.id;
        Information information = purchaseManager.getInformation(id);
        // The store has no data for this id: the game's own skus info stands in for it.
        if (information == null || information == Information.UNAVAILABLE) {
            return getDefaultSkuInfo(id);
        }
        SkuInfo skuInfo = new SkuInfo();
        skuInfo.id = id;
        skuInfo.title = information.getLocalName();
        skuInfo.description = information.getLocalDescription();
        skuInfo.priceText = information.getLocalPricing();
        Integer priceInCents = information.getPriceInCents();
        if (priceInCents != null) {
            // Cents become currency units, e.g. 199 gives 1.99f; with no cents value the price
            // stays 0.
            skuInfo.price = priceInCents.intValue() * 0.01f;
        }
        skuInfo.priceCurrencyCode = information.getPriceCurrencyCode();
        // The type name comes from the offer registered in installImpl, e.g. "CONSUMABLE".
        skuInfo.type = this.purchaseManagerConfig.getOffer(id).getType().name();
        return skuInfo;
    }

    @Override
    protected void restorePurchasesImpl() {
        purchaseManager.purchaseRestore();
    }

}
