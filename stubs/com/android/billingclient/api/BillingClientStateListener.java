package com.android.billingclient.api;

/**
 * Stand-in for BillingClientStateListener of Google Play Billing Library 1.x (not served).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
