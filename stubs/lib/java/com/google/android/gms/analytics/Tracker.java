// Stand-in for Google Play services analytics' Tracker: accepts what the app sets and sends, keeps
// none of it (the app reads nothing back) and only logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    public void setAppInstallerId(String id) {
    }

    public void setClientId(String id) {
    }

    public void setHostname(String host) {
    }

    public void setScreenName(String name) {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit not sent anywhere: " + params);
    }
}
