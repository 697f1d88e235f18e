/*
 * Describes the left wise RGB sensor and defines the six channel key names that MainRGBSensorLeft
 * inherits. Calibration status compares the default parameters against the calibration data from
 * the parent's implementation. A clock value joins the comparison only when the defaults carry
 * one.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWiseRGBSensorLeft extends WiseRGBSensor {
    private static final String TAG = "MainWiseRGBSensorLeft";
    private static final String ENGINEER_MODE_NAME = "android.sensor.vice.wisergb";

    public static final String R_CALI_PARAMETER = "R_cali";
    public static final String G_CALI_PARAMETER = "G_cali";
    public static final String B_CALI_PARAMETER = "B_cali";
    public static final String C_CALI_PARAMETER = "C_cali";
    public static final String W_CALI_PARAMETER = "W_cali";
    public static final String F_CALI_PARAMETER = "F_cali";
    private static final int MAIN_WISE_RGB_LEFT_SENSOR_TYPE = 33171043;

    /**
     * Returns true only for a valid sensor whose default parameters lack a clock key. An invalid
     * sensor reports false.
     */
    @Override
    public boolean isNoClockCali() {
        if (isValid()) {
            return !getSensorParas().has("clock");
        }

        return false;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        boolean calibrated = false;
        try {
            JSONObject jsonPara = getSensorParas();
            // super is called rather than the overridable method, so a subclass that reshapes its
            // calibration data does not change this comparison.
            JSONObject jsonData = super.getSensorCalibrationData();
            if (jsonPara != null && jsonData != null) {
                int r = jsonPara.getInt(R_CALI_PARAMETER);
                int g = jsonPara.getInt(G_CALI_PARAMETER);
                int b = jsonPara.getInt(B_CALI_PARAMETER);
                int c = jsonPara.getInt(C_CALI_PARAMETER);
                int w = jsonPara.getInt(W_CALI_PARAMETER);
                int f = jsonPara.getInt(F_CALI_PARAMETER);

                int r1 = jsonData.getInt(R_CALI_PARAMETER);
                int g1 = jsonData.getInt(G_CALI_PARAMETER);
                int b1 = jsonData.getInt(B_CALI_PARAMETER);
                int c1 = jsonData.getInt(C_CALI_PARAMETER);
                int w1 = jsonData.getInt(W_CALI_PARAMETER);
                int f1 = jsonData.getInt(F_CALI_PARAMETER);

                if (jsonPara.has("clock")) {
                    int clock = jsonPara.getInt("clock");
                    int clock1 = jsonData.getInt("clock");
                    // Unlike the gain sensor, every channel must differ from its default. For
                    // example, R at 120 against 100 with G equal at 100 gives false. If the
                    // defaults have a clock but the data lacks one, getInt throws and the result
                    // stays false.
                    calibrated = (r1 != r) && (g1 != g) && (b1 != b) && (c1 != c) && (w1 != w) && (f1 != f) && (clock1 != clock);
                } else {
                    calibrated = (r1 != r) && (g1 != g) && (b1 != b) && (c1 != c) && (w1 != w) && (f1 != f);
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return calibrated;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return MAIN_WISE_RGB_LEFT_SENSOR_TYPE;
    }

    protected MainWiseRGBSensorLeft(Context context) {
        super(context);
    }
}
