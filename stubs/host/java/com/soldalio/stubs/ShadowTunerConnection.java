/*
 * Stands in for the USB tuner stick's answers to Bridge's control transfers, as a Robolectric
 * shadow of UsbDeviceConnection: it tells its firmware version and the standards and bands it
 * supports, takes commands, and keeps its manufacturer id to itself, so no challenge is answered
 * and Bridge's authorisation refuses it.
 */
package com.soldalio.stubs;

import android.hardware.usb.UsbDeviceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowTunerConnection extends ShadowUsbDeviceConnection {
	private static final int READ = 0xC0, GET_FW_VERSION = 0xED, GET_SYSTEM_SUPPORT = 0xBD;
	/** Every standard (DTMB, ATSC, QAM-B, DVB-C, DVB-T, DVB-T2, ISDB-T) in 5, 6, 7 and 8 MHz. */
	private static final byte[] SUPPORT = {(byte) 0xBD, 10, ~10, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0,
			(byte) 0xF0, (byte) 0xF0, (byte) 0xF0};

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		if (requestType != READ)
			return length;
		byte[] answer;
		if (request == GET_FW_VERSION)
			answer = "V1.0".getBytes();
		else if (request == GET_SYSTEM_SUPPORT)
			answer = SUPPORT;
		else
			return -1;
		int n = Math.min(length, answer.length);
		System.arraycopy(answer, 0, buffer, 0, n);
		return n;
	}
}
