/*
 * Identifies the pressure sensor by a fixed type and engineer-mode name, and judges calibration by
 * comparing the cali_offset int in the calibration JSON with the one in the parameter JSON.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureSensor extends EngineerSensor {
    private static final String TAG = "PressureSensor";
    private static final String EXTRA_CALI_OFFSET = "cali_offset";
    private static final String ENGINEER_MODE_NAME = "android.sensor.pressure";

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject dbParas = getSensorParas();
            JSONObject calibrationData = getSensorCalibrationData();

            if (dbParas != null && calibrationData != null) {
                int dbParaOffset = dbParas.getInt(EXTRA_CALI_OFFSET);
                int calibrationDataOffset = calibrationData.getInt(EXTRA_CALI_OFFSET);
                // A changed offset means calibrated. An equal offset returns false, as do a null
                // JSON object and a missing or non-int key (the JSONException is logged).
                if (calibrationDataOffset != dbParaOffset) {
                    return true;
                }
                return false;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    protected PressureSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return 6;
    }
}
