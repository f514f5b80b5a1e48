/*
 * Stand-in (stubs/) for the Adjust SDK class of the same name (com.adjust.sdk:adjust-android is served, but it
 * needs com.adjust.signature:adjust-android-signature, which is not); not rebuilt: a plain stand-in that logs.
 */
package com.adjust.sdk;

public final class AdjustEvent {
    final String eventToken;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
