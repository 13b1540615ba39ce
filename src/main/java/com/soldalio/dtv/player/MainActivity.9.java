package com.soldalio.dtv.player;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldalio.ciiabutil.CiIABFunc2;
import com.soldalio.licenseserverlibrary.VerificationManager;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends CiBaseActivity implements
		CiplContainer.CiplSessionItem.ProgramInfoUpdateListener,
		UpdataCurrentEnvInfo.UpdataEnvInfoListener,
		CiplContainer.CiplSessionItem.ServerInfoListener,
		CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
		CiplContainer.CiplSessionItem.UploadChannelInfoListener,
		OpenfileDialog.DialogConfirmCallback {

	// =====================================================
	// class def
	public enum PASSWORD_ERROR {
		PASSWORD_OK, PASSWORD_WRONG, PASSWORD_NOT_CONFIRM, PASSWORD_EMPTY, PASSWORD_BLOCKED
	};

	/**
	 * Uses the runtime class name, so subclasses log under their own name.
	 */
	private String TAG = this.getClass().getSimpleName();

	// record list
	private GridView mRecordGridView;
	private RecordGridAdapter mRecordGridAdapter;

	// gallery list
	private ArrayList<DataContainer.RecordFileInfo> mRecordList = new ArrayList<DataContainer.RecordFileInfo>();
	private GalleryListAdapter mGalleryListAdapter = null;

	// update new version info
	private String mNewVersion;
	private String mNewVersionUrl;
	private boolean mFoundNewVersion = false;
	private TextView mSettingBtn;
	private LinearLayout mDeviceInfo;

	public boolean mInOtherActivityFormCreate = false;

	// thread
	private DeleteRecordThread mDeleteRecordThread = null;
	private ProgressDialog mDeletePdialog = null;
	private CustomViewPager mScanPager = null;
	 class DeleteRecordThread extends AsyncTask<Void, Void, Void> {
		Context mContext = null;
		ArrayList<DataContainer.RecordFileInfo> mDeleFileList = null;

		/**
		 * Leaves the file list null, so this task deletes nothing.
		 */
		public DeleteRecordThread(Context context, String name, int code) {
			mContext = context;
		}

		public DeleteRecordThread(Context context,
				ArrayList<DataContainer.RecordFileInfo> fileList) {
			mContext = context;
			mDeleFileList = fileList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "doInBackground------>DeleteRecordThread-->1");
			// Runs on the worker thread before any file is touched, so it can block without
			// stalling the UI.
			stopRecordLoaderWait();
			Log.i(TAG, "doInBackground------>DeleteRecordThread-->2");
			// A null list deletes nothing, but onPostExecute still closes the dialog and reloads
			// the list.
			for (int i = 0; mDeleFileList != null && i < mDeleFileList.size(); i++) {
				String filePath = mDeleFileList.get(i).filePath;

				// Entries with a null or empty path are skipped entirely: no file, database row or
				// list entry is removed for them.
				if (filePath != null && !filePath.equals("")) {
					File file = new File(filePath);
					SQLiteDatabase recordDB;
					try {

						if (file.exists()) {
							boolean ret = file.delete();
							Log.i(TAG, "Delete TS file--> (" + i + ") "
									+ file.getPath() + " ret: " + ret);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// delete db record
					recordDB = DataContainer.getInstance(mContext)
							.openRecoredFileDB();
					// The thumbnail path must be read from the database before the row is deleted
					// below; reversing the order would leave the thumbnail file on disk.
					if (recordDB != null) {
						try {
							String tnFilePath = DataContainer.getTNPathFromDb(
									recordDB, filePath);
							// An empty path means no thumbnail was recorded for this file.
							if (!tnFilePath.equals("")) {
								File tnFile = new File(tnFilePath);
								if (tnFile.exists()) {
									tnFile.delete();
									Log.i(TAG,
											"Delete TN file-->"
													+ tnFile.getPath());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The database row is removed even when the media file did not exist or its
					// delete failed.
					if (recordDB != null) {
						DataContainer.deleteTNInfoFromDB(recordDB, filePath);
						Log.i(TAG, "Delete DB:" + filePath);
					}

					// update data list on screen
					for (int j = 0; mRecordList != null && j < mRecordList.size(); j++) {
						DataContainer.RecordFileInfo frec = mRecordList.get(j);
						// Paths are compared ignoring case.
						if (frec.filePath.equalsIgnoreCase(filePath)) {
							mRecordList.remove(j);
						}
					}
				}
			}// end for file loop

			return null;
		}// end doInBackground

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the UI thread; posting defers the dialog cleanup to a
			// later message.
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDeleteRecordThread != null)
							mDeleteRecordThread = null;
						mDeletePdialog.cancel();
						mDeletePdialog = null;
						if (mGalleryListAdapter != null) {
							// Reloads the list from the data container, replacing the copy pruned
							// in the loop.
							mRecordList = mDataContainer.updateRecordFilePctv();
							mGalleryListAdapter.updateList(mRecordList, false,
									null);
							enableGalleryEditorMode(false);
						}
						if (mHandler != null) {
							// A second post runs scrollIdle only after the list update above has
							// been handled.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										mRecordGridAdapter
												.scrollIdle(mRecordGridView);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}// run
							});
						}
					}// run
				});
			}// if mHandler
		}// end onPostExecute
	}// end DeleteRecordThread

	private void showDeleFilesDialog(
			final ArrayList<DataContainer.RecordFileInfo> fileList) {
		if (fileList == null) {
			return;
		}
		// An empty or null list shows no dialog.
		if (fileList.size() == 0) {
			return;
		}
		final String strDelete = DataContainer.getResString(this,
				R.string.str_delete);
		final String strOK = DataContainer.getResString(this, R.string.str_ok);
		final String strCancel = DataContainer.getResString(this,
				R.string.str_cancel);
		// With strDelete "Delete" and 3 files this reads: Delete "3 " files, and the confirm
		// dialog adds "?".
		final String strMsg = strDelete + " \"" + fileList.size() + " \"" + " files";
		AlertDialog.Builder ad = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		ad.setTitle(strDelete);
		ad.setIcon(android.R.drawable.ic_delete);
		ad.setMessage(strMsg+"?");
		ad.setNegativeButton(strCancel, null);
		ad.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProgressDialog pd = new ProgressDialog(MainActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				pd.setTitle(strDelete);
				pd.setMessage(strMsg);
				pd.setIndeterminate(true);
				// The progress dialog cannot be dismissed by the user; only onPostExecute cancels
				// it.
				pd.setCancelable(false);
				pd.setOnCancelListener(null);
				// Kept in a field so onPostExecute can cancel it.
				mDeletePdialog = pd;
				mDeletePdialog.show();

				mDeleteRecordThread = new DeleteRecordThread(MainActivity.this,
						fileList);
				mDeleteRecordThread.execute();
			}
		});
		AlertDialog dlg = ad.create();
		dlg.show();
	}

	private void showDeviceDetailInfoDlg() {
		AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
		dlg.show();
		// Set after show(), because AlertDialog builds its own content while showing and would
		// replace a layout set earlier.
		dlg.getWindow().setContentView(R.layout.epgex_eventinfo_pop);
		dlg.setCanceledOnTouchOutside(true);

		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);

		Log.i(TAG, "screen size: " + point.x + " x " + point.y);
		StringBuilder sysInfo = new StringBuilder();
		Build mBuild = new Build();

		sysInfo.append("\nAndroid.Version:   " + Build.VERSION.RELEASE);
		sysInfo.append("\nMODEL:   " + mBuild.MODEL);
		sysInfo.append("\nMANUFACTURER:   " + mBuild.MANUFACTURER);
		sysInfo.append("\nprocessor:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "processor"));
		sysInfo.append("\nhardware:   "
				+ SysApplication.getSysInfo("/proc/cpuinfo", "hardware"));
		sysInfo.append("\nMemTotal:   "
				+ SysApplication.getSysInfo("/proc/meminfo", "memtotal"));
		sysInfo.append(String.format("\nscreen size:   (%d, %d)", point.x,
				point.y));

		Log.i(TAG, sysInfo.toString());
		TextView title = (TextView) dlg.findViewById(R.id.title_txtv);
		title.setText("Device Info");
		TextView content = ((TextView) dlg.findViewById(R.id.content_txtv));
		content.setText(sysInfo.toString());
		dlg.findViewById(R.id.divider_iv).setVisibility(View.GONE);
		dlg.findViewById(R.id.ll_play).setVisibility(View.GONE);
	}

	@Override
	public void onApkInfoUpdate(String newVersion, String url) {
		String currVersion = ComUtility.getPackageVersion(MainActivity.this);
		// A suffix match counts as the same version: "v1.2.3" against current "1.2.3" is ignored.
		if (newVersion.endsWith(currVersion)) {
			return;
		}

		mNewVersion = newVersion;
		mNewVersionUrl = url;
		mFoundNewVersion = true;

		Log.i(TAG, String.format("found new version, %s --> %s", currVersion,
				newVersion));
		mHandler.sendEmptyMessageDelayed(15, 0);
	}

	private void newVersionAvaiable() {
		// Set only by onApkInfoUpdate when the reported version differs.
		if (!mFoundNewVersion) {
			return;
		}

		// badge position 2: top right
		BadgeView settingBadge = new BadgeView(this, mSettingBtn);
		settingBadge.setBadgePosition(2);
		settingBadge.show();

		BadgeView devinicebadge = new BadgeView(this, mDeviceInfo);
		devinicebadge.setBadgePosition(2);
		devinicebadge.show();

		LinearLayout bar = (LinearLayout) this
				.findViewById(R.id.ll_version_update_info);
		// The badges are already shown even if the bar is missing.
		if (bar == null) {
			return;
		}

		bar.setVisibility(View.VISIBLE);

		TextView infoTV = (TextView) this.findViewById(R.id.update_info);
		if (infoTV == null) {
			return;
		}

		String infoVersion = DataContainer.getResString(this,
				R.string.str_version_new);
		@SuppressWarnings("unused")
		String infoTextUpdate = DataContainer.getResString(this,
				R.string.str_version_update);

		infoTV.setText(infoVersion);

		SpannableString spanVersion = new SpannableString(mNewVersion);
		// The span covers the whole version string, which is appended after the label so only the
		// version is red.
		spanVersion.setSpan(new ForegroundColorSpan(Color.RED), 0,
				mNewVersion.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoTV.append(spanVersion);

		TextView clickTV = (TextView) this.findViewById(R.id.update_info_click);
		if (clickTV == null) {
			return;
		}

		clickTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComUtility.clickLink(MainActivity.this, mNewVersionUrl);
			}
		});

	}

	@Override
	public void onDialogConfirm(DialogFragment dialog, Bundle param) {
		if (dialog instanceof OpenfileDialog) {
			// The key must match the one OpenfileDialog puts in its bundle.
			String filenPath = param.getString("file path");
			if (filenPath != null) {
				DataContainer.setFileTunerPath(this, filenPath);
				TextView info = (TextView) this.findViewById(R.id.tv_scan_info);
				if (info != null) {
					// Shows the path read back from storage, not the value just passed in.
					info.setText(DataContainer.getFileTunerPath(this));
				}
			}
		}
	}

	private class tabButtonClickListener implements View.OnClickListener {
		private int mIndex = 0;

		public tabButtonClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (mScanPager != null) {
				mScanPager.setCurrentItem(mIndex);
			}

		}

	}

	private void initVerficationManager() {
		CiLogUtil.d("call initVerficationManager()");
		// Without READ_PHONE_STATE the method returns early: no license check, no billing setup
		// and no welcome screen.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			CiLogUtil
					.e("android.permission.READ_PHONE_STATE denied");
			return;
		}

		VerificationManager.init(this, new VerificationManager.VerifyListener() {
			@Override
			public void onVerifySuccess(String license) {
				CiLogUtil.d("onVerifySuccess " + license);
			}

			@Override
			public void onVerifyFailure(int code, final String msg) {
				CiLogUtil.d("onVerifyFailure " + msg);
				// The toast is posted to the UI thread from the failure callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								"License Authorization Failed !",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});

		if (CustomerConfig.isGoogleIABEnabled()) {

			CiIABFunc2.CiIabCustOption cus_Oprton = CiIABFunc2.getInstance().new CiIabCustOption();
			CiIABFunc2.getInstance().IABInit(MainActivity.this, mOnIabListener, 
					cus_Oprton.setCust("Soldalio DTV").setSku("eachn_dvb_sub_01").skipSubscription().build());
		}

		// The welcome screen opens only when no channels were scanned, no preset is used, and
		// neither factory-test nor car mode is on.
		if (!CustomerConfig.enableFactoryTestingMode()
				&& !CustomerConfig.CarMode()
				&& (DataContainer.getScanedChannelCntFromPref(MainActivity.this) == 0)
				&& !DataContainer.isUsePreset(MainActivity.this)) {
			Log.i(TAG, "Start Welcome Activity");
			mInOtherActivityFormCreate = true;
			Intent it = new Intent();
			// Keeps this activity from receiving onUserLeaveHint for this launch.
			it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			it.setClass(MainActivity.this, WelcomeActivity.class);
			startActivity(it);
		}
	}
}
