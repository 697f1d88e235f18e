/*
 * Asks the window manager service, looked up by its binder name, to dismiss the keyguard; a
 * missing service makes the call a no-op, and a remote failure is only logged.
 */
package com.oplus.engineermode.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.IWindowManager;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

public class IWindowManagerWrapper {
    private static final String TAG = "IWindowManagerWrapper";

    /**
     * Dismisses the keyguard through the window manager service.
     */
    public static void dismissKeyguard() {
        Log.i(TAG, "dismissKeyguard");
        IBinder wmBinder = ServiceManagerWrapper.getService("window");
        // asInterface yields null when the lookup returned no binder, so the check below covers a
        // missing service.
        IWindowManager wm = IWindowManager.Stub.asInterface(wmBinder);
        if (wm != null) {
            try {
                wm.dismissKeyguard(null, null);
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
