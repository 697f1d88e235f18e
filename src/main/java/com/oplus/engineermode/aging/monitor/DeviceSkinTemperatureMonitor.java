/*
 * Looks up the thermal service by name and, on start, registers a skin-type temperature listener
 * and a status listener. Their callbacks go to one listener field, which stop clears. Temperatures
 * arrive as float degrees Celsius and are passed on as rounded tenths. Each callback reads the
 * field once, so a callback after stop reports nothing.
 */
package com.oplus.engineermode.aging.monitor;

import android.os.IThermalEventListener;
import android.os.IThermalService;
import android.os.IThermalStatusListener;
import android.os.RemoteException;
import android.os.Temperature;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

/**
 * Listens to the thermal service for skin temperature and thermal status. Without the service
 * (no thermal HAL) nothing is reported.
 */
public class DeviceSkinTemperatureMonitor {
    private static final String TAG = "DeviceSkinTemperatureMonitor";
    private static final String THERMAL_SERVICE = "thermalservice";

    private IThermalService mThermalService;
    private DeviceSkinTemperatureListener mListener;

    private final IThermalEventListener.Stub mThermalEventListener =
            new IThermalEventListener.Stub() {
                @Override
                public void notifyThrottling(Temperature temperature) {
                    DeviceSkinTemperatureListener listener = mListener;
                    if (listener != null && temperature != null
                            && temperature.getType() == Temperature.TYPE_SKIN) {
                        listener.deviceSkinTemperatureChanged(toTenthDegree(temperature.getValue()));
                    }
                }
            };

    private final IThermalStatusListener.Stub mThermalStatusListener =
            new IThermalStatusListener.Stub() {
                @Override
                public void onStatusChange(int status) {
                    DeviceSkinTemperatureListener listener = mListener;
                    if (listener != null) {
                        listener.notifyThermalStatus(status);
                    }
                }
            };

    private static int toTenthDegree(float celsius) {
        // Example: 36.46 °C becomes 364.6, which rounds to 365; 36.44 °C gives 364.
        return Math.round(celsius * 10);
    }

    public void startMonitorDeviceTemperature(DeviceSkinTemperatureListener listener) {
        Log.i(TAG, "startMonitorDeviceTemperature");
        // Once monitoring is running, start only swaps the listener. Passing null then silences
        // the callbacks while the registrations stay in place. A first start with null registers
        // nothing.
        if (mListener != null || listener == null) {
            mListener = listener;
            return;
        }
        mThermalService = IThermalService.Stub.asInterface(
                ServiceManagerWrapper.getService(THERMAL_SERVICE));
        // Without the service, mListener stays null, so a later start tries the lookup again.
        if (mThermalService == null) {
            Log.i(TAG, "thermal service not found");
            return;
        }
        // The listener is set before registering, so any callback that arrives during registration
        // already finds it.
        mListener = listener;
        try {
            mThermalService.registerThermalEventListenerWithType(mThermalEventListener,
                    Temperature.TYPE_SKIN);
            mThermalService.registerThermalStatusListener(mThermalStatusListener);
        } catch (RemoteException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    public void stopMonitorDeviceTemperature() {
        Log.i(TAG, "stopMonitorDeviceTemperature");
        // Cleared before unregistering, so callbacks that still arrive are dropped.
        mListener = null;
        if (mThermalService != null) {
            try {
                mThermalService.unregisterThermalEventListener(mThermalEventListener);
                mThermalService.unregisterThermalStatusListener(mThermalStatusListener);
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            }
            // Dropping the service lets the next start look it up and register again.
            mThermalService = null;
        }
    }
}
