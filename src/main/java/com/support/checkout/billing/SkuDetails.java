/*
 * Parses one SKU-details JSON into sku, price string and currency code.
 */
package com.support.checkout.billing;

import com.support.google.payment.PaymentSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails implements PaymentSystem.SkuInfo {
    final String sku;
    public final String price;
    public final String currency;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        sku = details.getString("productId");
        // Micros are divided by one million as a double, so 990000 becomes "0.99", while 1000000
        // becomes "1.0".
        price = String.valueOf(details.getLong("price_amount_micros") / 1e6);
        currency = details.getString("price_currency_code");
    }
}
