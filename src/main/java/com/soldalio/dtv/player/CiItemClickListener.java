package com.soldalio.dtv.player;

import android.util.Log;
import android.widget.AdapterView;

/**
 * The list twin of CiClickListener: isValidClick drops an item click that comes within 500 ms of
 * the last accepted one, on any CiItemClickListener.
 */
public abstract class CiItemClickListener implements AdapterView.OnItemClickListener {
	private static final long MIN_CLICK_INTERVAL_MS = 500;
	private static long preTimeMs = 0;

	protected boolean isValidClick() {
		long nCurTimeMs = System.currentTimeMillis();
		long offset = nCurTimeMs - preTimeMs;
		if (offset <= MIN_CLICK_INTERVAL_MS) {
			Log.i("CILOG", "item click dropped, offset: " + offset);
			return false;
		}

		preTimeMs = nCurTimeMs;
		return true;
	}
}
