/*
 * Wraps the bound in-app billing service for one purchase at a time. IabServiceConnection fills
 * service and setupDone once binding succeeds. launchPurchaseFlow asks for a buy intent and starts
 * it, remembering the request code, item type and listener. handleActivityResult later matches
 * that request code and hands the listener a Purchase built from the result data. consume spends a
 * purchase token, and dispose unbinds. flagStartAsync and flagEndAsync keep async operations from
 * overlapping, and InventoryQueryTask clears the flag when it finishes.
 */
package com.support.checkout.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.common.SdkLog;
import com.android.vending.billing.IInAppBillingService;

public class IabHelper {
    public final Context context;
    public boolean debugLog;
    public boolean setupDone;
    public IabServiceConnection serviceConn;
    IInAppBillingService service;
    private boolean disposed;
    /**
     * Volatile so that a clear made on another thread is seen by the next flagStartAsync.
     */
    private volatile boolean asyncInProgress;
    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        this.context = context;
    }

    public void logDebug(String message) {
        if (debugLog)
            SdkLog.log(message);
    }

    public void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("IabHelper disposed");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("IabHelper not set up: " + operation);
    }

    /**
     * Throws while an earlier operation has not yet reached flagEndAsync, so each successful call
     * must be paired with exactly one flagEndAsync.
     */
    public void flagStartAsync(String operation) {
        if (asyncInProgress)
            throw new IllegalStateException("Operation in progress: " + operation);
        asyncInProgress = true;
    }

    void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) throws Exception {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Uses billing API version 3 and passes extraData through as the developer payload.
        Bundle buyIntent = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
        int response = buyIntent.getInt("RESPONSE_CODE");
        // A bundle without RESPONSE_CODE reads as 0 and goes ahead. Any nonzero code is reported
        // to the listener at once, and the request code, item type and listener stored by an
        // earlier purchase stay unchanged.
        if (response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy"), null);
            return;
        }
        // Stored so that handleActivityResult can recognise the reply and give the Purchase the
        // right item type.
        this.requestCode = requestCode;
        this.purchasingItemType = itemType;
        this.purchaseListener = listener;
        PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
        // The outcome comes back through the activity's onActivityResult, which must forward it to
        // handleActivityResult with the same requestCode.
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        // Results with any other request code are ignored, so the caller may forward every
        // activity result here.
        if (requestCode != this.requestCode)
            return;
        boolean ok = resultCode == Activity.RESULT_OK;
        String json = ok ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        // On RESULT_OK the response is the data's RESPONSE_CODE, defaulting to 0; any other result
        // code becomes -1005. For example, RESULT_CANCELED gives response -1005 and a null
        // purchase.
        IabResult result = new IabResult(ok ? data.getIntExtra("RESPONSE_CODE", 0) : -1005, "Purchase result");
        // A Purchase is built whenever the result was OK and carries INAPP_PURCHASE_DATA, even
        // when the response code is nonzero, so the listener must check the result first.
        // Malformed JSON throws JSONException out of this method.
        purchaseListener.onIabPurchaseFinished(result, json == null ? null : new Purchase(purchasingItemType, json));
    }

    public void consume(Purchase purchase) throws IabException {
        // Any nonzero answer from the service becomes an IabException naming the sku.
        int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
        if (response != 0)
            throw new IabException("Error " + response + " consuming " + purchase.sku);
    }

    public void dispose() {
        // Set before unbinding, so later checkNotDisposed calls throw; setupDone and service keep
        // their values.
        disposed = true;
        if (serviceConn != null)
            context.unbindService(serviceConn);
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabException extends Exception {
        IabException(String message) {
            super(message);
        }
    }
}
