/*
 * Reads the left RGB sensor's stored calibration record and reduces it to the six channel values
 * plus an optional clock. It reports itself as always calibrated and returns a type of its own,
 * while the calibration lookup still uses the parent's type. The channel key names are inherited
 * from MainWiseRGBSensorLeft.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for left RGB Sensor test
 */
public class MainRGBSensorLeft extends MainWiseRGBSensorLeft {
    private static final String TAG = "MainRGBSensorLeft";
    private static final String ENGINEER_MODE_NAME = "android.sensor.vice.rgb";

    /**
     * Get sensor calibration data
     * @return Calibration data
     */
    @Override
    public JSONObject getSensorCalibrationData() {
        // The parent's type is used, not the value this class's getSensorType returns, so the
        // record read is the one stored under the parent's type.
        int sensorType = super.getSensorType();
        JSONObject caliResult = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        String caliDataStr = OplusSensorFeatureHelper.getSensorCalibrationData(sensorType);
        String logStr = caliDataStr == null ? "null" : caliDataStr;
        Log.i(TAG, String.format(Locale.US, "sensor : %d, caliDataStr = %s", sensorType, logStr));
        if (caliDataStr != null) {
            try {
                // A string that fails to parse is only logged. jsonObject then stays empty and the
                // method returns an empty object.
                jsonObject = new JSONObject(caliDataStr);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Only R_cali is checked up front. If any of the other five channel keys is missing,
        // getInt throws. Because every put comes after all six reads, the result then stays empty
        // rather than half filled.
        if (jsonObject.has(R_CALI_PARAMETER)) {
            try {
                int r = jsonObject.getInt(R_CALI_PARAMETER);
                int g = jsonObject.getInt(G_CALI_PARAMETER);
                int b = jsonObject.getInt(B_CALI_PARAMETER);
                int c = jsonObject.getInt(C_CALI_PARAMETER);
                int w = jsonObject.getInt(W_CALI_PARAMETER);
                int f = jsonObject.getInt(F_CALI_PARAMETER);
                caliResult.put(R_CALI_PARAMETER, r);
                caliResult.put(G_CALI_PARAMETER, g);
                caliResult.put(B_CALI_PARAMETER, b);
                caliResult.put(C_CALI_PARAMETER, c);
                caliResult.put(W_CALI_PARAMETER, w);
                caliResult.put(F_CALI_PARAMETER, f);
                if (jsonObject.has("clock")) {
                    int clock = jsonObject.getInt("clock");
                    caliResult.put("clock", clock);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return caliResult;
    }

    /**
     * Get Engineer Mode Sensor name
     * @return Sensor name
     */
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return true;
    }

    @Override
    public int getSensorType() {
        return 990;
    }

    /**
     * Constructor
     * @param context Context instance
     */
    public MainRGBSensorLeft(Context context) {
        super(context);
    }
}
