package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A first start as the user sees it, driven through the start's command language. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Test
	public void theAppAsksForThePermissionsAndTheStickThenStartsTheTuner() throws Exception {
		Phone phone = new Phone().start();
		String screen = phone.run("wait 6000");
		assertTrue(screen, screen.startsWith("[PermissionManagerActivity]")
				&& screen.contains("to: WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_COARSE_LOCATION?"));

		screen = phone.run("grant");
		assertTrue(screen, screen.startsWith("[TunerInitialActivity]") && screen.contains("to access the USB device?"));

		// The tuner opens; the engine holds no licence, and the app says so.
		screen = phone.run("grant");
		assertTrue(screen, screen.startsWith("[TunerInitialActivity]")
				&& screen.contains(RuntimeEnvironment.getApplication().getString(R.string.str_license_errinfo2)));
	}
}
