/*
 * Caches the proxy for the default vibrator HAL service, fetching it on first use and again after
 * the service dies. getInstance wraps the binder with allowBlocking, converts it with
 * IVibrator.Stub.asInterface and registers itself for death notice, and binderDied drops the
 * proxy. A failed death registration is only logged, and the cached proxy is then never cleared.
 */
package com.oplus.engineermode.vibrator.base;

import android.hardware.vibrator.IVibrator;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

public class VibratorHalCache implements IBinder.DeathRecipient {

    private IVibrator mInstance = null;

    public synchronized IVibrator getInstance() {
        if (mInstance == null) {
            IBinder binder =
                    Binder.allowBlocking(
                        ServiceManagerWrapper.waitForDeclaredService(
                            "android.hardware.vibrator.IVibrator/default"));
            if (binder != null) {
                mInstance = IVibrator.Stub.asInterface(binder);
                try {
                    binder.linkToDeath(this, 0);
                } catch (RemoteException exception) {
                    Log.e("VibratorHalCache", "Unable to register DeathRecipient for " + mInstance);
                }
            } else {
                Log.d("VibratorHalCache", "android.hardware.vibrator.IVibrator/default not found");
            }
        }
        return mInstance;
    }

    @Override
    public synchronized void binderDied() {
        mInstance = null;
    }
}
