// Stand-in for Play billing 1.x (com.android.billingclient.api.BillingClient): no Play store can be
// had here. It connects, supports subscriptions and answers unpaid: the account owns nothing and a
// purchase flow never completes. Only test code may give the account purchases
// (setOwnedPurchasesForTest). Listeners are called on the main thread, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** What the signed-in account owns: nothing, unless a test says otherwise. */
    private static final List<Purchase> sOwned = new ArrayList<>();

    /** Test hook: only code among the tests calls it. An empty list makes the account unpaid again. */
    public static void setOwnedPurchasesForTest(List<Purchase> owned) {
        sOwned.clear();
        sOwned.addAll(owned);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public int isFeatureSupported(String feature) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /** The store lists no product here, so the list comes back empty. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = mReady ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * The flow is launched, but no payment can be made: it ends as if the user left the purchase
     * sheet. An item the account already owns is refused.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (findOwned(params.getSku()) != null) {
            return BillingResponse.ITEM_ALREADY_OWNED;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final int code = mReady ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<Purchase> history = mReady ? new ArrayList<>(sOwned) : null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(code, history);
            }
        });
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
