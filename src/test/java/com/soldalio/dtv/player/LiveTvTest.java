package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.soldalio.cipl.CiplSession;
import com.soldalio.stubs.Engine;
import com.soldalio.stubs.OnAir;
import com.soldalio.stubs.ShadowShownSurfaceView;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "region 61 | Australia | 3 | Sydney | 529500 | 529500 | 7000\n"
			+ "mux DVB-T | 529500 | 7000 | 80 | 90\n"
			+ "service 1 | News 24 | tv | 7 | free | 720x576\naudio eng | English\n"
			+ "programme 00:00 | 1440 | 0 | Around the Clock | News all day.\n";

	private Application app;
	private CiplSession session;

	@Before
	public void setUp() throws Exception {
		for (String name : new String[] { "mInstance", "mRecordDB" })
			reset(DataContainer.class, name);
		reset(CiplContainer.class, "mCiplContainer");
		Engine.setAir(OnAir.parse(new StringReader(AIR)));
		app = RuntimeEnvironment.getApplication();
		// The tuner is open and its channels listed, as after a scan.
		CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
		session = CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr).getCiplSession();
		session.execute("open device 0");
		session.execute("load preset 61 3");
		DataContainer.getInstance(app).updateDataPctv(104);
		Robolectric.buildActivity(MainActivity.class).create();
	}

	@After
	public void tearDown() {
		Engine.setAir(null);
	}

	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void aChannelPlaysWithItsProgramme() throws Exception {
		Intent intent = new Intent(app, PlaybackActivity.class).putExtra("isLive", true).putExtra("servicePosition", 0);
		PlaybackActivity play = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
		ShadowShownSurfaceView.createSurfaces(play.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// The control bar shows the channel and what is on; the first frames enable recording.
		PlaybackControl bar = (PlaybackControl) field(play, "mPbControl");
		assertEquals("7.  News 24", ((TextView) bar.findViewFromId(R.id.text_tc_chan_title)).getText().toString());
		String on = ((TextView) bar.findViewFromId(R.id.text_tc_chan_info)).getText().toString();
		assertTrue(on, on.startsWith("00:00:00 - ") && on.endsWith(" Around the Clock"));
		assertTrue(bar.findViewFromId(R.id.btn_tc_rec_play_pause).isEnabled());
	}
}
