/*
 * Result of an inventory query: owned purchases and SKU details, each keyed by sku, where a later
 * entry replaces an earlier one.
 */
package com.support.checkout.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
