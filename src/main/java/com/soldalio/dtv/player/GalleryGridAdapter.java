/*
 * Supplies grid cells for recording files, each showing a thumbnail, a clickable mask and a check
 * box for selection. Selection is held per position in mCheckBoxSelectArray; clicking the mask
 * toggles that selection in editor mode and otherwise forwards the recording to the MaskClick
 * listener. Thumbnails are read from the recorded-file database on each bind, with a placeholder
 * when none is found. A pre-draw listener reports the measured thumbnail size to DataContainer.
 * updateList replaces the data and clears the selection.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.soldalio.dtv.player.DataContainer.RecordFileInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryGridAdapter extends BaseAdapter {
	private static final String TAG = "GalleryGridAdapter";
	private ArrayList<RecordFileInfo> mRecordGridList = null;
	private HashMap<Integer, SoftReference<Bitmap>> mCacheBitmap = null;
	private String mStrRecording = null;
	private DataContainer mDataContainer = null;
	private boolean mIsEditorMode = false;
	public String mStrKey = "";
	/**
	 * Maps grid position to checked state; positions never stored read as false. It is public, so
	 * callers can read or change it directly.
	 */
	public SparseBooleanArray mCheckBoxSelectArray = new SparseBooleanArray();
	private LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutId;
	private CheckBoxChangedListener mCheckBoxChangedListener = null;
	private MaskClick mMaskClickListener = null;
	
	public GalleryGridAdapter(Context context, int layoutId, String strKey) {
		mContext = context;
		mDataContainer = DataContainer.getInstance(mContext);
		mLayoutId = layoutId;
		mStrKey = strKey;
		mInflater = LayoutInflater.from(context);
		mStrRecording = DataContainer.getResString(context, R.string.str_recording);
		mCacheBitmap = new HashMap<Integer, SoftReference<Bitmap>>();
	}
	
	public void setCheckBoxChangedListener(CheckBoxChangedListener listener){
		mCheckBoxChangedListener = listener;
	}
	
	public void setMaskClick(MaskClick listener){
		mMaskClickListener = listener;
	}

	@Override
	public int getCount() {
		return mRecordGridList == null ? 0 : mRecordGridList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecordGridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	class ViewHolder {
		public ImageView ivThumb;
		public CheckBox cbSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecordFileInfo recordInfo = mRecordGridList.get(position);
		ImageLoader.thumbnaiInfo tnInfo = null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);

			holder = new ViewHolder();
			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			holder.cbSelected = (CheckBox) convertView
					.findViewById(R.id.checkBoxSelect);
			// Click and pre-draw listeners are attached only when a view is inflated, not when it
			// is rebound; the mask's tag, the recording it shows, is set at each bind below.
			final ImageView ivThumb = holder.ivThumb;
			final ImageView ivMask = (ImageView) convertView.findViewById(R.id.iv_mask);
			final ViewHolder holder2 = holder;
			ivMask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is set on every bind, so it names the recording currently shown, not
					// the one the cell was inflated for.
					RecordFileInfo clickedRFI = (RecordFileInfo)v.getTag();
					if(clickedRFI == null){
						return;
					}
					Log.i(TAG, "clicked: "+clickedRFI.fileName);
					if(mIsEditorMode){
						if(holder2.cbSelected != null){
							boolean isChecked = holder2.cbSelected.isChecked();
							// The position comes from indexOf, which returns the first equal
							// entry. holder2 is the same holder the cell keeps through recycling,
							// so the check box belongs to this cell. setItemChecked notifies,
							// which rebinds the grid and shows the new state.
							setItemChecked(mRecordGridList.indexOf(clickedRFI), !isChecked);
						}
					} else {
						if(mMaskClickListener != null){
							mMaskClickListener.onMaskClick(clickedRFI);
						}
						
					}
				}
			});
			ivMask.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Log.i(TAG, "long clicked: "+v.getTag());
					// Returning false leaves the long press unconsumed, so it only logs.
					return false;
				}
			});
			ivThumb.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							// Runs before every draw of the thumbnail, so the size is reported
							// repeatedly; returning true lets the draw go ahead.
							int width = ivThumb.getMeasuredWidth();
							int height = ivThumb.getMeasuredHeight();
							if(mDataContainer != null){
								mDataContainer.setThumbnailViewSize(width, height);
							}
							return true;
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.findViewById(R.id.iv_mask).setTag(recordInfo);

		if (holder.cbSelected != null) {
			// A fresh listener is attached on each bind, replacing the previous one. Because it is
			// attached before setChecked, a bind that changes the box's state also reports the
			// change to mCheckBoxChangedListener.
			holder.cbSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(mCheckBoxChangedListener != null){
								mCheckBoxChangedListener.onCheckBoxChanged(buttonView, isChecked);
							}
						}
					});

			holder.cbSelected.setChecked(mCheckBoxSelectArray.get(position));
			if (mIsEditorMode) {
				holder.cbSelected.setVisibility(View.VISIBLE);
			} else {
				holder.cbSelected.setVisibility(View.GONE);
			}
		}

		if (mRecordGridList == null) {
			holder.ivThumb.setImageBitmap(null);
		} else {
			String filePath = recordInfo.filePath;
			
			try {
				// The thumbnail is read from the database on every getView. Any exception leaves
				// tnInfo null, so the placeholder is shown.
				tnInfo = DataContainer.getTNInfoFromDB(mDataContainer.openRecoredFileDB(), filePath);
			} catch (Exception e) {  
				e.printStackTrace();
			} 
			
			
			if (tnInfo != null && tnInfo.mBitmap != null) {
				holder.ivThumb.setImageBitmap(tnInfo.mBitmap);
				holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.ivThumb.setImageBitmap(null);
				holder.ivThumb
						.setBackgroundResource(R.drawable.no_thumbnail);
				holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Clears selections for positions 0 to size-1 of the new list. Stored entries beyond that keep
	 * their values but fall outside the ranges read by getCheckedCount and
	 * getFristCheckedItemPosition.
	 */
	public void updateList(ArrayList<RecordFileInfo> list) {
		mRecordGridList = list;
		unSelectAll();
		notifyDataSetChanged();
	}

	public ArrayList<?> getFeedList() {
		return mRecordGridList;
	}

	

	/**
	 * Does not notify the grid; the check boxes show or hide only at the next bind.
	 */
	public void setEditorMode(boolean isEditorMode) {
		mIsEditorMode = isEditorMode;
	}
	
	public void selectAll() {
		if(mRecordGridList == null){
			return;
		}
		for (int i = 0; i < mRecordGridList.size(); i++) {
			mCheckBoxSelectArray.put(i, true);
		}
		notifyDataSetChanged();
	}

	public void unSelectAll() {
		if(mRecordGridList == null){
			return;
		}
		for (int i = 0; i < mRecordGridList.size(); i++) {
			mCheckBoxSelectArray.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the state without checking that position is within the list.
	 */
	public void setItemChecked(int position, boolean checked) {
		mCheckBoxSelectArray.put(position, checked);
		notifyDataSetChanged();
	}

	public int getCheckedCount() {
		if(mRecordGridList == null){
			return 0;
		}
		int count = 0;
		for (int i = 0; i< mRecordGridList.size(); i++){
			if(mCheckBoxSelectArray.get(i)){
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the lowest checked position, or -1 when there is no list or nothing is checked.
	 */
	public int getFristCheckedItemPosition() {
		if(mRecordGridList == null){
			return -1;
		}
		for(int i=0;i< mRecordGridList.size(); i++){
			if(mCheckBoxSelectArray.get(i)){
				return i;
			}
		}
		return -1;
	}
	
	public interface CheckBoxChangedListener{
		public void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked);
	}
	
	public interface MaskClick{
		public void onMaskClick(RecordFileInfo fileInfo);
	}
}
