/*
 * Drives the whole app through the Phone stub on Robolectric to check how it reacts to events from
 * outside: screen off and on, a phone call, the tuner being unplugged and plugged back, an on-air
 * change and two licence refusals. Each test starts the app, acts on the phone, then reads either
 * the screen text from phone.show or the broadcasts recorded by the shadow application. tearDown
 * ends the phone after each test.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.soldalio.cipl.CiplSession;
import com.soldalio.stubs.Engine;
import com.soldalio.stubs.OnAir;
import com.soldalio.stubs.Phone;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Default on-air file: Sydney's scan finds Channel One to City TV (City Life on all day).
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * This is the Robolectric application whose shadow records every broadcast the app sends;
	 * session() also finds the engine session through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		// Every test sets phone, so this ends the one that test started.
		phone.end();
	}

	/** Started, past the first-run wizard's scan, on the main screen with Sydney's channels. */
	private void startWithChannels() throws Exception {
		// Goes through the first-run wizard; the 6 s wait gives the scan time to finish before
		// Done is clicked.
		phone = Started.start(new Phone());
		phone.click("Next");
		phone.click("Start scan");
		phone.waitMs(6000);
		phone.click("Done");
	}

	/**
	 * Returns the actions of the broadcasts sent from index first onward, in send order, so a test
	 * sees only what its own steps caused.
	 */
	private List<String> broadcastsFrom(int first) {
		List<String> actions = new ArrayList<String>();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = first; i < sent.size(); i++)
			actions.add(sent.get(i).getAction());
		return actions;
	}

	private CiplSession session() {
		// This is the engine session of the default container, whose mute value the call test
		// reads.
		return CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr).getCiplSession();
	}

	@Test
	public void screenOffTurnsTheTvOffAndScreenOnBackOn() throws Exception {
		phone = Started.start(new Phone());
		phone.click("done_btn");
		// Counts the broadcasts sent so far, so that only those from screen off and on are
		// checked.
		int first = shadowOf(app).getBroadcastIntents().size();
		phone.run("screen off");
		phone.run("screen on");
		List<String> sent = broadcastsFrom(first);
		// tvoff must be the broadcast right after ACTION_SCREEN_OFF, and tvon right after
		// ACTION_SCREEN_ON; sent.toString() lists them all when the check fails.
		assertEquals(sent.toString(), sent.indexOf(Intent.ACTION_SCREEN_OFF) + 1, sent.indexOf("com.soldalio.notify.tvoff"));
		assertEquals(sent.toString(), sent.indexOf(Intent.ACTION_SCREEN_ON) + 1, sent.indexOf("com.soldalio.notify.tvon"));
	}

	@Test
	public void aRingingCallMutesAndItsEndRestoresTheSound() throws Exception {
		phone = Started.start(new Phone());
		phone.click("done_btn");
		phone.run("call ring");
		// mute is 1 while the call rings and returns to 0 when it ends.
		assertEquals(1, (int) session().getValue("mute"));
		phone.run("call end");
		assertEquals(0, (int) session().getValue("mute"));
	}

	@Test
	public void anUnpluggedTunerIsAskedForAndItsChannelsComeBack() throws Exception {
		startWithChannels();
		phone.unplug();
		// Unplugging must bring up InsertTunerActivity; plugging back in is followed by a 1.5 s
		// wait and a grant before the licence step.
		assertTrue(phone.show(), phone.show().startsWith("[InsertTunerActivity]"));
		phone.plug();
		phone.waitMs(1500);
		phone.grant();
		Started.pastLicence(phone);
		String screen = phone.show();
		// The channel found by the earlier scan must be listed again, with its all-day programme.
		assertTrue(screen, screen.startsWith("[MainActivity]") && screen.contains("00:00:00 - 00:00:00  City Life"));
	}

	@Test
	public void anOnAirChangeUpdatesTheChannelList() throws Exception {
		startWithChannels();
		// An update the engine never ends is given up after 10 s; the next one still reports its success.
		((CiBaseActivity) phone.top()).onTVLockUpdating();
		// 10.5 s is past the 10 s give-up time, so the failure message must be showing.
		phone.waitMs(10500);
		assertTrue(phone.show(), phone.show().contains("The channel list could not be updated."));
		phone.click("OK");
		// The \A delimiter makes next() return the whole default.onair resource as one string.
		Scanner in = new Scanner(new InputStreamReader(Engine.class.getResourceAsStream("/default.onair"),
				StandardCharsets.UTF_8)).useDelimiter("\\A");
		// Renames City TV to Metro TV in the on-air table and hands the table to the engine as a
		// changed broadcast.
		String air = in.next().replace("| City TV |", "| Metro TV |");
		in.close();
		Engine.changeAir(OnAir.parse(new StringReader(air)));
		phone.waitMs(200);
		assertTrue(phone.show(), phone.show().contains("The channel list has been updated."));
		phone.click("OK");
		String screen = phone.show();
		// The list must now show the new name and not the old one.
		assertTrue(screen, screen.contains("Metro TV") && !screen.contains("City TV"));
	}

	@Test
	public void theEngineRefusesTheLicenceAfterTheAnalyticsHitAndItsOkExits() throws Exception {
		phone = new Phone().start();
		phone.waitMs(6000);
		phone.grant();
		phone.grant();
		// Polls up to 100 times at 100 ms, about 10 s in all, for the licence failure dialog.
		for (int i = 0; i < 100 && !phone.show().contains("The licence check failed."); i++)
			phone.waitMs(100);
		assertTrue(phone.show(), phone.show().contains("The licence check failed. The app will close."));
		// Something must have been logged under the Tracker tag by the time of the refusal.
		assertFalse(ShadowLog.getLogsForTag("Tracker").isEmpty());
		// Started.endsTheApp must confirm that clicking OK ends the app.
		assertTrue(Started.endsTheApp(() -> phone.click("OK")));
	}

	@Test
	public void theLicenceServerRefusesWithAToast() throws Exception {
		phone = new Phone().start();
		phone.waitMs(6000);
		phone.grant();
		phone.grant();
		Started.pastLicence(phone);
		// Here the licence step is passed with Started.pastLicence, and the server's refusal shows
		// only as a toast.
		assertTrue(phone.show(), phone.show().contains("toast: License Authorization Failed !"));
	}
}
