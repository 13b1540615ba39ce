package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void refusedPermissionsAreExplainedAndTheSettingsPageOffered() throws Exception {
		phone = new Phone().start();
		phone.waitMs(6000);
		phone.key("BACK");
		String screen = phone.show();
		assertTrue(screen, screen.startsWith("[PermissionManagerActivity]")
				&& screen.contains("DTV Player needs all the permissions it asked for") && screen.contains("Open settings"));
		// Back asks whether to leave the app.
		phone.key("BACK");
		assertTrue(phone.show(), phone.show().contains("Close the TV player?"));
		phone.click("Stay");

		// Back from the settings page with nothing allowed: the screen stays.
		phone.click("Open settings");
		assertTrue(phone.show(), phone.show().contains("Outside the app"));
		phone.key("BACK");
		assertTrue(phone.show(), phone.show().startsWith("[PermissionManagerActivity]"));

		// The user allows them on the settings page: back in the app, the screen closes.
		phone.click("Open settings");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		phone.key("BACK");
		assertTrue(phone.show(), phone.show().startsWith("[TunerInitialActivity]"));
	}
}
