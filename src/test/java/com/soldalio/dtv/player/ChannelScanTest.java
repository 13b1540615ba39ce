package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.soldalio.stubs.Engine;
import com.soldalio.stubs.Phone;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The default on-air file: Sydney (the first country, DVB-T) has Channel One, Channel Two HD and
// Radio One at 529.5 MHz and Movie Plus and City TV at 564.5 MHz; the United Kingdom (DVB-T2) has
// T2 Showcase and Regional One. The phone is the start's (a scan page is taller than its screen).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class ChannelScanTest {
	private final long scanStepMs = Engine.scanStepMs;
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		Engine.scanStepMs = scanStepMs;
		phone.end();
	}

	private Phone start(String cicfg) throws Exception {
		phone = new Phone();
		if (cicfg != null)
			phone.config(cicfg);
		return Started.start(phone);
	}

	/** The tuner opens again: the engine refuses the licence again. */
	private void pastLicence() throws Exception {
		Started.pastLicence(phone);
	}

	private String show() {
		return phone.show();
	}

	private void assertShows(String... texts) {
		String s = show();
		for (String t : texts)
			assertTrue(t + " in\n" + s, s.contains(t));
	}

	/** Leaves the first-run wizard and opens Settings > Scan channels on the main screen. */
	private void openScanPage() throws Exception {
		phone.click("done_btn");
		phone.click("rl_btn_setting");
		phone.click("tab_scan");
	}

	@Test
	public void firstRunWizardScansTheChosenCountry() throws Exception {
		start(null);
		assertTrue(show().startsWith("[WelcomeActivity]"));
		phone.click("Next");
		phone.click("choose_tv");
		phone.click("United Kingdom");
		phone.click("Start scan");
		// The tuner opens again for the country's standard before the scan starts.
		pastLicence();
		phone.waitMs(5000);
		assertShows("Scan finished", "tv_scan_info1: 2");
		phone.click("Done");
		assertTrue(show().startsWith("[MainActivity]"));
		assertShows("T2 Showcase", "Regional One");
	}

	@Test
	public void automaticScanShowsProgressAndStopKeepsWhatItFound() throws Exception {
		start(null);
		Engine.scanStepMs = 2000;
		openScanPage();
		phone.click("set_scan_btn");
		phone.waitMs(2000);
		assertShows("tv_scan_info1: 529.5", "tv_scan_info2: MHz", "tv_result_info1: 3", "Strength: 85%");
		// A tap on the ring shows channel numbers: 536.5 MHz is Sydney's channel 29.
		phone.click("iv_scan_progress");
		phone.waitMs(2000);
		assertShows("tv_scan_info1: CH 29");
		phone.click("Stop");
		assertShows("Scan finished", "tv_scan_info1: 3");
		phone.click("Done");
		phone.click("rl_btn_live_tv");
		assertShows("Channel One", "Channel Two HD", "Radio One");
		assertFalse(show().contains("Movie Plus"));
	}

	@Test
	public void backDuringAScanStopsItAndKeepsWhatItFound() throws Exception {
		start(null);
		Engine.scanStepMs = 2000;
		openScanPage();
		phone.click("set_scan_btn");
		phone.waitMs(2000);
		phone.key("BACK");
		assertTrue(show().startsWith("[MainActivity]"));
		phone.click("rl_btn_live_tv");
		assertShows("Channel One", "Radio One");
		assertFalse(show().contains("Movie Plus"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void manualScanTunesThePickedFrequency() throws Exception {
		start(null);
		openScanPage();
		phone.click("tvManualScan");
		phone.waitMs(1000);
		assertShows("spinBandwidth: (list of 3)", "spinFreq: (list of 49)");
		// The frequency picked in its list (Robolectric's window never shows itself to a spinner's list).
		Spinner frequency = (Spinner) phone.top().findViewById(R.id.spinFreq);
		frequency.setSelection(((ArrayAdapter<String>) frequency.getAdapter()).getPosition("506"));
		phone.click("manual_scan_btn");
		pastLicence();
		phone.waitMs(2000);
		assertShows("Scan finished", "tv_scan_info1: 1");
		phone.click("Done");
		phone.click("rl_btn_live_tv");
		assertShows("Regional One");
	}

	/** The resource an image view shows. */
	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theRegionButtonAndTheCountryListShowEachCountrysFlag() throws Exception {
		start(null);
		openScanPage();
		View button = phone.top().findViewById(R.id.flag);
		assertEquals(R.drawable.flag_australia, image(button));
		phone.click("reg_chs_btn");
		ListView list = null;
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (root.findViewById(R.id.regionlist) != null)
				list = root.findViewById(R.id.regionlist);
		// Australia (DVB-T), then Brazil (ISDB-T).
		assertEquals(R.drawable.flag_australia, image(list.getChildAt(0).findViewById(R.id.region_flag_id)));
		assertEquals(R.drawable.standard_dvbt, image(list.getChildAt(0).findViewById(R.id.standard_flag)));
		assertEquals(R.drawable.flag_brazil, image(list.getChildAt(1).findViewById(R.id.region_flag_id)));
		assertEquals(R.drawable.standard_isdbt, image(list.getChildAt(1).findViewById(R.id.standard_flag)));
		phone.click("Brazil");
		assertEquals(R.drawable.flag_brazil, image(button));
	}

	@Test
	public void regionPresetGivesItsChannelsWithoutAScan() throws Exception {
		// Japan alone is offered: its regions are listed, and one loads its channels.
		start("Countries=Japan\n");
		openScanPage();
		phone.click("reg_chs_btn");
		assertShows("Kanto", "Kansai");
		phone.click("Kansai");
		phone.click("rl_btn_live_tv");
		assertShows("Canal Uno");
	}

	@Test
	public void fileTunerScansThePickedFile() throws Exception {
		// LCN format 1 numbers a repeated LCN (9, 9.1); a service without one stays unnumbered.
		start("FileTuner=yes\nLCNFormat=1\n");
		FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "recording.onair"));
		w.write("mux DVB-T | 600000 | 8000 | 80 | 90\nservice 9 | From The File | tv | 9 | free | 720x576\n"
				+ "service 10 | Also Nine | tv | 9 | free | 720x576\nservice 11 | No Number | tv |  | free | 720x576\n");
		w.close();
		openScanPage();
		phone.click("tv_file_select");
		phone.click("recording.onair");
		assertShows("recording.onair");
		phone.click("set_scan_btn");
		phone.waitMs(2000);
		assertShows("Scan finished", "tv_scan_info1: 3");
		phone.click("Done");
		phone.click("rl_btn_live_tv");
		assertShows("title_index: 9.\n    title: From The File", "title_index: 9.1.\n    title: Also Nine", "No Number");
	}

	@Test
	public void channelInfoOfEachMultiplexIsUploadedAfterAScan() throws Exception {
		start(null);
		openScanPage();
		phone.click("set_scan_btn");
		phone.waitMs(5000);
		phone.click("Done");

		String epg = DataContainer.getInstance(RuntimeEnvironment.getApplication()).getTVCachePath() + "EPG/";
		File store = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "verification-server");
		for (String mux : new String[] { "529500", "564500" }) {
			File kept = new File(store, FileMD5Utility.getFileMD5(new File(epg + mux)) + ".zip");
			for (int i = 0; i < 200 && !kept.exists(); i++)
				phone.waitMs(100);
			assertTrue(mux, kept.exists());
		}
	}
}
