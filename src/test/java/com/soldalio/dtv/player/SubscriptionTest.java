package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.ciiabutil.CiIabActivity;
import com.soldalio.cipl.CiplSession;
import com.soldalio.stubs.Engine;
import com.soldalio.stubs.OnAir;
import com.soldalio.stubs.ShadowShownSurfaceView;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The subscription gate: unpaid, the app offers the subscription and refuses recording; paid, it records. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "region 61 | Australia | 3 | Sydney | 529500 | 529500 | 7000\n"
			+ "mux DVB-T | 529500 | 7000 | 80 | 90\nservice 1 | News 24 | tv | 2 | free | 720x576\n";

	private Application app;

	@Before
	public void setUp() throws Exception {
		for (String name : new String[] { "mInstance", "mRecordDB" })
			reset(DataContainer.class, name);
		reset(CiplContainer.class, "mCiplContainer");
		reset(CiIABFunc2.class, "mIABInstance");
		Engine.setAir(OnAir.parse(new StringReader(AIR)));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.KILL_BACKGROUND_PROCESSES, Manifest.permission.WAKE_LOCK,
				Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
		// The tuner is open and its channels listed, as after a scan.
		CiplSession session = CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr).getCiplSession();
		session.execute("open device 0");
		session.execute("load preset 61 3");
		session.execute("storescan " + DataContainer.getInstance(app).getTVCachePath());
		DataContainer.getInstance(app).updateDataPctv(104);
		DataContainer.mHasOpenSDKDevices = false;
	}

	@After
	public void tearDown() {
		BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
		Engine.setAir(null);
	}

	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	private MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The subscription screen the main screen opened, or null. */
	private static ShadowActivity.IntentForResult subscriptionOffer(MainActivity main) {
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(main).getNextStartedActivityForResult()) != null)
			if (started.intent.getComponent().getClassName().equals(CiIabActivity.class.getName()))
				return started;
		return null;
	}

	/** Plays the first channel live and presses the record button. */
	private void pressRecordOnLiveTv() throws Exception {
		// A phone with room on its storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(DataContainer.getInstance(app).getRecordDir(false), 1 << 20, 1 << 19, 1 << 19);
		Intent live = new Intent(app, PlaybackActivity.class).putExtra("isLive", true).putExtra("servicePosition", 0);
		PlaybackActivity play = Robolectric.buildActivity(PlaybackActivity.class, live).setup().get();
		ShadowShownSurfaceView.createSurfaces(play.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Field bar = PlaybackActivity.class.getDeclaredField("mPbControl");
		bar.setAccessible(true);
		((PlaybackControl) bar.get(play)).findViewFromId(R.id.btn_tc_rec_play_pause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidTheSubscriptionScreenOpensSubscribeDoesNotCompleteAndSkipGoesOn() {
		MainActivity main = startApp();
		assertTrue(ShadowToast.showedToast("License Authorization Failed !"));

		ShadowActivity.IntentForResult offer = subscriptionOffer(main);
		assertEquals(2, offer.requestCode);
		CiIabActivity screen = Robolectric.buildActivity(CiIabActivity.class, offer.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.findViewById(R.id.layout_iab_subscribe).isShown());

		screen.findViewById(R.id.btn_subscribe).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertTrue(DataContainer.isFuncRestrict());

		assertTrue(screen.findViewById(R.id.btn_cancel).isEnabled());
		screen.findViewById(R.id.btn_cancel).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(main.isFinishing());
		assertTrue(DataContainer.isFuncRestrict());
	}

	@Test
	public void unpaidRecordingIsRefused() throws Exception {
		startApp();
		pressRecordOnLiveTv();

		Dialog refusal = ShadowDialog.getLatestDialog();
		TextView info = refusal.getWindow().findViewById(R.id.tv_info);
		assertEquals(app.getString(R.string.str_subscription_restrict_1) + app.getString(R.string.str_subscription_restrict_2)
				+ app.getString(R.string.str_subscription_restrict_3), info.getText().toString());
		assertFalse(ShadowToast.showedToast(app.getString(R.string.str_start_recording)));
	}

	@Test
	public void paidTheRestrictionLiftsAndRecordingStarts() throws Exception {
		BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\","
				+ "\"productId\":\"eachn_dvb_sub_01\",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"autoRenewing\":true}", "")));
		MainActivity main = startApp();
		assertNull(subscriptionOffer(main));
		assertFalse(DataContainer.isFuncRestrict());

		pressRecordOnLiveTv();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.str_start_recording)));
	}
}
