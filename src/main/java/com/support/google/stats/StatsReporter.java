/*
 * Process-wide singleton whose methods only write checkout, event, purchase and subscription
 * records to SdkLog as space-separated text; nothing is sent anywhere else.
 */
package com.support.google.stats;

import com.android.common.SdkLog;

public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void logCheckout(String currency, boolean storePrice, float price, String sku) {
        // The message order differs from the parameter order: sku comes first, then price and
        // currency, and storePrice comes last.
        SdkLog.log("checkout " + sku + " " + price + " " + currency + " " + storePrice);
    }

    public void logEvent(String category, String action, String label, int value) {
        SdkLog.log(category + ": " + action + " " + label + " " + value);
    }

    public void logPurchase(String sku, float price, String currency) {
        SdkLog.log("purchase " + sku + " " + price + " " + currency);
    }

    public void logSubscription(String sku, String orderId, String currency, float price) {
        SdkLog.log("subscription " + sku + " " + orderId + " " + price + " " + currency);
    }
}
