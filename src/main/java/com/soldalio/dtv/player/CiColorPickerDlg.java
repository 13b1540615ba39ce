package com.soldalio.dtv.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dialog around the colour wheel. The colour last touched on the wheel (the given one until
 * then) goes to OnSelectedColorChangedListener with the view the dialog was opened for, when the
 * user confirms. Cancel hands nothing back.
 */
public class CiColorPickerDlg extends AlertDialog {
	private final OnSelectedColorChangedListener mListener;
	private final View mSource;
	private int mSelectedColor;

	public interface OnSelectedColorChangedListener {
		void colorChanged(View view, int color);
	}

	public CiColorPickerDlg(Context context, OnSelectedColorChangedListener listener,
			int initialColor, View source) {
		super(context);
		mListener = listener;
		mSource = source;
		mSelectedColor = initialColor;

		CiColorPickerView picker = new CiColorPickerView(context,
				new CiColorPickerView.OnColorChangedListener() {
					@Override
					public void colorChanging(int color) {
						mSelectedColor = color;
					}
				}, initialColor);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setView(frame);

		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.colorChanged(mSource, mSelectedColor);
						}
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}
}
