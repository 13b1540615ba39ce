// Stand-in for the InMobi 6.x SDK entry point. No ad network can be reached here, so there is
// nothing to set up (see com.inmobi.ads.InMobiNative).
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {

    public static void init(Context context, String accountId) {
        Log.i("InMobiSdk", "init for account " + accountId + ": no ad network here");
    }
}
