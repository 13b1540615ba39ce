package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives remote-control commands over the network: it listens on CMD_PORT, and each line a
 * client sends names a key, as "KEYCODE_DPAD_UP", "DPAD_UP" or the key code ("19"). The key is
 * pressed and released in the activity given, on its UI thread. Unknown lines are logged and
 * skipped. One client at a time.
 */
public class CmdRecThread extends Thread {
	private static final String TAG = "CmdRecThread";
	private static final int CMD_PORT = 8899;

	private final Context mContext;

	public CmdRecThread(Context context) {
		super("CmdRecThread");
		mContext = context;
	}

	public void startThread() {
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		ServerSocket server = null;
		try {
			server = new ServerSocket(CMD_PORT);
			Log.i(TAG, "listening on port " + CMD_PORT);
			while (!isInterrupted()) {
				Socket client = server.accept();
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						pressKey(line.trim());
					}
				} finally {
					client.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "command receiver stopped: " + e);
		} finally {
			if (server != null) {
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void pressKey(String cmd) {
		String name = cmd.startsWith("KEYCODE_") ? cmd : "KEYCODE_" + cmd;
		int keyCode = KeyEvent.keyCodeFromString(name);
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			keyCode = KeyEvent.keyCodeFromString(cmd);
		}
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN || !(mContext instanceof Activity)) {
			Log.w(TAG, "command skipped: " + cmd);
			return;
		}

		final Activity activity = (Activity) mContext;
		final int code = keyCode;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
		});
	}
}
