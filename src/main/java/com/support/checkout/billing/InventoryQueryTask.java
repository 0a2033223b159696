/*
 * Runnable that refreshes an Inventory. It queries owned purchases and SKU details through the
 * helper's bound service, first for in-app items and then for subscriptions. It then clears the
 * helper's async flag and posts the result to the listener on the given Handler's thread. Any
 * exception skips the remaining queries and sets the result to response -1001 with the exception
 * text. The inventory still holds whatever was read before the failure.
 */
package com.support.checkout.billing;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class InventoryQueryTask implements Runnable {
    final IabHelper helper;
    final List<String> iaps;
    final List<String> subs;
    final IabHelper.OnQueryInventoryFinishedListener listener;
    final Handler handler;

    public InventoryQueryTask(IabHelper helper, List<String> iaps, List<String> subs,
            IabHelper.OnQueryInventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.iaps = iaps;
        this.subs = subs;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(0, "Inventory refreshed");
        try {
            query(inventory, "inapp", iaps);
            query(inventory, "subs", subs);
        } catch (Exception e) {
            result = new IabResult(-1001, e.toString());
        }
        // Cleared before posting, so the listener may start another operation at once.
        helper.flagEndAsync();
        IabResult finalResult = result;
        handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
    }

    private void query(Inventory inventory, String itemType, List<String> skus) throws Exception {
        String packageName = helper.context.getPackageName();
        // Every owned purchase of the item type is stored, including skus that are not in the
        // requested list.
        for (String json : helper.service.getPurchases(3, packageName, itemType, null).getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            Purchase purchase = new Purchase(itemType, json);
            inventory.purchases.put(purchase.sku, purchase);
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because Bundle stores string lists only as ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        for (String json : helper.service.getSkuDetails(3, packageName, itemType, query).getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            inventory.skuDetails.put(details.sku, details);
        }
    }
}
