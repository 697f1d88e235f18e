/*
 * Stand-in for the wallet app's smart card format service
 * (com.finshell.wallet.sdk.nfc.service.ISmartcardFormatService), which clears the cards kept in
 * the NFC secure element; here only the binder interface is kept, and no wallet app is installed
 * on the host.
 */
package com.finshell.wallet.sdk.nfc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISmartcardFormatService extends IInterface {
    String DESCRIPTOR = "com.finshell.wallet.sdk.nfc.service.ISmartcardFormatService";

    void formatCards(Map params, ISmartcardFormatCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISmartcardFormatService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ISmartcardFormatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISmartcardFormatService) {
                return (ISmartcardFormatService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
