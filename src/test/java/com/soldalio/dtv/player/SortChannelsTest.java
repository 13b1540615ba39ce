/*
 * UI tests for the sort settings. Each scans the three-service AIR stream from the welcome screen
 * and reorders the channels on the sort tab. It then reads the Live tab through liveOrder and
 * plays a channel, checking through tuned that the engine tunes the name the list showed. AIR and
 * tuned are also used by RestoreDefaultsTest.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings ▸ Sort: a channel dragged to another place, or (config UseNewSortChannelPage) by LCN or name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class SortChannelsTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	/**
	 * Names run against the service numbers (Channel One 1, Beta TV 2, Alpha TV 3), so sorting by
	 * name exactly reverses the number order, which lets each test tell the two orders apart.
	 */
	static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "mux DVB-T | 529500 | 7000 | 85 | 92\n"
			+ "service 1 | Channel One | tv | 1 | free | 720x576\naudio eng | English\n"
			+ "service 2 | Beta TV | tv | 2 | free | 720x576\naudio eng | English\n"
			+ "service 3 | Alpha TV | tv | 3 | free | 720x576\naudio eng | English\n";

	/** The titles of the Live tab's list, top to bottom. */
	static String liveOrder(Phone phone) throws Exception {
		phone.click("Live TV");
		String order = "";
		// Keeps screen-dump lines that begin with four spaces and "title: ", dropping that
		// 11-character prefix: "    title: Beta TV" adds "Beta TV", joined to earlier titles with
		// ", ".
		for (String line : phone.show().split("\n"))
			if (line.startsWith("    title: "))
				order += (order.isEmpty() ? "" : ", ") + line.substring(11);
		return order;
	}

	/** The name of the service the tuner plays. */
	static String tuned() {
		// Reads the engine's cservice value, shows that service and takes row 0, column 1 of the
		// result as its name.
		return TvViewer.engine().show("service " + TvViewer.engine().getValue("cservice")).getItem(0, 1);
	}

	@Test
	public void aChannelDraggedOntoAnotherTakesItsPlaceInTheList() throws Exception {
		phone = TvViewer.start(AIR, "", false);
		TvViewer.scanFromWelcome(phone);
		assertEquals("Channel One, Beta TV, Alpha TV", liveOrder(phone));
		phone.click("Settings");
		phone.click("tab_sort");
		// Dropping Alpha TV on Channel One puts Alpha first and moves the others down one place.
		phone.run("drag Alpha TV > Channel One");
		assertEquals("Alpha TV, Channel One, Beta TV", liveOrder(phone));
		phone.click("Channel One");
		phone.waitMs(2000);
		TvViewer.assertPlaying(phone, "1.  Channel One");
		assertEquals("Channel One", tuned());
	}

	@Test
	public void theNewSortPageSortsByNameOrByNumber() throws Exception {
		phone = TvViewer.start(AIR, "UseNewSortChannelPage=yes\n", false);
		TvViewer.scanFromWelcome(phone);
		phone.click("Settings");
		phone.click("tab_sort");
		phone.click("By name");
		assertEquals("NAME", TvViewer.engine().getString("servicesort"));
		assertEquals("Alpha TV, Beta TV, Channel One", liveOrder(phone));
		// The list's channels are the engine's, in its new order.
		phone.click("Beta TV");
		phone.waitMs(2000);
		TvViewer.assertPlaying(phone, "2.  Beta TV");
		assertEquals("Beta TV", tuned());
		phone.key("BACK");
		phone.click("Settings");
		phone.click("tab_sort");
		// Reopening the sort page must keep "By name" selected, so the choice is read back from
		// stored state.
		assertTrue(((android.widget.RadioButton) phone.top().findViewById(R.id.radioSortByName)).isChecked());
		phone.click("By channel number");
		assertEquals("Channel One, Beta TV, Alpha TV", liveOrder(phone));
	}
}
