/*
 * Wraps the Cipl SDK manager for a TV player: the constructor loads the library, opens the
 * manager, registers itself for events and creates a default session, and getCiplContainerInstance
 * keeps one shared instance. Up to three CiplSessionItem slots (default, record, thumbnail) each
 * pair a CiplSession with listener references, and getSession maps a session name to its slot.
 * Events arrive through eventCallback, which holds the static mLock while onEventCallback splits
 * the event text on the separator char and calls the matching listener. The synchronized listener
 * setters take the same lock, so they cannot swap a listener in the middle of a dispatch. Static
 * tuner state, the tuner type and the internal-close flag, steers device lookup and the pause,
 * restore and close tuner helpers.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

/**
 * eventCallback receives events once the constructor passes this object to setEventCallback.
 */
public class CiplContainer implements CiplCallback {
	private static final String TAG = "CiplContainer";

	/**
	 * Tuner type codes serve both as mTunerType values and as keys into mFrontendArray; the
	 * constructor registers names only for codes 0 to 3, so DTMB and UNDEFINE have no entry.
	 */
	static final int TUNER_TYPE_DVBT2 = 0;
	static final int TUNER_TYPE_DVBT = 1;
	static final int TUNER_TYPE_ISDBT = 2;
	static final int TUNER_TYPE_ATSC = 3;
	static final int TUNER_TYPE_DTMB = 4;
	static final int TUNER_TYPE_UNDEFINE = -1;

	/**
	 * Singleton slot, filled by the first getCiplContainerInstance call.
	 */
	private static CiplContainer mCiplContainer;
	private Context mContext;

	private Cipl mCiplMgr = null;

	/**
	 * Static lock shared by all instances and by the CiplSessionItem setters; eventCallback and
	 * subtitleCallback hold it while dispatching, so a synchronized setter waits until the current
	 * listener call returns.
	 */
	private static Object mLock = new Object();

	// record default session name
	public static String mDefSessionStr = "sessionA";

	/**
	 * Set true by closeLivingTuner and cleared by restoreLivingTuner; pause and restore check it
	 * so their select call runs only in the matching state. It is static, so it is shared across
	 * instances.
	 */
	private static boolean g_IsTunerCloseByInternal = false;

	/**
	 * Starts as TUNER_TYPE_UNDEFINE; while it stays undefined, getDeviceIndex can match no device
	 * and returns -1.
	 */
	private static int mTunerType = TUNER_TYPE_UNDEFINE;

	// record session name
	public static String mSessionStr_Ex1 = "ThumbnailSession";
	/**
	 * getSession compares against these names: mSessionStr_Ex1 selects the record slot and this
	 * one selects the thumbnail slot; any other non-null name falls through to the default slot.
	 */
	public static String mSessionStr_Ex2 = "GetThumbnailSession";

	public static String ST_UNKNOWN = "Unknown";
	public static String ST_TIME = "TIME";
	public static String ST_NAME = "NAME";
	public static String ST_ID = "ID";
	public static String ST_LCN = "LCN";
	public static String ST_REGION = "REGION";

	/**
	 * Holds the last CIPL_TVC_StreamTimeGet payload item; it stays null until that event arrives
	 * and is shared by all session slots.
	 */
	private String mStreamTime = null;
	/**
	 * Created at the end of the constructor and updated in place by CIPL_TVC_SDBatteryChanged, so
	 * listeners receive this same object every time.
	 */
	private CBatteryStatus mTunerBattery = null;

	/**
	 * Sends the code to the manager with a null second argument; nothing is returned to the
	 * caller.
	 */
	public void checkVersionInfo(String affiliatedCode) {
		mCiplMgr.retrieveVersionInfo(affiliatedCode, null);
	}

	public void checkChannelInfoExists(String affiliatedCode, String channelInfo) {
		mCiplMgr.isChannelInfoUploaded(affiliatedCode, channelInfo);
	}

	/**
	 * Reads row 0 of the default session's license table and logs every column, then takes the
	 * text of column 4 after its first colon, trimmed. A null table gives the empty string.
	 */
	public String getExpirationTime() {
		CSplitBlob blob = getCiplSession().show("license");
		String strExpiration = "";

		if (blob != null) {
			Log.i(TAG, "[getExpirationTime] " + "License info:");

			int i, maxItem;
			maxItem = blob.getNumberCols(0);
			for (i = 0; i < maxItem; i++) {
				Log.d(TAG, "[getExpirationTime] " + blob.getItem(0, i));
			}
			
			// For example, the item "label: N/A" splits to "label" and " N/A", which trims to
			// "N/A". If column 4 has no colon, index [1] throws ArrayIndexOutOfBoundsException.
			strExpiration = blob.getItem(0, 4).split(":")[1].trim();

			Log.i(TAG, "[getExpirationTime] strExpiration: " + strExpiration);
		}

		// "N/A" matches mUnlimitVersion ignoring case, so it is reported as an empty string, the
		// same result as a missing table.
		if (strExpiration.equalsIgnoreCase(mUnlimitVersion))
			return "";

		return strExpiration;
	}

	/**
	 * Brings the SDK up in strict order: load library, create manager, set environment, open
	 * manager, register the callback, create the default session, then run setup commands. A
	 * failure from createManager on, except at setEventCallback, undoes the earlier steps in
	 * reverse and returns early, which leaves mGESessoinItem and mTunerBattery null.
	 */
	public CiplContainer(Context context, String defSessionStr) {
		// register tuner
		mFrontendArray.put(TUNER_TYPE_DVBT2, "DVB-T2");
		mFrontendArray.put(TUNER_TYPE_DVBT, "DVB-T");
		mFrontendArray.put(TUNER_TYPE_ISDBT, "ISDB-T");
		mFrontendArray.put(TUNER_TYPE_ATSC, "ATSC");

		// mDefSessionStr is static, so a non-empty argument replaces the class-wide default name
		// used by getSession and isLivingTuner; null or empty keeps "sessionA".
		if (defSessionStr != null && !defSessionStr.isEmpty())
			mDefSessionStr = defSessionStr;

		Log.d(TAG, "java.library.path: " + System.getProperty("java.library.path"));
		Log.d(TAG, "sun.arch.data.model: " + System.getProperty("sun.arch.data.model"));

		mContext = context;

		mCiplMgr = new Cipl();

		// The session wrapper is built before createSession registers the name with the manager,
		// and it is stored in mGESessoinItem only if no later step returns early.
		CiplSession session = new CiplSession(mDefSessionStr, mCiplMgr, '\u001a');

		// The library path comes from CustomerConfig through GetAppLibPath; on failure nothing was
		// loaded, so there is nothing to free.
		CiplError err = mCiplMgr.loadLibrary(GetAppLibPath());

		if (err.failed()) {
			Log.e(TAG, "Cannot load library: " + err.errname());
			return;
		}

		err = mCiplMgr.createManager();
		if (err.failed()) {
			Log.e(TAG, "Cannot create manager: " + err.errname());
			mCiplMgr.freeLibrary();
			return;
		}

		mCiplMgr.setMgrEnv("MyPathname", "10ismypath");

		// overwrite the same key environment
		mCiplMgr.setMgrEnv("MyPathname", "20ismypath");

		// get env
		mCiplMgr.getMgrEnv("MyPathname");

		// Opening needs the Context and the same separator char the sessions use; on failure the
		// manager is destroyed and the library freed, in reverse of creation.
		err = mCiplMgr.openManager(context, '\u001a');
		if (err.failed()) {
			Log.e(TAG, "Cannot open manager: " + err.errname());
			mCiplMgr.destroyManager();
			mCiplMgr.freeLibrary();
			return;
		}

		// A failure here is only logged, and construction continues without undoing anything.
		err = mCiplMgr.setEventCallback(this, false);
		if (err.failed()) {
			Log.e(TAG, "Cannot set event callback: " + err.errname());
		}

		// Registers the default name with the manager; on failure the close, destroy and free
		// steps run in reverse order of setup.
		err = mCiplMgr.createSession(mDefSessionStr, 0);
		if (err.failed()) {
			Log.e(TAG, "Cannot open session: " + err.errname());
			mCiplMgr.closeManager();
			mCiplMgr.destroyManager();
			mCiplMgr.freeLibrary();
			return;
		}

		// These three commands pass a null session argument, while the configpath command below
		// names the default session.
		mCiplMgr.execute(null, "select session " + mDefSessionStr);
		mCiplMgr.execute(null, "wait device manager");
		mCiplMgr.execute(null, "show device");

		// The config and font directories are applied only when non-null and non-empty; the config
		// path goes through a manager command, the font path through the session wrapper.
		String strDir = DataContainer.getConfigFileDir(mContext);
		if (strDir != null && !strDir.isEmpty())
			mCiplMgr.execute(mDefSessionStr, "set configpath " + strDir);

		strDir = DataContainer.getFontDir(mContext);
		if (strDir != null && !strDir.isEmpty())
			session.setString("subtitlefontpath", strDir);
		
		// The default slot is filled last, so getCiplSession and getSession's default case depend
		// on the constructor having reached this point.
		mGESessoinItem = new CiplSessionItem();
		mGESessoinItem.ciplSession = session;
		mGESessoinItem.ciplSessionName = mDefSessionStr;

		mTunerBattery = new CBatteryStatus();
	}

	/**
	 * Lazy singleton: only the first call constructs, so the context and session name passed on
	 * later calls are ignored.
	 */
	public static CiplContainer getCiplContainerInstance(Context context, String defSessionStr) {
		// if first launch, get null instance
		if (mCiplContainer == null)
			mCiplContainer = new CiplContainer(context, defSessionStr);
		return mCiplContainer;
	}

	/**
	 * The manager exists even if the constructor returned early, because it is created before any
	 * step that can fail.
	 */
	public Cipl getCiplMgr() {
		return mCiplMgr;
	}

	/**
	 * Returns the default slot's session whatever session is active; this needs a constructor that
	 * completed, since mGESessoinItem is null otherwise.
	 */
	public CiplSession getCiplSession() {
		return mGESessoinItem.ciplSession;
	}

	/**
	 * Compares against the static default name, and a null sessionName throws. Example: with
	 * default "sessionA", "ThumbnailSession" gives false.
	 */
	public boolean isLivingTuner(String sessionName) {
		if (sessionName.equals(mDefSessionStr))
			return true;
		else
			return false;
	}

	/**
	 * Acts only after closeLivingTuner has set the internal-close flag. It issues
	 * select("service", -1) on the default session and then clears the flag even if the select
	 * failed, so a second call does nothing.
	 */
	public void restoreLivingTuner(String caller) {
		Log.i(TAG, caller + ": restoreLivingTuner");
		if (!g_IsTunerCloseByInternal) {
			Log.i(TAG, caller + ": tuner is working, not need restore it");
			return;
		}

		CiplSession ciplSession = getCiplSession();
		// A null session returns before the flag is cleared, so a later call tries again.
		if (ciplSession == null)
			return;

		CiplError err = ciplSession.select("service", -1);
		if (err.failed())
			Log.e(TAG, caller + ": select -1 found error");
		else
			Log.i(TAG, caller + ": select -1 succeed");
		g_IsTunerCloseByInternal = false;
		return;
	}

	/**
	 * Skips when the tuner was closed internally; otherwise it issues the same select as
	 * restoreLivingTuner but leaves the flag untouched, so a pause does not make a later restore
	 * act.
	 */
	public void pauseLivingTuner(String caller) {
		Log.i(TAG, caller + ": pauseLivingTuner");
		if (g_IsTunerCloseByInternal) {
			Log.i(TAG, caller + ": tuner also closed, not need pause it");
			return;
		}
		CiplSession ciplSession = getCiplSession();
		if (ciplSession == null)
			return;

		CiplError err = ciplSession.select("service", -1);
		if (err.failed())
			Log.e(TAG, caller + ": select -1 found error");
		else
			Log.i(TAG, caller + ": select -1 succeed");
	}

	/**
	 * Unlike pause and restore, this does not read the flag. It returns early when the session is
	 * null or DataContainer reports a file tuner, and then the flag stays as it was.
	 */
	public void closeLivingTuner(String caller) {
		Log.i(TAG, caller + ": closeLivingTuner");
		CiplSession ciplSession = getCiplSession();
		if (ciplSession == null)
			return;

		if (DataContainer.isUseFileTuner())
			return;

		CiplError err = ciplSession.select("service", -2);
		if (err.failed())
			Log.e(TAG, caller + ": select -2 found error, close tuner failed");
		else
			Log.e(TAG, caller + ": select -2 OK, close tuner succeed");

		// The flag is set whether or not select succeeded, so the next restoreLivingTuner will
		// issue its select.
		g_IsTunerCloseByInternal = true;
	}

	// create a private data object
	public static class CiplSessionItem {
		/**
		 * Listener slots read by onEventCallback and subtitleCallback; each starts null, and while
		 * a slot is null its events call nothing for this session.
		 */
		private ChannelScanProgressListener mScanListener = null;
		private MediaPlaybackListener mMediaPlaybackListener = null;
		private ProgramInfoUpdateListener mProgramUpdateListener = null;
		private TVCSubtitleListener mTVCSubtitleListener = null;
		private MPLSubtitleListener mMPLSubtitleListener = null;
		private TVCSubtitleChangedListener mTVCSubtitleChangedListener = null;
		private ThumbListener mThumbnailListener = null;
		private TVCServiceListener mTVCServiceListener = null;
		private RecordTSTNListener mRecordTSTNListener = null;
		private TVCParentalListener mTVCParentalListener = null;
		private FilePlaybackEndListener mEOFDuringThumb = null;
		private TunerVersionUpdateListener mTunerVersionUpdateListener = null;
		private DSMCCMessageListener mDSMCCMessageListener = null;
		private ServerInfoListener mServerInfoListener = null;
		private CheckChannelInfoExistsListener mCheckChannelInfoExistsListener = null;
		private UploadChannelInfoListener mUploadChannelInfoListener = null;

		// to describe current session and name
		public CiplSession ciplSession = null;
		/**
		 * getSession and isLivingTuner route by ciplSessionName, so it must equal the name
		 * registered with the manager.
		 */
		public String ciplSessionName = null;

		/**
		 * Creates an empty item; the container fills both public fields right after construction.
		 */
		public CiplSessionItem() {
			ciplSession = null;
			ciplSessionName = null;
		}

		/**
		 * Wraps a new CiplSession for the given name and separator without asking the manager to
		 * create that session.
		 */
		public CiplSessionItem(Cipl mgr, String sessionStr, char a_separator,
				int nullableTunerId) {
			ciplSession = new CiplSession(sessionStr, mgr, a_separator);
			ciplSessionName = sessionStr;

		}

		/**
		 * This setter and most others lock the outer static mLock, the lock eventCallback holds,
		 * so a swap waits for any dispatch in progress to finish.
		 */
		public void setMediaPlaybackListener(MediaPlaybackListener listener) {
			synchronized (mLock) {
				mMediaPlaybackListener = listener;
			}
		}
		
		/**
		 * Fed by CIPL_SDK_VersionStr: the version is column 1 of the first row and the url is
		 * column 0 of the second row.
		 */
		public interface ServerInfoListener {
			void onApkInfoUpdate(String version, String url);
		}
		
		public void setServerInfoListener(ServerInfoListener listener) {
			synchronized (mLock) {
				mServerInfoListener = listener;
			}
		}
		
		/**
		 * Receives column 1 of a CIPL_SDK_CheckChannelInfoExists event.
		 */
		public interface CheckChannelInfoExistsListener {
			void onCheckChannelInfoExistsDone(String info);
		}
		
		public void setCheckChannelInfoExistsListener(CheckChannelInfoExistsListener listener) {
			synchronized (mLock) {
				mCheckChannelInfoExistsListener = listener;
			}
		}
		
		/**
		 * Receives column 1 of a CIPL_SDK_ChannelInfoUpload event, which is also logged.
		 */
		public interface UploadChannelInfoListener {
			void onUploadChannelInfoDone(String info);
		}
		
		public void setUploadChannelInfoListener(UploadChannelInfoListener listener) {
			synchronized (mLock) {
				mUploadChannelInfoListener = listener;
			}
		}

		/**
		 * Called with isScanEnd false and parsed numbers for each CIPL_TVC_ScanProgress event, and
		 * with true and all zeros for CIPL_TVC_ScanEnd.
		 */
		public interface ChannelScanProgressListener {
			void onScanProgress(boolean isScanEnd, int percent,
					int frequencyKHz, boolean isLocked, int channelsFound);
		}

		public void setScanProgressListener(ChannelScanProgressListener listener) {
			synchronized (mLock) {
				mScanListener = listener;
			}
		}

		/**
		 * Called on CIPL_MPL_CurrFileEOF, after the playback listener's onPlaybackEnd when both
		 * are set.
		 */
		public interface FilePlaybackEndListener {
			void onThumbPlaybackEnd();
		}

		/**
		 * Unlike most setters, this one assigns without taking mLock.
		 */
		public void setFilePlaybackEndListener(FilePlaybackEndListener listener) {
			mEOFDuringThumb = listener;
		}

		/**
		 * Receives most playback and tuner events; signal change, service info, service update,
		 * resorting and lock updates fire only when the event routes to the default slot.
		 */
		public interface MediaPlaybackListener {
			void onPlaybackEnd();

			void onTunerOperationTimeout();

			void onGetStreamingTime();

			/**
			 * result is column 1 of the InitialEnd event parsed as decimal; the log shows the same
			 * value in hex.
			 */
			void onInitEnd(String sessionName, int result);

			void onDeinitEnd(String sessionName, int result);

			/**
			 * Receives 0 for any dimension whose column fails to parse.
			 */
			void onVideoSizeChanged(int width, int height);

			void onVideoInfoReady();

			void onAudioInfoReady();

			/**
			 * Not called when column 1 is "2" or the message column is null or empty.
			 */
			void onSignalChanged(String message);

			/**
			 * Receives the container's single CBatteryStatus, already updated from the event.
			 */
			void onBatteryStatusChanged(CBatteryStatus battery);

			void onServiceInfoUpdated();

			void onServiceUpdate();

			void onServiceResorting();

			void onTVLockUpdating();

			void onTVLockUpdated();

			void onFirstVideoFrame();

			void onFirstAudioFrame();

			void onSignalReport(String code, String reportStr);

			void onLicenseUpdated();

			/**
			 * errorCode is column 1 parsed as an int and reasonString is column 2.
			 */
			void onLicenseFailed(String sessionName, int errorCode,
					String reasonString);
			
			/**
			 * Receives the raw CIPL_TVC_SignalInfo payload, the same text the tuner version
			 * listener gets.
			 */
			void onExtraSignalStatusUpdate(String info);
		}

		/**
		 * Logs the new listener under mLock before storing it.
		 */
		public void setProgramUpdateListener(ProgramInfoUpdateListener listener) {
			synchronized (mLock) {
				Log.i(TAG, "setProgramUpdateListener: " + listener);
				mProgramUpdateListener = listener;
			}
		}

		/**
		 * Fires on CIPL_PGD_ProgramUpdate for the default slot only; the event's id and name
		 * columns are not passed on.
		 */
		public interface ProgramInfoUpdateListener {
			void onProgramUpdate();
		}

		/**
		 * Driven by subtitleCallback bitmap buffers of type 1, not by onEventCallback, and only
		 * the default and record slots are notified.
		 */
		public interface TVCSubtitleListener {
			void onTVCSubtitleComing(int data[], int width, int height);

			void onTVCSubtitleClear();
		}

		public void setTVCSubtitleListener(TVCSubtitleListener listener) {
			synchronized (mLock) {
				mTVCSubtitleListener = listener;
			}
		}

		/**
		 * Fires for both CIPL_TVC_CaptionChanged and CIPL_TVC_SubtitleChanged.
		 */
		public interface TVCSubtitleChangedListener {
			void onTVCSubtitleChanged();
		}

		public void setTVCSubtitleChangedListener(
				TVCSubtitleChangedListener listener) {
			synchronized (mLock) {
				mTVCSubtitleChangedListener = listener;
			}
		}

		/**
		 * Receives args[2] of CIPL_MPL_SubtitleText unparsed, which may be null.
		 */
		public interface MPLSubtitleListener {
			void onMPLSubtitleComing(String string_mpl);
		}

		public void setMPLSubtitleListener(MPLSubtitleListener listener) {
			synchronized (mLock) {
				mMPLSubtitleListener = listener;
			}
		}

		/**
		 * thumbnailFileName is the first payload item for ThumbnailEnd and ThumbnailBmpMem, and
		 * null for ThumbnailCancel.
		 */
		public interface ThumbListener {
			void onThumbEnd(CiplSessionItem session, String thumbnailFileName);
		}

		public void setThumbListener(ThumbListener listener) {
			synchronized (mLock) {
				mThumbnailListener = listener;
			}
		}

		/**
		 * Mapped from CIPL_TVC_ServiceChanged and CIPL_TVC_ServiceChanging.
		 */
		public interface TVCServiceListener {
			void onTVCServiceChanged();

			void onTVCServiceChanging();
		}

		public void setTVCServiceListener(TVCServiceListener listener) {
			synchronized (mLock) {
				mTVCServiceListener = listener;
			}
		}

		/**
		 * onCreateNewTSFile and onTNFileSaveEnd are called only for a non-empty path;
		 * onMRE_NoDiskSpace receives "" when the payload is empty.
		 */
		public interface RecordTSTNListener {
			void onCreateNewTSFile(String newTSFileName);

			void onMRE_NoDiskSpace(String fullDiskname);

			void onMRE_OutOfFileLmt();

			/**
			 * Called without the finished file path, which onEventCallback only logs.
			 */
			void onMRE_FileFinished();

			void onTNFileSaveEnd(String TNFileName);
		}

		public void setRecordTSTNListener(RecordTSTNListener listener) {
			synchronized (mLock) {
				mRecordTSTNListener = listener;
			}
		}

		/**
		 * Mapped from CIPL_TVC_ParentalBlock and CIPL_TVC_ParentalPass.
		 */
		public interface TVCParentalListener {
			void onTVCParentalBlock();

			void onTVCParentalPass();
		}

		public void setTVCParentalListener(TVCParentalListener listener) {
			synchronized (mLock) {
				mTVCParentalListener = listener;
			}
		}

		/**
		 * Receives the raw CIPL_TVC_SignalInfo payload, which is also stored in
		 * mStrExtraVersionInfo.
		 */
		public interface TunerVersionUpdateListener {
			void onTunerVersionUpdate(String versionStr);
		}

		public void setTunerVersionUpdateListener(
				TunerVersionUpdateListener listener) {
			// Assigns without taking mLock, like the DSMCC setter below.
			mTunerVersionUpdateListener = listener;
		}

		/**
		 * Receives the first payload item of CIPL_TVC_DSMCCMessage.
		 */
		public interface DSMCCMessageListener {
			void onDSMCCMessage(String message);
		}

		public void setDSMCCMessageListener(DSMCCMessageListener listener) {
			mDSMCCMessageListener = listener;
		}
	}

	/**
	 * Default slot, set at the end of the constructor; getSession returns it for any non-null name
	 * other than the two extra session names.
	 */
	private CiplSessionItem mGESessoinItem = null;

	/**
	 * Record slot, set by createRecordSession and cleared by destoryRecordSession.
	 */
	private CiplSessionItem mTNSessionItem = null;

	/**
	 * Thumbnail slot, set by createGTNSession and cleared by destoryGTNSession.
	 */
	private CiplSessionItem mGTNSessionItem = null;

	// Create record session and attach it to a session item
	public CiplSession createRecordSession() {
		// The wrapper is built first. If createSession fails, null is returned and mTNSessionItem
		// keeps its previous value.
		CiplSession ciplSession = new CiplSession(mSessionStr_Ex1, mCiplMgr,
				'\u001a');

		CiplError err = mCiplMgr.createSession(mSessionStr_Ex1, 0);
		if (err.failed()) {
			Log.e(TAG, "Can not create session[" + mSessionStr_Ex1 + "] : "
					+ err.errname());
			return null;
		} else
			Log.i(TAG, "createSession succes:" + mSessionStr_Ex1);

		// Fill session to CiplSessionItem
		String configDir = DataContainer.getConfigFileDir(mContext);
		// Like the default session, this one gets the configpath command and the subtitle font
		// path when those directories are non-empty.
		if (configDir != null && !configDir.isEmpty())
			mCiplMgr.execute(mSessionStr_Ex1, "set configpath " + configDir);
		String strDir = DataContainer.getFontDir(mContext);
		if (strDir != null && !strDir.isEmpty())
			ciplSession.setString("subtitlefontpath", strDir);
		
		// A fresh item means listeners set on an earlier record item are not carried over and must
		// be set again.
		mTNSessionItem = new CiplSessionItem();
		mTNSessionItem.ciplSession = ciplSession;
		mTNSessionItem.ciplSessionName = mSessionStr_Ex1;
		
		return ciplSession;
	}

	// destroy the session and attched itemsession created during record
	public void destoryRecordSession() {
		// A null slot makes this a no-op. Otherwise the slot is cleared even if destroySession
		// reports an error, so a failed destroy is not retried.
		if (mTNSessionItem != null) {
			Log.d(TAG, "Delete session : " + mSessionStr_Ex1);
			CiplError err = mCiplMgr.destroySession(mSessionStr_Ex1);
			if (err.failed())
				Log.e(TAG, "Destroy session[" + mSessionStr_Ex1 + "] error: " + err.errname());
			mTNSessionItem = null;
		}
	}

	// Create sesion for thumbnail.
	public CiplSession createGTNSession() {
		// Same flow as createRecordSession: on failure null is returned and mGTNSessionItem keeps
		// its previous value.
		CiplSession ciplSession = new CiplSession(mSessionStr_Ex2, mCiplMgr,
				'\u001a');

		CiplError err = mCiplMgr.createSession(mSessionStr_Ex2, 0);
		if (err.failed()) {
			Log.e(TAG, "Can not create session[" + mSessionStr_Ex2 + "] : " + err.errname());
			return null;
		} else {
			Log.i(TAG, "createSession succes:" + mSessionStr_Ex2);
		}

		// Fill session to CiplSessionItem
		String configDir = DataContainer.getConfigFileDir(mContext);
		// Only the config path is applied; unlike the record session, no subtitle font path is
		// set.
		if (configDir != null && !configDir.isEmpty())
			mCiplMgr.execute(mSessionStr_Ex2, "set configpath " + configDir);

		mGTNSessionItem = new CiplSessionItem();
		mGTNSessionItem.ciplSession = ciplSession;
		mGTNSessionItem.ciplSessionName = mSessionStr_Ex2;

		return ciplSession;
	}

	// destroy thumbnail session related
	public void destoryGTNSession() {
		// Clears the slot even when destroySession fails; a null slot does nothing.
		if (mGTNSessionItem != null) {
			Log.d(TAG, "Delete session : " + mSessionStr_Ex2);
			CiplError err = mCiplMgr.destroySession(mSessionStr_Ex2);
			if (err.failed())
				Log.e(TAG, "Destroy session[" + mSessionStr_Ex2 + "] error: " + err.errname());
			mGTNSessionItem = null;
		}
	}

	/**
	 * Routing example: "ThumbnailSession" returns the record slot, "GetThumbnailSession" the
	 * thumbnail slot, and any other non-null name, even an unknown one, the default slot. The
	 * extra slots are null while their session does not exist.
	 */
	public CiplSessionItem getSession(String sessionName) {
		if (sessionName == null)
			return null;

		if (sessionName.equals(mSessionStr_Ex1))
			return mTNSessionItem;
		else if (sessionName.equals(mSessionStr_Ex2))
			return mGTNSessionItem;
		else
			return mGESessoinItem;
	}

	public static int getDeviceIndex(Context context, Cipl ciplMgr) {
		// Looks up the tuner name from CustomerConfig, with reserved value 1.
		return getDeviceIndex(ciplMgr, CustomerConfig.getTunerName(), 1);
	}

	/**
	 * Stores the type, then remaps DVB-T (1) to DTMB (4) when CustomerConfig.getStandard() returns
	 * 16. Example: setTunerType(1) with standard 16 leaves getTunerType() at 4.
	 */
	public static void setTunerType(int type) {
		mTunerType = type;

		if (mTunerType == TUNER_TYPE_DVBT
				&& CustomerConfig.getStandard() == 16)
			mTunerType = TUNER_TYPE_DTMB;
	}

	public static int getTunerType() {
		return mTunerType;
	}

	/**
	 * The loop index works as the key because the constructor registers keys 0 to 3 with no gap.
	 * Example: "dvb-t" matches key 1 ignoring case, while "DTMB" has no entry and gives -1. A null
	 * argument throws.
	 */
	public int getTunerTypeByString(String tunerType) {
		for (int i = 0; i < mFrontendArray.size(); i++) {
			if (tunerType.equalsIgnoreCase(mFrontendArray.get(i)))
				return i;
		}
		return -1;
	}

	/**
	 * True for every tuner type but ATSC, and for ATSC as well when CustomerConfig enables LCN
	 * display for it. It reads the static mTunerType, so its answer follows the last setTunerType.
	 */
	public static boolean useLcnToDisplay() {
		// use lcn to display for all tuners except ATSC, unless configured for ATSC
		if (mTunerType != TUNER_TYPE_ATSC || CustomerConfig.useLcnDisplayForATSC())
			return true;
		else
			return false;
	}

	/**
	 * Runs "show device" and splits result[1] into rows, where column 1 is the device name and
	 * column 4 its standard. Returns the index of the first row whose name equals tunerName and
	 * whose standard fits mTunerType, or -1.
	 */
	public static int getDeviceIndex(Cipl ciplMgr, String tunerName,
			int reserved) {
		int tunerIndex = -1;
		if (ciplMgr == null || tunerName == null) {
			Log.e(TAG, "Cannot find device -- ");
			return tunerIndex;
		}

		String[] result = ciplMgr.execute(null, "show device");

		// Only result[1] is parsed; a null or empty second element leaves the index at -1.
		if (result[1] != null && !result[1].equals("")) {
			final char separator = '\u001a';
			CSplitBlob blob = new CSplitBlob(result[1], separator);
			int i;
			int nRowCnt = blob.getNumberRows();

			for (i = 0; i < nRowCnt; i++) {
				String dName = blob.getItem(i, 1);
				Log.i(TAG, "[" + blob.getItem(i, 4) + "]: " + blob.getItem(i, 1));
				if (dName != null && dName.equals(tunerName)) {
					String tunerType = blob.getItem(i, 4);
					Log.i(TAG, "found device: [" + blob.getItem(i, 4) + "]: " + blob.getItem(i, 1));
					// DVB-T also accepts DVB-C rows. A row with the right name but another
					// standard keeps the scan going: with rows (0: tuner, ISDB-T) and (1: tuner,
					// DVB-T) and mTunerType DVB-T, the result is 1. With mTunerType undefined no
					// branch can match.
					if (mTunerType == TUNER_TYPE_DVBT && tunerType != null && (tunerType.equals("DVB-T") || tunerType.equals("DVB-C"))) {
						Log.e(TAG, "FOUND DVBT Device, index:" + i);
						tunerIndex = i;
						break;
					} else
						if (mTunerType == TUNER_TYPE_ISDBT && tunerType != null && tunerType.equals("ISDB-T")) {
							Log.e(TAG, "FOUND ISDBT Device, index:" + i);
							tunerIndex = i;
							break;
						} else
							if (mTunerType == TUNER_TYPE_ATSC && tunerType != null && tunerType.equals("ATSC")) {
								Log.e(TAG, "FOUND ATSC Device, index:" + i);
								tunerIndex = i;
								break;
							} else
								if (mTunerType == TUNER_TYPE_DVBT2 && tunerType != null && tunerType.equals("DVB-T2")) {
									Log.e(TAG, "FOUND DVBT2 Device, index:" + i);
									tunerIndex = i;
									break;
								} else
									if (mTunerType == TUNER_TYPE_DTMB && tunerType != null && tunerType.equals("DTMB")) {
										Log.e(TAG, "FOUND DTMB Device, index:" + i);
										tunerIndex = i;
										break;
									}
				}
			}
		}

		if (tunerIndex == -1)
			Log.e(TAG, "Cannot find device -- " + tunerName + ", standard: " + mTunerType);

		return tunerIndex;
	}

	/**
	 * The path comes from CustomerConfig and is only logged here.
	 */
	private String GetAppLibPath() {
		final String libPath = CustomerConfig.getLibraryPath(mContext);
		Log.d(TAG, "libPath: " + libPath);
		return libPath;
	}

	// Event callback function invoked by SDK session
	public void eventCallback(String[] args) {
		synchronized (mLock) {
			onEventCallback(args);
		}
	}

	/**
	 * Returns the last CIPL_TVC_StreamTimeGet value, or null before one arrives; it is already set
	 * when onGetStreamingTime runs.
	 */
	public String getStreamTime() {
		return mStreamTime;
	}

	public CBatteryStatus getTunerBatteryStatus() {
		return mTunerBattery;
	}

	/**
	 * Applies the sort type to the slot getSession picks and saves it in preferences. A record or
	 * thumbnail name whose session does not exist gives a null slot, and the call throws
	 * NullPointerException.
	 */
	public void setChannelSortType(String ciplSessionName, String sortType) {
		CiplSessionItem session = getSession(ciplSessionName);
		session.ciplSession.setString("servicesort", sortType);

		DataContainer.setLivingChannelSortTypeInPref(mContext, sortType);
		Log.i(TAG, "set sort type to " + sortType);
	}

	/**
	 * Reads the session's servicesort string back; the saved preference is not read.
	 */
	public String getChannelSortType(String ciplSessionName) {
		CiplSessionItem session = getSession(ciplSessionName);
		String sortTypeByItem = session.ciplSession.getString("servicesort");
		Log.i(TAG, "current sort type is " + sortTypeByItem);
		return sortTypeByItem;
	}


	// subtitle callback to show the subtitle item
	public void subtitleCallback(int[] sub_array, int width, int height, int type, boolean show) {
		synchronized (mLock) {

			Log.i(TAG, " --> [width:" + width + "],[height:" + height + "],[type:" + type + "],[display:" + show + "]");

			if (type == 0)// YUV420
			{
				Log.d(TAG, "buffer type is yuv420!");
			} else if (type == 1)// ShowBitmap
			{
				if (mGESessoinItem != null && mGESessoinItem.mTVCSubtitleListener != null) {
					if (show)
						mGESessoinItem.mTVCSubtitleListener.onTVCSubtitleComing(sub_array, width, height);
					else
						mGESessoinItem.mTVCSubtitleListener.onTVCSubtitleClear();
				}

				if (mTNSessionItem != null && mTNSessionItem.mTVCSubtitleListener != null) {

					if (show)
						mTNSessionItem.mTVCSubtitleListener.onTVCSubtitleComing(sub_array, width, height);
					else
						mTNSessionItem.mTVCSubtitleListener.onTVCSubtitleClear();
				}
			}
		}
	}

	public void videoFrameCallback(String sessionName, long[] pArgv, int len,
			int type, int[] pData) {
	}

	/**
	 * args[0] is the session name, args[1] the event row and args[2] the payload, both split on
	 * the same separator. Column 0 of row 0 names the event. livingTunerSession is true for the
	 * default slot, so the default-only events also fire for unknown names routed there.
	 */
	public void onEventCallback(String[] args) {
		// A null name, or a record or thumbnail slot that is null, ends dispatch here.
		CiplSessionItem sessionItem = getSession(args[0]);
		if (sessionItem == null)
			return;

		boolean livingTunerSession = isLivingTuner(sessionItem.ciplSessionName);
		final char separator = '\u001a';
		final String csv = args[1];
		CSplitBlob blob = new CSplitBlob(csv, separator);

		int count = blob.getNumberCols(0);

		// Events whose first row has fewer than two columns are ignored. Example:
		// "CIPL_TVC_ScanEnd" alone is one column and is dropped; followed by the separator and "0"
		// it is handled.
		if (count > 1) {
			if (blob.getItem(0, 0).equals("CIPL_TVC_ScanProgress")
					&& sessionItem.mScanListener != null) {
				CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
				// With a payload of exactly five columns, lock state is payload column 4 equal to
				// "Locked"; otherwise the event's column 1 equal to "0" counts as locked.
				boolean isLocked = false;
				if (blobMsg.getNumberCols(0) == 5)
					isLocked = blobMsg.getItem(0, 4).equals("Locked");
				else
					isLocked = blob.getItem(0, 1).equals("0");

				// The payload's first three numbers are passed on as percent, frequencyKHz and
				// channelsFound. A non-numeric value throws NumberFormatException out of eventCallback.
				int percent = Integer.parseInt(blobMsg.getItem(0, 0));
				int frequencyKHz = Integer.parseInt(blobMsg.getItem(0, 1));
				int channelsFound = Integer.parseInt(blobMsg.getItem(0, 2));
				CiLogUtil.i(blobMsg.getRow(0));
				sessionItem.mScanListener.onScanProgress(false, percent,
						frequencyKHz, isLocked, channelsFound);

			} else if (blob.getItem(0, 0).equals("CIPL_TVC_ScanEnd")
					&& sessionItem.mScanListener != null) {
				sessionItem.mScanListener.onScanProgress(true, 0, 0, false, 0);
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_CurrFileEOF")) {
				// The EOF branch does not test a listener in its condition, so the event is
				// consumed here even when neither listener is set; each listener that is present
				// is called.
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onPlaybackEnd();
				if (sessionItem.mEOFDuringThumb != null) {
					sessionItem.mEOFDuringThumb.onThumbPlaybackEnd();
				}
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_InitialEnd")
					&& sessionItem.mMediaPlaybackListener != null) {
				// Column 1 is parsed as decimal, so a non-numeric value throws out of
				// eventCallback before the listener runs.
				int error = Integer.parseInt(blob.getItem(0, 1));
				Log.i(TAG, String.format("[%s] CIPL_TVC_InitialEnd: 0x%x",
						sessionItem.ciplSessionName, error));
				sessionItem.mMediaPlaybackListener.onInitEnd(
						sessionItem.ciplSessionName, error);
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_DeinitialEnd")
					&& sessionItem.mMediaPlaybackListener != null) {
				int error = Integer.parseInt(blob.getItem(0, 1));
				sessionItem.mMediaPlaybackListener.onDeinitEnd(
						sessionItem.ciplSessionName, error);
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_VideoSrcChanged")
					&& sessionItem.mMediaPlaybackListener != null) {
				// Parse failures are caught, and the listener still receives 0 for any dimension
				// not parsed, so a good width survives a bad height.
				int width = 0, height = 0;
				try {
					width = Integer.parseInt(blob.getItem(0, 1));
					height = Integer.parseInt(blob.getItem(0, 2));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sessionItem.mMediaPlaybackListener.onVideoSizeChanged(width,
						height);

			} else if (blob.getItem(0, 0).equals("CIPL_MPL_VideoInfoReady")
					&& sessionItem.mMediaPlaybackListener != null) {
				sessionItem.mMediaPlaybackListener.onVideoInfoReady();
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_AudioInfoReady")
					&& sessionItem.mMediaPlaybackListener != null) {
				sessionItem.mMediaPlaybackListener.onAudioInfoReady();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_StreamTimeGet")
					&& sessionItem.mMediaPlaybackListener != null) {
				// The time is stored on the container before the listener is told, so
				// getStreamTime already returns it inside onGetStreamingTime.
				CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
				mStreamTime = blobMsg.getItem(0, 0);
				Log.d(TAG, " Streaming time:" + mStreamTime);
				sessionItem.mMediaPlaybackListener.onGetStreamingTime();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_SignalChanged")
					&& sessionItem.mMediaPlaybackListener != null
					&& livingTunerSession) {
				// Column 1 equal to "2", ignoring case, suppresses the notification, as does a
				// null or empty column 2.
				if (!blob.getItem(0, 1).equalsIgnoreCase("2")) {
					final String signalInfo = blob.getItem(0, 2);
					if (signalInfo != null && !signalInfo.equals(""))
						sessionItem.mMediaPlaybackListener
								.onSignalChanged(signalInfo);
				}
			} else if (blob.getItem(0, 0).equals("CIPL_PGD_ProgramUpdate")
					&& sessionItem.mProgramUpdateListener != null
					&& livingTunerSession) {
				Log.d(TAG, "PGD_ProgramUpdate-->");
				final String eventId = blob.getItem(0, 1);
				final String eventName = blob.getItem(0, 2);
				sessionItem.mProgramUpdateListener.onProgramUpdate();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_SDBatteryChanged")) {
				// A null capacity maps to 0, and a non-zero usb column means charging; a
				// non-numeric value in either throws. The shared battery object is updated even
				// with no listener, so getTunerBatteryStatus reflects it.
				final String capacity = blob.getItem(0, 1);
				final String usb = blob.getItem(0, 2);

				Log.d(TAG, "Battery status changed, level: " + capacity
						+ ", charge:" + usb);
				mTunerBattery.setCapacity(capacity == null ? 0 : Integer
						.parseInt(capacity));
				boolean isCharging = false;
				if (usb != null && Integer.parseInt(usb) != 0)
					isCharging = true;
				mTunerBattery.setCharging(isCharging);

				if (sessionItem.mMediaPlaybackListener != null) {
					Log.d(TAG, "Battery status changed 2, level: "
							+ mTunerBattery.getCapacity() + ", charge:"
							+ mTunerBattery.getCharging());
					sessionItem.mMediaPlaybackListener
							.onBatteryStatusChanged(mTunerBattery);
				}
			} else if (blob.getItem(0, 0).equals("CIPL_PGD_ServiceInfoUpdated")) {
				Log.d(TAG, "PGD_ServiceInfoUpdated");
				if (sessionItem.mMediaPlaybackListener != null
						&& livingTunerSession)
					sessionItem.mMediaPlaybackListener.onServiceInfoUpdated();
			} else if (blob.getItem(0, 0).equals("CIPL_PGD_ServiceUpdate")) {
				Log.d(TAG, "CIPL_PGD_ServiceUpdate");
				if (sessionItem.mMediaPlaybackListener != null
						&& livingTunerSession)
					sessionItem.mMediaPlaybackListener.onServiceUpdate();
			} else if (blob.getItem(0, 0).equals("CIPL_PGD_ServiceResorting")) {
				Log.d(TAG, "CIPL_PGD_ServiceResorting");
				if (sessionItem.mMediaPlaybackListener != null
						&& livingTunerSession)
					sessionItem.mMediaPlaybackListener.onServiceResorting();
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_SubtitleText")
					&& sessionItem.mMPLSubtitleListener != null) {
				// args[2] is passed on unparsed, null included.
				Log.d(TAG, "======MPL_SubtitleText");
				if (args[2] != null)
					Log.i(TAG, "Subtitle-->" + args[2]);
				if (sessionItem.mMPLSubtitleListener != null)
					sessionItem.mMPLSubtitleListener.onMPLSubtitleComing(args[2]);
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_CaptionChanged")
					|| blob.getItem(0, 0).equals("CIPL_TVC_SubtitleChanged")) {
				// Caption and subtitle change events share this one listener.
				if (sessionItem.mTVCSubtitleChangedListener != null) {
					Log.d(TAG, "TVC_CC Changed!");
					sessionItem.mTVCSubtitleChangedListener
							.onTVCSubtitleChanged();
				}
			}
			// when bitmap reported to app
			else if (blob.getItem(0, 0).equals("CIPL_MSS_ThumbnailEnd")
					&& sessionItem.mThumbnailListener != null) {
				// Parse and listener exceptions are caught and printed, so they do not leave
				// eventCallback.
				try {
					CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
					String filePath = blobMsg.getItem(0, 0);
					Log.d(TAG, "[CIPL_MSS_ThumbnailEnd] file Path = " + filePath);
					sessionItem.mThumbnailListener.onThumbEnd(sessionItem,
							filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MSS_ThumbnailBmpMem")
					&& sessionItem.mThumbnailListener != null) {
				try {
					Log.d(TAG, "receive [CIPL_MSS_ThumbnailBmpMem]");
					CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
					String filePath = blobMsg.getItem(0, 0);
					sessionItem.mThumbnailListener.onThumbEnd(sessionItem,
							filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MSS_ThumbnailCancel")
					&& sessionItem.mThumbnailListener != null) {
				// Cancel reports a null file name through the same onThumbEnd callback.
				Log.d(TAG, "CIPL_MSS_ThumbnailCancel");
				sessionItem.mThumbnailListener
						.onThumbEnd(sessionItem, null);
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_ServiceChanged")
					&& sessionItem.mTVCServiceListener != null) {
				sessionItem.mTVCServiceListener.onTVCServiceChanged();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_ServiceChanging")
					&& sessionItem.mTVCServiceListener != null) {
				sessionItem.mTVCServiceListener.onTVCServiceChanging();
			} else if (blob.getItem(0, 0).equals("CIPL_MRE_CreateNewFile")) {
				Log.i(TAG, "-->CIPL_MRE_CreateNewFile");
				if (sessionItem.mRecordTSTNListener != null) {
					Log.i(TAG, "CIPL_MRE_CreateNewFile------->1");
					// Only a non-empty first payload item is reported; exceptions are caught and
					// printed.
					try {
						CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
						String strFilePath = blobMsg.getItem(0, 0);
						Log.d(TAG, "file Path = " + strFilePath);
						if (strFilePath != null && !strFilePath.equals(""))
							sessionItem.mRecordTSTNListener
									.onCreateNewTSFile(strFilePath);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(TAG, "CIPL_MRE_CreateNewFile------->2");
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MRE_NoDiskSpace")) {
				Log.i(TAG, "CIPL_MRE_NoDiskSpace------->");
				if (sessionItem.mRecordTSTNListener != null) {
					String strFilePath = "";
					// An empty payload gives "" as the path.
					if (args[2].length() != 0) {
						CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
						strFilePath = blobMsg.getItem(0, 0);
					}
					Log.d(TAG, "record file Path = " + strFilePath);
					sessionItem.mRecordTSTNListener
							.onMRE_NoDiskSpace(strFilePath);
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MRE_OutOfFileLmt")) {
				Log.i(TAG, "CIPL_MRE_OutOfFileLmt------->");
				if (sessionItem.mRecordTSTNListener != null) {
					sessionItem.mRecordTSTNListener.onMRE_OutOfFileLmt();
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MRE_FileFinished")) {
				Log.i(TAG, "CIPL_MRE_FileFinished------->");
				if (sessionItem.mRecordTSTNListener != null) {
					// The path is parsed only for the log, since onMRE_FileFinished takes no
					// argument.
					String strFilePath = "";
					if (args[2].length() != 0) {
						CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
						strFilePath = blobMsg.getItem(0, 0);
					}
					Log.d(TAG, "file finished Path = " + strFilePath);
					sessionItem.mRecordTSTNListener.onMRE_FileFinished();
				}
			} else if (blob.getItem(0, 0).equals("CIPL_MSS_FileSaveEnd")) {
				if (sessionItem.mRecordTSTNListener != null) {
					Log.i(TAG, "CIPL_MSS_FileSaveEnd------->1");
					try {
						// An empty payload is logged and no callback is made; otherwise only a
						// non-empty first item reaches onTNFileSaveEnd.
						String snapShotMsg = args[2];
						if (snapShotMsg.length() == 0) {
							// the snapshot work in ciplsdk is closed
							Log.i(TAG,
									"cannot got snapshot directly from sdk!");
						} else {
							CSplitBlob blobMsg = new CSplitBlob(snapShotMsg,
									separator);
							String fullPath = blobMsg.getItem(0, 0);
							Log.d(TAG, "tnPath = " + fullPath);
							if (fullPath != null && !fullPath.equals("")) {
								sessionItem.mRecordTSTNListener
										.onTNFileSaveEnd(fullPath);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(TAG, "CIPL_MSS_FileSaveEnd------->2");
				}
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_ParentalBlock")
					&& sessionItem.mTVCParentalListener != null) {
				sessionItem.mTVCParentalListener.onTVCParentalBlock();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_ParentalPass")
					&& sessionItem.mTVCParentalListener != null) {
				sessionItem.mTVCParentalListener.onTVCParentalPass();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_SignalInfo")) {
				if (args[2] != null) {
					// Stored on the container in a public field before both listeners receive the
					// same raw payload.
					mStrExtraVersionInfo = args[2];

					if (sessionItem.mTunerVersionUpdateListener != null)
						sessionItem.mTunerVersionUpdateListener
								.onTunerVersionUpdate(mStrExtraVersionInfo);

					if (sessionItem.mMediaPlaybackListener != null)
						sessionItem.mMediaPlaybackListener
								.onExtraSignalStatusUpdate(args[2]);
				}
			} else if (blob.getItem(0, 0).equals("CIPL_SDM_DeviceOpTimeout")) {
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onTunerOperationTimeout();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_LockUpdating")) {
				Log.i(TAG, "-->CIPL_TVC_LockUpdating");
				if (sessionItem.mMediaPlaybackListener != null
						&& livingTunerSession)
					sessionItem.mMediaPlaybackListener.onTVLockUpdating();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_UnlockUpdated")) {
				Log.i(TAG, "-->CIPL_TVC_UnlockUpdated");
				if (sessionItem.mMediaPlaybackListener != null
						&& livingTunerSession)
					sessionItem.mMediaPlaybackListener.onTVLockUpdated();
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_FirstVideoFrame")) {
				Log.i(TAG, "-->CIPL_MPL_FirstVideoFrame");
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onFirstVideoFrame();
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_FirstAudioFrame")) {
				Log.i(TAG, "-->CIPL_MPL_FirstAudioFrame");
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onFirstAudioFrame();
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_DSMCCMessage")
					&& sessionItem.mDSMCCMessageListener != null) {
				// Only the first payload item is delivered.
				CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
				String dsmccMsg = blobMsg.getItem(0, 0);
				sessionItem.mDSMCCMessageListener.onDSMCCMessage(dsmccMsg);
			} else if (blob.getItem(0, 0).equals("CIPL_TVC_SignalReport")) {
				// The payload is parsed before the listener check, and code and report are its
				// first two items.
				CSplitBlob blobMsg = new CSplitBlob(args[2], separator);
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onSignalReport(
							blobMsg.getItem(0, 0), blobMsg.getItem(0, 1));
			} else if (blob.getItem(0, 0).equals("CIPL_SDK_LicenseFailed")) {
				// Column 1 must parse as an int; otherwise the exception leaves eventCallback
				// before the listener runs.
				final int errorCode = Integer.parseInt(blob.getItem(0, 1));
				final String reasonString = blob.getItem(0, 2);
				Log.i(TAG, String.format("[%s] CIPL_SDK_LicenseFailed: %d (%s)",
						sessionItem.ciplSessionName, errorCode, reasonString));
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onLicenseFailed(
							sessionItem.ciplSessionName, errorCode,
							reasonString);
			} else if (blob.getItem(0, 0).equals("CIPL_MPL_LicenseUpdated")) {
				Log.i(TAG, "-->CIPL_MPL_LicenseUpdated");
				if (sessionItem.mMediaPlaybackListener != null)
					sessionItem.mMediaPlaybackListener.onLicenseUpdated();
			} else if (blob.getItem(0, 0).equals("CIPL_SDK_VersionStr")) {
				// The url sits in the first column of the second row, not in row 0.
				String versionStr = blob.getItem(0, 1);
				String urlStr = blob.getItem(1, 0);
				Log.i(TAG, String.format("CIPL_SDK_VersionStr: version(%s) url(%s)", versionStr, urlStr));
				if (sessionItem.mServerInfoListener != null)
					sessionItem.mServerInfoListener.onApkInfoUpdate(versionStr, urlStr);
			} else if (blob.getItem(0, 0).equals("CIPL_SDK_VersionErr")) {
				// Only logged; no listener is told.
				int retCode = Integer.parseInt(blob.getItem(0, 1));
				Log.i(TAG, "CIPL_SDK_VersionErr: " + retCode); 
			} else if (blob.getItem(0, 0).equals("CIPL_SDK_CheckChannelInfoExists")) {
				if (sessionItem.mCheckChannelInfoExistsListener != null) {
					String info = blob.getItem(0, 1);
					sessionItem.mCheckChannelInfoExistsListener.onCheckChannelInfoExistsDone(info);
				}
			} else if (blob.getItem(0, 0).equals("CIPL_SDK_ChannelInfoUpload")) {
				if (sessionItem.mUploadChannelInfoListener != null) {
					String info = blob.getItem(0, 1);
					sessionItem.mUploadChannelInfoListener.onUploadChannelInfoDone(info);
					Log.i(TAG, "Channel Info Upload result: " + info); 
				}
			}
		} else {
			return;
		}
	}

	//Get License Information
	String getLicenseInfo() {
		// Builds display text from row 0 of the license table: columns 1 and 2 joined by a space,
		// the part of column 5 after its colon in parentheses, column 3 with the app's
		// versionName, column 8's device text, column 4 as is, and column 6 with any reject
		// reason. A null table gives "".
		CSplitBlob blob = getCiplSession().show("license");
		String ret = "";

		if (blob != null) {
			Log.i(TAG, "[getLicenseInfo] " + "License info:");

			int i, maxItem;
			maxItem = blob.getNumberCols(0);
			for (i = 0; i < maxItem; i++) {
				Log.d(TAG, "[getLicenseInfo] " + blob.getItem(0, i));
			}
			
			ret = blob.getItem(0, 1) + " " + blob.getItem(0, 2);
			String moduleName = blob.getItem(0, 5);
			// Only the text between the first and second colon is used, and with no colon nothing
			// is added. Example: "module:X" adds " (X)".
			String[] moduleNameArray = moduleName.split(":");
			if (moduleNameArray.length > 1)
				ret +=  " (" + moduleNameArray[1] + ")";
			ret += "\n";
			
			// If the package lookup fails, the version line is skipped and the rest of the text is
			// still built.
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(mContext.getPackageName(), 0);
				// Each "0.0.0" in column 3 is replaced by the app's versionName before the line is
				// appended.
				ret += blob.getItem(0, 3).replace("0.0.0", info.versionName) + "\n";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Parts after the first colon are joined with the colons dropped. Example:
			// "device:ab:cd" shows "abcd", while "device:" splits to a single part and adds no
			// device line.
			String deviceStr = blob.getItem(0, 8);
			if (deviceStr != null) {
				String[] deviceStrArr = deviceStr.split(":");
				String deviceStrShow = "";
				for (int col = 1; col < deviceStrArr.length; col++) {
					deviceStrShow += deviceStrArr[col];
				}
				
				if (deviceStrShow.length() > 0)
					ret += "device: " + deviceStrShow + "\n";
			}
			
			ret += blob.getItem(0, 4) + "\n";
			// Column 4 must contain a colon, or this log line throws
			// ArrayIndexOutOfBoundsException.
			Log.i(TAG, "[getLicenseInfo] ExpirationTime: " + blob.getItem(0, 4).split(":")[1]);
			
			// The state text is appended only when it has a colon. If its value is CLS_Reject,
			// column 7 adds either a fixed expiry hint for VERIFY_ERROR_FILE_EXPIRED or the reason
			// itself, which appears as "null" when the column is missing.
			String skdStateString = blob.getItem(0, 6);
			if (skdStateString != null) {
				String[] sdkStateStringArr = skdStateString.split(":");
				if (sdkStateStringArr.length > 1) {
					ret += skdStateString;
					if (sdkStateStringArr[1].equalsIgnoreCase("CLS_Reject")) {
						String rejectReason = blob.getItem(0, 7);
						if (rejectReason != null && rejectReason.equalsIgnoreCase("VERIFY_ERROR_FILE_EXPIRED")) {
							ret += " \nLicense expired, please connect network, WiFi or Mobile Data and then relaunch APP again";
						}
						else {
							ret += " " + rejectReason;
						}
					}
				}
			}
		}		
		return ret;
	}
	
	/**
	 * Set from CIPL_TVC_SignalInfo payloads; empty until the first one arrives.
	 */
	public String mStrExtraVersionInfo = "";
	
	/**
	 * Value that getExpirationTime turns into an empty string, compared ignoring case.
	 */
	public static String mUnlimitVersion = "N/A";

	/**
	 * Filled by the constructor with keys 0 to 3 and read by getTunerTypeByString by tuner code.
	 */
	public SparseArray<String> mFrontendArray = new SparseArray<String>();
}
