package com.soldalio.verificationlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;
import com.soldalio.dtv.player.FileMD5Utility;
import com.soldalio.stubs.VerificationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Through Cipl, set up as CiplContainer does, with the events it hands to CiplContainer.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerificationLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VerificationServer server;
	private Cipl cipl;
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
		return events.poll(15, TimeUnit.SECONDS);
	}

	// As MainActivity.uploadChannelData does after a scan: check by the cache md5, upload the
	// zip, check again.
	@Test
	public void channelInfoIsCheckedUploadedAndThenFound() throws Exception {
		File zip = tmp.newFile("474000.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("474000/SDT"));
		out.write("services".getBytes("UTF-8"));
		out.close();
		String check = "file=;frequency=474000;standard=dtmb;md5=5d41402abc4b2a76b9719d911017c592;";

		assertTrue(cipl.isChannelInfoUploaded("", check));
		assertEquals("CIPL_SDK_CheckChannelInfoExists\tfalse", next());

		assertTrue(cipl.uploadChannelInfo("", "file=" + zip.getAbsolutePath() + ";frequency=474000;standard=dtmb;"
				+ "md5=5d41402abc4b2a76b9719d911017c592;md5_zip=" + FileMD5Utility.getFileMD5(zip)));
		assertEquals("CIPL_SDK_ChannelInfoUpload\t0", next());

		assertTrue(cipl.isChannelInfoUploaded("", check));
		assertEquals("CIPL_SDK_CheckChannelInfoExists\ttrue", next());
	}

	// The version and address read as CiplContainer reads them for MainActivity.onApkInfoUpdate.
	@Test
	public void newerVersionIsAnsweredWithItsAddress() throws Exception {
		server.publish("2.0", "http://127.0.0.1/dtv-2.0.apk");
		assertTrue(cipl.retrieveVersionInfo("", null));
		CSplitBlob blob = new CSplitBlob(next());
		assertEquals("CIPL_SDK_VersionStr", blob.getItem(0, 0));
		assertEquals("2.0", blob.getItem(0, 1));
		assertEquals("http://127.0.0.1/dtv-2.0.apk", blob.getItem(1, 0));
	}

	@Test
	public void serverDownGivesErrors() throws Exception {
		server.stop();
		assertTrue(cipl.isChannelInfoUploaded("", "frequency=474000;standard=dvb-t;md5=ab;"));
		assertEquals("CIPL_SDK_CheckChannelInfoExists\t-2", next());
		assertTrue(cipl.retrieveVersionInfo("", null));
		assertEquals("CIPL_SDK_VersionErr\t-2", next());
	}
}
