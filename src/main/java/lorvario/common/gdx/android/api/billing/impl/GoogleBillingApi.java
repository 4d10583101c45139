/*
 * Connects the gdx-pay Google billing purchase manager to the Android activity. installImpl makes
 * sure it runs on the UI thread, then creates the manager before handing over to the parent
 * install. handleInstall then checks for purchases that were not consumed. consumePurchase passes
 * each transaction's identifier and request id to the manager.
 */
package lorvario.common.gdx.android.api.billing.impl;

import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import lorvario.common.api.billing.gdxpay.GdxPayBillingApi;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.context.annotations.Autowired;

public class GoogleBillingApi extends GdxPayBillingApi<PurchaseManagerGoogleBilling> {

    @Autowired
    public GdxActivity activity;

    @Override
    protected void installImpl() {
        // When called off the main thread, the method re-posts itself to the UI thread and
        // returns; the re-posted call then passes this check.
        if (!activity.isMainThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    installImpl();
                }
            });
            return;
        }

        validate(activity.isMainThread());

        // The manager must exist before super.installImpl() runs, so the parent install sees a
        // non-null purchaseManager.
        purchaseManager = new PurchaseManagerGoogleBilling(activity);

        super.installImpl();
    }

    @Override
    public void handleInstall() {
        super.handleInstall();
        purchaseManager.checkUnconsumedPurchases();
    }

    @Override
    protected void consumePurchase(Transaction t) {
        purchaseManager.consume(t.getIdentifier(), t.getRequestId());
    }

}
