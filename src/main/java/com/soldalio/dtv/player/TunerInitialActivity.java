/*
 * Shows a full-screen wait page while the tuner device is opened. On success it loads channels and
 * closes; otherwise it shows a failure or no-license message with an exit button. onResume starts
 * one worker thread that opens the device through the bridge and the session. The engine reports
 * the outcome through onInitEnd, which posts a delayed message to mHandler so the screen changes
 * run on the main thread. The activity sets itself as the session's playback listener in onCreate,
 * onPause and onResume so that callback reaches it.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CiplError;
import com.soldalio.usbtuner.Bridge;

public class TunerInitialActivity extends CiBaseActivity {
	private String TAG = "TunerInitialActivity";
	
	private int mDeviceIndex = -1;
	private Thread mOpenDeviceThread = null;
	
	private Button mButtonExit = null;
	private TextView mTextView = null;
	private ProgressBar mProgressBar = null;
	private LinearLayout mLayoutRoot = null;

	private static final int MSG_TUNER_INITIAL_END = 1;
	private static final int MSG_TUNER_NO_LICENSE = 2;
	
	/**
	 * A static flag this class only clears, once initialisation succeeds.
	 */
	public static boolean bActive = false;
	
	/**
	 * The exit button sends the BROADACTION_EXIT broadcast instead of finishing this activity
	 * directly.
	 */
	public View.OnClickListener exitButtonListener = new View.OnClickListener()
    {
        public void onClick(View v) {
        	Intent intent = new Intent(BROADACTION_EXIT);
        	sendBroadcast(intent);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TunerInitialActivity------>onCreate!");
		
		// Window flags and the no-title feature are set before setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tuner_init);

		mButtonExit = (Button) findViewById(R.id.exit_button);
		mButtonExit.setOnClickListener(exitButtonListener);
		mTextView = (TextView) findViewById(R.id.device_initial);
		mProgressBar = (ProgressBar) findViewById(R.id.init_progress);
		mLayoutRoot = (LinearLayout) findViewById(R.id.tuner_init_container);
		
		initCiplEngine(this);
		
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(TunerInitialActivity.this);		
	}
	
	/**
	 * The handler is built on the thread that creates the activity, so its messages run on the
	 * main looper and may touch views. The worker thread and the engine callback reach the UI only
	 * through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TUNER_INITIAL_END:
				// An arg1 of 1 means success. Messages sent without arg1, such as the one from a
				// failed openSource, carry 0 and take the failure branch.
				if (msg.arg1 == 1) {
					Log.i( TAG, "Tuner init successed!");
					
					DataContainer.mHasOpenSDKDevices = true;
	                // A preset country and region, if configured, replace restoring the cached
	                // scan and the saved sort order.
	                if (DataContainer.isUsePreset(TunerInitialActivity.this)) {
	                    int country = DataContainer.getPresetCountry(TunerInitialActivity.this);
	                    int region = DataContainer.getPresetRegion(TunerInitialActivity.this);
	                    mCiplSession.execute( "load preset " + country + " " + region);
	                    
                    } else {
	                    //restore scan result
	                    mCiplSession.setCachePath(mDataContainer.getTVCachePath());
	                    mCiplSession.execute( "restorescan "
	                            + mDataContainer.getTVCachePath());
	                    Log.i(TAG, "restore scan from:" + mDataContainer.getTVCachePath());
	                    
	                    //get the sorting type from configuration
	                    String sortType = DataContainer.getLivingChannelSortTypeInPref(TunerInitialActivity.this);
	                    mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);
                    }

	                TunerInitialActivity.bActive = false;   
	                // A licence refusal the engine sent meanwhile is shown on this screen, which
	                // stays until that dialog is gone.
	                if (mIllegalUsrDlg != null && mIllegalUsrDlg.isShowing()) {
	                    mIllegalUsrDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                        public void onDismiss(DialogInterface dialog) {
	                            finish();
	                        }
	                    });
	                } else
	                    finish();
				} else {
					Log.e( TAG, "Tuner init failed!!");
					// The failure page swaps the background, reveals the exit button and hides the
					// progress bar; the activity stays open.
					mLayoutRoot.setBackgroundColor(getResources().getColor(R.color.general_page_background));
					if (mButtonExit != null) {
						mButtonExit.setVisibility(View.VISIBLE);
					}
					mTextView.setText(R.string.str_tuner_device_init_failed);
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			case MSG_TUNER_NO_LICENSE:
				{
					mLayoutRoot.setBackgroundColor(getResources().getColor(R.color.general_page_background));
					if (mButtonExit != null) {
						mButtonExit.setVisibility(View.VISIBLE);
					}
					mTextView.setText(R.string.str_device_nolicense);
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			default:
					break;
			}
			
        }
	};
	
	private void initCiplEngine( Context context ) {
		return;
	}
	
	/**
	 * Runs on the worker thread. mDeviceIndex stays -1 when there are no extras, and Bundle.getInt
	 * gives 0 when extras lack DeviceIndex. The language set last is the locale's three-letter
	 * code, such as "eng".
	 */
	private void openDevice() {
		Context context = getApplicationContext();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mDeviceIndex = extras.getInt("DeviceIndex");
		}
		
		if (CustomerConfig.USBTuner()) {
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			
			// The bridge result is only logged; openSource below decides whether initialisation
			// goes on.
			boolean ret = Bridge.getBridge().Init(usbManager, context, R.xml.ite_tuner_device_filter, 
					CiplContainer.getTunerType());
			Log.i(TAG, "Bridge.getBridge().Init return " + ret);
		}

		CiplError err = mCiplSession.openSource("device", String.valueOf(mDeviceIndex));
		// A failed open shows the failure screen (arg1 0) with its exit button.
		if (err.failed()) {
			Log.e(TAG, "Cannot openSource: " + err.errname());
			mHandler.sendEmptyMessage(MSG_TUNER_INITIAL_END);
			return;
		}
		// The ATSC and filter values below are set only after waitFor returns for the opened
		// device.
		mCiplSession.waitFor( "device" ); // called after openSource
		if (CiplContainer.getTunerType()==CiplContainer.TUNER_TYPE_ATSC) {
			mCiplSession.setValue("timemode", 0);
		}
		if (CustomerConfig.Filter1080Service()){
			mCiplSession.setValue("servicefilter", 1);
		}
		// use the system language
		mCiplSession.setString("languagecode", getResources().getConfiguration().locale.getISO3Language());
	}
	
	@Override    
    public void onPause() {
		super.onPause();
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
    }
	@Override
	public  void onResume() {
		super.onResume();
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		
		// The thread is created once per instance, so later resumes never reopen the device.
		if (mOpenDeviceThread == null) {
			mOpenDeviceThread = new Thread( openDeviceRunnable );
			mOpenDeviceThread.start();
		}
	}
	
	public  void onStop() {
		super.onStop();
	}
	
	@Override
	public  void onDestroy() {
		super.onDestroy();
	}
	
	public  void onStart() {
		super.onStart();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
			// A first back press is swallowed so the user can't leave mid-initialisation; repeated
			// key events fall through to the default handling.
			if (event.getRepeatCount() == 0) {
				Log.d(TAG, "TunerInitialActivity------>back key clicked!");
				return true;
			}
			break;
		default:
			break;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onInitEnd(String msgStr, int msgCode) {
		super.onInitEnd(msgStr, msgCode);
		Log.i( TAG, "onInitEnd" );
		
		// This code routes to the no-license page. Code 0 is success and any other code is
		// failure. Both are posted after 100 ms.
		if (msgCode == 0x80000009) {
			Log.e(TAG, "no license for this device");
			mHandler.sendEmptyMessageDelayed(MSG_TUNER_NO_LICENSE, 100);
		} else {
			Message msg = new Message();
			if (msgCode == 0) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			msg.what = MSG_TUNER_INITIAL_END;
			mHandler.sendMessageDelayed(msg, 100);
		}
	}
	
    /**
     * An exception from openDevice is only printed, and the screen then waits for onInitEnd.
     */
    private Runnable openDeviceRunnable = new Runnable() { 
        public void run() { 
            try {
            	openDevice();            	
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
    };
}
