/*
 * Stands in for the USB tuner stick that com.soldalio.usbtuner.Bridge looks for: a USB device
 * with its vendor and product ids, one interface with the stream endpoint 0x82, given to
 * Robolectric's UsbManager. plug() and unplug() are what a user does with it.
 */
package com.soldalio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

public final class UsbTuner {
	public static final int VENDOR = 0x04B4, PRODUCT = 0x1004;
	private static UsbDevice device;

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
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		return device;
	}

	public static void unplug(Context context) {
		if (device == null)
			return;
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		device = null;
	}
}
