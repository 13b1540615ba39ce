/*
 * Tests the verification library's version lookup and channel-info checks against a local
 * VerificationServer stub that keeps its files in a temporary folder. Before each test, a Cipl
 * manager is opened, and its event callback puts the middle cell of each event into a queue. Tests
 * read that queue in arrival order through next(). After each test, the manager is closed and the
 * server is stopped.
 */
package com.soldalio.verificationlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;
import com.soldalio.cipl.CiplError;
import com.soldalio.dtv.player.MainActivity;
import com.soldalio.dtv.player.R;
import com.soldalio.stubs.VerificationServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Through Cipl, set up as CiplContainer does (with the events it hands to CiplContainer), and
// through MainActivity. The channel info upload after a scan: ChannelScanTest.
@RunWith(RobolectricTestRunner.class)
public class VerificationLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VerificationServer server;
	private Cipl cipl;
	/**
	 * The event callback and the listeners that told() makes both add to this queue. Because it is
	 * a blocking queue, next() can wait for entries that arrive later.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void start() throws Exception {
		server = VerificationServer.start(tmp.newFolder("server"));
		cipl = new Cipl();
		cipl.loadLibrary("CiplJni");
		cipl.createManager();
		cipl.openManager(RuntimeEnvironment.getApplication(), '\u001a');
		cipl.setEventCallback(new CiplCallback() {
			public void eventCallback(String[] result) {
				// result[1] is the event row, so a test receives a whole string such as
				// "CIPL_SDK_VersionErr\t-2".
				events.add(result[1]);
			}
			public void subtitleCallback(int[] data, int num, int width, int height, boolean ass) {
			}
			public void videoFrameCallback(String session, long[] framePtr, int width, int height, int[] data) {
			}
		}, false);
	}

	@After
	public void stop() {
		cipl.closeManager();
		server.stop();
	}

	private String next() throws InterruptedException {
		// Gives null after 15 seconds with no event, so the assertion that follows fails instead
		// of the test hanging.
		return events.poll(15, TimeUnit.SECONDS);
	}

	// MainActivity asks for the version as it starts; its device page then offers the newer one.
	@Test
	public void mainScreenOffersNewerVersion() throws Exception {
		server.publish("2.0", "http://127.0.0.1/dtv-2.0.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_btn_setting).performClick();
		View bar = main.findViewById(R.id.ll_version_update_info);
		// Tries up to 300 times, 50 ms apart (about 15 seconds), because the version answer
		// arrives asynchronously. Each try clicks the device tab again and idles the main looper
		// so the page is rebuilt with whatever has arrived.
		for (int i = 0; i < 300 && (bar == null || bar.getVisibility() != View.VISIBLE); i++) {
			Thread.sleep(50);
			main.findViewById(R.id.tab_device).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			bar = main.findViewById(R.id.ll_version_update_info);
		}
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.update_info)).getText().toString().endsWith("2.0"));
	}

	@Test
	public void serverDownGivesErrors() throws Exception {
		// With the server down, both calls still return true. The failure reaches the callback as
		// an event carrying -2.
		server.stop();
		assertTrue(cipl.isChannelInfoUploaded("", "frequency=474000;standard=dvb-t;md5=ab;"));
		assertEquals("CIPL_SDK_CheckChannelInfoExists\t-2", next());
		assertTrue(cipl.retrieveVersionInfo("", null));
		assertEquals("CIPL_SDK_VersionErr\t-2", next());
	}

	@Test
	public void theManagerOpensAgainAfterClosing() {
		// Closing here and reopening checks that the manager can open again. stop() then closes
		// this second opening.
		cipl.closeManager();
		assertSame(CiplError.CI_SOK, cipl.openManager(RuntimeEnvironment.getApplication(), '\u001a'));
	}

	// Two checks on one collector, the second made at once: each listener hears its own md5's answer.
	@Test
	public void eachCheckAnswersItsOwnCaller() throws Exception {
		// The server folder gets a cd.zip but no ab.zip. The test expects md5 cd to be found and
		// md5 ab not to be.
		assertTrue(new File(tmp.getRoot(), "server/cd.zip").createNewFile());
		CiChannelCollector collector = new CiChannelCollector(RuntimeEnvironment.getApplication());
		collector.checkExistsAsync("frequency=474000;standard=dvb-t;md5=ab;", told("ab"));
		collector.checkExistsAsync("frequency=474000;standard=dvb-t;md5=cd;", told("cd"));
		// The answers are compared as sets because the two checks may finish in either order.
		assertEquals(new HashSet<String>(Arrays.asList("ab false", "cd true")),
				new HashSet<String>(Arrays.asList(next(), next())));
	}

	/**
	 * Tags each answer's extra field with the md5 it was asked about. This way, a mixed-up reply
	 * would show up as a wrong pairing.
	 */
	private CiVerificationLibraryDefines.CommandListener told(final String name) {
		return new CiVerificationLibraryDefines.CommandListener() {
			public void onCommandFinished(String command, String code, String msg, String extra) {
				events.add(name + " " + extra);
			}
		};
	}
}
