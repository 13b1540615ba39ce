package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A small red dot drawn over a corner of a target view, to tell that something new is there.
 * It lies in the overlay of the target's parent, so the layout around the target is left as it
 * is, and it follows the target when that is laid out again. Positions: 1 top left, 2 top right,
 * 3 bottom left, 4 bottom right.
 */
public class BadgeView extends View {
	private final View mTarget;
	private final int mSize;
	private int mPosition = 2;
	private boolean mShown = false;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		mSize = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);

		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		setBackground(dot);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		if (mShown) {
			place();
		}
	}

	public void show() {
		ViewParent parent = mTarget.getParent();
		if (mShown || !(parent instanceof ViewGroup)) {
			return;
		}
		((ViewGroup) parent).getOverlay().add(this);
		mTarget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				place();
			}
		});
		mShown = true;
		place();
	}

	private void place() {
		boolean left = mPosition == 1 || mPosition == 3;
		boolean bottom = mPosition == 3 || mPosition == 4;
		int x = left ? mTarget.getLeft() : mTarget.getRight() - mSize;
		int y = bottom ? mTarget.getBottom() - mSize : mTarget.getTop();
		int spec = View.MeasureSpec.makeMeasureSpec(mSize, View.MeasureSpec.EXACTLY);
		measure(spec, spec);
		layout(x, y, x + mSize, y + mSize);
	}
}
