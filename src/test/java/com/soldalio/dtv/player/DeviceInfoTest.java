/*
 * Checks the Device info tab of Settings on a file tuner, with a newer version published: the
 * version line, the update offer and its download, and debug mode toggled by taps on the version.
 * The screen dump is read after each step, and tearDown ends the phone.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings ▸ Device info: the version (no licence, so no expiry), the newer version offered, debug mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class DeviceInfoTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void thePageShowsTheVersionOffersTheNewOneAndFiveTapsToggleDebugMode() throws Exception {
		phone = Started.start(new Phone().config("FileTuner=yes\n").published("2.0", "http://127.0.0.1/dtv-2.0.apk"));
		phone.click("Done");
		phone.click("Settings");
		// Parental control is for ISDB-T tuners only.
		assertFalse(phone.show().contains("tab_parental"));
		phone.click("tab_device");
		String screen = phone.show();
		assertTrue(screen, screen.contains("text_version_Number: DTV Player: 1.0\n") && !screen.contains("Expiration")
				&& screen.contains("update_info: New version available: 2.0"));
		// Download hands the published link to an activity outside the app as a VIEW intent, and
		// BACK returns to the page.
		phone.click("Download");
		screen = phone.show();
		assertTrue(screen, screen.contains("Outside the app: Intent { act=android.intent.action.VIEW dat=http://127.0.0.1/"));
		phone.key("BACK");

		// Five taps on the version turn debug mode on and add the Device details entry. Five more
		// turn it off and remove the entry.
		for (int i = 0; i < 5; i++)
			phone.click("text_version_Number");
		screen = phone.show();
		assertTrue(screen, screen.contains("toast: debug mode") && screen.contains("Device details"));
		phone.click("Device details");
		screen = phone.show();
		assertTrue(screen, screen.contains("title_txtv: Device Info") && screen.contains("Android.Version:"));
		phone.key("BACK");
		for (int i = 0; i < 5; i++)
			phone.click("text_version_Number");
		screen = phone.show();
		assertTrue(screen, screen.contains("toast: common mode") && !screen.contains("Device details"));
	}
}
