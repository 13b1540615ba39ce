package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalio.ciiabutil.CiIabActivity;
import com.soldalio.cipl.CiplError;
import java.util.ArrayList;
import java.util.Arrays;

public class PlaybackActivity extends CiBaseActivity implements
    SurfaceHolder.Callback,
    CiplContainer.CiplSessionItem.TVCSubtitleListener,
    CiplContainer.CiplSessionItem.MPLSubtitleListener,
    CiplContainer.CiplSessionItem.ChannelScanProgressListener,
    CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
    UpdataCurrentEnvInfo.UpdataEnvInfoListener,
    CiplContainer.CiplSessionItem.TVCSubtitleChangedListener,
    CiplContainer.CiplSessionItem.TVCParentalListener,
    CiplContainer.CiplSessionItem.DSMCCMessageListener {

  /**
   * Indexes 0 to 9 map a digit to its image. Index 11 is the image getChNoPic uses for an empty
   * position when highlighted.
   */
  private static int[] CH_NO_PIC_G = {
      R.drawable.no_0, R.drawable.no_1, R.drawable.no_2, R.drawable.no_3,
      R.drawable.no_4,
      R.drawable.no_5, R.drawable.no_6, R.drawable.no_7, R.drawable.no_8,
      R.drawable.no_9,
      R.drawable.no_null, R.drawable.no_empty
  };

  static class ResumeStatusData {

    boolean bResumePlay;
    int nResumePosition;
    int nPrevplayStatus;

    ResumeStatusData(boolean bResume, int resumePos, int prePlayStatus) {
      this.bResumePlay = bResume;
      this.nResumePosition = resumePos;
      this.nPrevplayStatus = prePlayStatus;
    }

    /**
     * Back to not resuming, at position 0.
     */
    public void clearResumeData() {

      this.bResumePlay = false;
      this.nResumePosition = 0;
      this.nPrevplayStatus = 2;
    }
  }

  private final String TAG = getClass().getSimpleName();
  Toast mChannelInfoToast;
  private PlaybackControl mPbControl;

  private boolean mIsLiving;
  private SurfaceView mSurfaceView;
  private boolean mCheckSurfaceChange;
  private int mCurrServicePos;
  private int mKeyChNo;

  private final Handler mHandler;
  private Dialog mFunctionRestrictDialog;
  private Dialog mAudioStreamDialog;

  View mChNoDisp;
  ImageView mChNoDisp1;
  ImageView mChNoDisp2;
  ImageView mChNoDisp3;
  ImageView mChNoDisp4;

  /**
   * Work is handed to mHandler as message 41 with "step" and "total" rather than done in this
   * callback.
   */
  public void onGingaDownloadProgress(int completed, int total) {

    Bundle data = new Bundle();
    data.putInt("step", completed);
    data.putInt("total", total);
    Message msg = new Message();
    msg.what = 41;
    msg.setData(data);
    mHandler.sendMessageDelayed(msg, 0);

  }

  public void doGingaDodwnloadProgressChanged(int complexed, int total) {
    // Negative counts are ignored.
    if (total < 0 || complexed < 0) {
      return;
    }

    setGingaDownloadProgress(complexed, total);
  }

  /**
   * Passes the rectangle to mHandler as message 39 under the keys x, y, w, h.
   */
  public void onVideoResize(int x, int y, int w, int h) {

    Log.i(TAG, "on Video Resize...");
    Bundle data = new Bundle();
    data.putInt("x", x);
    data.putInt("y", y);
    data.putInt("w", w);
    data.putInt("h", h);
    Message msg = new Message();
    msg.what = 39;
    msg.setData(data);
    mHandler.sendMessageDelayed(msg, 0);

  }

  private void doVideoResize(int x, int y, int w, int h) {

    Log.i(TAG, "do Video Resize: " + x + "," + y + ","
        + w + "," + h);

    if (mSurfaceView == null) {
      return;
    }

    mCheckSurfaceChange = false;

    // The cast requires the surface's parent to be a RelativeLayout. The margins place the video
    // and the width and height size it.
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) mSurfaceView
            .getLayoutParams();
    layoutParams.leftMargin = x;
    layoutParams.topMargin = y;
    layoutParams.width = w;
    layoutParams.height = h;

    mSurfaceView.setLayoutParams(layoutParams);
  }

  public void onImageRender(Bitmap bmpImage) {

    Log.i(TAG, "do Image Render...");

    if (bmpImage == null) {
      return;
    }
    Message msg;
    msg = new Message();
    msg.what = 37;
    msg.obj = bmpImage;
  }

  /**
   * Only updated while live and when favorites are enabled.
   */
  private void updateFavoriteIconOnControlBar() {
    if (!mIsLiving) {
      return;
    }

    if (!CustomerConfig.EnableFavorite()) {
      return;
    }

    boolean isFav = false;
    String url = getCurrentChannelUrl();
    isFav = common.isFavoriteChannel(getApplicationContext(), url);

    if (isFav) {
      mPbControl.setViewBackground(R.id.favorite_icon,
          R.drawable.favorite_checked);
    } else {
      mPbControl.setViewBackground(R.id.favorite_icon,
          R.drawable.favorite_unchecked);
    }

  }

  /**
   * Collects a digit of a channel number, or switches to the entered channel on the OK key.
   */
  private boolean OnNumberKey(int keyNumber, boolean bOK) {
    Log.d(TAG,
        "[OnNumberKey] key number:" + keyNumber + ", bOK:" + bOK);
    if (bOK) {
      // OK with no digits entered switches nothing but still reports the key as handled.
      if (mKeyChNo > 0) {
        TrySwitchChannel(mKeyChNo);
      }
      return true;
    }

    // Digits accumulate left to right: pressing 1, 2, 3 gives 123. Going past four digits resets
    // the entry and rejects the key; the largest value reached is 9999 * 10 + 9 = 99999, so no int
    // overflow.
    mKeyChNo = mKeyChNo * 10 + keyNumber;
    if (mKeyChNo > 9999) {
      Log.e(TAG, "[OnNumberKey] invalid mKeyChNo: " + mKeyChNo);
      mKeyChNo = 0;
      return false;
    }

    // A pending 42 from an earlier digit is dropped, so only the latest number is posted, 2 s
    // after the last key.
    mHandler.removeMessages(42);
    delayHideChNoDisp(mKeyChNo, false);

    // A four-digit number (1000 to 9999) cannot grow further, so it switches at once instead of
    // waiting.
    if (mKeyChNo > 999) {
      TrySwitchChannel(mKeyChNo);
    } else {
      Bundle data = new Bundle();
      data.putInt("ch_no", mKeyChNo);
      Message msg;
      msg = new Message();
      msg.what = 42;
      msg.setData(data);

      mHandler.sendMessageDelayed(msg, 2000);
    }
    return true;
  }

  /**
   * The finally block resets mKeyChNo on every exit: found, not found, null list, or an exception.
   * The first item whose LCN matches wins. Dots are removed before parsing, so LCN "12.01" matches
   * 1201. An LCN that is not numeric makes Integer.valueOf throw NumberFormatException, which
   * propagates to the caller.
   */
  private boolean TrySwitchChannel(int channelNo) {
    Log.d(TAG, "[TrySwitchChannel]  try to switch channel:" + channelNo);
    int search = -1;
    try {
      ArrayList<DataContainer.ChannelInfo> serviceList =
          mDataContainer
              .loadDataPctv(104);

      if (serviceList == null) {
        return false;
      }
      for (int i = 0; i < serviceList.size(); i++) {
        DataContainer.ChannelInfo item = serviceList.get(i);
        if (item != null) {
          String channelNum =
              (item.channelLcn.replace(".", ""));
          Log.d(TAG,
              "[TrySwitchChannel]  LCN:" + channelNum + "("
                  + Integer.valueOf(channelNum) + ")");
          if (channelNo == (Integer.valueOf(channelNum))) {
            search = i;
            break;
          }
        }
      }
      if (search < 0) {
        Log.d(TAG, "[TrySwitchChannel]  channel " + channelNo
            + " not found item matched");
        return false;
      }
      Log.d(TAG, "[TrySwitchChannel]  channel " + channelNo + " found");
      playServiceByIndex(search);
      // Highlighted digits confirm the channel that was found.
      delayHideChNoDisp(channelNo, true);
      return true;
    } finally {
      Log.d(TAG, "[TrySwitchChannel] " + " reset");
      mKeyChNo = 0;
    }
  }

  private final void initChNoDisp() {
    mChNoDisp = findViewById(R.id.ChNo);
    mChNoDisp1 = (ImageView) findViewById(R.id.ChNo1);
    mChNoDisp2 = (ImageView) findViewById(R.id.ChNo2);
    mChNoDisp3 = (ImageView) findViewById(R.id.ChNo3);
    mChNoDisp4 = (ImageView) findViewById(R.id.ChNo4);
    showChNoDisp(false);
  }

  private void showChNoDisp(boolean bShow) {
    // GONE, not INVISIBLE, so the hidden digits take no layout space.
    final int fbShow = (bShow ? View.VISIBLE : View.GONE);

    mChNoDisp.setVisibility(fbShow);
    mChNoDisp1.setVisibility(fbShow);
    mChNoDisp2.setVisibility(fbShow);
    mChNoDisp3.setVisibility(fbShow);
    mChNoDisp4.setVisibility(fbShow);

  }

  private int getChNoPic(int value, boolean highlight) {
    if ((value < 0) || (value > 9)) {
      return (highlight ? CH_NO_PIC_G[11] : CH_NO_PIC_R[10]);
    }
    return (highlight ? CH_NO_PIC_G[value] : CH_NO_PIC_R[value]);
  }

  private void delayHideChNoDisp(int ch_no, boolean highlight) {
    // Cancels the pending hide so each update restarts the full 5 s visibility window.
    mHandler.removeMessages(43);
    // Leading positions get -1, which getChNoPic draws as a blank image. For example, 1234 shows
    // 1, 2, 3, 4, while 57 shows blank, blank, 5, 7.
    int ch_no1 = (ch_no < 1000 ? -1 : ch_no / 1000); // >= 1000
    mChNoDisp1.setImageResource(getChNoPic(ch_no1, highlight));
    int ch_no2 =
        (ch_no < 100 ? -1 : (ch_no % 1000) / 100); // >= 100
    mChNoDisp2.setImageResource(getChNoPic(ch_no2, highlight));
    int ch_no3 =
        (ch_no < 10 ? -1 : ((ch_no % 100) / 10)); // >= 10
    mChNoDisp3.setImageResource(getChNoPic(ch_no3, highlight));
    mChNoDisp4.setImageResource(getChNoPic(ch_no % 10, highlight));
    showChNoDisp(true);

    Message msg = new Message();
    msg.what = 43;
    mHandler.sendMessageDelayed(msg, 5000);
  }

  private void showChannelInfoPop() {
    if (!mIsLiving) {
      Log.e(TAG, "error show channel info pop!");
      return;
    }

    // The toast and its view are built once and reused on every call.
    if (mChannelInfoToast == null) {
      LayoutInflater inflater = getLayoutInflater();
      View layout = inflater
          .inflate(R.layout.chinfo_pop, null);
      mChannelInfoToast = new Toast(this);
      mChannelInfoToast.setDuration(Toast.LENGTH_LONG);
      mChannelInfoToast.setView(layout);
    }

    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);
    if (serviceList == null) {
      return;
    }

    // An out-of-range position shows nothing rather than indexing the list.
    if (mCurrServicePos < 0 || mCurrServicePos >= serviceList.size()) {
      return;
    }

    // No popup while the control bar is open.
    if (mPbControl.isShowing()) {
      Log.d(TAG, "maybe switch channel in right panel.");
      return;
    }

    DataContainer.ChannelInfo info = serviceList.get(mCurrServicePos);
    String info_text;

    // An LCN of "0" or "00.00" counts as absent and shows only the name. Otherwise the text reads
    // like "12.01.  Name".
    if (CiplContainer.useLcnToDisplay()) {
      if (info.channelLcn.equalsIgnoreCase("0")
          || info.channelLcn.equalsIgnoreCase("00.00")) {
        info_text = info.channelName;
      } else {
        info_text = info.channelLcn + ".  " + info.channelName;
      }
    } else {
      // Without LCNs the position is shown 1-based: position 0 reads "1.  Name".
      info_text =
          (mCurrServicePos + 1) + ".  " + info.channelName;
    }

    String chinfotext = getCurPlayingChanMiniEPGInfo();

    TextView tvTitle =
        (TextView) mChannelInfoToast.getView().findViewById(R.id.tv_chinfo_title);
    tvTitle.setText(info_text);
    mDataContainer.TextView_SetFont(this, tvTitle);

    TextView tvPresent =
        (TextView) mChannelInfoToast.getView().findViewById(R.id.tv_chinfo_present);
    tvPresent.setText(chinfotext);
    mDataContainer.TextView_SetFont(this, tvPresent);

    mChannelInfoToast.show();
  }

  private void hideChannelInfoPop() {
    if (mChannelInfoToast == null) {
      return;
    }
    mChannelInfoToast.cancel();
  }

  /**
   * Channel up
   *
   */
  private void doChannelUp() {
    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);

    if (serviceList == null) {
      return;
    }

    // Wraps from the last channel to index 0. With an empty list this still passes index 0.
    int tmpLogicalId = mCurrServicePos;
    tmpLogicalId++;
    if (tmpLogicalId >= serviceList.size()) {
      tmpLogicalId = 0;
    }
    int index = tmpLogicalId;
    playServiceByIndex(index);
  }

  /**
   * Channel down
   *
   */
  private void doChannelDown() {
    ArrayList<DataContainer.ChannelInfo> serviceList = mDataContainer.loadDataPctv(
        104);
    if (serviceList == null) {
      return;
    }
    // Wraps from index 0 to the last channel. With an empty list this passes -1.
    int tmpLogicalId = mCurrServicePos;
    tmpLogicalId--;
    if (tmpLogicalId < 0) {
      tmpLogicalId = serviceList.size() - 1;
    }
    int index = tmpLogicalId;
    playServiceByIndex(index);
  }

  private void showVideo(boolean visible) {
    if (mCiplSession != null) {
      CiplError res =
          mCiplSession.setValue("video", visible ? 1 : 0);
      CiLogUtil.i(String.format(
          "setValue video to %d, err: %s", visible ? 1 : 0,
          res.errname()));
    }
    // Resource 0 removes the background so the video shows through. When hidden, the surface is
    // filled with opaque black. Without a session only the background changes.
    if (visible) {
      mSurfaceView.setBackgroundResource(0);
    } else {
      mSurfaceView.setBackgroundColor(0xFF000000);
    }
  }

  private void startAutoScan() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.setClass(this, ChannelScanActivity.class);
    startActivity(intent);
    Log.i(TAG, "startActivity --- ChannelScanActivity");
  }

  @Override
  public void onLicenseUpdated() {
    // Runs 50 ms later on mHandler. An empty expiration time shows no toast.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mCiplContainer != null) {
          String expirationTime =
              mCiplContainer.getExpirationTime();
          if (!expirationTime.isEmpty()) {
            String strResult =
                String.format(DataContainer.getResString(
                    PlaybackActivity.this, R.string.str_expiration),
                    expirationTime);
            showtoast(strResult);
          }
        }
      }
    }, 50);
  }

  private void showFunctionRestrictDialog() {
    if (mCiplSession == null) {
      return;
    }

    // The dialog is shown before its window content is replaced, because AlertDialog installs its
    // own layout when first shown and would overwrite earlier content.
    mFunctionRestrictDialog = new AlertDialog.Builder(this).create();
    if (mFunctionRestrictDialog != null) {
      mFunctionRestrictDialog.show();
      mFunctionRestrictDialog.getWindow()
          .setContentView(R.layout.function_restrict_dialog);

      TextView tvTitle = (TextView) mFunctionRestrictDialog.getWindow().findViewById(R.id.title);
      TextView tvMessage = (TextView) mFunctionRestrictDialog.getWindow().findViewById(
          R.id.tv_info);
      if (tvMessage != null) {
        // Three segments: plain text, a clickable segment that opens CiIabActivity, then plain
        // text.
        ArrayList<ComUtility.TextDefine> messageTextDefine = new ArrayList<>(
            Arrays.asList(
                new ComUtility.TextDefine[]{
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_1), 15,
                        Color.parseColor("#ff000000")),
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_2), 15,
                        DataContainer.getResColor(PlaybackActivity.this, R.color.general_btn_text_normal),
                        new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                            CiIabActivity.show(PlaybackActivity.this);
                          }
                        }),
                    new ComUtility.TextDefine(getString(R.string.str_subscription_restrict_3), 15,
                        Color.parseColor("#ff000000"))}));
        SpannableStringBuilder spannedProgramEvent =
            ComUtility.getSpannableString(messageTextDefine);
        // Without LinkMovementMethod the clickable middle segment would not receive taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannedProgramEvent);
      }

      Button btnOk = (Button) mFunctionRestrictDialog.getWindow().findViewById(
          R.id.btnOK);
      if (btnOk != null) {
        btnOk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mFunctionRestrictDialog.dismiss();
          }
        });
      }
    }
  }

  /**
   * Returns true whenever the function is restricted, even when no dialog can be shown because
   * mCiplSession is null.
   */
  private boolean checkFunctionRestrict() {
    boolean retVal = DataContainer.isFuncRestrict();
    if (retVal) {
      showFunctionRestrictDialog();
    }
    return retVal;
  }


}
