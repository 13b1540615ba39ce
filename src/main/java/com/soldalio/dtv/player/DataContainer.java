package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's shared state: the channel list built from the engine and kept in the channel table of
 * MyDatebase, the recordings and their thumbnails, the preferences, the folders and the scan
 * region. One instance per process, from getInstance.
 */
public class DataContainer {
	private static final String TAG = "DataContainer";

	/**
	 * Set once the stored channels have been loaded into the engine after the device opened.
	 * MainActivity stores the scan and clears it on exit.
	 */
	public static boolean mHasOpenSDKDevices = false;
	/**
	 * Tuner name of the Siano device, compared with CustomerConfig.getTunerName().
	 */
	public static String mSianoTunerName = "Siano Tuner";
	/**
	 * TS file path -> thumbnail made for it by the engine. Created by its first writer.
	 */
	public HashMap<String, RecordFileInfo> mTS2ThumbnailMap = null;

	private static DataContainer mInstance = null;
	private static SQLiteDatabase mRecordDB = null;
	private static boolean mThumbnailTimeout = false;
	private static Typeface mTypeface = null;
	private static boolean mTypefaceLoaded = false;

	private Context mContext;
	private MyDatebase mChannelDB;
	private ArrayList<ChannelInfo> mChannelList = null;
	private ArrayList<RecordFileInfo> mRecordList = null;
	private boolean mUpdateEPG = false;
	private int mThumbWidth = 0;
	private int mThumbHeight = 0;

	private static final String CHANNEL_TABLE = "channel_list";
	private static final String RECORD_DB = "record.db";
	private static final String RECORD_TABLE = "pctv_record_list";
	private static final String CREATE_RECORD_TABLE = "create table if not exists " + RECORD_TABLE
			+ " (filepath text, description text, duration text, tnpath text, ratio real, tnblob blob)";
	private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	private static final String[] MEDIA_EXT = { ".ts", ".trp", ".mp4" };

	private static final String PREF_SCAN_REGION = "scan_region";
	private static final String PREF_USE_PRESET = "use_preset";
	private static final String PREF_PRESET_COUNTRY = "preset_country";
	private static final String PREF_PRESET_REGION = "preset_region";
	private static final String PREF_SCANNED_COUNT = "scanned_channel_count";
	private static final String PREF_CURRENT_CHANNEL = "current_channel_id";
	private static final String PREF_FILE_TUNER_PATH = "file_tuner_path";
	private static final String PREF_SIANO_HOST_VERSION = "siano_host_version";
	private static final String PREF_EXIT_STATUS = "playback_exit_status";
	private static final String PREF_SORT_TYPE = "living_channel_sort_type";
	private static final String PREF_MUTE = "mute";
	private static final String PREF_SUBTITLE = "subtitle_setting";
	private static final String PREF_AUDIO_TRACK = "audio_track_setting";
	private static final String PREF_VIDEO_CODEC = "video_codec_mode";
	private static final String PREF_BATTERY = "battery_display";
	private static final String PREF_FAVORITE_PAGE = "favorite_page_flag";
	private static final String PREF_DEBUG = "debug_mode";
	private static final String PREF_ONLY_FREQ = "only_show_freq";
	/**
	 * The settings a restore to defaults forgets. The scan region, the preset, the channels and
	 * the file tuner path are kept, so the stored channel list stays usable.
	 */
	private static final String[] USER_SETTINGS = { PREF_SORT_TYPE, PREF_MUTE, PREF_SUBTITLE,
			PREF_AUDIO_TRACK, PREF_VIDEO_CODEC, PREF_BATTERY, PREF_FAVORITE_PAGE, PREF_DEBUG,
			PREF_ONLY_FREQ };

	/**
	 * The countries the scan offers. Region type is the broadcast standard (0 DVB-T, 1 ISDB-T,
	 * 2 ATSC, 3 DVB-T2), the id is the one the engine's "show country" gives, and the plan is the
	 * UHF raster: first and last centre frequency and step in kHz, and the channel number of the
	 * first one; last, the country's flag.
	 */
	private static final String[] COUNTRY_NAMES = { "Australia", "Brazil", "Germany", "Japan",
			"Taiwan", "United Kingdom", "United States" };
	private static final int[][] COUNTRY_TABLE = {
			// type, country id, name, start kHz, end kHz, step kHz, first channel, flag
			{ 0, 61, R.string.str_region_australia, 529500, 816500, 7000, 28, R.drawable.flag_australia },
			{ 1, 55, R.string.str_region_brazil, 473143, 803143, 6000, 14, R.drawable.flag_brazil },
			{ 3, 49, R.string.str_region_germany, 474000, 690000, 8000, 21, R.drawable.flag_germany },
			{ 1, 81, R.string.str_region_japan, 473143, 767143, 6000, 13, R.drawable.flag_japan },
			{ 0, 886, R.string.str_region_taiwan, 533000, 605000, 6000, 24, R.drawable.flag_taiwan },
			{ 3, 44, R.string.str_region_united_kingdom, 474000, 690000, 8000, 21, R.drawable.flag_united_kingdom },
			{ 2, 1, R.string.str_region_united_states, 473000, 803000, 6000, 14, R.drawable.flag_united_states } };
	/** The mark of each broadcast standard, by region type. */
	private static final int[] STANDARD_FLAGS = { R.drawable.standard_dvbt, R.drawable.standard_isdbt,
			R.drawable.standard_atsc, R.drawable.standard_dvbt2 };

	private DataContainer(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mChannelDB = new MyDatebase(mContext);
	}

	/**
	 * The instance is created on the first call and keeps that call's application context.
	 */
	public static synchronized DataContainer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataContainer(context);
		}
		return mInstance;
	}

	/*
	 * =========================================
	 * Channel list
	 * =========================================
	 */

	public static class ChannelInfo {
		/** Index of the service in the engine's list, the id sent in "select service". */
		public int channelId = 0;
		public String channelName = "";
		/** Column 4 of the service row. It names the channel across rescans and restores. */
		public String chLstConstInfo = "";
		public String channelHz = "";
		public String channelLcn = "";
		public String currentEvn = "";
		public String evnStartTime = "";
		public String envEndTime = "";
	}

	public static class EvtInfo {
		public int evtChanId;
		public String evtName;
		public String evtDesc;
		public String evtStartTime;
		public String evtEndTime;
		public boolean isPresentEvent = false;
		public boolean isStartTimeInCurDay = false;
		public boolean isEndTimeInCurDay = false;
	}

	private CiplSession getLivingSession() {
		CiplContainer.CiplSessionItem item = CiplContainer.getCiplContainerInstance(mContext,
				CiplContainer.mDefSessionStr).getSession(CiplContainer.mDefSessionStr);
		return item == null ? null : item.ciplSession;
	}

	private int getServiceCount(CiplSession session) {
		try {
			return session == null ? 0 : session.getValue("nservice");
		} catch (NumberFormatException e) {
			Log.e(TAG, "nservice is not a number");
			return 0;
		}
	}

	/**
	 * The list in the order of the channel table, which is the order the user sorted it to. The
	 * same list object is returned until the table changes, so event text merged into it stays.
	 */
	public ArrayList<ChannelInfo> loadDataPctv(int tunerType) {
		if (mChannelList != null) {
			return mChannelList;
		}
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		Cursor cursor = mChannelDB.getWritableDatabase().rawQuery(
				"select channel_name, id, channel_const_info, channel_hz, channel_lcn from " + CHANNEL_TABLE
				+ " order by rowid", null);
		while (cursor.moveToNext()) {
			ChannelInfo info = new ChannelInfo();
			info.channelName = notNull(cursor.getString(0));
			info.channelId = cursor.getInt(1);
			info.chLstConstInfo = notNull(cursor.getString(2));
			info.channelHz = notNull(cursor.getString(3));
			info.channelLcn = notNull(cursor.getString(4));
			list.add(info);
		}
		cursor.close();
		mChannelList = list;
		return mChannelList;
	}

	/**
	 * Rebuilds the list and the channel table from the engine's services, in the engine's order.
	 * A list already handed out is refilled in place, so adapters holding it see the new
	 * channels.
	 */
	public void updateDataPctv(int tunerType) {
		CiplSession session = getLivingSession();
		int count = getServiceCount(session);
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		int nCurLcn = 0;
		int nLcnIndex = 0;
		for (int i = 0; i < count; i++) {
			CSplitBlob service = session.show("service " + i);
			if (service == null) {
				continue;
			}
			// The tune string names the channel; a service without one is not listed.
			String constString = service.getItem(0, 4);
			if (constString == null || constString.isEmpty()) {
				continue;
			}
			String[] fields = constString.split("/");
			ChannelInfo info = new ChannelInfo();
			info.channelId = i;
			info.channelName = notNull(service.getItem(0, 1));
			info.chLstConstInfo = constString;
			info.channelHz = fields.length > 2 ? fields[2] : "";
			info.channelLcn = notNull(service.getItem(0, 7));
			// LCN format 1 numbers repeats of one LCN among adjacent services, as
			// UpdataCurrentEnvInfo does: 5, 5, 7 become "5", "5.1", "7". A service with no LCN is
			// left unnumbered.
			if (CustomerConfig.getLCNFormat() == 1 && !info.channelLcn.isEmpty()) {
				int curLcn = Integer.valueOf(info.channelLcn.split("\\.")[0]);
				if (curLcn != nCurLcn) {
					nCurLcn = curLcn;
					nLcnIndex = 0;
				}
				info.channelLcn = nLcnIndex == 0 ? String.valueOf(curLcn) : curLcn + "." + nLcnIndex;
				nLcnIndex++;
			}
			list.add(info);
		}

		SQLiteDatabase db = mChannelDB.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(CHANNEL_TABLE, null, null);
			for (ChannelInfo info : list) {
				insertChannel(db, info.channelName, info.channelId, info.chLstConstInfo,
						info.channelHz, info.channelLcn);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (mChannelList != null) {
			mChannelList.clear();
			mChannelList.addAll(list);
		} else {
			mChannelList = list;
		}
		Log.i(TAG, "channel list updated from the engine: " + list.size() + " of " + count);
	}

	/**
	 * Gives each channel the index its tune string now has in the engine's list, which changes
	 * when the engine sorts or restores. Channels the engine no longer has keep their id.
	 */
	public void updateChanListId(ArrayList<ChannelInfo> list) {
		CiplSession session = getLivingSession();
		int count = getServiceCount(session);
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		for (int i = 0; i < count; i++) {
			CSplitBlob service = session.show("service " + i);
			String constString = service == null ? null : service.getItem(0, 4);
			if (constString != null) {
				ids.put(constString, i);
			}
		}
		for (ChannelInfo info : list) {
			Integer id = ids.get(info.chLstConstInfo);
			if (id != null) {
				info.channelId = id;
			}
		}
	}

	/**
	 * Empties the channel table. A list handed out earlier is left to its holder, and the next
	 * loadDataPctv reads the table again.
	 */
	public void dropChDb() {
		mChannelDB.getWritableDatabase().delete(CHANNEL_TABLE, null, null);
		mChannelList = null;
	}

	public void addCh2Db(String channelName, int channelId, String chLstConstInfo, String channelHz,
			String channelLcn) {
		insertChannel(mChannelDB.getWritableDatabase(), channelName, channelId, chLstConstInfo,
				channelHz, channelLcn);
		mChannelList = null;
	}

	private static void insertChannel(SQLiteDatabase db, String channelName, int channelId,
			String chLstConstInfo, String channelHz, String channelLcn) {
		ContentValues values = new ContentValues();
		values.put("channel_name", channelName);
		values.put("id", channelId);
		values.put("channel_const_info", chLstConstInfo);
		values.put("channel_hz", channelHz);
		values.put("channel_lcn", channelLcn);
		db.insert(CHANNEL_TABLE, null, values);
	}

	/**
	 * -1 when the position is outside the list.
	 */
	public int getChannelIdFromPctvListByPos(int pos) {
		ArrayList<ChannelInfo> list = loadDataPctv(104);
		return pos >= 0 && pos < list.size() ? list.get(pos).channelId : -1;
	}

	/**
	 * The channel's key in the favourites, its tune string.
	 */
	public String getChannelUrl(int pos) {
		ArrayList<ChannelInfo> list = loadDataPctv(104);
		return pos >= 0 && pos < list.size() ? list.get(pos).chLstConstInfo : null;
	}

	/**
	 * -1 when no channel has this id.
	 */
	public int getPosFromPctvListByChannelId(int channelId) {
		ArrayList<ChannelInfo> list = loadDataPctv(104);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).channelId == channelId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The free/pay column of the service row, e.g. "Free"; empty when the engine has none.
	 */
	public String getChannelCAType(ChannelInfo info) {
		CiplSession session = getLivingSession();
		CSplitBlob service = session == null ? null : session.show("service " + info.channelId);
		return service == null ? "" : notNull(service.getItem(0, 6));
	}

	public int getCurrChID() {
		return prefs(mContext).getInt(PREF_CURRENT_CHANNEL, 0);
	}

	public void setCurPlayedChanID(int channelId) {
		prefs(mContext).edit().putInt(PREF_CURRENT_CHANNEL, channelId).apply();
	}

	/**
	 * Set after a scan, when the EPG held so far no longer fits the channels. Nothing in the app
	 * reads it back.
	 */
	public void setUpdateEPG(boolean update) {
		mUpdateEPG = update;
	}

	/*
	 * =========================================
	 * Scan region
	 * =========================================
	 */

	public static class ScanRegionItem {
		/** 0 DVB-T, 1 ISDB-T, 2 ATSC, 3 DVB-T2 */
		public int type;
		public int countryId;
		/** -1 for a whole country; the scan then takes the engine's first region. */
		public int regionId = -1;
		public String regionName;
		/** -1 when there is no string resource; regionName is shown instead. */
		public int displayNameId = -1;
		public int flagId = -1;
		public int standardFlagId = -1;
	}

	private static ScanRegionItem countryItem(int row) {
		ScanRegionItem item = new ScanRegionItem();
		item.type = COUNTRY_TABLE[row][0];
		item.countryId = COUNTRY_TABLE[row][1];
		item.displayNameId = COUNTRY_TABLE[row][2];
		item.regionName = COUNTRY_NAMES[row];
		item.flagId = COUNTRY_TABLE[row][7];
		item.standardFlagId = STANDARD_FLAGS[item.type];
		return item;
	}

	private static int countryRow(String name) {
		for (int i = 0; i < COUNTRY_NAMES.length; i++) {
			if (COUNTRY_NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The countries of the table, or only those the customer config lists under Countries.
	 */
	public ArrayList<ScanRegionItem> loadScanCountry() {
		ArrayList<ScanRegionItem> list = new ArrayList<ScanRegionItem>();
		ArrayList<String> allowed = CustomerConfig.getCountryList();
		for (int i = 0; i < COUNTRY_NAMES.length; i++) {
			boolean listed = allowed == null;
			for (int j = 0; !listed && j < allowed.size(); j++) {
				listed = COUNTRY_NAMES[i].equalsIgnoreCase(allowed.get(j).trim());
			}
			if (listed) {
				list.add(countryItem(i));
			}
		}
		return list;
	}

	/**
	 * The regions the engine has for a country, each with its id for "load preset".
	 */
	public ArrayList<ScanRegionItem> loadScanRegion(int countryId) {
		ArrayList<ScanRegionItem> list = new ArrayList<ScanRegionItem>();
		CiplSession session = getLivingSession();
		CSplitBlob regions = session == null ? null : session.show("region", Integer.toString(countryId));
		int type = 0;
		for (int i = 0; i < COUNTRY_TABLE.length; i++) {
			if (COUNTRY_TABLE[i][1] == countryId) {
				type = COUNTRY_TABLE[i][0];
			}
		}
		for (int row = 0; regions != null && row < regions.getNumberRows(); row++) {
			String id = regions.getItem(row, 1);
			if (id == null) {
				continue;
			}
			ScanRegionItem item = new ScanRegionItem();
			item.type = type;
			item.countryId = countryId;
			item.regionId = Integer.parseInt(id.trim());
			item.regionName = notNull(regions.getItem(row, 0));
			list.add(item);
		}
		return list;
	}

	/**
	 * The stored country; without one, the config's DefaultRegion, else the first country
	 * offered.
	 */
	public ScanRegionItem getScanRegionInPref(Context context) {
		String name = prefs(context).getString(PREF_SCAN_REGION, CustomerConfig.getDefaultRegion());
		ArrayList<ScanRegionItem> countries = loadScanCountry();
		for (ScanRegionItem item : countries) {
			if (item.regionName.equalsIgnoreCase(name)) {
				return item;
			}
		}
		return countries.isEmpty() ? countryItem(0) : countries.get(0);
	}

	public void setScanRegionInPref(Context context, String regionName) {
		prefs(context).edit().putString(PREF_SCAN_REGION, regionName).apply();
	}

	private int[] getSelectedPlan() {
		int row = countryRow(getScanRegionInPref(mContext).regionName);
		return COUNTRY_TABLE[row < 0 ? 0 : row];
	}

	/**
	 * {start kHz, end kHz, step kHz} of the selected country's raster.
	 */
	public int[] getSelectedRegionFrequency() {
		int[] plan = getSelectedPlan();
		return new int[] { plan[3], plan[4], plan[5] };
	}

	/**
	 * The channel number of a frequency (kHz) on the selected country's raster, or null when it
	 * is not one of its channels.
	 */
	public String getChByFrequency(int freqKHz) {
		int[] plan = getSelectedPlan();
		if (freqKHz < plan[3] || freqKHz > plan[4] || (freqKHz - plan[3]) % plan[5] != 0) {
			return null;
		}
		return String.valueOf(plan[6] + (freqKHz - plan[3]) / plan[5]);
	}

	/**
	 * Manual scan tunes by frequency, which an ATSC country does not scan by.
	 */
	public boolean isNeedShowManualScanPage(Context context) {
		return getScanRegionInPref(context).type != 2;
	}

	public boolean getOnlyShowFreqFlag(Context context) {
		return prefs(context).getBoolean(PREF_ONLY_FREQ, true);
	}

	public void setOnlyShowFreqFlag(Context context, boolean onlyFreq) {
		prefs(context).edit().putBoolean(PREF_ONLY_FREQ, onlyFreq).apply();
	}

	/**
	 * The scan shows "CH n" unless the user chose to see only the frequency.
	 */
	public boolean isShowChannelNoDuringScan(Context context) {
		return !getOnlyShowFreqFlag(context);
	}

	public static boolean isUsePreset(Context context) {
		return prefs(context).getBoolean(PREF_USE_PRESET, false);
	}

	public static int getPresetCountry(Context context) {
		return prefs(context).getInt(PREF_PRESET_COUNTRY, 0);
	}

	public static int getPresetRegion(Context context) {
		return prefs(context).getInt(PREF_PRESET_REGION, 0);
	}

	public static void setPresetCH(Context context, boolean usePreset, int countryId, int regionId) {
		prefs(context).edit().putBoolean(PREF_USE_PRESET, usePreset)
				.putInt(PREF_PRESET_COUNTRY, countryId).putInt(PREF_PRESET_REGION, regionId).apply();
	}

	public static int getScanedChannelCntFromPref(Context context) {
		return prefs(context).getInt(PREF_SCANNED_COUNT, 0);
	}

	public static void setScanedChannelCntToPref(Context context, int count) {
		prefs(context).edit().putInt(PREF_SCANNED_COUNT, count).apply();
	}

	/**
	 * The file tuner is the customer config's FileTuner option.
	 */
	public static boolean isUseFileTuner() {
		return CustomerConfig.enableFileTuner();
	}

	/**
	 * The stream the file tuner scans; the external storage root until one is chosen.
	 */
	public static String getFileTunerPath(Context context) {
		File root = Environment.getExternalStorageDirectory();
		return prefs(context).getString(PREF_FILE_TUNER_PATH, root == null ? "" : root.getAbsolutePath());
	}

	public static void setFileTunerPath(Context context, String path) {
		prefs(context).edit().putString(PREF_FILE_TUNER_PATH, path).apply();
	}

	/*
	 * =========================================
	 * Preferences
	 * =========================================
	 */

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * One of CiplContainer's ST_* sort types; LCN until one is chosen.
	 */
	public static String getLivingChannelSortTypeInPref(Context context) {
		return prefs(context).getString(PREF_SORT_TYPE, CiplContainer.ST_LCN);
	}

	public static void setLivingChannelSortTypeInPref(Context context, String sortType) {
		prefs(context).edit().putString(PREF_SORT_TYPE, sortType).apply();
	}

	public static int getMuteInPref(Context context) {
		return prefs(context).getInt(PREF_MUTE, 0);
	}

	public static void setMuteInPref(Context context, int mute) {
		prefs(context).edit().putInt(PREF_MUTE, mute).apply();
	}

	/**
	 * The subtitle track to show; -1, the default, is off.
	 */
	public static int getSubtitleSetting(Context context) {
		return prefs(context).getInt(PREF_SUBTITLE, -1);
	}

	public static void setSubtitleSetting(Context context, int track) {
		prefs(context).edit().putInt(PREF_SUBTITLE, track).apply();
	}

	/**
	 * The audio mode the user chose, or null to keep the engine's.
	 */
	public static String getAudioTrackSetting(Context context) {
		return prefs(context).getString(PREF_AUDIO_TRACK, null);
	}

	public static void setAudioTrackSetting(Context context, String mode) {
		prefs(context).edit().putString(PREF_AUDIO_TRACK, mode).apply();
	}

	/**
	 * 0 software, 1 and 2 hardware decoders; the config's default until one is chosen.
	 */
	public int getVideoCodecMode(Context context) {
		return prefs(context).getInt(PREF_VIDEO_CODEC, CustomerConfig.DefaultVideoDecoderMode());
	}

	public void setVideoCodecMode(Context context, int mode) {
		prefs(context).edit().putInt(PREF_VIDEO_CODEC, mode).apply();
	}

	/**
	 * 1 host battery, 2 tuner battery; the config's DisplayBattery until one is chosen.
	 */
	public int getBatteryDisplay(Context context) {
		return prefs(context).getInt(PREF_BATTERY, CustomerConfig.DispWhichBatteryStatus());
	}

	public void setBatteryDisplay(Context context, int which) {
		prefs(context).edit().putInt(PREF_BATTERY, which).apply();
	}

	/**
	 * False while PlaybackActivity is in front and true once it has paused, so a false found at
	 * start means playback did not end normally.
	 */
	public boolean getPlaybackActiviyExitStatus(Context context) {
		return prefs(context).getBoolean(PREF_EXIT_STATUS, true);
	}

	public void setPlaybackActiviyExitStatus(Context context, boolean exitedNormally) {
		// Written at once: the status matters exactly when the process does not end normally.
		prefs(context).edit().putBoolean(PREF_EXIT_STATUS, exitedNormally).commit();
	}

	/**
	 * 0 shows all channels on the favourites page, 1 only the favourites.
	 */
	public static int getFavoritePageDisplayFlag(Context context) {
		return prefs(context).getInt(PREF_FAVORITE_PAGE, 0);
	}

	public static void setFavoritePageDisplayFlag(Context context, int flag) {
		prefs(context).edit().putInt(PREF_FAVORITE_PAGE, flag).apply();
	}

	public boolean isDebugMode(Context context) {
		return prefs(context).getBoolean(PREF_DEBUG, false);
	}

	public void setDebugMode(Context context, boolean debug) {
		prefs(context).edit().putBoolean(PREF_DEBUG, debug).apply();
	}

	public static String getSianoHostVersionInPref(Context context) {
		return prefs(context).getString(PREF_SIANO_HOST_VERSION, "");
	}

	/**
	 * Keeps the host version the tuner reported; once one is kept it is no longer asked for.
	 */
	public void tunerVersionUpdated(Context context, String version) {
		if (version != null && !version.isEmpty()) {
			prefs(context).edit().putString(PREF_SIANO_HOST_VERSION, version).apply();
		}
	}

	/**
	 * Forgets the user's settings (USER_SETTINGS); the channels and the scan region stay.
	 */
	public void restoreDefaultSetting(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : USER_SETTINGS) {
			editor.remove(key);
		}
		editor.apply();
	}

	/**
	 * The subscription restriction that CiIABFunc2 holds; only a purchase it has seen lifts it.
	 */
	public static Boolean isFuncRestrict() {
		return Boolean.valueOf(CiIABFunc2.getInstance().isFuncRestrict());
	}

	/*
	 * =========================================
	 * Folders
	 * =========================================
	 */

	private static String makeDir(File dir) {
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
		}
		return dir.getAbsolutePath() + "/";
	}

	private File externalDir(String name) {
		File dir = mContext.getExternalFilesDir(name);
		return dir != null ? dir : new File(mContext.getFilesDir(), name);
	}

	/**
	 * Where the engine stores and restores the scan ("storescan"/"restorescan").
	 */
	public String getTVCachePath() {
		return makeDir(new File(mContext.getFilesDir(), "tvcache"));
	}

	/**
	 * The engine's configuration folder; avplayer.cfg is copied into it.
	 */
	public static String getConfigFileDir(Context context) {
		return makeDir(new File(context.getFilesDir(), "config"));
	}

	/**
	 * The folder common.copyAssetsFont fills. It is not created here, because copyAssetsFont
	 * copies only into a folder that does not exist yet.
	 */
	public static String getFontDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/" + common.cipl_font_path + "/";
	}

	/**
	 * The recordings folder; the engine names each file it records in it. The folder is made
	 * whether or not a recording is about to start, because the free-space check reads it first.
	 */
	public String getRecordDir(boolean forRecording) {
		return makeDir(externalDir("record"));
	}

	/**
	 * The folder snapshots of recordings are saved to.
	 */
	public String getTNCacheDir(boolean create) {
		File dir = externalDir("thumbnail");
		return create ? makeDir(dir) : dir.getAbsolutePath() + "/";
	}

	/**
	 * Copies res/raw/<rawName> to destPath.
	 */
	public static void copyRawFile(Context context, String rawName, String destPath) throws IOException {
		int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
		if (id == 0) {
			throw new FileNotFoundException("no raw resource " + rawName);
		}
		InputStream in = context.getResources().openRawResource(id);
		OutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * ".ts" for "/a/b.ts"; null when the name has no extension.
	 */
	public static String getFileExtName(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/*
	 * =========================================
	 * Recordings and thumbnails
	 * =========================================
	 */

	public static class RecordFileInfo {
		public String filePath = "";
		public String fileName = "";
		public long fileLengthInBytes = 0;
		public long lastModified = 0;
		/** The day of lastModified, which the gallery groups by. */
		public String strLastModified = "";
		public String description = "";
		public String durTime = "";
		public String thumbnailPath = null;
		/** System.currentTimeMillis() when the recording started. */
		public long startTime = 0;
	}

	private static void fillFromFile(RecordFileInfo info, File file) {
		info.filePath = file.getAbsolutePath();
		info.fileName = file.getName();
		info.fileLengthInBytes = file.length();
		info.lastModified = file.lastModified();
		info.strLastModified = new SimpleDateFormat("yyyy/MM/dd").format(new Date(info.lastModified));
	}

	/**
	 * Lists the recordings in the record folder, with what the database keeps of each.
	 */
	public ArrayList<RecordFileInfo> updateRecordFilePctv() {
		ArrayList<RecordFileInfo> list = new ArrayList<RecordFileInfo>();
		File[] files = new File(getRecordDir(false)).listFiles();
		SQLiteDatabase db = openRecoredFileDB();
		for (int i = 0; files != null && i < files.length; i++) {
			String ext = getFileExtName(files[i].getName());
			boolean media = false;
			for (String e : MEDIA_EXT) {
				media |= e.equalsIgnoreCase(ext);
			}
			if (!files[i].isFile() || !media) {
				continue;
			}
			RecordFileInfo info = new RecordFileInfo();
			fillFromFile(info, files[i]);
			Cursor cursor = db.rawQuery("select description, duration, tnpath from " + RECORD_TABLE
					+ " where filepath=?", new String[] { info.filePath });
			if (cursor.moveToFirst()) {
				info.description = notNull(cursor.getString(0));
				info.durTime = notNull(cursor.getString(1));
				info.thumbnailPath = cursor.getString(2);
			}
			cursor.close();
			list.add(info);
		}
		mRecordList = list;
		return list;
	}

	public ArrayList<RecordFileInfo> loadRecordFilePctv() {
		return mRecordList != null ? mRecordList : updateRecordFilePctv();
	}

	/**
	 * Adds a recording that has just been finished.
	 */
	public void addRecordFileToList(RecordFileInfo info) {
		fillFromFile(info, new File(info.filePath));
		ArrayList<RecordFileInfo> list = loadRecordFilePctv();
		for (RecordFileInfo r : list) {
			if (r.filePath.equals(info.filePath)) {
				list.remove(r);
				break;
			}
		}
		list.add(info);
	}

	/**
	 * The database of recordings and their thumbnails, opened on first use.
	 */
	public SQLiteDatabase openRecoredFileDB() {
		synchronized (DataContainer.class) {
			if (mRecordDB == null || !mRecordDB.isOpen()) {
				mRecordDB = mContext.openOrCreateDatabase(RECORD_DB, Context.MODE_PRIVATE, null);
				mRecordDB.execSQL(CREATE_RECORD_TABLE);
			}
			return mRecordDB;
		}
	}

	public static void closeRecordFileDB() {
		synchronized (DataContainer.class) {
			if (mRecordDB != null) {
				mRecordDB.close();
				mRecordDB = null;
			}
		}
	}

	private static boolean hasRow(SQLiteDatabase db, String where, String filePath) {
		Cursor cursor = db.rawQuery("select 1 from " + RECORD_TABLE + " where " + where, new String[] { filePath });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public static boolean containsInDB(SQLiteDatabase db, String filePath) {
		return hasRow(db, "filepath=?", filePath);
	}

	public static boolean containsTNBlobInDB(SQLiteDatabase db, String filePath) {
		return hasRow(db, "filepath=? and tnblob is not null", filePath);
	}

	/**
	 * One row per file: an earlier row of the same file is replaced. ratio is the picture's
	 * width / height, used when its snapshot is turned into a thumbnail.
	 */
	public static void insertTNInfoToDB(SQLiteDatabase db, RecordFileInfo info, float ratio) {
		ContentValues values = new ContentValues();
		values.put("filepath", info.filePath);
		values.put("description", info.description);
		values.put("duration", info.durTime);
		values.put("tnpath", info.thumbnailPath);
		values.put("ratio", ratio);
		deleteTNInfoFromDB(db, info.filePath);
		db.insert(RECORD_TABLE, null, values);
	}

	public static void deleteTNInfoFromDB(SQLiteDatabase db, String filePath) {
		db.delete(RECORD_TABLE, "filepath=?", new String[] { filePath });
	}

	/**
	 * The snapshot file kept for a recording; "" when there is none.
	 */
	public static String getTNPathFromDb(SQLiteDatabase db, String filePath) {
		Cursor cursor = db.rawQuery("select tnpath from " + RECORD_TABLE + " where filepath=?",
				new String[] { filePath });
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return notNull(path);
	}

	/**
	 * The stored thumbnail and duration of a file; null when the file has no row. The bitmap is
	 * null until a thumbnail has been stored.
	 */
	public static ImageLoader.thumbnaiInfo getTNInfoFromDB(SQLiteDatabase db, String filePath) {
		Cursor cursor = db.rawQuery("select tnblob, duration, tnpath from " + RECORD_TABLE
				+ " where filepath=?", new String[] { filePath });
		ImageLoader.thumbnaiInfo info = null;
		if (cursor.moveToFirst()) {
			info = new ImageLoader.thumbnaiInfo();
			byte[] blob = cursor.getBlob(0);
			if (blob != null) {
				info.mBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
			info.mDuration = notNull(cursor.getString(1));
			info.mPath = notNull(cursor.getString(2));
		}
		cursor.close();
		return info;
	}

	/**
	 * Stores a thumbnail, and the duration when one is given, for a file. False without a bitmap.
	 */
	public static boolean updateTNBlobToDB(SQLiteDatabase db, String filePath, String duration, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues values = new ContentValues();
		values.put("tnblob", out.toByteArray());
		if (duration != null) {
			values.put("duration", duration);
		}
		if (db.update(RECORD_TABLE, values, "filepath=?", new String[] { filePath }) == 0) {
			values.put("filepath", filePath);
			db.insert(RECORD_TABLE, null, values);
		}
		return true;
	}

	public static void setGetThumbnailTimeout(boolean timeout) {
		mThumbnailTimeout = timeout;
	}

	public void setThumbnailViewSize(int width, int height) {
		mThumbWidth = width;
		mThumbHeight = height;
	}

	/**
	 * Makes the thumbnail of a recording, on the loader's thread. A snapshot saved while
	 * recording is used when there is one. Otherwise MainActivity has the engine open the file
	 * and grab a picture; this thread waits on task until MainActivity is done with it. When the
	 * engine ran out of time, the platform's retriever is tried. The bitmap is scaled to the
	 * gallery's thumbnail size.
	 */
	public static ImageLoader.thumbnaiInfo getTNPathToDecode(Context context, SQLiteDatabase db,
			String filePath, ImageLoader.ThumbnailTask task) {
		ImageLoader.thumbnaiInfo info = new ImageLoader.thumbnaiInfo();
		float ratio = 0;
		Cursor cursor = db.rawQuery("select tnpath, duration, ratio from " + RECORD_TABLE
				+ " where filepath=?", new String[] { filePath });
		if (cursor.moveToFirst()) {
			info.mPath = notNull(cursor.getString(0));
			info.mDuration = notNull(cursor.getString(1));
			ratio = cursor.getFloat(2);
		}
		cursor.close();

		if (!info.mPath.isEmpty() && new File(info.mPath).exists()) {
			info.mBitmap = BitmapFactory.decodeFile(info.mPath);
		} else if (context instanceof MainActivity) {
			MainActivity activity = (MainActivity) context;
			activity.mIsThumbnaiStarted = true;
			synchronized (task) {
				if (new File(filePath).exists() && activity.sendMsgOpenSourceForTN(filePath, task)) {
					try {
						task.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					HashMap<String, RecordFileInfo> map = getInstance(context).mTS2ThumbnailMap;
					RecordFileInfo tn = map == null ? null : map.remove(filePath);
					if (tn != null && tn.thumbnailPath != null) {
						info.mBitmap = BitmapFactory.decodeFile(tn.thumbnailPath);
						info.mDuration = tn.durTime;
						// The engine's picture is only a means to the stored thumbnail.
						new File(tn.thumbnailPath).delete();
					}
				}
			}
			activity.mIsThumbnaiStarted = false;
			if (info.mBitmap == null && mThumbnailTimeout) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(filePath);
					info.mBitmap = retriever.getFrameAtTime();
					String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (ms != null) {
						info.mDuration = msecToTimeString(ms);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "no picture from " + filePath);
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		info.mBitmap = getInstance(context).scaleThumbnail(info.mBitmap, ratio);
		return info;
	}

	/**
	 * Fits the picture into the thumbnail view (100 wide until its size is known), at ratio
	 * width / height when one is given, else at the picture's own.
	 */
	private Bitmap scaleThumbnail(Bitmap source, float ratio) {
		if (source == null) {
			return null;
		}
		float aspect = ratio > 0 ? ratio : (float) source.getWidth() / source.getHeight();
		int width = mThumbWidth > 0 ? mThumbWidth : 100;
		int height = Math.round(width / aspect);
		if (mThumbHeight > 0 && height > mThumbHeight) {
			height = mThumbHeight;
			width = Math.round(height * aspect);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(width, 1), Math.max(height, 1), true);
		if (scaled != source) {
			source.recycle();
		}
		return scaled;
	}

	/*
	 * =========================================
	 * Text, time and colour helpers
	 * =========================================
	 */

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * "" when the id is not a string resource.
	 */
	public static String getResString(Context context, int resId) {
		try {
			return context.getResources().getString(resId);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "no string resource " + resId);
			return "";
		}
	}

	public static int getResColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * Gives the TextView the app font, the first font under assets/fonts; without one the
	 * TextView keeps the system font.
	 */
	public void TextView_SetFont(Context context, TextView textView) {
		if (!mTypefaceLoaded) {
			mTypefaceLoaded = true;
			try {
				String[] fonts = context.getAssets().list(common.cipl_font_path);
				if (fonts != null && fonts.length > 0) {
					mTypeface = Typeface.createFromAsset(context.getAssets(), common.cipl_font_path + "/" + fonts[0]);
				}
			} catch (IOException e) {
				Log.e(TAG, "no fonts in assets");
			}
		}
		if (mTypeface != null && textView != null) {
			textView.setTypeface(mTypeface);
		}
	}

	/**
	 * Keeps a full-screen popup's content clear of the system bars, which the activity's visible
	 * frame leaves out of the screen.
	 */
	public static void adjustPopupWindowPadding(Context context, PopupWindow popup) {
		if (!(context instanceof Activity) || popup == null || popup.getContentView() == null) {
			return;
		}
		Activity activity = (Activity) context;
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		boolean fullWidth = popup.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT;
		boolean fullHeight = popup.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT;
		popup.getContentView().setPadding(fullWidth ? Math.max(frame.left, 0) : 0,
				fullHeight ? Math.max(frame.top, 0) : 0,
				fullWidth ? Math.max(dm.widthPixels - frame.right, 0) : 0,
				fullHeight ? Math.max(dm.heightPixels - frame.bottom, 0) : 0);
	}

	/**
	 * Logs which of a view's focus states hold, for tracing key navigation.
	 */
	public static void printViewFocusStatus(View view) {
		if (view == null) {
			return;
		}
		String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
				: view.getResources().getResourceEntryName(view.getId());
		Log.d(TAG, name + ": focusable " + view.isFocusable() + ", focused " + view.isFocused()
				+ ", hasFocus " + view.hasFocus());
	}

	/**
	 * "yyyy/MM/dd HH:mm:ss", the engine's time format, in the device's time zone; null when the
	 * text does not have that form.
	 */
	public Date stringToDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		return new SimpleDateFormat(TIME_FORMAT).parse(dateStr, new ParsePosition(0));
	}

	/**
	 * "2024/05/01 20:15:00" gives "20:15"; other text is returned as it is.
	 */
	public String getModifyTime(String time) {
		Date date = stringToDate(time);
		return date == null ? time : new SimpleDateFormat("HH:mm").format(date);
	}

	public boolean isSameDay(GregorianCalendar a, GregorianCalendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Milliseconds, as text, to "mm:ss" or "h:mm:ss": "65000" gives "01:05", "3725000" gives
	 * "1:02:05". Text that is not a count gives "--:--".
	 */
	public static String msecToTimeString(String msec) {
		long ms;
		try {
			ms = Long.parseLong(msec.trim());
		} catch (RuntimeException e) {
			return "--:--";
		}
		if (ms < 0) {
			return "--:--";
		}
		long seconds = ms / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The value of key among items of the form "key:value" or "key=value" (signal reports and
	 * the factory test file); null when no item has the key.
	 */
	public static String parseString(String[] items, String key) {
		if (items == null || key == null) {
			return null;
		}
		for (String item : items) {
			if (item == null) {
				continue;
			}
			int colon = item.indexOf(':');
			int equal = item.indexOf('=');
			int sep = colon < 0 ? equal : (equal < 0 ? colon : Math.min(colon, equal));
			if (sep > 0 && item.substring(0, sep).trim().equals(key)) {
				return item.substring(sep + 1).trim();
			}
		}
		return null;
	}

	/**
	 * The value of key in a CIPL_TVC_SignalInfo report, "k:v;k:v[||k:v;...]", from either part.
	 */
	public static String parseExtraSignalInfo(String info, String key) {
		if (info == null) {
			return null;
		}
		return parseString(info.split("\\|\\||;"), key);
	}

	/**
	 * The engine writes colours as "#RRGGBBAA" (alpha last); "#RRGGBB" is opaque. Unreadable
	 * text gives 0, transparent.
	 */
	public static int parseColorStringFromSDK(String color) {
		String hex = color == null ? "" : color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		try {
			if (hex.length() == 6) {
				return 0xFF000000 | Integer.parseInt(hex, 16);
			}
			if (hex.length() == 8) {
				long rgba = Long.parseLong(hex, 16);
				return (int) ((rgba >>> 8) | ((rgba & 0xFF) << 24));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "not a colour: " + color);
		}
		return 0;
	}

	/**
	 * An Android ARGB colour in the engine's "#RRGGBBAA" form.
	 */
	public static String generateSDKColorString(int argb) {
		return String.format(Locale.US, "#%06X%02X", argb & 0xFFFFFF, (argb >>> 24) & 0xFF);
	}
}
