/*
 * Handles the result of one purchase flow started by Payment.pay. It turns the result into a
 * listener callback, consumes in-app items through the payment's helper, logs purchase stats, and
 * clears the cached last-paid ID on every path.
 */
package com.support.checkout;

import com.android.common.SdkCache;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.Purchase;
import com.support.checkout.billing.SkuDetails;
import com.support.google.PaymentConfigHolder;
import com.support.google.payment.PaymentListener;
import com.support.google.stats.StatsReporter;

final class PurchaseCallback implements IabHelper.OnPurchaseFinishedListener {

    /**
     * Gives access to the payment's helper and inventory when the flow finishes.
     */
    final Payment payment;
    final PaymentListener listener;
    final int billingId;
    final PaymentConfigHolder.PaymentConfig.ProductItem item;

    PurchaseCallback(Payment payment, PaymentListener listener, int billingID, PaymentConfigHolder.PaymentConfig.ProductItem item) {
        this.payment = payment;
        this.listener = listener;
        this.billingId = billingID;
        this.item = item;
    }

    @Override
    public final void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        if (result.isSuccess()) {
            // Success is reported before the consume, so a consume failure does not change the
            // outcome.
            listener.onPaymentSuccess(billingId);
            if (item.inapp) {
                try {
                    payment.helper.consume(purchase);
                } catch (IabHelper.IabException e) {
                    e.printStackTrace();
                }
            }
            try {

                // Details come from the inventory loaded during init. If they are missing, the
                // exception is caught and the stats are skipped. Subscriptions are also logged
                // with their order ID.
                SkuDetails details = payment.inventory.getSkuDetails(purchase.sku);
                StatsReporter.getInstance().logPurchase(item.sku, Float.parseFloat(details.price), details.currency);
                if ("subs".equals(purchase.itemType))
                    StatsReporter.getInstance().logSubscription(item.sku, purchase.orderId, details.currency, Float.parseFloat(details.price));
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else if (result.response == -1005) {
            // user cancelled
            listener.onPaymentCanceled(billingId);
        } else if (result.response == 7) {
            // item already owned
            if (item.inapp) {
                try {
                    // This branch catches any exception from the consume, not only IabException.
                    payment.helper.consume(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An already-owned item is reported as a success, and for in-app items it is consumed
            // first.
            listener.onPaymentSuccess(billingId);
        } else {
            listener.onPaymentFail(billingId);
        }
        // Runs for every outcome, so a later query(-1) finds nothing pending.
        SdkCache.cache().deleteObject(Payment.LAST_PAID_ID);
    }
}
