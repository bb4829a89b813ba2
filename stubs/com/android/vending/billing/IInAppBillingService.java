// Stand-in for Play billing's com.android.vending.billing.IInAppBillingService: a local service that always answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The billing service interface, reduced to the call the app makes. */
public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /** A local service with billing unavailable; tests may subclass it to answer paid. */
    class Stub extends Binder implements IInAppBillingService {

        private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

        /** Returns b itself when it is a local billing service, else null. */
        public static IInAppBillingService asInterface(IBinder b) {
            return b instanceof IInAppBillingService ? (IInAppBillingService) b : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Answers "billing unavailable" with no BUY_INTENT. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return result;
        }
    }
}
