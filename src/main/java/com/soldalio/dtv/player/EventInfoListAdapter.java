/*
 * Android list adapter that shows a list of DataContainer.EvtInfo events, one row per event with a
 * formatted start time and a name. The caller hands in the list through updateList, and getCount,
 * getItem and getView read that same list on each call. getView reuses rows through a ViewHolder
 * kept in the row's tag and colours each row by whether the event starts in the current day. It
 * then marks the present event's row as selected and passes the bound row to the optional
 * EventItemClick callback.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EventInfoListAdapter extends BaseAdapter {

	private static final String TAG = "EventInfoListAdapter";
	/**
	 * Called from getView each time a row is bound, not from a touch listener, so implementations
	 * run on every scroll or refresh and receive the row view, its position and its event.
	 */
	public static interface EventItemClick
	{
		void onEventItemClickAndUpdate(View view, int position, DataContainer.EvtInfo evtInfo);
	}
	private LayoutInflater mInflater = null;
	private Context m_Context = null;
	private ArrayList<DataContainer.EvtInfo> m_EvtInfoList = null;
	public DataContainer m_DataContainer = null;
	private EventItemClick m_EventItemClick = null;

	public EventInfoListAdapter(Context context) {
		m_Context = context;
		mInflater = LayoutInflater.from(m_Context);
		m_DataContainer = DataContainer.getInstance(m_Context);
	}
	public void setEventItemClick(EventItemClick l) {
		m_EventItemClick = l;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list appear on
	 * the next getCount or getView.
	 */
	public void updateList(ArrayList<DataContainer.EvtInfo> evtInfoList) {
		m_EvtInfoList = evtInfoList;
	}

	/**
	 * Linear scan that returns the first index whose event has isPresentEvent set, or -1 when the
	 * list is null or no event matches. getView calls it for every row, so binding n rows costs n
	 * scans.
	 */
	public int getPresentEventPosition() {
		if (m_EvtInfoList == null) {
			return-1;
		}
		for (int i = 0; i < m_EvtInfoList.size(); i++) {
			DataContainer.EvtInfo evtInfo = m_EvtInfoList.get(i);
			if (evtInfo.isPresentEvent) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return m_EvtInfoList == null ? 0 : m_EvtInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, this returns the boxed Integer 0 rather than null.
		return m_EvtInfoList == null ? 0 : m_EvtInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvEventInfo;
		TextView tvEventStartTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.epgex_event_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvEventStartTime = (TextView) convertView.findViewById(R.id.event_starttime);
			viewHolder.tvEventInfo = (TextView) convertView.findViewById(R.id.event_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A row inflated without an event_info view, or any call made before updateList, returns
		// the row without filling it.
		if (viewHolder.tvEventInfo == null || m_EvtInfoList == null) {
			return convertView;
		}

		DataContainer.EvtInfo evtInfo = m_EvtInfoList.get(position);

		viewHolder.tvEventStartTime.setText(m_DataContainer.getModifyTime(evtInfo.evtStartTime));
		m_DataContainer.TextView_SetFont(m_Context, viewHolder.tvEventStartTime);

		viewHolder.tvEventInfo.setText(evtInfo.evtName);
		m_DataContainer.TextView_SetFont(m_Context, viewHolder.tvEventInfo);

		// Events whose start is not in the current day use the overtime colour. Both branches set
		// a colour because a reused row may still carry the other one.
		if (evtInfo.isStartTimeInCurDay == false) {
			 viewHolder.tvEventStartTime.setTextColor(DataContainer.getResColor(m_Context,R.color.epg_event_overtime));
			 viewHolder.tvEventInfo.setTextColor(DataContainer.getResColor(m_Context,R.color.epg_event_overtime));
		}else{
			viewHolder.tvEventStartTime.setTextColor(DataContainer.getResColor(m_Context,R.color.epg_event_normal));
			viewHolder.tvEventInfo.setTextColor(DataContainer.getResColor(m_Context,R.color.epg_event_normal));
		}
		boolean isPresentEvent = (getPresentEventPosition() == position);
		// This looks up the same event_info view held in tvEventInfo; the selected state is set on
		// every bind so a recycled row does not keep an old highlight.
		convertView.findViewById(R.id.event_info).setSelected(isPresentEvent);
		if (m_EventItemClick != null) {
			m_EventItemClick.onEventItemClickAndUpdate(convertView, position, evtInfo);
		}

		return convertView;
	}
}
