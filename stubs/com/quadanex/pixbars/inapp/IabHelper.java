/*
 * Stand-in for the in-app billing service, which is not rebuilt here. It always answers unpaid:
 * setup and the inventory query succeed with an inventory that holds no purchase, and every
 * purchase flow fails. Answers come later, on the main looper, as the real service's do.
 */
package com.quadanex.pixbars.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean purchaseInProgress = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        failLater(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        failLater(sku, listener);
    }

    /** The purchase does not happen: the listener gets a failure once the main looper runs. */
    private void failLater(String sku, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        if (purchaseInProgress) {
            throw new IabAsyncInProgressException("Can't start purchase of " + sku + ": another purchase is in progress.");
        }
        purchaseInProgress = true;
        handler.post(new Runnable() {
            public void run() {
                purchaseInProgress = false;
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."), null);
            }
        });
    }
}
