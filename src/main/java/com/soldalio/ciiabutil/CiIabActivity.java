/*
 * Presents a subscription screen and decides, from the purchase history, whether the user may skip
 * it. Callers open it through show or showWithRequestCode. onCreate wires the buttons, then asks
 * CiIABFunc2 whether the SKU was ever purchased, and the history callback swaps the check-status
 * panel for the subscribe panel. The subscribe button hands the purchase to CiIABFunc2, whose
 * success callback lifts the function restriction and closes the screen. Each error path, whether
 * from the history callback, the query's returned code or a failed purchase, shows the shared
 * error window and finishes the activity once it is dismissed.
 */
package com.soldalio.ciiabutil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class CiIabActivity extends Activity {
	private static final String TAG = "CiIabActivity";

	private RelativeLayout mRl_layout_iab_checkstatus;
	private LinearLayout mLl_layout_iab_subscribe;
	private RelativeLayout mRl_layout_iab_error;
	/**
	 * Set only by the history callback when a past purchase is found; onKeyDown reads it to decide
	 * whether Back is consumed.
	 */
	private Boolean mEverPurchased = false;
	private TextView mBtnSkip;

    public static void show(final Activity curActivity) {
        final Intent intent = new Intent().setClass(curActivity, CiIabActivity.class);
        curActivity.startActivity(intent);
    }
    /**
     * Same launch as show, but the caller gets onActivityResult with requestCode when this screen
     * finishes. This class never calls setResult, so the caller receives the platform default
     * result.
     */
    public static void showWithRequestCode(final Activity curActivity, final int requestCode) {
        final Intent intent = new Intent().setClass(curActivity, CiIabActivity.class);
        curActivity.startActivityForResult(intent, requestCode);
    }

	View.OnClickListener mViewClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_subscribe) {
				CiIABFunc2.getInstance().purchase(CiIabActivity.this,
						new CiIABFunc2.IABPurchaseOpListener() {
							@Override
							public void onPurchaseSucceeded(List<Purchase> purchases) {
								// Clear the restriction before finishing so it is already lifted
								// when control returns to the previous screen.
								CiIABFunc2.getInstance().setFuncRestrict(false);
								CiIabActivity.this.finish();
							}

							@Override
							public void onPurchaseFailed(int responseCode) {
								CiIABFunc2.getInstance().showIabErrorWindow(CiIabActivity.this, responseCode, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        CiIabActivity.this.finish();
                                    }
                                });
							}
							@Override
							public void onPurchaseAbandoned() {
							}
						});
			} else if (v.getId() == R.id.btn_cancel) {
				CiIabActivity.this.finish();
			}
		}
	};
    private CheckBox mCbNotifyFuture;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ci_iab);
		((TextView) findViewById(R.id.subscription_desc)).setMovementMethod(new ScrollingMovementMethod());

		mRl_layout_iab_checkstatus = (RelativeLayout) findViewById(R.id.layout_iab_checkstatus);
		mRl_layout_iab_error = (RelativeLayout) findViewById(R.id.layout_iab_error);
		mLl_layout_iab_subscribe = (LinearLayout) findViewById(R.id.layout_iab_subscribe);
		findViewById(R.id.btn_subscribe).setOnClickListener(mViewClicked);

        mBtnSkip = ((TextView) findViewById(R.id.btn_cancel));
		mBtnSkip.setOnClickListener(mViewClicked);
		try {
		    // Skip is enabled only if the customer option allows skipping. If getCustOption
		    // throws, the trace is printed and the button keeps the enabled state the layout gave
		    // it.
		    mBtnSkip.setEnabled(CiIABFunc2.getInstance().getCustOption().canSkipSubscription());
        } catch (Exception e) {
		    e.printStackTrace();
        }
		// an earlier purchase lets the user skip the subscription screen
		final int responseCode = CiIABFunc2.getInstance().querySkuEverPurchased(new CiIABFunc2.IABPurchaseHistoryListener() {
			@Override
			public void onQueryPurchaseHistoryFinish(String sku, Purchase result) {
				// A null purchase means no history, so Skip stays as set from the customer option.
				// The panel switch below runs in both cases.
				if (null != result) {
					mEverPurchased = true;
					mBtnSkip.setEnabled(true);
				}
				mRl_layout_iab_checkstatus.setVisibility(View.GONE);
				mLl_layout_iab_subscribe.setVisibility(View.VISIBLE);
			}

			@Override
			public void onQueryPurchaseHistoryError(int responseCode) {
				Log.i(TAG, "[onQueryPurchaseHistoryError] responseCode: " + responseCode);
				CiIABFunc2.getInstance().showIabErrorWindow(CiIabActivity.this, responseCode, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        CiIabActivity.this.finish();
                    }
                });
			}
		});
		// The call's own return code is checked separately from the error callback. Any value
		// other than IAB_ERROR_NO shows the error window and finishes on dismiss.
		if (responseCode != CiIABFunc2.IAB_ERROR_NO) {
		    CiIABFunc2.getInstance().showIabErrorWindow(CiIabActivity.this, responseCode, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CiIabActivity.this.finish();
                }
            });
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Consumes the first Back key-down (repeat count 0) while mEverPurchased is false. Once a
        // purchase is found, and for repeated events or other keys, the default handler runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == keyEvent.getRepeatCount() && !mEverPurchased) {
            return true;
        }
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only logs; nothing here acts on requestCode or resultCode.
		Log.i(getLocalClassName(), "onActivityResult--- requestCode: " + requestCode + ", resultCode: " + resultCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
