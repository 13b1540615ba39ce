/*
 * Wraps the Google Play Billing client in one shared object that connects to Google Play, launches
 * a subscription purchase, checks current and past purchases of one configured SKU, and decides
 * when to remind the user of an upcoming renewal. The caller first builds a CiIabCustOption, then
 * calls IABInit, which stores the options, context and listener and starts the asynchronous
 * connection. Connection results reach IABNotifyListener, purchase results reach
 * IABPurchaseOpListener after a signature check, and history results reach
 * IABPurchaseHistoryListener. Billing response codes are turned into this class's error codes by
 * response2error. Those codes then drive the error dialogs, whose messages are built from styled,
 * partly clickable text segments.
 */
package com.soldalio.ciiabutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * All billing state lives on the single instance returned by getInstance(): the client, options,
 * context, listeners, verified purchases and the current period end.
 */
public class CiIABFunc2 {

    /**
     * Name of the private SharedPreferences file and the key under which getIabNeverNotifyTime and
     * setIabNeverNotifyTime keep a millisecond time stamp.
     */
    private static final String CIIAB_PREF = "iabPreference";
    private static final String IAB_NEVER_NOTIFY_TIME = "iab_never_notify_time";
    /**
     * build() accepts any SKU containing "yearly" or equal to SKU_SUB_YEARLY without a warning.
     * queryInAppSKUs asks Google Play for the monthly, quarterly and yearly SKUs only.
     */
    private static final String SKU_SUB_IMOBILE_YEARLY =
            "soldalio.dtv.subscription.imobile.yearly";
    private static final String SKU_SUB_WEEKLY =
            "soldalio.dtv.subscription.weekly";
    private static final String SKU_SUB_YEARLY =
            "subscription.test.01";
    private static final String SKU_SUB_QUARTERLY =
            "subscription.test.quarterly";
    private static final String SKU_SUB_MONTHLY =
            "sub.test02.monthly.introductory";
    private static final String SKU_TEST = "soldalio.test.02";
    private static final String TAG = "CiIABFunc2";

    /**
     * The values 0 to 8, -1 and -2 equal the numeric BillingResponse codes of the billing library.
     * response2error returns most codes unchanged, so they can be compared directly against these
     * constants.
     */
    public static int IAB_ERROR_NO = 0;
    public static int IAB_ERROR_USER_CANCELED = 1;
    public static int IAB_ERROR_SERVICE_UNAVAILABLE = 2;
    public static int IAB_ERROR_BILLING_UNAVAILABLE = 3;
    // Requested product is not available for purchase
    public static int IAB_ERROR_ITEM_UNAVAILABLE = 4;
    // Invalid arguments provided to the API. This error can also indicate
    // that the application was not correctly signed or properly set up for
    // in-app billing in Google Play, or does not have the necessary
    // permissions in its manifest
    public static int IAB_ERROR_DEVELOPER_ERROR = 5;
    // Fatal error during the API action
    public static int IAB_ERROR_FATAL = 6;
    // Failure to purchase since item is already owned
    public static int IAB_ERROR_ITEM_ALREADY_OWNED = 7;
    // Failure to consume since item is not owned
    public static int IAB_ERROR_ITEM_NOT_OWNED = 8;
    public static int IAB_ERROR_FEATURE_NOT_SUPPORTED = -2;
    public static int IAB_ERROR_SERVICE_DISCONNECTED = -1;
    public static int IAB_ERROR_UNDEFINED = 1000;
    // user-defined error: connection lost
    public static int IAB_ERROR_NETWORK = 100;

    /**
     * The codes 100 to 105 and 1000 lie outside the billing library's response range, so they
     * never collide with a passed-through response code.
     */
    public static int IAB_ERROR_ARGUMENT = 101;
    public static int IAB_ERROR_NOT_READY = 102; // IAB is not ready
    public static int IAB_ERROR_GOOGLE_PLAY_PERMISSION = 103;
    public static int IAB_ERROR_SUBSCRIPTION_UNSUPPORT = 104;
    public static int IAB_ERROR_SKU_NOT_SET = 105;

    /**
     * Set only by IABInit. Preferences, connectivity checks, string resources and dialogs all read
     * it, so methods that use it need IABInit to have run first.
     */
    private Context mContext = null;
    /**
     * Used only by verifyValidSignature, which passes it to CiIABSecurity.verifyPurchase. An empty
     * value would make every purchase fail the check.
     */
    private String base64EncodedPublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgR7afdjaOP9vqnJQ8MP" +
                    "W/oha4pdArAxiBXy8PFVhTPX3DttsRg8D1jFv7oOT/xgSn05BO9+TPG9gNR1/DYNfK" +
                    "i/ro/QTc6xuG7aQP+GvP+yNGaOsowCluizVNPQxOcgLNIooLCz8sBct4LlTjQeFPR8" +
                    "tDIGUn3a/Erzc4bIjJByQu0Fr9T3eU94DtThd3YvPB3cmtf5j/b1vsj1ZugUrP+Zwl" +
                    "F9/2+FSYTHwQfAs4Bg/iLJe6guXJsaHQwKNx08jO0RyBrTRawLon0TiVLXjFlKhJO8" +
                    "RpXYe6LLSxTL55uGUjvGA/MKB9SYjiEHySZF9bG596Ps42XG/hFpkSh1KjwIDAQAB";

    /**
     * mListener gets connection and SKU-query events for the whole session. mPurchaseListener is
     * replaced on each purchase() call and gets the outcome of that billing flow.
     */
    private IABNotifyListener mListener = null;
    private IABPurchaseOpListener mPurchaseListener = null;
    private BillingClient mBillingClient = null;
    /**
     * Holds purchases whose signature passed handlePurchase; this list is what onPurchaseSucceeded
     * receives.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Attached to the BillingClient when IABInit builds it. The library calls it with the outcome
     * of a flow started by purchase().
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(
                        int responseCode,
                        @Nullable List<Purchase> purchases) {

                    Log.i(TAG,
                            "[PurchasesUpdatedListener.onPurchasesUpdated] " +
                                    "responseCode:" + responseCode + ", " +
                                    "purchases:" +
                                    (null != purchases ? purchases.size() : 0));

                    // A response of OK with a null list does not enter this branch. It reaches the
                    // last branch, which reports response2error(0), that is IAB_ERROR_NO, through
                    // onPurchaseFailed.
                    if (BillingResponse.OK == responseCode &&
                            null != purchases) {

                        Log.i(TAG, "[PurchasesUpdatedListener.onPurchasesUpdated] " +
                                "Purchase is successful");

                        Iterator<Purchase> iter = purchases.iterator();
                        while (iter.hasNext()) {
                            Purchase purchase = iter.next();
                            Log.d(TAG, "[PurchasesUpdatedListener.onPurchasesUpdated] " +
                                    "purchase:" + purchase);
                            // handlePurchase drops any purchase with a bad signature. If none
                            // pass, mPurchases may stay empty and, as the check below shows, no
                            // success callback is made.
                            handlePurchase(purchase);
                        }

                        // notify user with all the purchases that passed signature check
                        if (null != mPurchaseListener && !mPurchases.isEmpty()) {
                            mPurchaseListener.onPurchaseSucceeded(mPurchases);
                        }
                    } else if (BillingResponse.USER_CANCELED == responseCode) {
                        Log.w(TAG, "[PurchasesUpdatedListener.onPurchasesUpdated] " +
                                "User cancels the purchase");
                        if (null != mPurchaseListener) {
                            mPurchaseListener.onPurchaseAbandoned();
                        }
                    } else {
                        Log.e(TAG, "[PurchasesUpdatedListener.onPurchasesUpdated] " +
                                "Other unhandled error");
                        if (null != mPurchaseListener) {
                            // For BillingResponse.ERROR the code passed here is IAB_ERROR_NETWORK
                            // or IAB_ERROR_GOOGLE_PLAY_PERMISSION. Other response codes are passed
                            // on unchanged.
                            mPurchaseListener.onPurchaseFailed(response2error(responseCode));
                        }
                    }
                }
            };

    /**
     * mCurPeriodEnd is written by isNeedNotifyNextUpdate whenever the current time falls in a
     * trial or paid period. getCurPeriodEndTime reads it, and so does the "do not show" button of
     * the info dialog.
     */
    private CiIabCustOption mIabCustOpt = null;
    private long mCurPeriodEnd = 0;

    private static CiIABFunc2 mIABInstance;

    private CiIABFunc2() {
    }

    /**
     * The instance is created lazily on the first call. Every later call returns the same object,
     * so all callers share its state.
     */
    public static CiIABFunc2 getInstance() {
        if (null == mIABInstance) {
            mIABInstance = new CiIABFunc2();
        }
        return mIABInstance;
    }

    /**
     * Throws until IABInit has stored an option object, so any caller reaching for options before
     * initialisation fails at once.
     */
    public CiIabCustOption getCustOption()
            throws NullPointerException {
        if (null == mIabCustOpt) {
            throw new NullPointerException();
        }
        return mIabCustOpt;
    }

    // -----------------------------------------------
    //  Class CiIabCustOption
    // type used to store customer options for IAB configurations:
    //   mCustName: the customer name
    //   mSku: the subscription item id
    //   mFreeDays: ONLY used for Free trail, value range is 0-365 days
    //   mIsDemo: demo mode with shortened periods
    // -----------------------------------------------
    public class CiIabCustOption {
        /**
         * This is a non-static inner class, so an instance must be created through an outer
         * object, for example getInstance().new CiIabCustOption(), and then finished with build().
         */
        private final String TAG = "CiIabCustOption";
        private String mCustName = "Unnamed";
        private String mSku = null;
        private Boolean mSkipSub = false;
        /**
         * Set by build(). From then on every setter returns this without changing anything, so the
         * options are frozen once IABInit accepts them.
         */
        private Boolean mBuild = false;
        /**
         * The default trial length is 30 days. Demo mode ignores this value and uses a
         * three-minute trial in isNeedNotifyNextUpdate.
         */
        private int mFreeDays = 30;
        private Boolean mIsDemo = false;

        public CiIabCustOption setCust(String custName)
                throws IllegalArgumentException {
            // Once built, this returns early, before the argument check, so a null name is not
            // rejected after build().
            if (mBuild) return this;

            if (null == custName || custName.isEmpty()) {
                throw new IllegalArgumentException();
            }
            mCustName = custName;
            return this;
        }

        public CiIabCustOption setSku(String skuId)
                throws IllegalArgumentException {
            if (mBuild) return this;

            if (null == skuId || skuId.isEmpty()) {
                throw new IllegalArgumentException();
            }
            mSku = skuId;
            return this;
        }

        public CiIabCustOption setFreeTrialDays(int days)
                throws IllegalArgumentException {
            if (mBuild) return this;

            // Both 0 and 365 are accepted. A value of 0 means isNeedNotifyNextUpdate counts paid
            // periods from the purchase time itself.
            if (days < 0 || days > 365) {
                throw new IllegalArgumentException();
            }
            mFreeDays = days;
            return this;
        }

        public CiIabCustOption setDemo() {
            if (mBuild) return this;
            mIsDemo = true;
            return this;
        }

        public CiIabCustOption skipSubscription() {
            if (mBuild) return this;
            mSkipSub = true;
            return this;
        }

        public Boolean canSkipSubscription() {
            return mSkipSub;
        }

        /**
         * build() needs a non-empty SKU and throws NullPointerException otherwise. It only warns
         * when the SKU does not look yearly, because isNeedNotifyNextUpdate measures paid periods
         * in whole years.
         */
        public CiIabCustOption build() {
            if (null == mSku || mSku.isEmpty()) {
                Log.e(TAG, "[build] mSku not set");
                throw new NullPointerException();
            }

            // For example, "subscription.test.01" passes by exact match.
            // "sub.test02.monthly.introductory" logs the warning but still builds.
            if (!(mSku.contains("yearly") ||
                    mSku.equalsIgnoreCase(SKU_SUB_YEARLY))) {
                Log.w(TAG, String.format("*** Warning: SKU(%s) is NOT a subscription yearly", mSku));
            }

            mBuild = true;
            return this;
        }

        @Override
        public String toString() {
            return super.toString() +
                    " -> mCustName:" + mCustName +
                    ", mSku:" + mSku +
                    ", mSkipSub:" + mSkipSub +
                    ", mFreeDays:" + mFreeDays +
                    ", mIsDemo:" + mIsDemo;
        }
    }

    // 1.2 initialize IAB, return error code
    public int IABInit(Context context,
                       IABNotifyListener listener,
                       CiIabCustOption custOpt)
            throws IllegalArgumentException {
        // A null context or listener is rejected before any state is stored, so a failed call
        // leaves earlier settings in place.
        if (null == context || null == listener) {
            Log.e(TAG, "[IABInit] Invalid arguments, Context:" +
                    context + ", listener:" + listener);
            throw new IllegalArgumentException();
        }

        if (null == custOpt) {
            Log.e(TAG, "[IABInit] Invalid arguments, custOpt:" +
                    custOpt);
            throw new IllegalArgumentException();
        }

        // Options that never went through build() are rejected, which guarantees mSku is set for
        // purchase and query calls.
        if (!custOpt.mBuild) {
            Log.e(TAG, "[IABInit] custOpt is not complete");
            throw new IllegalArgumentException();
        }

        mIabCustOpt = custOpt;
        mContext = context;
        mListener = listener;

        // When Play services are missing or outdated and the error is recoverable, this shows
        // Google's fix-it dialog if the context is an Activity.
        checkPlayServices(mContext);

        // The client is built only on the first initialisation, or after dispose() cleared it.
        // Later IABInit calls reuse the existing client and its purchase listener.
        if (null == mBillingClient) {
            // Build BillingClient if it's still be null
            mBillingClient = BillingClient.newBuilder(mContext)
                    .setListener(mPurchasesUpdatedListener)
                    .build();
            if (null == mBillingClient) {
                Log.e(TAG, "[IABInit] Fail to create BillingClient");
                return IAB_ERROR_NOT_READY;
            }
        }

        // The connection is asynchronous. IAB_ERROR_NO here only means the attempt started, and
        // the real outcome arrives through onServiceConnected or onServiceConnectError.
        startServiceConnection();

        return IAB_ERROR_NO;
    }

    // 2. check if the subscription is supported or not
    private boolean isSubscriptionsSupported() {
        // A missing client counts as unsupported, so every caller that gates on this also covers
        // the uninitialised case.
        if (null == mBillingClient) {
            Log.e(TAG, "[isSubscriptionsSupported] IAB client not initialized");
            return false;
        }

        int responseCode = mBillingClient.isFeatureSupported(
                BillingClient.FeatureType.SUBSCRIPTIONS);
        if (0 != responseCode) {
            Log.w(TAG, "[isSubscriptionsSupported] got an error response:" + responseCode);
        }

        // Only an OK response counts as support. Any other code, such as FEATURE_NOT_SUPPORTED
        // (-2), gives false.
        return (BillingResponse.OK == responseCode);
    }

    // 3. query all the supported sku details from Google Play
    private boolean queryInAppSKUs() {
        // Returns true as soon as the request is sent. Success yields only log output, and failure
        // is reported through mListener.onQuerySkuFailed.
        if (null == mBillingClient || !mBillingClient.isReady()) {
            Log.e(TAG, "[queryInAppSKUs] IAB is not ready, please initialize it first");
            return false;
        }

        //If subscription is supported, then querying purchases
        if (!isSubscriptionsSupported()) {
            return false;
        }

        Log.i(TAG, "[queryInAppSKUs] Begin query all skus");

        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_SUB_MONTHLY);
        skuList.add(SKU_SUB_QUARTERLY);
        skuList.add(SKU_SUB_YEARLY);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@BillingResponse int responseCode,
                                                     List<SkuDetails> skuDetailsList) {
                        Log.i(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " +
                                "responseCode:" + responseCode + ", " +
                                "skuDetailsList:" +
                                (null != skuDetailsList ? skuDetailsList.size() : 0));

                        if (null != skuDetailsList) {
                            Iterator<SkuDetails> iter = skuDetailsList.iterator();
                            while(iter.hasNext()) {
                                SkuDetails skuDetails = iter.next();
                                Log.d(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " + skuDetails);
                            }
                        }

                        // The failure path converts the response once and passes that same
                        // converted code to the listener.
                        if (BillingResponse.OK != responseCode) {
                            Log.e(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " +
                                    "Fail to get Sku Details");
                            Log.e(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " +
                                    "TODO: test not cover here, if you see this message, " +
                                    "please help to finish the testing");

                            int iabErr = response2error(responseCode);
                            if (BillingResponse.ERROR == responseCode) {
                                if (IAB_ERROR_NETWORK == iabErr) {
                                    // there're network issue
                                    Log.e(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " +
                                            "network connection error");
                                } else {
                                    Log.e(TAG, "[queryInAppSKUs.onSkuDetailsResponse] " +
                                            "Fatal error");
                                }
                            }

                            // notify listener when total fail
                            if (null != mListener) {
                                mListener.onQuerySkuFailed(iabErr);
                            }
                        }
                    }
                });

        return true;
    }

    // 4. start connection to Google Play
    private boolean startServiceConnection() {
        // Returns false without starting anything when there is no client. It also returns false
        // when the client is already connected, in which case no callback fires and mListener
        // hears nothing new.
        if (null == mBillingClient) {
            Log.e(TAG, "[startServiceConnection] " +
                    "IAB is not initialized, please initialize it first");
            return false;
        }

        if (mBillingClient.isReady()) {
            Log.i(TAG, "[startServiceConnection] " +
                    "Already connected to Google Play Service");
            return false;
        }

        Log.d(TAG, "[startServiceConnection] Try to connect to Google Play ...");

        // mListener is non-null here because only IABInit calls this, and IABInit rejects a null
        // listener.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int responseCode) {

                mBillingClient.isReady();

                if (BillingResponse.OK != responseCode) {
                    Log.e(TAG, "[startServiceConnection.onBillingSetupFinished] " +
                            "error: responseCode "+ responseCode);
                    // notify user
                    mListener.onServiceConnectError(response2error(responseCode));
                } else {
                    Log.i(TAG, "[startServiceConnection.onBillingSetupFinished] Connected !!");
                    // notify user
                    mListener.onServiceConnected(isSubscriptionsSupported());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "[startServiceConnection] Disconnected !!");
                Log.e(TAG, "[startServiceConnection] " +
                        "TODO: we never get here even though we cut " +
                        "off all network connection, so we guess it " +
                        "might be here if we log out from google play " +
                        "or uninstall play store");

                Log.e(TAG, "[startServiceConnection] " +
                        "Once you see this message, please help to finish this code");
                // notify user
                mListener.onServiceDisconnect();
            }
        });

        return true;
    }

    // 5. purchase, return false if the billing flow could not be launched
    public boolean purchase(Activity context, IABPurchaseOpListener listener) {
        // Throws when IABInit has not stored options. The other failed preconditions return false
        // instead, with no callback.
        if (null == mIabCustOpt) {
            Log.e(TAG, "[purchase] " + "mIabCustOpt not set");
            throw new NullPointerException();
        }

        Log.i(TAG, "[purchase] " + mIabCustOpt.mSku);

        if (null == listener) {
            Log.e(TAG, "[purchase] " + "IABPurchaseOpListener NOT SET");
            return false;
        }

        if (null == mBillingClient || !mBillingClient.isReady()) {
            Log.e(TAG, "[purchase] " + "IAB is not ready, please initialize it first");
            return false;
        }

        //If subscription is supported, then querying purchases
        if (!isSubscriptionsSupported()) {
            return false;
        }

        Log.d(TAG, "[purchase] Try to purchase " + mIabCustOpt.mSku + "...");
        // The listener is stored before the flow launches, so mPurchasesUpdatedListener reports
        // this flow's result to this caller.
        mPurchaseListener = listener;
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSku(mIabCustOpt.mSku).setType(SkuType.SUBS).build();

        // The returned code only says whether the purchase screen was launched. The purchase
        // result itself comes later through mPurchasesUpdatedListener.
        int responseCode = mBillingClient.launchBillingFlow(context, purchaseParams);

        Log.d(TAG, "[purchase] responseCode: " + responseCode);

        if (BillingResponse.OK != responseCode) {
            Log.e(TAG, "[purchase] " + "Failed");
        }

        return (BillingResponse.OK == responseCode);
    }

    /**
     * Pairs an error code with a purchase. The purchase can be null even when the code is
     * IAB_ERROR_NO, which means no current purchase of the configured SKU exists.
     */
    public class QueryPurchaseResult {
        Purchase mPurchase = null;
        int mResponseCode = 0;

        QueryPurchaseResult(int responseCode, Purchase purchase) {
            mPurchase = purchase;
            mResponseCode = responseCode;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public Purchase getPurchase() {
            return mPurchase;
        }
    }

    // 6. query the current purchase of the configured sku, you can
    //    use querySkuEverPurchased() to get valid (including expired) item
    public QueryPurchaseResult queryPurchase() {
        // Unlike querySkuEverPurchased, this answers synchronously and only with subscriptions the
        // billing library currently reports as owned.
        if (null == mIabCustOpt) {
            Log.e(TAG, "[queryPurchase] " + "mIabCustOpt not set");
            throw new NullPointerException();
        }

        Log.i(TAG, "[queryPurchase] query " + mIabCustOpt.mSku);

        if (null == mBillingClient || !mBillingClient.isReady()) {
            Log.e(TAG, "[queryPurchase] " + "IAB is not ready, please initialize it first");
            return new QueryPurchaseResult(IAB_ERROR_NOT_READY, null);
        }

        //If subscription is supported, then querying purchases
        if (!isSubscriptionsSupported()) {
            return new QueryPurchaseResult(IAB_ERROR_SUBSCRIPTION_UNSUPPORT, null);
        }

        // wait while 'queryPurchases' work
        Purchase.PurchasesResult purchasesResult =
                mBillingClient.queryPurchases(SkuType.SUBS);

        // A non-OK code is converted by response2error. An ERROR response therefore returns
        // IAB_ERROR_NETWORK or IAB_ERROR_GOOGLE_PLAY_PERMISSION.
        int responseCode = purchasesResult.getResponseCode();
        if (BillingResponse.OK != responseCode) {
            Log.e(TAG, "[queryPurchase] Fail to queryPurchases, responseCode:" + responseCode);
            return new QueryPurchaseResult(response2error(responseCode), null);
        }

        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (null == purchasesList) {
            Log.e(TAG, "[queryPurchase] " + "Invalid purchase list");
            return new QueryPurchaseResult(IAB_ERROR_UNDEFINED, null);
        }

        // An empty list is not treated as an error. The result is IAB_ERROR_NO with a null
        // purchase.
        if (0 == purchasesList.size()) {
            Log.w(TAG, "[queryPurchase] " + "No purchase found at present, you " +
                    "may need to call querySkuEverPurchased() to check if it has " +
                    "been purchased before");
            return new QueryPurchaseResult(IAB_ERROR_NO, null);
        }

        Iterator<Purchase> iter = purchasesList.iterator();
        while (iter.hasNext()) {
            Purchase purchase = iter.next();
            Log.d(TAG, "[queryPurchase] purchase:" + purchase);
            // The first purchase whose SKU equals the configured one is returned, and any others
            // are ignored.
            if (mIabCustOpt.mSku.equals(purchase.getSku())) {
                Log.d(TAG, "[queryPurchase] sku(" + mIabCustOpt.mSku + ") purchased at " +
                        utc2local(purchase.getPurchaseTime()));

                return new QueryPurchaseResult(IAB_ERROR_NO, purchase);
            }
        }

        // The list held only other SKUs, so the result looks the same as having no purchase.
        return new QueryPurchaseResult(IAB_ERROR_NO, null);
    }

    // 7. query whether a subscription item has been purchased before or
    //    not by the Google user
    public int querySkuEverPurchased(IABPurchaseHistoryListener listener)
            throws IllegalArgumentException {

        // Options are checked before the listener, so missing options give NullPointerException
        // and a missing listener gives IllegalArgumentException.
        if (null == mIabCustOpt) {
            Log.e(TAG, "[querySkuEverPurchased] mIabCustOpt not set");
            throw new NullPointerException();
        }

        Log.i(TAG, "[querySkuEverPurchased] query if sku(" + mIabCustOpt.mSku +
                ") has ever been purchased or not");

        if (null == listener) {
            Log.e(TAG, "[querySkuEverPurchased] listener not set");
            throw new IllegalArgumentException();
        }

        if (null == mBillingClient || !mBillingClient.isReady()) {
            // IAB is not ready now
            Log.e(TAG, "[querySkuEverPurchased] IAB is not ready, please initialize it first");
            // Readiness and support failures return a code straight away and never call the
            // listener.
            return IAB_ERROR_NOT_READY;
        }

        //If subscription is supported, then querying purchases
        if (!isSubscriptionsSupported()) {
            return IAB_ERROR_SUBSCRIPTION_UNSUPPORT;
        }

        // The purchase history includes subscriptions that have already expired. The result is
        // delivered later through the listener.
        mBillingClient.queryPurchaseHistoryAsync(SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            @BillingResponse int responseCode,
                            List<Purchase> purchasesList) {

                        Log.i(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                "responseCode:" + responseCode + ", " +
                                "purchasesList:" +
                                (null != purchasesList ? purchasesList.size() : 0));

                        // Errors go to onQueryPurchaseHistoryError with the converted code.
                        // Success always ends in exactly one onQueryPurchaseHistoryFinish call.
                        if (BillingResponse.OK != responseCode) {
                            Log.e(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] Error");

                            int iabErr = response2error(responseCode);
                            if (BillingResponse.ERROR == responseCode) {
                                Log.e(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                        ((IAB_ERROR_NETWORK == iabErr) ? "Network Error" : "Fatal Error"));
                            }

                            // notify user
                            listener.onQueryPurchaseHistoryError(iabErr);
                        } else {
                            // no purchases at all
                            if (null == purchasesList ||
                                    0 == purchasesList.size()) {
                                Log.w(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                        "no purchase found");

                                listener.onQueryPurchaseHistoryFinish(mIabCustOpt.mSku, null);
                            } else {
                                // check if this specified SKU Already purchased or not
                                Iterator<Purchase> iter = purchasesList.iterator();
                                while (iter.hasNext()) {
                                    Purchase purchase = iter.next();
                                    Log.d(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                            purchase);

                                    long purchaseTime = purchase.getPurchaseTime();
                                    Log.d(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] "
                                            + "PurchaseTime:" + purchaseTime + ", "
                                            + utc2local(purchaseTime));

                                    String sku = purchase.getSku();
                                    Log.d(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                            "Sku:" + sku);
                                    // The first history entry with the configured SKU is reported,
                                    // and the return skips the no-match call below.
                                    if (sku.equals(mIabCustOpt.mSku)) {
                                        Log.d(TAG, "[querySkuEverPurchased.onPurchaseHistoryResponse] " +
                                                "sku(" + mIabCustOpt.mSku + ") " + "already purchased at " +
                                                utc2local(purchaseTime));

                                        // notify user
                                        listener.onQueryPurchaseHistoryFinish(mIabCustOpt.mSku, purchase);

                                        // ignore other purchased items
                                        return;
                                    }
                                }

                                // The history holds only other SKUs, so a null purchase is
                                // reported, just as for an empty history.
                                listener.onQueryPurchaseHistoryFinish(mIabCustOpt.mSku, null);
                            }
                        }
                    }
                });

        // This only means the history request was sent.
        return IAB_ERROR_NO;
    }

    // -----------------------------------------------
    //  Interface: IABPurchaseHistoryListener
    // callback when finish query history, called when purchased history
    // found or purchase not exist or the query failed
    // -----------------------------------------------
    public interface IABPurchaseHistoryListener {
        // handle query purchase history failed
        public void onQueryPurchaseHistoryError(int errorCode);
        // finish query purchase history list
        public void onQueryPurchaseHistoryFinish(String sku, Purchase pItem);
    }

    // -----------------------------------------------
    //  Interface: IABNotifyListener
    // Used to notify user with action.
    // onServiceConnected  : after connect to Google Play server, success callback will be
    //                       called
    // onServiceConnectError(int errorCode): if connection failed, error callback will be called
    // onServiceDisconnect : if disconnect from Google play server, disconnect callback will
    //                       be called
    // onQuerySkuFailed    : if querying the sku details failed
    // -----------------------------------------------
    public interface IABNotifyListener {
        /**
         * supportSub is the result of isSubscriptionsSupported() at connection time.
         */
        public void onServiceConnected(boolean supportSub);
        public void onServiceConnectError(int errorCode);
        public void onServiceDisconnect();

        /**
         * Receives the converted error when queryInAppSKUs gets a non-OK response.
         */
        public void onQuerySkuFailed(int errorCode);
    }
    // -----------------------------------------------
    //  Interface: IABPurchaseOpListener
    // Used to notify user with action.
    // onPurchaseSucceeded : if purchase success, this callback will be called
    //                       with the purchases that passed signature check.
    // onPurchaseFailed    : if purchase failed, this callback will be called.
    // onPurchaseAbandoned : if user canceled in process, this callback will be called.
    // -----------------------------------------------
    public interface IABPurchaseOpListener {
        /**
         * Receives only the signature-checked purchases collected in mPurchases.
         */
        public void onPurchaseSucceeded(List<Purchase> purchases);
        public void onPurchaseFailed(int errorCode);
        public void onPurchaseAbandoned();
    }

    /**
     * Formats in the device's default time zone. For example, 0 ms gives "1970-01-01 00:00:00" on
     * a device set to UTC.
     */
    private String utc2local(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(cal.getTime());
    }

    private String getCurTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * A null context is treated as success. The 101 passed to getErrorDialog is the request code
     * for the fix-it dialog's activity result.
     */
    private boolean checkPlayServices(Context context) {
        if (null != context) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                    context);
            if (status != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(status) &&
                        (context instanceof Activity)) {
                    GooglePlayServicesUtil.getErrorDialog(status,
                            (Activity) context, 101).show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Only a connected client is closed and cleared, which lets the next IABInit build a fresh
     * one. A client that is not ready is kept.
     */
    public void dispose() {
        if (null != mBillingClient && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    // judge current purchase item, check need notify subscription or not
    public boolean isNeedNotifyNextUpdate(Purchase purchase)
            throws IllegalArgumentException, NullPointerException {
        // Requires IABInit to have run, both for the options and because getIabNeverNotifyTime
        // reads preferences through mContext.
        if (null == purchase) {
            Log.e(TAG, "[isNeedNotifyNextUpdate] " + "Invalid purchase:");
            throw new IllegalArgumentException();
        }

        if (null == mIabCustOpt) {
            Log.e(TAG, "[isNeedNotifyNextUpdate] " + "Invalid purchase:");
            throw new NullPointerException();
        }

        // A subscription that will not renew never prompts, and mCurPeriodEnd keeps its previous
        // value.
        if (!purchase.isAutoRenewing()) {
            Log.w(TAG, "[isNeedNotifyNextUpdate] the purchase will not auto renewing");
            return false;
        }

        long purchaseTime = purchase.getPurchaseTime(); // milli seconds
        // The 24L forces long arithmetic. For example, 365 days is 31,536,000,000 ms, which would
        // overflow an int.
        long freeDaysInMSec = mIabCustOpt.mFreeDays * 24L * 60 * 60 * 1000;

        long curTime = System.currentTimeMillis();
        Date purchaseDate = new Date(purchaseTime);
        Date curDate = new Date(curTime);

        // Demo mode replaces any configured trial with three minutes, that is 180,000 ms.
        if (mIabCustOpt.mIsDemo) {
            freeDaysInMSec = 60 * 1000 * 3;
        }

        Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                String.format("purchaseTime(%d): %s", purchaseTime, purchaseDate.toString()));
        Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                String.format("curTime(%d): %s", curTime, new Date(curTime).toString()));

        // The calendar marks the start of the first paid period. It starts at the purchase time
        // and is moved to the trial end when a trial exists.
        Calendar cal = new GregorianCalendar();
        cal.setTime(purchaseDate);

        // check Free trail
        // Is there any free trail when purchase
        // Notify 7 days before expiring (2 minutes in demo mode)
        long freeTrialStartTime = 0, freeTrialEndTime = 0, notifyTime = 0;
        // For example, with a purchase at time P and 30 trial days, the trial ends at P+30 days
        // and the reminder window opens at P+23 days. In demo mode the trial ends at P+3 min and
        // the window opens at P+1 min.
        if (freeDaysInMSec > 0) {
            // free trial
            freeTrialStartTime = purchaseTime;
            freeTrialEndTime = purchaseTime + freeDaysInMSec;

            if (mIabCustOpt.mIsDemo) {
                notifyTime = freeTrialEndTime - 2 * 60 * 1000;
            } else {
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int before it is
                // subtracted from the long.
                notifyTime = freeTrialEndTime - 7 * 24 * 60 * 60 * 1000;
            }

            Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                    String.format("[Free Trail] from %s to %s (notify: %s)",
                            new Date(freeTrialStartTime).toString(),
                            new Date(freeTrialEndTime).toString(),
                            new Date(notifyTime).toString()));
            cal.setTime(new Date(freeTrialEndTime));
        }

        // Without a trial, both bounds are 0, so any real current time skips this branch and goes
        // on to the paid periods.
        if (curTime >= freeTrialStartTime &&
                curTime <= freeTrialEndTime) {
            // USER IS STILL IN FREE TRIAL, CHECK NOTIFY OR NOT
            mCurPeriodEnd = freeTrialEndTime;
            // The reminder also stays silent while the stored never-notify time lies later than
            // now. That time is what the info dialog's "do not show" button writes.
            if (curTime >= notifyTime &&
                    (curTime >= getIabNeverNotifyTime(mContext))) {
                Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                        String.format("[Free Trail] need notify, curTime: %s",
                                new Date(curTime).toString()));
                return true;
            } else {
                return false;
            }
        }

        Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                String.format("calendar: %s", cal.getTime().toString()));

        // Walks period by period from the anchor, covering at most 30 periods: 30 years, or 150
        // minutes in demo mode.
        int loop = 0, max_loop = 30;
        while(loop < max_loop) {
            long curStartTime = cal.getTimeInMillis();
            // one period is one year (five minutes in demo mode)
            if (mIabCustOpt.mIsDemo) {
                cal.add(Calendar.MINUTE, 5);
            } else {
                cal.add(Calendar.YEAR, 1);
            }

            Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                    String.format("period(%d): %s", cal.getTimeInMillis(),
                            cal.getTime().toString()));

            long curEndTime = cal.getTimeInMillis();
            // Both bounds are inclusive. For example, with a 30-day trial and now at P+100 days,
            // the first period runs from P+30 days to P+30 days plus one year, so it matches, and
            // the reminder starts seven days before that end.
            if (curTime >= curStartTime && curTime <= curEndTime) {
                // USER IS IN SUBSCRIPTION PERIOD, CHECK IF NEED NOTIFY
                mCurPeriodEnd = curEndTime;
                if (mIabCustOpt.mIsDemo) {
                    notifyTime = curEndTime - 2 * 60 * 1000;
                } else {
                    notifyTime = curEndTime - 7 * 24 * 60 * 60 * 1000;
                }
                Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                        String.format("need notify from %s to %s",
                                new Date(notifyTime).toString(),
                                new Date(curEndTime).toString()));
                if (curTime >= notifyTime &&
                        (curTime >= getIabNeverNotifyTime(mContext))) {
                    Log.i(TAG, "[isNeedNotifyNextUpdate] " +
                            String.format("need notify, curTime: %s",
                                    new Date(curTime).toString()));
                    return true;
                } else {
                    return false;
                }
            }
            loop ++;
        }
        // Reached when now lies before the anchor or beyond the last period checked. mCurPeriodEnd
        // is then left unchanged.
        return false;
    }

    /**
     * Returns 0 until isNeedNotifyNextUpdate has matched the current time to a trial or paid
     * period.
     */
    public long getCurPeriodEndTime() {
        return mCurPeriodEnd;
    }

    /**
     * Result values of checkNetworkConnection, compared in response2error.
     */
    public final int NETWORK_LOST       = 0;
    public final int NETWORK_WIFI       = 1;
    public final int NETWORK_MOBILE     = 2;
    public final int NETWORK_ETHERNET   = 3;

    /**
     * Checks Wi-Fi, then mobile, then Ethernet, and returns the first one that is both available
     * and connected. It needs mContext from IABInit.
     */
    private int checkNetworkConnection() {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (net != null && net.isAvailable() && net.isConnected()) {
            return NETWORK_WIFI;
        }
        net = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (net != null && net.isAvailable() && net.isConnected()) {
            return NETWORK_MOBILE;
        }
        net = conn.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (net != null && net.isAvailable() && net.isConnected()) {
            return NETWORK_ETHERNET;
        }

        return NETWORK_LOST;
    }

    /**
     * Converts a billing response into this class's codes. Only ERROR is rewritten; every other
     * code is returned as it came in.
     */
    private int response2error(int responseCode) {
        int errCode = responseCode;
        switch (responseCode) {
            case BillingResponse.ERROR:
                boolean networkErr = false;
                boolean playStoreNotSetup = true;

                // With no connected network of the three checked types, ERROR becomes
                // IAB_ERROR_NETWORK.
                if (NETWORK_LOST == checkNetworkConnection()) {
                    Log.e(TAG, "[response2error] network connection lost");
                    networkErr = true;
                }

                if (networkErr) {
                    errCode = IAB_ERROR_NETWORK;
                    break;
                }

                // playStoreNotSetup starts as true, so ERROR with a live network becomes
                // IAB_ERROR_GOOGLE_PLAY_PERMISSION at this point.
                if (playStoreNotSetup) {
                    errCode = IAB_ERROR_GOOGLE_PLAY_PERMISSION;
                    break;
                }

                // Connection used to request a buy intent from the Play Store billing service
                ServiceConnection mPlayStoreServiceConn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(
                            ComponentName name, IBinder service) {
                        IInAppBillingService oIABS = IInAppBillingService.Stub.asInterface(service);
                        try {
                            Bundle bundle = oIABS.getBuyIntent(
                                    3, mContext.getPackageName(),
                                    mIabCustOpt.mSku,
                                    BillingClient.SkuType.SUBS, "");
                            Log.d(TAG, "[response2error] bundle:" + bundle);
                        } catch (RemoteException e) {
                            Log.e(TAG, "[response2error] cause exception of getBuyIntent");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };

                if (playStoreNotSetup) {
                    Intent play_store_billing = new Intent(
                            "com.android.vending.billing.InAppBillingService.BIND");
                    play_store_billing.setPackage("com.android.vending");
                    List<ResolveInfo> list = mContext.getPackageManager()
                            .queryIntentServices(play_store_billing, 0);
                    if ((list != null) && (!list.isEmpty())) {
                        mContext.bindService(play_store_billing, mPlayStoreServiceConn,
                                Context.BIND_AUTO_CREATE);
                    }
                    break;
                }

            case BillingResponse.SERVICE_DISCONNECTED:
            case BillingResponse.FEATURE_NOT_SUPPORTED:

            case BillingResponse.SERVICE_UNAVAILABLE:
            case BillingResponse.BILLING_UNAVAILABLE:
            case BillingResponse.ITEM_UNAVAILABLE:
            case BillingResponse.DEVELOPER_ERROR:
            case BillingResponse.ITEM_ALREADY_OWNED:
            case BillingResponse.ITEM_NOT_OWNED:
            case BillingResponse.USER_CANCELED:
            // All other response codes, including unknown ones, leave errCode equal to the
            // response code.
            default:
                break;
        }
        Log.w(TAG, "[response2error] TODO: add here more special converting");
        return errCode;
    }

    /**
     * An empty key fails at once. An IOException during verification also counts as an invalid
     * signature rather than being thrown.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (base64EncodedPublicKey.isEmpty()) {
            Log.e(TAG, "[verifyValidSignature] public key not set yet");
            return false;
        }
        try {
            return CiIABSecurity.verifyPurchase(base64EncodedPublicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "[verifyValidSignature] Got an exception trying to validate a purchase: "
                    + e);
            return false;
        }
    }

    /**
     * Verifies the signature over the purchase's original JSON. Only purchases that pass are added
     * to mPurchases for the success callback.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i(TAG, "[handlePurchase] " + purchase.toString());

        if (!verifyValidSignature(purchase.getOriginalJson(),
                    purchase.getSignature())) {
            Log.e(TAG, "[handlePurchase] signature is bad, skip it");
            return;
        }

        mPurchases.add(purchase);
    }

    /**
     * When nothing is stored the result is 0, and since every current time is at least 0,
     * reminders are not suppressed.
     */
    public static long getIabNeverNotifyTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CIIAB_PREF,
                context.MODE_PRIVATE);
        long neverNotifyTime = prefs.getLong(IAB_NEVER_NOTIFY_TIME, 0);
        return neverNotifyTime;
    }

    /**
     * Exceptions are printed and swallowed, so a failed save is visible only in the log.
     */
    public static void setIabNeverNotifyTime(Context context, long neverNotifyTime) {
        try {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(CIIAB_PREF, context.MODE_PRIVATE).edit();
            editor.putLong(IAB_NEVER_NOTIFY_TIME, neverNotifyTime);
            // apply() writes in the background, but later reads through the same preferences
            // object already see the new value.
            editor.apply();
            Log.i(TAG, "Never notify sub before " + new Date(neverNotifyTime).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached after the first build, so later calls show the same dialog object.
     */
    private AlertDialog mIabInfoDlg = null;

    public void showIabInfoWindow() {
        // The dialog is built once with the mContext current at that time. A later IABInit with
        // another context does not rebuild it.
        if (null == mIabInfoDlg) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(mContext.getResources()
                    .getString(R.string.str_subscription_period_info_msg));
            builder.setTitle(R.string.str_subscription_info_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.str_subscription_period_info_do_not_show,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stores the period end found by the last isNeedNotifyNextUpdate call.
                            // Reminders stay off until the current time reaches that end.
                            setIabNeverNotifyTime(mContext, CiIABFunc2.getInstance().getCurPeriodEndTime());
                            dialogInterface.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.str_subscription_period_info_show_again,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            mIabInfoDlg = builder.create();
            // Gives the "do not show" button focus each time the dialog appears.
            mIabInfoDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    mIabInfoDlg.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            });
        }

        mIabInfoDlg.show();
    }

    /**
     * First tries the Play Store app's main activity directly. If that activity cannot be found,
     * any handler of the same store address is used instead.
     */
    public void showGooglePlayStore(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.MainActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store"));
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store"));
            context.startActivity(intent);
        }
    }

    /**
     * Same two-step launch as showGooglePlayStore, aimed at the account's subscription page and
     * started from the given activity.
     */
    public void showGooglePlaySub(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.MainActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            activity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions"));
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the context stored by IABInit and no dismiss listener.
     */
    public void showIabErrorWindow(int errorCode) {
        showIabErrorWindow(mContext, errorCode, null);
    }

    public void showIabErrorWindow(
            Context context, int errorCode,
            DialogInterface.OnDismissListener dismissListener) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setCancelable(true);

        // Only network, billing-unavailable, permission and unsupported errors get their own
        // title. IAB_ERROR_NOT_READY gets the unknown-error title but the billing-unavailable
        // message.
        if (errorCode == IAB_ERROR_NETWORK) {
            builder.setTitle(R.string.str_subscription_err_title_network);
        } else if (errorCode == IAB_ERROR_BILLING_UNAVAILABLE) {
            builder.setTitle(R.string.str_subscription_err_title_google_play);
        } else if (errorCode == IAB_ERROR_GOOGLE_PLAY_PERMISSION) {
            builder.setTitle(R.string.str_subscription_err_title_google_play_permission);
        } else if (errorCode == IAB_ERROR_SUBSCRIPTION_UNSUPPORT) {
            builder.setTitle(R.string.str_subscription_err_title_unsupport);
        } else {
            builder.setTitle(R.string.str_subscription_err_title_unknow);
        }

        // The message may contain clickable spans, which only respond once the link movement
        // method is set below.
        builder.setMessage(getIabMessageByErrorCode(context, errorCode));

        builder.setPositiveButton(R.string.str_subscription_err_btn_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog iabErrorDlg = builder.create();

        iabErrorDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                iabErrorDlg.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            }
        });

        // A null listener is skipped, so the dialog simply closes with no extra callback.
        if (null != dismissListener) {
            iabErrorDlg.setOnDismissListener(dismissListener);
        }

        // show error message
        iabErrorDlg.show();

        // The message view is looked up after show(), because an AlertDialog creates its content
        // views only when it is first shown.
        TextView message = (TextView) iabErrorDlg.findViewById(android.R.id.message);
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * String resources are read through mContext, while the clickable parts start activities with
     * the context passed in, so both need to be usable.
     */
    public SpannableStringBuilder getIabMessageByErrorCode(
                Context context, int errorCode) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        List<TextDefine> textList = null;

        if (errorCode == IAB_ERROR_NETWORK) { // network error
            // Three segments: plain 13 dp text, a 15 dp coloured clickable part, then plain 13 dp
            // text again.
            textList = new ArrayList<>(
                    Arrays.asList(new TextDefine(
                            mContext.getResources()
                                    .getString(R.string.str_subscription_err_msg_network1),
                            13, Color.parseColor("#ff000000")),
                            new TextDefine(
                                    mContext.getResources()
                                            .getString(R.string.str_subscription_err_msg_network2),
                                    15, Color.parseColor("#00bd9c"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View w) {
                                            // Opens the system settings screen so the user can
                                            // turn networking back on.
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            if (null != context) {
                                                context.startActivity(intent);
                                            }
                                        }
                                    }),
                            new TextDefine(
                                    mContext.getResources()
                                            .getString(R.string.str_subscription_err_msg_network3),
                                    13, Color.parseColor("#ff000000"))));
            stringBuilder = getSpannableString(textList);

        } else if (errorCode == IAB_ERROR_BILLING_UNAVAILABLE ||
                errorCode == IAB_ERROR_NOT_READY) {
            // disable or uninstall Google Play
            textList = new ArrayList<TextDefine>(
                    Arrays.asList(new TextDefine(
                            mContext.getResources()
                                    .getString(R.string.str_subscription_err_msg_billing_unavailable),
                            13, Color.parseColor("#ff000000")),
                            new TextDefine(
                                    mContext.getResources()
                                            .getString(R.string.str_subscription_err_msg_billing_unavailable1),
                                    15, Color.parseColor("#00bd9c"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View w) {
                                            if (null != context) {
                                                // Opens the Play Store through showGooglePlayStore,
                                                // with its fallback to any handler of the store
                                                // address.
                                                showGooglePlayStore(context);
                                            }
                                        }
                                    }),
                            new TextDefine(
                                    mContext.getResources()
                                            .getString(R.string.str_subscription_err_msg_billing_unavailable2),
                                    13, Color.parseColor("#ff000000"))));

            stringBuilder = getSpannableString(textList);

        } else if (errorCode == IAB_ERROR_GOOGLE_PLAY_PERMISSION) {

            stringBuilder.append(
                mContext.getResources().getString(R.string.str_subscription_err_msg_google_play_permission));

        } else if (errorCode == IAB_ERROR_SUBSCRIPTION_UNSUPPORT) {

            stringBuilder.append(mContext.getResources()
                    .getString(R.string.str_subscription_err_msg_subscription_unsupport));

        } else {
            // Any other code is written into the unknown-error string, so the user sees the
            // number, for example 7 for an item already owned.
            String iabErrorMsg = String.format(mContext.getResources()
                    .getString(R.string.str_subscription_err_msg_unknown), errorCode);

            stringBuilder.append(iabErrorMsg);
        }
        return stringBuilder;
    }

    /**
     * One text segment for getSpannableString. The size is read in dp, because the size span is
     * created with its dip flag set to true, and the listener is optional.
     */
    public static class TextDefine {

        private int mTextSize;
        private int mTextColor;
        private String mText;
        private View.OnClickListener mListener = null;

        public TextDefine(String text, int textSize, int textColor) {
            mTextSize = textSize;
            mTextColor = textColor;
            mText = text;
            mListener = null;
        }

        public TextDefine(String text, int textSize,
                          int textColor, View.OnClickListener listener) {
            mTextSize = textSize;
            mTextColor = textColor;
            mText = text;
            mListener = listener;
        }

    }

    /**
     * Joins the segments into one text. segmentStart is the start offset of the current segment, so
     * each span covers exactly that segment. Example: segments of length 5 and 8 get the ranges [0,5)
     * and [5,13). An empty list gives an empty builder.
     */
    public static SpannableStringBuilder getSpannableString(final List<TextDefine> textList) {

        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int segmentStart = 0;
        for (final TextDefine textDef : textList) {
            stringBuilder.append(textDef.mText);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textDef.mTextColor);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textDef.mTextSize, true);

            // With exclusive bounds on both ends, text appended later for the next segment does
            // not take on this segment's colour or size.
            stringBuilder.setSpan(colorSpan,
                    segmentStart, segmentStart + textDef.mText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.setSpan(absoluteSizeSpan,
                    segmentStart, segmentStart + textDef.mText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (null != textDef.mListener) {
                // The span forwards taps to the segment's listener. It only receives taps once the
                // TextView uses LinkMovementMethod.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        textDef.mListener.onClick(view);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        // Replaces the default link colour with the segment's own colour, so the
                        // clickable part keeps the colour chosen in getIabMessageByErrorCode.
                        textPaint.setColor(textDef.mTextColor);

                        // 去掉下面的下划线
                        textPaint.setUnderlineText(false);
                    }
                };
                stringBuilder.setSpan(clickSpan, segmentStart, segmentStart + textDef.mText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            segmentStart += textDef.mText.length();
        }
        return stringBuilder;
    }

    /**
     * Starts as true and changes only through setFuncRestrict. Both the getter and the setter log
     * the value.
     */
    private boolean mIsFuncRestrict = true;

    public boolean isFuncRestrict() {
        Log.i(TAG, "mIsFuncRestrict is " + mIsFuncRestrict);
        return mIsFuncRestrict;
    }

    public void setFuncRestrict(boolean isFuncRestrict) {
        mIsFuncRestrict = isFuncRestrict;
        Log.i(TAG, "setFuncRestrict to " + mIsFuncRestrict);
    }
}
