// Stand-in for Google Play services analytics' GoogleAnalytics: hands out trackers that send
// nowhere (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** The configuration resource would name the property to report to; here nothing is reported. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
