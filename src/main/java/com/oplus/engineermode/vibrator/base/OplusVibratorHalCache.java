/*
 * Lazily obtains the linear motor extension of the default vibrator HAL service and caches it
 * until that service dies. getInstance fetches the base binder, wraps its extension as
 * ILinearMotorVibrator and links this object for death notice on the base binder. binderDied
 * clears the cache so the next call repeats the lookup, and both methods are synchronized so the
 * reset and the fetch don't interleave.
 */
package com.oplus.engineermode.vibrator.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import vendor.oplus.hardware.vibrator.ILinearMotorVibrator;

public class OplusVibratorHalCache implements IBinder.DeathRecipient {
    private static final String TAG = "OplusVibratorHalCache";

    private ILinearMotorVibrator mInstance = null;

    public OplusVibratorHalCache() {
    }

    public synchronized ILinearMotorVibrator getInstance() {
        if (mInstance == null) {
            IBinder binder =
                Binder.allowBlocking(
                        ServiceManagerWrapper.waitForDeclaredService(
                            "android.hardware.vibrator.IVibrator/default"));
            if (binder != null) {
                try {
                    // If getExtension throws, the cache stays null and no death link is made, so
                    // the next call retries.
                    mInstance = ILinearMotorVibrator.Stub.asInterface(binder.getExtension());
                    try {
                        binder.linkToDeath(this, 0);
                    } catch (RemoteException exception) {
                        Log.e(TAG, "Unable to register DeathRecipient for " + mInstance);
                    }
                } catch (RemoteException exception) {
                    Log.e(TAG,"get extension failed");
                }
            } else {
                Log.d(TAG, "IVibrator/default not found");
            }
        }
        return mInstance;
    }

    @Override
    public synchronized void binderDied() {
        Log.i(TAG,"binderDied");
        mInstance = null;
    }
}
