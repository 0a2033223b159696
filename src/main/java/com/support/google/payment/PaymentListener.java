/*
 * Callbacks through which a PaymentSystem reports purchase outcomes per billing id, system
 * readiness or errors, and a prices string.
 */
package com.support.google.payment;

public interface PaymentListener {
    void onPaymentSuccess(int billingId);
    void onPaymentFail(int billingId);
    void onPaymentCanceled(int billingId);
    void onPaymentSystemValid();
    void onPaymentSystemError(int code, String message);
    void onReceiveBillPrices(String prices);
}
