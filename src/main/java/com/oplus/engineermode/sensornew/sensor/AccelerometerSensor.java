/*
 * Reports whether the accelerometer has been calibrated by comparing the per-axis offsets in its
 * calibration record with the default offsets from the sensor parameters. The base class resolves
 * the hardware sensor from the platform accelerometer type and reads both objects; this class adds
 * only the type, the engineer-mode name and the comparison.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerometerSensor extends EngineerSensor {
    private static final String TAG = "AccelerometerSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.accelerometer";
    public static final String EXTRA_GSENSOR_OFFSET_X = "offset_x";
    public static final String EXTRA_GSENSOR_OFFSET_Y = "offset_y";
    public static final String EXTRA_GSENSOR_OFFSET_Z = "offset_z";

    protected AccelerometerSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject sensorParas = getSensorParas();
            JSONObject caliData = getSensorCalibrationData();
            // The base class never returns a null calibration object (it falls back to an empty
            // one), so only missing sensor parameters skip the comparison here.
            if (sensorParas != null && caliData != null) {
                double defaultX = sensorParas.getDouble(EXTRA_GSENSOR_OFFSET_X);
                double defaultY = sensorParas.getDouble(EXTRA_GSENSOR_OFFSET_Y);
                double defaultZ = sensorParas.getDouble(EXTRA_GSENSOR_OFFSET_Z);
                double offsetX = caliData.getDouble(EXTRA_GSENSOR_OFFSET_X);
                double offsetY = caliData.getDouble(EXTRA_GSENSOR_OFFSET_Y);
                double offsetZ = caliData.getDouble(EXTRA_GSENSOR_OFFSET_Z);
                // Doubles are compared exactly, so any axis that differs counts as calibrated;
                // defaults 0,0,0 with stored 0.1,0,0 gives true. A missing key throws
                // JSONException, which is logged and yields false.
                return offsetX != defaultX || offsetY != defaultY || offsetZ != defaultZ;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }
}
