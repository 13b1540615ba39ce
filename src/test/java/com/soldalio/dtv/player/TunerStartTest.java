package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TunerStartTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void aFailedStartShowsItsFailureScreenWithExit() throws Exception {
		// The engine's tuner is the USB stick, which never passes Bridge's authorisation.
		phone = new Phone().airText("tuner Soldalio File Tuner | USB | DVB-T\n").start();
		phone.waitMs(6000);
		phone.grant();
		phone.grant();
		for (int i = 0; i < 100 && !phone.show().contains("The tuner could not be started."); i++)
			phone.waitMs(100);
		String screen = phone.show();
		assertTrue(screen, screen.startsWith("[TunerInitialActivity]") && screen.contains("The tuner could not be started.")
				&& screen.contains("exit_button: Exit"));
		Activity first = phone.top();

		phone.key("BACK");
		assertTrue(phone.show(), phone.show().startsWith("[TunerInitialActivity]"));

		// A tuner the engine cannot open at all (it has none at that index) ends on the same screen.
		phone.top().startActivity(new Intent(phone.top(), TunerInitialActivity.class).putExtra("DeviceIndex", 1));
		phone.waitMs(1000);
		screen = phone.show();
		assertTrue(screen, screen.startsWith("[TunerInitialActivity]") && screen.contains("The tuner could not be started.")
				&& screen.contains("exit_button: Exit") && phone.top() != first);
		assertTrue(Started.endsTheApp(() -> phone.click("Exit")));
	}
}
