package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's phone number with the server by SMS, and asks the server whether this
 * OEM and tuner type are registered.
 */
public class CiSmsRegisterLibrary {

    private String TAG = "SmsRegister";
    private Context mContext = null;
    private String mOemId = "";
    private String mPhoneNumber = "";
    private int mTunerType = -1;
    private String mServerAddress = "https://collector.example:9090/lcservice";
    private String mServerUriRequestCode = "/v1/sms/reqcode";
    private String mServerUriStatus = "/v1/sms/status";

    public interface SmsVerificationListener {
        /** The answer to requestSMSVerificationCodeAsync: 0, or a negative error. */
        void onFinished(int error_code, String msg);

        /** The answer to checkSmsRegisterStatusAsync; reg_status 0 means registered. */
        void onStatus(int error_code, String msg, int reg_status, String reg_msg);
    }

    /**
     * The context must be an android.content.Context (or null).
     */
    public CiSmsRegisterLibrary(Object context) {
        this.mContext = (Context)context;
    }

    public void setTunerType(int tunerTypeCode) {
        mTunerType = tunerTypeCode;
    }

    /**
     * Returns false, keeping the earlier id, when oemId is null or empty.
     */
    public boolean setOemId(String oemId) {
        if (oemId == null || oemId.isEmpty()) {
            return false;
        }
        mOemId = oemId;
        return true;
    }

    public void setPhoneNumber(String phoneNum) {
        mPhoneNumber = phoneNum == null ? "" : phoneNum;
    }

    /**
     * Asks the server to send a verification code to the phone number. Returns 0 once started (the
     * answer comes through onFinished), or -2147479552 without an OEM id, phone number or
     * listener.
     */
    public int requestSMSVerificationCodeAsync(final SmsVerificationListener listener) {
        if (listener == null || mOemId.isEmpty() || mPhoneNumber.isEmpty()) {
            return -2147479552;
        }
        final String requestData = requestData() + "&phone=" + encode(mPhoneNumber);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = exchange(mServerUriRequestCode, requestData);
                try {
                    if (jo != null && jo.getString("ErrCode").equals("0")) {
                        listener.onFinished(0, jo.getString("ErrString"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onFinished(-2, InternalDefines.getErrorDescription(-2));
            }
        }).start();
        return 0;
    }

    /**
     * Asks the server whether this OEM id and tuner type are registered. Returns 0 once started
     * (the answer comes through onStatus), or -2147479552 without an OEM id or listener.
     */
    public int checkSmsRegisterStatusAsync(final SmsVerificationListener listener) {
        if (listener == null || mOemId.isEmpty()) {
            return -2147479552;
        }
        final String requestData = requestData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = exchange(mServerUriStatus, requestData);
                try {
                    if (jo != null && jo.getString("ErrCode").equals("0")) {
                        listener.onStatus(0, jo.getString("ErrString"),
                                Integer.parseInt(jo.getString("RegStatus")), jo.getString("RegString"));
                        return;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                listener.onStatus(-2, InternalDefines.getErrorDescription(-2), -1, "");
            }
        }).start();
        return 0;
    }

    private String requestData() {
        return "oemid=" + encode(mOemId) + "&tuner=" + mTunerType;
    }

    private JSONObject exchange(String uri, String requestData) {
        CiHttpLibrary http = new CiHttpLibrary(mContext);
        http.setURL(mServerAddress, uri);
        http.setRequestMethod("GET");
        http.setRequestData(requestData);
        if (http.connect() != 0 || http.sendRequest(requestData) != 0) {
            Log.e(TAG, "Error[" + http.getErrorCode() + "]: " + http.getErrorDescription());
            return null;
        }
        http.disconnect();
        return http.getJsonObject();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
