/*
 * Checks the interactive-service layer on live TV: its keyboard toggle and loading text, taps and
 * keys passed on as commands, a picture handed over through a file, and hiding when the viewer has
 * no subscription. Every test starts a viewer with EnableGinga=yes, scans, and tunes a channel
 * through watch or the same steps inline. The last command the player sent is then read back from
 * the engine's componentcmd string, and tearDown leaves the viewer so that the next test starts
 * fresh.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.soldalio.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Interactive services (config EnableGinga, a subscription feature) on live TV. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class InteractiveServicesTest {
	/**
	 * Only Quiz TV carries the dsmcc lines that announce an interactive app; Weather has none
	 * unless a test appends one after it.
	 */
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "mux DVB-T | 506000 | 8000 | 90 | 95\n"
			+ "service 1 | Quiz TV | tv | 1 | free | 720x576\naudio eng | English\n"
			+ "dsmcc GingaNotifyStatus:true\ndsmcc GingaNotifyDownloadProgress:30,120\n"
			+ "service 2 | Weather | tv | 2 | free | 720x576\naudio eng | English\n";

	/**
	 * paid chooses whether the viewer is subscribed. The two-second wait lets the tuned channel
	 * start its interactive app before the screen is read.
	 */
	private static Phone watch(boolean paid, String channel) throws Exception {
		Phone phone = TvViewer.start(AIR, "EnableGinga=yes\n", paid);
		TvViewer.scanFromWelcome(phone);
		phone.click(channel);
		phone.waitMs(2000);
		return phone;
	}

	/**
	 * Returns only the latest command, so each assertion has to follow straight after the action
	 * that caused it.
	 */
	private static String command() {
		return TvViewer.engine().getString("componentcmd");
	}

	@After
	public void tearDown() {
		TvViewer.leave();
	}

	@Test
	public void theInteractiveAppShowsAndTapsAndKeysReachIt() throws Exception {
		Phone phone = watch(true, "Quiz TV");
		String screen = phone.show();
		assertTrue(screen, screen.contains("ginga_keyboard_toggle: Keys\n"));
		assertTrue(screen, screen.contains(phone.top().getString(R.string.str_ginga_loading)));

		View display = phone.top().findViewById(R.id.ginga_display);
		// The touch's position passes through unchanged: a press at 40,50 becomes a TapEvent at
		// 40,50 with a final 1 for down, and the matching lift ends in 0.
		display.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
		assertEquals("ginga,TapEvent,40,50,1", command());
		display.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 50, 0));
		assertEquals("ginga,TapEvent,40,50,0", command());

		phone.click("Keys");
		phone.click("RED");
		assertEquals("ginga,key,RED", command());
		// Numbers sit on a second page of the keyboard, and NUMBER_5 is sent as the bare digit 5.
		phone.click("ginga_to_numbers");
		phone.click("NUMBER_5");
		assertEquals("ginga,key,5", command());

		// Back stops the interactive app before it leaves anything else, so the keyboard toggle
		// disappears with it.
		phone.key("BACK");
		assertEquals("ginga,stop", command());
		assertFalse(phone.show().contains("ginga_keyboard_toggle"));
	}

	@Test
	public void aPictureTheAppSendsIsShownAndItsFileRemoved() throws Exception {
		// The interactive app's picture, a file the engine writes and the player reads and removes.
		File image = new File(Environment.getExternalStorageDirectory(), "ginga.bmp");
		// Appended after Weather's audio line, the GingaImageData line belongs to Weather and
		// points at the file written below.
		Phone phone = TvViewer.start(AIR + "dsmcc GingaImageData:" + image.getPath() + "\n", "EnableGinga=yes\n", true);
		TvViewer.scanFromWelcome(phone);
		// The file exists before Weather is tuned, so the player finds it on tuning, shows it, and
		// then deletes it; image.exists() turns false as a result.
		FileOutputStream out = new FileOutputStream(image);
		out.write(Base64.decode("Qk06AAAAAAAAADYAAAAoAAAAAQAAAAEAAAABABgAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAA/wAAAA==", 0));
		out.close();
		phone.click("Weather");
		phone.waitMs(2000);
		assertTrue(phone.show().contains("ginga_keyboard_toggle: Keys\n"));
		assertFalse(image.exists());
	}

	@Test
	public void unsubscribedTheInteractiveAppStaysHidden() throws Exception {
		Phone phone = watch(false, "Quiz TV");
		assertFalse(phone.show().contains("ginga_keyboard_toggle"));
		// Without a subscription the same press sends a stop rather than a TapEvent.
		phone.top().findViewById(R.id.ginga_display).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
		assertEquals("ginga,stop", command());
	}
}
