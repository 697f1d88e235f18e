/*
 * Right-side counterpart of the left RGB reader: it fetches the stored calibration record for its
 * parent's sensor type and copies out the six channel values and an optional clock. It reports
 * itself as always calibrated and returns its own type, separate from the type used for the
 * lookup. Key names come through MainRGBSensorLeft, so both sides read the same field names.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRGBSensorRight extends MainWiseRGBSensorRight {
    private static final String TAG = "MainRGBSensorRight";
    private static final String ENGINEER_MODE_NAME = "android.sensor.pad.rgb";

    @Override
    public JSONObject getSensorCalibrationData() {
        // The lookup uses the parent's type rather than the value this class's getSensorType
        // returns.
        int sensorType = super.getSensorType();
        JSONObject caliResult = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        String caliDataStr = OplusSensorFeatureHelper.getSensorCalibrationData(sensorType);
        String logStr = caliDataStr == null ? "null" : caliDataStr;
        Log.i(TAG, String.format(Locale.US, "sensor : %d, caliDataStr = %s", sensorType, logStr));
        if (caliDataStr != null) {
            try {
                // A parse failure is only logged. jsonObject stays empty and an empty result is
                // returned.
                jsonObject = new JSONObject(caliDataStr);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Without R_cali nothing is copied. With it, all six reads come before any put, so a
        // missing channel leaves the result empty rather than half filled, and clock is added only
        // when the record has one.
        if (jsonObject.has(MainRGBSensorLeft.R_CALI_PARAMETER)) {
            try {
                int r = jsonObject.getInt(MainRGBSensorLeft.R_CALI_PARAMETER);
                int g = jsonObject.getInt(MainRGBSensorLeft.G_CALI_PARAMETER);
                int b = jsonObject.getInt(MainRGBSensorLeft.B_CALI_PARAMETER);
                int c = jsonObject.getInt(MainRGBSensorLeft.C_CALI_PARAMETER);
                int w = jsonObject.getInt(MainRGBSensorLeft.W_CALI_PARAMETER);
                int f = jsonObject.getInt(MainRGBSensorLeft.F_CALI_PARAMETER);
                caliResult.put(MainRGBSensorLeft.R_CALI_PARAMETER, r);
                caliResult.put(MainRGBSensorLeft.G_CALI_PARAMETER, g);
                caliResult.put(MainRGBSensorLeft.B_CALI_PARAMETER, b);
                caliResult.put(MainRGBSensorLeft.C_CALI_PARAMETER, c);
                caliResult.put(MainRGBSensorLeft.W_CALI_PARAMETER, w);
                caliResult.put(MainRGBSensorLeft.F_CALI_PARAMETER, f);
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

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return true;
    }

    @Override
    public int getSensorType() {
        return 991;
    }

    public MainRGBSensorRight(Context context) {
        super(context);
    }
}
