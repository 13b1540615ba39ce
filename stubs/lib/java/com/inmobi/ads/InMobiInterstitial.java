// Stand-in for InMobi 6.x InMobiInterstitial (a full-screen ad). There is never an ad here, so it is
// never ready and shows nothing.
package com.inmobi.ads;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener {
        void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial interstitial);

        void onAdDismissed(InMobiInterstitial interstitial);

        void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial interstitial);

        void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status);

        void onUserLeftApplication(InMobiInterstitial interstitial);
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
