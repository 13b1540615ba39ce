package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import com.soldalio.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Every screen opens without a missing resource: each activity, popup and dialog layout is opened
 * the way the user (or, where nothing the user does reaches it, the app's own method) opens it,
 * and a view of that layout must show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T | ISDB-T\nbattery 80 | charging\n"
			+ "region 61 | Australia | 1 | Sydney | 529500 | 816500 | 7000\n"
			+ "region 55 | Brazil | 1 | Sao Paulo | 473143 | 803143 | 6000\nmux ISDB-T | 473143 | 6000 | 80 | 88\n"
			+ "service 1 | Canal Uno | tv | 1 | free | 720x576\naudio por | Portugues\naudio eng | English\n"
			+ "subtitle por | Portugues\nprogramme 00:00 | 1440 | 0 | Jornal | Noticias.\n"
			+ "service 2 | Canal Dois | tv | 2 | free | 720x576\naudio por | Portugues\n"
			+ "programme 00:00 | 1440 | 18 | Filme | Filme para adultos.\n";

	private Phone phone;
	private final List<String> missing = new ArrayList<String>();

	@Test
	public void everyScreenOpens() throws Exception {
		phone = new Phone().config("FileTuner=yes\nShowRestoreInTabPage=yes\n").airText(AIR).start();
		open(new Object[][] {
				// screen, what the user does (driver lines; "!" lines are the test's), a view it shows
				{ "SplashActivity", "", R.id.loading_progress },
				{ "PermissionManagerActivity", "wait 6000; key BACK", R.id.tv_permissions_info },
				{ "TunerInitialActivity", "click settings_btn; !allow; key BACK", R.id.device_initial },
				{ "CiIabActivity", "grant; !licence", R.id.layout_iab_subscribe },
				{ "WelcomeActivity", "click btn_cancel", R.id.welcome_info },
				{ "ScanPrepareActivity", "click next_btn", R.id.tv_file_select },
				{ "ChannelScanActivity", "click tv_file_select; click air.onair; click scan_btn", R.id.iv_scan_progress },
				{ "MainActivity", "wait 5000; click done_btn", R.id.channellist },
				{ "recordings page", "!record; click rl_btn_record", R.id.gvContent },
				{ "PlaybackActivity of a recording", "click iv_mask; wait 2000; key MENU", R.id.pb_sb_progress },
				{ "PlaybackActivity", "!main; click rl_btn_live_tv; click Canal Uno; wait 2000", R.id.surface_view },
				{ "channel info toast", "", R.id.tv_chinfo_title },
				{ "control bar", "key MENU", R.id.ctrlbar_container },
				{ "service info popup", "click btn_tc_chan_info", R.id.service_name },
				{ "settings option dialog", "key BACK; key MENU; click btn_tc_pop_menu", R.id.radioGroup },
				{ "audio track dialog", "click " + text(R.string.str_mts), "English" },
				{ "subtitle dialog", "key BACK; key MENU; click btn_tc_pop_menu; click " + text(R.string.str_subtitle),
						"Portugues" },
				{ "video decoder dialog", "key BACK; key MENU; click btn_tc_pop_menu; click " + text(R.string.str_video_decoder),
						text(R.string.str_pb_hw_decoder) },
				{ "battery dialog", "key BACK; key MENU; click btn_tc_pop_menu; click " + text(R.string.str_battery_selection),
						text(R.string.str_pb_tuner_battery) },
				{ "function restrict dialog", "key BACK; key MENU; click btn_tc_rec_play_pause", R.id.tv_info },
				{ "play button popup", "key BACK; key BACK; !screenoff", R.id.btn_tc_rec_play_pause },
				{ "mask popup", "key BACK; !mask", R.id.mask },
				{ "sort page", "!main; click rl_btn_setting; click tab_sort", R.id.list },
				{ "scan page", "click tab_scan", R.id.reg_chs_btn },
				{ "region popup", "click reg_chs_btn", R.id.regionlist },
				// Brazil makes the tuner ISDB-T, which brings the parental tab and the audio-mode option
				{ "parental password setup dialog", "click Brazil; click set_scan_btn; !licence; wait 5000; click done_btn;"
						+ "click rl_btn_setting; click tab_parental", R.id.editTextConfirmPassword },
				{ "parental page", "type editTextInputPassword 1234; type editTextConfirmPassword 1234; click button1;"
						+ "key BACK", R.id.checkBoxSex },
				{ "parental password reset dialog", "click radioAge10; click reset_password_btn", R.id.editTextInputNewPassword },
				{ "parental password dialog", "key BACK; click tab_parental", R.id.editTextInputPassword },
				{ "favourites page", "key BACK; click tab_favorite", R.id.channel_list },
				{ "subscription page", "click tab_subscribe", R.id.tv_subscribe },
				{ "restore page", "click tab_restore", R.id.btn_restore_default_setting },
				{ "EpgActivityEx", "click rl_btn_epg; wait 1000", R.id.eventlist },
				{ "programme detail dialog", "click Jornal", R.id.ll_play },
				{ "audio mode dialog", "!main; click rl_btn_live_tv; click Canal Uno; wait 2000; key MENU; click btn_tc_pop_menu;"
						+ "click " + text(R.string.str_achs), text(R.string.str_achs_main) },
				// Canal Dois shows a programme rated 18, over the age limit set above
				{ "parental unblock dialog", "!main; click Canal Dois; wait 2000", R.id.editTextInputPassword },
				{ "device page", "!main; click rl_btn_setting; click tab_device", R.id.text_version_Number },
				{ "device detail dialog", "click text_version_Number; click text_version_Number; click text_version_Number;"
						+ "click text_version_Number; click text_version_Number; click debug_device_info", R.id.content_txtv },
				// in debug mode the subtitle dialog is the full one
				{ "subtitle setting dialog", "!main; click rl_btn_live_tv; click 1.; wait 2000; key MENU; click btn_tc_pop_menu;"
						+ "click " + text(R.string.str_subtitle), R.id.spinSubTrack },
				{ "gallery editor popup", "!main; click rl_btn_record; longclick iv_mask", R.id.checkBoxSelectAll },
				{ "file info dialog", "click ib_info", R.id.tv_path_description },
		});
		assertEquals("", String.join("\n", missing));
	}

	@Test
	public void screensOfOtherSetupsOpen() throws Exception {
		phone = new Phone().withoutStick().start();
		open(new Object[][] { { "InsertTunerActivity (USB)", "", R.id.local_mode_text } });
		// a Wi-Fi tuner needs no stick
		phone = new Phone().config("TunerMode=2\nUseNewSortChannelPage=yes\n").withoutStick().start();
		open(new Object[][] { { "new sort page", "wait 6000; grant; !licence; click btn_cancel; click done_btn;"
				+ "click rl_btn_setting; click tab_sort", R.id.radioSortByLCN },
				// nothing the app checks finds a Wi-Fi tuner gone (SysApplication.checkWiFiTunerReady)
				{ "InsertTunerActivity (Wi-Fi)", "!detach", R.id.remind_text } });
		assertEquals("", String.join("\n", missing));
	}

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	/** Goes through the rows in turn; a row that fails is noted and the next one goes on from there. */
	private void open(Object[][] rows) throws Exception {
		for (Object[] row : rows) {
			try {
				for (String line : ((String) row[1]).split(";"))
					if (line.trim().startsWith("!"))
						act(line.trim().substring(1));
					else if (!line.trim().isEmpty())
						phone.run(line);
				if (row[2] instanceof Integer ? !shown((Integer) row[2]) : !phone.show().contains((String) row[2]))
					missing.add(row[0] + ": " + (row[2] instanceof Integer ? name((Integer) row[2]) : row[2])
							+ " does not show\n" + phone.show());
			} catch (Exception e) {
				missing.add(row[0] + ": " + e + "\n" + phone.show());
			}
		}
	}

	/** What the test does where the driver has no line for it. */
	private void act(String what) throws Exception {
		Activity top = phone.top();
		String[] w = what.split(" ");
		switch (w[0]) {
		case "allow": // the user allows the app's permissions on its settings page
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(top.getPackageManager()
					.getPackageInfo(top.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			break;
		case "licence": // the engine holds no licence: its refusal's window goes, not by its OK
			Started.pastLicence(phone);
			break;
		case "record": { // a recording in the app's record folder (the same format as the air)
			File dir = new File(DataContainer.getInstance(top).getRecordDir(false));
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "20240101_100000.ts"));
			out.write(AIR.getBytes(StandardCharsets.UTF_8));
			out.close();
			break;
		}
		case "main": // Back until the main screen is on top
			for (int i = 0; i < 5 && !(phone.top() instanceof MainActivity && !phone.show().matches("(?s).*-- (dialog|popup).*")); i++)
				phone.key("BACK");
			break;
		case "detach":
			((MainActivity) top).HandleTunerDetach();
			phone.waitMs(500);
			break;
		case "screenoff":
			top.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			phone.waitMs(200);
			break;
		case "mask": // nothing in the app calls it
			((CiBaseActivity) top).showPopup();
			phone.waitMs(200);
			break;
		default:
			throw new IllegalArgumentException(what);
		}
	}

	/** A view with this id shows on a window of the app, or on the toast last shown. */
	private static boolean shown(int id) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown() && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect())))
				return true;
		}
		Toast toast = ShadowToast.getLatestToast();
		return toast != null && toast.getView() != null && toast.getView().findViewById(id) != null;
	}

	private static String name(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
