package com.android.billingclient.api;

/**
 * Stand-in for ConsumeResponseListener of Google Play Billing Library 1.x (not served).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
