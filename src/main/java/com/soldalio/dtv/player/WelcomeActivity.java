/*
 * Shows a full-screen welcome page whose text is filled in with the application name, and offers
 * two buttons. One button closes the page and the other opens ScanPrepareActivity. The page closes
 * itself at creation when isMemoryLost() reports true, and on every resume while the application's
 * localMode() is true. A first press of Back sends the BROADACTION_EXIT broadcast instead of the
 * default Back handling.
 */
package com.soldalio.dtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeActivity extends CiBaseActivity {

	private static final String TAG = "WelocmeActivity";

	private Button mDoneBtn;
	private Button mNextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after finish() keeps the layout and listeners from being set up for an
		// activity that is already closing.
		if (isMemoryLost()) {
			Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.welcome);

		initUI();
		
		Log.i(TAG, "+++++++++++++++++++++++++onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (((SysApplication) getApplication()).localMode()) {
			finish();
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Super is not called here, so this override does nothing but log.
		Log.d(TAG, "=========================onUserLeaveHint!");
	}

	private void initUI() {
		mDoneBtn = (Button) findViewById(R.id.done_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		if (mDoneBtn != null)
			mDoneBtn.setOnClickListener(doneBtnListener);

		if (mNextBtn != null) {
			mNextBtn.setOnClickListener(nextBtnListener);
			// Giving the next button focus lets a key press start scanning without any navigation
			// first.
			mNextBtn.requestFocus();
		}
		
		final String app_name = getString(R.string.app_name);
		// The "app_name" tag in the welcome string is replaced by the application's name.
		String welcome_str = ComUtility.TagFormat.from(getString(R.string.str_welcome)).with("app_name", app_name).format();
		TextView welcome_info = (TextView) findViewById(R.id.welcome_info);
		welcome_info.setText(welcome_str);
	}

	public View.OnClickListener doneBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public View.OnClickListener nextBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent();
			// This flag stops onUserLeaveHint from firing on this activity when the scan screen
			// comes to the front.
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.setClass(WelcomeActivity.this, ScanPrepareActivity.class);
			startActivity(it);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero means a held Back key sends only one broadcast. Returning true
		// consumes the key, so this activity is not finished by the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			sendBroadcast(new Intent(BROADACTION_EXIT));
			return true;
        } else {
    		return super.onKeyDown(keyCode, event);
        }
	}
}
