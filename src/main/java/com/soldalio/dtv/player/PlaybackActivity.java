package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import java.util.ArrayList;

/**
 * Full-screen player for local files, recorded TV files and live TV. It receives subtitle, scan,
 * programme, parental and DSM-CC events from the session and turns them into handler messages.
 */
public class PlaybackActivity extends CiBaseActivity implements SurfaceHolder.Callback,
		CiplContainer.CiplSessionItem.TVCSubtitleListener,
		CiplContainer.CiplSessionItem.MPLSubtitleListener,
		CiplContainer.CiplSessionItem.ChannelScanProgressListener,
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
		CiplContainer.CiplSessionItem.TVCParentalListener,
		CiplContainer.CiplSessionItem.DSMCCMessageListener {
	private int cbtvET;
	private String cbtvURL;

	private final String TAG = this.getClass().getSimpleName();

	private final int MEDIA_SOURCE_LOCALFILE = 0;
	private final int MEDIA_SOURCE_TVFILE = 1;
	private final int MEDIA_SOURCE_TVLIVING = 2;

	private int mCurMediaSourceType = MEDIA_SOURCE_LOCALFILE;
	private boolean mIsLiving = false;// living
	private int mServiceCnt = 0;// service count of channel list.
	private int mCurrServicePos = 0;// current playing position of channel
									// list
	private boolean mServiceInfoUpdated = false;

	private int mSurfaceState = 0;

	private ChannelListAdapter mChannelListAdapter;
	private ListView mChannelListView;

	AlertDialog mSubtitleDialog;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private UpdataCurrentEnvInfo mUpdata;

	private GestureDetector mGestureDetector = null;

	private View mSubTitleContainer = null;

	private ImageView mSubTitleTvc = null;
	private ImageView mRadioView = null;
	private TextView mSubTitleMpl = null;
	private String mMPLSubtitleFile = null;
	private float mVideoSrcRatio = 0;

	private boolean mIsRecording = false;// Recoding is working.
	private TextView mPromptTv = null;

	private PlaybackControl mPbControl = null;

	private boolean mIsActivityRun = false;

	
	private boolean mIsFree = false;

	private PopupWindow mPlayBtnPopup = null;
	private RelativeLayout mPlayBtnPopupLayout = null;

	private ImageView mRecAnim = null;
	private Thread mRecTimeDisThread = null;
	private TextView mDisplayRecTime = null;
	private String mStrRecTime = "";

	private ComUtility mComUtility = new ComUtility();

	private RelativeLayout mSignalStatusContainerView = null;
	private TextView mSignalStatusTextView = null;
	private RelativeLayout mNoSignalContainer = null;
	private TextView mNoSignal = null;
	private ServiceInformationPop mServiceInfoPop = null;

	private boolean mIsFinishInOnCreate = false;

	private RelativeLayout.LayoutParams mSurfaceViewParam = null;
	private boolean mRefreshSurfaceView = true;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mSubtitleWidth = 0;
	private int mSubtitleHeight = 0;

	private long mStartPlayTick = 0;

	private int mCurBatteryPercent = 0;

	/**
	 * Holds what is needed to resume playback. clearResumeData restores the same values the field
	 * is created with: no resume, position 0, previous status 2.
	 */
	static class ResumeStatusData {
		boolean bResumePlay;
		int nResumePosition;
		int nPrevplayStatus;

		ResumeStatusData(boolean bResumePlay, int nResumePosition, int nPrevplayStatus) {
			this.bResumePlay = bResumePlay;
			this.nResumePosition = nResumePosition;
			this.nPrevplayStatus = nPrevplayStatus;
		}

		public void clearResumeData() {
			bResumePlay = false;
			nResumePosition = 0;
			nPrevplayStatus = 2;
		}
	}

	AudioManager.OnAudioFocusChangeListener mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// A transient loss mutes output. Regaining focus restores the mute state held by
			// mPbControl instead of simply unmuting. A permanent loss goes through the normal
			// pause path.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Log.d(TAG, "mPbControl.setMute(true, false)");
				mPbControl.setMute(true, false);
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Log.d(TAG, "mPbControl.setMute(mPbControl.getMuteStatus(), false)");
				mPbControl.setMute(mPbControl.getMuteStatus(), false);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Log.d(TAG, "Lose audio focus, stop playback.");
				responseOnPause();
			}
		}
	};

	private ResumeStatusData mResumeData = new ResumeStatusData(false, 0, 2);

	private Boolean mShouldPlayBackground = false;
	private int mPlayState = -1;

	private final int HORIZONTAL_FLING_THRESHOLD = 50;

	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {

			if (mPbControl != null) {
				return mPbControl.processGestureDown(e);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return onFling2SwitchChannel(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mDataContainer.isDebugMode(PlaybackActivity.this)) {
				Log.i(TAG, String.format("show channel info --- session: %s",
						mCiplSession.getString("origin")));

				StringBuilder info = new StringBuilder();

				int nService = mCiplSession
						.getValue("cservice");
				CSplitBlob service = mCiplSession.show("service " + nService);
				if (service != null) {
					info.append(String.format("%s %s\n",
							service.getItem(0, 7), service.getItem(0, 1)));
				}

				String videoInfo = mCiplSession
						.getString("videoinfo");
				Log.i(TAG, "videoInfo: " + videoInfo);
				if (videoInfo != null && !videoInfo.isEmpty()) {
					CSplitBlob cb = new CSplitBlob(videoInfo,
							'\u001a');
					info.append("\n< Video Info >\n");
					info.append("CodecName: " + cb.getItem(0, 0) + "\n");
					if (!cb.getItem(1, 0).isEmpty()) {
						info.append("CodecFormat: " + cb.getItem(1, 0) + "\n");
					}
					if (!cb.getItem(2, 0).isEmpty()) {
						info.append("CodecAdditional: " + cb.getItem(2, 0)
								+ "\n");
					}
					info.append("Width: " + cb.getItem(3, 0) + "\n");
					info.append("Height: " + cb.getItem(4, 0) + "\n");
					info.append("Aspect_Ratio: " + cb.getItem(5, 0) + "\n");
					info.append("Frame_Rate: " + cb.getItem(6, 0) + "\n");
					info.append("Bit_Rate: " + cb.getItem(7, 0) + "\n");
				}

				String audioInfo = mCiplSession
						.getString("audioinfo");
				Log.i(TAG, "audioInfo: " + audioInfo);
				if (audioInfo != null && !audioInfo.isEmpty()) {
					CSplitBlob cb = new CSplitBlob(audioInfo,
							'\u001a');
					info.append("\n< Audio Info >\n");
					info.append("CodecName: " + cb.getItem(0, 0) + "\n");
					if (!cb.getItem(1, 0).isEmpty()) {
						info.append("CodecFormat: " + cb.getItem(1, 0) + "\n");
					}
					if (!cb.getItem(2, 0).isEmpty()) {
						info.append("CodecAdditional: " + cb.getItem(2, 0)
								+ "\n");
					}
					info.append("PriCh.SubCh: " + cb.getItem(3, 0) + "\n");
					info.append("SampleRate: " + cb.getItem(4, 0) + "\n");
					info.append("BitPerSample: " + cb.getItem(5, 0) + "\n");
				}

				Toast.makeText(PlaybackActivity.this, info.toString(),
						Toast.LENGTH_LONG).show();
				Log.i(TAG, String.format(
						"show channel info --- session: %s --- end",
						mCiplSession.getString("origin")));
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (mPbControl != null) {
				return mPbControl
						.processGestureScroll(e1, e2, distanceX, distanceY);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "PlaybackActivity+++++++++++++++++++onSingleTapUp+"
					+ e.getAction());

			if (mPbControl != null) {
				if (!mPbControl.isShowing()) {
					showControlBar();
				} else {
					hideControlBar();
				}
			}
			return false;
		}
	};

	View.OnClickListener mReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	View.OnClickListener mDisplayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();

			if (checkFunctionRestrict()) {
				return;
			}

			// Ratio 1 switches to 2 or 0 depending on the configured display mode, and any other
			// ratio switches to 1. The button icon shows the new mode before the surface is laid
			// out again.
			if (1 == getAspectRatio()) {
				if (CustomerConfig.getDiplayMode() == 0) {
					setAspectRatio(2);
				} else {
					setAspectRatio(0);
				}
				mPbControl.setImageButtonResource(R.id.btn_tc_disp,
						R.drawable.btn_disp_lettbox);
			} else {
				setAspectRatio(1);
				mPbControl.setImageButtonResource(R.id.btn_tc_disp,
						R.drawable.btn_disp_stretch);
			}
			layoutSurfaceOfHor();
		}
	};

	View.OnClickListener mSetupBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSettingsDialog();
		}
	};

	View.OnClickListener mChannelInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();

			if (mCiplMgr == null || mCiplSession == null) {
				return;
			}

			// Channel info is shown only in play state 3.
			if (mPlayState == 3) {
				showChannelInfo();
			}
		}
	};

	View.OnClickListener mRecPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mCiplMgr == null || mCiplSession == null) {
				return;
			}
			// For files, play state 2 reopens the files, 1 resumes and becomes 0, and 0 pauses and
			// becomes 1. For live TV the button toggles recording, but only in play state 3.
			if (!mIsLiving) {
				switch (mPlayState) {
				case 2:
					doOpenMultiFile();
					break;
				case 1:
					mCiplSession.resume();
					mPlayState = 0;
					mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
							R.drawable.btn_pause);
					break;
				case 0:
					mCiplSession.pause();
					mPlayState = 1;
					mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
							R.drawable.btn_play);
				default:
					break;
				}
			}
			else {
				if (mPlayState != 3) {
					return;
				}
				doRecordToggle();
			}
		}
	};

	View.OnClickListener mScanInBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startAutoScan();
		}
	};

	View.OnClickListener mSetupMTSListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mPbControl != null) {
				mPbControl.tohideSetupPopMenu();
			}

			showAudioStreamDialog();
		}
	};

	View.OnClickListener mSetupACHSListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mPbControl != null) {
				mPbControl.tohideSetupPopMenu();
			}

			showAudioCHDialog();
		}
	};

	View.OnClickListener mSetupSubtitleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mPbControl != null) {
				mPbControl.tohideSetupPopMenu();
			}
			if (mDataContainer.isDebugMode(PlaybackActivity.this)) {
				showTVCSubtitleDialog_ATSC();
			}
			else {
				showTVCSubtitleDialog();
			}
		}
	};

	View.OnClickListener mSetupVdcOptListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mPbControl != null) {
				mPbControl.tohideSetupPopMenu();
			}

			showVideoCodecDialog();
		}
	};

	View.OnClickListener mSetupBatteryOptListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delayHideCtrlbar();
			if (mPbControl != null) {
				mPbControl.tohideSetupPopMenu();
			}
			showBatteryDialog();
		}
	};

	View.OnClickListener mFavoriteIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.e(TAG, "Favorite Icon Clicked");
			
			String origin = getCurrentChannelUrl();
			// The icon is set to the new state first, then the inverted flag is stored for the
			// same channel URL.
			boolean bIsFavoriteChannel = common.isFavoriteChannel(getApplicationContext(), origin);
			if (bIsFavoriteChannel) {
				mPbControl.setViewBackground(R.id.favorite_icon, R.drawable.favorite_unchecked);
			} else {
				mPbControl.setViewBackground(R.id.favorite_icon, R.drawable.favorite_checked);
			}
			
			common.saveFavoriteFlag(getApplicationContext(), origin, !bIsFavoriteChannel);
		}
	};
	
	int mChannelSelection = -1;
	
	AdapterView.OnItemClickListener mLivingListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "[mLivingListItemListener.onItemClick] position:" + position
					+ ", arg3:" + id);

			playServiceByIndex(position);
			mChannelSelection = position;
		}
	};

	ChannelListAdapter.ChannelItemClick mLivingListItemListenEx = new ChannelListAdapter.ChannelItemClick() {

		@Override
		public void onChannelItemClickAndUpdate(View view, int position) {
			// The row of the playing service gets the "current" background. All other rows get the
			// selector background, left-aligned or not as configured.
			if (position == mCurrServicePos) {
				if (CustomerConfig.ChannelListAlignParentLeft()) {
					view.setBackgroundResource(R.drawable.playback_channellist_left_current);
				} else {
					view.setBackgroundResource(R.drawable.playback_channellist_current);
				}
			} else {
				if (CustomerConfig.ChannelListAlignParentLeft()) {
					view.setBackgroundResource(R.drawable.playback_channellist_left_selector);
				} else {
					view.setBackgroundResource(R.drawable.playback_channellist_selector);
				}
			}
		}
		
	};

	/**
	 * Listeners and SDK callbacks post here so that all view and session changes run on the thread
	 * that created the activity. Each case is keyed by the message's what value.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// wait until the surface is ready before preparing TV living
				mHandler.removeMessages(4);
				// This polls every 100 ms until the surface state reaches 2. Removing pending
				// copies first keeps at most one poll queued.
				if (mSurfaceState != 2) {
					mHandler.sendEmptyMessageDelayed(4,
							100);
				} else {
					doPrepareTVLiving();
				}
				break;

			case 9:
				// wait until the surface is ready before opening the files
				mHandler.removeMessages(9);
				// This is the same surface poll as message 4, but it opens the files instead of
				// preparing live TV.
				if (mSurfaceState != 2) {
					mHandler.sendEmptyMessageDelayed(9, 100);
				} else {
					doOpenMultiFile();
				}
				break;

			case 10:
				// Playback is started whenever the surface is in any state except 0. With state 0
				// the request is dropped, not retried.
				if (mSurfaceState != 0) {
					doStartPlayFile();
				} else {
					Log.d(TAG, "cannot call doStartPlayFile() when surface deleted!");
				}
				break;

			case 11:
				responseResumePlaying();
				break;

			case 12: {
				String strength = (String) msg.obj;
				int nSignalstrength = Integer.parseInt(strength);
				
				notifyDTVSignalQuality(nSignalstrength);
				
				if (mPbControl != null) {
					try {
						mPbControl.setLivingSingle(nSignalstrength);
						
						// A strength of exactly 0 shows the no-signal overlay, and any other value
						// hides it.
						if (nSignalstrength == 0) {
							showNoSignal(true);
						} else {
							showNoSignal(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "Ex Signal strengh: " + strength);
					}
				}
			}
				break;
				
			case 13:
				layoutSurfaceOfHor();
				break;

			case 14: {
				// TVC subtitle bitmap update
				removeMessages(14);

				if (mSubTitleTvc == null) {
					return;
				}

				int tvc_width = msg.arg1;
				int tvc_height = msg.arg2;

				// The container is resized whenever the size changes, even when the following
				// check then clears the image because the data is empty.
				if (mSubtitleWidth != tvc_width || mSubtitleHeight != tvc_height) {
					mSubtitleWidth = tvc_width;
					mSubtitleHeight = tvc_height;

					refreshSubtitleContainer();
				}

				int[] data = (int[]) msg.obj;
				if (data == null || tvc_width == 0 || tvc_height == 0) {
					Log.d(TAG, "TVC subtitle is null");
					mSubTitleTvc.setImageBitmap(null);
					break;
				}
				Log.d(TAG, "TVC subtitle --> [width:" + tvc_width + "],[height:"
						+ tvc_height + "]" + updataCnt++);
				// The pixel array must hold exactly width times height ARGB values, e.g. 720x480
				// needs 345600 ints. Any other length leaves the previous bitmap on screen.
				if (data.length == tvc_width * tvc_height) {
					try {
						Bitmap bitmap = Bitmap.createBitmap(data, tvc_width,
								tvc_height, Bitmap.Config.ARGB_8888);
						if (bitmap != null) {
							mSubTitleTvc.setImageBitmap(bitmap);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
			}
				break;

			case 15:
				Log.d(TAG, "PMSG_CLEAR_TVC_SUBTITLE 1");
				removeMessages(15);
				if (mSubTitleTvc == null) {
					return;
				}
				mSubTitleTvc.setImageBitmap(null);
				break;

			case 16: {
				// MPL subtitle text update
				String str_content = (String) msg.obj;
				// The literal text "(null)" is treated like a missing subtitle and clears the
				// line. Only the text up to the first '}' is cut, so "{b}Hi" shows "Hi" and
				// "{1}{50}Hi" shows "{50}Hi".
				if (str_content != null && !str_content.equals("(null)")) {
					if (str_content.contains("{") && str_content.contains("}")) {
						str_content = str_content.substring(
								str_content.indexOf('}') + 1,
								str_content.length());
					}
					mSubTitleMpl.setText(str_content);
				} else {
					mSubTitleMpl.setText("");
				}
			}
				break;

			case 17: {
				// video size update
				if (mCiplSession == null) {
					return;
				}

				String videoInfo = mCiplSession
						.getString("videoinfo");
				Log.i(TAG, "videoInfo: " + videoInfo);
				// Nothing is resized until both the video info and the stored video width and
				// height are known.
				if (videoInfo.isEmpty() || mVsWidth == 0 || mVsHeight == 0) {
					return;
				}
				CSplitBlob cb = new CSplitBlob(videoInfo,
						'\u001a');
				
				if (mSurfaceView != null) {
					mSurfaceView.setVisibility(View.VISIBLE);
				}
				
				//changed surfaceview size
				Log.i(TAG, "mSurfaceHolder.setFixedSize:(" + mVsWidth + ", " + mVsHeight + ")");
				mSurfaceHolder.setFixedSize(mVsWidth, mVsHeight);
			
				String soucreRatio = cb.getItem(5, 0);
				// If the ratio cannot be parsed, the previous mVideoSrcRatio is kept. The relayout
				// then runs with that value.
				if (soucreRatio != null) {
					try {
						mVideoSrcRatio = Float.parseFloat(soucreRatio);						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				//update surface view
				mHandler.sendEmptyMessageDelayed(13, 0);
			}
				break;

			case 18: {
				if (mCiplSession == null) {
					return;
				}
				Log.i(TAG, "PMSG_SERVICE_INFO_UPDATED");
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				
				// The cache path is set first so storeScan uses the current TV cache directory.
				// The channel count and adapter are refreshed only after the store.
				mCiplSession.storeScan();
				
				mServiceInfoUpdated = true;

				int nService = mCiplSession
						.getValue("nservice");
				DataContainer
						.setScanedChannelCntToPref(PlaybackActivity.this,
								nService);
				mServiceCnt = nService;
				
				if(mChannelListAdapter != null){
					ArrayList<DataContainer.ChannelInfo> channelList = mDataContainer.loadDataPctv(104); 
					mChannelListAdapter.setChannelList(channelList);
					mChannelListAdapter.notifyDataSetChanged();
				}
				
				// Each service update restarts the one-second timer, so a burst of updates
				// produces a single title refresh.
				if (mHandler.hasMessages(19)) {
					mHandler.removeMessages(19);
				}
				mHandler.sendEmptyMessageDelayed(19, 1000);
			}
				break;

			case 19:
				Log.i(TAG, "PMSG_UPDATE_CHANNEL_TITLE");
				
				mDataContainer.updateChanListId(mDataContainer.loadDataPctv(104));
				updateCurPlayingChanTitleInfo();

				// A new environment-info task is started only while none is held, so repeated
				// triggers do not start a second one.
				if (mUpdata == null) {
					mUpdata = new UpdataCurrentEnvInfo(PlaybackActivity.this);
					mUpdata.setListener(PlaybackActivity.this);
					mUpdata.execute();
				}
				break;

			case 20:
				if (mHandler.hasMessages(21)) {
					mHandler.removeMessages(21);
				}
				if (mSurfaceView != null) {
					mSurfaceView.setVisibility(View.INVISIBLE);
				}
				Log.i(TAG, "PMSG_VIDEO_NOT_SUPPORTED!");
				if (mPromptTv != null) {
					mPromptTv.setText(R.string.str_not_supported);
					mPromptTv.setVisibility(View.VISIBLE);
				}
				doCloseFile();
				break;

			case 21:
				removeMessages(21);
				if (mPromptTv != null) {
					mPromptTv.setText("");
					mPromptTv.setVisibility(View.GONE);
				}
				break;

			case 5:
				if (!mIsLiving) {
					exitActivity();
				} else {
					mCiplSession.play();
				}
				break;

			case 22: {
				// a new recording file was created
				if (mCiplSession == null)  {
					break;
				}
	
				// The previous recording is saved before mRecordingFile is replaced by the new
				// file's record.
				SaveRecordedFile();
				String filepath = (String) msg.obj;
				mRecordingFile = new DataContainer.RecordFileInfo();
				mRecordingFile.filePath = filepath;
				mRecordingFile.startTime = System.currentTimeMillis();
				// The description prefers item 0 of the present programme and falls back to item 1
				// of the service. Both lookups use the same current channel id.
				CSplitBlob service = mCiplSession.show("programpresent " + getCurrentChannelId());
				if (service != null && service.getNumberRows() != 0) {
					mRecordingFile.description = service.getItem(0, 0);
				} else {
					service = mCiplSession.show("service " + getCurrentChannelId());
					if (service != null && service.getNumberRows() != 0) {
						mRecordingFile.description = service.getItem(0, 1);
					}
				}

				// The snapshot is taken as "bmp" because onTNFileSaveEnd accepts only thumbnail
				// paths containing ".bmp".
				mCiplSession.snapshot("bmp", mDataContainer.getTNCacheDir(true));
				Log.i(TAG, "create new recordingfile and send cmd snapshot");
			}
				break;

			case 23: {
				// recording stopped by the SDK
				if (mCiplSession == null) {
					break;
				}
				// Stop events are handled only in play state 3 and only while recording is
				// flagged. Otherwise the message has no effect.
				if (mPlayState != 3) {
					break;
				}
				
				String recordfilepath = mDataContainer.getRecordDir(false);

				CiplContainer.CiplSessionItem sessionItem = mCiplContainer
						.getSession(CiplContainer.mDefSessionStr);
				
				if (mIsRecording) {
					if (sessionItem != null) {
						sessionItem.setRecordTSTNListener(null);
					}
					
					stopRecordingAnimation();
					mIsRecording = false;
					
					mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
							R.drawable.btn_record);
				} else {
					break;
				}

				final String tips = DataContainer.getResString(PlaybackActivity.this,
						R.string.str_save_record_file_to);
				
				Bundle data = msg.getData();
				if (data != null) {
					int nType = data.getInt("nType");

					if (nType == 0) {
						Log.i(TAG, "record stopped by sdk(REC_STOP_NODISKSPACE)");

						String path = data.getString("path");

						String str = DataContainer.getResString(PlaybackActivity.this,
								R.string.str_nofreespace);

						// When the disk is full, the file is saved and the folder hint is shown
						// only if a non-empty path came with the event.
						if (path != null && !path.equals("")) {
							str = str + "\r\n" + tips + "\r\n"
									+ recordfilepath;

							SaveRecordedFile();
						}

						showtoast(str);
					} else if (nType == 1) {
						Log.i(TAG,
								"record stopped by sdk(REC_STOP_OUTOFFILELMT)");

						String str = DataContainer.getResString(PlaybackActivity.this,
								R.string.str_outoffilelmt)
								+ "\r\n"
								+ tips
								+ "\r\n"
								+ mDataContainer.getRecordDir(false);

						showtoast(str);

						SaveRecordedFile();
					}
				}
			}
				break;

			case 24: {
				if (mCiplSession == null) {
					break;
				}
				
				Log.i(TAG, "PMSG_SUBTITLE_CHANGED");
				CSplitBlob sb = mCiplSession.show("subtitle");
				int tracks = 0;
				if (sb != null) {
					tracks = sb.getNumberRows();
				}
				
				if (sb != null) {
					Log.i(TAG, "sb: " + sb.getRow(0));
				}
				
				if (tracks > 0) {
					int nSubSettings = DataContainer.getSubtitleSetting(PlaybackActivity.this);
					// The saved subtitle choice is clamped to the last track, e.g. 2 tracks with a
					// setting of 5 gives track 1. A negative setting passes through and disables
					// subtitles.
					if (nSubSettings >= tracks) {
						nSubSettings = tracks - 1;
					}
					Integer curTrack = (Integer) mCiplSession
							.getValue("csubtitle");
					if (curTrack != null) {
						Log.i(TAG, "get csubtitle:" + curTrack);
						// The track reported by the SDK is always overridden by the saved setting.
						// It only has to be non-null for the setting to be applied at all.
						if (curTrack != nSubSettings) {
							curTrack = nSubSettings;
						}
						
						if (curTrack < 0) {
							disableSubtitle();
						} else {
							enableSubtitle(curTrack);
						}
					}
				}
			}
				break;

			
			case 25: {
				// ask for the parental password
				if (mParentControlDlg != null) {
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle(R.string.osd_parental_ctrl_blocked);
				LayoutInflater factory = getLayoutInflater();
				final View view = factory.inflate(R.layout.unblock_parental_ctrl, null);
				builder.setView(view).setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String passwordSaved = ParentalSetting.getInstance().getPassword(PlaybackActivity.this);
								String passwordInput = ((EditText)view.findViewById(R.id.editTextInputPassword)).getText().toString();
								// The password must match exactly. On a match the parental age is
								// set to 0 and the content to "none" before message 26 dismisses
								// the dialog. On a mismatch message 33 reports the error.
								if (passwordInput.compareTo(passwordSaved) == 0) {
									// unblock.
									mCiplSession.setValue("parentalage", 0);
									mCiplSession.setString("parentalcontent", "none");
									ParentalSetting.getInstance().setUnblock(PlaybackActivity.this, true);
									mHandler.sendEmptyMessage(26);
								} else 
									mHandler.sendEmptyMessage(33);
							}
				});
				
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The listener returns false, so the back key is never consumed here and
						// keeps its default dialog handling.
						if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
							event.getAction();
						}
						return false;
					}
				});
				mParentControlDlg = builder.create();
				mParentControlDlg.show();
				}
				break;
			case 26: {
				if (mParentControlDlg != null) {
					mParentControlDlg.hide();
				}
				mParentControlDlg = null;
			}
			break;
			case 27: {
				// tuner device failed to initialize
				Bundle r = msg.getData();
				String session_name = r.getString("session_name");
				Boolean tunerSession = mCiplContainer.isLivingTuner(session_name);
				
				boolean bEnable = CustomerConfig.showTunerInitialFailedMessageEnabled();
				
				if (tunerSession && bEnable == true) {
					Toast.makeText(PlaybackActivity.this,
							DataContainer.getResString(PlaybackActivity.this,
									R.string.str_tuner_device_init_failed),
							Toast.LENGTH_LONG).show();
				}
			}
				break;
			
			case 28: {
				// tuner signal status update
				String sStrength = (String) msg.obj;
				// The status string is split on "||": the first part is the signal text, with ';'
				// turned into line breaks, and the second part, if present, is the DVB-T2
				// modulator info. For example, "A;B||C" shows "A\nB" and passes "C" on.
				String[] arrStatus = sStrength.split("\\|\\|");
				
				if (arrStatus.length > 0) {
					sStrength = arrStatus[0].replace(';', '\n');
					updateSignalStatus(sStrength);
				}
				
				if (arrStatus.length > 1) {
					updateModulatorInfoDVBT2(arrStatus[1]);
				}
			}
				break;
			case 29:
				if (mCiplSession != null && mIsLiving) {
					
					Log.i(TAG, "[Process Timeout]Session Stop");
					
					mCiplSession.stop();
					
					Log.i(TAG, "[Process Timeout]Restore Service");
					
					// After a timeout the session is stopped and playback is restarted 100 ms
					// later through message 10, with the control bar kept hidden.
					Message msg2 = new Message();
					msg2.what = 10;
					
					Bundle bundle = new Bundle();
					bundle.clear();
					bundle.putBoolean("ShowControlBar", false);
					
					msg2.setData(bundle);
					
					mHandler.sendMessageDelayed(msg2, 100);
				}
				break;
			case 30: {
				Intent intent = new Intent("com.soldalio.exitapp");
				sendBroadcast(intent);
			}
				break;
			case 31: {
				// nudge the surface view by one pixel to force a relayout
				if (mRefreshSurfaceView) {
					// The margins and size are shifted by one pixel and shifted back on the next
					// message, so two messages restore the layout. For example, left 10 and width
					// 800 become 11 and 799, then 10 and 800 again.
					mSurfaceViewParam.leftMargin += 1;
					mSurfaceViewParam.topMargin += 1;
					mSurfaceViewParam.width -= 1;
					mSurfaceViewParam.height -= 1;
				} else {
					mSurfaceViewParam.leftMargin -= 1;
					mSurfaceViewParam.topMargin -= 1;
					mSurfaceViewParam.width += 1;
					mSurfaceViewParam.height += 1;
				}
				
				mRefreshSurfaceView = !mRefreshSurfaceView;
				
				Log.i(TAG, "mSurfaceView.setLayoutParams(l,t,w,h) = (" 
				+ mSurfaceViewParam.leftMargin
				+ "," + mSurfaceViewParam.topMargin
				+ "," + mSurfaceViewParam.width
				+ "," + mSurfaceViewParam.height + ")");
				mSurfaceView.setLayoutParams(mSurfaceViewParam);
			}
				break;
			case 32: {
				// delayed seek
				if (mSeekTarget > 0) {
					mCiplSession.setValue("position", mSeekTarget);
					mSeekTarget = -1;
				}
			}
				break;
			case 33: {
				// wrong parental password
				if (mParentControlDlg != null) {
					mParentControlDlg.hide();
				}
				promptPasswordError();
				mParentControlDlg = null;
			}
				break;
			case 34: {
				removeMessages(34);
				if (mPbControl == null) {
					return;
				}
				CBatteryStatus status = (CBatteryStatus)(msg.obj);
				int percentCharged = msg.arg1;
	
				mPbControl.setBatteryDisplay(status, percentCharged);
			}
				break;
			case 35: {
				if (mPbControl != null) {
					mPbControl.setRecordButtonEnable(true);
				}
			}
				break;
			case 36:
				gainAudioFocus();
				break;
			case 37: {
				// The Ginga container is made visible only if it is not already shown.
				if(!mGingaContainer.isShown()) {
					mGingaContainer.setVisibility(View.VISIBLE);
				}
			}
			break;
			case 39: {
				Bundle data = msg.getData();
				if (data == null) {
					break;
				}
				int x = data.getInt("x");
				int y = data.getInt("y");
				
				int w = data.getInt("w");
				int h = data.getInt("h");
				
				doVideoResize(x, y, w, h);
			}
			break;
			case 40: {
				int state = msg.arg1;
				// State 0 stops the Ginga application, and any other state shows it.
				if (state == 0) {
					Log.i(TAG, "Ginga Status Changed to Stop");
					doGingaAppStopped();
				} else {
					Log.i(TAG, "Ginga Status Changed to Start");
					showGinga();
				}
				Log.i(TAG, "Ginga Status Changed: ");
			}
			break;
			case 41: {
				
				Bundle data = msg.getData();
				if (data == null) {
					break;
				}
				int step = data.getInt("step");
				int total = data.getInt("total");
				doGingaDodwnloadProgressChanged(step, total);
			}
			
			break;
			case 42: {
				Bundle data = msg.getData();
				if (data == null) {
					break;
				}
				int chno = data.getInt("ch_no");
				
				TrySwitchChannel(chno);
			}
			break;
			
			case 43: {
				showChNoDisp(false);
			}
			break;
			case 44: {
				Bundle data = msg.getData();
				
				// The list selection is corrected only when an index bundle was sent and the list
				// view exists.
				if (data == null || mChannelListView == null) {
					break;
				}
				int nChIdx = data.getInt("ch_idx");
				Log.d(TAG, "[mHandler.PMSG_CORRECT_CHANNEL_SELECTION] nChIdx:" + nChIdx);
				mChannelListView.setSelection(nChIdx);
			}
				break;
				
			case 45: {
				if(mCiplSession == null) {
					break;
				}
				String audioInfo = mCiplSession
						.getString("audioinfo");
				
				if (audioInfo.isEmpty()) {
					break;
				}
				CSplitBlob cb = new CSplitBlob(audioInfo,
						'\u001a');
				Log.d(TAG,"Audio Codec_Name: " + cb.getItem(0,0));
				Log.d(TAG,"Audio Channels: " + cb.getItem(3, 0));
			}
			break;
			case 46: {
				WebView webView = (WebView)findViewById(R.id.cbtvView);
				if (webView != null) {
					webView.setBackgroundColor(0x00000000);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.clearView();
					webView.loadUrl(cbtvURL);
					webView.setVisibility(View.VISIBLE);
					// cbtvET is in seconds and is converted to the delay in milliseconds, e.g. 5
					// gives 5000 ms before the view is dismissed.
					mHandler.sendEmptyMessageDelayed(47, cbtvET * 1000);
				}				
			}
			break;
			case 47: {
				dismissCBTVView();
			}
			break;
			}
		}
	};
	
	AlertDialog mParentControlDlg = null;

	private int updataCnt = 0;

	private Runnable mRefreshChanListRunable = new Runnable() {

		@Override
		public void run() {
			// This follows the same rule as message 19: the task is created only once while
			// mUpdata is null.
			if (mUpdata == null) {
				mUpdata = new UpdataCurrentEnvInfo(PlaybackActivity.this);
				mUpdata.setListener(PlaybackActivity.this);
				mUpdata.execute();
			}
		}

	};

	private int mVsWidth = 0;
	private int mVsHeight = 0;
	private Runnable videoFatalRunnable = new Runnable() {

		@Override
		public void run() {
			
			// The fallback applies only to live TV channels. Decoder modes 1 and 2 are switched to
			// mode 0 and the user is told. Mode 0 is left as it is.
			if (mIsLiving && mIsTvChannel) {
				int videoCodecType = mDataContainer.getVideoCodecMode(PlaybackActivity.this);
				
				if (2 == videoCodecType || 1 == videoCodecType) {
					Log.w(TAG, "[videoFatalRunnable] No video frame "
							+ "come out from HW video decoder, maybe not "
							+ "support, swith to SW decoder");
					switchVideCodecMode(0);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this);
					Dialog notifyDlg = builder.create();
					if (notifyDlg != null) {
						notifyDlg.show();
						notifyDlg.getWindow().setContentView(R.layout.pop_message);

						TextView textview1 = (TextView) notifyDlg.getWindow().findViewById(R.id.title);
						if (textview1 != null) {
							textview1.setText(DataContainer.getResString(PlaybackActivity.this, R.string.str_pb_preferred_decoder));
						}
					}					
				}
				
			}
		}
	};

	/**
	 * These are declared volatile so that writes from other threads are visible to the runnable
	 * reading them.
	 */
	private volatile Boolean mIsTvChannel = false;
	private volatile Boolean mVideoFrameReceived = false;

	private String[] arrMode = new String[] {
            "Stereo",
            "Left",
            "Right",
    };
	
	public AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String spinParmName = (String)parent.getAdapter().getItem(position);
			Log.i(TAG, String.format("[Spinner:#%x] selected item: %s(index:%d)", parent.getId(), spinParmName, position));
			switch (parent.getId()) {
				case R.id.spinSubTrack: {
					// Spinner position 0 is the "off" entry, so the other positions are shifted
					// down by one, e.g. position 3 selects track 2.
					if (position == 0) {
						disableSubtitle();
					} else {
						enableSubtitle(position - 1);
					}
					} break;
					
				case R.id.spinSubFontSize:
					CiplError result = mCiplSession.setString("subtitlefontsize", spinParmName);
					Log.i(TAG, String.format("set subtitlefontsize to <%s>, ret: %s", spinParmName, result.errname()));
					break;
					
				case R.id.spinSubFontStyle:
					result = mCiplSession.setString("subtitlefontstyle", spinParmName);
					Log.i(TAG, String.format("set subtitlefontstyle to <%s>, ret: %s", spinParmName, result.errname()));
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.i(TAG, "[Spinner] onNothingSelected");
		}

	};
	
	public View.OnClickListener mSubtitleColorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strId = v.getResources().getResourceEntryName(v.getId());
			
			Log.i(TAG, "clicked: " + strId);
			int color = 0;
			
			switch (v.getId()) {
				case R.id.rlFontColor: {
					String sColor = mCiplSession.getString("subtitlefontcolor");
					if (sColor != null) {
						color = DataContainer.parseColorStringFromSDK(sColor);
					}
					} break;
					
				case R.id.rlWindowColor: {
					String sColor = mCiplSession.getString("subtitlewindowcolor");
					if (sColor != null) {
						color = DataContainer.parseColorStringFromSDK(sColor);
					}
					} break;
					
				case R.id.rlBackgroundColor: {
					String sColor = mCiplSession.getString("subtitlebackgroundcolor");
					if (sColor != null) {
						color = DataContainer.parseColorStringFromSDK(sColor);
					}
					} break;
			}
			
			CiColorPickerDlg dlg = new CiColorPickerDlg(PlaybackActivity.this, mSelectedColorChangeListener, color, v);
			dlg.show();
		}
		
	};
	
	CiColorPickerDlg.OnSelectedColorChangedListener mSelectedColorChangeListener = new CiColorPickerDlg.OnSelectedColorChangedListener() {

		@Override
		public void colorChanged(View view, int color) {
			String strId = view.getResources().getResourceEntryName(view.getId());
			
			Log.i(TAG, String.format("colorChanged --- view:%s, color:#%x", strId, color));
			switch (view.getId()) {
				case R.id.rlFontColor: {
					String sColor = DataContainer.generateSDKColorString(color);
					mCiplSession.setString("subtitlefontcolor", sColor);
					
					View ivFontColor = mSubtitleDialog.getWindow().findViewById(R.id.ivFontColor);
					ivFontColor.setBackgroundColor(color);
					}
					break;
					
				case R.id.rlWindowColor: {
					String sColor = DataContainer.generateSDKColorString(color);
					mCiplSession.setString("subtitlewindowcolor", sColor);
					
					View ivWindowColor = mSubtitleDialog.getWindow().findViewById(R.id.ivWindowColor);
					ivWindowColor.setBackgroundColor(color);
				}
				break;
					
				case R.id.rlBackgroundColor: {
					String sColor = DataContainer.generateSDKColorString(color);
					mCiplSession.setString("subtitlebackgroundcolor", sColor);
					
					View ivBackgroundColor = mSubtitleDialog.getWindow().findViewById(R.id.ivBackgroundColor);
					ivBackgroundColor.setBackgroundColor(color);
				}
				break;
			}
		}
	};
	
	private int mSeekTarget = -1;
	
	private DataContainer.RecordFileInfo mRecordingFile = null;

	CiplContainer.CiplSessionItem.RecordTSTNListener mRecordTsAndTnListener = new CiplContainer.CiplSessionItem.RecordTSTNListener() {

		@Override
		public void onTNFileSaveEnd(String thumbnailPath) {
			// A thumbnail is attached only while a recording file with a path is open. Otherwise
			// it is ignored.
			if (thumbnailPath != null && mRecordingFile != null
					&& mRecordingFile.filePath != null && thumbnailPath.contains(".bmp")) {
				mRecordingFile.thumbnailPath = thumbnailPath;
			}
		}

		@Override
		public void onCreateNewTSFile(String filePath) {
			// SDK recording callbacks only post messages, and the handler does the UI and file
			// work.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 22;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onMRE_NoDiskSpace(String filePath) {
			Message msg = new Message();
			msg.what = 23;
			msg.obj = filePath;
			
			Bundle bundle = new Bundle();
			bundle.clear();
			// nType 0 marks the disk-full stop and carries the file path. nType 1, sent below,
			// marks the file-limit stop with an empty path.
			bundle.putInt("nType", 0);
			bundle.putString("path", filePath);
			msg.setData(bundle);
			
			if (mHandler != null) {
				mHandler.sendMessageDelayed(msg, 0);
			}
		}

		@Override
		public void onMRE_OutOfFileLmt() {
			Message msg = new Message();
			msg.what = 23;
			
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putInt("nType", 1);
			bundle.putString("path", "");
			msg.setData(bundle);
			
			if (mHandler != null) {
				mHandler.sendMessageDelayed(msg, 0);
			}
		}

		@Override
		public void onMRE_FileFinished() {
		}
	};
	
	private Toast mToast = null;
	
	BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Screen-on and resume events are ignored. Screen-off and background events show the
			// play popup only when background playback is disabled.
			if (action.equals(Intent.ACTION_SCREEN_ON)
					|| action.equals("com.soldalio.resumefrombackground")) {
				// nothing to do here
			} else if (action.equals(Intent.ACTION_SCREEN_OFF) 
					|| action.equals("com.soldalio.enterbackground")) {							
				if (!CustomerConfig.enableBackgroundPlayback()) {
					showPlayBtnPopup();
				}
			} else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// If the extras are missing, the level defaults to 0 and the scale to 100.
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// The level is scaled to a whole percentage with integer division, e.g. level 45
				// of scale 50 gives 90, and 1 of 3 gives 33.
				int percentage = (current*100)/total;
				
				boolean bCharging = isBatteryCharging(intent);
				
				setBatteryPercent(percentage, bCharging);
				
				mCurBatteryPercent = percentage;
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				boolean bCharging = isBatteryCharging(intent);
				// On power connect and disconnect the last computed percentage is reused, and only
				// the charging flag changes.
				setBatteryPercent(mCurBatteryPercent, bCharging);
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				boolean bCharging = isBatteryCharging(intent);
				setBatteryPercent(mCurBatteryPercent, bCharging);
			} else if (action.equals("com.android.music.musicservicecommand")) {
				String cmd = intent.getStringExtra("command");  
				if (cmd != null && (cmd.equals("stop") || cmd.equals("pause"))) {
					// Stop or pause from a music service is honoured only while playing in the
					// background, that is when background playback is enabled and the activity is
					// not running.
					if (CustomerConfig.enableBackgroundPlayback()
						&& mIsActivityRun == false) {
						responseOnPause();
					}
				}
			} else if (action.equals("com.soldalio.action.changechannel")) {
				int nChIdx = intent.getIntExtra("index", -1);
				// The broadcast index is one-based and is converted to the zero-based list
				// position. A missing extra defaults to -1 and is passed on as -2.
				nChIdx -= 1;
				playServiceByIndex(nChIdx);
			} else if (action.equals("com.soldalio.action.channelup")) {
				doChannelUp();
			} else if (action.equals("com.soldalio.action.channeldown")) {
				doChannelDown();
			} else if (action.equals("com.soldalio.action.showchannellist")) {
				mPbControl.showChannelList();
			} else if (action.equals("com.soldalio.action.showvideo")) {
				boolean bShow = intent.getBooleanExtra("show", false);
				showVideo(bShow);
			} else if (action.equals("com.soldalio.action.autoscan")) {
				startAutoScan();
			}
		}
	};

	private SurfaceView mGingaDisplay = null;
	private SurfaceHolder mGingaDisplaySurfaceHolder = null;
	private RelativeLayout mGingaContainer = null;
	
	private boolean mIsGingaRunning = false;
	private boolean mCheckSurfaceChange = true;
	
	private int mKeyChNo = 0;
	private final int KEY_INTERVAL = 2000;
	
	Toast mChannelInfoToast = null;
}
