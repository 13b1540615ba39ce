package com.soldalio.cipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CiplErrorTest {
	@Test
	public void engineResultsMapToOneConstant() {
		// NExecute reports success as an empty name, the natives as 0.
		assertSame(CiplError.CI_SOK, CiplError.getError(""));
		assertSame(CiplError.CI_SOK, CiplError.getError((String) null));
		assertSame(CiplError.CI_SOK, CiplError.getError(0));
		// A name comes back as the constant whose errname() it is.
		assertSame(CiplError.CI_EACCESSDENIED, CiplError.getError(CiplError.CI_EACCESSDENIED.errname()));
		// The code TunerInitialActivity reads as "no licence".
		assertSame(CiplError.CI_ELICENSE, CiplError.getError(0x80000009));
		// Anything unknown is a failure, never null and never success.
		assertTrue(CiplError.getError("CI_SOMETHING").failed());
		assertTrue(CiplError.getError(-2147479552).failed());
	}

	@Test
	public void blobsKeepEveryLineAndEscapedEscapeChars() {
		// An escaped escape char stays itself, even before a t or an n.
		String cell = "a\u001a\u001at\u001at\u001a\u001an";
		assertEquals("a\u001at\t\u001an", CSplitBlob.unescapeString(cell, '\u001a'));
		assertEquals("a\u001at\t\u001an", new CSplitBlob(cell + "\tb\n", '\u001a').getItem(0, 0));
		StringBuilder blob = new StringBuilder();
		for (int i = 0; i < 70000; i++)
			blob.append(i).append('\n');
		CSplitBlob rows = new CSplitBlob(blob.toString());
		assertEquals(70000, rows.getNumberRows());
		assertEquals("69999", rows.getItem(69999, 0));
	}
}
