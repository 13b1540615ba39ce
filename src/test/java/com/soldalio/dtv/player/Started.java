package com.soldalio.dtv.player;

import android.app.Dialog;

import com.soldalio.stubs.Phone;

import java.security.Permission;

import org.robolectric.shadows.ShadowDialog;

/** The start-up and exit tests' ways through the start, and the end of the app's process. */
final class Started {
	private Started() {
	}

	/** A user's action on the phone. */
	interface Action {
		void run() throws Exception;
	}

	/** Where the app ends its process (System.exit), which would end the tests' too. */
	static final class ProcessEnded extends SecurityException {
	}

	/** Starts the app afresh and goes past the splash, the permissions, the stick, the licence and the subscription. */
	static Phone start(Phone phone) throws Exception {
		phone.start();
		phone.waitMs(6000);
		phone.grant();
		phone.grant();
		pastLicence(phone);
		phone.click("Skip");
		return phone;
	}

	/** The engine refuses the licence when a tuner opens: test code closes its dialog's window (not its OK). */
	static void pastLicence(Phone phone) throws Exception {
		// The tuner opens on the app's own thread, in real time.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			phone.waitMs(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				d.dismiss();
				phone.waitMs(500);
				return;
			}
		}
		throw new AssertionError("no licence refusal:\n" + phone.show());
	}

	/** Runs the action; true when the app ended its process in it. */
	static boolean endsTheApp(Action action) throws Exception {
		final Thread tests = Thread.currentThread();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == tests)
					throw new ProcessEnded();
			}
		});
		try {
			action.run();
			return false;
		} catch (ProcessEnded e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
