/*
 * Shows a full-screen, focusable popup holding a list of scan region entries and lets the caller
 * react to a chosen row. The constructor inflates the layout, creates the window and binds the
 * inner adapter to the list view, so it must run before any other call; it also casts the context
 * to an Activity to read the screen size. Callers then hand in the list with setRegionList, may
 * mark one entry by name with setSelectedItemByRegionName, attach a click listener and call show.
 * The adapter reads the outer list and selected index directly, so both decide what each row
 * draws.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class RegionChoosePop {
    private final String TAG = this.getClass().getSimpleName();

    private ArrayList<DataContainer.ScanRegionItem> mRegionList = null;
    private LinearLayout mRootLayout;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private int scr_width     = 0;
    private int scr_height    = 0;
    private ListView mRegionListView       = null;
    /**
     * Index of the row drawn with the selected background; -1 highlights no row.
     */
    private int mSelectedIndex = -1;

    public static int REGION_WINDOW = 1;
    public static int COUNTRY_WINDOW = 0;

    /**
     * Reads mRegionList live from the outer class, so getCount reports zero until a list has been
     * set.
     */
    class RegionListAdapt extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mLayoutId;

        class ViewHolder {
            TextView region_name;
            ImageView region_flag_id;
            ImageView standard_flag;
        }

        public RegionListAdapt(Context context, int layoutID) {
            mLayoutId = layoutID;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mRegionList == null ? 0 : mRegionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRegionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
         * inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(mLayoutId, null);
                holder = new ViewHolder();
                holder.region_name = (TextView) convertView.findViewById(R.id.region_name);
                holder.region_flag_id  = (ImageView) convertView.findViewById(R.id.region_flag_id);
                holder.standard_flag = (ImageView) convertView.findViewById(R.id.standard_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            DataContainer.ScanRegionItem item = mRegionList.get(position);

            if (holder.region_name != null) {
                // A displayNameId of -1 means the entry has no string resource, so its raw
                // regionName is shown instead.
                if (item.displayNameId == -1) {
                    holder.region_name.setText(item.regionName);
                }
                else {
                    holder.region_name.setText(DataContainer.getResString(mContext, item.displayNameId));
                }
            }
            // A region without a flag clears the one a recycled row still shows.
            if (holder.region_flag_id != null)
                holder.region_flag_id.setImageResource(item.flagId != -1 ? item.flagId : 0);

            if (holder.standard_flag != null) {
                holder.standard_flag.setImageResource(item.standardFlagId != -1 ? item.standardFlagId : 0);
            }

            // Every row sets its background explicitly, because a recycled row may still carry the
            // highlight it had at another position.
            if(position == mSelectedIndex) {
                convertView.setBackgroundResource(R.drawable.bg_ctrl_list_item_s);
            }
            else {
                convertView.setBackgroundResource(R.drawable.bg_ctrl_list_item);
            }
            return convertView;
        }
    }
    RegionListAdapt mAdapter = null;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it appear after
     * the next notify.
     */
    public void setRegionList(ArrayList<DataContainer.ScanRegionItem> arrayList) {
        mRegionList = arrayList;
        mAdapter.notifyDataSetChanged();
        DataContainer.printViewFocusStatus(mRegionListView);
    }

    /**
     * Linear search on regionName where the first match wins; for a list of A, B, C and the name
     * "B", index 1 is highlighted and scrolled to.
     */
    public void setSelectedItemByRegionName(String region) {
        if (mRegionList == null || mRegionListView == null)
            return;

        int index = -1;
        Log.i(TAG, "setSelectedItemByRegionName: " + region);
        for(int i = 0; i < mRegionList.size(); i++) {
            if(mRegionList.get(i).regionName.equals(region)) {
                mSelectedIndex = i;
                Log.i(TAG, "found region name, index is " + i);
                index = i;
                break;
            }
        }
        // When no name matches, index stays -1 and is passed on as it is.
        mRegionListView.setSelection(index);
    }


    public RegionChoosePop(Context pContext) {
        mContext = pContext;
        Activity activity = (Activity) pContext;
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        scr_width  = dm.widthPixels;
        scr_height = dm.heightPixels;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootLayout = (LinearLayout) inflater.inflate(R.layout.region_list, null);

        // The last argument makes the window focusable, so the list receives key events while the
        // popup is shown.
        mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mAdapter = new RegionListAdapt(mContext, R.layout.region_item);

        mRegionListView = (ListView)mRootLayout.findViewById(R.id.regionlist);
        mRegionListView.setAdapter(mAdapter);
        mRegionListView.setOnKeyListener(keyListener);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void setAnimation() {
        mPopupWindow.setAnimationStyle(R.style.anim2);
    }
    public void show() {
        if (mPopupWindow != null) {
            // A call while the window is already showing does nothing.
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 1);
                // Padding is adjusted after showAtLocation and followed by update, since update
                // only applies changes to a window that is showing.
                DataContainer.adjustPopupWindowPadding(mContext, mPopupWindow);
                mPopupWindow.update();
            }
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnItemListener(AdapterView.OnItemClickListener mItemListener) {
        mRegionListView.setOnItemClickListener(mItemListener);
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false leaves every key to the list's default handling.
            return false;
        }
    };

}
