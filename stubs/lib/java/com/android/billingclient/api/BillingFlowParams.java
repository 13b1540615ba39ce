// Stand-in for Play billing 1.x BillingFlowParams (see BillingClient). All subscriptions here are of
// one type, so only the SKU is kept.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;

    public String getSku() {
        return mSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
