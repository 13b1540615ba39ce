/*
 * Checks the exit flow on a phone offering only Japan. A Kansai preset loads channels without
 * writing the channel cache file, BACK asks before closing, Stay keeps the app, and Exit finishes
 * it after writing the cache. The cache must be absent before the exit, so the final read proves
 * that Exit wrote it.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void backAsksThenExitSavesTheChannelCacheAndLeaves() throws Exception {
		// A region preset gives channels that no scan has stored yet.
		phone = Started.start(new Phone().config("Countries=Japan\n"));
		phone.click("done_btn");
		phone.click("rl_btn_setting");
		phone.click("tab_scan");
		phone.click("reg_chs_btn");
		phone.click("Kansai");
		File cache = new File(DataContainer.getInstance(RuntimeEnvironment.getApplication()).getTVCachePath(), "services.onair");
		assertFalse(cache.exists());

		phone.key("BACK");
		assertTrue(phone.show(), phone.show().contains("Close the TV player?"));
		phone.click("Stay");
		assertFalse(phone.show(), phone.show().contains("Close the TV player?"));

		phone.key("BACK");
		// endsTheApp reports whether the click ended the app.
		assertTrue(Started.endsTheApp(() -> phone.click("Exit")));
		assertTrue(phone.top().isFinishing());
		assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("Canal Uno"));
	}
}
