// Stand-in for gdx-pay's com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling; not gdx-pay's code.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A store that takes no payment: every purchase is answered unpaid (the observer's
 * handlePurchaseError). Only a test's own call, payNextPurchase, makes the next purchase succeed;
 * that purchase stays owned until it is consumed, and consuming records its token once in
 * consumedTokens. The store lists no product information (getInformation answers UNAVAILABLE).
 * Owned purchases are kept for the whole run, as the store keeps them across app starts.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {

    /** Paid purchases not consumed yet, in the order they were made. */
    static final List<Transaction> owned = new ArrayList<Transaction>();

    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

    static boolean payNext;
    static int orders;

    private PurchaseObserver observer;
    private boolean installed;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    /**
     * Test hook: the next purchase is paid.
     */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        installed = false;
        observer = null;
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }

    @Override
    public void purchase(String identifier) {
        Transaction paid = null;
        synchronized (PurchaseManagerGoogleBilling.class) {
            if (payNext) {
                payNext = false;
                orders++;
                paid = new Transaction();
                paid.setIdentifier(identifier);
                paid.setStoreName(storeName());
                paid.setOrderId("order-" + orders);
                paid.setRequestId("token-" + orders);
                paid.setPurchaseTime(new Date());
                owned.add(paid);
            }
        }
        if (paid != null) {
            observer.handlePurchase(paid);
        } else {
            observer.handlePurchaseError(new GdxPayException("Not paid: " + identifier + " (the billing stand-in takes no payment)"));
        }
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(ownedPurchases());
    }

    /**
     * Hands every owned, not yet consumed purchase to the observer, as a purchase.
     */
    public void checkUnconsumedPurchases() {
        for (Transaction t : ownedPurchases()) {
            observer.handlePurchase(t);
        }
    }

    /**
     * Consumes the owned purchase of sku with this token; a token that is not owned (unknown or
     * already consumed) is not recorded again.
     */
    public void consume(String sku, String token) {
        synchronized (PurchaseManagerGoogleBilling.class) {
            for (Transaction t : owned) {
                if (t.getIdentifier().equals(sku) && t.getRequestId().equals(token)) {
                    owned.remove(t);
                    consumedTokens.add(token);
                    return;
                }
            }
        }
    }

    private static synchronized Transaction[] ownedPurchases() {
        return owned.toArray(new Transaction[0]);
    }
}
