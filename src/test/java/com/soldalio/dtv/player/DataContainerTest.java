/*
 * Unit tests of DataContainer against the engine session held by CiplContainer. They cover the
 * channel list and its table, the parsers for signal reports, colours and times, the recording
 * database, the scan region preference and the restore of defaults. setUp nulls the static
 * singletons so that each test builds its own DataContainer and session for its own Robolectric
 * application. Without that, a later test would reach objects tied to an earlier, discarded
 * application.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplSession;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataContainerTest {
	private Application app;
	private DataContainer dc;

	@Before
	public void setUp() throws Exception {
		// The singletons and the open record database belong to the previous test's application.
		reset(DataContainer.class, "mInstance");
		reset(DataContainer.class, "mRecordDB");
		reset(CiplContainer.class, "mCiplContainer");
		app = RuntimeEnvironment.getApplication();
		dc = DataContainer.getInstance(app);
	}

	/**
	 * Clears a static field by reflection; the null receiver passed to set requires the field to
	 * be static.
	 */
	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void channelListIsBuiltFromTheEngineRows() {
		CiplContainer container = CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr);
		CiplSession session = container.getCiplSession();
		// Row 0 of "show device" is the DVB-T tuner; the preset gives what a scan of Sydney finds.
		session.execute("open device 0");
		session.execute("load preset 61 1");
		// updateDataPctv fills the table from the engine rows before loadDataPctv reads it back,
		// so entry i must mirror service row i.
		dc.updateDataPctv(104);
		ArrayList<DataContainer.ChannelInfo> list = dc.loadDataPctv(104);
		int n = session.getValue("nservice");
		assertTrue(n > 2);
		assertEquals(n, list.size());
		for (int i = 0; i < n; i++) {
			CSplitBlob row = session.show("service " + i);
			assertEquals(i, list.get(i).channelId);
			assertEquals(row.getItem(0, 1), list.get(i).channelName);
			assertEquals(row.getItem(0, 4), list.get(i).chLstConstInfo);
			// channelHz is the third slash-separated field of the tune string, so
			// "DVB-T/1/533000KHz/6MHz/0/0/1" gives "533000KHz".
			assertEquals(row.getItem(0, 4).split("/")[2], list.get(i).channelHz);
			assertEquals(row.getItem(0, 6), dc.getChannelCAType(list.get(i)));
		}

		// The table keeps the user's order; after the engine sorts again, each channel's id
		// follows its tune string.
		dc.dropChDb();
		// Inserting in reverse gives the table an order unlike the engine's. The reload after the
		// name sort follows the table, so its first row is the engine's last service.
		for (int i = n - 1; i >= 0; i--) {
			DataContainer.ChannelInfo c = list.get(i);
			dc.addCh2Db(c.channelName, c.channelId, c.chLstConstInfo, c.channelHz, c.channelLcn);
		}
		container.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_NAME);
		ArrayList<DataContainer.ChannelInfo> reordered = dc.loadDataPctv(104);
		assertEquals(list.get(n - 1).chLstConstInfo, reordered.get(0).chLstConstInfo);
		// updateChanListId rewrites each channelId to the engine's index for its tune string, and
		// the loop checks that the engine row under that id has the same name.
		dc.updateChanListId(reordered);
		for (DataContainer.ChannelInfo c : reordered) {
			assertEquals(c.channelName, session.show("service " + c.channelId).getItem(0, 1));
		}
		// Position to id and back to position must give the position it started from, here the
		// last one, n - 1.
		assertEquals(n - 1, dc.getPosFromPctvListByChannelId(dc.getChannelIdFromPctvListByPos(n - 1)));
	}

	@Test
	public void signalReportsAndFactoryFileAreParsed() {
		// A report holds semicolon-separated key:value pairs, with extra items after "||".
		// parseString also reads key=value, as in the factory file line below. It returns null for
		// a key that is absent, and parseExtraSignalInfo does the same for a null report.
		String report = "IBP:-40 dBm;RQ:87;SNR:23.5||ROT:0;FEC:2/3";
		assertEquals("87", DataContainer.parseString(report.split("\\|\\|")[0].split(";"), "RQ"));
		assertEquals("2/3", DataContainer.parseExtraSignalInfo(report, "FEC"));
		assertNull(DataContainer.parseString(new String[] { "IBP:-40" }, "SNR"));
		assertNull(DataContainer.parseExtraSignalInfo(null, "VersionInfo"));
		assertEquals("474000", DataContainer.parseString("FreqStart=474000,FreqEnd=858000".split(","), "FreqStart"));
	}

	@Test
	public void coloursAndTimesConvert() {
		// The SDK string puts alpha last: 0x80FF8000 (alpha 80, red FF, green 80, blue 00) becomes
		// "#FF800080", and parsing gives back the same int. Six hex digits parse as opaque with FF
		// alpha, and a colour name gives 0.
		int argb = 0x80FF8000;
		assertEquals("#FF800080", DataContainer.generateSDKColorString(argb));
		assertEquals(argb, DataContainer.parseColorStringFromSDK(DataContainer.generateSDKColorString(argb)));
		assertEquals(0xFF123456, DataContainer.parseColorStringFromSDK("#123456"));
		assertEquals(0, DataContainer.parseColorStringFromSDK("white"));

		// 65000 ms is 1 min 5 s, giving "01:05". 3725000 ms is 1 h 2 min 5 s, so an hour field is
		// added. A non-number gives "--:--".
		assertEquals("01:05", DataContainer.msecToTimeString("65000"));
		assertEquals("1:02:05", DataContainer.msecToTimeString("3725000"));
		assertEquals("--:--", DataContainer.msecToTimeString("null"));
		// getModifyTime keeps only the hours and minutes of a full date and time, while
		// stringToDate returns null for a time with no date.
		assertEquals("20:15", dc.getModifyTime("2024/05/01 20:15:00"));
		assertNull(dc.stringToDate("20:15"));
	}

	@Test
	public void recordingKeepsItsRowAndThumbnail() throws Exception {
		// A 188-byte recording and a text file share the record directory, but only the recording
		// is listed below.
		File rec = new File(dc.getRecordDir(false), "REC_1.ts");
		FileOutputStream out = new FileOutputStream(rec);
		out.write(new byte[188]);
		out.close();
		new File(dc.getRecordDir(false), "notes.txt").createNewFile();

		DataContainer.RecordFileInfo info = new DataContainer.RecordFileInfo();
		info.filePath = rec.getAbsolutePath();
		info.description = "News";
		info.durTime = "01:00";
		info.thumbnailPath = dc.getTNCacheDir(true) + "tn.bmp";
		SQLiteDatabase db = dc.openRecoredFileDB();
		// Inserting the same path twice still leaves a single row, and a row written without a
		// bitmap has a thumbnail path but no blob.
		DataContainer.insertTNInfoToDB(db, info, 1.6f);
		DataContainer.insertTNInfoToDB(db, info, 1.6f);

		ArrayList<DataContainer.RecordFileInfo> list = dc.updateRecordFilePctv();
		assertEquals(1, list.size());
		assertEquals("News", list.get(0).description);
		assertEquals(188, list.get(0).fileLengthInBytes);
		assertEquals(info.thumbnailPath, DataContainer.getTNPathFromDb(db, info.filePath));
		assertFalse(DataContainer.containsTNBlobInDB(db, info.filePath));

		Bitmap bitmap = Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888);
		// With no bitmap the blob update reports false. With a bitmap it stores the blob, and the
		// row keeps its duration.
		assertFalse(DataContainer.updateTNBlobToDB(db, info.filePath, null, null));
		assertTrue(DataContainer.updateTNBlobToDB(db, info.filePath, null, bitmap));
		assertTrue(DataContainer.containsTNBlobInDB(db, info.filePath));
		assertEquals("01:00", DataContainer.getTNInfoFromDB(db, info.filePath).mDuration);

		DataContainer.deleteTNInfoFromDB(db, info.filePath);
		assertFalse(DataContainer.containsInDB(db, info.filePath));
		assertNull(DataContainer.getTNInfoFromDB(db, info.filePath));
	}

	@Test
	public void scanRegionComesFromPreferenceOrFirstCountry() {
		// With no preference saved, the region is the first country of the scan list.
		DataContainer.ScanRegionItem first = dc.loadScanCountry().get(0);
		assertEquals(first.regionName, dc.getScanRegionInPref(app).regionName);

		dc.setScanRegionInPref(app, "Germany");
		DataContainer.ScanRegionItem germany = dc.getScanRegionInPref(app);
		// Germany has type 3 and no region id (-1). Its channel numbers come from frequencies:
		// 474000 is 21 and 482000 is 22, while 478000, between them, matches none.
		assertEquals(3, germany.type);
		assertEquals(-1, germany.regionId);
		assertEquals("Germany", DataContainer.getResString(app, germany.displayNameId));
		assertEquals("21", dc.getChByFrequency(474000));
		assertEquals("22", dc.getChByFrequency(482000));
		assertNull(dc.getChByFrequency(478000));
		// Germany needs the manual scan page and the United States does not.
		assertTrue(dc.isNeedShowManualScanPage(app));

		dc.setScanRegionInPref(app, "United States");
		assertFalse(dc.isNeedShowManualScanPage(app));
	}

	@Test
	public void restoreForgetsSettingsButKeepsChannelsAndRegion() {
		dc.setScanRegionInPref(app, "Taiwan");
		DataContainer.setScanedChannelCntToPref(app, 12);
		DataContainer.setSubtitleSetting(app, 2);
		dc.setDebugMode(app, true);
		dc.addCh2Db("One", 0, "DVB-T/1/533000KHz/6MHz/0/0/1", "533000KHz", "1");

		// Restoring defaults resets the subtitle choice to -1 and turns debug mode off, but the
		// region, the scanned channel count and the channel table stay.
		dc.restoreDefaultSetting(app);

		assertEquals(-1, DataContainer.getSubtitleSetting(app));
		assertFalse(dc.isDebugMode(app));
		assertEquals("Taiwan", dc.getScanRegionInPref(app).regionName);
		assertEquals(12, DataContainer.getScanedChannelCntFromPref(app));
		assertEquals(1, dc.loadDataPctv(104).size());
	}
}
