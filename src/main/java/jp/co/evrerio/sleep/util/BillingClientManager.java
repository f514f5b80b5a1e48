/*
 * Wraps a Play Billing client for premium subscriptions, one-time products and a fixed one-time
 * product id, reaching its context only through a weak reference. prepareBillingClient connects
 * the client and, on the first successful connect, caches formatted prices and billing periods on
 * the BaseApplication object. The billing* methods check the account through ApiManager, query
 * product details and launch the billing flow. The shared PurchasesUpdatedListener acknowledges
 * each new purchase and hands premium ones to purchasePremiumComplete, which records premium state
 * and analytics and then calls setBilling to register the purchase with the server. Results reach
 * the caller through the single pending mParchaseResponseHandler, which fires once and is then
 * cleared, so prepareBillingClient must have produced a ready client before most other calls do
 * anything.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import okhttp3.ResponseBody;

import org.joda.time.Period;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance owns one BillingClient and at most one pending response handler; several
 * asynchronous flows (connect, query, purchase update, acknowledge, server call) pass results back
 * into the same fields, so callers should not start a second purchase or restore while one is
 * still waiting for its result.
 */
public class BillingClientManager {
    /**
     * Every entry point and most callbacks read this reference and return early when it has been
     * cleared; in that case the caller's callback is never invoked, so a flow started from a
     * finished screen ends silently.
     */
    private WeakReference<Context> mWContext;
    /**
     * Null until the first prepareBillingClient call builds it, and set back to null only by
     * endConnection; the ready check (isReady) rather than null-ness decides whether
     * prepareBillingClient reuses it or builds a new one.
     */
    private BillingClient mBillingClient;
    /**
     * Single slot for the caller waiting on a purchase or restore result; onHandler and
     * onHandlerSound deliver to it and clear it, so each stored handler is called at most once
     * through those paths, while restorePremiumPurchase and the three-argument setBilling refuse
     * to start when it is already occupied.
     */
    private IParchaseResponse mParchaseResponseHandler;
    /**
     * Copied from BaseApplication at the start of billingPremium and reused by
     * purchasePremiumComplete. The value modulo 100 indexes CommonConsts.BILLING_TAP_POINT_NAMES
     * and the hundreds digit chooses a suffix: for 203, index 3 is used and the branch for 2
     * appends its suffix; for 0, index 0 is used with no suffix.
     */
    private int analyticsBillingRoteType;

    /**
     * Only stores the context; no connection is opened here, so prepareBillingClient has to be
     * called before the query and purchase methods can do any work.
     */
    public BillingClientManager(Context context) {
        mWContext = new WeakReference<>(context);
    }

    /**
     * Shorthand for outcomes that carry no purchase, such as cancel (1), failure (2 or -1) or the
     * server code 60002.
     */
    private void onHandler(int ret){
        onHandler(ret, null);
    }

    /**
     * Delivers the list-based result used for products other than the premium subscriptions and
     * clears the slot, so a second update for the same flow finds no handler; unlike onHandler
     * there is no toast or broadcast fallback when the slot is empty.
     */
    private void onHandlerSound(int ret, List<Purchase> purchases){
        if(mParchaseResponseHandler != null) {
            mParchaseResponseHandler.onResponseSound(ret, purchases);
            mParchaseResponseHandler = null;
        }
    }

    /**
     * Routes a single-purchase outcome: a pending handler receives it and is cleared. With no
     * handler, only an OK result produces a visible effect, a toast plus a broadcast with a fixed
     * action string that other components can listen for; any other code is dropped without
     * notice.
     */
    private void onHandler(int ret, Purchase purchase){
        if(mParchaseResponseHandler != null) {
            mParchaseResponseHandler.onResponse(ret, purchase);
            mParchaseResponseHandler = null;
        } else {
            if(ret == BillingClient.BillingResponseCode.OK && mWContext.get() != null) {
                showToast(mWContext.get());
                Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
                mWContext.get().sendBroadcast(intent);
            }
        }
    }

    /**
     * Static so code without a manager instance can show the same restore-complete message that
     * onHandler uses for background completions.
     */
    public static void showToast(Context context) {
        ToastUtil.showToast(context, R.string.premium_restore_complete);
    }

    /**
     * Shows the result of a billing or restore step as a non-cancelable alert and, depending on
     * the close flag and the host, dismisses a parent fragment or finishes the activity when OK is
     * pressed.
     */
    public static class BiilingResponseDialogFragment extends DialogFragment {
        /**
         * Activity-hosted variant that closes the host on OK; the next method is the same but
         * leaves the screen open.
         */
        public static void showDialog(FragmentActivity activity, int code){
            showDialog(activity.getSupportFragmentManager(), code, true);
        }
        public static void showDialogNotClose(FragmentActivity activity, int code){
            showDialog(activity.getSupportFragmentManager(), code, false);
        }

        /**
         * Fragment-hosted variant: the dialog lives in the fragment's child manager, so
         * getParentFragment in the OK handler returns this fragment and it is closed instead of
         * the activity.
         */
        public static void showDialog(Fragment fragment, int code){
            showDialog(fragment.getChildFragmentManager(), code, true);
        }

        /**
         * Uses the class name as the fragment tag, and showNow commits synchronously, so a second
         * call made right after this one already finds the first dialog and returns; repeated
         * results therefore never stack more than one dialog per fragment manager.
         */
        public static void showDialog(FragmentManager fm, int code, boolean close){
            BiilingResponseDialogFragment tmp = (BiilingResponseDialogFragment) fm.findFragmentByTag(BiilingResponseDialogFragment.class.getName());
            if(tmp != null) return;
            BiilingResponseDialogFragment fragment = new BiilingResponseDialogFragment();
            Bundle bundle = new Bundle();
            // Code and flag go into the arguments bundle so they survive recreation of the
            // fragment; onCreateDialog reads them back instead of using fields.
            bundle.putInt("code", code);
            bundle.putBoolean("close", close);
            fragment.setArguments(bundle);
            fragment.showNow(fm, BiilingResponseDialogFragment.class.getName());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Message choice by code: 60002 shows the fraud-error text, 3 the already-completed
            // text, 4 the restore-complete text, and every other code, including 0, 1, 2 and -1,
            // falls through to the generic billing-complete text.
            int code = getArguments().getInt("code");
            boolean close = getArguments().getBoolean("close");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if(code == 60002) {
                builder.setMessage(R.string.premium_billing_fraud_error);
            } else if(code == 3) {
                builder.setMessage(R.string.premium_billing_completed);
            } else if(code == 4) {
                builder.setMessage(R.string.premium_restore_complete);
            } else {
                builder.setMessage(R.string.premium_billing_complete);
            }

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With close false the OK button only lets the dialog dismiss itself, leaving
                    // the host screen in place.
                    if (close) {
                        Fragment parent = getParentFragment();
                        if (parent != null) {
                            // A DialogFragment parent is dismissed through its own API; any other
                            // parent is removed with a fragment transaction.
                            if(parent instanceof DialogFragment) {
                                ((DialogFragment) parent).dismiss();
                            } else {
                                getFragmentManager().beginTransaction().remove(parent).commit();
                            }
                        } else {
                            // Without a parent fragment the activity is the host: code 4 keeps it
                            // open, code 0 finishes it with RESULT_OK so the opener can tell
                            // success apart, and any other code finishes it without setting a
                            // result.
                            if(code != 4) {
                                if (code == 0) getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
            return builder.create();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Applied once the activity exists so back presses and outside touches cannot dismiss
            // the dialog; the OK button is the only way out, which guarantees its close logic
            // runs.
            setCancelable(false);
        }
    }

    /**
     * Called with true once the client is connected and the price fields on BaseApplication have
     * been filled or were already present, and false when connection setup or the product query
     * fails.
     */
    public interface IPrepareBillingClinetResponse {
        void onResponse(Boolean success);
    }

    /**
     * Has two paths. With a ready client it only loads prices if they are still missing; otherwise
     * it builds a new client, installs the purchase listener and connects, loading prices inside
     * the setup callback. In both paths the response is called asynchronously, except for the
     * immediate true when prices are cached.
     */
    public void prepareBillingClient(final IPrepareBillingClinetResponse response) {
        // Returns without calling response when the context has been collected, so callers waiting
        // on the callback never hear back in that case.
        if(mWContext.get() == null) return;
        Context context = mWContext.get();
        if(mBillingClient != null && mBillingClient.isReady()){
            // premiumPrice serves as the marker that prices were loaded; once any offer has set
            // it, later calls skip the network query and answer true at once even if other price
            // fields stayed null.
            if(((BaseApplication)context.getApplicationContext()).premiumPrice == null){
                // queryProductDetailsAsync is already asynchronous, so the thread only issues the
                // request; the listener below writes the BaseApplication fields and calls response
                // from whatever thread the library uses.
                new Thread(){
                    @Override
                    public void run() {
                        // All three subscription product ids are requested in one SUBS query so a
                        // single response fills every cached price field.
                        final ImmutableList productList = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build());

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();

                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                // The details list is read before the response code is checked; it
                                // is only walked on OK.
                                final List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if(mWContext.get() == null) return;
                                    Context context = mWContext.get();
                                    for(ProductDetails productDetail : skuDetailsList){
                                        List<ProductDetails.SubscriptionOfferDetails > subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
                                        // For the yearly product only offers on base plan "p1y"
                                        // count. In the "freetrial" offer each zero-price phase
                                        // sets freeTrialPeriod and each paid phase sets
                                        // premiumPrice; for phases [0 micros "P1W", paid "P1Y"]
                                        // the trial becomes one week and premiumPrice the yearly
                                        // formatted price.
                                        if(productDetail.getProductId().equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)){
                                            for(ProductDetails.SubscriptionOfferDetails offerDetail : subscriptionOfferDetails){
                                                if(offerDetail.getBasePlanId().equals("p1y")) {
                                                    if ("freetrial".equals(offerDetail.getOfferId())) {
                                                        List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                            if (pricingPhase.getPriceAmountMicros() == 0) {
                                                                ((BaseApplication) context.getApplicationContext()).freeTrialPeriod = getFreeTrialPeriod(context, pricingPhase.getBillingPeriod());
                                                            } else {
                                                                ((BaseApplication) context.getApplicationContext()).premiumPrice =  (pricingPhase.getFormattedPrice());
                                                            }
                                                        }
                                                    } else {
                                                        // Any other offer on the same base plan, including
                                                        // the plain base plan, writes each phase's price
                                                        // into premiumPrice, so the last phase of the last
                                                        // matching offer in the list decides the final
                                                        // value, and it can overwrite the price set by the
                                                        // "freetrial" offer.
                                                        List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                            ((BaseApplication) context.getApplicationContext()).premiumPrice = (pricingPhase.getFormattedPrice());
                                                        }
                                                    }
                                                }
                                            }
                                        } else if(productDetail.getProductId().equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
                                            for(ProductDetails.SubscriptionOfferDetails offerDetail : subscriptionOfferDetails){
                                                if(offerDetail.getBasePlanId().equals("p1y")) {
                                                    // In the "freetrial-half" offer pos counts phases:
                                                    // the phase at position 1 sets premiumPrice_H and
                                                    // discountPeriod, and every other position sets
                                                    // premiumCampaignPrice. For phases [free "P1W",
                                                    // discounted "P1Y", full "P1Y"],
                                                    // freeTrialPeriodCampaign becomes one week, pos 1
                                                    // gives the discounted price and period, and pos 2
                                                    // leaves the full price in premiumCampaignPrice.
                                                    if ("freetrial-half".equals(offerDetail.getOfferId())) {
                                                        List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                        int pos = 0;
                                                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                            if (pricingPhase.getPriceAmountMicros() == 0) {
                                                                ((BaseApplication) context.getApplicationContext()).freeTrialPeriodCampaign = getFreeTrialPeriod(context, pricingPhase.getBillingPeriod());
                                                            }
                                                            if(pos == 1) {
                                                                ((BaseApplication) context.getApplicationContext()).premiumPrice_H = (pricingPhase.getFormattedPrice());
                                                                ((BaseApplication) context.getApplicationContext()).discountPeriod = (getFreeTrialPeriod(context, pricingPhase.getBillingPeriod()));
                                                            } else {
                                                                ((BaseApplication) context.getApplicationContext()).premiumCampaignPrice =  (pricingPhase.getFormattedPrice());
                                                            }
                                                            // Incremented after both checks so position 0 is the
                                                            // first phase and position 1 the second.
                                                            pos++;
                                                        }
                                                    } else {
                                                        // Other offers on "p1y" for the campaign product
                                                        // overwrite premiumCampaignPrice with each phase in
                                                        // turn, so the last phase of the last such offer is
                                                        // what remains.
                                                        List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                ((BaseApplication) context.getApplicationContext()).premiumCampaignPrice = (pricingPhase.getFormattedPrice());
                                                        }
                                                    }
                                                }

                                            }
                                        } else if(productDetail.getProductId().equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                            // The monthly product reads only its first offer and
                                            // stops at the first phase with a non-zero price, so a
                                            // free or zero-price intro phase is skipped; an empty
                                            // offer list leaves premiumMonthlyPrice untouched.
                                            if(subscriptionOfferDetails.size() != 0) {
                                                ProductDetails.SubscriptionOfferDetails offerDetail = subscriptionOfferDetails.get(0);
                                                List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                    if (pricingPhase.getPriceAmountMicros() != 0) {
                                                        ((BaseApplication) context.getApplicationContext()).premiumMonthlyPrice = (pricingPhase.getFormattedPrice());
                                                        break;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // True is reported after the walk even when some products or
                                    // offers were absent and their fields stayed null; callers
                                    // must handle null price fields themselves.
                                    response.onResponse(true);
                                } else {
                                    response.onResponse(false);
                                }
                            }
                        });
                    }
                }.start();
            } else {
                response.onResponse(true);
            }
        } else {
            // Reached when no client exists or the existing one is not ready; the new client
            // replaces the field, and pending purchases are enabled for one-time products and
            // prepaid plans.
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts().enablePrepaidPlans().build())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> list) {
                            int responseCode = billingResult.getResponseCode();
                            // Only OK with a non-null list is processed per purchase; OK with a
                            // null list is treated like any other failure below and reported as 2.
                            if( responseCode == BillingClient.BillingResponseCode.OK && list != null){
                                if(mWContext.get() == null) return;
                                for(Purchase purchase : list) {
                                    // Only the first product id of each purchase is checked, so
                                    // each purchase is treated as a single-product purchase.
                                    final String product = purchase.getProducts().get(0);
                                    if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // acknowledgePurchase returns true when an acknowledge
                                        // request was sent, in which case the outcome arrives in
                                        // the listener below, and false when the purchase was
                                        // already acknowledged, in which case the listener is
                                        // never called and the block after it handles the
                                        // purchase.
                                        boolean isDelecation = acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                int responseCode = billingResult.getResponseCode();
                                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                    // A newly acknowledged premium subscription goes
                                                    // through the first-time completion path, which logs
                                                    // analytics and then registers with the server, so
                                                    // the handler hears the server result rather than
                                                    // the billing result.
                                                    if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
                                                        purchasePremiumComplete(purchase);
                                                    }
                                                    else if(product.equals("jp.co.evrerio.jukusui.playpass")) {
                                                        // The fixed one-time product id is reported straight
                                                        // to the handler with code 1 and the purchase,
                                                        // without touching local premium state or the server
                                                        // here.
                                                        onHandler(1, purchase);
                                                    }
                                                    else {
                                                        // Any other product is reported through the sound
                                                        // handler with the whole update list.
                                                        onHandlerSound(responseCode, list);
                                                    }
                                                } else {
                                                    // A failed acknowledge is reported as 2, to the
                                                    // single-purchase handler for premium ids and to the
                                                    // sound handler otherwise.
                                                    if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
                                                        onHandler(2, purchase);
                                                    } else {
                                                        onHandlerSound(2, list);
                                                    }
                                                }
                                            }
                                        });
                                        // An already acknowledged premium purchase is completed
                                        // without the first-time analytics; the fixed one-time
                                        // product id falls into the sound path here, unlike the
                                        // acknowledged case above.
                                        if(!isDelecation) {
                                            if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                                purchasePremiumComplete(purchase, false);
                                            }
                                            else {
                                                onHandlerSound(responseCode, list);
                                            }
                                        }
                                    } else {
                                        // This branch handles purchases that are not in the
                                        // PURCHASED state, such as pending ones; responseCode is
                                        // always OK here, so the handler receives 0, and with no
                                        // handler set onHandler shows the toast and sends the
                                        // broadcast.
                                        if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                            onHandler(responseCode, purchase);
                                        }
                                        else if(product.equals("jp.co.evrerio.jukusui.playpass")){
                                            onHandler(responseCode, purchase);
                                        }
                                        else {
                                            onHandlerSound(responseCode, list);
                                        }
                                    }
                                }
                            } else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                                // User cancel maps to 1, the same code used above for a
                                // successfully acknowledged fixed one-time product, so handlers
                                // must use the purchase argument to tell them apart.
                                onHandler(1);
                            } else {
                                onHandler(2);
                            }
                        }
                    }).build();
            // Connection is asynchronous; callers only learn the outcome through response from
            // onBillingSetupFinished.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The field is null here only if endConnection ran before setup finished; that
                    // case reports false so the caller does not wait forever.
                    if (mBillingClient == null) {
                        response.onResponse(false);
                        return;
                    }
                    // Unlike the null-client case above, a collected context returns without
                    // calling response.
                    if(mWContext.get() == null) return;
                    Context context = mWContext.get();
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        final ImmutableList productList = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build());

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();
                        // Same price-loaded marker as the ready path: a reconnect after prices
                        // were cached answers true without querying.
                        if(((BaseApplication) context.getApplicationContext()).premiumPrice == null ) {
                            new Thread() {
                                @Override
                                public void run() {
                                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                        @Override
                                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                            final List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                if(mWContext.get() == null) return;
                                                Context context = mWContext.get();
                                                // Same parsing rules as the ready path above: "p1y"
                                                // base plan only, "freetrial" and "freetrial-half"
                                                // offers split free and paid phases, and the monthly
                                                // product takes its first non-zero phase.
                                                for(ProductDetails productDetail : skuDetailsList){
                                                    List<ProductDetails.SubscriptionOfferDetails > subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
                                                    if(productDetail.getProductId().equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)){
                                                        for(ProductDetails.SubscriptionOfferDetails offerDetail : subscriptionOfferDetails){
                                                            if(offerDetail.getBasePlanId().equals("p1y")) {
                                                                if ("freetrial".equals(offerDetail.getOfferId())) {
                                                                    List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                        if (pricingPhase.getPriceAmountMicros() == 0) {
                                                                            ((BaseApplication) context.getApplicationContext()).freeTrialPeriod = getFreeTrialPeriod(context, pricingPhase.getBillingPeriod());
                                                                        } else {
                                                                            ((BaseApplication) context.getApplicationContext()).premiumPrice =  (pricingPhase.getFormattedPrice());
                                                                        }
                                                                    }
                                                                } else {
                                                                    List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                        ((BaseApplication) context.getApplicationContext()).premiumPrice = (pricingPhase.getFormattedPrice());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if(productDetail.getProductId().equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
                                                        for(ProductDetails.SubscriptionOfferDetails offerDetail : subscriptionOfferDetails){
                                                            if(offerDetail.getBasePlanId().equals("p1y")) {
                                                                if ("freetrial-half".equals(offerDetail.getOfferId())) {
                                                                    List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                                    int pos = 0;
                                                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                        if (pricingPhase.getPriceAmountMicros() == 0) {
                                                                            ((BaseApplication) context.getApplicationContext()).freeTrialPeriodCampaign = getFreeTrialPeriod(context, pricingPhase.getBillingPeriod());
                                                                        }
                                                                        if (pos == 1) {
                                                                            ((BaseApplication) context.getApplicationContext()).premiumPrice_H = (pricingPhase.getFormattedPrice());
                                                                            ((BaseApplication) context.getApplicationContext()).discountPeriod = (getFreeTrialPeriod(context, pricingPhase.getBillingPeriod()));
                                                                        } else {
                                                                            ((BaseApplication) context.getApplicationContext()).premiumCampaignPrice = (pricingPhase.getFormattedPrice());
                                                                        }
                                                                        pos++;
                                                                    }
                                                                } else {
                                                                    List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                        ((BaseApplication) context.getApplicationContext()).premiumCampaignPrice = (pricingPhase.getFormattedPrice());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if(productDetail.getProductId().equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                                        if(subscriptionOfferDetails.size() != 0) {
                                                            ProductDetails.SubscriptionOfferDetails offerDetail = subscriptionOfferDetails.get(0);
                                                            List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
                                                            for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                                                                if (pricingPhase.getPriceAmountMicros() != 0) {
                                                                    ((BaseApplication) context.getApplicationContext()).premiumMonthlyPrice = pricingPhase.getFormattedPrice();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                response.onResponse(true);
                                            } else {
                                                response.onResponse(false);
                                            }
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            response.onResponse(true);
                        }
                    } else {
                        // A failed setup ends the connection but keeps the object, so isReady
                        // stays false and the next prepareBillingClient call builds a fresh
                        // client.
                        mBillingClient.endConnection();
                        response.onResponse(false);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Parses an ISO 8601 period string from a pricing phase, for example "P1W" into one week or
     * "P1Y" into one year, with Joda Period.parse; a null or unparsable string yields null instead
     * of an exception, so callers may store null in the period fields.
     */
    private Period getFreeTrialPeriod(Context context, String freeTrialPeriod) {
        if (freeTrialPeriod != null) {
            try {
                return Period.parse(freeTrialPeriod);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Sends an acknowledge only for unacknowledged purchases and returns true in that case; for an
     * already acknowledged purchase it returns false and the listener is never invoked, so callers
     * must branch on the return value. mBillingClient must already exist.
     */
    public boolean acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            return true;
        }
        return false;
    }

    /**
     * First-time completion, used after a fresh acknowledge, so the purchase analytics events are
     * sent.
     */
    void purchasePremiumComplete(Purchase purchase) {
        purchasePremiumComplete(purchase, true);
    }

    /**
     * With firest true it first sends the completion analytics (Firebase tap point, Adjust upgrade
     * and revenue events). Both variants then persist premium type, flags, expiry and order id
     * through CommonUtil and finish with setBilling, whose server result reaches the pending
     * handler via onHandler.
     */
    void purchasePremiumComplete(Purchase purchase, boolean firest) {
        if (mWContext.get() == null) return;
        Context context = mWContext.get();
        String product = purchase.getProducts().get(0);
        SharedPreferences prefs = CommonUtil.getDefaultSharedPreferences(context);
        if (firest) {
            // Same index rule as in billingPremium: the modulo-100 index must be inside the names
            // array or no Firebase event is logged.
            if (CommonConsts.BILLING_TAP_POINT_NAMES.length > analyticsBillingRoteType % 100) {
                String url = CommonConsts.BILLING_TAP_POINT_NAMES[analyticsBillingRoteType % 100];
                if (analyticsBillingRoteType / 100 == 3) {
                    url += "\u8a73\u7d30\u5e74\u984d\u30ad\u30e3\u30f3\u30da\u30fc\u30f3";
                } else if (analyticsBillingRoteType / 100 == 2) {
                    url += "\u8a73\u7d30\u5e74\u984d";
                } else if (analyticsBillingRoteType / 100 == 1) {
                    url += "\u8a73\u7d30\u6708\u984d";
                }
                Bundle bundle = new Bundle();
                // The tap point is prefixed with a fixed marker so completion events can be told
                // apart from start_billing events, which log the bare name.
                bundle.putString("tap_point", "\u6e08 " + url);
                FirebaseAnalytics.getInstance(context).logEvent("purchase_complete", bundle);
            }

            // AdjustPremiumProductIdKey holds the product id of the last completed purchase. The
            // checks read stored type and order id before this method overwrites them below, so
            // they describe the previous purchase; when that type is "1" with an order id and the
            // new product maps to "2" or "5", an event is chosen by the stored product id and the
            // key is removed.
            if (prefs.contains("AdjustPremiumProductIdKey")) {
                String premiumType = CommonUtil.getPremiumType(context);
                String premiumType2 = CommonUtil.skuToPremiumType(product);
                String orderId = CommonUtil.getPremiumOrderId(context);
                if (CommonUtil.isBillingPremium(context) && orderId != null && !orderId.isEmpty() && premiumType.equals("1") && (premiumType2.equals("2") || premiumType2.equals("5"))) {
                    String productId = prefs.getString("AdjustPremiumProductIdKey", "");
                    if (productId.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)) {
                        Adjust.trackEvent(new AdjustEvent("vehd81"));
                    } else if (productId.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                        Adjust.trackEvent(new AdjustEvent("qd8pxw"));
                    }
                    prefs.edit().remove("AdjustPremiumProductIdKey").apply();
                }
            }
            // Revenue values are fixed per product, 3600.0 JPY for the yearly id and 480.0 JPY for
            // the monthly id; the campaign id sends no revenue event.
            if (product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)) {
                AdjustEvent event = new AdjustEvent("5siww8");
                event.setRevenue(3600.0, "JPY");
                Adjust.trackEvent(event);
            } else if (product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                AdjustEvent event = new AdjustEvent("r039vd");
                event.setRevenue(480.0, "JPY");
                Adjust.trackEvent(event);
            }
        }

        // Runs on every call, not only first-time ones: the fixed one-time product id tracks its
        // event only while the key is empty, which includes the case where the branch above just
        // removed it.
        if (prefs.getString("AdjustPremiumProductIdKey", "").isEmpty() && product.equals("jp.co.evrerio.jukusui.playpass")) {
            Adjust.trackEvent(new AdjustEvent("mi1rbr"));
        }
        // Always overwritten with the current product, so the next completion compares against
        // this purchase.
        prefs.edit().putString("AdjustPremiumProductIdKey", product).apply();
        // The premium type derived from the product id drives the stored type, the Firebase user
        // property, and the expiry and order-id rules below.
        String type = CommonUtil.skuToPremiumType(product);
        CommonUtil.setPremiumType(context, type);
        CommonUtil.firebasePropertyByPreimum(context, CommonUtil.premiumTypeToFirebaseProperty(type));
        CommonUtil.setBillingPremium(context, true);
        CommonUtil.setAdExclude(context, true);
        SyncService.setNeedFavorite(context);
        long expireDate;
        // Type "3" stores the fixed value 86,400,000 ms; any other type stores purchase time plus
        // 604,800,000 ms (seven days). For a purchase time of 1,000,000 ms that is 605,800,000.
        // The int product 7*24*60*60*1000 fits within the int range before being widened by the
        // addition.
        expireDate = type.equals("3") ? (24 * 60 * 60 * 1000) : (purchase.getPurchaseTime() + (7 * 24 * 60 * 60 * 1000));
        CommonUtil.setPremiumExpireDate(context, expireDate);
        String orderId;
        // The purchase's own order id is preferred; without one, type "3" derives an id from the
        // purchase time through CommonUtil, and other types store an empty string.
        if (purchase.getOrderId() != null && !purchase.getOrderId().isEmpty()) {
            orderId = purchase.getOrderId();
        } else {
            if(type.equals("3")) {
                orderId = CommonUtil.getPlayPassOrderID(context, purchase.getPurchaseTime());
            } else {
                orderId = "";
            }
        }
        CommonUtil.setPremiumOrderId(context, orderId);
        setBilling(purchase, expireDate);
    }

    /**
     * Restores premium from Play purchases: active premium subscriptions first, then the fixed
     * one-time product id. It only starts when the context exists and no other handler is pending;
     * otherwise the caller gets 2 at once.
     */
    public void restorePremiumPurchase(IParchaseResponse responseHandler) {
        if (mWContext.get() != null && mParchaseResponseHandler == null) {
            Context context = mWContext.get();
            getPurchasesList(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // A failed SUBS query answers 2 directly and leaves the slot empty.
                    if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        responseHandler.onResponse(2);
                        return;
                    }
                    // Stored before any completion starts so the setBilling result inside
                    // purchasePremiumComplete reaches this caller through onHandler.
                    mParchaseResponseHandler = responseHandler;
                    boolean done = false;
                    // Every active premium subscription in the list is completed; with more than
                    // one, each calls setBilling and only the first server result finds the
                    // handler.
                    for(Purchase purchase : list) {
                        String product = purchase.getProducts().get(0);
                        if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)  || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                boolean isDelecation = acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            purchasePremiumComplete(purchase);
                                        } else {
                                            responseHandler.onResponse(2);
                                        }
                                    }
                                });
                                // An already acknowledged subscription skips the first-time
                                // analytics, since this path restores an earlier purchase.
                                if (!isDelecation) {
                                    purchasePremiumComplete(purchase, false);
                                }
                                done = true;
                            }
                        }
                    }
                    // The INAPP query runs only when no active premium subscription was found, so
                    // a subscription takes precedence over the fixed one-time product.
                    if(!done) {
                        getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    responseHandler.onResponse(2);
                                    return;
                                }
                                for(Purchase purchase : list) {
                                    if(purchase.getProducts().get(0).equals("jp.co.evrerio.jukusui.playpass")) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            mParchaseResponseHandler = responseHandler;
                                            // Completion without first-time analytics; return
                                            // stops the scan after the first match so only one
                                            // server registration is started.
                                            purchasePremiumComplete(purchase, false);
                                            return;
                                        }
                                    }
                                }
                                // Reached when the query succeeded but no PURCHASED purchase of
                                // the fixed product id was found; the caller is told 2 directly.
                                responseHandler.onResponse(2);
                            }
                        });
                    }
                }
            });
        } else {
            responseHandler.onResponse(2);
        }
    }

    /**
     * Registers with the server only when no other handler is waiting; otherwise it returns
     * without starting anything and without calling responseHandler.
     */
    public void setBilling(Purchase purchase, long expireDate, IParchaseResponse responseHandler) {
        if(mParchaseResponseHandler != null) return;
        mParchaseResponseHandler = responseHandler;
        setBilling(purchase, expireDate);
    }

    /**
     * Registers a purchase with the server through ApiManager and turns the reply into an
     * onHandler call: OK with the purchase, -1, or 60002.
     */
    public void setBilling(final Purchase purchase, final long expireDate) {
        if (mWContext.get() == null) return;
        Context context = mWContext.get();
        ApiManager.ResponseCallback<Map<String, BaseHttpResponse>> callback = new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {

            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                // A successful HTTP reply counts as success only when json_param is present with
                // result_code "0"; any other body yields -1.
                if (response.isSuccessful()) {
                    Map<String, BaseHttpResponse> map = response.body();
                    BaseHttpResponse baseHttpResponse = map.get("json_param");
                    if (baseHttpResponse != null && baseHttpResponse.result_code != null && baseHttpResponse.result_code.equals("0")) {
                        onHandler(BillingClient.BillingResponseCode.OK, purchase);
                    } else {
                        onHandler(-1);
                    }
                } else {
                    if (response.errorBody() != null) {
                        ResponseBody responseBody = response.errorBody();
                        try {
                            // Builds a Gson converter on the spot to decode the error body as
                            // UserKeyWrapper, since the callback only receives the raw body.
                            UserKeyWrapper error = (UserKeyWrapper) GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null).convert(responseBody);
                            if (error != null && error.json_param != null && error.json_param.error_code != null) {
                                if (error.json_param.error_code.equals("60001")) {
                                    // 二重登録エラーは成功として扱う
                                    onHandler(BillingClient.BillingResponseCode.OK, purchase);
                                } else if (error.json_param.error_code.equals("60002")) {
                                    // 60002 is passed through unchanged so the response dialog can
                                    // pick its own message for it.
                                    onHandler(60002);
                                } else {
                                    onHandler(-1);
                                }
                            } else {
                                onHandler(-1);
                            }
                        } catch (IOException e) {
                            // A body that cannot be read or decoded is reported as a general
                            // failure (-1).
                            e.printStackTrace();
                            onHandler(-1);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // Transport failure, as reported by ApiManager, maps to the same -1 as a
                // server-side error.
                onHandler(-1);
            }
        };
        ApiManager.getInstance().setBilling(context, purchase, expireDate, callback);
    }

    /**
     * Queries the given ids as INAPP products; when the client is missing or not ready nothing is
     * sent and the listener is never called.
     */
    public void getSkuDetail(List<String> skuList, ProductDetailsResponseListener listener) {
        if(mBillingClient != null && mBillingClient.isReady()){
            List<QueryProductDetailsParams.Product> skuListParam = new ArrayList<>();
            for(String sku : skuList) {
                skuListParam.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(skuListParam)
                            .build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
        }
    }

    /**
     * When the client is missing or not ready it calls the listener at once with
     * BILLING_UNAVAILABLE and a null list, so callers always get a callback but must check the
     * code before using the list.
     */
    public void getPurchasesList(String skuType, PurchasesResponseListener listener) {
        if(mBillingClient != null && mBillingClient.isReady()){
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(),listener);
        } else {
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(), null);
        }
    }

    /**
     * Collects INAPP then SUBS purchases into one list. A null INAPP list is passed on as an empty
     * list with the original result, a failed INAPP query returns only what it got, and otherwise
     * the final result code is the SUBS query's.
     */
    public void getAllPurchaseList(PurchasesResponseListener listene) {
        getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(list == null) {
                    listene.onQueryPurchasesResponse(billingResult, new ArrayList<>());
                    return;
                }
                // Copied into a new list so the SUBS results can be appended without modifying the
                // list handed in by the library.
                List<Purchase> purchases = new ArrayList<>(list);
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listene.onQueryPurchasesResponse(billingResult, purchases);
                    return;
                }
                getPurchasesList(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        purchases.addAll(list);
                        listene.onQueryPurchasesResponse(billingResult, purchases);
                    }
                });
            }
        });
    }
    /**
     * Stores the product ids of owned, acknowledged INAPP purchases in the preference set
     * "purchase_sound_key", then runs runnable. On a failed query runnable still runs, and the
     * stored set keeps its previous value.
     */
    public void setInappPurcheseItem(Runnable runnable) {
        getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    runnable.run();
                    return;
                }
                // A worker thread is used because each acknowledge is awaited with a latch;
                // blocking the billing callback thread would keep the acknowledge result from
                // being delivered.
                new Thread(){
                    @Override
                    public void run() {
                        Set<String> purchases = new HashSet<>();
                        for(Purchase purchase : list) {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if(!purchase.isAcknowledged()) {
                                    // One latch per unacknowledged purchase makes acknowledges run
                                    // one at a time; the id is added only if the acknowledge
                                    // returns OK, so a failed acknowledge leaves that product out
                                    // of the stored set.
                                    CountDownLatch latch = new CountDownLatch(1);
                                    acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                purchases.add(purchase.getProducts().get(0));
                                            }
                                            latch.countDown();
                                        }
                                    });
                                    try {
                                        latch.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    purchases.add(purchase.getProducts().get(0));
                                }
                            }
                        }
                        // The whole set replaces the previous value, so products no longer found
                        // are removed from the stored set.
                        SharedPreferences prefs = CommonUtil.getDefaultSharedPreferences(mWContext.get());
                        prefs.edit().putStringSet("purchase_sound_key", purchases).apply();
                        runnable.run();
                    }
                }.start();
            }
        });
    }
    /**
     * Buys a one-time product from given details. If that product is already owned the handler
     * gets onResponseSound OK with the owned list without any purchase; otherwise the handler is
     * stored and the flow launched, and the purchase listener later reports through
     * onHandlerSound. A missing client or failed query answers 3.
     */
    public void billingSound(FragmentActivity activity, final IParchaseResponse purchaseResponse, ProductDetails details) {
        if (mBillingClient == null) {
            purchaseResponse.onResponse(3);
            return;
        }
        getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseResponse.onResponse(3);
                    return;
                }
                for(Purchase purchase : list) {
                    String product = purchase.getProducts().get(0);
                    // Owned means any purchase in the INAPP list whose first product id equals the
                    // requested one, whatever its purchase state.
                    if(product.equals(details.getProductId())) {
                        purchaseResponse.onResponseSound(BillingClient.BillingResponseCode.OK, list);
                        return;
                    }
                }
                if (mWContext.get() == null) return;
                // Stored before the flow starts so the purchase listener can reach this caller.
                mParchaseResponseHandler = purchaseResponse;
                final ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build()
                        );


                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Yearly subscription using the "freetrial" offer.
     */
    public void billingPremium(FragmentActivity activity, final IParchaseResponse purchaseResponse) {
        billingPremium(activity, purchaseResponse, CommonConsts.PREMINUM_PURCHASE_ITEM_ID, "freetrial");
    }

    /**
     * Campaign subscription using the "freetrial-half" offer.
     */
    public void billingPremium_h(FragmentActivity activity, final IParchaseResponse purchaseResponse) { billingPremium(activity, purchaseResponse, CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID, "freetrial-half"); }

    /**
     * Monthly subscription, also looked up with the "freetrial" offer id; if no offer has that id,
     * a base-plan offer with no id is chosen instead.
     */
    public void billingMonthlyPremium(FragmentActivity activity, final IParchaseResponse purchaseResponse) {
        billingPremium(activity, purchaseResponse, CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID, "freetrial");
    }

    /**
     * Subscription purchase flow: logs start_billing, checks the account with the server, ensures
     * prices are loaded, queries the one product, then looks at existing subscriptions to
     * complete, refuse, or replace before launching the billing flow. Codes 2 and 3 report
     * failures and refusals along the way; success arrives later through the purchase listener.
     */
    private void billingPremium(final FragmentActivity activity, final IParchaseResponse purchaseResponse, final String sku, final String  offerId) {
        if(mWContext.get() == null) return;
        // Assumes prepareBillingClient already created mBillingClient; a client that exists but is
        // not ready answers 3 at once.
        if (!mBillingClient.isReady()) {
            purchaseResponse.onResponse(3);
            return;
        }
        final Context context = mWContext.get();

        // The value is moved from BaseApplication and reset there, so one stored tap point is used
        // by exactly one billing attempt and later completions log the same one.
        analyticsBillingRoteType = 0;
        if(context.getApplicationContext() != null) {
            analyticsBillingRoteType = ((BaseApplication) context.getApplicationContext()).analyticsBillingRoteType;
            ((BaseApplication) context.getApplicationContext()).analyticsBillingRoteType = 0;
        }

        if (CommonConsts.BILLING_TAP_POINT_NAMES.length > analyticsBillingRoteType % 100) {
            String url = CommonConsts.BILLING_TAP_POINT_NAMES[analyticsBillingRoteType % 100];
            if (analyticsBillingRoteType / 100 == 3) {
                url += "\u8a73\u7d30\u5e74\u984d\u30ad\u30e3\u30f3\u30da\u30fc\u30f3";
            } else if (analyticsBillingRoteType / 100 == 2) {
                url += "\u8a73\u7d30\u5e74\u984d";
            } else if (analyticsBillingRoteType / 100 == 1) {
                url += "\u8a73\u7d30\u6708\u984d";
            }
            Bundle bundle = new Bundle();
            // Unlike the completion event, the tap point is logged without the extra prefix.
            bundle.putString("tap_point", url);
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent("start_billing", bundle);
        }

        // The account reply supplies billing_status, which the premium check below combines with
        // the locally stored flag.
        ApiManager.getInstance().getAccount(context, new ApiManager.ResponseCallback<Map<String, Account>>() {
            @Override
            public void onResponse(Call<Map<String, Account>> call, Response<Map<String, Account>> response) {
                if (response.isSuccessful()) {
                    Map<String, Account> map = response.body();
                    Account account = map.get("json_param");
                    if (account != null && account.result_code != null && account.result_code.equals("0")) {
                        if (mWContext.get() == null) return;
                        Context context = mWContext.get();
                        String premiumType = CommonUtil.getPremiumType(context);
                        String premiumType2 = CommonUtil.skuToPremiumType(sku);
                        String orderId = CommonUtil.getPremiumOrderId(context);


                        // Refuses with 3 when the user is already premium (server status 1 or
                        // local flag) and all of these hold: a non-empty stored order id, stored
                        // type "1", and a target product mapping to "2" or "5". Traced: status 1,
                        // type "1", order id present, sku mapping to "2" gives 3; the same with
                        // type "4" goes on to purchase.
                        if ((account.billing_status == 1 || CommonUtil.isBillingPremium(context)) &&
                                !( orderId == null || orderId.isEmpty() || !premiumType.equals("1") || ( !premiumType2.equals("2") && !premiumType2.equals("5")))
                        ){
                            purchaseResponse.onResponse(3);
                            return;
                        }
                        // Reconnects if needed and loads prices before the product query; false
                        // from it is reported as 2.
                        prepareBillingClient(new IPrepareBillingClinetResponse() {
                            @Override
                            public void onResponse(Boolean success) {
                                if(!success) {
                                    purchaseResponse.onResponse(2);
                                    return;
                                }
                                final ImmutableList productList = ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(sku)
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build());

                                QueryProductDetailsParams queryProductDetailsParams =
                                        QueryProductDetailsParams.newBuilder()
                                                .setProductList(productList)
                                                .build();
                                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                        final List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            purchaseResponse.onResponse(3);
                                            return;
                                        }
                                        if (mWContext.get() == null) return;
                                        // A null details list answers 3, while an empty one
                                        // answers 2 after the purchases query below.
                                        if (skuDetailsList == null) {
                                            purchaseResponse.onResponse(3);
                                            return;
                                        }
                                        Context context = mWContext.get();
                                        // Existing subscriptions decide whether to complete,
                                        // refuse or replace; this query's own result code is not
                                        // checked before the list is walked.
                                        getPurchasesList(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                                if(skuDetailsList.size() == 0) {
                                                    purchaseResponse.onResponse(2);
                                                    return;
                                                }
                                                ProductDetails productDetail = skuDetailsList.get(0);
                                                // another active premium plan is replaced by the new one
                                                Purchase old = null;
                                                // Only the first active premium subscription is
                                                // considered. The same sku is completed or refused;
                                                // an active yearly subscription under a different
                                                // sku refuses with 3; any other premium subscription
                                                // is remembered as the one to replace.
                                                for(Purchase purchase : list) {
                                                    final String product = purchase.getProducts().get(0);
                                                    if (product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) || product.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                            if(product.equals(sku)) {
                                                                // Same sku already owned: an unacknowledged purchase
                                                                // is acknowledged and then completed through the
                                                                // first-time path with this handler, while an
                                                                // acknowledged one is restored only when the local
                                                                // premium flag is off, and answers 3 otherwise.
                                                                boolean isDelecation = acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                                                    @Override
                                                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                            mParchaseResponseHandler = purchaseResponse;
                                                                            purchasePremiumComplete(purchase);
                                                                        } else {
                                                                            purchaseResponse.onResponse(2);
                                                                        }
                                                                    }
                                                                });
                                                                if (!isDelecation) {
                                                                    if (!CommonUtil.isBillingPremium(context)) {
                                                                        mParchaseResponseHandler = purchaseResponse;
                                                                        purchasePremiumComplete(purchase, false);
                                                                        return;
                                                                    }
                                                                    purchaseResponse.onResponse(3);
                                                                }
                                                                // Returns whether or not an acknowledge was sent;
                                                                // when it was, the result arrives in the listener
                                                                // above.
                                                                return;
                                                            } else if(product.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)) {
                                                                purchaseResponse.onResponse(3);
                                                                return;
                                                            }
                                                            old = purchase;
                                                            break;
                                                        }
                                                    }
                                                }
                                                ProductDetails.SubscriptionOfferDetails offerDetails = null;
                                                for(ProductDetails.SubscriptionOfferDetails offerDetail : productDetail.getSubscriptionOfferDetails()){
                                                    String productOfferId = offerDetail.getOfferId();
                                                    // Since && binds tighter than ||, this picks the
                                                    // first offer whose id equals offerId or whose id is
                                                    // null. With offers [base plan (null id),
                                                    // "freetrial"], the base plan comes first and is
                                                    // chosen even though a matching offer exists later.
                                                    if (productOfferId != null && productOfferId.equals(offerId) || offerDetail.getOfferId() == null) {
                                                        offerDetails = offerDetail;
                                                        break;
                                                    }
                                                }
                                                if(offerDetails != null) {
                                                    String offerToken = offerDetails.getOfferToken();
                                                    ImmutableList productDetailsParamsList =
                                                            ImmutableList.of(
                                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                            .setProductDetails(productDetail)
                                                                            .setOfferToken(offerToken)
                                                                            .build()
                                                            );
                                                    BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetailsParamsList);
                                                    // A remembered subscription is replaced through
                                                    // subscription update params using its purchase
                                                    // token with the WITH_TIME_PRORATION mode, instead
                                                    // of starting a second subscription alongside it.
                                                    if (old != null) {
                                                        billingFlowParamsBuilder.setSubscriptionUpdateParams(
                                                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                                        .setOldPurchaseToken(old.getPurchaseToken())
                                                                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                                                                        .build()
                                                        );
                                                    }
                                                    mBillingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
                                                    // Stored after launching; the purchase listener
                                                    // delivers the outcome, which for premium ids ends
                                                    // in the server result from setBilling.
                                                    mParchaseResponseHandler = purchaseResponse;
                                                } else {
                                                    // No offer matched the requested id and none had a
                                                    // null id, so no flow is launched.
                                                    purchaseResponse.onResponse(2);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        // The account call answered without json_param or with a result_code other
                        // than "0".
                        purchaseResponse.onResponse(2);
                    }
                } else {
                    purchaseResponse.onResponse(2);
                }
            }

            @Override
            public void onFailure() {
                purchaseResponse.onResponse(2);
            }
        });
    }

    /**
     * Same account and product-query sequence as billingPremium but for the fixed INAPP product
     * id, with no premium-state refusal, no offer choice and no replacement; if a PURCHASED
     * purchase with that id is found it is acknowledged or restored instead of launching a new
     * flow.
     */
    public void billingPlayPassDebug(final FragmentActivity activity, final IParchaseResponse purchaseResponse) {
        if (mWContext.get() == null) return;
        if (!mBillingClient.isReady()) {
            purchaseResponse.onResponse(3);
            return;
        }
        final Context context = mWContext.get();
        ApiManager.getInstance().getAccount(context, new ApiManager.ResponseCallback<Map<String, Account>>() {
            @Override
            public void onResponse(Call<Map<String, Account>> call, Response<Map<String, Account>> response) {
                if (response.isSuccessful()) {
                    Map<String, Account> map = response.body();
                    Account account = map.get("json_param");
                    if (account != null && account.result_code != null && account.result_code.equals("0")) {

                        prepareBillingClient(new IPrepareBillingClinetResponse() {
                            @Override
                            public void onResponse(Boolean success) {
                                if(!success) {
                                    purchaseResponse.onResponse(2);
                                    return;
                                }
                                final ImmutableList productList = ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("jp.co.evrerio.jukusui.playpass")
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build());

                                QueryProductDetailsParams queryProductDetailsParams =
                                        QueryProductDetailsParams.newBuilder()
                                                .setProductList(productList)
                                                .build();
                                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                        final List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            purchaseResponse.onResponse(3);
                                            return;
                                        }
                                        if (mWContext.get() == null) return;
                                        if (skuDetailsList == null) {
                                            purchaseResponse.onResponse(3);
                                            return;
                                        }
                                        Context context = mWContext.get();
                                        getPurchasesList(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                                if(skuDetailsList.size() == 0) {
                                                    purchaseResponse.onResponse(2);
                                                    return;
                                                }
                                                // The first returned details entry is used; only one
                                                // product id was queried.
                                                ProductDetails productDetail = skuDetailsList.get(0);
                                                for(Purchase purchase : list) {
                                                    final String product = purchase.getProducts().get(0);
                                                    if (product.equals("jp.co.evrerio.jukusui.playpass")) {
                                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                            boolean isDelecation = acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                                                @Override
                                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                        mParchaseResponseHandler = purchaseResponse;
                                                                        purchasePremiumComplete(purchase);
                                                                    } else {
                                                                        purchaseResponse.onResponse(2);
                                                                    }
                                                                }
                                                            });
                                                            if (!isDelecation) {
                                                                if (!CommonUtil.isBillingPremium(context)) {
                                                                    mParchaseResponseHandler = purchaseResponse;
                                                                    purchasePremiumComplete(purchase, false);
                                                                    return;
                                                                }
                                                                purchaseResponse.onResponse(3);
                                                            }
                                                            return;
                                                        }
                                                    }
                                                }
                                                // No offer token is set because this is a one-time
                                                // product rather than a subscription.
                                                ImmutableList productDetailsParamsList =
                                                        ImmutableList.of(
                                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                        .setProductDetails(productDetail)
                                                                        .build()
                                                        );
                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();
                                                mBillingClient.launchBillingFlow(activity, billingFlowParams);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        purchaseResponse.onResponse(2);
                    }
                } else {
                    purchaseResponse.onResponse(2);
                }
            }

            @Override
            public void onFailure() {
                purchaseResponse.onResponse(2);
            }
        });
    }


    /**
     * Receives the first active premium subscription or fixed one-time purchase found, or null
     * when none exists or any step fails.
     */
    public interface IPremiumPurchaseGet {
        void onGetPurchase(Purchase purchase);
    }

    /**
     * Connects and loads prices first, then checks SUBS for an active purchase of the three
     * premium ids and, if none, INAPP for the fixed product id. Every failure, including a failed
     * connect, reports null, so callers cannot tell failure from not owned.
     */
    public void isPremiumPurchase(final IPremiumPurchaseGet listener) {
        prepareBillingClient(new IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(Boolean success) {
                if (success) {
                    getPurchasesList(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                listener.onGetPurchase(null);
                                return;
                            }
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (purchase.getProducts().get(0).equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || purchase.getProducts().get(0).equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID) || purchase.getProducts().get(0).equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                                        listener.onGetPurchase(purchase);
                                        return;
                                    }
                                }
                            }
                            getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        listener.onGetPurchase(null);
                                        return;
                                    }
                                    for (Purchase purchase : list) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            if (purchase.getProducts().get(0).equals("jp.co.evrerio.jukusui.playpass")) {
                                                listener.onGetPurchase(purchase);
                                                return;
                                            }
                                        }
                                    }
                                    listener.onGetPurchase(null);
                                }
                            });
                        }
                    });
                } else {
                    listener.onGetPurchase(null);
                }
            }
        });
    }

    /**
     * Result callback for purchase, restore and sound flows. Codes seen in this class are 0 for
     * OK, 1 for cancel or the fixed one-time product, 2 and -1 for failures, 3 for refusals and
     * unavailable billing, and 60002 passed on from the server.
     */
    public interface IParchaseResponse {
        void onResponse(int result);
        /**
         * Carries the purchase for single-purchase outcomes; restore and billing-flow failures use
         * the one-argument form instead.
         */
        void onResponse(int result, Purchase data);

        /**
         * Used for products outside the premium ids, with the full purchase list from the update
         * or query.
         */
        void onResponseSound(int result, List<Purchase> purchases);
    }

    /**
     * Nulls the field after ending the connection, so a setup callback still in flight reports
     * false and the next prepareBillingClient call builds a new client.
     */
    private void endConnection() {
        if(mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
