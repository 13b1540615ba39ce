/*
 * Checks the splash screen: Back does not close it, it still shows after 4.7 s, and the permission
 * screen replaces it by 5 s.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertTrue;

import com.soldalio.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private Phone phone;

	@After
	public void tearDown() throws Exception {
		phone.end();
	}

	@Test
	public void theSplashFindsNoAdAndClosesAfterItsDelay() throws Exception {
		// The customer config shows the splash (ShowSplashWindow=yes).
		phone = new Phone().start();
		assertTrue(phone.show(), phone.show().startsWith("[SplashActivity]"));
		phone.key("BACK");
		phone.waitMs(4700);
		assertTrue(phone.show(), phone.show().startsWith("[SplashActivity]"));
		// The 4700 ms and 300 ms waits bracket the splash delay from both sides.
		phone.waitMs(300);
		assertTrue(phone.show(), phone.show().startsWith("[PermissionManagerActivity]"));
	}
}
