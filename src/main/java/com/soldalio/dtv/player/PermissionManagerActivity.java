/*
 * Screen that asks for the runtime permissions in PERMISSION_LIST and stays up until all of them
 * are granted. onCreate fills an explanation text, wires a settings button, and requests whatever
 * is still denied. onRequestPermissionsResult finishes the activity when every answer is a grant,
 * and otherwise shows the text and button. The button opens this app's system settings page for
 * result, and onActivityResult finishes once checkPermissions finds nothing denied. The back key
 * shows an exit prompt instead of leaving the screen.
 */
package com.soldalio.dtv.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class PermissionManagerActivity extends CiBaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the settings-page round trip. requestPermissions passes the same value 1 as
     * a literal.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Walked in this order by both checkPermissions and requestPermissions.
     */
    private static String[] PERMISSION_LIST = new String[] {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.KILL_BACKGROUND_PROCESSES",
            "android.permission.WAKE_LOCK", "android.permission.VIBRATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION" };
    private TextView mTv_permissions_info;
    private Button mSettings_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manager);
        mTv_permissions_info = findViewById(R.id.tv_permissions_info);
        mSettings_btn = findViewById(R.id.settings_btn);
        // Fills the app_name tag in the info string resource with the app's name.
        String formatInfo = ComUtility.TagFormat
                .from(getString(R.string.str_permissions_info))
                .with("app_name", getString(R.string.app_name)).format();
        mTv_permissions_info.setText(formatInfo);
        mSettings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAppSettings();
            }
        });
        // If every permission is already granted, no request is made, so
        // onRequestPermissionsResult is not called from here.
        requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requestCode is only logged, never compared.
        CiLogUtil.i(String.format("request: %d", requestCode));
        for (String permission : permissions) {
            CiLogUtil.i("permission: " + permission);
        }
        // An empty grantResults array (a cancelled request) grants nothing.
        boolean all_granted = grantResults.length > 0;
        // One non-grant is enough to keep the screen open: results of granted, denied, granted
        // leave all_granted false.
        for (int result : grantResults) {
            CiLogUtil.i("result: " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                all_granted = false;
            }
        }
        if (all_granted) {
            finish();
        } else {
            // Shown only after a refusal, giving the user the route to grant the permissions in
            // system settings.
            mTv_permissions_info.setVisibility(View.VISIBLE);
            mSettings_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        CiLogUtil.i("onActivityResult--- requestCode: " + requestCode
                + ", resultCode: " + resultCode);
        // resultCode is ignored because the permissions themselves are rechecked. If any is still
        // denied, the screen stays open.
        if (requestCode == PERMISSIONS_REQUEST && checkPermissions(this)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, and key repeats from a held button fall through to
        // super. Returning true consumes the press so default back handling does not close the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitAppWindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false at the first denied permission. Being static, it can be called without this
     * screen.
     */
    public static boolean checkPermissions(Activity context) {
        for (String permission : PERMISSION_LIST) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                CiLogUtil.w(permission + ": denied");
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity context) {
        ArrayList<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : PERMISSION_LIST) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                // Collects only the denied permissions, so the system dialog asks for nothing
                // already granted.
                needRequestPermissionList.add(permission);
                CiLogUtil.w(permission + ": denied");
            }
        }
        if (needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(context,
                    needRequestPermissionList
                            .toArray(new String[needRequestPermissionList
                                    .size()]), 1);
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Started for result with PERMISSIONS_REQUEST so that the recheck in onActivityResult runs
        // when the user comes back.
        startActivityForResult(intent, PERMISSIONS_REQUEST);
    }
}
