package com.soldalio.dtv.player;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlaybackActivity extends CiBaseActivity implements
        SurfaceHolder.Callback,
        CiplContainer.CiplSessionItem.TVCSubtitleListener,
        CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.ChannelScanProgressListener,
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
        CiplContainer.CiplSessionItem.TVCParentalListener,
        CiplContainer.CiplSessionItem.DSMCCMessageListener
{
    private final Handler mHandler;
    private final String TAG = getClass().getSimpleName();
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private PopupWindow mPlayBtnPopup;
    private int mPlayState = -1;
    private TextView mPromptTv;
    private String mFilepath;
    private boolean mIsLiving;
    private int mCurrServicePos;
    private boolean mIsRecording;
    private ImageView mRecAnim;
    private View mSubTitleContainer;
    private ImageView mSubTitleTvc;
    private ImageView mRadioView;
    private TextView mSubTitleMpl;
    private PlaybackControl mPbControl;
    private ChannelListAdapter mChannelListAdapter;
    private TextView mDisplayRecTime;
    private boolean mIsActivityRun;// flag:the activity is running, i.e. between onResume() and onPause()
    private int mScreenWidth;
    private int mScreenHeight;
    private RelativeLayout mSignalStatusContainerView;
    private TextView mSignalStatusTextView;
    private RelativeLayout mNoSignalContainer;
    private TextView mNoSignal;
    private boolean mIsFinishInOnCreate;
    private RelativeLayout.LayoutParams mSurfaceViewParam;
    private int mSurfaceState;
    private GestureDetector mGestureDetector;
    private ComUtility mComUtility;
    private ResumeStatusData mResumeData;
    private Boolean mShouldPlayBackground;
    AudioManager.OnAudioFocusChangeListener mAFChangeListener;
    GestureDetector.OnGestureListener mGestureListener;
    BroadcastReceiver mBReceiver;
    private SurfaceView mGingaDisplay;
    private SurfaceHolder mGingaDisplaySurfaceHolder;
    private RelativeLayout mGingaContainer;

    private void initCiplEngine()
    {
        CiplContainer.CiplSessionItem hd_session;
        if (mIsLiving)
        {
            // Live playback reuses the container's existing session with the default listener
            // session. File playback creates a record session and uses session Ex1.
            mCiplSession = mCiplContainer.getCiplSession();
            hd_session = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        }
        else
        {
            mCiplSession = mCiplContainer.createRecordSession();
            hd_session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex1);
        }
        // Without a session, no listeners are attached. Callers must cope with a null
        // mCiplSession.
        if (mCiplSession == null)
            return;
        mCiplSession.setString("subtitleoutput", "argb8888");
        mCiplSession.setValue("videocodecmode", mDataContainer.getVideoCodecMode(this));
        Log.i(TAG, (new StringBuilder()).
                append("set video codec mode to ").append(mDataContainer.getVideoCodecMode(this)).
                append(" (HW2 == ").append(2).append(")").toString());
        // Listeners go on hd_session, not on mCiplSession. onResume re-attaches only the media
        // playback listener.
        if (hd_session != null)
        {
            hd_session.setMediaPlaybackListener(this);
            hd_session.setMPLSubtitleListener(this);
            hd_session.setTVCSubtitleListener(this);
            hd_session.setProgramUpdateListener(this);
            hd_session.setTVCSubtitleChangedListener(this);
            hd_session.setTVCParentalListener(this);
            hd_session.setScanProgressListener(this);
            hd_session.setDSMCCMessageListener(this);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, (new StringBuilder()).
                append("=========================onCreate!, savedInstanceState:").
                append(savedInstanceState).toString());
        super.onCreate(savedInstanceState);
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
        // The receiver is registered before the memory-lost early finish, so onDestroy can always
        // unregister it, even when onCreate returned early.
        registerReceiver(mBReceiver, iFilter);
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
        if (isMemoryLost())
        {
            Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
            // Tells onDestroy to skip freeResource(), because nothing past this point was set up.
            mIsFinishInOnCreate = true;
            finish();
            return;
        }
        getWindow().setFlags(1024, 1024);
        // requestWindowFeature must run before setContentView below, or the platform throws.
        requestWindowFeature(1);
        Intent intent = getIntent();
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
        initCiplEngine();
        initUI();
        // Live and file playback start from different handler messages. They are posted 100 ms
        // late so they run after this method has finished building the UI.
        if (mIsLiving)
            mHandler.sendEmptyMessageDelayed(4, 100L);
        else
            mHandler.sendEmptyMessageDelayed(9, 100L);
        if (CustomerConfig.getAudioStreamType() != 3)
            setVolumeControlStream(CustomerConfig.getAudioStreamType());
        // The -1/-1 match-parent values are replaced at once by the measured screen size. For
        // example, a 1280x720 display gives width 1280 and height 720.
        mSurfaceViewParam = new RelativeLayout.LayoutParams(-1, -1);
        mSurfaceViewParam.width = mScreenWidth;
        mSurfaceViewParam.height = mScreenHeight;
        initGinga();
        initChNoDisp();
        final View activityRootView = getWindow().getDecorView().getRootView();
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout()
                    {
                        int iHight = activityRootView.getMeasuredHeight();
                        int iWidth = activityRootView.getMeasuredWidth();
                        // The global layout callback fires on every layout pass. The stored size
                        // is updated before relayout, so later passes with the same size do
                        // nothing.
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

    private void gainAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ret = am.requestAudioFocus(mAFChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "gainAudioFocus --- ret: " + ret);
        // On a failed focus request, message 36 retries after 500 ms. notifyMediaPlayStart is
        // still sent whether or not focus was granted.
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
        // abandonAudioFocus and uninitGinga still run after an early finish in onCreate. Only
        // freeResource depends on the flag.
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
        // Mirrors the early finish in onCreate. The views and mResumeData used below may not exist
        // in that case.
        if (isMemoryLost())
            return;
        pauseMusic();
        gainAudioFocus();
        // Clears the last TVC subtitle bitmap so an old frame is not shown again after returning.
        mSubTitleTvc.setImageBitmap(null);
        mIsActivityRun = true;
        if (mCiplContainer != null)
            if (mIsLiving)
            {
                CiplContainer.CiplSessionItem hd_session = mCiplContainer.getSession(
                                                 CiplContainer.mDefSessionStr);
                hd_session.setMediaPlaybackListener(this);
            }
            else
            {
                CiplContainer.CiplSessionItem hd_session = mCiplContainer.getSession(
                                                 CiplContainer.mSessionStr_Ex1);
                hd_session.setMediaPlaybackListener(this);
            }
        mComUtility.setWakeLockBrightOn(this);
        // Resume is skipped while the play popup is showing, because playback then waits for the
        // user.
        if ((mPlayBtnPopup == null || !mPlayBtnPopup.isShowing()) && mResumeData.bResumePlay)
        {
            mHandler.sendEmptyMessageDelayed(11, 100L);
            Log.d(TAG, "sendEmptyMessageDelayed(PMSG_RESUME_PLAYING, 100)");
        }
        if (CustomerConfig.AutoSwitchToSoftDecoder())
            mDataContainer.setPlaybackActiviyExitStatus(this, false);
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
        // Playback is left untouched while the play popup is showing or when background playback
        // is enabled.
        if ((mPlayBtnPopup == null || !mPlayBtnPopup.isShowing()) && !CustomerConfig.enableBackgroundPlayback())
        {
            responseOnPause();
        }
        mComUtility.setWakeLockBrightOff();
        if (CustomerConfig.AutoSwitchToSoftDecoder())
            mDataContainer.setPlaybackActiviyExitStatus(this, true);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return mGestureDetector.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(TAG, (new StringBuilder()).append("=========================onKeyDown, keyCode:").append(keyCode).toString());
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only the first Back event is handled. Auto-repeated Back events fall through to the
            // second switch and then to super.
            if (event.getRepeatCount() == 0)
            {
                dismissPlayBtnPopup();
                // Each Back press does one thing, in this order: hide the control bar, else stop
                // Ginga, else exit.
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
                    // Maps the key to its digit, for example KEYCODE_5 minus KEYCODE_0 gives 5.
                    // false marks a digit entry rather than a confirm.
                    return OnNumberKey(keyCode - KeyEvent.KEYCODE_0, false);
                }
                default:
                    break;
            }
        }

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_ENTER: {
                // -1 carries no digit. true asks to confirm the number typed so far.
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
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                // Consumed so the system does not act on it. Nothing happens here.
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
                updateControlBarVolume();
                // Breaks instead of returning, so super still handles the key and changes the
                // volume. This only refreshes the bar's display.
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
                if (!mIsLiving)
                {
                    // In file mode, state 2 opens a file, 0 pauses into 1, and 1 resumes into 0.
                    // The icon shows the action the next press will take.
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
                // Consumed in live mode too, even though nothing is done there.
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
        exitActivity();
        Log.i(TAG, (new StringBuilder()).append("onTVUpdated").append(this).toString());
    }

    public void onScanProgress(boolean bComplete, int level, int snr,
                               boolean bLock, int strength)
    {
        if (bComplete)
        {
            // Playback starts only when the scan reports completion. Intermediate progress reports
            // are ignored.
            startPlay(0);
        }
    }

    private void responseOnPause()
    {
        // Resume data is rebuilt from scratch on every pause.
        mResumeData.clearResumeData();
        if (mIsLiving)
        {
            if (mCiplSession != null)
                if (mPlayState != -1)
                {
                    Log.d(TAG, (new StringBuilder()).
                            append("mPlayState=").append(mPlayState).toString());
                    int tmpPlayerState = mPlayState;
                    mResumeData.nPrevplayStatus = mPlayState;
                    // Only live state 3, set after a successful play(), needs handling here. Any
                    // other state just records nPrevplayStatus.
                    if (3 == tmpPlayerState)
                    {
                        // An active recording is toggled off before the session is stopped.
                        if (mIsRecording)
                            doRecordToggle();
                        if (!mShouldPlayBackground)
                        {
                            mCiplSession.stop();
                            Log.i(TAG, "mCiplSession.stop");
                            mCiplContainer.pauseLivingTuner(
                                "PlaybackActivity-responseOnPause");
                            // Stopped live playback is marked 4, and the button shows the record
                            // icon, the same as after a live resume.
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
            // State 2 is the value initUI sets before any file is opened, so there is nothing to
            // pause yet.
            if (mPlayState != 2)
            {
                mResumeData.nPrevplayStatus = mPlayState;
                // Only a playing file (0) is paused. A paused file (1) keeps its state.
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
        // Every path through this method ends with bResumePlay true, so onResume schedules message
        // 11 whenever the play popup is not showing. The earlier assignments inside the branches
        // do not change that result.
        mResumeData.bResumePlay = true;
    }

    private void responseResumePlaying()
    {
        // Leaves bResumePlay true on an early return or a failed select/play, so the next onResume
        // schedules another resume attempt. It is cleared only at the bottom.
        if (!mResumeData.bResumePlay)
            return;
        if (mCiplSession == null)
            return;
        // Drop any queued message 11 first, so the 100 ms polling below never stacks duplicate
        // retries.
        mHandler.removeMessages(11);
        // Resuming waits for surface state 2. Until then it re-posts itself every 100 ms, with no
        // limit on the number of retries.
        if (mSurfaceState != 2)
        {
            mHandler.sendEmptyMessageDelayed(11, 100L);
            return;
        }
        gainAudioFocus();
        if (mChannelListAdapter != null)
            mChannelListAdapter.notifyDataSetInvalidated();
        if (mIsLiving)
        {
            // Any running Ginga app is stopped before the service is re-selected. Its SDK
            // parameters are then prepared again before select().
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
        if (ParentalSetting.getInstance().getUnblock(this) && mCiplSession != null)
        {
            ParentalSetting.getInstance().applySettings(this, mCiplSession);
            ParentalSetting.getInstance().setUnblock(this, false);
        }
        // Reached only when the resume path did not return early, so a failed live select or play
        // keeps the resume request pending.
        mResumeData.bResumePlay = false;
        showControlBar();
    }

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
            // The Ginga surface is stacked as a media overlay above the video surface. Its
            // transparent format lets the video show through.
            mGingaDisplay.setZOrderMediaOverlay(true);
            mGingaDisplaySurfaceHolder = mGingaDisplay.getHolder();
            // Both surfaces report to this same callback, so the SurfaceHolder.Callback methods
            // must tell the holders apart.
            mGingaDisplaySurfaceHolder.addCallback(this);
            mGingaDisplaySurfaceHolder.setKeepScreenOn(true);
            mGingaDisplaySurfaceHolder.setSizeFromLayout();
            mGingaDisplaySurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        }

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // The file-mode "nothing opened" state. The HEADSETHOOK handling treats 2 as "open a
        // file".
        mPlayState = 2;
        mRadioView.setVisibility(8);
        initPlaybackControl();
    }

}
