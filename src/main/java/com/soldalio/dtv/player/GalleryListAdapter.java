/*
 * Shows recorded files grouped by their date string, one list row per date, with each row holding
 * a nested GridView of that date's files. updateList sorts the files oldest first, builds the
 * groups and gives them to the ImageLoader. getView then binds each group's own GalleryGridAdapter
 * to a recycled row. Selection, editor mode and counts are held by the grid adapters; this adapter
 * loops over the groups to combine them. Clicks, long clicks and checkbox changes from the grids
 * come back through the inner listeners and go to the outside callbacks, which may be null.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.soldalio.dtv.player.DataContainer.RecordFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class GalleryListAdapter extends BaseAdapter {

	private static final String TAG = "GalleryListAdapter";

	/**
	 * Caches a row's date label and nested grid so a recycled row is not searched by id again.
	 */
	class ViewHolder {
		TextView tvDate;
		GridView gridView;
	};

	/**
	 * One date group: the files that share a date string, plus the grid adapter that shows them.
	 */
	class GalleryFileInfo {
		String lastModifiedDate = "";
		ArrayList<RecordFileInfo> fileList = null;
		GalleryGridAdapter gridAdapter = null;
	};
	
	// ----------- GridView Monitor --------------
	public interface GridItemMaskClick {
		public void onGridItemMaskClick(RecordFileInfo info);
	};
	
	public interface GridItemClick {
		public void onGridItemClick(AdapterView<?> adapterView, int position);
	};
	
	public interface GridItemLongClick {
		public void onGridItemLongClick(AdapterView<?> adapterView, int position);
	};
	
	public interface GridItemCheckBoxChangedListener {
		public void onGridItemCheckBoxChanged(CompoundButton button, boolean isChecked); 
	};
	
	/**
	 * Compare file by last modified 
	 *
	 */
	public class FileComparator implements Comparator<RecordFileInfo> {

		/**
		 * Compares with < and == rather than subtracting, so two far-apart long timestamps cannot
		 * overflow the result; the order is ascending, oldest first.
		 */
		@Override
		public int compare(RecordFileInfo lhs, RecordFileInfo rhs) {
			if (lhs.lastModified < rhs.lastModified) {
				return -1;
			} else if (lhs.lastModified == rhs.lastModified) {
				return 0;
			} else {
				return 1;
			}
		}
		
	};

	private LayoutInflater mInflater = null;

	private Context mContext = null;
	private ArrayList<RecordFileInfo> mFileInfoList = null;

	/**
	 * Stays null until the first updateList call, which is why most methods return early on null.
	 */
	private ArrayList<GalleryFileInfo> mGalleryFileInfoList = null;
	public DataContainer mDataContainer = null;
	private boolean mIsGridEditorEnabled = false;

	private ImageLoader mLoader = null;

	public GalleryListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDataContainer = DataContainer.getInstance(mContext);
		// The loader is given this adapter along with the context.
		mLoader = new ImageLoader(this, mContext);
	}
	
	// ------- GridView Monitor register----------
	private GridItemMaskClick mGridItemMaskClick = null;
	private GridItemClick mGridItemClick = null;
	private GridItemLongClick mGridItemLongClick = null;
	private GridItemCheckBoxChangedListener mGridItemCheckBoxChangedListener = null;
	
	public void setGridItemMaskClick(GridItemMaskClick listener) {
		mGridItemMaskClick = listener;
	}
	
	public void setGridItemClick(GridItemClick listener) {
		mGridItemClick = listener;
	}
	
	public void setGridItemLongClick(GridItemLongClick listener) {
		mGridItemLongClick = listener;
	}

	public void setGridItemCheckBoxChangedListener(GridItemCheckBoxChangedListener listener) {
		mGridItemCheckBoxChangedListener = listener;
	}

	/**
	 * Rebuilds every group from scratch. For an empty input it clears the groups and refreshes,
	 * skipping the sort and the loader. If fromCache is false and updatedIndex is not null, the
	 * loader is also asked to drop the cache for that index.
	 */
	public void updateList(ArrayList<RecordFileInfo> fileinfoList, boolean fromCache, Integer updatedIndex) {

		if (mGalleryFileInfoList == null) {
			mGalleryFileInfoList = new ArrayList<GalleryFileInfo>();
		} else {
			mGalleryFileInfoList.clear();
		}
		
		if (fileinfoList.size() == 0) {
			notifyDataSetChanged();
			return;
		}

		Log.i(TAG, "========== recordlistPctv list before sort ==========");
		for (int i = 0; i < fileinfoList.size(); i++) {
			long lastModified = fileinfoList.get(i).lastModified;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastModified);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formatDate = simpleDateFormat.format(calendar.getTime());
			Log.i(TAG, i + ": " + fileinfoList.get(i).fileName + ", time: " + formatDate );
		}
		
		// Sorts the caller's list in place. Groups are created in order of first appearance, so
		// their order follows the earliest file in each. For example, files with lastModified 300
		// on date X, 100 on date Y and 200 on date X sort to 100, 200, 300 and give Y[100] then
		// X[200, 300].
		Collections.sort(fileinfoList, new FileComparator());

		Log.i(TAG, "========== recordlistPctv list after sort ==========");
		
		for (int i = 0; i < fileinfoList.size(); i++) {
			String date = fileinfoList.get(i).strLastModified;
			add2GalleryFileList(date, fileinfoList.get(i));
		}

		// The loader gets the finished groups only after every file has been added.
		mLoader.setFeedList(mGalleryFileInfoList, fromCache);
		if (!fromCache && updatedIndex != null) {
			mLoader.deleteCacheAndUpdate(updatedIndex);
		}

		notifyDataSetChanged();
	}

	/**
	 * Searches the groups in a straight line for one whose date matches, ignoring case, and
	 * creates the group if none does. The file then goes at the end of that group, so files within
	 * a group stay in the sorted order.
	 */
	public void add2GalleryFileList(String date, RecordFileInfo recordFileInfo) {

		GalleryFileInfo tmpGalleryFileInfo = null;
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			if (mGalleryFileInfoList.get(i).lastModifiedDate.equalsIgnoreCase(date)) {
				tmpGalleryFileInfo = mGalleryFileInfoList.get(i);
				break;
			}
		}

		if (tmpGalleryFileInfo == null) {
			tmpGalleryFileInfo = new GalleryFileInfo();
			tmpGalleryFileInfo.fileList = new ArrayList<RecordFileInfo>();
			tmpGalleryFileInfo.lastModifiedDate = date;

			tmpGalleryFileInfo.gridAdapter = new GalleryGridAdapter(mContext, R.layout.gallery_grid_item, tmpGalleryFileInfo.lastModifiedDate);
			// The grid adapter is handed the group's list while it is still empty; files are added
			// to that same list object afterwards.
			tmpGalleryFileInfo.gridAdapter.updateList(tmpGalleryFileInfo.fileList);
			tmpGalleryFileInfo.gridAdapter.setCheckBoxChangedListener(mCheckBoxChangedListener);
			mGalleryFileInfoList.add(tmpGalleryFileInfo);
		}

		tmpGalleryFileInfo.fileList.add(recordFileInfo);

		return;

	}

	public int getPresentEventPosition() {
		if (mGalleryFileInfoList == null) {
			return -1;
		}

		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {			
		}

		return -1;
	}

	@Override
	public int getCount() {
		return (mGalleryFileInfoList == null ? 0 : mGalleryFileInfoList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mGalleryFileInfoList == null ? 0 : mGalleryFileInfoList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Has no null check on the group list; getCount returns 0 while it is null, so rows are
		// only requested after updateList.
		GalleryFileInfo galleryFileInfo = mGalleryFileInfoList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_gridview, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			viewHolder.gridView = (GridView)convertView.findViewById(R.id.gvContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if (galleryFileInfo != null) {

			if (viewHolder.tvDate != null) {
				viewHolder.tvDate.setText(galleryFileInfo.lastModifiedDate);
			}
			
			if (viewHolder.gridView != null) {
				// The grid adapter and its listeners are set on every bind, because a recycled row
				// may have shown another date group before.
				galleryFileInfo.gridAdapter.setMaskClick(mGridItemMaskClickListener);
				// Tags the grid with the group's key so the grid can be matched to its group
				// later.
				viewHolder.gridView.setTag(galleryFileInfo.gridAdapter.mStrKey);
				viewHolder.gridView.setAdapter(galleryFileInfo.gridAdapter);
				
				viewHolder.gridView.setOnItemLongClickListener(mGridItemLongClickListener);
			}
		}

		return convertView;
	}
	
	/**
	 * Does nothing, not even store the flag, while no list has been built. Turning the editor off
	 * also clears every selection in every group.
	 */
	public void enableGridEditor(boolean enable) {
		if (mGalleryFileInfoList == null) {
			return;
		}

		mIsGridEditorEnabled = enable;
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			GalleryFileInfo tmpInfo = mGalleryFileInfoList.get(i);
			if (tmpInfo != null && tmpInfo.gridAdapter != null) {
				tmpInfo.gridAdapter.setEditorMode(mIsGridEditorEnabled);
				tmpInfo.gridAdapter.notifyDataSetChanged();
			}
		}
		
		if (!enable) {
			unSelectAllItem();
		}
	}
	
	public boolean isGridEditorEnabled() {
		return mIsGridEditorEnabled;
	}
	
	public void selectAllItem() {
		if (mGalleryFileInfoList == null) {
			return;
		}
		
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			mGalleryFileInfoList.get(i).gridAdapter.selectAll();
		}
	}
	
	public void unSelectAllItem() {
		if (mGalleryFileInfoList == null) {
			return;
		}
		
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			mGalleryFileInfoList.get(i).gridAdapter.unSelectAll();
		}
	}
	
	/**
	 * Adds up the checked counts of all the group adapters.
	 */
	public int getCheckedItemCount() {
		if (mGalleryFileInfoList == null) {
			return 0;
		}
		
		int checkedCount = 0;
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			checkedCount += mGalleryFileInfoList.get(i).gridAdapter.getCheckedCount();
		}
		
		return checkedCount;
	}

	/**
	 * The total item count across all groups, not the number of date rows that getCount returns.
	 */
	public int getItemCount() {
		if (mGalleryFileInfoList == null) {
			return 0;
		}
		
		int itemCount = 0;
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			itemCount += mGalleryFileInfoList.get(i).gridAdapter.getCount();
		}
		return itemCount;
	}

	/**
	 * Goes through the groups in order and returns the file at the first position that fits in its
	 * group's list. A group whose reported position is negative or too large is skipped.
	 */
	public RecordFileInfo getFirstCheckedItemInfo() {
		if (mGalleryFileInfoList == null) {
			return null;
		}
		
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			int position = mGalleryFileInfoList.get(i).gridAdapter.getFristCheckedItemPosition();
			if (position < 0 || position >= mGalleryFileInfoList.get(i).fileList.size()) {
				continue;
			}
			
			return mGalleryFileInfoList.get(i).fileList.get(position);
		}
		
		return null;
	}
	
	/**
	 * Fills the caller's list instead of returning a new one. It is cleared first, so old contents
	 * never remain, and a null argument is ignored.
	 */
	public void getCheckedItems(ArrayList<RecordFileInfo> fileInfoList) {

		if (fileInfoList == null) {
			return;
		}
		
		fileInfoList.clear();

		if (mGalleryFileInfoList == null) {
			return;
		}
		
		for (int i = 0; i < mGalleryFileInfoList.size(); i++) {
			
			GalleryGridAdapter gridAdapter = mGalleryFileInfoList.get(i).gridAdapter;
			ArrayList<RecordFileInfo> fileList = mGalleryFileInfoList.get(i).fileList; 
			
			for (int j = 0; j < fileList.size(); j++) {
				// The selection array is read with the same index as fileList, so its positions
				// must line up with the group's file order.
				if (gridAdapter.mCheckBoxSelectArray.get(j)) {
					fileInfoList.add(fileList.get(j));
				}
			}
		}
		
	}
		
	/**
	 * Meant to be called when scrolling stops. It asks the loader for images only for the group
	 * rows now on screen, and skips the load when either position is negative.
	 */
	public void scrollIdle(AbsListView view) {
		int firstPosition = view.getFirstVisiblePosition();
		int lastPosition = view.getLastVisiblePosition();
		if (firstPosition < 0 || lastPosition < 0) {
			return;
		}

		mLoader.loadImage(firstPosition, lastPosition);
	}
	
	public void clearImage() {
		mLoader.clearBitmapCache();
	}
	
	public void stopLoader() {
		mLoader.stopLoader();
	}
	
	////////////////////// GridView Monitor Listener /////////////////
	GalleryGridAdapter.MaskClick mGridItemMaskClickListener = new GalleryGridAdapter.MaskClick() {
		
		@Override
		public void onMaskClick(RecordFileInfo recordInfo) {
			if (mGridItemMaskClick != null) {
				mGridItemMaskClick.onGridItemMaskClick(recordInfo);
			}
		}
	};
	
	
	OnItemLongClickListener mGridItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (!isGridEditorEnabled()) {
				GalleryGridAdapter gridAdapter = (GalleryGridAdapter)adapterView.getAdapter();
				gridAdapter.setItemChecked(position, true);
				
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBoxSelect);
				if (checkBox != null) {
					checkBox.setChecked(true);
				}
			}
			
			if (mGridItemLongClick != null) {
				mGridItemLongClick.onGridItemLongClick(adapterView, position);
			}
			return true;
		}
	};

	
	GalleryGridAdapter.CheckBoxChangedListener mCheckBoxChangedListener = new GalleryGridAdapter.CheckBoxChangedListener() {

		@Override
		public void onCheckBoxChanged(CompoundButton button, boolean isChecked) {
			if (mGridItemCheckBoxChangedListener != null) {
				mGridItemCheckBoxChangedListener.onGridItemCheckBoxChanged(button, isChecked);
			}
		}
		
	};
}
