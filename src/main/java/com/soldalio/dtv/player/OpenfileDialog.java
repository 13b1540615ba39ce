package com.soldalio.dtv.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user browse the file system, starting from the folder of the given path, and pick a
 * file. "../" goes up a folder, a name ending in "/" opens that folder. The picked file's full
 * path goes to the host activity's onDialogConfirm under the key "file path", and the dialog
 * closes. Cancel closes it with no call.
 */
public class OpenfileDialog extends DialogFragment {
	private static final String ARG_PATH = "path";
	private static final String KEY_FILE_PATH = "file path";
	private static final String PARENT_DIR = "../";

	private File mCurrentDir;
	private final ArrayList<String> mEntries = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	public interface DialogConfirmCallback {
		void onDialogConfirm(DialogFragment dialog, Bundle data);
	}

	public static OpenfileDialog newInstance(String initialPath) {
		OpenfileDialog dlg = new OpenfileDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, initialPath);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString(ARG_PATH, path);
		}
		mCurrentDir = startDir(path);

		Activity activity = getActivity();
		ListView list = new ListView(activity);
		mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, mEntries);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEntryClick(mEntries.get(position));
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(mCurrentDir.getAbsolutePath())
				.setView(list)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		loadEntries();
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_PATH, mCurrentDir.getAbsolutePath());
	}

	/**
	 * The folder of path (path itself if it is one), else the nearest folder above it that
	 * exists, else the external storage, else "/".
	 */
	private static File startDir(String path) {
		File dir = (path == null || path.isEmpty()) ? null : new File(path).getAbsoluteFile();
		while (dir != null && !dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		if (dir == null || !dir.isDirectory()) {
			dir = new File("/");
		}
		return dir;
	}

	private void onEntryClick(String entry) {
		if (PARENT_DIR.equals(entry)) {
			mCurrentDir = mCurrentDir.getParentFile();
			loadEntries();
			return;
		}
		File file = new File(mCurrentDir, entry);
		if (file.isDirectory()) {
			mCurrentDir = file;
			loadEntries();
			return;
		}

		Bundle data = new Bundle();
		data.putString(KEY_FILE_PATH, file.getAbsolutePath());
		Activity activity = getActivity();
		if (activity instanceof DialogConfirmCallback) {
			((DialogConfirmCallback) activity).onDialogConfirm(this, data);
		}
		dismiss();
	}

	/**
	 * Folders first, then files, each by name; folders end in "/".
	 */
	private void loadEntries() {
		ArrayList<String> dirs = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		File[] list = mCurrentDir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					dirs.add(f.getName() + "/");
				} else {
					files.add(f.getName());
				}
			}
		}
		Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(files, String.CASE_INSENSITIVE_ORDER);

		mEntries.clear();
		if (mCurrentDir.getParentFile() != null) {
			mEntries.add(PARENT_DIR);
		}
		mEntries.addAll(dirs);
		mEntries.addAll(files);
		mAdapter.notifyDataSetChanged();
		if (getDialog() != null) {
			getDialog().setTitle(mCurrentDir.getAbsolutePath());
		}
	}
}
