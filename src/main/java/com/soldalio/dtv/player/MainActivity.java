/*
 * Runs the app's home screen: a bottom tab bar switches between in-place channel-list,
 * recordings-gallery and settings pages, while the EPG tab opens another activity. Tuner-session
 * callbacks, broadcasts and loader threads reach the UI through mHandler, which initializes the
 * channel list after tuner init, debounces channel refreshes and drives a thumbnail pipeline. That
 * pipeline takes one recording at a time: open it in a separate session, wait for init, service
 * change and a thumbnail callback, with 10-second time-outs, then wake the next queued caller.
 * Settings tabs rebuild the details pane from mCurrentId on every showDetails call. Lifecycle
 * methods attach and detach session listeners, start tuner init or channel restore, and exitApp
 * releases tuner, billing and process in a fixed order.
 */
package com.soldalio.dtv.player;
import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.android.billingclient.api.Purchase;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.ciiabutil.CiIabActivity;
import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.licenseserverlibrary.VerificationManager;
import com.soldalio.usbtuner.Bridge;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Main screen. It receives program, environment, server, channel-check and upload callbacks from
 * the session and the file dialog's confirm callback, and switches between the channel, record
 * and setting pages; its settings pane swaps in one page per tab.
 */
public class MainActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener, UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Bottom tab bar: each tab has a text label, an icon and a clickable layout; showCurPage
     * recolors the labels and swaps the icons, and the layouts carry the click and focus listeners
     * set in initUI.
     */
    private TextView mLiveBtn;
    private TextView mRecordBtn;
    private TextView mEpgBtn;
    private TextView mSettingBtn;
    private ImageView mLiveBtnIcon;
    private ImageView mRecordBtnIcon;
    private ImageView mSettingBtnIcon;
    private ImageView mEpgBtnIcon;

    /**
     * Clickable tab containers; onKeyDown moves D-pad focus back to them, and local mode hides the
     * live and EPG ones.
     */
    private View mLiveBtnLayout;
    private View mRecordBtnLayout;
    private View mSettingBtnLayout;
    private View mEpgBtnLayout;

    /**
     * The three in-place pages; showCurPage makes one of them visible for the live, record and
     * setting pages, while PAGE_EPG leaves their visibility as it was.
     */
    private RelativeLayout mPageLiveList;
    private RelativeLayout mPageRecord;
    private RelativeLayout mPageSetting;

    // record list
    private GridView mRecordGridView;
    private RecordGridAdapter mRecordGridAdapter;
    /**
     * Pager holding the region-scan page and, when enabled, the manual-scan page; built once in
     * showDetail_scan and null until the scan tab is first opened, hence the null checks before
     * use.
     */
    private CustomViewPager mScanPager = null;

    // Countries
    private String mCurrentCountryName;
    /**
     * Flag drawable of the country picked in mCountryChooseListener; mRegionBtn is the button that
     * opens the country or region chooser.
     */
    private int mFlagId;
    private RelativeLayout mRegionBtn;

    /**
     * Live channel list; onKeyDown pages it left and right while it has focus.
     */
    private ListView mChannelListView;
    private ChannelListAdapter mChannelListAdapter;
    private int mChCount;
    private int mCurChannel;

    /**
     * 详情界面
     */
    private FrameLayout mDetailsLayout;
    /**
     * 频道扫描的详情界面
     */
    private View mDetailView = null;

    /**
     * Setting-tab containers, whose ids equal the *_ID constants; resetSettingTabStatus clears
     * their activated state and showDetails activates the chosen one.
     */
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

    /**
     * Tab background images; initUI shows mSortChannelsBtnBg, local mode shows mDeviceInfoBtnBg,
     * and the key-debug dump in onKeyDown reads some of the others.
     */
    private ImageView mSortChannelsBtnBg;
    private ImageView mScanChannelsBtnBg;
    private ImageView mParentalCtrlBtnBg;
    private ImageView mDeviceInfoBtnBg;
    private ImageView mMyFavoriteBtnBg;
    private ImageView mRestoreDefaultBtnBg;
    /**
     * Created on the first visit to the favorite tab and reused on later visits;
     * restoreDefaultSetting sets it to null so the next visit builds a new one.
     */
    private FavoriteChannelListAdapter mFavoriteChannelAdapter = null;

    /**
     * 扫描选项卡下方的指针
     */
    private ImageView mCursorImageView = null;
    
    /**
     * Parental-control widgets, reassigned each time the controls page is inflated in showDetails.
     */
    private RelativeLayout mPassBtn;
    private EditText mTextPass;
    private CheckBox mCheckSex;
    private CheckBox mCheckViolence;
    private CheckBox mCheckDrugs;

    // for channel sort
    private DraggableListView mDraglistView;
    /**
     * Adapter of the drag-sort list, built once with mode argument 1 (the live list uses 0) and
     * refilled with the channel list each time the old sort page opens.
     */
    private ChannelListAdapter mChannelListAdapterSort;
    private ImageView mSortCtrlBtn;
    private TextView mTitleText;

    /**
     * Scan_Channels_View controls
     */
    private TextView mSetRegionTv;
    /**
     * Flag image beside mSetRegionTv on the region-scan page; both are updated by the country
     * chooser and by showDetail_scan from the saved region.
     */
    private ImageView mRegionFlag;

    // update new version info
    private String mNewVersion;
    /**
     * Version string and link from onApkInfoUpdate; newVersionAvaiable shows the first and opens
     * the second on click.
     */
    private String mNewVersionUrl;
    /**
     * Channel-info refresh in flight; while non-null, PMSG_UPDATE_CHANNEL_LIST does not start
     * another one, and doUpdataFinished clears it.
     */
    private UpdataCurrentEnvInfo mUpdata;

    // / defined constant values
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    /**
     * Setting-tab view ids; they double as the values of mCurrentId and the case labels of
     * showDetails.
     */
    private static final int SORT_CHANNELS_ID = R.id.tab_sort;
    private static final int SCAN_CHANNELS_ID = R.id.tab_scan;
    private static final int PARENTAL_CTRL_ID = R.id.tab_parental;
    private static final int FAVORITE_ID = R.id.tab_favorite;
    private static final int RESTORE_DEFAULT_ID = R.id.tab_restore;
    private static final int DEVICE_INFO_ID = R.id.tab_device;
    private static final int SUBSCRIBE_ID = R.id.tab_subscribe;

    // Request code
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult and showPermissionManagerActivity
     * test or pass the literal values 1 and 2, which equal REQUEST_CODE_PERMISSION and
     * REQUEST_CODE_IAB.
     */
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
    /**
     * Page indexes kept in mCurrentPage and passed to showCurPage; onKeyDown also branches on them
     * for D-pad focus.
     */
    private static final int PAGE_RECORD = 1;
    private static final int PAGE_SETTING = 2;
    private static final int PAGE_EPG = 3;

    /**
     * Order in which findFirstVisableSettingTabViewId looks for the first visible tab to give
     * focus to.
     */
    private static int[] SETTINGTAB_LIST = new int[] { SORT_CHANNELS_ID,
            SCAN_CHANNELS_ID, PARENTAL_CTRL_ID, RESTORE_DEFAULT_ID,
            FAVORITE_ID, SUBSCRIBE_ID, DEVICE_INFO_ID };

    // gallery list
    private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();

    /**
     * Setting tab drawn in the details pane; starts at sort, is set by each tab's click listener,
     * and is moved to another tab by the show* visibility helpers when its own tab is hidden.
     */
    private int mCurrentId = SORT_CHANNELS_ID;
    private int mCurrentPage = PAGE_LIVE_TV;       // record:1, setting:2
    /**
     * True while a reset-password round is open; canceling the result dialog with this still true
     * opens the reset dialog again, and a successful change clears it.
     */
    private boolean mInResetPSW = false;
    /**
     * mInMute is set on the first RINGING broadcast so repeated ones save the mute value only
     * once; mMuteBeforeRing holds that value for the restore at IDLE.
     */
    private boolean mInMute = false;
    private int mMuteBeforeRing = 0;
    String sql_str = "insert into channel_list (channel_name,id,channel_const_info,channel_hz)values (?,?,?,?)";

    /**
     * Joined in exitApp when set, so exit waits for it before the tuner is released.
     */
    private Thread mOpenDeviceThread = null;
    /**
     * Volatile so a thread running openDevice sees the flag that exitApp sets.
     */
    private volatile boolean mIsExitApp = false;

    private Typeface typeFace;

    /**
     * mNeedCreatePassword mirrors whether the stored parental password is empty;
     * mNeedInputPassword decides whether opening the parental tab asks for the password or shows
     * the controls, and it is set back to true each time the controls are shown.
     */
    private boolean mNeedCreatePassword = true;
    private boolean mNeedInputPassword = true;
    
    /**
     * Taken from the launch intent; when true, the first channel-list init starts live playback at
     * once and clears the flag instead of offering the decoder dialog.
     */
    private boolean mIsResumePlaybackDirectly = false;
    
    //for gallery editor menu
    private PopupWindow mGalleryEditorWindow = null;
    private CheckBox mCbSelectAll = null;
    private View mGalleryEditorInfoBtn = null;
    private View mGalleryEditorDeleteBtn = null;
    private TextView mTvSelectInfo = null;
    /**
     * Whether the gallery is in editor mode; kept by enableGalleryEditorMode and read by onKeyDown
     * so Back leaves editor mode first.
     */
    private boolean mIsGridEditorEnabled = false;
    private ListView mLVGalleryFileList = null;
    private GalleryListAdapter mGalleryListAdapter = null;
    /**
     * Taps on the version number since the device tab was last drawn; the fifth toggles debug mode
     * and resets it.
     */
    private int mClickedCount = 0;
    

    /**
     * Guards unregisterReceiver in onDestroy, since onCreate can return early before the receiver
     * is registered.
     */
    private boolean mIsRegisterReceiver = false;
    /**
     * Car-mode autoplay happens once: mIsFirstRun limits the channel check to the first suitable
     * onResume and mIsAutoPlay to one playback start.
     */
    private boolean mIsAutoPlay = true;
    private boolean mIsFirstRun = true;
    /**
     * Set by onApkInfoUpdate; the device tab and newVersionAvaiable show the update bar only while
     * it is true.
     */
    private boolean mFoundNewVersion = false;
    
    /**
     * The splash activity is started on the first onResume that reaches the end of the method, not
     * on later ones.
     */
    private boolean mIsSplashWndShown = false;
    
    /**
     * Command receiver thread, started by openCMDReceiver only when Wi-Fi has an address.
     */
    private CmdRecThread mCmdRecThread = null;
    
    /**
     * Set when initVerficationManager opens the welcome screen so the next onResume skips tuner
     * init; onPause clears it again.
     */
    public boolean mInOtherActivityFormCreate = false;
    /**
     * True from onResume (once the tuner check passes) until onPause; doUpdataFinished merges
     * results only while it holds.
     */
    private boolean mIsActivityRun = false;
    
    /**
     * Local (no tuner) mode, refreshed from the application in each onResume; it blocks
     * channel-list init in onInitEnd and disables the EPG tab.
     */
    private boolean mLocalMode = false;
    
    /**
     * Sleeper threads that the upload worker blocks on while waiting for session callbacks; the
     * callbacks interrupt them to end the wait early.
     */
    private Thread mCheckChannelInfoThread = null;
    private Thread mUploadChannelInfoThread = null;
    /**
     * Parameter string of the current check or upload request, rebuilt for each file in
     * uploadChannelData.
     */
    private String mChannelInfoParameters = "";
    /**
     * Results written by the session callbacks and read, then cleared, by the waiting methods;
     * empty means no answer arrived.
     */
    private String mCheckChannelInfoResult = "";
    private String mUploadChannelInfoResult = "";
    
    /**
     * Checked by the upload worker after each file; stopChannelInfoUpload sets it and
     * uploadChannelData clears it at start.
     */
    private boolean mStopChannelInfoUpload = false;

    /**
     * Each setting-tab listener stores its tab in mCurrentId before calling showDetails, so later
     * redraws through showDetails(mCurrentId) show the same tab.
     */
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

    /**
     * Also reached through mParentalCtrl.performClick from the password dialogs, which is how the
     * parental flow moves to its next step.
     */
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

    /**
     * Called when a dragged row is dropped; reorders the channel list and rewrites the channel
     * table in the new order.
     */
    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // The list from loadDataPctv(104) is reordered directly; a null list means there is
            // nothing to reorder.
            ArrayList<DataContainer.ChannelInfo> alAllChannels = mDataContainer
                    .loadDataPctv(104);
            if (null == alAllChannels)
                return;

            // Remove then insert at the target index; e.g. from 1 to 3 on [A,B,C,D,E] removes B
            // giving [A,C,D,E], then inserts at 3 giving [A,C,D,B,E].
            DataContainer.ChannelInfo itemFrom = alAllChannels.get(from);
            alAllChannels.remove(itemFrom);
            alAllChannels.add(to, itemFrom);

            // Selects the moved row at its new index and reattaches the adapter so the list
            // redraws from the new order.
            mChannelListAdapterSort.setSelectItem(to);
            mChannelListAdapterSort.notifyDataSetChanged();
            mDraglistView.setAdapter(mChannelListAdapterSort);

            // Rewrite the channel table in the new order
            mDataContainer.dropChDb();
            // Rows are added in list order, so the table order after the preceding dropChDb
            // follows the drag; each row keeps its id, const info, frequency and LCN.
            for (int i = 0; i < alAllChannels.size(); i++) {
                DataContainer.ChannelInfo cI = alAllChannels.get(i);
                mDataContainer.addCh2Db(cI.channelName, cI.channelId,
                        cI.chLstConstInfo, cI.channelHz, cI.channelLcn);
            }

        }
    };

    /**
     * Called when a row is removed from the sort list; e.g. removing index 0 of [A,B,C] leaves B
     * and C, and the table is rewritten with only those two.
     */
    private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
        @Override
        public void remove(int which) {

            ArrayList<DataContainer.ChannelInfo> alAllChannels = mDataContainer
                    .loadDataPctv(104);
            if (null == alAllChannels)
                return;

            DataContainer.ChannelInfo itemRemove = alAllChannels.get(which);

            alAllChannels.remove(itemRemove);

            mChannelListAdapterSort.notifyDataSetChanged();
            mDraglistView.setAdapter(mChannelListAdapterSort);

            mDataContainer.dropChDb();
            for (int i = 0; i < alAllChannels.size(); i++) {
                DataContainer.ChannelInfo cI = alAllChannels.get(i);
                mDataContainer.addCh2Db(cI.channelName, cI.channelId,
                        cI.chLstConstInfo, cI.channelHz, cI.channelLcn);
            }

        }
    };

    // ===Channel Sort===begin

    private DraggableListView.LongClickListener onLongClick = new DraggableListView.LongClickListener() {

        @Override
        public void longClick(final int index) {
            // Marks the long-pressed row in the sort adapter and vibrates for 200 ms as touch
            // feedback.
            mChannelListAdapterSort.setSelectItem(index);
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    };

    /**
     * Each tap on the favorite page is handed to the adapter, which updates the tapped row.
     */
    AdapterView.OnItemClickListener onFavoriteItemClick = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
            Log.i(TAG, "Item Clicked: " + index);
            mFavoriteChannelAdapter.updateItems(v, index);
        }
    };

    /**
     * Each content checkbox saves its flag and then calls applySettings with the live session, so
     * the change reaches the player without leaving the page.
     */
    public CompoundButton.OnCheckedChangeListener doSexListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(MainActivity.this, ChannelScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    };

    /**
     * Country chooser popup, created on first use and reused.
     */
    private RegionChoosePop mCountryChoosePop = null;

    /** Scan ************ */
    public View.OnClickListener doChooseCountryListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mCountryChoosePop == null) {
                mCountryChoosePop = new RegionChoosePop(MainActivity.this);
            }
            // The country list is reloaded on each click, so it follows the current scan data.
            mCountryList = mDataContainer.loadScanCountry();
            // With a single general-regions entry (country 81), the region
            // list is shown directly.
            if (!(mCountryList.size() == 1 && mCountryList.get(0).countryId == 81)) {
                // Preselects the row that matches the region name saved in preferences.
                mCountryChoosePop.setRegionList(mCountryList);
                mCountryChoosePop.setOnItemListener(mCountryChooseListener);
                DataContainer.ScanRegionItem regionItem = mDataContainer
                        .getScanRegionInPref(MainActivity.this);
                mCountryChoosePop.setSelectedItemByRegionName(regionItem.regionName);
                if (!mCountryChoosePop.isShowing()) {
                    mCountryChoosePop.show();
                }
            } else {
                // Reached when the only entry is country 81; the region list of that country is
                // shown and a choice loads a preset through mRegionChooseListener.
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

    /**
     * Handles a country choice: saves it, shows its name and flag, drops the channel table and
     * then shows or hides the manual-scan header to suit the new country.
     */
    private AdapterView.OnItemClickListener mCountryChooseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCountryChoosePop.dismiss();
            final DataContainer.ScanRegionItem country = mCountryList.get(position);
            mCurrentCountryName = DataContainer.getResString(MainActivity.this,
                    country.displayNameId);
            mFlagId = country.flagId;
            // The channel table is dropped right after the region is saved, so channels of the
            // former country are gone until a new scan.
            mDataContainer.setScanRegionInPref(MainActivity.this,
                    country.regionName);
            mSetRegionTv.setText(mCurrentCountryName);
            mRegionFlag.setImageResource(mFlagId);
            mDataContainer.dropChDb();

            // Determine specific display mode while manual scan page is disabled
            boolean bShowSwitchBtn = true;
            int visibility = android.view.View.VISIBLE;             
            // The manual-scan header, cursor, divider and paging are shown only when manual scan
            // is enabled by config and DataContainer says this region needs the page; otherwise
            // all are hidden and paging turned off.
            if (!(CustomerConfig.enableManualScan()   
                       && mDataContainer.isNeedShowManualScanPage(MainActivity.this))){  
                bShowSwitchBtn = false;
                visibility = android.view.View.GONE;             
            }
            LinearLayout llSwitchBtn = (LinearLayout)mDetailView.findViewById(R.id.llScanPageHeader);
            View viewDividingLine = mDetailView.findViewById(R.id.header_divider);
            if (mScanPager != null){
                mScanPager.setPagingEnabled(bShowSwitchBtn);
            }
            if (llSwitchBtn != null){
                llSwitchBtn.setVisibility(visibility);
            }
            if(mCursorImageView != null){
                // A zero-distance animation without fill-after replaces any earlier fill-after
                // offset, putting the cursor back at its start before it is hidden.
                if(visibility == android.view.View.GONE){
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

    /**
     * Handles a region choice: loads preset country 81 with that region in the session and saves
     * it as the preset, so later channel-list inits load the preset instead of restoring the scan
     * cache.
     */
    private AdapterView.OnItemClickListener mRegionChooseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataContainer.ScanRegionItem region = mRegionList.get(position);

            mCiplSession.execute("load preset " + 81 + " " + region.regionId);
            DataContainer.setPresetCH(MainActivity.this,true, 81, region.regionId);
            // Refreshes the channel data, the EPG tab state and the live list before closing the
            // popup.
            mDataContainer.updateDataPctv(104);
            changeEPGBtnStatus();
            if(mChannelListAdapter!=null)
                mChannelListAdapter.notifyDataSetInvalidated();
            mRegionChoosePop.dismiss();
        }
    };

    /**
     * Redraws only on a change of page, so a second tap on the current tab does nothing.
     */
    public View.OnClickListener liveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    /**
     * Called by the live adapter to color each row: the current channel's row gets the selected
     * background, the others the focused or unfocused one depending on whether the list has focus.
     */
    ChannelListAdapter.ChannelItemClick mCHListCLickListener = new ChannelListAdapter.ChannelItemClick() {

        @Override
        public void onChannelItemClickAndUpdate(View view, int position) {
            // The current channel is found by id and mapped to a list position, so the highlight
            // follows that channel whatever its place in the list.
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

    /**
     * Scroll handler for a RecordGridAdapter view: idle starts the adapter's idle handling, touch
     * scroll and fling mark it as scrolling, other states are ignored.
     */
    private AbsListView.OnScrollListener mContentListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            RecordGridAdapter adapter = (RecordGridAdapter) view.getAdapter();
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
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

    /**
     * Opens a recording in the player when a grid item is clicked.
     */
    AdapterView.OnItemClickListener mRecordListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mWillStartPlay) {
                return;
            }
            // A position past the end of mRecordList, as when the list shrank since it was drawn,
            // is ignored.
            if (mRecordList != null && mRecordList.size() > position) {
                mWillStartPlay = true;
                DataContainer.RecordFileInfo fileInfo = mRecordList.get(position);
                // Stops the thumbnail loader and its session before the player starts.
                stopRecordLoaderWait();
                Log.i(TAG, "contents2 :" + fileInfo.filePath);
                Intent intent = new Intent();
                intent.putExtra("isLive", false);
                intent.putExtra("file_path", fileInfo.filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(MainActivity.this, PlaybackActivity.class);
                startActivity(intent);
                // The guard is released 500 ms later; any other click in that window returns at
                // the check above.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWillStartPlay = false;
                    }
                }, 500);
            }
        }
    };

	/**
	 * Long press on a recording asks for confirmation and then deletes it in the background.
	 */
	AdapterView.OnItemLongClickListener mRecordLongListListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (mRecordList != null && mRecordList.size() > position)
			{
				DataContainer.RecordFileInfo record = mRecordList.get(position);
				final String tsPath = record.filePath;
				final String strDelete = DataContainer.getResString(MainActivity.this, R.string.str_delete);
				String description = record.description;
				// A recording with no description is labeled by its 1-based position, e.g.
				// position 2 becomes the recording string plus " 3".
				if (description == null || description.length() == 0)
				{
					description = DataContainer.getResString(MainActivity.this, R.string.str_recording) +
							" " + (position+1);
				}
				final String posBtn = DataContainer.getResString(MainActivity.this, R.string.str_ok);
				final String nBtn = DataContainer.getResString(MainActivity.this, R.string.str_cancel);
				final String msg = strDelete + " \"" + description + " \"";
				new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(strDelete).setIcon(android.R.drawable.ic_delete).setMessage(msg + "?")
						.setNegativeButton(nBtn, null)
						.setPositiveButton(posBtn, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The progress dialog cannot be canceled;
								// DeleteRecordThread.onPostExecute cancels it when the work ends.
								ProgressDialog pdialog = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
								pdialog.setTitle(strDelete);
								pdialog.setMessage(msg);
								pdialog.setIndeterminate(true);
								pdialog.setCancelable(false);
								pdialog.setOnCancelListener(null);

								mDeletePdialog = pdialog;
								mDeletePdialog.show();

								mDeleteRecordThread = new DeleteRecordThread(MainActivity.this, tsPath, position);
								mDeleteRecordThread.execute();
							}
						}).create().show();
			}

			// Returning true consumes the long press so no item click follows it.
			return true;
		}
	};

	// thread
	private DeleteRecordThread mDeleteRecordThread = null;
	private ProgressDialog mDeletePdialog = null;

	public View.OnClickListener recordBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mCurrentPage != PAGE_RECORD)
            {
                mCurrentPage = PAGE_RECORD;
                showCurPage(mCurrentPage);

            }
		}
	};

	/**
	 * The EPG opens as its own activity with a slide-up transition; mCurrentPage is left
	 * unchanged, so coming back shows the page that was open before.
	 */
	public View.OnClickListener epgBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.setClass(MainActivity.this, EpgActivityEx.class);

			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in,  R.anim.push_up_out);
		}
	};

	/**
	 * Opens the settings page: first decides which tabs are visible, then draws the current tab
	 * and reveals the page.
	 */
	public View.OnClickListener settingBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mCurrentPage != PAGE_SETTING)
			{
				//sort display
				boolean isDisplaySort = !CustomerConfig.disableCHSort();
                // The visibility helpers run before showDetails because each may move mCurrentId
                // off a tab it hides; e.g. with the parental tab current and a tuner that is not
                // ISDB-T, showParentalCtrl moves it to the device tab.
                showCHSort(isDisplaySort);

				boolean displayParental = !CustomerConfig.disableParental();
				if (displayParental)
				{
					// Parental control is offered only when config allows it and the tuner type is
					// ISDB-T.
					displayParental = CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ISDBT;
				}
				//parental display
                showParentalCtrl(displayParental);

				//about info display
				boolean displayAboutInfo = !CustomerConfig.disableAboutInfo();
                showAbout(displayAboutInfo);

				// restore
				boolean displayRestore = CustomerConfig.ShowRestoreInTabPage();
                showTabRestore(displayRestore);

				// subscription
				boolean googleIABEnabled = CustomerConfig.isGoogleIABEnabled();
                showTabSubscription(googleIABEnabled);

				// mCurrentPage is set before showDetails and showCurPage, so both see the settings
				// page as current.
				mCurrentPage = PAGE_SETTING;
				showDetails(mCurrentId);
				showCurPage(mCurrentPage);

				// default status
				int viewId = findFirstVisableSettingTabViewId();
				if (viewId != 0)
					findViewById(viewId).requestFocus();
			}
		}
	};

	/**
	 * Created during activity construction, so it runs on the main thread; every case below can
	 * therefore touch views, and callbacks from other threads post here instead of acting
	 * directly.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case PMSG_TVLIVING_PREPARE_DEV:		// prepare device
				Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
				try
				{
					// Exceptions from opening the device are printed and the handler goes on.
					openDevice();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case PMSG_TVLIVING_INIT_CHLIST:		// init channel list
			{
				Log.i(TAG, "=================PMSG_TVLIVING_INIT_CHLIST done!");
				// Only the first channel-list init since the devices were opened restores the
				// channels; the static flag stays set until ClearCache clears it, so later inits
				// only refresh the UI and reselect.
				if (!DataContainer.mHasOpenSDKDevices)
				{
					DataContainer.mHasOpenSDKDevices = true;
					// A saved preset wins over the scan cache; otherwise the cached scan is
					// restored and the saved sort type applied to it.
					if (DataContainer.isUsePreset(MainActivity.this))
					{
						int presetCountry = DataContainer.getPresetCountry(MainActivity.this);
						int presetRegion = DataContainer.getPresetRegion(MainActivity.this);
						mCiplSession.execute("load preset " + presetCountry + " " + presetRegion);
					}
					else
					{
						mCiplSession.setCachePath(mDataContainer.getTVCachePath());
						mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
						Log.i(TAG, "restore scan from:" + mDataContainer.getTVCachePath());
						String sortType = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
						mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);
					}
				}
				changeEPGBtnStatus();
				if (mChannelListAdapter != null)
				{
					mChannelListAdapter.notifyDataSetInvalidated();
				}
				// Both are posted with zero delay so they run after this message, in this order:
				// channel ids first, then the page redraw.
				mHandler.sendEmptyMessageDelayed(PMSG_UPDATE_CHANNEL_LIST, 0);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showCurPage(mCurrentPage);
					}
				}, 0);
				if (mCiplSession != null)
				{
					int currChID = mDataContainer.getCurrChID();
					int size = mDataContainer.loadDataPctv(104).size();
					// The saved channel id is clamped to the list; e.g. id 12 with 10 channels
					// becomes 0, and with an empty list every id becomes 0.
					if (currChID < 0 || currChID > size - 1)
					{
						currChID = 0;
					}
					// On success the chosen id is saved as the played channel; a failure is only
					// logged.
					if (mCiplSession.select("service", currChID).failed())
					{
						Log.e(TAG, "select " + currChID + " found error");
					}
					else
					{
						mDataContainer.setCurPlayedChanID(currChID);
						Log.i(TAG, "select " + currChID + " succeed, service count is " + size);
					}
				}
				if (CustomerConfig.dummyTestEnabled())
				{
					Toast.makeText(MainActivity.this, "Warning: this is a dummy test version!", Toast.LENGTH_LONG).show();
				}
				// A direct resume plays the current channel and clears the flag, skipping the
				// decoder dialog below.
				if (mIsResumePlaybackDirectly)
				{
					playCurrentChannel();
					mIsResumePlaybackDirectly = false;
					break;
				}
				showResetVideoDecoderDlg();
				break;
			}
			case PMSG_UPDATE_CHANNEL_LIST:
				// Refreshes the channel ids, then starts one background UpdataCurrentEnvInfo
				// unless one is already running; its result comes back in doUpdataFinished.
				mDataContainer.updateChanListId(mDataContainer.loadDataPctv(104));
				if (mUpdata == null)
				{
					mUpdata = new UpdataCurrentEnvInfo(MainActivity.this);
					mUpdata.setListener(MainActivity.this);
					mUpdata.execute();
				}
				break;
			case PMSG_GET_RECORD_LIST:
				// Reloads the recordings list from DataContainer without redrawing the gallery.
				mRecordList = mDataContainer.updateRecordFilePctv();
				break;
			case PMSG_PLAY_RECORD_FILE_ITEM:		// play a record file
			{
				// Drops any other queued play request so only this one opens a player; the start
				// guard is released even when obj is null.
				removeMessages(PMSG_PLAY_RECORD_FILE_ITEM);
				if (msg.obj != null)
				{
					DataContainer.RecordFileInfo info = (DataContainer.RecordFileInfo) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("isLive", false);
					intent.putExtra("file_path", info.filePath);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(MainActivity.this, PlaybackActivity.class);
					startActivity(intent);
				}
				mWillStartPlay = false;
				break;
			}
			// Thumbnail steps in order: open source, init ended, service changed, thumbnail ready;
			// finished and time-out end the job.
			case PMSG_TN_OPENSOURCE:
				pmsg_tn_opensource((String) msg.obj);
				break;
			case PMSG_TN_INITENDED:
				pmsg_tn_initended();
				break;
			case PMSG_TN_TVC_SERVICE_CHANGED:
				pmsg_tn_tvc_service_changed();
				break;
			case PMSG_TN_GET_THUMBNAIL_FROM_SDK:
				pmsg_tn_get_thumbnail_from_sdk((String) msg.obj);
				break;
			case PMSG_TN_FINISHED:
				// Ends the current thumbnail job and wakes the loader threads waiting for it.
				notifyTNTask();
				Log.i(TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
				break;
			case PMSG_TN_TIME_OUT:
				pmsg_tn_time_out();
				break;
			case PMSG_SERVICEINFO_UPDATED:
				// Stores the scan to the cache path, then schedules a debounced channel refresh
				// through onProgramUpdate.
				Log.d(TAG, "MainActivity:PGD_ServiceInfoUpdated");
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				mCiplSession.storeScan();
				onProgramUpdate();
				break;
			case PMSG_INIT_FAILED:
			{
				// The failing session's name travels in the message bundle; a toast is shown only
				// for the living tuner and only when config asks for it.
				String sessionName = msg.getData().getString("session_name");
				Boolean isLiving = mCiplContainer.isLivingTuner(sessionName);
				boolean showFailedMessage = CustomerConfig.showTunerInitialFailedMessageEnabled();
				if (isLiving && showFailedMessage)
				{
					Toast.makeText(MainActivity.this,
							DataContainer.getResString(MainActivity.this, R.string.str_tuner_device_init_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case PMSG_SERVER_APK_INFO_UPDATE:
				newVersionAvaiable();
				break;
			// The literal 16 equals PMSG_IAB_CHECK_STATUS, which mOnIabListener also posts as 16
			// once billing connects.
			case 16:
				IAB_checkStatus();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set on the first service-changed notice of a thumbnail job, so a repeat notice does not send
	 * a second thumbnail command; reset when a job opens or ends.
	 */
	private boolean mTVCServiceChanged = false;
	/**
	 * Run switch of the thumbnail pipeline: each step checks it and ends the job when it is false,
	 * and stopRecordLoaderWait clears it.
	 */
	public boolean mIsThumbnaiStarted = false;
	/**
	 * Path of the recording whose thumbnail is in progress, null when idle; its String instance is
	 * also the monitor that queued callers wait on in sendMsgOpenSourceForTN.
	 */
	private String mTSFilePath = null;
	/**
	 * Loader task notified when the current job ends, then cleared by notifyTNTask.
	 */
	private ImageLoader.ThumbnailTask mTNTask = null;
	/**
	 * Separate session used only for thumbnails; created on the first job, its source closed after
	 * each job and destroyed in ClearCache.
	 */
	private CiplSession mGTNSession = null;

	/**
	 * Only onInitEnd matters for thumbnails; the other callbacks are left empty.
	 */
	private CiplContainer.CiplSessionItem.MediaPlaybackListener mTNInitEndListener = new CiplContainer.CiplSessionItem.MediaPlaybackListener()
	{
		@Override
		public void onInitEnd(String session, int errorCode) {
			Log.i(TAG, "mTNInitEndListener-->onInitEnd(), result: " + String.format("[%s] 0x%x", session, errorCode));
			if (mHandler != null)
			{
				// Code 0 means the file opened and moves to the init-ended step; any other code
				// ends the job through the time-out path.
				if (errorCode == 0)
					mHandler.sendEmptyMessage(PMSG_TN_INITENDED);
				else
					mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
			}
			else
				Log.i(TAG, "mTNInitEndListener-->onInitEnd()-->mHandler==null");
		}
		@Override
		public void onAudioInfoReady() {
		}
		@Override
		public void onBatteryStatusChanged(CBatteryStatus batterStatus) {
		}
		@Override
		public void onDeinitEnd(String session, int errorCode) {
		}
		@Override
		public void onExtraSignalStatusUpdate(String signal_status) {
		}
		@Override
		public void onFirstAudioFrame() {
		}
		@Override
		public void onFirstVideoFrame() {
		}
		@Override
		public void onGetStreamingTime() {
		}
		@Override
		public void onLicenseFailed(String i_sessionName, int errorCode, String licensekey) {
		}
		@Override
		public void onLicenseUpdated() {
		}
		@Override
		public void onPlaybackEnd() {
		}
		@Override
		public void onServiceInfoUpdated() {
		}
		@Override
		public void onServiceResorting() {
		}
		@Override
		public void onServiceUpdate() {
		}
		@Override
		public void onSignalChanged(String session) {
		}
		@Override
		public void onSignalReport(String name, String value) {
		}
		@Override
		public void onTVLockUpdated() {
		}
		@Override
		public void onTVLockUpdating() {
		}
		@Override
		public void onTunerOperationTimeout() {
		}
		@Override
		public void onVideoInfoReady() {
		}
		@Override
		public void onVideoSizeChanged(int width, int height) {
		}
	};

	private CiplContainer.CiplSessionItem.TVCServiceListener mTNTVCServiceListener = new CiplContainer.CiplSessionItem.TVCServiceListener()
	{
		@Override
		public void onTVCServiceChanged()
		{
			// The service-changed notice is posted to the handler rather than handled on the
			// caller's thread.
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage(PMSG_TN_TVC_SERVICE_CHANGED);
			}
		}

		@Override
		public void onTVCServiceChanging()
		{
		}
	};

	private CiplContainer.CiplSessionItem.ThumbListener mThumbnailListener = new CiplContainer.CiplSessionItem.ThumbListener()
	{
		// The result string is the thumbnail image path; it is handed to
		// pmsg_tn_get_thumbnail_from_sdk on the handler.
		@Override
		public void onThumbEnd(CiplContainer.CiplSessionItem item, String result)
		{
			Log.i(TAG, "receive callback onThumbEnd");
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = PMSG_TN_GET_THUMBNAIL_FROM_SDK;
				msg.obj = result;
				mHandler.sendMessageDelayed(msg, 0);
			}
			else
				Log.i(TAG, "mThumbnailListener-->onThumbEnd()-->mHandler==null");
		}
	};

	private CiplContainer.CiplSessionItem.FilePlaybackEndListener mTNPlaybackEndListener = new CiplContainer.CiplSessionItem.FilePlaybackEndListener()
	{
		// The file playing to its end before a thumbnail arrived ends the job through the time-out
		// path.
		@Override
		public void onThumbPlaybackEnd()
		{
			Log.i(TAG, "onThumbPlaybackEnd!!!!!!!");
			mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
		}
	};

	private int updataCnt = 0;
	/**
	 * Reset button of the last built parental controls page; the result-dialog cancel handler
	 * clicks it to reopen the reset dialog.
	 */
	private LinearLayout mBtnResetPSW = null;
    /**
     * One Toast reused by showtoastShort, so quick calls replace the text instead of queueing
     * several toasts.
     */
    private Toast mToast = null;

    /**
     * Handles screen, background, exit, play and phone-state broadcasts registered in onCreate.
     */
    BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive action:" + action + " intent:" + intent.toURI());
			if (action.equals(Intent.ACTION_SCREEN_ON) ||
					action.equals("com.soldalio.resumefrombackground")){
                // Returning to the foreground tells the tuner side the TV is on and powers a USB
                // tuner back up.
                if (CustomerConfig.USBTuner())
                {
                    notifyDTVOn();
                    Bridge.getBridge().PowerOn();
                }
            }
			else if (action.equals(Intent.ACTION_SCREEN_OFF) ||
					action.equals("com.soldalio.enterbackground")){
				// Going to the background closes the living tuner unless background playback is
				// enabled, then powers a USB tuner off.
				if (mCiplContainer != null && !CustomerConfig.enableBackgroundPlayback()) mCiplContainer.closeLivingTuner("MainActivity-onReceive");

                if (CustomerConfig.USBTuner())
                {
                    notifyDTVOff();
                    Bridge.getBridge().PowerOff();
                }
			}
			else if (action.equals("com.soldalio.exitapp")){
				Log.i(TAG, "receive BROADACTION_EXIT, context:" + context);
				exitApp();
			}
			else if (action.equals("com.soldalio.playcurrentservice")){
				Log.i(TAG, "receive BROADACTION_PLAYCURRENTSERVICE, context:" + context);
				playCurrentChannel();
            }
			else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
			{
				//telephony
				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// The call state is read from TelephonyManager, not from the broadcast; the number
				// extra is used only in logs.
				TelephonyManager telManager = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
				int state = telManager.getCallState();

				Log.i(TAG, "receive TelephonyManager.ACTION_PHONE_STATE_CHANGED, state: "
                    + state + ", phoneNumber: " + phoneNumber);

				switch( state ){
				case TelephonyManager.CALL_STATE_IDLE :
					Log.i(TAG, "CALL_STATE_IDLE --- " + phoneNumber);
					// The saved mute value is restored only if this receiver muted for the ring
					// and a session exists; mInMute is cleared in any case.
					if( mInMute && mCiplSession != null )
					{
						mCiplSession.setValue("mute", mMuteBeforeRing);
					}

					mInMute = false ;
					break ;
				case TelephonyManager.CALL_STATE_OFFHOOK :
					Log.i(TAG, "CALL_STATE_OFFHOOK --- " + phoneNumber);
					break ;
				case TelephonyManager.CALL_STATE_RINGING :
					Log.i(TAG, "CALL_STATE_RINGING --- " + phoneNumber);
					// Only the first RINGING while not muted saves the current mute value and
					// mutes; later RINGING broadcasts leave the saved value alone.
					if( !mInMute )
					{
						// With no session there is nothing to mute.
						if( mCiplSession != null )
						{
							mMuteBeforeRing = mCiplSession.getValue("mute");
							mCiplSession.setValue("mute", 1);
						}
					}

					mInMute = true ;
					break ;
				}
			}
			else if (action.equals("com.soldalio.action.TURN_OFF_TV"))
			{
				Log.i(TAG, "receive BROADACTION_TURN_OFF_TV, context:" + context);
				exitApp();
			}
		}
	};

	/**
	 * Result dialog of the last password step; while non-null, showDetails shows no new parental
	 * dialog, and its cancel handler clears it and redraws the tab.
	 */
	private AlertDialog mDlgMsg = null;
	/**
	 * Billing connection callbacks; a good connection posts message 16 to check the purchase, and
	 * each failure shows the billing error window.
	 */
	CiIABFunc2.IABNotifyListener mOnIabListener = new CiIABFunc2.IABNotifyListener()
	{
		@Override
		public void onServiceConnected(boolean status)
		{
			if (status)
			{
				mHandler.sendEmptyMessageDelayed(16, 0);
			}
			else
			{
				CiIABFunc2.getInstance().showIabErrorWindow(CiIABFunc2.IAB_ERROR_SUBSCRIPTION_UNSUPPORT);
				DataContainer.isFuncRestrict().booleanValue();
			}
		}

		@Override
		public void onServiceDisconnect()
		{

		}

		@Override
		public void onServiceConnectError(int errorCode)
		{
			CiIABFunc2.getInstance().showIabErrorWindow(errorCode);
			DataContainer.isFuncRestrict().booleanValue();
		}

		@Override
		public void onQuerySkuFailed(int i_errorCode)
		{
			CiIABFunc2.getInstance().showIabErrorWindow(i_errorCode);
			DataContainer.isFuncRestrict().booleanValue();
		}
	};

	/**
	 * Subscription view, inflated once and re-added to the details pane on every visit.
	 */
	private View mSubscribeInfoView = null;
	/**
	 * 图片切换时的动画偏移量
	 */
	private int mOffset = 0;
	/**
	 * 切换一页时指针移动的距离
	 */
	private int mRollOnePageOffset = 0;
	/**
	 * 当前选中的页卡
	 */
	private int mCurrentSelectedIndex = 0;
	/**
	 * Manual-scan spinners and their adapters, built once in showDetail_scan; the frequency
	 * spinner gets its adapter only through mSpBWItemSelectedListener.
	 */
	Spinner mSpFreq = null;
	Spinner mSpBW = null;
	Spinner mSpFrontend = null;
	/**
	 * Region-scan and manual-scan tab labels; the index in this list is the pager page each one
	 * selects.
	 */
	final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();
	ArrayAdapter<String> mAdapterBW = null;
	ArrayAdapter<String> mAdapterFreq6MHz = null;
	ArrayAdapter<String> mAdapterFreq7MHz = null;
	ArrayAdapter<String> mAdapterFreq8MHz = null;

	public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Log.i(TAG, "onPageSelected --- arg0: " + arg0);
			Animation animation = null;
			// Trace: going from page 1 to 0 slides the cursor from mRollOnePageOffset back to 0;
			// case 0 then continues into case 1, whose test on index 0 fails, so that animation
			// stands. Going 0 to 1 slides from 0 to mRollOnePageOffset; reselecting the same page
			// leaves the animation null.
			switch (arg0) {
				case 0:
					if (mCurrentSelectedIndex == 1) {
						animation = new TranslateAnimation(mRollOnePageOffset, 0, 0, 0);
					}
					// falls through
				case 1:
					if (mCurrentSelectedIndex == 0) {
						animation = new TranslateAnimation(0, mRollOnePageOffset, 0, 0);
					}
					break;
			}

			mCurrentSelectedIndex = arg0;

			if( null != animation )
			  {
				// Fill-after keeps the cursor drawn at the end position, since a view animation
				// does not move the view itself.
				animation.setFillAfter(true);
				animation.setDuration(300);
				mCursorImageView.startAnimation(animation);
			  }
		}

	};

	/**
	 * Registers this activity for five callbacks on the default session; onResume registers the
	 * playback and program listeners again and onPause clears those two, while the server and
	 * channel-info listeners stay set.
	 */
	private void initCiplEngine()
	{
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setServerInfoListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setCheckChannelInfoExistsListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setUploadChannelInfoListener(this);
	}

    /**
     * Starts the command receiver only when Wi-Fi is on and has an address; returns whether it
     * started.
     */
    private boolean openCMDReceiver() {
	    WifiManager wifiManager = (WifiManager)(this.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
	    if(!wifiManager.isWifiEnabled())
	        return false;

        Log.i(TAG, "wifi enabled!");

	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo == null)
            return false;

        int nIPAddress = wifiInfo.getIpAddress();
        // getIpAddress holds the first octet in the lowest byte, so shifting by 0, 8, 16 and 24
        // and masking each byte prints the octets in their usual order.
        String ip = "" + (nIPAddress & 0xff) + "." + ((nIPAddress>>8) & 0xff) + "." + ((nIPAddress>>16) & 0xff)
                + "." + ((nIPAddress>>24) & 0xff);

        if(ip.isEmpty() || ip.equalsIgnoreCase("0.0.0.0"))
            return false;

        Log.i(TAG, "ip: " + ip);

        mCmdRecThread = new CmdRecThread(this);
        mCmdRecThread.startThread();

	    return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A second instance that is not the task root finishes at once, leaving the first one in
		// charge.
		if (!this.isTaskRoot()) {
			finish();
			return;
		}

		// A device status of 0x7FFF ends start-up here; the log line marks it as a tuner auto
		// reset.
		if (Bridge.getBridge().CheckDevice(null) == 0x7FFF) {
			Log.i(TAG, "tuner auto reset");
			finish();
			return;
		}

		/* Copy config file */
		String sConfigFilePath = DataContainer.getConfigFileDir(this);
		// A failed copy of the player config is printed and start-up continues.
		try {
			DataContainer.copyRawFile(this, "avplayer", sConfigFilePath + "avplayer.cfg");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
		// Launch extras: the direct-resume flag is kept for the first channel-list init, and
		// factory-test parameters are passed to CustomerConfig before anything reads them.
		mIsResumePlaybackDirectly = getIntent().getBooleanExtra("isResumePlaybackDirectly", false);
		Log.i(TAG, "[onResume] mIsResumePlaybackDirectly is " + mIsResumePlaybackDirectly);
		boolean isFactoryTest = intent.getBooleanExtra("isFactoryTest", false);
		Log.i(TAG, "isFactoryTest is " + isFactoryTest);
		if(isFactoryTest)
		{
		        String startFreq = intent.getStringExtra("startFreq");
		        String endFreq = intent.getStringExtra("endFreq");
		        String bw = intent.getStringExtra("bw");
		        String duration = intent.getStringExtra("duration");
		        CustomerConfig.setFactoryTestingModeData(startFreq, endFreq, bw, duration);
		}
		
		if (CustomerConfig.CarMode()) {
			// The theme must be set before setContentView to apply to the inflated layout.
			setTheme(R.style.ThemeNoDiplay);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature has to come before setContentView, which is why the window setup
		// sits here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Opens the recordings database used by the gallery and thumbnail code.
		mDataContainer.openRecoredFileDB();

		Log.i(TAG, "android.os.Build.VERSION.SDK_INT = "
				+ Build.VERSION.SDK_INT);

		Log.i(TAG, "android.os.Build.VERSION.RELEASE = "
				+ Build.VERSION.RELEASE);

        Log.i(TAG, "package version: " + ComUtility.getPackageVersion(this));

		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		Log.i(TAG, "screen size: " + outSize.x + " x " + outSize.y);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i(TAG, "screen density: " + dm.density
				+ ", densityDpi: " + dm.densityDpi);

		// Listeners are registered before checkVersionInfo so its server answer can reach
		// onApkInfoUpdate.
		initCiplEngine();

		mCiplContainer.checkVersionInfo(CiplContainer.mDefSessionStr);

		/* Power on usb tuner */
		if(CustomerConfig.USBTuner())
			Bridge.getBridge().PowerOn();

		// The device is checked again after power-on; the 0x7FFF status calls finish, but onCreate
		// goes on to build the UI and register the receiver.
		int ret = Bridge.getBridge().CheckDevice(null);
		Log.i(TAG, "Device Status: " + ret);
		if (ret == 0x7FFF) {
			Log.i(TAG, "Finish current Activity");
			finish();
		}

		initUI();

		// 接收器注册
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		iFilter.addAction("com.soldalio.exitapp");
		iFilter.addAction("com.soldalio.enterbackground");
		iFilter.addAction("com.soldalio.resumefrombackground");
		iFilter.addAction("com.soldalio.playcurrentservice");
		iFilter.addAction("android.intent.action.PHONE_STATE");
		iFilter.addAction("com.soldalio.action.TURN_OFF_TV");
		// Registered for the life of the activity; mIsRegisterReceiver lets onDestroy unregister
		// it only when this line was reached.
		registerReceiver(mBReceiver, iFilter);
		mIsRegisterReceiver = true;
		
		// copy font to local file path
		com.soldalio.dtv.player.common.copyAssetsFont(this.getFilesDir().getAbsolutePath(),
				this.getAssets());
		// Verification starts here only when permissions are already granted; otherwise onResume
		// opens the permission screen and onActivityResult with code 1 starts it.
		if(PermissionManagerActivity.checkPermissions(this)){
			initVerficationManager();
		}
		if(CustomerConfig.isGoogleIABEnabled()){
			// With billing enabled, functions start restricted; IAB_checkStatus lifts the
			// restriction once a purchase is found.
			CiIABFunc2.getInstance().setFuncRestrict(true);
		}

		notifyDTVOn();

		Log.d(TAG, "=========================after onCreate!");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "=========================onDestroy!");

		if(mIsRegisterReceiver)
			unregisterReceiver(mBReceiver);
		stopChannelInfoUpload();

		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "+++++++++++++++++++++++++onResume, mInOtherActivityFormCreate:"
				+ mInOtherActivityFormCreate);
		Log.i(TAG, "Locale.getDefault: " + Locale.getDefault().toString());

		// Local mode is reread on each resume, since the application may change it while this
		// activity is away.
		mLocalMode = ((SysApplication)getApplication()).localMode();

		if(CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()){
			boolean isTunerReady = false;

			if(CustomerConfig.USBTuner()){
				UsbManager usbManager = (UsbManager) this.getApplicationContext().getSystemService(Context.USB_SERVICE);
				Log.i(TAG, "search usb devices");
				int index = 0;
				for(UsbDevice device : usbManager.getDeviceList().values())
				{
					index++;
					Log.i(TAG, String.format("device_%d --- vid: %#x(%d), pid: %#x(%d)", index, device.getVendorId(), device.getVendorId(), device.getProductId(), device.getProductId()));

		        }
				Log.i(TAG, String.format("found %d usb device.", index));
				// CheckDevice returning 0 with the USB manager marks the USB tuner ready.
				if(Bridge.getBridge().CheckDevice((UsbManager) this.getApplicationContext().getSystemService(Context.USB_SERVICE)) == 0)
					isTunerReady = true;
			}

			if(CustomerConfig.WifiTuner())
			{
				// With both tuner kinds configured, the Wi-Fi result replaces the USB one.
				isTunerReady = ((SysApplication)getApplication()).checkWiFiTunerReady();
			}

			// Without a tuner and outside local mode, the insert-tuner screen opens and the rest
			// of onResume is skipped; a ready tuner turns local mode off.
			if(!isTunerReady){
				if(!mLocalMode){
					startInsertTunerActivity();
					return;
				}
			}else{
				mLocalMode = false;
				((SysApplication)getApplication()).setLocalMode(false);
			}
		}

		mIsActivityRun = true;
		// Listeners are set again on each resume because onPause cleared them.
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);

		// 已经处于后台，或在其它Activity中被调用，不重复去初始化设备
		if (!mInOtherActivityFormCreate && !mLocalMode) {
			// On the first pass a tuner index is chosen and the init activity started; a negative
			// index starts nothing.
			if (!DataContainer.mHasOpenSDKDevices) {

			    int decideTunerIndex = common.decideTunerIndex(mCiplSession, mCiplContainer, this);
	            if (decideTunerIndex >= 0) {
	                common.startTunerInitActivity(this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, decideTunerIndex);
	            }
	        }
			else
			{
				Log.i(TAG, "[onResume] mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0)");
				// 2: init the channel list
				mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST,0);

				// Factory testing mode always goes to the scan screen below; car mode also does so
				// when the channel list is empty or missing.
				boolean bNeedManualScanIfZeroChannel = CustomerConfig.enableFactoryTestingMode();

				if(mIsFirstRun && CustomerConfig.CarMode()) {
					mIsFirstRun = false;
					//检测频道列表中频道的数量，如果有频道则播放节目。
					ArrayList<DataContainer.ChannelInfo> channelList =
							mDataContainer.loadDataPctv(104);
					if(channelList!=null) {
						int nServiceCount = channelList.size();
						Log.i(TAG,"nServiceCount is " + nServiceCount);
						if(nServiceCount > 0) {
							if(mIsAutoPlay) {
								playCurrentChannel();
								mIsAutoPlay = false;
							}
						} else {
							bNeedManualScanIfZeroChannel = true;
						}
					} else {
						bNeedManualScanIfZeroChannel = true;
					}
				}
				// Opening the scan screen returns at once, skipping the UI updates that follow.
				if(bNeedManualScanIfZeroChannel) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(this, ChannelScanActivity.class);
					this.startActivity(intent);
					Log.i(TAG,"startActivity --- ChannelScanActivity");
					return;
				} 
			}
		}

		// Local mode may hide tabs and move mCurrentId, so it runs before the parental tab check
		// and the subscription redraw.
		updateLocalModeUiState();
		if(mCurrentPage==PAGE_SETTING) {
			// tuner type 2 enables parental control
		    boolean parental = !CustomerConfig.disableParental() && ( CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ISDBT );
			showParentalCtrl(parental);
		}
		// The permission screen opens on every resume while permissions are missing.
		if(!PermissionManagerActivity.checkPermissions(this)){
			showPermissionManagerActivity();
		}
		if(!mIsSplashWndShown){
				mIsSplashWndShown = true;
				showSplashWindow();
		}
		// The subscription tab is redrawn on each resume, so it shows the latest purchase query
		// result.
		if(mCurrentId == R.id.tab_subscribe) {
			showDetails(mCurrentId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "+++++++++++++++++++++++++onPause, mInOtherActivityFormCreate:"
				+ mInOtherActivityFormCreate);

		mIsActivityRun = false;

		// Playback and program callbacks stop while paused; onResume sets them again.
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);

		stopRecordLoaderWait();

		// Leaving the screen stops thumbnail work, pauses the living tuner and drops any pending
		// channel refresh.
		mCiplContainer.pauseLivingTuner("MainActivity-onPause");
		if(mHandler != null){
			// PMSG_UPDATE_CHANNEL_LIST: refresh the channel ids
			if(mHandler.hasMessages(PMSG_UPDATE_CHANNEL_LIST)){
				mHandler.removeMessages(PMSG_UPDATE_CHANNEL_LIST);
			}
		}

		// The flag set when the welcome screen was opened only needs to skip one resume, so it is
		// cleared here.
		if (mInOtherActivityFormCreate) {
			mInOtherActivityFormCreate = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult--- requestCode: " + requestCode
				+ ", resultCode: " + resultCode);
		if (requestCode == REQUEST_CODE_SCAN) { // ManualScan Callback
			// A finished scan first stops any upload still running from an earlier scan.
			stopChannelInfoUpload();

			if (data != null) {
				// A missing count reads as -1; only a positive count shows the channel page and
				// uploads channel data.
				int scanChannelCount = data.getIntExtra("scan_channel_count",
						-1);
				Log.i(TAG, "scan_channel_count: " + scanChannelCount);
				if (scanChannelCount > 0) {
					mCurrentPage = PAGE_LIVE_TV;
					showCurPage(mCurrentPage);
					// 上传频道表
					uploadChannelData();
				}
			}
		}
		// Code 1 is the permission screen; verification starts once it returns.
		if (requestCode == 1){
			initVerficationManager();
		}
		// Code 2 is the billing activity started in IAB_checkStatus.
		if (requestCode == 2){
			DataContainer.isFuncRestrict().booleanValue();
		}
	}

	// Stops the channel info check and upload threads
	private void stopChannelInfoUpload() {
		// The flag is checked by the upload worker after each file, and the results are cleared so
		// no stale answer is read later.
		mStopChannelInfoUpload = true;
		mCheckChannelInfoResult = "";
		mUploadChannelInfoResult = "";

		if (mCheckChannelInfoThread != null) {
			if (mCheckChannelInfoThread.isAlive()) {
				// Interrupting the sleeper ends its sleep, which lets the worker's join return;
				// each join waits at most 1 s.
				mCheckChannelInfoThread.interrupt();
				try {
					mCheckChannelInfoThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mCheckChannelInfoThread = null;
		}

		if (mUploadChannelInfoThread != null) {
			if (mUploadChannelInfoThread.isAlive()) {
				mUploadChannelInfoThread.interrupt();
				try {
					mUploadChannelInfoThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mUploadChannelInfoThread = null;
		}
	}

	public View.OnClickListener doManualScanBtnlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The spinners' selected texts are passed as strings to the scan screen, whose result
			// returns with REQUEST_CODE_SCAN.
			String frequency = mSpFreq.getSelectedItem().toString();
			String bandWidth = mSpBW.getSelectedItem().toString();
			String frontend = mSpFrontend.getSelectedItem().toString();
			Log.i(TAG, "manual scan --- freq: " + frequency + ", bw: "
					+ bandWidth + ", frontend: " + frontend);

			Intent intent = new Intent();

			intent.putExtra("isManualScan", true);
			intent.putExtra("frequency", frequency);
			intent.putExtra("bandWidth", bandWidth);
			intent.putExtra("frontend", frontend);

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

			intent.setClass(MainActivity.this, ChannelScanActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		}
	};

	public AdapterView.OnItemSelectedListener mSpBWItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Swaps the frequency list to match the bandwidth text; e.g. "7" installs
			// mAdapterFreq7MHz, whose first entry is "177", and any other text leaves the list
			// unchanged.
			String bw = mAdapterBW.getItem(position);
			Log.i(TAG, "[SpBW] selected item: " + bw);
			if (bw.equalsIgnoreCase("6"))
				mSpFreq.setAdapter(mAdapterFreq6MHz);
			else if (bw.equalsIgnoreCase("7"))
				mSpFreq.setAdapter(mAdapterFreq7MHz);
			else if (bw.equalsIgnoreCase("8"))
				mSpFreq.setAdapter(mAdapterFreq8MHz);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.i(TAG, "[SpBW] onNothingSelected");
		}
	};

	/**
	 * Tap on a gallery item opens the recording, guarded against double starts for 500 ms like the
	 * grid click above.
	 */
	GalleryListAdapter.GridItemMaskClick mGridItemMaskClickListener = new GalleryListAdapter.GridItemMaskClick() {
		@Override
		public void onGridItemMaskClick(DataContainer.RecordFileInfo file) {
			if (file == null) {
				return;
			}
			if(mWillStartPlay) {
				return;
			}
			mWillStartPlay = true;

			stopRecordLoaderWait();
			Log.i(TAG, "contents2 :" + file.filePath);
			Intent intent = new Intent();

			intent.putExtra("isLive", false);
			intent.putExtra("file_path", file.filePath);

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

			intent.setClass(MainActivity.this, PlaybackActivity.class);
			startActivity(intent);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWillStartPlay = false;
				}
			},500);
		}
	};

	/**
	 * Long press toggles editor mode; a null item at the position does nothing.
	 */
	GalleryListAdapter.GridItemLongClick mGridItemLongClickListener = new GalleryListAdapter.GridItemLongClick() {
		@Override
		public void onGridItemLongClick(AdapterView<?> parent, int position) {
			DataContainer.RecordFileInfo file = (DataContainer.RecordFileInfo) parent
					.getItemAtPosition(position);
			if (file == null) {
				return;
			}

			enableGalleryEditorMode(!mIsGridEditorEnabled);
		}
	};

	/**
	 * Keeps the editor bar in step with the selection: select-all checked only when every item is,
	 * info shown for exactly one item, delete for one or more; e.g. 2 of 5 checked shows delete
	 * only, with the box unchecked.
	 */
	GalleryListAdapter.GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = new GalleryListAdapter.GridItemCheckBoxChangedListener() {
		@Override
		public void onGridItemCheckBoxChanged(CompoundButton buttonView,
				boolean isChecked) {
			int checkedCount = mGalleryListAdapter.getCheckedItemCount();
			int allItemCount = mGalleryListAdapter.getItemCount();
			Log.i(TAG, "All Item: " + allItemCount + ", checked: "
					+ checkedCount);

			if (mCbSelectAll != null) {
				// setChecked is called only when the state differs; select-all reacts to clicks,
				// not to checked changes, so setting it here does not select or clear items.
				boolean boxChecked = mCbSelectAll.isChecked();
				if (checkedCount == allItemCount) {
					if (!boxChecked) {
						mCbSelectAll.setChecked(true);
					}
				} else {
					if (boxChecked) {
						mCbSelectAll.setChecked(false);
					}
				}
			}

			if (mGalleryEditorInfoBtn != null) {
				if (checkedCount == 1)
					mGalleryEditorInfoBtn.setVisibility(View.VISIBLE);
				else
					mGalleryEditorInfoBtn.setVisibility(View.GONE);
			}

			if (mGalleryEditorDeleteBtn != null) {
				if (checkedCount == 0)
					mGalleryEditorDeleteBtn.setVisibility(View.GONE);
				else
					mGalleryEditorDeleteBtn.setVisibility(View.VISIBLE);
			}

			if (mTvSelectInfo != null) {
				String selectedStr = String.format(
						DataContainer.getResString(MainActivity.this, R.string.str_files_selected)
						, checkedCount);
				
				mTvSelectInfo.setText(selectedStr);
			}
		}
	};

	private RelativeLayout mGalleryEditorRelLayout = null;

	private View.OnClickListener mGalleryEditorBarCheckBoxClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCbSelectAll == null)
				return;

			// The checkbox has already toggled when onClick runs, so its new state decides between
			// selecting and clearing all items.
			boolean checked = mCbSelectAll.isChecked();
			if (mGalleryListAdapter != null) {
				if (checked)
					mGalleryListAdapter.selectAllItem();
				else
					mGalleryListAdapter.unSelectAllItem();
			}

			return;
		}
	};

	private View.OnClickListener mGalleryEditorBarClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Info applies to the first checked item, which the checkbox listener ensures is the
			// only one while the button is shown.
			case R.id.ib_info: {
				DataContainer.RecordFileInfo fileInfo = mGalleryListAdapter
						.getFirstCheckedItemInfo();
				if (fileInfo != null)
					showFileInfoDialog(fileInfo);

				break;
			}
			case R.id.ib_delete: {
				if (mGalleryListAdapter != null) {
					ArrayList<DataContainer.RecordFileInfo> selectedItems = new ArrayList<DataContainer.RecordFileInfo>();
					mGalleryListAdapter.getCheckedItems(selectedItems);
					showDeleFilesDialog(selectedItems);
				}
				break;
			}
			}

			return;
		}
	};

	AlertDialog mFileInfoDialog = null;

	private AbsListView.OnScrollListener mGridListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only logs the scroll position; the work happens in onScrollStateChanged.
			GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
			Log.i(TAG, "GalleryListAdapter --- onScroll, firstVisibleItem:"
					+ firstVisibleItem + "     visibleItemCount :"
					+ visibleItemCount + "     totalItemCount:" + totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			GalleryListAdapter adapter = (GalleryListAdapter) view.getAdapter();
			Log.i(TAG, "GalleryListAdapter --- onScrollStateChanged :"
					+ scrollState);
			// Reaching idle lets the adapter handle the items now visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				adapter.scrollIdle(view);
			}
		}
	};

    @Override
    public void onCheckChannelInfoExistsDone(String result) {
        // Stores the answer and interrupts the waiting sleeper so checkChannelInfoExists reads it
        // at once instead of after the full wait.
        mCheckChannelInfoResult = result;
        if (mCheckChannelInfoThread != null && mCheckChannelInfoThread.isAlive()) {
            mCheckChannelInfoThread.interrupt();
        }
    }

    @Override
    public void onUploadChannelInfoDone(String result) {
        // Same pattern as the check callback: the answer is stored, then the sleeper is
        // interrupted to end the wait.
        mUploadChannelInfoResult = result;
        if (mUploadChannelInfoThread != null && mUploadChannelInfoThread.isAlive()) {
            mUploadChannelInfoThread.interrupt();
        }
    }

    /**
     * Runs on the upload worker: sends the query, then blocks until the callback interrupts the
     * sleeper or 10 s pass.
     */
    private boolean checkChannelInfoExists() {
        // Without a manager the data counts as present, so the caller uploads nothing.
        if (mCiplMgr == null)
            return true;
        mCiplMgr.isChannelInfoUploaded("",
                mChannelInfoParameters);
        // Waits for the result callback, which interrupts this thread.
        mCheckChannelInfoThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        });
        mCheckChannelInfoThread.start();
        try {
            // The sleeper sleeps 10 s, so this 20 s join returns after at most about 10 s, or
            // earlier when the callback interrupts it.
            mCheckChannelInfoThread.join(20000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCheckChannelInfoThread = null;
        Log.i(TAG, "check channel info exist: " + mCheckChannelInfoResult);
        String check_result = mCheckChannelInfoResult;
        mCheckChannelInfoResult = "";
        // Only "false" leads to an upload; "true" and any other text, including the empty string
        // after a time-out, count as present.
        if (check_result.equals("true")) {
            return true;
        } else if (check_result.equals("false")) {
            return false;
        }
        return true;
    }

    /**
     * Sends the upload and blocks for up to 20 s until the callback interrupts the sleeper; only
     * the answer "0" counts as success.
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
     * Zips the EPG cache and, on a worker thread, checks each zip against the server and uploads
     * the ones it lacks, one at a time.
     */
    private void uploadChannelData() {
        // Cleared at start so a stop requested for an earlier upload does not end this one.
        mStopChannelInfoUpload = false;
        new Thread(new Runnable() {
            public void run() {
                String cdn_tmpdir = mDataContainer.getTVCachePath();
                CiplContainer.getTunerType();
                // The map is keyed by MD5, one zip file per key; no files, or no manager, ends the
                // worker without requests.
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
                    // The key set is turned into an array on each pass; its order is fixed while
                    // the loop runs.
                    String md5_str = (String) file_md5_list.toArray()[i];
                    File zip_file = file_list.get(md5_str);
                    // The frequency is the file name without ".zip"; a file named "0.zip" is sent
                    // as frequency "1".
                    String frequency = zip_file.getName().replace(".zip", "");
                    if (frequency.equals("0"))
                        frequency = "1";
                    // The check sends an empty file path and only the content MD5.
                    mChannelInfoParameters
                            = String.format(
                            "file=%s;frequency=%s;standard=%s;" +
                                    "md5=%s;", "", frequency,
                            "dtmb", md5_str);
                    if (checkChannelInfoExists() == false) {
                        String zipMd5Str = FileMD5Utility.getFileMD5(zip_file);
                        // The upload adds the zip's path and the zip file's own MD5 to the same
                        // fields.
                        mChannelInfoParameters
                                = String.format(
                                "file=%s;frequency=%s;standard=%s;" +
                                        "md5=%s;" +
                                        "md5_zip=%s", zip_file.getAbsolutePath(),
                                frequency, "dtmb", md5_str, zipMd5Str);
                        uploadChannelInfo();
                    }
                    // The stop flag is read after each file, so a stop takes effect between files,
                    // not in the middle of one.
                    if (mStopChannelInfoUpload)
                        return;
                }
            }
        }).start();
    }

    /**
     * Public entry for a detached tuner: clears the tuner cache, marks a USB bridge detached and,
     * unless in the background, asks for the tuner again.
     */
    public void HandleTunerDetach() {
        ClearCache();
        // The non-short-circuit operator evaluates both config calls; the result is the same as
        // with ||.
        if (CustomerConfig.USBTuner() | CustomerConfig.WifiTuner()) {
            if (CustomerConfig.USBTuner() && Bridge.getBridge().IsAttached()) {
                Bridge.getBridge().SetDetach();
            }
            if (!mEnterBackground) {
                startInsertTunerActivity();
            }
        }
    }

    /**
     * Stores the scan, rewrites the channel table, closes the living and thumbnail sessions and
     * the recordings database, so the next init starts from the stored state.
     */
    public void ClearCache() {
        if (mGTNSession != null) {
            try {
                // Purges queued thumbnail messages 7 to 12 before closing the thumbnail source.
                for (int i = PMSG_TN_OPENSOURCE;
                     i <= PMSG_TN_TIME_OUT; i++) {
                    if (mHandler.hasMessages(i)) {
                        mHandler.removeMessages(i);
                    }
                }
                closeGTNSession();
            } catch (Exception e) {

            } finally {
                // The thumbnail session is destroyed and its field cleared even when closing it
                // threw.
                try {
                    mCiplContainer.destoryGTNSession();
                    mGTNSession = null;
                } catch (Exception e) {

                }
            }
        }
        if (mCiplSession != null) {
            // Only after devices were opened is the scan stored; the flag is cleared first so the
            // next channel-list init restores the channels again.
            if (DataContainer.mHasOpenSDKDevices) {
                DataContainer.mHasOpenSDKDevices = false;
                mCiplSession.setCachePath(mDataContainer
                        .getTVCachePath());
                CiplError err = mCiplSession.storeScan();
                // On a successful store the ids are refreshed and the table rewritten in the
                // current list order; on failure the table is left as it is.
                if (CiplError.CI_SOK == err
                        && mDataContainer != null) {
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
            mCiplContainer.pauseLivingTuner("MainActivity-ClearCache");
            mCiplSession.closeSource();
        }
        DataContainer.closeRecordFileDB();
    }

    /**
     * Looks up the tab bar, setting tabs and lists once and attaches their listeners; views
     * missing from the layout are skipped by the null checks.
     */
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
        // No dividers, and rows let their children take focus, so D-pad can reach the items inside
        // each gallery row.
        mLVGalleryFileList.setDividerHeight(0);
        mLVGalleryFileList.setItemsCanFocus(true);

        if (null != mSortChannels) {
            mSortChannels.setOnClickListener(sortChannelsListener);
        }

        if (null != mScanChannels) {
            mScanChannels.setOnClickListener(scanChannelsListener);
        }

        if (null != mParentalCtrl) {
            mParentalCtrl.setOnClickListener(parentalCtrlListener);
        }

        // A hidden favorite tab still gets its listener; only its visibility changes.
        if (null != mMyFavorite) {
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

        // With the gallery disabled, the record tab gets weight 0 and no right margin, so it takes
        // no share of the bar's spare width.
        if (CustomerConfig.disableGallery()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    mRecordBtnLayout.getLayoutParams();
            params.weight = 0;
            params.rightMargin = 0;
            mRecordBtnLayout.setLayoutParams(params);
        }
    }

    /**
     * Clears every tab's activated state so showDetails can mark just the one it draws.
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
     * Returns the first tab in SETTINGTAB_LIST order whose visibility is VISIBLE, or 0 when none
     * is.
     */
    private int findFirstVisableSettingTabViewId() {
        for (int i = 0; i < SETTINGTAB_LIST.length; i++) {
            int id = SETTINGTAB_LIST[i];
            View v = findViewById(id);
            if (View.VISIBLE == v.getVisibility()) {
                Log.i(TAG, "first visable setting tab is " + getResources().getResourceEntryName(SETTINGTAB_LIST[i]));
                return SETTINGTAB_LIST[i];
            }
        }
        return 0;
    }

    /**
     * Inflates the favorite page on each visit and reuses the adapter, refilled with the current
     * channel list.
     */
    private void showFavoritePage() {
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
            // Saved display flag 0 checks show-all; any other value checks show-favorites.
            final int type = DataContainer.getFavoritePageDisplayFlag(this);
            if (type == 0) {
                radioGroup.check(R.id.radio_show_all);
            } else {
                radioGroup.check(R.id.radio_show_favorite);
            }

            // The radio choice switches the adapter between all channels (true) and favorites only
            // (false).
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if (id == R.id.radio_show_all) {
                        mFavoriteChannelAdapter.setShowingFlag(true);
                    } else if (id == R.id.radio_show_favorite) {
                        mFavoriteChannelAdapter.setShowingFlag(false);
                    }
                }
            });
        }
    }

	// =====================================================
	// class def
	public enum PASSWORD_ERROR {
		PASSWORD_OK,
		PASSWORD_WRONG,
		PASSWORD_NOT_CONFIRM,
		PASSWORD_EMPTY,
		PASSWORD_BLOCKED
	}

	/**
	 * Clears the details pane and all tab highlights, then builds the pane for id; each call
	 * inflates the page anew, except the scan and subscription views, which are cached and
	 * re-added.
	 */
	private void showDetails(int id) {
		if (mDetailsLayout != null)
			mDetailsLayout.removeAllViews();
		resetSettingTabStatus();
		switch (id) {
		case R.id.tab_favorite:
			mMyFavorite.setActivated(true);
			showFavoritePage();
			break;
		case R.id.tab_scan:
			mScanChannels.setActivated(true);
			showDetail_scan();
			break;

		case R.id.tab_parental: {
			mParentalCtrl.setActivated(true);
			String passwd = ParentalSetting.getInstance().getPassword(this);

			// While a result dialog is set, the parental tab stays empty and shows no new dialog;
			// canceling that dialog redraws the tab.
			if (mDlgMsg != null) break;
			// Parental flow: an empty stored password leads to the create dialog, otherwise
			// mNeedInputPassword chooses between the password dialog and the controls.
			mNeedCreatePassword = passwd.isEmpty();
			if (mNeedCreatePassword) {

				/** create parental control password. **/
				AlertDialog.Builder createPasswordBuilder = new AlertDialog.Builder(
						this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				createPasswordBuilder.setTitle(R.string.str_title_setup_parental_control_password);

				final View newLayout = getLayoutInflater().inflate(
						R.layout.setup_parental_ctrl_password, null);
				createPasswordBuilder.setView(newLayout)
						.setPositiveButton(R.string.str_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EditText newPassEdit = (EditText) newLayout.findViewById(R.id.editTextInputPassword);
										EditText confirmPassEdit = (EditText) newLayout.findViewById(R.id.editTextConfirmPassword);
										boolean success = false;
										PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
										String newpass = newPassEdit.getText().toString();
										String confirmpass = confirmPassEdit.getText().toString();
										// A new password is saved only when non-empty and equal to
										// its confirmation; success also skips the next password
										// prompt.
										if (!newpass.isEmpty()) {
											if (0 == newpass.compareTo(confirmpass)) {
												ParentalSetting.getInstance().setPassword(MainActivity.this, newpass);
												success = true;
												mNeedInputPassword = false;
											} else {
												error = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
												success = false;
											}
										} else {
											error = PASSWORD_ERROR.PASSWORD_EMPTY;
										}
										promptChangePasswordResult(success, error);
										// The click runs showDetails again; as a result dialog is
										// now set it only clears the pane, and canceling the
										// result dialog redraws the tab, showing the controls
										// after success or the create dialog after failure.
										mParentalCtrl.performClick();
									}
								});
				createPasswordBuilder.create().show();
			} /* need create password */
			else {
				if (mNeedInputPassword) {
					/** confirm parental control password. **/
					AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
							this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					confirmBuilder.setTitle(R.string.str_title_input_parental_control_password);

					final View newLayout = getLayoutInflater().inflate(
							R.layout.input_parental_ctrl_password, null);
					confirmBuilder.setView(newLayout)
							.setPositiveButton(R.string.str_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											boolean success = false;
											String currPass = ParentalSetting.getInstance().getPassword(MainActivity.this);
											EditText editText = (EditText) newLayout.findViewById(R.id.editTextInputPassword);
											PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
											String inputPass = editText.getText().toString();
											if (0 == inputPass.compareTo(currPass)) {
												success = true;
												mNeedInputPassword = false;
											} else {
												error = PASSWORD_ERROR.PASSWORD_BLOCKED;
											}
											// A match shows no result dialog, so the following
											// click opens the controls at once; a mismatch shows
											// an error, and the click is absorbed by the
											// result-dialog check.
											if (!success)
												promptChangePasswordResult(success, error);
											mParentalCtrl.performClick();
										}
									});
					confirmBuilder.create().show();
				} /* need input password */
				else {
					// Reset to true when the controls are shown, so the next visit asks for the
					// password again.
					mNeedInputPassword = true;
					View  newLayout = View.inflate(this,
                                                      R.layout.parental_ctrl, null);

					mCheckSex = (CheckBox) newLayout.findViewById(R.id.checkBoxSex);
					mCheckViolence = (CheckBox) newLayout.findViewById(R.id.checkBoxViolence);
					mCheckDrugs = (CheckBox) newLayout.findViewById(R.id.checkBoxDrugs);
                                        mCheckDrugs.requestFocus();

					final RadioButton radioAge0 = (RadioButton) newLayout
							.findViewById(R.id.radioAge0);
					final RadioButton radioAge10 = (RadioButton) newLayout
							.findViewById(R.id.radioAge10);
					final RadioButton radioAge12 = (RadioButton) newLayout
							.findViewById(R.id.radioAge12);
					final RadioButton radioAge14 = (RadioButton) newLayout
							.findViewById(R.id.radioAge14);
					final RadioButton radioAge16 = (RadioButton) newLayout
							.findViewById(R.id.radioAge16);
					final RadioButton radioAge18 = (RadioButton) newLayout
							.findViewById(R.id.radioAge18);
					mBtnResetPSW = (LinearLayout) newLayout.findViewById(R.id.reset_password_btn);

					mCheckSex.setOnCheckedChangeListener(doSexListener);
					mCheckViolence.setOnCheckedChangeListener(doViolenceListener);
					mCheckDrugs.setOnCheckedChangeListener(doDrugsListener);

					// All age buttons are cleared, then only the saved age is checked.
					radioAge0.setChecked(false);
					radioAge10.setChecked(false);
					radioAge12.setChecked(false);
					radioAge14.setChecked(false);
					radioAge16.setChecked(false);
					radioAge18.setChecked(false);

					mCheckDrugs.setChecked(ParentalSetting.getInstance().getBlockDrugs(this));
					mCheckViolence.setChecked(ParentalSetting.getInstance().getBlockViolence(this));
					mCheckSex.setChecked(ParentalSetting.getInstance().getBlockSex(this));

					// The saved age picks one button; any value other than 0, 10, 12, 14, 16 or 18
					// checks the 0 button.
					switch (ParentalSetting.getInstance().getAge(this)) {
					case 0:
						radioAge0.setChecked(true);
						break;
					case 10:
						radioAge10.setChecked(true);
						break;
					case 12:
						radioAge12.setChecked(true);
						break;
					case 14:
						radioAge14.setChecked(true);
						break;
					case 16:
						radioAge16.setChecked(true);
						break;
					case 18:
						radioAge18.setChecked(true);
						break;
					default:
						radioAge0.setChecked(true);
						break;
					}
					// Each age button clears the other five by hand, saves its age and applies the
					// settings to the session at once.
					radioAge0.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 0);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge10.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 10);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge12.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 12);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge14.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 14);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge16.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 16);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge18.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 18);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});

					mBtnResetPSW
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Marks the reset round, so canceling a failed result dialog
									// reopens this dialog.
									mInResetPSW = true;
									/** reset parental control password. **/
									AlertDialog.Builder resetBuilder = new AlertDialog.Builder(
											MainActivity.this,
											AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									resetBuilder
											.setTitle(R.string.str_title_reset_parental_control_password);

									final View resetLayout = getLayoutInflater()
											.inflate(
													R.layout.reset_parental_ctrl_password,
													null);
									resetBuilder
											.setView(resetLayout)
											.setPositiveButton(
													R.string.str_confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															boolean success = false;
															PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
															EditText editText = (EditText) resetLayout
																	.findViewById(R.id.editTextInputCurrentPassword);
															String strCurrent = editText
																	.getText()
																	.toString();
															// The current password must match before the new one
															// is checked; the new one must be non-empty and
															// equal to its confirmation.
															if (0 == strCurrent
																	.compareTo(ParentalSetting.getInstance().getPassword(MainActivity.this))) {
																success = true;
																editText = (EditText) resetLayout
																		.findViewById(R.id.editTextInputNewPassword);
																EditText confirmNewPassEdit = (EditText) resetLayout
																		.findViewById(R.id.editTextConfirmNewPassword);
																String newPass = editText
																		.getText()
																		.toString();
																String confirmNewPass = confirmNewPassEdit
																		.getText()
																		.toString();
																if (!newPass
																		.isEmpty()) {
																	if (0 == newPass
																			.compareTo(confirmNewPass)) {
																		success = true;
																		ParentalSetting
																				.getInstance()
																				.setPassword(
																						MainActivity.this,
																						newPass);
																	} else {
																		success = false;
																		error = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
																	}
																} else {
																	success = false;
																	error = PASSWORD_ERROR.PASSWORD_EMPTY;
																}
															} else {
																success = false;
																error = PASSWORD_ERROR.PASSWORD_WRONG;
															}
															promptChangePasswordResult(
																	success,
																	error);
															// The next click shows the controls without asking,
															// though the open result dialog delays that until it
															// is canceled.
															mNeedInputPassword = false;
															mParentalCtrl.performClick();
														}
													});
									resetBuilder.create().show();
								}
							});
					// The controls are wrapped in a RelativeLayout to center them horizontally in
					// the pane.
					RelativeLayout relativeLayout=new RelativeLayout(this);
					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					relativeLayout.addView(newLayout, params);
					mDetailsLayout.addView(relativeLayout);
				}
			}
			break;
		}
		case R.id.tab_sort:
			mSortChannels.setActivated(true);
			// Two sort pages: the drag list, where order is set by hand, or the radio page, where
			// LCN or name order is chosen.
			if (!CustomerConfig.UseNewSortChannelPage()) {
				mDraglistView = (DraggableListView) View.inflate(this,R.layout.sort_channel_list, null).findViewById(R.id.list);
				mDraglistView.setCacheColorHint(0);
				mDraglistView.setDivider(null);

				final RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				if (mChannelListAdapterSort == null) {
					mChannelListAdapterSort = new ChannelListAdapter(this,
							mDataContainer, R.layout.channels_item, 1);
				}

				ArrayList<DataContainer.ChannelInfo> chlist = mDataContainer.loadDataPctv(104);
				mChannelListAdapterSort.setChannelList(chlist);
				// -1 leaves no row marked until a long press selects one.
				mChannelListAdapterSort.setSelectItem(-1);
				mDraglistView.setAdapter(mChannelListAdapterSort);
				mDraglistView.setDropListener(onDrop);
				mDraglistView.setRemoveListener(onRemove);
				mDraglistView.setLongClickListener(onLongClick);
				mDraglistView.getAdapter();
				// The drag list takes no focus, in either key or touch mode.
				mDraglistView.setFocusable(false);
				mDraglistView.setFocusableInTouchMode(false);
				mDetailsLayout.addView(mDraglistView, layParams);
			} else {
				View newLayout = View.inflate(this,R.layout.sort_channel_list_ex, null);
				final RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				mDetailsLayout.addView(newLayout, layParams);

				String type = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
				final RadioButton radioSortByLCN = (RadioButton) newLayout.findViewById(R.id.radioSortByLCN);
				final RadioButton radioSortByName = (RadioButton) newLayout.findViewById(R.id.radioSortByName);

				// The radio matching the saved sort type is checked; an unknown type leaves both
				// unchecked.
				if (type.equalsIgnoreCase(CiplContainer.ST_LCN)) {
					radioSortByLCN.setChecked(true);
				} else if(type.equalsIgnoreCase(CiplContainer.ST_NAME)){
					radioSortByName.setChecked(true);
				}

				// Found through the activity, which works because the page was added to the pane
				// above.
				RadioGroup radioGroupSort = (RadioGroup)findViewById(R.id.radioGroupSort);
				if (radioGroupSort != null) {
					radioGroupSort.setOnCheckedChangeListener(
							new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									if (checkedId == R.id.radioSortByLCN) {
										Log.i(TAG, "selected: sort by lcn");
										mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_LCN);
									} else if(checkedId == R.id.radioSortByName) {
										Log.i(TAG, "selected: sort by name");
										mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_NAME);
									}
									// The table is dropped and the list reloaded so the session's
									// new order replaces the old one.
									mDataContainer.dropChDb();
									mDataContainer.updateDataPctv(104);
								}
							}
					);
				}
			}
			break;
		case R.id.tab_subscribe:
			mSubscribeInfo.setActivated(true);
			showSubscribeInfo();
			break;
		case R.id.tab_restore:
			mRestoreDefault.setActivated(true);
			View newLayout = View.inflate(this, R.layout.restore_default, null);

			mDetailsLayout.addView(newLayout);
				// The restore button on this page opens the confirmation dialog.
				RelativeLayout RestoreBtnLayout = (RelativeLayout) newLayout.findViewById(R.id.btn_restore_default_setting);
	                  RestoreBtnLayout.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                      showRestoreAlertDlg();
	                    }
	                  });
			break;
		case R.id.tab_device:
			// Tap count restarts at 0 on each visit to the device tab.
			mClickedCount = 0;
			mDeviceInfo.setActivated(true);
			View newDeviceInfoLayout = View.inflate(this,
                                                                    R.layout.device_info, null);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			relativeLayout.addView(newDeviceInfoLayout, params);
			mDetailsLayout.addView(relativeLayout);

			// Found through the activity, as the device layout is already in the pane; hidden when
			// restore has its own tab.
			RelativeLayout RestoreBtnLayout2 = (RelativeLayout) findViewById(R.id.btn_restore_default_setting);
	                RestoreBtnLayout2.setOnClickListener(new View.OnClickListener() {
	                      @Override
	                      public void onClick(View v) {
	                        showRestoreAlertDlg();
	                      }
	                    });
			RestoreBtnLayout2.requestFocus();
			if (CustomerConfig.ShowRestoreInTabPage())
				RestoreBtnLayout2.setVisibility(View.GONE);
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				TextView txtVersionNumber = (TextView) MainActivity.this.findViewById(R.id.text_version_Number);
				// five taps on the version number toggle debug mode
				txtVersionNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mClickedCount++;
						// Trace: taps one to four only count; the fifth flips the saved debug
						// mode, shows or hides the device-detail line, and resets the count to 0.
						if (mClickedCount >= 5) {
							boolean newMode = !mDataContainer.isDebugMode(MainActivity.this);
							mDataContainer.setDebugMode(MainActivity.this, newMode);
							if (newMode) {
								MainActivity.this.findViewById(R.id.debug_device_info).setVisibility(View.VISIBLE);
								Toast.makeText(MainActivity.this, "debug mode", Toast.LENGTH_LONG).show();
							} else {
								MainActivity.this.findViewById(R.id.debug_device_info).setVisibility(View.GONE);
								Toast.makeText(MainActivity.this, "common mode", Toast.LENGTH_LONG).show();
							}
							mClickedCount = 0;
						}
					}
				});
				((TextView)MainActivity.this.findViewById(R.id.tv_license_info)).setText(mCiplContainer.getLicenseInfo());
				TextView txtDeviceInfo = (TextView) MainActivity.this.findViewById(R.id.debug_device_info);
				txtDeviceInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDeviceDetailInfoDlg();
					}
				});
				// The device-detail line is visible only in debug mode; tapping it opens the
				// system details dialog.
				if (mDataContainer.isDebugMode(this)) {
					txtDeviceInfo.setVisibility(View.VISIBLE);
				} else {
					txtDeviceInfo.setVisibility(View.GONE);
				}

				String strExpirationTime = mCiplContainer.getExpirationTime();
				if (txtVersionNumber != null) {
					txtVersionNumber.setClickable(true);
					String strVersion = info.versionName;
					// A non-empty expiration is appended, e.g. version "1.0" with expiration text
					// X becomes "1.0 ( Expiration: X )".
					if (!strExpirationTime.equals("")) {
						strVersion = strVersion + " ( Expiration: " + strExpirationTime + " )";
					}
					if(CustomerConfig.dummyTestEnabled()) {
						  strVersion = strVersion + " dummy test";
					}
					txtVersionNumber.setText(strVersion);
				}
				// Without the extra about info, the two texts are cleared and the version line and
				// update bar are centered.
				if(! CustomerConfig.showExtraAboutInfo()  ){
					TextView txt = (TextView) MainActivity.this.findViewById(R.id.text1);
					if (txt != null)
						txt.setText("");

					txt = (TextView) MainActivity.this.findViewById(R.id.text2);
					if (txt != null)
						txt.setText("");

					RelativeLayout.LayoutParams  relativeLayoutparam_Version = (RelativeLayout.LayoutParams) txtVersionNumber.getLayoutParams();
					relativeLayoutparam_Version.addRule(RelativeLayout.CENTER_HORIZONTAL);
					txtVersionNumber.setLayoutParams(relativeLayoutparam_Version);

					LinearLayout lin = (LinearLayout) MainActivity.this
							.findViewById(R.id.ll_version_update_info);
					RelativeLayout.LayoutParams relativeLayoutparams = (RelativeLayout.LayoutParams) lin.getLayoutParams();
					relativeLayoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					if (lin != null)
						lin.setLayoutParams(relativeLayoutparams);
				}
				// With the signal status window enabled, the extra version info is parsed from the
				// session text and the version line is rebuilt as app name, version and expiration
				// on a second line.
				if (CustomerConfig.signalStatusWindowDisplayEnabled()) {
					TextView txtViewExtraVersionInfo = (TextView) MainActivity.this
							.findViewById(R.id.extra_version_info);
					if (txtViewExtraVersionInfo != null && mCiplContainer != null
							&& mDataContainer != null) {
						String strExtraVersionInfo = DataContainer.parseExtraSignalInfo(
								mCiplContainer.mStrExtraVersionInfo, "VersionInfo");
						if (strExtraVersionInfo != null) {
							txtViewExtraVersionInfo.setText(strExtraVersionInfo);
						}
					}
					if (txtVersionNumber != null) {
						String strVersion = DataContainer.getResString(this, R.string.app_name) + ": "
								+info.versionName;
						if (!strExpirationTime.equals("")) {
							strVersion = strVersion + " \n"
									+ "( Expiration: " + strExpirationTime + " )";
						}
						if(CustomerConfig.dummyTestEnabled()) {
							strVersion = strVersion + " dummy test";
						}
						CustomerConfig.USBTuner();
						txtVersionNumber.setText(strVersion);

					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
                        // The update bar lives in this layout, so it is filled again each time the
                        // tab is drawn.
                        if(mFoundNewVersion) {
                                newVersionAvaiable();
                        }
			break;
		default:
			break;
		}

	}

    /**
     * Colors the tab labels and icons for currPage and shows its page; it does not change
     * mCurrentPage.
     */
    private void showCurPage(int currPage) {
        switch (currPage) {
            case PAGE_LIVE_TV:
                mLiveBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_select));
                mRecordBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
                // The EPG label shows its disabled color whenever changeEPGBtnStatus has disabled
                // the tab, on every page.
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
                // Leaving the gallery closes editor mode and stops thumbnail loading.
                enableGalleryEditorMode(false);
                stopRecordLoaderWait();
                mPageLiveList.setVisibility(View.VISIBLE);

                // The live adapter and its click handler are created on the first visit only;
                // later visits refill the adapter.
                if (mChannelListAdapter == null) {
                    mChannelListAdapter = new ChannelListAdapter(this, mDataContainer, R.layout.channels_item, 0);
                    mChannelListAdapter.setChannelItemClick(mCHListCLickListener);
                    mChannelListView.setAdapter(mChannelListAdapter);
                    mChannelListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Clicks within 500 ms of a start, or with a null or empty channel
                            // list, do nothing.
                            if (mWillStartPlay)
                                return;
                            ArrayList<DataContainer.ChannelInfo> list = mDataContainer.loadDataPctv(104);
                            if (list == null)
                                return;
                            if (list.size() > 0) {
                                mWillStartPlay = true;
                                Intent intent = new Intent();
                                intent.putExtra("isLive", true);
                                // The clicked list position is passed as servicePosition for the
                                // player to pick the channel.
                                intent.putExtra("servicePosition", position);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(MainActivity.this, PlaybackActivity.class);
                                startActivity(intent);

                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWillStartPlay = false;
                                    }
                                }, 500);
                            }
                        }
                    });
                }
                // List focus changes redraw the rows, since mCHListCLickListener picks backgrounds
                // by focus.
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
                // pos - 1 keeps one row above the current channel; e.g. current at position 5 puts
                // position 4 at the top.
                mChannelListView.setSelection(pos - 1);
                break;
            case PAGE_RECORD: // show record page.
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

                // The first visit builds the adapter from updateRecordFilePctv; later visits load
                // with loadRecordFilePctv and pass false as the second argument.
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

                // The decoder dialog can also appear when the gallery opens, not only after
                // channel-list init.
                showResetVideoDecoderDlg();
                break;
            case PAGE_SETTING:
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
            // Only the tab colors and icons change here; the pages keep their visibility.
            case PAGE_EPG:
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

    /**
     * Stops the thumbnail pipeline: clears the run flag, detaches thumbnail listeners, purges
     * queued steps, closes the source, wakes waiting loaders and stops the gallery's loader; also
     * run from the delete worker thread.
     */
    public void stopRecordLoaderWait() {
        // Cleared first so any step already running ends its job instead of starting new work.
        mIsThumbnaiStarted = false;

        CiplContainer.CiplSessionItem session = null;
        if (mCiplContainer != null) {
            session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
        }
        if (session != null) {
            // Detached listeners mean late session callbacks post no more thumbnail messages.
            session.setMediaPlaybackListener(null);
            session.setThumbListener(null);
            session.setTVCServiceListener(null);
            session.setFilePlaybackEndListener(null);
        }

        for (int what = PMSG_TN_OPENSOURCE; what <= PMSG_TN_TIME_OUT; what++) {
            if (mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
        }
        // A pending path means a job is open: its source is closed and every waiter released.
        if (mTSFilePath != null) {
            closeGTNSession();
            // Wakes the loader threads waiting on the task or the path, and clears both.
            notifyTNTask();
            Log.i(TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
        }
        if (mGalleryListAdapter != null) {
            Log.d(TAG, "mGalleryListAdapter.stopLoader()-->1");
            mGalleryListAdapter.stopLoader();
            Log.d(TAG, "mGalleryListAdapter.stopLoader()-->2");
        }
    }

    /**
     * Runs the stop on a new thread so the caller does not block.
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
     * Ends the current thumbnail job: detaches its listeners, notifies the loader task and wakes
     * every caller waiting on the file path.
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
            // notify needs the task's own monitor; it wakes one thread waiting on that task, and
            // the field is cleared even if notify throws.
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
                    // notifyAll wakes every caller queued on this path; clearing the field lets
                    // their loops see the slot is free.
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
    public synchronized boolean sendMsgOpenSourceForTN(String filePath, ImageLoader.ThumbnailTask task) {
        // Result is false when there is no handler, the wait is interrupted or the pipeline is
        // stopped, and true once the open step is queued.
        boolean res = false;
        if (mHandler != null) {
            res = true;
            // Blocks the calling thread while an earlier file is still being handled, until
            // notifyTNTask calls notifyAll on this same String instance and clears the field. The
            // wait must hold the monitor of that instance, hence the synchronized block; the field
            // is read again under it, as notifyTNTask clears it under it, so no notice is missed.
            // Callers take their turn on this method's lock, so none overwrites another's file.
            String path;
            while ((path = mTSFilePath) != null) {
                synchronized (path) {
                    try {
                        Log.i(TAG, "mTSFilePath.wait()");
                        if (path == mTSFilePath)
                            path.wait();
                    } catch (InterruptedException e) {
                        // The loader is being stopped: nothing is queued.
                        return false;
                    }
                }
            }
            // Checked after the wait, since stopRecordLoaderWait may have stopped the pipeline
            // meanwhile.
            if (!mIsThumbnaiStarted) {
                return false;
            }
            Log.i(TAG, "mTSFilePath == null");
            // Both are stored before posting, so the later steps and notifyTNTask find the current
            // job.
            mTSFilePath = filePath;
            mTNTask = task;
            Message msg = new Message();
            msg.what = PMSG_TN_OPENSOURCE; // open source for thumbnail
            msg.obj = filePath;
            mHandler.sendMessageDelayed(msg, 0);
        }
        return res;
    }

    private void pmsg_tn_opensource(String filePath) {
        // A stopped pipeline ends the job at once through PMSG_TN_FINISHED.
        if (!mIsThumbnaiStarted) {
            mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
            return;
        }

        mTVCServiceChanged = false;
        // The thumbnail session is created on the first job and reused for later ones.
        if (mGTNSession == null)
            mGTNSession = mCiplContainer.createGTNSession();

        CiplContainer.CiplSessionItem session = mCiplContainer.getSession(CiplContainer.mSessionStr_Ex2);
        if (session != null) {
            // Listeners are attached for each job because notifyTNTask and stopRecordLoaderWait
            // detach them.
            session.setMediaPlaybackListener(mTNInitEndListener);
            session.setThumbListener(mThumbnailListener);
            session.setTVCServiceListener(mTNTVCServiceListener);
            session.setFilePlaybackEndListener(mTNPlaybackEndListener);
        }

        if (mCiplMgr != null && mGTNSession != null) {
            // The path is wrapped in double quotes before openSource, e.g. /a/b.ts becomes
            // "/a/b.ts".
            filePath = "\"" + filePath + "\"";
            Log.d(TAG, "pmsg_tn_opensource : " + filePath);
            try {
                // Any source left open is closed, and video codec mode 0 is set before opening the
                // file.
                mGTNSession.closeSource();

                mGTNSession.setValue("videocodecmode", 0);
                CiplError hr = mGTNSession.openSource("file", filePath);
                // A failed open or an exception ends the job through the time-out path.
                if (hr.failed()) {
                    Log.i(TAG, "openSource failed: hr: " + hr);
                    mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 0);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
        }
    }

    private void pmsg_tn_initended() {
        Log.i(TAG, "pmsg_tn_initended");
        // Selecting service 0 starts the service change that triggers the thumbnail command; a 10
        // s time-out bounds the wait.
        if (mIsThumbnaiStarted && !mGTNSession.select("service", 0).failed()) {
            mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 10 * 1000);
        } else {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
        }
    }

    private void pmsg_tn_tvc_service_changed() {
        if (mTVCServiceChanged) {
            Log.d(TAG, "pmsg_tn_tvc_service_changed --> return");
            return;
        }
        mTVCServiceChanged = true;
        // The init time-out is cancelled here and replaced by a 10 s time-out for the thumbnail
        // command below.
        if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
            mHandler.removeMessages(PMSG_TN_TIME_OUT);
        }
        if (!mIsThumbnaiStarted) {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
            return;
        }

        mCiplMgr.execute(CiplContainer.mSessionStr_Ex2, "thumbnail bmp 0");
        Log.d(TAG, "pmsg_tn_tvc_service_changeed         send cmd : (thumbnail bmp)");
        mHandler.sendEmptyMessageDelayed(PMSG_TN_TIME_OUT, 10 * 1000);
    }

    private void pmsg_tn_time_out() {
        Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX ----> get thumbnai time out!");
        // Removes any other queued time-out, closes the source and records the time-out in
        // DataContainer before finishing.
        if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
            mHandler.removeMessages(PMSG_TN_TIME_OUT);
        }
        closeGTNSession();
        DataContainer.setGetThumbnailTimeout(true);
        mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
    }

    private void pmsg_tn_get_thumbnail_from_sdk(String imagePath) {
        // The answer came, so the pending time-out is cancelled.
        if (mHandler.hasMessages(PMSG_TN_TIME_OUT)) {
            mHandler.removeMessages(PMSG_TN_TIME_OUT);
        }
        if (!mIsThumbnaiStarted) {
            closeGTNSession();
            mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
            return;
        }
        if (mDataContainer.mTS2ThumbnailMap == null)
            mDataContainer.mTS2ThumbnailMap = new HashMap<>();

        // An empty or null image path stores nothing, but the job still ends normally.
        if (imagePath != null && !imagePath.equals("")) {
            if (mDataContainer.mTS2ThumbnailMap.containsKey(imagePath)) {
                mDataContainer.mTS2ThumbnailMap.remove(imagePath);
            }

            // Duration comes from the session in milliseconds and is turned into a time string.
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
                // Video info is split on the 0x1A separator into rows; rows 0 to 7 are logged as
                // codec name, format, extra, width, height, aspect, frame rate and bit rate.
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
            // The entry is keyed by the recording path, which notifyTNTask clears only after this
            // step.
            mDataContainer.mTS2ThumbnailMap.put(mTSFilePath, info);
        }
        // A successful thumbnail resets the time-out flag set by pmsg_tn_time_out.
        DataContainer.setGetThumbnailTimeout(false);
        closeGTNSession();
        mHandler.sendEmptyMessageDelayed(PMSG_TN_FINISHED, 0);
    }

    private void closeGTNSession() {
        // Only closes the source; the session object stays for the next job.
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
        // A non-zero status posts the failure with the session name, and the channel list is
        // initialized either way unless in local mode.
        if (status != 0) {
            Message msg = new Message();
            msg.what = PMSG_INIT_FAILED; // session init failed
            Bundle data = new Bundle();
            data.clear();
            data.putString("session_name", sessionName);
            msg.setData(data);
            mHandler.sendMessageDelayed(msg, 0);
        }
        if (!mLocalMode) {
            mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0);
        }
    }

    @Override
    public void onDeinitEnd(String sessionName, int result) {
        // Deinit of the living USB tuner releases the bridge and, unless the app is exiting, asks
        // for the tuner again.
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
        // The saved channel is clamped to the list as in channel-list init, then selected in the
        // session.
        if (mCiplSession != null) {
            int curSelId = mDataContainer.getCurrChID();
            int serviceCount = mDataContainer.loadDataPctv(104).size();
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
        // The settings pane is redrawn only while on that page; the current page is always
        // redrawn.
        if (mCurrentPage == PAGE_SETTING) {
            showDetails(mCurrentId);
        }
        showCurPage(mCurrentPage);
    }

    @Override
    public void onProgramUpdate() {
        if (mHandler != null) {
            // Debounced: each call replaces the pending refresh with one 1 s later; e.g. calls at
            // 0 s and 0.5 s give one refresh at 1.5 s.
            if (mHandler.hasMessages(PMSG_UPDATE_CHANNEL_LIST)) {
                mHandler.removeMessages(PMSG_UPDATE_CHANNEL_LIST);
            }
            mHandler.sendEmptyMessageDelayed(PMSG_UPDATE_CHANNEL_LIST, 1 * 1000);
        }
    }

    @Override
    public void onServiceInfoUpdated() {
        if (mHandler != null) {
            // Repeated notices while one is queued collapse into a single pending message.
            if (mHandler.hasMessages(PMSG_SERVICEINFO_UPDATED)) {
                mHandler.removeMessages(PMSG_SERVICEINFO_UPDATED);
            }
            mHandler.sendEmptyMessage(PMSG_SERVICEINFO_UPDATED);
        }
    }

    @Override
    public void doUpdataFinished(final ArrayList<DataContainer.ChannelInfo> list) {
        // Cleared first so the next channel refresh may start a new run.
        mUpdata = null;
        Log.i(TAG, "==============> SDK channel info start");
        for (int i = 0; i < list.size(); i++) {
            DataContainer.ChannelInfo info = list.get(i);
            Log.i(TAG, "lcn: " + info.channelLcn + ", " + info.channelName);
        }
        Log.i(TAG, "==============> SDK channel info end");
        // Results are merged only while the activity runs and the list is non-empty.
        if (mIsActivityRun && list != null && list.size() > 0) {
            ArrayList<DataContainer.ChannelInfo> storedChannels = mDataContainer.loadDataPctv(104);
            if(storedChannels == null)
                return;
            for (int i = 0; i < storedChannels.size(); i++) {
                DataContainer.ChannelInfo dest = storedChannels.get(i);// 记录表里的channl
                for (int j = 0; j < list.size(); j++) {
                    DataContainer.ChannelInfo curr = list.get(j);
                    // Channels are matched by const info; name, event times, current event and LCN
                    // are copied, and a later match in list overwrites an earlier one.
                    if (dest.chLstConstInfo.equals(curr.chLstConstInfo)) {
                        dest.channelName = curr.channelName;
                        dest.evnStartTime = curr.evnStartTime;
                        dest.envEndTime = curr.envEndTime;
                        dest.currentEvn = curr.currentEvn;
                        dest.channelLcn = curr.channelLcn;
                    }
                }
            }
            if (mCurrentPage == PAGE_LIVE_TV) {
                if (mChannelListAdapter != null) {
                    mChannelListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=========================onKeyDown, keyCode:" + keyCode);

        // A first Back press closes the country popup or editor mode if open, returning false;
        // otherwise the exit window opens and the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if ((mCountryChoosePop != null) && mCountryChoosePop.isShowing()) {
                mCountryChoosePop.dismiss();
                return false;
            }
            if (mIsGridEditorEnabled) {
                enableGalleryEditorMode(false);
                return false;
            }
            showExitAppWindow();
            return true;
        }

        // Up moves focus to the current page's tab; the settings page leaves focus as it is.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            switch (mCurrentPage) {
                case PAGE_LIVE_TV:
                    mLiveBtnLayout.requestFocus();
                    break;
                case PAGE_RECORD:
                    mRecordBtnLayout.requestFocus();
                    break;
                case PAGE_SETTING:
                    break;
                case PAGE_EPG:
                    mEpgBtnLayout.requestFocus();
                    break;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            switch (mCurrentPage) {
                case PAGE_LIVE_TV:
                    break;
                case PAGE_RECORD:
                    break;
                case PAGE_SETTING:
                    break;
                case PAGE_EPG:
                    break;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && mChannelListView.isFocused()) {
            int first = mChannelListView.getFirstVisiblePosition();
            int last = mChannelListView.getLastVisiblePosition();
            int onePage = last - first;
            int listcount = mChannelListView.getCount();
            // Page up: one page is last - first rows; e.g. first 10, last 17 gives 7, and the
            // selection moves to 10 - 7 + 1 = 4, clamped at 0.
            int pos = first - onePage + 1;
            if (pos < 0) {
                pos = 0;
            }
            mChannelListView.setSelection(pos);
            Log.i(TAG, String.format("[pageUp] first: %d, last:%d, itemPerPage:%d, listCount:%d, pos:%d", first, last, onePage, listcount, pos));
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && mChannelListView.isFocused()) {
            int last = mChannelListView.getLastVisiblePosition();
            // Page down selects the last visible row.
            mChannelListView.setSelection(last);
            Log.i(TAG, String.format("[pageDn] last:%d", last));
        }

        // The equals key dumps focus state of the tabs, the sort list and the focused view to the
        // log.
        if (KeyEvent.KEYCODE_EQUALS == keyCode) {
            DataContainer.printViewFocusStatus(mSortChannels);
            DataContainer.printViewFocusStatus(mScanChannels);
            DataContainer.printViewFocusStatus(mParentalCtrl);
            DataContainer.printViewFocusStatus(mRestoreDefault);
            DataContainer.printViewFocusStatus(mMyFavorite);
            DataContainer.printViewFocusStatus(mDeviceInfo);
            DataContainer.printViewFocusStatus(mSortChannelsBtnBg);
            DataContainer.printViewFocusStatus(mSortText);
            DataContainer.printViewFocusStatus(mParentalCtrlBtnBg);
            DataContainer.printViewFocusStatus(mParentalText);
            DataContainer.printViewFocusStatus(findViewById(R.id.btn_restore_default_setting));
            if (null != mDraglistView) {
                Log.i(TAG, String.format("[%s] --- isFocusable: %b, isFocusableInTouchMode: %b, isFocused: %b",
                        "mDraglistView",
                        mDraglistView.isFocusable(),
                        mDraglistView.isFocusableInTouchMode(),
                        mDraglistView.isFocused()));
            } else {
                Log.i(TAG, "mDraglistView is null");
            }

            View decorview = getWindow().getDecorView();
            View focusview = decorview.findFocus();
            int id = focusview == null ? View.NO_ID : focusview.getId();

            if (id != View.NO_ID) {
                try {
                    String entryName = getResources().getResourceEntryName(id);

                    if (entryName.equalsIgnoreCase("iv_mask")) {
                        Log.i(TAG, "current focus viewtag: " + focusview.getTag());
                    } else {
                        Log.i(TAG, "current focus view: " + entryName);
                    }
                } catch (Resources.NotFoundException e) {
                    Log.i(TAG, "current focus view tag: " + focusview.getTag());
                }

                if (id == R.id.gvContent) {
                    Log.i(TAG, "gvContent tag is " + decorview.findViewById(R.id.gvContent).getTag());
                }
            } else {
                Log.i(TAG, "current focus view id not define");
            }
            int lvpos = mLVGalleryFileList.getSelectedItemPosition();
            Log.i(TAG, "listview select pos: " + lvpos);
            int lvcount = mLVGalleryFileList.getCount();
            for (int i = 0; i < lvcount; i++) {
                // Each gallery row's grid is looked up by id 1000 plus the row index.
                GridView gv = (GridView) decorview.findViewById(i + 1000);
                Log.i(TAG, "gridview: " + gv.getTag() + ", select pos: " + gv.getSelectedItemPosition());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
        // for HOME key press or HOME gesture
    }

    private void showtoastShort(String txt) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "",
                    Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(txt);
        mToast.show();
    }

    /**
     * Exits in a fixed order: billing released, USB tuner powered off, defaults restored in
     * factory mode, device thread joined, tuner-off notice sent, application exit, background
     * processes killed, activity finished, then the process killed.
     */
    private void exitApp() {
        mIsExitApp = true;
        Log.i(TAG, "enter exitApp");
        if (CustomerConfig.isGoogleIABEnabled()) {
            CiIABFunc2.getInstance().dispose();
        }
        if (CustomerConfig.USBTuner()) {
            Bridge.getBridge().PowerOff();
        }

        if (CustomerConfig.enableFactoryTestingMode()) {
            restoreDefaultSetting();
        }

        if (null != mOpenDeviceThread) {
            try {
                mOpenDeviceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        notifyDTVOff();

        String retStr = ((SysApplication) getApplication()).exitWithString();
        Log.i(TAG, "retStr: " + retStr);
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the tuner device when the session's origin is not "living", first making the tuner
     * type agree with the saved region, then setting options once the device is up.
     */
    public void openDevice() {

        if (mIsExitApp) {
            return;
        }

        if (mCiplSession != null
                && !mCiplSession.getString("origin").equalsIgnoreCase("living")) {
            int type = CiplContainer.getTunerType();
            DataContainer.ScanRegionItem ritem =
                    mDataContainer.getScanRegionInPref(this);
            // re-select the tuner type when it does not match the saved scan region
            if ((type == CiplContainer.TUNER_TYPE_DVBT && ritem.type != 0)
                    || (type == CiplContainer.TUNER_TYPE_ISDBT && ritem.type != 1)
                    || (type == CiplContainer.TUNER_TYPE_ATSC && ritem.type != 2)
                    || (type == CiplContainer.TUNER_TYPE_DVBT2 && ritem.type != 3)
                    || (type == CiplContainer.TUNER_TYPE_UNDEFINE)) {
                // Region type maps to tuner type as 0 DVB-T, 1 ISDB-T, 2 ATSC, 3 DVB-T2; e.g. an
                // ISDB-T tuner with region type 0 is switched to DVB-T, and other region types
                // leave the type as it is.
                if (ritem.type == 0) {
                    CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
                }
                if (ritem.type == 1) {
                    CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ISDBT);
                }
                if (ritem.type == 2) {
                    CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ATSC);
                }
                if (ritem.type == 3) {
                    CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT2);
                }
            }
            int deviceIndex = CiplContainer.getDeviceIndex(this, mCiplMgr);
            if (deviceIndex == -1) {
                Log.e(TAG, "deviceIndex == -1");

                return;
            }

            // Checked again before opening, since exitApp may have run while the device index was
            // looked up.
            if (mIsExitApp) {
                return;
            }

            CiplError error = mCiplSession.openSource("device", String.valueOf(deviceIndex));
            if (error.failed()) {
                Log.e(TAG, "Cannot openSource: " + error.errname() + ", source : device");
                return;
            }
            // Waits for the device before setting values on it.
            mCiplSession.waitFor("device");
            if (CiplContainer.getTunerType() == CiplContainer.TUNER_TYPE_ATSC) {
                mCiplSession.setValue("timemode", 0);
            }
            if (CustomerConfig.Filter1080Service()) {
                mCiplSession.setValue("servicefilter", 1);
            }
            // The language code is the locale's three-letter ISO code, e.g. "eng" for English.
            mCiplSession.setString("languagecode", this.getResources().getConfiguration().locale.getISO3Language());
            Log.e(TAG, "openSource: deviceIndex:" + String.valueOf(deviceIndex));
        }
    }

    private void startInsertTunerActivity() {

        // The insert-tuner screen opens only when config asks for it and the app uses a USB or
        // Wi-Fi tuner.
        if (CustomerConfig.ShowInsertTunerActivity() &&
                (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner())) {
            Intent newintent = new Intent(this, InsertTunerActivity.class);
            startActivity(newintent);
        }
    }

    private void playCurrentChannel() {
        // The current channel id is mapped to its list position before the player starts with it.
        int curPos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
        Log.i(TAG, "[playCurrentChannel] curPos is " + curPos);
        Intent newintent = new Intent();
        newintent.putExtra("isLive", true);
        newintent.putExtra("servicePosition", curPos);
        newintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        newintent.setClass(this, PlaybackActivity.class);
        startActivity(newintent);
    }

    @SuppressWarnings("deprecation")
    private void wakeupScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released at once.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
        wakeLock.acquire();
        wakeLock.release();
    }

    private void unlockScreen() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Disables the keyguard through the KeyguardManager lock API.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Lock");

        kl.disableKeyguard();
    }

    private void promptChangePasswordResult(boolean ok, PASSWORD_ERROR err) {
        int strId = -1;
        // Error values map to their messages; a failure marked PASSWORD_OK gets the generic
        // failure text, and success clears the reset round.
        if (!ok) {
            if (err.equals(PASSWORD_ERROR.PASSWORD_WRONG)) {
                strId = R.string.tips_parental_psw_cur_incor;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_NOT_CONFIRM)) {
                strId = R.string.tips_parental_psw_confirm_err;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_EMPTY)) {
                strId = R.string.tips_parental_psw_new_empty;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_BLOCKED)) {
                strId = R.string.tips_parental_psw_incor;
            } else {
                strId = R.string.tips_password_changed_fail;
            }
        } else {
            mInResetPSW = false;
            strId = R.string.tips_password_changed_ok;
        }

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adBuilder.setMessage(strId);
        // Canceling, by Back or a touch outside, clears the dialog field, redraws the current tab
        // and, while a reset round is open, reopens the reset dialog.
        adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (null != mDlgMsg) {
                    mDlgMsg = null;
                    showDetails(mCurrentId);
                    if (mInResetPSW && null != mBtnResetPSW) {
                        mBtnResetPSW.performClick();
                    }
                }
            }

        });
        if (null != mDlgMsg) {
            mDlgMsg = null;
        }
        // The field always holds the newest result dialog, which showDetails checks.
        mDlgMsg = adBuilder.create();
        mDlgMsg.setCanceledOnTouchOutside(true);
        mDlgMsg.show();
    }

    private void showParentalCtrl(boolean isShow) {
        Log.i(TAG, "[showParentalCtrl] isShow " + isShow);
        // Hiding the parental tab while it is current moves mCurrentId to the device tab.
        if (!isShow) {
            mParentalCtrl.setVisibility(View.GONE);
            if (mCurrentId == R.id.tab_parental) {
                mCurrentId = R.id.tab_device;
            }
        } else {
            mParentalCtrl.setVisibility(View.VISIBLE);
        }
    }

    private void showCHSort(boolean isShow) {
        Log.i(TAG, "[showCHSort] isShow " + isShow);
        // Only hides; a hidden sort tab that was current is replaced by the scan tab, and showing
        // leaves the visibility unchanged.
        if (!isShow) {
            mSortChannels.setVisibility(View.GONE);
            if (mCurrentId == R.id.tab_sort) {
                mCurrentId = R.id.tab_scan;
            }
        }
    }

    private void showAbout(boolean isShow) {
        Log.i(TAG, "[showAbout] isShow " + isShow);
        // Only hides; a hidden device tab that was current is replaced by the sort tab.
        if (!isShow) {
            mDeviceInfo.setVisibility(View.GONE);
            if (mCurrentId == R.id.tab_device) {
                mCurrentId = R.id.tab_sort;
            }
        }
    }

    private void showTabRestore(boolean isShow) {
        Log.i(TAG, "[showTabRestore] isShow " + isShow);
        // Shows or hides the restore tab; hiding it while current moves mCurrentId to the device
        // tab.
        int visible = isShow ? View.VISIBLE : View.GONE;
        mRestoreDefault.setVisibility(visible);
        if (!isShow && mCurrentId == R.id.tab_restore) {
            mCurrentId = R.id.tab_device;
        }
    }

    private void showTabSubscription(boolean isShow) {
        Log.i(TAG, "[showTabSubscription] isShow " + isShow);
        // Shows or hides the subscription tab; hiding it while current moves mCurrentId to the
        // device tab.
        int visible = isShow ? View.VISIBLE : View.GONE;
        mSubscribeInfo.setVisibility(visible);
        if (!isShow && mCurrentId == R.id.tab_subscribe) {
            mCurrentId = R.id.tab_device;
        }
    }

    /**
     * Show restore default setting alert dialog.
     */
    private void showRestoreAlertDlg() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        String strAppName = getString(R.string.app_name);
        // The message's app_name tag is filled with the app's name.
        dialogBuilder.setMessage(ComUtility.TagFormat
            .from(getString(R.string.str_restore_default_info))
            .with("app_name", strAppName)
            .format());
        dialogBuilder.setTitle(R.string.str_restore_default);
        String strOk = DataContainer.getResString(this, R.string.str_restore);
        String strCancel = DataContainer.getResString(this, R.string.str_cancel);
        // Not cancelable, so only the two buttons close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreDefaultSetting();
            }

        });
        dialogBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Restore to factory default.
     */
    private void restoreDefaultSetting() {
        if (null != mDataContainer) {
            // Pauses the tuner, restores defaults, reloads the cached scan with the saved sort
            // type, refreshes ids, resets favorites and redraws.
            mCiplContainer.pauseLivingTuner("MainActivity-restoreDefaultSetting");
            mDataContainer.restoreDefaultSetting(this);
            mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
            String sortType = DataContainer.getLivingChannelSortTypeInPref(this);
            mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);
            mDataContainer.updateChanListId(mDataContainer.loadDataPctv(104));

            if (CustomerConfig.EnableFavorite()) {
                common.resetFavorite(getApplicationContext());
                // rebuilt with the page flag just reset
                mFavoriteChannelAdapter = null;
            }

            if (PAGE_SETTING == mCurrentPage) {
                showDetails(mCurrentId);
            }
            showCurPage(mCurrentPage);
            changeEPGBtnStatus();
        }
    }

    private void showResetVideoDecoderDlg() {

        // Shown only when both config options are on, the last playback did not exit normally, and
        // codec mode is not already 0.
        if (!CustomerConfig.AutoSwitchToSoftDecoder() || !CustomerConfig.ShowVideoDecoderOption()) {
            return;
        }
        // if exit playback activity normaly, exit this function.
        if (mDataContainer.getPlaybackActiviyExitStatus(this)) {
            return;
        }
        // Already set video code mode to software decoder.
        if (mDataContainer.getVideoCodecMode(this) == 0) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setMessage(DataContainer.getResString(this, R.string.str_decoder_errinfo));
        dialogBuilder.setTitle(R.string.str_decoder_errtitle);
        String strOk = DataContainer.getResString(this,
            R.string.str_decoder_confirm);
        String strCancel = DataContainer.getResString(this,
            R.string.str_decoder_ignore);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDataContainer.setVideoCodecMode(MainActivity.this, 0);
            }
        });
        dialogBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
        // The exit status is set true right after showing, so the dialog appears once per abnormal
        // exit.
        mDataContainer.setPlaybackActiviyExitStatus(this, true);
    }

    private void changeEPGBtnStatus() {
        // The EPG tab is enabled only with at least one channel and outside local mode.
        if (mDataContainer.loadDataPctv(104).size() > 0
                && !mLocalMode) {
            mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
            mEpgBtnLayout.setEnabled(true);
        } else {
            mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
            mEpgBtnLayout.setEnabled(false);
        }
    }

    private void updateLocalModeUiState() {
        boolean isLocalMode = ((SysApplication) getApplication()).localMode();
        // Local mode hides the live and EPG tabs and the scan, parental and device tabs, and shows
        // the record page unless settings are open.
        if (isLocalMode) {
            mLiveBtnLayout.setVisibility(View.GONE);
            mEpgBtnLayout.setVisibility(View.GONE);

            if (mCurrentPage != PAGE_SETTING) {
                // Draws the record page without changing mCurrentPage.
                showCurPage(PAGE_RECORD);
            }
            mScanChannels.setVisibility(View.GONE);
            mParentalCtrl.setVisibility(View.GONE);
            mDeviceInfo.setVisibility(View.GONE);
            mCurrentId = R.id.tab_device;
            if (null != mDeviceInfoBtnBg)
                mDeviceInfoBtnBg.setVisibility(View.VISIBLE);
        } else {
            mLiveBtnLayout.setVisibility(View.VISIBLE);
            mEpgBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSplashWindow() {
        // The splash is skipped when config disables it.
        if (!CustomerConfig.ShowSplashWindow()) {
            return;
        }
        Intent newintent = new Intent();
        newintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        newintent.setClass(this, SplashActivity.class);
        startActivity(newintent);
    }

    private void showPermissionManagerActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, PermissionManagerActivity.class);
        // 0x01 equals REQUEST_CODE_PERMISSION, so onActivityResult starts verification when it
        // returns.
        startActivityForResult(intent, 0x01);
    }

    public void IAB_checkStatus() {
        if (!CustomerConfig.isGoogleIABEnabled()) {
            return;
        }

        // No purchase with an error shows the error window; no purchase without error opens the
        // billing activity with code 2; a purchase lifts the restriction and may show the info
        // window.
        CiIABFunc2.QueryPurchaseResult result = CiIABFunc2.getInstance().queryPurchase();

        int iapRet = result.getResponseCode();
        Purchase purchase = result.getPurchase();

        if (purchase == null) { //出现没有取到IAB订单信息时
            if (CiIABFunc2.IAB_ERROR_NO != iapRet) {
                CiIABFunc2.getInstance().showIabErrorWindow(iapRet);
                if (DataContainer.isFuncRestrict()) { //如果IAB异常后，之前已经被限制了IAB相关权限
                }
            } else {
                CiIabActivity.showWithRequestCode(this, 2);
            }
        } else {
            CiIABFunc2.getInstance().setFuncRestrict(false);
            if (CiIABFunc2.getInstance().isNeedNotifyNextUpdate(purchase)) {
                CiIABFunc2.getInstance().showIabInfoWindow();
            }
        }
    }

    /**
     * Tab label click that turns the scan pager to the label's index.
     */
    private class tabButtonClickListener implements View.OnClickListener {

        private int mIndex = 0;

        public tabButtonClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (mScanPager != null) {
                mScanPager.setCurrentItem(mIndex);
            }
        }
    }


    private void showSubscribeInfo() {

        // The view is inflated once; the pane is cleared before adding it so it never has two
        // parents.
        if (mSubscribeInfoView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mSubscribeInfoView = View.inflate(this,
                    R.layout.subscribe_info, null);
        }

        // 绘制新的界面，并显示出来
        mDetailsLayout.removeAllViews();
        mDetailsLayout.addView(mSubscribeInfoView);


        // check whether has subscribed.
        ScrollView svInfo =
                (ScrollView) mSubscribeInfoView.findViewById(R.id.sv_subscription_info);
        CiIABFunc2.QueryPurchaseResult queryPurchaseResult =
                CiIABFunc2.getInstance().queryPurchase();
        Purchase purchase = queryPurchaseResult.getPurchase();
        int resultCode = queryPurchaseResult.getResponseCode();

        SpannableStringBuilder spannedText;

        if (purchase != null) {
            svInfo.setVisibility(View.VISIBLE);

            LinearLayout llInfos =
                    mSubscribeInfoView.findViewById(R.id.ll_subscription_info_list);
            // The rows are removed before rebuilding, so repeated visits do not stack duplicates.
            llInfos.removeAllViews();

            // Item: Order ID
            View infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            TextView tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_order_id);
            TextView tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.getOrderId());
            llInfos.addView(infoItemView);

            // Item: Subscription ID
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_sku);

            tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.getSku());
            llInfos.addView(infoItemView);

            // Item: Purchase Time
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_purchase_time);
            long purchaseTime = purchase.getPurchaseTime();
            Date date = new Date(purchaseTime);
            tvValue = infoItemView.findViewById(R.id.tv_value);
            // Purchase time in milliseconds is shown with Date.toString in the default time zone.
            tvValue.setText(date.toString());
            llInfos.addView(infoItemView);

            // Item: Auto Renew
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_auto_renew);

            tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.isAutoRenewing() ? "Yes" : "No");
            llInfos.addView(infoItemView);







            // The text is built from three parts at size 15: black text, a clickable link that
            // opens the subscription page, and black text.
            ArrayList<ComUtility.TextDefine> alTextDefs =
                    new ArrayList<>(
                            Arrays.asList(new ComUtility.TextDefine(
                                            getString(R.string.str_subscription_check_in_play_store_1),
                                            15,
                                            Color.parseColor("#ff000000"))
                            ));


            alTextDefs.add(
                    new ComUtility.TextDefine("Google Play Store",
                            15,
                            DataContainer.getResColor(this, R.color.general_btn_text_normal),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CiIABFunc2.getInstance().showGooglePlaySub(MainActivity.this);
                                }
                            }));


            alTextDefs.add(
                    new ComUtility.TextDefine(
                        getString(R.string.str_subscription_check_in_play_store_2),
                        15,
                        Color.parseColor("#ff000000")));



            spannedText = ComUtility.getSpannableString(alTextDefs);
        } else {
            svInfo.setVisibility(View.GONE);
            // No purchase and no error gives the restriction text with a link to the billing
            // activity; any error shows the matching error message.
            if (resultCode == CiIABFunc2.IAB_ERROR_NO) {
                ArrayList<ComUtility.TextDefine> alTextDefs =
                        new ArrayList<>(
                                Arrays.asList(new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_1),
                                                15,
                                                Color.parseColor("#ff000000")),
                                        new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_2),
                                                15,
                                                DataContainer.getResColor(this, R.color.general_btn_text_normal),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CiIabActivity.show(MainActivity.this);
                                                    }
                                                }),
                                        new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_3),
                                                15,
                                        Color.parseColor("#ff000000")))
                        );
                spannedText = ComUtility.getSpannableString(alTextDefs);
            } else {
                spannedText = CiIABFunc2.getInstance()
                        .getIabMessageByErrorCode(this, resultCode);
            }

        }

        TextView tvSubscribe = (TextView) mSubscribeInfoView.findViewById(R.id.tv_subscribe);
        // LinkMovementMethod is needed for the clickable spans to react to taps.
        tvSubscribe.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubscribe.setText(spannedText);
    }

    private void showDetail_scan() {
        // Built once and cached in mDetailView; later visits only restore state and re-add the
        // view.
        if (mDetailView == null) {
            Log.i(TAG, "create detail view for scan");
            // 从布局文件中获取区域扫描和手动扫描界面
            LayoutInflater inflater = LayoutInflater.from(this);

            mDetailView =
                    View.inflate(this, R.layout.scan_channels_pager, null);

            mScanPager = (CustomViewPager) mDetailView.findViewById(R.id.scan_viewpager);
            mScanPager.setOnPageChangeListener(mPageChangeListener);

            // 切换页卡的指针
            mCursorImageView = (ImageView) mDetailView.findViewById(R.id.imgVP_Line);

            final View resChsView = inflater.inflate(R.layout.scan_channels,
                    null);
            final View qamView = inflater.inflate(R.layout.manual_scan,
                    null);

            // 设置viewpage页面内容

            final ArrayList<View> views = new ArrayList<View>();
            views.add(resChsView);
            // The manual page is added only when manual scan is enabled, while both tab labels are
            // always wired.
            if (CustomerConfig.enableManualScan()) {
                views.add(qamView);
            }
            // 初始化指针
            initCusorImageView();

            final TextView resChsTab = (TextView) mDetailView.findViewById(R.id.tvRegionScan);
            final TextView qamTab = (TextView) mDetailView.findViewById(R.id.tvManualScan);

            mScanTabViews.add(resChsTab);
            mScanTabViews.add(qamTab);

            for (int i = 0; i < mScanTabViews.size(); i++) {
                TextView tab = mScanTabViews.get(i);
                tab.setOnClickListener(new tabButtonClickListener(i));
            }

            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return views.size();
                }

                @Override
                public void destroyItem(View container, int position,
                                        Object object) {
                    ((ViewPager) container).removeView(views.get(position));
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(views.get(position));
                    return views.get(position);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            };

            mScanPager.setAdapter(adapter);

            // 画频道扫描界面
            TextView tvScanInfo = (TextView) resChsView.findViewById(R.id.tv_scan_info);
            TextView tvFileSelect = (TextView) resChsView.findViewById(R.id.tv_file_select);
            tvFileSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenfileDialog.newInstance(
                            DataContainer.getFileTunerPath(MainActivity.this))
                            .show(getFragmentManager(), "Openfile dialog");
                }
            });
            // With a file tuner, the file picker link is shown and the saved path replaces the
            // scan info text.
            if (DataContainer.isUseFileTuner()) {
                tvFileSelect.setVisibility(View.VISIBLE);
                tvScanInfo.setText(DataContainer.getFileTunerPath(this));
            }
            RelativeLayout setScanBtn = (RelativeLayout) resChsView
                    .findViewById(R.id.set_scan_btn);
            mRegionFlag = (ImageView) resChsView
                    .findViewById(R.id.flag);
            mRegionBtn = (RelativeLayout) resChsView.findViewById(R.id.reg_chs_btn);
            mSetRegionTv = (TextView) resChsView
                    .findViewById(R.id.region_text);
            mSetRegionTv.setSingleLine();
            mSetRegionTv.setSelected(true);

            setScanBtn.setOnClickListener(doScanChannelListener);
            mRegionBtn.setOnClickListener(doChooseCountryListener);
            mRegionBtn.setNextFocusLeftId(R.id.tab_scan);








            // 画手动扫描界面
            RelativeLayout manualScanBtn = (RelativeLayout) qamView.
                    findViewById(R.id.manual_scan_btn);
            manualScanBtn.setOnClickListener(doManualScanBtnlListener);



            mSpFreq = (Spinner) qamView.findViewById(R.id.spinFreq);

            // six megs.
            mAdapterFreq6MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq6MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // Frequency list texts are the values divided by 1000, truncated; e.g. 177140 to
            // 213140 in steps of 6000 gives 7 entries, "177" to "213".
            for (int i = 177140; i <= 213140; i += 6000) {
                mAdapterFreq6MHz.add(String.valueOf(i / 1000));
            }
            // 473000 to 803000 in steps of 6000 gives 56 entries, "473" to "803".
            for (int i = 473000; i <= 803000; i += 6000) {
                mAdapterFreq6MHz.add(String.valueOf(i / 1000));
            }

            // Seven megs.
            mAdapterFreq7MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq7MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // 177500 to 226500 in steps of 7000 gives 8 entries, "177" to "226"; the next loop
            // gives 55 entries, "474" to "852".
            for (int i = 177500; i <= 226500; i += 7000) {
                mAdapterFreq7MHz.add(String.valueOf(i / 1000));
            }
            for (int i = 474000; i <= 858000; i += 7000) {
                mAdapterFreq7MHz.add(String.valueOf(i / 1000));
            }

            // 8 megs.
            mAdapterFreq8MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq8MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // 474000 to 858000 in steps of 8000 gives 49 entries, "474" to "858".
            for (int i = 474000; i <= 858000; i += 8000) {
                mAdapterFreq8MHz.add(String.valueOf(i / 1000));
            }

            mSpBW = (Spinner) qamView.findViewById(R.id.spinBandwidth);
            mAdapterBW = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterBW.add("6");
            mAdapterBW.add("7");
            mAdapterBW.add("8");

            mAdapterBW.setDropDownViewResource(R.layout.cidrop_down_item);
            mSpBW.setAdapter(mAdapterBW);
            // Index 2 selects "8", so the frequency list starts as mAdapterFreq8MHz once the
            // selection listener fires.
            mSpBW.setSelection(2);
            mSpBW.setOnItemSelectedListener(mSpBWItemSelectedListener);

            mSpFrontend = (Spinner) qamView.findViewById(R.id.spinFrontend);
            ArrayAdapter<String> frontendAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
            final int count = mCiplContainer.mFrontendArray.size();
            Log.i(TAG, "count: " + count);
            for (int i = 0; i < mCiplContainer.mFrontendArray.size(); i++) {
                String frontendName = mCiplContainer.mFrontendArray.get(i);
                Log.i(TAG, i + ": " + frontendName);
                frontendAdapter.add(mCiplContainer.mFrontendArray.get(i));
            }
            frontendAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mSpFrontend.setAdapter(frontendAdapter);
            mSpFrontend.setSelection(0);
            // The frontend spinner lists the session's frontends, selects the first and stays
            // disabled.
            mSpFrontend.setEnabled(false);
        }

        // Paging is re-enabled on each visit, then turned off again when the manual page is not
        // wanted.
        mScanPager.setPagingEnabled(true);

        // 不显示手动扫描页时，隐藏选项卡头并禁止翻页
        if (!(CustomerConfig.enableManualScan()
                && mDataContainer.isNeedShowManualScanPage(this))) {
            final LinearLayout llScanPageHeader =
                    (LinearLayout) mDetailView.findViewById(R.id.llScanPageHeader);
            final View headerDivider = mDetailView.findViewById(R.id.header_divider);

            if (mScanPager != null) {
                mScanPager.setPagingEnabled(false);
            }

            if (llScanPageHeader != null) {
                llScanPageHeader.setVisibility(View.GONE);
            }

            if (mCursorImageView != null) {
                mCursorImageView.setVisibility(View.GONE);
            }

            if (headerDivider != null) {
                headerDivider.setVisibility(View.GONE);
            }
        }

        if (mSetRegionTv != null) {
            DataContainer.ScanRegionItem item =
                    mDataContainer.getScanRegionInPref(this);
            mSetRegionTv.setText(DataContainer.getResString(this, item.displayNameId));
            mRegionFlag.setImageResource(item.flagId);
            Log.i(TAG, "=============" + item.regionName);
        }

        // When page 1 was last selected, the cursor jumps there at once with duration 0 before the
        // pager is set.
        if (mCurrentSelectedIndex == 1) {
            Log.i(TAG, "================================================>>>>>>>>>>");
            Animation animation = new TranslateAnimation(0, mRollOnePageOffset,
                    0, 0);
            animation.setFillAfter(true);
            animation.setDuration(0);
            mCursorImageView.startAnimation(animation);
        }
        mScanPager.setCurrentItem(mCurrentSelectedIndex);

        if (mRegionBtn != null) {
            mRegionBtn.requestFocus();
        }

        // 加入到详情界面中
        mDetailsLayout.addView(mDetailView);
    }

    /**
     * Places the scan-tab cursor from the pane's width: half the width per tab, cursor centered in
     * the first half.
     */
    public void initCusorImageView() {
        Bitmap bmpCursor =
                BitmapFactory.decodeResource(getResources(), R.drawable.viewpager_line);

        // 获取图片的宽度
        int iBmpCursorW = bmpCursor.getWidth();
        Log.i(TAG, "iBmpCursorW: " + iBmpCursorW);

        // 获取详情界面在屏幕上的位置
        int location[] = new int[2];
        mDetailsLayout.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Log.i(TAG, "mDetailsLayout(x,y):" + "(" + x + ", " + y + ")");

        // The content area
        int iDetailsW = mDetailsLayout.getWidth();
        int iDetailsH = mDetailsLayout.getHeight();

        Log.i(TAG, "mDetailsLayout(w,h):" + "(" + iDetailsW + ", " + iDetailsH + ")");

        int iHalfW = iDetailsW / 2; // 获取详情界面宽度的一半
        // Worked numbers: pane width 800 and cursor bitmap 100 give half 400, mOffset (400 - 100)
        // / 2 = 150 and mRollOnePageOffset 400.
        mOffset = (iHalfW - iBmpCursorW) / 2;// 计算偏移量
        mRollOnePageOffset = iHalfW;

        Log.i(TAG, "mOffset: " + mOffset);

        // 设置指针的初始偏移
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mCursorImageView.setImageMatrix(matrix);
    }

    private void showGalleryEditorWindow(boolean show) {
        // The popup is built on first use; each show resets select-all and places it at the
        // top-left of the tab container's window.
        if (show) {
            if (mGalleryEditorWindow != null && mGalleryEditorWindow.isShowing()) {
                return;
            }

            if (mGalleryEditorWindow == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                mGalleryEditorRelLayout = (RelativeLayout) layoutInflater.inflate(
                        R.layout.gallery_editor_popup, null);
                mCbSelectAll = (CheckBox) mGalleryEditorRelLayout
                        .findViewById(R.id.checkBoxSelectAll);
                mGalleryEditorInfoBtn = mGalleryEditorRelLayout
                        .findViewById(R.id.ib_info);
                mGalleryEditorDeleteBtn = mGalleryEditorRelLayout
                        .findViewById(R.id.ib_delete);
                mTvSelectInfo = (TextView) mGalleryEditorRelLayout
                        .findViewById(R.id.tvSelectInfo);

                mGalleryEditorWindow = new PopupWindow(mGalleryEditorRelLayout,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Not focusable, so D-pad focus stays on the gallery while the bar is shown.
                mGalleryEditorWindow.setFocusable(false);

                mGalleryEditorWindow.setAnimationStyle(R.style.AnimationPreview);

                mCbSelectAll
                        .setOnClickListener(mGalleryEditorBarCheckBoxClicked);
                mGalleryEditorInfoBtn.setOnClickListener(mGalleryEditorBarClicked);
                mGalleryEditorDeleteBtn.setOnClickListener(mGalleryEditorBarClicked);

                mGalleryEditorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                // The selected-count text is filled only when the popup is first built; later the
                // checkbox listener updates it.
                if (mGalleryListAdapter != null) {
                    int checkedCount = mGalleryListAdapter.getCheckedItemCount();
                    String strSelectedFiles = DataContainer.getResString(this,
                            R.string.str_files_selected);
                    String strSelectInfo = String.format(strSelectedFiles,
                            checkedCount);
                    mTvSelectInfo.setText(strSelectInfo);
                }
            }


            if (mCbSelectAll != null) {
                mCbSelectAll.setChecked(false);
            }

            LinearLayout llTabContainer =
                    (LinearLayout) this.findViewById(R.id.tab_container);
            mGalleryEditorWindow.showAtLocation(llTabContainer, Gravity.NO_GRAVITY, 0, 0);
            DataContainer.adjustPopupWindowPadding(this, mGalleryEditorWindow);

            mGalleryEditorWindow.update();
        } else {
            if (mGalleryEditorWindow == null) {
                return;
            }

            if (mGalleryEditorWindow.isShowing()) {
                mGalleryEditorWindow.dismiss();
            }
        }
    }

    /**
     * Keeps the popup, the adapter's editor state and the flag read by onKeyDown in step.
     */
    private void enableGalleryEditorMode(boolean enabled) {
        showGalleryEditorWindow(enabled);

        if (mGalleryListAdapter != null) {
            mGalleryListAdapter.enableGridEditor(enabled);
        }

        mIsGridEditorEnabled = enabled;
    }

    private void showFileInfoDialog(DataContainer.RecordFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        mFileInfoDialog = new AlertDialog.Builder(MainActivity.this).create();
        if (mFileInfoDialog == null) {
            return;
        }

        // The dialog is shown before its content is replaced, so AlertDialog's own layout does not
        // overwrite it.
        mFileInfoDialog.show();
        mFileInfoDialog.getWindow().setContentView(R.layout.file_info_dialog);

        TextView tvTitle =
                (TextView) mFileInfoDialog.getWindow().findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(fileInfo.fileName);
        }

        TextView tvTimeDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_time_description);
        if (tvTimeDescription != null) {
            long milliSecs = fileInfo.lastModified;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSecs);

            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Modification time shown as yyyy-MM-dd HH:mm:ss in the default time zone.
            String strTime = sdf.format(calendar.getTime());
            tvTimeDescription.setText(strTime);
        }

        TextView tvFileSizeDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_file_size_description);
        if (tvFileSizeDescription != null) {
            // Under 1 MB the size is whole kilobytes, e.g. 524288 bytes gives "512 KB"; otherwise
            // megabytes with up to two decimals, e.g. 3670016 bytes gives "3.5 MB".
            double fileSizeInMB = fileInfo.fileLengthInBytes / 1048576.0;
            if (fileSizeInMB < 1) {
                tvFileSizeDescription.setText(
                        fileInfo.fileLengthInBytes / 1024L
                                + " KB");
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                tvFileSizeDescription.setText(decimalFormat
                        .format(fileSizeInMB) + " MB");
            }
        }

        TextView tvPathDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_path_description);
        if (tvPathDescription != null) {
            tvPathDescription.setText(fileInfo.filePath);
        }

        Button btnCloseDialog =
                (Button) mFileInfoDialog.getWindow().findViewById(
                        R.id.btnClose);
        if (btnCloseDialog != null) {
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFileInfoDialog.dismiss();
                }
            });
        }
    }
	 /**
	  * Deletes recordings off the main thread: each file, its thumbnail and database row, then
	  * refreshes the gallery on the main thread.
	  */
	 class DeleteRecordThread extends AsyncTask<Void, Void, Void> {
		Context mContext = null;
		ArrayList<DataContainer.RecordFileInfo> mDeleFileList = null;

		public DeleteRecordThread(Context context, String filePath, int position) {
			mContext = context;
		}

		public DeleteRecordThread(Context context,
				ArrayList<DataContainer.RecordFileInfo> fileList) {
			mContext = context;
			mDeleFileList = fileList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "doInBackground------>DeleteRecordThread-->1");
			// The thumbnail pipeline is stopped first, so no file is deleted while the thumbnail
			// session may have it open.
			stopRecordLoaderWait();
			Log.i(TAG, "doInBackground------>DeleteRecordThread-->2");
			for (int i = 0; mDeleFileList != null && i < mDeleFileList.size(); i++) {
				String filePath = mDeleFileList.get(i).filePath;

				if (filePath != null && !filePath.equals("")) {
					File file = new File(filePath);
					try {

						// Each step is guarded separately, so a failed file delete still lets the
						// thumbnail and database row be removed.
						if (file.exists()) {
							boolean ret = file.delete();
							Log.i(TAG, "Delete TS file--> (" + i + ") "
									+ file.getPath() + " ret: " + ret);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// delete db record
					SQLiteDatabase recordDB = DataContainer.getInstance(mContext)
							.openRecoredFileDB();
					if (recordDB != null) {
						try {
							// The thumbnail path is looked up before the row is deleted, as the
							// row is what links them.
							String tnFilePath = DataContainer.getTNPathFromDb(
									recordDB, filePath);
							if (!tnFilePath.equals("")) {
								File tnFile = new File(tnFilePath);
								if (tnFile.exists()) {
									tnFile.delete();
									Log.i(TAG,
											"Delete TN file-->"
													+ tnFile.getPath());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (recordDB != null) {
						DataContainer.deleteTNInfoFromDB(recordDB, filePath);
						Log.i(TAG, "Delete DB:" + filePath);
					}

					// update data list on screen
					for (int j = 0; mRecordList != null && j < mRecordList.size(); j++) {
						DataContainer.RecordFileInfo frec = mRecordList.get(j);
						if (frec.filePath.equalsIgnoreCase(filePath)) {
							mRecordList.remove(j);
						}
					}
				}
			}// end for file loop

			return null;
		}// end doInBackground

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mHandler != null) {
				// The refresh goes through the handler; it cancels the progress dialog, reloads
				// the list, closes editor mode and then runs the idle handling.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDeleteRecordThread != null)
							mDeleteRecordThread = null;
						mDeletePdialog.cancel();
						mDeletePdialog = null;
						if (mGalleryListAdapter != null) {
							mRecordList = mDataContainer.updateRecordFilePctv();
							mGalleryListAdapter.updateList(mRecordList, false,
									null);
							enableGalleryEditorMode(false);
						}
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										mGalleryListAdapter
												.scrollIdle(mLVGalleryFileList);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}// run
							});
						}
					}// run
				});
			}// if mHandler
		}// end onPostExecute
	}// end DeleteRecordThread

	private void showDeleFilesDialog(
			final ArrayList<DataContainer.RecordFileInfo> fileList) {
		// A null or empty list shows no dialog.
		if (fileList == null) {
			return;
		}
		if (fileList.size() == 0) {
			return;
		}
		final String strDelete = DataContainer.getResString(this,
				R.string.str_delete);
		final String strOK = DataContainer.getResString(this, R.string.str_ok);
		final String strCancel = DataContainer.getResString(this,
				R.string.str_cancel);
		// The message counts the files, e.g. three files give the delete text followed by " \"3 \"
		// files" and a question mark.
		final String strMsg = strDelete + " \"" + fileList.size() + " \"" + " files";
		AlertDialog.Builder ad = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		ad.setTitle(strDelete);
		ad.setIcon(android.R.drawable.ic_delete);
		ad.setMessage(strMsg+"?");
		ad.setNegativeButton(strCancel, null);
		ad.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProgressDialog pd = new ProgressDialog(MainActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				pd.setTitle(strDelete);
				pd.setMessage(strMsg);
				pd.setIndeterminate(true);
				pd.setCancelable(false);
				pd.setOnCancelListener(null);
				mDeletePdialog = pd;
				mDeletePdialog.show();

				mDeleteRecordThread = new DeleteRecordThread(MainActivity.this,
						fileList);
				mDeleteRecordThread.execute();
			}
		});
		ad.create().show();
	}

	private void showDeviceDetailInfoDlg() {
		// Reuses the event-info popup layout for device details, hiding its divider and play row.
		AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.epgex_eventinfo_pop);
		dlg.setCanceledOnTouchOutside(true);

		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);

		Log.i(TAG, "screen size: " + point.x + " x " + point.y);
		StringBuilder sysInfo = new StringBuilder();
		Build build = new Build();

		sysInfo.append("\nAndroid.Version:   " + Build.VERSION.RELEASE);
		sysInfo.append("\nMODEL:   " + build.MODEL);
		sysInfo.append("\nMANUFACTURER:   " + build.MANUFACTURER);
		// Processor, hardware and total memory are read from /proc/cpuinfo and /proc/meminfo by
		// key.
		sysInfo.append("\nprocessor:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "processor"));
		sysInfo.append("\nhardware:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "hardware"));
		sysInfo.append("\nMemTotal:   "
				+ SysApplication.getSysInfo("/proc/meminfo", "memtotal"));
		sysInfo.append(String.format("\nscreen size:   (%d, %d)", point.x,
				point.y));

		Log.i(TAG, sysInfo.toString());
		TextView title = (TextView) dlg.findViewById(R.id.title_txtv);
		title.setText("Device Info");
		TextView content = ((TextView) dlg.findViewById(R.id.content_txtv));
		content.setText(sysInfo.toString());
		dlg.findViewById(R.id.divider_iv).setVisibility(View.GONE);
		dlg.findViewById(R.id.ll_play).setVisibility(View.GONE);
	}

	@Override
	public void onApkInfoUpdate(String newVersion, String url) {
		String currVersion = ComUtility.getPackageVersion(MainActivity.this);
		// A leading non-digit prefix is ignored: "v1.2.3" against current "1.2.3" is the same.
		if (newVersion.replaceFirst("^\\D*", "").equals(currVersion)) {
			return;
		}

		// The new version is kept for the device tab, which shows the update bar whenever it is
		// drawn.
		mNewVersion = newVersion;
		mNewVersionUrl = url;
		mFoundNewVersion = true;

		Log.i(TAG, String.format("found new version, %s --> %s", currVersion,
				newVersion));
		// Drawing happens on the handler through PMSG_SERVER_APK_INFO_UPDATE.
		mHandler.sendEmptyMessageDelayed(PMSG_SERVER_APK_INFO_UPDATE, 0);
	}

	private void newVersionAvaiable() {
		// Badges mark the settings tab and the device tab; the bar appears only when its layout is
		// in the view tree.
		if (!mFoundNewVersion) {
			return;
		}

		// badge position 2: top right
		BadgeView settingBadge = new BadgeView(this, mSettingBtn);
		settingBadge.setBadgePosition(2);
		settingBadge.show();

		BadgeView deviceInfoBadge = new BadgeView(this, mDeviceInfo);
		deviceInfoBadge.setBadgePosition(2);
		deviceInfoBadge.show();

		LinearLayout bar = (LinearLayout) this
				.findViewById(R.id.ll_version_update_info);
		if (bar == null) {
			return;
		}

		bar.setVisibility(View.VISIBLE);

		TextView infoTV = (TextView) this.findViewById(R.id.update_info);
		if (infoTV == null) {
			return;
		}

		String infoVersion = DataContainer.getResString(this,
				R.string.str_version_new);
		@SuppressWarnings("unused")
		String infoTextUpdate = DataContainer.getResString(this,
				R.string.str_version_update);

		// The version text is appended in red after the new-version label.
		infoTV.setText(infoVersion);

		SpannableString spanVersion = new SpannableString(mNewVersion);
		spanVersion.setSpan(new ForegroundColorSpan(Color.RED), 0,
				mNewVersion.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoTV.append(spanVersion);

		TextView clickTV = (TextView) this.findViewById(R.id.update_info_click);
		if (clickTV == null) {
			return;
		}

		clickTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComUtility.clickLink(MainActivity.this, mNewVersionUrl);
			}
		});

	}

	@Override
	public void onDialogConfirm(DialogFragment dialog, Bundle param) {
		// A confirmed file pick saves the path and shows it on the scan page if present.
		if (dialog instanceof OpenfileDialog) {
			String filePath = param.getString("file path");
			if (filePath != null) {
				DataContainer.setFileTunerPath(this, filePath);
				TextView info = (TextView) this.findViewById(R.id.tv_scan_info);
				if (info != null) {
					info.setText(DataContainer.getFileTunerPath(this));
				}
			}
		}
	}

	private void initVerficationManager() {
		CiLogUtil.d("call initVerficationManager()");
		// Verification needs the phone-state permission; without it the method returns before any
		// setup.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			CiLogUtil
					.e("android.permission.READ_PHONE_STATE denied");
			return;
		}

		VerificationManager.init(this, new VerificationManager.VerifyListener() {
			@Override
			public void onVerifySuccess(String license) {
				CiLogUtil.d("onVerifySuccess " + license);
			}

			@Override
			public void onVerifyFailure(int code, final String msg) {
				CiLogUtil.d("onVerifyFailure " + msg);
				// The failure toast is posted to the UI thread, since the callback may arrive on
				// another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								"License Authorization Failed !",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});

		if (CustomerConfig.isGoogleIABEnabled()) {

			CiIABFunc2.CiIabCustOption cus_Oprton = CiIABFunc2.getInstance().new CiIabCustOption();
			CiIABFunc2.getInstance().IABInit(MainActivity.this, mOnIabListener, 
					cus_Oprton.setCust("Soldalio DTV").setSku("eachn_dvb_sub_01").skipSubscription().build());
		}

		// With no scanned channels, no preset and neither factory nor car mode, the welcome screen
		// opens and the next onResume skips tuner init.
		if (!CustomerConfig.enableFactoryTestingMode()
				&& !CustomerConfig.CarMode()
				&& (DataContainer.getScanedChannelCntFromPref(MainActivity.this) == 0)
				&& !DataContainer.isUsePreset(MainActivity.this)) {
			Log.i(TAG, "Start Welcome Activity");
			mInOtherActivityFormCreate = true;
			Intent it = new Intent();
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.setClass(MainActivity.this, WelcomeActivity.class);
			startActivity(it);
		}
	}
}
