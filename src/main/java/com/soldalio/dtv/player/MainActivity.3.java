package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.usbtuner.Bridge;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends CiBaseActivity
		implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener,
		CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener , OpenfileDialog.DialogConfirmCallback {
	private String TAG = this.getClass().getSimpleName();

	private int mCurrentId = R.id.tab_sort;
	private int mCurrentPage = 0;
	private boolean mIsResumePlaybackDirectly = false;
	private CheckBox mCbSelectAll = null;
	private View mGalleryEditorInfoBtn = null;
	private View mGalleryEditorDeleteBtn = null;
	private TextView mTvSelectInfo = null;
	private boolean mIsGridEditorEnabled = false;
	private GalleryListAdapter mGalleryListAdapter = null;
	private boolean mIsRegisterReceiver = false;
	private boolean mIsAutoPlay= true;
	private boolean mIsFirstRun = true;
	private boolean mIsSplashWndShown = false;
    private CmdRecThread mCmdRecThread = null;

	public boolean mInOtherActivityFormCreate = false;
	private boolean mIsActivityRun = false;
	private boolean mLocalMode = false;

	private Thread mCheckChannelInfoThread = null;
	private Thread mUploadChannelInfoThread = null;
	private String mCheckChannelInfoResult = "";
	private String mUploadChannelInfoResult = "";
	private boolean mStopChannelInfoUpload = false;

	private boolean mWillStartPlay = false;

	Spinner mSpFreq = null;
	Spinner mSpBW = null;
	Spinner mSpFrontend = null;
	ArrayAdapter<String> mAdapterBW = null;
	ArrayAdapter<String> mAdapterFreq6MHz = null;
	ArrayAdapter<String> mAdapterFreq7MHz = null;
	ArrayAdapter<String> mAdapterFreq8MHz = null;

	private void initCiplEngine()
	{
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setServerInfoListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setCheckChannelInfoExistsListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setUploadChannelInfoListener(this);
	}

    private boolean openCMDReceiver() {
	    WifiManager wifiManager = (WifiManager)(this.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
	    if(!wifiManager.isWifiEnabled())
	        return false;

        Log.i(TAG, "wifi enabled!");

	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo == null)
            return false;

        int nIPAddress = wifiInfo.getIpAddress();
        // Android stores the address with the first octet in the lowest byte, so 0x0100A8C0 gives
        // 192.168.0.1.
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

		// A launch into a task that already has another root closes this copy at once, so only the
		// task root runs the setup below.
		if (!this.isTaskRoot()) {
			finish();
			return;
		}

		// This check comes before the receiver is registered, so the early return leaves
		// mIsRegisterReceiver false and onDestroy skips the unregister.
		if (Bridge.getBridge().CheckDevice(null) == 0x7FFF) {
			Log.i(TAG, "tuner auto reset");
			finish();
			return;
		}

		/* Copy config file */
		String sConfigFilePath = DataContainer.getConfigFileDir(this);
		try {
			// A failed copy is only logged; startup goes on without the config file.
			DataContainer.copyRawFile(this, "avplayer", sConfigFilePath + "avplayer.cfg");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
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
		        // Missing extras arrive as null and are passed through unchanged.
		        CustomerConfig.setFactoryTestingModeData(startFreq, endFreq, bw, duration);
		}
		
		if (CustomerConfig.CarMode()) {
			// The theme must be set before setContentView for it to apply to the inflated views.
			setTheme(R.style.ThemeNoDiplay);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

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

		initCiplEngine();

		mCiplContainer.checkVersionInfo(CiplContainer.mDefSessionStr);

		/* Power on usb tuner */
		if(CustomerConfig.USBTuner())
			Bridge.getBridge().PowerOn();

		int ret = Bridge.getBridge().CheckDevice(null);
		Log.i(TAG, "Device Status: " + ret);
		// Unlike the check at the top, this one does not return, so the UI and receiver are still
		// set up and onDestroy's unregister stays balanced.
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
		registerReceiver(mBReceiver, iFilter);
		// onDestroy unregisters only when this is true; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		mIsRegisterReceiver = true;
		
		// copy font to local file path
		com.soldalio.dtv.player.common.copyAssetsFont(this.getFilesDir().getAbsolutePath(),
				this.getAssets());
		// Without permissions, the verification manager starts later, from onActivityResult with
		// request code 1.
		if(PermissionManagerActivity.checkPermissions(this)){
			initVerficationManager();
		}
		if(CustomerConfig.isGoogleIABEnabled()){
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
		// Stops the check and upload threads before the base class tears down the activity.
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

		mLocalMode = ((SysApplication)getApplication()).localMode();

		if(CustomerConfig.USBTuner() || CustomerConfig.WifiTuner()){
			boolean isTunerReady = false;

			if(CustomerConfig.USBTuner()){
				UsbManager u = (UsbManager) this.getApplicationContext().getSystemService(Context.USB_SERVICE);
				Log.i(TAG, "search usb devices");
				int index = 0;
				for(UsbDevice device : u.getDeviceList().values())
				{
					index++;
					Log.i(TAG, String.format("device_%d --- vid: %#x(%d), pid: %#x(%d)", index, device.getVendorId(), device.getVendorId(), device.getProductId(), device.getProductId()));

		        }
				Log.i(TAG, String.format("found %d usb device.", index));
				// Only a return value of 0 counts as a ready USB tuner.
				if(Bridge.getBridge().CheckDevice((UsbManager) this.getApplicationContext().getSystemService(Context.USB_SERVICE)) == 0)
					isTunerReady = true;
			}

			if(CustomerConfig.WifiTuner())
			{
				// When both tuner types are enabled, the Wi-Fi result replaces the USB result.
				isTunerReady = ((SysApplication)getApplication()).checkWiFiTunerReady();
			}

			// With no tuner and no local mode, the activity leaves for the insert-tuner screen
			// before the listeners are attached or mIsActivityRun is set.
			if(!isTunerReady){
				if(!mLocalMode){
					startInsertTunerActivity();
					return;
				}
			}else{
				// A ready tuner always ends local mode, both here and in the application.
				mLocalMode = false;
				((SysApplication)getApplication()).setLocalMode(false);
			}
		}

		mIsActivityRun = true;
		// Listeners are re-attached on every resume because onPause clears them.
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);

		// 已经处于后台，或在其它Activity中被调用，不重复去初始化设备
		if (!mInOtherActivityFormCreate && !mLocalMode) {
			if (!DataContainer.mHasOpenSDKDevices) {

			    int decideTunerIndex = common.decideTunerIndex(mCiplSession, mCiplContainer, this);
	            // A negative index starts no init activity, and the rest of onResume continues.
	            if (decideTunerIndex >= 0) {
	                common.startTunerInitActivity(this, Intent.FLAG_ACTIVITY_NO_USER_ACTION, decideTunerIndex);
	            }
	        }
			else
			{
				Log.i(TAG, "[onResume] mHandler.sendEmptyMessageDelayed(PMSG_TVLIVING_INIT_CHLIST, 0)");
				// 2: init the channel list
				mHandler.sendEmptyMessageDelayed(2,0);

				// Factory testing mode always opens the scan screen, even when channels exist.
				boolean bNeedManualScanIfZeroChannel = CustomerConfig.enableFactoryTestingMode();

				// Runs only on the first resume in car mode; a null or empty channel list sends
				// the user to a scan instead.
				if(mIsFirstRun && CustomerConfig.CarMode()) {
					mIsFirstRun = false;
					//检测频道列表中频道的数量，如果有频道则播放节目。
					ArrayList<DataContainer.ChannelInfo> channelList =
							mDataContainer.loadDataPctv(104);
					if(channelList!=null) {
						int nServiceCount = channelList.size();
						Log.i(TAG,"nServiceCount is " + nServiceCount);
						if(nServiceCount > 0) {
							// Auto-play happens at most once per activity instance.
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
				if(bNeedManualScanIfZeroChannel) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(this, ChannelScanActivity.class);
					this.startActivity(intent);
					Log.i(TAG,"startActivity --- ChannelScanActivity");
					// Returning here skips the UI refresh, the permission check and the splash
					// window for this resume.
					return;
				} 
			}
		}

		updateLocalModeUiState();
		if(mCurrentPage==2) {
			// tuner type 2 enables parental control
		    boolean parental = !CustomerConfig.disableParental() && ( CiplContainer.getTunerType() == 2 );
			showParentalCtrl(parental);
		}
		if(!PermissionManagerActivity.checkPermissions(this)){
			showPermissionManagerActivity();
		}
		// The splash window is shown once per activity instance, not on each resume.
		if(!mIsSplashWndShown){
				mIsSplashWndShown = true;
				showSplashWindow();
		}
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

		// Cleared so the session does not call back into a paused activity; onResume attaches them
		// again.
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);

		stopRecordLoaderWait();

		mCiplContainer.pauseLivingTuner("MainActivity-onPause");
		if(mHandler != null){
			// 4: hide the channel banner
			if(mHandler.hasMessages(4)){
				mHandler.removeMessages(4);
			}
		}

		if (mInOtherActivityFormCreate) {
			// Reset so the next resume checks the devices again.
			mInOtherActivityFormCreate = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult--- requestCode: " + requestCode
				+ ", resultCode: " + resultCode);
		// Request code 0 comes from the manual scan started in doManualScanBtnlListener.
		if (requestCode == 0) { // ManualScan Callback
			// Any running check or upload is stopped before a new upload can start.
			stopChannelInfoUpload();

			if (data != null) {
				int scanChannelCount = data.getIntExtra("scan_channel_count",
						-1);
				Log.i(TAG, "scan_channel_count: " + scanChannelCount);
				if (scanChannelCount > 0) {
					mCurrentPage = 0;
					showCurPage(mCurrentPage);
					// 上传频道表
					uploadChannelData();
				}
			}
		}
		if (requestCode == 1){
			initVerficationManager();
		}
		if (requestCode == 2){
			DataContainer.isFuncRestrict().booleanValue();
		}
	}

	// Stops the channel info check and upload threads
	private void stopChannelInfoUpload() {
		// The flag is set and the results are cleared before the interrupts, so the threads see
		// the stop request when they wake.
		mStopChannelInfoUpload = true;
		mCheckChannelInfoResult = "";
		mUploadChannelInfoResult = "";

		if (mCheckChannelInfoThread != null) {
			if (mCheckChannelInfoThread.isAlive()) {
				mCheckChannelInfoThread.interrupt();
				try {
					// Waits up to 1000 ms for each thread on the calling thread, so the whole call
					// can block for about two seconds.
					mCheckChannelInfoThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The reference is dropped even if the thread is still alive after the timeout.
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

			int flags = 0;
			flags |= Intent.FLAG_ACTIVITY_NO_USER_ACTION;
			intent.addFlags(flags);

			intent.setClass(MainActivity.this, ChannelScanActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	public AdapterView.OnItemSelectedListener mSpBWItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String bw = mAdapterBW.getItem(position);
			Log.i(TAG, "[SpBW] selected item: " + bw);
			// Only bandwidths 6, 7 and 8 switch the frequency list; any other value keeps the
			// current one.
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

	GalleryListAdapter.GridItemMaskClick mGridItemMaskClickListener = new GalleryListAdapter.GridItemMaskClick() {
		@Override
		public void onGridItemMaskClick(DataContainer.RecordFileInfo file) {
			if (file == null) {
				return;
			}
			if(mWillStartPlay) {
				return;
			}

			stopRecordLoaderWait();
			Log.i(TAG, "contents2 :" + file.filePath);
			Intent intent = new Intent();

			intent.putExtra("isLive", false);
			intent.putExtra("file_path", file.filePath);

			int flags = 0;
			flags |= Intent.FLAG_ACTIVITY_NO_USER_ACTION;
			intent.addFlags(flags);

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

	GalleryListAdapter.GridItemLongClick mGridItemLongClickListener = new GalleryListAdapter.GridItemLongClick() {
		@Override
		public void onGridItemLongClick(AdapterView<?> parent, int position) {
			DataContainer.RecordFileInfo file = (DataContainer.RecordFileInfo) parent
					.getItemAtPosition(position);
			// Long-pressing an empty slot leaves editor mode unchanged; any real item switches it
			// on or off.
			if (file == null) {
				return;
			}

			enableGalleryEditorMode(!mIsGridEditorEnabled);
		}
	};

	GalleryListAdapter.GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = new GalleryListAdapter.GridItemCheckBoxChangedListener() {
		@Override
		public void onGridItemCheckBoxChanged(CompoundButton buttonView,
				boolean isChecked) {
			int checkedCount = mGalleryListAdapter.getCheckedItemCount();
			int allItemCount = mGalleryListAdapter.getItemCount();
			Log.i(TAG, "All Item: " + allItemCount + ", checked: "
					+ checkedCount);

			if (mCbSelectAll != null) {
				boolean boxChecked = mCbSelectAll.isChecked();
				// With an empty list, both counts are 0, so the select-all box becomes checked.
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
				// Info needs exactly one checked file; delete needs at least one.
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

			// The box state has already changed when the click arrives, so it tells which bulk
			// action to run.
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
			case R.id.ib_info: {
				// mGalleryListAdapter is used here without the null check the delete branch has.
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
			// The cast assumes the list is always backed by a GalleryListAdapter; any other
			// adapter throws ClassCastException.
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
			// The adapter is told only when scrolling stops, not on every scroll step.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				adapter.scrollIdle(view);
			}
		}
	};
}
