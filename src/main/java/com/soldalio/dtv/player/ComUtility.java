package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import com.soldalio.ciiabutil.CiIABFunc2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ComUtility {
	private static final String TAG = "ComUtility";

	private PowerManager.WakeLock mWakeLock = null;

	public ComUtility() {

	}

	/**
	 * Keeps the screen on and bright while the calling screen is shown. A second call while the
	 * lock is held does nothing, so one setWakeLockBrightOff always releases it.
	 */
	@SuppressWarnings("deprecation")
	public void setWakeLockBrightOn(Context context) {
		if (mWakeLock != null && mWakeLock.isHeld())
			return;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
		mWakeLock.acquire();
	}

	public void setWakeLockBrightOff() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = null;
	}

	/**
	 * Opens the link in the browser (or whatever handles it). Without such an app nothing
	 * happens.
	 */
	public static void clickLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + url + ": " + e);
		}
	}

	/**
	 * The class name without its package, e.g. "MainActivity".
	 */
	public static String getLocalClassName(Activity activity) {
		String name = activity.getLocalClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * The versionName of the installed package, or "" when it can't be read.
	 */
	public static String getPackageVersion(Context context) {
		try {
			String version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Zips each file of epgDir on its own into tmpDir, as "<name without extension>.zip" (the
	 * cache file "474000" gives "474000.zip"). The map goes from the md5 of the cache file to its
	 * zip. Files that can't be read or zipped are left out; a missing epgDir gives an empty map.
	 */
	public static HashMap<String, File> zipEPGCache(String epgDir, String tmpDir) {
		HashMap<String, File> zips = new HashMap<String, File>();
		File[] files = new File(epgDir).listFiles();
		if (files == null)
			return zips;

		File dir = new File(tmpDir);
		dir.mkdirs();
		for (File file : files) {
			if (!file.isFile())
				continue;
			String md5 = FileMD5Utility.getFileMD5(file);
			if (md5 == null)
				continue;

			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0)
				name = name.substring(0, dot);
			File zip = new File(dir, name + ".zip");
			try {
				zipFile(file, zip);
				zips.put(md5, zip);
			} catch (IOException e) {
				Log.e(TAG, "zip " + file + " failed: " + e);
				zip.delete();
			}
		}
		return zips;
	}

	private static void zipFile(File src, File dest) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
		FileInputStream in = new FileInputStream(src);
		try {
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.closeEntry();
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Joins the segments into one styled text, each with its size, colour and click action.
	 */
	public static SpannableStringBuilder getSpannableString(ArrayList<TextDefine> textList) {
		return CiIABFunc2.getSpannableString(new ArrayList<CiIABFunc2.TextDefine>(textList));
	}

	/**
	 * One segment of text for getSpannableString; the same as the billing screen's.
	 */
	public static class TextDefine extends CiIABFunc2.TextDefine {
		public TextDefine(String text, int textSize, int textColor) {
			super(text, textSize, textColor);
		}

		public TextDefine(String text, int textSize, int textColor,
				View.OnClickListener listener) {
			super(text, textSize, textColor, listener);
		}
	}

	/**
	 * Fills the tags of a text. A tag is the key in braces: from("Welcome to {app_name}")
	 * .with("app_name", "TV").format() gives "Welcome to TV". Every place of a tag is filled; text
	 * without tags, and tags no value is given for, stay as they are.
	 */
	public static class TagFormat {
		private final String mTemplate;
		private final Map<String, Object> mValues = new HashMap<String, Object>();

		private TagFormat(String template) {
			mTemplate = template;
		}

		public static TagFormat from(String template) {
			return new TagFormat(template);
		}

		public TagFormat with(String key, Object value) {
			mValues.put(key, value);
			return this;
		}

		public String format() {
			String result = mTemplate;
			for (Map.Entry<String, Object> entry : mValues.entrySet()) {
				result = result.replace("{" + entry.getKey() + "}",
						String.valueOf(entry.getValue()));
			}
			return result;
		}
	}
}
