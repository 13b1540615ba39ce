/*
 * Tests the parental tab of the settings with an ISDB-T tuner. It sets and confirms a password,
 * refuses mismatched, empty or wrong entries, and picks blocked contents and an age limit, which
 * reach the engine as parentalcontent and parentalage. After a password is set, leaving the tab
 * and coming back asks for it again before the settings show. The stored password is read back
 * through ParentalSetting, and says checks a notice and then dismisses it with Back, so every step
 * after it finds the form again.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings ▸ Parental control (an ISDB-T tuner): the password, the blocked contents and the age limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ParentalSettingsTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T | ISDB-T\n"
			+ "mux ISDB-T | 473143 | 6000 | 80 | 88\n"
			+ "service 1 | Canal Uno | tv | 1 | free | 1280x720\naudio por | Portugues\n";

	/**
	 * Assigns the shared phone field, so tearDown can end whatever the test started.
	 */
	private void parentalTab() throws Exception {
		phone = TvViewer.start(AIR, "", false);
		TvViewer.scanForCountry(phone, "Brazil");
		phone.click("Settings");
		phone.click("tab_parental");
	}

	/**
	 * message is a string resource id. The notice is matched by its full text after the "message:
	 * " prefix in the screen dump.
	 */
	private static void says(Phone phone, int message) throws Exception {
		String screen = phone.show();
		assertTrue(screen, screen.contains("message: " + phone.top().getString(message)));
		phone.key("BACK");
	}

	private static boolean checked(Phone phone, int id) {
		return ((CompoundButton) phone.top().findViewById(id)).isChecked();
	}

	@Test
	public void aPasswordGuardsTheLimitsTheTunerIsGivenAndItCanBeChanged() throws Exception {
		parentalTab();
		phone.type("editTextInputPassword", "1234");
		phone.type("editTextConfirmPassword", "1234");
		phone.click("Confirm");
		says(phone, R.string.tips_password_changed_ok);
		phone.click("Violence");
		phone.click("Drugs");
		phone.click("radioAge14");
		// The engine receives the contents in alphabetical order joined by |, not in the order
		// they were clicked: violence was clicked first, yet drugs comes first.
		assertEquals("drugs|violence", TvViewer.engine().getString("parentalcontent"));
		assertEquals(14, (int) TvViewer.engine().getValue("parentalage"));

		// Back on the tab, the password is asked again; the page shows what was set.
		phone.click("tab_device");
		phone.click("tab_parental");
		phone.type("editTextInputPassword", "1234");
		phone.click("Confirm");
		// The saved choices come back on the page: two boxes ticked, sex unticked, and age 14
		// selected.
		assertTrue(checked(phone, R.id.checkBoxViolence) && checked(phone, R.id.checkBoxDrugs)
				&& !checked(phone, R.id.checkBoxSex) && checked(phone, R.id.radioAge14));

		phone.click("Change password");
		phone.type("editTextInputCurrentPassword", "1234");
		phone.type("editTextInputNewPassword", "42");
		phone.type("editTextConfirmNewPassword", "42");
		phone.click("Confirm");
		says(phone, R.string.tips_password_changed_ok);
		assertEquals("42", ParentalSetting.getInstance().getPassword(phone.top()));
	}

	@Test
	public void wrongOrUnconfirmedPasswordsAreRefusedAndAskedAgain() throws Exception {
		parentalTab();
		phone.type("editTextInputPassword", "1234");
		phone.type("editTextConfirmPassword", "4321");
		phone.click("Confirm");
		// After the mismatch the fields are empty, so the next Confirm with no typing gets the
		// empty-password notice, and no password is stored.
		says(phone, R.string.tips_parental_psw_confirm_err);
		phone.click("Confirm");
		says(phone, R.string.tips_parental_psw_new_empty);
		assertEquals("", ParentalSetting.getInstance().getPassword(phone.top()));
		phone.type("editTextInputPassword", "1234");
		phone.type("editTextConfirmPassword", "1234");
		phone.click("Confirm");
		says(phone, R.string.tips_password_changed_ok);

		phone.click("tab_device");
		phone.click("tab_parental");
		phone.type("editTextInputPassword", "1111");
		phone.click("Confirm");
		says(phone, R.string.tips_parental_psw_incor);
		phone.type("editTextInputPassword", "1234");
		phone.click("Confirm");

		// A wrong current password changes nothing, and the change form comes back.
		phone.click("Change password");
		phone.type("editTextInputCurrentPassword", "1111");
		phone.type("editTextInputNewPassword", "42");
		phone.type("editTextConfirmNewPassword", "42");
		phone.click("Confirm");
		says(phone, R.string.tips_parental_psw_cur_incor);
		// The change form is still on screen with its current-password field.
		assertTrue(phone.show().contains("editTextInputCurrentPassword"));
		assertEquals("1234", ParentalSetting.getInstance().getPassword(phone.top()));
	}
}
