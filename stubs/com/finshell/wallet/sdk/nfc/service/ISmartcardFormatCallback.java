/*
 * Stand-in for the wallet app's smart card format callback
 * (com.finshell.wallet.sdk.nfc.service.ISmartcardFormatCallback), which reports progress and the
 * result as JSON text; here only the binder interface is kept.
 */
package com.finshell.wallet.sdk.nfc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartcardFormatCallback extends IInterface {
    String DESCRIPTOR = "com.finshell.wallet.sdk.nfc.service.ISmartcardFormatCallback";

    void onProgress(String progressJson) throws RemoteException;

    void onFinished(String resultJson) throws RemoteException;

    abstract class Stub extends Binder implements ISmartcardFormatCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ISmartcardFormatCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISmartcardFormatCallback) {
                return (ISmartcardFormatCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
