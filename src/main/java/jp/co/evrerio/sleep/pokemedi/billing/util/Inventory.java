/*
 * Collects the store's product details and the user's purchases as they are added, and answers
 * lookups by product id. Both maps start empty and only grow; nothing is ever removed from them.
 */
package jp.co.evrerio.sleep.pokemedi.billing.util;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases of the store, keyed by product id. A purchase is keyed by
 * its first product.
 */
public class Inventory {
    private final Map<String, ProductDetails> mSkuMap = new HashMap<String, ProductDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public ProductDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a copy of the keys, so changing the list leaves the inventory unchanged.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public void addSkuDetails(ProductDetails d) {
        mSkuMap.put(d.getProductId(), d);
    }

    public void addPurchase(Purchase p) {
        // A later purchase with the same first product replaces the earlier one; the other
        // products of a multi-product purchase do not become keys.
        mPurchaseMap.put(p.getProducts().get(0), p);
    }
}
