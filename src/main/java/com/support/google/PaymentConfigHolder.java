/*
 * Reads the payment.json asset into a PaymentConfig: a required publicKey and a products object
 * whose keys are product ids, each mapping to a sku, an inapp flag and a price. A missing asset, a
 * missing field or a wrong type throws, so the caller never gets a partial config.
 */
package com.support.google;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class PaymentConfigHolder {

    public static PaymentConfig load(Context context) throws Exception {
        // The \\A delimiter makes Scanner return the whole stream as one token; an empty file
        // makes next() throw.
        JSONObject json = new JSONObject(new Scanner(context.getAssets().open("payment.json")).useDelimiter("\\A").next());
        PaymentConfig config = new PaymentConfig();
        config.publicKey = json.getString("publicKey");
        JSONObject products = json.getJSONObject("products");
        for (Iterator<String> ids = products.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject product = products.getJSONObject(id);
            PaymentConfig.ProductItem item = new PaymentConfig.ProductItem();
            item.sku = product.getString("sku");
            item.inapp = product.getBoolean("inapp");
            // Stored as a float; the tests turn it back into micros with Math.round(price * 1e6).
            item.price = (float) product.getDouble("price");
            config.products.put(id, item);
        }
        return config;
    }

    public static class PaymentConfig {
        public String publicKey;
        public final Map<String, ProductItem> products = new HashMap<>();

        public static class ProductItem {
            public String sku;
            public boolean inapp;
            public float price;
        }
    }
}
