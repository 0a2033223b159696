/*
 * Parses one purchase JSON from the billing service. productId and purchaseToken are required and
 * throw JSONException when missing; orderId is optional and becomes an empty string when missing.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String itemType;
    public final String orderId;
    public final String sku;
    final String token;

    Purchase(String itemType, String json) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        this.itemType = itemType;
        orderId = purchase.optString("orderId");
        sku = purchase.getString("productId");
        token = purchase.getString("purchaseToken");
    }
}
