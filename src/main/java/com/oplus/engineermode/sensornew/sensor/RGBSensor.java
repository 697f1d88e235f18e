/*
 * Describes the front RGB sensor for engineer mode. It narrows the parent's calibration JSON to
 * six channel values, extracts the clock value separately, and checks the mode list for clock
 * calibration. Calibration counts as done only when all six channel values differ from the
 * parameter JSON. The rear RGB variant reuses this logic.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RGBSensor extends EngineerSensor {

    public static final int CALIBRATION_MODE_3000K = 0;
    public static final int CALIBRATION_MODE_6000K = 1;

    public static final String R_CALI_PARAMETER = "R_cali";
    public static final String G_CALI_PARAMETER = "G_cali";
    public static final String B_CALI_PARAMETER = "B_cali";
    public static final String F_CALI_PARAMETER = "F_cali";
    public static final String C_CALI_PARAMETER = "C_cali";
    public static final String W_CALI_PARAMETER = "W_cali";
    /**
     * Key of the clock value, which getSensorCalibrationDataOfClock returns on its own and
     * getSensorCalibrationData leaves out.
     */
    public static final String CLOCK_CALI_PARAMETER = "clock";
    public static final String DATA_VERSION = "cali_para_ver";

    private static final String TAG = "RGBSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.rgb";
    /**
     * Mode list entry that isNeedClockCaliRGBSensor looks for.
     */
    private static final String NEED_CLOCK_CALI = "is_clock_cali";

    public static final int FRONT_RGB_SENSOR_TYPE = 33171001;

    public boolean isNeedClockCaliRGBSensor() {
        boolean needClockCali = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && (modes.contains(NEED_CLOCK_CALI))) {
                needClockCali = true;
            }
        }

        return needClockCali;

    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Get color sensor calibration data
     * Override EngineerSensor's SensorCalibrationData and
     * only return the R, G, B, C, W and F calibration values
     */
    @Override
    public JSONObject getSensorCalibrationData() {
        // Copies the six values as strings into a new object, and getSensorCalibrationStatus can
        // still read them with getInt, which parses numeric strings. If any key is missing, the
        // JSONException makes the method return the parent's full object instead, and a null from
        // the parent is passed through.
        JSONObject returnObject = super.getSensorCalibrationData();
        JSONObject jObject = new JSONObject();
        if (returnObject != null) {
            try {
                jObject.put(R_CALI_PARAMETER, returnObject.getString(R_CALI_PARAMETER));
                jObject.put(G_CALI_PARAMETER, returnObject.getString(G_CALI_PARAMETER));
                jObject.put(B_CALI_PARAMETER, returnObject.getString(B_CALI_PARAMETER));
                jObject.put(C_CALI_PARAMETER, returnObject.getString(C_CALI_PARAMETER));
                jObject.put(W_CALI_PARAMETER, returnObject.getString(W_CALI_PARAMETER));
                jObject.put(F_CALI_PARAMETER, returnObject.getString(F_CALI_PARAMETER));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
                return returnObject;
            }
        } else {
            return returnObject;
        }
        return jObject;
    }


    public JSONObject getSensorCalibrationDataOfClock() {
        // Returns an object holding only the clock value as a string, or an empty object when the
        // parent's data has no clock key. A null from the parent is passed through.
        JSONObject returnObject = super.getSensorCalibrationData();
        JSONObject jObject = new JSONObject();
        if (returnObject != null) {
            try {
                if (returnObject.has(CLOCK_CALI_PARAMETER)) {
                    jObject.put(CLOCK_CALI_PARAMETER, returnObject.getString(CLOCK_CALI_PARAMETER));
                }
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
                return returnObject;
            }
        } else {
            return returnObject;
        }
        return jObject;
    }
    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject dbParas = getSensorParas();
            JSONObject calibrationData = getSensorCalibrationData();
            if (dbParas != null && calibrationData != null) {
                int dbParaCalR = dbParas.getInt(R_CALI_PARAMETER);
                int dbParaCalG = dbParas.getInt(G_CALI_PARAMETER);
                int dbParaCalB = dbParas.getInt(B_CALI_PARAMETER);
                int dbParaCalC = dbParas.getInt(C_CALI_PARAMETER);
                int dbParaCalW = dbParas.getInt(W_CALI_PARAMETER);
                int dbParaCalF = dbParas.getInt(F_CALI_PARAMETER);

                int calibrationDataR = calibrationData.getInt(R_CALI_PARAMETER);
                int calibrationDataG = calibrationData.getInt(G_CALI_PARAMETER);
                int calibrationDataB = calibrationData.getInt(B_CALI_PARAMETER);
                int calibrationDataC = calibrationData.getInt(C_CALI_PARAMETER);
                int calibrationDataW = calibrationData.getInt(W_CALI_PARAMETER);
                int calibrationDataF = calibrationData.getInt(F_CALI_PARAMETER);

                // All six channels must differ for true. For example, R at 100 in the parameters
                // and 101 in calibration passes, but F at 5 in both returns false.
                if ((calibrationDataR != dbParaCalR)
                        && (calibrationDataG != dbParaCalG)
                        && (calibrationDataB != dbParaCalB)
                        && (calibrationDataC != dbParaCalC)
                        && (calibrationDataW != dbParaCalW)
                        && (calibrationDataF != dbParaCalF)) {
                    return true;
                }

            }
        } catch (JSONException e) {
            // A missing key or a null JSON object ends in the false return below.
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    protected RGBSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return FRONT_RGB_SENSOR_TYPE;
    }

}
