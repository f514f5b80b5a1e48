/*
 * Stand-in (stubs/) for the Google Play Billing Library class of the same name
 * (com.android.billingclient:billing); not rebuilt: a plain stand-in that answers unpaid.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Details of one product the app asked for. With no store behind the stand-in the price is unknown:
 * every price reads "-" (micros -1, never 0, which the app takes for a free trial). A subscription has
 * one yearly base plan, "p1y" (the plan the app looks for), with no offer; a one-time product has one offer.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    /** The store's text for the product, which the stand-in does not have. */
    public String getDescription() {
        return "";
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        return Collections.singletonList(new SubscriptionOfferDetails(productId + ":p1y", "p1y",
                Collections.singletonList(new PricingPhase("P1Y"))));
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "-";
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final String basePlanId;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String basePlanId, List<PricingPhase> pricingPhases) {
            this.offerToken = offerToken;
            this.basePlanId = basePlanId;
            this.pricingPhases = new PricingPhases(pricingPhases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        /** The base plan itself: no offer id. */
        public String getOfferId() {
            return null;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String billingPeriod;

        PricingPhase(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return -1;
        }

        public String getFormattedPrice() {
            return "-";
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
