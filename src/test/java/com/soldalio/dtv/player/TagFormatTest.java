/*
 * Checks that TagFormat fills every {app_name} tag and leaves the unset {other} tag and a literal
 * % as written.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagFormatTest {
	@Test
	public void everyAppNameTagIsFilledAndOtherTextKept() {
		String text = ComUtility.TagFormat
				.from("{app_name} needs access. Allow it in Settings > {app_name} > {other}, 100%")
				.with("app_name", "DTV")
				.format();
		assertEquals("DTV needs access. Allow it in Settings > DTV > {other}, 100%", text);
	}
}
