/*
 * Exercises Restore defaults end to end on the three-service stream from SortChannelsTest. It
 * first changes the sort to name, makes Beta TV a favourite with favourites-only, and taps the
 * version number five times. Then it restores and checks four things: Device details no longer
 * shows, Beta TV is no favourite, the engine's sort is back to LCN, and a channel picked on Live
 * TV is the one tuned.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings ▸ Device info ▸ Restore defaults: the settings reset, the channels reloaded, the favourites cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class RestoreDefaultsTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void restoringForgetsTheSettingsAndFavouritesAndKeepsTheChannelsPlaying() throws Exception {
		// The new sort page is switched on because only it has the "By name" button clicked below.
		phone = TvViewer.start(SortChannelsTest.AIR, "UseNewSortChannelPage=yes\n", false);
		TvViewer.scanFromWelcome(phone);
		phone.click("Settings");
		phone.click("tab_sort");
		phone.click("By name");
		phone.click("tab_favorite");
		phone.click("Beta TV");
		phone.click("Favourites only");
		phone.click("tab_device");
		for (int i = 0; i < 5; i++)
			phone.click("text_version_Number");

		phone.click("Restore defaults");
		phone.click("Restore");
		String screen = phone.show();
		assertFalse(screen, screen.contains("Device details"));
		assertFalse(FavouritesTest.favourite(phone, "Beta TV"));
		// "By name" set servicesort to NAME (see SortChannelsTest), so LCN here shows the restore
		// reached the engine.
		assertEquals("LCN", TvViewer.engine().getString("servicesort"));
		phone.click("tab_favorite");
		screen = phone.show();
		assertTrue(screen, screen.contains("Alpha TV") && screen.contains("Channel One"));

		// The channels, reloaded in the default order, play what they show.
		phone.click("Live TV");
		phone.click("Alpha TV");
		phone.waitMs(2000);
		TvViewer.assertPlaying(phone, "3.  Alpha TV");
		assertEquals("Alpha TV", SortChannelsTest.tuned());
	}
}
