// Stand-in for InMobi 6.x InMobiNative (a native ad). No ad network can be reached here, so there
// is never an ad: a request waits out its timeout and then reports "no fill" to the listener, on
// the main thread as the SDK does.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiNative {
    private static final long REQUEST_TIMEOUT_MS = 10000;

    private final long mPlacementId;
    private final NativeAdListener mListener;

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative nativeAd);

        void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiNative nativeAd);

        void onAdDismissed(InMobiNative nativeAd);

        void onUserLeftApplication(InMobiNative nativeAd);
    }

    public InMobiNative(long placementId, NativeAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                        "No fill for placement " + mPlacementId));
            }
        }, REQUEST_TIMEOUT_MS);
    }

    /** The content of a loaded ad; none ever loads. */
    public Object getAdContent() {
        return null;
    }

    /** There is no landing page without an ad. */
    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
    }

    /** Impressions of a shown ad would be tracked on the view; none is ever shown. */
    public static void bind(View view, InMobiNative nativeAd) {
    }
}
