/*
 * Grid adapter for recorded files. Each cell shows the file's description, or its file name when
 * the description is empty, plus a thumbnail and a duration read for that file's path from the
 * recording database through DataContainer. updateList swaps in a new list, hands it to the
 * ImageLoader and redraws the grid. scrollIdle asks the loader for the visible range once
 * scrolling stops. Each newly inflated thumbnail view reports its measured size to DataContainer
 * before each draw, and clearImage and stopLoader pass straight through to the loader.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordGridAdapter extends AbstactListAdapter {
    private static final String TAG = "VideoGridAdapter";

    /**
     * Holds a cell's child views in the cell's tag so that recycled cells skip findViewById.
     */
    class ViewHolder {
        TextView tvfileName;
        TextView tvDurTime;
        ImageView ivThumb;
    }

    private Context mContext;

    // layout id
    private int mLayoutId;

    private LayoutInflater mInflater;

    /**
     * Null until the first updateList; getCount treats null as zero items.
     */
    private ArrayList<DataContainer.RecordFileInfo> mRecordGridList = null;
    private HashMap<Integer, SoftReference<Bitmap>> mCacheBitmap = null;
    private String mStrRecording = null;

    private DataContainer mDataContainer = null;
    private ImageLoader mLoader = null;

    public RecordGridAdapter(Context context, int layoutId) {
        super(context);
        mContext = context;
        mDataContainer = DataContainer.getInstance(context);
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
        mStrRecording = DataContainer.getResString(context,
                R.string.str_recording);
        mCacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
        // The loader is given this adapter along with the context.
        mLoader = new ImageLoader(this, context);
    }

    @Override
    public int getCount() {
        return mRecordGridList == null ? 0 : mRecordGridList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Requires a list already set by updateList and a pos within its size.
        return mRecordGridList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the item id.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_* attributes on the layout's root view are not applied.
            convertView = mInflater.inflate(mLayoutId, null);
            holder = new ViewHolder();
            holder.tvfileName = (TextView) convertView
                    .findViewById(R.id.file_name);
            holder.tvDurTime = (TextView) convertView
                    .findViewById(R.id.during_time);
            holder.ivThumb = (ImageView) convertView
                    .findViewById(R.id.iv_thumbnail);
            final ImageView iv = holder.ivThumb;
            // The listener is added once per inflated cell and runs before every draw of that
            // view, so DataContainer keeps receiving the thumbnail's current size. Returning true
            // lets the draw go ahead.
            iv.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            int height = iv.getMeasuredHeight();
                            int width = iv.getMeasuredWidth();
                            if (mDataContainer != null) {
                                mDataContainer.setThumbnailViewSize(width,
                                        height);
                            }
                            return true;
                        }
                    });
            convertView.setTag(holder); // 绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
        }
        // Numbered placeholder used when no list is set: position 0 shows the recording string
        // followed by " 1".
        if (mRecordGridList == null) {
            holder.tvfileName.setText(mStrRecording + " " + (pos + 1));
            holder.tvDurTime.setText("");
            holder.ivThumb.setImageBitmap(null);
        } else {
            DataContainer.RecordFileInfo info = mRecordGridList.get(pos);
            // description must be non-null here; an empty one falls back to the file name.
            if (info.description.length() == 0) {
                holder.tvfileName.setText(info.fileName);
            } else {
                holder.tvfileName.setText(info.description);
            }
            ImageLoader.thumbnaiInfo tnInfo = null;
            // A failed database lookup is printed and leaves tnInfo null, so the cell shows no
            // image and an empty duration.
            try {
                tnInfo = DataContainer.getTNInfoFromDB(mDataContainer.openRecoredFileDB(),
                        info.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tnInfo != null && tnInfo.mBitmap != null) {
                holder.ivThumb.setImageBitmap(tnInfo.mBitmap);
                holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // Recycled cells keep their last bitmap and text, so both are cleared when this
                // row has no thumbnail or duration.
                holder.ivThumb.setImageBitmap(null);
                holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (tnInfo != null && tnInfo.mDuration != null) {
                holder.tvDurTime.setText(tnInfo.mDuration);
            } else {
                holder.tvDurTime.setText("");
            }
        }
        return convertView;
    }

    @Override
    public void setScrollStatus(boolean scrollIdle) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void updateList(ArrayList<DataContainer.RecordFileInfo> list, boolean bforce,
            Integer cacheKey) {
        // The list is stored before notifyDataSetChanged so that getCount and getView already see
        // it.
        mRecordGridList = list;
        mLoader.setFeedList(list, bforce);
        // When the update is not forced and a key is given, the loader's deleteCacheAndUpdate runs
        // for that key after setFeedList.
        if (!bforce && cacheKey != null) {
            mLoader.deleteCacheAndUpdate(cacheKey);
        }
        notifyDataSetChanged();
    }

    public ArrayList<?> getFeedList() {
        // Returns the adapter's own list reference.
        return mRecordGridList;
    }

    @Override
    public void scrollIdle(AbsListView view) {
        int first = view.getFirstVisiblePosition();
        int last = view.getLastVisiblePosition();
        // A grid with no children reports a last position of -1, so loading is skipped for
        // negative positions.
        if (first >= 0 && last >= 0) {
            Log.i(TAG, "First pos:" + first + "          last pos:" + last);
            mLoader.loadImage(first, last);
        }
    }

    public void clearImage() {
        mLoader.clearBitmapCache();
    }

    public void stopLoader() {
        mLoader.stopLoader();
    }

}
