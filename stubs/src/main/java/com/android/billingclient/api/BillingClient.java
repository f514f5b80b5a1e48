/*
 * Stand-in (stubs/) for the Google Play Billing Library class of the same name
 * (com.android.billingclient:billing); not rebuilt: a plain stand-in that answers unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A client that connects at once and answers on the main thread: product details for each id asked
 * (see ProductDetails), no purchases, and a purchase flow that the user cancels. Only a test's own
 * call (addPurchase) gives it a purchase; nothing in the app can.
 */
public class BillingClient {
    private static final List<Purchase> sInappPurchases = Collections.synchronizedList(new ArrayList<>());
    private static final List<Purchase> sSubsPurchases = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store then reports this purchase of the given product type (ProductType). */
    public static void addPurchase(String productType, Purchase purchase) {
        (ProductType.SUBS.equals(productType) ? sSubsPurchases : sInappPurchases).add(purchase);
    }

    /** For tests only: forgets every purchase added. */
    public static void clearPurchases() {
        sInappPurchases.clear();
        sSubsPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK),
                new QueryProductDetailsResult(details)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases;
        List<Purchase> held = ProductType.SUBS.equals(params.productType) ? sSubsPurchases : sInappPurchases;
        synchronized (held) {
            purchases = new ArrayList<>(held);
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    /** The flow is shown and cancelled: the listener hears USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (List<Purchase> held : List.of(sInappPurchases, sSubsPurchases)) {
            synchronized (held) {
                for (Purchase purchase : held) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.setAcknowledged();
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        final BillingResult billingResult = result(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
