/*
 * Drives live TV through the Phone stub to check the channel information page and the hidden
 * signal statistics line. Each test starts from the welcome screen with LiveTvTest's on-air file.
 * It scans, tunes one channel by name, opens MENU and reads the screen dump. tearDown leaves the
 * viewer after each test so that the next one starts afresh.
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

/** The service information of the channel playing, and the signal statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ChannelInfoTest {
	private static Phone watch(String channel) throws Exception {
		Phone phone = TvViewer.start(LiveTvTest.AIR, "", false);
		TvViewer.scanFromWelcome(phone);
		phone.click(channel);
		phone.waitMs(2000);
		return phone;
	}

	/**
	 * Each expected line must stand alone in the dump, indented four spaces and ended by a
	 * newline, so "text_program_no: 1" would not match a longer value such as "text_program_no:
	 * 12".
	 */
	private static void assertShows(String screen, String... lines) {
		for (String line : lines)
			assertTrue(screen, screen.contains("    " + line + "\n"));
	}

	@After
	public void tearDown() {
		TvViewer.leave();
	}

	@Test
	public void infoShowsTheServiceAndItsSignalAndFiveTapsTheStatistics() throws Exception {
		Phone phone = watch("Kids");
		phone.key("MENU");
		phone.click("Info");
		phone.waitMs(1500);
		assertShows(phone.show(), "service_name: Kids", "current_event_description: All day.",
				"text_channel_no: CH-22", "text_program_no: 1", "text_freq: 482000KHz", "text_band: 8MHz",
				"text_service_info_encrypt: Free", "text_quality: 80%", "text_constellation: 256QAM",
				"text_fft: 32K");

		phone.key("BACK");
		phone.key("MENU");
		// Five taps on the signal row open the statistics line.
		for (int i = 0; i < 5; i++)
			phone.click("rl_tc_signal");
		phone.waitMs(1500);
		assertShows(phone.show(), "signal_status_text: IBP:-45dBm RQ:80% SNR:24dB VersionInfo:1.0");
	}

	@Test
	public void aDvbtPayServiceShowsItsCaStateWithoutT2ModulationAndATapClosesTheStatistics() throws Exception {
		Phone phone = watch("Movies");
		phone.key("MENU");
		phone.click("Info");
		phone.waitMs(1500);
		String screen = phone.show();
		assertShows(screen, "service_name: Movies", "text_channel_no: CH-25", "text_service_info_encrypt: No Authorized");
		assertFalse(screen, screen.contains("text_constellation"));

		phone.key("BACK");
		phone.key("MENU");
		// Five taps open the statistics and a sixth closes them, so no statistics line is left on
		// screen.
		for (int i = 0; i < 6; i++)
			phone.click("rl_tc_signal");
		assertFalse(phone.show().contains("signal_status_text"));
	}
}
