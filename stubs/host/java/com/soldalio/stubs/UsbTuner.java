/*
 * Stands in for the USB tuner stick that com.soldalio.usbtuner.Bridge looks for, and for the
 * system's "allow access" question about it:
 * - plug()/unplug(): a USB device with the vendor and product ids Bridge looks for, one interface
 *   with the stream endpoint 0x82, given to Robolectric's UsbManager;
 * - Connection: its answers to Bridge's control transfers, as a shadow of UsbDeviceConnection. It
 *   tells its firmware version and the standards and bands it supports and takes commands, but
 *   keeps its manufacturer id to itself, so no challenge is answered and Bridge's authorisation
 *   refuses it;
 * - Manager: a shadow of UsbManager that keeps the app's permission request, which
 *   answerPermission() answers as the user would in the system's dialog.
 */
package com.soldalio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

public final class UsbTuner {
	public static final int VENDOR = 0x04B4, PRODUCT = 0x1004;
	private static UsbDevice device;
	private static PendingIntent asked;

	private UsbTuner() {
	}

	/** Plugs the tuner in; permitted says whether the user has already allowed the app to use it. */
	public static UsbDevice plug(Context context, boolean permitted) {
		UsbInterface stream = new UsbInterface(0, 0, "TS", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		stream.setEndpoints(new Parcelable[]{
				new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "tuner", 0x80, 250);
		config.setInterfaces(new Parcelable[]{stream});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR, PRODUCT, UsbConstants.USB_CLASS_VENDOR_SPEC,
				0, 0, "Soldalio", "USB DTV tuner", "1.00", new UsbConfiguration[]{config}, "0001", false, false,
				false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		shadowOf(manager(context)).addOrUpdateUsbDevice(device, permitted);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		return device;
	}

	public static void unplug(Context context) {
		if (device == null)
			return;
		shadowOf(manager(context)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		device = null;
	}

	/** Answers the app's pending request to use the tuner; false when none is pending. */
	public static boolean answerPermission(Context context, boolean allowed) throws PendingIntent.CanceledException {
		PendingIntent request;
		synchronized (UsbTuner.class) {
			request = asked;
			asked = null;
		}
		if (request == null || device == null)
			return false;
		if (allowed)
			shadowOf(manager(context)).addOrUpdateUsbDevice(device, true);
		request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allowed));
		return true;
	}

	private static UsbManager manager(Context context) {
		return (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			synchronized (UsbTuner.class) {
				asked = pi;
			}
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		private static final int READ = 0xC0, GET_FW_VERSION = 0xED, GET_SYSTEM_SUPPORT = 0xBD;
		/** Every standard (DTMB, ATSC, QAM-B, DVB-C, DVB-T, DVB-T2, ISDB-T) in 5, 6, 7 and 8 MHz. */
		private static final byte[] SUPPORT = {(byte) 0xBD, 10, ~10, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0,
				(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0};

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
}
