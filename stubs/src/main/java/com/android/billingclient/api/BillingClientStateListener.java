/*
 * Stand-in (stubs/) for the Google Play Billing Library class of the same name
 * (com.android.billingclient:billing); not rebuilt: a plain stand-in that answers unpaid.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
