/*
 * One flag gates every paging path: while it is false, touch and key events are refused before
 * ViewPager sees them, so swipes and arrow keys leave the page as it is.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe or arrow key can be turned off; setCurrentItem still
 * changes the page.
 */
public class CustomViewPager extends ViewPager {
	/**
	 * True at start, so the pager acts as a plain ViewPager until setPagingEnabled(false).
	 */
	private boolean mPagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, super is never called, so the pager never intercepts and children keep
		// the touch.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// When disabled, false reports the key as unhandled and no page turn happens.
		return mPagingEnabled && super.executeKeyEvent(event);
	}
}
