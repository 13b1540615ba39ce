/*
 * Runs a TV channel scan screen and saves what it finds. The intent extras choose a manual scan at
 * one frequency or an automatic scan by stored region, and a tuner type change is made first when
 * the stored region needs it. Session callbacks are turned into messages for mHandler, which sends
 * "startscan" commands, draws the progress ring, frequency and channel count, and shows signal
 * text. mScanState ties together the lifecycle callbacks, buttons, back key and handler so that
 * stopping, finishing or leaving always stores the scan and swaps the two button layouts.
 */
package com.soldalio.dtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

import java.util.ArrayList;

public class ChannelScanActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ChannelScanProgressListener {

    /**
     * Scan life cycle: SCAN_STOP at creation, SCAN_START once a startscan command is sent,
     * SCAN_DOING from the first progress message, and SCAN_FINISH after a normal finish, stop,
     * back or tuner detach.
     */
    private static final int  SCAN_STOP = 0;
    private static final int  SCAN_START = 1;
    private static final int  SCAN_DOING = 2;
    private static final int  SCAN_FINISH = 3;

    /**
     * Separator placed between items of the one-line signal text, for example "<strength>: 65%
     * <quality>: 40%".
     */
    private static final String mStrInterval = "   ";

    private RelativeLayout mBackBtn;
    private RelativeLayout mStopBtn;
    private RelativeLayout mScanRepBtn;
    private RelativeLayout mDoneBtn;
    private LinearLayout mLayout3;
    private LinearLayout mBtn_layout1, mBtn_layout2;

    /**
     * Distinct scan frequencies (in kHz, as decimal strings) seen during the current scan,
     * appended in arrival order and cleared when the scan finishes.
     */
    private ArrayList<String> mScanFreqList = new ArrayList<String>();
    private TextView mTitleInfoText, mScanInfo1Text, mScanInfo2Text;
    private TextView mResultInfo1Text, mResultInfo2Text, mTvSignalInfo;
    private LinearLayout mLLSignalInfo;
    private ImageView mIvScanProgress;
    /**
     * Only the states SCAN_START and SCAN_DOING make stop, back and detach call stopScan on the
     * session.
     */
    private int mScanState = SCAN_STOP;
    private ProgressBar mProgress;

    private ComUtility mComUtility = new ComUtility();

    private static final String TAG = "ChannelScanActivity";

    private ManualScanInfo mManualScanInfo = new ManualScanInfo();
    private boolean mIsManualScan = false;
    /**
     * Chooses which of updateSignalReport and updateSignalStatus may write mTvSignalInfo; the
     * other returns early. Tapping mLLSignalInfo flips it.
     */
    private boolean mIsShowSignalDetailReport = false;
    /**
     * Set while the tuner init activity runs for a tuner type change, so onPause does not stop the
     * scan and onResume knows to start it on return.
     */
    private boolean mIsTunerSwitching = false;
    private String mStrNotAvailable;

    /**
     * Passed to doScanChannelFinish; the two values only change the log line written there.
     */
    private static final int FINISH_NORMAL = 0;
    private static final int FINISH_STOP = 1;

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the memory check so the signal formatters always have the placeholder text
        // once the layout exists.
        mStrNotAvailable = DataContainer.getResString(this,
                R.string.str_not_available);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.soldalio.enterbackground");
        filter.addAction("com.soldalio.resumefrombackground");
        // Registered before the early finish below, so the unregisterReceiver in onDestroy always
        // has a matching registration.
        registerReceiver(mBReceiver, filter);
        if (isMemoryLost()) {
            Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
            finish();
            return;
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initCiplEngine();

        setContentView(R.layout.scan_start_ex);
        initUI();

        Intent intent =  getIntent();
        // Manual scan extras hold frequency and bandwidth as strings; the scan command later
        // parses them as whole MHz numbers.
        mIsManualScan = intent.getBooleanExtra("isManualScan", false);
        if (mIsManualScan) {
            mManualScanInfo.strFreq = intent.getStringExtra("frequency");
            mManualScanInfo.strBW = intent.getStringExtra("bandWidth");
            mManualScanInfo.strFrontend = intent.getStringExtra("frontend");
            Log.i(TAG, "enter manual scan ==========> ");
            Log.i(TAG, "frequency: " + mManualScanInfo.strFreq);
            Log.i(TAG, "bandWidth: " + mManualScanInfo.strBW);
            Log.i(TAG, "frontend: " + mManualScanInfo.strFrontend);

            if (mHandler != null) {
                // Posted rather than called so the manual scan runs after onCreate returns and the
                // layout and session are ready on the handler's thread.
                mHandler.sendEmptyMessageDelayed(PMSG_MANUAL_SCAN, 0);
            }
        } else {
            // The tuner must first be switched when its current type does not match the type of
            // the stored scan region, or when no tuner type is set yet. Otherwise the scan can
            // start at once.
            int tunerType = CiplContainer.getTunerType();
            DataContainer.ScanRegionItem item = mDataContainer
                    .getScanRegionInPref(ChannelScanActivity.this);
            // tuner type that matches each region type: 0 -> 1, 1 -> 2, 2 -> 3, 3 -> 0
            if ((tunerType == CiplContainer.TUNER_TYPE_DVBT && item.type != 0) ||
                    (tunerType == CiplContainer.TUNER_TYPE_ISDBT && item.type != 1) ||
                    (tunerType == CiplContainer.TUNER_TYPE_ATSC && item.type != 2) ||
                    (tunerType == CiplContainer.TUNER_TYPE_DVBT2 && item.type != 3) ||
                    (tunerType == CiplContainer.TUNER_TYPE_UNDEFINE))
            {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(PMSG_SCAN_SWITCH_TUNER, 0);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isMemoryLost()) {
            return;
        }
        // Listener is set here and cleared in onPause, so playback callbacks only reach this
        // activity while it is in the foreground.
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
        mCiplContainer.restoreLivingTuner("ChannelScanActivity-onResume");
        mComUtility.setWakeLockBrightOn(ChannelScanActivity.this);
        // Returning from the tuner init activity started by PMSG_SCAN_SWITCH_TUNER: the scan is
        // started now and the flag cleared, so later resumes do not restart it.
        if (mIsTunerSwitching) {
            mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
            mIsTunerSwitching = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isMemoryLost()) {
            return;
        }
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
        // mBtn_layout1 is visible while a scan is running (it is shown on start and rescan and
        // hidden on finish), so its visibility is used here as the "scan in progress" test.
        int btnLayoutVisibility = mBtn_layout1.getVisibility();
        Log.i(TAG, "mBtn_layout1 Visibility is " + btnLayoutVisibility);

        // Leaving the screen ends a running scan and saves it, unless the pause comes from
        // launching the tuner init activity, which must keep the scan pending.
        if (btnLayoutVisibility == View.VISIBLE && !mIsTunerSwitching) {
            onClickStopButton();
        }
        mComUtility.setWakeLockBrightOff();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult--- requestCode: " + requestCode
                + ", resultCode: " + resultCode);
        // A non-null result intent starts a scan; PMSG_SCAN_START first drops any queued copy of
        // itself, so a start also posted by onResume runs only once.
        if (intent != null) {
           mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);
        }
    }
 
    @Override
    public void onSignalReport(String strength, String quality) {
        // Signal values are bundled and handled on mHandler's thread, where mTvSignalInfo is
        // updated.
        Message msg = mHandler.obtainMessage();
        msg.what = PMSG_SIGNAL_REPORT;

        Bundle data = new Bundle();
        data.putString("strength", strength);
        data.putString("quality", quality);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onExtraSignalStatusUpdate(String status) {
        // A null status is dropped here because the PMSG_SIGNAL_STATUS handler calls split on it.
        if (status == null) {
            return;
        }
        Log.i(TAG, "strStatus: " + status);
        Message msg = new Message();
        msg.what = PMSG_SIGNAL_STATUS;
        msg.obj = status;
        mHandler.sendMessage(msg);
    }

    /**
     * Values copied from the manual scan intent extras; the empty defaults are replaced in
     * onCreate when isManualScan is true.
     */
    public static class ManualScanInfo {
        String strFreq = "";
        String strBW = "";
        String strFrontend = "";
    }

    public View.OnClickListener backBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // doReturn stops a running scan and saves the channel list before the activity
            // finishes.
            doReturn();
            finish();
        }
    };

    public View.OnClickListener stopBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickStopButton();
        }
    };

    public View.OnClickListener doneBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickDoneButton();
        }
    };

    public View.OnClickListener rescanBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The live tuner is restored before the new scan request, which the handler runs after
            // this listener returns.
            mCiplContainer.restoreLivingTuner("ChannelScanActivity-onClickRescanBtn");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(PMSG_SCAN_START);
            }
            if (mTitleInfoText != null) {
                mTitleInfoText.setText(DataContainer.getResString(ChannelScanActivity.this,
                        R.string.str_scaning_tv_chan));
            }

            // Puts the result texts and button layouts back into their scanning state, reversing
            // what doScanChannelFinish did, so onPause again treats the scan as running.
            if (null != mResultInfo1Text && null != mResultInfo2Text) {
                mResultInfo1Text.setVisibility(View.VISIBLE);
                mResultInfo1Text.setText("");
                mResultInfo2Text.setText("");
            }

            if (mBtn_layout1 != null) {
                mBtn_layout1.setVisibility(View.VISIBLE);
            }

            if (mBtn_layout2 != null) {
                mBtn_layout2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stops a running scan and saves the channel list, without the UI changes that
     * doScanChannelFinish makes.
     */
    public void HandleTunerDetach() {

        if (SCAN_START == mScanState || SCAN_DOING == mScanState) {
            if (mCiplSession != null) {
                mCiplSession.stopScan();
            }
            mScanState = SCAN_FINISH;
        }

        // Saving is unconditional, so a detach while already finished stores the session's scan
        // again.
        doSaveChannelList();
    }

    /**
     * Message codes handled by mHandler; each value must stay distinct because handleMessage
     * switches on them.
     */
    public static final int PMSG_SCAN_START = 1;
    public static final int PMSG_SCAN_PROGRESS = 2;
    public static final int PMSG_SCAN_FINISH = 3;
    public static final int PMSG_SCAN_REPEAT = 4;
    public static final int PMSG_SCAN_REMOVE_WAKE_LOCK = 5;

    public static final int PMSG_SCAN_SWITCH_TUNER = 6;
    public static final int PMSG_MANUAL_SCAN = 7;

    public static final int PMSG_SIGNAL_REPORT = 8;
    public static final int PMSG_SIGNAL_STATUS = 9;

    private void initUI() {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mStopBtn = (RelativeLayout) findViewById(R.id.stop_btn);
        mScanRepBtn = (RelativeLayout) findViewById(R.id.scan_rep_btn);
        mDoneBtn = (RelativeLayout) findViewById(R.id.done_btn);
        mBtn_layout1 = (LinearLayout) findViewById(R.id.btn_layout1);
        mBtn_layout2 = (LinearLayout) findViewById(R.id.btn_layout2);

        mTitleInfoText = (TextView) findViewById(R.id.tv_title_info);
        mScanInfo1Text = (TextView) findViewById(R.id.tv_scan_info1);
        mScanInfo2Text = (TextView) findViewById(R.id.tv_scan_info2);
        mResultInfo1Text = (TextView) findViewById(R.id.tv_result_info1);
        mResultInfo2Text = (TextView) findViewById(R.id.tv_result_info2);
        mTvSignalInfo = (TextView) findViewById(R.id.tv_signal_info);
        mLLSignalInfo = (LinearLayout) findViewById(R.id.ll_signal_info);
        if (null != mLLSignalInfo) {
            // Mode switch only; the signal text changes on the next report or status message,
            // since each formatter returns early in the other mode.
            mLLSignalInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsShowSignalDetailReport = !mIsShowSignalDetailReport;
                }
            });
        }
        mIvScanProgress = (ImageView) findViewById(R.id.iv_scan_progress);
        if (null != mIvScanProgress) {
            mIvScanProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips a stored preference; this screen reads isShowChannelNoDuringScan, not
                    // this flag, when it formats the frequency.
                    boolean curOnlyShowFreq = mDataContainer.getOnlyShowFreqFlag(ChannelScanActivity.this);
                    mDataContainer.setOnlyShowFreqFlag(ChannelScanActivity.this, !curOnlyShowFreq);
                }
            });
        }

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(backBtnListener);
        }

        if (mStopBtn != null) {
            mStopBtn.setOnClickListener(stopBtnListener);
        }

        if (mScanRepBtn != null) {
            mScanRepBtn.setOnClickListener(rescanBtnListener);
        }

        if (mDoneBtn != null) {
            mDoneBtn.setOnClickListener(doneBtnListener);
            // Gives the done button initial focus for D-pad navigation; the key handler lets arrow
            // and center keys through to the framework.
            mDoneBtn.requestFocus();
        }

        if (mProgress != null) {
            mProgress.setMax(100);
            mProgress.setFocusable(false);
        }
    }

    public void onClickStopButton() {
        Log.i(TAG, "click stop button, mScanState is " + mScanState
                + ", mCiplSession is " + mCiplSession);
        // stopScan is sent only while a scan is active, so pressing stop after the scan has
        // finished does not reach the session.
        if (SCAN_START == mScanState || SCAN_DOING == mScanState) {
            if (mCiplSession != null) {
                mCiplSession.stopScan();
            }
            mScanState = SCAN_STOP;
        }

        // drop pending progress messages
        if (null != mHandler && mHandler.hasMessages(PMSG_SCAN_PROGRESS)) {
            mHandler.removeMessages(PMSG_SCAN_PROGRESS);
        }
        mScanState = SCAN_FINISH;
        doScanChannelFinish(FINISH_STOP);
    }

    private void onClickDoneButton() {
        if (mCiplContainer != null) {
            // Detaching the progress listener first keeps late session callbacks from posting to
            // this activity after it leaves.
            mCiplContainer.getSession(CiplContainer.mDefSessionStr).setScanProgressListener(null);
        }
        // In factory testing or car mode, with at least one service found, the app goes straight
        // to live playback of the first service. Otherwise it returns to MainActivity and hands
        // the channel count back as the result.
        if (mCiplSession.getValue("nservice") > 0 && (CustomerConfig.enableFactoryTestingMode() 
                || CustomerConfig.CarMode())) {
            Intent intent = new Intent();
            intent.putExtra("isLive", true);
            intent.putExtra("servicePosition", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(ChannelScanActivity.this, PlaybackActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(ChannelScanActivity.this, MainActivity.class);
            startActivity(intent);

            Intent i = new Intent();
            // The caller receives the service count under "scan_channel_count" with RESULT_OK,
            // even when the count is zero.
            i.putExtra("scan_channel_count", mCiplSession.getValue("nservice"));
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private void updateSignalReport(String strength, String quality) {
        String strStrengthName = DataContainer.getResString(this,
                R.string.str_signalinfo_strength);
        String strQualityName = DataContainer.getResString(this,
                R.string.str_signalinfo_quality);

        // Basic strength and quality text is shown only when the detail report is off.
        if (mIsShowSignalDetailReport) {
            return;
        }

        // Two empty values mean no signal data; both items then show the not-available text.
        // Passing ("", "") is how progress and scan start reset the line.
        if (strength.isEmpty() && quality.isEmpty()) {
            String strSignalInfo = "";
            String reportItem1 = String.format("%s: %s",
                    strStrengthName, mStrNotAvailable);
            strSignalInfo += reportItem1;
            strSignalInfo += mStrInterval;
            String reportItem2 = String.format("%s: %s",
                    strQualityName, mStrNotAvailable);
            strSignalInfo += reportItem2;
            mTvSignalInfo.setText(strSignalInfo);
            return;
        }

        String strSignalInfo = "";
        if (strength.isEmpty()) {
            String reportItem1 = String.format("%s: %s",
                    strStrengthName, mStrNotAvailable);
            strSignalInfo += reportItem1;
        } else {
            // The doubled percent sign prints a literal %, so strength "65" shows as "<strength
            // name>: 65%".
            String reportItem1 = String.format("%s: %s%%",
                    strStrengthName, strength);
            strSignalInfo += reportItem1;
        }
        strSignalInfo += mStrInterval;

        if (quality.isEmpty()) {
            String reportItem2 = String.format("%s: %s",
                    strQualityName, mStrNotAvailable);
            strSignalInfo += reportItem2;
        } else {
            String reportItem2 = String.format("%s: %s%%",
                    strQualityName, quality);
            strSignalInfo += reportItem2;
        }

        mTvSignalInfo.setText(strSignalInfo);
    }

    private void updateSignalStatus(String status) {
        String strIBPName = DataContainer.getResString(this,
                R.string.str_signalinfo_inbandPower);
        String strRQName = DataContainer.getResString(this,
                R.string.str_signalinfo_receptionQuality);
        String strSNRName = DataContainer.getResString(this,
                R.string.str_signalinfo_SNR);

        // Detail text (in-band power, reception quality, SNR) is written only when detail mode is
        // on.
        if (!mIsShowSignalDetailReport) {
            return;
        }

        if (status == null || status.isEmpty()) {
            String strSignalInfo = "";
            String reportItem1 = String.format("%s: %s",
                    strIBPName, mStrNotAvailable);
            strSignalInfo += reportItem1;
            strSignalInfo += mStrInterval;

            String reportItem2 = String.format("%s: %s",
                    strRQName, mStrNotAvailable);
            strSignalInfo += reportItem2;
            strSignalInfo += mStrInterval;

            String reportItem3 = String.format("%s: %s",
                    strSNRName, mStrNotAvailable);
            strSignalInfo += reportItem3;

            mTvSignalInfo.setText(strSignalInfo);
            return;
        }

        // Items are separated by ";". A status made only of separators, such as ";;", splits into
        // zero items, and the view keeps its old text.
        String[] statusInfo = status.split(";");
        if (statusInfo.length <= 0) {
            return;
        }

        String strSignalInfo = "";
        // Each key is looked up among the split items; a null result means the key is absent and
        // not-available is shown for that item alone.
        String ibpInfo = DataContainer.parseString(statusInfo, "IBP");
        if (null == ibpInfo) {
            String reportItem1 = String.format("%s: %s",
                    strIBPName, mStrNotAvailable);
            strSignalInfo += reportItem1;
        } else {
            String reportItem1 = String.format("%s: %s",
                    strIBPName, ibpInfo);
            strSignalInfo += reportItem1;
        }
        strSignalInfo += mStrInterval;

        String rqInfo = DataContainer.parseString(statusInfo, "RQ");
        if (null == rqInfo) {
            String reportItem2 = String.format("%s: %s",
                    strRQName, mStrNotAvailable);
            strSignalInfo += reportItem2;
        } else {
            String reportItem2 = String.format("%s: %s",
                    strRQName, rqInfo);
            strSignalInfo += reportItem2;
        }
        strSignalInfo += mStrInterval;

        String snrInfo = DataContainer.parseString(statusInfo, "SNR");
        if (null == snrInfo) {
            String reportItem3 = String.format("%s: %s",
                    strSNRName, mStrNotAvailable);
            strSignalInfo += reportItem3;
        } else {
            String reportItem3 = String.format("%s: %s",
                    strSNRName, snrInfo);
            strSignalInfo += reportItem3;
        }
        mTvSignalInfo.setText(strSignalInfo);
    }

    private void updateScanScreenAndFreqList(int progress, int freqKHz,
            boolean bLocked, int channelsFound) {

        CiLogUtil.i(String.format("progress: %d, freqHz: %d, bLocked: %b, channelsFound: %d",
                progress, freqKHz, bLocked, channelsFound));

        // Each progress step resets the signal line to not-available in whichever mode is active,
        // because scanning moves the tuner off any earlier signal.
        updateSignalReport("", "");
        updateSignalStatus("");

        if (mScanState == SCAN_DOING) {
            // 圆环进度

            // 一圈分为36个刻度
            int iconIdx = 36 * progress / 100;
            // Guards the frame index: for example progress 50 gives 36*50/100 = 18, so the
            // drawable is scan_progress_0 + 18; progress 100 gives 36, the last allowed index; a
            // negative progress is skipped.
            if (progress < 0 || iconIdx < 0 || iconIdx >= 37) {
                // nop
            } else {
                // Frame selection adds the index to the scan_progress_0 resource id, so the 37
                // ring drawables must have consecutive ids.
                mIvScanProgress.setImageDrawable(getResources().getDrawable(
                        R.drawable.scan_progress_0 + iconIdx));
            }

            DataContainer.ScanRegionItem item = mDataContainer
                    .getScanRegionInPref(ChannelScanActivity.this);
            if (mScanFreqList != null) {
                int i = 0;
                String tmpFreq = String.valueOf(freqKHz);
                // Linear search for the frequency string; only a value not seen yet in this scan
                // is appended, so the list holds no duplicates.
                for (; i < mScanFreqList.size(); i++) {
                    if (mScanFreqList.get(i).equals(tmpFreq)) {
                        break;
                    }
                }
                if (i == mScanFreqList.size()) {
                    // 频点 新
                    mScanFreqList.add(tmpFreq);
                }

                // Region type 2 is logged as a channel number, and below the value is shown as the
                // channel directly instead of being converted from a frequency.
                if (item.type == 2) {
                    Log.d(TAG, "Channel No: " + freqKHz);
                } else {
                    Log.d(TAG, "freqHz : " + freqKHz);
                }
            }
            // 界面上要以MHz的形式显示
            // freqKHz 474000 displays as 474.0 next to "MHz".
            double freqMHz = freqKHz / 1000d;
            if (mScanInfo1Text != null && mScanInfo2Text != null) {
                String strFreq1 = "";
                String strFreq2 = "";
                // With channel numbers on, the text reads "CH <n>". With them off it shows the
                // frequency in MHz, for example 474500 kHz gives 474.5 with "MHz" beside it.
                boolean showChannelNo = mDataContainer.isShowChannelNoDuringScan(this);

                if (showChannelNo) {
                    String ch = "";
                    if (item.type == 2) {
                        ch = String.valueOf(freqKHz);
                    } else {
                        ch = mDataContainer.getChByFrequency(freqKHz);
                    }
                    // When getChByFrequency finds no channel for the frequency, both texts are
                    // blanked instead of showing "CH null".
                    if (ch != null) {
                        strFreq1 = "CH " + ch;
                        strFreq2 = "";
                    } else {
                        strFreq1 = "";
                        strFreq2 = "";
                    }
                } else {
                    strFreq1 = String.valueOf(freqMHz);
                    strFreq2 = "MHz";
                }

                mScanInfo1Text.setText(strFreq1);
                mScanInfo2Text.setText(strFreq2);

                int color = DataContainer.getResColor(this,
                        R.color.general_text_color);
                // A locked frequency is drawn in the button text color, and an unlocked one in the
                // general text color.
                if (bLocked) {
                    color = DataContainer.getResColor(this,
                            R.color.general_btn_text_normal);
                }
                mScanInfo1Text.setTextColor(color);
                mScanInfo2Text.setTextColor(color);
            }

            if (mResultInfo1Text != null && mResultInfo2Text != null) {
                // channelsFound is shown as given by the session callback for this progress step.
                mResultInfo1Text.setText("" + channelsFound);
                mResultInfo2Text.setText(DataContainer.getResString(this,
                        R.string.str_channels_found));
            }

        } else if (mScanState == SCAN_FINISH) {
            // 取消或者 搜索完成, 都要处理存储
            doSaveChannelList();

            if (mScanFreqList != null) {
                mScanFreqList.clear();
            }

            // The count is read after doSaveChannelList, so it reflects the session just after
            // storeScan.
            int savedChannelCount = (int) mCiplSession.getValue("nservice");

            if (mTitleInfoText != null) {
                mTitleInfoText.setText(DataContainer.getResString(
                        ChannelScanActivity.this, R.string.text10));
            }

            if (mBtn_layout1 != null) {
                mBtn_layout1.setVisibility(View.GONE);
            }

            if (mLayout3 != null) {
                mLayout3.setVisibility(View.VISIBLE);
            }

            if (mBtn_layout2 != null) {
                mBtn_layout2.setVisibility(View.VISIBLE);
            }
            // No services on a built-in tuner (neither USB nor Wi-Fi) blanks the result texts.
            if (savedChannelCount == 0 && !CustomerConfig.USBTuner() && !CustomerConfig.WifiTuner()) {
                mResultInfo1Text.setText("");
                mResultInfo2Text.setText("");
            }   

        // In factory testing or car mode with services found, the done action runs on its own
        // without user input.
        if ((CustomerConfig.enableFactoryTestingMode() || CustomerConfig.CarMode()) && mCiplSession.getValue("nservice") > 0) {
            onClickDoneButton();
        }
        }
    }
    private void doSaveChannelList() {
        if (null != mCiplSession) {
            // 1. 设置缓存路径
            String strPath = mDataContainer.getTVCachePath();
            // The cache path has to be set on the session before storeScan, which writes the scan
            // results.
            mCiplSession.setCachePath(strPath);
            CiplError result = mCiplSession.storeScan();

            // Only a successful store rebuilds the channel data: the old channel database is
            // dropped and the new service count is written to preferences.
            if (CiplError.CI_SOK == result) {
                int tvChnCount = (int) mCiplSession.getValue("nservice");
                mDataContainer.dropChDb();
                mDataContainer.updateDataPctv(104);
                DataContainer.setScanedChannelCntToPref(this, tvChnCount);
            }
            // EPG refresh is requested after any store attempt, whether it succeeded or failed.
            mDataContainer.setUpdateEPG(true);
        }
    }

    private void doScanChannelFinish(int finishType) {
        mTvSignalInfo.setText("");

        // Set before the layout changes, so later stop, back or detach calls do not send stopScan
        // again.
        mScanState = SCAN_FINISH;
        if (mStopBtn != null) {
            mStopBtn.setEnabled(true);
        }
        if (mProgress != null) {
            mProgress.getMax();
        }

        switch (finishType) {
        case FINISH_NORMAL:
            Log.d(TAG, "======== finish normal =======");
            break;

        case FINISH_STOP:
            Log.d(TAG, "======== finish stop =======");
            break;
        }

        // Every finish path saves the scan and clears the frequency list, so a later rescan starts
        // with an empty list.
        doSaveChannelList();
        if (mScanFreqList != null) {
            mScanFreqList.clear();
        }

        int savedChannelCount = (int) mCiplSession.getValue("nservice");
        if (mTitleInfoText != null) {
            mTitleInfoText.setText(DataContainer.getResString(
                    ChannelScanActivity.this, R.string.text10));
        }

        if (mScanInfo1Text != null && mScanInfo2Text != null) {
            mScanInfo1Text.setTextColor(DataContainer.getResColor(this,
                    R.color.general_text_color));
            // After finishing, the frequency slot shows the saved service count with the "channels
            // found" label.
            mScanInfo1Text.setText("" + savedChannelCount);

            mScanInfo2Text.setTextColor(DataContainer.getResColor(this,
                    R.color.general_text_color));
            mScanInfo2Text.setText(DataContainer.getResString(this,
                    R.string.str_channels_found));
        }

        if (mIvScanProgress != null) {
            // Shows the last ring frame (index 36) whatever progress was reached before a stop.
            mIvScanProgress.setImageDrawable(getResources().getDrawable(
                    R.drawable.scan_progress_36));
        }
        if (mResultInfo1Text != null && mResultInfo2Text != null) {
            mResultInfo1Text.setVisibility(View.GONE);
            // Zero services on a built-in tuner (neither USB nor Wi-Fi) shows a check-signal hint
            // instead of an empty line.
            if (savedChannelCount == 0 && !CustomerConfig.USBTuner() && !CustomerConfig.WifiTuner()) {
                mResultInfo2Text.setText(DataContainer.getResString(this,
                        R.string.str_signal_check));
            } else {
                mResultInfo2Text.setText("");
            }            
        }

        // Swaps layouts so onPause no longer sees a running scan and the rescan and done buttons
        // can be used.
        if (mBtn_layout1 != null) {
            mBtn_layout1.setVisibility(View.GONE);
        }

        if (mBtn_layout2 != null) {
            mBtn_layout2.setVisibility(View.VISIBLE);
        }

        if ((CustomerConfig.enableFactoryTestingMode() || CustomerConfig.CarMode()) && mCiplSession.getValue("nservice") > 0) {
            onClickDoneButton();
        }
    }

    @Override
    public void onScanProgress(boolean bFinished, int percent,
            int curFreqKHz, boolean bLocked, int channelsFound) {
        // Both cases are reposted to mHandler, so all UI work for scan callbacks runs on the
        // handler's thread.
        if (bFinished) {  // 搜索完成消息
            mHandler.sendEmptyMessage(PMSG_SCAN_FINISH);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = PMSG_SCAN_PROGRESS;

            Bundle data = new Bundle();
            data.putInt("curPercent", percent);
            // The bundle keys must match the ones read in the PMSG_SCAN_PROGRESS case; this value
            // is kHz despite its key name.
            data.putInt("nCurFrequencyHz", curFreqKHz);
            data.putInt("channelsFound", channelsFound);
            data.putBoolean("bLocked", bLocked);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created in a field initializer during construction, so it binds to the thread that builds
     * the activity and runs every case below there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PMSG_MANUAL_SCAN:
                Log.i(TAG, "PMSG_MANUAL_SCAN");
                doManualScan();
                break;

            case PMSG_SCAN_SWITCH_TUNER:
            {
                // Set first so the onPause caused by the tuner init activity neither stops nor
                // saves the scan; onResume clears the flag and starts the scan.
                mIsTunerSwitching = true;
                int tunerType = CiplContainer.getTunerType();
                DataContainer.ScanRegionItem item = mDataContainer
                        .getScanRegionInPref(ChannelScanActivity.this);
                if ((tunerType == CiplContainer.TUNER_TYPE_DVBT && item.type != 0) ||
                        (tunerType == CiplContainer.TUNER_TYPE_ISDBT && item.type != 1) ||
                        (tunerType == CiplContainer.TUNER_TYPE_ATSC && item.type != 2) ||
                        (tunerType == CiplContainer.TUNER_TYPE_DVBT2 && item.type != 3) ||
                        (tunerType == CiplContainer.TUNER_TYPE_UNDEFINE))
                {
                    // Region types 0 to 3 map to DVB-T, ISDB-T, ATSC and DVB-T2. A region type
                    // outside that range leaves the tuner type unchanged.
                    if (item.type == 0) {
                        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
                    }
                    if (item.type == 1) {
                        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ISDBT);
                    }
                    if (item.type == 2) {
                        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ATSC);
                    }
                    if (item.type == 3) {
                        CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT2);
                    }
                }
                // The current source is closed before the tuner init activity, which gets the
                // device index and opens the tuner of the new type.
                mCiplSession.closeSource();
                int deviceIndex = CiplContainer.getDeviceIndex(ChannelScanActivity.this,
                        mCiplMgr);
                if (deviceIndex == -1) {
                    Log.e(TAG, "deviceIndex == -1");
                    return;
                }

                common.startTunerInitActivity(ChannelScanActivity.this,
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
            }
                break;

            case PMSG_SCAN_START:
                // Removing queued duplicates means starts posted together by onResume,
                // onActivityResult or rescan run only once.
                removeMessages(PMSG_SCAN_START);
                if (null == mCiplSession) {
                    return;
                }
                updateSignalReport("", "");
                updateSignalStatus("");
                mDataContainer.setCurPlayedChanID(-1);
                // The progress listener is attached before any startscan command, so the first
                // progress callbacks reach this activity.
                mCiplContainer.getSession(CiplContainer.mDefSessionStr).setScanProgressListener(ChannelScanActivity.this);
                if (!mIsManualScan) {
                    int[] regionFreq = mDataContainer.getSelectedRegionFrequency();
                    if (regionFreq.length == 3) {
                        Log.d(TAG, "startKhz:" + regionFreq[0] + ",endKhz:" + regionFreq[1]
                                + ",bandwidthKhz:" + regionFreq[2]);
                    }
                    DataContainer.ScanRegionItem item = mDataContainer
                            .getScanRegionInPref(ChannelScanActivity.this);
                    // Region type 2 scans a file source when the file tuner is enabled, and
                    // otherwise uses a fixed command with no region lookup.
                    if (item.type == 2) {
                        if (DataContainer.isUseFileTuner()) {
                            String path = DataContainer.getFileTunerPath(ChannelScanActivity.this);

                            String command = "startscan file " + path;
                            mCiplSession.execute(command);
                        } else {
                            String command = "startscan 2 69 6000000";
                            mCiplSession.execute(command);
                        }
                    } else {
                        String countryInput = "0";
                        String regionInput = "0";

                        // get cn str from pref and translate to command str;
                        if (item.regionId != -1) {
                            countryInput = Integer.toString(item.countryId);
                            regionInput = Integer.toString(item.regionId);
                        } else {
                            CSplitBlob spCountry = mCiplSession.show("country");
                            Log.d(TAG, "spCountry: " + spCountry);
                            if (spCountry != null) {
                                for (int i = 0; i < spCountry.getNumberRows(); i++) {
                                    Log.i(TAG, spCountry.getRow(i));
                                    // parseInt throws NumberFormatException when column 1 is not
                                    // an integer.
                                    if (Integer.parseInt(spCountry.getItem(i, 1)) == item.countryId) {
                                        Log.i(TAG, "found country: " + spCountry.getItem(i, 0));

                                        CSplitBlob spRegion = mCiplSession.show("region", Integer.toString(item.countryId));
                                        if (spRegion != null) {
                                            // The found region id is written into the item
                                            // returned from the preference read; this code does
                                            // not write it back to preferences.
                                            item.regionId = Integer.parseInt(spRegion.getItem(0, 1));
                                            countryInput = Integer.toString(item.countryId);
                                            regionInput = Integer.toString(item.regionId);
                                        } else {
                                            Log.d(TAG, "Error get region info");
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Order of precedence: file tuner, then the fixed frequency range from the
                        // factory testing data, then the region scan command.
                        if (DataContainer.isUseFileTuner()) {
                            String path = DataContainer.getFileTunerPath(ChannelScanActivity.this);

                            String command = "startscan file " + path;
                            mCiplSession.execute(command);
                            Log.i(TAG, "execute: " + command);
                        } else if (CustomerConfig.enableFactoryTestingMode()) {
                            CustomerConfig.FactoryTestingModeData tempData = CustomerConfig.getFactoryTestingModeData();
                            // When factory data is null no command is sent, yet the state below
                            // still becomes SCAN_START.
                            if (tempData != null) {
                                int startFre = tempData.nStartFreq;
                                int endFre = tempData.nEndFreq;
                                int bandwidthKhz = tempData.nBandWidth;
                                String command = "startscan " + startFre + " " + endFre + " " + bandwidthKhz;
                                mCiplSession.execute(command);
                            }
                        } else {
                            String command = "startscan region " + countryInput + " " + regionInput;
                            Log.i(TAG, command);
                            mCiplSession.execute(command);
                        }
                    }
                } else {
                    // manual scan: frequency and bandwidth are given in MHz
                    int freqKhz = Integer.valueOf(mManualScanInfo.strFreq).intValue() * 1000;
                    // Start and end frequency are equal, so exactly one frequency is scanned: for
                    // example "474" and "8" give "startscan 474000 474000 8000". A string that is
                    // not an integer throws NumberFormatException.
                    String command = "startscan " + freqKhz + " " + freqKhz + " "
                            + Integer.valueOf(mManualScanInfo.strBW).intValue() * 1000;
                    Log.i(TAG, "[ManualScan] called: " + command);
                    mCiplSession.execute(command);
                }

                mScanState = SCAN_START;
                // Clears the preset channel setting at the start of each scan.
                DataContainer.setPresetCH(ChannelScanActivity.this, false, 0, 0);
                break;

            case PMSG_SCAN_PROGRESS:
                Log.d(TAG, "PMSG_SCAN_PROGRESS");
                // Any progress message moves the state to SCAN_DOING, which
                // updateScanScreenAndFreqList needs in order to draw the scanning screen.
                mScanState = SCAN_DOING;
                int curPercent = msg.getData().getInt("curPercent");
                int curFreqKHz = msg.getData().getInt("nCurFrequencyHz");
                int channelsFound = msg.getData().getInt("channelsFound");
                boolean bLocked = msg.getData().getBoolean("bLocked");
                updateScanScreenAndFreqList(curPercent, curFreqKHz,
                        bLocked, channelsFound);
                break;

            case PMSG_SCAN_FINISH:

                Log.d(TAG, "PMSG_SCAN_FINISH");
                doScanChannelFinish(FINISH_NORMAL);
                break;

            case PMSG_SIGNAL_REPORT:
            {
                String strength = msg.getData().getString("strength");
                String quality = msg.getData().getString("quality");
                updateSignalReport(strength, quality);
            }
                break;

            case PMSG_SIGNAL_STATUS:
            {
                String curStrStatus = (String) msg.obj;
                // Only the text before the first "||" is formatted as the detail status.
                String[] statusParts = curStrStatus.split("\\|\\|");
                if (statusParts.length > 0) {
                    updateSignalStatus(statusParts[0]);
                }
            }
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(mBReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            break;
        case KeyEvent.KEYCODE_BACK:
            // A held back key reports repeats; checking for zero makes stop and save run once per
            // press, and super still handles the key.
            if (event.getRepeatCount() == 0) {
                doReturn();
            }
            break;

        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doReturn() {
        // Same steps as stop, minus the finish screen, because the activity is leaving: stop a
        // running scan, drop queued progress, save.
        if (SCAN_START == mScanState || SCAN_DOING == mScanState) {
            if (mCiplSession != null) {
                mCiplSession.stopScan();
            }
            mScanState = SCAN_FINISH;
        }

        // drop pending progress messages
        if (null != mHandler && mHandler.hasMessages(PMSG_SCAN_PROGRESS)) {
            mHandler.removeMessages(PMSG_SCAN_PROGRESS);
        }

        doSaveChannelList();
    }

    /**
     * Screen and background broadcasts are received and logged, and each branch is left empty.
     */
    BroadcastReceiver mBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context,
                final Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "[ChannelScanActivity] receive action:" + action + " context:" + context);

            if (action.equals(Intent.ACTION_SCREEN_ON) 
                    || action.equals("com.soldalio.resumefrombackground")) {
            } else if (action.equals(Intent.ACTION_SCREEN_OFF) 
                    || action.equals("com.soldalio.enterbackground")
                    ) {
                } else {
            }
        }
    };

    private void doManualScan() {
        Log.i(TAG, "doManualScan");
        if (!mIsManualScan) {
            return;
        }

        // The frontend string picks a tuner type. The source is reopened only when that type
        // differs from the current one, so the same tuner goes straight to the scan start.
        int tunerType = mCiplContainer.getTunerTypeByString(mManualScanInfo.strFrontend);
        int curTunerType = CiplContainer.getTunerType();
        if (tunerType != curTunerType) {
            CiplContainer.setTunerType(tunerType);
            // 关闭 source
            mCiplSession.closeSource();

            int deviceIndex = CiplContainer.getDeviceIndex(ChannelScanActivity.this,
                    mCiplMgr);
            if (deviceIndex == -1) {
                Log.e(TAG, "[ManualScan] deviceIndex == -1");
                return;
            }

            // 打开 source
            CiplError result = mCiplSession.openSource("device", String.valueOf(deviceIndex));
            if (result.failed()) {
                Log.e(TAG, "[ManualScan] Cannot openSource: " + result.errname() + ", source : device"
                        );
                return;
            }

            // Blocks until the session reports the "device" source ready, before session values
            // are set.
            mCiplSession.waitFor("device");

            // ATSC tuners get "timemode" set to 0 before the scan.
            if (CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ATSC) {
                mCiplSession.setValue("timemode", 0);
            }

            // 设置过滤1080p正片功能
            if (CustomerConfig.Filter1080Service()) {
                mCiplSession.setValue("servicefilter", 1);
            }
        }

        // Posts the start, which builds the single-frequency manual command from mManualScanInfo.
        mHandler.sendEmptyMessageDelayed(PMSG_SCAN_START, 0);  
    }

    private void initCiplEngine() {
    }
}
