package com.soldalio.dtv.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

/**
 * Plays a local file or live TV through the CIPL session and receives its subtitle, scan,
 * program-info, parental and DSMCC callbacks.
 */
public class PlaybackActivity extends CiBaseActivity implements
		SurfaceHolder.Callback, CiplContainer.CiplSessionItem.TVCSubtitleListener,
		CiplContainer.CiplSessionItem.MPLSubtitleListener, CiplContainer.CiplSessionItem.ChannelScanProgressListener,
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.TVCSubtitleChangedListener, CiplContainer.CiplSessionItem.TVCParentalListener,
		CiplContainer.CiplSessionItem.DSMCCMessageListener {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Values used here: -1 initial, 0 file playing, 2 file stopped, 3 live playing, 4 live
	 * prepared or stopped.
	 */
	private int mPlayState = -1;
	private String mFilepath;
	private int mCurrServicePos;
	private int mServiceCnt;
	/**
	 * 0 is a file of another type, 1 a .trp/.ts/.mp4 file, 2 live TV.
	 */
	private int mCurMediaSourceType;
	private PlaybackControl mPbControl;
	int mChannelSelection;
	private ChannelListAdapter mChannelListAdapter;
	private ListView mChannelListView;
	private float mVideoSrcRatio;
	/**
	 * 0 destroyed, 1 created, 2 changed.
	 */
	private int mSurfaceState;
	private int mVsWidth; // videostream width
	private int mVsHeight; // videostream height
	private int mSubtitleWidth;
	private int mSubtitleHeight;
	private volatile Boolean mIsTvChannel;
	private volatile Boolean mVideoFrameReceived;
	private boolean mIsLiving; // true when playing live TV
	private ImageView mSubTitleTvc;
	private TextView mSubTitleMpl;
	private TextView mPromptTv;
	private boolean mIsFree;
	private long mStartPlayTick;
	private RelativeLayout.LayoutParams mSurfaceViewParam;
	AlertDialog mParentControlDlg;
	private ImageView mRadioView;

	private boolean mIsRecording; // INDICATOR for isRecording
	private boolean mCheckSurfaceChange; // INDICATOR of surface change
	private int mSeekTarget;
	private boolean mServiceInfoUpdated;
	private ServiceInformationPop mServiceInfoPop;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mGingaDisplaySurfaceHolder;

	View.OnClickListener mReturnListener;
	View.OnClickListener mDisplayListener;
	View.OnClickListener mSetupBtnListener;
	View.OnClickListener mChannelInfoListener;
	View.OnClickListener mRecPlayListener;
	View.OnClickListener mScanInBarListener;
	View.OnClickListener mSetupMTSListener;
	View.OnClickListener mSetupACHSListener;
	View.OnClickListener mSetupSubtitleListener;
	View.OnClickListener mSetupVdcOptListener;
	View.OnClickListener mSetupBatteryOptListener;
	View.OnClickListener mFavoriteIconClickListener;
	AdapterView.OnItemClickListener mLivingListItemListener;
	ChannelListAdapter.ChannelItemClick mLivingListItemListenEx;

	private final Handler mHandler;

	private void initPlaybackControl() {
		mPbControl = new PlaybackControl(this, mIsLiving);

		mPbControl.setViewClickListener(R.id.btn_tc_return, mReturnListener);
		mPbControl.setChannelInfo("", "");

		mPbControl.setViewClickListener(R.id.btn_tc_disp, mDisplayListener);
		// display button
		if (getAspectRatio() == 1) {
			mPbControl.setImageButtonResource(R.id.btn_tc_disp, R.drawable.btn_disp_stretch);
		} else {
			mPbControl.setImageButtonResource(R.id.btn_tc_disp, R.drawable.btn_disp_lettbox);
		}
		mPbControl.setViewClickListener(R.id.btn_tc_chan_info, mChannelInfoListener);

		// for record, no need for Car Mode
		if (CustomerConfig.CarMode()) {
			// In car mode the in-bar scan is clickable and record is disabled. Otherwise it is the
			// reverse.
			mPbControl.setViewClickListener(R.id.scan_inbar_layout, mScanInBarListener);			
			mPbControl.setViewClickListener(R.id.btn_tc_rec_play_pause, null);//record is disable
		} 
		else {
			mPbControl.setViewClickListener(R.id.scan_inbar_layout, null);
			mPbControl.setViewClickListener(R.id.btn_tc_rec_play_pause, mRecPlayListener);
		}
		
		// audio track
		if (!CustomerConfig.disableAudioTrack()) {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_mts, mSetupMTSListener);
		} else {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_mts, null);
		}

		// ACHS
		if (CiplContainer.getTunerType() == 2) {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_achs, mSetupACHSListener);
		} else {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_achs, null);
		}

		// Subtitle
		if (CustomerConfig.showSubtitleSetting()) {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_subtitle, mSetupSubtitleListener);
		} else {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_subtitle, null);
		}

		// video decoder
		if (CustomerConfig.ShowVideoDecoderOption()) {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_hw_decoder, mSetupVdcOptListener);
		} else {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_hw_decoder, null);
		}

		// battery status
		if (mIsLiving && CustomerConfig.HasTunerBatterStatus()) {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_battery, mSetupBatteryOptListener);
		} else {
			mPbControl.setViewClickListener(R.id.text_ctrl_setup_battery, null);
		}

		if (CustomerConfig.EnableFavorite()) {
			mPbControl.setViewClickListener(R.id.favorite_icon_container, mFavoriteIconClickListener);
		} else {
			mPbControl.setViewClickListener(R.id.favorite_icon_container, null);
		}

		// popup menu
		if (CustomerConfig.ShowSettingButton()) {
			mPbControl.setViewClickListener(R.id.btn_tc_pop_menu, mSetupBtnListener);
		} else {
			mPbControl.setViewClickListener(R.id.btn_tc_pop_menu, null);
		}

		// initialize channel list
		if (mIsLiving) {
			mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.channel_list_item, 2);
			mChannelListAdapter.setChannelList(mDataContainer.loadDataPctv(104));
			mChannelListAdapter.setChannelItemClick(mLivingListItemListenEx);
			mChannelListView = (ListView) mPbControl.findViewFromId(R.id.list_ctrl_channels);
			mChannelListView.setAdapter(mChannelListAdapter);
			mChannelListView.setOnItemClickListener(mLivingListItemListener);
			mChannelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
					Log.d(TAG, "[mChannelListView.onItemSelected] position:" + pos + ", mChannelSelection:" + mChannelSelection + ", mCurrServicePos:" + mCurrServicePos + ", id:" + id);
					// When the list reports position 0 while a selection is pending
					// (mChannelSelection >= 0), a pending index above 0 is re-sent as message 44
					// with "ch_idx". The selection is reset to -1 either way, so this fires only
					// once per pending selection.
					if (mChannelSelection >= 0 && pos == 0) {
						if (mChannelSelection > 0) {
							Bundle bundle = new Bundle();
							bundle.putInt("ch_idx", mChannelSelection);
							Message msg = new Message();
							msg.what = 44; // correct channel selection
							msg.setData(bundle);
							Log.d(TAG, "[mLivingListItemListener.onItemClick] send message PMSG_CORRECT_CHANNEL_SELECTION to " + mChannelSelection);
							mHandler.sendMessage(msg);
						}
						mChannelSelection = -1;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					Log.d(TAG, "[mChannelListView.onNothingSelected]");
				}
			});

			mChannelListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press or drag keeps the control bar from auto-hiding. Lifting the finger
					// schedules the hide again.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						if (mPbControl != null)
							mPbControl.stopDelayHideControlBar();
					}

					if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
						if (mPbControl != null)
							mPbControl.stopDelayHideControlBar();
					}

					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						delayHideCtrlbar();
					}
					// Returning false leaves scrolling and item clicks to the list itself.
					return false;
				}
			});
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "=========================surfaceChanged!"+ holder.getSurface());
		Log.d(TAG, "=========================mSurfaceView: " + mSurfaceView);
		Log.d(TAG, "surfaceChanged called --" + " width=" + width + ", height=" + height + "format=" + format);
		if (holder.equals(mSurfaceHolder)) {
			int sfWidth = mSurfaceView.getWidth();
			int sfHeight = mSurfaceView.getHeight();
			Log.i(TAG, "SurfaceView:(" + sfWidth + ", " + sfHeight + ")");
			if ((mSurfaceViewParam.width != 0) && ((mSurfaceViewParam.width != sfWidth) ||
					(mSurfaceViewParam.height != sfHeight))) {
				if (mCheckSurfaceChange) {
				}
			}
			mSurfaceState = 2;// SURFACE_STATE_CHANGED
		} else if (holder.equals(mGingaDisplaySurfaceHolder)) {
			int sfWidth = mSurfaceView.getWidth();
			int sfHeight = mSurfaceView.getHeight();
			Log.i(TAG, "Ginga SurfaceView:(" + sfWidth + ", " + sfHeight + ")");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "=========================surfaceCreated!:" + holder.getSurface());
		if (holder.equals(mSurfaceHolder)) {
			int sfWidth = mSurfaceView.getWidth();
			int sfHeight = mSurfaceView.getHeight();
			mSurfaceHolder = holder;

			Log.d(TAG, "VIDEO REGION: " + sfWidth + " X " + sfHeight);

			if (mCiplSession != null) {
				// The video is hidden while the surface is swapped and the destination rectangle
				// is set, then shown again. For a 1280x720 view the rectangle is "0 0 1280 720".
				showVideo(false);
				CiplError cc = mCiplSession.setSurface(mSurfaceHolder.getSurface());
				if (cc.failed()) {
					Log.e(TAG, "Cannot SetWindow: " + cc.errname());
				} else {
					Log.d(TAG, "SetWindow OK" );
				}
				boolean bDeviceValid = mSurfaceHolder.getSurface().isValid();
				Log.d(TAG, "SURFACE ISVALID : "+bDeviceValid);

				Log.d(TAG, "------------start to set destrect---------------");
				mCiplSession.setString("destrect", "0 0 " + sfWidth + " " + sfHeight);
				Log.d(TAG, "------------start to set video on---------------");
				showVideo(true);
			}
			mSurfaceState = 1;// surface created
		} else if (holder.equals(mGingaDisplaySurfaceHolder)) {
			Log.i(TAG, "Ginga surface Created");
			mCiplSession.setObject("ginga display window", holder.getSurface());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "=========================surfaceDestroyed!"+holder.getSurface());
		if (holder.equals(mSurfaceHolder)) {
			if (mCiplSession != null) {
				showVideo(false);
			}

			mSurfaceState = 0;
			if (holder != null && holder.getSurface() != null) {
				// Surface.release() needs API 14, so older versions skip it.
				if (Build.VERSION.SDK_INT >= 14) {
					holder.getSurface().release();
				}
			}
		} else if (holder.equals(mGingaDisplaySurfaceHolder)) {
			// The Ginga window is cleared when its surface goes away, mirroring the setObject in
			// surfaceCreated.
			mCiplSession.setObject("ginga display window", null);
		}
	}

	/**
	 * Returns -1 when the manager, session or path is missing or openSource fails, and 0
	 * otherwise.
	 */
	private int doOpenMultiFile() {

		mPbControl.setLocProgressBarEnable(true);
		Log.d(TAG, "OpenFile");
		if (mCiplMgr == null || mCiplSession == null || mFilepath == null) {
			return -1;
		}

		mCurMediaSourceType = 0;
		String ext = DataContainer.getFileExtName(mFilepath);
		if (ext != null
				&& (ext.equalsIgnoreCase(".trp") || ext.equalsIgnoreCase(".ts") || ext.equalsIgnoreCase(".mp4"))) {
			mCurMediaSourceType = 1;
		}
		if (mPbControl != null) {
			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
			mPlayState = 2;
		}

		String strSource = "\"" + mFilepath+"\"";
		Log.d(TAG,"doOpenMultiFile File path is : "+strSource);
		try
		{
			// With the file tuner enabled, mFilepath is not opened; device "2" is opened instead.
			if (CustomerConfig.enableFileTuner() == false)
			{
				CiplError cc = mCiplSession.openSource("file", strSource);
				if(cc.failed())
				{
					Log.e(TAG, "failed to open file, hr: " + cc);
					return -1;
				}
			}
			else
			{
				CiplError cc = mCiplSession.openSource("device", "2");
				if(cc.failed())
				{
					Log.e(TAG, "Cannot openSource: "+cc.errname() + ", source : device");
					return -1;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	private void startPlay(int msgDelay) {
		// Any pending start (message 10) is dropped first, so repeated calls collapse into one
		// start using the last delay.
		if (mHandler.hasMessages(10)) {
			mHandler.removeMessages(10);
		}

		delayHideCtrlbar();
		Message msg = mHandler.obtainMessage(10);
		Bundle data = new Bundle();
		data.clear();
		// Factory testing mode starts playback without showing the control bar.
		if (CustomerConfig.enableFactoryTestingMode()) {
			data.putBoolean("ShowControlBar", false);
		}
		else {
			data.putBoolean("ShowControlBar", true);
		}
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, msgDelay);
	}

	private int doPrepareTVLiving() {
		mPbControl.setLocProgressBarEnable(true);
		Log.d(TAG, "doStartLivint!");

		if (mCiplMgr == null || mCiplSession == null) {
			return -1;
		}
		mCurMediaSourceType = 2;

		mServiceCnt = mCiplSession.getValue("nservice");

		if (mPbControl != null) {
			mPlayState = 4;
		}

		if (null != mHandler) {
			startPlay(100);
		}
		return 0;
	}

	// raw open and start file/live playing
	private int doStartPlayFile() {
		Log.d(TAG, "doStartPlayFile");

		if(mIsLiving)
		{
			showChannelInfoPop();
		}
		else
		{
			showControlBar();
		}
		if (mChannelListAdapter != null) {
			mChannelListAdapter.notifyDataSetInvalidated();
		}

		if (mCiplSession == null || mCiplMgr == null) {
			return -1;
		}

		if (mCurMediaSourceType == 2) {
			mSurfaceView.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.VISIBLE);
			if (mServiceInfoUpdated) {
				mServiceInfoUpdated = false;
			}
			mServiceCnt = mCiplSession.getValue("nservice");
			Log.d(TAG, "PlayListener mServiceCnt = " + mServiceCnt);
		}

		mStartPlayTick = SystemClock.uptimeMillis();

		if (mCurMediaSourceType != 0) {
			// Ginga is stopped and re-prepared before the service is selected, so it starts
			// against the new service. Only file-type 0 skips service selection.
			int servicePos = getCurrentChannelId();

			stopGinga();
			prepareGingaSDKParameters();
			if (mCiplSession.select("service", servicePos).failed()) {
				Log.i(TAG, "Failed to select service: " + servicePos);
				return -1;
			}
			Log.i(TAG, "Success to select service: " + servicePos);
		}

		gainAudioFocus();

		// factory testing mode: schedule the next testing step
		if (CustomerConfig.enableFactoryTestingMode()) {
			CustomerConfig.FactoryTestingModeData mode = CustomerConfig.getFactoryTestingModeData();
			if (mode != null) {
				int nDuration = mode.nDuration;
				// Message 30 triggers the next factory test step after nDuration ms.
				mHandler.sendEmptyMessageDelayed(30, nDuration);
			}
		}

		int videoCodeModel = mDataContainer.getVideoCodecMode(this);
		mCiplSession.setValue("videocodecmode", videoCodeModel);
		Log.i(TAG, "set video codec mode to " + videoCodeModel + " (HW2 == 2)");

		// Stream and subtitle sizes are zeroed so values from the previous stream are not reused.
		mSubtitleWidth = 0;
		mSubtitleHeight = 0;
		mVsWidth = 0;
		mVsHeight = 0;
		mVideoSrcRatio = 0.0F;

		// parental settings
		ParentalSetting.getInstance().applySettings(this, mCiplSession);

		if (mServiceInfoPop != null) {
			mServiceInfoPop.clearAllInfo();
		}

		applyPreferenceSettings();

		// The old parental dialog is dropped so each start can raise a fresh one.
		if (mParentControlDlg != null) {
			mParentControlDlg.hide();
		}
		mParentControlDlg = null;

		// Codec mode, parental settings and preferences must all be applied before play() so the
		// new stream starts with them.
		if (mCiplSession.play().failed()) {
			Log.d(TAG, "doStartPlayFile error!");
			return -1;
		}
		Log.d(TAG, "start play!");

		if (mIsLiving) {
			mPlayState = 3;

			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);

			updateCurPlayingChanID();
			updateCurPlayingChanTitleInfo();
			updateFavoriteIconOnControlBar();
			mPbControl.setRecordButtonEnable(false);
		} else {
			mPlayState = 0;
			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_pause);
			// With no "/" in the path, lastIndexOf returns -1 and the whole path is shown.
			String file = mFilepath.substring(mFilepath.lastIndexOf("/") + 1);
			mPbControl.setChannelInfo(file == null ? mFilepath : file, "");
			// A pending seek is issued as message 32, 200 ms after play starts.
			if (mSeekTarget > 0) {
				mHandler.sendEmptyMessageDelayed(32, 200);
			}
		}

		// reset prompt information.
		if (mPromptTv != null) {
			if (mHandler.hasMessages(21)) {
				mHandler.removeMessages(21);
			}
			mPromptTv.setText("");
			mPromptTv.setVisibility(View.GONE);
		}

		CSplitBlob szService = mCiplSession.show("service " + getCurrentChannelId());
		if (mIsLiving) { // notify encrypted channel with service information
			if (szService != null) {
				// Column 6 of the "show service" result holds free/pay. A null value, or anything
				// but "Free" (any case) or exactly "Free to Air", is treated as encrypted.
				String tmpStr = szService.getItem(0, 6); // index is free/pay from show service
				if (tmpStr == null || (!tmpStr.equalsIgnoreCase("Free") && !tmpStr.equals("Free to Air"))) {
					notifyDTVServiceEncrypt();
					// The encrypted prompt appears after 100 ms. Message 21 hides it 10 s later,
					// and the next start clears both the prompt and any pending 21.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mPromptTv != null) {
								mPromptTv.setText(R.string.str_encrypted_channel);
								mPromptTv.setVisibility(View.VISIBLE);
							}
							mHandler.sendEmptyMessageDelayed(21, 10 * 1000);
						}
					}, 100);
				}
			}
		}

		if (szService != null) {
			// Column 5 holds the service type. Either radio type blacks out the surface and shows
			// the radio image. mIsTvChannel is true only for "Digital TV".
			String tmpStr = szService.getItem(0, 5); // get service type
			Log.d(TAG, "service type:" + tmpStr);
			if (tmpStr.equals("Digital Radio") || tmpStr.equals("Analog Radio")) {
				mSurfaceView.setBackgroundColor(Color.parseColor("#ff000000"));
				mRadioView.setVisibility(View.VISIBLE);
			} else {
				mRadioView.setVisibility(View.INVISIBLE);
				mSurfaceView.setBackgroundResource(0);
			}
			mIsTvChannel = tmpStr.equals("Digital TV") ? true : false;
		}
		// This is reset so the first frame of the new stream can be detected.
		mVideoFrameReceived = false;
		return 0;
	}

	private int doCloseFile() {
		mPbControl.resetLocSbProgress();
		mPbControl.setLocProgressBarEnable(false);

		Log.d(TAG, "doCloseFile!");
		if (mCiplMgr == null || mCiplSession == null) {
			return -1;
		}

		// An active recording is stopped through the toggle before the session stops.
		if (mIsRecording) {
			doRecordToggle();
		}

		// A file source is stopped and then closed. Live TV is only stopped and its source stays
		// open, so mPlayState becomes 4 (prepared) rather than 2.
		if (!mIsLiving) {
			mCiplSession.stop();
			Log.i(TAG, "+++++++++++++++++++++++++closedSource1");
			mCiplSession.closeSource();
			Log.i(TAG, "+++++++++++++++++++++++++closedSource2");

			mPlayState = 2;
			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
		} else {
			Log.i(TAG, "+++++++++++++++++++++++++stop1");
			mCiplSession.stop();
			Log.i(TAG, "+++++++++++++++++++++++++stop2");
			mPlayState = 4;
			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);

		}

		if (mHandler != null) {
			mHandler.removeMessages(12);
		}

		if (mSubTitleMpl != null) {
			mSubTitleMpl.setText("");
		}

		if (mSubTitleTvc != null) {
			mSubTitleTvc.setImageBitmap(null);
		}

		return 0;
	}

	private void freeResource() {
		// mIsFree makes a second call a no-op. It is set only at the end, and everything runs even
		// when doCloseFile returns -1.
		if (mIsFree) {
			return;
		}

		doCloseFile();

		if (null != mCiplContainer) {
			CiplContainer.CiplSessionItem session = null;
			// Live playback uses the default session and file playback uses the Ex1 session. Its
			// listeners are cleared so callbacks no longer reach this activity.
			if(mIsLiving)
				session = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
			else
				session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex1);
			if (null != session) {
				session.setMediaPlaybackListener(null);
				session.setMPLSubtitleListener(null);
				session.setTVCSubtitleListener(null);
				session.setProgramUpdateListener(null);
				session.setTVCParentalListener(null);
				session.setScanProgressListener(null);
				session.setDSMCCMessageListener(null);
			}
		}

		// drop every pending handler message
		if (mHandler != null) {
			// Only message codes 1 to 47 are removed. That range covers every code this class
			// sends (10, 12, 21, 30, 32, 44). Codes above 47 and posted Runnables stay queued.
			for (int i = 1; i <= 47; i++) {
				if (mHandler.hasMessages(i)) {
					mHandler.removeMessages(i);
				}
			}
		}
		hideControlBar();
		if (null != mCiplContainer) {
			mCiplContainer.destoryRecordSession();
		}
		mIsFree = true;
	}
}
