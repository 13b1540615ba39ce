package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.soldalio.stubs.Engine;
import com.soldalio.stubs.OnAir;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanTest {
	// Sydney's plan covers the first two frequencies; the third multiplex lies beyond it.
	private static final String AIR = "tuner Soldalio File Tuner | File | DVB-T\n"
			+ "region 61 | Australia | 3 | Sydney | 529500 | 543500 | 7000\n"
			+ "mux DVB-T | 529500 | 7000 | 80 | 90\nservice 1 | News 24 | tv | 2 | free | 720x576\n"
			+ "mux DVB-T | 536500 | 7000 | 70 | 80\nservice 2 | Hits Radio | radio | 3 | free | -\n"
			+ "mux DVB-T | 557500 | 7000 | 80 | 90\nservice 3 | Far Away | tv | 4 | free | 720x576\n";

	private Application app;

	@Before
	public void setUp() throws Exception {
		for (String name : new String[] { "mInstance", "mRecordDB" })
			reset(DataContainer.class, name);
		reset(CiplContainer.class, "mCiplContainer");
		Engine.setAir(OnAir.parse(new StringReader(AIR)));
		app = RuntimeEnvironment.getApplication();
		// A DVB-T tuner, the standard of the first country offered (Australia), open as
		// TunerInitialActivity leaves it.
		CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
		CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr).getCiplSession()
				.execute("open device 0");
		// The scan screen is opened from the main screen, which stays below it.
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

	private List<String> storedChannels() {
		List<String> names = new ArrayList<String>();
		for (DataContainer.ChannelInfo c : DataContainer.getInstance(app).loadDataPctv(104))
			names.add(c.channelName);
		return names;
	}

	@Test
	public void scanFindsAndStoresTheChannelsOnAirInTheRegion() {
		Robolectric.buildActivity(ChannelScanActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		List<String> expected = new ArrayList<String>();
		expected.add("News 24");
		expected.add("Hits Radio");
		assertEquals(expected, storedChannels());
		assertEquals(2, DataContainer.getScanedChannelCntFromPref(app));
	}

	@Test
	public void stoppingKeepsTheChannelsFoundSoFar() {
		ChannelScanActivity scan = Robolectric.buildActivity(ChannelScanActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Engine.scanStepMs));
		scan.findViewById(R.id.stop_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		List<String> expected = new ArrayList<String>();
		expected.add("News 24");
		assertEquals(expected, storedChannels());
		assertEquals(1, DataContainer.getScanedChannelCntFromPref(app));
	}
}
