/*
 * Tests the Live tab's channel list and the ways live playback changes channel: a tap on the list,
 * up and down keys, a swipe, typed numbers, a remote-control broadcast, and the list shown over
 * playback. watch starts an unsubscribed viewer on a two-mux air description and scans it. Checks
 * then read the engine's cservice value, which is the zero-based list position (0 for Kids, 1 for
 * Late), next to the title that TvViewer.assertPlaying sees on screen. The air description is also
 * reused by another test class.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The channel list of the Live tab, and live TV changing channel as the viewer asks, on the start's phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class LiveTvTest {
	/**
	 * Four channels ordered by number: 1 Kids, 2 Late, 3 Radio Hits and 14 Movies. Movies is the
	 * only pay service, and it sits on a second mux.
	 */
	static final String AIR = "tuner Soldalio File Tuner | File | DVB-T | DVB-T2\n"
			+ "mux DVB-T2 | 482000 | 8000 | 75 | 80\n"
			+ "service 1 | Kids | tv | 1 | free | 1280x720\naudio eng | English\n"
			+ "programme 00:00 | 1440 | 0 | Cartoons | All day.\n"
			+ "service 2 | Late | tv | 2 | free | 720x576\naudio eng | English\n"
			+ "programme 00:00 | 1440 | 0 | Late Film | A thriller.\n"
			+ "service 3 | Radio Hits | radio | 3 | free | -\naudio eng | Stereo\n"
			+ "mux DVB-T | 506000 | 8000 | 90 | 95\n"
			+ "service 4 | Movies | tv | 14 | pay | 720x576\naudio eng | English\n";

	private static Phone watch() throws Exception {
		Phone phone = TvViewer.start(AIR, "", false);
		TvViewer.scanFromWelcome(phone);
		return phone;
	}

	@After
	public void tearDown() {
		TvViewer.leave();
	}

	@Test
	public void theLiveTabListsTheChannelsWithWhatIsOnAndATapPlaysOne() throws Exception {
		Phone phone = watch();
		String screen = phone.show();
		// Each programme begins at 00:00 and lasts 1440 minutes, which is a full day, so its end
		// time wraps round to 00:00:00 as well.
		assertTrue(screen, screen.contains("title_index: 1.\n    title: Kids\n    channel_info: 00:00:00 - 00:00:00  Cartoons\n"));
		assertTrue(screen, screen.contains("title_index: 14.\n    title: Movies\n"));
		// The pay channel carries the mark of a service its tuner cannot descramble.
		ListView list = phone.top().findViewById(R.id.channellist);
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.ca_flag_icon).getVisibility());
		// Row 3 is Movies, the fourth channel. Because the list is ordered by number, 14 comes
		// after 3.
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.ca_flag_icon).getVisibility());

		phone.click("Late");
		phone.waitMs(2000);
		assertEquals(PlaybackActivity.class, phone.top().getClass());
		assertEquals(1, (int) TvViewer.engine().getValue("cservice"));
		TvViewer.assertPlaying(phone, "2.  Late");
		// Back on live TV returns to the channel list.
		phone.key("BACK");
		assertEquals(MainActivity.class, phone.top().getClass());
	}

	@Test
	public void channelUpASwipeATypedNumberAndTheListChangeTheChannel() throws Exception {
		Phone phone = watch();
		phone.click("Kids");
		phone.waitMs(2000);

		// Up goes to the next channel by number, here from 1 to 2.
		phone.key("DPAD_UP");
		phone.waitMs(1000);
		TvViewer.assertPlaying(phone, "2.  Late");

		phone.run("swipe left");
		phone.waitMs(1000);
		TvViewer.assertPlaying(phone, "3.  Radio Hits");

		// The two digits have to arrive within the entry window, and the three-second wait lets
		// the entry finish before playback is checked.
		phone.key("1");
		phone.key("4");
		phone.waitMs(3000);
		TvViewer.assertPlaying(phone, "14.  Movies");
		String screen = phone.show();
		// Since watch starts the viewer unsubscribed, the pay channel plays in its place with the
		// encrypted-channel notice.
		assertTrue(screen, screen.contains("video_not_support: " + phone.top().getString(R.string.str_encrypted_channel)));

		phone.key("MENU");
		phone.click("list_ctrl_bar");
		phone.click("Kids");
		phone.waitMs(1000);
		// Back closes the list laid over playback, while live TV carries on.
		phone.key("BACK");
		TvViewer.assertPlaying(phone, "1.  Kids");
		assertEquals(0, (int) TvViewer.engine().getValue("cservice"));
		assertEquals(0, DataContainer.getInstance(phone.top()).getCurrChID());
	}

	@Test
	public void channelKeysWrapAroundANumberNoChannelHasChangesNothingARemoteTunesAndSoundMutes() throws Exception {
		Phone phone = watch();
		phone.click("Kids");
		phone.waitMs(2000);

		// Down from the first channel wraps to the last, which is 14 Movies, and up from there
		// wraps back to Kids.
		phone.key("DPAD_DOWN");
		phone.waitMs(1000);
		TvViewer.assertPlaying(phone, "14.  Movies");
		phone.key("DPAD_UP");
		phone.waitMs(1000);
		TvViewer.assertPlaying(phone, "1.  Kids");

		// No channel is numbered 9, so the entry is dropped and Kids, at position 0, keeps
		// playing.
		phone.key("9");
		phone.waitMs(3000);
		TvViewer.assertPlaying(phone, "1.  Kids");
		assertEquals(0, (int) TvViewer.engine().getValue("cservice"));

		// A remote control app asks for the second channel of the list.
		phone.top().sendBroadcast(new Intent("com.soldalio.action.changechannel").putExtra("index", 2));
		phone.waitMs(1000);
		TvViewer.assertPlaying(phone, "2.  Late");

		phone.key("MENU");
		phone.click("btn_tc_sound");
		// Muting reaches the engine and is also kept in the preferences.
		assertEquals(1, (int) TvViewer.engine().getValue("mute"));
		assertEquals(1, DataContainer.getMuteInPref(phone.top()));
	}
}
