package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.ciiabutil.CiIabActivity;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends CiBaseActivity implements
        CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
        UpdataCurrentEnvInfo.UpdataEnvInfoListener,
        CiplContainer.CiplSessionItem.ServerInfoListener,
        CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
        CiplContainer.CiplSessionItem.UploadChannelInfoListener,
        OpenfileDialog.DialogConfirmCallback {
    /**
     * Tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 详情界面
     */
    private FrameLayout mDetailsLayout; // 详情界面

    /**
     * 频道扫描的详情界面
     */
    private View mDetailView = null;

    /**
     * 扫描选项卡下方的指针
     */
    private ImageView mCursorImageView = null;



    /**
     * 图片切换时的动画偏移量
     */
    private int mOffset = 0;

    /**
     * 切换一页时指针移动的距离
     */
    private int mRollOnePageOffset = 0;

    /**
     * 当前选中的页卡
     */
    private int mCurrentSelectedIndex = 0;

    private RelativeLayout mRegionBtn = null;

    Spinner mSpFreq = null;
    Spinner mSpBW = null;
    Spinner mSpFrontend = null;
    final ArrayList<TextView> mScanTabViews = new ArrayList<TextView>();
    ArrayAdapter<String> mAdapterBW = null;
    ArrayAdapter<String> mAdapterFreq6MHz = null;
    ArrayAdapter<String> mAdapterFreq7MHz = null;
    ArrayAdapter<String> mAdapterFreq8MHz = null;





    AlertDialog mFileInfoDialog = null;
    /**
     * Scan_Channels_View controls
     */
    private TextView mSetRegionTv;
    private ImageView mRegionFlag;

    /**
     * Click listener that moves the scan pager to the page at the given index.
     */
    private class tabButtonClickListener implements View.OnClickListener {

        private int mIndex = 0;

        public tabButtonClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The pager exists only after the scan view is first built.
            if (mScanPager != null) {
                mScanPager.setCurrentItem(mIndex);
            }
        }
    }

    public View.OnClickListener doScanChannelListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            int flag = 262144;
            intent.addFlags(flag);
            intent.setClass(MainActivity.this, ChannelScanActivity.class);
            MainActivity.this.startActivityForResult(
                        intent, 0);
        }
    };

    private CustomViewPager mScanPager = null;

    private View mSubscribeInfoView = null;


    /**
     * Shows the subscription page in the details area. When a purchase is found, it lists the
     * order details. When there is none, it shows a subscribe link or an error message.
     */
    private void showSubscribeInfo() {

        if (mSubscribeInfoView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mSubscribeInfoView = View.inflate(this,
                    R.layout.subscribe_info, null);
        }

        // 绘制新的界面，并显示出来
        mDetailsLayout.removeAllViews();
        mDetailsLayout.addView(mSubscribeInfoView);


        // check whether has subscribed.
        ScrollView svInfo =
                (ScrollView) mSubscribeInfoView.findViewById(R.id.sv_subscription_info);
        CiIABFunc2.QueryPurchaseResult queryPurchaseResult =
                CiIABFunc2.getInstance().queryPurchase();
        Purchase purchase = queryPurchaseResult.getPurchase();
        int resultCode = queryPurchaseResult.getResponseCode();

        SpannableStringBuilder spannedText;

        if (purchase != null) {
            svInfo.setVisibility(View.VISIBLE);

            LinearLayout llInfos =
                    mSubscribeInfoView.findViewById(R.id.ll_subscription_info_list);
            // Rows are rebuilt on every call, so clear old rows first or they would be doubled.
            llInfos.removeAllViews();

            // Item: Order ID
            View infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            TextView tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_order_id);
            TextView tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.getOrderId());
            llInfos.addView(infoItemView);

            // Item: Subscription ID
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_sku);

            tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.getSku());
            llInfos.addView(infoItemView);

            // Item: Purchase Time
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_purchase_time);
            long purchaseTime = purchase.getPurchaseTime();
            Date date = new Date(purchaseTime);
            tvValue = infoItemView.findViewById(R.id.tv_value);
            // Date.toString() uses the device's default time zone and a fixed English format.
            tvValue.setText(date.toString());
            llInfos.addView(infoItemView);

            // Item: Auto Renew
            infoItemView = getLayoutInflater().inflate(R.layout.subscription_info_item, llInfos, false);
            tvKey = infoItemView.findViewById(R.id.tv_key);
            tvKey.setText(R.string.str_subscription_auto_renew);

            tvValue = infoItemView.findViewById(R.id.tv_value);
            tvValue.setText(purchase.isAutoRenewing() ? "Yes" : "No");
            llInfos.addView(infoItemView);







            ArrayList<ComUtility.TextDefine> alTextDefs =
                    new ArrayList<>(
                            Arrays.asList(new ComUtility.TextDefine(
                                            getString(R.string.str_subscription_check_in_play_store_1),
                                            15,
                                            Color.parseColor("#ff000000"))
                            ));


            alTextDefs.add(
                    new ComUtility.TextDefine("Google Play Store",
                            15,
                            DataContainer.getResColor(this, R.color.general_btn_text_normal),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CiIABFunc2.getInstance().showGooglePlaySub(MainActivity.this);
                                }
                            }));


            alTextDefs.add(
                    new ComUtility.TextDefine(
                        getString(R.string.str_subscription_check_in_play_store_2),
                        15,
                        Color.parseColor("#ff000000")));



            spannedText = ComUtility.getSpannableString(alTextDefs);
        } else {
            svInfo.setVisibility(View.GONE);
            // No purchase with a success code means the query worked but nothing is bought, so a
            // link to subscribe is offered. Any other code shows the message for that error
            // instead.
            if (resultCode == CiIABFunc2.IAB_ERROR_NO) {
                ArrayList<ComUtility.TextDefine> alTextDefs =
                        new ArrayList<>(
                                Arrays.asList(new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_1),
                                                15,
                                                Color.parseColor("#ff000000")),
                                        new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_2),
                                                15,
                                                DataContainer.getResColor(this, R.color.general_btn_text_normal),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CiIabActivity.show(MainActivity.this);
                                                    }
                                                }),
                                        new ComUtility.TextDefine(
                                                getString(R.string.str_subscription_restrict_3),
                                                15,
                                        Color.parseColor("#ff000000")))
                        );
                spannedText = ComUtility.getSpannableString(alTextDefs);
            } else {
                spannedText = CiIABFunc2.getInstance()
                        .getIabMessageByErrorCode(this, resultCode);
            }

        }

        TextView tvSubscribe = (TextView) mSubscribeInfoView.findViewById(R.id.tv_subscribe);
        // Without a link movement method, the clickable text segments would not react to taps.
        tvSubscribe.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubscribe.setText(spannedText);
    }

    /**
     * Shows the channel scan page. The views, adapters and listeners are built only on the first
     * call. Each later call only resets paging, the tab header, the region text, the cursor and
     * the selected page.
     */
    private void showDetail_scan() {
        if (mDetailView == null) {
            Log.i(TAG, "create detail view for scan");
            // 从布局文件中获取区域扫描和手动扫描界面
            LayoutInflater inflater = LayoutInflater.from(this);

            mDetailView =
                    View.inflate(this, R.layout.scan_channels_pager, null);

            mScanPager = (CustomViewPager) mDetailView.findViewById(R.id.scan_viewpager);
            mScanPager.setOnPageChangeListener(mPageChangeListener);

            // 切换页卡的指针
            mCursorImageView = (ImageView) mDetailView.findViewById(R.id.imgVP_Line);

            final View resChsView = inflater.inflate(R.layout.scan_channels,
                    null);
            final View qamView = inflater.inflate(R.layout.manual_scan,
                    null);

            // 设置viewpage页面内容

            final ArrayList<View> views = new ArrayList<View>();
            views.add(resChsView);
            // The manual page is only added when enabled, yet both tabs are always registered. In
            // that case the header is hidden below, so the second tab cannot be clicked.
            if (CustomerConfig.enableManualScan()) {
                views.add(qamView);
            }
            // 初始化指针
            initCusorImageView();

            final TextView resChsTab = (TextView) mDetailView.findViewById(R.id.tvRegionScan);
            final TextView qamTab = (TextView) mDetailView.findViewById(R.id.tvManualScan);

            // Tabs are added only while the view is first built. Adding them on later calls would
            // attach duplicate listeners.
            mScanTabViews.add(resChsTab);
            mScanTabViews.add(qamTab);

            // Tab i opens pager page i, so the order of mScanTabViews must match the order of
            // views.
            for (int i = 0; i < mScanTabViews.size(); i++) {
                TextView tab = mScanTabViews.get(i);
                tab.setOnClickListener(new tabButtonClickListener(i));
            }

            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return views.size();
                }

                @Override
                public void destroyItem(View container, int position,
                                        Object object) {
                    ((ViewPager) container).removeView(views.get(position));
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(views.get(position));
                    return views.get(position);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            };

            mScanPager.setAdapter(adapter);

            // 画频道扫描界面
            TextView tvScanInfo = (TextView) resChsView.findViewById(R.id.tv_scan_info);
            TextView tvFileSelect = (TextView) resChsView.findViewById(R.id.tv_file_select);
            tvFileSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenfileDialog.newInstance(
                            DataContainer.getFileTunerPath(MainActivity.this))
                            .show(getFragmentManager(), "Openfile dialog");
                }
            });
            if (DataContainer.isUseFileTuner()) {
                tvFileSelect.setVisibility(View.VISIBLE);
                tvScanInfo.setText(DataContainer.getFileTunerPath(this));
            }
            RelativeLayout setScanBtn = (RelativeLayout) resChsView
                    .findViewById(R.id.set_scan_btn);
            mRegionFlag = (ImageView) resChsView
                    .findViewById(R.id.flag);
            mRegionBtn = (RelativeLayout) resChsView.findViewById(R.id.reg_chs_btn);
            mSetRegionTv = (TextView) resChsView
                    .findViewById(R.id.region_text);
            mSetRegionTv.setSingleLine();
            mSetRegionTv.setSelected(true);

            setScanBtn.setOnClickListener(doScanChannelListener);
            mRegionBtn.setOnClickListener(doChooseCountryListener);
            mRegionBtn.setNextFocusLeftId(R.id.tab_scan);








            // 画手动扫描界面
            RelativeLayout manualScanBtn = (RelativeLayout) qamView.
                    findViewById(R.id.manual_scan_btn);
            manualScanBtn.setOnClickListener(doManualScanBtnlListener);



            // This spinner gets no adapter here. The frequency lists below stay unattached until
            // something sets one.
            mSpFreq = (Spinner) qamView.findViewById(R.id.spinFreq);

            // six megs.
            mAdapterFreq6MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq6MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // Loop values are divided by 1000 with integer division, which truncates. 177140 shows
            // as "177". This loop yields 7 entries (177 to 213), and the next loop yields 56 (473
            // to 803), all 6 apart.
            for (int i = 177140; i <= 213140; i += 6000) {
                mAdapterFreq6MHz.add(String.valueOf(i / 1000));
            }
            for (int i = 473000; i <= 803000; i += 6000) {
                mAdapterFreq6MHz.add(String.valueOf(i / 1000));
            }

            // Seven megs.
            mAdapterFreq7MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq7MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // 177500 truncates to "177", so labels here do not round. This loop gives 8 entries
            // (177 to 226). The next gives 55 (474 to 852), because 858000 is not reached in 7000
            // steps.
            for (int i = 177500; i <= 226500; i += 7000) {
                mAdapterFreq7MHz.add(String.valueOf(i / 1000));
            }
            for (int i = 474000; i <= 858000; i += 7000) {
                mAdapterFreq7MHz.add(String.valueOf(i / 1000));
            }

            // 8 megs.
            mAdapterFreq8MHz = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterFreq8MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // 49 entries from 474 to 858, 8 apart, with both ends included.
            for (int i = 474000; i <= 858000; i += 8000) {
                mAdapterFreq8MHz.add(String.valueOf(i / 1000));
            }

            mSpBW = (Spinner) qamView.findViewById(R.id.spinBandwidth);
            mAdapterBW = new ArrayAdapter<String>(this, R.layout.spinner_item);
            mAdapterBW.add("6");
            mAdapterBW.add("7");
            mAdapterBW.add("8");

            mAdapterBW.setDropDownViewResource(R.layout.cidrop_down_item);
            mSpBW.setAdapter(mAdapterBW);
            // Index 2 is "8" in the order added above, so the default is the last entry.
            // Reordering the bandwidth items changes this default.
            mSpBW.setSelection(2);
            mSpBW.setOnItemSelectedListener(mSpBWItemSelectedListener);

            mSpFrontend = (Spinner) qamView.findViewById(R.id.spinFrontend);
            ArrayAdapter<String> adapterTmp = new ArrayAdapter<String>(this, R.layout.spinner_item);
            // Frontend names are listed in container order. The spinner is locked to the first
            // entry, and an empty list leaves it blank.
            final int count = mCiplContainer.mFrontendArray.size();
            Log.i(TAG, "count: " + count);
            for (int i = 0; i < mCiplContainer.mFrontendArray.size(); i++) {
                String temp = mCiplContainer.mFrontendArray.get(i);
                Log.i(TAG, i + ": " + temp);
                adapterTmp.add(mCiplContainer.mFrontendArray.get(i));
            }
            adapterTmp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mSpFrontend.setAdapter(adapterTmp);
            mSpFrontend.setSelection(0);
            mSpFrontend.setEnabled(false);
        }

        // Re-enable paging on every call. The check below may give a different answer each time
        // the view is shown, and it only ever turns paging off.
        mScanPager.setPagingEnabled(true);

        // 不显示手动扫描页时，隐藏选项卡头并禁止翻页
        if (!(CustomerConfig.enableManualScan()
                && mDataContainer.isNeedShowManualScanPage(this))) {
            final LinearLayout llScanPageHeader =
                    (LinearLayout) mDetailView.findViewById(R.id.llScanPageHeader);
            final View headerDivider = mDetailView.findViewById(R.id.header_divider);

            if (mScanPager != null) {
                mScanPager.setPagingEnabled(false);
            }

            if (llScanPageHeader != null) {
                llScanPageHeader.setVisibility(View.GONE);
            }

            if (mCursorImageView != null) {
                mCursorImageView.setVisibility(View.GONE);
            }

            if (headerDivider != null) {
                headerDivider.setVisibility(View.GONE);
            }
        }

        // Only set once the scan view has been built. The region text and flag come from the
        // stored preference.
        if (mSetRegionTv != null) {
            DataContainer.ScanRegionItem item =
                    mDataContainer.getScanRegionInPref(this);
            mSetRegionTv.setText(DataContainer.getResString(this, item.displayNameId));
            mRegionFlag.setImageResource(item.flagId);
            Log.i(TAG, "=============" + item.regionName);
        }

        if (mCurrentSelectedIndex == 1) {
            Log.i(TAG, "================================================>>>>>>>>>>");
            // A zero-length animation that keeps its end state moves the cursor straight under the
            // second tab without visible motion. It restores the cursor when the second page was
            // selected before.
            Animation animation = new TranslateAnimation(0, mRollOnePageOffset,
                    0, 0);
            animation.setFillAfter(true);
            animation.setDuration(0);
            mCursorImageView.startAnimation(animation);
        }
        mScanPager.setCurrentItem(mCurrentSelectedIndex);

        // Start focus on the region button so key navigation begins there.
        if (mRegionBtn != null) {
            mRegionBtn.requestFocus();
        }

        // 加入到详情界面中
        mDetailsLayout.addView(mDetailView);
    }

    /**
     * Works out the cursor offset and the distance per page from the width of the details area,
     * and places the cursor at the start offset. It must run after mCursorImageView is found.
     */
    public void initCusorImageView() {
        Bitmap bmpCursor =
                BitmapFactory.decodeResource(getResources(), R.drawable.viewpager_line);

        // 获取图片的宽度
        int iBmpCursorW = bmpCursor.getWidth();
        Log.i(TAG, "iBmpCursorW: " + iBmpCursorW);

        // 获取详情界面在屏幕上的位置
        int location[] = new int[2];
        mDetailsLayout.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Log.i(TAG, "mDetailsLayout(x,y):" + "(" + x + ", " + y + ")");

        // The content area
        int iScreenW = mDetailsLayout.getWidth();
        int iScreenH = mDetailsLayout.getHeight();

        Log.i(TAG, "mDetailsLayout(w,h):" + "(" + iScreenW + ", " + iScreenH + ")");

        int iByFour = iScreenW / 2; // 获取详情界面宽度的一半
        // The cursor is centred under the first of two tabs, each half the width. For example, a
        // width of 800 and a 100-pixel cursor give a half of 400, so mOffset is 150 and
        // mRollOnePageOffset is 400. If the layout has not been measured yet, getWidth() returns 0
        // and both values become 0 or negative.
        mOffset = (iByFour - iBmpCursorW) / 2;// 计算偏移量
        mRollOnePageOffset = iByFour;

        Log.i(TAG, "mOffset: " + mOffset);

        // 设置指针的初始偏移
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mCursorImageView.setImageMatrix(matrix);
    }




    private RelativeLayout mGalleryEditorRelLayout = null;

    private PopupWindow mGalleryEditorWindow = null;
    private CheckBox mCbSelectAll = null;
    private View mGalleryEditorInfoBtn = null;
    private View mGalleryEditorDeleteBtn = null;
    private TextView mTvSelectInfo = null;
    private boolean mIsGridEditorEnabled = false;
    private GalleryListAdapter mGalleryListAdapter = null;

    /**
     * Shows or hides the editor popup. The popup is built once and reused. Asking to hide it
     * before it was ever built does nothing.
     */
    private void showGalleryEditorWindow(boolean show) {
        if (show) {
            // Return early when already showing, so the select-all box is not cleared while in
            // use.
            if (mGalleryEditorWindow != null && mGalleryEditorWindow.isShowing()) {
                return;
            }

            if (mGalleryEditorWindow == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                mGalleryEditorRelLayout = (RelativeLayout) layoutInflater.inflate(
                        R.layout.gallery_editor_popup, null);
                mCbSelectAll = (CheckBox) mGalleryEditorRelLayout
                        .findViewById(R.id.checkBoxSelectAll);
                mGalleryEditorInfoBtn = mGalleryEditorRelLayout
                        .findViewById(R.id.ib_info);
                mGalleryEditorDeleteBtn = mGalleryEditorRelLayout
                        .findViewById(R.id.ib_delete);
                mTvSelectInfo = (TextView) mGalleryEditorRelLayout
                        .findViewById(R.id.tvSelectInfo);

                mGalleryEditorWindow = new PopupWindow(mGalleryEditorRelLayout,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A non-focusable popup leaves key focus with the activity underneath.
                mGalleryEditorWindow.setFocusable(false);

                mGalleryEditorWindow.setAnimationStyle(R.style.AnimationPreview);

                mCbSelectAll
                        .setOnClickListener(mGalleryEditorBarCheckBoxClicked);
                mGalleryEditorInfoBtn.setOnClickListener(mGalleryEditorBarClicked);
                mGalleryEditorDeleteBtn.setOnClickListener(mGalleryEditorBarClicked);

                mGalleryEditorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                // The selection count text is set only when the popup is first built.
                if (mGalleryListAdapter != null) {
                    int checkedCount = mGalleryListAdapter.getCheckedItemCount();
                    String strSelectedFiles = DataContainer.getResString(this,
                            R.string.str_files_selected);
                    String strSelectInfo = String.format(strSelectedFiles,
                            checkedCount);
                    mTvSelectInfo.setText(strSelectInfo);
                }
            }


            // Each new show starts with select-all unchecked.
            if (mCbSelectAll != null) {
                mCbSelectAll.setChecked(false);
            }

            LinearLayout llTabContainer =
                    (LinearLayout) this.findViewById(R.id.tab_container);
            mGalleryEditorWindow.showAtLocation(mGalleryEditorRelLayout, Gravity.NO_GRAVITY, 0, 0);
            DataContainer.adjustPopupWindowPadding(this, mGalleryEditorWindow);

            mGalleryEditorWindow.update();
        } else {
            if (mGalleryEditorWindow == null) {
                return;
            }

            if (mGalleryEditorWindow.isShowing()) {
                mGalleryEditorWindow.dismiss();
            }
        }
    }

    /**
     * Editor mode is turned on or off in order: popup, then adapter, then the flag. A missing
     * adapter only skips that step.
     */
    private void enableGalleryEditorMode(boolean enabled) {
        showGalleryEditorWindow(enabled);

        if (mGalleryListAdapter != null) {
            mGalleryListAdapter.enableGridEditor(enabled);
        }

        mIsGridEditorEnabled = enabled;
    }

    /**
     * Shows name, modified time, size and path of a recording. A null entry shows nothing. Fields
     * whose view is missing from the layout are skipped.
     */
    private void showFileInfoDialog(DataContainer.RecordFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        mFileInfoDialog = new AlertDialog.Builder(MainActivity.this).create();
        if (mFileInfoDialog == null) {
            return;
        }

        mFileInfoDialog.show();
        // Set the layout on the window only after show(). The dialog builds its own content when
        // first shown, and that would replace a layout set earlier.
        mFileInfoDialog.getWindow().setContentView(R.layout.file_info_dialog);

        TextView tvTitle =
                (TextView) mFileInfoDialog.getWindow().findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(fileInfo.fileName);
        }

        TextView tvTimeDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_time_description);
        if (tvTimeDescription != null) {
            long milliSecs = fileInfo.lastModified;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSecs);

            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String strTime = sdf.format(calendar.getTime());
            tvTimeDescription.setText(strTime);
        }

        TextView tvFileSizeDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_file_size_description);
        if (tvFileSizeDescription != null) {
            // Sizes under 1 MiB show as whole KB, truncated, so 700000 bytes shows as "683 KB".
            // Larger sizes show up to two decimals, so 1572864 bytes shows as "1.5 MB".
            double fileSizeInMB = fileInfo.fileLengthInBytes / 1048576.0;
            if (fileSizeInMB < 1) {
                tvFileSizeDescription.setText(
                        fileInfo.fileLengthInBytes / 1024L
                                + " KB");
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                tvFileSizeDescription.setText(decimalFormat
                        .format(fileSizeInMB) + " MB");
            }
        }

        TextView tvPathDescription =
                (TextView) mFileInfoDialog.getWindow().findViewById(
                        R.id.tv_path_description);
        if (tvPathDescription != null) {
            tvPathDescription.setText(fileInfo.filePath);
        }

        Button btnCloseDialog =
                (Button) mFileInfoDialog.getWindow().findViewById(
                        R.id.btnClose);
        if (btnCloseDialog != null) {
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the field, so it closes whichever dialog was opened last.
                    mFileInfoDialog.dismiss();
                }
            });
        }
    }






}
