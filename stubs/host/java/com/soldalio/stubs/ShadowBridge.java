/*
 * Stands in for the natives of com.soldalio.usbtuner.Bridge (the USB tuner library CiUSBTuner): a
 * Robolectric shadow that keeps what Bridge hands over. Nothing reads the stream through it; the
 * engine stand-in makes its pictures from the on-air file.
 */
package com.soldalio.stubs;

import com.soldalio.usbtuner.Bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = Bridge.class, isInAndroidSdk = false)
public class ShadowBridge {
	static Bridge tuner;
	static ByteBuffer[] buffers;

	@Implementation
	protected static int NInitLibrary(Bridge tunerobj, ByteBuffer[] bufArray) {
		tuner = tunerobj;
		buffers = bufArray;
		return 0;
	}

	@Implementation
	protected static int NDeInitLibrary() {
		tuner = null;
		buffers = null;
		return 0;
	}
}
