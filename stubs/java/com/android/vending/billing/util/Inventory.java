/*
 * Stand-in for Inventory of Google Play's in-app billing helper (package
 * com.android.vending.billing.util, not served by any registry): what queryInventory hands back.
 * The stand-in store sells nothing, so it holds no purchase.
 */
package com.android.vending.billing.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
