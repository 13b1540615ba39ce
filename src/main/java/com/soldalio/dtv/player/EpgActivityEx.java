/*
 * An activity that shows a program guide: a list of channels, and the events of one channel on one
 * selected day, which it gets from the session with text commands. The day shown starts at the
 * stream time reported by the session, or at the device clock until that time arrives. The day
 * buttons move it one day at a time, and the now button jumps to the day of the present event. The
 * program-update, stream-time and service-info callbacks do not reload anything themselves: they
 * post messages to mHandler, which reloads the channel list or the event list on the main thread.
 * Session listeners are set in onCreate and onResume and cleared in onPause, and onPause also
 * pauses the live tuner.
 */
package com.soldalio.dtv.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.dtv.player.DataContainer.ChannelInfo;
import com.soldalio.dtv.player.DataContainer.EvtInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EpgActivityEx extends CiBaseActivity {
	private final static String TAG = "EpgActivityEx";

	private TextView mUpdateProgressText;
	/**
	 * Made visible by a delayed message after each program update, and hidden again at the end of
	 * every event list reload, whether that reload succeeds or not.
	 */
	private ProgressBar mUpdateProgressBar = null;

	private View mNowBtn = null;
	private ImageButton mPreDayBtn = null;
	private TextView mDateTxtV = null;
	private ImageButton mNextDayBtn = null;
	private ImageButton mReturnBtn = null;

	private ListView mChannelListView = null;
	private ChannelListAdapter mChannelListAdapter = null;

	private EventInfoListAdapter mEvtInfoListAdapter = null;
	private ListView mEventListView = null;

	private ArrayList<ArrayList<DataContainer.EvtInfo>> mEvtInfoList = null;

	AlertDialog mDetailInfoDlg;

	/**
	 * Time of the broadcast stream, starting at the device clock; it is compared with the selected
	 * day to pick the colour of the date label.
	 */
	private GregorianCalendar mStreamCalendar = null;
	/**
	 * The day whose events are listed; the day buttons shift it, and gotoPlayingEvent replaces it
	 * with the start of the present event.
	 */
	private GregorianCalendar mCurSelCalendar = null;

	/**
	 * Set once a stream time has been read; after that, later stream times update mStreamCalendar
	 * but no longer reset the selected day.
	 */
	boolean mStreamTimeGet = false;

	private final static int PMSG_EPGEX_PLAY_SERVICE = 1;
	private final static int PMSG_EPGEX_SHOW_UPDATEPROGRESS = 2;
	/**
	 * Seconds of quiet to wait before reloading events after a program update; it is multiplied by
	 * 1000, so a value of 1 gives a 1000 ms delay.
	 */
	private int PROGRAM_UPDATE_CHECK_INTERVAL = 1; // 1 seconds
	private final static int PMSG_EPGEX_GOT_STREAMTIME = 3;
	private final static int PMSG_EPGEX_SDK_PROGRAM_UPDATED = 11;
	private final static int PMSG_EPGEX_SDK_SERVICEINFO_UPDATED = 12;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the base class reports lost memory, the activity finishes before any view or
		// session setup, so onResume and onPause check the same flag and return early.
		if (this.isMemoryLost()) {
			Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
			finish();
			return;
		}

		// Both window settings have to come before setContentView; Android rejects
		// requestWindowFeature once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.epg_activity_ex);

		mUpdateProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);
		mNowBtn = findViewById(R.id.ll_now_btn);
		mNowBtn.setOnClickListener(mNowBtnListener);
		if (CustomerConfig.disableNowBtn())
			mNowBtn.setVisibility(View.GONE);

		mPreDayBtn = (ImageButton) findViewById(R.id.preday_btn);
		mPreDayBtn.setOnClickListener(mPreDayBtnListener);

		mDateTxtV = (TextView) findViewById(R.id.date_txtv);

		mNextDayBtn = (ImageButton) findViewById(R.id.nextday_btn);
		mNextDayBtn.setOnClickListener(mNextDayBtnListener);

		mReturnBtn = (ImageButton) findViewById(R.id.return_btn);
		mReturnBtn.setOnClickListener(mReturnBtnListener);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setSelected(true);

		mChannelListView = (ListView) findViewById(R.id.channellist);
		mEventListView = (ListView) findViewById(R.id.eventlist);

		// A new GregorianCalendar holds the current device time, and it is kept only when the
		// session has no stream time yet.
		mStreamCalendar = new GregorianCalendar();
		String streamTime = mCiplContainer.getStreamTime();
		if (streamTime != null) {
			mStreamCalendar.setTime(mDataContainer.stringToDate(streamTime));
			mStreamTimeGet = true;
			Log.i(TAG, "mStreamCalendar update in onCreate() --- " + mStreamCalendar);
		}
		// Cloned so that moving the selected day never moves the stream calendar that it is
		// compared against.
		mCurSelCalendar = (GregorianCalendar) mStreamCalendar.clone();
		updateSelectDate(mCurSelCalendar);

		if (mEvtInfoListAdapter == null) {
			mEvtInfoListAdapter = new EventInfoListAdapter(EpgActivityEx.this);
			mEvtInfoListAdapter.setEventItemClick(mEventListUpdateListener);
			mEventListView.setAdapter(mEvtInfoListAdapter);
		}

		if (mChannelListAdapter == null) {
			mChannelListAdapter = new ChannelListAdapter(EpgActivityEx.this, mDataContainer,
					R.layout.epgex_channel_item, 3);
			mChannelListAdapter.setChannelItemClick(mCHListUpdateListener);
			mChannelListView.setAdapter(mChannelListAdapter);
		}

		// The same loader is called again when service info changes, so the list is rebuilt from
		// the same source each time.
		ArrayList<ChannelInfo> list = mDataContainer.loadDataPctv(104);
		mChannelListAdapter.setChannelList(list);
		mChannelListAdapter.notifyDataSetChanged();
		mChannelListView.setOnItemClickListener(mChannelListListener);
		mChannelListView.setOnFocusChangeListener(mListFocusListener);
		mEventListView.setOnItemClickListener(mEventListListener);
		mEventListView.setOnFocusChangeListener(mListFocusListener);
		// Registered here and again in onResume, because onPause sets both listeners back to null.
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(
				mProgramUpdateListener);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.isMemoryLost()) {
			return;
		}

		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(
				mProgramUpdateListener);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(this);
		// After a resume, the current channel is played again and its present event is shown, 100
		// ms later through the handler.
		mHandler.sendEmptyMessageDelayed(PMSG_EPGEX_PLAY_SERVICE, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.isMemoryLost()) {
			return;
		}

		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);
		mCiplContainer.getSession(CiplContainer.mDefSessionStr).setMediaPlaybackListener(null);
		// Stops the tuner while the activity is hidden; the PLAY_SERVICE message posted in
		// onResume selects the service again.
		mCiplContainer.pauseLivingTuner("EpgActivityEx-onPause");
	}

	/**
	 * Created as a field during construction on the main thread, so its messages run there and may
	 * touch views.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PMSG_EPGEX_PLAY_SERVICE:
				// Each case first finds the list position of the current channel id, and acts only
				// when the channel list is not empty.
				if (mChannelListAdapter.getCount() != 0) {
					int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer
							.getCurrChID());
					playServiceByPosition(pos);
					mChannelListView.setSelection(pos);
					gotoPlayingEvent();
				}
				break;
			case PMSG_EPGEX_SHOW_UPDATEPROGRESS:
				if (mUpdateProgressBar != null) {
					mUpdateProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			// The first stream time has just replaced mCurSelCalendar, so the date label is
			// redrawn and events are reloaded for that day.
			case PMSG_EPGEX_GOT_STREAMTIME: {
				if (mChannelListAdapter.getCount() != 0) {
					updateSelectDate(mCurSelCalendar);
					int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer
							.getCurrChID());
					ChannelInfo cInfo = (ChannelInfo) mChannelListAdapter.getItem(pos);
					updateEventInfoList(mCurSelCalendar, cInfo);
				}
			}
				break;
			case PMSG_EPGEX_SDK_PROGRAM_UPDATED: {
				if (mChannelListAdapter.getCount() != 0) {
					int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer
							.getCurrChID());
					ChannelInfo cInfo = (ChannelInfo) mChannelListAdapter.getItem(pos);
					Log.i(TAG, "===> refresh event info, ch: " + (cInfo == null ? null : cInfo.channelName));
					updateEventInfoList(mCurSelCalendar, cInfo);
				}
			}
				break;
			// Service info changed: the scan is stored under the TV cache path, then the channel
			// list is loaded again and redrawn.
			case PMSG_EPGEX_SDK_SERVICEINFO_UPDATED: {
				Log.d(TAG, "PGD_ServiceInfoUpdated");
				mCiplSession.setCachePath(mDataContainer.getTVCachePath());
				mCiplSession.storeScan();

				ArrayList<ChannelInfo> list = mDataContainer.loadDataPctv(104);
				mChannelListAdapter.setChannelList(list);
				mChannelListAdapter.notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onTVUpdated() {
		super.onTVUpdated();
		// A TV data update closes the guide instead of refreshing it in place.
		finish();
		Log.i(TAG, "onTVUpdated" + this);
	}

	/**
	 * Every update posts another message to show the progress bar. Each update also pushes the
	 * reload back, so updates at 0, 400 and 800 ms give one reload at about 1800 ms.
	 */
	CiplContainer.CiplSessionItem.ProgramInfoUpdateListener mProgramUpdateListener = new CiplContainer.CiplSessionItem.ProgramInfoUpdateListener() {
		public void onProgramUpdate() {
			mHandler.sendEmptyMessageDelayed(PMSG_EPGEX_SHOW_UPDATEPROGRESS, 100);
			// restart the delayed refresh so bursts of updates trigger one reload
			if (mHandler.hasMessages(PMSG_EPGEX_SDK_PROGRAM_UPDATED))
				mHandler.removeMessages(PMSG_EPGEX_SDK_PROGRAM_UPDATED);
			mHandler.sendEmptyMessageDelayed(PMSG_EPGEX_SDK_PROGRAM_UPDATED,
					PROGRAM_UPDATE_CHECK_INTERVAL * 1000);
			Log.i(TAG, "=======onProgramUpdate=======================, check interval is "
					+ PROGRAM_UPDATE_CHECK_INTERVAL + " (s)");
		}
	};

	/**
	 * Called with each stream time from the session. Only the first one that arrives after a
	 * missing time in onCreate resets the selected day and posts GOT_STREAMTIME; later ones just
	 * update mStreamCalendar.
	 */
	public void onGetStreamingTime() {
		String streamTime = mCiplContainer.getStreamTime();
		if (streamTime != null) {
			mStreamCalendar.setTime(mDataContainer.stringToDate(streamTime));

			if (mStreamTimeGet == false) {
				mCurSelCalendar = (GregorianCalendar) mStreamCalendar.clone();
				mHandler.sendEmptyMessageDelayed(PMSG_EPGEX_GOT_STREAMTIME, 100);
				mStreamTimeGet = true;
				Log.i(TAG, "got and update stream time in sdk callback");
			}
		}
	}

	OnClickListener mNowBtnListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			gotoPlayingEvent();
		}
	};

	OnClickListener mPreDayBtnListener = new OnClickListener() {
		public void onClick(View v) {
			if (mChannelListAdapter.getCount() == 0) {
				return;
			}
			// Calendar.add rolls over month and year, so one day before the first of a month is
			// the last day of the month before.
			mCurSelCalendar.add(Calendar.DATE, -1);
			updateSelectDate(mCurSelCalendar);
			// Events are reloaded for the current channel, not for the row that has focus in the
			// channel list.
			int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
			ChannelInfo cInfo = (ChannelInfo) mChannelListAdapter.getItem(pos);
			updateEventInfoList(mCurSelCalendar, cInfo);
		}
	};

	OnClickListener mNextDayBtnListener = new OnClickListener() {
		public void onClick(View v) {
			if (mChannelListAdapter.getCount() == 0) {
				return;
			}
			mCurSelCalendar.add(Calendar.DATE, 1);
			updateSelectDate(mCurSelCalendar);
			int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
			ChannelInfo cInfo = (ChannelInfo) mChannelListAdapter.getItem(pos);
			updateEventInfoList(mCurSelCalendar, cInfo);
		}
	};

	OnClickListener mReturnBtnListener = new OnClickListener() {
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Used only by the detail dialog of the present event: it closes the dialog and the guide,
	 * then broadcasts the play-current-service action.
	 */
	OnClickListener mPlayBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDetailInfoDlg.dismiss();
			finish();
			Intent intentEpg = new Intent("com.soldalio.playcurrentservice");
			sendBroadcast(intentEpg);
		}
	};

	/**
	 * playServiceByPosition sets the played channel id, so later lookups by current channel id
	 * resolve to this position.
	 */
	AdapterView.OnItemClickListener mChannelListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mChannelListAdapter.setSelectItem(position);
			playServiceByPosition(position);
		}
	};

	CiItemClickListener mEventListListener = new CiItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			EvtInfo eInfo = (EvtInfo) mEvtInfoListAdapter.getItem(position);
			// The detail dialog opens only for a real row and only when the base class accepts the
			// click.
			if (eInfo != null && isValidClick()) {
				showDetailInfoDlg(eInfo);
			}
		}
	};

	/**
	 * Redraws the list whose focus changed, so the adapters call the item callbacks below again
	 * and backgrounds follow the focus.
	 */
	OnFocusChangeListener mListFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == mChannelListView) {
				mChannelListAdapter.notifyDataSetChanged();
			} else if (v == mEventListView) {
				mEvtInfoListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Picks one of four backgrounds: the current channel or any other row, each in a focused or
	 * unfocused form depending on whether the channel list has focus.
	 */
	ChannelListAdapter.ChannelItemClick mCHListUpdateListener = new ChannelListAdapter.ChannelItemClick() {

		@Override
		public void onChannelItemClickAndUpdate(View view, int position) {

			int nPosition = mDataContainer
					.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
			if (position == nPosition) {
				if (mChannelListView.isFocused()) {
					view.setBackgroundResource(R.drawable.epgex_channel_listitem_bg_select);
				} else {
					view.setBackgroundResource(R.drawable.epgex_channellist_focus);
				}
			} else {
				if (mChannelListView.isFocused()) {
					view.setBackgroundResource(R.drawable.epgex_channel_listitem_bg);
				} else {
					view.setBackgroundResource(R.drawable.epgex_channel_listitem_bg_nofocus);
				}
			}
		}

	};

	/**
	 * Same four-way choice for events, with the present event taking the place of the current
	 * channel.
	 */
	EventInfoListAdapter.EventItemClick mEventListUpdateListener = new EventInfoListAdapter.EventItemClick() {

		@Override
		public void onEventItemClickAndUpdate(View view, int position, EvtInfo info) {
			if (info.isPresentEvent) {
				if (mEventListView.isFocused()) {
					view.setBackgroundResource(R.drawable.epgex_event_listitem_bg_select);
				} else {
					view.setBackgroundResource(R.drawable.epgex_eventlist_focus);
				}
			} else {
				if (mEventListView.isFocused()) {
					view.setBackgroundResource(R.drawable.epgex_event_listitem_bg);
				} else {
					view.setBackgroundResource(R.drawable.epgex_event_listitem_bg_nofocus);
				}
			}
		}
	};

	/**
	 * Down always moves focus to the event list, while left and right switch between the two
	 * lists. Equals logs the resource name of the focused view. Every key still goes on to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			Log.i(TAG, "current key: KEYCODE_DPAD_UP");
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			mEventListView.requestFocus();
			Log.i(TAG, "current key: KEYCODE_DPAD_DOWN");
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			if (mEventListView.isFocused()) {
				mChannelListView.requestFocus();
			}
			Log.i(TAG, "current key: KEYCODE_DPAD_LEFT");
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if (mChannelListView.isFocused()) {
				mEventListView.requestFocus();
			}
			Log.i(TAG, "current key: KEYCODE_DPAD_RIGHT");
		}

		if (keyCode == KeyEvent.KEYCODE_EQUALS) {
			View focus = getWindow().getDecorView().findFocus();
			if (focus != null && focus.getId() != View.NO_ID) {
				Log.i(TAG, "current focus view: " + getResources().getResourceEntryName(focus.getId()));
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the session for one channel's events on the given day and fills the event adapter with
	 * them. The command is programex, the channel id and the day as year/month/day. A null cInfo
	 * leaves the list as it is.
	 */
	void updateEventInfoList(GregorianCalendar calendar, ChannelInfo cInfo) {

		if (cInfo == null) {
			return;
		}

		String strDate = null;
		{
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
			Date date = calendar.getTime();
			strDate = dayFormat.format(date);
		}
		{
			String command = "programex " + cInfo.channelId + " " + strDate;
			CSplitBlob spBlob = mCiplSession.show(command);
			// With no reply the list is emptied, and the progress bar is hidden so it does not
			// stay visible.
			if (spBlob == null) {
				Log.e(TAG, strDate + " " + "spString==null, chInfo.channelId=" + cInfo.channelId);
				mEvtInfoListAdapter.updateList(null);
				mEvtInfoListAdapter.notifyDataSetChanged();
				if (mUpdateProgressBar != null) {
					mUpdateProgressBar.setVisibility(View.GONE);
				}
				return;
			}
			String strPresentStartTime = "";
			// The present event of the current channel is formatted in the same pattern as the
			// event times, because it is matched against each start string by exact string
			// equality.
			GregorianCalendar presentEventTime = getPresentEventCalendar(mDataContainer
					.getCurrChID());
			if (presentEventTime != null) {
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = presentEventTime.getTime();
				strPresentStartTime = timeFormat.format(date.getTime());
			}
			int numberRows = spBlob.getNumberRows();

			ArrayList<EvtInfo> evtList = new ArrayList<EvtInfo>();
			Log.i(TAG, strDate + " " + "[" + cInfo.channelName + "] event count is " + numberRows);

			int evtCount = 0;
			for (int row = 0; row < numberRows; row++) {
				// blob columns: 0 name, 1 description, 2 start time, 3 end time
				String startTime = spBlob.getItem(row, 2);
				String endTime = spBlob.getItem(row, 3);

				String evtName = spBlob.getItem(row, 0);
				String evtDescription = spBlob.getItem(row, 1);
				mDataContainer.stringToDate(startTime);
				mDataContainer.stringToDate(endTime);

				// A start or end string that begins with the selected day's date marks an event
				// that starts or ends on that day; an event crossing midnight into this day gets a
				// false start flag.
				boolean isStartTimeInCurDay = false;
				if (startTime.startsWith(strDate)) {
					isStartTimeInCurDay = true;
				}

				boolean isEndTimeInCurDay = false;
				if (endTime.startsWith(strDate)) {
					isEndTimeInCurDay = true;
				}

				EvtInfo evtInfo = new EvtInfo();

				// At most one row normally matches, and the adapter later gives its position to
				// gotoPlayingEvent.
				if (strPresentStartTime.equals(startTime)) {
					evtInfo.isPresentEvent = true;
					Log.i(TAG, "found present event, strPresentStartTime is: "
							+ strPresentStartTime);
				}

				evtInfo.evtChanId = cInfo.channelId;
				evtInfo.evtName = evtName;
				evtInfo.evtDesc = evtDescription;
				evtInfo.evtStartTime = startTime;
				evtInfo.evtEndTime = endTime;
				evtInfo.isStartTimeInCurDay = isStartTimeInCurDay;
				evtInfo.isEndTimeInCurDay = isEndTimeInCurDay;

				evtList.add(evtInfo);
				evtCount++;

			}
			Log.i(TAG, "curevt: " + evtCount);

			mEvtInfoListAdapter.updateList(evtList);
			mEvtInfoListAdapter.notifyDataSetChanged();
			if (mUpdateProgressBar != null) {
				mUpdateProgressBar.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Drops any message that is still pending before sending a new one, so several quick notices
	 * queue only one channel reload.
	 */
	@Override
	public void onServiceInfoUpdated() {
		if (mHandler != null) {
			if (mHandler.hasMessages(PMSG_EPGEX_SDK_SERVICEINFO_UPDATED))
				mHandler.removeMessages(PMSG_EPGEX_SDK_SERVICEINFO_UPDATED);

			mHandler.sendEmptyMessage(PMSG_EPGEX_SDK_SERVICEINFO_UPDATED);
		}
	}

	/**
	 * Plays the channel at a list position and shows its events. A failed select is only logged:
	 * the channel still becomes the played one, its events load and its row is checked.
	 */
	void playServiceByPosition(int position) {
		if (mChannelListAdapter.getCount() == 0) {
			return;
		}

		Object obj = mChannelListAdapter.getItem(position);
		if (obj == null) {
			return;
		}

		ChannelInfo cInfo = (ChannelInfo) obj;
		Log.i(TAG, "select service: " + cInfo.channelId + "(freq: " + cInfo.channelHz + ")");

		if (mCiplSession.select("service", cInfo.channelId).failed()) {
			Log.e(TAG, "select " + cInfo.channelId + " found error");
		} else {
			Log.i(TAG, "select " + cInfo.channelId + " succeed");
		}

		mDataContainer.setCurPlayedChanID(cInfo.channelId);
		updateEventInfoList(mCurSelCalendar, cInfo);
		mChannelListView.setItemChecked(position, true);
	}

	/**
	 * Sends programpresent for the channel and reads the start time in column 2 of the first row.
	 * It returns null when there is no reply, no row or a blank start time.
	 */
	private GregorianCalendar getPresentEventCalendar(int nChId) {

		String command = "programpresent " + nChId;
		CSplitBlob spBlob = mCiplSession.show(command);
		if (spBlob == null) {
			return null;
		}
		int numberRows = spBlob.getNumberRows();
		if (numberRows == 0) {
			return null;
		}
		String strPresentStartTime = spBlob.getItem(0, 2);
		Log.i(TAG, "chId: " + nChId + ", present: " + strPresentStartTime);
		if (!strPresentStartTime.equals("")) {
			GregorianCalendar gCalendar = new GregorianCalendar();
			gCalendar.setTime(mDataContainer.stringToDate(strPresentStartTime));
			return gCalendar;
		} else {
			Log.i(TAG, "not found present event, id = " + nChId);
			return null;
		}
	}

	/**
	 * Moves the selected day to the day of the present event, reloads that day for the current
	 * channel and scrolls to the present row. The row position is read after updateList, so it
	 * belongs to the new list.
	 */
	private void gotoPlayingEvent() {

		if (mChannelListAdapter.getCount() == 0) {
			return;
		}
		GregorianCalendar presentEventTime = getPresentEventCalendar(mDataContainer.getCurrChID());
		if(presentEventTime == null){
			Log.i(TAG, "no present event info");
			return;
		}
		// Cloned, so that later day steps do not change a calendar owned by
		// getPresentEventCalendar.
		mCurSelCalendar = (GregorianCalendar) presentEventTime.clone();
		updateSelectDate(mCurSelCalendar);
		int pos = mDataContainer.getPosFromPctvListByChannelId(mDataContainer.getCurrChID());
		ChannelInfo cInfo = (ChannelInfo) mChannelListAdapter.getItem(pos);
		updateEventInfoList(mCurSelCalendar, cInfo);
		int presentEvtPos = mEvtInfoListAdapter.getPresentEventPosition();

		Log.i(TAG, "presentEvtPos:" + presentEvtPos);
		mEventListView.setSelection(presentEvtPos);
	}

	/**
	 * The dialog is shown before its content view is set, because its window only holds the layout
	 * views after that; the title is the start and end times followed by the event name.
	 */
	private void showDetailInfoDlg(EvtInfo eInfo) {
		mDetailInfoDlg = new AlertDialog.Builder(this).create();
		mDetailInfoDlg.show();

		Window window = mDetailInfoDlg.getWindow();

		window.setContentView(R.layout.epgex_eventinfo_pop);

		mDetailInfoDlg.setCanceledOnTouchOutside(true);
		{
			String strAllTime = "";
			{
				String strStartTime = "";
				if (eInfo.evtStartTime != null) {
					strStartTime = mDataContainer.getModifyTime(eInfo.evtStartTime);
				}

				String strEndTime = "";
				if (eInfo.evtEndTime != null) {
					strEndTime = mDataContainer.getModifyTime(eInfo.evtEndTime);
				}
				strAllTime = strStartTime + " - " + strEndTime;
			}

			String strName = strAllTime + "   ";
			if (eInfo.evtName != null) {
				strName += eInfo.evtName;
			}

			TextView titleText = (TextView) mDetailInfoDlg.findViewById(R.id.title_txtv);
			titleText.setText(strName);
			mDataContainer.TextView_SetFont(this, titleText);
		}
		{
			String strDescription = "";
			if (eInfo.evtDesc != null) {
				strDescription = eInfo.evtDesc;
			}

			TextView contentText = (TextView) mDetailInfoDlg.findViewById(R.id.content_txtv);
			contentText.setText(strDescription);
			mDataContainer.TextView_SetFont(this, contentText);
		}
		// Only the present event gets the play row, and that row takes focus; for other events the
		// row and its divider are hidden.
		if (eInfo.isPresentEvent) {
			View vPlayBtn = mDetailInfoDlg.findViewById(R.id.ll_play);
			vPlayBtn.requestFocus();
			vPlayBtn.setOnClickListener(mPlayBtnListener);
		} else {
			mDetailInfoDlg.findViewById(R.id.divider_iv).setVisibility(View.GONE);
			mDetailInfoDlg.findViewById(R.id.ll_play).setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the label to the full month name, a line break, then the day and the short weekday. It
	 * reads mCurSelCalendar, which every caller passes, and uses the highlight colour when that
	 * day matches the stream day.
	 */
	private void updateSelectDate(GregorianCalendar gc) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM\ndd  E");
		mDateTxtV.setText(simpleDateFormat.format(mCurSelCalendar.getTime()));
		if (mDataContainer.isSameDay(mCurSelCalendar, mStreamCalendar)) {
			mDateTxtV
					.setTextColor(DataContainer.getResColor(EpgActivityEx.this, R.color.epg_current_date));
		} else {
			mDateTxtV
					.setTextColor(DataContainer.getResColor(EpgActivityEx.this, R.color.epg_date));
		}
	}

	private GetEPGTask mGetEPGTask = null;

	/**
	 * Cancels any running task and clears the reference; it does not start a new task.
	 */
	private void startGetEPG() {
		Log.i(TAG, "startGetEPG() ==>");
		endGetEPG();
	}

	private void endGetEPG() {
		Log.i(TAG, "endGetEPG");
		if (mGetEPGTask != null) {
			mGetEPGTask.cancelTask();
			Log.i(TAG, "endGetEPG --- after canceled");
		}
		mGetEPGTask = null;
		Log.i(TAG, "endGetEPG --- leave");
	}

	/**
	 * Collects today's events for every channel in a copy of the channel list into mEvtlist, with
	 * one inner list per channel. A null channel or a null reply adds an empty list, so each index
	 * still matches its channel.
	 */
	public class GetEPGTask extends AsyncTask<Void, Void, Void> {
		private boolean mStopTask = false;
		private ArrayList<ChannelInfo> mCHlist = null;

		private ArrayList<ArrayList<DataContainer.EvtInfo>> mEvtlist = null;

		public GetEPGTask(ArrayList<ChannelInfo> list) {
			if (list == null) {
				mCHlist = new ArrayList<ChannelInfo>();
			} else {
				// ArrayList.clone is shallow: later changes to the caller's list do not change
				// which channels are walked, but the ChannelInfo objects are shared.
				mCHlist = (ArrayList<ChannelInfo>) list.clone();
			}
		}

		/**
		 * The flag is checked between channels and between rows, and cancel(true) may also
		 * interrupt the background thread.
		 */
		public void cancelTask() {
			mStopTask = true;
			this.cancel(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "[GetEPGTask] onCancelled------------------------------->");
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i(TAG, "RefreshEvtTask------------------------------->1");
			getEvtInfoList();
			Log.i(TAG, "RefreshEvtTask------------------------------->2");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i(TAG, "[GetEPGTask] onPostExecute-------------------------------> result: "
					+ result);
		}

		private void getEvtInfoList() {

			GregorianCalendar gc = ((GregorianCalendar) mStreamCalendar.clone());
			gc.set(Calendar.HOUR_OF_DAY, 0);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);
			gc.set(Calendar.MILLISECOND, 0);
			GregorianCalendar nextDayCalendar = (GregorianCalendar) gc.clone();
			nextDayCalendar.add(Calendar.DATE, 1);

			Log.i(TAG, "mStreamCalendar-->" + mStreamCalendar.toString());
			// Calendar months start at 0, so 1 is added; fields are not padded and are joined with
			// dashes, so month field 2 and day 5 give "-3-5" after the year.
			String currDate = mStreamCalendar.get(Calendar.YEAR) + "-"
					+ (mStreamCalendar.get(Calendar.MONTH) + 1) + "-"
					+ mStreamCalendar.get(Calendar.DAY_OF_MONTH);

			Log.i(TAG, "display event info --- " + currDate);

			mEvtlist = new ArrayList<ArrayList<EvtInfo>>();

			Log.i(TAG, "before get event count ================>");
			int evtCount = 0;
			for (int i = 0; i < mCHlist.size(); i++) {
				if (mStopTask) {
					break;
				}

				ChannelInfo chInfo = mCHlist.get(i);
				if (chInfo == null) {
					mEvtlist.add(new ArrayList<DataContainer.EvtInfo>());
					Log.e(TAG, "chInfo==null, i=" + i);
					continue;
				}

				CSplitBlob spBlob = mCiplSession.show("programex " + chInfo.channelId + " "
						+ currDate);
				if (spBlob == null) {
					mEvtlist.add(new ArrayList<DataContainer.EvtInfo>());
					Log.e(TAG, "spString==null, i=" + i + "chInfo.channelId=" + chInfo.channelId);
					continue;
				}

				// evtCount is never reset per channel, so the log after each channel shows a
				// running total.
				ArrayList<EvtInfo> evtList = new ArrayList<EvtInfo>();
				int numberRows = spBlob.getNumberRows();

				Log.i(TAG, "[" + chInfo.channelName + "] event count is " + numberRows);

				for (int row = 0; row < numberRows; row++) {
					if (mStopTask) {
						break;
					}

					String startTime = spBlob.getItem(row, 2);
					String endTime = spBlob.getItem(row, 3);
					mDataContainer.stringToDate(startTime);
					mDataContainer.stringToDate(endTime);

					String evtName = spBlob.getItem(row, 0);
					String evtDescription = spBlob.getItem(row, 1);

					EvtInfo evtInfo = new EvtInfo();

					evtInfo.evtChanId = chInfo.channelId;
					evtInfo.evtName = evtName;
					evtInfo.evtDesc = evtDescription;
					evtInfo.evtStartTime = startTime;
					evtInfo.evtEndTime = endTime;

					evtList.add(evtInfo);
					evtCount++;

				}
				Log.i(TAG, "curevt: " + evtCount);
				mEvtlist.add(evtList);
			}
		}

	}

}
