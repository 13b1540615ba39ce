package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.soldalio.cipl.CSplitBlob;
import java.util.ArrayList;

public class PlaybackActivity extends CiBaseActivity
        implements
        SurfaceHolder.Callback,
        CiplContainer.CiplSessionItem.TVCSubtitleListener,
        CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.ChannelScanProgressListener,
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
        CiplContainer.CiplSessionItem.TVCParentalListener,
        CiplContainer.CiplSessionItem.DSMCCMessageListener {

    private final String TAG = getClass().getSimpleName();

    private boolean mIsActivityRun;

    private int mCurrServicePos;

    private int mServiceCnt;

    private boolean mIsLiving;

    private int mPlayState = -1;

    private Dialog mSettingsDialog;

    private String mFilepath;

    private ChannelListAdapter mChannelListAdapter;

    private int mVsWidth;
    private int mVsHeight;

    private PopupWindow mPlayBtnPopup;

    private PlaybackControl mPbControl;

    private long mStartPlayTick;
    private volatile Boolean mIsTvChannel;
    private volatile Boolean mVideoFrameReceived;

    private ServiceInformationPop mServiceInfoPop;

    private UpdataCurrentEnvInfo mUpdata;

    private final Handler mHandler;

    private Runnable videoFatalRunnable;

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

                    // In file playback a left swipe selects the previous service and wraps to the
                    // last one. A horizontal move of 50 or less leaves desIndex unchanged, so the
                    // current service is stopped and replayed.
                    if (e1.getX() > e2.getX() && (e1.getX() - e2.getX()) > 50) {
                        // swipe left
                        desIndex = currIndex - 1;

                        if (desIndex < 0) {
                            desIndex = channelCount - 1;
                        }
                    } else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > 50) {
                        // swipe right
                        desIndex = currIndex + 1;

                        if (desIndex >= channelCount) {
                            desIndex = 0;
                        }
                    }

                    // The service is stopped before a new one is selected and played again.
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
            // File playback always returns false, even after switching services.
            return false;
        }

        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        // Swiping needs at least two channels in the list.
        if ((null == chInfo) || (chInfo.size() < 2)) {
            return false;
        }

        int desPos = -1;

        // In live mode a left swipe moves to the next position and a right swipe to the previous
        // one, the reverse of the file-playback branch above. A move must exceed 50 horizontally,
        // and the position wraps at both ends.
        if (e1.getX() > e2.getX() && (e1.getX() - e2.getX()) > 50) {
            // swipe left
            desPos = mCurrServicePos + 1;

            if ((desPos < 0) || (desPos >= chInfo.size())) {
                desPos = 0;
            }
        } else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > 50) {
            // swipe right
            desPos = mCurrServicePos - 1;

            if ((desPos < 0) || (desPos >= chInfo.size())) {
                desPos = chInfo.size() - 1;
            }
        } else {
            return false;
        }

        if (mServiceCnt > 0) {
            // The channel changes only in play states 3 or 4. In other states the swipe is still
            // consumed (true is returned) but nothing switches.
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

    private void updateChannelInfoDVBT2() {

        if (mServiceInfoPop == null) {
            return;
        }

        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        if ((null == chInfo) || (chInfo.size() <= 0)) {
            return;
        }

        // mCurrServicePos must be below the list size here. get() throws on an index past the end
        // rather than returning null.
        if (null == chInfo.get(mCurrServicePos)) {
            return;
        }

        int choice = getCurrentChannelId();
        CSplitBlob blob = mCiplSession.show("service " + choice);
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
            // The tune info is split on "/". Field 2 is the frequency, field 3 the band and field
            // 6 the program number, and each is read only when the array is long enough.
            String[] strArray = strLongTuneInfo.split("/");

            int length = strArray.length;

            if (length >= 3) {

                // Frequency
                String strFreq = strArray[2];

                mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FREQUENCY,
                        strFreq);

                // Channel Number
                try {
                    // The frequency field carries a "KHz" suffix, for example "474000KHz", which
                    // becomes 474000 kHz and then 474000000 Hz, still inside int range. A
                    // non-numeric value only skips the channel number.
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

                // Field 6 is parsed as a decimal integer and only its low 16 bits are shown. For
                // example, 65537 is shown as 1.
                String strProgramNo = String.valueOf(iVal & 0xFFFF);
                mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.PROGRAM_NO,
                        strProgramNo);
            }
        }
    }

    private void updateModulatorInfoDVBT2(String strModulator) {
        if (null == mServiceInfoPop) {
            return;
        }

        // Modulator updates are ignored while the popup is hidden.
        if (!mServiceInfoPop.isShowing()) {
            return;
        }

        String[] strLevel1Array = strModulator.split(";");

        // A non-empty string always splits into at least one element, so this returns only when
        // the string holds nothing but separators. A key absent from the string leaves its
        // previous value on the popup.
        if (strLevel1Array.length <= 0) {
            return;
        }

        // Rotation
        String strRotation = null;
        strRotation = DataContainer.parseString(strLevel1Array, "ROT");
        if (strRotation != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.ROTATION, strRotation);
        }

        // FEC
        String strFec = null;
        strFec = DataContainer.parseString(strLevel1Array, "FEC");
        if (strFec != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FEC, strFec);
        }

        // Constellation
        String strConstellation = null;
        strConstellation = DataContainer.parseString(strLevel1Array, "Constellation");
        if (strConstellation != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CONSTELLATION,
                    strConstellation);
        }

        // Code rate
        String strCodeRate = null;
        strCodeRate = DataContainer.parseString(strLevel1Array, "CR");
        if (strCodeRate != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.CODE_RATE, strCodeRate);
        }

        // GI
        String strGI = null;
        strGI = DataContainer.parseString(strLevel1Array, "GI");
        if (strGI != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.GUARD_INTERVAL, strGI);
        }

        // MPLP
        String strMPLP = null;
        strMPLP = DataContainer.parseString(strLevel1Array, "MPLP");
        if (strMPLP != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.MPLP, strMPLP);
        }

        // FFT
        String strFFT = null;
        strFFT = DataContainer.parseString(strLevel1Array, "FFT");
        if (strFFT != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.FFT, strFFT);
        }

        // PP
        String strPP = null;
        strPP = DataContainer.parseString(strLevel1Array, "PP");
        if (strPP != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.PP, strPP);
        }

        // Quality
        String strQuality = null;
        strQuality = DataContainer.parseString(strLevel1Array, "Quality");
        if (strQuality != null) {
            mServiceInfoPop.updateInfomation(ServiceInformationPop.INFO_TYPE.QUALITY, strQuality);
        }
    }

    private void showChannelInfo() {

        if (mCiplSession == null) {
            return;
        }

        // Info is shown only in play state 3.
        if (mPlayState != 3) {
            return;
        }

        hideControlBar();

        if (mServiceInfoPop == null) {
            mServiceInfoPop = new ServiceInformationPop(this);
        }

        int type = CiplContainer.getTunerType();

        // Only tuner types 0 and 1 have an info view. For other types the control bar is still
        // hidden and the popup created, but nothing is shown.
        if ((type == 0) || (type == 1)) {
            updateChannelInfoDVBT2();
        } else {
            return;
        }

        mServiceInfoPop.show();

    }

    private void playServiceByIndex(int index) {
        delayHideCtrlbar();
        ArrayList<DataContainer.ChannelInfo> chInfo = mDataContainer.loadDataPctv(104);
        if (null == chInfo) {
            return;
        }

        // An out-of-range index falls back to the first channel. Choosing the channel already
        // playing does nothing.
        if (index < 0 || index >= chInfo.size()) {
            index = 0;
        }
        if (index == mCurrServicePos) {
            return;
        }

        // Switching needs at least one service and play state 3 or 4.
        if (mServiceCnt <= 0
                || (mPlayState != 3 && mPlayState != 4)) {
            return;
        }

        // The current file is closed before the position changes and playback restarts.
        doCloseFile();
        mCurrServicePos = index;

        updateCurPlayingChanTitleInfo();

        Log.d(TAG, "mCurrServicePos=" + mCurrServicePos);
        startPlay(500);
    }

    private void promptPasswordError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        builder.setMessage(R.string.tips_parental_psw_incor);
        // Cancelling the dialog, including a tap outside it, posts message 25.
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

    @Override
    public void onInitEnd(String sessionName, int initialized) {

        super.onInitEnd(sessionName, initialized);
        Log.d(TAG, "onInitEnd");

        // An init error is posted, but execution continues, so playback or a file scan may still
        // start below.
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

        // While the play-button popup is showing, playback is not started automatically.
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
        mHandler.sendEmptyMessageDelayed(5, 100);
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        Log.i(TAG, "onVideoSizeChanged Init-->" + w + "," + h);

        // Non-positive sizes are ignored. Removing a pending 17 first means rapid callbacks
        // collapse into one message.
        if (w > 0 && h > 0) {
            mVsWidth = w;
            mVsHeight = h;
            // Pending messages of this kind are removed so that only one stays queued.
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
        // The watchdog is removed before the flag is set, so a late audio frame cannot schedule it
        // again.
        mHandler.removeCallbacks(videoFatalRunnable);
        mVideoFrameReceived = true;

        if (mHandler.hasMessages(35)) {
            mHandler.removeMessages(35);
        }
        mHandler.sendEmptyMessageDelayed(35, 0);
    }

    @Override
    public void onFirstAudioFrame() {
        if (!mVideoFrameReceived && mIsTvChannel) {
            // This runs only while no video frame has arrived on a TV channel. If video still has
            // not arrived after 3000 ms, videoFatalRunnable runs; onFirstVideoFrame removes it
            // first.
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
                mHandler.sendMessageDelayed(msg, 8000 - (curr - mStartPlayTick));
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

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

        // Tuner timeouts matter only during live playback.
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
    public void onTVCSubtitleComing(int bmpData[], int bmpHeight, int bmpRow) {

        Message msg = new Message();
        msg.what = 14;
        // arg1 carries the bitmap height and arg2 the row, with the pixel data in obj.
        msg.arg1 = bmpHeight;
        msg.arg2 = bmpRow;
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

            mHandler.sendEmptyMessageDelayed(18, 0);
        }

    }

    @Override
    public void onProgramUpdate() {
        if (mIsLiving) {
            // Program updates are coalesced: each one pushes the refresh out to 1000 ms after the
            // latest update, and only in live mode.
            if (mHandler.hasMessages(19)) {
                mHandler.removeMessages(19);
            }
            mHandler.sendEmptyMessageDelayed(19, 1000);
        }
    }

    @Override
    public void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> chInfo) {
        // mUpdata is cleared before any early return, so the finished updater is dropped on every
        // path.
        mUpdata = null;

        Log.i(TAG, "doUpdataFinished");
        ArrayList<DataContainer.ChannelInfo> mDstChInfo = mDataContainer.loadDataPctv(104);
        if (mDstChInfo == null) {
            return;
        }

        // The merged data is applied only while the activity runs in live mode.
        if (!mIsActivityRun || !mIsLiving) {
            return;
        }

        if (null != chInfo && chInfo.size() > 0) {
            if (null != mDstChInfo && mDstChInfo.size() > 0) {
                // Channels are matched by chLstConstInfo. If several updated entries match one
                // channel, the last one's values win.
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

                // Without a playback control there is no title to refresh, so the list adapter is
                // skipped as well.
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

        // Menu entries depend on configuration. Channel selection appears only for tuner type 2,
        // and the battery entry only in live mode.
        if (!CustomerConfig.disableAudioTrack()) {
            settings.add(strMTS);
        }

        if (CiplContainer.getTunerType() == 2) {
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

            // Content is set after show() because showing the AlertDialog installs its own layout,
            // which would replace a view set earlier.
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
                    // Button ids equal list indices, so checkedId indexes straight into settings.
                    // Branches then match by label text, so the first matching branch wins if two
                    // labels are equal.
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
                            // Debug mode uses the ATSC subtitle dialog.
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
                        // Any choice closes the settings menu after opening its dialog.
                        mSettingsDialog.dismiss();
                    }
                });
            }

            Button btnOK = (Button) mSettingsDialog.getWindow().findViewById(R.id.btnOK);
            if (btnOK != null) {
                // The single button is relabelled as cancel and only dismisses the menu.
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

}
