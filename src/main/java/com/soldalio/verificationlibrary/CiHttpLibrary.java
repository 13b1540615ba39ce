package com.soldalio.verificationlibrary;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP exchange with the server: setURL, the request settings, connect, sendRequest, then the
 * JSON reply from getJsonObject and disconnect. A GET sends the request data as the query. A POST
 * with an upload file sends the request data as the query and the file as the body; a POST without
 * one sends the request data as a form body.
 */
public class CiHttpLibrary {

    /**
     * System property naming the server to use instead of the one the caller names, as scheme,
     * host and port (e.g. "http://127.0.0.1:8090"); the caller's path is kept.
     */
    public static final String SERVER_PROPERTY = "verificationlibrary.server";

    private static final int TIMEOUT_MS = 10000;

    private String TAG = "CiHttpLibrary";
    private Context mContext = null;
    private String mUrl = "";
    private String mRequestMethod = "POST";
    private String mRequestData = "";
    private String mUploadFile = "";
    private HttpURLConnection mConnection = null;
    private JSONObject mJsonObject = null;
    private int mErrorCode = 0;
    private String mErrorDescription = "";

    public CiHttpLibrary(Context context) {
        this.mContext = context;
    }

    public void setURL(String server, String uri) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base != null && !base.isEmpty()) {
            int host = server.indexOf("://");
            int path = server.indexOf('/', host < 0 ? 0 : host + 3);
            server = base + (path < 0 ? "" : server.substring(path));
        }
        mUrl = server + uri;
    }

    public void setRequestMethod(String method) {
        mRequestMethod = method;
    }

    public void setRequestData(String data) {
        mRequestData = data;
    }

    public void setUploadFile(String path) {
        mUploadFile = path;
    }

    /**
     * Opens the connection. Returns 0, or -1 with the error description set.
     */
    public int connect() {
        mJsonObject = null;
        try {
            String url = mUrl;
            boolean dataInQuery = mRequestMethod.equals("GET") || !mUploadFile.isEmpty();
            if (dataInQuery && !mRequestData.isEmpty()) {
                url += "?" + mRequestData;
            }
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setConnectTimeout(TIMEOUT_MS);
            mConnection.setReadTimeout(TIMEOUT_MS);
            mConnection.setRequestMethod(mRequestMethod);
            if (!mRequestMethod.equals("GET")) {
                mConnection.setDoOutput(true);
                mConnection.setRequestProperty("Content-Type", mUploadFile.isEmpty()
                        ? "application/x-www-form-urlencoded" : "application/zip");
            }
            mConnection.connect();
        } catch (IOException e) {
            return setError(-1, e.toString());
        }
        return 0;
    }

    /**
     * Sends the body (the upload file, or data as a form) and reads the reply. Returns 0 when the
     * server answered 200, else the HTTP status (or -1) with the error description set.
     */
    public int sendRequest(String data) {
        if (mConnection == null) {
            return setError(-1, "Not connected");
        }
        try {
            if (!mRequestMethod.equals("GET")) {
                OutputStream out = mConnection.getOutputStream();
                if (mUploadFile.isEmpty()) {
                    out.write(data.getBytes("UTF-8"));
                } else {
                    InputStream in = new FileInputStream(mUploadFile);
                    copy(in, out);
                    in.close();
                }
                out.close();
            }
            int status = mConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return setError(status, mConnection.getResponseMessage());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = mConnection.getInputStream();
            copy(in, reply);
            in.close();
            try {
                mJsonObject = new JSONObject(reply.toString("UTF-8"));
            } catch (JSONException e) {
                Log.e(TAG, "Reply is not JSON: " + e.getMessage());
            }
        } catch (IOException e) {
            return setError(-1, e.toString());
        }
        return 0;
    }

    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /**
     * The reply of the last sendRequest, or null when there was none or it was not JSON.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    private int setError(int code, String description) {
        mErrorCode = code;
        mErrorDescription = description;
        Log.e(TAG, mUrl + ": " + description);
        disconnect();
        return code == 0 ? -1 : code;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
