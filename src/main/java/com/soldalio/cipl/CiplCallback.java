package com.soldalio.cipl;

/**
 * What the native library calls back on the object given to NSetEventCallback. Cipl passes each
 * call on to the callback set with setEventCallback.
 */
public interface CiplCallback {
	/**
	 * A native event is {session name, event row, payload}; the row and payload split with
	 * CSplitBlob.
	 */
	void eventCallback(String[] result);

	void subtitleCallback(int[] data, int num, int width, int height, boolean ass);

	void videoFrameCallback(String session, long[] framePtr, int width, int height, int[] data);
}
