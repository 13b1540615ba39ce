/*
 * Base activity for the player screens, implementing the session item's playback listener. On
 * creation it gets the shared DataContainer and the default CiplContainer session and registers
 * itself with SysApplication. Lifecycle hooks use the static mEnterBackground flag to tell when
 * the whole app leaves and returns to the foreground, and announce each change by broadcast.
 * Service-update callbacks only post messages to mHandlerMessage, which shows a progress dialog
 * and waits up to 10 seconds for the update. It then drops and refreshes the channel data and
 * shows a success or failure dialog. The remaining methods show the exit, license-error and mask
 * popups and send the app's notification broadcasts.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;

import java.util.List;

public class CiBaseActivity extends Activity implements CiplContainer.CiplSessionItem.MediaPlaybackListener {

    // broadcast message to show the channel list, or switch to video view
    static public final String BROADACTION_SHOW_CHANNELLIST = "com.soldalio.action.showchannellist";
    static public final String BROADACTION_SHOW_VIDEO = "com.soldalio.action.showvideo";
    /**
     * The background, resume, exit, signal quality, encryption and TV on/off actions are all sent
     * by this class's own methods below.
     */
    static public final String BROADACTION_ENTERBACKGROUND = "com.soldalio.enterbackground";
    static public final String BROADACTION_RESUMEFROMBACKGROUND = "com.soldalio.resumefrombackground";
    static public final String BROADACTION_EXIT = "com.soldalio.exitapp";
    static public final String BROADACTION_NOTIFY_SIGNALQUALITY = "com.soldalio.notify.signalquality";
    static public final String BROADACTION_NOTIFY_SERVICE_ENCRYPT = "com.soldalio.notify.serviceencrypt";
    static public final String BROADACTION_NOTIFY_TV_ON = "com.soldalio.notify.tvon";
    static public final String BROADACTION_NOTIFY_TV_OFF = "com.soldalio.notify.tvoff";
    // broadcast message for channel changing or auto scan
    static public final String BROADACTION_CHANGE_CHANNEL = "com.soldalio.action.changechannel";
    static public final String BROADACTION_CHANNEL_UP = "com.soldalio.action.channelup";
    static public final String BROADACTION_CHANNEL_DOWN = "com.soldalio.action.channeldown";
    static public final String BROADACTION_PLAYCURRENTSERVICE = "com.soldalio.playcurrentservice";
    static public final String BROADACTION_AUTO_SCAN = "com.soldalio.action.autoscan";
    static public final String BROADACTION_TURN_OFF_TV = "com.soldalio.action.TURN_OFF_TV";

    private static String TAG = "CiBaseActivity";

    /**
     * Static, so it is shared by every activity of this class and its subclasses. onStop sets it
     * when the app really goes to background, and the first onResume afterwards clears it and
     * sends the resume broadcast.
     */
    static public boolean mEnterBackground = false;
    /**
     * Holds the last result of isMemoryLost and is written only there.
     */
    private static boolean mMemoryLost = false;

    private ProgressDialog mUpdateProgressDlg = null;
    private AlertDialog mAlertTVUpdatedDlg = null;
    private TextView mTVUpdatedText = null;
    /**
     * Set false when an update starts and true when it finishes; the timeout message reads it to
     * decide whether the update failed.
     */
    private boolean mIsServiceUpdated = false;
    /**
     * Message codes for mHandlerMessage. UPDATING and UPDATED come from the TV-lock and resorting
     * callbacks, TIMEOUT is scheduled 10 seconds after UPDATING, and CHECK_LICENSE follows a
     * successful init of the live tuner.
     */
    private static final int PMSG_TVLIVING_UPDATING = 1;
    private static final int PMSG_TVLIVING_UPDATED = 2;
    private static final int PMSG_TVLIVING_UPDATE_TIMEOUT = 3;
    private static final int PMSG_TVLIVING_CHECK_LICENSE = 4;

    public DataContainer mDataContainer = null;
    public Cipl mCiplMgr = null;
    public CiplSession mCiplSession = null;
    public CiplContainer mCiplContainer = null;

    private PopupWindow mMaskPopup = null;
    private AlertDialog mAlertDlg = null;
    /**
     * Stays non-null from creation until its OK button is pressed, which keeps showIllegalUserDlg
     * from opening a second copy.
     */
    AlertDialog mIllegalUsrDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "==> onCreate(),   " + this);

        mDataContainer = DataContainer.getInstance(this);
        mCiplContainer = CiplContainer.getCiplContainerInstance(
                this, CiplContainer.mDefSessionStr);

        mCiplMgr = mCiplContainer.getCiplMgr();
        mCiplSession = mCiplContainer.getCiplSession();

        ((SysApplication) getApplication()).addActivity(this);
        if (mCiplContainer != null && mDataContainer != null) {
            CiplContainer.CiplSessionItem item = mCiplContainer
                    .getSession(CiplContainer.mDefSessionStr);
            // Only for the Siano tuner, and only while no host version is stored in preferences,
            // is the listener attached; it hands the version the tuner reports to
            // DataContainer.tunerVersionUpdated.
            if (CustomerConfig.getTunerName().equals(
                    DataContainer.mSianoTunerName) && item != null) {
                // if there is no embed host version, update it
                if (DataContainer.getSianoHostVersionInPref(this).isEmpty()) {
                    item.setTunerVersionUpdateListener(mTunerVersionUpdateListener);
                }
            }
        }

        // When the app is in background and an InsertTunerActivity is created, the whole task is
        // moved to the back again, so this screen does not bring the app to the front.
        if (mEnterBackground && this instanceof InsertTunerActivity) {
            Log.i(TAG, "moveTaskToBack");
            moveTaskToBack(true);
        }

    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "==> onDestroy(),   " + getLocalClassName());
        ((SysApplication) getApplication()).removeActivity(this);
        // A pending update timeout would show its dialog on this finished screen.
        mHandlerMessage.removeMessages(PMSG_TVLIVING_UPDATE_TIMEOUT);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "==> onStop(),   " + getLocalClassName());
        // onStop also runs when moving between this app's own screens, so the process importance
        // check tells leaving the app apart from switching screens. Only a real move to background
        // sets the flag, calls storeScan and sends the background broadcast.
        if (!isAppOnForeground()) {
            mEnterBackground = true;
            if(mCiplSession != null) {
                mCiplSession.storeScan();
            }
            
            Intent intent = new Intent(BROADACTION_ENTERBACKGROUND);
            this.sendBroadcast(intent);
            Log.i(TAG, "enter background, " + getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "==> onResume(),   " + getLocalClassName());

        // Only the first screen to resume after a background period sees the flag set; clearing it
        // here means the resume broadcast goes out once.
        if (mEnterBackground) {
            mEnterBackground = false;
            Intent intent = new Intent(BROADACTION_RESUMEFROMBACKGROUND);
            this.sendBroadcast(intent);
            Log.i(TAG, "resume from background, " + getLocalClassName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "==> onPause(),   " + getLocalClassName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG,
                getLocalClassName()
                        + "=========================onConfigurationChanged!, orientation(PORTRAIT:1, LANDSCAPE:2): "
                        + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG,
                getLocalClassName()
                        + "=========================onWindowFocusChanged, hasFocus: "
                        + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Finds this app's process by matching the process name against the package name and counts it
     * as foreground when its importance is FOREGROUND or VISIBLE. A null process list, no matching
     * process or any other importance gives false.
     */
    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcessInfo = activityManager
                .getRunningAppProcesses();
        if (appProcessInfo == null) {
            Log.e(TAG, "appProcessInfo is null");
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appPro : appProcessInfo) {
            if (appPro.processName.equals(packageName)) {
                Log.i(TAG, "appPro.importance: " + appPro.importance);

                if (appPro.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appPro.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends the music service's pause command action with the same command in the "command" extra,
     * for any player that listens for it.
     */
    protected void pauseMusic() {
        Intent stopIntent = new Intent("com.android.music.musicservicecommand.pause");
        stopIntent.putExtra("command", "pause");
        this.sendBroadcast(stopIntent);
        Log.i(TAG, "send broadcast to pause other music");
    }

    protected void sendTrackToGA() {
        Log.i(TAG, "sendTrackToGA");
        ((SysApplication) getApplication()).startGATrack();
    }

    /**
     * Reports true when SysApplication says the main activity has not been created, and keeps the
     * answer in the static mMemoryLost.
     */
    public boolean isMemoryLost() {
        boolean bCreated = ((SysApplication) getApplication()).isMainActivityCreated();
        mMemoryLost = bCreated == false;
        Log.i(TAG, "mMemoryLost is " + mMemoryLost);

        return mMemoryLost;
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "OnTrimMemory, level: " + level);
        super.onTrimMemory(level);
    }

    public void showExitAppWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.str_dtv_exit_question);
        builder.setTitle(R.string.str_dtv_exit_title);
        builder.setCancelable(true);

        // Confirm sends the exit broadcast through exitApplication; decline only cancels the
        // dialog.
        builder.setPositiveButton(R.string.str_dtv_exit_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApplication();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.str_dtv_exit_decline, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        mAlertDlg = builder.create();
        // The decline button takes focus when the dialog shows, so pressing the select key
        // straight away declines rather than exits.
        mAlertDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mAlertDlg.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            }
        });
        mAlertDlg.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=======CiBaseActivity========" + "onKeyDown, keyCode:"
                + keyCode);

        // The envelope key opens the exit question, and the event is still passed on to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_ENVELOPE) {
            showExitAppWindow();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onLicenseUpdated() {

    }

    public void onLicenseFailed(String tunerName, int error, String info) {
        // The tuner name, error code and info are not shown; the dialog always carries the same
        // resource message and an empty title.
        String message = DataContainer.getResString(this,
                R.string.str_license_errinfo2);
        showIllegalUserDlg("", message);
    }

    public void showIllegalUserDlg(String title, String message) {
        // avoid show the dialog twice
        if (mIllegalUsrDlg != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);

        String confirm = DataContainer.getResString(this, R.string.str_ok);
        // Not cancelable, so the only way out is OK. OK sends the exit broadcast and clears the
        // field, so a later call can show the dialog again.
        builder.setCancelable(false);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApplication();

                dialog.dismiss();
                mIllegalUsrDlg = null;
            }
        });

        mIllegalUsrDlg = builder.create();
        mIllegalUsrDlg.show();
    }

    @Override
    public void onInitEnd(String tunerName, int error) {
        Log.i(TAG, String.format("CiBaseActivity::onInitEnd --- [%s] 0x%x",
                tunerName, error));
        // Only a successful init (error 0) of the live tuner starts tracking and the license
        // check. The check is posted with zero delay, so it runs on the handler's thread after
        // this callback returns.
        if (error == 0) {
            if (mCiplContainer.isLivingTuner(tunerName)) {
                sendTrackToGA();
                mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_CHECK_LICENSE, 0);
            }
        }
    }

    @Override
    public void onTunerOperationTimeout() {

    }

    @Override
    public void onDeinitEnd(String sessionName, int error) {
        Log.i(TAG, String.format("onDeinitEnd --- [%s] 0x%x", sessionName,
                error));
        // After the live tuner is deinitialized on a USB-tuner build, the bridge is detached if it
        // is still attached.
        if (mCiplContainer.isLivingTuner(sessionName)) {
            if (CustomerConfig.USBTuner()) { // USB tuners
                if (Bridge.getBridge().IsAttached()) {
                    Bridge.getBridge().SetDetach();
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onTVLockUpdating() {
        Log.i(TAG, "onTVLockUpdating: " + this);
        // The TV-lock and service callbacks only post messages; all dialog and data work happens
        // later in mHandlerMessage.
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATING, 0);
    }

    @Override
    public void onTVLockUpdated() {
        Log.i(TAG, "onTVLockUpdated: " + this);
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATED, 0);
    }

    @Override
    public void onServiceInfoUpdated() {
        Log.i(TAG, "onServiceInfoUpdated: " + this);
    }

    @Override
    public void onServiceUpdate() {
        Log.i(TAG, "onServiceUpdate: " + this);
    }

    @Override
    public void onServiceResorting() {
        Log.i(TAG, "onServiceResorting: " + this);
        // Resorting finishes an update the same way onTVLockUpdated does.
        mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATED, 0);
    }

    /**
     * The empty or log-only playback callbacks here are defaults that subclasses may override.
     */
    @Override
    public void onPlaybackEnd() {
    }

    @Override
    public void onSignalChanged(String signalInfo) {
    }

    @Override
    public void onSignalReport(String signalStatus, String signalInfo) {
    }

    @Override
    public void onBatteryStatusChanged(CBatteryStatus status) {
        Log.i(TAG, "onBatteryStatusChanged(" + this + ") capacity: "
                + status.getCapacity() + ", bCharging: " + status.getCharging());
    }

    @Override
    public void onExtraSignalStatusUpdate(String extraSignalStatus) {
    }

    @Override
    public void onGetStreamingTime() {

    }

    @Override
    public void onVideoInfoReady() {
        Log.i(TAG, "onVideoInfoReady" + this);
    }

    @Override
    public void onAudioInfoReady() {
        Log.i(TAG, "onAudioInfoReady" + this);
    }

    @Override
    public void onFirstVideoFrame() {
        Log.i(TAG, "onFirstVideoFrame" + this);
    }

    @Override
    public void onFirstAudioFrame() {
        Log.i(TAG, "onFirstAudioFrame" + this);
    }

    public void onTVUpdated() {
    }

    /**
     * Created without an explicit Looper, so it runs its messages on the thread that constructs
     * this activity, which is also the thread that owns the dialogs it shows.
     */
    private final Handler mHandlerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PMSG_TVLIVING_UPDATING:
                    // A new update starts as unfinished. The progress dialog is built once, kept
                    // non-cancelable and reused, and a timeout is scheduled 10000 ms later.
                    mIsServiceUpdated = false;
                    if (mUpdateProgressDlg == null) {
                        mUpdateProgressDlg = new ProgressDialog(
                                CiBaseActivity.this);
                        mUpdateProgressDlg
                                .setMessage(getResources()
                                        .getString(
                                                R.string.str_services_updating));
                    mUpdateProgressDlg.setCancelable(false);
                    }
                    mUpdateProgressDlg.show();
                    Log.i(TAG, "send PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: " + mIsServiceUpdated);
                    // Example: UPDATING at 0 s and UPDATED at 4 s leave the flag true, so the
                    // timeout at 10 s does nothing; with no UPDATED by 10 s, the failure dialog is
                    // shown.
                    mHandlerMessage.sendEmptyMessageDelayed(PMSG_TVLIVING_UPDATE_TIMEOUT, 10000);
                    break;
                case PMSG_TVLIVING_UPDATED:
                    // Setting the flag first turns a pending timeout into a no-op. Queued
                    // duplicate UPDATED messages, such as one from onTVLockUpdated plus one from
                    // onServiceResorting, are removed so the refresh below runs once.
                    mIsServiceUpdated = true;
                    if (mHandlerMessage.hasMessages(PMSG_TVLIVING_UPDATED)) {
                        mHandlerMessage.removeMessages(PMSG_TVLIVING_UPDATED);
                    }
                    if (mUpdateProgressDlg != null) {
                        mUpdateProgressDlg.dismiss();
                    }

                    // The channel database is dropped and refreshed, and the session's cache path
                    // is pointed at the TV cache before its scan is stored. Every service row is
                    // then logged column by column; a null service table only skips the logging,
                    // and success is still shown.
                    mDataContainer.dropChDb();
                    mDataContainer
                            .updateDataPctv(104);
                    mCiplSession.setCachePath(mDataContainer.getTVCachePath());
                    mCiplSession.storeScan();
                    CSplitBlob services = mCiplSession.show("service");
                    if(services != null) {
                        int nChCount = services.getNumberRows();
                        Log.i(TAG, "service count is " + nChCount);

                        for (int i = 0; i < nChCount; i++) {
                            Log.i(TAG, "");
                            Log.i(TAG, "===============> ch: " + i);
                            int colCount = services.getNumberCols(i);
                            for (int j = 0; j < colCount; j++) {
                                Log.i(TAG, services.getItem(i, j));

                            }
                        }
                    }

                    showTVUpdatedDialog(true);
                    break;
                case PMSG_TVLIVING_UPDATE_TIMEOUT:
                    Log.i(TAG, "receive PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: " + mIsServiceUpdated);
                    // Only an update still unfinished after 10 seconds is reported as failed, and
                    // the progress dialog is closed before the failure dialog appears.
                    if (!mIsServiceUpdated) {
                        Log.i(TAG, "service update is timeout");
                        if (mUpdateProgressDlg != null) {
                            mUpdateProgressDlg.dismiss();
                        }

                        CiBaseActivity.this.showTVUpdatedDialog(false);
                    }
                    break;
                case PMSG_TVLIVING_CHECK_LICENSE:
                    // Handles the license-check step by passing a fixed command string to the
                    // session's execute.
                    mCiplSession.execute("soldalio");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // When updated, pop up a dialog with Ok button to remind user
    private void showTVUpdatedDialog(boolean isSucceeded) {
        // Built on first use and reused on later calls; its message is set for each call.
        if (null == mAlertTVUpdatedDlg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            TextView textView = new TextView(this);
            mTVUpdatedText = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            builder.setView(textView);
            builder.setPositiveButton(getResources().getString(R.string.str_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK calls onTVUpdated, which is empty here and can be overridden by
                            // subclasses.
                            onTVUpdated();
                        }
                    });
            mAlertTVUpdatedDlg = builder.create();
        }
        if (isSucceeded) {
            mTVUpdatedText.setText(getResources().getString(
                            R.string.str_services_updated));
        } else {
            mTVUpdatedText.setText(getResources().getString(
                R.string.str_services_update_failed));
        }
        // The positive button is looked up after show(), since AlertDialog builds its buttons when
        // it is first shown; the null check covers a missing button.
        mAlertTVUpdatedDlg.show();
        Button buttonDone = mAlertTVUpdatedDlg
                .getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonDone != null) {
            buttonDone.setTextColor(Color.rgb(0x33, 0xb5, 0xe5));
        }
    }

    public void showPopup() {
        // Any previous mask is dismissed first, so showPopup never leaves two masks on screen.
        dismissPopup();

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.mask_popup, null);
        RelativeLayout maskLayout = (RelativeLayout) popupView;
        mMaskPopup = new PopupWindow(maskLayout,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        // Full-screen and not focusable, so key events keep going to the activity while the mask
        // is up. The padding is adjusted after showing, and update() applies it.
        mMaskPopup.setFocusable(false);
        mMaskPopup.showAtLocation(maskLayout, 0, 0, 0);
        DataContainer.adjustPopupWindowPadding(this, mMaskPopup);
        mMaskPopup.update();
    }

    public void dismissPopup() {
        if (mMaskPopup != null) {
            mMaskPopup.dismiss();
            mMaskPopup = null;
        }
    }
    
    public void notifyMediaPlayStart() {
        Intent intent = new Intent("com.soldalio.mediaplay.start");
        this.sendBroadcast(intent);
    }
    
    public void notifyMediaPlayStop() {
        Intent intent = new Intent("com.soldalio.mediaplay.stop");
        this.sendBroadcast(intent);
    }
    
    public void exitApplication() {
        Intent intent = new Intent(BROADACTION_EXIT);
        this.sendBroadcast(intent);
    }
    
    public void notifyDTVSignalQuality(int quality) {
        Intent intent = new Intent(BROADACTION_NOTIFY_SIGNALQUALITY);
        // Receivers read the value from the "quality" int extra.
        intent.putExtra("quality", quality);
        this.sendBroadcast(intent);
    }
    
    public void notifyDTVServiceEncrypt() {
        Intent intent = new Intent(BROADACTION_NOTIFY_SERVICE_ENCRYPT);
        this.sendBroadcast(intent);
    }
    
    public void notifyDTVOn() {
        // Ignore file tuner cases.
        if ( DataContainer.isUseFileTuner() == false){
            Intent intent = new Intent(BROADACTION_NOTIFY_TV_ON);
            this.sendBroadcast(intent);
            Log.i(TAG, "notify: " + BROADACTION_NOTIFY_TV_ON);
        }
    }
    
    public void notifyDTVOff() {
        // Ignore file tuner cases.
        if ( DataContainer.isUseFileTuner() == false){
            Intent intent = new Intent(BROADACTION_NOTIFY_TV_OFF);
            this.sendBroadcast(intent);
            Log.i(TAG, "notify: " + BROADACTION_NOTIFY_TV_OFF);
        }
    }

    /**
     * Attached in onCreate only for a Siano tuner with no stored host version. It passes the
     * reported version to DataContainer and does nothing if the data container is null.
     */
    CiplContainer.CiplSessionItem.TunerVersionUpdateListener mTunerVersionUpdateListener = new CiplContainer.CiplSessionItem.TunerVersionUpdateListener() {
        @Override
        public void onTunerVersionUpdate(String version) {
            if (mDataContainer != null) {
                mDataContainer.tunerVersionUpdated(CiBaseActivity.this, version);
            }
        }
    };
}
