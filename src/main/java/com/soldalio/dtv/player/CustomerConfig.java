/*
 * Holds the player's customer settings in static fields and fills them from plain-text config
 * lines of the form key=value. loadCustomerSettings feeds up to three sources through loadSettings
 * in turn: the bundled asset, a file in the library directory and a file on /sdcard. Each later
 * source is layered on top of the values the earlier ones left. The LibPath value read from an
 * earlier source decides where the second file is looked for. An enabled factory-testing key also
 * pulls in a separate file through loadFactoryTestingModeData. The rest of the player reads the
 * results through static getters, some of which adjust the stored value before returning it.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Every setting is a static field, so all instances and all static getters share one set of
 * values; an instance is needed only to run the loaders.
 */
public class CustomerConfig {

    private static final String TAG = "CustomerConfig";

    /**
     * Flags that default to false become true only when a matching line's value contains yes, and
     * no line ever sets them back to false, so across layered files a flag that one file turned on
     * stays on.
     */
    private static boolean mShowSignalStatusWindow = false;
    private static boolean mShowTunerInitialFailedMessage = false;
    private static boolean mShowExtraAboutInfo = false;
    /**
     * Stores the raw text after '=', untrimmed; a value of exactly auto leaves whatever an earlier
     * source stored.
     */
    private static String mDefaultRegion = "";
    /**
     * Replaced by the full untrimmed value of any TunerName line, even an empty one.
     */
    private static String mTunerName = "Soldalio File Tuner";
    /**
     * mUSBTuner and mWifiTuner are written together by the TunerMode line, so at most one of them
     * is true.
     */
    private static boolean mUSBTuner = false;
    private static boolean mWifiTuner = false;
    private static boolean mMixedDVBT2Mode = false;
    private static boolean mDisableGallery = false;
    private static boolean mDisableSubtitle = false;
    /**
     * Raw config index, not a platform stream type; getAudioStreamType maps it.
     */
    private static int mAudioStreamType = 0;
    /**
     * Null means no country restriction, which the settings log prints as all.
     */
    private static ArrayList<String> mCountryList = null;
    /**
     * The default 3264 makes getLibraryPath probe for an arm64 and then an arm library folder next
     * to the package code.
     */
    private static int mLibPathIndex = 3264;
    private static boolean mDisableRecordButton = false;
    private static boolean mSpecialScreenOff = false;
    /**
     * Flags that default to true, such as this one, are switched off by any value containing no.
     */
    private static boolean mShowSubtitleSetting = true;
    /**
     * Stored as parsed, with no range check.
     */
    private static int mDisplayMode = 0;
    private static boolean mShowNoSignalWindow = false;
    private static boolean mEnableChannelInfo = false;
    private static boolean mEnableGoogleIAB = true;
    private static boolean mFileTunerMode = false;
    private static boolean mEnableFactoryTestingMode = false;
    private static boolean mDummyTest = false;
    private static boolean mTunerBattery = false;
    private static boolean mFilter1080 = false;
    private static boolean mEnableGinga = false;

    /**
     * Stays null until the factory file or setFactoryTestingModeData supplies numbers that all
     * parse; a parse failure puts it back to null.
     */
    private static FactoryTestingModeData mFactoryTestingModeData = null;

    /**
     * Raw integer from the Standard line, with no range check.
     */
    private static int mStandard = 0;
    private static boolean mUseLcnDisplayForATSC = false;
    private static boolean mEnableManualScan = false;
    private static boolean mShowSplashWindow = false;
    private static boolean mIsRecordToMP4 = false;
    private static boolean mShowSettingButton = true;
    private static boolean mShowVideoDecoderOption = false;
    /**
     * Raw value from the config; DefaultVideoDecoderMode() collapses any non-zero value into a
     * platform-dependent mode the first time it is read.
     */
    private static int mDefaultVideoDecoderMode = 0;
    private static boolean mCarMode = false;
    private static boolean mDisableParental = false;
    private static boolean mDisableCHSort = false;
    private static boolean mDisableAudioTrack = false;
    private static boolean mDisableAboutInfo = false;
    private static boolean mDisableNowBtn = false;
    private static boolean mEnableBackgroundPlayback = false;
    private static boolean mDisableRecordForISDBT = false;
    private static boolean mLocalFileMode = false;
    private static boolean mShowSignalView = true;
    /**
     * Only 1 or 2 ever end up here: the DisplayBattery line maps every other number to 1, and the
     * end of loadSettings forces 1 when no tuner battery is flagged.
     */
    private static int mDisplayBattery = 1;
    private static boolean mHideRecordDirectory = false;
    private static boolean mShowRestoreInTabPage = false;
    private static boolean mUseNewSortChannelPage = false;
    private static boolean mEnableFavorite = false;
    private static boolean mShowInsertTunerActivity = true;
    private static boolean mAutoSwitchToSoftDecoder = false;
    private static boolean mChannelListAlignParentLeft = false;
    /**
     * Raw integer from the LCNFormat line.
     */
    private static int mLCNFormat = 0;

    /**
     * Reads the stream line by line and updates the static fields for each recognised key; keys
     * that a line does not mention keep their current values, which is what lets
     * loadCustomerSettings layer several files. It ends by logging a summary and closing its
     * reader.
     */
    public void loadSettings(Context context, InputStream inputStream) {
        // With a null context or stream nothing is read, logged or closed.
        if (context == null || inputStream == null) {
            return;
        }
        BufferedReader reader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String readString, newString;
            while ((newString = reader.readLine()) != null) {
                // Blank lines are skipped before the length test.
                if (newString.equals("")) {
                    continue;
                }
                // This guard keeps substring(0, 2) below from throwing on a one-character line.
                if (newString.length() < 2) {
                    continue;
                }
                // comment line
                if (newString.substring(0, 2).equals("!>")) {
                    // The !> marker counts only at the very start of the line; an indented !> line
                    // is parsed like any other line that contains '='.
                    continue;
                }

                // Only the first '=' splits the line, so in A=b=c the value is b=c; lines with no
                // '=' are ignored.
                int pos = newString.indexOf("=");
                if (pos >= 0) {
                    // Keys are found as substrings anywhere in the whole line, value included, and
                    // the first block in this order that matches wins. For example,
                    // TunerName=SignalStatus box would be taken by this block, because
                    // SignalStatus is tested before TunerName.
                    int pos_l = newString.indexOf("SignalStatus");
                    if (pos_l >= 0) {
                        // The value is untrimmed and the yes test is a substring search, so values
                        // like " yes" and "yes\r" also enable the flag.
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            if (readString.indexOf("yes") >= 0) {
                                mShowSignalStatusWindow = true;
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("TunerInitialFailedMessage");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            if (readString.indexOf("yes") >= 0) {
                                mShowTunerInitialFailedMessage = true;
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableRecordButton");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            if (readString.indexOf("yes") >= 0) {
                                mDisableRecordButton = true;
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ExtraAboutInfo");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            if (readString.indexOf("yes") >= 0) {
                                mShowExtraAboutInfo = true;
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DefaultRegion");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // The auto test is an exact match, so " auto" with a leading space would
                        // be stored as the region.
                        if (readString != null && !readString.equals("auto")) {
                            mDefaultRegion = readString;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("TunerName");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            mTunerName = readString;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableGallery");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mDisableGallery = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("AudioStreamType");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            // The value is trimmed and then parsed. A non-numeric value throws
                            // NumberFormatException, which is caught outside the loop, so every
                            // remaining line of this stream is skipped and the battery fallback
                            // after the loop does not run. The same applies to every
                            // Integer.valueOf below.
                            mAudioStreamType = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableSubtitle");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mDisableSubtitle = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("Countries");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // A value of exactly all keeps the existing list, whether that is null or
                        // one built by an earlier source.
                        if (readString != null && !readString.equals("all")) {
                            // For example, BR,AR gives [BR, AR]. Entries are not trimmed, so BR,
                            // AR gives " AR". A list that gets built replaces any earlier one, and
                            // a value made only of commas splits into no entries and leaves the
                            // earlier list in place.
                            String[] array = readString.split(",");
                            int length = array.length;
                            if (length > 0) {
                                mCountryList = new ArrayList<String>();
                            }
                            for (int i = 0; i < length; i++) {
                                mCountryList.add(array[i]);
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("LibPath");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            // getLibraryPath reads this index, so a LibPath set in the bundled
                            // asset changes where loadCustomerSettings looks for the second config
                            // file.
                            mLibPathIndex = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("SpecialScreenOff");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mSpecialScreenOff = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowSubtitleSetting");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // Any value containing no turns the setting off, including words such as
                        // none; a yes value leaves the current state unchanged.
                        if (readString != null && readString.indexOf("no") >= 0) {
                            mShowSubtitleSetting = false;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisplayMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            mDisplayMode = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowNoSignal");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mShowNoSignalWindow = true;
                        }
                        continue;
                    }

                    // Matches any line containing FileTuner, including a key such as
                    // FileTunerMode.
                    pos_l = newString.indexOf("FileTuner");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mFileTunerMode = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("EnableChannelInfo");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mEnableChannelInfo = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("EnableFactoryTestingMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            // The flag is raised before the call because
                            // loadFactoryTestingModeData returns false unless it is set. A false
                            // result (no file, wrong field count, bad number) lowers it again. An
                            // IOException from the call instead goes to the outer catch, which
                            // leaves the flag true and skips the rest of the stream.
                            mEnableFactoryTestingMode = true;
                            if (loadFactoryTestingModeData() == false) {
                                mEnableFactoryTestingMode = false;
                            }
                        }
                        continue;
                    }

                    // Standard is a plain substring, so any line containing it that no earlier
                    // block claimed is parsed here as an integer.
                    pos_l = newString.indexOf("Standard");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            mStandard = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("UseLcnDisplayForATSC");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mUseLcnDisplayForATSC = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("EnableManualScan");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mEnableManualScan = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowSplashWindow");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mShowSplashWindow = true;
                        }
                        continue;
                    }
                    pos_l = newString.indexOf("ShowVideoDecoderOption");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mShowVideoDecoderOption = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("TunerMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            // For example, TunerMode=1 selects USB, TunerMode=2 selects Wi-Fi, and
                            // 0 or 7 clears both. The trimmed value is parsed once per comparison.
                            if (Integer.valueOf(readString.trim()) == 1) {
                                mUSBTuner = true;
                                mWifiTuner = false;
                            } else if (Integer.valueOf(readString.trim()) == 2) {
                                mWifiTuner = true;
                                mUSBTuner = false;
                            } else {
                                mUSBTuner = false;
                                mWifiTuner = false;
                            }
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("MixedDVBT2Mode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mMixedDVBT2Mode = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("IsRecordToMP4");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null && readString.indexOf("yes") >= 0) {
                            mIsRecordToMP4 = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DefaultVideoDecoderMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                           // Stored as written; DefaultVideoDecoderMode() later maps any non-zero
                           // value to 1 or 2.
                           mDefaultVideoDecoderMode = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableParental");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableParental = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableCHSort");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableCHSort = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableAudioTrack");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableAudioTrack = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableAboutInfo");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableAboutInfo = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableNowBtn");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableNowBtn = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("BackgroundPlayback");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mEnableBackgroundPlayback = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisableRecordForISDBT");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mDisableRecordForISDBT = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("LocalFileMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mLocalFileMode = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("TunerBattery");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mTunerBattery = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("DisplayBattery");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            // For example, 2 stays 2, while 0 or 3 become 1; the result can still
                            // be forced back to 1 after the loop.
                            mDisplayBattery = Integer.valueOf(readString.trim());
                            if (2 != mDisplayBattery)
                                mDisplayBattery = 1;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowSignalView");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // Like the other default-on flags, any value containing no hides the view.
                        if (readString.indexOf("no") >= 0) {
                            mShowSignalView = false;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("Filter1080");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mFilter1080 = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("EnableGinga");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mEnableGinga = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("HideRecordDirectory");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mHideRecordDirectory = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowRestoreInTabPage");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mShowRestoreInTabPage = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("UseNewSortChannelPage");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mUseNewSortChannelPage = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("EnableFavorite");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mEnableFavorite = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowInsertTunerActivity");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // Any value containing no turns this off.
                        if (readString.indexOf("no") >= 0) {
                            mShowInsertTunerActivity = false;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("AutoSwitchToSoftDecoder");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mAutoSwitchToSoftDecoder = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ChannelListAlignParentLeft");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mChannelListAlignParentLeft = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("ShowSettingButton");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        // Any value containing no hides the setting button.
                        if (readString.indexOf("no") >= 0) {
                            mShowSettingButton = false;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("CarMode");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("yes") >= 0) {
                            mCarMode = true;
                        }
                        continue;
                    }

                    pos_l = newString.indexOf("LCNFormat");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString != null) {
                            mLCNFormat = Integer.valueOf(readString.trim());
                        }
                        continue;
                    }
                    //presence or absence iab
                    pos_l = newString.indexOf("EnableGoogleIAB");
                    if (pos_l >= 0) {
                        readString = newString.substring(pos + 1);
                        if (readString.indexOf("no") >= 0) {
                            mEnableGoogleIAB = false;
                        }
                    }
                }
            }
            // without tuner battery status, fall back to the default display
            if (mTunerBattery == false)
                mDisplayBattery = 1;
        } catch (IOException e) {
            // An IOException ends reading; fields already set by earlier lines keep their new
            // values.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // -------- show custom values start --------
        Log.i(TAG, "Load setting =======================>");
        // Not every field is printed; for example, mStandard and the tuner-mode flags are left out
        // of the summary.
        Log.i(TAG, "mShowSignalStatusWindow: " + mShowSignalStatusWindow);
        Log.i(TAG, "mShowTunerInitialFailedMessage: " + mShowTunerInitialFailedMessage);
        Log.i(TAG, "mDisableRecordButton: " + mDisableRecordButton);
        Log.i(TAG, "mShowExtraAboutInfo: " + mShowExtraAboutInfo);
        Log.i(TAG, "mDefaultRegion: " + mDefaultRegion);
        Log.i(TAG, "mTunerName: " + mTunerName);
        Log.i(TAG, "mDisableGallery: " + mDisableGallery);
        Log.i(TAG, "mAudioStreamType: " + mAudioStreamType);
        Log.i(TAG, "mDisableSubtitle: " + mDisableSubtitle);
        if (mCountryList != null)
	        Log.i(TAG, "mCountryList: " + mCountryList);
        else
	        Log.i(TAG, "mCountryList: all");
        Log.i(TAG, "mSpecialScreenOff: " + mSpecialScreenOff);
        Log.i(TAG, "mLibPathIndex: " + mLibPathIndex);
        Log.i(TAG, "mShowSubtitleSetting: " + mShowSubtitleSetting);
        Log.i(TAG, "mDisplayMode: " + mDisplayMode);
        Log.i(TAG, "mShowNoSignalWindow: " + mShowNoSignalWindow);
        Log.i(TAG, "mChannelInfo: " + mEnableChannelInfo);
        Log.i(TAG, "mEnableFactoryTestingMode: " + mEnableFactoryTestingMode);
        Log.i(TAG, "mTunerBattery: " + mTunerBattery);
        Log.i(TAG, "mDisplayBattery: " + mDisplayBattery);
        Log.i(TAG, "mFilter1080: " + mFilter1080);
        Log.i(TAG, "Enable Ginga: " + mEnableGinga);
        Log.i(TAG, "HideRecordDirectory: " + mHideRecordDirectory);
        Log.i(TAG, "ShowRestoreInTabPage: " + mShowRestoreInTabPage);
        Log.i(TAG, "UseNewSortChannelPage: " + mUseNewSortChannelPage);
        Log.i(TAG, "EnableFavorite: " + mEnableFavorite);
        Log.i(TAG, "ShowInsertTunerActivity: " + mShowInsertTunerActivity);
        Log.i(TAG, "AutoSwitchToSoftDecoder: " + mAutoSwitchToSoftDecoder);
        Log.i(TAG, "ChannelListAlignParentLeft: " + mChannelListAlignParentLeft);
        Log.i(TAG, "ShowSettingButton: " + mShowSettingButton);
        Log.i(TAG, "CarMode: " + mCarMode);
        Log.i(TAG, "LCNFormat: " + mLCNFormat);
        Log.i(TAG, "iab: " + mEnableGoogleIAB);
        Log.i(TAG, "Load setting <=======================");
        // -------- show custom values end --------

        try {
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the
            // caller's stream, so a later close by the caller acts on an already closed stream.
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Builds mFactoryTestingModeData from the first line of a fixed file on external storage and
     * returns true when data is available. It is called only from loadSettings, after the flag has
     * been raised.
     */
    private boolean loadFactoryTestingModeData() throws IOException {
        if (mEnableFactoryTestingMode == false) {
            // This guard is why loadSettings sets mEnableFactoryTestingMode to true before
            // calling.
            return false;
        }

        // The path is fixed and does not depend on the library path or any config value.
        File fac_file = new File("/sdcard/ci_ft.cfg");
        if (!fac_file.exists())
            return false;
        if (!fac_file.isFile())
            return false;

        FileInputStream fis = new FileInputStream(fac_file);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);

        // Only the first line is read; an empty file yields false.
        String firstLine = reader.readLine();
        if (firstLine == null) {
            reader.close();
            fis.close();
            return false;
        }

        // The line must split into exactly four comma-separated fields; DataContainer.parseString
        // then picks each named value out of that array. With any other field count no new object
        // is built, so the result depends on whatever data was already stored.
        String[] array = firstLine.split(",");
        if (array.length == 4) {
            String start_freq = DataContainer.parseString(array, "FreqStart");
            String end_freq = DataContainer.parseString(array, "FreqEnd");
            String bandwidth = DataContainer.parseString(array, "BandWidth");
            String duration = DataContainer.parseString(array, "Duration");

            // A fresh object is built, so a start or end frequency missing from the line stays 0.
            mFactoryTestingModeData = new FactoryTestingModeData();
            try {
                if (start_freq != null) {
                    mFactoryTestingModeData.nStartFreq = Integer.valueOf(start_freq);
                }
                if (end_freq != null) {
                    mFactoryTestingModeData.nEndFreq = Integer.valueOf(end_freq);
                }
                if (bandwidth != null) {
                    mFactoryTestingModeData.nBandWidth = Integer.valueOf(bandwidth);
                } else {
                    // Missing bandwidth defaults to 8000, which setFactoryTestingModeData logs in
                    // kHz.
                    mFactoryTestingModeData.nBandWidth = 8000;
                }
                if (duration != null) {
                    mFactoryTestingModeData.nDuration = Integer.valueOf(duration);
                } else {
                    // Missing duration defaults to 15000, which setFactoryTestingModeData logs in
                    // ms.
                    mFactoryTestingModeData.nDuration = 15000;
                }
            } catch (NumberFormatException e) {
                // One bad number discards the whole object, even if other fields parsed.
                mFactoryTestingModeData = null;
            }
        }
        // The streams are closed on this path and on the empty-file path; an IOException thrown by
        // readLine skips both closes and propagates to loadSettings.
        reader.close();
        fis.close();

        if (mFactoryTestingModeData == null) {
            return false;
        }

        Log.i(TAG, "Start Freqency: " + mFactoryTestingModeData.nStartFreq);
        Log.i(TAG, "End Freqency: " + mFactoryTestingModeData.nEndFreq);
        Log.i(TAG, "BandWidth: " + mFactoryTestingModeData.nBandWidth);
        Log.i(TAG, "Duration: " + mFactoryTestingModeData.nDuration);

        return true;
    }

    /**
     * Returns the shared object itself, not a copy, and returns null when factory testing has no
     * valid data.
     */
    public static FactoryTestingModeData getFactoryTestingModeData() {
        return mFactoryTestingModeData;
    }

    /**
     * Sets factory test parameters from strings. On success it also turns on factory testing mode,
     * without needing the file.
     */
    public static void setFactoryTestingModeData(String start_freq, String end_freq, String bandwidth,
                                                 String duration) {
        // The existing object is reused, so a null start or end frequency keeps the earlier value.
        // A null bandwidth or duration resets that field to its default of 8000 or 15000.
        if (mFactoryTestingModeData == null) {
            mFactoryTestingModeData = new FactoryTestingModeData();
        }
        try {
            if (start_freq != null) {
                mFactoryTestingModeData.nStartFreq = Integer.valueOf(start_freq);
            }
            if (end_freq != null) {
                mFactoryTestingModeData.nEndFreq = Integer.valueOf(end_freq);
            }
            if (bandwidth != null) {
                mFactoryTestingModeData.nBandWidth = Integer.valueOf(bandwidth);
            } else {
                mFactoryTestingModeData.nBandWidth = 8000;
            }
            if (duration != null) {
                mFactoryTestingModeData.nDuration = Integer.valueOf(duration);
            } else {
                mFactoryTestingModeData.nDuration = 15000;
            }
            Log.i(TAG, "========= factory testing =========");
            Log.i(TAG, "start freq: " + mFactoryTestingModeData.nStartFreq + " kHz");
            Log.i(TAG, "end freq: " + mFactoryTestingModeData.nEndFreq + " kHz");
            Log.i(TAG, "bandWidth: " + mFactoryTestingModeData.nBandWidth + " kHz");
            Log.i(TAG, "play duration: " + mFactoryTestingModeData.nDuration + " ms");
            Log.i(TAG, "===================================");
            // The mode is enabled only after every given value parsed; on a parse failure the data
            // is dropped and the flag keeps its earlier value.
            mEnableFactoryTestingMode = true;
        } catch (NumberFormatException e) {
            mFactoryTestingModeData = null;
        }
    }

    /**
     * The frequencies and the bandwidth are in kHz and the duration is in ms, matching the units
     * printed by setFactoryTestingModeData.
     */
    public static class FactoryTestingModeData {
        public int nStartFreq;
        public int nEndFreq;
        public int nBandWidth;
        public int nDuration;
    }

    /**
     * Applies up to three config sources in a fixed order, bundled asset, then library directory,
     * then /sdcard, so a key set in a later source overrides the same key set earlier.
     */
    public void loadCustomerSettings(Context context) {
        String libpath;
        try {
            // A missing or unreadable asset is only logged, and the external files are still
            // tried.
            InputStream inputStream = context.getResources().getAssets().open("ccf");
            loadSettings(context, inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* try to load external customer configure */
        if (context != null) {
            // The directory comes from mLibPathIndex, which may just have been set by a LibPath
            // line in the asset.
            libpath = getLibraryPath(context);
        } else {
            return;
        }

        // If getLibraryPath returned an empty string, the parent is empty and the file is resolved
        // from that, not from a library directory.
        File externalConfigFile = new File(libpath, "cicfg");
        if (externalConfigFile.exists()) {
            Log.i(TAG, "found external configure ---");
            try {
                InputStream inputStream = new FileInputStream(externalConfigFile);
                loadSettings(context, inputStream);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }

        /* try to load customer configure on /sdcard */
        File sdcardConfigFile = new File("/sdcard/", "cicfg");
        if (sdcardConfigFile.exists()) {
            Log.i(TAG, "found external configure in sdcard ---");
            // The /sdcard file is the only source that is announced to the user, with a long
            // toast.
            Toast.makeText(context, "found external configure in sdcard", Toast.LENGTH_LONG).show();
            try {
                // An IOException while closing or reading is swallowed here, after any settings
                // the file supplied have already been applied.
                InputStream inputStream = new FileInputStream(sdcardConfigFile);
                loadSettings(context, inputStream);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }
    }

    public static boolean dummyTestEnabled() {
        return mDummyTest;
    }

    public static boolean signalStatusWindowDisplayEnabled() {
        return mShowSignalStatusWindow;
    }

    public static boolean showTunerInitialFailedMessageEnabled() {
        return mShowTunerInitialFailedMessage;
    }

    public static boolean disableRecordButton() {
        return mDisableRecordButton;
    }

    public static boolean showExtraAboutInfo() {
        return mShowExtraAboutInfo;
    }

    public static String getDefaultRegion() {
        return mDefaultRegion;
    }

    public static String getTunerName() {
        return mTunerName;
    }

    /**
     * USBTuner and WifiTuner are never both true, because TunerMode writes them as a pair.
     */
    public static boolean USBTuner() {
        return mUSBTuner;
    }

    public static boolean WifiTuner() {
        return mWifiTuner;
    }

    public static boolean MixedDVBT2Mode() {
        return mMixedDVBT2Mode;
    }

    public static boolean HasTunerBatterStatus() {
        return mTunerBattery;
    }
    /**
     * Returns 1 or 2; 2 is possible only when TunerBattery was enabled and DisplayBattery=2.
     */
    public static int DispWhichBatteryStatus() {
        return mDisplayBattery;
    }

    public static boolean Filter1080Service() {
        return mFilter1080;
    }

    public static boolean disableGallery() {
        return mDisableGallery;
    }

    // 3 is the music stream
    public static int getAudioStreamType() {
        // Config value 1 maps to stream type 11; 0 and every other value map to 3.
        switch (mAudioStreamType) {
            case 0: return 3;
            case 1: return 11;
            default: return 3;
        }
    }

    public static boolean disableSubtitle() {
        return mDisableSubtitle;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change the stored setting;
     * null means all countries.
     */
    public static ArrayList<String> getCountryList() {
        return mCountryList;
    }

    /**
     * Turns mLibPathIndex into a directory path ending in '/', or an empty string when the probing
     * mode finds no folder.
     */
    public static String getLibraryPath(Context context) {
        String ret = "";
        switch (mLibPathIndex) {
            case 0: ret = "/system/lib/ctv/";
                break;
            case 1:
                {
                    String tmp = context.getFilesDir().getAbsolutePath();
                    // Takes the parent of the files directory, for example /data/data/pkg/files
                    // gives /data/data/pkg/lib/.
                    ret = tmp.substring(0, tmp.lastIndexOf('/') + 1) + "lib/";
                }
                break;
            case 2: ret = "/system/lib/dtv/";
                break;
            case 3: ret = "/system/lib/";
                break;
            case 64:
                {
                    String tmp = context.getPackageCodePath();
                    // Takes the folder holding the package code, for example
                    // /data/app/pkg-1/base.apk gives /data/app/pkg-1/lib/arm64/; existence is not
                    // checked in this mode.
                    ret = tmp.substring(0, tmp.lastIndexOf('/') + 1) + "lib/arm64/";
                }
                break;
            case 3264:
                {
                    String tmp = context.getPackageCodePath();
                    boolean found = false;
                    // arm64 is preferred, and arm is tried only when the arm64 folder is absent.
                    ret = tmp.substring(0, tmp.lastIndexOf('/') + 1) + "lib/arm64/";
                    if (!(new File(ret).exists())) {
                        ret = tmp.substring(0, tmp.lastIndexOf('/') + 1) + "lib/arm/";
                        if (new File(ret).exists()) {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                    if (!found) {
                        Log.e(TAG, "[getLibraryPath] " + "No library path found");
                        ret = "";
                    }
                }
                break;
            // Any index not listed, such as 5, falls back to the same path as index 0.
            default: ret = "/system/lib/ctv/";
                break;
        }
        return ret;
    }

    public static boolean specialScreenOff() {
        return mSpecialScreenOff;
    }

    public static boolean showSubtitleSetting() {
        return mShowSubtitleSetting;
    }

    public static boolean enableFileTuner() {
        return mFileTunerMode;
    }

    public static int getDiplayMode() {
        return mDisplayMode;
    }

    public static boolean enableNoSignalWindow() {
        return mShowNoSignalWindow;
    }

    public static boolean enableChannelInfo() {
        return mEnableChannelInfo;
    }

    public static boolean enableFactoryTestingMode() {
        return mEnableFactoryTestingMode;
    }

    public static int getStandard() {
        return mStandard;
    }

    public static boolean useLcnDisplayForATSC() {
        return mUseLcnDisplayForATSC;
    }

    public static boolean enableManualScan() {
        return mEnableManualScan;
    }

    public static boolean ShowSplashWindow() {
        return mShowSplashWindow;
    }

    public static boolean ShowVideoDecoderOption() {
        return mShowVideoDecoderOption;
    }

    public static boolean IsRecordToMP4() {
        return mIsRecordToMP4;
    }

    /**
     * Rewrites the stored value on first read. Zero stays 0, and any other value, such as 3,
     * becomes 1 on API level 21 or later and 2 below that. Later calls return that result
     * unchanged.
     */
    public static int DefaultVideoDecoderMode() {
        if (mDefaultVideoDecoderMode != 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                mDefaultVideoDecoderMode = 1;
            } else {
                mDefaultVideoDecoderMode = 2;
            }
        }
        return mDefaultVideoDecoderMode;
    }

    public static boolean disableParental() {
        return mDisableParental;
    }

    public static boolean disableCHSort() {
        return mDisableCHSort;
    }

    public static boolean disableAudioTrack() {
        return mDisableAudioTrack;
    }

    public static boolean disableAboutInfo() {
        return mDisableAboutInfo;
    }

    public static boolean disableNowBtn() {
        return mDisableNowBtn;
    }

    public static boolean enableBackgroundPlayback() {
        return mEnableBackgroundPlayback;
    }

    public static boolean disableRecordForISDBT() {
        return mDisableRecordForISDBT;
    }

    public static boolean enableLocalFileMode() {
        return mLocalFileMode;
    }

    public static boolean ShowSignalView() {
        return mShowSignalView;
    }

    /**
     * Function-restrict mode in DataContainer overrides the config, so this returns false there
     * even when EnableGinga=yes.
     */
    public static boolean isGingaEnable() {
        /* Ginga is disabled under function restriction */
        if (DataContainer.isFuncRestrict()) {
            Log.w(TAG, "Ginga is not allowed under Function Restrict Mode");
            Log.w(TAG, "TODO: please disable other data service, like BML, as well");
            return false;
        }

        return mEnableGinga;
    }

    public static boolean HideRecordDirectory() {
        return mHideRecordDirectory;
    }

    public static boolean ShowRestoreInTabPage() {
        return mShowRestoreInTabPage;
    }

    public static boolean UseNewSortChannelPage() {
        return mUseNewSortChannelPage;
    }

    public static boolean EnableFavorite() {
        return mEnableFavorite;
    }

    public static boolean ShowInsertTunerActivity() {
        return mShowInsertTunerActivity;
    }

    public static boolean AutoSwitchToSoftDecoder() {
        return mAutoSwitchToSoftDecoder;
    }

    public static boolean ChannelListAlignParentLeft() {
        return mChannelListAlignParentLeft;
    }

    public static boolean ShowSettingButton() {
        return mShowSettingButton;
    }

    public static boolean CarMode() {
        return mCarMode;
    }

    public static int getLCNFormat() {
        return mLCNFormat;
    }

    /**
     * True unless a loaded EnableGoogleIAB line contained no.
     */
    public static boolean isGoogleIABEnabled() {
        return mEnableGoogleIAB;
    }

    /**
     * Package-private and does nothing with the context; all loading happens through
     * loadCustomerSettings or loadSettings.
     */
    CustomerConfig(Context context) {
        ;
    }
}
