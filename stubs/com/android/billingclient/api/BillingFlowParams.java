package com.android.billingclient.api;

/**
 * Stand-in for BillingFlowParams of Google Play Billing Library 1.x (not served): what
 * BillingClient.launchBillingFlow is asked to buy.
 */
public class BillingFlowParams {
    /**
     * Keeps only sku and type; the library also takes an old sku and account id.
     */
    private String sku;
    private String skuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
