// Stand-in for the Play store's in-app billing service interface (AIDL, version 3). There is no
// Play store here: a bound service answers every buy request unpaid, with no buy intent.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClient.BillingResponse;

public interface IInAppBillingService {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    class Stub {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return new IInAppBillingService() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) {
                    Bundle reply = new Bundle();
                    reply.putInt("RESPONSE_CODE", BillingResponse.BILLING_UNAVAILABLE);
                    return reply;
                }
            };
        }
    }
}
