package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;
import java.util.ArrayList;

/**
 * Main screen. It receives program, environment, server, channel-check, upload and file-dialog
 * callbacks, and switches between the channel, record and setting pages.
 */
public class MainActivity extends CiBaseActivity implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.ServerInfoListener,
		CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback
{
    private ChannelListAdapter mChannelListAdapter;
	private UpdataCurrentEnvInfo mUpdata;
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();

    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
    private int mCurrentId = R.id.tab_sort;
	private int mCurrentPage = 0;       // record:1, setting:2
	private boolean mInMute = false;
	/**
	 * Mute value read when the phone starts ringing, written back when the call goes idle.
	 */
	private int mMuteBeforeRing= 0;
	private boolean mIsResumePlaybackDirectly = false;
	private boolean mWillStartPlay = false;

	AdapterView.OnItemLongClickListener mRecordLongListListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position may be past the end because message 5 can replace mRecordList with a
			// shorter list.
			if (mRecordList != null && mRecordList.size() > position)
			{
				DataContainer.RecordFileInfo record = mRecordList.get(position);
				final String tsPath = record.filePath;
				final String strDelete = DataContainer.getResString(MainActivity.this, R.string.str_delete);
				String description = record.description;
				String title = description;
				// Unnamed recordings get a 1-based label, so position 0 shows as "<recording> 1".
				if (description == null || description.length() == 0)
				{
					title = DataContainer.getResString(MainActivity.this, R.string.str_recording) +
							" " + (position+1);
					description = title;
				}
				final String posBtn = DataContainer.getResString(MainActivity.this, R.string.str_ok);
				final String nBtn = DataContainer.getResString(MainActivity.this, R.string.str_cancel);
				// Kept without the "?" so the progress dialog below can reuse it; only the confirm
				// dialog adds it.
				final String msg = strDelete + " \"" + description + " \"";
				new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(strDelete).setIcon(android.R.drawable.ic_delete).setMessage(msg + "?")
						.setNegativeButton(nBtn, null)
						.setPositiveButton(posBtn, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ProgressDialog pdialog = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
								pdialog.setTitle(strDelete);
								pdialog.setMessage(msg);
								pdialog.setIndeterminate(true);
								// The user cannot cancel it while the delete task runs.
								pdialog.setCancelable(false);
								pdialog.setOnCancelListener(null);

								mDeletePdialog = pdialog;
								mDeletePdialog.show();

								mDeleteRecordThread = new DeleteRecordThread(MainActivity.this, tsPath, position);
								mDeleteRecordThread.execute();
							}
						}).create().show();
			}

			// Always consumes the long click, even when nothing was shown, so no normal click
			// follows.
			return true;
		}
	};

	private DeleteRecordThread mDeleteRecordThread = null;
	private ProgressDialog mDeletePdialog = null;

	public View.OnClickListener recordBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Tapping the tab that is already open does nothing.
			if (mCurrentPage != 1)
            {
                mCurrentPage = 1;
                showCurPage(mCurrentPage);

            }
		}
	};

	public View.OnClickListener epgBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			// Opening the EPG this way does not count as the user leaving this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, EpgActivityEx.class);

			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in,  R.anim.push_up_out);
		}
	};

	public View.OnClickListener settingBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Setting tab visibility is worked out again each time the page opens, so config
			// changes take effect.
			if (mCurrentPage != 2)
			{
				//sort display
				boolean isDisplaySort = !CustomerConfig.disableCHSort();
                showCHSort(isDisplaySort);

				boolean displayParental = !CustomerConfig.disableParental();
				if (displayParental)
				{
					// Parental control shows only when the config allows it and the tuner type is
					// 2.
					displayParental = CiplContainer.getTunerType() == 2;
				}
				//parental display
                showParentalCtrl(displayParental);

				//about info display
				boolean displayAboutInfo = !CustomerConfig.disableAboutInfo();
                showAbout(displayAboutInfo);

				// restore
				boolean displayRestore = CustomerConfig.ShowRestoreInTabPage();
                showTabRestore(displayRestore);

				// subscription
				boolean googleIABEnabled = CustomerConfig.isGoogleIABEnabled();
                showTabSubscription(googleIABEnabled);

				// The page must be set before showDetails and showCurPage, which draw for the
				// current page.
				mCurrentPage = 2;
				showDetails(mCurrentId);
				showCurPage(mCurrentPage);

				// default status
				int viewId = findFirstVisableSettingTabViewId();
				// 0 means no setting tab is visible, so there is nothing to focus.
				if (viewId != 0)
					findViewById(viewId).requestFocus();
			}
		}
	};

	/**
	 * Created on the main thread, so every case below runs on the UI thread, whichever thread
	 * posted it.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:		// prepare device
				Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
				try
				{
					openDevice();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 2:		// init channel list
			{
				Log.i(TAG, "=================PMSG_TVLIVING_INIT_CHLIST done!");
				// The flag is static, so channels are loaded from a preset or from the scan cache
				// only once per process, even if this message comes again.
				if (!DataContainer.mHasOpenSDKDevices)
				{
					DataContainer.mHasOpenSDKDevices = true;
					if (DataContainer.isUsePreset(MainActivity.this))
					{
						int presetCountry = DataContainer.getPresetCountry(MainActivity.this);
						int presetRegion = DataContainer.getPresetRegion(MainActivity.this);
						mCiplSession.execute("load preset " + presetCountry + " " + presetRegion);
					}
					else
					{
						// Set the cache path first so that later stores and this restore use the
						// same folder.
						mCiplSession.setCachePath(mDataContainer.getTVCachePath());
						mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
						Log.i(TAG, "restore scan from:" + mDataContainer.getTVCachePath());
						String sortType = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
						mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);
					}
				}
				changeEPGBtnStatus();
				if (mChannelListAdapter != null)
				{
					mChannelListAdapter.notifyDataSetInvalidated();
				}
				// Delay 0 still queues, so message 4 and the page redraw run only after this case
				// has finished.
				mHandler.sendEmptyMessageDelayed(4, 0);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showCurPage(mCurrentPage);
					}
				}, 0);
				if (mCiplSession != null)
				{
					int currChID = mDataContainer.getCurrChID();
					int size = mDataContainer.loadDataPctv(104).size();
					// A saved id outside the list falls back to the first channel: with 10
					// services, id 12 or -1 becomes 0. With no services it is still 0, and the
					// select failure is only logged.
					if (currChID < 0 || currChID > size - 1)
					{
						currChID = 0;
					}
					if (mCiplSession.select("service", currChID).failed())
					{
						Log.e(TAG, "select " + currChID + " found error");
					}
					else
					{
						mDataContainer.setCurPlayedChanID(currChID);
						Log.i(TAG, "select " + currChID + " succeed, service count is " + size);
					}
				}
				if (CustomerConfig.dummyTestEnabled())
				{
					Toast.makeText(MainActivity.this, "Warning: this is a dummy test version!", Toast.LENGTH_LONG).show();
				}
				// Direct resume plays right away and skips the decoder reset dialog. The flag is
				// cleared so this happens only once.
				if (mIsResumePlaybackDirectly)
				{
					playCurrentChannel();
					mIsResumePlaybackDirectly = false;
					break;
				}
				showResetVideoDecoderDlg();
				break;
			}
			case 4:
				mDataContainer.updateChanListId(mDataContainer.loadDataPctv(104));
				// The env updater starts only once; later 4 messages only refresh the channel ids.
				if (mUpdata == null)
				{
					mUpdata = new UpdataCurrentEnvInfo(MainActivity.this);
					mUpdata.setListener(MainActivity.this);
					mUpdata.execute();
				}
				break;
			case 5:
				mRecordList = mDataContainer.updateRecordFilePctv();
				break;
			case 6:		// play a record file
			{
				// Drops queued play requests so several taps start only one playback.
				// mWillStartPlay is cleared even when no file came with the message.
				removeMessages(6);
				if (msg.obj != null)
				{
					DataContainer.RecordFileInfo info = (DataContainer.RecordFileInfo) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("isLive", false);
					intent.putExtra("file_path", info.filePath);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(MainActivity.this, PlaybackActivity.class);
					startActivity(intent);
				}
				mWillStartPlay = false;
				break;
			}
			case 7:
				pmsg_tn_opensource((String) msg.obj);
				break;
			case 8:
				pmsg_tn_initended();
				break;
			case 9:
				pmsg_tn_tvc_service_changed();
				break;
			case 10:
				pmsg_tn_get_thumbnail_from_sdk((String) msg.obj);
				break;
			case 11:
				notifyTNTask();
				Log.i(TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
				break;
			case 12:
				pmsg_tn_time_out();
				break;
			case 13:
				Log.d(TAG, "MainActivity:PGD_ServiceInfoUpdated");
				// The updated service list is written to the same cache that message 2 restores
				// from.
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				mCiplSession.storeScan();
				onProgramUpdate();
				break;
			case 14:
			{
				String sessionName = msg.getData().getString("session_name");
				Boolean isLiving = mCiplContainer.isLivingTuner(sessionName);
				boolean showFailedMessage = CustomerConfig.showTunerInitialFailedMessageEnabled();
				if (isLiving && showFailedMessage)
				{
					Toast.makeText(MainActivity.this,
							DataContainer.getResString(MainActivity.this, R.string.str_tuner_device_init_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 16:
				IAB_checkStatus();
				break;
			default:
				break;
			}
			// The parent handler is called for every message, including unknown codes.
			super.handleMessage(msg);
		}
	};

	private boolean mTVCServiceChanged = false;
	public boolean mIsThumbnaiStarted = false;
	private String mTSFilePath = null;
	private ImageLoader.ThumbnailTask mTNTask = null;
	private CiplSession mGTNSession = null;

	private CiplContainer.CiplSessionItem.MediaPlaybackListener mTNInitEndListener = new CiplContainer.CiplSessionItem.MediaPlaybackListener()
	{
		@Override
		public void onInitEnd(String session, int errorCode) {
			Log.i(TAG, "mTNInitEndListener-->onInitEnd(), result: " + String.format("[%s] 0x%x", session, errorCode));
			if (mHandler != null)
			{
				// errorCode 0 goes on to the thumbnail init step; any other code takes the same
				// path as a time-out.
				if (errorCode == 0)
					mHandler.sendEmptyMessage(8);
				else
					mHandler.sendEmptyMessageDelayed(12, 0);
			}
			else
				Log.i(TAG, "mTNInitEndListener-->onInitEnd()-->mHandler==null");
		}
		@Override
		public void onAudioInfoReady() {
		}
		@Override
		public void onBatteryStatusChanged(CBatteryStatus batterStatus) {
		}
		@Override
		public void onDeinitEnd(String session, int errorCode) {
		}
		@Override
		public void onExtraSignalStatusUpdate(String signal_status) {
		}
		@Override
		public void onFirstAudioFrame() {
		}
		@Override
		public void onFirstVideoFrame() {
		}
		@Override
		public void onGetStreamingTime() {
		}
		@Override
		public void onLicenseFailed(String i_sessionName, int errorCode, String licensekey) {
		}
		@Override
		public void onLicenseUpdated() {
		}
		@Override
		public void onPlaybackEnd() {
		}
		@Override
		public void onServiceInfoUpdated() {
		}
		@Override
		public void onServiceResorting() {
		}
		@Override
		public void onServiceUpdate() {
		}
		@Override
		public void onSignalChanged(String session) {
		}
		@Override
		public void onSignalReport(String name, String value) {
		}
		@Override
		public void onTVLockUpdated() {
		}
		@Override
		public void onTVLockUpdating() {
		}
		@Override
		public void onTunerOperationTimeout() {
		}
		@Override
		public void onVideoInfoReady() {
		}
		@Override
		public void onVideoSizeChanged(int width, int height) {
		}
	};

	private CiplContainer.CiplSessionItem.TVCServiceListener mTNTVCServiceListener = new CiplContainer.CiplSessionItem.TVCServiceListener()
	{
		@Override
		public void onTVCServiceChanged()
		{
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage(9);
			}
		}

		@Override
		public void onTVCServiceChanging()
		{
		}
	};

	private CiplContainer.CiplSessionItem.ThumbListener mThumbnailListener = new CiplContainer.CiplSessionItem.ThumbListener()
	{
		@Override
		public void onThumbEnd(CiplContainer.CiplSessionItem item, String result)
		{
			Log.i(TAG, "receive callback onThumbEnd");
			if (mHandler != null)
			{
				// The result goes into the message so the thumbnail is handled on the UI thread,
				// not on the callback thread.
				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				mHandler.sendMessageDelayed(msg, 0);
			}
			else
				Log.i(TAG, "mThumbnailListener-->onThumbEnd()-->mHandler==null");
		}
	};

	private CiplContainer.CiplSessionItem.FilePlaybackEndListener mTNPlaybackEndListener = new CiplContainer.CiplSessionItem.FilePlaybackEndListener()
	{
		@Override
		public void onThumbPlaybackEnd()
		{
			Log.i(TAG, "onThumbPlaybackEnd!!!!!!!");
			// Playback ending during thumbnailing is handled like a time-out.
			mHandler.sendEmptyMessageDelayed(12, 0);
		}
	};

	private int updataCnt = 0;

    private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;
	private LinearLayout mBtnResetPSW = null;
    private Toast mToast = null;

    BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive action:" + action + " intent:" + intent.toURI());
			// Screen on and the app's resume broadcast both power the USB tuner back on.
			if (action.equals(Intent.ACTION_SCREEN_ON) ||
					action.equals("com.soldalio.resumefrombackground")){
                if (CustomerConfig.USBTuner())
                {
                    notifyDTVOn();
                    Bridge.getBridge().PowerOn();
                }
            }
			else if (action.equals(Intent.ACTION_SCREEN_OFF) ||
					action.equals("com.soldalio.enterbackground")){
				// The live tuner stays open in the background only when background playback is
				// enabled.
				if (mCiplContainer != null && !CustomerConfig.enableBackgroundPlayback()) mCiplContainer.closeLivingTuner("MainActivity-onReceive");

                if (CustomerConfig.USBTuner())
                {
                    notifyDTVOff();
                    Bridge.getBridge().PowerOff();
                }
			}
			else if (action.equals("com.soldalio.exitapp")){
				Log.i(TAG, "receive BROADACTION_EXIT, context:" + context);
				exitApp();
			}
			else if (action.equals("com.soldalio.playcurrentservice")){
				Log.i(TAG, "receive BROADACTION_PLAYCURRENTSERVICE, context:" + context);
				playCurrentChannel();
            }
			else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
				//telephony
				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				TelephonyManager telManager = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
				int state = telManager.getCallState();

				Log.i(TAG, "receive TelephonyManager.ACTION_PHONE_STATE_CHANGED, state: "
                    + state + ", phoneNumber: " + phoneNumber);

				switch( state ){
				case TelephonyManager.CALL_STATE_IDLE :
					Log.i(TAG, "CALL_STATE_IDLE --- " + phoneNumber);
					// Only restores the mute state that the ringing case saved. If the call never
					// rang here, the user's mute setting is left alone.
					if( mInMute )
					{
						mCiplSession.setValue("mute", mMuteBeforeRing);
					}

					mInMute = false ;
					break ;
				case TelephonyManager.CALL_STATE_OFFHOOK :
					Log.i(TAG, "CALL_STATE_OFFHOOK --- " + phoneNumber);
					break ;
				case TelephonyManager.CALL_STATE_RINGING :
					Log.i(TAG, "CALL_STATE_RINGING --- " + phoneNumber);
					// RINGING can repeat; the guard keeps a later broadcast from saving the forced
					// mute 1 as the earlier value.
					if( !mInMute )
					{
						if( mCiplSession != null )
						{
							// With no session the last saved value is kept.
							mMuteBeforeRing = mCiplSession.getValue("mute");
						}

						mCiplSession.setValue("mute", 1);
					}

					mInMute = true ;
					break ;
				}
			}
			else if (action.equals("com.soldalio.action.TURN_OFF_TV"))
			{
				Log.i(TAG, "receive BROADACTION_TURN_OFF_TV, context:" + context);
				exitApp();
			}
		}
	};

	private AlertDialog mDlgMsg = null;
	CiIABFunc2.IABNotifyListener mOnIabListener = new CiIABFunc2.IABNotifyListener()
	{
		@Override
		public void onServiceConnected(boolean status)
		{
			if (status)
			{
				mHandler.sendEmptyMessageDelayed(16, 0);
			}
			else
			{
				CiIABFunc2.getInstance().showIabErrorWindow(CiIABFunc2.IAB_ERROR_SUBSCRIPTION_UNSUPPORT);
				DataContainer.isFuncRestrict().booleanValue();
			}
		}

		@Override
		public void onServiceDisconnect()
		{

		}

		@Override
		public void onServiceConnectError(int errorCode)
		{
			CiIABFunc2.getInstance().showIabErrorWindow(errorCode);
			DataContainer.isFuncRestrict().booleanValue();
		}

		@Override
		public void onQuerySkuFailed(int i_errorCode)
		{
			CiIABFunc2.getInstance().showIabErrorWindow(i_errorCode);
			DataContainer.isFuncRestrict().booleanValue();
		}
	};

	private View mSubscribeInfoView = null;
	private CustomViewPager mScanPager = null;

	private View mDetailView = null;
	private ImageView mCursorImageView = null;
	private int mOffset = 0;
	private int mRollOnePageOffset = 0;
	private int mCurrentSelectedIndex = 0;
	Spinner mSpFreq = null;
	Spinner mSpBW = null;
	Spinner mSpFrontend = null;
	final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();
	ArrayAdapter<String> mAdapterBW = null;
	ArrayAdapter<String> mAdapterFreq6MHz = null;
	ArrayAdapter<String> mAdapterFreq7MHz = null;
	ArrayAdapter<String> mAdapterFreq8MHz = null;

	public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Log.i(TAG, "onPageSelected --- arg0: " + arg0);
			Animation animation = null;
			// Case 0 falls through to case 1. When moving from 1 to 0, the case 1 test fails, so
			// the slide-back animation is kept. Other moves get no animation.
			switch (arg0) {
				case 0:
					if (mCurrentSelectedIndex == 1) {
						animation = new TranslateAnimation(mRollOnePageOffset, 0, 0, 0);
					}
					// falls through
				case 1:
					if (mCurrentSelectedIndex == 0) {
						animation = new TranslateAnimation(0, mRollOnePageOffset, 0, 0);
					}
					break;
			}

			// Updated only after the animation is chosen, because the choice depends on the page
			// that was selected before.
			mCurrentSelectedIndex = arg0;

			if( null != animation )
			  {
				// Keeps the cursor at its end position; without this it would jump back after the
				// 300 ms slide.
				animation.setFillAfter(true);
				animation.setDuration(300);
				mCursorImageView.startAnimation(animation);
			  }
		}

	};
}
