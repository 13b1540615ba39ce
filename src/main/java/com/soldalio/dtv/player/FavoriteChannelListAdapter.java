/*
 * Backs a list of channels that shows either every channel or only favorites, each marked with a
 * checked or unchecked icon. setChannelList copies the caller's list and builds two
 * insertion-ordered maps keyed by chLstConstInfo: one of all channels, and one of the channels
 * FavoriteDatabase reports as favorites. The persisted display flag picks which map getCount,
 * getItem and getView read. updateItems toggles a row's favorite state in the database and in the
 * favorites map together, so the icons and the favorites-only view stay in step with storage.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalio.dtv.player.DataContainer.ChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteChannelListAdapter extends BaseAdapter {
	private String TAG = "FavoriteChannelListAdapter";
	private ArrayList<ChannelInfo> mOriginalChannelList;
	private Map<String, ChannelInfo> mAllChannelMap = null;
	private Map<String, ChannelInfo> mFavoriteChannelMap = null;
	private LayoutInflater mInflater;
	private Context mContext = null;
	private int mLayoutId;
	/**
	 * The constructor overwrites this from the stored display flag, where 0 means show all and any
	 * other value means favorites only.
	 */
	private boolean mShowAll = true;
	private FavoriteDatabase mDB = null;

	public FavoriteChannelListAdapter(Context context) {
		mContext = context;
		mLayoutId = R.layout.favorite_setting_item;
		mInflater = LayoutInflater.from(context);
		mDB = FavoriteDatabase.getInstance(mContext);
		mShowAll = (DataContainer.getFavoritePageDisplayFlag(mContext) == 0);
	}

	/**
	 * Rebuilds the favorites map from scratch with one database query per channel, and each query
	 * opens and closes the database. A null channel list leaves the map null, so favorites mode
	 * then reports zero rows. Channels that share a key collapse to one entry: the later channel
	 * replaces the value but keeps the first one's position.
	 */
	private void createFavoriteChannelMap() {
		if (mFavoriteChannelMap != null) {
			mFavoriteChannelMap.clear();
			mFavoriteChannelMap = null;
		}
		if (mOriginalChannelList == null) {
			return;
		}
		mFavoriteChannelMap = new LinkedHashMap<String, ChannelInfo>();
		for (int i = 0; i < mOriginalChannelList.size(); i++) {
			ChannelInfo chl = mOriginalChannelList.get(i);
			if (mDB.isFavorite(chl.chLstConstInfo)) {
				mFavoriteChannelMap.put(chl.chLstConstInfo, chl);
			}
		}
	}

	/**
	 * Same rebuild as the favorites map but without the database filter, so it holds one entry per
	 * distinct chLstConstInfo in list order.
	 */
	private void createAllChannelMap() {
		if (mAllChannelMap != null) {
			mAllChannelMap.clear();
			mAllChannelMap = null;
		}
		if (mOriginalChannelList == null) {
			return;
		}
		mAllChannelMap = new LinkedHashMap<String, ChannelInfo>();
		for (int i = 0; i < mOriginalChannelList.size(); i++) {
			ChannelInfo chl = mOriginalChannelList.get(i);
			mAllChannelMap.put(chl.chLstConstInfo, chl);
		}
	}

	/**
	 * Shallow copy: later adds or removes on the caller's list do not affect the adapter, but the
	 * ChannelInfo objects themselves are shared.
	 */
	private ArrayList<ChannelInfo> cloneChannelList(ArrayList<ChannelInfo> list) {
		if (list == null) {
			return null;
		}
		ArrayList<ChannelInfo> clonedList = new ArrayList<ChannelInfo>();
		for (int i = 0; i < list.size(); i++) {
			clonedList.add(list.get(i));
		}
		return clonedList;
	}

	/**
	 * Rebuilds both maps but does not call notifyDataSetChanged, so an attached view refreshes
	 * only when the caller notifies it.
	 */
	public void setChannelList(ArrayList<ChannelInfo> list) {
		mOriginalChannelList = cloneChannelList(list);
		createAllChannelMap();
		createFavoriteChannelMap();
	}

	public void setShowingFlag(boolean showAll) {
		mShowAll = showAll;
		// Persists the choice as 0 for all channels and 1 for favorites only, the encoding the
		// constructor reads back.
		DataContainer.setFavoritePageDisplayFlag(mContext, (mShowAll ? 0 : 1));
		notifyDataSetChanged();
	}

	private Map<String, ChannelInfo> getCurrentChannelMap() {
		if (mShowAll) {
			return mAllChannelMap;
		} else {
			return mFavoriteChannelMap;
		}
	}

	/**
	 * Toggles the favorite state of the row at position in the current view; v must be a row built
	 * by getView so that its tag is an ItemData. The icon is changed directly on the row, and the
	 * database and the in-memory map are updated together.
	 */
	public void updateItems(View v, int position) {
		ItemData itemData = (ItemData) v.getTag();
		if (itemData == null) {
			return;
		}
		ChannelInfo info = getChannelInfoByIndex(position);
		if (info == null) {
			return;
		}
		boolean needUpdate = false;
		if (isFavoriteChannel(info.chLstConstInfo)) {
			itemData.favorite_icon.setBackgroundResource(R.drawable.favorite_unchecked);
			mDB.remove(info.chLstConstInfo);
			if (mFavoriteChannelMap != null) {
				mFavoriteChannelMap.remove(info.chLstConstInfo);
			}
			needUpdate = true;
		} else {
			itemData.favorite_icon.setBackgroundResource(R.drawable.favorite_checked);
			mDB.add(info.chLstConstInfo);
			if (mFavoriteChannelMap != null) {
				mFavoriteChannelMap.put(info.chLstConstInfo, info);
			}
		}
		// A refresh is requested only on removal, because in favorites mode the removed row has to
		// disappear. Adding can only happen in all-channels mode, where the row count does not
		// change and the icon is already updated.
		if (needUpdate) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Answers from the in-memory map rather than the database, so it reflects the state as of the
	 * last rebuild plus any toggles made through updateItems.
	 */
	private boolean isFavoriteChannel(String url) {
		if (mFavoriteChannelMap == null) {
			return false;
		}
		return mFavoriteChannelMap.get(url) != null;
	}

	/**
	 * Walks the current map's keys in insertion order until it reaches position, e.g. position 2
	 * returns the third channel. A position past the end returns null. Each call is linear in the
	 * map size, and getView calls it once per row.
	 */
	private ChannelInfo getChannelInfoByIndex(int position) {
		int index = 0;
		ChannelInfo info = null;
		Map<String, ChannelInfo> channelMap = getCurrentChannelMap();
		for (String key : channelMap.keySet()) {
			if (position == index) {
				info = channelMap.get(key);
				break;
			}
			index++;
		}
		return info;
	}

	@Override
	public int getCount() {
		Map<String, ChannelInfo> channelMap = getCurrentChannelMap();
		if (channelMap == null) {
			return 0;
		}
		return channelMap.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannelInfoByIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemData {
		TextView channel_name;
		ImageView favorite_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemData itemData = null;
		if (convertView == null) {
			// Inflated without a parent, so layout parameters come from the list when the row is
			// attached.
			convertView = mInflater.inflate(mLayoutId, null);
			itemData = new ItemData();
			itemData.channel_name = (TextView) convertView
					.findViewById(R.id.name);
			itemData.favorite_icon = (ImageView) convertView
					.findViewById(R.id.icon);
			convertView.setTag(itemData);
		} else {
			itemData = (ItemData) convertView.getTag();
		}
		// A null result, from a position beyond the current map, leaves the recycled row showing
		// whatever it held before.
		ChannelInfo info = getChannelInfoByIndex(position);
		if (info == null) {
			return convertView;
		}
		if (itemData.channel_name != null) {
			itemData.channel_name.setText(info.channelName);
		}
		if (itemData.favorite_icon != null) {
			if (isFavoriteChannel(info.chLstConstInfo)) {
				itemData.favorite_icon
						.setBackgroundResource(R.drawable.favorite_checked);
			} else {
				itemData.favorite_icon
						.setBackgroundResource(R.drawable.favorite_unchecked);
			}
		}
		return convertView;
	}
}
