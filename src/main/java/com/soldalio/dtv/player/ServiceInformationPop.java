/*
 * Shows a centered, focusable popup with a service's name, the times and descriptions of its
 * current and next events, and a set of signal and stream parameters. The constructor inflates the
 * layout once and caches the five event-related text views. The parameter views are instead looked
 * up by enum on each update. Callers fill the popup through updateServiceName,
 * updateCurrentEventInfo, updateNextEventInfo and updateInfomation, and clearAllInfo resets it.
 * show, dismiss and isShowing drive the underlying PopupWindow.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ServiceInformationPop {

	/**
	 * All three strings default to empty, and the update methods treat an empty strStartTime as
	 * "no event".
	 */
	static class EventInfo {
		String strStartTime = "";
		String strEndTime = "";
		String strEvent = "";
	}

	/**
	 * Keys that getTextViewByType maps to the popup's parameter views.
	 */
	public static enum INFO_TYPE {
		ROTATION, FEC, CONSTELLATION, CODE_RATE, GUARD_INTERVAL, MPLP, SPLP, FFT, PP, QUALITY, CH_NO, PROGRAM_NO, 
		BAND, FREQUENCY, VPID, APID, ENCRYPT
	};

	private Context mContext;

	private PopupWindow mPopupWindow;

	private View mView = null;

	TextView mServiceName =null;
	TextView mCurrentEventTime =null;
	TextView mCurrentEventDescription =null;
	TextView mNextEventTime =null;
	TextView mNextEventDescription =null;

	/**
	 * The context must be an Activity because the popup width comes from its window manager's
	 * default display; any other Context throws ClassCastException.
	 */
	public ServiceInformationPop(Context context) {

		mContext = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = inflater.inflate(R.layout.service_info, null);

		// The popup takes three quarters of the display width, for example 1920 - 1920/4 = 1440
		// pixels, and wraps its content vertically. The final true makes it focusable.
		mPopupWindow = new PopupWindow(mView, width - width / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mServiceName = (TextView) mView.findViewById(R.id.service_name);
		mCurrentEventTime = (TextView) mView
				.findViewById(R.id.current_event_time);
		mCurrentEventDescription = (TextView) mView
				.findViewById(R.id.current_event_description);
		mNextEventTime = (TextView) mView.findViewById(R.id.next_event_time);
		mNextEventDescription = (TextView) mView
				.findViewById(R.id.next_event_description);
	}

	/**
	 * Returns the token after the first space, so "<day> 20:30" yields "20:30". A string with no
	 * space throws ArrayIndexOutOfBoundsException, so both event times must contain one.
	 */
	private String getTime(String dateTime) {
		return dateTime.split(" ")[1];
	}


	public void setOnItemListener(AdapterView.OnItemClickListener l) {
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void setAnimation() {
		mPopupWindow.setAnimationStyle(R.style.anim2);
	}

	/**
	 * A second call while the popup is showing does nothing. The padding adjustment runs only
	 * after showAtLocation, on the window that is now on screen.
	 */
	public void show() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
			DataContainer.adjustPopupWindowPadding(mContext,mPopupWindow);
		}
	}


	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void updateServiceName(String strServiceName) {
		if (null == strServiceName)
			return;

		if (mServiceName != null) {
			mServiceName.setText(strServiceName);
		}
	}

	public void updateCurrentEventInfo(EventInfo eventInfo) {

		if (null == eventInfo)
			return;
		// An empty start time clears only the description; the time view keeps whatever it showed
		// before.
		if (eventInfo.strStartTime.equals("")) {
			mCurrentEventDescription.setText("");
			return;
		}

		if (mCurrentEventTime != null) {
			mCurrentEventTime.setText(getTime(eventInfo.strStartTime) + " - " + getTime(eventInfo.strEndTime));
		}

		if (mCurrentEventDescription != null) {
			// If the layout uses marquee ellipsizing, the view must be selected for long text to
			// scroll.
			mCurrentEventDescription.setSelected(true);
			mCurrentEventDescription.setText(eventInfo.strEvent);
		}
	}

	public void updateNextEventInfo(EventInfo eventInfo) {
		if (null == eventInfo)
			return;

		// Same rules as the current event, applied to the next-event views.
		if (eventInfo.strStartTime.equals("")) {
			mNextEventDescription.setText("");
			return;
		}

		if (mNextEventTime != null) {
			mNextEventTime.setText(getTime(eventInfo.strStartTime) + " - " + getTime(eventInfo.strEndTime));
		}

		if (mNextEventDescription != null) {
			mNextEventDescription.setSelected(true);
			mNextEventDescription.setText(eventInfo.strEvent);
		}
	}

	/**
	 * Looks the view up on every call rather than caching it. SPLP has no case, so it returns
	 * null, as does any id missing from the layout.
	 */
	public TextView getTextViewByType(INFO_TYPE type) {
		TextView textView = null;
		
		switch(type) {
		case ROTATION:
			textView = (TextView) mView.findViewById(R.id.text_rotation);
			break;
		case FEC:
			textView = (TextView) mView.findViewById(R.id.text_fec);
			break;
		case CONSTELLATION:
			textView = (TextView) mView.findViewById(R.id.text_constellation);
			break;
		case CODE_RATE:
			textView = (TextView) mView.findViewById(R.id.text_code_rate);
			break;
		case GUARD_INTERVAL:
			textView = (TextView) mView.findViewById(R.id.text_guard_interval);
			break;
		case MPLP:
			textView = (TextView) mView.findViewById(R.id.text_mplp);
			break;
		case ENCRYPT:
			textView = (TextView) mView.findViewById(R.id.text_service_info_encrypt);
			break;
		case FFT:
			textView = (TextView) mView.findViewById(R.id.text_fft);
			break;
		case PP:
			textView = (TextView) mView.findViewById(R.id.text_pilot_pp);
			break;
		case CH_NO:
			textView = (TextView) mView.findViewById(R.id.text_channel_no);
			break;
		case PROGRAM_NO:
			textView = (TextView) mView.findViewById(R.id.text_program_no);
			break;
		case BAND:
			textView = (TextView) mView.findViewById(R.id.text_band);
			break;
		case FREQUENCY:
			textView = (TextView) mView.findViewById(R.id.text_freq);
			break;
		case VPID:
			textView = (TextView) mView.findViewById(R.id.text_vpid);
			break;
		case APID:
			textView = (TextView) mView.findViewById(R.id.text_apid);
			break;
		case QUALITY:
			textView = (TextView) mView.findViewById(R.id.text_quality);
			break;
		default:
		break;
		}
		return textView;
	}
	
	/**
	 * A null value, or a type with no view, leaves the display unchanged, so null cannot be used
	 * to blank a field.
	 */
	public void updateInfomation(INFO_TYPE type, String value) {
		if(value == null) {
			return ;
		}
		
		TextView textView = getTextViewByType(type);
		if(textView != null) {
			textView.setText(value);
		}
	}
	
	/**
	 * Blanks the service name and both events, then sets the not-available string on ten parameter
	 * views. The channel, program, band, frequency and PID views keep their last values.
	 */
	public void clearAllInfo() {
		mServiceName.setText("");
		mCurrentEventTime.setText("");
		mCurrentEventDescription.setText("");
		mNextEventTime.setText("");
		mNextEventDescription.setText("");
		String textNA = DataContainer.getResString(mContext, R.string.str_not_available);
			
		updateInfomation(INFO_TYPE.ROTATION, textNA);
		updateInfomation(INFO_TYPE.FEC, textNA);
		updateInfomation(INFO_TYPE.CONSTELLATION, textNA);
		updateInfomation(INFO_TYPE.CODE_RATE, textNA);
		updateInfomation(INFO_TYPE.GUARD_INTERVAL, textNA);
		updateInfomation(INFO_TYPE.MPLP, textNA);
		updateInfomation(INFO_TYPE.ENCRYPT, textNA);
		updateInfomation(INFO_TYPE.FFT, textNA);
		updateInfomation(INFO_TYPE.PP, textNA);
		updateInfomation(INFO_TYPE.QUALITY, textNA);
	}


}
