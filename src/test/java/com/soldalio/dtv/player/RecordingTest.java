/*
 * Tests recording live TV, the recordings page, its thumbnail grid and loader, and playing a
 * recording back. Several tests make recording files of their own in the engine's text format with
 * a chosen age, and then check the page's dates, the thumbnails stored in the recordings database,
 * and what selection and deletion do. The shared phone field is set only by the tests that start
 * the app. tearDown clears any purchases set for billing and ends the phone when there is one.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldalio.stubs.Phone;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		// Owned purchases are reset for every test, so a subscription set up in one test never
		// carries into the next.
		BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
		// aRecycledThumbnailCellShowsAndAnswersForItsNewRecording never starts a phone, which
		// leaves the field null.
		if (phone != null)
			phone.end();
	}

	private void assertShows(String... texts) {
		String s = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + s, s.contains(t));
	}

	/**
	 * The folder where recordings are stored. The tests list it to count the saved files.
	 */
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
		// The file name starts with the channel name with its space turned into an underscore,
		// News 24 becoming News_24_, and ends in .ts.
		assertTrue(saved[0], saved[0].startsWith("News_24_") && saved[0].endsWith(".ts"));

		phone.click("btn_tc_return");
		phone.click("Recordings");
		assertShows("tvDate: " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), "iv_mask");
		DataContainer.RecordFileInfo listed = DataContainer.getInstance(phone.top()).loadRecordFilePctv().get(0);
		assertEquals("Around the Clock", listed.description);
		assertTrue(new File(listed.thumbnailPath).isFile());
	}

	/** A recording made earlier (the engine's format: the recorded service and its length), days old. */
	private File recording(String name, int daysOld) throws Exception {
		// The content lists a mux, a service and a duration of 60000 ms. The file's timestamp is
		// moved back daysOld days, and the page takes its date from that timestamp.
		File f = new File(recordDir(), name);
		Writer out = new FileWriter(f);
		out.write("mux DVB-T | 529500 | 7000 | 80 | 90\nservice 1 | News 24 | tv | 2 | free | 720x576\nduration 60000\n");
		out.close();
		// Multiplying by 1000L makes the product a long. For 3 days this is 3 * 24 * 3600 = 259200
		// s, or 259,200,000 ms.
		f.setLastModified(System.currentTimeMillis() - daysOld * 24 * 3600 * 1000L);
		return f;
	}

	private static String day(File f) {
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(f.lastModified()));
	}

	@Test
	public void theRecordingsPageShowsThumbnailsAndInfoAndDeletesTheChosen() throws Exception {
		phone = SubscriptionTest.start(false);
		phone.click("Skip");
		phone.click("Done");
		File older = recording("Older.ts", 3), today = recording("Today.ts", 0);
		phone.click("Recordings");
		SQLiteDatabase db = DataContainer.getInstance(phone.top()).openRecoredFileDB();
		// The engine makes each thumbnail in turn, on the page's loader thread.
		for (int i = 0; i < 40 && !DataContainer.containsTNBlobInDB(db, today.getPath()); i++)
			phone.waitMs(500);
		assertTrue(DataContainer.containsTNBlobInDB(db, older.getPath()));
		assertTrue(DataContainer.containsTNBlobInDB(db, today.getPath()));
		assertShows("tvDate: " + day(older), "tvDate: " + day(today));

		// A long press selects the first cell and starts the editor, showing the count of selected
		// files and the Delete and Info actions.
		phone.longClick("iv_mask");
		assertShows("tvSelectInfo: 1 file(s) selected", "Delete", "Info");
		phone.click("Info");
		assertShows("title: Older.ts", "tv_path_description: " + older.getPath());
		phone.click("Close");
		phone.click("Select all");
		assertShows("tvSelectInfo: 2 file(s) selected");
		phone.click("Delete");
		// The prompt text includes a space inside the quotes, "2 ", and the assertion matches it
		// exactly.
		assertShows("Delete \"2 \" files?");
		phone.click("OK");
		phone.waitMs(1000);
		assertEquals(0, recordDir().list().length);
		// Deleting removes both the files and their rows in the database, and the page then shows
		// no dates.
		assertFalse(DataContainer.containsInDB(db, older.getPath()) || DataContainer.containsInDB(db, today.getPath()));
		assertFalse(phone.show().contains("tvDate"));
	}

	@Test
	public void aRecycledThumbnailCellShowsAndAnswersForItsNewRecording() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DataContainer.getInstance(context).openRecoredFileDB();
		// Only a.ts has a thumbnail stored, so after recycling, b.ts's cell must show no picture.
		DataContainer.updateTNBlobToDB(db, "/rec/a.ts", "60", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ArrayList<DataContainer.RecordFileInfo> files = new ArrayList<DataContainer.RecordFileInfo>();
		for (String path : new String[] { "/rec/a.ts", "/rec/b.ts" }) {
			DataContainer.RecordFileInfo file = new DataContainer.RecordFileInfo();
			file.filePath = path;
			files.add(file);
		}
		GalleryGridAdapter grid = new GalleryGridAdapter(context, R.layout.gallery_grid_item, "");
		grid.updateList(files);
		final List<DataContainer.RecordFileInfo> opened = new ArrayList<DataContainer.RecordFileInfo>();
		grid.setMaskClick(new GalleryGridAdapter.MaskClick() {
			public void onMaskClick(DataContainer.RecordFileInfo fileInfo) {
				opened.add(fileInfo);
			}
		});
		FrameLayout parent = new FrameLayout(context);
		View cell = grid.getView(0, null, parent);
		ImageView thumb = (ImageView) cell.findViewById(R.id.iv_thumbnail);
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());

		// The cell now shows b.ts, which has no thumbnail yet: no picture of a.ts, and a tap is b.ts's.
		assertSame(cell, grid.getView(1, cell, parent));
		assertNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
		cell.findViewById(R.id.iv_mask).performClick();
		assertEquals(Collections.singletonList(files.get(1)), opened);
		grid.setEditorMode(true);
		cell.findViewById(R.id.iv_mask).performClick();
		// In editor mode a tap on the mask selects the cell's current position, 1, and leaves
		// position 0 unselected.
		assertTrue(grid.mCheckBoxSelectArray.get(1));
		assertFalse(grid.mCheckBoxSelectArray.get(0));
	}

	@Test
	public void aThumbnailLoaderThatIsStoppedStopsWaitingForTheFileBeforeIt() throws Exception {
		phone = Started.start(new Phone());
		phone.click("done_btn");
		final MainActivity main = (MainActivity) phone.top();
		ImageLoader loader = new ImageLoader(null, main);
		// With thumbnail work marked as started, the first request goes out. A second request then
		// waits for the first to finish and blocks its thread.
		main.mIsThumbnaiStarted = true;
		assertTrue(main.sendMsgOpenSourceForTN("/rec/first.ts", loader.new ThumbnailTask("/rec/first.ts", 1)));
		final ImageLoader.ThumbnailTask second = loader.new ThumbnailTask("/rec/second.ts", 2);
		final List<Boolean> sent = Collections.synchronizedList(new ArrayList<Boolean>());
		Thread waiting = new Thread(new Runnable() {
			public void run() {
				sent.add(main.sendMsgOpenSourceForTN("/rec/second.ts", second));
			}
		});
		waiting.start();
		waiting.join(500);
		// Still blocked after half a second, the second request is waiting for the first.
		assertTrue(waiting.isAlive());
		// The loader's stop interrupts its thread: the request is not sent.
		waiting.interrupt();
		waiting.join(2000);
		// The interrupted call returns false, so the second request is never sent.
		assertEquals(Collections.singletonList(false), sent);
		// Clears the wait that the first request left behind, so the activity ends in a clean
		// state.
		main.stopRecordLoaderWait();
	}

	@Test
	public void aRecordingPlaysPausesSeeksAndEndsAtItsEnd() throws Exception {
		phone = Started.start(new Phone());
		phone.click("done_btn");
		recording("Match.ts", 0);
		phone.click("Recordings");
		phone.click("iv_mask");
		phone.waitMs(1000);
		// The 60-second recording shows its remaining time as a negative value that begins at
		// -00:5.
		assertShows("[PlaybackActivity]", "text_tc_chan_title: Match.ts", "text_pb_time_duration: -00:5");
		phone.click("btn_tc_rec_play_pause");
		// Keeps only the progress field of the screen dump. Two seconds later it must be the same,
		// which shows that playback paused.
		String paused = phone.show().replaceAll("(?s).*(text_pb_time_prog: \\S+).*", "$1");
		phone.waitMs(2000);
		assertShows(paused);
		phone.click("btn_tc_rec_play_pause");
		// A tap on the middle of the bar goes to the middle of the minute.
		phone.click("pb_sb_progress");
		assertShows("text_pb_time_prog: 00:3");
		// From 30 s, waiting 25 s more reaches 55 s, still within the 60-second recording. Five
		// seconds after that the end is reached and the player returns to the main screen.
		phone.waitMs(25000);
		assertShows("[PlaybackActivity]");
		phone.waitMs(5000);
		assertTrue(phone.show(), phone.show().startsWith("[MainActivity]"));
	}

	@Test
	public void recordingNeedsStorageThatIsReadyWithRoom() throws Exception {
		phone = SubscriptionTest.start(true);
		SubscriptionTest.watch(phone);
		// The folder gets 4096 blocks of which only 1 is free and 1 available, which is too little
		// to record into.
		ShadowStatFs.registerStats(recordDir(), 4096, 1, 1);
		phone.click("btn_tc_rec_play_pause");
		assertShows("The recording stopped: the storage is full.");
		// Once external storage is unmounted, a second attempt is refused with a different
		// message, and neither attempt leaves a file behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		phone.click("btn_tc_rec_play_pause");
		assertShows("The storage is not ready or is full.");
		assertEquals(0, recordDir().list().length);
	}
}
