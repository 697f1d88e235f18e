/*
 * Stand-in for the phone framework's screen mode service interface
 * (com.oplus.screenmode.IOplusScreenMode, the binder service "oplusscreenmode"), which holds the
 * display on a refresh rate while a caller's token asks for it; here the binder interface with
 * the called member, served on the host by the host's screen mode service.
 */
package com.oplus.screenmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusScreenMode extends IInterface {
    String DESCRIPTOR = "com.oplus.screenmode.IOplusScreenMode";

    void enterPSModeOnRateWithToken(boolean enter, int rate, IBinder token) throws RemoteException;

    abstract class Stub extends Binder implements IOplusScreenMode {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null otherwise (no wire protocol here). */
        public static IOplusScreenMode asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IOplusScreenMode ? (IOplusScreenMode) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
