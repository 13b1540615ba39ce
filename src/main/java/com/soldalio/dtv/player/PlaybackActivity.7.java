package com.soldalio.dtv.player;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.cipl.CSplitBlob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlaybackActivity extends CiBaseActivity implements
        SurfaceHolder.Callback, CiplContainer.CiplSessionItem.TVCSubtitleListener,
        CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.ChannelScanProgressListener,
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
        CiplContainer.CiplSessionItem.TVCParentalListener,
        CiplContainer.CiplSessionItem.DSMCCMessageListener {

    private int cbtvET;
    private String cbtvURL;

    // Module properties
    private final String TAG = this.getClass().getSimpleName();
    private boolean mIsLiving;
    private int mCurrServicePos;
    private int mPlayState = -1;

    // Gesture
    private GestureDetector mGestureDetector;

    // Layout Controls
    private SurfaceView mSurfaceView;
    private PlaybackControl mPbControl;
    private PopupWindow mPlayBtnPopup;
    private RelativeLayout mPlayBtnPopupLayout;

    private RelativeLayout mSignalStatusContainerView;
    private TextView mSignalStatusTextView;

    private RelativeLayout mNoSignalContainer;

    // Resume
    private ResumeStatusData mResumeData;

    // Handler
    private final Handler mHandler;
    View mChNoDisp;

    private void updateCurPlayingChanTitleInfo() {
        String strTemp;
        ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer
                .loadDataPctv(104);

        // A null list leaves the current title untouched. An out-of-range position clears it
        // below.
        if (serviceList == null)
            return;
        if (serviceList != null && mCurrServicePos < serviceList.size()) {
            DataContainer.ChannelInfo channelInfo = serviceList.get(mCurrServicePos);

            if (!CiplContainer.useLcnToDisplay()) {
                // Position is zero-based and the label is one-based. The int addition runs before
                // the string concatenation, so position 4 shows "5.  ".
                strTemp = mCurrServicePos + 1 + ".  ";
            } else {
                // An LCN of "0" or "00.00" shows no number, only the channel name.
                if (channelInfo.channelLcn.equalsIgnoreCase("0")
                        || channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
                    strTemp = "";
                } else {
                    strTemp = channelInfo.channelLcn + ".  ";
                }
            }
            strTemp += channelInfo.channelName;

            String strTemp2 = getCurPlayingChanMiniEPGInfo();

            mPbControl.setChannelInfo(strTemp, strTemp2);

        } else {
            mPbControl.setChannelInfo("", "");
        }
    }

    private String getCurPlayingChanMiniEPGInfo() {
        if (mCiplSession == null) {
            return new String("");
        }

        CSplitBlob sb = mCiplSession.show("programpresent " + getCurrentChannelId());
        if (sb == null) {
            return new String("");
        }

        String t = null;
        if (sb.getNumberRows() > 0) {

            try {
                String startTime = sb.getItem(0, 2);
                String endTime = sb.getItem(0, 3);
                String eventTitle = sb.getItem(0, 0);

                // Takes characters 11 to 18, the time part of a "YYYY-MM-DD hh:mm:ss" value. Any
                // failure here, such as a shorter string, leaves t null, so an empty string is
                // returned.
                String startTimeDisplay = startTime.substring(11, 19);
                String endTimeDisplay = endTime.substring(11, 19);

                t = startTimeDisplay + " - " + endTimeDisplay + " " + eventTitle;

            } catch (Exception expt) {
                
            }
        }

        if (t != null) {
            return t;
        }

        return new String("");

    }

    private void updateCurPlayingChanID() {
        if (!mIsLiving) {
            return;
        }
        if (mDataContainer != null)
            mDataContainer.setCurPlayedChanID(getCurrentChannelId());
    }

    public void setDurationCallback() {
        // State 1 resumes playback, moves to state 0 and switches the button to the pause image.
        if (mPlayState == 1) {
            mCiplSession.resume();
            mPlayState = 0;
            mPbControl.setImageButtonResource(R.id.btn_tc_rec_play_pause,
                    R.drawable.btn_pause);
        }
    }

    private void updateControlBarVolume() {
        if (mPbControl != null) {
            mPbControl.setMute(false, true); // Unmute
            if (mPbControl.isShowing()) {
                // The volume refresh is delayed by 200 ms after unmuting, and only while the bar
                // is showing.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mPbControl.updateVolume();
                    }
                }, 200);
            }
        }
    }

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

    private void delayHideCtrlbar() {
        if (mPbControl != null) {
            mPbControl.startDelayHideControlBar();
        }
    }

    void setSurfaceSize(int left, int top, int right, int bottom) {

        RelativeLayout mRlSurface = (RelativeLayout) findViewById(R.id.surface_container);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        relParams.leftMargin = left;
        relParams.topMargin = top;
        // The right and bottom arguments are used as the width and height, not as edge
        // coordinates.
        relParams.width = right;
        relParams.height = bottom;
        Log.i(TAG, "[setSurfaceSize] lm,tm,w,h:" + relParams.leftMargin + ","
                + relParams.topMargin + "," + relParams.width + ","
                + relParams.height);
        Log.i(TAG, "rm = " + relParams.rightMargin + ", bm = "
                + relParams.bottomMargin);
        mRlSurface.updateViewLayout(mSurfaceView, relParams);
    }

    private void showPlayBtnPopup() {
        responseOnPause();
        hideControlBar();
        // A pending message 11 is dropped so it cannot fire while the pause popup is up. A click
        // or touch re-queues it after 100 ms when resume play is set.
        if (mHandler.hasMessages(11)) {
            mHandler.removeMessages(11);
        }

        // The popup and its listeners are built once and reused on later calls.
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
                    // The touch also dismisses the popup, and the event is still passed to the
                    // gesture detector.
                    return mGestureDetector.onTouchEvent(ev);
                }
            });
        }
        mPlayBtnPopup.showAtLocation(mPlayBtnPopupLayout, Gravity.NO_GRAVITY,
                0, 0);
        // Padding is adjusted after showAtLocation, and update() then applies it.
        DataContainer.adjustPopupWindowPadding(this, mPlayBtnPopup);
        mPlayBtnPopup.update();
    }

    private void dismissPlayBtnPopup() {
        if (mPlayBtnPopup != null && mPlayBtnPopup.isShowing()) {
            // The initializing toast appears only for live play on a real tuner.
            if (mIsLiving && !DataContainer.isUseFileTuner()) {
                String strTemp = DataContainer.getResString(this,
                        R.string.str_tuner_initializing);
                Log.i(TAG, strTemp);
                showtoastShort(strTemp);
            }
            mPlayBtnPopup.dismiss();
        }
    }

    private void exitActivity() {
        hideChannelInfoPop();
        freeResource();
        Log.i(TAG, "exitActivity");
        // In car mode the whole application exits instead of just this activity.
        if (CustomerConfig.CarMode()) {
            exitApplication();
        } else {
            finish();
        }
    }

    private boolean isBatteryCharging(Intent batteryIntent) {
        int status = batteryIntent.getIntExtra(
                BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging. A missing status (-1) counts as not charging.
        boolean isConnected = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        int chargePlug = batteryIntent.getIntExtra(
                BatteryManager.EXTRA_PLUGGED, -1);
        return isConnected;
    }

    private void setBatteryPercent(int batteryLevel, boolean isCharge) {
        if (mPbControl != null) {
            CBatteryStatus status = new CBatteryStatus();
            status.setCapacity(batteryLevel);
            status.setCharging(isCharge);
            mPbControl.setBatteryDisplay(status, 1);
        }
    }

    @Override
    public void onBatteryStatusChanged(CBatteryStatus status) {
        Log.d(TAG, "battery changed");
        // Battery changes are posted to the handler as message 34, with arg1 2 and the status as
        // obj.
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
        // Parental block and pass are forwarded to the handler as messages 25 and 26.
        mHandler.sendEmptyMessageDelayed(25, 0);
    }

    @Override
    public void onTVCParentalPass() {
        Log.d(TAG, "onTVCParentalPass");
        mHandler.sendEmptyMessageDelayed(26, 0);
    }

    /**
     * Blocked categories are joined in a fixed order, drugs|violence|sex, e.g. violence and sex
     * give "violence|sex". "none" is returned when nothing is blocked.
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

    public void updateSignalStatus(String text) {
        // isShown also needs every ancestor visible. Updates made while hidden are dropped, and
        // hiding clears the text.
        if (isSignalStatusShowing()) {
            mSignalStatusTextView.setText(text);
            mSignalStatusTextView.setTextColor(Color.RED);
        }
    }

    public void showNoSignal(boolean isShow) {
        if (!CustomerConfig.enableNoSignalWindow()) {
            return;
        }
        if (mNoSignalContainer != null) {
            if (isShow) {
                Log.i(TAG, "show no signal");
                // Nothing is done if the container is already shown. Otherwise the stacking order
                // ends with the signal status above it and the channel number on top.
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
     * Returns the session's audio mode, or the stored setting after pushing it when the two
     * differ, ignoring case. If the session returns null, nothing is applied and null is returned.
     */
    private String applyPreferenceAudioTrack() {
        String configItem = "audiomode";
        boolean updateValue = false;
        String text = "";

        text = mCiplSession.getString(configItem);
        if (text != null) {
            // Check Setting
            String settingValue = DataContainer.getAudioTrackSetting(this);
            updateValue = settingValue != null && !text.equalsIgnoreCase(settingValue);

            if (updateValue) {
                mCiplSession.setString(configItem, settingValue);
                text = settingValue;
            }
        }
        return text;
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
            // The rectangle is "left top width height" for the full display, e.g. 1280x720 gives
            // "0 0 1280 720".
            String r = "0 0 " + dm.widthPixels + " " + dm.heightPixels;
            mCiplSession.setArray("interactwndrect", r);
        }
    }

    private SurfaceView mGingaDisplay;
    private SurfaceHolder mGingaDisplaySurfaceHolder;
    private RelativeLayout mGingaContainer;
    private boolean mIsGingaRunning;
    private boolean mCheckSurfaceChange;

    private void initGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        // The cache folder is created here, and uninitGinga empties the same path.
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
                    // Only down and up become tap commands (1 for down, 0 for up). Coordinates are
                    // truncated to int. Every event is consumed, including ignored ones.
                    int action = event.getActionMasked();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    String cmdString = "";
                    switch (action) {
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

    private void uninitGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        String path = getFilesDir().getAbsolutePath() + "/" + common.getGingaCachePath();
        common.cleanFolder(path);
    }

    private Bitmap createBitmap(String filePath) {
        File file = new File(filePath);
        Bitmap result = null;
        if (file.exists() && file.isFile()) {
            // The source file is deleted after decoding, whether or not the decode produced a
            // bitmap.
            result = BitmapFactory.decodeFile(filePath);
            file.delete();
        }

        return result;
    }

    private void stopGinga() {
        Log.i(TAG, "Stop Ginga");
        // The stop command is sent, and then the local views are torn down right away without
        // waiting for a status notification.
        mCiplSession.setString("componentcmd", "ginga,stop");
        doGingaAppStopped();
    }

    public void showGinga() {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }

        if (mGingaDisplaySurfaceHolder != null && mGingaContainer != null
                && mGingaDisplay != null) {
            // The running flag is set before the display window is handed to the session.
            mIsGingaRunning = true;
            Log.i(TAG, "Show ginga: set display window: " + mGingaDisplaySurfaceHolder.getSurface());
            // A null result only logs an error; the Ginga views are still made visible.
            if (mCiplSession.setObject("ginga display window",
                    mGingaDisplaySurfaceHolder.getSurface()) == null) {
                Log.e(TAG, "set display window failed!!!");
            }
            mGingaContainer.setVisibility(View.VISIBLE);
            mGingaDisplay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDSMCCMessage(String content) {
        if (!CustomerConfig.isGingaEnable()) {
            return;
        }
        Log.i(TAG, "Receive DSMCC message");
        // Splits at the first colon only, so the value part may itself contain colons.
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
            // Only the exact value "false" stops the application; any other value counts as
            // started.
            if (valueString.equals("false")) {
                onApplicationStopped();
            } else {
                onApplicationStarted();
            }
        } else if (keyString.equals("GingaNotifyResizeVideo")) {
            String[] values = valueString.split(",");
            // The value needs exactly four comma-separated integers; any other count drops the
            // message.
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
            // Only the third ";" field is parsed. For example, a third field of
            // {{"url":"a.html","et":3}} gives url a.html and et 3.
            String[] values = valueString.split(";");
            if (values.length != 3) {
                return;
            }
            // Removes two characters from each end, then splits the remaining fields on commas.
            String command = values[2].substring(2, values[2].length() - 2);
            String[] commands = command.split(",");
            String urlStr = commands[0].split(":")[1];
            // Removes the first and last character of the url value, the quotes in the example
            // above.
            urlStr = urlStr.substring(1, urlStr.length() - 1);
            String etStr = commands[1].split(":")[1];
            showCBTVView(urlStr, Integer.valueOf(etStr));
        }
    }

    public void showCBTVView(String url, int et) {
        File baseDir = new File("/sdcard/DSMCC/BIOP/");
        File file = new File("/sdcard/DSMCC/BIOP/" + url);
        // The url comes straight from the stream event, so it is checked to stay under the base
        // folder before anything is stored or shown.
        if (!isInsideFolder(baseDir, file)) {
            Log.i(TAG, "Error CBTV url");
            return;
        }
        this.cbtvET = et;
        // The URI is stored even when the file is missing. Message 46 is only queued when a
        // regular file exists at that path.
        this.cbtvURL = Uri.fromFile(file).toString();
        if (file.exists() && !file.isDirectory()) {
            mHandler.sendEmptyMessageDelayed(46, 0);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
     * stops a sibling such as ".../BIOP2/x" from matching ".../BIOP". Any IOException counts as
     * outside.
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

    public void onGingaKeyboardClick(View view) {
        int id = view.getId();
        String keyStr = view.getResources().getResourceEntryName(id);
        // A key view named e.g. NUMBER_5 sends "5". substring(7) drops the first seven characters,
        // the length of "NUMBER_".
        if (keyStr.contains("NUMBER_")) {
            keyStr = keyStr.substring(7);
        }
        String cmdStr = "ginga,key," + keyStr;
        mCiplSession.setString("componentcmd", cmdStr);
    }

    public void hideNumberKeyboard(View view) {
        showNumberKeyboard(false);
        showKeyboard(true);
    }

    public void toggleNumbers(View view) {
        showNumberKeyboard(true);
        showKeyboard(false);
    }

    public void toggleKeyboard(View view) {
        showNumberKeyboard(false);
        // The number pad is always hidden first; the letter keyboard then flips its visibility.
        View bg = mGingaContainer.findViewById(R.id.ginga_buttons);
        if (bg != null) {
            boolean visible = (bg.getVisibility() == View.VISIBLE);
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

    public void onApplicationStopped() {
        Log.i(TAG, "Application Stopped!");
        Message msg = new Message();
        // UI changes go through message 40 on the handler; arg1 is 1 for started and 0 for
        // stopped.
        msg.what = 40;
        msg.arg1 = 0;
        mHandler.sendMessageDelayed(msg, 0);
    }

    public void onApplicationStarted() {
        Log.i(TAG, "Application Started!");
        // Starting sets the running flag at once. Stopping clears it only in doGingaAppStopped.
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

    private void setGingaDownloadProgress(int current, int total) {
        if (current < 0 || total < 0) {
            return;
        }
        View progressContainer = findViewById(R.id.ginga_download_progress_container);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ginga_download_progress);
        if (progressContainer != null && progressBar != null) {
            // Percentage is computed with integer division, e.g. 30 of 120 gives 25. Negative
            // inputs were already rejected above.
            progressBar.setProgress(current * 100 / total);
            // Reaching the total hides the container instead of showing 100.
            if (current == total) {
                progressContainer.setVisibility(View.INVISIBLE);
            } else {
                // If the container was hidden, this update shows it and resets the bar to 0. The
                // value just set is therefore not visible until the next update.
                if (progressContainer.getVisibility() != View.VISIBLE) {
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
            }
        }
    }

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
        // The flag is set before the horizontal relayout, so the relayout runs with it already
        // true.
        mCheckSurfaceChange = true;
        layoutSurfaceOfHor();
        Log.i(TAG, "do Ginga APP stopped done");
    }
}
