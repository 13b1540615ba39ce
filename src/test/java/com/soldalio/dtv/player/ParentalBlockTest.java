/*
 * Tests blocking by age rating on live TV with an ISDB-T tuner. A helper runs the parental
 * settings in order before tuning: it sets a password, confirms it, dismisses the notice, picks
 * the age-14 limit, and returns to Live TV. Each test then reads the blocked message and the
 * engine's videoinfo and parentalage values. An empty videoinfo means no picture is decoded.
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

/** A programme above the parental age limit is blocked until the parental password is given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ParentalBlockTest {
	/**
	 * The third programme field is 14 for Canal Noite's Novela and 0 for Canal Uno's Jornal, so
	 * under the age-14 limit only Canal Noite is blocked.
	 */
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T | ISDB-T\n"
			+ "mux ISDB-T | 473143 | 6000 | 80 | 88\n"
			+ "service 1 | Canal Uno | tv | 1 | free | 1280x720\naudio por | Portugues\n"
			+ "programme 00:00 | 1440 | 0 | Jornal | Noticias.\n"
			+ "service 2 | Canal Noite | tv | 2 | free | 720x480\naudio por | Portugues\n"
			+ "programme 00:00 | 1440 | 14 | Novela | Serie.\n";

	@After
	public void tearDown() {
		TvViewer.leave();
	}

	/** The parents' settings: a password and programmes of 14 and over blocked; then Live TV. */
	private static Phone watchWithParentalLimit(String channel) throws Exception {
		Phone phone = TvViewer.start(AIR, "", false);
		TvViewer.scanForCountry(phone, "Brazil");
		phone.click("Settings");
		phone.click("tab_parental");
		phone.type("editTextInputPassword", "1234");
		phone.type("editTextConfirmPassword", "1234");
		phone.click("Confirm");
		// Back dismisses the notice that confirms the password before the age limit can be chosen.
		phone.key("BACK");
		phone.click("radioAge14");
		phone.click("Live TV");
		phone.click(channel);
		phone.waitMs(2000);
		return phone;
	}

	@Test
	public void aBlockedProgrammeAsksForThePasswordAndTheRightOneUnblocksIt() throws Exception {
		Phone phone = watchWithParentalLimit("Canal Noite");
		String blocked = phone.top().getString(R.string.osd_parental_ctrl_blocked);
		assertTrue(phone.show().contains(blocked));
		assertEquals("", TvViewer.engine().getString("videoinfo"));

		// A wrong password shows the incorrect-password notice. Back then dismisses it, and the
		// block stays.
		phone.type("editTextInputPassword", "4321");
		phone.click("OK");
		assertTrue(phone.show().contains(phone.top().getString(R.string.tips_parental_psw_incor)));
		phone.key("BACK");
		assertTrue(phone.show().contains(blocked));

		phone.type("editTextInputPassword", "1234");
		phone.click("OK");
		phone.waitMs(1000);
		assertFalse(phone.show().contains(blocked));
		// While a programme is unblocked, the engine's age limit drops to 0 and the MPEG-2 video
		// starts.
		assertEquals(0, (int) TvViewer.engine().getValue("parentalage"));
		assertTrue(TvViewer.engine().getString("videoinfo").startsWith("MPEG-2"));
	}

	@Test
	public void aProgrammeUnderTheLimitPlaysAndAnUnblockLastsUntilTheChannelChanges() throws Exception {
		Phone phone = watchWithParentalLimit("Canal Uno");
		String blocked = phone.top().getString(R.string.osd_parental_ctrl_blocked);
		assertFalse(phone.show().contains(blocked));
		// On a programme under the limit nothing is blocked, and the engine keeps the limit of 14.
		assertEquals(14, (int) TvViewer.engine().getValue("parentalage"));

		// Up goes from Canal Uno to Canal Noite, which is then unblocked with the password. Down
		// and up again return to it, and the block is back because the unblock ended with the
		// change of channel.
		phone.key("DPAD_UP");
		phone.waitMs(1000);
		phone.type("editTextInputPassword", "1234");
		phone.click("OK");
		phone.waitMs(1000);
		phone.key("DPAD_DOWN");
		phone.waitMs(1000);
		phone.key("DPAD_UP");
		phone.waitMs(1000);
		assertTrue(phone.show().contains(blocked));
		assertEquals("", TvViewer.engine().getString("videoinfo"));
	}
}
