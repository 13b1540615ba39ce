/*
 * Keeps a stack of the app's live activities and unwinds it when the tuner goes away, loads
 * customer settings at start, and reports device and tuner details to analytics. Activities
 * register through addActivity and removeActivity. backToMain, exitWithString and the tuner
 * receiver all pop that same stack from the top and finish what they pop. onCreate loads
 * CustomerConfig before anything reads its USB or WiFi tuner flags, because receiver registration
 * depends on them.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.soldalio.usbtuner.Bridge;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

public class SysApplication extends Application implements
        ComponentCallbacks2 {
    private static final String TAG = "SysApplication";
    /**
     * Newest activity on top. The unwinding loops stop at the first MainActivity they pop and push
     * it back, so it stays tracked and alive.
     */
    private Stack<Activity> mStack = new Stack<Activity>();
    
    /**
     * One receiver serves both the USB-detach filter and the WiFi-state filter. When the tuner is
     * not ready, popped activities are finished. A scan screen is told of the detach first.
     * MainActivity is told and kept. With no MainActivity on the stack, every entry is finished.
     */
    private final BroadcastReceiver mUsbMsgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "receive action:" + action + " intent:" +intent.toURI());
            if ((UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && CustomerConfig.USBTuner())
              || (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) && CustomerConfig.WifiTuner())) {
            	boolean isTunerReady = false;
            	// A CheckDevice result of 0 counts as ready. When both tuner flags are set, the
            	// WiFi check below overwrites this result.
            	if (CustomerConfig.USBTuner()) {
            		UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
                    isTunerReady = Bridge.getBridge().CheckDevice(manager) == 0;
                }
                if(CustomerConfig.WifiTuner()) {
                    isTunerReady = checkWiFiTunerReady();
                }
                
            	if(!isTunerReady) {
                    try {
                    	//Remove activity in Stack.
                        while (mStack.size() != 0) {
                            Activity a = mStack.pop();
                            if (ComUtility.getLocalClassName(a).equals("ChannelScanActivity"))
                            	((ChannelScanActivity) a).HandleTunerDetach();
	                    	if (ComUtility.getLocalClassName(a).equals("MainActivity")) {
	                    		((MainActivity) a).HandleTunerDetach();
	                            mStack.push(a);
	                            break;
	                    	} 
	                        a.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    /**
     * An activity already on the stack is ignored, so repeated calls leave a single entry for it.
     */
    public void addActivity(Activity a){
        Log.d("TRACE", "AddActivity+" + a.getLocalClassName());
        if (a != null) {
            if (mStack.contains(a)) // already tracked
                return;
            try {
                mStack.push(a);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries above the target are moved to a temporary stack, the target is popped and dropped,
     * then the moved entries are pushed back in their old order. Example: A, B, C with C on top;
     * removing B pops C, pops and drops B, restores C, leaving A, C.
     */
    public void removeActivity(Activity a) {
        Log.d("TRACE", "RemoveActivity+" + a.getLocalClassName());
        if (!mStack.contains(a))// For case it removes twice
            return;
        Stack<Activity> tempStack = new Stack<Activity>();
        try {
            while (mStack.size() != 0) {
                Activity tempActivity = mStack.pop();
                if (tempActivity == a) {
                    break;
                }
                tempStack.push(tempActivity);
            }
            while (tempStack.size() != 0) {
                Activity tempActivity = tempStack.pop();
                mStack.push(tempActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * End all activities until return to the MainActivity.
     */
    public void backToMain() {
        // If no MainActivity is tracked, every entry is finished and the stack ends empty.
        try {
            while (mStack.size() != 0) {
                Activity a = mStack.pop();
                if (ComUtility.getLocalClassName(a).equals("MainActivity")) {
                    mStack.push(a);
                    break;
                }
                a.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Print the stack content.
     * End all activitis.
     */
    public String exitWithString() {
        // Collects each popped class name, one per line, and clears MainActivity's cache before
        // finishing it. The finally block then ends the process even if unwinding threw.
        String temp = "<";
        try {
            while (mStack.size() != 0) {
                Activity a = mStack.pop();
                temp += ComUtility.getLocalClassName(a) + "\r\n";
                if (ComUtility.getLocalClassName(a).equals("MainActivity")) {
                    ((MainActivity)a).ClearCache();
                }
                a.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "push: " + temp);
            Log.i(TAG, "exit apk...");
            System.exit(0);
        }
        return temp + ">";
    }

    @Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "OnCreate --- " + this);
		
		// Settings must load first, since the static tuner flags read just below and in the
		// receiver come from them.
		CustomerConfig customerCfg = new CustomerConfig(this);
		customerCfg.loadCustomerSettings(this);
		
        //for unpluged tuner
        if (CustomerConfig.USBTuner()) {
            IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // A receiver is registered only for each tuner kind that is enabled, so the other
            // broadcast never arrives.
            registerReceiver(mUsbMsgReceiver, usbFilter);
        }
        if (CustomerConfig.WifiTuner()) {
        	IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mUsbMsgReceiver, wifiFilter);
        }
		
       Log.i(TAG, "mac: " + getMacAddress());
	}
	
	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory");
		
		super.onLowMemory();
		System.gc();
    }
    
    /**
     * Scans from top to bottom and returns true on the first MainActivity found at any depth.
     */
    public boolean isMainActivityCreated()
    {
        for(int i = mStack.size() -1; i >=0; i--){
            Activity activity = mStack.get(i);
            if(activity!=null && ComUtility.getLocalClassName(activity).equals("MainActivity"))
                return true;
        }
        return false;
    }
	
	public static String getCpuInfo(String itemName) {
		return getSysInfo("/proc/cpuinfo", itemName);
    }
	
	/**
	 * Matching uses the lowercased line, so itemName must be lowercase to match. The value is
	 * whatever follows a colon plus whitespace on the first matching line. Example: "processor\t:
	 * 0" with "processor" gives "0". The result is "N/A" when the file can't be read, no line
	 * matches, or the matching line lacks that separator; the index error is caught.
	 */
	public static String getSysInfo(String path, String itemName) {
    	String lastItem = "N/A";
    	// The reader is closed however the scan ends.
    	try (FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr)) {
			
			String line = reader.readLine();
			while (line != null) {
				if (line.toLowerCase().indexOf(itemName) >= 0) {
				    String[] fields = line.split(":\\s");
				    lastItem = fields[1].trim();
				    break;
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return lastItem;
    }
	
	/**
	 * The client id is the address from getMacAddress and may be null. The screen name joins
	 * model, manufacturer and tuner name with underscores. Any extra data is appended with no
	 * separator and is also set as the hostname. Nothing is sent when the tracker can't be built.
	 */
	public void startGATrack() {
		//for analytics..
       GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
       Tracker tracker = ga.newTracker(R.xml.ci_tracker_cfg);
       if (tracker == null) {
           return;
       }
       
       tracker.setAppInstallerId(this.getPackageName());
       String uuid = getMacAddress();
       tracker.setClientId(uuid);
       
       String screenName = Build.MODEL + "_" + Build.MANUFACTURER + "_" + CustomerConfig.getTunerName();
       String extra = GetExtraData();
       if (extra.length() > 0) {
	       screenName +=  extra;
	       Log.i(TAG, "ExtraData: " + extra);
	       tracker.setHostname(extra);
       }
       tracker.setScreenName(screenName);
       Log.i(TAG, "screen name: " + screenName);
       tracker.send(new HitBuilders.AppViewBuilder().build());
       
       Log.i(TAG, "send GAT ==>");
	}
	
	/**
	 * With a WiFi tuner, the BSSID of the current connection is returned. Otherwise the result is
	 * common.getMacAddressByName(null). The result is null when there is no WifiManager or no
	 * connection info.
	 */
	private String getMacAddress() {
		String macAddr = null;
        android.net.wifi.WifiManager wfm = (android.net.wifi.WifiManager)getSystemService(WIFI_SERVICE);
        if (wfm != null) {
            android.net.wifi.WifiInfo info =  wfm.getConnectionInfo();
            if (info != null) {
            	Log.i(TAG, "BSSID: " + info.getBSSID());
            	Log.i(TAG, "SSID: " + info.getSSID());
            	Log.i(TAG, "MAC: " + info.getMacAddress());
            	
            	if(CustomerConfig.WifiTuner()){
            		Log.i(TAG, "Is Wifi tuner, so use BSSID: " + info.getBSSID());
            		return info.getBSSID();
            	}
            	macAddr = common.getMacAddressByName(null);
            }
        }
        
        return macAddr;
	}

    /**
     * Only the USB bridge supplies extra data. Otherwise this returns an empty string, which
     * startGATrack skips.
     */
    private String GetExtraData() {
        if (CustomerConfig.USBTuner()) {
            return Bridge.getBridge().GetExtraData();
        } else {
            return "";
        }
        
    }
    
    private boolean m_LocalMode = false;
    
    public boolean localMode(){
        return m_LocalMode;
    }
    
    public void setLocalMode(boolean b){
        m_LocalMode = b;
    }
    
    public boolean checkWiFiTunerReady()
    {
    	// Returns false only for the named WiFi tuner when there is no connection info; every
    	// other path returns true.
    	if ((CustomerConfig.WifiTuner()) && (CustomerConfig.getTunerName().equals("SianoMeronWiFi"))) {
	    	WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
	    	WifiInfo wfi = wm.getConnectionInfo();
	    	if(wfi == null) {
	    		return false;
	    	} 
	    	if(Formatter.formatIpAddress(wfi.getIpAddress()).contentEquals("192.168.1.10")) {
	    		// the tuner address does not change the result
	    	}
    	}
    	
    	return true; 
    }
}
