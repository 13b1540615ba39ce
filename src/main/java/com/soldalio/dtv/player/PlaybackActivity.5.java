package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.soldalio.cipl.CSplitBlob;

/**
 * Playback screen that takes subtitle, scan, program-info, parental and DSMCC callbacks from the
 * session. The methods here build the option dialogs for audio stream, audio channel, subtitle and
 * video decoder.
 */
public class PlaybackActivity extends CiBaseActivity implements
        SurfaceHolder.Callback, CiplContainer.CiplSessionItem.TVCSubtitleListener,
        CiplContainer.CiplSessionItem.MPLSubtitleListener,
        CiplContainer.CiplSessionItem.ChannelScanProgressListener,
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
        CiplContainer.CiplSessionItem.TVCParentalListener,
        CiplContainer.CiplSessionItem.DSMCCMessageListener {
    private final String TAG = getClass().getSimpleName();

    private Dialog mAudioCHDialog;
    /**
     * Holds the audio-mode strings sent to the session. They must line up index for index with the
     * three labels in showAudioCHDialog, which reads arrMode[checkedId].
     */
    private String[] arrMode;
    private Dialog mVideoCodeDialog;
    private Dialog mAudioStreamDialog;
    AlertDialog mSubtitleDialog;
    /**
     * One instance serves all three spinners in the ATSC subtitle dialog, so it has to tell them
     * apart by the view it is given.
     */
    public AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener;
    /**
     * One instance serves the font, background and window colour rows of the ATSC subtitle dialog.
     */
    public View.OnClickListener mSubtitleColorClickListener;

    /**
     * Lists the audio streams the session reports and selects the one the user picks. With no
     * stream list, a single "no MTS" entry is shown.
     */
    private void showAudioStreamDialog() {
        if (mCiplSession == null)
            return;

        String title;
        String[] arrStreams;
        int cur_sel = 0;

        int numberRows, i;
        CSplitBlob blob = mCiplSession.show("audio");
        if (blob == null) {
            arrStreams = new String[1];
            arrStreams[0] = DataContainer.getResString(this, R.string.str_no_mts);
        } else {
            numberRows = blob.getNumberRows();
            arrStreams = new String[numberRows];

            for (i = 0; i < numberRows; i++) {
                arrStreams[i] = blob.getItem(i, 0);
                Log.i(TAG, "Audio Stream: " + i + ". " + arrStreams[i]);
            }

            // getValue returns an object that may be null. Checking it first keeps the unboxing
            // into cur_sel from throwing. If the value is past the last row, no button starts
            // checked.
            if (null != mCiplSession.getValue("caudio")) {
                cur_sel = mCiplSession.getValue("caudio");
                Log.i(TAG, "Current selected audio stream index is " + cur_sel);
            }
        }

        title = DataContainer.getResString(this, R.string.str_mts);

        DataContainer.getResString(this, R.string.str_ok);

        mAudioStreamDialog = new AlertDialog.Builder(this).create();
        if (mAudioStreamDialog != null) {
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            mAudioStreamDialog.show();
            mAudioStreamDialog.getWindow().setContentView (R.layout.option_dialog);
            TextView tv_title = (TextView) mAudioStreamDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }

            RadioGroup mRadioGroup = (RadioGroup) mAudioStreamDialog.getWindow().findViewById(R.id.radioGroup);
            if (mRadioGroup != null) {
                for (i = 0; i < arrStreams.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    // Each button's id is its array index, so checkedId in the listener can be
                    // used directly as the stream index.
                    rb.setId(i);
                    rb.setText(arrStreams[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }
                }

                // The listener is attached only after the initial button is checked, so building
                // the list does not trigger a select() and dismiss. Tapping the button that is
                // already checked raises no change event.
                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mCiplSession.select("audio", checkedId);
                        mAudioStreamDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mAudioStreamDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAudioStreamDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Offers dual, main and sub audio channel modes. A choice is both applied to the session and
     * stored as the audio track setting.
     */
    private void showAudioCHDialog() {
        if (mCiplSession == null)
            return;

        String[] arrAchs = new String[3];

        String title;
        int cur_sel = 0;
        String ret;
        arrAchs[0] = DataContainer.getResString(this, R.string.str_achs_dual);
        arrAchs[1] = DataContainer.getResString(this, R.string.str_achs_main);
        arrAchs[2] = DataContainer.getResString(this, R.string.str_achs_sub);

        title = DataContainer.getResString(this, R.string.str_achs);

        DataContainer.getResString(this, R.string.str_ok);

        // If the stored mode is null or matches no arrMode entry, cur_sel stays 0 and the first
        // mode is shown as selected.
        ret = applyPreferenceAudioTrack();
        if (null != ret) {
            for (int j = 0; j < arrMode.length; j++) {
                if (!arrMode[j].equalsIgnoreCase(ret)) {
                    continue;
                }
                cur_sel = j;
                break;
            }

            Log.i(TAG, "Current selected audio channel is " + ret);
        }

        mAudioCHDialog = new AlertDialog.Builder(this).create();
        if (mAudioCHDialog != null) {
            mAudioCHDialog.show();
            mAudioCHDialog.getWindow().setContentView (R.layout.option_dialog);
            TextView tv_title = (TextView) mAudioCHDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }
            RadioGroup mRadioGroup = (RadioGroup) mAudioCHDialog.getWindow()
                    .findViewById(R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrAchs.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrAchs[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }
                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is 0 to 2 here, so arrMode needs at least three entries in the
                        // same order as arrAchs.
                        mCiplSession.setString("audiomode", arrMode[checkedId]);

                        DataContainer.setAudioTrackSetting(PlaybackActivity.this, arrMode[checkedId]);

                        mAudioCHDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mAudioCHDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAudioCHDialog.dismiss();

                    }
                });
            }
        }
    }

    /**
     * Subtitle picker with "off" at position 0. Opening it already applies the chosen track or
     * turns subtitles off, before the user touches anything.
     */
    private void showTVCSubtitleDialog() {
        if (this.mCiplSession == null) {
            return;
        }

        String title = "";
        String[] arrSubtitles;

        int cur_sel = 0;

        String subTitleOff = DataContainer.getResString(this, R.string.str_off);

        CSplitBlob blob = this.mCiplSession.show("subtitle");
        // With no subtitle list the only entry is "N/A", and nothing is enabled or disabled.
        if (blob == null) {
            arrSubtitles = new String[1];
            arrSubtitles[0] = DataContainer.getResString(this, R.string.str_na);

        } else {
            int numberRows = blob.getNumberRows();
            arrSubtitles = new String[1 + numberRows];

            arrSubtitles[0] = subTitleOff;

            for (int i = 0; i < numberRows; i++) {
                arrSubtitles[i + 1] = blob.getItem(i, 0);
                Log.i(TAG, "found subtitle:" + i + "   " + arrSubtitles[i + 1]);
            }

            cur_sel = this.mCiplSession.getValue("csubtitle");

            // Select default one in settings ahead of engine state.
            int subTitle = DataContainer.getSubtitleSetting(this);
            // The stored setting overrides the engine value whenever it is below numberRows. A
            // negative stored setting also passes this test and turns subtitles off.
            if (subTitle < numberRows) {
                Log.i(TAG, "get csubtitle:" + cur_sel);
                if (cur_sel != subTitle) {
                    cur_sel = subTitle;
                }
            }

            if (cur_sel < 0) {
                disableSubtitle();
            } else {
                enableSubtitle(cur_sel);
            }

            // Entry 0 is "off", so track n is shown at n + 1.
            cur_sel = cur_sel >= 0 ? cur_sel + 1 : 0;
        }

        title = DataContainer.getResString(this, R.string.str_pb_subtitle);

        DataContainer.getResString(this, R.string.str_ok);

        mSubtitleDialog = new AlertDialog.Builder(this).create();
        if (mSubtitleDialog != null) {
            mSubtitleDialog.show();
            mSubtitleDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView tv_title = (TextView) mSubtitleDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }
            RadioGroup mRadioGroup = (RadioGroup) mSubtitleDialog.getWindow().findViewById(
                    R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrSubtitles.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrSubtitles[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }

                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i(TAG, "onCheckedChanged, arg0: " + group + ", arg1: " + checkedId);
                        // When the function is restricted, the dialog closes without changing the
                        // subtitle state.
                        if (checkFunctionRestrict()) {
                            mSubtitleDialog.dismiss();
                            return;
                        }
                        if (checkedId == 0) {
                            disableSubtitle();
                        } else {
                            // Undoes the +1 shift: button 1 is track 0.
                            enableSubtitle(checkedId - 1);

                        }
                        mSubtitleDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mSubtitleDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSubtitleDialog.dismiss();

                    }
                });
            }
        }
    }

    /**
     * ATSC version of the subtitle dialog. It uses spinners for the track, font style and font
     * size, plus colour swatches, instead of a radio list.
     */
    private void showTVCSubtitleDialog_ATSC() {
        if (this.mCiplSession == null)
            return;

        mSubtitleDialog = new AlertDialog.Builder(this).create();
        if (mSubtitleDialog != null) {
            mSubtitleDialog.show();
            mSubtitleDialog.getWindow().setContentView(R.layout.subtitle_setting_dialog);
        }

        String title = DataContainer.getResString(this, R.string.str_pb_subtitle);
        TextView tv_title = (TextView) mSubtitleDialog.getWindow().findViewById(R.id.title);
        if (tv_title != null) {
            tv_title.setText(title);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        Spinner spinSubTrack = (Spinner) mSubtitleDialog.getWindow().findViewById(R.id.spinSubTrack);
        adapter.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubTrack.setAdapter(adapter);
        spinSubTrack.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubTrack = (TableRow) mSubtitleDialog.getWindow().findViewById(R.id.trSubTrack);
        // Tapping anywhere on the row opens the spinner, not only the spinner itself.
        trSubTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubTrack);
                spinner.performClick();
            }
        });

        String subTitleOff = DataContainer.getResString(this, R.string.str_off);
        int selectedIndex = 0;

        CSplitBlob blob = this.mCiplSession.show("subtitle");
        int cur_sel = 0;
        // "off" is always item 0, so a null list still leaves one entry and selectedIndex 0.
        adapter.add(subTitleOff);
        if (blob != null) {
            int numberRows = blob.getNumberRows();

            for (int i = 0; i < numberRows; i++) {

                adapter.add(blob.getItem(i, 0));
                Log.i(TAG, "found subtitle:" + i + "   " + adapter.getItem(i + 1));
            }

            cur_sel = mCiplSession.getValue("csubtitle");

            // Select default one in settings ahead of engine state.
            int subtitleSetting = DataContainer.getSubtitleSetting(this);
            // Same override rule as the radio dialog: the stored setting wins when below
            // numberRows, and a negative one turns subtitles off.
            if (subtitleSetting < numberRows) {
                Log.i(TAG, "get csubtitle:" + cur_sel);
                if (cur_sel != subtitleSetting) {
                    cur_sel = subtitleSetting;
                }
            }

            if (cur_sel < 0) {
                disableSubtitle();
            } else {
                enableSubtitle(cur_sel);

            }

            // Spinner position is track + 1 because of the leading "off" item. For example, track
            // 2 is shown at position 3.
            selectedIndex = cur_sel >= 0 ? cur_sel + 1 : 0;

        }

        spinSubTrack.setSelection(selectedIndex);

        final ArrayAdapter<String> adapterFontStyle = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        final Spinner spinSubFontStyle = (Spinner) mSubtitleDialog.getWindow().findViewById(
                R.id.spinSubFontStyle);
        adapterFontStyle.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubFontStyle.setAdapter(adapterFontStyle);
        spinSubFontStyle.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubFontStyle = (TableRow) mSubtitleDialog.getWindow().findViewById(
                R.id.trSubFontStyle);
        trSubFontStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubFontStyle);
                spinner.performClick();
            }
        });
        String currentFontStyle = mCiplSession.getString("subtitlefontstyle");
        CSplitBlob blobFontStyle = mCiplSession.show("subtitlefontstyle");
        if (blobFontStyle != null) {
            Log.i(TAG, String.format("subtitlefontstyle: %s", blobFontStyle.toString()));
            // Unlike the track spinner, this adapter has no "off" item, so row i is spinner
            // position i. If several rows match, the last one wins. If none match, position 0
            // stays selected.
            for (int i = 0; i < blobFontStyle.getNumberRows(); i++) {
                String item = blobFontStyle.getItem(i, 0);
                adapterFontStyle.add(item);
                if (currentFontStyle != null && currentFontStyle.equalsIgnoreCase(item)) {
                    spinSubFontStyle.setSelection(i);
                }
            }
        }

        final ArrayAdapter<String> adapterFontSize = new ArrayAdapter<>(this,
                R.layout.spinner_item_subtitle);
        final Spinner spinSubFontSize = (Spinner) mSubtitleDialog.getWindow().findViewById(
                R.id.spinSubFontSize);
        adapterFontSize.setDropDownViewResource(R.layout.cidrop_down_item);
        spinSubFontSize.setAdapter(adapterFontSize);
        spinSubFontSize.setOnItemSelectedListener(mSpinnerItemSelectedListener);
        TableRow trSubFontSize = (TableRow) mSubtitleDialog.getWindow().findViewById(
                R.id.trSubFontSize);
        trSubFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = (Spinner) mSubtitleDialog.getWindow().findViewById(
                        R.id.spinSubFontSize);
                spinner.performClick();
            }
        });
        String currentFontSize = mCiplSession.getString("subtitlefontsize");
        CSplitBlob blobFontSize = mCiplSession.show("subtitlefontsize");
        if (blobFontSize != null) {
            Log.i(TAG, String.format("subtitlefontsize: %s", blobFontSize.toString()));
            for (int i = 0; i < blobFontSize.getNumberRows(); i++) {
                String item = blobFontSize.getItem(i, 0);
                adapterFontSize.add(blobFontSize.getItem(i, 0));
                if (currentFontSize != null && currentFontSize.equalsIgnoreCase(item)) {
                    spinSubFontSize.setSelection(i);
                }
            }
        }

        RelativeLayout rlFontColor = (RelativeLayout) mSubtitleDialog.getWindow().findViewById(
                R.id.rlFontColor);
        rlFontColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivFontColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivFontColor);
        String currentFontColor = mCiplSession.getString("subtitlefontcolor");
        // The colour string is parsed into an ARGB int and logged as #AARRGGBB. A null string
        // leaves the swatch as the layout drew it.
        if (currentFontColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentFontColor);
            Log.i(TAG, String.format("subtitlefontcolor: %s(#%02x%02x%02x%02x)", currentFontColor,
                    Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivFontColor.setBackgroundColor(parsedColor);
        }

        RelativeLayout rlBackgroundColor = (RelativeLayout) mSubtitleDialog.getWindow()
                .findViewById(R.id.rlBackgroundColor);
        rlBackgroundColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivBackgroundColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivBackgroundColor);
        String currentBackgroundColor = mCiplSession.getString("subtitlebackgroundcolor");
        if (currentBackgroundColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentBackgroundColor);
            Log.i(TAG, String.format("subtitlebackgroundcolor: %s(#%02x%02x%02x%02x)",
                    currentBackgroundColor, Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivBackgroundColor.setBackgroundColor(parsedColor);
        }

        RelativeLayout rlWindowColor = (RelativeLayout) mSubtitleDialog.getWindow().findViewById(
                R.id.rlWindowColor);
        rlWindowColor.setOnClickListener(mSubtitleColorClickListener);
        ImageView ivWindowColor = (ImageView) mSubtitleDialog.getWindow().findViewById(
                R.id.ivWindowColor);
        String currentWindowColor = mCiplSession.getString("subtitlewindowcolor");
        if (currentWindowColor != null) {
            int parsedColor = DataContainer.parseColorStringFromSDK(currentWindowColor);
            Log.i(TAG, String.format("subtitlewindowcolor: %s(#%02x%02x%02x%02x)",
                    currentWindowColor, Color.alpha(parsedColor),
                    Color.red(parsedColor),
                    Color.green(parsedColor),
                    Color.blue(parsedColor)));
            ivWindowColor.setBackgroundColor(parsedColor);
        }

        Button mBtnOK = (Button) mSubtitleDialog.getWindow().findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubtitleDialog.dismiss();
            }
        });
    }

    /**
     * Chooses between software decoding and two hardware paths: index 1 is logged as media codec
     * and index 2 as OMX. Both hardware entries carry the same label unless debug mode adds a
     * suffix.
     */
    private void showVideoCodecDialog() {
        if (this.mCiplSession == null)
            return;

        String title;
        String[] arrVideoCodec = new String[3];
        int cur_sel;

        DataContainer.getResString(this, R.string.str_ok);

        title = DataContainer.getResString(this, R.string.str_pb_preferred_decoder);

        arrVideoCodec[0] = DataContainer.getResString(this, R.string.str_pb_sw_decoder);

        arrVideoCodec[1] = DataContainer.getResString(this, R.string.str_pb_hw_decoder);
        if (mDataContainer.isDebugMode(this)) {
            arrVideoCodec[1] += " (media codec)";
        }
        arrVideoCodec[2] = DataContainer.getResString(this, R.string.str_pb_hw_decoder);
        if (mDataContainer.isDebugMode(this)) {
            arrVideoCodec[2] += " (OMX)";
        }

        // The stored mode is used directly as a button index. A stored value outside 0 to 2 leaves
        // nothing checked.
        cur_sel = mDataContainer.getVideoCodecMode(this);

        mVideoCodeDialog = new AlertDialog.Builder(this).create();
        if (mVideoCodeDialog != null) {
            mVideoCodeDialog.show();
            mVideoCodeDialog.getWindow().setContentView(R.layout.option_dialog);
            TextView tv_title = (TextView) mVideoCodeDialog.getWindow().findViewById(R.id.title);
            if (tv_title != null) {
                tv_title.setText(title);
            }

            RadioGroup mRadioGroup = (RadioGroup) mVideoCodeDialog.getWindow().findViewById(
                    R.id.radioGroup);
            if (mRadioGroup != null) {
                for (int i = 0; i < arrVideoCodec.length; i++) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RadioButton rb = (RadioButton) inflater.inflate(R.layout.option_radio, null);
                    rb.setId(i);
                    rb.setText(arrVideoCodec[i]);
                    mRadioGroup.addView(rb);
                    if (cur_sel == i) {
                        rb.setChecked(true);
                        rb.requestFocus();
                    }

                    // Outside debug mode, one of the two identically labelled hardware entries is
                    // hidden. On Lollipop and later, OMX (2) is hidden; on earlier versions, media
                    // codec (1) is hidden. Hidden buttons keep their ids, so the remaining ids
                    // still equal mode numbers. If the stored mode is the hidden one, the checked
                    // button is invisible.
                    if (!mDataContainer.isDebugMode(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (i == 2) {
                                rb.setVisibility(View.GONE);
                            }
                        } else {
                            if (i == 1) {
                                rb.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                mRadioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Log.i(TAG, "onCheckedChanged, arg0: " + group + ", arg1: " + checkedId);

                        int childCount = group.getChildCount();
                        Log.i(TAG, "onCheckedChanged, childCount: " + childCount);

                        // Only logs child ids, for diagnosing the id-to-mode mapping. It does not
                        // affect the selection.
                        for (int i = 0; i < childCount; i++) {
                            View view = group.getChildAt(i);
                            Log.i(TAG, "onCheckedChanged --- child_" + i + ": " + view.getId());
                        }

                        // checkedId is the array index, which is passed on unchanged as the codec
                        // mode.
                        switchVideCodecMode(checkedId);
                        mVideoCodeDialog.dismiss();
                    }
                });
            }

            Button mBtnOK = (Button) mVideoCodeDialog.getWindow().findViewById(R.id.btnOK);
            if (mBtnOK != null) {
                mBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVideoCodeDialog.dismiss();
                    }
                });
            }
        }
    }
}
