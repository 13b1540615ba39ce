package com.soldalio.dtv.player;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Main screen whose settings pane swaps in one page per tab, and which also receives program,
 * environment, server and channel-upload callbacks from the session.
 */
public class MainActivity extends CiBaseActivity
    implements CiplContainer.CiplSessionItem.ProgramInfoUpdateListener ,UpdataCurrentEnvInfo.UpdataEnvInfoListener,
    CiplContainer.CiplSessionItem.ServerInfoListener,CiplContainer.CiplSessionItem.CheckChannelInfoExistsListener,
    CiplContainer.CiplSessionItem.UploadChannelInfoListener,
    OpenfileDialog.DialogConfirmCallback{
	private String TAG = getClass().getSimpleName();
	private boolean mInResetPSW = false;
	private boolean mNeedCreatePassword = true;
	private boolean mNeedInputPassword = true;
	private int mClickedCount = 0;
        private boolean mFoundNewVersion = false;

	/**
	 * Outcome of a password dialog, passed to promptChangePasswordResult together with a success
	 * flag.
	 */
	public enum PASSWORD_ERROR {
		PASSWORD_OK,
		PASSWORD_WRONG,
		PASSWORD_NOT_CONFIRM,
		PASSWORD_EMPTY,
		PASSWORD_BLOCKED
	}

	private LinearLayout  mSortChannels,mScanChannels,mParentalCtrl,mRestoreDefault,mDeviceInfo,mMyFavorite,mSubscribeInfo;
	private ChannelListAdapter mChannelListAdapterSort;
	private DraggableListView mDraglistView;

	private CheckBox mCheckSex, mCheckViolence, mCheckDrugs;
	private LinearLayout mBtnResetPSW = null;
	private FrameLayout mDetailsLayout;
	private AlertDialog mDlgMsg = null;

	/**
	 * Builds the settings page for a tab id; any other id leaves the pane empty with no tab marked
	 * active.
	 */
	private void showDetails(int id) {
		// Clearing first keeps one page in the pane, so the activity-wide findViewById lookups
		// further down find the views of the page just added.
		if (mDetailsLayout != null)
			mDetailsLayout.removeAllViews();
		resetSettingTabStatus();
		switch (id) {
		case R.id.tab_favorite:
			mMyFavorite.setActivated(true);
			showFavoritePage();
			break;
		case R.id.tab_scan:
			mScanChannels.setActivated(true);
			showDetail_scan();
			break;

		case R.id.tab_parental: {
			mParentalCtrl.setActivated(true);
			String passwd = ParentalSetting.getInstance().getPassword(this);

			// While mDlgMsg holds a dialog, the parental tab is marked active but neither a
			// password prompt nor the settings page is shown.
			if (mDlgMsg != null) break;
			// An empty stored password means none has been created yet.
			mNeedCreatePassword = passwd.isEmpty();
			if (mNeedCreatePassword) {

				/** create parental control password. **/
				AlertDialog.Builder createPasswordBuilder = new AlertDialog.Builder(
						this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				createPasswordBuilder.setTitle(R.string.str_title_setup_parental_control_password);

				final View newLayout = getLayoutInflater().inflate(
						R.layout.setup_parental_ctrl_password, null);
				createPasswordBuilder.setView(newLayout)
						.setPositiveButton(R.string.str_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String newpass, confirmpass;
										EditText edittext1 = (EditText) newLayout.findViewById(R.id.editTextInputPassword);
										EditText edittext2 = (EditText) newLayout.findViewById(R.id.editTextConfirmPassword);
										boolean newValue = false;
										PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
										newpass = edittext1.getText().toString();
										confirmpass = edittext2.getText().toString();
										// An empty password is rejected before the confirmation is
										// compared.
										if (!newpass.isEmpty()) {
											if (0 == newpass.compareTo(confirmpass)) {
												ParentalSetting.getInstance().setPassword(MainActivity.this, newpass);
												newValue = true;
												mNeedInputPassword = false;
											} else {
												error = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
												newValue = false;
											}
										} else {
											error = PASSWORD_ERROR.PASSWORD_EMPTY;
										}
										promptChangePasswordResult(newValue, error);
										// Re-enters this tab. After a successful create,
										// mNeedInputPassword is false, so the settings page opens
										// at once; on an empty or mismatched entry nothing is
										// stored, so the create dialog appears again.
										mParentalCtrl.performClick();
									}
								});
				AlertDialog alertDialog = createPasswordBuilder.create();
				alertDialog.show();
			} /* need create password */
			else {
				if (mNeedInputPassword) {
					/** confirm parental control password. **/
					AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
							this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					confirmBuilder.setTitle(R.string.str_title_input_parental_control_password);

					final View newLayout = getLayoutInflater().inflate(
							R.layout.input_parental_ctrl_password, null);
					confirmBuilder.setView(newLayout)
							.setPositiveButton(R.string.str_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											boolean newValue = false;
											String currPass = ParentalSetting.getInstance().getPassword(MainActivity.this);
											String inputPass;
											EditText editText = (EditText) newLayout.findViewById(R.id.editTextInputPassword);
											PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
											inputPass = editText.getText().toString();
											// compareTo returns 0 only for an exact,
											// case-sensitive match.
											if (0 == inputPass.compareTo(currPass)) {
												newValue = true;
												mNeedInputPassword = false;
											} else {
												// Any wrong entry is reported as PASSWORD_BLOCKED,
												// and the result prompt is shown only on failure.
												error = PASSWORD_ERROR.PASSWORD_BLOCKED;
											}
											if (!newValue)
												promptChangePasswordResult(newValue, error);
											// Re-enters the tab: on success the settings page
											// opens, on failure the password dialog is shown
											// again.
											mParentalCtrl.performClick();
										}
									});
					AlertDialog alertDialog = confirmBuilder.create();
					alertDialog.show();
				} /* need input password */
				else {
					// Unlocking lasts for a single showing of the settings page; the next visit to
					// this tab asks for the password again.
					mNeedInputPassword = true;
					View  newLayout = View.inflate(this,
                                                      R.layout.parental_ctrl, null);

					mCheckSex = (CheckBox) newLayout.findViewById(R.id.checkBoxSex);
					mCheckViolence = (CheckBox) newLayout.findViewById(R.id.checkBoxViolence);
					mCheckDrugs = (CheckBox) newLayout.findViewById(R.id.checkBoxDrugs);
                                        mCheckDrugs.requestFocus();

					final RadioButton radioAge0 = (RadioButton) newLayout
							.findViewById(R.id.radioAge0);
					final RadioButton radioAge10 = (RadioButton) newLayout
							.findViewById(R.id.radioAge10);
					final RadioButton radioAge12 = (RadioButton) newLayout
							.findViewById(R.id.radioAge12);
					final RadioButton radioAge14 = (RadioButton) newLayout
							.findViewById(R.id.radioAge14);
					final RadioButton radioAge16 = (RadioButton) newLayout
							.findViewById(R.id.radioAge16);
					final RadioButton radioAge18 = (RadioButton) newLayout
							.findViewById(R.id.radioAge18);
					mBtnResetPSW = (LinearLayout) newLayout.findViewById(R.id.reset_password_btn);

					mCheckSex.setOnCheckedChangeListener(doSexListener);
					mCheckViolence.setOnCheckedChangeListener(doViolenceListener);
					mCheckDrugs.setOnCheckedChangeListener(doDrugsListener);

					// All age buttons are cleared before the stored age is checked, so only the
					// saved choice ends up selected.
					radioAge0.setChecked(false);
					radioAge10.setChecked(false);
					radioAge12.setChecked(false);
					radioAge14.setChecked(false);
					radioAge16.setChecked(false);
					radioAge18.setChecked(false);

					mCheckDrugs.setChecked(ParentalSetting.getInstance().getBlockDrugs(this));
					mCheckViolence.setChecked(ParentalSetting.getInstance().getBlockViolence(this));
					mCheckSex.setChecked(ParentalSetting.getInstance().getBlockSex(this));

					// Only 0, 10, 12, 14, 16 and 18 have buttons. Any other stored age shows as 0
					// but is not written back until a button is clicked.
					switch (ParentalSetting.getInstance().getAge(this)) {
					case 0:
						radioAge0.setChecked(true);
						break;
					case 10:
						radioAge10.setChecked(true);
						break;
					case 12:
						radioAge12.setChecked(true);
						break;
					case 14:
						radioAge14.setChecked(true);
						break;
					case 16:
						radioAge16.setChecked(true);
						break;
					case 18:
						radioAge18.setChecked(true);
						break;
					default:
						radioAge0.setChecked(true);
						break;
					}
					// Each age handler unchecks the other five buttons itself so exactly one stays
					// checked. It also stores the age and applies the settings to the session at
					// once, with no confirm step.
					radioAge0.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 0);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge10.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 10);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge12.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 12);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge14.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge16.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 14);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge16.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge18.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 16);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});
					radioAge18.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							radioAge0.setChecked(false);
							radioAge10.setChecked(false);
							radioAge12.setChecked(false);
							radioAge14.setChecked(false);
							radioAge16.setChecked(false);
							ParentalSetting.getInstance().setAge(MainActivity.this, 18);
							ParentalSetting.getInstance().applySettings(MainActivity.this, mCiplSession);
						}
					});

					mBtnResetPSW
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mInResetPSW = true;
									/** reset parental control password. **/
									AlertDialog.Builder resetBuilder = new AlertDialog.Builder(
											MainActivity.this,
											AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
									resetBuilder
											.setTitle(R.string.str_title_reset_parental_control_password);

									final View resetLayout = getLayoutInflater()
											.inflate(
													R.layout.reset_parental_ctrl_password,
													null);
									resetBuilder
											.setView(resetLayout)
											.setPositiveButton(
													R.string.str_confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															boolean newValue = false;
															PASSWORD_ERROR error = PASSWORD_ERROR.PASSWORD_OK;
															EditText editText = (EditText) resetLayout
																	.findViewById(R.id.editTextInputCurrentPassword);
															String strCurrent = editText
																	.getText()
																	.toString();
															// The new password is looked at only after the
															// current one matches, so the error order is WRONG,
															// then EMPTY, then NOT_CONFIRM.
															if (0 == strCurrent
																	.compareTo(ParentalSetting.getInstance().getPassword(MainActivity.this))) {
																newValue = true;
																editText = (EditText) resetLayout
																		.findViewById(R.id.editTextInputNewPassword);
																EditText editText2 = (EditText) resetLayout
																		.findViewById(R.id.editTextConfirmNewPassword);
																String newPass = editText
																		.getText()
																		.toString();
																String confirmNewPass = editText2
																		.getText()
																		.toString();
																if (!newPass
																		.isEmpty()) {
																	if (0 == newPass
																			.compareTo(confirmNewPass)) {
																		newValue = true;
																		ParentalSetting
																				.getInstance()
																				.setPassword(
																						MainActivity.this,
																						newPass);
																	} else {
																		newValue = false;
																		error = PASSWORD_ERROR.PASSWORD_NOT_CONFIRM;
																	}
																} else {
																	newValue = false;
																	error = PASSWORD_ERROR.PASSWORD_EMPTY;
																}
															} else {
																newValue = false;
																error = PASSWORD_ERROR.PASSWORD_WRONG;
															}
															promptChangePasswordResult(
																	newValue,
																	error);
															// Set whatever the outcome, so the re-entry below
															// returns straight to the settings page without
															// another password prompt.
															mNeedInputPassword = false;
															mParentalCtrl.performClick();
														}
													});
									AlertDialog alertDialog = resetBuilder
											.create();
									alertDialog.show();
								}
							});
					// The wrapper centers the settings page horizontally inside the pane.
					RelativeLayout relativeLayout=new RelativeLayout(this);
					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					relativeLayout.addView(newLayout, params);
					mDetailsLayout.addView(relativeLayout);
				}
			}
			break;
		}
		case R.id.tab_sort:
			mSortChannels.setActivated(true);
			if (!CustomerConfig.UseNewSortChannelPage()) {
				mDraglistView = (DraggableListView) View.inflate(this,R.layout.sort_channel_list, null).findViewById(R.id.list);
				mDraglistView.setCacheColorHint(0);
				mDraglistView.setDivider(null);

				final RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The adapter is created once and reused; its channel list is reloaded on every
				// showing of the page.
				if (mChannelListAdapterSort == null) {
					mChannelListAdapterSort = new ChannelListAdapter(this,
							mDataContainer, R.layout.channels_item, 1);
				}

				ArrayList<DataContainer.ChannelInfo> chlist = mDataContainer.loadDataPctv(104);
				mChannelListAdapterSort.setChannelList(chlist);
				// -1 clears any highlighted row left from an earlier visit.
				mChannelListAdapterSort.setSelectItem(-1);
				mDraglistView.setAdapter(mChannelListAdapterSort);
				mDraglistView.setDropListener(onDrop);
				mDraglistView.setRemoveListener(onRemove);
				mDraglistView.setLongClickListener(onLongClick);
				mDraglistView.getAdapter();
				// The list takes no key focus; reordering works by touch drag, and a long press
				// selects a row.
				mDraglistView.setFocusable(false);
				mDraglistView.setFocusableInTouchMode(false);
				mDetailsLayout.addView(mDraglistView, layParams);
			} else {
				View newLayout = View.inflate(this,R.layout.sort_channel_list_ex, null);
				final RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// The page must be added before the lookup below, because radioGroupSort is found
				// through the activity and not through newLayout.
				mDetailsLayout.addView(newLayout, layParams);

				String type = DataContainer.getLivingChannelSortTypeInPref(MainActivity.this);
				final RadioButton radioSortByLCN = (RadioButton) newLayout.findViewById(R.id.radioSortByLCN);
				final RadioButton radioSortByName = (RadioButton) newLayout.findViewById(R.id.radioSortByName);

				// A stored sort type matching neither constant leaves both buttons unchecked.
				if (type.equalsIgnoreCase(CiplContainer.ST_LCN)) {
					radioSortByLCN.setChecked(true);
				} else if(type.equalsIgnoreCase(CiplContainer.ST_NAME)){
					radioSortByName.setChecked(true);
				}

				RadioGroup radioGroupSort = (RadioGroup)findViewById(R.id.radioGroupSort);
				if (radioGroupSort != null) {
					radioGroupSort.setOnCheckedChangeListener(
							new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									if (checkedId == R.id.radioSortByLCN) {
										Log.i(TAG, "selected: sort by lcn");
										mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_LCN);
									} else if(checkedId == R.id.radioSortByName) {
										Log.i(TAG, "selected: sort by name");
										mCiplContainer.setChannelSortType(CiplContainer.mDefSessionStr, CiplContainer.ST_NAME);
									}
									// The cached channel data is dropped and reloaded so the list
									// follows the new sort order.
									mDataContainer.dropChDb();
									mDataContainer.updateDataPctv(104);
								}
							}
					);
				}
			}
			break;
		case R.id.tab_subscribe:
			mSubscribeInfo.setActivated(true);
			showSubscribeInfo();
			break;
		case R.id.tab_restore:
			mRestoreDefault.setActivated(true);
			View newLayout = View.inflate(this, R.layout.restore_default, null);

			mDetailsLayout.addView(newLayout);
				RelativeLayout RestoreBtnLayout = (RelativeLayout) newLayout.findViewById(R.id.btn_restore_default_setting);
	                  RestoreBtnLayout.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                      showRestoreAlertDlg();
	                    }
	                  });
			break;
		case R.id.tab_device:
			// The tap counter restarts on every visit, so taps from an earlier visit never add up
			// to the debug toggle.
			mClickedCount = 0;
			mDeviceInfo.setActivated(true);
			View newDeviceInfoLayout = View.inflate(this,
                                                                    R.layout.device_info, null);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			relativeLayout.addView(newDeviceInfoLayout, params);
			mDetailsLayout.addView(relativeLayout);

			// Found through the activity, which works only because the device page was added to
			// the pane just above.
			RelativeLayout RestoreBtnLayout2 = (RelativeLayout) findViewById(R.id.btn_restore_default_setting);
	                RestoreBtnLayout2.setOnClickListener(new View.OnClickListener() {
	                      @Override
	                      public void onClick(View v) {
	                        showRestoreAlertDlg();
	                      }
	                    });
			RestoreBtnLayout2.requestFocus();
			// When the config shows restore as its own tab page, the button here is hidden.
			if (CustomerConfig.ShowRestoreInTabPage())
				RestoreBtnLayout2.setVisibility(View.GONE);
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				TextView txtVersionNumber = (TextView) MainActivity.this.findViewById(R.id.text_version_Number);
				// five taps on the version number toggle debug mode
				txtVersionNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mClickedCount++;
						// The fifth tap flips the persisted debug mode, shows or hides the debug
						// line to match, and restarts the count.
						if (mClickedCount >= 5) {
							boolean newMode = !mDataContainer.isDebugMode(MainActivity.this);
							mDataContainer.setDebugMode(MainActivity.this, newMode);
							if (newMode) {
								MainActivity.this.findViewById(R.id.debug_device_info).setVisibility(View.VISIBLE);
								Toast.makeText(MainActivity.this, "debug mode", Toast.LENGTH_LONG).show();
							} else {
								MainActivity.this.findViewById(R.id.debug_device_info).setVisibility(View.GONE);
								Toast.makeText(MainActivity.this, "common mode", Toast.LENGTH_LONG).show();
							}
							mClickedCount = 0;
						}
					}
				});
				((TextView)MainActivity.this.findViewById(R.id.tv_license_info)).setText(mCiplContainer.getLicenseInfo());
				TextView txtDeviceInfo = (TextView) MainActivity.this.findViewById(R.id.debug_device_info);
				txtDeviceInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDeviceDetailInfoDlg();
					}
				});
				// The debug line starts in the persisted mode, so debug mode survives leaving the
				// page.
				if (mDataContainer.isDebugMode(this)) {
					txtDeviceInfo.setVisibility(View.VISIBLE);
				} else {
					txtDeviceInfo.setVisibility(View.GONE);
				}

				String strExpirationTime = mCiplContainer.getExpirationTime();
				if (txtVersionNumber != null) {
					txtVersionNumber.setClickable(true);
					String strVersion = info.versionName;
					// The expiration is appended only when non-empty, for example "<versionName> (
					// Expiration: <time> )".
					if (!strExpirationTime.equals("")) {
						strVersion = strVersion + " ( Expiration: " + strExpirationTime + " )";
					}
					if(CustomerConfig.dummyTestEnabled()) {
						  strVersion = strVersion + " dummy test";
					}
					txtVersionNumber.setText(strVersion);
				}
				if(! CustomerConfig.showExtraAboutInfo()  ){
					TextView txt = (TextView) MainActivity.this.findViewById(R.id.text1);
					if (txt != null)
						txt.setText("");

					txt = (TextView) MainActivity.this.findViewById(R.id.text2);
					if (txt != null)
						txt.setText("");

					RelativeLayout.LayoutParams  relativeLayoutparam_Version = (RelativeLayout.LayoutParams) txtVersionNumber.getLayoutParams();
					relativeLayoutparam_Version.addRule(RelativeLayout.CENTER_HORIZONTAL);
					txtVersionNumber.setLayoutParams(relativeLayoutparam_Version);

					LinearLayout lin = (LinearLayout) MainActivity.this
							.findViewById(R.id.ll_version_update_info);
					RelativeLayout.LayoutParams relativeLayoutparams = (RelativeLayout.LayoutParams) lin.getLayoutParams();
					relativeLayoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					if (lin != null)
						lin.setLayoutParams(relativeLayoutparams);
				}
				// With the signal status window enabled, the version text set above is replaced by
				// "<app name>: <versionName>", with the expiration on a second line.
				if (CustomerConfig.signalStatusWindowDisplayEnabled()) {
					TextView txtViewExtraVersionInfo = (TextView) MainActivity.this
							.findViewById(R.id.extra_version_info);
					if (txtViewExtraVersionInfo != null && mCiplContainer != null
							&& mDataContainer != null) {
						String strVercionNumber = DataContainer.parseExtraSignalInfo(
								mCiplContainer.mStrExtraVersionInfo, "VersionInfo");
						// Extra version info is shown only when the parser finds a VersionInfo
						// entry.
						if (strVercionNumber != null) {
							txtViewExtraVersionInfo.setText(strVercionNumber);
						}
					}
					if (txtVersionNumber != null) {
						String strVersion = DataContainer.getResString(this, R.string.app_name) + ": "
								+info.versionName;
						if (!strExpirationTime.equals("")) {
							strVersion = strVersion + " \n"
									+ "( Expiration: " + strExpirationTime + " )";
						}
						if(CustomerConfig.dummyTestEnabled()) {
							strVersion = strVersion + " dummy test";
						}
						CustomerConfig.USBTuner();
						txtVersionNumber.setText(strVersion);

					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
                        // Runs after the device page is in place, on every visit while
                        // mFoundNewVersion is set.
                        if(mFoundNewVersion) {
                                newVersionAvaiable();
                        }
			break;
		default:
			break;
		}

	}

	// ===Channel Sort===begin

	private DraggableListView.LongClickListener onLongClick = new DraggableListView.LongClickListener() {
		@Override
		public void longClick(int position) {
			// A long press marks the row as selected and vibrates for 200 ms.
			mChannelListAdapterSort.setSelectItem(position);
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	};

}
