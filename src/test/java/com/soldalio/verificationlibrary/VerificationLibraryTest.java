package com.soldalio.verificationlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.soldalio.cipl.CSplitBlob;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerificationLibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VerificationServer server;
	private final LinkedBlockingQueue<String[]> answers = new LinkedBlockingQueue<String[]>();
	private final CiVerificationLibraryDefines.CommandListener listener = new CiVerificationLibraryDefines.CommandListener() {
		public void onCommandFinished(String command, String code, String msg, String extra) {
			answers.add(new String[]{command, code, extra});
		}
	};

	@Before
	public void startServer() throws Exception {
		server = VerificationServer.start(tmp.newFolder("server"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String[] next() throws InterruptedException {
		return answers.poll(15, TimeUnit.SECONDS);
	}

	// As MainActivity.uploadChannelData does: check by the cache md5, upload the zip, check again.
	@Test
	public void channelInfoIsCheckedUploadedAndThenFound() throws Exception {
		File zip = tmp.newFile("474000.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("EPG/474000/SDT"));
		out.write("services".getBytes("UTF-8"));
		out.close();
		String check = "file=;frequency=474000;standard=dtmb;md5=5d41402abc4b2a76b9719d911017c592;";
		CiChannelCollector collector = new CiChannelCollector(RuntimeEnvironment.getApplication());

		assertEquals(0, collector.checkExistsAsync(check, listener));
		assertArrayEquals(new String[]{"is_channel_info_exists", "0", "false"}, next());

		assertEquals(0, collector.uploadAsync("file=" + zip.getAbsolutePath() + ";frequency=474000;standard=dtmb;"
				+ "md5=5d41402abc4b2a76b9719d911017c592;md5_zip=" + FileMD5Utility.getFileMD5(zip), listener));
		assertArrayEquals(new String[]{"upload_channel_info", "0", ""}, next());

		assertEquals(0, collector.checkExistsAsync(check, listener));
		assertArrayEquals(new String[]{"is_channel_info_exists", "0", "true"}, next());
	}

	// As Cipl.retrieveVersionInfo asks, and as CiplContainer reads the answer for the main screen.
	@Test
	public void newerVersionIsAnsweredWithItsAddress() throws Exception {
		server.publish("2.0", "http://127.0.0.1/dtv-2.0.apk");
		final LinkedBlockingQueue<String> versions = new LinkedBlockingQueue<String>();
		VersionManager manager = new VersionManager(RuntimeEnvironment.getApplication());
		manager.setParameters("oemid:OemId");
		assertEquals(0, manager.getVersionAynsc(new VersionManager.VersionManagerListener() {
			public void onVersionCheckFinished(int errorNo, String description) {
				versions.add(errorNo + "\t" + description);
			}
		}));
		CSplitBlob blob = new CSplitBlob("CIPL_SDK_VersionStr\t" + versions.poll(15, TimeUnit.SECONDS).substring(2));
		assertEquals("2.0", blob.getItem(0, 1));
		assertEquals("http://127.0.0.1/dtv-2.0.apk", blob.getItem(1, 0));
	}

	@Test
	public void serverDownGivesErrors() throws Exception {
		server.stop();
		CiChannelCollector collector = new CiChannelCollector(RuntimeEnvironment.getApplication());
		collector.checkExistsAsync("frequency=474000;standard=dvb-t;md5=ab;", listener);
		assertArrayEquals(new String[]{"is_channel_info_exists", "-2", ""}, next());

		final LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<Integer>();
		new VersionManager(null).getVersionAynsc(new VersionManager.VersionManagerListener() {
			public void onVersionCheckFinished(int errorNo, String description) {
				errors.add(errorNo);
			}
		});
		assertEquals(Integer.valueOf(-2), errors.poll(15, TimeUnit.SECONDS));
	}
}
