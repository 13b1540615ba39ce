package com.soldalio.dtv.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.ciiabutil.CiIabActivity;
import com.soldalio.cipl.CiplError;
import com.soldalio.usbtuner.Bridge;

public class MainActivity extends CiBaseActivity implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener, CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener, OpenfileDialog.DialogConfirmCallback {
    private String TAG = this.getClass().getSimpleName();

    private int mCurrentId = R.id.tab_sort;
    private int mCurrentPage = 0;

    private ListView mChannelListView;
    private DraggableListView mDraglistView;
    private ListView mLVGalleryFileList = null;
    private TextView mEpgBtn;
    private View mEpgBtnLayout;
    private View mLiveBtnLayout;
    private View mRecordBtnLayout;
    private LinearLayout mScanChannels, mSortChannels, mParentalCtrl, mDeviceInfo, mMyFavorite, mSubscribeInfo, mRestoreDefault;
    private ImageView mSortChannelsBtnBg, mParentalCtrlBtnBg, mDeviceInfoBtnBg;
    private TextView mSortText;
    private TextView mParentalText;
    private LinearLayout mBtnResetPSW = null;
    private boolean mInResetPSW = false;
    private Thread mOpenDeviceThread = null;

    private boolean mIsExitApp = false;
    private boolean mIsGridEditorEnabled = false;
    private boolean mLocalMode = false;
    private Toast mToast = null;
    private AlertDialog mDlgMsg = null;
    private RegionChoosePop mCountryChoosePop = null;

    public enum PASSWORD_ERROR {
        PASSWORD_OK, PASSWORD_WRONG, PASSWORD_NOT_CONFIRM, PASSWORD_EMPTY, PASSWORD_BLOCKED
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "=========================onKeyDown, keyCode:" + keyCode);

        // Only the first press of a held BACK key is handled, so holding it does not reopen the
        // exit window on repeats.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // BACK first closes the region popup, then leaves gallery edit mode, and only then
            // asks to exit. Returning false without calling super leaves the activity open.
            if ((mCountryChoosePop != null) && mCountryChoosePop.isShowing()) {
                mCountryChoosePop.dismiss();
                return false;
            }
            if (mIsGridEditorEnabled) {
                enableGalleryEditorMode(false);
                return false;
            }
            showExitAppWindow();
            return true;
        }

        // Pages 0 to 3 each move focus up to their own top tab button. Page 2 has none, so focus
        // is left where it is.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            switch (mCurrentPage) {
                case 0:
                    mLiveBtnLayout.requestFocus();
                    break;
                case 1:
                    mRecordBtnLayout.requestFocus();
                    break;
                case 2:
                    break;
                case 3:
                    mEpgBtnLayout.requestFocus();
                    break;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            switch (mCurrentPage) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
        }
        // Page up. With first 10 and last 17, onePage is 7 and the selection moves to 4, so rows
        // 10 and 11 stay visible. The result is clamped at 0 near the top.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && mChannelListView.isFocused()) {
            int first = mChannelListView.getFirstVisiblePosition();
            int last = mChannelListView.getLastVisiblePosition();
            int onePage = last - first;
            int listcount = mChannelListView.getCount();
            int pos = first - onePage + 1;
            if (pos < 0) {
                pos = 0;
            }
            mChannelListView.setSelection(pos);
            Log.i(TAG, String.format("[pageUp] first: %d, last:%d, itemPerPage:%d, listCount:%d, pos:%d", first, last, onePage, listcount, pos));
        }
        // Page down selects the last visible row, which scrolls the list so that row starts the
        // next page.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && mChannelListView.isFocused()) {
            int last = mChannelListView.getLastVisiblePosition();
            mChannelListView.setSelection(last);
            Log.i(TAG, String.format("[pageDn] last:%d", last));
        }

        // The "=" key only dumps focus state to the log and changes nothing.
        if (KeyEvent.KEYCODE_EQUALS == keyCode) {
            DataContainer.printViewFocusStatus(mSortChannels);
            DataContainer.printViewFocusStatus(mScanChannels);
            DataContainer.printViewFocusStatus(mParentalCtrl);
            DataContainer.printViewFocusStatus(mRestoreDefault);
            DataContainer.printViewFocusStatus(mMyFavorite);
            DataContainer.printViewFocusStatus(mDeviceInfo);
            DataContainer.printViewFocusStatus(mSortChannelsBtnBg);
            DataContainer.printViewFocusStatus(mSortText);
            DataContainer.printViewFocusStatus(mParentalCtrlBtnBg);
            DataContainer.printViewFocusStatus(mParentalText);
            DataContainer.printViewFocusStatus(findViewById(R.id.btn_restore_default_setting));
            if (null != mDraglistView) {
                Log.i(TAG, String.format("[%s] --- isFocusable: %b, isFocusableInTouchMode: %b, isFocused: %b",
                        "mDraglistView",
                        mDraglistView.isFocusable(),
                        mDraglistView.isFocusableInTouchMode(),
                        mDraglistView.isFocused()));
            } else {
                Log.i(TAG, "mDraglistView is null");
            }

            View decorview = getWindow().getDecorView();
            View focusview = decorview.findFocus();
            int id = focusview.getId();

            if (id != View.NO_ID) {
                try {
                    String viewtag = getResources().getResourceEntryName(id);

                    // The focused view may be the shared "iv_mask" view. Its resource name does
                    // not say which item it covers, so its tag is logged instead.
                    if (viewtag.equalsIgnoreCase("iv_mask")) {
                        Log.i(TAG, "current focus viewtag: " + focusview.getTag());
                    } else {
                        Log.i(TAG, "current focus view: " + viewtag);
                    }
                } catch (Resources.NotFoundException e) {
                    Log.i(TAG, "current focus view tag: " + focusview.getTag());
                }

                if (id == R.id.gvContent) {
                    Log.i(TAG, "gvContent tag is " + decorview.findViewById(R.id.gvContent).getTag());
                }
            } else {
                Log.i(TAG, "current focus view id not define");
            }
            int lvpos = mLVGalleryFileList.getSelectedItemPosition();
            Log.i(TAG, "listview select pos: " + lvpos);
            int lvcount = mLVGalleryFileList.getCount();
            // Each gallery list row has a grid view with id 1000 plus the row index.
            for (int i = 0; i < lvcount; i++) {
                GridView gv = (GridView) decorview.findViewById(i + 1000);
                Log.i(TAG, "gridview: " + gv.getTag() + ", select pos: " + gv.getSelectedItemPosition());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
        // for HOME key press or HOME gesture
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private void showtoastShort(String txt) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "",
                    Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(txt);
        mToast.show();
    }

    private void exitApp() {
        // Set first so that openDevice, if it is still running on another thread, stops before
        // opening the source.
        mIsExitApp = true;
        Log.i(TAG, "enter exitApp");
        if (CustomerConfig.isGoogleIABEnabled()) {
            CiIABFunc2.getInstance().dispose();
        }
        if (CustomerConfig.USBTuner()) {
            Bridge.getBridge().PowerOff();
        }

        if (CustomerConfig.enableFactoryTestingMode()) {
            restoreDefaultSetting();
        }

        // Waits with no timeout for the device-opening thread, so the tuner is not torn down while
        // it is being opened.
        if (null != mOpenDeviceThread) {
            try {
                mOpenDeviceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Teardown runs before the process is killed, because killProcess ends the process at
        // once.
        notifyDTVOff();

        String retStr = ((SysApplication) getApplication()).exitWithString();
        Log.i(TAG, "retStr: " + retStr);
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void openDevice() {

        // Checked again after getDeviceIndex, because exitApp can start while the device lookup
        // runs.
        if (mIsExitApp) {
            return;
        }

        // Sessions whose origin is "living" are not opened here.
        if (mCiplSession != null
                && !mCiplSession.getString("origin").equalsIgnoreCase("living")) {
            // Saved region types 0, 1, 2 and 3 match tuner types 1, 2, 3 and 0. A tuner type of -1
            // is always reset from the region. A region type outside 0 to 3 leaves the tuner type
            // unchanged.
            int type = CiplContainer.getTunerType();
            DataContainer.ScanRegionItem ritem =
                    mDataContainer.getScanRegionInPref(this);
            // re-select the tuner type when it does not match the saved scan region
            if ((type == 1 && ritem.type != 0)
                    || (type == 2 && ritem.type != 1)
                    || (type == 3 && ritem.type != 2)
                    || (type == 0 && ritem.type != 3)
                    || (type == -1)) {
                if (ritem.type == 0) {
                    CiplContainer.setTunerType(1);
                }
                if (ritem.type == 1) {
                    CiplContainer.setTunerType(2);
                }
                if (ritem.type == 2) {
                    CiplContainer.setTunerType(3);
                }
                if (ritem.type == 3) {
                    CiplContainer.setTunerType(0);
                }
            }
            int deviceIndex = CiplContainer.getDeviceIndex(this, mCiplMgr);
            if (deviceIndex == -1) {
                Log.e(TAG, "deviceIndex == -1");

                return;
            }

            if (mIsExitApp) {
                return;
            }

            CiplError error = mCiplSession.openSource("device", String.valueOf(deviceIndex));
            if (error.failed()) {
                Log.e(TAG, "Cannot openSource: " + error.errname() + ", source : device");
                return;
            }
            // Blocks until the device source is open, because the values below are set on that
            // source.
            mCiplSession.waitFor("device");
            if (CiplContainer.getTunerType() == 3) {
                mCiplSession.setValue("timemode", 0);
            }
            if (CustomerConfig.Filter1080Service()) {
                mCiplSession.setValue("servicefilter", 1);
            }
            // Sends the three-letter ISO 639 language code of the UI locale, for example "eng".
            mCiplSession.setString("languagecode", this.getResources().getConfiguration().locale.getISO3Language());
            Log.e(TAG, "openSource: deviceIndex:" + String.valueOf(deviceIndex));
        }
    }

    private void startInsertTunerActivity() {

        if (CustomerConfig.ShowInsertTunerActivity() &&
                (CustomerConfig.USBTuner() || CustomerConfig.WifiTuner())) {
            Intent newintent = new Intent(this, InsertTunerActivity.class);
            startActivity(newintent);
        }
    }

    private void playCurrentChannel() {
        // The playback activity is given a list position, so the current channel id is converted
        // to its index in the channel list.
        int curPos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
        Log.i(TAG, "[playCurrentChannel] curPos is " + curPos);
        Intent newintent = new Intent();
        newintent.putExtra("isLive", true);
        newintent.putExtra("servicePosition", curPos);
        newintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        newintent.setClass(this, PlaybackActivity.class);
        startActivity(newintent);
    }

    @SuppressWarnings("deprecation")
    private void wakeupScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is not
        // needed after that, so it is released at once.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
        mWakeLock.acquire();
        mWakeLock.release();
    }

    private void unlockScreen() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Lock");

        // The KeyguardLock is not kept, so nothing here enables the keyguard again.
        kl.disableKeyguard();
    }

    private void promptChangePasswordResult(boolean ok, PASSWORD_ERROR err) {
        int strId = -1;
        if (!ok) {
            if (err.equals(PASSWORD_ERROR.PASSWORD_WRONG)) {
                strId = R.string.tips_parental_psw_cur_incor;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_NOT_CONFIRM)) {
                strId = R.string.tips_parental_psw_confirm_err;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_EMPTY)) {
                strId = R.string.tips_parental_psw_new_empty;
            } else if (err.equals(PASSWORD_ERROR.PASSWORD_BLOCKED)) {
                strId = R.string.tips_parental_psw_incor;
            } else {
                strId = R.string.tips_password_changed_fail;
            }
        } else {
            // The reset flow ends only on success. After any failure, cancelling the message
            // reopens the reset-password form.
            mInResetPSW = false;
            strId = R.string.tips_password_changed_ok;
        }

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(MainActivity.this, 5);
        adBuilder.setMessage(strId);
        adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // mDlgMsg is cleared first, so this runs only once for each shown message.
                if (null != mDlgMsg) {
                    mDlgMsg = null;
                    showDetails(mCurrentId);
                    if (mInResetPSW && null != mBtnResetPSW) {
                        mBtnResetPSW.performClick();
                    }
                }
            }

        });
        if (null != mDlgMsg) {
            mDlgMsg = null;
        }
        mDlgMsg = adBuilder.create();
        mDlgMsg.setCanceledOnTouchOutside(true);
        mDlgMsg.show();
    }

    private void showParentalCtrl(boolean isShow) {
        Log.i(TAG, "[showParentalCtrl] isShow " + isShow);
        // When a tab is hidden while it is selected, mCurrentId moves to a tab that is still
        // shown, so showDetails never targets a hidden tab.
        if (!isShow) {
            mParentalCtrl.setVisibility(View.GONE);
            if (mCurrentId == R.id.tab_parental) {
                mCurrentId = R.id.tab_device;
            }
        } else {
            mParentalCtrl.setVisibility(View.VISIBLE);
        }
    }

    private void showCHSort(boolean isShow) {
        Log.i(TAG, "[showCHSort] isShow " + isShow);
        // Only hides the tab. Passing true does not make it visible again.
        if (!isShow) {
            mSortChannels.setVisibility(View.GONE);
            if (mCurrentId == R.id.tab_sort) {
                mCurrentId = R.id.tab_scan;
            }
        }
    }

    private void showAbout(boolean isShow) {
        Log.i(TAG, "[showAbout] isShow " + isShow);
        if (!isShow) {
            mDeviceInfo.setVisibility(View.GONE);
            // Falls back to the sort tab. If the sort tab is also hidden, showCHSort must run
            // afterwards to move on to the scan tab.
            if (mCurrentId == R.id.tab_device) {
                mCurrentId = R.id.tab_sort;
            }
        }
    }

    private void showTabRestore(boolean isShow) {
        Log.i(TAG, "[showTabRestore] isShow " + isShow);
        int visible = isShow ? View.VISIBLE : View.GONE;
        mRestoreDefault.setVisibility(visible);
        if (!isShow && mCurrentId == R.id.tab_restore) {
            mCurrentId = R.id.tab_device;
        }
    }

    private void showTabSubscription(boolean isShow) {
        Log.i(TAG, "[showTabSubscription] isShow " + isShow);
        int visible = isShow ? View.VISIBLE : View.GONE;
        mSubscribeInfo.setVisibility(visible);
        if (!isShow && mCurrentId == R.id.tab_subscribe) {
            mCurrentId = R.id.tab_device;
        }
    }

    /**
     * Show restore default setting alert dialog.
     */
    private void showRestoreAlertDlg() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 5);
        String strAppName = getString(R.string.app_name);
        dialogBuilder.setMessage(ComUtility.TagFormat
            .from(getString(R.string.str_restore_default_info))
            .with("app_name", strAppName)
            .format());
        dialogBuilder.setTitle(R.string.str_restore_default);
        String strOk = DataContainer.getResString(this, R.string.str_restore);
        String strCancel = DataContainer.getResString(this, R.string.str_cancel);
        // Not cancelable, so the user must choose restore or cancel.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreDefaultSetting();
            }

        });
        dialogBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Restore to factory default.
     */
    private void restoreDefaultSetting() {
        if (null != mDataContainer) {
            // The living tuner is paused before the channel data it uses is reset.
            mCiplContainer.pauseLivingTuner("MainActivity-restoreDefaultSetting");
            mDataContainer.restoreDefaultSetting(this);
            mCiplSession.execute("restorescan " + mDataContainer.getTVCachePath());
            // After the reset, the saved sort type is read again and applied to the default
            // session.
            String sortType = DataContainer.getLivingChannelSortTypeInPref(this);
            mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, sortType);

            if (CustomerConfig.EnableFavorite()) {
                common.resetFavorite(getApplicationContext());
            }

            // The details panel is only visible on page 2, so it is redrawn only there.
            if (2 == mCurrentPage) {
                showDetails(mCurrentId);
            }
            showCurPage(mCurrentPage);
            changeEPGBtnStatus();
        }
    }

    private void showResetVideoDecoderDlg() {

        // Offered only when both automatic switching and the decoder option are enabled.
        if (!CustomerConfig.AutoSwitchToSoftDecoder() || !CustomerConfig.ShowVideoDecoderOption()) {
            return;
        }
        // if exit playback activity normaly, exit this function.
        if (mDataContainer.getPlaybackActiviyExitStatus(this)) {
            return;
        }
        // Already set video code mode to software decoder.
        if (mDataContainer.getVideoCodecMode(this) == 0) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 5);
        dialogBuilder.setMessage(DataContainer.getResString(this, R.string.str_decoder_errinfo));
        dialogBuilder.setTitle(R.string.str_decoder_errtitle);
        String strOk = DataContainer.getResString(this,
            R.string.str_decoder_confirm);
        String strCancel = DataContainer.getResString(this,
            R.string.str_decoder_ignore);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDataContainer.setVideoCodecMode(MainActivity.this, 0);
            }
        });
        dialogBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
        // Marks the exit as handled, so the dialog appears once per abnormal playback exit,
        // whichever button is chosen.
        mDataContainer.setPlaybackActiviyExitStatus(this, true);
    }

    private void changeEPGBtnStatus() {
        // EPG is enabled only when this list has entries and the app is not in local mode.
        if (mDataContainer.loadDataPctv(104).size() > 0
                && !mLocalMode) {
            mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_normal));
            mEpgBtnLayout.setEnabled(true);
        } else {
            mEpgBtn.setTextColor(getResources().getColor(R.color.menu_tab_text_disable));
            mEpgBtnLayout.setEnabled(false);
        }
    }

    private void updateLocalModeUiState() {
        boolean isLocalMode = ((SysApplication) getApplication()).localMode();
        if (isLocalMode) {
            mLiveBtnLayout.setVisibility(View.GONE);
            mEpgBtnLayout.setVisibility(View.GONE);

            // Live and EPG tabs are hidden in local mode, so the app moves to page 1 unless page 2
            // is showing.
            if (mCurrentPage != 2) {
                showCurPage(1);
            }
            mScanChannels.setVisibility(View.GONE);
            mParentalCtrl.setVisibility(View.GONE);
            mDeviceInfo.setVisibility(View.GONE);
            mCurrentId = R.id.tab_device;
            if (null != mDeviceInfoBtnBg)
                mDeviceInfoBtnBg.setVisibility(View.VISIBLE);
        } else {
            mLiveBtnLayout.setVisibility(View.VISIBLE);
            mEpgBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSplashWindow() {
        if (!CustomerConfig.ShowSplashWindow()) {
            return;
        }
        Intent newintent = new Intent();
        newintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        newintent.setClass(this, SplashActivity.class);
        startActivity(newintent);
    }

    private void showPermissionManagerActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, PermissionManagerActivity.class);
        // The result comes back to onActivityResult with request code 0x01.
        startActivityForResult(intent, 0x01);
    }

    public void IAB_checkStatus() {
        if (!CustomerConfig.isGoogleIABEnabled()) {
            return;
        }

        CiIABFunc2.QueryPurchaseResult result = CiIABFunc2.getInstance().queryPurchase();

        int iapRet = result.getResponseCode();
        Purchase purchase = result.getPurchase();

        // Without a purchase, an IAB error shows an error window. With no error, the purchase
        // screen opens with request code 2.
        if (purchase == null) { //出现没有取到IAB订单信息时
            if (CiIABFunc2.IAB_ERROR_NO != iapRet) {
                CiIABFunc2.getInstance().showIabErrorWindow(iapRet);
                if (DataContainer.isFuncRestrict()) { //如果IAB异常后，之前已经被限制了IAB相关权限
                }
            } else {
                CiIabActivity.showWithRequestCode(this, 2);
            }
        } else {
            // A valid purchase lifts the function restriction.
            CiIABFunc2.getInstance().setFuncRestrict(false);
            if (CiIABFunc2.getInstance().isNeedNotifyNextUpdate(purchase)) {
                CiIABFunc2.getInstance().showIabInfoWindow();
            }
        }
    }

}
