/*
 * Sends broadcast channel information to a remote HTTP service on background threads and reports
 * the outcome through a listener callback. Both public entry points first parse a
 * semicolon-separated key=value string into member fields and validate it. They then copy those
 * values into locals and start a new thread that builds a URL-encoded query, connects through
 * CiHttpLibrary, sends the query and reads a JSON reply. The upload path also attaches a file. The
 * existence check uses GET and passes a boolean string as extra data. Results reach the listener
 * as a command name, the numeric string "0" or "-2", and that code's description.
 */
package com.soldalio.verificationlibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CiChannelCollector {

    private String TAG = "ChannelCollector";
    private Context mContext = null;
    /**
     * City, md5 and frequency persist across calls, so a later call that omits one of them reuses
     * the earlier value.
     */
    private String mCity = "";
    private String mMD5 = "";
    /**
     * mMD5Zip and mFile are cleared at the start of every parse, so they only ever hold values
     * from the latest parameter string.
     */
    private String mMD5Zip = "";
    private String mFrequency = "";
    private String mFile = "";
    private String mStandard = ""; // numeric code of the broadcast standard, "1".."5"
    /**
     * Combined with one of the two paths below through setURL to form the request target.
     */
    private String mServerAddress = "https://collector.example:9090/lcservice"; 
    private String mServerUriUpload = "/v1/chinfo/uplfreq"; 
    private String mServerUriCheckExists = "/v1/chinfo/chkfreq";
    /**
     * Assigned by both async methods, but the worker threads call the listener parameter they
     * captured, not this field.
     */
    CiVerificationLibraryDefines.CommandListener mListener;
    
    public CiChannelCollector(Object context) {
        // The cast is unchecked, so an argument that is not an Android Context throws
        // ClassCastException here. The context is later handed to each CiHttpLibrary the threads
        // create.
        this.mContext = (Context)context;
        Log.i(TAG, "Version: " + InternalDefines.ChannelCollectorMajorVersion + "." +
                InternalDefines.ChannelCollectorMinorVersion);
    }

    public int uploadAsync(String parameters, final CiVerificationLibraryDefines.CommandListener listener)
    {
        // Parsing runs before the listener check, so a call with a null listener still overwrites
        // the member fields before it returns the error code.
        if (!parseParameters(parameters)) {
            return -2147479552;
        }
        Log.i(TAG, "upload ... in");
        if (listener == null) {
            return -2147479552;
        }
        mListener = listener;
        // The thread sends this call's values and tells this call's listener, even when another
        // call on the same instance changes the member fields and mListener before it runs.
        final String standard = mStandard, city = mCity, frequency = mFrequency, md5 = mMD5,
                md5Zip = mMD5Zip, file = mFile;
        // Each call starts a fresh thread and returns 0 once that thread has started. The listener
        // is invoked later on that background thread, not on the caller's thread. Each branch
        // below ends in one onCommandFinished call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds, for example, "ver=<major>.<minor>&std=3&city=X&freq=Y&md5=Z&md5_zip=W".
                // Values are URL-encoded.
                String requestData = "ver=" + InternalDefines.ChannelCollectorMajorVersion
                        + "." + InternalDefines.ChannelCollectorMinorVersion;
                requestData = requestData + "&";
                requestData += "std=" + standard;
                requestData = requestData + "&";
                // Uri.encode escapes characters such as & and = in free-text values so they cannot
                // split the query. std is sent unencoded because parseParameters only lets a digit
                // code from 1 to 5 through.
                requestData += "city=" + Uri.encode(city);
                requestData = requestData + "&";
                requestData += "freq=" + Uri.encode(frequency);
                requestData = requestData + "&";
                requestData += "md5=" + Uri.encode(md5);
                requestData = requestData + "&";
                requestData += "md5_zip=" + Uri.encode(md5Zip);

                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(mServerAddress, mServerUriUpload);
                // The file path may be empty when no file key was given; parseParameters only
                // checks existence and md5_zip when a path is present.
                http.setUploadFile(file);
                http.setRequestData(requestData);
                int result = http.connect();
                // Every failure (connecting, sending, a missing or malformed reply, or a non-OK
                // reply) reaches the listener as the same code -2 with its description. The
                // specific HTTP error is only logged.
                if (result != 0) {
                    Log.e(TAG, "Can't connect to server");
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                    return;
                }

                result = http.sendRequest(requestData);
                if (result != 0) {
                    String error = http.getErrorDescription();
                    int errorCode = http.getErrorCode();
                    Log.e(TAG, "Error[" + errorCode + "]: " + error);
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                    return;
                }

                // disconnect runs only after a successful send, and the JSON object is read after
                // it; a null object counts as failure.
                http.disconnect();
                JSONObject jo = http.getJsonObject();
                if (jo != null) {
                    try {
                        String errCode = jo.getString("ErrCode");
                        String errString = jo.getString("ErrString");

                        // Success needs ErrCode exactly "0" and ErrString exactly "OK". For
                        // example, ErrCode "0" with ErrString "ok" is reported as -2.
                        if (errCode.equals("0") && errString.equals("OK")) {
                            String strRes = String.format("%d", 0);
                            String errDescription = InternalDefines.getErrorDescription(0);
                            listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                        } else {
                            String strRes = String.format("%d", -2);
                            String errDescription = InternalDefines.getErrorDescription(-2);
                            listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String strRes = String.format("%d", -2);
                        String errDescription = InternalDefines.getErrorDescription(-2);
                        listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                    }
                } else {
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("upload_channel_info", strRes, errDescription, "");
                }
            }
        }).start();
        Log.i(TAG, "upload async ... out");
        return 0;
    }

    public int checkExistsAsync(String parameters, final CiVerificationLibraryDefines.CommandListener listener)
    {
        if (!parseParameters(parameters)) {
            return -2147479552;
        }
        Log.i(TAG, "checkExists ... in");
        if (listener == null) {
            return -2147479552;
        }
        mListener = listener;
        // No file or zip md5 is captured here; the existence check sends only version, standard,
        // city, frequency and md5.
        final String standard = mStandard, city = mCity, frequency = mFrequency, md5 = mMD5;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestData = "ver=" + InternalDefines.ChannelCollectorMajorVersion
                        + "." + InternalDefines.ChannelCollectorMinorVersion;
                requestData = requestData + "&";
                requestData += "std=" + standard;
                requestData = requestData + "&";
                requestData += "city=" + Uri.encode(city);
                requestData = requestData + "&";
                requestData += "freq=" + Uri.encode(frequency);
                requestData = requestData + "&";
                requestData += "md5=" + Uri.encode(md5);

                CiHttpLibrary http = new CiHttpLibrary(mContext);
                http.setURL(mServerAddress, mServerUriCheckExists);
                // GET is set explicitly here, while the upload path leaves the method to
                // CiHttpLibrary's default.
                http.setRequestMethod("GET");
                http.setRequestData(requestData);
                int result = http.connect();
                if (result != 0) {
                    Log.e(TAG, "Can't connect to server");
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "");
                    return;
                }

                result = http.sendRequest(requestData);
                if (result != 0) {
                    String error = http.getErrorDescription();
                    int errorCode = http.getErrorCode();
                    Log.e(TAG, "Error[" + errorCode + "]: " + error);
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "");
                    return;
                }

                http.disconnect();
                JSONObject jo = http.getJsonObject();
                if (jo != null) {
                    try {
                        String errCode = jo.getString("ErrCode");
                        // ErrString must be present, or getString throws and the result becomes
                        // -2, but its value is never compared.
                        jo.getString("ErrString");
                        String replyString = jo.getString("Upload");

                        // The extra data is the opposite of the Upload field: Upload "true" yields
                        // "false" and Upload "false" yields "true", both with code 0. Any other
                        // combination, such as ErrCode "1" or Upload "TRUE", gives -2 with empty
                        // data.
                        if (errCode.equals("0") && replyString.equals("true")) {
                            String strRes = String.format("%d", 0);
                            String errDescription = InternalDefines.getErrorDescription(0);
                            listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "false");
                        } else if (errCode.equals("0") && replyString.equals("false")) {
                            String strRes = String.format("%d", 0);
                            String errDescription = InternalDefines.getErrorDescription(0);
                            listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "true");
                        } else {
                            String strRes = String.format("%d", -2);
                            String errDescription = InternalDefines.getErrorDescription(-2);
                            listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String strRes = String.format("%d", -2);
                        String errDescription = InternalDefines.getErrorDescription(-2);
                        listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "");
                    }
                } else {
                    String strRes = String.format("%d", -2);
                    String errDescription = InternalDefines.getErrorDescription(-2);
                    listener.onCommandFinished("is_channel_info_exists", strRes, errDescription, "");
                }
            }
        }).start();
        Log.i(TAG, "check exists async ... out");
        return 0;
    }

    /**
     * Member fields not named in this call keep their values from an earlier call, except the
     * standard, the file and its zip md5, which are reset each time. A null string throws
     * NullPointerException at split.
     */
    private boolean parseParameters(String parameters) {
        String[] sub_array;
        // Entries without '=' are skipped and unknown keys are ignored. A value containing '='
        // keeps only the part before the next '=', so "city=a=b" sets city to "a". An empty value
        // such as "md5=" splits to one element and is skipped, so the field keeps its earlier
        // value.
        String[] params = parameters.split(";");
        // The standard is local, so a string that omits it always leaves mStandard empty and the
        // parse fails.
        String standard = "";
        mFile = "";
        mMD5Zip = "";

        for (int i = 0; i < params.length; i++) {
            sub_array = params[i].split("=");
            if (sub_array.length > 1) {
                if (sub_array[0].equals("city")) {
                    mCity = sub_array[1];
                } else if (sub_array[0].equals("md5")) {
                    mMD5 = sub_array[1];
                } else if (sub_array[0].equals("frequency")) {
                    mFrequency = sub_array[1];
                } else if (sub_array[0].equals("standard")){
                    standard = sub_array[1];
                } else if (sub_array[0].equals("file")) {
                    mFile = sub_array[1];
                } else if (sub_array[0].equals("md5_zip")) {
                    mMD5Zip = sub_array[1];
                }
            }
        }


        // Names are matched case-sensitively, so "DVB-T" or any unknown name maps to an empty
        // code. For "standard=dvb-t2;frequency=474;md5=ab", mStandard becomes "3" and the parse
        // succeeds with no file.
        if (standard.equals("dtmb")) {
            mStandard = "1";
        } else if (standard.equals("dvb-t")) {
            mStandard = "2";
        } else if (standard.equals("dvb-t2")) {
            mStandard = "3";
        } else if (standard.equals("isdb-t")) {
            mStandard = "4";
        } else if (standard.equals ("atsc")) {
            mStandard = "5";
        } else {
            mStandard = "";
        }

        // Md5 and frequency can pass this check on values left by a previous call, even when the
        // current string omits them.
        if (mStandard.isEmpty() || mMD5.isEmpty() || mFrequency.isEmpty()) {
            return false;
        }

        // When a file path is given, the file must exist on disk and md5_zip must be non-empty.
        // Without a path, neither is required.
        if (!mFile.isEmpty()) {
            File file = new File(mFile);
            if (file.exists() == false) {
                Log.e(TAG, "File does not exists: " + file.getAbsolutePath());
                return false;
            }

            if ((mMD5Zip == null) || mMD5Zip.isEmpty()) {
                Log.e(TAG, "MD5 of zip file is not exists");
                return false;
            }
        }
        return true;
    }
}
