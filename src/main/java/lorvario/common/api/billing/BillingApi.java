/*
 * Base class for a store billing backend. Subclasses implement install, purchase, restore, fetch
 * and consume, and report back through onInstallComplete, onPurchaseResult and
 * onRestorePurchasesResult. A purchase goes from Sku.purchase through purchase to purchaseImpl.
 * onPurchaseResult then resolves the sku, records the outcome, and either hands the sku to the
 * validator or finalizes it on the sku's executor. Registered skus live in skuList, install and
 * restore state live in two AsyncOperation objects, and each stage fires a BillingApiEvent while a
 * debug page exposes commands and status tables.
 */
package lorvario.common.api.billing;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.billing.model.SkuInfo;
import lorvario.common.api.debug.DebugApi;
import lorvario.common.api.info.model.InfoSet;
import lorvario.common.api.platform.PlatformApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.Allocation;
import lorvario.util.lang.Callable;
import lorvario.util.lang.FilteredExecutor;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MBoolean;
import lorvario.util.log.LogFactory;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public abstract class BillingApi extends AbstractApi {

	public static class EventPayload {

		public Sku sku;

		public Transaction transaction;
		
		public PurchaseResult purchaseResult;
		
		public Throwable billingError;
		
		public Throwable processingError;

		public EventPayload(Sku sku, Transaction transaction, PurchaseResult purchaseResult, Throwable billingError, Throwable processingError) {
			this.sku = sku;
			this.transaction = transaction;
			this.purchaseResult = purchaseResult;
			this.billingError = billingError;
			this.processingError = processingError;
		}
		
		@Override
		public String toString() {
			return "transaction: " + transaction + "\n" 
					+ "sku: " + sku + "\n" 
					+ "\npurchaseResult: " + purchaseResult 
					+ "\nbillingError: " + billingError
					+ "\nprocessingError: " + processingError;
		}

	}

	public static final String RESOURCE_SKUS = "skus";
	
	@Autowired
	public GenericPayloadEventManager<BillingApiEvent> events;

	@Autowired
	public PlatformApi platformApi;
	
	@Autowired
	public DebugApi debugApi;

	@Info(RESOURCE_SKUS)
	public InfoSet<SkuInfo> skus;

	/**
	 * contains Sku currently purchasing, null otherwise
	 */
	public Sku activeSku;

	/**
	 * Validates successful purchase before it is finalized
	 * 
	 * Set this to null to disable verifications
	 * 
	 */
	public Callable.CP<Sku> validator;
	
	/**
	 * Resolves sku for transaction when there is no active sku
	 */
	public Callable.CRP<Sku, Transaction> skuResolver;
	
	public FilteredExecutor executor;
	
	/**
	 * Debug switch toggled from the debug page. When true, onPurchaseResult throws after recording
	 * the outcome on the sku, so the unexpectedError path can be exercised.
	 */
	boolean failOnPurchaseResult;
	
	/**
	 * Last transaction passed to onPurchaseResult, kept to reject a second result with the same
	 * order id. lastTransactionCall is set alongside it and printed in that rejection message.
	 */
	Transaction lastTransaction;
	
	Allocation lastTransactionCall;
	
	/**
	 * Its runnable calls installImpl, which must end by calling onInstallComplete. isInstalled is
	 * true only when this operation finished without an error.
	 */
	AsyncOperation<Void> installOp = AsyncOperation.create(new Runnable() {
		
		@Override
		public void run() {
			installImpl();
		}
	});
	
	/**
	 * Filled by onRestorePurchasesResult with the transactions the store returned. The debug page
	 * lists them.
	 */
	AsyncOperation<Array<Transaction>> restoreOp = AsyncOperation.create(new Runnable() {
		
		@Override
		public void run() {
			restorePurchasesImpl();
		}
	});
	
	protected abstract void installImpl();
	
	protected abstract void purchaseImpl(Sku sku);

	protected abstract void restorePurchasesImpl();

	protected abstract SkuInfo fetchImpl(Sku sku) throws Exception;
	
	protected abstract void consumePurchase(Transaction transaction);
	
	@Override
	public void init() {
		super.init();
		if (debugApi != null) {
			debugApi.addProcessor(this);
		}
		
		platformApi.networkConnected.addListener(connectedListener);
	}
	
	@Override
	public void destroy() {
		log.debugMethod();
		platformApi.networkConnected.removeListener(connectedListener);
		super.destroy();
	}

	/**
	 * Calls checkInstalled whenever the network flag is set to true, so an install that failed or
	 * never started is attempted again after reconnecting.
	 */
	final HolderListener<MBoolean> connectedListener = new HolderListener.Adapter<MBoolean>() {

		@Override
		public void afterSet(HolderView<MBoolean> holder, MBoolean value, MBoolean oldValue) {
			if (value.value) {
				checkInstalled();
			}
		};

	};

	
	/**
	 * Skips when already installed or while an install is running, so repeated network events
	 * start at most one installImpl.
	 */
	final synchronized void checkInstalled() {
		if (!isInstalled() && !installOp.isInProgress()) {
			install();
		}
	}
	
	public final synchronized void install() {
		installOp.begin();
	}
	
	/**
	 * Fires installed even on error, so listeners must check isInstalled or installOp.error.
	 */
	protected synchronized void onInstallComplete(Throwable error) {
		log.debugMethod("error", error);
		
		installOp.onResult(null, error);
		
		events.fireEvent(BillingApiEvent.installed, this);
		
		// Skus whose fetch was requested before install kept fetching set because fetch returned
		// early. They are fetched through the api directly now.
		if (isInstalled()) {
			
			synchronized (skuList) {
				for (Sku sku : skuList) {
					if (sku.fetching) {
						fetch(sku);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Operation can be not successful, check installOp#error for details
	 */
	public boolean isInstalled() {
		return installOp.isFinishedOk();
	}

	
	protected void validateInstalled() {
		validate(isInstalled(), "Not installed");
	}

	public static boolean isHeadlessDesktop() {
		return Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.HeadlessDesktop;
	}
	
	
	
	public SkuInfo getDefaultSkuInfo(String id) {
		return skus.findById(id);
	}
	
	/**
	 * Called by Sku.purchase. Checks that the sku is ready and billing is installed, and returns
	 * false without contacting the store while another purchase is active. The sku's previous
	 * purchase outcome is cleared before purchaseBegin fires.
	 */
	final synchronized boolean purchase(final Sku sku) {
		
		log.debugMethod("sku", sku.id);
		
		validate(sku.ready.getBoolean());
		
		validate(isInstalled());
		
		if (this.activeSku != null) {
			return false;
		}
		
		
		
		this.activeSku = sku;
		
		sku.purchaseResult = null;
		sku.purchaseTransaction = null;
		sku.purchaseError = null;
		
		events.fireEvent(BillingApiEvent.purchaseBegin, sku);

		purchaseImpl(sku);
		
		return true;
	}

	/**
	 * Store callback. The arguments must match the result: cancel carries neither transaction nor
	 * error, error carries only an error, and success carries only a transaction. A mismatch
	 * throws into the catch below. For example, a success with a validator set goes to
	 * fetchAndValidate, while a cancel goes straight to finalizePurchase, which then only fires
	 * purchaseEnd.
	 */
	protected final synchronized void onPurchaseResult(final PurchaseResult result, final Transaction transaction, final Throwable error) {
		// When an executor is set and does not accept the current call, the same call is queued on
		// it and handled from there instead.
		if (executor != null && !executor.accept()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					onPurchaseResult(result, transaction, error);
				}
			});			
			return;
		}
		
		Sku sku = null;
		
		try {
			log.debugMethod("result", result, "info", transaction, "error", error);
			
			validate(result != null);
			
			switch (result) {
				case cancel:
					validate(transaction == null);
					validate(error == null);
					break;
					
				case error:
					validate(transaction == null);
					validate(error != null);
					break;
					
				case success:
					validate(transaction != null);
					validate(error == null);
					break;
			}
			
			// A second result carrying the order id of the previous transaction throws, which
			// surfaces as unexpectedError.
			if (lastTransaction != null && transaction != null) {
				if (StringHelper.equals(lastTransaction.getOrderId(), transaction.getOrderId())) {
					throwRuntime("Duplicate transaction processing, alloc=" + lastTransactionCall);
				}
			}
	
			validate(skuResolver != null);
			
			// With no purchase in flight, skuResolver maps the transaction to a sku. A cancel or
			// error has no transaction, so it ends in unresolvedSku.
			if (activeSku == null) {
				sku = transaction == null ? null : skuResolver.call(transaction);
			} else {
				sku = activeSku;
			}
	
			if (sku == null) {
				log.error("Unable to resolve sku for transaction: %s", transaction);
				
				events.fireEvent(BillingApiEvent.unresolvedSku, new EventPayload(null, transaction, result, error, null));
				return;
			}
			
			sku.purchaseResult = result;
			sku.purchaseTransaction = transaction;
			sku.purchaseError = error;
			
			if (failOnPurchaseResult) {
				LangHelper.throwRuntime("failOnPurchaseResult");
			}
			
			// On this path finalizePurchase is not called here. The validator receives the sku
			// once its ready flag reads true.
			if (result == PurchaseResult.success && validator != null) {
				fetchAndValidate(sku);
			} else {
				validate(sku.ready.getBoolean());
				finalizePurchase(sku);
			}
			
		} catch (final Throwable e) { // process exceptions for client code
			log.error(e);
			
			events.fireEvent(BillingApiEvent.unexpectedError, new EventPayload(sku, transaction, result, error, e));
			
		} finally {
			// Runs on every path through the try, including unresolvedSku and exceptions, so the
			// next purchase can start. Any non-null transaction becomes the reference for the
			// duplicate check.
			activeSku = null;
			if (transaction != null) {
				lastTransaction = transaction;
				lastTransactionCall = new Allocation();
			}
		}
	}
		
	/**
	 * Sku.fetch does nothing when the sku is already ready, so in that case the validator call
	 * comes only from the listener registered here.
	 */
	private void fetchAndValidate(final Sku sku) {
		
		HolderListener.Adapter<MBoolean> listener = new HolderListener.Adapter<MBoolean>() {

			@Override
			public void afterSet(HolderView<MBoolean> holder, MBoolean value, MBoolean oldValue) {
				if (sku.ready.getBoolean()) {
					if (log.isDebugEnabled()) {
						log.debug("validating sku=" + sku.id);
					}
										
					validator.call(sku);
				}
			}
		};
		
		sku.ready.addListener(listener, true);
		
		sku.fetch();
	}
	
	
	/**
	 * Runs on the sku's executor. On success the purchase handler runs first and then the
	 * transaction is consumed. purchaseEnd fires afterwards for every result, even if the handler
	 * throws.
	 */
	public void finalizePurchase(final Sku sku) {
		
		log.debugMethod("sku", sku.id);
		
		sku.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (sku.isPurchaseSuccess()) {
						
						sku.purchaseHandler.onPurchase();
						consumePurchase(sku.purchaseTransaction);
					}
				} finally {
					events.fireEvent(BillingApiEvent.purchaseEnd, sku);	
				}
			}
		});
		
	}
	
	/**
	 * Does nothing before install: the sku keeps fetching set and onInstallComplete retries it.
	 * Any exception from fetchImpl is handed to the sku as its fetch error instead of propagating.
	 */
	final synchronized void fetch(Sku sku) {
		if (!isInstalled()) {
			return;
		}
		SkuInfo info = null;
		Throwable error = null;
		try {
			info = fetchImpl(sku);
		} catch (Throwable e) {
			error = e;
		}
		sku.onFetchResult(info, error);
	}
	
	public final void restorePurchases() {
		restoreOp.begin();
	}
	
	/**
	 * Stores the transactions or the error, then fires restoredPurchases with this api as payload.
	 */
	protected final void onRestorePurchasesResult(Array<Transaction> result, Throwable error) {
		restoreOp.onResult(result, error);
		events.fireEvent(BillingApiEvent.restoredPurchases, this);
	}
	
	/**
	 * Handles debug page commands by name and ignores unknown ones. onPurchaseResult feeds a
	 * success whose transaction carries only the entered id. toggle finds a sku by its hash code
	 * and flips its ready flag.
	 */
	@Override
	public void processRequest(HttpRequest request) {
		
		String cmd = request.getCmd();

		if ("install".equals(cmd)) {
			install();
			return;
		}
		
		if ("restorePurchases".equals(cmd)) {
			restorePurchases();
			return;
		}
		
		if ("failOnPurchaseResult".equals(cmd)) {
			failOnPurchaseResult = !failOnPurchaseResult;
			return;
		}

		if ("onPurchaseResult".equals(cmd)) {
			Transaction info = new Transaction();
			info.setIdentifier(request.get("id"));
			onPurchaseResult(PurchaseResult.success, info, null);
			return;
		}
		
		if ("debug".equals(cmd)) {
			debug();
			LogFactory.getLog(Sku.class).debug();
			return;
		}
		
		if ("toggle".equals(cmd)) {
			Sku sku = LangHelper.findByHash(request.getInt("hash"), skuList);
			sku.ready.toggle();
			return;
		}
	}


	/**
	 * Renders the command buttons and operation status, then the restored transactions if any,
	 * then one row per registered sku with a toggle button keyed by its hash code.
	 */
	@Override
	public void processResponse(HttpResponse response, HtmlWriter html) {
		
		html.commandsForm("refresh", "debug", "install", "restorePurchases", "failOnPurchaseResult");
	
		html.propertyTable(
			"installOp", installOp, 
			"restoreOp", restoreOp, 
			"activeSku", activeSku, 
			"failOnPurchaseResult", failOnPurchaseResult 
		);
		
		html.form()
				.inputText("id", null)
				.submitCmd("onPurchaseResult")
			.endForm();
		
		
		Array<Transaction> restoredPurchases = restoreOp.result;
		if (restoredPurchases != null) {
			html.h3("restoredPurchases");
			
			html.tableHeader("#", 
					"id",
					"orderId",
					"purchaseTime",
					"purchaseToken",
					"signature",
					"e.content"
			);
			
			for (Transaction transaction: restoredPurchases) {
				html.tr()
					.tdRowNum()
					.td(transaction.getIdentifier())
					.td(transaction.getOrderId())
					.td(transaction.getPurchaseTime())
				;
				
				
				tdTextearea(html, transaction.toString());
				
				html.endTr();
			}
			
			html.endTable();
		}
		
		
		html.h3("skuList");
		
		html.tableHeader("#", 
				"id",
				"ready",
				"fetching", 
				"fetchError", 
				"info", 
				"purchaseResult", 
				"purchaseInfo", 
				"purchaseError", 
				"action"
		);
		
		for (Sku sku : skuList) {
			html.tr()
				.tdRowNum()
				.td(sku.id)
				.td(sku.ready)
				
				.td(sku.fetching)
				
			;

			tdTextearea(html, StringHelper.stackTrace(sku.fetchError));
			
			tdTextearea(html, sku.info);

			html.td(sku.purchaseResult);

			tdTextearea(html, sku.purchaseTransaction);
			tdTextearea(html, StringHelper.stackTrace(sku.purchaseError));

			html.td()
				.form()
					.inputHidden("hash", sku.hashCode())
					.submit("cmd", "toggle")
				.endForm()
			.endTd();
				
			html.endTr();
		}
		
		html.endTable();
	}

	void tdTextearea(HtmlWriter html, Object value) {
		html.td().textarea(null, 20, 2)
		.plain(value != null ? value.toString() : null)
		.endTextarea()
		.endTd();
	}
	
	/**
	 * Every initialized sku, in registration order. Iteration and changes from the install and sku
	 * callbacks synchronize on the array itself.
	 */
	public final Array<Sku> skuList = LangHelper.array();
	
	/**
	 * Each sku instance may register only once, compared by identity.
	 */
	void onSkuInit(Sku sku) {
		log.debugMethod();
		
		synchronized (skuList) {
			validate(!skuList.contains(sku, true));
			skuList.add(sku);
		}
	}
	
	void onSkuDestroy(Sku sku) {
		log.debugMethod("sku", sku.id);
		
		synchronized (skuList) {
			validate(skuList.contains(sku, true));
			skuList.removeValue(sku, true);
			
			// Clearing activeSku lets a new purchase start when the sku is destroyed mid-purchase.
			if (sku == activeSku) {
				activeSku = null;
			}
		}
	}
	
	

}
