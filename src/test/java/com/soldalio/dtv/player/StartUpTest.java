package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Default on-air file: Sydney's scan finds Channel One to City TV (City Life on all day); Japan's
// Kansai preset gives Canal Uno and Canal Uno Movel (Movel on all day).
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		if (phone != null)
			phone.end();
	}

	/** The app's process ends and the launcher starts it again: the subscription, the splash, the stick, the licence. */
	private String restart(String cicfg) throws Exception {
		phone.end();
		phone = new Phone().config(cicfg).start();
		phone.click("Skip");
		phone.waitMs(6000);
		phone.grant();
		Started.pastLicence(phone);
		return phone.show();
	}

	private static void assertShows(String screen, String... texts) {
		for (String t : texts)
			assertTrue(t + " in\n" + screen, screen.contains(t));
	}

	@Test
	public void aRestartBringsBackTheStoredScan() throws Exception {
		phone = Started.start(new Phone());
		phone.click("Next");
		phone.click("Start scan");
		phone.waitMs(6000);
		phone.click("Done");

		String screen = restart(null);
		// The list is the stored one; what is on comes from the engine, which restored the scan.
		assertTrue(screen, screen.startsWith("[MainActivity]"));
		assertShows(screen, "Channel One", "Radio One", "City TV", "00:00:00 - 00:00:00  City Life");
	}

	@Test
	public void aPresetComesBackOnRestart() throws Exception {
		phone = Started.start(new Phone().config("Countries=Japan\n"));
		phone.click("done_btn");
		phone.click("rl_btn_setting");
		phone.click("tab_scan");
		phone.click("reg_chs_btn");
		phone.click("Kansai");

		String screen = restart("Countries=Japan\n");
		assertTrue(screen, screen.startsWith("[MainActivity]"));
		assertShows(screen, "Canal Uno Movel", "00:00:00 - 00:00:00  Movel");
	}
}
