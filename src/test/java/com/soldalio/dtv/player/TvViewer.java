package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldalio.cipl.CiplSession;
import com.soldalio.stubs.Engine;
import com.soldalio.stubs.Phone;

import java.util.Collections;

/**
 * What a viewer does to get from installing the app to its channel list, with the file tuner
 * (config FileTuner=yes) reading the on-air text from the phone's storage (air.onair).
 */
final class TvViewer {
	private TvViewer() {
	}

	/** Starts the app, allows what it asks, goes past the engine's licence refusal and, unpaid, the subscription. */
	static Phone start(String air, String config, boolean paid) throws Exception {
		Phone phone = behindLicence(air, config, paid);
		if (!paid)
			phone.click("Skip");
		return phone;
	}

	/** Starts the app (paid or not), allows what it asks and goes on behind the licence refusal. */
	static Phone behindLicence(String air, String config, boolean paid) throws Exception {
		BillingClient.setOwnedPurchasesForTest(paid ? Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\","
				+ "\"productId\":\"" + BuildConfig.SKU + "\",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"autoRenewing\":true}", "")) : Collections.<Purchase>emptyList());
		Phone phone = new Phone().airText(air).config("FileTuner=yes\n" + config).start();
		phone.waitMs(6000);
		phone.grant();
		phone.grant();
		Started.pastLicence(phone);
		return phone;
	}

	/** On the first-run welcome screen: picks the stream file, scans it and gets the channel list. */
	static void scanFromWelcome(Phone phone) throws Exception {
		phone.click("Next");
		phone.click("tv_file_select");
		phone.click("air.onair");
		phone.click("Start scan");
		phone.waitMs(3000);
		phone.click("Done");
		phone.waitMs(2000);
	}

	/**
	 * On the first-run welcome screen: leaves it, picks the country in Settings ▸ Scan (its tuner
	 * then starts for that country's standard) and scans the stream file there.
	 */
	static void scanForCountry(Phone phone, String country) throws Exception {
		phone.click("Done");
		phone.click("Settings");
		phone.click("tab_scan");
		phone.click("reg_chs_btn");
		phone.click(country);
		phone.click("tv_file_select");
		phone.click("air.onair");
		phone.click("set_scan_btn");
		Started.pastLicence(phone);
		phone.waitMs(3000);
		phone.click("Done");
		phone.waitMs(2000);
	}

	/** After a test: the default on-air file and an account that owns nothing, for the tests that follow. */
	static void leave() {
		Engine.setAir(null);
		BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
	}

	/** The engine's session the app plays live TV on: what the tuner was told to do. */
	static CiplSession engine() {
		return CiplContainer.getCiplContainerInstance(null, CiplContainer.mDefSessionStr).getCiplSession();
	}

	/** Shows the control bar of live TV (the MENU key) and checks what it titles. */
	static void assertPlaying(Phone phone, String title) throws Exception {
		phone.key("MENU");
		String screen = phone.show();
		assertTrue(screen, screen.contains("text_tc_chan_title: " + title + "\n"));
		phone.key("BACK");
	}
}
