/*
 * Stand-in for Purchase of Google Play's in-app billing helper (package
 * com.android.vending.billing.util, not served by any registry): a purchase read from the store's
 * INAPP_PURCHASE_DATA JSON (orderId, productId, purchaseState; state 0 is purchased).
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String orderId;
    private final String sku;
    private final int purchaseState;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
