package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A first start as the user sees it, on the start's phone, driven through the start's command language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class FirstStartTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void theAppShowsTheSplashAsksForThePermissionsAndTheStickThenStartsTheTuner() throws Exception {
		phone = new Phone().config("FileTuner=yes\n").start();
		String screen = phone.run("show");
		assertTrue(screen, screen.startsWith("[SplashActivity]"));
		screen = phone.run("wait 6000");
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
