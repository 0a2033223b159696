/*
 * Connects the app's activity lifecycle to a payment system through static methods. onCreate
 * builds a Payment and initialises it with the config from PaymentConfigHolder. The other methods
 * pass activity results, resume, destroy, pay and query on to that Payment. One shared listener
 * turns each outcome into a MainActivity.pr call with status 1 for success, 0 for failure and 2
 * for cancel. onCreate must run first, because every forwarding method except onPause uses the
 * static payment field, which stays null until then.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import com.android.common.SdkLog;
import com.support.checkout.Payment;
import com.support.google.PaymentConfigHolder;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;
import com.zalrovex.plane.MainActivity;

public class Cocos implements PaymentListener {
    /**
     * Public so callers such as the tests can check isReady and read prices; it is replaced on
     * each onCreate.
     */
    public static PaymentSystem payment;
    /**
     * One instance serves init and every pay and query call, so all results arrive through the
     * same callbacks.
     */
    private static final Cocos listener = new Cocos();

    public static void onCreate(Activity activity) {
        payment = new Payment();
        // payment is assigned before this block, so if payment.json fails to load or init throws,
        // the error is only logged and later calls still reach an uninitialised Payment.
        try {
            payment.init(activity, PaymentConfigHolder.load(activity), listener);
        } catch (Exception e) {
            SdkLog.log("payment init: " + e);
        }
    }

    public static void onResume(Activity activity) {
        payment.setActivity(activity);
    }

    public static void onPause() {
        SdkLog.log("onPause");
    }

    public static void onDestroy() {
        payment.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        payment.onActivityResult(requestCode, resultCode, data);
    }

    public static void pay(int billingId) {
        payment.pay(billingId, listener);
    }

    public static void query(int billingId) {
        payment.query(billingId, listener);
    }

    @Override
    public void onPaymentSuccess(int billingId) {
        MainActivity.pr(billingId, 1);
    }

    @Override
    public void onPaymentFail(int billingId) {
        MainActivity.pr(billingId, 0);
    }

    @Override
    public void onPaymentCanceled(int billingId) {
        MainActivity.pr(billingId, 2);
    }

    @Override
    public void onPaymentSystemValid() {
        SdkLog.log("payment valid");
    }

    @Override
    public void onPaymentSystemError(int code, String message) {
        SdkLog.log("payment error " + code + ": " + message);
    }

    @Override
    public void onReceiveBillPrices(String prices) {
        SdkLog.log("prices " + prices);
    }
}
