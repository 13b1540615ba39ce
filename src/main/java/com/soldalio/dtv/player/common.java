/*
 * Holds static helpers shared by the player screens. They launch the tuner setup screen at most
 * once while a shared static flag is set, and choose a tuner after aligning CiplContainer's global
 * tuner type with the preferred scan region. They also report free disk space, copy bundled font
 * assets into a cache folder, and read and write favourite flags through FavoriteDatabase. The
 * remaining helpers create and recursively delete folders and read network MAC addresses.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.util.Log;

import com.soldalio.cipl.CiplSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class common {
	private static String TAG = "CommonFunctions";
	public static String NINAME_ETH = "eth0";
	public static String NINAME_WLAN = "wlan0";

	static final int UNIT_IN_BYTE = 0;
	static final int UNIT_IN_KB = 1;
	static final int UNIT_IN_MB = 2;

	/**
	 * TunerInitialActivity.bActive is set before the launch, so repeated calls start nothing while
	 * it stays true. The context must be a CiBaseActivity, or the cast throws ClassCastException.
	 */
	public static void startTunerInitActivity(final Context context,
			int addflags, int device_index) {
		if (TunerInitialActivity.bActive)
			return;

		TunerInitialActivity.bActive = true;

		Intent it = new Intent();

		it.addFlags(addflags);
		it.putExtra("DeviceIndex", device_index);
		it.setClass(context, TunerInitialActivity.class);
		((CiBaseActivity) context).startActivity(it);
	}
	
	/**
	 * Returns -1 without a lookup when the session is null or its origin is "living", compared
	 * without regard to case. Otherwise region types 0 to 3 map to DVBT, ISDBT, ATSC and DVBT2.
	 * For example, an ATSC tuner with region type 0 is switched to DVBT before getDeviceIndex
	 * picks the device.
	 */
	static public int decideTunerIndex(CiplSession launch_session, CiplContainer cipl_container, final Context context) {
		int tuner = -1;

		if (null != launch_session && !launch_session.getString("origin").equalsIgnoreCase("living")) {
			DataContainer dataContainer = DataContainer.getInstance(context);
			int tunerType = CiplContainer.getTunerType();
			DataContainer.ScanRegionItem preferredRegion = dataContainer.getScanRegionInPref(context);
			// bring the tuner type in line with the preferred scan region type
			if ((tunerType == CiplContainer.TUNER_TYPE_DVBT
					&& preferredRegion.type != 0)
					|| (tunerType == CiplContainer.TUNER_TYPE_ISDBT && preferredRegion.type != 1)
					|| (tunerType == CiplContainer.TUNER_TYPE_ATSC
							&& preferredRegion.type != 2)
					|| (tunerType == CiplContainer.TUNER_TYPE_DVBT2
							&& preferredRegion.type != 3)
					|| (tunerType == CiplContainer.TUNER_TYPE_UNDEFINE)) {
				if (preferredRegion.type == 0)
					CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT);
				if (preferredRegion.type == 1)
					CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ISDBT);
				if (preferredRegion.type == 2)
					CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_ATSC);
				if (preferredRegion.type == 3)
					CiplContainer.setTunerType(CiplContainer.TUNER_TYPE_DVBT2);
			}

			tuner = CiplContainer.getDeviceIndex(context, cipl_container.getCiplMgr());
			if (tuner == -1) {
				Log.e(TAG, "no suitable tuner found!");
			} else {
				Log.i(TAG, "Found tuner device: " + tuner);
			}
		}
		return tuner;
	}

	public static long getAvailalbeSpace(String path, int unit) {
		if (path == null)
			return 0;

		StatFs sd = new StatFs(path);
		// The cast to long comes before the multiply to avoid int overflow: 4096-byte blocks times
		// 1,000,000 blocks is 4,096,000,000, which is above the int maximum.
		long availableBytes = (long) sd.getBlockSize() * sd.getAvailableBlocks();
		// The KB and MB results are truncated by integer division, and an unknown unit gives 0.
		if (unit == UNIT_IN_BYTE)
			return availableBytes;
		else if (unit == UNIT_IN_KB)
			return availableBytes / 1024;
		else if (unit == UNIT_IN_MB)
			return availableBytes / 1024 / 1024;
		else
			return 0;
	}

	/**
	 * Returns -1 when the exception carries no stack frames.
	 */
	public static int getLineNumber(Exception e) {
		StackTraceElement[] stacks = e.getStackTrace();
		if (stacks != null && stacks.length != 0)
			return stacks[0].getLineNumber();
		else
			return -1;
	}

	final static String  cipl_font_path = "fonts";
	/**
	 * Returns destPath + "/fonts/". Any existing directory at that path counts as already cached,
	 * whatever files it holds, so nothing is copied again.
	 */
	public static String copyAssetsFont(String destPath, AssetManager assetManager) {
		String fontDestPath = new String(destPath+"/" + cipl_font_path + "/");
		File targetDir = new File(fontDestPath);

		if (targetDir.exists() && targetDir.isDirectory()) {
			// already cached
			return fontDestPath;
		}

		// mkdir creates only the last path level, so destPath itself must already exist.
		targetDir.mkdir();

		// The empty default means a failed asset listing leaves the loop with nothing to copy.
		String[] files = {};
		try {
			files = assetManager.list(cipl_font_path);
		} catch (IOException e) {
			Log.e("Ginga.go", "Failed to get asset file list.", e);
		}

		for (String filename : files) {
			// Both streams are closed however the copy ends.
			File outFile = new File(fontDestPath + filename);
			try (InputStream in = assetManager.open(cipl_font_path+"/" + filename);
					OutputStream out = new FileOutputStream(outFile)) {
				copyFile(in, out);
				out.flush();
			} catch (IOException e) {
				Log.e("Ginga.go", "Failed to copy asset file: " + filename, e);
			}
		}
		return fontDestPath;
	}

	/*
	 * find the asset file in assetsFolder
	 */
	public static boolean findAssetFile(AssetManager assetManager, String assetsFolder, String fileName) {

		try {
			// An IOException from the listing returns false, the same result as no match.
			String[] files = assetManager.list(assetsFolder);
			for (String filename : files) {
				if (filename.equals(fileName)) {
					return true;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return false;
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Only the byte count returned by each read is written, so the last partial chunk is
		// copied exactly.
		byte[] buffer = new byte[1024];

		int read;

		while ((read = in.read(buffer)) != -1) {

			out.write(buffer, 0, read);

		}
	}

	public static boolean isFavoriteChannel(Context context, String programId) {
		FavoriteDatabase db = FavoriteDatabase.getInstance(context);
		// A missing database or a null id reads as not favourite.
		if(db == null || programId == null) {
			return false;
		}
		return db.isFavorite(programId);
	}
	
	public static void saveFavoriteFlag(Context context, String programId, boolean enable) {
		FavoriteDatabase db = FavoriteDatabase.getInstance(context);
		if(db == null || programId == null) {
			return;
		}
		// true adds the id to the favourites and false removes it.
		if(enable) {
			db.add(programId);
		} else {
			db.remove(programId);
		}
	}
	
	public static void resetFavorite(Context context) {
		FavoriteDatabase db = FavoriteDatabase.getInstance(context);
		if(db != null)
			db.reset();
	}
	
	public static boolean createFoler(String path) {
		Log.i(TAG, "Create Folder: " + path);
		
		boolean bRet = true;
		File f = new File(path);
		// A path that already exists, even as a plain file, returns true without any creation.
		if (!f.isDirectory() && !f.exists()) {
			bRet = f.mkdir();
		}
		return bRet;
	}
	
	/**
	 * Deletes children depth-first before their parent. It returns true on every path, whether or
	 * not the deletes succeed.
	 */
	public static boolean cleanFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}

		if (file.isFile()) {
			// delete if file
			file.delete();
			return true;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (null == files || files.length == 0) {
				file.delete();
				return true;
			}

			for (int i = 0; i < files.length; i++) {
				cleanFolder(files[i].getAbsolutePath());
			}

			file.delete();
		}
		return true;
	}

	//publlic interfaces
	public static String getMacAddressByName(String ifName) {
		String macAddr = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				byte[] macBytes = intf.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped.
				if(macBytes == null || macBytes.length == 0) {
					continue;
				}
				
				StringBuilder res = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits followed by a colon, so 0x0A,
					// 0xFF gives "0A:FF:", and the trailing colon is then removed.
					res.append(String.format("%02X:", b));
				}

				if (res.length() > 0) {
					res.deleteCharAt(res.length() - 1);
				}
				Log.i(TAG, String.format("[%s] mac: %s", intf.getName(), res.toString()));
				// With a name given, the whole list is scanned and the last matching interface
				// wins. With a null or empty name, the first interface with an address is
				// returned. No match leaves "".
				if (ifName != null && !ifName.isEmpty()) {
					if (intf.getName().equalsIgnoreCase(ifName)) {
						macAddr = res.toString();
					}
				} else {
					macAddr = res.toString();
					break;
				}
			}
			Log.i(TAG, String.format("[%s] macAddr: %s", ifName, macAddr));
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		
		return macAddr;
	}

	/**
	 * Returns a fixed relative folder name, not an absolute path.
	 */
	public static  String getGingaCachePath() {
		return "ci_ginga_tmp";
	}
}
