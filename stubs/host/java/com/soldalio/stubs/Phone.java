/*
 * Stands in for the phone the app runs on: its screen, touch and system, no more. It starts the app
 * as a phone does after an install (fresh app state, the normal permissions granted, the on-air
 * file on its storage, the USB stick plugged in, the customer config override in the app's library
 * folder) and launches it through the launcher intent; then it takes a user's actions. What the
 * app starts really starts: activities are created, stacked, paused, stopped, given their results
 * and destroyed as the system would, the system's permission and USB dialogs come up over them, a
 * shown SurfaceView gets its surface, and show() prints what the screen shows.
 */
package com.soldalio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

public class Phone {
	/** Android's runtime permissions an app may declare; the phone grants the others at install. */
	private static final Set<String> RUNTIME = new HashSet<String>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS));
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
	/** Real time between two touches: a person taps at most about twice a second. */
	private static final long TOUCH_GAP_MS = 600;
	/** Looper time a finger stays on the glass for a tap. */
	private static final long TAP_MS = 50;
	/** Looper time by which the framework has answered a tap (a list's item click comes ~150 ms later). */
	private static final long AFTER_TAP_MS = 300;
	/** Looper time the display's frames may take while the app settles (each a frame's time on). */
	private static final long SETTLE_FRAMES_MS = 1000;
	/** Looper time a toast stays on the screen (Toast.LENGTH_LONG). */
	private static final long TOAST_MS = 3500;
	/** The previous phone's server, stopped when a new phone starts. */
	private static VerificationServer lastServer;

	private enum State { NEW, RESUMED, PAUSED, STOPPED }

	/** A screen of the task: an activity of the app, or the system's (permission or USB dialog, other apps). */
	private static final class Entry {
		Intent intent;
		int requestCode = -1;
		Activity caller;
		ActivityController<? extends Activity> controller;
		Activity activity;
		State state = State.NEW;
		/** The system's or another app's screen. */
		boolean system;
		/** A system dialog: the screen below stays visible (paused). */
		boolean dialog;
		boolean usb;
		final List<Object[]> results = new ArrayList<Object[]>();
		final List<Intent> newIntents = new ArrayList<Intent>();
	}

	private File airFile;
	private String airText;
	private String config;
	private boolean stick = true;
	private String[] published;

	private Application app;
	private VerificationServer server;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Object[]> starts = new ArrayList<Object[]>();
	private final Map<Intent, Integer> requestCodes = new IdentityHashMap<Intent, Integer>();
	private final List<Object[]> toasts = new ArrayList<Object[]>();
	private int toastsSeen;
	private final Map<Thread, Long> awaited = new java.util.HashMap<Thread, Long>();
	private long lastTouch;
	/** The screen is off: the app's screens are stopped and take no touches or keys. */
	private boolean screenOff;
	/** The window that has the input focus. */
	private View focused;
	/** What the display draws windows into. */
	private Bitmap screen;

	/** Puts this on-air file on the air and on the phone's storage (default: the stand-in's default one). */
	public Phone air(File file) {
		airFile = file;
		return this;
	}

	/** Puts this on-air text on the air and on the phone's storage, as air.onair. */
	public Phone airText(String text) {
		airText = text;
		return this;
	}

	/** Customer config lines (cicfg) put where CustomerConfig looks for an override. */
	public Phone config(String cicfg) {
		config = cicfg;
		return this;
	}

	/** The version server offers this version, with its download address, from the start. */
	public Phone published(String version, String url) {
		published = new String[] { version, url };
		return this;
	}

	/** Starts with no USB stick plugged in. */
	public Phone withoutStick() {
		stick = false;
		return this;
	}

	/** Installs the app afresh, starts it and launches it from the launcher. */
	public Phone start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		install();
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
				synchronized (starts) {
					starts.add(new Object[] { who, intent });
				}
				return null;
			}
		});
		toastsSeen = ShadowToast.shownToastCount();
		if (stick)
			UsbTuner.plug(app, false);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		if (found.isEmpty())
			throw new IllegalStateException("the app has no launcher activity");
		launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		push(launcher, -1, null);
		settle();
		return this;
	}

	/** The phone's part before the app's process starts: its files, storage, servers and fresh state. */
	private void install() throws Exception {
		// Fresh app state: what a previous run left in static fields of this process.
		set(cls("com.soldalio.dtv.player.DataContainer"), "mInstance", null);
		set(cls("com.soldalio.dtv.player.DataContainer"), "mRecordDB", null);
		set(cls("com.soldalio.dtv.player.DataContainer"), "mHasOpenSDKDevices", false);
		set(cls("com.soldalio.dtv.player.DataContainer"), "mThumbnailTimeout", false);
		set(cls("com.soldalio.dtv.player.CiplContainer"), "mCiplContainer", null);
		set(cls("com.soldalio.dtv.player.CiplContainer"), "mTunerType", -1);
		set(cls("com.soldalio.dtv.player.CiplContainer"), "g_IsTunerCloseByInternal", false);
		set(cls("com.soldalio.dtv.player.CiplContainer"), "mDefSessionStr", "sessionA");
		set(cls("com.soldalio.dtv.player.FavoriteDatabase"), "mInstance", null);
		set(cls("com.soldalio.dtv.player.ParentalSetting"), "instance", null);
		set(cls("com.soldalio.dtv.player.TunerInitialActivity"), "bActive", false);
		set(cls("com.soldalio.dtv.player.CiBaseActivity"), "mEnterBackground", false);
		set(cls("com.soldalio.dtv.player.CiBaseActivity"), "mMemoryLost", false);
		set(cls("com.soldalio.ciiabutil.CiIABFunc2"), "mIABInstance", null);
		Class<?> bridge = cls("com.soldalio.usbtuner.Bridge");
		java.lang.reflect.Constructor<?> newBridge = bridge.getDeclaredConstructor();
		newBridge.setAccessible(true);
		set(bridge, "m_Instance", newBridge.newInstance());
		set(bridge, "m_TunerType", -1);
		set(UsbTuner.class, "asked", null);
		set(UsbTuner.class, "device", null);
		defaults(cls("com.soldalio.dtv.player.CustomerConfig"));

		// The air, and the same file on the phone's storage for the file tuner.
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sandbox = app.getExternalFilesDir(null);
		for (File f : new File[] { storage, sandbox, app.getFilesDir() })
			if (f != null)
				ShadowStatFs.registerStats(f, 4 << 20, 2 << 20, 2 << 20);
		byte[] onAir;
		String name;
		if (airFile != null) {
			onAir = Files.readAllBytes(airFile.toPath());
			name = airFile.getName();
		} else if (airText != null) {
			onAir = airText.getBytes(StandardCharsets.UTF_8);
			name = "air.onair";
		} else {
			InputStream in = Phone.class.getResourceAsStream("/default.onair");
			onAir = readAll(in);
			name = "default.onair";
		}
		write(new File(storage, name), onAir);
		Engine.setAir(airFile == null && airText == null ? null
				: OnAir.parse(new StringReader(new String(onAir, StandardCharsets.UTF_8))));

		server = VerificationServer.start(new File(app.getCacheDir().getParentFile(), "verification-server"));
		if (lastServer != null)
			lastServer.stop();
		lastServer = server;
		if (published != null)
			server.publish(published[0], published[1]);

		// The app's native library folder, as an install makes it; a cicfg there overrides the config.
		// The app reads it only as its process starts, so it goes again after that: the folder
		// lies beside the build's app file, where no other run must find it.
		File lib = new File(new File(app.getPackageCodePath()).getParentFile(), "lib");
		File cicfg = new File(lib, "arm64/cicfg");
		cicfg.getParentFile().mkdirs();
		if (config != null)
			write(cicfg, config.getBytes(StandardCharsets.UTF_8));

		// What a phone grants at install: the normal permissions the manifest asks for.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		for (String p : info.requestedPermissions == null ? new String[0] : info.requestedPermissions)
			if (!RUNTIME.contains(p))
				shadowOf(app).grantPermissions(p);

		// The app's process starts now that the phone is ready: its Application's onCreate.
		try {
			app.unregisterReceiver((android.content.BroadcastReceiver) get(app, "mUsbMsgReceiver"));
		} catch (IllegalArgumentException notRegistered) {
		}
		((List<?>) get(app, "mStack")).clear();
		set(app, "m_LocalMode", false);
		try {
			app.onCreate();
		} finally {
			cicfg.delete();
			cicfg.getParentFile().delete();
			lib.delete();
		}
	}

	/**
	 * Ends the app's process, for what runs after it in this one: the customer config override is
	 * taken away and what the app read of the config goes back to the code's defaults.
	 */
	public void end() throws Exception {
		new File(new File(app.getPackageCodePath()).getParentFile(), "lib/arm64/cicfg").delete();
		defaults(cls("com.soldalio.dtv.player.CustomerConfig"));
		// The engine's event threads, which poll every millisecond, end with the process.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals("com.soldalio.cipl.Cipl$NotifyThread")) {
				java.lang.reflect.Method exit = t.getClass().getDeclaredMethod("exit");
				exit.setAccessible(true);
				exit.invoke(t);
			}
	}

	/** The verification servers' stand-in this phone talks to. */
	public VerificationServer server() {
		return server;
	}

	/** The activity of the app on top (under a system dialog, if one shows), or null. */
	public Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).activity != null)
				return stack.get(i).activity;
		return null;
	}

	// ---- the user's actions ----

	/** Runs one line of the driver's command language and gives what the screen shows after it. */
	public String run(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1].trim() : "";
		switch (w[0]) {
		case "show":
			break;
		case "click":
			click(arg);
			break;
		case "type": {
			String[] a = arg.split("\\s+", 2);
			type(a[0], a.length > 1 ? a[1] : "");
			break;
		}
		case "longclick":
			longClick(arg);
			break;
		case "drag": {
			String[] a = arg.split("\\s+>\\s+", 2);
			if (a.length < 2)
				throw new IllegalArgumentException("drag <text or view id name> > <text or view id name>");
			drag(a[0], a[1]);
			break;
		}
		case "swipe":
			swipe(arg);
			break;
		case "screen":
			screen(arg);
			break;
		case "call":
			call(arg);
			break;
		case "key":
			key(arg);
			break;
		case "wait":
			waitMs(Long.parseLong(arg));
			break;
		case "shot":
			shot(new File(arg));
			break;
		case "plug":
			plug();
			break;
		case "unplug":
			unplug();
			break;
		case "grant":
			grant();
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + w[0]
					+ " (show, click, longclick, drag, swipe, type, key, wait, shot, plug, unplug, grant, screen, call)");
		}
		return show();
	}

	/** Taps the view shown with this text or this id name on the top window, as a finger does. */
	public void click(String target) throws Exception {
		View root = topWindow();
		View v = find(root, target, false);
		if (v == null && link(root, target) != null) {
			// A link's words in a text: the tap goes to the link, as the text's LinkMovementMethod does.
			touch();
			link(root, target).onClick(linkText);
			settle();
			return;
		}
		if (v == null)
			throw new IllegalStateException("nothing shows \"" + target + "\" on the top window");
		Rect r = new Rect();
		if ((!v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < v.getHeight()) && scrolled(v)) {
			// Out of sight in a page that scrolls: the finger first moves the page until it shows.
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
			settle();
		}
		if (!v.getGlobalVisibleRect(r))
			throw new IllegalStateException("\"" + target + "\" is not on the screen");
		touch();
		long down = SystemClock.uptimeMillis();
		input(root, touchEvent(down, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TAP_MS));
		input(root, touchEvent(down, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY()));
		// The framework answers a tap a moment later (a list's item click, a button's pressed state).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AFTER_TAP_MS));
		settle();
	}

	/** Holds a finger on the view shown with this text or this id name (a long press). */
	public void longClick(String target) throws Exception {
		View v = find(topWindow(), target, false);
		if (v == null)
			throw new IllegalStateException("nothing shows \"" + target + "\" on the top window");
		touch();
		v.performLongClick();
		settle();
	}

	private static MotionEvent touchEvent(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		return e;
	}

	/** Hands an input event to the window as the system does (through its view root). */
	private static void input(View root, InputEvent e) {
		if (root.getViewRootImpl() != null)
			root.getViewRootImpl().dispatchInputEvent(e);
		else if (e instanceof KeyEvent)
			root.dispatchKeyEvent((KeyEvent) e);
		else
			root.dispatchTouchEvent((MotionEvent) e);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the view shown with one text until it lifts, drags it onto the one shown with another and lets go. */
	public void drag(String from, String onto) throws Exception {
		View root = topWindow();
		int[][] at = new int[2][2];
		for (int i = 0; i < 2; i++) {
			View v = find(root, i == 0 ? from : onto, false);
			if (v == null)
				throw new IllegalStateException("nothing shows \"" + (i == 0 ? from : onto) + "\" on the top window");
			v.getLocationInWindow(at[i]);
			at[i][0] += v.getWidth() / 2;
			at[i][1] += v.getHeight() / 2;
		}
		touch();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0][0], at[0][1], 0));
		waitMs(ViewConfiguration.getLongPressTimeout() + 100);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[1][0], at[1][1], 0));
		settle();
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[1][0], at[1][1], 0));
		settle();
	}

	/** Moves a finger across the middle of the top window, to the left or to the right. */
	public void swipe(String direction) throws Exception {
		if (!direction.equals("left") && !direction.equals("right"))
			throw new IllegalArgumentException("swipe left or swipe right");
		View root = topWindow();
		float y = root.getHeight() / 2f, from = root.getWidth() * (direction.equals("left") ? 0.8f : 0.2f);
		float to = root.getWidth() - from;
		touch();
		long down = SystemClock.uptimeMillis();
		float[] xs = { from, (from + to) / 2, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			input(root, touchEvent(down, actions[i], xs[i], y));
		}
		settle();
	}

	/** The power button: the screen goes off (the app's screen stops) or comes on again (it starts again). */
	public void screen(String onOrOff) throws Exception {
		if (!onOrOff.equals("on") && !onOrOff.equals("off"))
			throw new IllegalArgumentException("screen on or screen off");
		screenOff = onOrOff.equals("off");
		if (screenOff)
			for (Entry e : stack)
				if (e.controller != null && e.state != State.NEW && e.state != State.STOPPED)
					stop(e);
		app.sendBroadcast(new Intent(screenOff ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
		settle();
	}

	/** A call to the phone: it rings, or it ends (or is turned down). */
	public void call(String ringOrEnd) throws Exception {
		if (!ringOrEnd.equals("ring") && !ringOrEnd.equals("end"))
			throw new IllegalArgumentException("call ring or call end");
		boolean ring = ringOrEnd.equals("ring");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(ring ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				ring ? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_IDLE));
		settle();
	}

	/** Types text into the field with this id name (its text is replaced). */
	public void type(String idName, String text) throws Exception {
		View v = find(topWindow(), idName, true);
		if (!(v instanceof EditText))
			throw new IllegalStateException("no field " + idName + " on the top window");
		touch();
		v.requestFocus();
		((EditText) v).setText(text);
		((EditText) v).setSelection(((EditText) v).length());
		settle();
	}

	/** Presses a key: BACK, DPAD_UP, DPAD_CENTER, ENTER, MENU, a digit, or any other KEYCODE_ name. */
	public void key(String name) throws Exception {
		String n = name.trim().toUpperCase();
		int code = KeyEvent.keyCodeFromString(n.startsWith("KEYCODE_") ? n : "KEYCODE_" + n);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("no key " + name);
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && top.system) {
			// A system screen: Back closes it, refusing what it asked.
			if (code == KeyEvent.KEYCODE_BACK)
				answerSystem(top, false);
			settle();
			return;
		}
		View root = topWindow();
		touch();
		long now = SystemClock.uptimeMillis();
		input(root, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		input(root, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		settle();
	}

	/** Lets time pass on the phone (the looper's clock), the app running meanwhile. */
	public void waitMs(long ms) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long left = ms; left > 0; left -= 100) {
			looper.idleFor(Duration.ofMillis(Math.min(100, left)));
			step();
			Thread.sleep(2);
		}
		settle();
	}

	/** Plugs the USB stick in; the app has not been allowed to use it yet. */
	public void plug() throws Exception {
		UsbTuner.plug(app, false);
		settle();
	}

	/** Pulls the USB stick out; a USB dialog about it goes away unanswered. */
	public void unplug() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).usb)
				answerSystem(stack.get(i), false);
		UsbTuner.unplug(app);
		settle();
	}

	/** Allows what the system dialog on top asks for (runtime permissions, or the USB stick). */
	public void grant() throws Exception {
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top == null || !top.dialog)
			throw new IllegalStateException("no system dialog asks for anything");
		answerSystem(top, true);
		settle();
	}

	private void answerSystem(Entry e, boolean allowed) throws Exception {
		expectAnswerTakenUp();
		if (e.usb) {
			stack.remove(e);
			UsbTuner.answerPermission(app, allowed);
		} else if (REQUEST_PERMISSIONS.equals(e.intent.getAction())) {
			String[] names = e.intent.getStringArrayExtra(NAMES);
			int[] results = new int[names.length];
			Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (allowed)
				shadowOf(app).grantPermissions(names);
			close(e, allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
		} else {
			close(e, Activity.RESULT_CANCELED, null);
		}
	}

	/** Draws the screen (the top window, and a dialog or popup over it) into a PNG file. */
	public void shot(File png) throws Exception {
		Activity a = top();
		if (a == null)
			throw new IllegalStateException("the app shows nothing");
		View decor = a.getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows(a)) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (root != decor && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			Rect at = new Rect();
			Gravity.apply(root == decor ? Gravity.TOP | Gravity.LEFT : lp.gravity, root.getWidth(), root.getHeight(),
					new Rect(0, 0, w, h), lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		Entry top = stack.get(stack.size() - 1);
		if (top.system) {
			// The system's dialog: a plain box with its question.
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(Math.max(12, w / 36f));
			float pad = w / 12f, line = paint.getTextSize() * 1.4f;
			List<String> lines = wrap(question(top), paint, w - 4 * pad);
			float boxTop = (h - lines.size() * line) / 2 - pad;
			paint.setColor(Color.WHITE);
			canvas.drawRect(pad, boxTop, w - pad, boxTop + lines.size() * line + 2 * pad, paint);
			paint.setColor(Color.BLACK);
			float y = boxTop + pad + paint.getTextSize();
			for (String l : lines) {
				canvas.drawText(l, 2 * pad, y, paint);
				y += line;
			}
		}
		// A toast still on the screen, over the rest near the bottom.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(Math.max(12, h / 30f));
		float y = h - paint.getTextSize() * 3;
		for (int i = toasts.size() - 1; i >= 0; i--) {
			Object[] t = toasts.get(i);
			if (SystemClock.uptimeMillis() - (Long) t[1] >= TOAST_MS || t[0] == null)
				continue;
			String text = t[0].toString();
			float tw = Math.min(paint.measureText(text), w * 0.9f), pad = paint.getTextSize() * 0.6f;
			paint.setColor(Color.argb(220, 60, 60, 60));
			canvas.drawRoundRect((w - tw) / 2 - pad, y - paint.getTextSize() - pad, (w + tw) / 2 + pad, y + pad, pad, pad,
					paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, (w - tw) / 2, y - paint.getTextSize() * 0.2f, paint);
			y -= paint.getTextSize() * 2.5f;
		}
		if (png.getParentFile() != null)
			png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static List<String> wrap(String text, Paint paint, float width) {
		List<String> lines = new ArrayList<String>();
		String line = "";
		for (String word : text.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (paint.measureText(next) > width && !line.isEmpty()) {
				lines.add(line);
				next = word;
			}
			line = next;
		}
		lines.add(line);
		return lines;
	}

	// ---- what the screen shows ----

	/** The activity on top, the visible texts of its windows (dialogs and popups too), a system dialog and toasts. */
	public String show() {
		if (screenOff)
			return "(the screen is off)\n";
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		if (a == null) {
			sb.append("(the app shows nothing)\n");
		} else {
			sb.append("[").append(a.getClass().getSimpleName()).append("]\n");
			View decor = a.getWindow().getDecorView();
			for (View root : windows(a)) {
				if (root != decor)
					sb.append(root.getLayoutParams() instanceof WindowManager.LayoutParams
							&& ((WindowManager.LayoutParams) root.getLayoutParams()).type
									>= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "  -- popup --\n" : "  -- dialog --\n");
				texts(root, sb);
			}
		}
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && top.system)
			sb.append("  -- system --\n    ").append(system(top)).append('\n');
		long now = SystemClock.uptimeMillis();
		for (Object[] t : toasts)
			if (!(Boolean) t[2] || now - (Long) t[1] < TOAST_MS) {
				sb.append("  -- toast: ").append(t[0]).append('\n');
				t[2] = true;
			}
		return sb.toString();
	}

	/** What the system shows on top, with the user's ways out. */
	private String system(Entry e) {
		return question(e) + (e.dialog ? " (grant / key BACK)" : " (key BACK)");
	}

	private String question(Entry e) {
		String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
		if (e.usb)
			return "Allow " + label + " to access the USB device?";
		if (REQUEST_PERMISSIONS.equals(e.intent.getAction())) {
			List<String> names = new ArrayList<String>();
			for (String p : e.intent.getStringArrayExtra(NAMES))
				names.add(p.substring(p.lastIndexOf('.') + 1));
			return "Allow " + label + " to: " + String.join(", ", names) + "?";
		}
		return "Outside the app: " + e.intent;
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE || clipped(v))
			return;
		String id = idName(v);
		String line = null;
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim().replace('\n', ' ');
			if (v instanceof EditText)
				line = "[" + (text.isEmpty() && ((EditText) v).getHint() != null ? "(" + ((EditText) v).getHint() + ")" : text) + "]";
			else if (!text.isEmpty())
				line = text;
		} else if (v instanceof SurfaceView) {
			line = "(video)";
		} else if (v instanceof AdapterView) {
			line = "(list of " + ((AdapterView<?>) v).getCount() + ")";
		} else if (id != null && v.isClickable()) {
			// A button made of a layout: its words are its label.
			StringBuilder label = new StringBuilder();
			if (!label(v, label, true))
				line = label.length() == 0 ? "(button)" : label.toString().trim();
			else if (label.length() == 0)
				line = "(button)";
			if (line != null && !line.equals("(button)")) {
				sb.append("    ").append(id).append(": ").append(line).append(v.isEnabled() ? "" : " (disabled)").append('\n');
				return;
			}
		}
		if (line != null)
			sb.append("    ").append(id == null ? "" : id + ": ").append(line).append(v.isEnabled() ? "" : " (disabled)")
					.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Collects the shown words under v; true when a view under it takes taps of its own. */
	private boolean label(View v, StringBuilder out, boolean self) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (!self && (v.isClickable() || v instanceof AdapterView))
			return true;
		if (v instanceof TextView && !(v instanceof EditText))
			out.append(((TextView) v).getText().toString().trim()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (label(((ViewGroup) v).getChildAt(i), out, false))
					return true;
		return false;
	}

	/** Laid out but wholly outside its window (e.g. another page of a pager). */
	private static boolean clipped(View v) {
		return v.getWidth() > 0 && v.getHeight() > 0 && !v.getGlobalVisibleRect(new Rect());
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0)
			return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The view shown with this text or id name; where several show it, the one that takes a finger's taps. */
	private View find(View root, String target, boolean byIdOnly) {
		List<View> found = new ArrayList<View>();
		find(root, target, byIdOnly, found);
		for (View v : found)
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p.isClickable() || p instanceof AdapterView)
					return v;
		return found.isEmpty() ? null : found.get(0);
	}

	private void find(View v, String target, boolean byIdOnly, List<View> found) {
		if (v.getVisibility() != View.VISIBLE || (clipped(v) && !scrolled(v)))
			return;
		if (target.equals(idName(v))
				|| !byIdOnly && v instanceof TextView && ((TextView) v).getText().toString().trim().equals(target))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), target, byIdOnly, found);
	}

	/** In a page that scrolls (a ScrollView), where a finger can bring it into sight. */
	private static boolean scrolled(View v) {
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
			if (p instanceof ScrollView || p instanceof HorizontalScrollView)
				return true;
		return false;
	}

	private TextView linkText;

	/** The link (a ClickableSpan) showing these words in a text under v, or null; linkText is its text. */
	private ClickableSpan link(View v, String words) {
		if (v.getVisibility() != View.VISIBLE || clipped(v))
			return null;
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) v).getText();
			for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
				if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(words)) {
					linkText = (TextView) v;
					return span;
				}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ClickableSpan found = link(((ViewGroup) v).getChildAt(i), words);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The windows of the activity from the bottom: its own, then its dialogs and popups. */
	private List<View> windows(Activity a) {
		List<View> list = new ArrayList<View>();
		View decor = a.getWindow().getDecorView();
		Set<IBinder> tokens = new HashSet<IBinder>();
		tokens.add(a.getActivityToken());
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			IBinder token = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
			if (root != decor && (token == null || !tokens.contains(token)))
				continue;
			if (root.getWindowToken() != null)
				tokens.add(root.getWindowToken());
			if (root.getVisibility() == View.VISIBLE)
				list.add(root);
		}
		if (!list.contains(decor))
			list.add(0, decor);
		return list;
	}

	/** The window that takes touches and keys: the top one of the top activity. */
	private View topWindow() {
		if (screenOff)
			throw new IllegalStateException("the screen is off (screen on)");
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top == null || top.system || top.activity == null)
			throw new IllegalStateException(top == null || !top.system ? "the app shows nothing"
					: "the system shows: " + system(top));
		List<View> w = windows(top.activity);
		return w.get(w.size() - 1);
	}

	private void touch() throws InterruptedException {
		long gap = TOUCH_GAP_MS - (System.currentTimeMillis() - lastTouch);
		if (gap > 0)
			Thread.sleep(gap);
		lastTouch = System.currentTimeMillis();
	}

	// ---- the system: activities, dialogs, surfaces ----

	/** Runs the app until it has nothing left to do now, its background threads included. */
	private void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quiet = System.currentTimeMillis(), ran = quiet, moved = quiet;
		Map<Long, Long> cpu = otherThreadsCpu();
		long clock = SystemClock.uptimeMillis();
		// Drawn for real (native graphics), an animation runs on: a frame then moves the clock no
		// more, the display draws it when the clock reaches it.
		boolean drawn = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
		ShadowChoreographer.setPaused(drawn);
		// Background threads alone are waited for 20 s at most; a thread that only posts to the
		// looper now and then (a recording's clock, every 100 ms) for 2 s.
		while (System.currentTimeMillis() - quiet < 200 && System.currentTimeMillis() - ran < 20000
				&& System.currentTimeMillis() - moved < 2000) {
			boolean looperRan = !looper.isIdle();
			looper.idle();
			// The display draws the frame the app waits for, a frame's time on; a running animation
			// waits for more after SETTLE_FRAMES_MS: the phone's time passes while it waits (a wait,
			// a tap), not while the app settles.
			long frame = ShadowChoreographer.getNextVsyncTimeNanos();
			if (drawn && frame > 0 && SystemClock.uptimeMillis() - clock < SETTLE_FRAMES_MS) {
				looper.idleFor(Duration.ofNanos(Math.max(1, frame - SystemClock.uptimeNanos())));
				looperRan = true;
			}
			boolean changed = step();
			Thread.sleep(10);
			Map<Long, Long> now = otherThreadsCpu();
			// A thread of the app still working (e.g. opening the tuner) counts as busy, and so
			// does one that waited for the system's answer and has not taken it up yet; one that
			// polls in its sleep (an engine's event thread) does not.
			boolean busy = changed || awaiting();
			for (Map.Entry<Long, Long> t : now.entrySet())
				busy |= cpu.containsKey(t.getKey()) && t.getValue() - cpu.get(t.getKey()) > 2000000;
			cpu = now;
			if (busy)
				moved = System.currentTimeMillis();
			if (busy || looperRan)
				quiet = System.currentTimeMillis();
			if (looperRan || changed)
				ran = quiet;
		}
		awaited.clear();
	}

	/** Notes the app's threads that wait (sleeping in the app's code) for what the system answers next. */
	private void expectAnswerTakenUp() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.TIMED_WAITING
					&& appFrame(t.getValue()) != null)
				awaited.put(t.getKey(), -1L);
	}

	/**
	 * True while a thread noted by expectAnswerTakenUp() has not run since the answer reached the
	 * app (the first turn of the looper delivers it); a thread that polls wakes up and sees it.
	 */
	private boolean awaiting() {
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		for (Map.Entry<Thread, Long> t : new ArrayList<Map.Entry<Thread, Long>>(awaited.entrySet())) {
			long cpu = threads.getThreadCpuTime(t.getKey().getId());
			if (!t.getKey().isAlive() || cpu < 0 || (t.getValue() >= 0 && cpu > t.getValue()))
				awaited.remove(t.getKey());
			else if (t.getValue() < 0)
				t.setValue(cpu);
		}
		return !awaited.isEmpty();
	}

	/** The innermost frame of the app's own code (not the stand-ins'), or null. */
	private static String appFrame(StackTraceElement[] stack) {
		for (StackTraceElement e : stack)
			if (e.getClassName().startsWith("com.soldalio.") && !e.getClassName().startsWith("com.soldalio.stubs."))
				return e.toString();
		return null;
	}

	/** CPU time (ns) the threads other than this one have used. */
	private static Map<Long, Long> otherThreadsCpu() {
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		Map<Long, Long> cpu = new java.util.HashMap<Long, Long>();
		for (long id : threads.getAllThreadIds())
			if (id != Thread.currentThread().getId())
				cpu.put(id, Math.max(0, threads.getThreadCpuTime(id)));
		return cpu;
	}

	/** One turn of the system: starts and finishes of activities, system dialogs, surfaces, toasts. */
	private boolean step() throws Exception {
		boolean changed = false;
		List<Object[]> now;
		synchronized (starts) {
			now = new ArrayList<Object[]>(starts);
			starts.clear();
		}
		for (Object[] s : now) {
			Context who = (Context) s[0];
			Intent intent = (Intent) s[1];
			if (who instanceof Activity) {
				ShadowActivity.IntentForResult r;
				while ((r = shadowOf((Activity) who).getNextStartedActivityForResult()) != null)
					requestCodes.put(r.intent, r.requestCode);
			}
			Integer code = requestCodes.remove(intent);
			push(intent, code == null ? -1 : code, who instanceof Activity ? (Activity) who : null);
			changed = true;
		}
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		if (get(UsbTuner.class, "asked") != null && !hasUsbDialog()) {
			Entry usb = new Entry();
			usb.usb = usb.dialog = usb.system = true;
			stack.add(usb);
			changed = true;
		}
		for (Entry e : new ArrayList<Entry>(stack))
			if (e.activity != null && e.activity.isFinishing() && stack.contains(e)) {
				ShadowActivity sa = shadowOf(e.activity);
				close(e, sa.getResultCode(), sa.getResultIntent());
				changed = true;
			}
		changed |= bringUp();
		Activity a = top();
		if (a != null)
			for (View root : windows(a)) {
				ShadowShownSurfaceView.createSurfaces(root);
				frame(root);
			}
		changed |= focus();
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toastsSeen < ShadowToast.shownToastCount() && toastsSeen < shown.size(); toastsSeen++) {
			Toast toast = shown.get(toastsSeen);
			Object text = get(Shadow.extract(toast), "text");
			if (text == null && toast.getView() != null) {
				StringBuilder sb = new StringBuilder();
				label(toast.getView(), sb, true);
				text = sb.toString().trim().replaceAll("\\s+", " ");
			}
			toasts.add(new Object[] { text, SystemClock.uptimeMillis(), false });
			changed = true;
		}
		return changed;
	}

	/** The window on top has the input focus (keys go to it); a system dialog takes it from the app. */
	private boolean focus() {
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		View now = screenOff || top == null || top.system || top.activity == null ? null : topWindow();
		// A window not yet on the display (no view root) takes the focus once it shows.
		if (now == focused || now != null && now.getViewRootImpl() == null)
			return false;
		if (focused != null && focused.getViewRootImpl() != null)
			((ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
		if (now != null)
			((ShadowViewRootImpl) Shadow.extract(now.getViewRootImpl())).callWindowFocusChanged(true);
		focused = now;
		return true;
	}

	/** The display draws a window that changed, so that its scrolls (a pager's page) move on. */
	private void frame(View root) {
		if (!root.isDirty() || root.getWidth() <= 0 || root.getHeight() <= 0)
			return;
		if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight())
			screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
	}

	private boolean hasUsbDialog() {
		for (Entry e : stack)
			if (e.usb)
				return true;
		return false;
	}

	/** The system takes a start: a new screen on top, or an existing one brought to the front. */
	private void push(Intent intent, int requestCode, Activity caller) throws Exception {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName()))
				cn = new ComponentName(app.getPackageName(), ri.activityInfo.name);
		}
		boolean ours = cn != null && cn.getPackageName().equals(app.getPackageName());
		if (ours && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)
			for (Entry e : stack)
				if (e.activity != null && e.activity.getClass().getName().equals(cn.getClassName())) {
					stack.remove(e);
					stack.add(e);
					e.newIntents.add(intent);
					return;
				}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.caller = caller;
		e.dialog = REQUEST_PERMISSIONS.equals(intent.getAction());
		e.system = !ours;
		if (ours)
			e.intent.setComponent(cn);
		stack.add(e);
	}

	/** Ends a screen: its result goes to the screen that asked for it. */
	private void close(Entry e, int resultCode, Intent data) throws Exception {
		boolean wasTop = stack.get(stack.size() - 1) == e;
		if (e.state == State.RESUMED && e.controller != null)
			pause(e);
		stack.remove(e);
		if (e.requestCode >= 0 && e.caller != null)
			for (Entry c : stack)
				if (c.activity == e.caller)
					c.results.add(new Object[] { e.intent, resultCode, data });
		if (wasTop)
			bringUp();
		if (e.controller != null) {
			if (e.state == State.PAUSED)
				e.controller.stop();
			if (e.state != State.NEW)
				e.controller.destroy();
			// As the system does for a destroyed activity: the windows it left open go.
			WindowManagerGlobal.getInstance().closeAll(e.activity.getActivityToken(), e.activity.getClass().getName(),
					"Activity");
		}
		e.state = State.NEW;
	}

	/** The top screen resumed with its results and new intents; the ones below paused or stopped. */
	private boolean bringUp() throws Exception {
		boolean changed = false;
		if (screenOff)
			return false;
		while (!stack.isEmpty()) {
			Entry top = stack.get(stack.size() - 1);
			for (Entry e : stack)
				if (e != top && e.state == State.RESUMED) {
					pause(e);
					changed = true;
				}
			if (top.system) {
				if (top.state != State.RESUMED) {
					top.state = State.RESUMED;
					changed = true;
				}
			} else if (top.state == State.NEW) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(top.intent.getComponent().getClassName());
				top.controller = Robolectric.buildActivity(c, top.intent);
				top.activity = top.controller.get();
				shadowOf(top.activity).setIsTaskRoot(stack.size() == 1);
				top.controller.create();
				top.state = State.STOPPED;
				if (top.activity.isFinishing()) {
					stack.remove(top);
					top.controller.destroy();
					changed = true;
					continue;
				}
				top.controller.start().postCreate(null);
				resume(top);
				top.controller.visible().topActivityResumed(true);
				changed = true;
			} else if (top.state != State.RESUMED || !top.results.isEmpty() || !top.newIntents.isEmpty()) {
				if (top.state == State.RESUMED)
					pause(top);
				if (top.state == State.STOPPED) {
					top.controller.restart();
					top.activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
				}
				resume(top);
				changed = true;
			}
			// Screens covered by an app's screen stop; one under a system dialog stays paused.
			for (int i = 0; i < stack.size() - 1; i++) {
				Entry e = stack.get(i);
				boolean underDialog = i == stack.size() - 2 && top.dialog;
				if (e.state == State.PAUSED && !underDialog) {
					stop(e);
					e.activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
					changed = true;
				}
			}
			return changed;
		}
		return changed;
	}

	private void pause(Entry e) {
		if (e.controller != null)
			e.controller.pause();
		e.state = State.PAUSED;
	}

	private void stop(Entry e) {
		if (e.state == State.RESUMED)
			pause(e);
		e.controller.stop();
		e.state = State.STOPPED;
	}

	private void resume(Entry e) {
		for (Intent i : e.newIntents)
			e.controller.newIntent(i);
		e.newIntents.clear();
		for (Object[] r : e.results)
			shadowOf(e.activity).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
		e.results.clear();
		e.controller.resume();
		e.state = State.RESUMED;
	}

	// ---- helpers ----

	private static Class<?> cls(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(c.getName() + "." + name);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		boolean isClass = target instanceof Class;
		field(isClass ? (Class<?>) target : target.getClass(), name).set(isClass ? null : target, value);
	}

	private static Object get(Object target, String name) throws Exception {
		boolean isClass = target instanceof Class;
		return field(isClass ? (Class<?>) target : target.getClass(), name).get(isClass ? null : target);
	}

	/** Puts the static fields of c back to the values its class initialiser gives them. */
	private static void defaults(final Class<?> c) throws Exception {
		final ClassLoader parent = c.getClassLoader();
		final byte[] code = readAll(parent.getResourceAsStream(c.getName().replace('.', '/') + ".class"));
		ClassLoader fresh = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(c.getName()))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> k = findLoadedClass(name);
					return k != null ? k : defineClass(name, code, 0, code.length);
				}
			}
		};
		Class<?> copy = Class.forName(c.getName(), true, fresh);
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || Modifier.isFinal(m))
				continue;
			Field from = copy.getDeclaredField(f.getName());
			from.setAccessible(true);
			f.setAccessible(true);
			f.set(null, from.get(null));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
