package com.soldalio.dtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends CiBaseActivity
        implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener, CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    private String TAG = this.getClass().getSimpleName();
    private RelativeLayout mPageLiveList;
    private RelativeLayout mPageRecord;
    private RelativeLayout mPageSetting;
    private View mEpgBtnLayout;
    private ImageView mLiveBtnIcon;
    private ImageView mSettingBtnIcon;
    private ImageView mRecordBtnIcon;
    private ImageView mEpgBtnIcon;
    private TextView mLiveBtn;
    private TextView mRecordBtn;
    private TextView mEpgBtn;
    private TextView mSettingBtn;
    private ListView mChannelListView;
    private ChannelListAdapter mChannelListAdapter;
    private UpdataCurrentEnvInfo mUpdata;
    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
    private int mCurrentId = R.id.tab_sort;
    private int mCurrentPage = 0;
    private boolean mIsExitApp = false;

    /**
     * Page 0 is live channels, 1 recordings, 2 settings and 3 the EPG tab; other values change
     * nothing. Leaving page 1 also turns off the gallery editor and stops thumbnail loading.
     */
    private void showCurPage(int currPage) {
        switch (currPage) {
            case 0:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                // A disabled EPG tab keeps the disabled color whatever page is current.
                if (mEpgBtnLayout.isEnabled()) {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                } else {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
                }
                mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv_select);
                mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
                mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
                mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);
                mPageSetting.setVisibility(View.GONE);
                mPageRecord.setVisibility(View.GONE);
                enableGalleryEditorMode(false);
                stopRecordLoaderWait();
                mPageLiveList.setVisibility(View.VISIBLE);

                // The adapter and the item click listener are created once; later calls only
                // reload the channel list.
                if (mChannelListAdapter == null) {
                    mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.channels_item, 0);
                    mChannelListAdapter.setChannelItemClick(mCHListCLickListener);
                    mChannelListView.setAdapter(mChannelListAdapter);
                    mChannelListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Taps are ignored for 500 ms after a playback start, so repeated taps
                            // cannot launch PlaybackActivity twice.
                            if (mWillStartPlay)
                                return;
                            // With no channels, a null list or an empty one, the tap does nothing.
                            ArrayList<DataContainer.ChannelInfo> list = mDataContainer.loadDataPctv(104);
                            if (list == null)
                                return;
                            if (list.size() > 0) {
                                mWillStartPlay = true;
                                Intent intent = new Intent();
                                intent.putExtra("isLive", true);
                                intent.putExtra("servicePosition", position);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(MainActivity.this, PlaybackActivity.class);
                                startActivity(intent);

                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        mWillStartPlay = false;
                                    }
                                };
                                mHandler.postDelayed(r, 500);
                            }
                        }
                    });
                }
                mChannelListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        mChannelListAdapter.notifyDataSetChanged();
                    }
                });
                ArrayList<DataContainer.ChannelInfo> channelList = mDataContainer.loadDataPctv(104);
                mChannelListAdapter.setChannelList(channelList);
                mChannelListAdapter.notifyDataSetChanged();
                int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
                mChannelListView.setSelection(pos - 1);
                break;
            case 1: // show record page.
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                if (mEpgBtnLayout.isEnabled()) {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                } else {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
                }
                mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
                mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery_select);
                mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
                mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);

                mPageSetting.setVisibility(View.GONE);
                mPageLiveList.setVisibility(View.GONE);
                mPageRecord.setVisibility(View.VISIBLE);

                mRecordList = mDataContainer.updateRecordFilePctv();
                if (mGalleryListAdapter == null) {
                    mGalleryListAdapter = new GalleryListAdapter(this);
                    mGalleryListAdapter.updateList(mRecordList, true, null);
                    mGalleryListAdapter.setGridItemMaskClick(mGridItemMaskClickListener);
                    mGalleryListAdapter.setGridItemLongClick(mGridItemLongClickListener);
                    mGalleryListAdapter.setGridItemCheckBoxChangedListener(mGridItemCheckBoxChangedListener);
                    mLVGalleryFileList.setAdapter(mGalleryListAdapter);
                    mLVGalleryFileList.setOnScrollListener(mGridListScrollListener);
                } else {
                    mRecordList = mDataContainer.loadRecordFilePctv();
                    mGalleryListAdapter.updateList(mRecordList, false, null);
                    mGalleryListAdapter.notifyDataSetChanged();
                }

                // trigger the idle-scroll handling once by hand
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGalleryListAdapter.scrollIdle(mLVGalleryFileList);
                    }
                }, 0);

                showResetVideoDecoderDlg();
                break;
            case 2:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                if (mEpgBtnLayout.isEnabled()) {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                } else {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
                }
                mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
                mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
                mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg);
                mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting_select);

                mPageLiveList.setVisibility(View.GONE);
                mPageRecord.setVisibility(View.GONE);
                enableGalleryEditorMode(false);
                stopRecordLoaderWait();
                mPageSetting.setVisibility(View.VISIBLE);
                break;
            // Only tab styling changes here; page visibility is left as it was.
            case 3:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                if (mEpgBtnLayout.isEnabled()) {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                } else {
                    mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
                }
                mSettingBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));

                mLiveBtnIcon.setImageResource(R.drawable.tab_icon_tv);
                mRecordBtnIcon.setImageResource(R.drawable.tab_icon_gallery);
                mEpgBtnIcon.setImageResource(R.drawable.tab_icon_epg_select);
                mSettingBtnIcon.setImageResource(R.drawable.tab_icon_setting);
                enableGalleryEditorMode(false);
                break;

            default:
                break;
        }
    }

    private boolean mIsActivityRun = false;
    private boolean mLocalMode = false;
    private boolean mWillStartPlay = false;
    private boolean mTVCServiceChanged = false;
    public boolean mIsThumbnaiStarted = false;
    private String mTSFilePath = null;
    private ImageLoader.ThumbnailTask mTNTask = null;

    /**
     * Stops the thumbnail pipeline on the calling thread. The started flag is cleared first so
     * that handler steps and sendMsgOpenSourceForTN see it and bail out; listeners are detached
     * before the queue is purged.
     */
    public void stopRecordLoaderWait() {
        mIsThumbnaiStarted = false;

        CiplContainer.CiplSessionItem session = null;
        if (mCiplContainer != null) {
            session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
        }
        if (session != null) {
            session.setMediaPlaybackListener(null);
            session.setThumbListener(null);
            session.setTVCServiceListener(null);
            session.setFilePlaybackEndListener(null);
        }

        // Removes queued codes 7 through 12, which include the open-source request (7) and the 10
        // s deadline (12), so no thumbnail step runs after the stop.
        for (int count = 7; count <= 12; count++) {
            if (mHandler.hasMessages(count)) {
                mHandler.removeMessages(count);
            }
        }
        if (mTSFilePath != null) {
            closeGTNSession();
            mTSFilePath = null;
            mTNTask = null;
            Log.i(TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
        }
        if (mGalleryListAdapter != null) {
            Log.d(TAG, "mGalleryListAdapter.stopLoader()-->1");
            mGalleryListAdapter.stopLoader();
            Log.d(TAG, "mGalleryListAdapter.stopLoader()-->2");
        }
    }

    /**
     * Runs stopRecordLoaderWait on a new thread so the caller does not wait for it.
     */
    private void stopRecordLoaderUnblock() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRecordLoaderWait();
            }
        }).start();
    }

    /**
     * Wakes the thread waiting on the current task and any callers blocked in
     * sendMsgOpenSourceForTN, then clears both fields so the next file can start.
     */
    private void notifyTNTask() {
        mTVCServiceChanged = false;
        CiplContainer.CiplSessionItem session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
        if (session != null) {
            session.setMediaPlaybackListener(null);
            session.setThumbListener(null);
            session.setTVCServiceListener(null);
        }
        if (mTNTask != null) {
            // notify needs the monitor of mTNTask, so it is taken first. Any exception is
            // swallowed, and the field is cleared in finally either way.
            synchronized (mTNTask) {
                try {
                    mTNTask.notify();
                } catch (Exception e) {
                } finally {
                    mTNTask = null;
                }
            }
        }
        if (mTSFilePath != null) {
            synchronized (mTSFilePath) {
                try {
                    mTSFilePath.notifyAll();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                } finally {
                    mTSFilePath = null;
                }
            }
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean sendMsgOpenSourceForTN(String filePath, ImageLoader.ThumbnailTask task) {
        boolean res = false;
        if (mHandler != null) {
            res = true;
            // Blocks the calling thread while an earlier file is still being handled, until
            // notifyTNTask calls notifyAll on this same String instance and clears the field. The
            // wait must hold the monitor of that instance, hence the synchronized block.
            if (mTSFilePath != null) {
                synchronized (mTSFilePath) {
                    try {
                        Log.i(TAG, "mTSFilePath.wait()");
                        mTSFilePath.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Re-checked after waking: if stopRecordLoaderWait cleared the flag in the meantime,
            // nothing is queued and the caller gets false.
            if (!mIsThumbnaiStarted) {
                return false;
            }
            Log.i(TAG, "mTSFilePath == null");
            mTSFilePath = filePath;
            mTNTask = task;
            Message msg = new Message();
            msg.what = 7; // open source for thumbnail
            msg.obj = filePath;
            mHandler.sendMessageDelayed(msg, 0);
        }
        return res;
    }

    /**
     * Opens the file in the thumbnail session and attaches the listeners for the following steps
     * on the ex2 session.
     */
    private void pmsg_tn_opensource(String filePath) {
        // Once stopped, 11 is sent instead of opening anything.
        if (!mIsThumbnaiStarted) {
            mHandler.sendEmptyMessageDelayed(11, 0);
            return;
        }

        mTVCServiceChanged = false;
        // The thumbnail session is created lazily on first use.
        if (mGTNSession == null)
            mGTNSession = mCiplContainer.createGTNSession();

        CiplContainer.CiplSessionItem session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
        if (session != null) {
            session.setMediaPlaybackListener(mTNInitEndListener);
            session.setThumbListener(mThumbnailListener);
            session.setTVCServiceListener(mTNTVCServiceListener);
            session.setFilePlaybackEndListener(mTNPlaybackEndListener);
        }

        if (mCiplMgr != null && mGTNSession != null) {
            // The path is wrapped in double quotes before openSource, e.g. /a b.ts becomes "/a
            // b.ts".
            filePath = "\"" + filePath + "\"";
            Log.d(TAG, "pmsg_tn_opensource : " + filePath);
            try {
                // The session is reused across files, so any previous source is closed before a
                // new one is opened.
                mGTNSession.closeSource();

                mGTNSession.setValue("videocodecmode", 0);
                CiplError hr = mGTNSession.openSource("file", filePath);
                // On failure 12 is sent at once instead of waiting out the 10 s deadline.
                if (hr.failed()) {
                    Log.i(TAG, "openSource failed: hr: " + hr);
                    mHandler.sendEmptyMessageDelayed(12, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessageDelayed(12, 0);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(11, 0);
        }
    }

    private void pmsg_tn_initended() {
        Log.i(TAG, "pmsg_tn_initended");
        // Service 0 of the file is selected, and the 10 s deadline starts only if that succeeds.
        // Otherwise the source is closed and 11 is sent.
        if (mIsThumbnaiStarted && !mGTNSession.select("service", 0).failed()) {
            mHandler.sendEmptyMessageDelayed(12, 10 * 1000);
        } else {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(11, 0);
        }
    }

    private void pmsg_tn_tvc_service_changed() {
        // Only the first service-change callback per file sends the thumbnail command. The flag is
        // reset in pmsg_tn_opensource and notifyTNTask, ready for the next file.
        if (mTVCServiceChanged) {
            Log.d(TAG, "pmsg_tn_tvc_service_changed --> return");
            return;
        }
        mTVCServiceChanged = true;
        // The pending 12 from the init step is dropped, and a fresh 10 s one is scheduled after
        // the command is issued.
        if (mHandler.hasMessages(12)) {
            mHandler.removeMessages(12);
        }
        if (!mIsThumbnaiStarted) {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(11, 0);
            return;
        }

        mCiplMgr.execute(CiplContainer.mSessionStr_Ex2, "thumbnail bmp 0");
        Log.d(TAG, "pmsg_tn_tvc_service_changeed         send cmd : (thumbnail bmp)");
        mHandler.sendEmptyMessageDelayed(12, 10 * 1000);
    }

    private void pmsg_tn_time_out() {
        Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX ----> get thumbnai time out!");
        if (mHandler.hasMessages(12)) {
            mHandler.removeMessages(12);
        }
        closeGTNSession();
        DataContainer.setGetThumbnailTimeout(true);
        mHandler.sendEmptyMessageDelayed(11, 0);
    }

    /**
     * Cancels the deadline first so a late 12 cannot follow this result. An empty or null path
     * skips the map update but still closes the source and sends 11.
     */
    private void pmsg_tn_get_thumbnail_from_sdk(String imagePath) {
        if (mHandler.hasMessages(12)) {
            mHandler.removeMessages(12);
        }
        if (!mIsThumbnaiStarted) {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(11, 0);
            return;
        }
        if (mDataContainer.mTS2ThumbnailMap == null)
            mDataContainer.mTS2ThumbnailMap = new HashMap<>();

        if (imagePath != null && !imagePath.equals("")) {
            if (mDataContainer.mTS2ThumbnailMap.containsKey(imagePath)) {
                mDataContainer.mTS2ThumbnailMap.remove(imagePath);
            }

            Integer msec = mGTNSession.getValue("duration");
            DataContainer.RecordFileInfo info = new DataContainer.RecordFileInfo();
            info.thumbnailPath = imagePath;
            info.durTime = DataContainer.msecToTimeString(String.valueOf(msec));

            Log.i(TAG, "got thumbnail --------------->");
            Log.i(TAG, "file: " + mTSFilePath);
            Log.i(TAG, "thumbnail.size: " + imagePath.length());
            Log.i(TAG, "duration: " + info.durTime);
            Log.i(TAG, "<--------------- got thumbnail");

            String videoinfo = mGTNSession.getString("videoinfo");
            Log.i(TAG, "videoInfo: " + videoinfo);
            if (!videoinfo.isEmpty()) {
                CSplitBlob sbVideoInfo = new CSplitBlob(videoinfo, '\u001a');
                Log.i(TAG, "sbVideoInfo row: " + sbVideoInfo.getNumberRows());

                Log.d(TAG, "Codec_Name: " + sbVideoInfo.getItem(0, 0));
                Log.d(TAG, "Codec_Format: " + sbVideoInfo.getItem(1, 0));
                Log.d(TAG, "Codec_Aditional: " + sbVideoInfo.getItem(2, 0));
                Log.d(TAG, "Width: " + sbVideoInfo.getItem(3, 0));
                Log.d(TAG, "Height: " + sbVideoInfo.getItem(4, 0));
                Log.d(TAG, "Aspect_Ratio: " + sbVideoInfo.getItem(5, 0));
                Log.d(TAG, "Frame_Rate: " + sbVideoInfo.getItem(6, 0));
                Log.d(TAG, "Bit_Rate: " + sbVideoInfo.getItem(7, 0));
            }
            // The entry is keyed by the source file path, not by the image path.
            mDataContainer.mTS2ThumbnailMap.put(mTSFilePath, info);
        }
        // Cleared here on every completed result, and set by pmsg_tn_time_out.
        DataContainer.setGetThumbnailTimeout(false);
        closeGTNSession();
        mHandler.sendEmptyMessageDelayed(11, 0);
    }


    private CiplSession mGTNSession = null;

    /**
     * Only the source is closed; mGTNSession itself is kept and reused by pmsg_tn_opensource.
     */
    private void closeGTNSession() {
        if (mGTNSession != null) {
            Log.i(TAG, "==========================Thumbnail close Source 1");
            mGTNSession.closeSource();
            Log.i(TAG, "==========================Thumbnail close Source 2");
        }
    }

    @Override
    public void onInitEnd(String sessionName, int status) {
        super.onInitEnd(sessionName, status);
        Log.i(TAG, "onInitEnd");
        // A non-zero status posts 14 with the session name in its bundle under "session_name".
        if (status != 0) {
            Message msg = new Message();
            msg.what = 14; // session init failed
            Bundle data = new Bundle();
            data.clear();
            data.putString("session_name", sessionName);
            msg.setData(data);
            mHandler.sendMessageDelayed(msg, 0);
        }
        // Outside local mode 2 is sent whatever the init status was.
        if (!mLocalMode) {
            mHandler.sendEmptyMessageDelayed(2, 0);
        }
    }

    @Override
    public void onDeinitEnd(String sessionName, int result) {
        // Only the living tuner session matters here. With a USB tuner the bridge is released if
        // attached, and the insert-tuner screen is shown unless the app is exiting.
        if (mCiplContainer.isLivingTuner(sessionName)) {
            if (CustomerConfig.USBTuner()) {
                if (Bridge.getBridge().IsAttached()) {
                    Bridge.getBridge().DeInit();
                }
                if (!mIsExitApp) {
                    startInsertTunerActivity();
                }
            }
        }
    }

    @Override
    public void onTVUpdated() {
        super.onTVUpdated();
        Log.i(TAG, "onTVUpdated" + this);
        if (mCiplSession != null) {
            int curSelId = mDataContainer.getCurrChID();
            int serviceCount = mDataContainer.loadDataPctv(104).size();
            // Out-of-range ids fall back to service 0, e.g. with 5 services a current id of 7 or
            // -1 selects 0.
            if (curSelId < 0 || curSelId > serviceCount - 1) {
                curSelId = 0;
            }
            CiplError hr = mCiplSession.select("service", curSelId);
            if (hr.failed()) {
                Log.e(TAG, "select " + curSelId + " found error");
            } else {
                // 更新 PctvData list 的 curPlayedChanID
                mDataContainer.setCurPlayedChanID(curSelId);
                Log.i(TAG, "select " + curSelId + " succeed, service count is " + serviceCount);
            }
        }
        changeEPGBtnStatus();
        // Page 2 details are refreshed before the page is redrawn.
        if (mCurrentPage == 2) {
            showDetails(mCurrentId);
        }
        showCurPage(mCurrentPage);
    }

    @Override
    public void onProgramUpdate() {
        if (mHandler != null) {
            // Each update restarts a 1 s timer, so a burst of updates yields a single 4.
            if (mHandler.hasMessages(4)) {
                mHandler.removeMessages(4);
            }
            mHandler.sendEmptyMessageDelayed(4, 1 * 1000);
        }
    }

    @Override
    public void onServiceInfoUpdated() {
        if (mHandler != null) {
            // Any queued 13 is replaced, so at most one is pending; it is sent without delay.
            if (mHandler.hasMessages(13)) {
                mHandler.removeMessages(13);
            }
            mHandler.sendEmptyMessage(13);
        }
    }

    private GalleryListAdapter mGalleryListAdapter = null;
    private ListView mLVGalleryFileList = null;

    @Override
    public void doUpdataFinished(final ArrayList<DataContainer.ChannelInfo> list) {
        mUpdata = null;
        Log.i(TAG, "==============> SDK channel info start");
        for (int i = 0; i < list.size(); i++) {
            DataContainer.ChannelInfo info = list.get(i);
            Log.i(TAG, "lcn: " + info.channelLcn + ", " + info.channelName);
        }
        Log.i(TAG, "==============> SDK channel info end");
        // Merging happens only while the activity runs and the SDK list is non-empty. Stored
        // channels are matched by chLstConstInfo; if several SDK entries match, the last one wins.
        if (mIsActivityRun && list != null && list.size() > 0) {
            ArrayList<DataContainer.ChannelInfo> tmpList = mDataContainer.loadDataPctv(104);
            if(tmpList == null)
                return;
            for (int i = 0; i < tmpList.size(); i++) {
                DataContainer.ChannelInfo dest = tmpList.get(i);// 记录表里的channl
                for (int j = 0; j < list.size(); j++) {
                    DataContainer.ChannelInfo curr = list.get(j);
                    if (dest.chLstConstInfo.equals(curr.chLstConstInfo)) {
                        dest.channelName = curr.channelName;
                        dest.evnStartTime = curr.evnStartTime;
                        dest.envEndTime = curr.envEndTime;
                        dest.currentEvn = curr.currentEvn;
                        dest.channelLcn = curr.channelLcn;
                    }
                }
            }
            // The list view is refreshed only when the live page is showing.
            if (mCurrentPage == 0) {
                if (mChannelListAdapter != null) {
                    mChannelListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
