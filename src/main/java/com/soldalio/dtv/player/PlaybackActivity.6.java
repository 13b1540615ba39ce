package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.cipl.CiplError;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlaybackActivity extends CiBaseActivity implements SurfaceHolder.Callback,
        CiplContainer.CiplSessionItem.TVCSubtitleListener, CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.ChannelScanProgressListener, CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
        CiplContainer.CiplSessionItem.TVCParentalListener, CiplContainer.CiplSessionItem.DSMCCMessageListener {
    private final String TAG = this.getClass().getSimpleName();

    // 播放状态：-1 空闲，0 已启动，1 暂停，2 停止，3 播放中，4 挂起
    private int mPlayState = -1;

    /**
     * The playback position captured before a codec switch stops the session.
     */
    private int mSeekTarget;

    private boolean mIsLiving;

    private int mCurrServicePos;

    private View mSubTitleContainer;
    private ImageView mSubTitleTvc;

    private float mVideoSrcRatio;

    private boolean mIsRecording; // 是否在录像

    private DataContainer.RecordFileInfo mRecordingFile;
    private ImageView mRecAnim; // 录像时闪烁的红灯
    private TextView mDisplayRecTime; // 显示录像时间
    private Thread mRecTimeDisThread; // 录像时间线程
    private Date mStartRecTime; // 开始录像时间
    private String mStrRecTime; // 录像时间串

    private PlaybackControl mPbControl;
    private boolean mRefreshSurfaceView;
    private int mScreenWidth;
    private int mScreenHeight;
    private SurfaceView mSurfaceView;
    private RelativeLayout.LayoutParams mSurfaceViewParam;
    private int mSubtitleWidth; // 字幕的宽度值
    private int mSubtitleHeight; // 字幕的高度值
    private final Handler mHandler;

    private Toast mToast;
    private Dialog mBatteryDialog;
    private int mVsWidth;
    private int mVsHeight;

    private void switchVideCodecMode(int payloadType) {

        // Nothing happens when the stored mode already matches, so the session is not restarted
        // needlessly.
        if (mDataContainer.getVideoCodecMode(this) == payloadType) {
            return;
        }
        if (mPlayState == 3) {
            // Recording must be stopped while mPlayState is still 3, because doRecordToggle
            // returns -1 in any other state.
            if (mIsRecording) {
                doRecordToggle();
            }
            mCiplSession.stop();
            mPlayState = 4;
        } else if (mPlayState == 0 || mPlayState == 1) {
            // The position is kept so a paused or started session can resume where it was after
            // the codec change. State 2 marks stopped, while the playing case above uses 4
            // (suspended).
            mSeekTarget = mCiplSession.getValue("position");
            mCiplSession.stop();
            mPlayState = 2;
        }
        mCiplSession.setValue("videocodecmode", payloadType);
        Log.i(TAG, "set video codec mode to " + payloadType + " (HW2 == 2)");
        mDataContainer.setVideoCodecMode(this, payloadType);
        mSurfaceView.setVisibility(View.INVISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        startPlay(0);
    }

    private void showBatteryDialog() {
        if (mCiplSession == null) {
            return;
        }
        DataContainer.getResString(this, R.string.str_ok);
        String strTitle = DataContainer.getResString(this, R.string.str_pb_preferred_Battery);
        String strHost = DataContainer.getResString(this, R.string.str_pb_host_battery);
        String strTuner = DataContainer.getResString(this, R.string.str_pb_tuner_battery);
        String[] strs = new String[] {
                strHost, strTuner
        };
        int selectIndex = mDataContainer.getBatteryDisplay(this);
        // The stored battery setting is 1-based, with 1 for host and 2 for tuner. A stored 2
        // selects radio index 1, and any other value selects index 0.
        selectIndex = (2 == selectIndex) ? 1 : 0;

        mBatteryDialog = new AlertDialog.Builder(this).create();
        if (mBatteryDialog != null) {
            mBatteryDialog.show();
            mBatteryDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView ct = (TextView)mBatteryDialog.getWindow().findViewById(R.id.title);
            if (ct != null) {
                ct.setText(strTitle);
            }
            RadioGroup rg = (RadioGroup)mBatteryDialog.getWindow()
                    .findViewById(R.id.radioGroup);
            if (rg != null) {
                RadioButton ckbChecked = null;
                for (int i = 0; i < strs.length; i++) {
                    RadioButton rb = (RadioButton)((LayoutInflater)getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.option_radio, null);
                    // The radio id equals the list index, so checkedId + 1 below gives the stored
                    // 1-based value.
                    rb.setId(i);
                    rb.setText(strs[i]);
                    rg.addView(rb);
                    if (selectIndex == i) {
                        ckbChecked = rb;
                        ckbChecked.setChecked(true);
                        ckbChecked.requestFocus();
                    }
                }
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int selectIndex = mDataContainer.getBatteryDisplay(PlaybackActivity.this);

                        // Choosing the option that is already stored only closes the dialog and
                        // leaves the playback control untouched.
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

    private void disableSubtitle() {
        mCiplSession.select("subtitle", -1);
        mCiplSession.setValue("subtitle", 0);

        // 清空画面并取消字幕更新消息
        mSubTitleTvc.setImageBitmap(null);
        // Pending subtitle updates are dropped so a late one cannot redraw the cleared image.
        if (mHandler.hasMessages(14)) {
            mHandler.removeMessages(14);
        }
        // -1 is stored as the "subtitles off" setting, matching the select index used above.
        DataContainer.setSubtitleSetting(this, -1);
        Log.i(TAG, "Disable Subtitle ...");
    }

    private void enableSubtitle(int index) {
        mCiplSession.setValue("subtitle", 1);
        mCiplSession.select("subtitle", index);
        // 清空画面
        mSubTitleTvc.setImageBitmap(null);
        DataContainer.setSubtitleSetting(this, index);
        Log.i(TAG, "enable subtitle:" + index);
    }

    private int getAspectRatio() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference defaults to 1, play at original ratio.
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
        int screenWidth = mScreenWidth;
        int screenHeight = mScreenHeight;
        Log.i(TAG, String.format(
                "[layoutSurfaceOfHor] screen(%d x %d) srcV(%d x %d) ratio(%f)", screenWidth,
                mScreenHeight, mVsWidth, mVsHeight, mVideoSrcRatio));
        RelativeLayout container = (RelativeLayout)findViewById(R.id.surface_container);

        // 1.确定SurfaceView在当前屏幕下的尺寸
        float dstRatio = mVideoSrcRatio;
        Log.e(TAG, "mVideoSrcRatio is " + mVideoSrcRatio);
        // A ratio of zero or below means the source size is unknown, and the current layout is
        // left as it is.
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
                    float tmpValue = screenHeight * dstRatio;
                    // This is the width the video would need at full screen height. For a 1280x720
                    // screen and a ratio of 4/3 it comes to 960, which is narrower than the
                    // screen, so the surface is 960x720 with leftMargin 160.
                    if (screenWidth > (int)tmpValue) {
                        mSurfaceViewParam.topMargin = 0;
                        mSurfaceViewParam.height = screenHeight;
                        // Rounding is half-up rather than truncating, so 720 * 1.7778 = 1280.0016
                        // gives 1280.
                        mSurfaceViewParam.width = new BigDecimal(tmpValue).setScale(0,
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
                    float tmpValue = screenHeight * dstRatio;
                    // This fills the screen and crops. For 1280x720 at 4/3 the surface is 1280x960
                    // with topMargin -120, so the negative margins centre the overflow.
                    if (screenWidth > (int)tmpValue) {
                        mSurfaceViewParam.leftMargin = 0;
                        mSurfaceViewParam.width = screenWidth;
                        mSurfaceViewParam.height = new BigDecimal(screenWidth / dstRatio).setScale(
                                0, BigDecimal.ROUND_HALF_UP).intValue();
                        mSurfaceViewParam.topMargin = (screenHeight - mSurfaceViewParam.height) / 2;
                        mSurfaceViewParam.bottomMargin = (screenHeight - mSurfaceViewParam.height) / 2;
                    } else {
                        mSurfaceViewParam.topMargin = 0;
                        mSurfaceViewParam.height = screenHeight;
                        mSurfaceViewParam.width = new BigDecimal(tmpValue).setScale(0,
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
            mRefreshSurfaceView = true;

            refreshSubtitleContainer();
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    private void refreshSubtitleContainer() {
        // 设置字幕的显示界面
        if (mSurfaceView != null && mSurfaceView.isShown()) {

            RelativeLayout.LayoutParams paramsSurfaceView = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
            // A zero subtitle size would divide by zero in the zoom below. A zero surface size has
            // nothing to fit into.
            if (paramsSurfaceView.width == 0 || paramsSurfaceView.height == 0
                    || mSubtitleWidth == 0 || mSubtitleHeight == 0)
                return;

            // These are the sizes from the last completed layout pass, not the params just set by
            // layoutSurfaceOfHor.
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
            if (width > dstWidth) {
                paramsSubTitleContainers.width = dstWidth;
                paramsSubTitleContainers.leftMargin = 0;
                paramsSubTitleContainers.rightMargin = 0;
            }
            Log.i(TAG, "paramsSurfaceView(w, h): (" + width + ", " + height + ")");

            double dZoomX = (double)width / (double)mSubtitleWidth;
            double dZoomY = (double)height / (double)mSubtitleHeight;
            // The smaller zoom is used so the subtitle keeps its own aspect inside the surface.
            // For a 960x720 surface and a 720x576 subtitle, zoomX is 1.333 and zoomY is 1.25,
            // giving 900x720 with margins of 30.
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
            // When the surface is taller than the display, as with fill mode, the subtitle is also
            // pinned to the parent bottom so it stays on screen.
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

    // 录像文件信息的回调
    CiplContainer.CiplSessionItem.RecordTSTNListener mRecordTsAndTnListener;

    private void SaveRecordedFile() {
        try {
            if (mRecordingFile == null)
                return;
            // caculate the duration!
            long ms = System.currentTimeMillis() - mRecordingFile.startTime;

            mRecordingFile.durTime = DataContainer.msecToTimeString(String.valueOf(ms));
            Log.i(TAG, String.format("ms is %d (%s)", ms, mRecordingFile.durTime));

            mDataContainer.addRecordFileToList(mRecordingFile);

            // When no source ratio is known yet, a fixed fallback ratio is stored with the
            // thumbnail.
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
            // The file is cleared even when saving fails, so one recording is added to the list at
            // most once.
            mRecordingFile = null;
        }
    }

    /**
     * Returns -1 without a session or when not playing, and -2 when the function is restricted. It
     * returns 0 in every other case, including a refused start or a missing SD card.
     */
    private int doRecordToggle() {
        if (mCiplSession == null || mPlayState != 3) {
            return -1;
        }
        if (checkFunctionRestrict())
            return -2;

        String filePath = mDataContainer.getRecordDir(false);
        CiplContainer.CiplSessionItem sItem = mCiplContainer.getSession(CiplContainer.mDefSessionStr);
        // 已开始录像，关闭录像操作
        if (mIsRecording) {
            // The record listener is detached before the stop, so stop-time callbacks are not
            // delivered.
            if (sItem != null) {
                sItem.setRecordTSTNListener(null);
            }
            stopRecordingAnimation();
            if (!mCiplSession.stop("record").failed()) {
                Log.e(TAG, "stop record OK");
                mIsRecording = false;
                mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                        R.drawable.btn_record);
                showtoast(DataContainer.getResString(PlaybackActivity.this,
                        R.string.str_save_record_file_to)
                        + "\r\n" + filePath);
                // 保存文件信息到数据库
                SaveRecordedFile();
            } else {
                // After a failed stop the flag is still cleared, so the next toggle tries to start
                // again.
                mIsRecording = false;
            }
        }
        // 启动录像操作
        else {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showtoastShort(DataContainer.getResString(this, R.string.str_sdcard_notready));
                return 0;
            }
            // Recording is refused below 2048 in the units this call returns.
            long lMSDiskSpace = common.getAvailalbeSpace(filePath, 1);
            if (lMSDiskSpace < 2048) {
                showtoastShort(DataContainer.getResString(this, R.string.str_nofreespace));
                return 0;
            }
            // The listener is attached before start so callbacks raised during start are received.
            // It is detached again if start fails.
            if (sItem != null) {
                sItem.setRecordTSTNListener(mRecordTsAndTnListener);
            }
            // MP4 recording uses the smaller file and space limits, and also sets the container
            // format.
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
            CiplError err = mCiplSession.start("record", fileName);
            // 录像启动成功，变更将显示相应的界面
            if (CiplError.CI_SOK == err) {
                // The flag must be true before startRecordingAnimation, whose timer thread runs
                // only while it holds.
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
        // A Thread can be started only once. stopRecordingAnimation nulls the field, so each
        // start/stop pair builds a fresh thread; calling this twice without a stop would start the
        // same thread again.
        if (mRecTimeDisThread == null) {
            mRecTimeDisThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "enter thread");
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        // The loop runs only while mIsRecording is true, so the flag must be set
                        // before this method is called. Interrupting the thread during sleep
                        // throws, which the catch below absorbs, and that ends the loop.
                        while (PlaybackActivity.this.mIsRecording) {
                            // Clearing the Calendar puts it at the zero of its fields, so adding
                            // the elapsed milliseconds and formatting as HH:mm:ss shows elapsed
                            // time, e.g. 3,725,000 ms gives 01:02:05. The hour field wraps after
                            // 24 hours.
                            Date now = new Date();
                            Calendar ca = Calendar.getInstance();
                            ca.clear();
                            ca.add(Calendar.MILLISECOND,
                                    (int)(now.getTime() - mStartRecTime.getTime()));
                            mStrRecTime = sdf.format(ca.getTime());
                            Thread.sleep(100);
                            // The TextView is updated through mHandler rather than from this
                            // worker thread.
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

    private void stopRecordingAnimation() {
        if (mRecAnim != null) {
            if (mRecAnim.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animDrawable = (AnimationDrawable)mRecAnim.getBackground();
                if (animDrawable != null && animDrawable.isRunning()) {
                    animDrawable.stop();
                    Log.d(TAG, "stop signal animation");
                }
            }
            // Dropping the background releases the animation drawable set in
            // startRecordingAnimation.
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

    private void showtoast(String s) {
        // A single Toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(PlaybackActivity.this, "", Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setText(s);
        mToast.show();

    }

    private void showtoastShort(String s) {
        // A null string is ignored here, while showtoast passes it straight to setText.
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

    private int getCurrentChannelId() {
        // Outside live mode there is no service position, so the id is 0 and the url below is
        // null.
        return mIsLiving ? mDataContainer.getChannelIdFromPctvListByPos(mCurrServicePos) : 0;
    }

    private String getCurrentChannelUrl() {
        return mIsLiving ? mDataContainer.getChannelUrl(mCurrServicePos) : null;
    }
}
