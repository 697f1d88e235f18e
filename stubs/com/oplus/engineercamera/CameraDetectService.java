/*
 * Stand-in for the engineer camera app's detect service (com.oplus.engineercamera, bound with the
 * action com.oplus.engineercamera.action.CameraDetectService), which checks the cameras' data
 * (calibration, module files) and reports it to the app's ICameraDetectCallback. It keeps the
 * callbacks registered with it and the detect items the host set in its result (each item's title,
 * whether it passed and its feature value, keyed by the item's index), none at start; startDetect
 * reports that result to each callback.
 */
package com.oplus.engineercamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.aidl.camera.ICameraDetectCallback;
import com.oplus.engineermode.aidl.camera.ICameraDetectService;
import com.oplus.engineermode.aidl.camera.ICameraStateResult;

import java.util.ArrayList;
import java.util.List;

public class CameraDetectService extends Service {
    public static final String ACTION = "com.oplus.engineercamera.action.CameraDetectService";

    private final List<ICameraDetectCallback> mCallbacks = new ArrayList<>();
    private final ICameraStateResult mResult = new ICameraStateResult();

    private final ICameraDetectService.Stub mBinder = new ICameraDetectService.Stub() {
        @Override
        public synchronized void registerCallback(ICameraDetectCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public synchronized void unregisterCallback(ICameraDetectCallback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void startDetect() throws RemoteException {
            List<ICameraDetectCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(mCallbacks);
            }
            for (ICameraDetectCallback callback : callbacks) {
                callback.detectDone(mResult);
            }
        }
    };

    /** The detect items the camera app reports, which the host sets. */
    public ICameraStateResult getResult() {
        return mResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
