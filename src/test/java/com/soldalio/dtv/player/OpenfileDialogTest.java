/*
 * Tests the file-open dialog from start to finish. Robolectric builds a bare host activity, the
 * dialog is shown in it starting from a remembered path that no longer exists, and the test
 * browses its list into a folder and picks a file. The host implements the dialog's confirm
 * callback, so the chosen path comes back through it. The test then checks that path and that the
 * dialog removed itself. The temporary folder rule provides the file tree and removes it after the
 * test.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenfileDialogTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * The dialog hands the chosen file to the activity that hosts it through this callback, and
	 * mData keeps the Bundle so the test can read it.
	 */
	public static class HostActivity extends Activity implements OpenfileDialog.DialogConfirmCallback {
		Bundle mData;

		@Override
		public void onDialogConfirm(DialogFragment dialog, Bundle data) {
			mData = data;
		}
	}

	/**
	 * Searches depth-first and returns the first ListView, which may be the view itself, or null
	 * when the tree has none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * Matches items by equal text, so folder entries need their trailing slash. Idling the main
	 * looper runs the work the click posted before the next step, and a missing entry fails the
	 * test straight away.
	 */
	private static void click(ListView list, String entry) {
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(entry + " not listed");
	}

	@Test
	public void fileChosenByBrowsingIsHandedBack() throws Exception {
		File stream = new File(mTmp.newFolder("rec"), "news.ts");
		stream.createNewFile();
		// the last path kept no longer exists: the dialog opens in the nearest folder above it
		String lastPath = new File(mTmp.getRoot(), "old/gone.ts").getPath();

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		OpenfileDialog dlg = OpenfileDialog.newInstance(lastPath);
		dlg.show(host.getFragmentManager(), "Openfile dialog");
		// Running the pending transactions, then idling, makes sure the dialog's view exists
		// before its list is searched.
		host.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = findList(dlg.getDialog().getWindow().getDecorView());
		// Because old/gone.ts is missing, the listing is the temporary root, the nearest folder
		// above it that exists, and rec/ appears in it.
		click(list, "rec/");
		click(list, "news.ts");

		assertEquals(stream.getAbsolutePath(), host.mData.getString("file path"));
		assertFalse(dlg.isAdded());
	}
}
