package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The programme guide: now and next of a channel, a day's programmes, other days, and play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class EpgTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void theGuideShowsTheDaysProgrammesMovesBetweenDaysAndPlaysWhatIsOn() throws Exception {
		long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
		phone = TvViewer.start("tuner Soldalio File Tuner | File | DVB-T\n"
				+ "mux DVB-T | 529500 | 7000 | 85 | 92\n"
				+ "service 1 | Channel One | tv | 1 | free | 720x576\naudio eng | English\n"
				+ "programme 00:00 | 1440 | 0 | All Day News | News around the clock.\n"
				+ "service 2 | Film Four | tv | 4 | free | 720x576\naudio eng | English\n"
				+ "programme " + new SimpleDateFormat("yyyy/MM/dd").format(tomorrow)
				+ " 20:00 | 120 | 0 | Premiere | A new film.\n", "", false);
		TvViewer.scanFromWelcome(phone);
		phone.click("Guide");
		phone.waitMs(1000);
		String screen = phone.show();
		assertTrue(screen, screen.startsWith("[EpgActivityEx]") && screen.contains("event_info: All Day News"));

		// Film Four has nothing today; tomorrow, its premiere (not on now: no Play).
		phone.click("Film Four");
		assertFalse(phone.show().contains("event_info"));
		phone.click("nextday_btn");
		screen = phone.show();
		assertTrue(screen, screen.contains("date_txtv: " + new SimpleDateFormat("MMMM dd  E").format(tomorrow))
				&& screen.contains("event_starttime: 20:00\n    event_info: Premiere"));
		phone.click("Premiere");
		screen = phone.show();
		assertTrue(screen, screen.contains("content_txtv: A new film.") && !screen.contains("Play"));
		phone.key("BACK");
		phone.click("preday_btn");
		assertFalse(phone.show().contains("Premiere"));

		// A programme update while the channel last played is no longer in the list leaves the guide as it is.
		DataContainer.getInstance(phone.top()).setCurPlayedChanID(99);
		((EpgActivityEx) phone.top()).mProgramUpdateListener.onProgramUpdate();
		phone.waitMs(1500);
		assertTrue(phone.show(), phone.show().startsWith("[EpgActivityEx]"));

		// What is on now plays: the guide closes and live TV shows the channel.
		phone.click("Channel One");
		phone.click("All Day News");
		phone.click("Play");
		phone.waitMs(2000);
		assertTrue(phone.show().startsWith("[PlaybackActivity]"));
		TvViewer.assertPlaying(phone, "1.  Channel One");
	}
}
