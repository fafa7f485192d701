/*
 * Wraps the static InAppBillingService calls in two asynchronous operations, an inventory query
 * and a purchase, guarded by one busy flag. flagStartAsync claims the flag and throws
 * IabAsyncInProgressException while another operation holds it. flagEndAsync frees it on the main
 * thread just before the listener runs. An inventory query works on a new background thread, while
 * a purchase calls the service on the caller's thread and only posts its result. Results reach
 * listeners as an IabResult together with an Inventory or a Purchase.
 */
package com.garmevex.roby.tools.iabhelpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs in-app billing operations one at a time against the store's billing service, and hands
 * their results back on the main thread.
 */
public class IabHelper {
    /**
     * The response codes named here; getResponseDesc turns any other code into "Unknown response "
     * followed by the number.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the operation in progress, or null when idle; it is only read and written inside the
     * synchronized flag methods.
     */
    private String mAsyncOperation;

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            default: return "Unknown response " + code;
        }
    }

    /**
     * Synchronized so that two threads cannot both find the flag null and both start; the message
     * names both operations.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Puts each sku the service reports as purchased into the inventory with its payload. When
     * querySkuDetails is true, it also asks for the details of those skus plus both extra lists,
     * either of which may be null. The listener's result is built with BILLING_RESPONSE_RESULT_OK.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                for (String sku : InAppBillingService.getPurchases())
                    inv.mPurchaseMap.put(sku, new Purchase(sku, InAppBillingService.getDeveloperPayload(sku)));
                if (querySkuDetails) {
                    // A sku that is both owned and in an extra list appears twice here, so its
                    // details are fetched twice and the later put replaces the earlier one.
                    List<String> skus = new ArrayList<>(inv.mPurchaseMap.keySet());
                    if (moreItemSkus != null)
                        skus.addAll(moreItemSkus);
                    if (moreSubsSkus != null)
                        skus.addAll(moreSubsSkus);
                    for (String sku : skus) {
                        String[] details = InAppBillingService.getSkuDetails(sku);
                        // A null answer leaves the sku out of the details map; otherwise element 0
                        // is read as the title and element 1 as the price.
                        if (details != null)
                            inv.mSkuMap.put(sku, new SkuDetails(sku, details[0], details[1]));
                    }
                }
                // The result is posted to the main looper, so the flag is released and the
                // listener is called on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is freed before the listener is called, so the listener can
                        // start the next operation at once.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocks the calling thread while InAppBillingService.purchase runs; only the delivery of the
     * result is deferred to the main thread.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   final String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        final int response = InAppBillingService.purchase(sku, extraData);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                // Any other code, e.g. 1 for a user cancel, gives a failure result with a null
                // Purchase; a success carries extraData as the purchase's developer payload.
                if (response == BILLING_RESPONSE_RESULT_OK)
                    listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(sku, extraData));
                else
                    listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            }
        });
    }
}
