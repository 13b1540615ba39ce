/*
 * A vertical ScrollView that reports each scroll change to one optional listener, so another view
 * can mirror its offsets. The callback runs after the superclass has processed the scroll. It
 * receives the new horizontal and vertical offsets, then the old ones.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义 ScrollView
 */

public class SyncScrollView extends ScrollView {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SyncScrollView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SyncScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ScrollView滑动的监听接口
	 * 
	 */
	public interface SVScrollChangedListener {
		void ScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is kept; a later setScrollChangedListener call replaces it, and null stops
	 * the callbacks.
	 */
	private SVScrollChangedListener mScrollChangedListener = null;

	public void setScrollChangedListener(SVScrollChangedListener scrollChangedListener) {
		mScrollChangedListener = scrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Without a listener the view behaves exactly like a plain ScrollView.
		if (mScrollChangedListener != null) {
			mScrollChangedListener.ScrollChanged(l, t, oldl, oldt);
		}
	}
	
}
