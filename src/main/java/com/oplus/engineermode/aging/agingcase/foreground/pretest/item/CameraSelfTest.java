/*
 * Runs the camera pretest through a separate service. startDetect binds to the service for the
 * camera detect action, and once connected the code registers a callback and asks the service to
 * start. The service answers through that callback with a result set or an error, which becomes
 * one PASS or FAIL. stopDetect unbinds if binding succeeded and cancels the base timeout.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aidl.camera.ICameraDetectCallback;
import com.oplus.engineermode.aidl.camera.ICameraDetectService;
import com.oplus.engineermode.aidl.camera.ICameraStateResult;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Camera device self test.
 */
public class CameraSelfTest extends DeviceSelfTestBase {
    private static final String TAG = "CameraSelfTest";
    private static final String CAMERA_DETECT_SERVICE_ACTION =
            "com.oplus.engineercamera.action.CameraDetectService";
    /**
     * Index of the single result item that decides the outcome; the other items are only logged.
     */
    private static final int SENSOR_NUMBER_DETECT_INDEX = 15;

    private ICameraDetectService mCameraDetectService;
    private boolean mServiceConnected;
    /**
     * True when bindService returned true. stopDetect unbinds only then and clears it, so a second
     * stopDetect does nothing.
     */
    private boolean mServiceBound;

    private final ICameraDetectCallback mCameraDetectCallback = new ICameraDetectCallback.Stub() {
        @Override
        public void detectDone(ICameraStateResult stateResult) throws RemoteException {
            Log.i(TAG, "detectDone");
            // A null or empty result fails at once; otherwise the outcome comes only from the
            // deciding item.
            if (stateResult == null || stateResult.isEmpty()) {
                Log.i(TAG, "camera detect result is empty");
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectDone(DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
                }
                return;
            }
            HashMap<String, String> titles = stateResult.getTitles();
            HashMap<String, Boolean> results = stateResult.getStateResults();
            // Items are keyed by their index, so the deciding item is the one with id "15".
            for (int i = 0; i < results.size(); i++) {
                String id = String.valueOf(i);
                if (!TextUtils.isEmpty(titles.get(id))) {
                    Log.i(TAG, String.format(Locale.US, "title:%s, result:%s", titles.get(id), results.get(id)));
                    if (i == SENSOR_NUMBER_DETECT_INDEX && mDeviceSelfTestCallback != null) {
                        // A missing or false value for id "15" gives FAIL, since
                        // Boolean.TRUE.equals is false for null.
                        mDeviceSelfTestCallback.detectDone(Boolean.TRUE.equals(results.get(id)) ? DeviceSelfTestBase.SELF_TEST_RESULT_PASS
                                : DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
                    }
                }
            }
        }

        @Override
        public void detectError(String errorInfo) throws RemoteException {
            Log.i(TAG, "detectError");
            if (mDeviceSelfTestCallback != null) {
                // Any error from the service is reported as FAIL, and the error text is not passed
                // on.
                mDeviceSelfTestCallback.detectDone(DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            // stopDetect unbinds whenever bindService succeeded, whatever this flag says.
            // onServiceDisconnected clears both.
            mServiceConnected = true;
            mCameraDetectService = ICameraDetectService.Stub.asInterface(iBinder);
            if (mCameraDetectService != null) {
                try {
                    // The callback is registered before the service is told to start, so its
                    // results can reach this object. A RemoteException is only logged, which
                    // leaves the base timeout to report FAIL.
                    mCameraDetectService.registerCallback(mCameraDetectCallback);
                    mCameraDetectService.startDetect();
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            mServiceConnected = false;
            if (mCameraDetectService != null) {
                try {
                    mCameraDetectService.unregisterCallback(mCameraDetectCallback);
                } catch (RemoteException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            // Dropping the reference means a later reconnection gets a fresh proxy in
            // onServiceConnected.
            mCameraDetectService = null;
        }
    };

    public CameraSelfTest(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.device_self_test_camera);
    }

    @Override
    public void startDetect() {
        super.startDetect();
        Intent implicitIntent = new Intent(CAMERA_DETECT_SERVICE_ACTION);
        // The intent returned by DiagnosticMainActivity.createExplicitFromImplicitIntent is copied
        // into a new Intent before binding, and BIND_AUTO_CREATE creates the service if it is not
        // running.
        Intent explicitIntent = new Intent(DiagnosticMainActivity.createExplicitFromImplicitIntent(mContext, implicitIntent));
        mServiceBound = mContext.bindService(explicitIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mServiceBound) {
            mServiceBound = false;
            mServiceConnected = false;
            mContext.unbindService(mServiceConnection);
        }
    }

    @Override
    public String getTag() {
        return "item_switch_camera";
    }

    @Override
    public long getTimeOutMillis() {
        return 30 * 1000;
    }
}
