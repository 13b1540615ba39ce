/*
 * Robolectric tests of how Bridge finds and starts a USB tuner, using a simulated stick that the
 * stub UsbTuner plugs in and unplugs. The first test checks that CheckDevice gives -1 with no
 * stick, 0 with one (of type DVB-T), and -1 again once it is removed. The second checks that Init
 * with the device filter fails and leaves nothing attached.
 */
package com.soldalio.usbtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.soldalio.dtv.player.R;
import com.soldalio.stubs.UsbTuner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);

	@Test
	public void theTunerIsFoundOnlyWhilePluggedIn() {
		assertEquals(-1, Bridge.getBridge().CheckDevice(usb));
		UsbTuner.plug(context, true);
		assertEquals(0, Bridge.getBridge().CheckDevice(usb));
		assertEquals(Bridge.TUNER_TYPE_DVBT, Bridge.getBridge().GetDeviceType());
		UsbTuner.unplug(context);
		assertEquals(-1, Bridge.getBridge().CheckDevice(usb));
	}

	@Test
	public void initRefusesATunerThatFailsTheAuthorisation() {
		UsbTuner.plug(context, true);
		try {
			assertFalse(Bridge.getBridge().Init(usb, context, R.xml.ite_tuner_device_filter, Bridge.TUNER_TYPE_DVBT));
			assertFalse(Bridge.getBridge().IsAttached());
		} finally {
			// The stick is removed in finally so that a failed assertion does not leave it plugged
			// in.
			UsbTuner.unplug(context);
		}
	}
}
