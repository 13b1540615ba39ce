/*
 * Wraps a native library through JNI and turns its integer or string errors into CiplError values.
 * Calls must come in order: loadLibrary gives a library handle, createManager makes a manager
 * handle from it, openManager starts the notifier and opens the manager, and sessions then run
 * text commands through execute. Native events reach eventCallback, which either calls the UI
 * callback at once or queues the event for NotifyThread to deliver on its own thread. The SMS
 * registration, version check and channel-info services send their results back as tab-separated
 * event strings along that same eventCallback path.
 */
package com.soldalio.cipl;

import com.soldalio.verificationlibrary.CiChannelCollector;
import com.soldalio.verificationlibrary.CiSmsRegisterLibrary;
import com.soldalio.verificationlibrary.CiVerificationLibraryDefines;
import com.soldalio.verificationlibrary.VersionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Cipl  implements CiplCallback, CiSmsRegisterLibrary.SmsVerificationListener, VersionManager.VersionManagerListener, CiVerificationLibraryDefines.CommandListener {

	static {
		// Runs once, when the class is first initialized, so every native method below is bound
		// before any instance exists; if the library cannot be loaded, class initialization fails.
		System.loadLibrary("CiplJni");
	}

	public Cipl() {
		m_manager = 0;
		m_library = 0;
		m_escape = 0;
		// The notifier is only built here; it does not start until openManager.
		m_notifier = new NotifyThread() ;
		uiCallback = null;
		m_asyncNotify = true;
		
	    m_smsreglib = null;
	    m_versionlib = null;
	    m_channelCollector = null;
	    
	    m_context = null;

	}
    //C++ JNI interface functions
    
	@Override
	public void eventCallback(String[] result) {
		// In async mode the event is queued, and the native caller returns without running UI
		// code. Otherwise the UI callback runs on the caller's thread, and the event is dropped if
		// no callback is set.
		if (m_asyncNotify && m_notifier!=null)
			m_notifier.postMessage(result);
		else if(uiCallback!=null)
			uiCallback.eventCallback(result);
	}

	
	@Override
	public void subtitleCallback(int[] data, int num, int width, int height, boolean ass){
		// Subtitle and video frames always go straight to the UI callback on the calling thread
		// and never pass through the queue.
		if (uiCallback!=null)
			uiCallback.subtitleCallback(data, num, width, height, ass);
	}

	@Override
	public void videoFrameCallback(String session, long[] framePtr, int width, int height, int[] data){
		if (uiCallback!=null)
			uiCallback.videoFrameCallback(session, framePtr, width, height, data);
	}
	
    public CiplError loadLibrary(String name){
    	// Only one library handle is held, so loading again first frees the one already loaded.
    	if (m_library!=0) 	freeLibrary();
    	m_library = NLoadLibrary(name);
    	if (m_library == 0 ) return CiplError.CI_EFAIL;
    	return CiplError.CI_SOK;
    }
    public CiplError freeLibrary(){
    	if (m_library == 0) return CiplError.CI_EUNEXPECTED;
    	int ret = NFreeLibrary(m_library);
    	// The handle is cleared even when the native free reports an error, so a failed free
    	// cannot be retried on the same handle.
    	m_library = 0;
    	return CiplError.getError(ret);
    }
    public CiplError createManager(){
    	// Needs a loaded library and allows one manager at a time; calling again without
    	// destroyManager returns CI_EUNEXPECTED.
    	if (m_library == 0 || m_manager!=0) return CiplError.CI_EUNEXPECTED;
    	m_manager = NCreateManager(m_library);
    	if (m_manager == 0) return CiplError.CI_EFAIL;
    	return CiplError.CI_SOK;
    }
    public CiplError destroyManager(){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	int ret = NDestroyManager(m_manager);
    	m_manager = 0;
    	return CiplError.getError(ret);
    }
    public CiplError openManager(Object osObject, char escape){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	// The context is kept for the service objects that are created lazily later, and the
    	// escape char for splitting command results.
    	m_context = osObject;
    	m_escape = escape;
    	// A Thread can be started only once, and closeManager only sets its exit flag, so opening
    	// again on the same Cipl starts a new notifier in place of the one already started.
    	if (m_notifier!=null){
    		if (m_notifier.getState()!=Thread.State.NEW){
    			m_notifier.exit();
    			m_notifier = new NotifyThread();
    		}
    		m_notifier.start();
    	}
    	// The display id is always 0, and the escape char is passed to the native side as its int
    	// code.
    	return CiplError.getError(NOpenManager(m_manager, 0, escape));
    }
    public CiplError closeManager(){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	// exit only sets the flag, so the notifier stops at its next loop check and leaves any
    	// messages still queued undelivered.
    	if (m_notifier!=null)
    		m_notifier.exit();
    	return CiplError.getError(NCloseManager(m_manager));
    }
    public CiplError setEventCallback(CiplCallback callback){
    	return setEventCallback(callback, true);
    }
    public CiplError setEventCallback(CiplCallback callback, boolean asyncNotify){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	m_asyncNotify = asyncNotify;
    	uiCallback = callback;
    	// The native side gets this Cipl whenever the callback is null or a notifier exists, so
    	// events pass through eventCallback; it gets the UI callback itself only when there is no
    	// notifier.
    	return CiplError.getError(NSetEventCallback(m_manager, (callback==null || m_notifier!=null ? this: callback)));
    }
    public CiplError setWindow(String window_type, Object win){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	return CiplError.getError(NSetWindow(m_manager, window_type, win));
    }
	public CiplError setDisplayWindow(String dispName, String windName, Object parentWindow){
		if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
		return CiplError.getError(NSetDisplayWindow(dispName, m_manager, windName, parentWindow));
	}
	public CiplError setWindow(String session, String newHwnd)
	{
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	// Sends the new handle as a "sethwnd internal" command to the session and maps its result.
    	String exec = "sethwnd internal " + newHwnd;
    	String[] ret = execute(session, exec);
    	return convertReturnToError(ret);
	}
    public String	getMgrEnv(String key){
    	if (m_manager == 0) return null;
    	return NGetMgrEnv(m_manager, key);
    }
    public CiplError setMgrEnv(String key, String value){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	return CiplError.getError(NSetMgrEnv(m_manager, key, value));
    }
    
    public CiplError createSession(String name, int config){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	return CiplError.getError(NCreateSession(m_manager, name, config));
    }
    
    public CiplError destroySession(String name){
    	if (m_manager == 0) return CiplError.CI_EUNEXPECTED;
    	return CiplError.getError(NDestroySession(m_manager, name));
    }
    public String[] execute(String session, String cmd){
    	// Returns the same three-element shape as a native result, with the error name first, so
    	// callers such as convertReturnToError handle both alike.
    	if (m_manager == 0) return new String[]{CiplError.CI_EUNEXPECTED.errname(), "", ""};
    	return NExecute(m_manager, session, cmd);
    }

    // An empty error field in the result means success
    public CiplError convertReturnToError(String[] ret){
    	// A null result counts as failure; a non-empty first element is looked up by its error
    	// name.
    	if (ret == null) return CiplError.CI_EFAIL;
    	if (ret[0] != null && ret[0].length() != 0) return CiplError.getError(ret[0]);
    	return CiplError.CI_SOK;
    }

    //Native methodes
    //Loading library functions
    private native long		NLoadLibrary(String name);
    private native int		NFreeLibrary(long libhnd);
  	//Manager functions
    private native long		NCreateManager(long libhnd);
    private native int		NDestroyManager(long mgrhnd);
    private native int		NOpenManager(long mgrhnd, int dispId, int escape);
    private native int		NCloseManager(long mgrhnd);
    
    private native int		NSetEventCallback(long mgrhnd, CiplCallback callback);
    private native int		NSetWindow(long mgrhnd, String windtype, Object window);
	private native int		NSetDisplayWindow(String dispName, long mgrhnd, String windName, Object parent);
    
    private native String	NGetMgrEnv(long mgrhnd, String to_be_get);
    private native int			NSetMgrEnv(long mgrhnd, String to_be_set, String set_value);
    
    //Session functions
    private native int		NCreateSession(long mgrhnd, String to_be_new, int attr);
    private native int		NDestroySession(long mgrhnd, String to_be_destroyed);
    private native String[]		NExecute(long mgrhnd, String dev, String cmd);
    
    private native void		NPrint(String dev);
	    
    private String getOEMId(String tunerDev)
    {
    	// Returns the same constant for every device.
    	return "OemId";
    }
    
    public enum CiplTunerType
	{
		/**
		 * The codes match the CIPL_TUNER_TYPE constants in CiSmsRegisterResult, and name lookups
		 * ignore case: getCode("usb") gives 1, getName(3) gives "Unknown".
		 */
		CIPL_TUNER_NONE("None", -101), CIPL_TUNER_UNKNOWN("Unknown", -1), CIPL_TUNER_INTEGRATED("Integrated", 0), CIPL_TUNER_USB("USB", 1), CIPL_TUNER_WIRELESS("Wireless", 2), CIPL_TUNER_STREAMING("Streaming", 104), CIPL_TUNER_FILE("File", 105);

		private final String typeName;
		private final int typeCode;
		
		CiplTunerType(String strName, int codeValue)
		{
			typeName = strName;
			typeCode = codeValue;
		}
		
		public int typeCode(){
			return typeCode;
		}
		
		public String typeName(){
			return typeName;
		}
		
		public static int getCode(String typeName){
			for (CiplTunerType t : CiplTunerType.values())
				if(t.typeName.equalsIgnoreCase(typeName)) return t.typeCode;
			return CIPL_TUNER_UNKNOWN.typeCode();
		}
		
		public static String getName(int typeCode){
			for (CiplTunerType t : CiplTunerType.values())
				if(t.typeCode == typeCode) return t.typeName;
			return CIPL_TUNER_UNKNOWN.typeName();
		}
		
		public static CiplTunerType getTunerType(String typeName){
			for (CiplTunerType t : CiplTunerType.values())
				if(t.typeName.equalsIgnoreCase(typeName)) return t;
			return CIPL_TUNER_UNKNOWN;
		}
		
		/**
		 * Looks a tuner type up by its code and falls back to CIPL_TUNER_UNKNOWN when no entry
		 * matches.
		 */
		public static CiplTunerType getError(int typeCode){
			for (CiplTunerType t : CiplTunerType.values())
				if(t.typeCode == typeCode) return t;
			return CIPL_TUNER_UNKNOWN;
		}
	}
    
	/**
	 * Prints the blob as one line per row with each cell quoted, and does not unescape its
	 * contents.
	 */
	public static void printBlob(String blob){
		CSplitBlob splitm = new CSplitBlob(blob);
		splitm.print();
	}
	public static void printBlob(String blob, char escapeChar){
		CSplitBlob splitm = new CSplitBlob(blob, escapeChar);
		splitm.print();
	}
	
	private long m_manager;
	private long m_library;
	private char m_escape;
	private NotifyThread m_notifier;
	private CiplCallback uiCallback;
	private boolean m_asyncNotify;
	
	private CiSmsRegisterResult m_smsreglib;
	
    private CiVersionResult m_versionlib;
    
    private CiChannelInfoResult m_channelCollector;

	
	private Object m_context;

	
	/**
	 * Being an inner class, it reads the outer uiCallback at delivery time, so changing the
	 * callback affects messages already queued.
	 */
	class NotifyThread extends Thread{
		private List<String[]> msgQueue ;
		/**
		 * Volatile so that exit, when called from another thread, is seen by the running loop.
		 */
		private volatile boolean exit ;
		public NotifyThread(){
			msgQueue = Collections.synchronizedList(new LinkedList<String[]>());
			exit = false;
		}
		public void postMessage(String[] result){
			msgQueue.add(result);
		}
		public void clearMessage(){
			msgQueue.clear();
		}
		public void exit(){
			exit = true;
		}
		
		public void start(){
			// Clears the flag before starting, so a notifier told to exit before start still runs.
			exit = false;
			super.start();
		}
		public void run(){
			while (!exit){
				// Polls the queue, sleeping 1 ms whenever it is empty, and delivers messages in
				// FIFO order; a null message, or a missing callback, drops the message.
				if (msgQueue.size()>0){
					String[] param = msgQueue.remove(0);
					if (uiCallback!=null && param!=null)
						uiCallback.eventCallback(param);
				}
				else
					try {
						sleep(1);
					} catch (InterruptedException e) {
						// An interrupt is only logged, so the loop ends only through the exit
						// flag.
						e.printStackTrace();
					}
			}
		}
	}

	
	public CiplError registerPhoneNum(String tunerDevice, String phoneNum){
		// Any failure to prepare is reported as CI_ELICENSE.
		if (!prepareSmsRegister(m_context, tunerDevice)) return CiplError.CI_ELICENSE;

		// Phone number is empty, we have to get it from license server
		if (phoneNum==null){
	        // With no number the current registration status is checked instead, and the result
	        // comes back later through the listener callbacks.
	        int ret = m_smsreglib.checkSmsRegisterStatusAsync(this);
	        // A nonzero return from the library is mapped by its integer code.
	        if (ret!=0) return CiplError.getError(ret);
	        return CiplError.CI_SOK;
		}
		
        m_smsreglib.setPhoneNumber(phoneNum);
        int ret = m_smsreglib.requestSMSVerificationCodeAsync(this);
        if (ret!=0) return CiplError.getError(ret);
        return CiplError.CI_SOK;
	}

	private CiplTunerType getTunerType(String tuner_name){
		if (m_manager==0 || tuner_name==null)
			return CiplTunerType.CIPL_TUNER_UNKNOWN;

		// The first cell of the result blob holds the type name: a blob of "USB" gives
		// CIPL_TUNER_USB, code 1, and any failure or unknown name gives CIPL_TUNER_UNKNOWN.
		String[] ret = NExecute(m_manager, tuner_name, "get tunertype");
		if (CiplError.getError(ret[0]).succeeded()){
			CSplitBlob split = new CSplitBlob(ret[1], m_escape);
			String t = split.getItem(0, 0);

			return CiplTunerType.getTunerType(t);
		}
		return CiplTunerType.CIPL_TUNER_UNKNOWN;
	}

	private boolean prepareSmsRegister(Object context, String tuner_name){

		// Created before the manager check, so the object exists even when preparation fails;
		// onFinished and onStatus dereference it.
		if (m_smsreglib==null)
			m_smsreglib = new CiSmsRegisterResult(context);
		if (m_manager==0) return false;
		
		// The tuner type is queried live from the manager each time registration is prepared.
		m_smsreglib.setTunerType(getTunerType(tuner_name).typeCode());

		String oemid = getOEMId(tuner_name);
		if (oemid==null) return false;

		return m_smsreglib.setOemId(oemid);
	}


	private class CiSmsRegisterResult extends CiSmsRegisterLibrary {

		public static final int CIPL_TUNER_TYPE_STREAMING = 104;
		public static final int CIPL_TUNER_TYPE_FILE = 105;
		public static final int CIPL_TUNER_TYPE_NONE = -101;
		public static final int CIPL_TUNER_TYPE_UNKNOWN = -1;
		public static final int CIPL_TUNER_TYPE_INTEGRATED = 0;
		public static final int CIPL_TUNER_TYPE_USB = 1;
		public static final int CIPL_TUNER_TYPE_WIRELESS = 2;

		boolean verified = false;
		boolean resultPass = false;
		int errorCode = 0;
		String errorDescription = "";

		
		public CiSmsRegisterResult(Object context) {
			super(context);
		}
		

		/**
		 * True until a status has arrived; after that it is true only if that status was 0.
		 */
		public boolean registerPass(){
			return !verified || resultPass; 
		}
		
	}


	public void onFinished(int error_code, String msg)
	{
		// Result events have an empty error field and a tab-separated body: code 7 with msg "x"
		// gives "CIPL_SDK_RegisterFailed\t7\tx".
		m_smsreglib.errorCode = error_code;
		m_smsreglib.errorDescription = msg;
		if (error_code == 0)
			eventCallback( new String[]{"", "CIPL_SDK_RegisterSuccess\t0\t" + msg});
	    else
	    	eventCallback( new String[]{"", "CIPL_SDK_RegisterFailed\t" + error_code + "\t" + msg});
	}


	public void onStatus(int error_code, String msg, int reg_status, String reg_msg)
	{
		m_smsreglib.errorCode = error_code;
		m_smsreglib.errorDescription = msg;
        // A nonzero error sends a failure event, yet the status is still recorded and a status
        // event follows.
        if(error_code != 0)
        	eventCallback( new String[]{"", "CIPL_SDK_RegisterFailed\t" + error_code + "\t" + msg});

        m_smsreglib.verified = true;
        if( reg_status == 0){
        	m_smsreglib.resultPass = true;
    	}
    	else{
    		m_smsreglib.resultPass = false;
    	}
    	
		eventCallback( new String[]{"", "CIPL_SDK_RegisterStatus\t" + reg_status + "\t" + reg_msg});
	}

	
	private class CiVersionResult extends VersionManager {

		boolean isRetrieving = false;
		boolean isRetrieved = false;
		int errorCode = 0;
		String description = "";

		
		public CiVersionResult(Object context) {
			super(context);
		}
		
	}
	

	public boolean retrieveVersionInfo(String tuner_name, String appid)
	{
		String oemid;
		String strNetOption;
		
        if (m_versionlib == null)
            m_versionlib = new CiVersionResult(m_context);
        // isRetrieving blocks overlapping requests; it is cleared in onVersionCheckFinished, or
        // below if the request cannot start.
        if (m_versionlib == null || m_manager==0 || m_versionlib.isRetrieving) return false;

		oemid = getOEMId(tuner_name);
        // With appid "a1" the option becomes "oemid:OemId;appid:a1".
        if (appid!=null)
			oemid += ";appid:" + appid;
        
    	strNetOption = "oemid:" + oemid;
    	m_versionlib.setParameters(strNetOption);

    	// The flag is set before the async call, so a callback that completes inside the call
    	// resets it and is not overwritten afterwards.
    	m_versionlib.isRetrieving = true;
        if(m_versionlib.getVersionAynsc(this) ==0) return true;
        m_versionlib.isRetrieving = false;
		return false;
	}
	
	public void onVersionCheckFinished(int errorNo, String description)
	{
		this.m_versionlib.errorCode = errorNo;
        this.m_versionlib.description = description;
        if(this.m_versionlib.errorCode == 0){
        	eventCallback( new String[]{"", "CIPL_SDK_VersionStr\t" + description});
        	// isRetrieved is set only on success and is never reset, while isRetrieving is cleared
        	// on both paths.
        	m_versionlib.isRetrieved = true;
        }
        else
        {
        	eventCallback( new String[]{"", "CIPL_SDK_VersionErr\t" + errorNo});
        }
		this.m_versionlib.isRetrieving = false;
	}
	
	private class CiChannelInfoResult extends CiChannelCollector {

		boolean isRetrieving = false;
		boolean isRetrieved = false;
		int errorCode = 0;
		String description = "";

		
		public CiChannelInfoResult(Object context) {
			super(context);
		}
		
	}
	
	public boolean isChannelInfoUploaded(String tunerDevice, String scaninfo){
		if (m_channelCollector==null) 
			m_channelCollector = new CiChannelInfoResult(m_context);
		// True only means the check was started; its answer arrives through onCommandFinished.
		return m_channelCollector.checkExistsAsync(scaninfo, this)==0;
	}
	
	public boolean uploadChannelInfo(String tunerDevice, String scaninfo){
		if (m_channelCollector==null) 
			m_channelCollector = new CiChannelInfoResult(m_context);
		return m_channelCollector.uploadAsync(scaninfo, this)==0;
	}

	public void onCommandFinished(String command, String code, String msg, String extra)
	{
		// Any null argument, or a code that is not numeric, drops the result without sending an
		// event.
		if (command==null || code==null || msg==null || extra==null) return;

		int errorNo = 0;
		try{
			errorNo = Integer.valueOf(code);
		}catch (NumberFormatException e){
			return;
		}

		 // On success the event carries extra and on failure it carries the code: code "0" with
		 // extra "1" gives "CIPL_SDK_CheckChannelInfoExists\t1".
		 if (command.equals("is_channel_info_exists")){
			 if (errorNo==0){
				 eventCallback( new String[]{"", "CIPL_SDK_CheckChannelInfoExists\t" + extra});
			 }
			 else{
				 eventCallback( new String[]{"", "CIPL_SDK_CheckChannelInfoExists\t" + code});
				 
			 }
		 }
		 else if (command.equals("upload_channel_info")){
			 // The upload event always carries the raw code, whether it succeeded or failed.
			 eventCallback( new String[]{"", "CIPL_SDK_ChannelInfoUpload\t" + code});
		 }
	}

}
