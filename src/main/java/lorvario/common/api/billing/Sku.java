/*
 * A purchasable item bound to BillingApi: init registers it with the api and destroy unregisters
 * it and clears its state. fetch marks the sku as fetching and asks the api for store info, the
 * result arrives through onFetchResult, and every fetch state change is applied on the sku's
 * executor. purchase hands the sku to the api, which stores the outcome in the purchase fields and
 * runs purchaseHandler on success.
 */
package lorvario.common.api.billing;

import com.badlogic.gdx.pay.Transaction;

import java.util.concurrent.Executor;

import lorvario.common.api.billing.model.SkuInfo;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;

public class Sku extends GenericBean implements IdAware<String>{

    @Autowired
    public BillingApi billingApi;

    public PurchaseHandler purchaseHandler;

    public String id;

    /**
     * Set to true once a fetch result arrives. purchase requires it, and the api's validator waits
     * for it.
     */
    public final MBooleanHolder ready = LangHelper.booleanHolder();

    public SkuInfo info;

    /**
     * for asynchronous operations
     */
    public Executor executor = LangHelper.INSTANT_EXECUTOR;

    /**
     * set on {@link #fetch()} call request
     */
    public boolean fetching;

    /**
     * resets on {@link #fetch()} call request
     */
    public Throwable fetchError;

    public PurchaseResult purchaseResult;

    public Transaction purchaseTransaction;

    public Throwable purchaseError;

    @Override
    public void init() {
        super.init();
        billingApi.onSkuInit(this);
    }

    /**
     * Unregisters from the api first, which also releases an active purchase of this sku, then
     * clears id, info, fetch and purchase state.
     */
    @Override
    public void destroy() {
        billingApi.onSkuDestroy(this);

        executor = null;

        id = null;
        info = null;

        ready.reset();

        fetching = false;

        purchaseResult = null;
        purchaseError = null;
        purchaseTransaction = null;

        super.destroy();
    }

    /**
     * Keeps the current executor when null is passed, and resets ready to false so the sku must be
     * fetched again.
     */
    public void configure(String id, PurchaseHandler purchaseHandler, Executor executor) {
        this.id = id;
        this.purchaseHandler = purchaseHandler;

        if (executor != null) {
            this.executor = executor;
        }

        ready.setFalse();
    }

    /**
     * Returns at once when already ready or a fetch is pending, so repeated calls send one
     * request. Before install the api leaves the request pending and retries it once installed.
     */
    public synchronized void fetch() {
        log.debugMethod("skuId", id);

        validate(id != null);

        if (ready.isTrue() || fetching) {
            return;
        }

        updateFetchState(null, true, false, null);

        billingApi.fetch(this);
    }

    /**
     * Clears fetching, ready and info, so a later fetch sends a new request. A result still in
     * flight will overwrite this state.
     */
    public synchronized void cancelFetch() {
        log.debugMethod("skuId", id);

        updateFetchState(null, false, false, null);
    }

    void onFetchResult(final SkuInfo info, final Throwable error) {
        log.debugMethod("skuId", id, "skuInfo", info, "error", error);

        updateFetchState(info, false, true, error);
    }

    /**
     * All four fields are replaced together inside one task on the executor, so with a deferring
     * executor the new values appear only when that task runs. For example, onFetchResult(null, e)
     * leaves info null, fetching false, ready true and fetchError e.
     */
    void updateFetchState(final SkuInfo sku, final boolean fetching, final boolean ready, final Throwable error) {
        log.debugMethod("skuId", id, "sku", sku, "busy", fetching, "ready", ready);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                Sku.this.info = sku;

                Sku.this.fetching = fetching;
                Sku.this.ready.setBoolean(ready);

                Sku.this.fetchError = error;
            }
        });


    }

    public String getPrice() {
        return info == null ? null : info.priceText;
    }

    @Override
    public String getId() {
        return id;
    }

    public void purchase() {
        billingApi.purchase(this);
    }

    public boolean isPurchaseSuccess() {
        return purchaseResult == PurchaseResult.success;
    }

    public boolean isPurchaseError() {
        return purchaseResult == PurchaseResult.error;
    }

    public boolean isPurchaseCancel() {
        return purchaseResult == PurchaseResult.cancel;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=");
        builder.append(id);
        builder.append(", ready=");
        builder.append(ready.getBoolean());

        if (info != null) {
            builder.append(", info=");
            builder.append(info);
        }

        return builder.toString();
    }

}
