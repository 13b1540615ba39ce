/*
 * Prepares a channel scan: the user picks a country from a popup, may pick a file for a file
 * tuner, and starts the scan activity. On each resume the screen decides, from a shared device
 * flag and from whether the tuner type matches the saved region's type, whether to prepare a tuner
 * device or go on to region setup; both steps are posted to one Handler. The engine reports
 * through onInitEnd, which posts a failure notice when needed and then the region step. The region
 * step does its one-time engine work only while the static DataContainer.mHasOpenSDKDevices flag
 * is false, and it sets that flag itself.
 */
package com.soldalio.dtv.player;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ScanPrepareActivity extends CiBaseActivity
        implements OpenfileDialog.DialogConfirmCallback {
    private static final String TAG = "ScanPrepareActivity";

    /**
     * Message codes for mHandler; the values only need to differ from each other.
     */
    private static final int PMSG_TVLIVING_PREPARE_DEV = 0x01;
    private static final int PMSG_INIT_REGIONLIST = 0x02;
    private static final int PMSG_INIT_FAILED = 0x03;

    private RegionChoosePop mRegionChoosePop;
    private RelativeLayout mBackBtn;
    private RelativeLayout mScanBtn;
    private RelativeLayout mSpinnerBtn;
    private TextView mChoosenText;
    private TextView mTvFileInfo;
    private String mCurrentCountryName;

    private ArrayList<DataContainer.ScanRegionItem> mRegionList = new ArrayList<DataContainer.ScanRegionItem>();
    private ArrayList<DataContainer.ScanRegionItem> mCountryList = new ArrayList<DataContainer.ScanRegionItem>();

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PMSG_INIT_REGIONLIST:
                    Log.i(TAG, "=================PMSG_INIT_REGIONLIST done!");
                    if (!DataContainer.mHasOpenSDKDevices) {
                        // The flag is set before any command runs, so later region messages,
                        // including the one every onInitEnd posts, skip this block.
                        DataContainer.mHasOpenSDKDevices = true;
                        if (DataContainer.isUsePreset(ScanPrepareActivity.this)) {
                            int country = DataContainer.getPresetCountry(ScanPrepareActivity.this);
                            int region = DataContainer.getPresetRegion(ScanPrepareActivity.this);
                            // Builds the command from the preset numbers, e.g. country 3 and
                            // region 5 give "load preset 3 5".
                            String cmd = "load preset " + country + " " + region;
                            mCiplSession.execute(cmd);
                        } else {
                            // Without a preset, the cache path is given to the session before
                            // restorescan reads from it, and then the saved sort type is applied
                            // to the default session.
                            mCiplSession.setCachePath(mDataContainer.getTVCachePath());
                            mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
                            String sortType = DataContainer.getLivingChannelSortTypeInPref(ScanPrepareActivity.this);
                            mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);
                        }
                    }
                    break;
                case PMSG_TVLIVING_PREPARE_DEV:
                    Log.i(TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
                    // Stays -1 if decideTunerIndex throws, and then no tuner activity starts.
                    int deviceIndex = -1;
                    try {
                        deviceIndex = common.decideTunerIndex(mCiplSession, mCiplContainer, ScanPrepareActivity.this);
                        // -1 means no tuner was chosen; this is only logged and the screen stays
                        // as it is.
                        if (deviceIndex == -1) {
                            Log.e(TAG, "deviceIndex == -1");
                        }
                        else {
                            common.startTunerInitActivity(ScanPrepareActivity.this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PMSG_INIT_FAILED:
                    String session_name = msg.getData().getString("session_name");
                    Boolean is_living = mCiplContainer.isLivingTuner(session_name);
                    boolean show_msg = CustomerConfig.showTunerInitialFailedMessageEnabled();
                    // The toast shows only for a living tuner session and only when the customer
                    // config turns the message on.
                    if(is_living && show_msg) {
                        Toast.makeText(ScanPrepareActivity.this,
                                DataContainer.getResString(ScanPrepareActivity.this, R.string.str_tuner_device_init_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private AdapterView.OnItemClickListener mCountryChooseListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCountryChoosePop.isShowing())
                mCountryChoosePop.dismiss();
            // Focus goes back to the scan button once a country is picked.
            mScanBtn.requestFocus();
            DataContainer.ScanRegionItem scanRegionItem = mCountryList.get(position);
            mCurrentCountryName = DataContainer.getResString(ScanPrepareActivity.this, scanRegionItem.displayNameId);
            // The entry's regionName is saved as the scan region, while the label shows its
            // display string.
            mDataContainer.setScanRegionInPref(ScanPrepareActivity.this, scanRegionItem.regionName);
            mChoosenText.setText(mCurrentCountryName);
            // The channel database is dropped after the new region is saved.
            mDataContainer.dropChDb();
        }
    };

    private AdapterView.OnItemClickListener regionItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mRegionChoosePop.isShowing())
                mRegionChoosePop.dismiss();
            // The row position indexes mRegionList directly, so the popup must be showing that
            // same list.
            DataContainer.ScanRegionItem item = mRegionList.get(position);
            mDataContainer.setScanRegionInPref(ScanPrepareActivity.this, item.regionName);
        }
    };

    /**
     * Created once in createCountryChoosePop and reused on every later resume.
     */
    private RegionChoosePop mCountryChoosePop = null;      // country choose window;
    
    public View.OnClickListener backBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener scanBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens ChannelScanActivity with FLAG_ACTIVITY_NO_USER_ACTION, the same flag used when
            // the tuner init activity is started.
            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            it.setClass(ScanPrepareActivity.this, ChannelScanActivity.class);
            startActivity(it);
        }
    };

    public View.OnClickListener spinnerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mCountryChoosePop.isShowing())
                mCountryChoosePop.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If memory was lost, the activity finishes before any window or view setup, and onResume
        // returns early in the same case.
        if(isMemoryLost()) {
            Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
            finish();
            return;
        }

        // The window flag and the no-title feature are set before setContentView, because
        // requestWindowFeature must be called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initCiplEngine(this);
        setContentView(R.layout.scan_prepare_ex);
        initUI();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isMemoryLost()) { return; }

        // Registers this activity as the playback listener on the default session on every resume.
        mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);

        if (!DataContainer.mHasOpenSDKDevices) {
            mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_PREPARE_DEV, 0);
        }
        else {
            int tuner_type = CiplContainer.getTunerType();
            DataContainer.ScanRegionItem preferredRegion = mDataContainer.getScanRegionInPref(this);
            // Region type codes 0 to 3 pair with DVB-T, ISDB-T, ATSC and DVB-T2; a mismatch or an
            // undefined tuner type runs device preparation again, e.g. a DVB-T tuner with a saved
            // region of type 1, while a match goes straight to region setup.
            if((tuner_type == CiplContainer.TUNER_TYPE_DVBT && preferredRegion.type != 0) ||
                (tuner_type == CiplContainer.TUNER_TYPE_ISDBT && preferredRegion.type != 1) ||
                (tuner_type == CiplContainer.TUNER_TYPE_ATSC && preferredRegion.type != 2) ||
                (tuner_type == CiplContainer.TUNER_TYPE_DVBT2 && preferredRegion.type != 3) ||
                (tuner_type == CiplContainer.TUNER_TYPE_UNDEFINE)) {
                mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_PREPARE_DEV, 0);
            }
            else {
                mHandler.sendEmptyMessageDelayed(PMSG_INIT_REGIONLIST, 0);
            }
        }

        // Runs on every resume, so the country list is reloaded each time the screen comes back.
        createCountryChoosePop();
    }

    private void createCountryChoosePop() {
        if (mCountryChoosePop == null) {
            mCountryChoosePop = new RegionChoosePop(this);
        }
        mCountryList = mDataContainer.loadScanCountry();
        Log.i(TAG, "mCountryList count: " + mCountryList.size());
        // The popup is handed this same list object, so the position in mCountryChooseListener
        // indexes the entry its row shows.
        mCountryChoosePop.setRegionList(mCountryList);
        mCountryChoosePop.setOnItemListener(mCountryChooseListener);
    }

    /**
     * init ui for country selection and file tuner;
     */
    private void initUI() {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mScanBtn = (RelativeLayout) findViewById(R.id.scan_btn);
        mSpinnerBtn = (RelativeLayout) findViewById(R.id.spinner_btn);
        mChoosenText = (TextView) findViewById(R.id.choose_tv);

        DataContainer.ScanRegionItem scanRegionInPref = mDataContainer.getScanRegionInPref(this);
        // The label starts with the saved region's display name, before any choice in the popup.
        mChoosenText.setText(DataContainer.getResString(this, scanRegionInPref.displayNameId));

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(backBtnListener);
        }

        if (mScanBtn != null) {
            mScanBtn.setOnClickListener(scanBtnListener);
            mScanBtn.requestFocus();
        }

        if (mSpinnerBtn != null) {
            mSpinnerBtn.setOnClickListener(spinnerBtnListener);
        }

        TextView btn_filetunner = (TextView) findViewById(R.id.tv_file_select);
        btn_filetunner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dlg = OpenfileDialog
                        .newInstance(DataContainer.getFileTunerPath(ScanPrepareActivity.this));
                dlg.show(getFragmentManager(), "Openfile dialog");
           }
        });

        mTvFileInfo = (TextView) findViewById(R.id.tv_file_info);
        mTvFileInfo.setText(DataContainer.getFileTunerPath(this));

        // In file tuner mode the tuner layout is hidden and the file picker row is shown in its
        // place.
        if (DataContainer.isUseFileTuner()) {
            LinearLayout btn_layout = (LinearLayout) findViewById(R.id.layout_file_select);
            LinearLayout tunner_layout = (LinearLayout) findViewById(R.id.layout1);
            tunner_layout.setVisibility(View.GONE);
            btn_layout.setVisibility(View.VISIBLE);
        }
    }

    private void initCiplEngine(Context context) {
    }

    @Override
    public void onInitEnd(String sessionName, int result) {
        super.onInitEnd(sessionName, result);
        // A nonzero result means initialization failed; the session name travels in the bundle so
        // the handler can check whether it belongs to a living tuner.
        if(result != 0) {
            Message msg = new Message();
            msg.what = PMSG_INIT_FAILED;
            Bundle data = new Bundle();
            data.clear();
            data.putString("session_name", sessionName);
            msg.setData(data);
            mHandler.sendMessageDelayed(msg, 0);
        }

        // Posted for every result and after the failure message, so the two zero-delay messages
        // are handled in that order.
        mHandler.sendEmptyMessageDelayed(PMSG_INIT_REGIONLIST, 0);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the country popup is showing, any key only closes it and is not passed to the
        // superclass.
        if (mCountryChoosePop != null && mCountryChoosePop.isShowing()) {
            mCountryChoosePop.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogConfirm(DialogFragment dialog, Bundle data) {
        if (dialog instanceof OpenfileDialog) {
            String file_path = data.getString("file path");
            // A missing "file path" value leaves the saved path and the label unchanged.
            if(file_path != null) {
                DataContainer.setFileTunerPath(this, file_path);
                // The label is refreshed from the stored path rather than from file_path.
                mTvFileInfo.setText(DataContainer.getFileTunerPath(this));
            }
        }
    }
}
