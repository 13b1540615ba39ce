/*
 * Base click listener whose subclasses call isValidClick to drop any click within 500 ms of the
 * last accepted one; the timestamp is static, so the limit spans all instances.
 */
package com.soldalio.dtv.player;

import android.util.Log;
import android.view.View;

public abstract class CiClickListener implements View.OnClickListener{
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long preTimeMs = 0;
    
    protected boolean isValidClick() {
        long nCurTimeMs = System.currentTimeMillis();
        long offset = nCurTimeMs - preTimeMs;
        // drop events in short period
        if(offset <= MIN_CLICK_INTERVAL_MS) {
            Log.i("CILOG", "click dropped, offset: " + offset);
            return false;
        }
        
        preTimeMs = nCurTimeMs;
        Log.i("CILOG", "click valid, offset: " + offset);
        return true;
    }
}
