// Stand-in for the Play Store's billing service; its Stub is the store: whoever sets up the device
// fills its prices (sku -> USD micros); it owns nothing and consumes nothing: it answers unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IInAppBillingService {
    Bundle getSkuDetails(int version, String packageName, String type, Bundle skus);
    Bundle getBuyIntent(int version, String packageName, String sku, String type, String payload);
    Bundle getPurchases(int version, String packageName, String type, String token);
    int consumePurchase(int version, String packageName, String token);

    class Stub extends Binder implements IInAppBillingService {
        public final Map<String, Long> prices = new HashMap<>();
        final Context context;

        public Stub(Context context) {
            this.context = context;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // Casts the binder directly, unlike the generated AIDL Stub, which looks up a local
            // interface and otherwise wraps the binder in a proxy.
            return (IInAppBillingService) binder;
        }

        // RESPONSE_CODE absent: 0
        protected static Bundle answer(String key, ArrayList<String> list) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(key, list);
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int version, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
                if (prices.containsKey(sku))
                    details.add("{\"productId\":\"" + sku + "\",\"price_amount_micros\":" + prices.get(sku) + ",\"price_currency_code\":\"USD\"}");
            return answer("DETAILS_LIST", details);
        }

        @Override
        public Bundle getBuyIntent(int version, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int version, String packageName, String type, String token) {
            return answer("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        }

        @Override
        public int consumePurchase(int version, String packageName, String token) {
            // Answers a nonzero code for every token, whereas the Play Store answers 0 when it
            // consumes a purchase it owns.
            return 8;
        }
    }
}
