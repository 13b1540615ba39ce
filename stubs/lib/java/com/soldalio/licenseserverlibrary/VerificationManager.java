// Stand-in for the maker's licence-server client (VerificationManager). The licence server can't be
// had and no licence is made here: every verification is refused through the listener, on the main
// thread, after init returns.
package com.soldalio.licenseserverlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VerificationManager {
    private static final int ERROR_NO_LICENSE = -1;

    public interface VerifyListener {
        void onVerifySuccess(String license);

        void onVerifyFailure(int code, String msg);
    }

    public static void init(Context context, final VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVerifyFailure(ERROR_NO_LICENSE, "licence refused: no licence server");
            }
        });
    }
}
