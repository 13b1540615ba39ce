/*
 * Checks marking and unmarking favourites from the Settings tab, using SortChannelsTest's on-air
 * file, and switching between all channels and favourites only. The favourite helper reads the
 * channel table and FavoriteDatabase directly, so each check is made against stored state rather
 * than the screen.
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

/** Settings ▸ Favourites (config EnableFavorite): channels marked and unmarked, all or only favourites shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class FavouritesTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	/** Whether the favourites keep the channel of this name (by its tune string). */
	static boolean favourite(Phone phone, String name) {
		// The first channel with the name decides the answer. A name not in the table fails the
		// test instead of returning false.
		for (DataContainer.ChannelInfo c : DataContainer.getInstance(phone.top()).loadDataPctv(104))
			if (c.channelName.equals(name))
				return FavoriteDatabase.getInstance(phone.top()).isFavorite(c.chLstConstInfo);
		throw new AssertionError("no channel " + name);
	}

	@Test
	public void channelsAreMarkedAndTheFavouritesPageShowsThemAlone() throws Exception {
		phone = TvViewer.start(SortChannelsTest.AIR, "", false);
		TvViewer.scanFromWelcome(phone);
		phone.click("Settings");
		phone.click("tab_favorite");
		phone.click("Beta TV");
		phone.click("Alpha TV");
		assertTrue(favourite(phone, "Beta TV") && favourite(phone, "Alpha TV"));
		assertFalse(favourite(phone, "Channel One"));

		phone.click("Favourites only");
		String screen = phone.show();
		assertTrue(screen, screen.contains("Beta TV") && screen.contains("Alpha TV") && !screen.contains("Channel One"));
		// Unmarked here, a channel leaves the page and the favourites.
		phone.click("Beta TV");
		screen = phone.show();
		assertFalse(screen, screen.contains("Beta TV"));
		assertFalse(favourite(phone, "Beta TV"));
		// Unmarking does not switch the page away from favourites only, so the stored display flag
		// stays 1.
		assertEquals(1, DataContainer.getFavoritePageDisplayFlag(phone.top()));

		phone.click("All channels");
		screen = phone.show();
		assertTrue(screen, screen.contains("Beta TV") && screen.contains("Channel One"));
	}
}
