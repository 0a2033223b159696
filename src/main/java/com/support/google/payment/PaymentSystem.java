/*
 * Contract for a store backend addressed by integer billing ids. It is initialised with an
 * activity, config and listener, and receives activity results and lifecycle events. Callers then
 * pay, query, or read prices and SkuInfo once isReady is true.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.PaymentConfigHolder;

public interface PaymentSystem {

    interface SkuInfo {
    }

    void init(Activity activity, PaymentConfigHolder.PaymentConfig config, PaymentListener listener);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
    void pay(int billingID, PaymentListener listener);
    void query(int billingID, PaymentListener listener);
    void setActivity(Activity activity);
    String getPrices();
    boolean isReady();
    SkuInfo getSkuInfo(int billingID);
}
