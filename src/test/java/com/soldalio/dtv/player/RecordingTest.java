package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldalio.stubs.Phone;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Recording live TV, the recordings page, and playing a recording. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class RecordingTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
		phone.end();
	}

	private void assertShows(String... texts) {
		String s = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + s, s.contains(t));
	}

	private File recordDir() {
		return new File(DataContainer.getInstance(phone.top()).getRecordDir(false));
	}

	@Test
	public void aRecordingOfLiveTvIsSavedAndListed() throws Exception {
		phone = SubscriptionTest.start(true);
		SubscriptionTest.watch(phone);
		phone.click("btn_tc_rec_play_pause");
		assertShows("Recording started", "rec_time_display: 00:00:0");
		phone.waitMs(3000);
		phone.click("btn_tc_rec_play_pause");
		assertShows("The recording is saved in:");
		String[] saved = recordDir().list();
		assertEquals(1, saved.length);
		assertTrue(saved[0], saved[0].startsWith("News_24_") && saved[0].endsWith(".ts"));

		phone.click("btn_tc_return");
		phone.click("Recordings");
		assertShows("tvDate: " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), "iv_mask");
		DataContainer.RecordFileInfo listed = DataContainer.getInstance(phone.top()).loadRecordFilePctv().get(0);
		assertEquals("Around the Clock", listed.description);
		assertTrue(new File(listed.thumbnailPath).isFile());
	}

	@Test
	public void recordingNeedsStorageThatIsReadyWithRoom() throws Exception {
		phone = SubscriptionTest.start(true);
		SubscriptionTest.watch(phone);
		ShadowStatFs.registerStats(recordDir(), 4096, 1, 1);
		phone.click("btn_tc_rec_play_pause");
		assertShows("The recording stopped: the storage is full.");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		phone.click("btn_tc_rec_play_pause");
		assertShows("The storage is not ready or is full.");
		assertEquals(0, recordDir().list().length);
	}
}
