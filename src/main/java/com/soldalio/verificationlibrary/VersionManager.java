package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest app version and where to download it.
 */
public class VersionManager {

    private String TAG = "VersionManager";
    private Context mContext = null;
    private String mParameters = "";
    private String mServerAddress = "https://collector.example:9090/lcservice";
    private String mServerUriVersion = "/v1/version/latest";

    public interface VersionManagerListener {
        /**
         * errorNo 0: description is "<version>\n<download url>". Else errorNo is negative and
         * description tells why.
         */
        void onVersionCheckFinished(int errorNo, String description);
    }

    /**
     * The context must be an android.content.Context (or null).
     */
    public VersionManager(Object context) {
        this.mContext = (Context)context;
    }

    /**
     * "key:value" pairs separated by ";", for example "oemid:OemId;appid:X". They are sent as
     * the query "oemid=OemId&appid=X".
     */
    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    /**
     * Returns 0 once the worker thread is started; the answer arrives later through
     * listener.onVersionCheckFinished on that thread. A null listener returns -2147479552.
     */
    public int getVersionAynsc(final VersionManagerListener listener) {
        if (listener == null) {
            return -2147479552;
        }
        String query = "";
        for (String param : mParameters.split(";")) {
            String[] pair = param.split(":", 2);
            if (pair.length == 2) {
                query += (query.isEmpty() ? "" : "&") + pair[0] + "=" + pair[1];
            }
        }
        final String requestData = query;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(mServerAddress, mServerUriVersion);
                http.setRequestMethod("GET");
                http.setRequestData(requestData);
                if (http.connect() != 0 || http.sendRequest(requestData) != 0) {
                    Log.e(TAG, "Error[" + http.getErrorCode() + "]: " + http.getErrorDescription());
                    listener.onVersionCheckFinished(-2, InternalDefines.getErrorDescription(-2));
                    return;
                }
                http.disconnect();
                JSONObject jo = http.getJsonObject();
                if (jo != null) {
                    try {
                        if (jo.getString("ErrCode").equals("0")) {
                            listener.onVersionCheckFinished(0,
                                    jo.getString("Version") + "\n" + jo.getString("Url"));
                            return;
                        }
                        Log.e(TAG, "Server: " + jo.getString("ErrString"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onVersionCheckFinished(-2, InternalDefines.getErrorDescription(-2));
            }
        }).start();
        return 0;
    }
}
