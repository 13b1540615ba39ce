package com.soldalio.dtv.player;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    private TextView mLiveBtn;
    private TextView mRecordBtn;
    private TextView mEpgBtn;
    private TextView mSettingBtn;
    private ImageView mLiveBtnIcon;
    private ImageView mRecordBtnIcon;
    private ImageView mSettingBtnIcon;
    private ImageView mEpgBtnIcon;

    private View mLiveBtnLayout;
    private View mRecordBtnLayout;
    private View mSettingBtnLayout;
    private View mEpgBtnLayout;

    private RelativeLayout mPageLiveList;
    private RelativeLayout mPageRecord;
    private RelativeLayout mPageSetting;

    private GridView mRecordGridView;
    private RecordGridAdapter mRecordGridAdapter;
    private CustomViewPager mScanPager = null;

    // Countries
    private String mCurrentCountryName;
    private int mFlagId;
    private RelativeLayout mRegionBtn;

    private ListView mChannelListView;
    private ChannelListAdapter mChannelListAdapter;
    private int mChCount;
    private int mCurChannel;

    private FrameLayout mDetailsLayout;
    private View mDetailView = null;

    private LinearLayout mSortChannels;
    private TextView mSortText;
    private LinearLayout mScanChannels;
    private TextView mScanText;
    private LinearLayout mParentalCtrl;
    private TextView mParentalText;
    private LinearLayout mMyFavorite;
    private TextView mMyFavoriteText;
    private LinearLayout mRestoreDefault;
    private TextView mRestoreDefaultText;
    private LinearLayout mDeviceInfo;
    private TextView mDeviceText;
    private LinearLayout mSubscribeInfo;

    private ImageView mSortChannelsBtnBg;
    private ImageView mScanChannelsBtnBg;
    private ImageView mParentalCtrlBtnBg;
    private ImageView mDeviceInfoBtnBg;
    private ImageView mMyFavoriteBtnBg;
    private ImageView mRestoreDefaultBtnBg;
    private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;

    private ImageView mCursorImageView = null;
    
    private RelativeLayout mPassBtn;
    private EditText mTextPass;
    private CheckBox mCheckSex;
    private CheckBox mCheckViolence;
    private CheckBox mCheckDrugs;

    // for channel sort
    private DraggableListView mDraglistView;
    private ChannelListAdapter mChannelListAdapterSort;
    private ImageView mSortCtrlBtn;
    private TextView mTitleText;

    private TextView mSetRegionTv;
    private ImageView mRegionFlag;

    private String mNewVersion;
    private String mNewVersionUrl;
    private UpdataCurrentEnvInfo mUpdata;

    // / defined constant values
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    private static final int SORT_CHANNELS_ID = R.id.tab_sort;
    private static final int SCAN_CHANNELS_ID = R.id.tab_scan;
    private static final int PARENTAL_CTRL_ID = R.id.tab_parental;
    private static final int FAVORITE_ID = R.id.tab_favorite;
    private static final int RESTORE_DEFAULT_ID = R.id.tab_restore;
    private static final int DEVICE_INFO_ID = R.id.tab_device;
    private static final int SUBSCRIBE_ID = R.id.tab_subscribe;

    // Request code
    private static final int REQUEST_CODE_SCAN = 0;
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final int REQUEST_CODE_IAB = 2;

    // message type
    private static final int PMSG_TVLIVING_PREPARE_DEV = 1;
    private static final int PMSG_TVLIVING_INIT_CHLIST = 2;
    private static final int PMSG_TVLIVING_SHOW_EPG = 3;
    private static final int PMSG_UPDATE_CHANNEL_LIST = 4;
    private static final int PMSG_GET_RECORD_LIST = 5;
    private static final int PMSG_PLAY_RECORD_FILE_ITEM = 6;
    private static final int PMSG_TN_OPENSOURCE = 7;
    private static final int PMSG_TN_INITENDED = 8;
    private static final int PMSG_TN_TVC_SERVICE_CHANGED = 9;
    private static final int PMSG_TN_GET_THUMBNAIL_FROM_SDK = 10;
    private static final int PMSG_TN_FINISHED = 11;
    private static final int PMSG_TN_TIME_OUT = 12;
    private static final int PMSG_SERVICEINFO_UPDATED = 13;
    private static final int PMSG_INIT_FAILED = 14;
    private static final int PMSG_SERVER_APK_INFO_UPDATE = 15;
    private static final int PMSG_IAB_CHECK_STATUS = 16;

    // Page define
    private static final int PAGE_LIVE_TV = 0;
    private static final int PAGE_RECORD = 1;
    private static final int PAGE_SETTING = 2;
    private static final int PAGE_EPG = 3;

    /**
     * This order is the order of the tabs on the setting page.
     */
    private static int[] SETTINGTAB_LIST = new int[] { SORT_CHANNELS_ID,
            SCAN_CHANNELS_ID, PARENTAL_CTRL_ID, RESTORE_DEFAULT_ID,
            FAVORITE_ID, SUBSCRIBE_ID, DEVICE_INFO_ID };

    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();

    /**
     * The sort tab is the detail tab selected by default.
     */
    private int mCurrentId = SORT_CHANNELS_ID;
    private int mCurrentPage = PAGE_LIVE_TV;
    private boolean mInResetPSW = false;
    private boolean mInMute = false;
    private int mMuteBeforeRing = 0;
    /**
     * The four placeholders bind, in order, channel_name, id, channel_const_info and channel_hz.
     */
    String sql_str = "insert into channel_list (channel_name,id,channel_const_info,channel_hz)values (?,?,?,?)";

    private Thread mOpenDeviceThread = null;
    private boolean mIsExitApp = false;

    private Typeface typeFace;

    private boolean mNeedCreatePassword = true;
    private boolean mNeedInputPassword = true;
    
    private boolean mIsResumePlaybackDirectly = false;
    
    //for gallery editor menu
    private PopupWindow mGalleryEditorWindow = null;
    private CheckBox mCbSelectAll = null;
    private View mGalleryEditorInfoBtn = null;
    private View mGalleryEditorDeleteBtn = null;
    private TextView mTvSelectInfo = null;
    private boolean mIsGridEditorEnabled = false;
    private ListView mLVGalleryFileList = null;
    private GalleryListAdapter mGalleryListAdapter = null;
    private int mClickedCount = 0;
    

    private boolean mIsRegisterReceiver = false;
    private boolean mIsAutoPlay = true;
    private boolean mIsFirstRun = true;
    private boolean mFoundNewVersion = false;
    
    private boolean mIsSplashWndShown = false;
    
    private CmdRecThread mCmdRecThread = null;
    
    public boolean mInOtherActivityFormCreate = false;
    private boolean mIsActivityRun = false;
    
    private boolean mLocalMode = false;
    
    private Thread mCheckChannelInfoThread = null;
    private Thread mUploadChannelInfoThread = null;
    private String mChannelInfoParameters = "";
    private String mCheckChannelInfoResult = "";
    private String mUploadChannelInfoResult = "";
    
    private boolean mStopChannelInfoUpload = false;

    public View.OnClickListener sortChannelsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = SORT_CHANNELS_ID;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener scanChannelsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mCurrentId = SCAN_CHANNELS_ID;
            showDetails(mCurrentId);
        }
    };

    private View.OnClickListener myFavoriteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mCurrentId = FAVORITE_ID;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener parentalCtrlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = PARENTAL_CTRL_ID;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener subscribeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = SUBSCRIBE_ID;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener deviceInfoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = DEVICE_INFO_ID;
            showDetails(mCurrentId);
        }
    };

    public View.OnClickListener restoreDefaultListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentId = RESTORE_DEFAULT_ID;
            showDetails(mCurrentId);
        }
    };

    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            ArrayList<DataContainer.ChannelInfo> alAllChannels = mDataContainer
                    .loadDataPctv(104);
            // When no channel list can be loaded, the drop is ignored and the table is left
            // untouched.
            if (null == alAllChannels)
                return;

            // The item is removed before it is re-inserted, so `to` is its final index in the
            // shortened list. For example, [A,B,C,D] with from=0, to=2 becomes [B,C,D] and then
            // [B,C,A,D]. `from` and `to` must be valid indexes, or get/add throw.
            DataContainer.ChannelInfo itemFrom = alAllChannels.get(from);
            alAllChannels.remove(itemFrom);
            alAllChannels.add(to, itemFrom);

            // The adapter is notified and set on the list again so the moved row and its selection
            // are redrawn.
            mChannelListAdapterSort.setSelectItem(to);
            mChannelListAdapterSort.notifyDataSetChanged();
            mDraglistView.setAdapter(mChannelListAdapterSort);

            // Rewrite the channel table in the new order
            mDataContainer.dropChDb();
            // Rows are re-added in list index order, so each channel's position in the list
            // becomes its stored order.
            for (int i = 0; i < alAllChannels.size(); i++) {
                DataContainer.ChannelInfo cI = alAllChannels.get(i);
                mDataContainer.addCh2Db(cI.channelName, cI.channelId,
                        cI.chLstConstInfo, cI.channelHz, cI.channelLcn);
            }

        }
    };

    private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
        @Override
        public void remove(int which) {

            ArrayList<DataContainer.ChannelInfo> alAllChannels = mDataContainer
                    .loadDataPctv(104);
            if (null == alAllChannels)
                return;

            // `which` must be a valid index into the freshly loaded list, or get throws before
            // anything is changed.
            DataContainer.ChannelInfo itemRemove = alAllChannels.get(which);

            alAllChannels.remove(itemRemove);

            mChannelListAdapterSort.notifyDataSetChanged();
            mDraglistView.setAdapter(mChannelListAdapterSort);

            // The table is rebuilt from the list minus the removed item, so the removal is
            // persisted as soon as it happens.
            mDataContainer.dropChDb();
            for (int i = 0; i < alAllChannels.size(); i++) {
                DataContainer.ChannelInfo cI = alAllChannels.get(i);
                mDataContainer.addCh2Db(cI.channelName, cI.channelId,
                        cI.chLstConstInfo, cI.channelHz, cI.channelLcn);
            }

        }
    };

    private DraggableListView.LongClickListener onLongClick = new DraggableListView.LongClickListener() {

        @Override
        public void longClick(final int index) {
            // The long-pressed row is marked as selected, and a 200 ms vibration confirms it.
            mChannelListAdapterSort.setSelectItem(index);
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    };

    AdapterView.OnItemClickListener onFavoriteItemClick = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
            Log.i(TAG, "Item Clicked: " + index);
            mFavoriteChannelAdapter.updateItems(v, index);
        }
    };

    public CompoundButton.OnCheckedChangeListener doSexListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each checkbox persists its own flag and then reapplies all parental settings to the
            // session at once.
            ParentalSetting.getInstance().setBlockSex(MainActivity.this, isChecked);
            ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
        }
    };

    public CompoundButton.OnCheckedChangeListener doViolenceListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            ParentalSetting.getInstance().setBlockViolence(MainActivity.this, isChecked);
            ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
        }
    };

    public CompoundButton.OnCheckedChangeListener doDrugsListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            ParentalSetting.getInstance().setBlockDrugs(MainActivity.this, isChecked);
            ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
        }
    };

    /** Scan ************ */
    public View.OnClickListener doScanChannelListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
            // activity when the scan screen opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, ChannelScanActivity.class);
            // The scan result comes back to onActivityResult under REQUEST_CODE_SCAN.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    };

    private RegionChoosePop mCountryChoosePop = null;

    /** Scan ************ */
    public View.OnClickListener doChooseCountryListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is created on first use and reused afterwards. The country list is
            // reloaded on every click.
            if (mCountryChoosePop == null) {
                mCountryChoosePop = new RegionChoosePop(MainActivity.this);
            }
            mCountryList = mDataContainer.loadScanCountry();
            // With a single general-regions entry (country 81), the region
            // list is shown directly.
            if (!(mCountryList.size() == 1 && mCountryList.get(0).countryId == 81)) {
                mCountryChoosePop.setRegionList(mCountryList);
                mCountryChoosePop.setOnItemListener(mCountryChooseListener);
                DataContainer.ScanRegionItem regionItem = mDataContainer
                        .getScanRegionInPref(MainActivity.this);
                // The popup preselects the region that is currently stored in preferences.
                mCountryChoosePop.setSelectedItemByRegionName(regionItem.regionName);
                if (!mCountryChoosePop.isShowing()) {
                    mCountryChoosePop.show();
                }
            } else {
                final DataContainer.ScanRegionItem country = mCountryList.get(0);
                if (country.countryId == 81) {
                    if (mRegionChoosePop == null) {
                        mRegionChoosePop = new RegionChoosePop(MainActivity.this);
                    }
                    mRegionList = mDataContainer.loadScanRegion(country.countryId);
                    mRegionChoosePop.setRegionList(mRegionList);
                    mRegionChoosePop.setOnItemListener(mRegionChooseListener);
                    if (!mRegionChoosePop.isShowing()) {
                        mRegionChoosePop.show();
                    }                    
                }
            }
        }
    };
    private ArrayList<DataContainer.ScanRegionItem> mRegionList = new ArrayList<DataContainer.ScanRegionItem>();
    private ArrayList<DataContainer.ScanRegionItem> mCountryList = new ArrayList<DataContainer.ScanRegionItem>();
    private RegionChoosePop mRegionChoosePop = null;

    private AdapterView.OnItemClickListener mCountryChooseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is dismissed before the selection is applied.
            mCountryChoosePop.dismiss();
            final DataContainer.ScanRegionItem country = mCountryList.get(position);
            mCurrentCountryName = DataContainer.getResString(MainActivity.this,
                    country.displayNameId);
            mFlagId = country.flagId;
            // The chosen region name is stored before the channel table is dropped, so changing
            // country discards all previously scanned channels.
            mDataContainer.setScanRegionInPref(MainActivity.this,
                    country.regionName);
            mSetRegionTv.setText(mCurrentCountryName);
            mRegionFlag.setImageResource(mFlagId);
            mDataContainer.dropChDb();

            // Determine specific display mode while manual scan page is disabled
            LinearLayout llSwitchBtn = null;
            View viewDividingLine = null;
            boolean bShowSwitchBtn = true;
            int visibility = android.view.View.VISIBLE;             
            // The scan page header, divider, cursor and paging are shown only when the config
            // enables manual scan and the data container says the manual page is needed.
            if (!(CustomerConfig.enableManualScan()   
                       && mDataContainer.isNeedShowManualScanPage(MainActivity.this))){  
                bShowSwitchBtn = false;
                visibility = android.view.View.GONE;             
            }
            // mDetailView must be non-null here; it is dereferenced without a check.
            llSwitchBtn = (LinearLayout)mDetailView.findViewById(R.id.llScanPageHeader);
            viewDividingLine = mDetailView.findViewById(R.id.header_divider);
            if (mScanPager != null){
                mScanPager.setPagingEnabled(bShowSwitchBtn);
            }
            if (llSwitchBtn != null){
                llSwitchBtn.setVisibility(visibility);
            }
            if(mCursorImageView != null){
                if(visibility == android.view.View.GONE){
                    // A zero-offset animation that keeps no end state replaces any running cursor
                    // animation before the cursor is hidden.
                    Animation myAnimation_Translate = new TranslateAnimation(0, 0, 0, 0);
                    myAnimation_Translate.setFillAfter(false);
                    mCursorImageView.startAnimation(myAnimation_Translate);
                }
                mCursorImageView.setVisibility(visibility);
            }
            if(viewDividingLine != null){
               viewDividingLine.setVisibility(visibility);                 
           }
        }
    };

    private AdapterView.OnItemClickListener mRegionChooseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataContainer.ScanRegionItem region = mRegionList.get(position);

            // The preset command is built from country 81 and the chosen region id. For example,
            // region id 5 gives "load preset 81 5".
            mCiplSession.execute("load preset " + 81 + " " + region.regionId);
            // The preset choice is recorded and the channel list is reloaded, so the list, EPG
            // button and adapter reflect the newly loaded preset.
            DataContainer.setPresetCH(MainActivity.this,true, 81, region.regionId);
            mDataContainer.updateDataPctv(104);
            changeEPGBtnStatus();
            if(mChannelListAdapter!=null)
                mChannelListAdapter.notifyDataSetInvalidated();
            mRegionChoosePop.dismiss();
        }
    };

    public View.OnClickListener liveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selecting the page that is already shown does nothing.
            if ( mCurrentPage != PAGE_LIVE_TV) {
                mCurrentPage = PAGE_LIVE_TV;
                showCurPage(mCurrentPage);
            }
        }

    };

    public View.OnFocusChangeListener tabFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    ChannelListAdapter.ChannelItemClick mCHListCLickListener = new ChannelListAdapter.ChannelItemClick() {

        @Override
        public void onChannelItemClickAndUpdate(View view, int position) {
            // The row of the channel now playing always gets the selected background, whatever the
            // focus. Other rows depend on whether the list has focus.
            if(position == mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID())){
                view.setBackgroundResource(R.drawable.bg_ctrl_list_item_s);
            }else{
                if (mChannelListView.isFocused()) {
                    view.setBackgroundResource(R.drawable.bg_ctrl_list_item);
                } else {
                    view.setBackgroundResource(R.drawable.bg_ctrl_list_item_noselect);
                }
            }
        }
    };

    private AbsListView.OnScrollListener mContentListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This assumes the scrolled view is backed by a RecordGridAdapter; any other adapter
            // fails the cast.
            RecordGridAdapter adapter = (RecordGridAdapter) view.getAdapter();
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Only idle hands the view to scrollIdle; touch scroll and fling just mark the
                // adapter as scrolling.
                adapter.scrollIdle(view);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setScrollStatus(true);
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    // Guards against starting playback twice on quick repeated clicks
    private boolean mWillStartPlay = false;

    AdapterView.OnItemClickListener mRecordListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mWillStartPlay) {
                return;
            }
            // A click outside the current record list is ignored without setting the guard.
            if (mRecordList != null && mRecordList.size() > position) {
                mWillStartPlay = true;
                DataContainer.RecordFileInfo fileInfo = mRecordList.get(position);
                // The record loader is stopped before leaving for playback.
                stopRecordLoaderWait();
                Log.i(TAG, "contents2 :" + fileInfo.filePath);
                Intent intent = new Intent();
                // PlaybackActivity receives isLive=false and the file path of the clicked
                // recording.
                intent.putExtra("isLive", false);
                intent.putExtra("file_path", fileInfo.filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MainActivity.this, PlaybackActivity.class);
                startActivity(intent);
                // The guard is cleared 500 ms after launching playback, so further clicks in that
                // window are ignored.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWillStartPlay = false;
                    }
                }, 500);
            }
        }
    };
}
