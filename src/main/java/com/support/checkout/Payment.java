/*
 * Builds the payment system on top of an IabHelper. init binds to the Play Store billing service.
 * When setup succeeds, it sorts the configured products into in-app and subscription SKUs, queries
 * the inventory on a background thread, and records the prices. pay starts a purchase flow with a
 * PurchaseCallback and stores the billing ID in SdkCache under LAST_PAID_ID. query later checks
 * the inventory's purchases for an ID, or for that cached one. The helper and the inventory are
 * shared with PurchaseCallback. Prices, readiness and the inventory stay empty until init's query
 * completes.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.SparseArray;

import com.android.common.SdkCache;
import com.android.common.SdkLog;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.IabServiceConnection;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.InventoryQueryTask;
import com.support.checkout.billing.SkuDetails;
import com.support.google.PaymentConfigHolder;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;
import com.support.google.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Payment implements PaymentSystem {

    /**
     * pay stores the started billing ID under this cache key. query(-1) reads it, and both query
     * and PurchaseCallback delete it.
     */
    static final String LAST_PAID_ID = "__LAST_PAID_ID__";
    /**
     * Package-private so that PurchaseCallback can consume purchases through the same helper.
     */
    IabHelper helper;
    private PaymentConfigHolder.PaymentConfig config;
    /**
     * Assigned only from init's inventory result, whether or not that query succeeded. It stays
     * null until then, and query and PurchaseCallback read it.
     */
    Inventory inventory;
    private WeakReference<Activity> activityRef;

    /**
     * Becomes true only after a successful inventory query; isReady reports this flag.
     */
    private boolean inventoryLoaded;
    /**
     * A JSON object of prices keyed by billing ID string, plus one "currency" field. It stays "{}"
     * until prices load.
     */
    private String priceJson = "{}";
    /**
     * SkuDetails keyed by the integer billing ID, which is parsed from the product map's key.
     */
    private SparseArray<SkuDetails> priceInfos = new SparseArray<>();

    @Override
    public void init(final Activity activity, final PaymentConfigHolder.PaymentConfig config, final PaymentListener listener) {

        // The listener is checked first, because every outcome below, including failures, is
        // reported through it.
        if (listener == null)
            throw new RuntimeException("pay listener is empty");
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
        // The helper gets the application context. That context is later used to find and bind the
        // billing service.
        this.helper = new IabHelper(activity.getApplicationContext(), config.publicKey);
        this.helper.checkNotDisposed();
        this.helper.debugLog = SdkLog.debug();
        // On a successful setup this builds the SKU lists and starts the inventory query. On
        // failure it forwards the result's response code and message.
        IabHelper.OnSetupFinishedListener setupFinishedListener = new IabHelper.OnSetupFinishedListener() {
            @Override
            public final void onIabSetupFinished(final IabResult iabResult) {
                if (iabResult.isSuccess()) {
                    try {
                        final List<String> iaps = new ArrayList<>();
                        final List<String> subs = new ArrayList<>();
                        // Each configured product lands in exactly one list: iaps when inapp is
                        // true, subs otherwise.
                        for (Map.Entry<String, PaymentConfigHolder.PaymentConfig.ProductItem> entry : config.products.entrySet()) {
                            PaymentConfigHolder.PaymentConfig.ProductItem item = entry.getValue();
                            if (item.inapp)
                                iaps.add(item.sku);
                            else subs.add(item.sku);
                        }
                        IabHelper.OnQueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.OnQueryInventoryFinishedListener() {
                            @Override
                            public final void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                inventory = inv;
                                if (result.isSuccess()) {
                                    inventoryLoaded = true;
                                    JSONObject jsonObject = new JSONObject();
                                    // For example, product key "12" with details price p and
                                    // currency c adds "12": p and "currency": c, and stores
                                    // priceInfos[12]. Each product found overwrites "currency", so
                                    // the last one wins. With a non-numeric key, parseInt throws
                                    // after the JSON put, so the price appears in priceJson but
                                    // not in priceInfos.
                                    for (Map.Entry<String, PaymentConfigHolder.PaymentConfig.ProductItem> entry : config.products.entrySet()) {
                                        PaymentConfigHolder.PaymentConfig.ProductItem item = entry.getValue();
                                        try {
                                            SkuDetails info = inv.getSkuDetails(item.sku);
                                            if (info != null) {
                                                jsonObject.put("currency", info.currency);
                                                jsonObject.put(entry.getKey(), info.price);
                                                priceInfos.put(Integer.parseInt(entry.getKey()), info);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    priceJson = jsonObject.toString();

                                    // Validity is reported before the prices, and both calls come
                                    // after priceJson has been set.
                                    listener.onPaymentSystemValid();
                                    listener.onReceiveBillPrices(priceJson);
                                } else
                                    listener.onPaymentSystemError(result.response, result.message);
                            }
                        };
                        // A Handler created with no arguments is bound to the current thread's
                        // Looper. The query result is therefore delivered on the thread that ran
                        // this setup callback.
                        Handler handler = new Handler();
                        // query the inventory on a background thread, results are posted back through the handler
                        helper.checkNotDisposed();
                        // These checks run on the calling thread. A disposed or unready helper
                        // throws into the catch below, and the thread is never started.
                        helper.checkSetupDone("queryInventory");
                        helper.flagStartAsync("refresh inventory");
                        new Thread(new InventoryQueryTask(helper, iaps, subs, queryInventoryFinishedListener, handler)).start();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        // The exception's hash code is passed as the error code, so it is not a
                        // billing response code.
                        listener.onPaymentSystemError(e.hashCode(), e.getMessage());
                    }
                } else
                    listener.onPaymentSystemError(iabResult.response, iabResult.message);
            }
        };

        // bind to the Play Store billing service
        helper.checkNotDisposed();
        if (helper.setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        helper.logDebug("Starting in-app billing setup.");
        // The connection carries the setup listener, which runs when the binding completes.
        helper.serviceConn = new IabServiceConnection(helper, setupFinishedListener);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The service is bound only if the Play Store package resolves the billing intent.
        // Otherwise the same listener reports failure synchronously, before init returns.
        List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            helper.context.bindService(intent, helper.serviceConn, Context.BIND_AUTO_CREATE);
        } else {
            // 3: billing unavailable
            setupFinishedListener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Any exception from the helper, including one raised when init never ran, is printed
            // and dropped.
            helper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            helper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(final int billingID, final PaymentListener listener) {
        try {
            // The product is looked up by the billing ID as a string. An unknown ID gives a null
            // item, which throws below into the outer catch and leads to onPaymentFail.
            PaymentConfigHolder.PaymentConfig.ProductItem item = config.products.get(String.valueOf(billingID));
            try {
                // With stored details, the checkout is logged with the store's currency and parsed
                // price and the flag true. Otherwise it is logged as USD with the configured price
                // and false. A failure here does not stop the purchase.
                SkuDetails skuDetails = priceInfos.get(billingID);
                if (skuDetails != null)
                    StatsReporter.getInstance().logCheckout(skuDetails.currency, true, Float.parseFloat(skuDetails.price), item.sku);
                else
                    StatsReporter.getInstance().logCheckout("USD", false, item.price, item.sku);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // The weak reference may have been cleared. setActivity replaces it.
            final Activity activity = activityRef.get();
            if (activity == null) throw new RuntimeException("activity is null");

            SdkLog.log("Payment#checkout launch... " + billingID);
            PurchaseCallback purchaseCallback = new PurchaseCallback(this, listener, billingID, item);
            // In-app items and subscriptions use different item types and different request codes.
            if (item.inapp)
                helper.launchPurchaseFlow(activity, item.sku, "inapp", 44975, purchaseCallback, "");
            else
                helper.launchPurchaseFlow(activity, item.sku, "subs", 44976, purchaseCallback, "");

            // Saved only after the flow has launched without throwing, so that query(-1) can
            // resolve it later.
            SdkCache.cache().saveObject(LAST_PAID_ID, billingID);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Payment#checkout error: " + e.getMessage() + " \nbill: " + billingID);
            // The listener may be null here, so failure is reported only when one was given.
            if (listener != null)
                listener.onPaymentFail(billingID);
        }
    }

    @Override
    public void query(int billingID, final PaymentListener listener) {
        try {
            // -1 means: check the last purchase that was started
            boolean checkLast = billingID == -1;
            if (checkLast) {
                // In last-purchase mode the ID comes from the cache. A cached -1, or no entry,
                // means nothing is pending and is reported as failure with -1.
                billingID = SdkCache.cache().getInt(LAST_PAID_ID, -1);
                if (billingID == -1) {
                    listener.onPaymentFail(-1);
                    return;
                }
            }

            PaymentConfigHolder.PaymentConfig.ProductItem item = config.products.get(String.valueOf(billingID));
            // Only the inventory captured during init is checked.
            if (inventory.purchases.containsKey(item.sku)) {
                // Consumable in-app purchases are consumed so they can be bought again. A failed
                // consume still counts as success.
                if (item.inapp) {
                    try {
                        helper.consume(inventory.purchases.get(item.sku));
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                listener.onPaymentSuccess(billingID);
            } else {
                listener.onPaymentFail(billingID);
            }
            // The pending entry is removed only in last-purchase mode, after the result has been
            // reported. An exception earlier leaves it in place.
            if (checkLast) {
                SdkCache.cache().deleteObject(LAST_PAID_ID);
                StatsReporter.getInstance().logEvent("payment", "query last paid id", String.valueOf(billingID), 1);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown product or a missing inventory, is reported with the
            // billing ID, which may be the cached one.
            listener.onPaymentFail(billingID);
        }
    }


    @Override
    public void setActivity(Activity activity) {
        // Replaces the reference that pay uses to launch purchase flows.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public String getPrices() {
        return priceJson;
    }

    @Override
    public boolean isReady() {
        return inventoryLoaded;
    }

    @Override
    public SkuInfo getSkuInfo(final int billingID) {
        try {
            // Returns null when no details were stored for that ID.
            return priceInfos.get(billingID);
        } catch (Exception | Error e) {
        }
        return null;
    }
}
