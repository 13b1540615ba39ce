/*
 * Drives a USB digital-TV tuner through Android's USB host API from one eagerly built singleton.
 * Init finds the device by vendor and product ID, waits for user permission, opens it, claims the
 * interface that has bulk IN endpoint 0x82, logs firmware data, checks the tuner ID read from a
 * raw resource, then starts the native library and a TSDumpThread. Tuning, lock and signal queries
 * are vendor control transfers that carry FIXED_VALUE as wValue. Transport-stream data moves
 * through a pool of BUFFER_COUNT direct buffers: the thread queues empty ones on UsbRequests and
 * moves completed ones to a ready list, and ReadData hands the caller an index into that pool.
 * Callers are expected to go Init, Tune, StartTSData, repeated ReadData, StopTSData, DeInit.
 */
package com.soldalio.usbtuner;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Provides the interface to the USB tuner device.
 */
@SuppressWarnings("all")
public class Bridge {
    /**
     * Built when the class initialises, so the constructor, including System.loadLibrary, runs the
     * first time Bridge is touched; a missing native library makes class initialisation itself
     * fail.
     */
    private static Bridge m_Instance = new Bridge();
    /**
     * TYPE_* codes are what the device understands: Tune sends one as byte 4 of the
     * SET_SIGNAL_BYFREQ payload, and getSystemSupport uses the same numbers as positions in its
     * support table.
     */
    public static final int TYPE_DVBT2 = 5;
    public static final int TYPE_DTMB = 0;
    public static final int TYPE_ATSC = 1;
    public static final int TYPE_QAMB = 2;
    public static final int TYPE_DVBC = 3;
    public static final int TYPE_DVBT = 4;
    public static final int TYPE_ISDBT = 6;

    /**
     * Result holder for getDtmbParam; a field keeps "N/A" when the matching reply byte is negative
     * or past the end of its lookup table.
     */
    public static class ModulatorInfo {
        public String carrierMode = "N/A";
        public String Pn = "N/A";
        public String rate = "N/A";
        public String interleaver = "N/A";
        public String Qam = "N/A";
        public String PnPhase = "N/A";
    }


    /**
     * Lookup tables indexed by reply bytes 0 to 5 of GET_DTMB_PARAM, in that order, so their order
     * must match the device's numbering.
     */
    private static final String[] CarrierMode_Str = {"C=1", "C=3780"};
    private static final String[] Pn_Str = {"PN945", "PN595", "PN420"};
    private static final String[] Rate_Str = {"0.4", "0.6", "0.8"};
    private static final String[] Interleaver_Str = {"720", "240"};
    private static final String[] Qam_Str = {"4QAM-NR", "4QAM", "16QAM", "32QAM", "64QAM", "NULL"};
    private static final String[] PnPhase_Str = {"Phase: Variable", "Phase: Fixed"};


    /**
     * Connection state filled in by Init and cleared by DeInit; TSDumpThread reads mConnection and
     * mEP2 directly, so they must be set before the thread starts.
     */
    private UsbDeviceConnection mConnection = null;
    private UsbDevice mDevice = null;
    private UsbInterface mInterface = null;
    private UsbEndpoint mEP2 = null;
    /**
     * When true, Tune allocates a 100 MB capture buffer after a lock and ReadData appends each
     * returned chunk to it before writing one file.
     */
    private Boolean mIsRecordData = false;
    private final static String ACTION_USB_PERMISSION = "com.soldalio.USB_PERMISSION";
    /**
     * TUNER_TYPE_* are the caller-side codes passed to Init; tunerTypeCiToHDIC translates them to
     * TYPE_*. Their numbering differs, e.g. DVBT2 is 0 here but 5 as a TYPE_* code.
     */
    static final public int TUNER_TYPE_ERROR = -1;
    static final public int TUNER_TYPE_DVBT2 = 0;
    static final public int TUNER_TYPE_DVBT = 1;
    static final public int TUNER_TYPE_ISDBT = 2;
    static final public int TUNER_TYPE_ATSC = 3;
    static final public int TUNER_TYPE_DTMB = 4;
    /**
     * Static and shared; CheckDeviceID can only store TUNER_TYPE_DVBT or TUNER_TYPE_ERROR here,
     * and checkInit refuses work while it is ERROR.
     */
    private static int m_TunerType = TUNER_TYPE_ERROR;

    /**
     * Current demodulator as a TYPE_* code, set by Init and by the string form of Tune; later Tune
     * calls keep using it until it is changed.
     */
    private int mHDICTunerDemodType = TYPE_DTMB;
    /**
     * PLP IDs from the last successful GET_DVBT2_PLPNUM read; null before any read or after a
     * failed header check.
     */
    private int[] mArrPlps = null;

    /**
     * Maps command codes to names only for log output in printCommandRes.
     */
    public SparseArray<String> mCommandArray = new SparseArray<String>();

    private Bridge() {
        System.loadLibrary("CiUSBTuner");
        // The pool is allocated once and reused for the life of the singleton; buffer i is paired
        // with UsbRequest i in TSDumpThread, and ReadData returns i, so positions in this array
        // act as the buffer IDs.
        m_DataBuffer = new ByteBuffer[BUFFER_COUNT];
        for (int i = 0; i < m_DataBuffer.length; i++) {
            m_DataBuffer[i] = ByteBuffer.allocateDirect(BUFFER_SIZE);
        }
        mCommandArray.put(GET_SIGNAL_SNR, "GET_SIGNAL_SNR");
        mCommandArray.put(GET_SIGNAL_BER, "GET_SIGNAL_BER");
        mCommandArray.put(GET_SIGNAL_LOCKRESULT, "GET_SIGNAL_LOCKRESULT");
        mCommandArray.put(GET_FIELD_STRENGTH, "GET_FIELD_STRENGTH");
        mCommandArray.put(GET_DEMO_LOCKRESULT, "GET_DEMO_LOCKRESULT");
        mCommandArray.put(GET_FW_VERSION, "GET_FW_VERSION");
        mCommandArray.put(GET_PRIVATE_ID, "GET_PRIVATE_ID");
        mCommandArray.put(GET_MFR_STR, "GET_MFR_STR");
        mCommandArray.put(SET_SIGNAL_BYFREQ, "SET_SIGNAL_BYFREQ");
        mCommandArray.put(SET_SIGNAL_BYCH, "SET_SIGNAL_BYCH");
        mCommandArray.put(CON_TS_RECV_ON, "CON_TS_RECV_ON");
        mCommandArray.put(CON_TS_RECV_OFF, "CON_TS_RECV_OFF");
        mCommandArray.put(CON_DEVICE_STANDBY_ON, "CON_DEVICE_STANDBY_ON");
        mCommandArray.put(CON_DEVICE_STANDBY_OFF, "CON_DEVICE_STANDBY_OFF");
        mCommandArray.put(SET_MFR_ID_AUTH, "SET_MFR_ID_AUTH");
        mCommandArray.put(GET_MFR_ID, "GET_MFR_ID");
        mCommandArray.put(SET_DVBT2_PLPID, "SET_DVBT2_PLPID");
        mCommandArray.put(GET_DVBT2_PLPNUM, "GET_DVBT2_PLPNUM");
        mCommandArray.put(GET_SYSTEM_SUPPORT, "GET_SYSTEM_SUPPORT");
        mCommandArray.put(GET_DTMB_PARAM, "GET_DTMB_PARAM");
    }

    public static Bridge getBridge() {
        return m_Instance;
    }

    /**
     * True only while Init is between opening the device and finishing; CheckDevice returns early
     * while it is set so a rescan cannot overwrite mDevice mid-initialisation.
     */
    private boolean mInitializing = false;

    public boolean isInitializing() {
        return mInitializing;
    }

    private boolean mIsValidDevice = false;

    public boolean isValidDevice() {
        return mIsValidDevice;
    }

    private boolean m_Attached = false;

    public boolean IsAttached() {
        return m_Attached;
    }

    /**
     * Guard used by DeInit, Tune, StartTSData, StopTSData and SetPIDFilter: both a successful Init
     * (m_Attached) and a recognised device type are required.
     */
    private boolean checkInit() {
        if (!IsAttached() || m_TunerType == TUNER_TYPE_ERROR) {
            Log.e(TAG, "Device not initialized!");
            return false;
        }
        return true;
    }

    static private final String TAG = "Bridge";
    private int m_enablePidFilter = 1;
    private String mStrOEMId = "HDIC DTMB";
    /**
     * Receiver which is used to check usb permission
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        mIsValidDevice = true;
                    }
                    bCheckPermission = true;
                }
            }
        }
    };
    /**
     * Returns TUNER_TYPE_DVBT only for vendor 0x04b4 with product 0x1004; any other vendor returns
     * ERROR before logging, and a matching vendor with another product logs and returns ERROR.
     */
    private int CheckDeviceID(int usb_vid, int usb_pid) {
        int ret = TUNER_TYPE_ERROR;
        if (usb_vid != DEVICE_VID)
            return ret;
        if (usb_pid == DEVICE_PID) {
            ret = TUNER_TYPE_DVBT;
        }
        Log.i(TAG, "vid: " + usb_vid + " pid:" + usb_pid);
        return ret;
    }

    // for 3 month trial
    private final long TIMEBOMB = 7776000000L;

    /**
     * Tears down through DeInit and then clears m_Attached even when DeInit returned false early.
     */
    public void SetDetach() {
        Log.i(TAG, "SetDetach");
        DeInit();
        m_Attached = false;
    }

    /**
     * Return codes: 32767 for a null manager during initialisation, 0 while initialising or when a
     * device matched, -1 for a null manager or no match. The scan stops at the first matching
     * device in HashMap iteration order.
     */
    public int CheckDevice(UsbManager usbManager) {
        if(usbManager==null && mInitializing){
            return 32767;
        }

        if(mInitializing){
            Log.i(TAG,"Tuner is initializing... type: " + m_TunerType);
            return 0;
        }

        boolean fRet = false;
        if(usbManager==null){
            return -1;
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice tmpDevice = null;
        while (deviceIterator.hasNext()) {
            tmpDevice = deviceIterator.next();
            if (tmpDevice == null) {
                continue;
            } else {
                // m_TunerType is overwritten for every device examined, so after a scan with no
                // match it is left at TUNER_TYPE_ERROR.
                m_TunerType = CheckDeviceID(tmpDevice.getVendorId(),
                        tmpDevice.getProductId());
                if (m_TunerType == TUNER_TYPE_ERROR) {
                    continue;
                } else {
                    mDevice = tmpDevice;
                    // Only records whether permission is already held; Init requests it when this
                    // leaves mIsValidDevice false.
                    if (usbManager.hasPermission(tmpDevice)) {
                        mIsValidDevice = true;
                    } else {
                        mIsValidDevice = false;
                    }
                    fRet = true;
                    break;
                }
            }
        }
        return fRet ? 0 : -1;
    }

    public int GetDeviceType() {
        return m_TunerType;

    }

    /**
     * Reads a 4-byte firmware version; a short or failed transfer gives null. The bytes are turned
     * into a String with the platform default charset.
     */
    private String printVersion() {
        byte[] versionbuf = new byte[4];
        int recv = -1;
        recv = mConnection.controlTransfer(
                REQUEST_COMMAND_READ, // requestType
                Bridge.GET_FW_VERSION, // request
                Bridge.FIXED_VALUE, // value
                0, // index
                versionbuf, // buffer
                versionbuf.length, // length
                0 // 0 is never time out
        );

        if (recv != versionbuf.length) {
            Log.i(TAG, "VERSION get bytes: " + recv);
            Log.w(TAG, "Tuner can not get version!");
            return null;
        }

        for (int i = 0; i < versionbuf.length; ++i) {
            Log.i(TAG, "VERSION[" + i + "]: " + versionbuf[i]);
        }

        return new String(versionbuf);
    }

    /**
     * Band codes are sent as byte 5 of the tune payload; in the GET_SYSTEM_SUPPORT reply band n is
     * tested at bit (7 - n), so 5M is 0x80, 6M 0x40, 7M 0x20 and 8M 0x10.
     */
    private static final int BAND_5M = 0;
    private static final int BAND_6M = 1;
    private static final int BAND_7M = 2;
    private static final int BAND_8M = 3;

    /**
     * Two-step read: a 3-byte header {command, total length, bitwise NOT of length} is checked,
     * then the full reply of that length is read again. Entries start at byte 3, one per TYPE_*
     * index. For a header {0xbd, 10, 0xF5} it rereads 10 bytes and reports 7 standards, indices 0
     * to 6.
     */
    private void getSystemSupport() {
        byte[] ssupport = new byte[3];
        mConnection.controlTransfer(
                REQUEST_COMMAND_READ, Bridge.GET_SYSTEM_SUPPORT,
                Bridge.FIXED_VALUE, 0, ssupport, ssupport.length, 0);

        if (ssupport[0] == (byte) GET_SYSTEM_SUPPORT &&
                ssupport[2] == (byte) (~ssupport[1])) { // check checksum
            ssupport = new byte[ssupport[1]];
            mConnection.controlTransfer(REQUEST_COMMAND_READ,
                    Bridge.GET_SYSTEM_SUPPORT, Bridge.FIXED_VALUE, 0,
                    ssupport, ssupport.length, 0);

            Log.i(TAG, "[getSystemSupport]: " + Arrays.toString(ssupport));
            String typeStr = null;
            int length = ssupport.length - 3;
            for (int i = 0; i < length; ++i) {
                // Any nonzero entry means the standard is supported; its high four bits then list
                // the bands.
                boolean supported = (ssupport[3 + i] & 0xff) != 0 ? true : false;
                switch (i) {
                    case Bridge.TYPE_DTMB:
                        typeStr = "DTMB";
                        break;
                    case Bridge.TYPE_ATSC:
                        typeStr = "ATSC";
                        break;
                    case Bridge.TYPE_QAMB:
                        typeStr = "QAMB";
                        break;
                    case Bridge.TYPE_DVBC:
                        typeStr = "DVBC";
                        break;
                    case Bridge.TYPE_DVBT:
                        typeStr = "DVBT";
                        break;
                    case Bridge.TYPE_DVBT2:
                        typeStr = "DVBT2";
                        break;
                    case Bridge.TYPE_ISDBT:
                        typeStr = "ISDBT";
                        break;
                    default:
                        typeStr = "undefine";
                }

                String supportedBands = "";
                if (supported) {
                    // Example: an entry of 0x90 has bits 7 and 4 set, so it logs " 5M 8M".
                    if ((ssupport[i + 3] & (0x1 << (7 - BAND_5M))) != 0) {
                        supportedBands += (" 5M");
                    }

                    if ((ssupport[i + 3] & (0x1 << (7 - BAND_6M))) != 0) {
                        supportedBands += (" 6M");
                    }

                    if ((ssupport[i + 3] & (0x1 << (7 - BAND_7M))) != 0) {
                        supportedBands += (" 7M");
                    }

                    if ((ssupport[i + 3] & (0x1 << (7 - BAND_8M))) != 0) {
                        supportedBands += (" 8M");
                    }
                    Log.i(TAG,
                            String.format("%d(%s): %#x --- support %s",
                                    i, typeStr, ssupport[i + 3], supportedBands));
                } else {
                    Log.i(TAG, String.format("%d(%s): %#x --- ", i, typeStr,
                            ssupport[i + 3]));
                }
            }
        } else {
            Log.i(TAG, "[getSystemSupport] check error: " + Arrays.toString(ssupport));
        }
    }

    /**
     * Uses the same header-then-full-read scheme as getSystemSupport. PLP IDs start at byte 3, so
     * a header {0xbc, 5, ~5} leads to a 5-byte read and two PLPs. mArrPlps is cleared first, so a
     * failed check leaves null and GetT2PlpNumbers then reports a single PLP 0.
     */
    private void GetPlpsInfoFromTuner() {
        // only DVBT2 Support
        if (mHDICTunerDemodType != TYPE_DVBT2) {
            return;
        }
        mArrPlps = null;
        byte[] result = new byte[3];
        mConnection.controlTransfer(
                REQUEST_COMMAND_READ, Bridge.GET_DVBT2_PLPNUM,
                Bridge.FIXED_VALUE, 0, result, result.length, 0);

        if (result[0] == (byte) GET_DVBT2_PLPNUM &&
                result[2] == (byte) (~result[1])) { // check checksum
            result = new byte[result[1]];
            mConnection.controlTransfer(REQUEST_COMMAND_READ,
                    Bridge.GET_DVBT2_PLPNUM, Bridge.FIXED_VALUE, 0,
                    result, result.length, 0);

            Log.i(TAG, "[GET_DVBT2_PLPNUM]: " + Arrays.toString(result));
            int plpNum = result.length - 3;
            Log.i(TAG, "plpNum is " + plpNum);
            mArrPlps = new int[plpNum];
            for (int i = 0; i < plpNum; i++) {
                // IDs are copied as signed bytes, so a reply byte above 127 becomes a negative PLP
                // value.
                mArrPlps[i] = result[3 + i];
            }
            Log.i(TAG, "[mArrPlps]: " + Arrays.toString(mArrPlps));
        } else {
            Log.i(TAG, "[GET_DVBT2_PLPNUM] check error: " + Arrays.toString(result));
        }

        return;
    }


    /**
     * Diagnostic only: reads length bytes for command and logs them with the name from
     * mCommandArray (null for codes not in the map).
     */
    private void printCommandRes(int command, int length) {
        byte[] result = new byte[length];
        mConnection.controlTransfer(
                REQUEST_COMMAND_READ, // requestType
                command, // request
                Bridge.FIXED_VALUE, // value
                0, // index
                result, // buffer
                result.length, // length
                0 // 0 is never time out
        );

        String name = mCommandArray.get(command);
        Log.i(TAG, String.format("command:%#x(%s) --- %s", command, name, Arrays.toString(result)));
    }


    // @formatter:off
    /**
     * Step for check: <br>
     * 1.Accept white-listed and test tuner IDs <br>
     * 2.SET_MFR_ID_AUTH with the challenge <br>
     * 3.Get ud array for verify by GET_MFR_ID <br>
     * 4.calculate check bytes from ud, challenge and tuner ID <br>
     * 5.if (check bytes == last 4 bytes of ud) success else failed. <br>
     *
     * @param tunerId : tuner ID loaded from config. <br>
     * @param buildTime : build date for time bomb check. <br>
     * @return : true if check success, false otherwise.
     */
    // @formatter:on
    private boolean checkTunerAuthorize(String tunerId, long buildTime) {
        // A missing config ID fails authorization; Init then returns false without starting the
        // library.
        if (tunerId == null) {
            return false;
        }

        // 1. check white-list
        if (tunerId.equals("LeTV")) {
            // Always OK and skip authentication
            return true;
        }

        // 2. check tuner ID
        if (tunerId.equals("CiTest")) { // for test
            // 1. Get apk build time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For the test ID the APK's classes.dex time is compared with now; the limit is
            // 7776000000 ms, i.e. 90 days of 86400000 ms. Exceeding it only logs, and this branch
            // returns true either way.
            Log.i(TAG, "Test Version: " + sdf.format(new Date(buildTime)) + "-->" + sdf.format(new Date()));
            long diff = (new Date()).getTime() - buildTime;
            if (diff > TIMEBOMB) {
                Log.i(TAG, "TIMEBOMB failed!!");
            }
            // 2. finally, always return true for testing
            return true;
        }

        // The first four characters are the magic bytes, so shorter IDs cannot be checked and
        // fail.
        if(tunerId.length() < 4){
            return false;
        }

        // 3. get magic code
        byte[] magic = new byte[4]; // cypertext
        // This deprecated String.getBytes overload copies the low 8 bits of each char, not an
        // encoded byte sequence.
        tunerId.getBytes(0, 4, magic, 0);

        // 4. append challng with fixed values.
        byte[] challenge = "soldalioKEY".getBytes();
        // The challenge is written to the device before GET_MFR_ID is read; the reply depends on
        // it, so this order must stay.
        mConnection.controlTransfer(
                REQUEST_COMMAND_WRITE, // requestType
                SET_MFR_ID_AUTH, // request
                FIXED_VALUE, // value
                0, // index
                challenge, // buffer
                challenge.length, // length
                0 // 0 is never time out
        );

        // 5. calc key with challenge and magic
        byte[] key = new byte[4];
        // key[i] = challenge[i] ^ challenge[i+4] ^ magic[i]; for example bytes 0x10, 0x01 and 0x20
        // give 0x31.
        key[0] = (byte) (challenge[0] ^ challenge[4] ^ magic[0]);
        key[1] = (byte) (challenge[1] ^ challenge[5] ^ magic[1]);
        key[2] = (byte) (challenge[2] ^ challenge[6] ^ magic[2]);
        key[3] = (byte) (challenge[3] ^ challenge[7] ^ magic[3]);

        // Exactly 22 bytes must arrive; any shorter or failed transfer rejects the tuner.
        byte[] ud = new byte[22]; // 22bytes as default test
        int recv = -1;
        recv = mConnection.controlTransfer(
                REQUEST_COMMAND_READ, // requestType
                GET_MFR_ID, // request
                FIXED_VALUE, // value
                0, // index
                ud, // buffer
                ud.length, // length
                0 // 0 is never time out
        );
        if (recv != ud.length) {
            Log.i(TAG, "GET_MFR_ID get bytes: " + recv);
            Log.w(TAG, "Tuner can not be verified!");
            return false;
        }

        // Get ud from back
        byte[] checksum = new byte[4];
        // The expected check value is ud[18..21].
        System.arraycopy(ud, ud.length - 4, checksum, 0, checksum.length); // get last 4 bytes as checksum

        // check d1 ^ d9 ^ d13 ^ something = cipherword
        byte[] check = new byte[4];
        // check[i] = ud[i] ^ ud[i+8] ^ ud[i+12] ^ key[i] for i = 0 to 3; all four must equal the
        // trailing bytes for success.
        check[0] = (byte) (ud[0] ^ ud[8] ^ ud[12] ^ key[0]);
        check[1] = (byte) (ud[1] ^ ud[9] ^ ud[13] ^ key[1]);
        check[2] = (byte) (ud[2] ^ ud[10] ^ ud[14] ^ key[2]);
        check[3] = (byte) (ud[3] ^ ud[11] ^ ud[15] ^ key[3]);
        boolean sure = true;
        for (int i = 0; i < check.length; ++i) {
            if (check[i] != checksum[i]) {
                sure = false;
                break;
            }
        }
        return sure;
    }

    /**
     * Alternative check over a 16-byte GET_MFR_STR reply; a short read returns true rather than
     * false.
     */
    private boolean checkTunerAuthorize() {
        byte[] result = new byte[16];
        int recv = -1;

        recv = mConnection.controlTransfer(
                REQUEST_COMMAND_READ, // requestType
                GET_MFR_STR, // request
                FIXED_VALUE, // value
                0, // index
                result, // buffer
                result.length, // length
                0 // 0 is never time out
        );
        if (recv != result.length) {
            Log.i(TAG, "GET_MFR_STR get bytes: " + recv);
            Log.w(TAG, "Tuner can not be verified!");
            return true;
        }

        //result = getString 1: get 16 bytes
        for (int i = 0; i < result.length; ++i) {
            Log.i(TAG, "MFR_STR[" + i + "]: " + result[i]);
        }

        // go on: authentication

        byte[] zeroPre = new byte[6];
        // Bytes 0 to 5 and 7 to 9 are zeroed before the XOR, so only bytes 6 and 10 onward from
        // the device can affect the result.
        System.arraycopy(zeroPre, 0, result, 0, zeroPre.length); // clear first 6 bytes

        byte cypherWordS = result[6];

        byte[] zerosBlock1 = new byte[3];
        System.arraycopy(zerosBlock1, 0, result, 7, zerosBlock1.length); // clear bytes 7-9

        byte ud = result[10];
        byte cmdOp = result[11];
        byte cmdLen = result[12];
        byte zeroPost = result[13];
        byte checkSum = result[14];

        byte tmpChksum = result[15];

        // cmdLen selects how many leading bytes enter the XOR; above 15 is rejected, and zero or
        // negative makes the XOR 0 so the result is just byte 15 compared with byte 14.
        if (cmdLen > 15) {
            return false;
        }

        byte xor = 0x00;
        for (int i = 0; i < cmdLen; i++) { // checksum length by cmdLen
            xor ^= result[i];
        }
        byte checkSumS = (byte) (xor ^ tmpChksum);

        Log.i(TAG, "verify: " + checkSumS);
        Log.i(TAG, "cheksum: " + checkSum);
        return checkSumS == checkSum;
    }

    /**
     * Reads the raw resource named "bridgecf" in one read of available() bytes and returns it as a
     * default-charset String; no resource or a zero-length read gives null, which
     * checkTunerAuthorize rejects.
     */
    private String loadConfig(Context context) {
        int resId = getRawID(context, "bridgecf");
        if (resId == 0) {
            return null;
        }

        byte[] result = null;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            result = new byte[is.available()];
            int len = -1;
            // if file error, len will be 0
            len = is.read(result);
            is.close();
            if (len == 0) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(result);
    }

    /**
     * Resources.getIdentifier returns 0 when no raw resource of that name exists in the app's
     * package.
     */
    private int getRawID(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "raw", packageName);
    }

    /**
     * Size of both the buffer pool and the UsbRequest array; the two must stay equal because
     * request i is bound to buffer i.
     */
    private static final int BUFFER_COUNT = 100;

    // native library
    private static native int NInitLibrary(Bridge tunerobj, ByteBuffer[] bufArray);

    /**
     * Called by DeInit after the USB connection has been closed.
     */
    private static native int NDeInitLibrary();

    /**
     * Translates a TUNER_TYPE_* code to a TYPE_* code; anything unrecognised, including
     * TUNER_TYPE_ERROR, becomes -1. For example 0 (TUNER_TYPE_DVBT2) maps to 5 (TYPE_DVBT2).
     */
    private int tunerTypeCiToHDIC(int ciDemodType) {
        int hdicDemodType = -1;
        if (ciDemodType == TUNER_TYPE_ATSC) {
            hdicDemodType = TYPE_ATSC;
        } else if (ciDemodType == TUNER_TYPE_DVBT) {
            hdicDemodType = TYPE_DVBT;
        } else if (ciDemodType == TUNER_TYPE_DVBT2) {
            hdicDemodType = TYPE_DVBT2;
        } else if (ciDemodType == TUNER_TYPE_ISDBT) {
            hdicDemodType = TYPE_ISDBT;
        } else if (ciDemodType == TUNER_TYPE_DTMB) {
            hdicDemodType = TYPE_DTMB;
        }
        return hdicDemodType;
    }

    /**
     * Passes demodType 0, which is TUNER_TYPE_DVBT2, so this overload always initialises for
     * DVB-T2.
     */
    public boolean Init(UsbManager usbManager, Context context, int vdr) {
        return Init(usbManager, context, vdr, 0);
    }

    /**
     * Blocks the calling thread; returns true only after permission, endpoint discovery, the
     * authorization check, native start-up and thread start all succeed.
     */
    public boolean Init(UsbManager usbManager, Context context, int vdr,
                        int demodType) {
        mHDICTunerDemodType = tunerTypeCiToHDIC(demodType);
        Log.i(TAG, String.format("Start Init Tuner --- mHDICTunerDemodType: %d " +
                        "(%d-DTMB, %d-ATSC, %d-QAMB, %d-DVBC, %d-DVBT, %d-DVBT2, %d-ISDBT)", mHDICTunerDemodType, TYPE_DTMB,
                TYPE_ATSC, TYPE_QAMB, TYPE_DVBC, TYPE_DVBT, TYPE_DVBT2, TYPE_ISDBT));
        // CheckDevice fills mDevice, m_TunerType and mIsValidDevice, which the following steps
        // depend on.
        if (CheckDevice(usbManager) != 0) {
            return false;
        }

        if (mDevice == null) {
            Log.i(TAG, "Can not find device");
            return false;
        }

        // Polls every 100 ms until the receiver reports an answer. The receiver is registered
        // without a Handler, so Android delivers it on the main thread; calling Init from the main
        // thread would therefore never see the flag change.
        if (mIsValidDevice == false) {
            // request permission from user
            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(mDevice, intent);
            bCheckPermission = false;
            while (!bCheckPermission) {
                Log.i(TAG, "wait for permission");
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            context.unregisterReceiver(mUsbReceiver);
        }

        // A denied request sets bCheckPermission but not mIsValidDevice, so it ends here.
        if (mIsValidDevice == false) {
            Log.i(TAG, "no permission");
            return false;
        }

        //mInitializing should set to true before open device
        // and set it to false in anywhere other than after init
        // for internal status tracking.
        mInitializing = true;

        // From here on every failure path must clear mInitializing, otherwise CheckDevice keeps
        // returning 0 without rescanning.
        mConnection = usbManager.openDevice(mDevice);
        if (mConnection == null) {
            Log.i(TAG, "Init Tuner failed!");
            mInitializing = false;
            return false;
        }

        // Every endpoint of every interface is checked for address 0x82; claimInterface with force
        // true detaches any kernel driver. After the loop mInterface holds the last interface
        // visited.
        int countIntf = mDevice.getInterfaceCount();
        Log.i(TAG, "countIntf: " + countIntf);
        int EPaddr = -1;
        for (int j = 0; j < countIntf; j++) {
            mInterface = mDevice.getInterface(j);
            Log.i(TAG, "mInterface: " + mInterface);
            if (mInterface != null) {
                int countEP = mInterface.getEndpointCount();
                for (int i = 0; i < countEP; i++) {
                    EPaddr = mInterface.getEndpoint(i).getAddress();
                    Log.i(TAG, "EP Address: " + EPaddr);
                    if (EPaddr == EP2_IN) {
                        mEP2 = mInterface.getEndpoint(i);
                        mConnection.claimInterface(mInterface, true);
                        Log.i(TAG, "EP2 BufferSize " + mEP2.getMaxPacketSize());
                    }
                }
            }
        }

        if (mInterface == null || mEP2 == null) {
            Log.i(TAG, "Can not get EndPoint!");
            mConnection.close();
            mConnection = null;
            mInitializing = false;
            return false;
        }

        // These version and support reads only produce log output; tunerID is replaced by the
        // config value on the next step.
        String tunerID = printVersion();
        printCommandRes(GET_FW_VERSION, 4);
        printCommandRes(GET_SYSTEM_SUPPORT, 6);
        getSystemSupport();

        // 1.1 load tuner ID from config
        tunerID = loadConfig(context);

        // 1.2 with signature check
        boolean sure = checkTunerAuthorize(tunerID, getApkUpdateTime(context));
        // Authorization failure leaves the connection open but never sets m_Attached, so checkInit
        // keeps refusing work.
        if (!sure) {
            Log.e(TAG, "Checksum verification failed! Tuner is not authorized!!! tunerID: " + tunerID);
            mInitializing = false;
            return false;
        }

        // Native start-up receives the same buffer array the dump thread fills; m_Attached is set
        // before the thread starts so StartTSData can pass checkInit.
        NInitLibrary(this, m_DataBuffer);
        ClearPIDFilter();
        m_Attached = true;
        mInitializing = false;
        m_DumpThread = new TSDumpThread();
        m_DumpThread.start();

        Log.i(TAG, "Init Tuner OK!");
        return true;
    }


    /**
     * Returns the modification time in milliseconds of the classes.dex entry inside the installed
     * APK, used as the build time; 0 on an I/O error.
     */
    private static long getApkUpdateTime(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;

        long version = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            version = zipFile.getEntry("classes.dex").getTime();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }

    /**
     * The dump thread is told to exit first, waiting up to 500 ms for it to cancel its requests,
     * before the connection they use is closed. When not initialised it returns false after
     * stopping the thread.
     */
    public boolean DeInit() {
        Log.i(TAG, "DeInit");
        if (m_DumpThread != null) {
            m_DumpThread.ExitDump();
            m_DumpThread = null;
        }
        if (!checkInit()) {
            return false;
        }

        if (mConnection != null) {
            mConnection.close();
        }

        mEP2 = null;
        mInterface = null;
        mConnection = null;

        // Native code
        NDeInitLibrary();

        mIsValidDevice = false;
        m_Attached = false;
        m_TunerType = TUNER_TYPE_ERROR;
        return true;
    }

    public void PowerOn() {
    }

    public void PowerOff() {
    }

    /**
     * Returns whether the device reported a lock; the frequency is multiplied by 1000 and sent
     * big-endian, followed by the demodulator code and band.
     */
    public boolean Tune(int freq, int bandW, int var) {
        Log.i(TAG, String.format("[Tune] mHDICTunerDemodType: %d, freq:%d, bandWidth:%d, var:%#x", mHDICTunerDemodType, freq, bandW, var));
        if (!checkInit()) {
            return false;
        }

        mLockState = false;
        // Example: freq 474000 gives 474000000 = 0x1C40AA80, sent as 1C 40 AA 80. Values above
        // 2147483 overflow the int.
        int freqValue = freq * 1000;

        int writeLen = 6;

        int demodType = mHDICTunerDemodType;
        // For ATSC, var 0 or 8 selects ATSC; any other var switches this tune to QAMB. DTMB sends
        // only the 4 frequency bytes, without type or band.
        if (demodType == Bridge.TYPE_ATSC) {
            if (var == 8 || var == 0) {
                demodType = Bridge.TYPE_ATSC;
            } else {
                demodType = Bridge.TYPE_QAMB;
            }
        } else if (demodType == Bridge.TYPE_DTMB) {
            writeLen = 4;
        } else {
            writeLen = 6;
        }

        int band;
        // Bandwidth is matched exactly against 8000, 7000, 6000 or 5000; anything else falls back
        // to 8M.
        if (bandW == 8000) { // 8M
            band = BAND_8M;
        } else if (bandW == 7000) { // 7M
            band = BAND_7M;
        } else if (bandW == 6000) {
            band = BAND_6M;
        } else if (bandW == 5000) {
            band = BAND_5M;
        } else { // default 8M
            Log.i(TAG, "bandW use default: " + BAND_8M);
            band = BAND_8M;
        }

        byte[] arrFreq = new byte[6];
        arrFreq[0] = (byte) ((byte) (freqValue >> 24) & 0xFF);
        arrFreq[1] = (byte) ((byte) (freqValue >> 16) & 0xFF);
        arrFreq[2] = (byte) ((byte) (freqValue >> 8) & 0xFF);
        arrFreq[3] = (byte) (freqValue & 0xFF);
        arrFreq[4] = (byte) demodType;
        arrFreq[5] = (byte) band;
        Log.i(TAG, "Tune: " + freq + "@" + bandW + "var: " + Arrays.toString(arrFreq));

        int plp = 0;
        int lock_flag = 0;
        // For DVB-T2, var packs a lock flag in its top byte and the PLP ID in its low byte; var
        // 0x01000002 gives lock_flag 1 and plp 2.
        if (demodType == TYPE_DVBT2 && var != 0) {
            // if tuner is dvbt2, var contains
            // two part: 1.lock_flag(0-unlock, 1-locked) 2.plpid
            lock_flag = var >> 24;
            plp = var & 0xFF;
            Log.i(TAG, String.format("[DVBT2] lock_flag: %d, plp: %d", lock_flag, plp));
        }

        // Lock flag 0 means a real retune: the frequency is written, then one lock byte is read,
        // and only FREQ_UNLOCK (0) counts as unlocked.
        if (lock_flag == 0) {
            mConnection.controlTransfer(REQUEST_COMMAND_WRITE,
                    SET_SIGNAL_BYFREQ, FIXED_VALUE, 0, arrFreq, writeLen, 0);
            byte[] locked = new byte[1];
            mConnection.controlTransfer(REQUEST_COMMAND_READ,
                    GET_SIGNAL_LOCKRESULT, FIXED_VALUE, 0, locked, 1, 0);
            Log.i(TAG, "Tune Status: " + freq + "@" + bandW + "==" + locked[0]);
            if (locked[0] == FREQ_UNLOCK) {
                mLockState = false;
            } else {
                mLockState = true;
            }
        } else {
            // A nonzero lock flag skips the retune and the lock query and assumes the tuner is
            // still locked, so only the PLP is changed.
            mLockState = true;
        }

        // After a DVB-T2 lock, the PLP list is refreshed and the requested PLP selected; the
        // second lock read is only logged and does not change mLockState.
        if (demodType == TYPE_DVBT2 && mLockState) {
            GetPlpsInfoFromTuner();
            byte[] plpid = new byte[1];
            plpid[0] = (byte) plp;
            mConnection.controlTransfer(REQUEST_COMMAND_WRITE,
                    SET_DVBT2_PLPID, FIXED_VALUE, 0, plpid, 1, 0);
            Log.i(TAG, "set current plpId: " + plpid[0]);
            byte[] locked = new byte[1];
            mConnection.controlTransfer(REQUEST_COMMAND_READ,
                    GET_SIGNAL_LOCKRESULT, FIXED_VALUE, 0, locked, 1, 0);
            Log.i(TAG, "after plpid set, Tune Status: " + freq + "@" + bandW + "==" + locked[0]);
        }

        // Capture target is reset on each locked tune while recording is on.
        if (mIsRecordData && mLockState) {
            mDumpBuf = new byte[1024 * 1024 * 100]; // 100M
            fileDump = new File("/sdcard/dump.ts");
        }

        return mLockState;
    }

    /**
     * example: "standard=dvbt2;locked=0;plpnum=1"
     * return Tune(freq,bandw,(locked<<24)|plpnum)
     */
    public boolean Tune(int freq, int bandW, String paraStr) {
        String standard;
        int locked = 0, plp = 0;
        // Parses "key=value" pairs split on ';'. Keys and standard names are case-insensitive, and
        // an unknown standard leaves mHDICTunerDemodType unchanged.
        // "standard=dvbt2;locked=1;plpnum=3" sets DVBT2 and calls Tune with 0x01000003. A
        // recognised key without a value throws ArrayIndexOutOfBoundsException, and non-numeric
        // numbers throw NumberFormatException.
        String[] params = paraStr.split(";");
        for (String param : params) {
            String[] keyValue = param.split("=");
            String strKey = keyValue[0];
            if (strKey.equalsIgnoreCase("standard")) {
                standard = keyValue[1];
                if (standard.equalsIgnoreCase("dvbt")) {
                    mHDICTunerDemodType = TYPE_DVBT;
                } else if (standard.equalsIgnoreCase("dvbt2")) {
                    mHDICTunerDemodType = TYPE_DVBT2;
                } else if (standard.equalsIgnoreCase("isdbt")) {
                    mHDICTunerDemodType = TYPE_ISDBT;
                } else if (standard.equalsIgnoreCase("atsc")) {
                    mHDICTunerDemodType = TYPE_ATSC;
                } else if (standard.equalsIgnoreCase("dtmb")) {
                    mHDICTunerDemodType = TYPE_DTMB;
                }
            } else if (strKey.equalsIgnoreCase("locked")) {
                locked = Integer.valueOf(keyValue[1]);
            } else if (strKey.equalsIgnoreCase("plpnum")) {
                plp = Integer.valueOf(keyValue[1]);
            }
        }
        int value = plp | (locked << 24);
        return Tune(freq, bandW, value);
    }

    /**
     * Copies the PLP IDs into the caller's array, which must hold at least mArrPlps.length
     * entries. A null array returns 0; with no list yet, slot 0 is set to 0 and 1 is returned.
     */
    public long GetT2PlpNumbers(int[] plp_info) {
        if (plp_info == null) {
            return 0;
        } else if (mArrPlps == null) {
            plp_info[0] = 0;
            return 1; // for DVB-T2 at least 1 plp
        }

        int length = mArrPlps.length;
        for (int i = 0; i < length; ++i) {
            plp_info[i] = mArrPlps[i];
            Log.i(TAG, String.format("plp info --- %d: %d", i, plp_info[i]));
        }
        Log.i(TAG, "plp info --- num: " + length);
        return length;
    }

    /**
     * Set by Tune and polled by the dump thread, which only queues transfers while it is true.
     */
    private boolean mLockState = false;

    public boolean CheckLock() {
        return mLockState;
    }

    /**
     * Puts every pool buffer back on the empty list and forgets ready and in-use ones; the dump
     * thread calls it at each start, so data from before a stop is discarded.
     */
    private void ResetBufferState() {
        m_EmptyList.clear();
        m_ReadyList.clear();
        m_InUseBuffer = null;
        for(int i=0;i< m_DataBuffer.length;i++)
            m_EmptyList.add(m_DataBuffer[i]);
    }

    /**
     * Requires an earlier successful Tune; sends CON_TS_RECV_ON to the device before waking the
     * dump thread.
     */
    public boolean StartTSData() {
        Log.i(TAG, "StartTSData");
        if (!checkInit()) {
            return false;
        }
        if (!CheckLock()) {
            Log.i(TAG, "Not locked");
            return false;
        }
        mConnection.controlTransfer(REQUEST_COMMAND_WRITE, CON_TS_RECV_ON,
                FIXED_VALUE, 0, null, 0, 0);
        m_DumpThread.StartDump();
        return true;
    }

    /**
     * The dump thread is stopped before the init check, so streaming halts even when the device is
     * no longer initialised; the device is told to stop only after that check.
     */
    public boolean StopTSData() {
        Log.i(TAG, "StopTSData");
        if (m_DumpThread != null) {
            m_DumpThread.StopDump();
        }
        if (!checkInit()) {
            return false;
        }
        ClearPIDFilter();
        mConnection.controlTransfer(REQUEST_COMMAND_WRITE, CON_TS_RECV_OFF,
                FIXED_VALUE, 0, null, 0, 0);
        return true;
    }

    /**
     * Number of bytes each UsbRequest asks for; SetReadSize keeps it at most BUFFER_SIZE so it
     * fits the pool buffers.
     */
    private int mReadSize = BUFFER_SIZE;


    // This function return a index of read buffer which contains effect data.
    // NOTE: If you didn't call ReadData function frequently, a lot packet will lose, this will cause picture blooming in a short time.
    public int ReadData() {
        // The buffer returned by the previous call belongs to the caller until this call, which
        // puts it back on the empty list first. Returns -1 when nothing is ready, otherwise the
        // pool index of the next ready buffer in arrival order.
        if (m_InUseBuffer != null) {
            for (int i = 0; i < m_DataBuffer.length; ++i) {
                if (m_InUseBuffer == m_DataBuffer[i]) {
                    m_EmptyList.add(m_InUseBuffer);
                    m_InUseBuffer = null;
                    break;
                }
            }
            if (m_InUseBuffer != null) {
                m_InUseBuffer = null;
                return -1;
            }
        }

        // ready buffer empty
        if (m_ReadyList.size() == 0) {
            return -1;
        }

        m_InUseBuffer = m_ReadyList.remove(0);
        for (int i = 0; i < m_DataBuffer.length; ++i) {
            if (m_InUseBuffer == m_DataBuffer[i]) {
                int nReadDataSize = m_InUseBuffer.array().length;
                nReadDataCount+=nReadDataSize;
                // Both throughput counters restart whenever more than 1000 ms have passed since
                // the last restart.
                if(System.currentTimeMillis()-lReadTick>1000){
                    nReadDataCount=0;
                    nDataCount=0;
                    lReadTick = System.currentTimeMillis();
                }
                if (mIsRecordData) {
                    // Chunks are appended while the next one still fits. The first time one does
                    // not fit, the whole buffer is written to the file; fileDump is then cleared,
                    // so until the next locked Tune the buffer refills but is not written again.
                    if (DumpOffset + nReadDataSize < mDumpBuf.length) {
                        System.arraycopy(m_InUseBuffer.array(), 0,
                                mDumpBuf, DumpOffset, nReadDataSize);
                        DumpOffset += nReadDataSize;
                    } else { // dump file
                        if (fileDump != null) {
                            try {
                                fileWriter = new FileOutputStream(fileDump);
                                fileWriter.write(mDumpBuf);
                                fileWriter.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.i(TAG, "Dump TS to File: " + DumpOffset + "Bs");
                            DumpOffset = 0;
                            fileWriter = null;
                            fileDump = null;
                        }
                    }
                }
                return i;
            }
        }
        return -1;
    }

    // get signal SNR
    public int GetSnr() {
        // Returns the first of the two reply bytes as a signed value.
        byte[] results = new byte[2];
        mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_SNR,
                FIXED_VALUE, 0, results, results.length, 0);
        return results[0];
    }

    // Bit Error Rate
    public int GetBer() {
        // Treats the three bytes as base-100 digits: {1, 2, 3} gives 10203. Bytes above 127 are
        // read as negative.
        byte[] results = new byte[3];
        mConnection.controlTransfer(REQUEST_COMMAND_READ, GET_SIGNAL_BER,
                FIXED_VALUE, 0, results, results.length, 0);
        return results[0] * 10000 + results[1] * 100 + results[2];
    }

    /**
     * Flags an error when the BER value above exceeds 80.
     */
    private boolean GetBerErr() {
        int ber = GetBer();
        return (ber > 80) ? true : false;
    }

    /**
     * Buckets the raw strength: above 40 gives 100, above 30 gives 80, above 15 gives 60, above 10
     * gives 40, above 0 gives 20, and 0 or negative gives -1. A raw 35 yields 80.
     */
    public int GetStrength() {
        int rssi = GetStrengthOrg();
        if (rssi > 40) {
            rssi = 100;
        } else if (rssi > 30) {
            rssi = 80;
        } else if (rssi > 15) {
            rssi = 60;
        } else {
            if (rssi > 10) {
                rssi = 40;
            } else {
                if (rssi > 0) {
                    rssi = 20;
                } else {
                    rssi = -1;
                }
            }
        }
        return rssi;
    }

    // raw signal strength
    public int GetStrengthOrg() {
        // Assembles four unsigned bytes big-endian; {0, 0, 0, 0x2A} gives 42.
        byte[] results = new byte[4];
        mConnection.controlTransfer(REQUEST_COMMAND_READ,
                GET_FIELD_STRENGTH, FIXED_VALUE, 0, results, results.length, 0);
        return ((results[0] & 0xff) << 24) + ((results[1] & 0xff) << 16) + ((results[2] & 0xff) << 8)
                + (results[3] & 0xff);
    }

    /**
     * Quality is the same bucketed value as GetStrength.
     */
    public int GetSignalQuality() {
        return GetStrength();
    }

    private boolean ClearPIDFilter() {
        return true;
    }

    public boolean SetPIDFilter(int[] pids) {
        if (!checkInit()) {
            return false;
        }
        return true;
    }

    public int SetEnablePidFilter(int enable) {
        m_enablePidFilter = enable;
        return m_enablePidFilter;
    }

    /**
     * Reads the version from the device each time; null when the transfer is short.
     */
    public String GetDriverVersion() {
        return printVersion();
    }

    public String GetExtraData() {
        return "";
    }

    public String getOEMId() {
        return mStrOEMId;
    }

    private void CheckOEMId(byte[] oemId) {
    }

    public int GetMaxBufferSize() {
        return BUFFER_SIZE;
    }

    /**
     * Rejects sizes above BUFFER_SIZE with -1; there is no lower bound. Buffers already queued
     * keep their old length, and the new size applies to later queue calls.
     */
    public int SetReadSize(int size) {
        if (size > BUFFER_SIZE)
            return -1;
        Log.i(TAG, "Set Read Data Size: " + size);
        mReadSize = size;
        return size;
    }

    /**
     * get dtmb param from tuner
     */
    public ModulatorInfo getDtmbParam() {
        // Without a lock every field stays "N/A". Otherwise each of the six reply bytes is
        // range-checked against its table; for example byte 4 equal to 2 gives "16QAM".
        ModulatorInfo info = new ModulatorInfo();
        if (!CheckLock()) {
            Log.i(TAG, "freq not locked, cannot get dtmb param");
            return info;
        }
        byte[] result = new byte[6];
        int readByte = mConnection.controlTransfer(REQUEST_COMMAND_READ,
                GET_DTMB_PARAM, FIXED_VALUE, 0, result, result.length, 0);
        Log.i(TAG, String.format("GET_DTMB_PARAM --- readByte: %d [%s]",
                readByte, Arrays.toString(result)));
        if (result[0] >= 0 && result[0] < Bridge.CarrierMode_Str.length) {
            info.carrierMode = Bridge.CarrierMode_Str[result[0]];
        }
        if (result[1] >= 0 && result[1] < Bridge.Pn_Str.length) {
            info.Pn = Bridge.Pn_Str[result[1]];
        }
        if (result[2] >= 0 && result[2] < Bridge.Rate_Str.length) {
            info.rate = Bridge.Rate_Str[result[2]];
        }
        if (result[3] >= 0 && result[3] < Bridge.Interleaver_Str.length) {
            info.interleaver = Bridge.Interleaver_Str[result[3]];
        }
        if (result[4] >= 0 && result[4] < Bridge.Qam_Str.length) {
            info.Qam = Bridge.Qam_Str[result[4]];
        }
        if (result[5] >= 0 && result[5] < Bridge.PnPhase_Str.length) {
            info.PnPhase = Bridge.PnPhase_Str[result[5]];
        }

        Log.i(TAG, String.format("ModulatorInfo: %s %s %s %s %s %s",
                info.carrierMode, info.Pn, info.rate, info.interleaver,
                info.Qam, info.PnPhase));
        return info;
    }

    /**
     * 0x40 and 0xC0 are standard USB bmRequestType values for vendor requests to the device,
     * host-to-device and device-to-host respectively.
     */
    private static final int REQUEST_COMMAND_WRITE = 0x40;
    private static final int REQUEST_COMMAND_READ = 0xc0;
    private static final int DEVICE_VID = 0x04b4;
    private static final int DEVICE_PID = 0x1004;
    private static final int GET_FW_VERSION = 0xed;
    private static final int GET_SYSTEM_SUPPORT = 0xbd;
    private static final int GET_SIGNAL_BER = 0xe9;
    private static final int GET_SIGNAL_SNR = 0xe8;
    private static final int GET_SIGNAL_LOCKRESULT = 0xea;
    private static final int GET_FIELD_STRENGTH = 0xeb;
    private static final int SET_SIGNAL_BYFREQ = 0xfc;
    /**
     * Sent as wValue in every control transfer this class makes.
     */
    private static final int FIXED_VALUE = 0xfe;
    /**
     * Value of the lock byte returned by GET_SIGNAL_LOCKRESULT; Tune treats anything other than 0
     * as locked.
     */
    private static final int FREQ_UNLOCK = 0;
    private static final int FREQ_LOCKED = 1;
    private static final int CON_TS_RECV_ON = 0xab;
    private static final int CON_TS_RECV_OFF = 0xac;

    private static final int GET_DTMB_PARAM = 0xe7;
    private static final int GET_DEMO_LOCKRESULT = 0xec;
    private static final int GET_PRIVATE_ID = 0xee;
    private static final int GET_MFR_STR = 0xf1;
    private static final int SET_SIGNAL_BYCH = 0xfd;
    private static final int CON_DEVICE_STANDBY_ON = 0xae;
    private static final int CON_DEVICE_STANDBY_OFF = 0xad;
    private static final int SET_MFR_ID_AUTH = 0xbe;
    private static final int GET_MFR_ID = 0xbf;
    private static final int SET_DVBT2_PLPID = 0xbb;
    private static final int GET_DVBT2_PLPNUM = 0xbc;
    /**
     * USB endpoint address: bit 7 set means IN, so 0x82 is endpoint 2 towards the host; Init
     * searches for this address.
     */
    private static final int EP2_IN = 0x00000082;
    private static final int EP2_OUT = 0x00000002;

    // ================== Receive buffer for USB data ==================

    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Direct buffers so UsbRequest and the native library can work on them; their positions are
     * the indices ReadData returns.
     */
    private ByteBuffer[] m_DataBuffer;

    /**
     * Both lists are touched by the dump thread and by the thread calling ReadData, hence the
     * synchronized wrappers. A buffer moves from empty, to queued on its UsbRequest, to ready, to
     * in use by the caller, and back to empty.
     */
    private List<ByteBuffer> m_EmptyList = Collections.synchronizedList(new LinkedList<ByteBuffer>());
    private List<ByteBuffer> m_ReadyList = Collections.synchronizedList(new LinkedList<ByteBuffer>());
    /**
     * Buffer last handed out by ReadData; it is not reused until the next ReadData call returns
     * it.
     */
    private ByteBuffer m_InUseBuffer = null;
    private TSDumpThread m_DumpThread = null;
    private boolean bCheckPermission = false;
    //------------ Calculate dump Data
    private int nDataCount = 0;
    /**
     * Byte counters and timestamps for a per-second throughput window, reset in ReadData.
     */
    private int nReadDataCount = 0;
    private long lReadTick = System.currentTimeMillis();
    private long lReadTunerDataTick = System.currentTimeMillis();

    //----- For Record Stream to Console
    private byte[] mDumpBuf = null;
    /**
     * Write position in mDumpBuf; reset to 0 after the file is written.
     */
    private int DumpOffset = 0;
    private File fileDump = null;
    private FileOutputStream fileWriter = null;

    /**
     * Receives TS data in the background. While stopped it blocks on m_StartDataSync; StartDump,
     * StopDump and ExitDump talk to it through two volatile flags and three monitors, and each
     * start drains old requests, resets the pool and discards the first completed transfer.
     */
    class TSDumpThread extends Thread {
        private volatile boolean m_fExitDumpThread = false;
        private volatile boolean m_fStopDump = true;
        private Object m_StartDataSync = new Object();
        private Object m_StopDataSync = new Object();
        private Object m_ThreadExitSync = new Object();

        /**
         * Raised at each start so exactly one completed transfer is thrown away, dropping data
         * from before the restart.
         */
        private boolean m_fDropFrame = false; // should drop frame immidicate when m_fStopDump
        /**
         * One request per pool buffer; request i always carries buffer i as client data, which is
         * how completions are mapped back.
         */
        private UsbRequest[] m_request;
        private long lTick = System.currentTimeMillis();


        /**
         * The flag is changed under the same lock the thread holds while checking it, so the
         * notify cannot fall between the thread's check and its wait.
         */
        public void StartDump() {
            synchronized (m_StartDataSync) {
                m_fStopDump = false;
                m_StartDataSync.notify();
            }
        }

        /**
         * If stopped, wakes the thread from its start wait; if running, stops it first. Then waits
         * at most 500 ms for the thread to report that cleanup is done; a notify sent before this
         * wait begins is missed and the full 500 ms passes.
         */
        public void ExitDump() {
            m_fExitDumpThread = true;
            if (m_fStopDump) {
                synchronized (m_StartDataSync) {
                    m_StartDataSync.notify();
                }
            } else {
                StopDump();
            }

            synchronized (m_ThreadExitSync) {
                try {
                    m_ThreadExitSync.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Does nothing when already stopped; otherwise waits at most 500 ms for the run loop to
         * acknowledge on m_StopDataSync, so callers never block longer than that.
         */
        public void StopDump() {
            if (!m_fStopDump) {
                m_fStopDump = true;
                synchronized (m_StopDataSync) {
                    try {

                        m_StopDataSync.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Matches by object identity against the pool; -1 means the client data is not a pool
         * buffer.
         */
        private int getBufferIndex(ByteBuffer buffer) {
            for (int i = 0; i < m_DataBuffer.length; i++) {
                if (buffer == m_DataBuffer[i]) {
                    return i;
                }
            }

            Log.i(TAG, "found error, cannot found bufferIndex");
            return -1;
        }

        // start to receive usb data packet and save to m_ReadyList.
        public void run() {
            // Requests are bound to mConnection and mEP2 as they are when the thread starts, so
            // Init must set both before start().
            try {
                int nQueued = 0;

                m_request = new UsbRequest[BUFFER_COUNT];
                for (int i = 0; i < m_request.length; ++i) {
                    m_request[i] = new UsbRequest();
                    m_request[i].initialize(mConnection, mEP2);
                    m_request[i].setClientData(m_DataBuffer[i]);
                }
                UsbRequest request;
                while (!m_fExitDumpThread) {
                    synchronized (m_StartDataSync) {
                        // Sleeps here while stopped; StartDump or ExitDump wake it.
                        if (m_fStopDump && !m_fExitDumpThread) {
                            m_StartDataSync.wait();
                        }
                    }

                    // wait for requests still queued
                    while (!m_fStopDump && nQueued != 0 && !m_fExitDumpThread) {
                        request = mConnection.requestWait();
                        if (request == null) {
                            // return null when usb disconnect and reconnect
                            continue;
                        }
                        ByteBuffer buffer = (ByteBuffer) (request.getClientData());
                        if (getBufferIndex(buffer)==-1) {
                            continue;
                        }
                        --nQueued;
                    }

                    // queue all ready buffer to usb request
                    // note: should drop all frame fist to avoid video blooming.
                    // For example: set channel from low bitrate to high bitrate channel,
                    // the network speed is not enough to proccess data from low and high channel,
                    // so app will treat all possible audio frame is lost and activite video blooming to
                    // keep the relationship between Video PTS and audio frame, when the network go slow,
                    // the video will always keep blooming, this made bad experience.
                    m_fDropFrame = true;
                    // Runs after the drain so every buffer is free again before queuing starts.
                    ResetBufferState();//clear all buffer
                    Log.i(TAG, "after ResetBufferState(), m_EmptyList.size(): " + m_EmptyList.size());
                    while (!m_fStopDump && !m_fExitDumpThread) {
                        // check lock state
                        if (mLockState==false) {
                            // Without a lock nothing is queued; the loop polls every 10 ms until
                            // Tune reports a lock.
                            Thread.sleep(10);
                            continue;
                        }

                        // queue to reader
                        while (!m_fStopDump && !m_EmptyList.isEmpty()) {
                            // Every free buffer is queued before the thread waits for a
                            // completion.
                            ByteBuffer pBuffer = m_EmptyList.remove(0);
                            if (pBuffer == null) {
                                break;
                            }
                            int index = getBufferIndex(pBuffer);
                            if (index == -1) {
                                continue;
                            }
                            // Each request reads up to mReadSize bytes into its own buffer,
                            // matched through index.
                            m_request[index].queue(pBuffer, mReadSize);
                            ++nQueued;
                        }

                        // Happens when all buffers are ready or held by the caller; reception
                        // pauses until ReadData returns buffers to the empty list.
                        if (nQueued == 0) {
                            Thread.sleep(10);
                            continue;
                        }

                        while (!m_fStopDump && !m_fExitDumpThread) {
                            // Blocks until any queued request on this connection completes.
                            request = mConnection.requestWait();
                            if (request == null) {
                                // return null when usb disconnect and reconnect
                                continue;
                            }

                            ByteBuffer buffer = (ByteBuffer) request.getClientData();
                            int index = getBufferIndex(buffer);
                            if (index == -1) {
                                continue;
                            }

                            // put to ready list
                            --nQueued;

                            // stop dump thread when m_fStopDump
                            if (m_fStopDump) {
                                // On stop the completed buffer is dropped from the count; nothing
                                // is moved to the ready list.
                                break;
                            }

                            // drop frame one time
                            if (m_fDropFrame) {
                                // First completion after a start goes back to the empty list
                                // unread.
                                m_EmptyList.add(buffer);
                                m_fDropFrame = false;
                                break;
                            }

                            m_ReadyList.add(buffer);
                            nDataCount += buffer.array().length;
                            // One completion is handled per pass, so the thread goes back to queue
                            // newly freed buffers before waiting again.
                            break;
                        }
                    }// while !m_fStopDump
                    // Acknowledges StopDump each time streaming ends, including on exit.
                    synchronized (m_StopDataSync) {
                        m_StopDataSync.notify();
                    }
                }// while !m_fExitDumpThread
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Cancels and closes every request so none still refers to a pool buffer once the
            // thread ends.
            for (int i = 0; i < m_request.length; ++i) {
                m_request[i].cancel();
                m_request[i].setClientData(null);
                m_request[i].close();
            }

            // release sema
            synchronized (m_ThreadExitSync) {
                // Releases ExitDump's wait so DeInit can close the connection.
                m_ThreadExitSync.notify();
            }
        }// run
    } // class

}
