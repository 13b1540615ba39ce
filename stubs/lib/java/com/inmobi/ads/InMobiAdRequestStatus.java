// Stand-in for InMobi 6.x InMobiAdRequestStatus: why an ad request failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String mMessage;

    InMobiAdRequestStatus(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
