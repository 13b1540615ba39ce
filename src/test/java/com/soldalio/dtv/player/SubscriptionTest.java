/*
 * UI tests for the subscription gate, run on a one-service stream through TvViewer.behindLicence,
 * paid or unpaid. Unpaid, CiIabActivity offers Subscribe and Skip, DataContainer.isFuncRestrict
 * stays true, and recording, picture size and subtitles each show REFUSAL. Paid, the restriction
 * is off and the subscription tab lists the purchase. tearDown empties the billing stub's owned
 * purchases so a paid start does not leak into the next test.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.stubs.Phone;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The subscription: unpaid, the app offers it, goes on without it and refuses what it holds; paid, it lifts that. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class SubscriptionTest {
	/**
	 * The service carries an English subtitle track so the subtitle refusal can be reached from
	 * the option menu.
	 */
	static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "mux DVB-T | 529500 | 7000 | 80 | 90\nservice 1 | News 24 | tv | 2 | free | 720x576\n"
			+ "subtitle eng | English\nprogramme 00:00 | 1440 | 0 | Around the Clock | News all day.\n";
	/**
	 * The refusal as the screen dump prints it: view id, a colon, then the text.
	 */
	static final String REFUSAL = "tv_info: This feature needs a subscription.";

	private Phone phone;

	@After
	public void tearDown() throws Exception {
		BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
		phone.end();
	}

	/** Starts the app with the file tuner (paid or not), allows what it asks and goes on behind the licence refusal. */
	static Phone start(boolean paid) throws Exception {
		return TvViewer.behindLicence(AIR, "", paid);
	}

	/** From the first-run welcome: scans the stream file and plays its channel with the control bar up. */
	static void watch(Phone phone) throws Exception {
		phone.click("Next");
		phone.click("tv_file_select");
		phone.click("air.onair");
		phone.click("Start scan");
		phone.waitMs(3000);
		phone.click("Done");
		phone.click("News 24");
		phone.waitMs(2000);
		// MENU raises the control bar whose buttons the refusal test presses.
		phone.key("MENU");
	}

	private void assertShows(String... texts) {
		String s = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + s, s.contains(t));
	}

	@Test
	public void unpaidSubscribeNeverCompletesSkipGoesOnAndThePageOffersItAgain() throws Exception {
		phone = start(false);
		assertShows("[CiIabActivity]", "btn_subscribe: Subscribe", "btn_cancel: Skip");
		// Unpaid, Subscribe never completes: after a second's wait Back still leaves CiIabActivity
		// on top.
		phone.click("Subscribe");
		phone.waitMs(1000);
		phone.key("BACK");
		assertShows("[CiIabActivity]");

		phone.click("Skip");
		assertShows("[WelcomeActivity]");
		assertTrue(DataContainer.isFuncRestrict());

		phone.click("Done");
		phone.click("Settings");
		phone.click("tab_subscribe");
		assertShows("tv_subscribe: This feature needs a subscription. Subscribe now to use it.");
		phone.click("Subscribe now");
		assertShows("[CiIabActivity]");
	}

	@Test
	public void unpaidRecordingPictureSizeAndSubtitlesAreRefused() throws Exception {
		phone = start(false);
		// An unpaid start stops on CiIabActivity, so Skip is needed before watch can begin at the
		// welcome screen.
		phone.click("Skip");
		watch(phone);
		assertShows("im_watermark: Not subscribed");
		phone.click("btn_tc_rec_play_pause");
		assertShows(REFUSAL);
		phone.click("OK");
		phone.click("btn_tc_disp");
		assertShows(REFUSAL);
		phone.click("OK");
		phone.click("btn_tc_pop_menu");
		phone.click("Subtitles");
		phone.click("English");
		assertShows(REFUSAL);
		phone.click("Subscribe now");
		assertShows("[CiIabActivity]");
		// Besides the dialog, nothing may have recorded: no "Recording started" text and an empty
		// record folder.
		assertFalse(phone.show().contains("Recording started"));
		assertTrue(new File(DataContainer.getInstance(phone.top()).getRecordDir(false)).list().length == 0);
	}

	@Test
	public void paidNothingIsOfferedAndThePageListsThePurchase() throws Exception {
		phone = start(true);
		assertShows("[WelcomeActivity]");
		assertFalse(DataContainer.isFuncRestrict());
		phone.click("Done");
		phone.click("Settings");
		phone.click("tab_subscribe");
		// The tab lists the purchase's order id, the build's SKU and a Yes.
		assertShows("tv_value: GPA.1", "tv_value: " + BuildConfig.SKU, "tv_value: Yes");
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyLiftsNothing() throws Exception {
		phone = start(false);
		phone.click("Subscribe");
		// The store reports the purchase done, with a purchase it did not sign.
		Field f = CiIABFunc2.class.getDeclaredField("mPurchasesUpdatedListener");
		f.setAccessible(true);
		((PurchasesUpdatedListener) f.get(CiIABFunc2.getInstance())).onPurchasesUpdated(BillingClient.BillingResponse.OK,
				Collections.singletonList(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"" + BuildConfig.SKU + "\"}",
						"c2lnbmVk")));
		phone.waitMs(500);
		// The purchase is rejected: the page stays on top and the restriction holds.
		assertShows("[CiIabActivity]");
		assertTrue(DataContainer.isFuncRestrict());
	}
}
