package com.soldalio.dtv.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread with its own Looper. getHandler waits until the thread has started its
 * looper, so it can be called right after start().
 */
public class LooperThread extends HandlerThread {
	private Handler mHandler = null;

	public LooperThread() {
		super("LooperThread");
	}

	public synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(getLooper());
		}
		return mHandler;
	}
}
