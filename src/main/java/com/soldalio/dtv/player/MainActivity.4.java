package com.soldalio.dtv.player;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MainActivity extends CiBaseActivity
        implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener,
        OpenfileDialog.DialogConfirmCallback {

    private String TAG = getClass().getSimpleName();

    private TextView mTitleText;

    private ListView mChannelListView;
    private ListView mLVGalleryFileList = null;
    private GridView mRecordGridView;

    private ImageView mLiveBtnIcon;
    private ImageView mRecordBtnIcon;
    private ImageView mEpgBtnIcon;
    private ImageView mSettingBtnIcon;
    private TextView mSettingBtn;
    private TextView mLiveBtn;
    private TextView mRecordBtn;
    private TextView mEpgBtn;
    private View mLiveBtnLayout;
    private View mRecordBtnLayout;
    private View mEpgBtnLayout;
    private View mSettingBtnLayout;

    private RelativeLayout mPageRecord;
    private RelativeLayout mPageLiveList;
    private RelativeLayout mPageSetting;

    private LinearLayout mSortChannels;
    private LinearLayout mScanChannels;
    private LinearLayout mParentalCtrl;
    private LinearLayout mSubscribeInfo;
    private LinearLayout mDeviceInfo;
    private LinearLayout mRestoreDefault;
    private LinearLayout mMyFavorite;

    private ImageView mSortChannelsBtnBg;
    private ImageView mScanChannelsBtnBg;
    private ImageView mParentalCtrlBtnBg;
    private ImageView mDeviceInfoBtnBg;
    private ImageView mRestoreDefaultBtnBg;
    private ImageView mMyFavoriteBtnBg;

    private TextView mSortText;
    private TextView mScanText;
    private TextView mParentalText;
    private TextView mDeviceText;
    private TextView mRestoreDefaultText;
    private TextView mMyFavoriteText;

    private FrameLayout mDetailsLayout;

    private Thread mCheckChannelInfoThread = null;
    private Thread mUploadChannelInfoThread = null;
    private String mChannelInfoParameters = "";
    private String mCheckChannelInfoResult = "";
    private String mUploadChannelInfoResult = "";

    private boolean mStopChannelInfoUpload = false;

    public View.OnClickListener sortChannelsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_sort;
            showDetails(mCurrentId);
        }
    };
    public View.OnClickListener scanChannelsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_scan;
            showDetails(mCurrentId);
        }
    };

    private View.OnClickListener myFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_favorite;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener parentalCtrlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_parental;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener subscribeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_subscribe;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener deviceInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_device;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener restoreDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = R.id.tab_restore;
            showDetails(mCurrentId);
        }
    };



    public View.OnClickListener liveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Page 0 is live TV and page 1 is the record page. Clicking the tab that is already
            // shown does nothing.
            if (mCurrentPage != 0) {
                mCurrentPage = 0;
                showCurPage(mCurrentPage);
            }
        }
    };

    public View.OnFocusChangeListener tabFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {

        }
    };

    public View.OnClickListener recordBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentPage != 1) {
                mCurrentPage = 1;
                showCurPage(mCurrentPage);
            }
        }
    };

    @Override
    public void onCheckChannelInfoExistsDone(String result) {
        // The result is stored before the interrupt, so the waiting join sees it once the sleeper
        // thread ends.
        mCheckChannelInfoResult = result;
        if (mCheckChannelInfoThread != null && mCheckChannelInfoThread.isAlive()) {
            mCheckChannelInfoThread.interrupt();
        }
    }

    @Override
    public void onUploadChannelInfoDone(String result) {
        mUploadChannelInfoResult = result;
        if (mUploadChannelInfoThread != null && mUploadChannelInfoThread.isAlive()) {
            mUploadChannelInfoThread.interrupt();
        }
    }

    /**
     * Blocks the calling thread for up to about 10 s while the server checks whether this file's
     * channel info is already there. With no manager it reports "exists", so nothing gets
     * uploaded.
     */
    private boolean checkChannelInfoExists() {
        if (mCiplMgr == null)
            return true;
        mCiplMgr.isChannelInfoUploaded("",
                mChannelInfoParameters);
        // Waits for the result callback, which interrupts this thread.
        mCheckChannelInfoThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The sleep sets the longest wait. The callback's interrupt ends it early, so
                    // the 20 s join below never waits longer than this.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        });
        mCheckChannelInfoThread.start();
        try {
            mCheckChannelInfoThread.join(20000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCheckChannelInfoThread = null;
        Log.i(TAG, "check channel info exist: " + mCheckChannelInfoResult);
        String check_result = mCheckChannelInfoResult;
        // Cleared after reading so the next file's check starts from an empty result and never
        // sees this one.
        mCheckChannelInfoResult = "";
        // Only an explicit "false" returns false. A timeout leaves the result empty, and any other
        // reply also counts as "exists", so an unclear answer never starts an upload.
        if (check_result.equals("true")) {
            return true;
        } else if (check_result.equals("false")) {
            return false;
        }
        return true;
    }

    /**
     * Blocks the caller for up to about 20 s waiting for the upload callback. Only a reply of
     * exactly "0" counts as success; an empty result after a timeout returns false.
     */
    private boolean uploadChannelInfo() {
        if (mCiplMgr == null)
            return true;

        mCiplMgr.uploadChannelInfo("",
                mChannelInfoParameters);
        // Waits for the result callback, which interrupts this thread.
        mUploadChannelInfoThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The sleep matches the join timeout below, so on timeout both end together.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                }
            }
        });
        mUploadChannelInfoThread.start();
        try {
            mUploadChannelInfoThread.join(20000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mUploadChannelInfoThread = null;
        Log.i(TAG, "upload channel info result: " + mUploadChannelInfoResult);
        String upload_result = mUploadChannelInfoResult;
        mUploadChannelInfoResult = "";
        if (upload_result.equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on its own thread because each file can block for up to about 30 s in the check and
     * upload waits. The stop flag is reset here and read only between files.
     */
    private void uploadChannelData() {
        mStopChannelInfoUpload = false;
        new Thread(new Runnable() {
            public void run() {
                String cdn_tmpdir = mDataContainer.getTVCachePath();
                CiplContainer.getTunerType();
                HashMap<String, File> file_list = ComUtility.zipEPGCache(cdn_tmpdir
                        + "EPG/", cdn_tmpdir
                        + "TMP/");
                if (file_list == null || file_list.size() <= 0) {
                    return;
                }
                if (mCiplMgr == null)
                    return;

                Set<String> file_md5_list = file_list.keySet();
                for (int i = 0; i < file_md5_list.size(); i++) {
                    String md5_str = (String) file_md5_list.toArray()[i];
                    File zip_file = file_list.get(md5_str);
                    // The zip name without ".zip" is sent as the frequency. For example
                    // "474000.zip" gives "474000", and "0.zip" is sent as "1".
                    String frequency = zip_file.getName().replace(".zip", "");
                    if (frequency.equals("0"))
                        frequency = "1";
                    // The first pass sends only the md5 and an empty file path, just to ask
                    // whether the server already has this file.
                    mChannelInfoParameters
                            = String.format(
                            "file=%s;frequency=%s;standard=%s;" +
                                    "md5=%s;", "", frequency,
                            "dtmb", md5_str);
                    // Upload happens only on an explicit "false". The second pass adds the zip's
                    // path and the zip file's own md5 next to the cache md5 key.
                    if (checkChannelInfoExists() == false) {
                        String zipMd5Str = FileMD5Utility.getFileMD5(zip_file);
                        mChannelInfoParameters
                                = String.format(
                                "file=%s;frequency=%s;standard=%s;" +
                                        "md5=%s;" +
                                        "md5_zip=%s", zip_file.getAbsolutePath(),
                                frequency, "dtmb", md5_str, zipMd5Str);
                        uploadChannelInfo();
                    }
                    // Checked after each file, so a stop request takes effect only once the
                    // current check or upload has returned.
                    if (mStopChannelInfoUpload)
                        return;
                }
            }
        }).start();
    }

    public void HandleTunerDetach() {
        ClearCache();
        // The non-short-circuit "|" evaluates both config calls. The insert-tuner screen opens
        // only while the activity is in the foreground.
        if (CustomerConfig.USBTuner() | CustomerConfig.WifiTuner()) {
            if (CustomerConfig.USBTuner() && Bridge.getBridge().IsAttached()) {
                Bridge.getBridge().SetDetach();
            }
            if (!mEnterBackground) {
                startInsertTunerActivity();
            }
        }
    }

    public void ClearCache() {
        if (mGTNSession != null) {
            try {
                // Pending handler messages with codes 7 to 12 are dropped before the session is
                // closed, so they are not handled against a closed session.
                for (int i = 7;
                     i <= 12; i++) {
                    if (mHandler.hasMessages(i)) {
                        mHandler.removeMessages(i);
                    }
                }
                closeGTNSession();
            } catch (Exception e) {

            } finally {
                // Runs even if closing threw, so the session is always destroyed and the field is
                // nulled. Errors here are ignored.
                try {
                    mCiplContainer.destoryGTNSession();
                    mGTNSession = null;
                } catch (Exception e) {

                }
            }
        }
        if (mCiplSession != null) {
            // The flag is cleared first, so the scan is stored at most once per set of the flag.
            if (DataContainer.mHasOpenSDKDevices) {
                DataContainer.mHasOpenSDKDevices = false;
                mCiplSession.setCachePath(mDataContainer
                        .getTVCachePath());
                CiplError err = CiplError.CI_SOK;
                err = mCiplSession.storeScan();
                if (CiplError.CI_SOK == err
                        && mDataContainer != null) {
                    // The channel table is rebuilt only after a successful store. It is dropped
                    // and then filled again from the reloaded list, so it holds only the fresh
                    // channels.
                    ArrayList<DataContainer.ChannelInfo> infolist = mDataContainer.loadDataPctv(104);
                    mDataContainer.updateChanListId(infolist);
                    mDataContainer.dropChDb();
                    for (int i = 0; i < infolist.size(); i++) {
                        DataContainer.ChannelInfo info = infolist.get(i);
                        mDataContainer.addCh2Db(info.channelName, info.channelId,
                                info.chLstConstInfo,
                                info.channelHz, info.channelLcn);
                    }
                }
            }
            // The living tuner is paused before the source is closed.
            mCiplContainer.pauseLivingTuner("MainActivity-ClearCache");
            mCiplSession.closeSource();
        }
        DataContainer.closeRecordFileDB();
    }

    private void initUI() {
        // Main UI
        mLiveBtnLayout = findViewById(R.id.rl_btn_live_tv);
        mRecordBtnLayout = findViewById(R.id.rl_btn_record);
        mEpgBtnLayout = findViewById(R.id.rl_btn_epg);
        mSettingBtnLayout = findViewById(R.id.rl_btn_setting);

        mLiveBtnIcon = (ImageView) findViewById(R.id.ic_btn_live_tv);
        mRecordBtnIcon = (ImageView) findViewById(R.id.ic_btn_record);
        mEpgBtnIcon = (ImageView) findViewById(R.id.ic_btn_epg);
        mSettingBtnIcon = (ImageView) findViewById(R.id.ic_btn_setting);

        mLiveBtn = (TextView) findViewById(R.id.btn_live_tv);
        mRecordBtn = (TextView) findViewById(R.id.btn_record);
        mEpgBtn = (TextView) findViewById(R.id.btn_epg);
        mSettingBtn = (TextView) findViewById(R.id.btn_setting);

        // setting UI
        mSortChannels = (LinearLayout) findViewById(R.id.tab_sort);
        mScanChannels = (LinearLayout) findViewById(R.id.tab_scan);
        mParentalCtrl = (LinearLayout) findViewById(R.id.tab_parental);
        mMyFavorite = (LinearLayout) findViewById(R.id.tab_favorite);
        mDeviceInfo = (LinearLayout) findViewById(R.id.tab_device);
        mSubscribeInfo = (LinearLayout) findViewById(R.id.tab_subscribe);
        mRestoreDefault = (LinearLayout) findViewById(R.id.tab_restore);

        mPageSetting = (RelativeLayout) findViewById(R.id.page_setting);
        mPageLiveList = (RelativeLayout) findViewById(R.id.page_live_tv);
        mPageRecord = (RelativeLayout) findViewById(R.id.page_record);

        mSortChannelsBtnBg = (ImageView) findViewById(R.id.sort_bg);
        mScanChannelsBtnBg = (ImageView) findViewById(R.id.scan_bg);
        mParentalCtrlBtnBg = (ImageView) findViewById(R.id.parental_bg);
        mDeviceInfoBtnBg = (ImageView) findViewById(R.id.device_bg);
        mMyFavoriteBtnBg = (ImageView) findViewById(R.id.favorite_bg);
        mRestoreDefaultBtnBg = (ImageView) findViewById(R.id.restore_bg);
        mDetailsLayout = (FrameLayout) findViewById(R.id.details);

        mSortText = (TextView) findViewById(R.id.sort_tv);
        mScanText = (TextView) findViewById(R.id.scan_tv);
        mParentalText = (TextView) findViewById(R.id.parental_tv);
        mDeviceText = (TextView) findViewById(R.id.device_tv);
        mRestoreDefaultText = (TextView) findViewById(R.id.restore_tv);
        mMyFavoriteText = (TextView) findViewById(R.id.favorite_tv);

        mTitleText = (TextView) findViewById(R.id.title);

        mChannelListView = (ListView) findViewById(R.id.channellist);
        mRecordGridView = (GridView) findViewById(R.id.grid_content);
        mLVGalleryFileList = (ListView) findViewById(R.id.lv_gridlist);
        mLVGalleryFileList.setDividerHeight(0);
        // Lets the views inside each row take focus, not only the row itself.
        mLVGalleryFileList.setItemsCanFocus(true);

        // Each setting view is null-checked because findViewById returns null when the layout has
        // no view with that id.
        if (null != mSortChannels) {
            mSortChannels.setOnClickListener(sortChannelsListener);
        }

        if (null != mScanChannels) {
            mScanChannels.setOnClickListener(scanChannelsListener);
        }

        if (null != mParentalCtrl) {
            mParentalCtrl.setOnClickListener(parentalCtrlListener);
        }

        if (null != mMyFavorite) {
            // When favorites are disabled the tab is hidden but still gets its listener.
            if (!CustomerConfig.EnableFavorite()) {
                mMyFavorite.setVisibility(View.GONE);
            }
            mMyFavorite.setOnClickListener(myFavoriteListener);
        }
        if (null != mDeviceInfo) {
            mDeviceInfo.setOnClickListener(deviceInfoListener);
        }

        if (null != mSubscribeInfo) {
            mSubscribeInfo.setOnClickListener(subscribeListener);
        }

        if (null != mRestoreDefault) {
            mRestoreDefault.setOnClickListener(restoreDefaultListener);
        }

        if (null != mSortChannelsBtnBg) {
            mSortChannelsBtnBg.setVisibility(View.VISIBLE);
        }

        if (null != mSortText) {
            mSortText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (null != mScanText) {
            mScanText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if (null != mParentalText) {
            mParentalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (null != mMyFavoriteText) {
            mMyFavoriteText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if (null != mDeviceText) {
            mDeviceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if (null != mRestoreDefaultText) {
            mRestoreDefaultText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if (null != mTitleText) {
            mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if (mLiveBtnLayout != null) {
            mLiveBtnLayout.setOnClickListener(liveBtnListener);
            mLiveBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
        }

        if (mRecordBtnLayout != null) {
            mRecordBtnLayout.setOnClickListener(recordBtnListener);
            mRecordBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
        }

        if (mEpgBtnLayout != null) {
            mEpgBtnLayout.setOnClickListener(epgBtnListener);
            mEpgBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
        }

        if (mSettingBtnLayout != null) {
            mSettingBtnLayout.setOnClickListener(settingBtnListener);
            mSettingBtnLayout.setOnFocusChangeListener(tabFocusChangeListener);
        }

        // With the gallery disabled the record button gets no extra width and no right margin.
        if (CustomerConfig.disableGallery()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    mRecordBtnLayout.getLayoutParams();
            params.weight = 0;
            params.rightMargin = 0;
            mRecordBtnLayout.setLayoutParams(params);
        }
    }

    /**
     * Unlike initUI this does not check for null, so all seven tab views must exist.
     */
    private void resetSettingTabStatus() {
        mSortChannels.setActivated(false);
        mScanChannels.setActivated(false);
        mParentalCtrl.setActivated(false);
        mSubscribeInfo.setActivated(false);
        mDeviceInfo.setActivated(false);
        mRestoreDefault.setActivated(false);
        mMyFavorite.setActivated(false);
    }

    /**
     * Returns the first visible tab in SETTINGTAB_LIST order, or 0 if none is visible. 0 is never
     * a valid resource id.
     */
    private int findFirstVisableSettingTabViewId() {
        int i = 0;
        for (i = 0; i < SETTINGTAB_LIST.length; i++) {
            int id = SETTINGTAB_LIST[i];
            View v = findViewById(id);
            if (View.VISIBLE == v.getVisibility()) {
                Log.i(TAG, "first visable setting tab is " + getResources().getResourceEntryName(SETTINGTAB_LIST[i]));
                return SETTINGTAB_LIST[i];
            }
        }
        return 0;
    }

    private void showFavoritePage() {
        // Each call inflates a new page and adds it to the details frame. The adapter is created
        // once and reused, getting a freshly loaded list each time.
        View layout = View.inflate(this, R.layout.favorite_setting_page, null);
        RelativeLayout.LayoutParams pg = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mDetailsLayout.addView(layout, pg);

        if (mFavoriteChannelAdapter == null) {
            mFavoriteChannelAdapter = new FavoriteChannelListAdapter(this);
        }
        ArrayList<DataContainer.ChannelInfo> list = mDataContainer.loadDataPctv(104);
        mFavoriteChannelAdapter.setChannelList(list);
        ListView listView = (ListView) layout.findViewById(R.id.channel_list);
        listView.setAdapter(mFavoriteChannelAdapter);
        listView.setOnItemClickListener(onFavoriteItemClick);


        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        if (radioGroup != null) {
            final int type = DataContainer.getFavoritePageDisplayFlag(this);
            // A stored flag of 0 selects "show all". Any other value selects "favorites only".
            if (type == 0) {
                radioGroup.check(R.id.radio_show_all);
            } else {
                radioGroup.check(R.id.radio_show_favorite);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if (id == R.id.radio_show_all) {
                        // true makes the adapter show all channels, false only the favorites.
                        mFavoriteChannelAdapter.setShowingFlag(true);
                    } else if (id == R.id.radio_show_favorite) {
                        mFavoriteChannelAdapter.setShowingFlag(false);
                    }
                }
            });
        }
    }

    private CiplSession mGTNSession = null;
}
