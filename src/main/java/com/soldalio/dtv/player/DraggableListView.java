package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are moved by touch. A long press on a row picks it up (LongClickListener
 * gets its position); it then follows the finger. Let go over another row and DropListener gets
 * (from, to), to being the position under the finger, which is where the row belongs once it
 * has been taken out of the list. Let go after dragging it sideways by more than half the list's
 * width and RemoveListener gets its position instead. The list itself changes nothing: the
 * listeners reorder the data.
 */
public class DraggableListView extends ListView {
	private DropListener mDropListener = null;
	private RemoveListener mRemoveListener = null;
	private LongClickListener mLongClickListener = null;

	private final Handler mHandler = new Handler();
	private final int mTouchSlop;
	private final Paint mDragPaint = new Paint();

	private boolean mDragging = false;
	private int mDownX;
	private int mDownY;
	private long mDownTime;
	private int mSrcPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;
	private int mDragX;
	private int mDragY;
	private int mDragOffsetY;
	private Bitmap mDragBitmap = null;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DraggableListView(Context context) {
		this(context, null);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setLongClickListener(LongClickListener l) {
		mLongClickListener = l;
	}

	/**
	 * Sees every event while a row (not the list) handles the touch, and takes the touch over
	 * once a drag has started.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragging) {
			onDragEvent(ev);
			return true;
		}
		watchLongPress(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragging) {
			onDragEvent(ev);
			return true;
		}
		watchLongPress(ev);
		return super.onTouchEvent(ev);
	}

	private void watchLongPress(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mLongPress);
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDownTime = ev.getDownTime();
			mSrcPos = pointToPosition(mDownX, mDownY);
			if (mSrcPos != INVALID_POSITION) {
				mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// the finger moved away first: it is a scroll, not a long press
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop
					|| Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mHandler.removeCallbacks(mLongPress);
			}
			break;
		default:
			mHandler.removeCallbacks(mLongPress);
			break;
		}
	}

	private void startDrag() {
		View item = getChildAt(mSrcPos - getFirstVisiblePosition());
		if (item == null) {
			return;
		}

		// the list's own press and scroll handling of this touch ends here
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(mDownTime, now, MotionEvent.ACTION_CANCEL,
				mDownX, mDownY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();

		mDragging = true;
		mDragPos = mSrcPos;
		mDragX = mDownX;
		mDragY = mDownY;
		mDragOffsetY = mDownY - item.getTop();
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(),
					Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		if (mLongClickListener != null) {
			mLongClickListener.longClick(mSrcPos);
		}
		invalidate();
	}

	private void onDragEvent(MotionEvent ev) {
		mDragX = (int) ev.getX();
		mDragY = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE: {
			int pos = positionAt(mDragY);
			if (pos != INVALID_POSITION) {
				mDragPos = pos;
			}
			// near the top or the bottom edge the list scrolls, faster closer to the edge
			int edge = getHeight() / 6;
			if (mDragY < edge) {
				scrollListBy((mDragY - edge) / 4 - 1);
			} else if (mDragY > getHeight() - edge) {
				scrollListBy((mDragY - getHeight() + edge) / 4 + 1);
			}
			invalidate();
		}
			break;
		case MotionEvent.ACTION_UP: {
			int from = mSrcPos;
			int to = positionAt(mDragY);
			if (to == INVALID_POSITION) {
				to = mDragPos;
			}
			boolean remove = Math.abs(mDragX - mDownX) > getWidth() / 2;
			stopDrag();
			if (remove) {
				if (mRemoveListener != null) {
					mRemoveListener.remove(from);
				}
			} else if (to != from && to != INVALID_POSITION && mDropListener != null) {
				mDropListener.drop(from, to);
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
	}

	/**
	 * The row under y; above the first shown row it is that row, below the last, the last.
	 * Between rows (on a divider) it is INVALID_POSITION.
	 */
	private int positionAt(int y) {
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos != INVALID_POSITION || getChildCount() == 0) {
			return pos;
		}
		if (y < getChildAt(0).getTop()) {
			return getFirstVisiblePosition();
		}
		if (y >= getChildAt(getChildCount() - 1).getBottom()) {
			return getLastVisiblePosition();
		}
		return INVALID_POSITION;
	}

	private void stopDrag() {
		mDragging = false;
		mSrcPos = INVALID_POSITION;
		mDragPos = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX - mDownX, mDragY - mDragOffsetY, mDragPaint);
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface LongClickListener {
		void longClick(int position);
	}
}
