/*
 * Drives the app through a phone stub that starts either without the USB tuner stick or with a
 * Wi-Fi tuner mode in its config, then checks which screen each start and each choice leads to.
 * Every test builds its own phone into the shared field, and tearDown ends it. The waits passed to
 * waitMs give the delayed screens time to appear before the screen text is read.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsertTunerTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void theScreenWaitsForTheStickAndClosesOncePlugged() throws Exception {
		// Two seconds is long enough for the start to reach the screen that asks for the stick.
		phone = new Phone().withoutStick().start();
		phone.waitMs(2000);
		String screen = phone.show();
		assertTrue(screen, screen.startsWith("[InsertTunerActivity]") && screen.contains("Plug the USB TV tuner"));

		phone.plug();
		phone.waitMs(600);
		// The start goes on: the splash, then the permissions and the tuner start below it.
		assertTrue(phone.show(), phone.show().startsWith("[SplashActivity]"));
	}

	@Test
	public void localModeOpensTheRecordingsAndSettingsOnly() throws Exception {
		phone = new Phone().withoutStick().start();
		// Going on without a tuner still passes through the permission grant and the Skip step,
		// hence the six-second wait and the two calls that follow.
		phone.click("Go on without a tuner (recordings and settings only)");
		phone.waitMs(6000);
		phone.grant();
		phone.click("Skip");
		String screen = phone.show();
		assertTrue(screen, screen.startsWith("[MainActivity]") && screen.contains("Recordings") && screen.contains("Settings"));
		// The live tabs are the ones a tuner is needed for, so their absence is what marks local
		// mode.
		assertFalse(screen, screen.contains("Live TV") || screen.contains("Guide"));
	}

	@Test
	public void backLeavesTheApp() throws Exception {
		phone = new Phone().withoutStick().start();
		assertTrue(Started.endsTheApp(() -> phone.key("BACK")));
	}

	@Test
	public void aWifiTunerLeavesTheStickAlone() throws Exception {
		// TunerMode=2 in the config selects the Wi-Fi tuner, so no stick is needed and the start
		// skips the plug screen.
		phone = new Phone().config("TunerMode=2\n").start();
		phone.waitMs(6000);
		phone.grant();
		// No question about the USB stick: the tuner opens straight away.
		Started.pastLicence(phone);
		phone.click("Skip");
		phone.click("done_btn");
		// A change of the Wi-Fi network leaves the tuner where it is.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		phone.waitMs(1000);
		assertTrue(phone.show(), phone.show().startsWith("[MainActivity]"));
	}
}
