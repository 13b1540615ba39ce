/*
 * Plays either a local file or a live TV service onto a SurfaceView through one CIPL session, and
 * adds recording, channel switching, subtitles, a Ginga interactive layer and CBTV pages on top.
 * onCreate takes the mode from the intent and binds the session and its listeners. It then polls
 * through mHandler until the surface reports a change, opens the file or prepares the live
 * service, and starts playback from message 10. Engine callbacks are mostly turned into mHandler
 * messages, so view updates run on the main thread in the order they were posted. mPlayState,
 * mIsLiving, mCurrServicePos and mResumeData are shared by the listeners, lifecycle methods and
 * handler cases, and the pause and resume paths rely on them staying consistent.
 */
package com.soldalio.dtv.player;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.ciiabutil.CiIabActivity;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Full-screen player for local files, recorded TV files and live TV, played through the CIPL
 * session. It receives subtitle, scan, programme, parental and DSM-CC events from the session and
 * turns them into handler messages. It also records live TV, switches channels, runs the Ginga
 * interactive layer and builds the option dialogs for audio stream, audio channel, subtitle,
 * video decoder and battery.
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
	/**
	 * Seconds the CBTV web view stays visible. showCBTVView sets it, and handler case 46
	 * multiplies it by 1000 to schedule the hide (message 47).
	 */
	private int cbtvET;
	/**
	 * file: URI of the CBTV page that handler case 46 loads. showCBTVView builds it only from a
	 * path it has checked stays under its base folder.
	 */
	private String cbtvURL;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Source kinds for mCurMediaSourceType. Any kind other than the local-file one makes
	 * doStartPlayFile select a service before it calls play.
	 */
	private final int MEDIA_SOURCE_LOCALFILE = 0;
	private final int MEDIA_SOURCE_TVFILE = 1;
	private final int MEDIA_SOURCE_TVLIVING = 2;

	private int mCurMediaSourceType = MEDIA_SOURCE_LOCALFILE;
	// true when playing live TV
	private boolean mIsLiving = false;// living
	/**
	 * Refreshed from the engine's nservice value in doPrepareTVLiving, doStartPlayFile and message
	 * 18. playServiceByIndex and the live fling handler refuse to switch while it is zero or less.
	 */
	private int mServiceCnt = 0;// service count of channel list.
	/**
	 * Index into the list returned by loadDataPctv(104), not an engine service number;
	 * getCurrentChannelId maps it to the id the engine selects.
	 */
	private int mCurrServicePos = 0;// current playing position of channel
									// list
	private boolean mServiceInfoUpdated = false;

	/**
	 * Main surface lifecycle: 0 none or destroyed, 1 created, 2 changed and ready. Opening,
	 * preparing and resuming poll until it is 2, while message 10 only refuses to play when it is
	 * 0.
	 */
	private int mSurfaceState = 0;

	/**
	 * Created only in live mode; message 18 and doUpdataFinished refresh it when channel data
	 * changes.
	 */
	private ChannelListAdapter mChannelListAdapter;
	private ListView mChannelListView;

	/**
	 * Shared by both subtitle dialogs. The colour picker callback finds the colour swatches
	 * through this dialog's window, so it must refer to the dialog currently shown.
	 */
	AlertDialog mSubtitleDialog;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	/**
	 * Non-null while a channel-info refresh task runs. Message 19 and mRefreshChanListRunable
	 * start one only when it is null, and doUpdataFinished resets it, so at most one task runs at
	 * a time.
	 */
	private UpdataCurrentEnvInfo mUpdata;

	// Gesture
	private GestureDetector mGestureDetector = null;

	/**
	 * Wraps the subtitle views; refreshSubtitleContainer sizes and centres it so the subtitle
	 * bitmap fits inside the video area.
	 */
	private View mSubTitleContainer = null;

	/**
	 * Shows bitmap subtitles built from ARGB pixel arrays in message 14; cleared on resume, close,
	 * subtitle toggles and clear events.
	 */
	private ImageView mSubTitleTvc = null;
	private ImageView mRadioView = null;
	/**
	 * Shows text subtitles delivered by message 16.
	 */
	private TextView mSubTitleMpl = null;
	private String mMPLSubtitleFile = null;
	/**
	 * Source display ratio as width over height, parsed from item 5 of the engine's video info in
	 * message 17. A value of 0 means unknown: layoutSurfaceOfHor then returns without changing the
	 * layout and SaveRecordedFile falls back to 1.6.
	 */
	private float mVideoSrcRatio = 0;

	// INDICATOR for isRecording (是否在录像)
	private boolean mIsRecording = false;// Recoding is working.
	private TextView mPromptTv = null;

	/**
	 * Control bar that owns the on-screen buttons; many paths use it without a null check once
	 * initUI has run.
	 */
	private PlaybackControl mPbControl = null;

	private boolean mIsActivityRun = false;// flag:the activity is running, i.e. between onResume() and onPause()

	
	/**
	 * Set once freeResource has run, so exitActivity followed by onDestroy releases the session
	 * only once.
	 */
	private boolean mIsFree = false;

	/**
	 * Full-screen popup shown when the screen turns off or the app goes to background; while it
	 * shows, onResume, onPause and onInitEnd leave playback alone.
	 */
	private PopupWindow mPlayBtnPopup = null;
	private RelativeLayout mPlayBtnPopupLayout = null;

	private ImageView mRecAnim = null; // 录像时闪烁的红灯
	private Thread mRecTimeDisThread = null; // 录像时间线程
	private TextView mDisplayRecTime = null; // 显示录像时间
	private String mStrRecTime = ""; // 录像时间串
    private Date mStartRecTime; // 开始录像时间

	/**
	 * Holds the bright screen wake lock between onResume and onPause.
	 */
	private ComUtility mComUtility = new ComUtility();

	private RelativeLayout mSignalStatusContainerView = null;
	private TextView mSignalStatusTextView = null;
	private RelativeLayout mNoSignalContainer = null;
	private TextView mNoSignal = null;
	/**
	 * Created lazily by showChannelInfo and filled only for DVB-T and DVB-T2 tuner types.
	 */
	private ServiceInformationPop mServiceInfoPop = null;

	/**
	 * Set when onCreate finishes early on lost memory, so onDestroy skips freeResource for an
	 * activity whose views and session were never set up.
	 */
	private boolean mIsFinishInOnCreate = false;

	/**
	 * Reused layout params for the video surface. layoutSurfaceOfHor rewrites them for the display
	 * mode and message 31 nudges them by a pixel.
	 */
	private RelativeLayout.LayoutParams mSurfaceViewParam = null;
	/**
	 * Direction of the next message 31 nudge: true shrinks by one pixel and false grows back, so
	 * two nudges restore the original size. layoutSurfaceOfHor resets it to true.
	 */
	private boolean mRefreshSurfaceView = true;

	/**
	 * Current root view size, updated by the global layout listener in onCreate; all surface
	 * layout maths starts from these two values.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Size of the last subtitle bitmap. Message 14 re-fits the container when it changes, and a 0
	 * in either makes refreshSubtitleContainer leave the layout alone.
	 */
	private int mSubtitleWidth = 0; // 字幕的宽度值
	private int mSubtitleHeight = 0; // 字幕的高度值

	/**
	 * uptimeMillis when doStartPlayFile last started playback; onSignalChanged holds back
	 * weak-signal reports during the first 8 seconds after it.
	 */
	private long mStartPlayTick = 0;

	/**
	 * Last percentage from ACTION_BATTERY_CHANGED, reused when only the charger state changes.
	 */
	private int mCurBatteryPercent = 0;

	/**
	 * State saved by responseOnPause and consumed by responseResumePlaying: whether a resume is
	 * pending, a position slot, and the mPlayState value at pause time.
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

		/**
		 * Resets to no resume pending, position 0 and previous state 2, the file "no file open or
		 * stopped" value of mPlayState.
		 */
		public void clearResumeData() {
			bResumePlay = false;
			nResumePosition = 0;
			nPrevplayStatus = 2;
		}
	}

	/**
	 * A transient focus loss mutes, regaining focus reapplies the control bar's stored mute
	 * status, and a permanent loss runs responseOnPause as if the activity were paused.
	 */
	AudioManager.OnAudioFocusChangeListener mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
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

	// Resume
	private ResumeStatusData mResumeData = new ResumeStatusData(false, 0, 2);

	/**
	 * Read by responseOnPause; while true, pausing leaves the session playing instead of stopping
	 * or pausing it.
	 */
	private Boolean mShouldPlayBackground = false;
	/**
	 * -1 before anything is opened. Files: 2 no file open or stopped, 0 playing, 1 paused. Live TV:
	 * 3 playing, 4 prepared or stopped.
	 */
	private int mPlayState = -1;

	/**
	 * Minimum horizontal travel in pixels between the down and up points for a fling to count as a
	 * swipe in onFling2SwitchChannel.
	 */
	private final int HORIZONTAL_FLING_THRESHOLD = 50;

	/**
	 * Down and scroll go to the control bar, a horizontal fling may switch channel, a single tap
	 * toggles the control bar, and a long press shows codec details in debug mode; show-press does
	 * nothing.
	 */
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
			// Debug only: builds one toast from the current service row and from the video and
			// audio info strings. Both info strings are split on U+001A and read by position, so
			// the fields printed depend on the engine keeping that order.
			if (mDataContainer.isDebugMode(PlaybackActivity.this)) {
				Log.i(TAG, String.format("show channel info --- session: %s",
						mCiplSession.getString("origin")));

				StringBuilder info = new StringBuilder();

				int nService = mCiplSession
						.getValue("cservice");
				// Items 7 and 1 of the service row are printed together as the heading; the debug
				// fling switch labels services with the same pair.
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
					// The format and additional fields are printed only when non-empty; the
					// remaining fields are printed even when empty.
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

			// Each single tap flips the bar between shown and hidden; returning false leaves the
			// event unconsumed.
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

			// The restriction check runs after the hide timer restarts, so a restricted user keeps
			// the bar up but the display mode does not change.
			if (checkFunctionRestrict()) {
				return;
			}

			// Cycles the display mode stored under aspect_ratio_mode: from 1 it goes to 2 when
			// CustomerConfig.getDiplayMode() is 0 and to 0 otherwise, and from 0 or 2 it goes back
			// to 1. The button image follows, and layoutSurfaceOfHor applies the new mode at once.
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

			// The info popup is only shown while live TV is playing (state 3).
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
			// Files use the button as play/pause: state 2 reopens the file, 1 resumes to 0, and 0
			// pauses to 1, with the icon updated to match.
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
				// In live mode the same button records, so it does nothing unless the service is
				// playing.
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

	/**
	 * Each setup entry listener restarts the hide timer and closes the setup pop menu before
	 * opening its dialog.
	 */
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
			// Debug mode gets the spinner dialog with font and colour options; otherwise the plain
			// track list is shown.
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
			
			// Flips the favourite flag stored for the current channel URL and sets the icon to the
			// new state; for file playback the URL is null.
			String origin = getCurrentChannelUrl();
			boolean bIsFavoriteChannel = common.isFavoriteChannel(getApplicationContext(), origin);
			if (bIsFavoriteChannel) {
				mPbControl.setViewBackground(R.id.favorite_icon, R.drawable.favorite_unchecked);
			} else {
				mPbControl.setViewBackground(R.id.favorite_icon, R.drawable.favorite_checked);
			}
			
			common.saveFavoriteFlag(getApplicationContext(), origin, !bIsFavoriteChannel);
		}
	};
	
	/**
	 * Position last clicked in the channel list, or -1. The list's selection listener uses it once
	 * to put back the highlight when the list jumps to row 0, then resets it.
	 */
	int mChannelSelection = -1;
	
	AdapterView.OnItemClickListener mLivingListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "[mLivingListItemListener.onItemClick] position:" + position
					+ ", arg3:" + id);

			// playServiceByIndex runs before the position is recorded and ignores a click on the
			// channel already playing.
			playServiceByIndex(position);
			mChannelSelection = position;
		}
	};

	ChannelListAdapter.ChannelItemClick mLivingListItemListenEx = new ChannelListAdapter.ChannelItemClick() {

		@Override
		public void onChannelItemClickAndUpdate(View view, int position) {
			// Row styling: the current channel gets the "current" background and other rows the
			// selector, with left-aligned variants when the list sits on the left.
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
	 * Dispatcher for every message code this activity posts, from 4 to 47, running on the thread
	 * that created the activity. freeResource removes only codes 1 to 47, so a higher code would
	 * survive exit.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// wait until the surface is ready before preparing TV living
				mHandler.removeMessages(4);
				// Re-posts itself every 100 ms until surfaceChanged has set state 2, then prepares
				// live TV. Removing first keeps at most one poll queued.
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
				// Same 100 ms surface poll as message 4, ending in doOpenMultiFile.
				if (mSurfaceState != 2) {
					mHandler.sendEmptyMessageDelayed(9, 100);
				} else {
					doOpenMultiFile();
				}
				break;

			case 10:
				// Starts playback once the surface exists (state 1 or 2); with state 0 the request
				// is dropped and only logged.
				if (mSurfaceState != 0) {
					doStartPlayFile();
				} else {
					Log.d(TAG, "cannot call doStartPlayFile() when surface deleted!");
				}
				break;

			case 11:
				// Resume after a pause; responseResumePlaying re-posts this code itself while the
				// surface is not ready.
				responseResumePlaying();
				break;

			case 12: {
				String strength = (String) msg.obj;
				// The level arrives as a decimal string from onSignalChanged. A level of 0 shows
				// the no-signal window and any other value hides it.
				int nSignalstrength = Integer.parseInt(strength);
				
				notifyDTVSignalQuality(nSignalstrength);
				
				if (mPbControl != null) {
					try {
						mPbControl.setLivingSingle(nSignalstrength);
						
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

				// arg1 and arg2 carry the bitmap size; a size change re-fits the subtitle
				// container before the new bitmap is drawn.
				int tvc_width = msg.arg1;
				int tvc_height = msg.arg2;

				if (mSubtitleWidth != tvc_width || mSubtitleHeight != tvc_height) {
					mSubtitleWidth = tvc_width;
					mSubtitleHeight = tvc_height;

					refreshSubtitleContainer();
				}

				int[] data = (int[]) msg.obj;
				// A null array or a zero size clears the shown bitmap instead of drawing.
				if (data == null || tvc_width == 0 || tvc_height == 0) {
					Log.d(TAG, "TVC subtitle is null");
					mSubTitleTvc.setImageBitmap(null);
					break;
				}
				Log.d(TAG, "TVC subtitle --> [width:" + tvc_width + "],[height:"
						+ tvc_height + "]" + updataCnt++);
				// The array must hold exactly width times height ARGB pixels, e.g. 720 x 576 needs
				// 414720 values; any other length leaves the previous bitmap on screen.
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
				// The engine text (null) counts as empty. When both braces are present everything
				// up to and including the first } is dropped, so {x}Hello shows Hello.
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
				// Needs non-empty video info and a size from onVideoSizeChanged; an
				// onVideoInfoReady call while mVsWidth is still 0 returns here.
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
				// The surface buffer takes the stream's pixel size, while the view's on-screen
				// size is set separately by layoutSurfaceOfHor through message 13.
				mSurfaceHolder.setFixedSize(mVsWidth, mVsHeight);
			
				// Item 5 of the U+001A-separated video info is the display ratio; an unparsable
				// value keeps the previous mVideoSrcRatio.
				String sourceRatio = cb.getItem(5, 0);
				if (sourceRatio != null) {
					try {
						mVideoSrcRatio = Float.parseFloat(sourceRatio);						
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
				// The scan result is stored under the TV cache path, then the channel count is
				// saved to preferences and to mServiceCnt, and the list adapter reloaded.
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				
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
				
				// Debounces the title update: service-info or programme updates within one second
				// collapse into a single message 19.
				if (mHandler.hasMessages(19)) {
					mHandler.removeMessages(19);
				}
				mHandler.sendEmptyMessageDelayed(19, 1000);
			}
				break;

			case 19:
				Log.i(TAG, "PMSG_UPDATE_CHANNEL_TITLE");
				
				// Reassigns list ids from the refreshed channel list and refreshes the title, then
				// starts a background refresh of names and events unless one is already running.
				mDataContainer.updateChanListId(mDataContainer.loadDataPctv(104));
				updateCurPlayingChanTitleInfo();

				if (mUpdata == null) {
					mUpdata = new UpdataCurrentEnvInfo(PlaybackActivity.this);
					mUpdata.setListener(PlaybackActivity.this);
					mUpdata.execute();
				}
				break;

			case 20:
				// Cancels a pending prompt-clear so the not-supported text stays, hides the video
				// and closes the file.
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
				// End of stream: file playback leaves the activity, while live TV calls play again
				// on the same session.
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
	
				// Recording rolls over to a new file: the previous file's info is saved first,
				// then a new record is opened for the path with the present programme's title as
				// description, or the service name when there is no programme row.
				SaveRecordedFile();
				String filepath = (String) msg.obj;
				mRecordingFile = new DataContainer.RecordFileInfo();
				mRecordingFile.filePath = filepath;
				mRecordingFile.startTime = System.currentTimeMillis();
				CSplitBlob service = mCiplSession.show("programpresent " + getCurrentChannelId());
				if (service != null && service.getNumberRows() != 0) {
					mRecordingFile.description = service.getItem(0, 0);
				} else {
					service = mCiplSession.show("service " + getCurrentChannelId());
					if (service != null && service.getNumberRows() != 0) {
						mRecordingFile.description = service.getItem(0, 1);
					}
				}

				// Requests a thumbnail; the engine later reports the .bmp path through
				// onTNFileSaveEnd, which attaches it to mRecordingFile.
				mCiplSession.snapshot("bmp", mDataContainer.getTNCacheDir(true));
				Log.i(TAG, "create new recordingfile and send cmd snapshot");
			}
				break;

			case 23: {
				// recording stopped by the SDK
				if (mCiplSession == null) {
					break;
				}
				// Acts only while live TV plays and a recording is running; otherwise the stop
				// notice is ignored.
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

					// nType 0 comes from onMRE_NoDiskSpace with the file path and 1 from
					// onMRE_OutOfFileLmt with an empty path. For 0 the save-location text and the
					// save happen only when a path was given; for 1 they always happen.
					if (nType == 0) {
						Log.i(TAG, "record stopped by sdk(REC_STOP_NODISKSPACE)");

						String path = data.getString("path");

						String str = DataContainer.getResString(PlaybackActivity.this,
								R.string.str_nofreespace);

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
				
				// The saved subtitle setting wins over the engine's track: it is clamped to the
				// last track, e.g. setting 5 with 3 tracks gives 2, and a stored -1 turns
				// subtitles off. The engine's csubtitle only has to be non-null for this to run.
				if (tracks > 0) {
					int nSubSettings = DataContainer.getSubtitleSetting(PlaybackActivity.this);
					if (nSubSettings >= tracks) {
						nSubSettings = tracks - 1;
					}
					Integer curTrack = mCiplSession
							.getValue("csubtitle");
					if (curTrack != null) {
						Log.i(TAG, "get csubtitle:" + curTrack);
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
				// One password dialog at a time; mParentControlDlg stays set until message 26 or
				// 33 or doStartPlayFile clears it.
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
								// A match lifts the block in the engine and sets the unblock flag,
								// which responseResumePlaying later uses to reapply the settings
								// and clear the flag; a mismatch goes to message 33, whose error
								// prompt posts 25 again when cancelled.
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
					mParentControlDlg.dismiss();
				}
				mParentControlDlg = null;
			}
			break;
			case 27: {
				// tuner device failed to initialize
				Bundle data = msg.getData();
				// Shows the tuner failure toast only for a session the container marks as a live
				// tuner and only when the customer config enables the message.
				String session_name = data.getString("session_name");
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
				String sStatus = (String) msg.obj;
				// The status may carry two parts joined by ||: the first, with ; turned into line
				// breaks, goes to the signal status box, and the second is the key list read by
				// updateModulatorInfoDVBT2.
				String[] arrStatus = sStatus.split("\\|\\|");
				
				if (arrStatus.length > 0) {
					sStatus = arrStatus[0].replace(';', '\n');
					updateSignalStatus(sStatus);
				}
				
				if (arrStatus.length > 1) {
					updateModulatorInfoDVBT2(arrStatus[1]);
				}
			}
				break;
			case 29:
				// Tuner timeout recovery for live TV: stop, then run message 10 again after 100 ms
				// to select and play the same service.
				if (mCiplSession != null && mIsLiving) {
					
					Log.i(TAG, "[Process Timeout]Session Stop");
					
					mCiplSession.stop();
					
					Log.i(TAG, "[Process Timeout]Restore Service");
					
					Message restartMsg = new Message();
					restartMsg.what = 10;
					
					Bundle bundle = new Bundle();
					bundle.clear();
					bundle.putBoolean("ShowControlBar", false);
					
					restartMsg.setData(bundle);
					
					mHandler.sendMessageDelayed(restartMsg, 100);
				}
				break;
			case 30: {
				// Broadcasts the app-wide exit action; doStartPlayFile schedules this code in
				// factory testing mode after the configured duration.
				Intent intent = new Intent("com.soldalio.exitapp");
				sendBroadcast(intent);
			}
				break;
			case 31: {
				// nudge the surface view by one pixel to force a relayout
				if (mRefreshSurfaceView) {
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
				
				// The flag flips after each nudge, so shrink and grow alternate and every second
				// nudge restores the layout; setting the params again forces a new layout pass.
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
					// Restores a file position saved by switchVideCodecMode; -1 marks nothing
					// pending, and a saved position of 0 is not re-applied because only values
					// above 0 pass.
					mCiplSession.setValue("position", mSeekTarget);
					mSeekTarget = -1;
				}
			}
				break;
			case 33: {
				// wrong parental password
				if (mParentControlDlg != null) {
					mParentControlDlg.dismiss();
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
				// Only onBatteryStatusChanged posts this code, with arg1 2; setBatteryPercent
				// calls the control bar directly with 1. These are the values the battery dialog
				// stores for tuner and host.
				int percentCharged = msg.arg1;
	
				mPbControl.setBatteryDisplay(status, percentCharged);
			}
				break;
			case 35: {
				if (mPbControl != null) {
					// Re-enables recording after the first audio or video frame; doStartPlayFile
					// disables it at each live start.
					mPbControl.setRecordButtonEnable(true);
				}
			}
				break;
			case 36:
				// Retry scheduled by gainAudioFocus after a refused focus request.
				gainAudioFocus();
				break;
			case 37: {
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
				// The rectangle comes from a Ginga resize event and replaces the surface layout
				// until the Ginga application stops.
				int x = data.getInt("x");
				int y = data.getInt("y");
				
				int w = data.getInt("w");
				int h = data.getInt("h");
				
				doVideoResize(x, y, w, h);
			}
			break;
			case 40: {
				// arg1 0 means the Ginga application stopped; any other value shows the Ginga
				// display.
				int state = msg.arg1;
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
				// Fires 2 seconds after the last digit unless another digit or OK arrives first.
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
				
				if (data == null || mChannelListView == null) {
					break;
				}
				// Puts back the list selection that the list moved to row 0 after a click.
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
				// Loads the CBTV page over the video with a transparent background and JavaScript
				// on, then schedules message 47 to hide it after cbtvET seconds, e.g. 5 gives 5000
				// ms.
				WebView webView = (WebView)findViewById(R.id.cbtvView);
				if (webView != null) {
					webView.setBackgroundColor(0x00000000);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.clearView();
					webView.loadUrl(cbtvURL);
					webView.setVisibility(View.VISIBLE);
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
	
	/**
	 * Open parental password dialog, or null; checked so repeated block events open only one.
	 */
	AlertDialog mParentControlDlg = null;

	/**
	 * Counter appended to subtitle log lines.
	 */
	private int updataCnt = 0;

	/**
	 * Same guarded start of the refresh task as in message 19.
	 */
	private Runnable mRefreshChanListRunable = new Runnable() {

		@Override
		public void run() {
			if (mUpdata == null) {
				mUpdata = new UpdataCurrentEnvInfo(PlaybackActivity.this);
				mUpdata.setListener(PlaybackActivity.this);
				mUpdata.execute();
			}
		}

	};

	/**
	 * Stream size from onVideoSizeChanged; both must be non-zero for message 17 to size the
	 * surface, and doStartPlayFile resets them to 0 at each start.
	 */
	private int mVsWidth = 0; // videostream width
	private int mVsHeight = 0; // videostream height
	/**
	 * Watchdog posted by onFirstAudioFrame. If 3 seconds later a TV service still has no video
	 * frame and the decoder mode is 1 or 2, it switches to mode 0, the entry labelled as the
	 * software decoder in the decoder dialog, and shows a notice titled with the preferred decoder
	 * string.
	 */
	private Runnable videoFatalRunnable = new Runnable() {

		@Override
		public void run() {
			
			if (mIsLiving && mIsTvChannel && !mVideoFrameReceived) {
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

						TextView titleView = (TextView) notifyDlg.getWindow().findViewById(R.id.title);
						if (titleView != null) {
							titleView.setText(DataContainer.getResString(PlaybackActivity.this, R.string.str_pb_preferred_decoder));
						}
					}					
				}
				
			}
		}
	};

	/**
	 * Reset at each start by doStartPlayFile: the TV flag is true only for a "Digital TV" service,
	 * and the frame flag becomes true on the first video frame. The watchdog acts only while the
	 * first is true and the second false.
	 */
	private volatile Boolean mIsTvChannel = false;
	private volatile Boolean mVideoFrameReceived = false;

	/**
	 * Engine audiomode values in the order of the channel dialog entries, so dual maps to Stereo,
	 * main to Left and sub to Right.
	 */
	private String[] arrMode = new String[] {
            "Stereo",
            "Left",
            "Right",
    };
	
	/**
	 * Serves the three debug subtitle spinners. Track position 0 is Off and position n selects
	 * track n - 1; the font spinners send the chosen text straight to the engine and log the
	 * result.
	 */
	public AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String spinParmName = (String)parent.getAdapter().getItem(position);
			Log.i(TAG, String.format("[Spinner:#%x] selected item: %s(index:%d)", parent.getId(), spinParmName, position));
			switch (parent.getId()) {
				case R.id.spinSubTrack: {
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
	
	/**
	 * Opens a colour picker seeded with the engine's current colour for the clicked row, or 0 when
	 * the engine returns null; the pick comes back through mSelectedColorChangeListener with the
	 * same view.
	 */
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
	
	/**
	 * Writes the picked colour to the engine as an SDK colour string and repaints that row's
	 * swatch in mSubtitleDialog.
	 */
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
	
	/**
	 * File position to restore after a restart, or -1; set by switchVideCodecMode and consumed by
	 * message 32.
	 */
	private int mSeekTarget = -1;
	
	/**
	 * Info for the recording file being written, or null. Message 22 creates it and
	 * SaveRecordedFile clears it, so each file is saved at most once.
	 */
	private DataContainer.RecordFileInfo mRecordingFile = null;

	// 录像文件信息的回调
	CiplContainer.CiplSessionItem.RecordTSTNListener mRecordTsAndTnListener = new CiplContainer.CiplSessionItem.RecordTSTNListener() {

		@Override
		public void onTNFileSaveEnd(String thumbnailPath) {
			// Keeps only a .bmp path, and only while a recording file with a path is open.
			if (thumbnailPath != null && mRecordingFile != null
					&& mRecordingFile.filePath != null && thumbnailPath.contains(".bmp")) {
				mRecordingFile.thumbnailPath = thumbnailPath;
			}
		}

		@Override
		public void onCreateNewTSFile(String filePath) {
			if (mHandler != null) {
				// Passes the new file path to message 22, so the file bookkeeping runs on the
				// handler's thread.
				Message msg = new Message();
				msg.what = 22;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onMRE_NoDiskSpace(String filePath) {
			// Reports a disk-full stop as message 23 with nType 0 and the file path.
			Message msg = new Message();
			msg.what = 23;
			msg.obj = filePath;
			
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putInt("nType", 0);
			bundle.putString("path", filePath);
			msg.setData(bundle);
			
			if (mHandler != null) {
				mHandler.sendMessageDelayed(msg, 0);
			}
		}

		@Override
		public void onMRE_OutOfFileLmt() {
			// Reports a file-limit stop as message 23 with nType 1 and an empty path.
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
	
	/**
	 * Handles screen, background, battery, music-command and remote channel actions registered in
	 * onCreate; screen-on and resume-from-background do nothing.
	 */
	BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_SCREEN_ON)
					|| action.equals("com.soldalio.resumefrombackground")) {
				// nothing to do here
			} else if (action.equals(Intent.ACTION_SCREEN_OFF) 
					|| action.equals("com.soldalio.enterbackground")) {							
				// Without background playback, screen-off or a background event pauses playback
				// and shows the play button popup.
				if (!CustomerConfig.enableBackgroundPlayback()) {
					showPlayBtnPopup();
				}
			} else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Scales the level to a percentage, e.g. level 45 with scale 50 gives 90; the
				// scale defaults to 100 when the extra is absent.
				int percentage = (current*100)/total;
				
				boolean bCharging = isBatteryCharging(intent);
				
				setBatteryPercent(percentage, bCharging);
				
				mCurBatteryPercent = percentage;
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				// Charger events reuse the last known percentage and only update the charging
				// state.
				boolean bCharging = isBatteryCharging(intent);
				setBatteryPercent(mCurBatteryPercent, bCharging);
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				boolean bCharging = isBatteryCharging(intent);
				setBatteryPercent(mCurBatteryPercent, bCharging);
			} else if (action.equals("com.android.music.musicservicecommand")) {
				String cmd = intent.getStringExtra("command");  
				// A stop or pause command pauses playback only when background playback is on and
				// the activity is not between onResume and onPause.
				if (cmd != null && (cmd.equals("stop") || cmd.equals("pause"))) {
					if (CustomerConfig.enableBackgroundPlayback()
						&& mIsActivityRun == false) {
						responseOnPause();
					}
				}
			} else if (action.equals("com.soldalio.action.changechannel")) {
				// The index extra is 1-based, so index 3 plays list position 2; a missing extra
				// gives -2, which playServiceByIndex turns into position 0.
				int nChIdx = intent.getIntExtra("index", -1);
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

	/**
	 * Transparent overlay surface for the Ginga application, stacked over the video in initUI.
	 */
	private SurfaceView mGingaDisplay = null;
	private SurfaceHolder mGingaDisplaySurfaceHolder = null;
	private RelativeLayout mGingaContainer = null;
	
	/**
	 * Set when a Ginga application starts and cleared by doGingaAppStopped; while true, Back stops
	 * Ginga instead of leaving.
	 */
	private boolean mIsGingaRunning = false;
	/**
	 * Cleared by doVideoResize and set again when Ginga stops.
	 */
	private boolean mCheckSurfaceChange = true; // INDICATOR of surface change
	
	/**
	 * Channel number being typed with the digit keys, 0 when none; TrySwitchChannel resets it on
	 * every exit.
	 */
	private int mKeyChNo = 0;
	private final int KEY_INTERVAL = 2000;
	
	/**
	 * Custom-view toast reused as the channel banner.
	 */
	Toast mChannelInfoToast = null;

    /**
     * File to play, from the file_path extra; null in live mode.
     */
    private String mFilepath;

    private Dialog mSettingsDialog;
    private Dialog mAudioCHDialog;
    private Dialog mVideoCodeDialog;
    private Dialog mAudioStreamDialog;
    private Dialog mBatteryDialog;
  private Dialog mFunctionRestrictDialog;

  /**
   * Digit images used when the number is highlighted after a channel was found; index 11 is the
   * blank for an empty place.
   */
  private static int[] CH_NO_PIC_G = {
      R.drawable.no_0, R.drawable.no_1, R.drawable.no_2, R.drawable.no_3,
      R.drawable.no_4,
      R.drawable.no_5, R.drawable.no_6, R.drawable.no_7, R.drawable.no_8,
      R.drawable.no_9,
      R.drawable.no_null, R.drawable.no_empty
  };

  /**
   * Indexes 0 to 9 map a digit to its normal (not highlighted) image. Index 10 is the blank
   * getChNoPic uses for an empty position.
   */
  private static int[] CH_NO_PIC_R = {
      R.drawable.no_r_0, R.drawable.no_r_1, R.drawable.no_r_2, R.drawable.no_r_3,
      R.drawable.no_r_4,
      R.drawable.no_r_5, R.drawable.no_r_6, R.drawable.no_r_7, R.drawable.no_r_8,
      R.drawable.no_r_9,
      R.drawable.no_r_null
  };

  /**
   * Channel number overlay: a container and four digit images, from thousands down to units.
   */
  View mChNoDisp;
  ImageView mChNoDisp1;
  ImageView mChNoDisp2;
  ImageView mChNoDisp3;
  ImageView mChNoDisp4;

    /**
     * Live mode uses the container's session and the default session item; file mode creates a
     * separate record session and the Ex1 item, which freeResource later destroys. With no
     * session, setup stops before any option or listener is set.
     */
    private void initCiplEngine()
    {
        CiplContainer.CiplSessionItem listenerSession;
        if (mIsLiving)
        {
            mCiplSession = mCiplContainer.getCiplSession();
            listenerSession = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        }
        else
        {
            mCiplSession = mCiplContainer.createRecordSession();
            listenerSession = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex1);
        }
        if (mCiplSession == null)
            return;
        // Subtitles are requested as ARGB 8888 pixels, the format message 14 hands to
        // Bitmap.createBitmap.
        mCiplSession.setString("subtitleoutput", "argb8888");
        mCiplSession.setValue("videocodecmode", mDataContainer.getVideoCodecMode(this));
        Log.i(TAG, (new StringBuilder()).
                append("set video codec mode to ").append(mDataContainer.getVideoCodecMode(this)).
                append(" (HW2 == ").append(2).append(")").toString());
        // Listeners go on listenerSession, not on mCiplSession. onResume re-attaches only the
        // media playback listener.
        if (listenerSession != null)
        {
            listenerSession.setMediaPlaybackListener(this);
            listenerSession.setMPLSubtitleListener(this);
            listenerSession.setTVCSubtitleListener(this);
            listenerSession.setProgramUpdateListener(this);
            listenerSession.setTVCSubtitleChangedListener(this);
            listenerSession.setTVCParentalListener(this);
            listenerSession.setScanProgressListener(this);
            listenerSession.setDSMCCMessageListener(this);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, (new StringBuilder()).
                append("=========================onCreate!, savedInstanceState:").
                append(savedInstanceState).toString());
        super.onCreate(savedInstanceState);
        // The receiver is registered before the memory check, so onDestroy can unregister it even
        // after an early finish.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.SCREEN_OFF");
        iFilter.addAction("android.intent.action.SCREEN_ON");
        iFilter.addAction("com.soldalio.enterbackground");
        iFilter.addAction("com.soldalio.resumefrombackground");
        iFilter.addAction("android.intent.action.BATTERY_CHANGED");
        iFilter.addAction("android.intent.action.BATTERY_LOW");
        iFilter.addAction("android.intent.action.BATTERY_OKAY");
        iFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        iFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        iFilter.addAction("com.android.music.musicservicecommand");
        iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        iFilter.addAction("com.soldalio.action.changechannel");
        iFilter.addAction("com.soldalio.action.channelup");
        iFilter.addAction("com.soldalio.action.channeldown");
        iFilter.addAction("com.soldalio.action.showchannellist");
        iFilter.addAction("com.soldalio.action.showvideo");
        iFilter.addAction("com.soldalio.action.autoscan");
        registerReceiver(mBReceiver, iFilter);
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
        // Finishes at once when isMemoryLost reports true, marking the early finish so onDestroy
        // skips freeResource.
        if (isMemoryLost())
        {
            Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
            mIsFinishInOnCreate = true;
            finish();
            return;
        }
        // Full screen and no title are set before setContentView, which requestWindowFeature
        // requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // isLive fixes the mode for the activity's whole life: live mode reads the starting list
        // position, file mode the path.
        mIsLiving = intent.getBooleanExtra("isLive", false);
        if (mIsLiving)
        {
            mCurrServicePos = intent.getIntExtra("servicePosition", 0);
            Log.d(TAG, (new StringBuilder()).
                    append("Live play mCurrServicePos:").append(mCurrServicePos).
                    toString());
        }
        else
        {
            mFilepath = intent.getStringExtra("file_path");
            Log.d(TAG, (new StringBuilder()).
                    append("File playback mFilepath = ").append(mFilepath).
                    toString());
        }
        setContentView(R.layout.playback);
        // Engine first, then views: initUI registers the surface callbacks, and surfaceCreated
        // hands the surface to the session set up here.
        initCiplEngine();
        initUI();
        // Opening or preparing waits for the surface through the poll of message 9 or 4.
        if (mIsLiving)
            mHandler.sendEmptyMessageDelayed(4, 100L);
        else
            mHandler.sendEmptyMessageDelayed(9, 100L);
        // The volume keys are bound to the configured stream unless it is 3.
        if (CustomerConfig.getAudioStreamType() != 3)
            setVolumeControlStream(CustomerConfig.getAudioStreamType());
        // Starts at the full screen size; layoutSurfaceOfHor adjusts it once the video ratio is
        // known.
        mSurfaceViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSurfaceViewParam.width = mScreenWidth;
        mSurfaceViewParam.height = mScreenHeight;
        initGinga();
        initChNoDisp();
        final View activityRootView = getWindow().getDecorView().getRootView();
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        // Detects root size changes, such as rotation, and lays out the surface again; comparing
        // with the stored size skips relayouts on passes where nothing changed.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout()
                    {
                        int iHight = activityRootView.getMeasuredHeight();
                        int iWidth = activityRootView.getMeasuredWidth();
                        if (mScreenWidth != iWidth || mScreenHeight != iHight)
                        {
                            Log.i(TAG, String.format("rootview changed: (%d, %d)", new Object[] {
                                        Integer.valueOf(iWidth), Integer.valueOf(iHight)
                                    }));
                            mScreenWidth = iWidth;
                            mScreenHeight = iHight;
                            layoutSurfaceOfHor();
                        }
                    }
                });
    }

    /**
     * Requests music-stream focus; a refused request retries every 500 ms through message 36, and
     * notifyMediaPlayStart runs either way.
     */
    private void gainAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ret = am.requestAudioFocus(mAFChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "gainAudioFocus --- ret: " + ret);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            mHandler.sendEmptyMessageDelayed(36, 500);
        }
        notifyMediaPlayStart();
    }

    private void abandonAudioFocus() {
        Log.i(TAG, "abandonAudioFocus");
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.abandonAudioFocus(mAFChangeListener);
        notifyMediaPlayStop();
    }

    protected void onDestroy()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onDestroy!").toString());
        // freeResource is skipped after an early finish in onCreate, but the receiver is always
        // unregistered and focus abandoned.
        if (!mIsFinishInOnCreate)
            freeResource();
        unregisterReceiver(mBReceiver);
        abandonAudioFocus();
        uninitGinga();
        super.onDestroy();
    }

    protected void onStart()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onStart!").toString());
        super.onStart();
    }

    protected void onStop()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onStop!").toString());
        super.onStop();
    }

    protected void onResume()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onResume!").toString());
        super.onResume();
        // Same early exit as in onCreate, before any view is touched.
        if (isMemoryLost())
            return;
        pauseMusic();
        gainAudioFocus();
        // Clears any bitmap subtitle left from before the pause.
        mSubTitleTvc.setImageBitmap(null);
        mIsActivityRun = true;
        // Only the playback listener is attached again on resume; the other listeners stay as
        // initCiplEngine set them.
        if (mCiplContainer != null)
            if (mIsLiving)
            {
                CiplContainer.CiplSessionItem listenerSession = mCiplContainer.getSession(
                                                 CiplContainer.mDefSessionStr);
                listenerSession.setMediaPlaybackListener(this);
            }
            else
            {
                CiplContainer.CiplSessionItem listenerSession = mCiplContainer.getSession(
                                                 CiplContainer.mSessionStr_Ex1);
                listenerSession.setMediaPlaybackListener(this);
            }
        mComUtility.setWakeLockBrightOn(this);
        // Resuming waits while the play button popup shows; the popup's own tap handling posts
        // message 11 instead.
        if ((mPlayBtnPopup == null || !mPlayBtnPopup.isShowing()) && mResumeData.bResumePlay)
        {
            mHandler.sendEmptyMessageDelayed(11, 100L);
            Log.d(TAG, "sendEmptyMessageDelayed(PMSG_RESUME_PLAYING, 100)");
        }
        if (CustomerConfig.AutoSwitchToSoftDecoder())
            mDataContainer.setPlaybackActiviyExitStatus(this, false);
        // Shows the watermark while functions are restricted.
        if (DataContainer.isFuncRestrict())
            findViewById(R.id.im_watermark).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.im_watermark).setVisibility(View.GONE);
    }

    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, (new StringBuilder()).append("=========================onPause!").toString());
        if (isMemoryLost())
        {
            return;
        }
        hideChannelInfo();
        showNoSignal(false);
        mIsActivityRun = false;
        // Pausing is skipped while the play button popup shows, since showing it already ran
        // responseOnPause, and when background playback is enabled.
        if ((mPlayBtnPopup == null || !mPlayBtnPopup.isShowing()) && !CustomerConfig.enableBackgroundPlayback())
        {
            responseOnPause();
        }
        mComUtility.setWakeLockBrightOff();
        if (CustomerConfig.AutoSwitchToSoftDecoder())
            mDataContainer.setPlaybackActiviyExitStatus(this, true);
    }

    /**
     * All touches on the activity go to the gesture detector.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return mGestureDetector.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onKeyDown, keyCode:").append(keyCode).toString());
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back, in order: close the play popup, close the control bar, stop a running Ginga
            // application, and only then leave.
            if (event.getRepeatCount() == 0)
            {
                dismissPlayBtnPopup();
                if (mPbControl != null && mPbControl.isShowing())
                {
                    mPbControl.dismiss();
                    return true;
                }
                if (isGingaRunning()) {
                    stopGinga();
                } else {
                    exitActivity();
                }
                return true;
            }
        } else {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9: {
                    // Digit keys build a channel number; keyCode - KEYCODE_0 is the digit because
                    // the key codes are consecutive.
                    return OnNumberKey(keyCode - KeyEvent.KEYCODE_0, false);
                }
                default:
                    break;
            }
        }

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_ENTER: {
                // OK switches to the typed number at once.
                return OnNumberKey(-1, true);
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                doChannelUp();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                doChannelDown();
                return true;
            }
            // Media previous is consumed and does nothing.
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                return true;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN: {
                doChannelDown();
                return true;
            }
            case KeyEvent.KEYCODE_PAGE_UP: {
                doChannelUp();
                return true;
            }
            case KeyEvent.KEYCODE_CHANNEL_UP: {
                doChannelUp();
                return true;
            }
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                doChannelDown();
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // The volume change itself is left to super.onKeyDown; this only unmutes and
                // refreshes the bar.
                updateControlBarVolume();
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                if (mPbControl != null) {
                    if (mPbControl.isShowing())
                    {
                        hideControlBar();
                    }
                    else
                    {
                        showControlBar();
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                Log.i(TAG, String.format("receive KEYCODE_HEADSETHOOK --- mIsLiving: %b, mPlayState: %d", Boolean.valueOf(mIsLiving), Integer.valueOf(mPlayState)));
                // The headset button plays, pauses or resumes files with the same state rules as
                // the play button; in live mode it is consumed without action.
                if (!mIsLiving)
                {
                    switch(mPlayState)
                    {
                        case 2:
                            doOpenMultiFile();
                            break;
                        case 0:
                            mCiplSession.pause();
                            mPlayState = 1;
                            mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
                            break;
                        case 1:
                            mCiplSession.resume();
                            mPlayState = 0;
                            mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_pause);
                            break;
                    }

                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onRestart()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onRestart!").toString());
        super.onRestart();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onConfigurationChanged!, orientation(PORTRAIT:1, LANDSCAPE:2): ").append(newConfig.orientation).toString());
        super.onConfigurationChanged(newConfig);
    }

    protected void onUserLeaveHint()
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onUserLeaveHint!").toString());
    }

    public void onTVUpdated()
    {
        super.onTVUpdated();
        // Leaves playback when the TV data is updated.
        exitActivity();
        Log.i(TAG, (new StringBuilder()).append("onTVUpdated").append(this).toString());
    }

    public void onScanProgress(boolean bComplete, int percent, int frequencyKHz,
                               boolean bLock, int channelsFound)
    {
        // A completed scan starts playback; onInitEnd starts such a scan of the file when the file
        // tuner is used.
        if (bComplete)
        {
            startPlay(0);
        }
    }

    /**
     * Remembers the state in mResumeData and pauses. Live playing: a recording is stopped and
     * saved, the session stopped, the tuner paused and state set to 4. File playing: paused to
     * state 1. Other states are only recorded. bResumePlay ends true on every path, so the next
     * resume request runs responseResumePlaying.
     */
    private void responseOnPause()
    {
        // Starts from a cleared record so values from an earlier pause are not carried over.
        mResumeData.clearResumeData();
        if (mIsLiving)
        {
            if (mCiplSession != null)
                if (mPlayState != -1)
                {
                    Log.d(TAG, (new StringBuilder()).
                            append("mPlayState=").append(mPlayState).toString());
                    mResumeData.nPrevplayStatus = mPlayState;
                    if (3 == mPlayState)
                    {
                        if (mIsRecording)
                            doRecordToggle();
                        if (!mShouldPlayBackground)
                        {
                            mCiplSession.stop();
                            Log.i(TAG, "mCiplSession.stop");
                            mCiplContainer.pauseLivingTuner(
                                "PlaybackActivity-responseOnPause");
                            mPlayState = 4;
                            mPbControl.setImageButtonResource(
                                R.id.btn_tc_rec_play_pause,
                                R.drawable.btn_record);
                            mResumeData.bResumePlay = true;
                        }
                    }
                }
        }
        else
        if (mCiplSession != null)
        {
            if (mPlayState != 2)
            {
                mResumeData.nPrevplayStatus = mPlayState;
                if (mPlayState == 0 && !mShouldPlayBackground)
                {
                    mCiplSession.pause();
                    mPlayState = 1;
                    mPbControl.setImageButtonResource(
                        R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
                    mResumeData.bResumePlay = true;
                }
            }
        }
        mResumeData.bResumePlay = true;
    }

    /**
     * Restarts after responseOnPause. It retries every 100 ms until the surface reports a change,
     * then selects and plays the live service again or resumes the file. A failing select or play
     * returns with bResumePlay still true.
     */
    private void responseResumePlaying()
    {
        if (!mResumeData.bResumePlay)
            return;
        if (mCiplSession == null)
            return;
        mHandler.removeMessages(11);
        if (mSurfaceState != 2)
        {
            mHandler.sendEmptyMessageDelayed(11, 100L);
            return;
        }
        gainAudioFocus();
        // Forces the channel list to rebuild its rows.
        if (mChannelListAdapter != null)
            mChannelListAdapter.notifyDataSetInvalidated();
        if (mIsLiving)
        {
            // Ginga is stopped and its parameters set again before the service is selected, the
            // same order as in doStartPlayFile.
            stopGinga();
            if (mCiplSession != null)
            {
                prepareGingaSDKParameters();
                if (mCiplSession.select("service", getCurrentChannelId()).failed())
                    return;
                Log.d(TAG, "+++++++++++++resume play start!");
                if (mCiplSession.play().failed())
                {
                    return;
                }
                else
                {
                    mPlayState = 3;
                    mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                                                      R.drawable.btn_record);
                }
            }
        }
        else
        if (mCiplSession != null)
        {
            mCiplSession.resume();
            mPlayState = 0;
            mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                                              R.drawable.btn_pause);
        }
        // After a password unblock, the stored parental settings are applied again and the flag
        // cleared, so the lifted block lasts until this resume.
        if (ParentalSetting.getInstance().getUnblock(this) && mCiplSession != null)
        {
            ParentalSetting.getInstance().applySettings(this, mCiplSession);
            ParentalSetting.getInstance().setUnblock(this, false);
        }
        mResumeData.bResumePlay = false;
        showControlBar();
    }

    /**
     * Binds views and surface callbacks. Both the video and Ginga holders report to this activity,
     * which tells them apart by holder; mPlayState starts at 2 here.
     */
    private void initUI()
    {
        mPromptTv = (TextView)findViewById(R.id.video_not_support);
        mRecAnim = (ImageView)findViewById(R.id.living_recording_flag);
        mSubTitleContainer = findViewById(R.id.subtitle_container);
        mSubTitleTvc = (ImageView)findViewById(R.id.subtitle_tvc);
        mRadioView = (ImageView)findViewById(R.id.radio);
        mSubTitleMpl = (TextView)findViewById(R.id.subtitle_mpl);
        mSurfaceView = (SurfaceView)findViewById(R.id.surface_view);
        mDisplayRecTime = (TextView)findViewById(R.id.rec_time_display);
        mSignalStatusContainerView = (RelativeLayout)findViewById(R.id.signal_status_container);
        mSignalStatusTextView = (TextView)findViewById(R.id.signal_status_text);
        mNoSignalContainer = (RelativeLayout)findViewById(R.id.no_signal_container);
        mNoSignal = (TextView)findViewById(R.id.dtv_signal);
        mGingaDisplay = (SurfaceView)findViewById(R.id.ginga_display);
        mGingaContainer = (RelativeLayout)findViewById(R.id.ginga_container);

        if (mGingaDisplay != null)
        {
            // The Ginga surface sits above the video as a media overlay, keeps the screen on and
            // uses a transparent format so the video shows through.
            mGingaDisplay.setZOrderMediaOverlay(true);
            mGingaDisplaySurfaceHolder = mGingaDisplay.getHolder();
            mGingaDisplaySurfaceHolder.addCallback(this);
            mGingaDisplaySurfaceHolder.setKeepScreenOn(true);
            mGingaDisplaySurfaceHolder.setSizeFromLayout();
            mGingaDisplaySurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        mGestureDetector = new GestureDetector(this, mGestureListener);
        mPlayState = 2;
        mRadioView.setVisibility(View.GONE);
        initPlaybackControl();
    }

	/**
	 * Wires control bar buttons by customer config, where a null listener disables a button;
	 * showSettingsDialog lists its entries under the same conditions.
	 */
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
			// Car mode makes the button area start a scan and leaves the play/record button
			// without a listener.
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
		if (CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ISDBT) {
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
			// Live only: the channel list shows loadDataPctv(104), styles rows through
			// mLivingListItemListenEx and plays a row on click.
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
					// The list can move its selection back to row 0 after a click; with a click
					// pending, message 44 restores the clicked row. A click on row 0 just clears
					// the pending value.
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
					// Stops the auto-hide timer while the list is touched or scrolled and restarts
					// it on release; returning false lets the list handle the touch.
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
		// Only the main surface moves mSurfaceState to 2, the value the open, prepare and resume
		// polls wait for. The Ginga branch only logs the video view size.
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

			// Hands the new surface to the session and sets the destination rectangle to the view
			// size, e.g. "0 0 1920 1080", with video turned off during the switch.
			if (mCiplSession != null) {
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
			// Created but not yet changed; the playback polls keep waiting until surfaceChanged.
			mSurfaceState = 1;// surface created
		} else if (holder.equals(mGingaDisplaySurfaceHolder)) {
			Log.i(TAG, "Ginga surface Created");
			// The Ginga surface is bound as the Ginga display window.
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

			// State 0 makes message 10 drop play requests until the surface returns.
			mSurfaceState = 0;
			if (holder != null && holder.getSurface() != null) {
				// Surface.release is only called from API 14 on.
				if (Build.VERSION.SDK_INT >= 14) {
					holder.getSurface().release();
				}
			}
		} else if (holder.equals(mGingaDisplaySurfaceHolder)) {
			mCiplSession.setObject("ginga display window", null);
		}
	}

	/**
	 * Opens mFilepath, wrapped in double quotes for the engine, or the file tuner device when that
	 * is configured. Playback does not start here; it follows the engine's init callback or a
	 * finished scan.
	 */
	private int doOpenMultiFile() {

		mPbControl.setLocProgressBarEnable(true);
		Log.d(TAG, "OpenFile");
		if (mCiplMgr == null || mCiplSession == null || mFilepath == null) {
			return -1;
		}

		mCurMediaSourceType = MEDIA_SOURCE_LOCALFILE;
		String ext = DataContainer.getFileExtName(mFilepath);
		// .trp, .ts and .mp4 files count as recorded TV, which makes doStartPlayFile select
		// service 0 before playing.
		if (ext != null
				&& (ext.equalsIgnoreCase(".trp") || ext.equalsIgnoreCase(".ts") || ext.equalsIgnoreCase(".mp4"))) {
			mCurMediaSourceType = MEDIA_SOURCE_TVFILE;
		}
		if (mPbControl != null) {
			mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
			mPlayState = 2;
		}

		String strSource = "\"" + mFilepath+"\"";
		Log.d(TAG,"doOpenMultiFile File path is : "+strSource);
		try
		{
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

		// Returns 0 also when an exception was caught during opening.
		return 0;
	}

	/**
	 * Coalesces start requests: a pending message 10 is dropped and a new one posted after
	 * msgDelay ms.
	 */
	private void startPlay(int msgDelay) {
		if (mHandler.hasMessages(10)) {
			mHandler.removeMessages(10);
		}

		delayHideCtrlbar();
		Message msg = mHandler.obtainMessage(10);
		Bundle data = new Bundle();
		data.clear();
		if (CustomerConfig.enableFactoryTestingMode()) {
			data.putBoolean("ShowControlBar", false);
		}
		else {
			data.putBoolean("ShowControlBar", true);
		}
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, msgDelay);
	}

	/**
	 * Reads the service count, marks live TV as prepared (state 4) and schedules the start 100 ms
	 * later.
	 */
	private int doPrepareTVLiving() {
		mPbControl.setLocProgressBarEnable(true);
		Log.d(TAG, "doStartLivint!");

		if (mCiplMgr == null || mCiplSession == null) {
			return -1;
		}
		mCurMediaSourceType = MEDIA_SOURCE_TVLIVING;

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
		// Starts playback in both modes: a channel banner for live, the control bar for files. It
		// selects the service, applies codec mode, parental settings and audio preference, closes
		// any parental dialog, plays and sets state 3 or 0, then checks the service row for
		// encryption and radio.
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

		if (mCurMediaSourceType == MEDIA_SOURCE_TVLIVING) {
			mSurfaceView.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.VISIBLE);
			if (mServiceInfoUpdated) {
				mServiceInfoUpdated = false;
			}
			mServiceCnt = mCiplSession.getValue("nservice");
			Log.d(TAG, "PlayListener mServiceCnt = " + mServiceCnt);
		}

		// Start time for the 8-second weak-signal delay in onSignalChanged.
		mStartPlayTick = SystemClock.uptimeMillis();

		if (mCurMediaSourceType != MEDIA_SOURCE_LOCALFILE) {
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
				// Message 30 triggers the next factory test step after mode.nDuration ms.
				mHandler.sendEmptyMessageDelayed(30, mode.nDuration);
			}
		}

		int videoCodecMode = mDataContainer.getVideoCodecMode(this);
		mCiplSession.setValue("videocodecmode", videoCodecMode);
		Log.i(TAG, "set video codec mode to " + videoCodecMode + " (HW2 == 2)");

		// Subtitle and video sizes are reset so the first callbacks of the new stream trigger a
		// fresh layout.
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

		// A parental dialog from the previous service is closed; the new service raises its own
		// block event when needed.
		if (mParentControlDlg != null) {
			mParentControlDlg.dismiss();
		}
		mParentControlDlg = null;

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
			String file = mFilepath.substring(mFilepath.lastIndexOf("/") + 1);
			mPbControl.setChannelInfo(file == null ? mFilepath : file, "");
			// After a codec switch, the saved file position is restored 200 ms after play through
			// message 32.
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

		// Item 6 of the service row is the free/pay field and item 5 the service type.
		CSplitBlob szService = mCiplSession.show("service " + getCurrentChannelId());
		if (mIsLiving) { // notify encrypted channel with service information
			if (szService != null) {
				String freePay = szService.getItem(0, 6); // index is free/pay from show service
				// Any value other than Free or Free to Air, including a missing one, shows the
				// encrypted notice for 10 seconds.
				if (freePay == null || (!freePay.equalsIgnoreCase("Free") && !freePay.equals("Free to Air"))) {
					notifyDTVServiceEncrypt();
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
			String serviceType = szService.getItem(0, 5); // get service type
			Log.d(TAG, "service type:" + serviceType);
			// Radio services get a black surface with the radio image shown over it.
			if (serviceType.equals("Digital Radio") || serviceType.equals("Analog Radio")) {
				mSurfaceView.setBackgroundColor(Color.parseColor("#ff000000"));
				mRadioView.setVisibility(View.VISIBLE);
			} else {
				mRadioView.setVisibility(View.INVISIBLE);
				mSurfaceView.setBackgroundResource(0);
			}
			mIsTvChannel = serviceType.equals("Digital TV") ? true : false;
		}
		// Clears the frame flag so onFirstAudioFrame can arm the watchdog for this start.
		mVideoFrameReceived = false;
		return 0;
	}

	/**
	 * Stops playback. Files also close the source and go back to state 2, while live TV only stops
	 * and goes to state 4. A running recording is stopped and saved first, pending signal messages
	 * are dropped and both subtitle views cleared.
	 */
	private int doCloseFile() {
		mPbControl.resetLocSbProgress();
		mPbControl.setLocProgressBarEnable(false);

		Log.d(TAG, "doCloseFile!");
		if (mCiplMgr == null || mCiplSession == null) {
			return -1;
		}

		if (mIsRecording) {
			doRecordToggle();
		}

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

	/**
	 * Releases once: closes playback, detaches the session listeners, removes every pending
	 * handler message, hides the bar and destroys the record session created for file mode.
	 */
	private void freeResource() {
		if (mIsFree) {
			return;
		}

		doCloseFile();

		if (null != mCiplContainer) {
			CiplContainer.CiplSessionItem session = null;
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
			// 1 to 47 covers every message code this activity posts.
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

    /**
     * Horizontal flings switch channel and vertical ones are ignored. In file mode only debug mode
     * reacts, stepping through the file's services. Live: a left swipe plays the next list
     * position and a right swipe the previous, both wrapping, e.g. from the last of 5 channels a
     * left swipe plays position 0.
     */
    public boolean onFling2SwitchChannel(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        if (Math.abs(velocityX) < Math.abs(velocityY)) {
            // vertical movement
            return false;
        }

        if (!mIsLiving) {
            // single file playback
            if (mDataContainer.isDebugMode(this)) {
                int channelCount = mCiplSession.getValue("nservice");

                if (channelCount > 1) {
                    int currIndex = mCiplSession.getValue("cservice");
                    int desIndex = currIndex;

                    // Debug file mode: a left swipe goes to the previous service and a right swipe
                    // to the next, wrapping at both ends; a fling shorter than the threshold stops
                    // and replays the current service.
                    if (e1.getX() > e2.getX() && (e1.getX() - e2.getX()) > HORIZONTAL_FLING_THRESHOLD) {
                        // swipe left
                        desIndex = currIndex - 1;

                        if (desIndex < 0) {
                            desIndex = channelCount - 1;
                        }
                    } else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > HORIZONTAL_FLING_THRESHOLD) {
                        // swipe right
                        desIndex = currIndex + 1;

                        if (desIndex >= channelCount) {
                            desIndex = 0;
                        }
                    }

                    mCiplSession.stop();
                    mCiplSession.select("service", desIndex);
                    CSplitBlob blob = mCiplSession.show("service " + desIndex);
                    if (blob != null) {
                        showtoastShort(
                                String.format("switch to: %s %s", blob.getItem(0, 7),
                                        blob.getItem(0, 1)));
                    }
                    mCiplSession.play();
                } else {
                    showtoastShort(String.format("service count is %d", channelCount));
                }
            }
            return false;
        }

        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        // Fewer than two channels leaves nothing to switch to.
        if ((null == chInfo) || (chInfo.size() < 2)) {
            return false;
        }

        int desPos = -1;

        if (e1.getX() > e2.getX() && (e1.getX() - e2.getX()) > HORIZONTAL_FLING_THRESHOLD) {
            // swipe left
            desPos = mCurrServicePos + 1;

            if ((desPos < 0) || (desPos >= chInfo.size())) {
                desPos = 0;
            }
        } else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > HORIZONTAL_FLING_THRESHOLD) {
            // swipe right
            desPos = mCurrServicePos - 1;

            if ((desPos < 0) || (desPos >= chInfo.size())) {
                desPos = chInfo.size() - 1;
            }
        } else {
            return false;
        }

        // Switches only when services exist and live TV is playing or prepared; the gesture is
        // still reported as consumed otherwise.
        if (mServiceCnt > 0) {
            if ((mPlayState == 3) || (mPlayState == 4)) {
                doCloseFile();
                mCurrServicePos = desPos;
                updateCurPlayingChanTitleInfo();
                startPlay(500);
            }
        }

        return true;
    }

    private void hideChannelInfo() {
        if (mServiceInfoPop == null) {
            return;
        }

        if (mServiceInfoPop.isShowing()) {
            mServiceInfoPop.dismiss();
        }
    }

    /**
     * Fills the info popup from the service row: name (item 1), tune info (4), encryption (6), and
     * the video and audio PIDs (8 and 9) with their prefixes removed, plus the present and
     * following events.
     */
    private void updateChannelInfoDVBT2() {

        if (mServiceInfoPop == null) {
            return;
        }

        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        if ((null == chInfo) || (chInfo.size() <= 0)) {
            return;
        }

        if (null == chInfo.get(mCurrServicePos)) {
            return;
        }

        CSplitBlob blob = mCiplSession.show("service " + getCurrentChannelId());
        String strSvcName = blob.getItem(0, 1);
        mServiceInfoPop.updateServiceName(strSvcName);

        String strLongTuneInfo = blob.getItem(0, 4);
        String strEncryptInfo = blob.getItem(0, 6);
        if (strEncryptInfo != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.ENCRYPT, strEncryptInfo);
        }

        String strVpid = blob.getItem(0, 8);
        if (strVpid != null) {
            String strParseVpid = strVpid.replace("VPID:", "");
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.VPID, strParseVpid);
        }

        String strApid = blob.getItem(0, 9);
        if (strApid != null) {
            String strParseApid = strApid.replace("APID:", "");
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.APID, strParseApid);
        }

        // event info
        ServiceInformationPop.EventInfo eventInfo = new ServiceInformationPop.EventInfo();

        CSplitBlob blobPF = mCiplSession.show("programpresent " + getCurrentChannelId());
        if (blobPF != null) {
            eventInfo.strEvent = blobPF.getItem(0, 1);
            eventInfo.strStartTime = blobPF.getItem(0, 2);
            eventInfo.strEndTime = blobPF.getItem(0, 3);

            mServiceInfoPop.updateCurrentEventInfo(eventInfo);
        }

        CSplitBlob blobPF2 = mCiplSession.show("programfollow " + getCurrentChannelId());
        if (blobPF2 != null) {
            eventInfo.strEvent = blobPF2.getItem(0, 1);
            eventInfo.strStartTime = blobPF2.getItem(0, 2);
            eventInfo.strEndTime = blobPF2.getItem(0, 3);

            mServiceInfoPop.updateNextEventInfo(eventInfo);
        }

        if (strLongTuneInfo != null && !strLongTuneInfo.isEmpty()) {
            // Tune info is /-separated: field 2 is the frequency, 3 the band and 6 the program
            // number, each read only when the array is long enough.
            String[] strArray = strLongTuneInfo.split("/");

            int length = strArray.length;

            if (length >= 3) {

                // Frequency
                String strFreq = strArray[2];

                mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FREQUENCY,
                        strFreq);

                // Channel Number
                try {
                    // e.g. 474000KHz becomes 474000000 Hz before the channel lookup; a value that
                    // is not a plain number skips only the channel number.
                    int iFreqKHz = Integer.valueOf(strFreq.replace("KHz", ""));
                    int iFreqHz = iFreqKHz * 1000;
                    int iChannelNo = FreqTable.dvbUHFGetChannelNo8MHz(iFreqHz);
                    mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CH_NO,
                            "CH-" + String.valueOf(iChannelNo));
                } catch (NumberFormatException e) {

                }
            }

            if (length >= 4) {
                // Band
                String strBand = strArray[3];
                mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.BAND, strBand);
            }

            if (length >= 7) {

                // Program No
                int iVal = Integer.valueOf(strArray[6]);

                // Only the low 16 bits are shown, e.g. 70000 gives 4464.
                String strProgramNo = String.valueOf(iVal & 0xFFFF);
                mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.PROGRAM_NO,
                        strProgramNo);
            }
        }
    }

    /**
     * Reads the ;-separated key list from the second part of the status message and shows each
     * known key that DataContainer.parseString finds; nothing is done while the popup is hidden.
     */
    private void updateModulatorInfoDVBT2(String strModulator) {
        if (null == mServiceInfoPop) {
            return;
        }

        if (!mServiceInfoPop.isShowing()) {
            return;
        }

        String[] strLevel1Array = strModulator.split(";");

        if (strLevel1Array.length <= 0) {
            return;
        }

        // Rotation
        String strRotation = DataContainer.parseString(strLevel1Array, "ROT");
        if (strRotation != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.ROTATION, strRotation);
        }

        // FEC
        String strFec = DataContainer.parseString(strLevel1Array, "FEC");
        if (strFec != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FEC, strFec);
        }

        // Constellation
        String strConstellation = DataContainer.parseString(strLevel1Array, "Constellation");
        if (strConstellation != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CONSTELLATION,
                    strConstellation);
        }

        // Code rate
        String strCodeRate = DataContainer.parseString(strLevel1Array, "CR");
        if (strCodeRate != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CODE_RATE, strCodeRate);
        }

        // GI
        String strGI = DataContainer.parseString(strLevel1Array, "GI");
        if (strGI != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.GUARD_INTERVAL, strGI);
        }

        // MPLP
        String strMPLP = DataContainer.parseString(strLevel1Array, "MPLP");
        if (strMPLP != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.MPLP, strMPLP);
        }

        // FFT
        String strFFT = DataContainer.parseString(strLevel1Array, "FFT");
        if (strFFT != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FFT, strFFT);
        }

        // PP
        String strPP = DataContainer.parseString(strLevel1Array, "PP");
        if (strPP != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.PP, strPP);
        }

        // Quality
        String strQuality = DataContainer.parseString(strLevel1Array, "Quality");
        if (strQuality != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.QUALITY, strQuality);
        }
    }

    /**
     * Shows the info popup only for live TV that is playing on a DVB-T or DVB-T2 tuner; other
     * tuner types return before show.
     */
    private void showChannelInfo() {

        if (mCiplSession == null) {
            return;
        }

        if (mPlayState != 3) {
            return;
        }

        hideControlBar();

        if (mServiceInfoPop == null) {
            mServiceInfoPop = new ServiceInformationPop(this);
        }

        int type = CiplContainer.getTunerType();

        if ((type == CiplContainer.TUNER_TYPE_DVBT2) || (type == CiplContainer.TUNER_TYPE_DVBT)) {
            updateChannelInfoDVBT2();
        } else {
            return;
        }

        mServiceInfoPop.show();

    }

    /**
     * Switches to a channel list position. An index outside the list means position 0, the current
     * position is ignored, and nothing happens unless services exist and live TV is playing or
     * prepared. The switch closes playback, updates the title and starts again 500 ms later.
     */
    private void playServiceByIndex(int index) {
        delayHideCtrlbar();
        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        if (null == chInfo) {
            return;
        }

        if (index < 0 || index >= chInfo.size()) {
            index = 0;
        }
        if (index == mCurrServicePos) {
            return;
        }

        if (mServiceCnt <= 0
                || (mPlayState != 3 && mPlayState != 4)) {
            return;
        }

        doCloseFile();
        mCurrServicePos = index;

        updateCurPlayingChanTitleInfo();

        Log.d(TAG, "mCurrServicePos=" + mCurrServicePos);
        startPlay(500);
    }

    /**
     * Cancelling the error prompt posts message 25, so the password dialog comes back.
     */
    private void promptPasswordError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(R.string.tips_parental_psw_incor);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.sendEmptyMessage(25);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Engine init finished. A failure code posts message 27 but does not stop what follows: with
     * the play popup showing nothing starts; otherwise play starts, or with the file tuner a scan
     * of the file runs and onScanProgress starts play when it completes.
     */
    @Override
    public void onInitEnd(String sessionName, int initialized) {

        super.onInitEnd(sessionName, initialized);
        Log.d(TAG, "onInitEnd");

        if (initialized != 0) {
            // Init error
            Message msgError = new Message();
            msgError.what = 27;
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putString("session_name", sessionName);
            msgError.setData(bundle);
            this.mHandler.sendMessageDelayed(msgError, 0);

        }

        if ((mPlayBtnPopup != null) && mPlayBtnPopup.isShowing()) {
            return;
        }

        if (!CustomerConfig.enableFileTuner()) {
            startPlay(0);
            return;
        }

        // scan file for demo
        mCiplSession.execute("startscan file \"" + mFilepath + "\"");
    }

    @Override
    public void onPlaybackEnd() {
        // Posts message 5 after 100 ms to leave or replay.
        mHandler.sendEmptyMessageDelayed(5, 100);
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        Log.i(TAG, "onVideoSizeChanged Init-->" + w + "," + h);

        // Only positive sizes are kept, and a pending message 17 is replaced.
        if (w > 0 && h > 0) {
            mVsWidth = w;
            mVsHeight = h;
            if (mHandler.hasMessages(17)) {
                mHandler.removeMessages(17);
            }
            mHandler.sendEmptyMessageDelayed(17, 0);
        }

    }

    @Override
    public void onVideoInfoReady() {
        if (mHandler.hasMessages(17)) {
            mHandler.removeMessages(17);
        }
        mHandler.sendEmptyMessageDelayed(17, 0);
    }

    @Override
    public void onAudioInfoReady() {
        if (mHandler.hasMessages(45)) {
            mHandler.removeMessages(45);
        }
        mHandler.sendEmptyMessageDelayed(45, 0);
    }

    @Override
    public void onFirstVideoFrame() {
        // The watchdog reads the flag when it runs, so one that a late audio frame posts after
        // this removal does nothing.
        mHandler.removeCallbacks(videoFatalRunnable);
        mVideoFrameReceived = true;

        if (mHandler.hasMessages(35)) {
            mHandler.removeMessages(35);
        }
        mHandler.sendEmptyMessageDelayed(35, 0);
    }

    @Override
    public void onFirstAudioFrame() {
        // On a TV service with no video yet, arms the 3-second watchdog; the first video frame
        // cancels it.
        if (!mVideoFrameReceived && mIsTvChannel) {
            mHandler.postDelayed(videoFatalRunnable, 3000);
        }

        if (mHandler.hasMessages(35)) {
            mHandler.removeMessages(35);
        }
        mHandler.sendEmptyMessageDelayed(35, 0);
    }

    @Override
    public void onSignalChanged(String signalLevel) {
        if (mHandler != null) {
            mHandler.removeMessages(12);
            Message msg = new Message();
            msg.what = 12;
            msg.obj = signalLevel;
            long curr = SystemClock.uptimeMillis();
            // weak signal reports within 8 seconds of starting playback are postponed
            if ((curr - mStartPlayTick) < 8000 && Integer.parseInt(signalLevel) < 3) {
                // e.g. 3000 ms after start, level 2 is delayed 5000 ms so it lands at the 8-second
                // mark; a later or stronger report goes out at once, and a pending one is always
                // replaced.
                mHandler.sendMessageDelayed(msg, 8000 - (curr - mStartPlayTick));
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Forwards tuner status text to message 28; null text is ignored.
     */
    @Override
    public void onExtraSignalStatusUpdate(String strMsg) {
        if (strMsg == null) {
            return;
        }

        Message msg = new Message();
        msg.what = 28;
        msg.obj = strMsg;

        mHandler.sendMessage(msg);
    }

    @Override
    public void onTunerOperationTimeout() {

        // Only live TV schedules the restart of message 29.
        if (mHandler != null && mIsLiving) {
            mHandler.sendEmptyMessageDelayed(29, 100);
        }
    }

    @Override
    public void onMPLSubtitleComing(String strMPLSubtitle) {
        Message msg = mHandler.obtainMessage(16, strMPLSubtitle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onTVCSubtitleComing(int bmpData[], int width, int height) {

        Message msg = new Message();
        msg.what = 14;
        // arg1 carries the bitmap width and arg2 its height, with the pixel data in obj.
        msg.arg1 = width;
        msg.arg2 = height;
        msg.obj = bmpData;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTVCSubtitleChanged() {
        mHandler.sendEmptyMessage(24);
    }

    @Override
    public void onTVCSubtitleClear() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(15);
        }
    }

    @Override
    public void onServiceInfoUpdated() {
        if (mHandler != null) {

            // Posts message 18 to store the updated scan.
            mHandler.sendEmptyMessageDelayed(18, 0);
        }

    }

    @Override
    public void onProgramUpdate() {
        // Schedules a title refresh one second later, replacing a pending one.
        if (mIsLiving) {
            if (mHandler.hasMessages(19)) {
                mHandler.removeMessages(19);
            }
            mHandler.sendEmptyMessageDelayed(19, 1000);
        }
    }

    /**
     * Refresh task result: clears mUpdata, then in live mode while in front copies name, event
     * times, event and LCN into current list entries whose chLstConstInfo matches, and refreshes
     * the title and list. Entries without a match keep their values.
     */
    @Override
    public void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> chInfo) {
        mUpdata = null;

        Log.i(TAG, "doUpdataFinished");
        ArrayList<DataContainer.ChannelInfo> mDstChInfo = mDataContainer.loadDataPctv(104);
        if (mDstChInfo == null) {
            return;
        }

        if (!mIsActivityRun || !mIsLiving) {
            return;
        }

        if (null != chInfo && chInfo.size() > 0) {
            if (null != mDstChInfo && mDstChInfo.size() > 0) {
                // Nested scan over both lists, so each destination entry takes the last matching
                // source entry.
                for (int i = 0; i < mDstChInfo.size(); i++) {
                    DataContainer.ChannelInfo mDstCurr = mDstChInfo.get(i);
                    for (int j = 0; j < chInfo.size(); j++) {
                        DataContainer.ChannelInfo mTmpCurr = chInfo.get(j);
                        if (mDstCurr.chLstConstInfo.equals(mTmpCurr.chLstConstInfo)) {
                            mDstCurr.channelName = mTmpCurr.channelName;
                            mDstCurr.evnStartTime = mTmpCurr.evnStartTime;
                            mDstCurr.envEndTime = mTmpCurr.envEndTime;
                            mDstCurr.currentEvn = mTmpCurr.currentEvn;
                            mDstCurr.channelLcn = mTmpCurr.channelLcn;
                        }
                    }
                }

                if (mPbControl == null) {
                    return;
                }

                updateCurPlayingChanTitleInfo();

                if (null != mChannelListAdapter) {
                    mChannelListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Lists the setting entries enabled by config as radio buttons whose ids are list indexes. A
     * choice is identified by its label text, opens the matching dialog and closes this one; the
     * OK button is relabelled Cancel.
     */
    private void showSettingsDialog() {

        if (mCiplSession == null)
            return;
        hideControlBar();
        // collect all menu items
        final String strMTS = DataContainer.getResString(this, R.string.str_mts);
        final String strAchs = DataContainer.getResString(this, R.string.str_achs);
        final String strSubtitle = DataContainer.getResString(this, R.string.str_subtitle);
        final String strVideoDecoder = DataContainer.getResString(this, R.string.str_video_decoder);
        final String strBattery = DataContainer.getResString(this, R.string.str_battery_selection);

        final ArrayList<String> settings = new ArrayList<String>();

        if (!CustomerConfig.disableAudioTrack()) {
            settings.add(strMTS);
        }

        if (CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ISDBT) {
            settings.add(strAchs);
        }

        if (CustomerConfig.showSubtitleSetting()) {
            settings.add(strSubtitle);
        }

        if (CustomerConfig.ShowVideoDecoderOption()) {
            settings.add(strVideoDecoder);
        }

        if (mIsLiving && CustomerConfig.HasTunerBatterStatus()) {
            settings.add(strBattery);
        }

        final String strsetting = DataContainer.getResString(this, R.string.setting);
        final String strCancel = DataContainer.getResString(this, R.string.str_cancel);

        mSettingsDialog = new AlertDialog.Builder(this).create();

        if (mSettingsDialog != null) {
            mSettingsDialog.show();

            mSettingsDialog.getWindow().setContentView(R.layout.option_dialog);

            TextView text = (TextView) mSettingsDialog.getWindow().findViewById(R.id.title);

            if (text != null)
                text.setText(strsetting);

            // Create main RadioGroup
            RadioGroup rgroup = (RadioGroup) mSettingsDialog.getWindow().findViewById(
                    R.id.radioGroup);
            if (rgroup != null) {
                for (int i = 0; i < settings.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rbutton = (RadioButton) inflater.inflate(R.layout.option_radio,
                            null);
                    rbutton.setId(i);
                    rbutton.setText(settings.get(i));
                    rgroup.addView(rbutton);
                    // first item gets the focus
                    if (i == 0)
                        rbutton.requestFocus();
                }

                rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i(TAG, "clicked --- " + settings.get(checkedId));

                        if (settings.get(checkedId).equalsIgnoreCase(strMTS)) {
                            showAudioStreamDialog();
                        } else if (settings.get(checkedId).equalsIgnoreCase(strAchs)) {
                            showAudioCHDialog();
                        } else if (settings.get(checkedId).equalsIgnoreCase(strSubtitle)) {
                            if (mDataContainer.isDebugMode(PlaybackActivity.this)) {
                                showTVCSubtitleDialog_ATSC();
                            } else {
                                showTVCSubtitleDialog();
                            }
                        } else if (settings.get(checkedId).equalsIgnoreCase(strVideoDecoder)) {
                            showVideoCodecDialog();
                        } else if (settings.get(checkedId).equalsIgnoreCase(strBattery)) {
                            showBatteryDialog();
                        }
                        mSettingsDialog.dismiss();
                    }
                });
            }

            Button btnOK = (Button) mSettingsDialog.getWindow().findViewById(R.id.btnOK);
            if (btnOK != null) {
                btnOK.setText(strCancel);
                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSettingsDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Lists audio streams by their first item and checks the engine's caudio track; choosing a row
     * selects that stream index. Without stream info a single placeholder row is shown.
     */
    private void showAudioStreamDialog() {
        if (mCiplSession == null)
            return;

        String[] arrStreams;
        int cur_sel = 0;

        int numberRows, i;
        CSplitBlob blob = mCiplSession.show("audio");
        if (blob == null) {
            arrStreams = new String[1];
            arrStreams[0] = DataContainer.getResString(this, R.string.str_no_mts);
        } else {
            numberRows = blob.getNumberRows();
            arrStreams = new String[numberRows];

            for (i = 0; i < numberRows; i++) {
                arrStreams[i] = blob.getItem(i, 0);
                Log.i(TAG, "Audio Stream: " + i + ". " + arrStreams[i]);
            }

            if (null != mCiplSession.getValue("caudio")) {
                cur_sel = mCiplSession.getValue("caudio");
                Log.i(TAG, "Current selected audio stream index is " + cur_sel);
            }
        }

        String title = DataContainer.getResString(this, R.string.str_mts);

        DataContainer.getResString(this, R.string.str_ok);

        mAudioStreamDialog = new AlertDialog.Builder(this).create();
        if (mAudioStreamDialog != null) {
            mAudioStreamDialog.show();
            mAudioStreamDialog.getWindow().setContentView (R.layout.option_dialog);
            TextView tv_title = (TextView) mAudioStreamDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }

            RadioGroup mRadioGroup = (RadioGroup) mAudioStreamDialog.getWindow().findViewById(R.id.radioGroup);
            if (mRadioGroup != null) {
                for (i = 0; i < arrStreams.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrStreams[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }
                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mCiplSession.select("audio", checkedId);
                        mAudioStreamDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mAudioStreamDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAudioStreamDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Shows dual, main and sub. The check follows the engine audiomode after
     * applyPreferenceAudioTrack synced it with the saved choice, and an unmatched mode leaves dual
     * checked. A choice is sent to the engine as Stereo, Left or Right and saved.
     */
    private void showAudioCHDialog() {
        if (mCiplSession == null)
            return;

        String[] arrAchs = new String[3];

        int cur_sel = 0;
        arrAchs[0] = DataContainer.getResString(this, R.string.str_achs_dual);
        arrAchs[1] = DataContainer.getResString(this, R.string.str_achs_main);
        arrAchs[2] = DataContainer.getResString(this, R.string.str_achs_sub);

        String title = DataContainer.getResString(this, R.string.str_achs);

        DataContainer.getResString(this, R.string.str_ok);

        String audioMode = applyPreferenceAudioTrack();
        if (null != audioMode) {
            for (int j = 0; j < arrMode.length; j++) {
                if (!arrMode[j].equalsIgnoreCase(audioMode)) {
                    continue;
                }
                cur_sel = j;
                break;
            }

            Log.i(TAG, "Current selected audio channel is " + audioMode);
        }

        mAudioCHDialog = new AlertDialog.Builder(this).create();
        if (mAudioCHDialog != null) {
            mAudioCHDialog.show();
            mAudioCHDialog.getWindow().setContentView (R.layout.option_dialog);
            TextView tv_title = (TextView) mAudioCHDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }
            RadioGroup mRadioGroup = (RadioGroup) mAudioCHDialog.getWindow()
                    .findViewById(R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrAchs.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrAchs[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }
                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mCiplSession.setString("audiomode", arrMode[checkedId]);

                        DataContainer.setAudioTrackSetting(PlaybackActivity.this, arrMode[checkedId]);

                        mAudioCHDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mAudioCHDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAudioCHDialog.dismiss();

                    }
                });
            }
        }
    }

    /**
     * Builds Off plus one row per subtitle track. Before showing, it applies the saved track when
     * it is below the track count, or else the engine's, so opening the dialog can itself switch
     * the subtitle.
     */
    private void showTVCSubtitleDialog() {
        if (this.mCiplSession == null) {
            return;
        }

        String[] arrSubtitles;

        int cur_sel = 0;

        String subTitleOff = DataContainer.getResString(this, R.string.str_off);

        CSplitBlob blob = this.mCiplSession.show("subtitle");
        if (blob == null) {
            arrSubtitles = new String[1];
            arrSubtitles[0] = DataContainer.getResString(this, R.string.str_na);

        } else {
            int numberRows = blob.getNumberRows();
            arrSubtitles = new String[1 + numberRows];

            arrSubtitles[0] = subTitleOff;

            for (int i = 0; i < numberRows; i++) {
                arrSubtitles[i + 1] = blob.getItem(i, 0);
                Log.i(TAG, "found subtitle:" + i + "   " + arrSubtitles[i + 1]);
            }

            cur_sel = this.mCiplSession.getValue("csubtitle");

            // Select default one in settings ahead of engine state.
            int subtitleSetting = DataContainer.getSubtitleSetting(this);
            // A saved -1 is below any count, so Off is applied; a saved index past the last track
            // falls back to the engine's csubtitle.
            if (subtitleSetting < numberRows) {
                Log.i(TAG, "get csubtitle:" + cur_sel);
                if (cur_sel != subtitleSetting) {
                    cur_sel = subtitleSetting;
                }
            }

            if (cur_sel < 0) {
                disableSubtitle();
            } else {
                enableSubtitle(cur_sel);
            }

            // Entry 0 is "off", so track n is shown at n + 1.
            cur_sel = cur_sel >= 0 ? cur_sel + 1 : 0;
        }

        String title = DataContainer.getResString(this, R.string.str_pb_subtitle);

        DataContainer.getResString(this, R.string.str_ok);

        mSubtitleDialog = new AlertDialog.Builder(this).create();
        if (mSubtitleDialog != null) {
            mSubtitleDialog.show();
            mSubtitleDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView tv_title = (TextView) mSubtitleDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }
            RadioGroup mRadioGroup = (RadioGroup) mSubtitleDialog.getWindow().findViewById(
                    R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrSubtitles.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrSubtitles[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }

                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i(TAG, "onCheckedChanged, arg0: " + group + ", arg1: " + checkedId);
                        // A restricted user gets the restriction notice and no change.
                        if (checkFunctionRestrict()) {
                            mSubtitleDialog.dismiss();
                            return;
                        }
                        if (checkedId == 0) {
                            disableSubtitle();
                        } else {
                            enableSubtitle(checkedId - 1);

                        }
                        mSubtitleDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mSubtitleDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSubtitleDialog.dismiss();

                    }
                });
            }
        }
    }

    /**
     * Debug subtitle dialog with track, font style and font size spinners and three colour rows. A
     * click anywhere in a spinner's row opens that spinner, and the current engine values
     * preselect each control.
     */
    private void showTVCSubtitleDialog_ATSC() {
        if (this.mCiplSession == null)
            return;

        mSubtitleDialog = new AlertDialog.Builder(this).create();
        if (mSubtitleDialog != null) {
            mSubtitleDialog.show();
            mSubtitleDialog.getWindow().setContentView(R.layout.subtitle_setting_dialog);
        }

        String title = DataContainer.getResString(this, R.string.str_pb_subtitle);
        TextView tv_title = (TextView) mSubtitleDialog.getWindow().findViewById(R.id.title);
        if (tv_title != null) {
            tv_title.setText(title);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        Spinner spinSubTrack = (Spinner) mSubtitleDialog.getWindow().findViewById(R.id.spinSubTrack);
        adapter.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubTrack.setAdapter(adapter);
        spinSubTrack.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubTrack = (TableRow) mSubtitleDialog.getWindow().findViewById(R.id.trSubTrack);
        trSubTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubTrack);
                spinner.performClick();
            }
        });

        String subTitleOff = DataContainer.getResString(this, R.string.str_off);
        int selectedIndex = 0;

        CSplitBlob blob = this.mCiplSession.show("subtitle");
        int cur_sel = 0;
        // Off is entry 0, so track n is entry n + 1, the offset mSpinnerItemSelectedListener
        // removes again.
        adapter.add(subTitleOff);
        if (blob != null) {
            int numberRows = blob.getNumberRows();

            for (int i = 0; i < numberRows; i++) {

                adapter.add(blob.getItem(i, 0));
                Log.i(TAG, "found subtitle:" + i + "   " + adapter.getItem(i + 1));
            }

            cur_sel = mCiplSession.getValue("csubtitle");

            // Select default one in settings ahead of engine state.
            int subtitleSetting = DataContainer.getSubtitleSetting(this);
            if (subtitleSetting < numberRows) {
                Log.i(TAG, "get csubtitle:" + cur_sel);
                if (cur_sel != subtitleSetting) {
                    cur_sel = subtitleSetting;
                }
            }

            if (cur_sel < 0) {
                disableSubtitle();
            } else {
                enableSubtitle(cur_sel);

            }

            selectedIndex = cur_sel >= 0 ? cur_sel + 1 : 0;

        }

        spinSubTrack.setSelection(selectedIndex);

        final ArrayAdapter<String> adapterFontStyle = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        final Spinner spinSubFontStyle = (Spinner) mSubtitleDialog.getWindow().findViewById(
                R.id.spinSubFontStyle);
        adapterFontStyle.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubFontStyle.setAdapter(adapterFontStyle);
        spinSubFontStyle.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubFontStyle = (TableRow) mSubtitleDialog.getWindow().findViewById(
                R.id.trSubFontStyle);
        trSubFontStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubFontStyle);
                spinner.performClick();
            }
        });
        String currentFontStyle = mCiplSession.getString("subtitlefontstyle");
        CSplitBlob blobFontStyle = mCiplSession.show("subtitlefontstyle");
        if (blobFontStyle != null) {
            Log.i(TAG, String.format("subtitlefontstyle: %s", blobFontStyle.toString()));
            for (int i = 0; i < blobFontStyle.getNumberRows(); i++) {
                String item = blobFontStyle.getItem(i, 0);
                adapterFontStyle.add(item);
                // Preselects the row whose text matches the engine's current style, ignoring case.
                if (currentFontStyle != null && currentFontStyle.equalsIgnoreCase(item)) {
                    spinSubFontStyle.setSelection(i);
                }
            }
        }

        final ArrayAdapter<String> adapterFontSize = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        final Spinner spinSubFontSize = (Spinner) mSubtitleDialog.getWindow().findViewById(
                R.id.spinSubFontSize);
        adapterFontSize.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubFontSize.setAdapter(adapterFontSize);
        spinSubFontSize.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubFontSize = (TableRow) mSubtitleDialog.getWindow().findViewById(
                R.id.trSubFontSize);
        trSubFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubFontSize);
                spinner.performClick();
            }
        });
        String currentFontSize = mCiplSession.getString("subtitlefontsize");
        CSplitBlob blobFontSize = mCiplSession.show("subtitlefontsize");
        if (blobFontSize != null) {
            Log.i(TAG, String.format("subtitlefontsize: %s", blobFontSize.toString()));
            for (int i = 0; i < blobFontSize.getNumberRows(); i++) {
                String item = blobFontSize.getItem(i, 0);
                adapterFontSize.add(blobFontSize.getItem(i, 0));
                if (currentFontSize != null && currentFontSize.equalsIgnoreCase(item)) {
                    spinSubFontSize.setSelection(i);
                }
            }
        }

        RelativeLayout rlFontColor = (RelativeLayout) mSubtitleDialog.getWindow().findViewById(
                R.id.rlFontColor);
        rlFontColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivFontColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivFontColor);
        String currentFontColor = mCiplSession.getString("subtitlefontcolor");
        if (currentFontColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentFontColor);
            Log.i(TAG, String.format("subtitlefontcolor: %s(#%02x%02x%02x%02x)", currentFontColor,
                    Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivFontColor.setBackgroundColor(parsedColor);
        }

        RelativeLayout rlBackgroundColor = (RelativeLayout) mSubtitleDialog.getWindow()
                .findViewById(R.id.rlBackgroundColor);
        rlBackgroundColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivBackgroundColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivBackgroundColor);
        String currentBackgroundColor = mCiplSession.getString("subtitlebackgroundcolor");
        if (currentBackgroundColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentBackgroundColor);
            Log.i(TAG, String.format("subtitlebackgroundcolor: %s(#%02x%02x%02x%02x)",
                    currentBackgroundColor, Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivBackgroundColor.setBackgroundColor(parsedColor);
        }

        RelativeLayout rlWindowColor = (RelativeLayout) mSubtitleDialog.getWindow().findViewById(
                R.id.rlWindowColor);
        rlWindowColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivWindowColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivWindowColor);
        String currentWindowColor = mCiplSession.getString("subtitlewindowcolor");
        if (currentWindowColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentWindowColor);
            Log.i(TAG, String.format("subtitlewindowcolor: %s(#%02x%02x%02x%02x)",
                    currentWindowColor, Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivWindowColor.setBackgroundColor(parsedColor);
        }

        Button mBtnOK = (Button) mSubtitleDialog.getWindow().findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubtitleDialog.dismiss();
            }
        });
    }

    /**
     * The radio id equals the codec mode DataContainer stores: 0 the software entry, 1 and 2 the
     * two hardware entries, labelled media codec and OMX in debug mode.
     */
    private void showVideoCodecDialog() {
        if (this.mCiplSession == null)
            return;

        String[] arrVideoCodec = new String[3];

        DataContainer.getResString(this, R.string.str_ok);

        String title = DataContainer.getResString(this, R.string.str_pb_preferred_decoder);

        arrVideoCodec[0] = DataContainer.getResString(this, R.string.str_pb_sw_decoder);

        arrVideoCodec[1] = DataContainer.getResString(this, R.string.str_pb_hw_decoder);
        if (mDataContainer.isDebugMode(this)) {
            arrVideoCodec[1] += " (media codec)";
        }
        arrVideoCodec[2] = DataContainer.getResString(this, R.string.str_pb_hw_decoder);
        if (mDataContainer.isDebugMode(this)) {
            arrVideoCodec[2] += " (OMX)";
        }

        int cur_sel = mDataContainer.getVideoCodecMode(this);

        mVideoCodeDialog = new AlertDialog.Builder(this).create();
        if (mVideoCodeDialog != null) {
            mVideoCodeDialog.show();
            mVideoCodeDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView tv_title = (TextView) mVideoCodeDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }

            RadioGroup mRadioGroup = (RadioGroup) mVideoCodeDialog.getWindow().findViewById(
                    R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrVideoCodec.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrVideoCodec[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }

                    // Outside debug mode only one hardware entry shows: option 2 is hidden from
                    // Lollipop on, option 1 before it.
                    if (!mDataContainer.isDebugMode(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (i == 2) {
                                rb.setVisibility(View.GONE);
                            }
                        } else {
                            if (i == 1) {
                                rb.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i(TAG, "onCheckedChanged, arg0: " + group + ", arg1: " + checkedId);

                        int childCount = group.getChildCount();
                        Log.i(TAG, "onCheckedChanged, childCount: " + childCount);

                        for (int i = 0; i < childCount; i++) {
                            View view = group.getChildAt(i);
                            Log.i(TAG, "onCheckedChanged --- child_" + i + ": " + view.getId());
                        }

                        switchVideCodecMode(checkedId);
                        mVideoCodeDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mVideoCodeDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVideoCodeDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Switches decoder by restarting. Live playing: recording stopped, session stopped, state 4.
     * File playing or paused: position saved for message 32, stopped, state 2. The mode is then
     * sent, saved and playback restarted through startPlay(0). Choosing the current mode does
     * nothing.
     */
    private void switchVideCodecMode(int codecMode) {

        if (mDataContainer.getVideoCodecMode(this) == codecMode) {
            return;
        }
        if (mPlayState == 3) {
            if (mIsRecording) {
                doRecordToggle();
            }
            mCiplSession.stop();
            mPlayState = 4;
        } else if (mPlayState == 0 || mPlayState == 1) {
            mSeekTarget = mCiplSession.getValue("position");
            mCiplSession.stop();
            mPlayState = 2;
        }
        mCiplSession.setValue("videocodecmode", codecMode);
        Log.i(TAG, "set video codec mode to " + codecMode + " (HW2 == 2)");
        mDataContainer.setVideoCodecMode(this, codecMode);
        mSurfaceView.setVisibility(View.INVISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        startPlay(0);
    }

    /**
     * Entry 0 is the host battery and 1 the tuner; DataContainer stores them as 1 and 2, so a
     * stored 2 checks the tuner row and any other value the host row. Picking the stored value
     * again only closes the dialog.
     */
    private void showBatteryDialog() {
        if (mCiplSession == null) {
            return;
        }
        DataContainer.getResString(this, R.string.str_ok);
        String strTitle = DataContainer.getResString(this, R.string.str_pb_preferred_Battery);
        String strHost = DataContainer.getResString(this, R.string.str_pb_host_battery);
        String strTuner = DataContainer.getResString(this, R.string.str_pb_tuner_battery);
        String[] batteryOptions = new String[] {
                strHost, strTuner
        };
        int selectIndex = mDataContainer.getBatteryDisplay(this);
        selectIndex = (2 == selectIndex) ? 1 : 0;

        mBatteryDialog = new AlertDialog.Builder(this).create();
        if (mBatteryDialog != null) {
            mBatteryDialog.show();
            mBatteryDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView tvTitle = (TextView)mBatteryDialog.getWindow().findViewById(R.id.title);
            if (tvTitle != null) {
                tvTitle.setText(strTitle);
            }
            RadioGroup rg = (RadioGroup)mBatteryDialog.getWindow()
                    .findViewById(R.id.radioGroup);
            if (rg != null) {
                for (int i = 0; i < batteryOptions.length; i++) {
                    RadioButton rb = (RadioButton)((LayoutInflater)getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(batteryOptions[i]);
                    rg.addView(rb);
                    if (selectIndex == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }
                }
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int selectIndex = mDataContainer.getBatteryDisplay(PlaybackActivity.this);

                        if (selectIndex == (checkedId + 1)) {
                            mBatteryDialog.dismiss();
                            return;
                        }
                        mDataContainer.setBatteryDisplay(PlaybackActivity.this, checkedId + 1);
                        if (mPbControl != null) {
                            mPbControl.switchBatteryDisplay(mDataContainer
                                    .getBatteryDisplay(PlaybackActivity.this));
                        }
                        mBatteryDialog.dismiss();
                    }
                });
            }
            Button btnOK = (Button)mBatteryDialog.getWindow().findViewById(R.id.btnOK);
            if (btnOK != null) {
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBatteryDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Selects track -1 before turning subtitles off, clears the image and pending bitmaps, and
     * saves -1, which message 24 later reads as off.
     */
    private void disableSubtitle() {
        mCiplSession.select("subtitle", -1);
        mCiplSession.setValue("subtitle", 0);

        // 清空画面并取消字幕更新消息
        mSubTitleTvc.setImageBitmap(null);
        if (mHandler.hasMessages(14)) {
            mHandler.removeMessages(14);
        }
        DataContainer.setSubtitleSetting(this, -1);
        Log.i(TAG, "Disable Subtitle ...");
    }

    /**
     * Turns subtitles on before selecting the track, clears the old image and saves the index as
     * the new default.
     */
    private void enableSubtitle(int index) {
        mCiplSession.setValue("subtitle", 1);
        mCiplSession.select("subtitle", index);
        // 清空画面
        mSubTitleTvc.setImageBitmap(null);
        DataContainer.setSubtitleSetting(this, index);
        Log.i(TAG, "enable subtitle:" + index);
    }

    /**
     * Display mode from preferences, 1 when never set.
     */
    private int getAspectRatio() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getInt("aspect_ratio_mode", 1);
    }

    private void setAspectRatio(int aspectRatioSetting) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("aspect_ratio_mode", aspectRatioSetting);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 显示方式：0/全屏显示，1/按原比例播放（缺省），2/按原比例铺满屏幕
     */
    private void layoutSurfaceOfHor() {
        // Sizes the video view for the stored display mode and the current root size, then re-fits
        // the subtitles; with an unknown ratio (0 or less) the layout is left unchanged.
        int screenWidth = mScreenWidth;
        int screenHeight = mScreenHeight;
        Log.i(TAG, String.format(
                "[layoutSurfaceOfHor] screen(%d x %d) srcV(%d x %d) ratio(%f)", screenWidth,
                mScreenHeight, mVsWidth, mVsHeight, mVideoSrcRatio));
        RelativeLayout container = (RelativeLayout)findViewById(R.id.surface_container);

        // 1.确定SurfaceView在当前屏幕下的尺寸
        float dstRatio = mVideoSrcRatio;
        Log.e(TAG, "mVideoSrcRatio is " + mVideoSrcRatio);
        if (dstRatio <= 0)
            return;
        try {
            switch (getAspectRatio()) {
                // 全屏显示
                case 0:
                    mSurfaceViewParam.leftMargin = 0;
                    mSurfaceViewParam.topMargin = 0;
                    mSurfaceViewParam.width = screenWidth;
                    mSurfaceViewParam.height = screenHeight;
                    break;
                // 按原比例播放
                case 1: {
                    // 将一个高度按原始视频的比例换算成宽度
                    float scaledWidth = screenHeight * dstRatio;
                    // Mode 1 shows the whole picture: with a 1920 x 1080 screen and ratio 1.5,
                    // scaledWidth 1620 fits, so the view is 1620 x 1080 at left margin 150; with
                    // ratio 2.0, 2160 does not fit, so it is 1920 x 960 at top margin 60.
                    if (screenWidth > (int)scaledWidth) {
                        mSurfaceViewParam.topMargin = 0;
                        mSurfaceViewParam.height = screenHeight;
                        mSurfaceViewParam.width = new BigDecimal(scaledWidth).setScale(0,
                                BigDecimal.ROUND_HALF_UP).intValue();
                        mSurfaceViewParam.leftMargin = (screenWidth - mSurfaceViewParam.width) / 2;
                    } else {
                        mSurfaceViewParam.leftMargin = 0;
                        mSurfaceViewParam.width = screenWidth;
                        mSurfaceViewParam.height = new BigDecimal(screenWidth / dstRatio).setScale(
                                0,
                                BigDecimal.ROUND_HALF_UP).intValue();
                        mSurfaceViewParam.topMargin = (screenHeight - mSurfaceViewParam.height) / 2;
                    }
                }

                    break;
                // 按原比例铺满屏幕
                case 2: {
                    // 将一个高度按原始视频的比例换算成宽度
                    float scaledWidth = screenHeight * dstRatio;
                    // Mode 2 fills the screen and crops: with 1920 x 1080 and ratio 1.5 the width
                    // is 1920, height round(1920 / 1.5) = 1280, and top and bottom margins (1080 -
                    // 1280) / 2 = -100, so the picture overflows both edges equally.
                    if (screenWidth > (int)scaledWidth) {
                        mSurfaceViewParam.leftMargin = 0;
                        mSurfaceViewParam.width = screenWidth;
                        mSurfaceViewParam.height = new BigDecimal(screenWidth / dstRatio).setScale(
                                0, BigDecimal.ROUND_HALF_UP).intValue();
                        mSurfaceViewParam.topMargin = (screenHeight - mSurfaceViewParam.height) / 2;
                        mSurfaceViewParam.bottomMargin = (screenHeight - mSurfaceViewParam.height) / 2;
                    } else {
                        mSurfaceViewParam.topMargin = 0;
                        mSurfaceViewParam.height = screenHeight;
                        mSurfaceViewParam.width = new BigDecimal(scaledWidth).setScale(0,
                                BigDecimal.ROUND_HALF_UP).intValue();
                        mSurfaceViewParam.leftMargin = (screenWidth - mSurfaceViewParam.width) / 2;
                        mSurfaceViewParam.rightMargin = (screenWidth - mSurfaceViewParam.width) / 2;
                    }
                }
                    break;
                default:
                    mSurfaceViewParam.leftMargin = 0;
                    mSurfaceViewParam.topMargin = 0;
                    mSurfaceViewParam.width = screenWidth;
                    mSurfaceViewParam.height = screenHeight;
                    break;
            }
            Log.i(TAG, "[layoutSurfaceOfHor] lm,tm,w,h:" + mSurfaceViewParam.leftMargin + ","
                    + mSurfaceViewParam.topMargin + "," + mSurfaceViewParam.width + ","
                    + mSurfaceViewParam.height);
            Log.i(TAG, "rm = " + mSurfaceViewParam.rightMargin + ", bm = "
                    + mSurfaceViewParam.bottomMargin);

            Log.i(TAG, "[layoutSurfaceOfHor] --- mSurfaceView: " + mSurfaceView);
            mSurfaceView.setLayoutParams(mSurfaceViewParam);
            // After a full layout the next message 31 nudge shrinks first.
            mRefreshSurfaceView = true;

            refreshSubtitleContainer();
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    private void refreshSubtitleContainer() {
        // 设置字幕的显示界面
        if (mSurfaceView != null && mSurfaceView.isShown()) {

            // Fits the subtitle bitmap into the video view keeping its shape, centred and aligned
            // to the view's bottom. e.g. a 1920 x 1080 view with 720 x 576 subtitles: zoom 2.67
            // across and 1.875 down, so height decides, width = 720 * 1080 / 576 = 1350 and both
            // margins 285.
            RelativeLayout.LayoutParams paramsSurfaceView = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
            if (paramsSurfaceView.width == 0 || paramsSurfaceView.height == 0
                    || mSubtitleWidth == 0 || mSubtitleHeight == 0)
                return;

            int width = mSurfaceView.getWidth();
            int height = mSurfaceView.getHeight();
            int dstWidth = getWindowManager().getDefaultDisplay().getWidth();
            int dstHeight = getWindowManager().getDefaultDisplay().getHeight();
            RelativeLayout container = (RelativeLayout)findViewById(R.id.surface_container);

            View mSubTitleContainer = this.mSubTitleContainer;
            if (null == mSubTitleContainer) {
                return;
            }
            RelativeLayout.LayoutParams paramsSubTitleContainers = (RelativeLayout.LayoutParams)mSubTitleContainer
                    .getLayoutParams();

            paramsSubTitleContainers.leftMargin = paramsSurfaceView.leftMargin;
            paramsSubTitleContainers.width = width;
            boolean bUseX = false;
            // A view wider than the display caps the container at the display width.
            if (width > dstWidth) {
                paramsSubTitleContainers.width = dstWidth;
                paramsSubTitleContainers.leftMargin = 0;
                paramsSubTitleContainers.rightMargin = 0;
            }
            Log.i(TAG, "paramsSurfaceView(w, h): (" + width + ", " + height + ")");

            double dZoomX = (double)width / (double)mSubtitleWidth;
            double dZoomY = (double)height / (double)mSubtitleHeight;
            bUseX = dZoomX < dZoomY;

            Log.i(TAG, "dZoomX: " + dZoomX + ", dZoomY: " + dZoomY + ",  bUseX: " + bUseX);

            if (bUseX) {
                paramsSubTitleContainers.height = (mSubtitleHeight * width) / mSubtitleWidth;
                paramsSubTitleContainers.width = width;
            } else {
                paramsSubTitleContainers.height = paramsSurfaceView.height;
                paramsSubTitleContainers.width = (mSubtitleWidth * height) / mSubtitleHeight;
            }
            paramsSubTitleContainers.leftMargin = (width - paramsSubTitleContainers.width) / 2;
            paramsSubTitleContainers.rightMargin = paramsSubTitleContainers.leftMargin;
            paramsSubTitleContainers.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surface_view);
            // When the view is taller than the display, the container also aligns to the parent
            // bottom so subtitles stay on screen.
            if (paramsSurfaceView.height > dstHeight) {
                paramsSubTitleContainers.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            Log.i(TAG, "[refreshSubtitleContainer] lm,tm,w,h:" + paramsSubTitleContainers.leftMargin
                    + "," + paramsSubTitleContainers.topMargin + "," + paramsSubTitleContainers.width
                    + "," + paramsSubTitleContainers.height);
            Log.i(TAG, "rm = " + paramsSubTitleContainers.rightMargin + ", bm = "
                    + paramsSubTitleContainers.bottomMargin);

            container.updateViewLayout(mSubTitleContainer, paramsSubTitleContainers);
        }
    }

    /**
     * Saves the current recording's duration, list entry and thumbnail database row, using ratio
     * 1.6 when the video ratio is unknown; mRecordingFile is cleared even when saving fails.
     */
    private void SaveRecordedFile() {
        try {
            if (mRecordingFile == null)
                return;
            // caculate the duration!
            long ms = System.currentTimeMillis() - mRecordingFile.startTime;

            // Duration runs from the moment message 22 created the record.
            mRecordingFile.durTime = DataContainer.msecToTimeString(String.valueOf(ms));
            Log.i(TAG, String.format("ms is %d (%s)", ms, mRecordingFile.durTime));

            mDataContainer.addRecordFileToList(mRecordingFile);

            float fRatio = mVideoSrcRatio;
            if (fRatio <= 0) {
                fRatio = 1.6f;
            }
            DataContainer.insertTNInfoToDB(mDataContainer.openRecoredFileDB(), mRecordingFile, fRatio);
            Log.i(TAG,
                    "SaveRecedFileToDB------->" + Thread.currentThread().getName() + "---->"
                            + mRecordingFile.filePath + "(" + mRecordingFile.durTime + ")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRecordingFile = null;
        }
    }

    /**
     * Starts or stops recording of the playing live service; returns -1 when not playing live TV,
     * -2 when restricted, and 0 otherwise, including refused starts.
     */
    private int doRecordToggle() {
        if (mCiplSession == null || mPlayState != 3) {
            return -1;
        }
        if (checkFunctionRestrict())
            return -2;

        String recordDir = mDataContainer.getRecordDir(false);
        CiplContainer.CiplSessionItem sItem = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        // 已开始录像，关闭录像操作
        if (mIsRecording) {
            if (sItem != null) {
                sItem.setRecordTSTNListener(null);
            }
            stopRecordingAnimation();
            // The listener and animation are reset before the stop result is known; a failed stop
            // only clears the flag and saves nothing.
            if (!mCiplSession.stop("record").failed()) {
                Log.e(TAG, "stop record OK");
                mIsRecording = false;
                mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                        R.drawable.btn_record);
                showtoast(DataContainer.getResString(PlaybackActivity.this,
                        R.string.str_save_record_file_to)
                        + "\r\n" + recordDir);
                // 保存文件信息到数据库
                SaveRecordedFile();
            } else {
                mIsRecording = false;
            }
        }
        // 启动录像操作
        else {
            // Refuses to start without mounted external storage or when common.getAvailalbeSpace
            // reports less than 2048 for the record folder.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showtoastShort(DataContainer.getResString(this, R.string.str_sdcard_notready));
                return 0;
            }
            long lMSDiskSpace = common.getAvailalbeSpace(recordDir, 1);
            if (lMSDiskSpace < 2048) {
                showtoastShort(DataContainer.getResString(this, R.string.str_nofreespace));
                return 0;
            }
            if (sItem != null) {
                sItem.setRecordTSTNListener(mRecordTsAndTnListener);
            }
            // MP4 recording sets both the file limit and the space value to 2048, other formats to
            // 4096.
            if (CustomerConfig.IsRecordToMP4()) {
                mCiplSession.setValue("recordfilelimit", 2048);
                mCiplSession.setValue("recordspace", 2048);
            } else {
                mCiplSession.setValue("recordfilelimit", 4096);
                mCiplSession.setValue("recordspace", 4096);
            }
            if (CustomerConfig.IsRecordToMP4()) {
                mCiplSession.setString("recordformat", "mp4");
            }

            Log.d(TAG, "recordspace: " + mCiplSession.getValue("recordspace"));
            String fileName = mDataContainer.getRecordDir(true);
            // Success is tested by identity against CI_SOK; any other result counts as failure and
            // detaches the listener.
            CiplError err = mCiplSession.start("record", fileName);
            // 录像启动成功，变更将显示相应的界面
            if (CiplError.CI_SOK == err) {
                mIsRecording = true;
                mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                        R.drawable.btn_record_stop);

                showtoastShort(DataContainer.getResString(this, R.string.str_start_recording));
                startRecordingAnimation();
            } else {
                showtoastShort(DataContainer.getResString(this, R.string.str_record_fail));
                if (sItem != null) {
                    sItem.setRecordTSTNListener(null);
                }
            }
        }
        return 0;
    }

    /**
     * Shows the blinking light and the timer, then starts a thread that recomputes the elapsed
     * time every 100 ms while mIsRecording stays true, posting each text update to the handler.
     * Setup buttons stay disabled meanwhile.
     */
    private void startRecordingAnimation() {
        if (mRecAnim != null) {
            mRecAnim.setVisibility(View.VISIBLE);
            mRecAnim.setBackgroundResource(R.anim.living_record_coruscate);
            AnimationDrawable animDrawable = (AnimationDrawable)mRecAnim.getBackground();
            if (animDrawable != null && !animDrawable.isRunning()) {
                animDrawable.start();
                Log.d(TAG, "start signal animation");
            }
        }
        if (mDisplayRecTime != null) {
            mStrRecTime = "00:00:00";
            mDisplayRecTime.setText(mStrRecTime);
            mDisplayRecTime.setVisibility(View.VISIBLE);
        }
        mStartRecTime = new Date();
        if (mRecTimeDisThread == null) {
            mRecTimeDisThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "enter thread");
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        while (PlaybackActivity.this.mIsRecording) {
                            Date now = new Date();
                            // Elapsed milliseconds are added to a cleared calendar and formatted
                            // as HH:mm:ss, e.g. 3725000 ms shows 01:02:05.
                            Calendar ca = Calendar.getInstance();
                            ca.clear();
                            ca.add(Calendar.MILLISECOND,
                                    (int)(now.getTime() - mStartRecTime.getTime()));
                            mStrRecTime = sdf.format(ca.getTime());
                            Thread.sleep(100);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mDisplayRecTime.setText(mStrRecTime);
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mRecTimeDisThread.start();
        mPbControl.setSetupButtonEnable(false);
    }

    /**
     * Stops the animation and timer and re-enables setup. The interrupt ends the thread's sleep,
     * and the loop also ends once mIsRecording is false.
     */
    private void stopRecordingAnimation() {
        if (mRecAnim != null) {
            if (mRecAnim.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animDrawable = (AnimationDrawable)mRecAnim.getBackground();
                if (animDrawable != null && animDrawable.isRunning()) {
                    animDrawable.stop();
                    Log.d(TAG, "stop signal animation");
                }
            }
            mRecAnim.setBackgroundDrawable(null);
            mRecAnim.setVisibility(View.GONE);
        }
        if (mRecTimeDisThread != null) {
            mRecTimeDisThread.interrupt();
            mRecTimeDisThread = null;
        }
        if (mDisplayRecTime != null) {
            mStrRecTime = "00:00:00";
            mDisplayRecTime.setText(mStrRecTime);
            mDisplayRecTime.setVisibility(View.GONE);
        }
        mPbControl.setSetupButtonEnable(true);
    }

    /**
     * One Toast is reused, so a new message replaces the previous one instead of queueing.
     */
    private void showtoast(String s) {
        if (mToast == null) {
            mToast = Toast.makeText(PlaybackActivity.this, "", Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setText(s);
        mToast.show();

    }

    private void showtoastShort(String s) {
        if (null == s) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(PlaybackActivity.this, "", Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(s);
        mToast.show();

    }

    /**
     * Engine service id for the current list position in live mode; file playback always uses
     * service 0.
     */
    private int getCurrentChannelId() {
        return mIsLiving ? mDataContainer.getChannelIdFromPctvListByPos(mCurrServicePos) : 0;
    }

    private String getCurrentChannelUrl() {
        return mIsLiving ? mDataContainer.getChannelUrl(mCurrServicePos) : null;
    }

    /**
     * Title is the 1-based list position or the LCN, then the name, e.g. position 2 gives "3.
     * Name"; an LCN of 0 or 00.00 shows the name alone. The mini EPG line goes beside it.
     */
    private void updateCurPlayingChanTitleInfo() {
        String title;
        ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer
                .loadDataPctv(104);

        if (serviceList == null)
            return;
        if (serviceList != null && mCurrServicePos < serviceList.size()) {
            DataContainer.ChannelInfo channelInfo = serviceList.get(mCurrServicePos);

            if (!CiplContainer.useLcnToDisplay()) {
                title = mCurrServicePos + 1 + ".  ";
            } else {
                if (channelInfo.channelLcn.equalsIgnoreCase("0")
                        || channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
                    title = "";
                } else {
                    title = channelInfo.channelLcn + ".  ";
                }
            }
            title += channelInfo.channelName;

            mPbControl.setChannelInfo(title, getCurPlayingChanMiniEPGInfo());

        } else {
            mPbControl.setChannelInfo("", "");
        }
    }

    /**
     * Present programme as "hh:mm:ss - hh:mm:ss title" from items 2, 3 and 0; empty when there is
     * no session, no row, or a parse failure.
     */
    private String getCurPlayingChanMiniEPGInfo() {
        if (mCiplSession == null) {
            return new String("");
        }

        CSplitBlob sb = mCiplSession.show("programpresent " + getCurrentChannelId());
        if (sb == null) {
            return new String("");
        }

        String epgInfo = null;
        if (sb.getNumberRows() > 0) {

            try {
                String startTime = sb.getItem(0, 2);
                String endTime = sb.getItem(0, 3);
                String eventTitle = sb.getItem(0, 0);

                // Takes characters 11 to 18, the time part of a "YYYY-MM-DD hh:mm:ss" value. Any
                // failure here, such as a shorter string, leaves epgInfo null, so an empty string
                // is returned.
                String startTimeDisplay = startTime.substring(11, 19);
                String endTimeDisplay = endTime.substring(11, 19);

                epgInfo = startTimeDisplay + " - " + endTimeDisplay + " " + eventTitle;

            } catch (Exception expt) {
                
            }
        }

        if (epgInfo != null) {
            return epgInfo;
        }

        return new String("");

    }

    /**
     * Records the engine id of the live channel now playing.
     */
    private void updateCurPlayingChanID() {
        if (!mIsLiving) {
            return;
        }
        if (mDataContainer != null)
            mDataContainer.setCurPlayedChanID(getCurrentChannelId());
    }

    /**
     * Resumes a paused file; does nothing in any other state.
     */
    public void setDurationCallback() {
        if (mPlayState == 1) {
            mCiplSession.resume();
            mPlayState = 0;
            mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                    R.drawable.btn_pause);
        }
    }

    /**
     * Unmutes on any volume key and, if the bar shows, refreshes its volume 200 ms later.
     */
    private void updateControlBarVolume() {
        if (mPbControl != null) {
            mPbControl.setMute(false, true); // Unmute
            if (mPbControl.isShowing()) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mPbControl.updateVolume();
                    }
                }, 200);
            }
        }
    }

    /**
     * Hides the channel banner, shows the bar, and refreshes its volume after 200 ms.
     */
    private void showControlBar() {
        Log.i(TAG, "showControlBar");
        if (mPbControl != null && mPbControl.isShowing() == false) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mPbControl.updateVolume();
                }
            }, 200);

            hideChannelInfoPop();

            mPbControl.show();
        }
    }

    private void hideControlBar() {
        Log.i(TAG, "hideControlBar");
        if (mPbControl != null && mPbControl.isShowing()) {
            mPbControl.dismiss();
        }
    }

    /**
     * Restarts the control bar's auto-hide timer.
     */
    private void delayHideCtrlbar() {
        if (mPbControl != null) {
            mPbControl.startDelayHideControlBar();
        }
    }

    void setSurfaceSize(int left, int top, int width, int height) {

        // Replaces the video view's params in its container with new ones at the given margins and
        // size.
        RelativeLayout mRlSurface = (RelativeLayout) findViewById(R.id.surface_container);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relParams.leftMargin = left;
        relParams.topMargin = top;
        // The last two arguments are the width and height, not the right and bottom edge
        // coordinates.
        relParams.width = width;
        relParams.height = height;
        Log.i(TAG, "[setSurfaceSize] lm,tm,w,h:" + relParams.leftMargin + ","
                + relParams.topMargin + "," + relParams.width + ","
                + relParams.height);
        Log.i(TAG, "rm = " + relParams.rightMargin + ", bm = "
                + relParams.bottomMargin);
        mRlSurface.updateViewLayout(mSurfaceView, relParams);
    }

    /**
     * Pauses playback and shows a full-screen popup with a play button. Pending resumes are
     * removed so playback stays paused until the popup is tapped; the popup is built once and
     * reused.
     */
    private void showPlayBtnPopup() {
        responseOnPause();
        hideControlBar();
        if (mHandler.hasMessages(11)) {
            mHandler.removeMessages(11);
        }

        if (mPlayBtnPopup == null) {
            LayoutInflater loader = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPlayBtnPopupLayout = (RelativeLayout) loader.inflate(
                    R.layout.playback_playbtn_popup, null);
            mPlayBtnPopup = new PopupWindow(mPlayBtnPopupLayout,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, true);

            Button btnPlayPause = (Button) mPlayBtnPopupLayout
                    .findViewById(R.id.btn_tc_rec_play_pause);
            btnPlayPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // bResumePlay is true after responseOnPause, so a tap normally posts the
                    // resume.
                    if (mResumeData.bResumePlay == true) {
                        mHandler.sendEmptyMessageDelayed(11, 100);
                    }
                    dismissPlayBtnPopup();
                }

            });

            mPlayBtnPopupLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent ev) {
                    if (mResumeData.bResumePlay == true) {
                        mHandler.sendEmptyMessageDelayed(11, 100);
                    }
                    dismissPlayBtnPopup();
                    // The same touch goes on to the gesture detector after the popup closes.
                    return mGestureDetector.onTouchEvent(ev);
                }
            });
        }
        mPlayBtnPopup.showAtLocation(mPlayBtnPopupLayout, Gravity.NO_GRAVITY,
                0, 0);
        DataContainer.adjustPopupWindowPadding(this, mPlayBtnPopup);
        mPlayBtnPopup.update();
    }

    private void dismissPlayBtnPopup() {
        if (mPlayBtnPopup != null && mPlayBtnPopup.isShowing()) {
            // Live TV without the file tuner shows a tuner-initializing notice when the popup
            // closes.
            if (mIsLiving && !DataContainer.isUseFileTuner()) {
                String strTemp = DataContainer.getResString(this,
                        R.string.str_tuner_initializing);
                Log.i(TAG, strTemp);
                showtoastShort(strTemp);
            }
            mPlayBtnPopup.dismiss();
        }
    }

    /**
     * Releases everything before finishing; car mode exits the whole application instead.
     */
    private void exitActivity() {
        hideChannelInfoPop();
        freeResource();
        Log.i(TAG, "exitActivity");
        if (CustomerConfig.CarMode()) {
            exitApplication();
        } else {
            finish();
        }
    }

    /**
     * Full counts as charging; a missing status (-1) counts as not charging.
     */
    private boolean isBatteryCharging(Intent batteryIntent) {
        int status = batteryIntent.getIntExtra(
                BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }

    /**
     * Host battery update, sent to the control bar directly with source 1.
     */
    private void setBatteryPercent(int batteryLevel, boolean isCharge) {
        if (mPbControl != null) {
            CBatteryStatus status = new CBatteryStatus();
            status.setCapacity(batteryLevel);
            status.setCharging(isCharge);
            mPbControl.setBatteryDisplay(status, 1);
        }
    }

    /**
     * Tuner battery update, passed to message 34 with source 2.
     */
    @Override
    public void onBatteryStatusChanged(CBatteryStatus status) {
        Log.d(TAG, "battery changed");
        Message msg = new Message();
        msg.what = 34;
        msg.arg1 = 2;
        msg.obj = status;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTVCParentalBlock() {
        Log.d(TAG, "onTVCParentalBlock");
        mHandler.sendEmptyMessageDelayed(25, 0);
    }

    @Override
    public void onTVCParentalPass() {
        Log.d(TAG, "onTVCParentalPass");
        mHandler.sendEmptyMessageDelayed(26, 0);
    }

    /**
     * Joins the blocked categories with | in the order drugs, violence, sex; e.g. drugs and sex
     * blocked gives drugs|sex, and none blocked gives none.
     */
    private String getParentalContentString() {
        boolean hasContent = false;
        String content = "";
        boolean blockSex = ParentalSetting.getInstance().getBlockSex(this);
        boolean blockViolence = ParentalSetting.getInstance().getBlockViolence(this);
        if (ParentalSetting.getInstance().getBlockDrugs(this)) {
            content += "drugs";
            hasContent = true;
        }
        if (blockViolence) {
            if (hasContent == true) {
                content += "|";
            }
            content += "violence";
            hasContent = true;
        }
        if (blockSex) {
            if (hasContent == true) {
                content += "|";
            }
            content += "sex";
            hasContent = true;
        }
        if (hasContent == false) {
            content = "none";
        }
        return content;
    }

    public void showSignalStatus() {
        if (mSignalStatusContainerView == null) {
            return;
        }
        mSignalStatusContainerView.setVisibility(View.VISIBLE);
    }

    public void hideSignalStatus() {
        if (mSignalStatusContainerView == null) {
            return;
        }
        mSignalStatusContainerView.setVisibility(View.INVISIBLE);
        mSignalStatusTextView.setText("");
    }

    public boolean isSignalStatusShowing() {
        if (mSignalStatusContainerView == null) {
            return false;
        }
        return mSignalStatusContainerView.isShown();
    }

    /**
     * Updates the text, in red, only while the status box is visible.
     */
    public void updateSignalStatus(String text) {
        if (isSignalStatusShowing()) {
            mSignalStatusTextView.setText(text);
            mSignalStatusTextView.setTextColor(Color.RED);
        }
    }

    /**
     * Shows or hides the no-signal window when config enables it; showing brings the status box
     * and the channel number overlay back on top.
     */
    public void showNoSignal(boolean isShow) {
        if (!CustomerConfig.enableNoSignalWindow()) {
            return;
        }
        if (mNoSignalContainer != null) {
            if (isShow) {
                Log.i(TAG, "show no signal");
                if (mNoSignalContainer.isShown()) {
                    // DO nothing
                } else {
                    mNoSignalContainer.setVisibility(View.VISIBLE);
                    mNoSignalContainer.bringToFront();
                    if (isSignalStatusShowing()) {
                        mSignalStatusContainerView.bringToFront();
                    }
                    mChNoDisp.bringToFront();
                    Log.i(TAG, "mNoSignalContainer.setVisibility(View.VISIBLE)");
                }
            } else {
                if (mNoSignalContainer.isShown()) {
                    mNoSignalContainer.setVisibility(View.INVISIBLE);
                    Log.i(TAG,
                            "mNoSignalContainer.setVisibility(View.INVISIBLE)");
                }
            }
        }
    }

    /**
     * Makes the engine's audiomode follow the saved choice, ignoring case, and returns the mode in
     * effect. When the engine has no mode, null is returned and nothing is applied; when nothing
     * is saved, the engine's mode is kept.
     */
    private String applyPreferenceAudioTrack() {
        String configItem = "audiomode";

        String audioMode = mCiplSession.getString(configItem);
        if (audioMode != null) {
            // Check Setting
            String settingValue = DataContainer.getAudioTrackSetting(this);
            boolean updateValue = settingValue != null && !audioMode.equalsIgnoreCase(settingValue);

            if (updateValue) {
                mCiplSession.setString(configItem, settingValue);
                audioMode = settingValue;
            }
        }
        return audioMode;
    }

    /**
     * Preferences:
     * <p>
     * <li>Audio Track</li>
     * </p>
     */
    private void applyPreferenceSettings() {
        // audio track
        applyPreferenceAudioTrack();
    }

    //Ginga
    private void prepareGingaSDKParameters() {
        // doStartPlayFile and responseResumePlaying both call this just before selecting a
        // service.
        setWritablePath();
        setInteractiveWindowRect();
    }

    private void setWritablePath() {
        if (mCiplSession != null) {
            String writablePath = getFilesDir().getAbsolutePath();
            Log.i(TAG, "Files Dir: " + writablePath);
            mCiplSession.setString("writablepath", writablePath);
        }
    }

    private void setInteractiveWindowRect() {
        if (mCiplSession != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The interactive window covers the whole display, given as x y width height.
            mCiplSession.setArray("interactwndrect", "0 0 " + dm.widthPixels + " " + dm.heightPixels);
        }
    }

    /**
     * When Ginga is enabled, creates its cache folder and forwards taps on the Ginga display to
     * the engine.
     */
    private void initGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        String gingaPath = getFilesDir().getAbsolutePath() + "/" + common.getGingaCachePath();
        common.createFoler(gingaPath);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "DisplayMetrics " + dm.widthPixels + "," +
                dm.heightPixels);

        if (mGingaDisplay != null) {
            mGingaDisplay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    String cmdString = "";
                    switch (action) {
                        // Down sends a tap with flag 1 and up with flag 0, e.g.
                        // ginga,TapEvent,100,200,1; other actions send nothing but are still
                        // consumed.
                        case MotionEvent.ACTION_DOWN:
                            cmdString = "ginga,TapEvent,"
                                    + x + "," + y + ",1";
                            break;
                        case MotionEvent.ACTION_UP:
                            cmdString = "ginga,TapEvent,"
                                    + x + "," + y + ",0";
                            break;
                        default:
                            break;
                    }

                    Log.i(TAG, cmdString);

                    if (!cmdString.equals("")) {
                        mCiplSession.setString("componentcmd", cmdString);
                    }
                    return true;
                }

            });
        }
    }

    /**
     * Empties the Ginga cache folder on destroy.
     */
    private void uninitGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        String path = getFilesDir().getAbsolutePath() + "/" + common.getGingaCachePath();
        common.cleanFolder(path);
    }

    /**
     * Decodes the image file and then deletes it; returns null when the path is not an existing
     * file.
     */
    private Bitmap createBitmap(String filePath) {
        File file = new File(filePath);
        Bitmap result = null;
        if (file.exists() && file.isFile()) {
            result = BitmapFactory.decodeFile(filePath);
            file.delete();
        }

        return result;
    }

    /**
     * Sends the stop command and resets the Ginga UI at once instead of waiting for the status
     * event.
     */
    private void stopGinga() {
        Log.i(TAG, "Stop Ginga");
        mCiplSession.setString("componentcmd", "ginga,stop");
        doGingaAppStopped();
    }

    /**
     * Marks Ginga running, binds its display window and shows its views; a null result from
     * setObject is logged as a failure.
     */
    public void showGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }

        if (mGingaDisplaySurfaceHolder != null && mGingaContainer != null
                && mGingaDisplay != null) {
            mIsGingaRunning = true;
            Log.i(TAG, "Show ginga: set display window: " + mGingaDisplaySurfaceHolder.getSurface());
            if (mCiplSession.setObject("ginga display window",
                    mGingaDisplaySurfaceHolder.getSurface()) == null) {
                Log.e(TAG, "set display window failed!!!");
            }
            mGingaContainer.setVisibility(View.VISIBLE);
            mGingaDisplay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches DSM-CC messages of the form key:value, split at the first colon, to the Ginga and
     * CBTV handlers; most of them post to mHandler for the view work.
     */
    @Override
    public void onDSMCCMessage(String content) {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        Log.i(TAG, "Receive DSMCC message");
        int seperatorIndex = content.indexOf(":");
        if (seperatorIndex < 0) {
            Log.i(TAG, "Error DSMCC message");
            return;
        }

        String keyString = content.substring(0, seperatorIndex);
        String valueString = content.substring(seperatorIndex + 1);
        Log.i(TAG, "Message Content: Key: " + keyString + ";" + valueString);

        if (keyString.equals("GingaImageData")) {
            Bitmap bitmap = createBitmap(valueString);
            if (bitmap != null) {
                onImageRender(bitmap);
            } else {
                Log.i(TAG, "Create Bitmap Failed!!!");
            }
        } else if (keyString.equals("GingaNotifyStatus")) {
            if (valueString.equals("false")) {
                onApplicationStopped();
            } else {
                onApplicationStarted();
            }
        } else if (keyString.equals("GingaNotifyResizeVideo")) {
            // A resize needs exactly four comma-separated numbers x, y, w, h; any other count is
            // ignored.
            String[] values = valueString.split(",");
            if (values.length != 4) {
                return;
            }
            onVideoResize(Integer.valueOf(values[0]),
                    Integer.valueOf(values[1]), Integer.valueOf(values[2]),
                    Integer.valueOf(values[3]));
        } else if (keyString.equals("GingaNotifyDownloadProgress")) {
            String[] values = valueString.split(",");
            if (values.length != 2) {
                return;
            }
            onGingaDownloadProgress(Integer.valueOf(values[0]),
                    Integer.valueOf(values[1]));
        } else if (keyString.equals("CBTVStreamEvent")) {
            // A stream event needs three ;-separated fields; the third carries the page and
            // display time.
            String[] values = valueString.split(";");
            if (values.length != 3) {
                return;
            }
            // Removes two characters from each end, then splits the remaining fields on commas. A
            // field that does not take this form is dropped.
            try {
                String command = values[2].substring(2, values[2].length() - 2);
                String[] commands = command.split(",");
                // e.g. a third field {{"url":"a.html","et":5}} gives the command
                // "url":"a.html","et":5, then the page a.html after dropping its quotes, and the
                // time 5.
                String urlStr = commands[0].split(":")[1];
                urlStr = urlStr.substring(1, urlStr.length() - 1);
                String etStr = commands[1].split(":")[1];
                showCBTVView(urlStr, Integer.valueOf(etStr));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                return;
            }
        }
    }

    /**
     * Resolves url under /sdcard/DSMCC/BIOP/ and rejects one whose canonical path falls outside
     * that folder, e.g. ../x. An existing file is shown through message 46; a missing one only
     * stores the values.
     */
    public void showCBTVView(String url, int et) {
        File baseDir = new File("/sdcard/DSMCC/BIOP/");
        File file = new File("/sdcard/DSMCC/BIOP/" + url);
        if (!isInsideFolder(baseDir, file)) {
            Log.i(TAG, "Error CBTV url");
            return;
        }
        this.cbtvET = et;
        this.cbtvURL = Uri.fromFile(file).toString();
        if (file.exists() && !file.isDirectory()) {
            mHandler.sendEmptyMessageDelayed(46, 0);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as BIOP2 does not
     * count as inside; any IOException counts as outside.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void dismissCBTVView() {
        WebView cbtv = (WebView) this.findViewById(R.id.cbtvView);
        if (cbtv != null) {
            cbtv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the key's resource name to Ginga with NUMBER_ dropped, e.g. NUMBER_5 sends
     * ginga,key,5.
     */
    public void onGingaKeyboardClick(View view) {
        int id = view.getId();
        String keyStr = view.getResources().getResourceEntryName(id);
        if (keyStr.contains("NUMBER_")) {
            keyStr = keyStr.substring(7);
        }
        mCiplSession.setString("componentcmd", "ginga,key," + keyStr);
    }

    public void hideNumberKeyboard(View view) {
        showNumberKeyboard(false);
        showKeyboard(true);
    }

    public void toggleNumbers(View view) {
        showNumberKeyboard(true);
        showKeyboard(false);
    }

    /**
     * Hides the number pad and flips the main Ginga keyboard.
     */
    public void toggleKeyboard(View view) {
        showNumberKeyboard(false);
        View keyboard = mGingaContainer.findViewById(R.id.ginga_buttons);
        if (keyboard != null) {
            boolean visible = (keyboard.getVisibility() == View.VISIBLE);
            showKeyboard(!visible);
        }
    }

    private void showKeyboard(boolean show) {
        View keyboard = findViewById(R.id.ginga_buttons);
        if (keyboard != null) {
            if (show) {
                keyboard.setVisibility(View.VISIBLE);
            } else {
                keyboard.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showNumberKeyboard(boolean show) {
        View keyboard = findViewById(R.id.ginga_numbers);
        if (keyboard != null) {
            if (show) {
                keyboard.setVisibility(View.VISIBLE);
            } else {
                keyboard.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isGingaRunning() {
        return mIsGingaRunning;
    }

    /**
     * Posts the stop to message 40; the running flag is cleared there.
     */
    public void onApplicationStopped() {
        Log.i(TAG, "Application Stopped!");
        Message msg = new Message();
        msg.what = 40;
        msg.arg1 = 0;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Marks Ginga running at once, then shows it through message 40.
     */
    public void onApplicationStarted() {
        Log.i(TAG, "Application Started!");
        mIsGingaRunning = true;
        Message msg = new Message();
        msg.what = 40;
        msg.arg1 = 1;
        mHandler.sendMessageDelayed(msg, 0);
    }

    private void resetGingaDownloadProgress() {
        View progressContainer = findViewById(R.id.ginga_download_progress_container);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ginga_download_progress);
        if (progressContainer != null && progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
    }

    /**
     * Shows percent complete, e.g. 30 of 120 gives 25; reaching the total hides the bar. Negative
     * input is ignored.
     */
    private void setGingaDownloadProgress(int current, int total) {
        if (current < 0 || total < 0) {
            return;
        }
        View progressContainer = findViewById(R.id.ginga_download_progress_container);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ginga_download_progress);
        if (progressContainer != null && progressBar != null) {
            progressBar.setProgress(current * 100 / total);
            if (current == total) {
                progressContainer.setVisibility(View.INVISIBLE);
            } else {
                if (progressContainer.getVisibility() != View.VISIBLE) {
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Resets the running state, hides the Ginga views and progress, and restores the normal video
     * layout that a Ginga resize replaced.
     */
    private void doGingaAppStopped() {
        Log.i(TAG, "do Application Stopped!");
        mIsGingaRunning = false;
        if (mGingaContainer != null) {
            mGingaContainer.setVisibility(View.INVISIBLE);
        }
        if (mGingaDisplay != null) {
            mGingaDisplay.setVisibility(View.INVISIBLE);
        }
        resetGingaDownloadProgress();
        View progressContainer = findViewById(R.id.ginga_download_progress_container);
        if (progressContainer != null) {
            progressContainer.setVisibility(View.INVISIBLE);
        }
        mCheckSurfaceChange = true;
        layoutSurfaceOfHor();
        Log.i(TAG, "do Ginga APP stopped done");
    }

  /**
   * Posts download progress to message 41.
   */
  public void onGingaDownloadProgress(int completed, int total) {

    Bundle data = new Bundle();
    data.putInt("step", completed);
    data.putInt("total", total);
    Message msg = new Message();
    msg.what = 41;
    msg.setData(data);
    mHandler.sendMessageDelayed(msg, 0);

  }

  public void doGingaDodwnloadProgressChanged(int completed, int total) {
    if (total < 0 || completed < 0) {
      return;
    }

    setGingaDownloadProgress(completed, total);
  }

  /**
   * Posts a Ginga video resize to message 39.
   */
  public void onVideoResize(int x, int y, int w, int h) {

    Log.i(TAG, "on Video Resize...");
    Bundle data = new Bundle();
    data.putInt("x", x);
    data.putInt("y", y);
    data.putInt("w", w);
    data.putInt("h", h);
    Message msg = new Message();
    msg.what = 39;
    msg.setData(data);
    mHandler.sendMessageDelayed(msg, 0);

  }

  /**
   * Applies the Ginga rectangle directly to the video view's params; layoutSurfaceOfHor replaces
   * it when Ginga stops.
   */
  private void doVideoResize(int x, int y, int w, int h) {

    Log.i(TAG, "do Video Resize: " + x + "," + y + ","
        + w + "," + h);

    if (mSurfaceView == null) {
      return;
    }

    mCheckSurfaceChange = false;

    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) mSurfaceView
            .getLayoutParams();
    layoutParams.leftMargin = x;
    layoutParams.topMargin = y;
    layoutParams.width = w;
    layoutParams.height = h;

    mSurfaceView.setLayoutParams(layoutParams);
  }

  /**
   * Posts message 37, which makes the Ginga container visible.
   */
  public void onImageRender(Bitmap bmpImage) {

    Log.i(TAG, "do Image Render...");

    if (bmpImage == null) {
      return;
    }
    Message msg = new Message();
    msg.what = 37;
    msg.obj = bmpImage;
    mHandler.sendMessage(msg);
  }

  /**
   * Sets the favourite icon for the current live channel when favourites are enabled.
   */
  private void updateFavoriteIconOnControlBar() {
    if (!mIsLiving) {
      return;
    }

    if (!CustomerConfig.EnableFavorite()) {
      return;
    }

    String url = getCurrentChannelUrl();
    boolean isFav = common.isFavoriteChannel(getApplicationContext(), url);

    if (isFav) {
      mPbControl.setViewBackground(R.id.favorite_icon,
          R.drawable.favorite_checked);
    } else {
      mPbControl.setViewBackground(R.id.favorite_icon,
          R.drawable.favorite_unchecked);
    }

  }

  /**
   * Collects a digit of a channel number, or switches to the entered channel on the OK key.
   */
  private boolean OnNumberKey(int keyNumber, boolean bOK) {
    Log.d(TAG,
        "[OnNumberKey] key number:" + keyNumber + ", bOK:" + bOK);
    if (bOK) {
      if (mKeyChNo > 0) {
        TrySwitchChannel(mKeyChNo);
      }
      return true;
    }

    // Appends the digit, e.g. 1 then 2 gives 12 and 0 then 7 gives 7. Each digit restarts a
    // 2-second timer (message 42) that switches to the number so far; a number above 999, such as
    // 1234 after four digits, switches at once.
    mKeyChNo = mKeyChNo * 10 + keyNumber;
    if (mKeyChNo > 9999) {
      Log.e(TAG, "[OnNumberKey] invalid mKeyChNo: " + mKeyChNo);
      mKeyChNo = 0;
      return false;
    }

    mHandler.removeMessages(42);
    delayHideChNoDisp(mKeyChNo, false);

    if (mKeyChNo > 999) {
      TrySwitchChannel(mKeyChNo);
    } else {
      Bundle data = new Bundle();
      data.putInt("ch_no", mKeyChNo);
      Message msg = new Message();
      msg.what = 42;
      msg.setData(data);

      mHandler.sendMessageDelayed(msg, 2000);
    }
    return true;
  }

  /**
   * Finds the first list entry whose LCN, with dots removed, equals the number, e.g. LCN 12.01
   * matches 1201, and plays it with the number shown highlighted. mKeyChNo is reset on every exit
   * through finally.
   */
  private boolean TrySwitchChannel(int channelNo) {
    Log.d(TAG, "[TrySwitchChannel]  try to switch channel:" + channelNo);
    int foundIndex = -1;
    try {
      ArrayList<DataContainer.ChannelInfo> serviceList =
          mDataContainer
              .loadDataPctv(104);

      if (serviceList == null) {
        return false;
      }
      for (int i = 0; i < serviceList.size(); i++) {
        DataContainer.ChannelInfo item = serviceList.get(i);
        if (item != null) {
          String channelNum =
              (item.channelLcn.replace(".", ""));
          Log.d(TAG,
              "[TrySwitchChannel]  LCN:" + channelNum + "("
                  + Integer.valueOf(channelNum) + ")");
          if (channelNo == (Integer.valueOf(channelNum))) {
            foundIndex = i;
            break;
          }
        }
      }
      if (foundIndex < 0) {
        Log.d(TAG, "[TrySwitchChannel]  channel " + channelNo
            + " not found item matched");
        return false;
      }
      Log.d(TAG, "[TrySwitchChannel]  channel " + channelNo + " found");
      playServiceByIndex(foundIndex);
      delayHideChNoDisp(channelNo, true);
      return true;
    } finally {
      Log.d(TAG, "[TrySwitchChannel] " + " reset");
      mKeyChNo = 0;
    }
  }

  /**
   * Looks up the channel number overlay and hides it.
   */
  private final void initChNoDisp() {
    mChNoDisp = findViewById(R.id.ChNo);
    mChNoDisp1 = (ImageView) findViewById(R.id.ChNo1);
    mChNoDisp2 = (ImageView) findViewById(R.id.ChNo2);
    mChNoDisp3 = (ImageView) findViewById(R.id.ChNo3);
    mChNoDisp4 = (ImageView) findViewById(R.id.ChNo4);
    showChNoDisp(false);
  }

  private void showChNoDisp(boolean bShow) {
    final int visibility = (bShow ? View.VISIBLE : View.GONE);

    mChNoDisp.setVisibility(visibility);
    mChNoDisp1.setVisibility(visibility);
    mChNoDisp2.setVisibility(visibility);
    mChNoDisp3.setVisibility(visibility);
    mChNoDisp4.setVisibility(visibility);

  }

  /**
   * Digits 0 to 9 map to their image; any other value, such as -1 for an empty leading place, maps
   * to a blank.
   */
  private int getChNoPic(int value, boolean highlight) {
    if ((value < 0) || (value > 9)) {
      return (highlight ? CH_NO_PIC_G[11] : CH_NO_PIC_R[10]);
    }
    return (highlight ? CH_NO_PIC_G[value] : CH_NO_PIC_R[value]);
  }

  /**
   * Shows ch_no in four places with blank leading places, e.g. 42 shows blank, blank, 4, 2 and
   * 1005 shows 1, 0, 0, 5; the overlay hides 5 seconds after the last update.
   */
  private void delayHideChNoDisp(int ch_no, boolean highlight) {
    mHandler.removeMessages(43);
    int thousands = (ch_no < 1000 ? -1 : ch_no / 1000); // >= 1000
    mChNoDisp1.setImageResource(getChNoPic(thousands, highlight));
    int hundreds =
        (ch_no < 100 ? -1 : (ch_no % 1000) / 100); // >= 100
    mChNoDisp2.setImageResource(getChNoPic(hundreds, highlight));
    int tens =
        (ch_no < 10 ? -1 : ((ch_no % 100) / 10)); // >= 10
    mChNoDisp3.setImageResource(getChNoPic(tens, highlight));
    mChNoDisp4.setImageResource(getChNoPic(ch_no % 10, highlight));
    showChNoDisp(true);

    Message msg = new Message();
    msg.what = 43;
    mHandler.sendMessageDelayed(msg, 5000);
  }

  /**
   * Shows the channel banner toast with number, name and mini EPG line; skipped outside live mode,
   * for an invalid position, or while the control bar shows.
   */
  private void showChannelInfoPop() {
    if (!mIsLiving) {
      Log.e(TAG, "error show channel info pop!");
      return;
    }

    if (mChannelInfoToast == null) {
      LayoutInflater inflater = getLayoutInflater();
      View layout = inflater
          .inflate(R.layout.chinfo_pop, null);
      mChannelInfoToast = new Toast(this);
      mChannelInfoToast.setDuration(Toast.LENGTH_LONG);
      mChannelInfoToast.setView(layout);
    }

    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);
    if (serviceList == null) {
      return;
    }

    if (mCurrServicePos < 0 || mCurrServicePos >= serviceList.size()) {
      return;
    }

    if (mPbControl.isShowing()) {
      Log.d(TAG, "maybe switch channel in right panel.");
      return;
    }

    DataContainer.ChannelInfo info = serviceList.get(mCurrServicePos);
    String info_text;

    if (CiplContainer.useLcnToDisplay()) {
      if (info.channelLcn.equalsIgnoreCase("0")
          || info.channelLcn.equalsIgnoreCase("00.00")) {
        info_text = info.channelName;
      } else {
        info_text = info.channelLcn + ".  " + info.channelName;
      }
    } else {
      info_text =
          (mCurrServicePos + 1) + ".  " + info.channelName;
    }

    String chinfotext = getCurPlayingChanMiniEPGInfo();

    TextView tvTitle =
        (TextView) mChannelInfoToast.getView().findViewById(R.id.tv_chinfo_title);
    tvTitle.setText(info_text);
    mDataContainer.TextView_SetFont(this, tvTitle);

    TextView tvPresent =
        (TextView) mChannelInfoToast.getView().findViewById(R.id.tv_chinfo_present);
    tvPresent.setText(chinfotext);
    mDataContainer.TextView_SetFont(this, tvPresent);

    mChannelInfoToast.show();
  }

  private void hideChannelInfoPop() {
    if (mChannelInfoToast == null) {
      return;
    }
    mChannelInfoToast.cancel();
  }

  /**
   * Channel up
   *
   */
  private void doChannelUp() {
    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);

    if (serviceList == null) {
      return;
    }

    int nextPos = mCurrServicePos;
    nextPos++;
    // Wraps from the last position to 0.
    if (nextPos >= serviceList.size()) {
      nextPos = 0;
    }
    playServiceByIndex(nextPos);
  }

  /**
   * Channel down
   *
   */
  private void doChannelDown() {
    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);
    if (serviceList == null) {
      return;
    }
    int prevPos = mCurrServicePos;
    prevPos--;
    // Wraps from 0 to the last position.
    if (prevPos < 0) {
      prevPos = serviceList.size() - 1;
    }
    playServiceByIndex(prevPos);
  }

  /**
   * Turns video output on or off in the engine and paints the view black while it is off.
   */
  private void showVideo(boolean visible) {
    if (mCiplSession != null) {
      CiplError res =
          mCiplSession.setValue("video", visible ? 1 : 0);
      CiLogUtil.i(String.format(
          "setValue video to %d, err: %s", visible ? 1 : 0,
          res.errname()));
    }
    if (visible) {
      mSurfaceView.setBackgroundResource(0);
    } else {
      mSurfaceView.setBackgroundColor(0xFF000000);
    }
  }

  /**
   * Opens ChannelScanActivity.
   */
  private void startAutoScan() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.setClass(this, ChannelScanActivity.class);
    startActivity(intent);
    Log.i(TAG, "startActivity --- ChannelScanActivity");
  }

  /**
   * Shows the license expiry 50 ms after an update, if the container reports one.
   */
  @Override
  public void onLicenseUpdated() {
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mCiplContainer != null) {
          String expirationTime =
              mCiplContainer.getExpirationTime();
          if (!expirationTime.isEmpty()) {
            String strResult =
                String.format(DataContainer.getResString(
                    PlaybackActivity.this, R.string.str_expiration),
                    expirationTime);
            showtoast(strResult);
          }
        }
      }
    }, 50);
  }

  /**
   * Shows the subscription notice; its middle part is clickable and calls CiIabActivity.show.
   */
  private void showFunctionRestrictDialog() {
    if (mCiplSession == null) {
      return;
    }

    mFunctionRestrictDialog = new AlertDialog.Builder(this).create();
    if (mFunctionRestrictDialog != null) {
      mFunctionRestrictDialog.show();
      mFunctionRestrictDialog.getWindow()
          .setContentView(R.layout.function_restrict_dialog);

      TextView tvTitle = (TextView) mFunctionRestrictDialog.getWindow().findViewById(R.id.title);
      TextView tvMessage = (TextView) mFunctionRestrictDialog.getWindow().findViewById(
          R.id.tv_info);
      if (tvMessage != null) {
        ArrayList<ComUtility.TextDefine> messageTextDefine = new ArrayList<>(
            Arrays.asList(
                new ComUtility.TextDefine[]{
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_1), 15,
                        Color.parseColor("#ff000000")),
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_2), 15,
                        DataContainer.getResColor(PlaybackActivity.this, R.color.general_btn_text_normal),
                        new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                            CiIabActivity.show(PlaybackActivity.this);
                          }
                        }),
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_3), 15,
                        Color.parseColor("#ff000000"))}));
        SpannableStringBuilder spannedProgramEvent =
            ComUtility.getSpannableString(messageTextDefine);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannedProgramEvent);
      }

      Button btnOk = (Button) mFunctionRestrictDialog.getWindow().findViewById(
          R.id.btnOK);
      if (btnOk != null) {
        btnOk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mFunctionRestrictDialog.dismiss();
          }
        });
      }
    }
  }

  /**
   * Returns true while functions are restricted, after showing the notice; callers abort their
   * action on true.
   */
  private boolean checkFunctionRestrict() {
    boolean retVal = DataContainer.isFuncRestrict();
    if (retVal) {
      showFunctionRestrictDialog();
    }
    return retVal;
  }
}
