/*
 * Blocking screen shown while no TV tuner is available. It closes at once when neither USB nor
 * Wi-Fi tuner support is configured; otherwise it shows the matching layout and, while resumed,
 * polls every 500 ms until the tuner reports ready, then finishes. Back exits the application.
 * When local file mode is enabled, a touch on its text switches the app to local mode and closes
 * the screen.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import com.soldalio.usbtuner.Bridge;

public class InsertTunerActivity extends CiBaseActivity{
    private final static String TAG = "TunerActivity";
    private final int MSG_CHECK_DEVICE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(!CustomerConfig.USBTuner() && !CustomerConfig.WifiTuner()) {
    	    finish();
    	    return;
    	}
    	// requestWindowFeature has to come before setContentView, which is why the layout is set
    	// only afterwards.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// USB support takes precedence for the layout when both tuner kinds are enabled.
    	if(CustomerConfig.USBTuner())
    	    setContentView(R.layout.insert_tuner);
    	else if(CustomerConfig.WifiTuner()) {
    	    setContentView(R.layout.connect_wifi_tuner);
    	    TextView remindView  = (TextView) findViewById(R.id.remind_text);
    	    remindView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
            
        }
    	if (CustomerConfig.enableLocalFileMode()) {
    	    LinearLayout layout = (LinearLayout) findViewById(R.id.local_mode_layout);
    	    layout.setVisibility(View.VISIBLE);
    	    TextView localModeTxt = (TextView) findViewById(R.id.local_mode_text);
    	    localModeTxt.setOnTouchListener(mLocalModeTxtListener);
        }
    }
    
    /**
	 * switches to local mode and closes this screen
	 */
	public OnTouchListener mLocalModeTxtListener = new OnTouchListener() {

		// Reacts to the first touch event of any kind, such as a press, not a completed click;
		// returning false leaves the event unconsumed.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((SysApplication) getApplication()).setLocalMode(true);
			finish();
			return false;
		}
	};
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the whole application through SysApplication instead of returning to a
        // previous screen; returning true stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            SysApplication app = (SysApplication)getApplication();
            app.exitWithString();
           
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Checking starts half a second after every resume; onPause removes the pending message so
    	// no check runs while the screen is hidden.
    	mHandler.sendEmptyMessageDelayed(
    			MSG_CHECK_DEVICE, 500);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mHandler.removeMessages(MSG_CHECK_DEVICE);
    }
    
  	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CHECK_DEVICE: {
            	// Clearing first keeps only one check pending even if onResume queued another.
            	mHandler.removeMessages(MSG_CHECK_DEVICE);
            	boolean isTunerReady = false;
            	if(CustomerConfig.USBTuner()) {
            	    UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                    // Attached USB devices are logged for diagnosis only; readiness depends on
                    // CheckDevice alone, where 0 counts as ready.
                    for (UsbDevice d : devices.values()) {
                        if (d != null) {
                            Log.i(TAG, String.format("[usb] vendorId: %d, productId:%d, hasPermission:%b", d.getVendorId(), d.getProductId(), usbManager.hasPermission(d)));
                        }
                    }
                    isTunerReady =  (Bridge.getBridge().CheckDevice(usbManager) == 0);
           	        
            	}
            	// When both tuner kinds are enabled this result overwrites the USB one, so only
            	// Wi-Fi readiness decides.
            	if (CustomerConfig.WifiTuner()) {
            	    SysApplication app = (SysApplication)getApplication();
            	    isTunerReady = app.checkWiFiTunerReady();
            	}
            	if (isTunerReady) {
                    finish();
                    return;
            	}
            	 // Not ready yet: the next check is scheduled 500 ms from now.
            	 mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE, 500);
            }
            break;
            default: {
                super.handleMessage(msg);
            }
            break;
            }
        }
    };
}
