/*
 * Supplies channel rows to an Android list view from a list of DataContainer.ChannelInfo, reusing
 * inflated rows through a ViewHolder kept in each view's tag. The page mode given at construction
 * picks what getView fills. Main and playback rows show index, name, current event and CA icon;
 * main adds the favorite icon, and playback uses fixed text sizes. Sort rows give the selected
 * item a pressed background, and EPG rows hide the event text and mark the selected title.
 * setSelectItem moves that highlight and forces a rebind, and an optional ChannelItemClick
 * callback sees every row after binding.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {
    /**
     * Page modes passed as wherePage; getView compares mWherePage against each, and a value
     * matching none leaves the row's views as they were.
     */
    public static final int CLA_MAIN = 0;
    public static final int CLA_SORT = 1;
    public static final int CLA_PLAYBACK = 2;
    public static final int CLA_EPG_EX = 3;

    private static final String TAG = "ChannelListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayoutId;

    // channel list data source
    private ArrayList<DataContainer.ChannelInfo> mChannelList = null;

    /**
     * Private and only assigned in the constructor, so rows without a current event show empty
     * info text.
     */
    private String mNoProgramStr = null;
    /**
     * -1 means no row is highlighted; only the sort and EPG modes read it.
     */
    private int mSelectedItemIndex = -1;

    private DataContainer mDataContainer = null;

    private ChannelItemClick mChannelItemClick = null;

    private int mWherePage;

    public ChannelListAdapter(Context context, DataContainer dataContainer, int layoutId, int wherePage) {
		this.mWherePage = wherePage;
        Log.i(TAG, "mWherePage: " + mWherePage + " (CLA_MAIN = 0, CLA_SORT = 1, CLA_PLAYBACK = 2, CLA_EPG_EX = 3)");
        this.mContext = context;
        this.mDataContainer = dataContainer;
        this.mLayoutId = layoutId;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mNoProgramStr = "";
    }


    /**
     * Set the list  source data
     * @param channelList
     */
    public void setChannelList(ArrayList<DataContainer.ChannelInfo> channelList) {
        // Keeps the caller's list reference, so the adapter sees later changes to that list; until
        // a list is given, getCount reports 0 rows.
        this.mChannelList = channelList;
    }

    /**
     * Get the channel count
     */
    public int getCount() {
        if (mChannelList == null) {
            return 0;
        }
        return mChannelList.size();
    }

    /**
     * Get the data on position
     */
    public Object getItem(int position) {
        // Null for a missing or empty list or a negative position.
        if(mChannelList == null){
            return null;
        }
        if(mChannelList.size() == 0){
            return null;
        }
        if(position < 0){
            return null;
        }

        return mChannelList.get(position);
    }

    /**
     * ID of channel is its position in list.
     */
    public long getItemId(int position) {
        // Row ids are positions, so an id follows the slot, not the channel, when the list is
        // reordered.
        return position;
    }

    /**
     * Highlight the item on position.
     * @param position Index of item to highlight.
     */
    public void setSelectItem(int position) {
        this.mSelectedItemIndex = position;
        Log.i(TAG, "setSelectItem --- " + position);
        // The data set is reported changed, so every row is rebound and the highlight moves.
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView;
        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; its child views are
        // looked up once and cached in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            listItemView = mInflater.inflate(mLayoutId, null);

            holder = new ViewHolder();
            holder.channelIdx = (TextView) listItemView.findViewById(R.id.title_index);
            holder.channelText = (TextView) listItemView.findViewById(R.id.title);
            holder.channelInfoText = (TextView) listItemView.findViewById(R.id.channel_info);
            holder.sortCtrlBtn = (ImageView) listItemView.findViewById(R.id.sort_ctrl_btn);
            holder.caFlagIcon = (ImageView) listItemView.findViewById(R.id.ca_flag_icon);
            holder.favoriteIcon = (ImageView) listItemView.findViewById(R.id.favorite_icon);
            listItemView.setTag(holder);
        } else {
            listItemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            if (mWherePage == CLA_MAIN) {
                DataContainer.ChannelInfo channelInfo = mChannelList.get(position);

                // fill channel index
                if (null != holder.channelIdx) {
                	// With LCN display on, the logical channel number is shown unless it is "0" or
                	// "00.00"; then the 1-based position is used, e.g. position 4 shows "5.".
                	if (CiplContainer.useLcnToDisplay())
                	{
						if (!channelInfo.channelLcn.equalsIgnoreCase("0") && !channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
							holder.channelIdx.setText(channelInfo.channelLcn+".");
							holder.channelIdx.setVisibility(View.VISIBLE);
						} else {
							holder.channelIdx.setText((position + 1) + ".");
						}
					} else {
						holder.channelIdx.setText((position + 1) + ".");
					}
                }

                // fill channel name
                if (null != holder.channelText) {
					// Debug mode prefixes the frequency, e.g. channelHz "474000" and name "News"
					// give "474000 - News".
					if (mDataContainer.isDebugMode(mContext)) {
						holder.channelText.setText(String.format("%s - %s", channelInfo.channelHz, channelInfo.channelName));
					} else
					 	holder.channelText.setText(channelInfo.channelName);
                    mDataContainer.TextView_SetFont(mContext, holder.channelText);
                }

                // fill EPG info
                if (null != holder.channelInfoText) {
                    // An empty current event shows mNoProgramStr; otherwise the text is "start -
                    // end", two spaces, then the event name.
                    if (channelInfo.currentEvn.equals("")) {
                        holder.channelInfoText.setText(this.mNoProgramStr);
                    } else {
                        String strEventInfo = channelInfo.evnStartTime + " - "
                                + channelInfo.envEndTime + "  " + channelInfo.currentEvn;
                        holder.channelInfoText.setText(strEventInfo);
                    }

                    mDataContainer.TextView_SetFont(mContext, holder.channelInfoText);
                }

                {
                    // fill CA flag icon
                    if (null != holder.caFlagIcon) {
                        // The CA type string from DataContainer picks the icon through
                        // updateCAFlag.
                        updateCAFlag(holder.caFlagIcon, mDataContainer.getChannelCAType(channelInfo));
                    }
                }

                // When favorites are disabled the icon is not touched at all.
                if (null != holder.favoriteIcon && CustomerConfig.EnableFavorite()) {
                    // A favorite gets the checked drawable and is shown; otherwise the unchecked
                    // drawable is set but the icon is made invisible.
                    if (FavoriteDatabase.getInstance(mContext).isFavorite(channelInfo.chLstConstInfo)) {
                        holder.favoriteIcon.setBackgroundResource(R.drawable.favorite_checked);
                        holder.favoriteIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.favoriteIcon.setBackgroundResource(R.drawable.favorite_unchecked);
                        holder.favoriteIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Sort mode fills index, name and event like main mode but without the debug prefix or
            // favorite icon.
            if (mWherePage == CLA_SORT) {
                DataContainer.ChannelInfo channelInfo = mChannelList.get(position);

                //由于是支持上下滚动，所以position 是需要 +1  来代表序号
                if (null != holder.channelIdx) {
                	if (CiplContainer.useLcnToDisplay())
                	{
						if (!channelInfo.channelLcn.equalsIgnoreCase("0") && !channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
							holder.channelIdx.setText(channelInfo.channelLcn+".");
							holder.channelIdx.setVisibility(View.VISIBLE);
						} else {
							holder.channelIdx.setText((position + 1) + ".");
						}
					} else {
						holder.channelIdx.setText((position + 1) + ".");
					}
                }

                if (null != holder.channelText) {
                    holder.channelText.setText(channelInfo.channelName);
                    mDataContainer.TextView_SetFont(mContext, holder.channelText);
                }

                if (null != holder.channelInfoText) {
                    if (channelInfo.currentEvn.equals("")) {
                        holder.channelInfoText.setText(this.mNoProgramStr);
                    } else {
                        String strEventInfo = channelInfo.evnStartTime + " - "
                                + channelInfo.envEndTime + "  " + channelInfo.currentEvn;
                        holder.channelInfoText.setText(strEventInfo);
                    }

                    mDataContainer.TextView_SetFont(mContext, holder.channelInfoText);
                }

                if (null != holder.caFlagIcon) {
                    updateCAFlag(holder.caFlagIcon, mDataContainer.getChannelCAType(channelInfo));
                }

                // The background is set in both branches because a recycled row still carries the
                // background of the row it last showed.
                if (position == mSelectedItemIndex) {
                    listItemView.setBackgroundResource(R.drawable.channel_sort_press);
                } else {
                    listItemView.setBackgroundResource(R.drawable.channel_sort_normal);
                }
            }

            // Playback mode matches main mode except for the fixed text sizes below, applied on
            // every bind.
            if (mWherePage == CLA_PLAYBACK) {
                DataContainer.ChannelInfo channelInfo = mChannelList.get(position);

                if (null != holder.channelIdx) {
                	if (CiplContainer.useLcnToDisplay())
                	{
						if (!channelInfo.channelLcn.equalsIgnoreCase("0") && !channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
							holder.channelIdx.setText(channelInfo.channelLcn+".");
							holder.channelIdx.setVisibility(View.VISIBLE);
						} else {
							holder.channelIdx.setText((position + 1) + ".");
						}
					} else {
						holder.channelIdx.setText((position + 1) + ".");
					}
                    holder.channelIdx.setTextSize(15.0f);
                }

                if (null != holder.channelText) {
					if (mDataContainer.isDebugMode(mContext)) {
						holder.channelText.setText(String.format("%s - %s", channelInfo.channelHz, channelInfo.channelName));
					} else
						holder.channelText.setText(channelInfo.channelName);
                    holder.channelText.setTextSize(15.0f);
                    mDataContainer.TextView_SetFont(mContext, holder.channelText);
                }

                if (null != holder.channelInfoText) {
                    holder.channelInfoText.setTextSize(12.0f);

                    if (channelInfo.currentEvn.equals("")) {
                        holder.channelInfoText.setText(this.mNoProgramStr);
                    } else {
                        String strEventInfo = channelInfo.evnStartTime + " - "
                                + channelInfo.envEndTime + "  " + channelInfo.currentEvn;
                        holder.channelInfoText.setText(strEventInfo);
                    }

                    mDataContainer.TextView_SetFont(mContext, holder.channelInfoText);
                }
                
                if (null != holder.caFlagIcon) {
                    updateCAFlag(holder.caFlagIcon, mDataContainer.getChannelCAType(channelInfo));
                }
            }

            // EPG mode shows index, name and CA icon, and highlights the selected title instead of
            // the row background.
            if (mWherePage == CLA_EPG_EX) {
                DataContainer.ChannelInfo channelInfo = mChannelList.get(position);

                if (null != holder.channelIdx) {
                	if (CiplContainer.useLcnToDisplay())
                	{
						if (!channelInfo.channelLcn.equalsIgnoreCase("0") && !channelInfo.channelLcn.equalsIgnoreCase("00.00")) {
							holder.channelIdx.setText(channelInfo.channelLcn+".");
							holder.channelIdx.setVisibility(View.VISIBLE);
						} else {
							holder.channelIdx.setText((position + 1) + ".");
						}
					} else {
						holder.channelIdx.setText((position + 1) + ".");
					}
                }
                
                // Selection is cleared on non-selected rows too, since a recycled row may have
                // been the selected one.
                if(this.mSelectedItemIndex == position) {
                    listItemView.findViewById(R.id.title).setSelected(true);
                } else {
                    listItemView.findViewById(R.id.title).setSelected(false);
                }

				if (null != holder.channelText) {
					holder.channelText.setText(channelInfo.channelName);
					mDataContainer.TextView_SetFont(mContext, holder.channelText);
				}

				if (null != holder.channelInfoText) {
					// Event text is hidden in this mode.
					holder.channelInfoText.setVisibility(View.GONE);
				}

				if (null != holder.caFlagIcon) {
					updateCAFlag(holder.caFlagIcon, mDataContainer.getChannelCAType(channelInfo));
				}
            }
        }

        // Runs for every row in every mode after binding, so the callback can change anything set
        // above.
        if (null != mChannelItemClick) {
            mChannelItemClick.onChannelItemClickAndUpdate(listItemView, position);
        }

        return listItemView;
    }

    private void updateCAFlag(ImageView caFlagIcon, String caStatus) {
        // Returns without touching the view when no icon view is given.
        if (null == caFlagIcon) {
            return;
        }

        // shown only for a known scrambled status
        boolean  visibility = false;

        // Matching ignores case; free statuses hide the icon, and a status outside the three named
        // ones also hides it without changing the drawable.
        if (caStatus.equalsIgnoreCase("Free") || caStatus.equalsIgnoreCase("Free to Air")) {
            visibility = false;
        } else if (caStatus.equalsIgnoreCase("Authorized")) {
            caFlagIcon.setBackgroundResource(R.drawable.ic_ca_authorized);
            visibility = true;
        } else if (caStatus.equalsIgnoreCase("No Authorized")) {
            caFlagIcon.setBackgroundResource(R.drawable.ic_ca_noauthorized);
            visibility = true;
        }
        
        // INVISIBLE keeps the icon's space in the row layout.
        caFlagIcon.setVisibility(visibility?View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set callback of channel item
     * @param chItemClick callback class to set
     */
    public void setChannelItemClick(ChannelItemClick chItemClick) {
        // Replaces any earlier callback; passing null stops the per-row calls.
        this.mChannelItemClick = chItemClick;
    }

    /**
     * inflater of item layout in view.
     */
    class ViewHolder {
        /**
         * Each field is null when the row layout lacks that id, and getView checks every one it
         * uses before touching it.
         */
        TextView channelIdx;
        TextView channelText;
        TextView channelInfoText;
        ImageView sortCtrlBtn;
        ImageView caFlagIcon;
        ImageView favoriteIcon;
    }

    /**
     * Callback for channel item in simple list
     */
    public static interface ChannelItemClick {
        /**
         * Called when create view for the item.
         * @param listItemView View of the item
         * @param position Index of the item in list
         */
        public void onChannelItemClickAndUpdate(View listItemView, int position);
    }
}
