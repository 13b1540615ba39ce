/*
 * Builds and drives a full-screen overlay, held in a PopupWindow, for either live channels or a
 * local file, chosen by the constructor flag. The constructor inflates the layout, looks up and
 * wires the views in initControlView, wraps the root in the popup and binds a playback session
 * from CiplContainer. One Handler runs two timers: a 10-second auto-hide that most touches and
 * keys restart, and a 200 ms poll that copies the session's position and duration into the seek
 * bar. Seek drags and D-pad steps turn a thumb value in 0..LOCAL_SEEK_MAX into milliseconds and
 * write it back to the session. Vertical drags on the overlay set the stream volume, and mute is
 * written to both the session and preferences, with the preference read back as the current state.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

/**
 * Owns one inflated view tree and one PopupWindow for its whole life. The mode (live or local) is
 * fixed at construction and decides which views are wired up, so live-only fields stay null in
 * local mode and local-only fields stay null in live mode.
 */
public class PlaybackControl {

    private final String TAG = getClass().getSimpleName();

    private RelativeLayout mRootLayout; // the root view, it includes all of the
    // following views.
    private PopupWindow mPW;
    private Context mContext;

    private Cipl mCiplMgr = null;
    private CiplSession mCiplSession = null;

    private CiplContainer mCiplContainer = null;
    /**
     * Fixed by the constructor; picks the session, the focused button, the bottom layout and
     * whether a channel list exists.
     */
    private boolean mIsLiving = false;

    // Control Bar pop ui elements
    private TextView mTxChanTitle = null;
    private TextView mTxChanInfo = null;

    private ImageView mLiveSignal = null;

    private TextView mBatteryText = null;
    private ImageView mBatteryImg = null;
    private TextView mBatteryTunerText = null;
    private ImageView mBatteryTunerImg = null;

    public static final int C_TEXT_CHAN_TITLE =
            R.id.text_tc_chan_title;
    public static final int C_TEXT_CHAN_INFO =
            R.id.text_tc_chan_info;

    public static final int LIVE_SIGNAL_IMG_LAYOUT =
            R.id.rl_tc_signal;
    public static final int LIVE_SIGNAL_IMG =
            R.id.img_tc_signal;

    public static final int BATTERY_IMG =
        R.id.img_battery;
    public static final int BATTERY_TEXT =
        R.id.text_battery;

    public static final int C_BATTERY_IMG_TUNER =
        R.id.img_battery_tuner;
    public static final int C_BATTERY_TEXT_TUNER =
        R.id.text_battery_tuner;

    // for local play mode
    private RelativeLayout mLocalBottomLayout = null;
    private LinearLayout mCtrlLayout = null;

    private TextView mLocalSbProgress = null;
    private TextView mLocalSbduration = null;
    private SeekBar mLocalSeekBar = null;
    /**
     * Not final. The bar's max is set from it once at init, and the scaling code uses it too.
     */
    public static int LOCAL_SEEK_MAX = 1000;
    /**
     * Thumb units moved by one D-pad press; with a maximum of 1000 a step of 100 is a tenth of the
     * file.
     */
    public static int LOCAL_SEEK_STEP = 100;
    public static final int LOC_TEXT_SB_PROG =
            R.id.text_pb_time_prog;
    public static final int LOC_TEXT_SB_DURATION =
            R.id.text_pb_time_duration;
    public static final int LOC_SB_PROGRESS =
            R.id.pb_sb_progress;
    public static final int LOC_BOTTOM_CONTAINER =
            R.id.pb_bottom_container;

    public static final int LOC_BUTTON_REC =
            R.id.rec_layout;

    // for live controller custom key.
    public static final int LIVE_LIST_BAR =
            R.id.list_ctrl_bar;
    public static final int LIVE_LIST_ID =
            R.id.list_ctrl_channels;
    public static final int LIVE_LIST_CONTAINED_CHILD =
            R.id.list_ctrl_container_ex;
    // for original key
    public static final int C_BUTTON_SOUND =
            R.id.btn_tc_sound;
    public static final int C_SB_SOUND_PROG =
            R.id.pb_sb_sound_progress;
    public static final int C_BUTTON_RETURN =
            R.id.btn_tc_return;
    public static final int C_BUTTON_REC_PLAY_PAUSE =
            R.id.btn_tc_rec_play_pause;
    public static final int C_BUTTON_DISP =
            R.id.btn_tc_disp;
    public static final int C_BUTTON_CHANNEL_INFO =
            R.id.btn_tc_chan_info;
    public static final int C_SETTING_BUTTON_LAYOUT =
            R.id.subtitle_layout;
    public static final int C_SUBTITLE_CONTAINER =
            R.id.subtitle_container;
    public static final int C_BUTTON_POPMENU =
            R.id.btn_tc_pop_menu;
    public static final int C_TEXT_SETUP_MTS =
            R.id.text_ctrl_setup_mts;
    public static final int C_TEXT_SETUP_SUBTITLE =
            R.id.text_ctrl_setup_subtitle;
    public static final int C_TEXT_SETUP_ACHS =
            R.id.text_ctrl_setup_achs;
    public static final int C_TEXT_SETUP_BATTERY =
            R.id.text_ctrl_setup_battery;
    public static final int C_TEXT_SETUP_VDC_OPT =
            R.id.text_ctrl_setup_hw_decoder;

    // rec triple layout
    public static final int C_REC_CONTAINER = R.id.rec_layout;
    public static final int C_CTRL_CONTAINER = R.id.ctrlbar_container;
    public static final int C_CTRL_SETUP_CONTAINER = R.id.ctrl_setup_container;
    public static final int C_BUTTON_SCAN_LAYOUT = R.id.scan_inbar_layout;
    public static final int C_VOLUME_CONTAINER = R.id.volume_layout;
    public static final int C_DISPLAY_CONTAINER = R.id.disp_layout;

    private ImageButton mBtnRecPlay = null;
    private Button mBtnChannelInfo = null;

    public static final int C_CTRL_BAR = R.id.layout_ctrl_bar;

    public static final int C_LAYOUT_CHANNEL_INFO = R.id.chan_info_layout;

    public static final int C_LAYOUT_FAVORITE_ICON_CONTAINER =
        R.id.favorite_icon_container;
    public static final int C_IMAGE_VIEW_FAVORITE_ICON = R.id.favorite_icon;

    public static final int C_TOP_CONTAINER =
            R.id.top_container;

    private RelativeLayout mTopBar = null;

    // for channel list
    private ImageButton mListBtnBar = null;
    private RelativeLayout mListContainedLayout = null;
    private ListView mListChannel = null;
    /**
     * Copied from mIsLiving at construction. mListChannel is only looked up in live mode, so every
     * branch guarded by this flag can use it without a null check.
     */
    private boolean mHasChannelList = false;

    private ImageButton mBtnSetup = null;

    private RelativeLayout mSetupPopContainer = null;

    private TextView mTxSetupMts = null;

    private TextView mTxSetupSubtitle = null;

    private RelativeLayout mRecLayout = null;

    // ### control information.
    public static final int HIDE_CONTROL_BAR = 3;
    /**
     * Auto-hide delay in milliseconds used by startDelayHideControlBar.
     */
    static final private int sDefaultTimeout = 10000;

    private RelativeLayout mChannelInfoLayout = null;
    private RelativeLayout mVolumeLayout = null;
    private RelativeLayout mDisplayLayout = null;
    private RelativeLayout mSubtileLayout = null;
    private LinearLayout mCtrlBar = null;

    private RelativeLayout mFavoriteIconContainer = null;

    private GestureDetector mGestureDetector = null;
    /**
     * Forwards only ACTION_DOWN to onKeyDown and returns false for other actions. Because
     * onKeyDown also returns false, the key still reaches the default handling after the overlay
     * has reacted to it.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG, "onKey -- keyCode1: " + keyCode + ", event: " + event);
            return event.getAction() == KeyEvent.ACTION_DOWN ? onKeyDown(v,
                    keyCode, event) : false;
        }
    };
    /**
     * Fed by the root layout's touch listener. A tap closes the overlay, vertical scrolls change
     * the volume, and flings are passed to the hosting activity for channel switching when the
     * context is a PlaybackActivity.
     */
    private GestureDetector.OnGestureListener mGestureListener =
            new GestureDetector.OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Log.i(TAG,
                            "PlaybackControl+++++++++++++++++++onSingleTapUp+"
                                    + e.getAction());
                    dismiss();
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY) {
                    return processGestureScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX,
                        float velocityY) {
                    if (mContext != null
                            && mContext instanceof PlaybackActivity) {
                        return ((PlaybackActivity) mContext)
                                .onFling2SwitchChannel(e1, e2, velocityX,
                                        velocityY);
                    }
                    // do default ;
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here makes the detector report the gesture as consumed, so
                    // the rest of the gesture (scroll, fling, tap) keeps arriving at this
                    // listener.
                    return processGestureDown(e);
                }

            };

    /**
     * Handles the auto-hide and the progress poll. SHOW_PROGRESS posts itself again every 200 ms.
     * The loop ends when the thumb is held or the popup is hidden, and dismiss also removes any
     * pending copy, so only show and seekLocalfile start it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CONTROL_BAR:
                case FADE_OUT:
                    dismiss();
                    break;

                case SHOW_PROGRESS:
                    setLocSbProgress();
                    if (!isLocSbHolded && mPW.isShowing()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 200);
                    }
                    break;
            }
        }
    };

    // ===================================================================================

    // playback progress - Local part.
    private boolean isLocSbHolded = false;
    /**
     * Last thumb value seen by onProgressChanged, from the user or from setProgress. Used both as
     * the drag target and as the base for D-pad steps.
     */
    private int mLastSeekProgress = 0;
    /**
     * File length in ms, read from the session when a drag starts or a step is taken. Zero means
     * it has not been read yet, and seekLocalfile sets it back to 0 after every seek so the next
     * seek reads it again.
     */
    private int fileDuration = 0;
    SeekBar.OnSeekBarChangeListener mLocalSeekbarListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    Log.i(TAG, "LocSbStop");
                    startDelayHideControlBar();
                    // Scales the 0..LOCAL_SEEK_MAX thumb position back to media time. The long
                    // cast keeps the product from overflowing: a 3 h file is 10,800,000 ms, and
                    // times 1000 that exceeds int range. mLastSeekProgress is used because
                    // onProgressChanged keeps it current during the drag.
                    long lNewPos = (long) fileDuration * mLastSeekProgress / LOCAL_SEEK_MAX;
                    seekLocalfile(lNewPos);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.i(TAG, "LocSbStart");
                    // Holds the overlay open for the whole drag. onStopTrackingTouch restarts the
                    // countdown.
                    stopDelayHideControlBar();
                    isLocSbHolded = true;
                    // Duration is read once per drag rather than on every move. If the session or
                    // its value is missing, fileDuration keeps its old value, which is 0 after any
                    // completed seek.
                    if (null != mCiplMgr && null != mCiplSession &&
                            null != mCiplSession.getValue("duration")) {
                        fileDuration = mCiplSession.getValue("duration");
                        Log.i(TAG, "Duration -- " + fileDuration);
                    }
                }

                @Override
                public void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser) {
                    mLastSeekProgress = progress;

                    // Without a duration, read when the drag starts, the time labels stay
                    // unchanged. The thumb value still updates mLastSeekProgress.
                    if (fromUser && fileDuration > 0) {
                        int lCurPos = (int) (((long) progress) * fileDuration / LOCAL_SEEK_MAX);
                        int lRemainTime = fileDuration - lCurPos;
                        updateLocalProgressTime(lCurPos, lRemainTime);
                    }

                }
            };

    // ===================================================================================
    static private int[] LIVE_SIG = {
            R.drawable.ic_sig0, R.drawable.ic_sig1, R.drawable.ic_sig2,
            R.drawable.ic_sig3, R.drawable.ic_sig4
    };

    /**
     * Eleven images indexed by capacity / 10, so 0..9 % picks entry 0 and 100 % picks entry 10.
     */
    static private int[] BATTERY_PIC = {
        R.drawable.battery0, R.drawable.battery1, R.drawable.battery2,
        R.drawable.battery3, R.drawable.battery4, R.drawable.battery5,
        R.drawable.battery6, R.drawable.battery7, R.drawable.battery8,
        R.drawable.battery9, R.drawable.battery10
    };

    static private int[] BATTERY_CHARGING_PIC = {
        R.drawable.battery_charging_0, R.drawable.battery_charging_1,
        R.drawable.battery_charging_2, R.drawable.battery_charging_3,
        R.drawable.battery_charging_4, R.drawable.battery_charging_5,
        R.drawable.battery_charging_6, R.drawable.battery_charging_7,
        R.drawable.battery_charging_8, R.drawable.battery_charging_9,
        R.drawable.battery_charging_10
    };

    private AudioManager audiomanage;
    private static int VM_NO_MUTE = 0; // 0 means no mute.
    private static int VM_MUTE = 1; // 1 means mute.
    public static final int FADE_OUT = 1;
    public static final int SHOW_PROGRESS = 2;

    /**
     * The order of calls matters. initControlView must run before the popup is built and before
     * selectFocusButton, because both use views it looks up. The view with id pb_ctrl_container
     * gets the key listener so that BACK and MENU reach onKeyDown while the focusable popup has
     * focus.
     */
    public PlaybackControl(Context context, boolean bLiving) {

        mContext = context;
        mIsLiving = bLiving;
        // Only live playback gets a channel list; in local mode every list view is left unset.
        mHasChannelList = mIsLiving; // don't show list info for Local Play

        LayoutInflater infla =
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootLayout =
                (RelativeLayout) infla.inflate(R.layout.playback_ctrl, null);

        initControlView();
        mPW = new PopupWindow(mRootLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        mPW.setAnimationStyle(R.style.AnimationPreview);
        mPW.setBackgroundDrawable(new BitmapDrawable());
        // to handle BACK and MENU key
        View v = mRootLayout.findViewById(R.id.pb_ctrl_container);
        Log.i(TAG, "mRootLayout: " + mRootLayout + ", v: " + v);
        v.setOnKeyListener(keyListener);
        selectFocusButton();
        mGestureDetector = new GestureDetector(mGestureListener);

        mRootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        initCiplEngine();

        // 1 selects the phone battery and 2 the tuner battery. Local play always passes 1, and
        // live play passes the stored choice only when the configuration reports tuner battery
        // status.
        DataContainer dataContainer =
                DataContainer.getInstance(mContext);
        if (dataContainer != null) {
            // 1: local battery, 2: tuner battery
            switchBatteryDisplay(mIsLiving ? (CustomerConfig.HasTunerBatterStatus() ?
                    dataContainer.getBatteryDisplay(mContext) :
                    1) :
                    1);
        }

        // The tuner battery views are filled in both modes. switchBatteryDisplay decides whether
        // they are visible, so in local mode this only prepares hidden views.
        if (mCiplContainer != null) {
            CBatteryStatus tunerStatus = mCiplContainer.getTunerBatteryStatus();
            Log.d(TAG, "Init tuner battery status, capacity: "
                + tunerStatus.getCapacity()
                + ", charging: "
                + tunerStatus.getCharging());

            setBatteryDisplay(tunerStatus,
                2);
        }
    }

    /**
     * Live playback binds the default session and local playback binds the Ex1 session. If the
     * container has no such session, mCiplSession stays null, and every method that reads or
     * writes it checks for null first. The call to updateVolume at the end refreshes the mute
     * button and volume bar.
     */
    private void initCiplEngine() {

        mCiplContainer =
                CiplContainer.getCiplContainerInstance(null,
                        CiplContainer.mDefSessionStr);
        mCiplMgr = mCiplContainer.getCiplMgr();

        CiplContainer.CiplSessionItem sessionItem;

        if (mIsLiving) {
            sessionItem =
                    mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        } else {
            sessionItem =
                    mCiplContainer.getSession(CiplContainer.mSessionStr_Ex1);
        }
        if (sessionItem != null) {
            mCiplSession = sessionItem.ciplSession;
        }

        updateVolume();
    }

    /**
     * Gives initial focus so D-pad keys work without a touch: the list bar button in live mode and
     * the play button in local mode. The focusability values are only logged.
     */
    private void selectFocusButton() {
        if (mIsLiving) {
            boolean bFocus = mListBtnBar.isFocusable();
            boolean bFocusTouch = mListBtnBar.isFocusableInTouchMode();
            boolean bOk = mListBtnBar.requestFocus();
            Log.i(TAG, "<mListBtnBar> bFocus: " + bFocus + ", bFocusTouch: "
                    + bFocusTouch + ", request focus -- bOK: " + bOk);
        } else {
            boolean bFocus = mBtnRecPlay.isFocusable();
            boolean bFocusTouch = mBtnRecPlay.isFocusableInTouchMode();
            boolean bOk = mBtnRecPlay.requestFocus();
            Log.i(TAG, "<mBtnRecPlay> bFocus: " + bFocus + ", bFocusTouch: "
                    + bFocusTouch + ", request focus -- bOK: " + bOk);
        }
    }

    /**
     * Looks up every view in the inflated tree and sets its listeners, then applies the live or
     * local layout differences. The audio manager is fetched before the first updateVolume because
     * that call reads the stream volume through it.
     */
    private void initControlView() {
        mTxChanTitle =
                (TextView) findViewFromId(C_TEXT_CHAN_TITLE);
        mTxChanInfo =
                (TextView) findViewFromId(C_TEXT_CHAN_INFO);
        mBtnSound =
                (Button) findViewFromId(C_BUTTON_SOUND);
        mBtnSound.setOnClickListener(mMuteSoundListener);
        mSbSound =
                (SeekBar) findViewFromId(C_SB_SOUND_PROG);
        audiomanage =
                (AudioManager) mContext
                        .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(CustomerConfig.getAudioStreamType());
        mSbSound.setMax(maxVolume);
        updateVolume();
        Log.i(TAG, "maxVolume: " + maxVolume + ", curVolume: "
                + mCurrentVolume);

        final Point size = new Point();
        ((PlaybackActivity) mContext).getWindowManager().getDefaultDisplay().getSize(size);
        // A vertical drag of one third of the screen height covers the whole volume range. For
        // example, a 1080 px tall display gives 360 px, so with a maximum volume of 15 a 120 px
        // drag changes the volume by 5.
        mMaxVolumeMoveDistance = size.y / 3;

        Log.i(TAG, "mMaxVolumeMoveDistance: " + mMaxVolumeMoveDistance);
        mSbSound.setOnSeekBarChangeListener(mSoundSeekbarListener);

        mBtnRecPlay =
                (ImageButton) findViewFromId(C_BUTTON_REC_PLAY_PAUSE);
        mBtnRecPlay.setOnKeyListener(keyListener);
        mBtnChannelInfo =
                (Button) findViewFromId(C_BUTTON_CHANNEL_INFO);

        ImageButton dispBtn =
                (ImageButton) findViewFromId(C_BUTTON_DISP);
        dispBtn.setOnKeyListener(keyListener);
        View retView =
                findViewFromId(C_BUTTON_RETURN);
        retView.setOnKeyListener(keyListener);
        mBtnSetup =
                (ImageButton) findViewFromId(C_BUTTON_POPMENU);
        mBtnSetup.setOnClickListener(mSetupBtnListener);
        mBtnSetup.setOnKeyListener(keyListener);

        mSetupPopContainer =
                (RelativeLayout) findViewFromId(C_CTRL_SETUP_CONTAINER);

        mTopBar =
                (RelativeLayout) findViewFromId(C_TOP_CONTAINER);
        mCtrlLayout =
                (LinearLayout) findViewFromId(C_CTRL_CONTAINER);

        mLocalBottomLayout =
                (RelativeLayout) findViewFromId(LOC_BOTTOM_CONTAINER);

        mRecLayout = (RelativeLayout) findViewFromId(C_REC_CONTAINER);

        mChannelInfoLayout =
                (RelativeLayout) findViewFromId(C_LAYOUT_CHANNEL_INFO);
        mDisplayLayout =
                (RelativeLayout) findViewFromId(C_DISPLAY_CONTAINER);
        mSubtileLayout =
                (RelativeLayout) findViewFromId(C_SUBTITLE_CONTAINER);
        mVolumeLayout =
                (RelativeLayout) findViewFromId(C_VOLUME_CONTAINER);
        mCtrlBar =
                (LinearLayout) findViewFromId(C_CTRL_BAR);
        mFavoriteIconContainer =
            (RelativeLayout)findViewFromId(C_LAYOUT_FAVORITE_ICON_CONTAINER);

        mBatteryText = (TextView) findViewFromId(BATTERY_TEXT);
        mBatteryImg = (ImageView) findViewFromId(BATTERY_IMG);
        mBatteryTunerText = (TextView) findViewFromId(C_BATTERY_TEXT_TUNER);
        mBatteryTunerImg = (ImageView) findViewFromId(C_BATTERY_IMG_TUNER);

        mChannelInfoLayout.setVisibility(View.INVISIBLE);
        if (!CustomerConfig.EnableFavorite()) {
            mFavoriteIconContainer.setVisibility(View.INVISIBLE);
        }
        if (mIsLiving) {
            mLiveSignal = (ImageView) findViewFromId(LIVE_SIGNAL_IMG);

            RelativeLayout rlLiveSignal =
                    (RelativeLayout) findViewFromId(LIVE_SIGNAL_IMG_LAYOUT);
            if (CustomerConfig.ShowSignalView()) {
                rlLiveSignal.setVisibility(View.VISIBLE);
            }
            rlLiveSignal.setOnClickListener(mSignalClickListener);

            // hide progress bar for Living-play
            mLocalBottomLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_margin);
            mRootLayout.updateViewLayout(mCtrlLayout, lp);

            mListChannel =
                    (ListView) findViewFromId(LIVE_LIST_ID);

            mListChannel.setOnKeyListener(keyListener);
            mListChannel
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        public void onFocusChange(View v, boolean hasFocus) {
                            Log.d(TAG, "[ListChannel] hasFocus:" + hasFocus);
                        }
                    });
            // The channel info block appears only when the configuration enables it and the tuner
            // type is DVB-T or DVB-T2; it was set invisible above for every other case.
            if (CustomerConfig.enableChannelInfo() &&
                    (CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_DVBT2 ||
                    CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_DVBT)) {
                mChannelInfoLayout.setVisibility(View.VISIBLE);
            }

            if (!CustomerConfig.EnableFavorite()) {
                mFavoriteIconContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            mLocalSbProgress =
                    (TextView) findViewFromId(LOC_TEXT_SB_PROG);
            mLocalSbduration =
                    (TextView) findViewFromId(LOC_TEXT_SB_DURATION);
            mLocalSeekBar =
                    (SeekBar) findViewFromId(LOC_SB_PROGRESS);
            mLocalSeekBar.setOnSeekBarChangeListener(mLocalSeekbarListener);
            mLocalSeekBar.setMax(LOCAL_SEEK_MAX);

            mLocalSeekBar.setOnKeyListener(keyListener);
            mBtnRecPlay.setImageResource(R.drawable.btn_play);

            DataContainer dataControl =
                    DataContainer.getInstance(mContext);
            if (dataControl != null) {
                // When the package name contains "bcm", the seek bar is shown but cannot be
                // dragged.
                if (DataContainer.getPackageName(mContext).contains("bcm")) {
                    mLocalSeekBar.setEnabled(false);
                }
            }
            mFavoriteIconContainer.setVisibility(View.INVISIBLE);
        }

        // Starts in the collapsed state: the container is visible with only the list bar button
        // showing, and the list itself appears when showChannelList runs.
        if (mHasChannelList) {
            mListContainedLayout = (RelativeLayout) findViewFromId(LIVE_LIST_CONTAINED_CHILD);
            mListContainedLayout.setVisibility(View.VISIBLE);
            mListChannel.setVisibility(View.GONE);
            mListBtnBar =
                    (ImageButton) findViewFromId(LIVE_LIST_BAR);
            mListBtnBar.setVisibility(View.VISIBLE);
            mListBtnBar.setOnClickListener(mListBtnListener);

            RelativeLayout.LayoutParams layoutParams;
            // The same align rule is added to both the container and the bar button so they sit on
            // the same screen edge. The default is the right edge, and configuration can switch
            // both to the left together with a left-facing button image.
            int alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;

            if (CustomerConfig.ChannelListAlignParentLeft()) {
                alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                mListBtnBar.setImageResource(R.drawable.btn_list_bar_left);
            }

            // add the align rules to Layout.
            layoutParams = (RelativeLayout.LayoutParams)
                    mListContainedLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.addRule(alignRule);
                mListContainedLayout.setLayoutParams(layoutParams);
            }
            // add the align rules to Button.
            layoutParams = (RelativeLayout.LayoutParams) mListBtnBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.addRule(alignRule);
                mListBtnBar.setLayoutParams(layoutParams);
            }

            // keep the control bar shown while the list is being touched
            mListContainedLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        stopDelayHideControlBar();
                    }

                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startDelayHideControlBar();
                    }
                    // Returning false lets the touch continue to the list and its rows; this
                    // listener only pauses and resumes the hide timer.
                    return false;
                }
            });

        } else {
            if (null != mListContainedLayout) {
                mListContainedLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expands the live channel list. It opens the popup if needed, scrolls the list to the current
     * channel, slides the list in and the bar button out from the configured side, and hides the
     * top bar and control row. Returns false, doing nothing, in local mode.
     */
    public boolean showChannelList() {
        if (mHasChannelList) {
            mListContainedLayout.setVisibility(View.VISIBLE);

            if (!mPW.isShowing()) {
                mPW.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, 0, 0);
                mPW.update();
            }

            startDelayHideControlBar();
            mIsListShowed = true;

            // update list selection.
            if (null != mListChannel) {
                DataContainer dataContainer =
                        DataContainer.getInstance(mContext);
                if (null != dataContainer) {
                    // The list position is looked up by the current channel id, so the row that
                    // comes into view is the channel now playing.
                    int index =
                            dataContainer
                                    .getPosFromPctvListByChannelId(dataContainer
                                            .getCurrChID());
                    Log.d(TAG, "[showChannelList] pos:" + index);
                    mListChannel.setSelection(index);
                }

                // set ListChannel appearing with animation.
                if (CustomerConfig.ChannelListAlignParentLeft()) {
                    Animation slidein = AnimationUtils.loadAnimation(
                            mContext, R.anim.slide_left_in_wait);
                    mListChannel.setAnimation(slidein);
                } else {
                    Animation slidein = AnimationUtils.loadAnimation(
                            mContext, R.anim.slide_right_in_wait);
                    mListChannel.setAnimation(slidein);
                }
                mListChannel.setVisibility(View.VISIBLE);
            } // ChannelList appearing with animation, end

            // set ListMenuBarAsButton disappearing with animation.
            if (CustomerConfig.ChannelListAlignParentLeft()) {
                Animation slideout = AnimationUtils.loadAnimation(
                        mContext, R.anim.slide_left_out_wait);
                mListBtnBar.setAnimation(slideout);
            } else {
                Animation slideout = AnimationUtils.loadAnimation(
                        mContext, R.anim.slide_right_out_wait);
                mListBtnBar.setAnimation(slideout);
            }
            mListBtnBar.setVisibility(View.GONE);
            mTopBar.setVisibility(View.GONE);
            mCtrlLayout.setVisibility(View.GONE);

            return true;
        }
        return false;
    }

    private boolean mIsListShowed = false;

    public boolean isShowing() {
        return mPW.isShowing();
    }

    /**
     * Restores the normal control layout even after the list was expanded: top bar and control row
     * visible, the list collapsed back to its button, and the setup menu closed. It also starts
     * the hide timer and the progress poll.
     */
    public void show() {
        startDelayHideControlBar();
        mTopBar.setVisibility(View.VISIBLE);
        mCtrlLayout.setVisibility(View.VISIBLE);
        if (!mPW.isShowing()) {
            mPW.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, 0, 1);
            DataContainer.adjustPopupWindowPadding(mContext, mPW);
            mPW.update();
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        if (mHasChannelList) {
            mListContainedLayout.setVisibility(View.VISIBLE);
            mListBtnBar.setVisibility(View.VISIBLE);
            mListChannel.setVisibility(View.GONE);
        } else if (null != mListContainedLayout) {
            mListContainedLayout.setVisibility(View.GONE);
        }

        tohideSetupPopMenu();
        selectFocusButton();

    }

    /**
     * Removing both pending messages stops the progress loop and any earlier hide request, so a
     * later show starts them fresh. The signal click counter is also reset here, so the five taps
     * must happen while the overlay is open.
     */
    public void dismiss() {
        if (mPW.isShowing()) {
            try {

                if (mHandler.hasMessages(SHOW_PROGRESS)) {
                    mHandler.removeMessages(SHOW_PROGRESS);
                }
                if (mHandler.hasMessages(HIDE_CONTROL_BAR)) {
                    mHandler.removeMessages(HIDE_CONTROL_BAR);
                }
                mPW.dismiss();
                mSignalClickCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no root view, when the id is zero or negative, or when the id is
     * not in the tree.
     */
    public View findViewFromId(int id) {
        View v = null;

        if (null != mRootLayout && id > 0) {
            v = mRootLayout.findViewById(id);
        }

        return v;
    }

    /**
     * Toggles mute based on the value stored in preferences, writes the new state to the session
     * and to preferences, then redraws the button and bar from that stored state.
     */
    private OnClickListener mMuteSoundListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startDelayHideControlBar();
            boolean bMute = getMuteStatus();

            setMute(!bMute, true); // set to engine directly. And save the value
                                   // to preferences.
            updateVolume();
        }
    };

    private OnSeekBarChangeListener mSoundSeekbarListener =
            new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                // Starting a drag on the volume bar always unmutes first; otherwise
                // onProgressChanged would return early and ignore the drag.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    stopDelayHideControlBar();

                    setMute(false, true); // set to engine directly. And save the
                                          // value to preferences.
                    updateVolume();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Each change restarts the 10-second countdown, so the countdown stopped in
                    // onStartTrackingTouch is running again after the first move.
                    startDelayHideControlBar();
                    boolean bMute = getMuteStatus();
                    if (bMute) {
                        return;
                    }
                    // Moves the bar to the volume the system reports after the write. setProgress
                    // calls this listener again with the same value, and the loop stops there
                    // because setAudioVolume does not write when the current volume already
                    // matches.
                    mCurrentVolume = setAudioVolume(seekBar.getProgress());
                    mSbSound.setProgress(mCurrentVolume);

                }
            };

    OnClickListener mListBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showChannelList();
        }
    };

    OnClickListener mSetupBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startDelayHideControlBar();

            // Switches the setup panel between VISIBLE and GONE. If the panel is INVISIBLE,
            // neither branch runs and it stays as it is.
            if (null != mSetupPopContainer) {
                if (mSetupPopContainer.getVisibility() == View.VISIBLE) {
                    mSetupPopContainer.setVisibility(View.GONE);
                } else if (mSetupPopContainer.getVisibility() == View.GONE) {
                    mSetupPopContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * A null listener clears the click handler and hides the view; any other listener sets it and
     * shows the view. Whatever id is passed, the record container is then hidden when the
     * configuration disables recording.
     */
    public void setViewClickListener(int id, OnClickListener l) {
        View v = findViewFromId(id);
        if (null != v) {
            if (null == l) {
                v.setOnClickListener(null);
                v.setVisibility(View.GONE);
            } else {
                v.setOnClickListener(l);
                v.setVisibility(View.VISIBLE);
            }

        }
        if (CustomerConfig.disableRecordButton()) {
            RelativeLayout recLayout = (RelativeLayout) findViewFromId(C_REC_CONTAINER);
            recLayout.setVisibility(View.GONE);
        }
    }

    public void setViewBackground(int id, int res) {
        View v = findViewFromId(id);
        if (null != v) {
            v.setBackgroundResource(res);
        }
    }

    public void setImageButtonResource(int id, int res) {
        ImageButton b = (ImageButton) findViewFromId(id);
        if (b != null) {
            b.setImageResource(res);
        }
    }

    /**
     * Levels 0 to 4 select the matching icon, and any other value, negative or above 4, shows the
     * middle icon. Nothing happens in local mode, where no signal view was looked up.
     */
    public void setLivingSingle(int signalLevel) {
        if (null == mLiveSignal) {
            return;
        }

        if (signalLevel >= 0 && signalLevel <= 4) {
            mLiveSignal.setBackgroundResource(LIVE_SIG[signalLevel]);
        } else {
            mLiveSignal.setBackgroundResource(LIVE_SIG[2]);
        }

    }

    /**
     * A null argument leaves that text view unchanged. The font is applied only to the view whose
     * text was set.
     */
    public void setChannelInfo(String title, String info) {
        if (null != title) {
            mTxChanTitle.setText(title);
            DataContainer.getInstance(mContext).TextView_SetFont(mContext, mTxChanTitle);
        }
        if (null != info) {
            mTxChanInfo.setText(info);
            DataContainer.getInstance(mContext).TextView_SetFont(mContext, mTxChanInfo);
        }
    }

    /**
     * Examples: 125000 ms gives "02:05"; 3723000 ms gives "1:02:03"; 10 hours still formats but 11
     * hours gives "--:--:--"; any negative value gives "--:--". Hours are written without a
     * leading zero, but minutes and seconds always have two digits.
     */
    private String msecToTimeString(int duration_in_ms) {
        int seconds = duration_in_ms / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;

        seconds = seconds % 60;

        if (duration_in_ms < 0) {
            return new String("--:--");
        }

        if (hours > 0) {
            if (hours <= 10) {
                return String.format("%d:%02d:%02d", hours, minutes, seconds);
            }
            return new String("--:--:--");
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The second label shows remaining time with a leading minus. For example, 30 s into a 2 min
     * file the labels read "00:30" and "-01:30".
     */
    public void updateLocalProgressTime(int lCurPos, int lRemainTime) {

        if (null != mLocalSbProgress) {
            try {
                String Time = msecToTimeString(lCurPos);

                mLocalSbProgress.setText(Time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != mLocalSbduration) {
            try {
                String Time = "-" + msecToTimeString(lRemainTime);

                mLocalSbduration.setText(Time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the 200 ms poll. It does nothing while the thumb is held or when the session
     * reports a negative position or a duration of 0 or less; checking the duration first keeps
     * the division below from dividing by zero.
     */
    public void setLocSbProgress() {

        if (null == mCiplSession) {
            return;
        }

        if (isLocSbHolded) {
            return;
        }

        Integer position = mCiplSession.getValue("position");
        Integer totalDuration = mCiplSession.getValue("duration");

        if (null != position && position >= 0 && null != totalDuration &&
                totalDuration > 0) {
            if (mLocalSeekBar == null) {
                return;
            }
            // Inverse of the seek scaling: 30000 ms of 120000 ms gives thumb 250 of 1000.
            long pos = ((long) (position)) * LOCAL_SEEK_MAX / totalDuration;
            // setProgress also triggers onProgressChanged with fromUser false, which keeps
            // mLastSeekProgress in step with playback so the next D-pad step starts from the
            // current position.
            mLocalSeekBar.setProgress((int) pos);

            int lCurPos = position;
            int lRemainTime = totalDuration - lCurPos;
            updateLocalProgressTime(lCurPos, lRemainTime);
        }
    }

    /**
     * Passing -1 for both times shows "--:--" and "---:--", the placeholders for an unknown
     * position.
     */
    public void resetLocSbProgress() {

        if (null != mLocalSeekBar) {
            mLocalSeekBar.setProgress(0);
        }

        updateLocalProgressTime(-1, -1);
    }

    /**
     * lNewPos is in milliseconds. When no session exists, the error value stays CI_SOK so that the
     * log line can still print it.
     */
    private void seekLocalfile(long lNewPos) {

        Log.d(TAG, "lNewPos: " + lNewPos);
        CiplError err = CiplError.CI_SOK;
        if (null != mCiplSession) {
            err = mCiplSession.setValue("position", (int) lNewPos);
        }

        Log.i(TAG, "seek to info : " + err.toString());

        if (null != mContext && mContext instanceof PlaybackActivity) {
            ((PlaybackActivity) mContext).setDurationCallback();
        }

        // Clearing the hold flag before setLocSbProgress lets the thumb jump to the engine's
        // reported position at once, and the SHOW_PROGRESS message then restarts the poll that
        // stopped while the thumb was held.
        isLocSbHolded = false;
        setLocSbProgress();
        fileDuration = 0;

        if (mHandler != null) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Steps in thumb units, then converts to milliseconds, clamping to 0..LOCAL_SEEK_MAX. For
     * example, from 950 a forward step goes to 1000, not 1050, and from 40 a backward step goes to
     * 0. With a 600000 ms file, a move from 300 to 400 seeks to 240000 ms.
     */
    private void seekLocalFileStep(long direction) {

        long lNewPos = mLastSeekProgress;

        if (direction > 0) {
            if (mLastSeekProgress < (LOCAL_SEEK_MAX - LOCAL_SEEK_STEP)) {
                lNewPos = mLastSeekProgress + LOCAL_SEEK_STEP;
            } else {
                lNewPos = LOCAL_SEEK_MAX;
            }

        } else {
            if (mLastSeekProgress >= LOCAL_SEEK_STEP) {
                lNewPos = mLastSeekProgress - LOCAL_SEEK_STEP;
            } else {
                lNewPos = 0;
            }

        }

        if (fileDuration == 0) {

            if (null != mCiplSession &&
                    null != mCiplSession.getValue("duration")) {
                fileDuration = mCiplSession.getValue("duration");
                Log.i(TAG, "Duration -- " + fileDuration);
            }
        }

        // fileDuration is an int and lNewPos is a long, so the product is computed in long
        // arithmetic and cannot overflow int.
        lNewPos = fileDuration * lNewPos / LOCAL_SEEK_MAX;
        seekLocalfile(lNewPos);
    }

    /**
     * Enables or disables only the elapsed-time label mLocalSbProgress; the seek bar itself keeps
     * its current enabled state.
     */
    public void setLocProgressBarEnable(boolean bEnable) {

        if (null != mLocalSbProgress) {
            mLocalSbProgress.setEnabled(bEnable);
        }
    }

    public void setSetupButtonEnable(boolean bEnable) {

        if (null != mBtnSetup) {
            mBtnSetup.setEnabled(bEnable);
        }
    }

    public void setRecordButtonEnable(boolean bEnable) {

        if (null != mBtnRecPlay) {
            mBtnRecPlay.setEnabled(bEnable);
        }
    }

    // ==========================================================
    private SeekBar mSbSound = null;
    private Button mBtnSound = null;
    private int maxVolume = 0;
    private int mCurrentVolume = 0;
    private int mMaxVolumeMoveDistance = 0;

    /**
     * The mute state comes from preferences, not from the session. When muted, the bar is drawn at
     * 0 while the stream volume itself is left unchanged.
     */
    public void updateVolume() {
        mCurrentVolume = getAudioVolume();

        if (!getMuteStatus()) // NO_Mute
        {
            mBtnSound
                    .setBackgroundResource(R.drawable.btn_nomute);
            if (null != mSbSound) {
                mSbSound.setProgress(mCurrentVolume);
            }
            Log.i(TAG, "set UnMute");
        } else { // Mute
            mBtnSound.setBackgroundResource(R.drawable.btn_mute);
            if (null != mSbSound) {
                mSbSound.setProgress(0);
            }
            Log.i(TAG, "set Mute");
        }
    }

    /**
     * The session always receives the new value when it exists. The preference is written only
     * when asked, and since getMuteStatus reads the preference, a call with false changes the
     * engine without changing what updateVolume shows.
     */
    public void setMute(boolean isMute, boolean isSaveToPreferences) {
        int muteValue = 0;
        if (isMute) {
            muteValue = VM_MUTE;
        } else {
            muteValue = VM_NO_MUTE;
        }

        if (null != mCiplSession) {
            mCiplSession.setValue("mute", muteValue); // set to engine directly

        }
        if (isSaveToPreferences) {
            DataContainer.setMuteInPref(mContext, muteValue); // save to
                                                                   // preferences
        }
    }

    public boolean getMuteStatus() {
        int nMute = DataContainer.getMuteInPref(mContext);
        return nMute == VM_MUTE ? true : false;
    }

    /**
     * Writes only when the requested index differs from the current volume, and FLAG_SHOW_UI shows
     * the system volume panel. The return value is read back from the audio manager after the
     * write.
     */
    public int setAudioVolume(int index) {
        mCurrentVolume = getAudioVolume();
        if (mCurrentVolume != index) {
            audiomanage.setStreamVolume(CustomerConfig.getAudioStreamType(), 
                    index, AudioManager.FLAG_SHOW_UI);
        }
        mCurrentVolume = getAudioVolume();
        return mCurrentVolume;
    }

    public int getAudioVolume() {
        return audiomanage.getStreamVolume(CustomerConfig.getAudioStreamType());
    }

    public void tohideSetupPopMenu() {
        if (null != mSetupPopContainer) {
            mSetupPopContainer.setVisibility(View.GONE);
        }
    }

    // ==========================================================

    int mSignalClickCount = 0;
    /**
     * The statistics window opens on the fifth tap while it is hidden, and any tap while it is
     * showing closes it. Both reset the counter. Taps are ignored entirely when the configuration
     * disables the signal status window.
     */
    View.OnClickListener mSignalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isSignalStatusDisplayEnabled()) {
                return;
            }
            startDelayHideControlBar();
            mSignalClickCount++;
            Log.i(TAG, "Signal Clicked: " + mSignalClickCount);
            if (isSignalStatisticsShowing()) {
                hideSignalStatistics();
                mSignalClickCount = 0;
            } else if (mSignalClickCount == 5) {
                showSignalStatistics();
                mSignalClickCount = 0;
            }
        }
    };

    private boolean isSignalStatusDisplayEnabled() {
        return CustomerConfig.signalStatusWindowDisplayEnabled();
    }

    private void showSignalStatistics() {
        PlaybackActivity activity = (PlaybackActivity) mContext;
        if (activity == null) {
            return;
        }
        activity.showSignalStatus();
    }

    private void hideSignalStatistics() {
        PlaybackActivity activity = (PlaybackActivity) mContext;
        if (activity == null) {
            return;
        }
        activity.hideSignalStatus();
    }

    /**
     * When the context is null this reports true, so a tap goes to the hide branch, and
     * hideSignalStatistics then returns without doing anything.
     */
    private boolean isSignalStatisticsShowing() {
        PlaybackActivity activity = (PlaybackActivity) mContext;
        if (activity == null) {
            return true;
        }
        return activity.isSignalStatusShowing();
    }

    public void stopDelayHideControlBar() {

        if (mHandler.hasMessages(HIDE_CONTROL_BAR)) {
            mHandler.removeMessages(HIDE_CONTROL_BAR);
        }
    }

    /**
     * Removes any pending hide first so only one is ever queued, then schedules it 10 s from now;
     * each call therefore pushes the deadline back.
     */
    public void startDelayHideControlBar() {

        if (mHandler.hasMessages(HIDE_CONTROL_BAR)) {
            mHandler.removeMessages(HIDE_CONTROL_BAR);
        }

        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, sDefaultTimeout);
        Log.i(TAG, "mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, " +
                sDefaultTimeout + ");");
    }

    /*
     * ==================================System Battery
     * Status Display Implement
     * =========================================
     */

    public void setBatteryDisplay(CBatteryStatus status, int nWhichBattery) {
        Log.d(TAG, "battery changed, capacity: "
                + status.getCapacity()
                + ", charging: "
                + status.getCharging()
                + ", nWhichBattery: "
                + nWhichBattery);

        // A negative capacity leaves the percentage text as it was. The image is chosen by
        // capacity / 10, so 57 % charging shows battery_charging_5.
        boolean isCharging = status.getCharging();
        int nCapacity = status.getCapacity();
        String strPower = "";
        if (nCapacity >= 0) {
            strPower = String.valueOf(nCapacity) + "%";
        }
        // 2 selects the tuner battery
        if (2 == nWhichBattery) {
            if (mBatteryTunerText != null && !strPower.isEmpty()) {
                mBatteryTunerText.setText(strPower);
            }
            if (mBatteryTunerImg != null) {
                if (isCharging) {
                    mBatteryTunerImg.setBackgroundResource(
                            BATTERY_CHARGING_PIC[status
                                    .getCapacity() / 10]);

                } else {
                    mBatteryTunerImg.setBackgroundResource(BATTERY_PIC[status
                            .getCapacity() / 10]);
                }
            }
        } else {
            if (mBatteryText != null && !strPower.isEmpty()) {
                mBatteryText.setText(strPower);
            }
            if (mBatteryImg != null) {
                if (isCharging) {
                    mBatteryImg
                            .setBackgroundResource(BATTERY_CHARGING_PIC[status
                                    .getCapacity() / 10]);

                } else {
                    mBatteryImg.setBackgroundResource(BATTERY_PIC[status
                            .getCapacity() / 10]);
                }
            }
        }
    }

    /**
     * Saves the volume at finger-down as the base for processGestureScroll, so a scroll is
     * measured from where the gesture started rather than adding up each step.
     */
    public boolean processGestureDown(MotionEvent e) {
        mTouchDownVolume = getAudioVolume();
        mCurrentVolume = mTouchDownVolume;
        return true;
    }

    private int mTouchDownVolume = 0;

    public boolean processGestureScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {

        // A mostly horizontal move returns false and is left to the fling handling used for
        // switching channels.
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            return false;
        } else {
            float downY = e1.getY();
            float currentY = e2.getY();

            // Uses total displacement from the down event, not the per-event distanceY. Screen y
            // grows downward, so dragging up gives a positive delta and raises the volume; the
            // result is clamped to 0..maxVolume.
            float deltaY = downY - currentY;
            int newVolume = (int)(deltaY * maxVolume / mMaxVolumeMoveDistance) + mTouchDownVolume;
            if (newVolume < 0) {
                newVolume = 0;
            }

            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            }

            setAudioVolume(newVolume);
            return true;
        }
    }

    /*
     * ==================================System Battery
     * Status Display Implement_End
     * ========================
     */

    public boolean isChannelInfoEnabled() {
        return CustomerConfig.enableChannelInfo();
    }

    /**
     * The tuner views are shown only for 2 in live mode; every other case shows the phone battery
     * views and hides the tuner ones.
     */
    public void switchBatteryDisplay(int whichBattery) {
        mBatteryText.setVisibility(
                (2 == whichBattery && mIsLiving) ?
                        View.GONE : View.VISIBLE);
        mBatteryImg.setVisibility(
                (2 == whichBattery && mIsLiving) ?
                        View.GONE : View.VISIBLE);
        mBatteryTunerText.setVisibility(
                (2 == whichBattery && mIsLiving) ?
                        View.VISIBLE : View.GONE);
        mBatteryTunerImg.setVisibility(
                (2 == whichBattery && mIsLiving) ?
                        View.VISIBLE : View.GONE);
    }

    /**
     * Always returns false so the key keeps its normal effect. MENU posts an immediate hide and
     * returns before the timer is restarted, and ENTER also returns early. Every other key,
     * including ones with no case here, falls through and restarts the 10-second countdown.
     */
    public boolean onKeyDown(View v, int keyCode,
            KeyEvent event) {
        Log.d(TAG, "[onKeyDown] keyCode:" + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                mHandler.sendEmptyMessage(HIDE_CONTROL_BAR);
                return false;

            case KeyEvent.KEYCODE_BACK:

                break;

            // Left and right seek only when the local seek bar has focus; in live mode
            // mLocalSeekBar is null and these keys only restart the timer.
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (null != mLocalSeekBar && mLocalSeekBar.isFocused()) {

                    seekLocalFileStep(1);
                }

                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                if (null != mLocalSeekBar && mLocalSeekBar.isFocused()) {

                    seekLocalFileStep(-1);
                }

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                break;

            case KeyEvent.KEYCODE_ENTER:
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                break;

            case KeyEvent.KEYCODE_VOLUME_MUTE:
                break;

            case KeyEvent.KEYCODE_HOME:
                break;
            // Asks the hosting activity to show its exit window; this cast assumes the context is
            // a PlaybackActivity.
            case KeyEvent.KEYCODE_ENVELOPE:
                ((PlaybackActivity) mContext).showExitAppWindow();
                break;

        }

        startDelayHideControlBar();

        return false;
    }
}
