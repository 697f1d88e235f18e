/*
 * Identifies the right-hand wise RGB sensor by a fixed engineer-mode name and sensor type, and
 * answers calibration questions from two JSON objects: the parameter set from getSensorParas and
 * the stored values from getSensorCalibrationData. The clock and leak checks only look at which
 * keys the parameter set holds, and the 60 Hz check looks at the sensor's mode list.
 * getSensorCalibrationStatus first defers to the inherited nine-brightness and low-nit checks. It
 * then compares every calibration value with its counterpart in the parameter set, and a single
 * equal value means the sensor is not calibrated. Which values are compared depends on whether the
 * parameter set has R_VIEW_R_MAX and clock keys.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWiseRGBSensorRight extends WiseRGBSensor {

    /**
     * Keys read from both the parameter JSON and the calibration JSON in
     * getSensorCalibrationStatus. Each must hold an int in both objects, or getInt throws
     * JSONException and the status check reports not calibrated.
     */
    public static final String R_CALI_PARAMETER = "R_cali";
    public static final String G_CALI_PARAMETER = "G_cali";
    public static final String B_CALI_PARAMETER = "B_cali";
    public static final String F_CALI_PARAMETER = "F_cali";
    public static final String C_CALI_PARAMETER = "C_cali";
    public static final String W_CALI_PARAMETER = "W_cali";

    private static final String TAG = "MainWiseRGBSensorRight";
    private static final String ENGINEER_MODE_NAME = "android.sensor.pad.wise.rgb";

    /**
     * Entry in the sensor's mode list that isNeedClockCali60HZ looks for.
     */
    private static final String MODE_CLOCK_CALI_60HZ = "clock_cali_60hz";

    private static final int MAIN_WISE_RGB_RIGHT_SENSOR_TYPE = 33171042;

    protected MainWiseRGBSensorRight(Context context) {
        super(context);
    }

    /**
     * Whether the device doesn't support clock calibration
     */
    @Override
    public boolean isNoClockCali() {
        // An invalid sensor returns false without reading parameters. A valid one returns true
        // only when its parameter JSON lacks the clock key, the same key that decides whether
        // getSensorCalibrationStatus compares clock values.
        boolean isNoCliCali = false;
        if (isValid()) {
            JSONObject dbParas = getSensorParas();
            if (!dbParas.has("clock")) {
                isNoCliCali = true;
            }
        }
        return isNoCliCali;
    }

    @Override
    public boolean isNeedClockCali60HZ() {
        // True only for a valid sensor whose mode list is non-null and contains clock_cali_60hz. A
        // null list counts as not needed.
        boolean needClockCali = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && (modes.contains(MODE_CLOCK_CALI_60HZ))) {
                needClockCali = true;
            }
        }

        return needClockCali;

    }

    public boolean isNoLeakCali() {
        // Returns true only when the parameter JSON has neither R_VIEW_R_MAX nor W_VIEW_R_0, so
        // either key alone makes it false. R_VIEW_R_MAX is also the key that switches
        // getSensorCalibrationStatus to the view-maximum comparison.
        boolean isNoLeakCali = false;
        if (isValid()) {
            JSONObject dbParas = getSensorParas();
            if (!(dbParas.has("R_VIEW_R_MAX"))
                    && !dbParas.has("W_VIEW_R_0")) {
                isNoLeakCali = true;
            }
        }
        return isNoLeakCali;
    }

    /**
     *  get sensor calibration status
     * @return true is calibrated
     *         false is not calibrated
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        // With nine-brightness support, the nine-nit status alone decides the result and the
        // channel comparison below is skipped.
        if (isSupportNineBrightness()) {
            Log.d(TAG, "isSupportNineBrightness is true");
            if (!getSensorNineNitCalibrationStatus()) {
                Log.i(TAG, " nine nit not calibrate or calibrate fail");
                return false;
            } else {
                return true;
            }

        }
        // Multi-brightness support only adds a precondition. A failed low-nit status returns
        // false, while a passed one still falls through to the channel comparison.
        if (isSupportMultiBrightness()) {
            if (!getSensorLowNitCalibrationStatus()) {
                Log.i(TAG, " low nit not calibrate or calibrate fail");
                return false;
            }
        }




        // The sensor counts as calibrated only when every compared value differs from its
        // counterpart in the parameter JSON, because one equal value means that field still
        // matches the parameter set. Null JSON objects end in false, and so does any missing or
        // non-int key, because its JSONException is caught below.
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
                // Without R_VIEW_R_MAX, only the six channel values are compared, plus the clock
                // when the parameter set has one. For example, R at 100 in the parameters and 120
                // in calibration passes, but G at 80 in both returns false.
                if (!(dbParas.has("R_VIEW_R_MAX"))) {
                    // The clock is compared only when the parameter JSON has it. The calibration
                    // JSON must then also hold an int clock, or getInt throws and the result is
                    // false.
                    if (dbParas.has("clock")) {
                        int dbParaCalClock = dbParas.getInt("clock");
                        int calibrationDataClock = calibrationData.getInt("clock");
                        if ((calibrationDataR == dbParaCalR)
                                || (calibrationDataG == dbParaCalG)
                                || (calibrationDataB == dbParaCalB)
                                || (calibrationDataC == dbParaCalC)
                                || (calibrationDataW == dbParaCalW)
                                || (calibrationDataF == dbParaCalF)
                                || (calibrationDataClock == dbParaCalClock)) {
                            return false;
                        }
                    } else {
                        if ((calibrationDataR == dbParaCalR)
                                || (calibrationDataG == dbParaCalG)
                                || (calibrationDataB == dbParaCalB)
                                || (calibrationDataC == dbParaCalC)
                                || (calibrationDataW == dbParaCalW)
                                || (calibrationDataF == dbParaCalF)) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    // With R_VIEW_R_MAX present, the sixteen view maxima (R, G, B and W views,
                    // each over R, G, B and C) must exist as ints in both objects and must also
                    // differ, on top of the six channel values.
                    int dbParaCalRViewRMax = dbParas.getInt("R_VIEW_R_MAX");
                    int dbParaCalRViewGMax = dbParas.getInt("R_VIEW_G_MAX");
                    int dbParaCalRViewBMax = dbParas.getInt("R_VIEW_B_MAX");
                    int dbParaCalRViewCMax = dbParas.getInt("R_VIEW_C_MAX");

                    int dbParaCalGViewRMax = dbParas.getInt("G_VIEW_R_MAX");
                    int dbParaCalGViewGMax = dbParas.getInt("G_VIEW_G_MAX");
                    int dbParaCalGViewBMax = dbParas.getInt("G_VIEW_B_MAX");
                    int dbParaCalGViewCMax = dbParas.getInt("G_VIEW_C_MAX");

                    int dbParaCalBViewRMax = dbParas.getInt("B_VIEW_R_MAX");
                    int dbParaCalBViewGMax = dbParas.getInt("B_VIEW_G_MAX");
                    int dbParaCalBViewBMax = dbParas.getInt("B_VIEW_B_MAX");
                    int dbParaCalBViewCMax = dbParas.getInt("B_VIEW_C_MAX");

                    int dbParaCalWViewRMax = dbParas.getInt("W_VIEW_R_MAX");
                    int dbParaCalWViewGMax = dbParas.getInt("W_VIEW_G_MAX");
                    int dbParaCalWViewBMax = dbParas.getInt("W_VIEW_B_MAX");
                    int dbParaCalWViewCMax = dbParas.getInt("W_VIEW_C_MAX");

                    int calibrationDataRViewRMax = calibrationData
                            .getInt("R_VIEW_R_MAX");
                    int calibrationDataRViewGMax = calibrationData
                            .getInt("R_VIEW_G_MAX");
                    int calibrationDataRViewBMax = calibrationData
                            .getInt("R_VIEW_B_MAX");
                    int calibrationDataRViewCMax = calibrationData
                            .getInt("R_VIEW_C_MAX");

                    int calibrationDataGViewRMax = calibrationData
                            .getInt("G_VIEW_R_MAX");
                    int calibrationDataGViewGMax = calibrationData
                            .getInt("G_VIEW_G_MAX");
                    int calibrationDataGViewBMax = calibrationData
                            .getInt("G_VIEW_B_MAX");
                    int calibrationDataGViewCMax = calibrationData
                            .getInt("G_VIEW_C_MAX");

                    int calibrationDataBViewRMax = calibrationData
                            .getInt("B_VIEW_R_MAX");
                    int calibrationDataBViewGMax = calibrationData
                            .getInt("B_VIEW_G_MAX");
                    int calibrationDataBViewBMax = calibrationData
                            .getInt("B_VIEW_B_MAX");
                    int calibrationDataBViewCMax = calibrationData
                            .getInt("B_VIEW_C_MAX");

                    int calibrationDataWViewRMax = calibrationData
                            .getInt("W_VIEW_R_MAX");
                    int calibrationDataWViewGMax = calibrationData
                            .getInt("W_VIEW_G_MAX");
                    int calibrationDataWViewBMax = calibrationData
                            .getInt("W_VIEW_B_MAX");
                    int calibrationDataWViewCMax = calibrationData
                            .getInt("W_VIEW_C_MAX");

                    // Same clock rule as the branch without view maxima, added to the twenty-two
                    // comparisons below: six channels plus sixteen view maxima.
                    if (dbParas.has("clock")) {
                        int dbParaCalClock = dbParas.getInt("clock");
                        int calibrationDataClock = calibrationData.getInt("clock");
                        if ((calibrationDataR == dbParaCalR)
                                || (calibrationDataG == dbParaCalG)
                                || (calibrationDataB == dbParaCalB)
                                || (calibrationDataC == dbParaCalC)
                                || (calibrationDataW == dbParaCalW)
                                || (calibrationDataF == dbParaCalF)

                                || (calibrationDataRViewRMax == dbParaCalRViewRMax)
                                || (calibrationDataRViewGMax == dbParaCalRViewGMax)
                                || (calibrationDataRViewBMax == dbParaCalRViewBMax)
                                || (calibrationDataRViewCMax == dbParaCalRViewCMax)

                                || (calibrationDataGViewRMax == dbParaCalGViewRMax)
                                || (calibrationDataGViewGMax == dbParaCalGViewGMax)
                                || (calibrationDataGViewBMax == dbParaCalGViewBMax)
                                || (calibrationDataGViewCMax == dbParaCalGViewCMax)

                                || (calibrationDataBViewRMax == dbParaCalBViewRMax)
                                || (calibrationDataBViewGMax == dbParaCalBViewGMax)
                                || (calibrationDataBViewBMax == dbParaCalBViewBMax)
                                || (calibrationDataBViewCMax == dbParaCalBViewCMax)

                                || (calibrationDataWViewRMax == dbParaCalWViewRMax)
                                || (calibrationDataWViewGMax == dbParaCalWViewGMax)
                                || (calibrationDataWViewBMax == dbParaCalWViewBMax)
                                || (calibrationDataWViewCMax == dbParaCalWViewCMax)

                                || (calibrationDataClock == dbParaCalClock)) {
                            return false;
                        }
                    } else {
                        if ((calibrationDataR == dbParaCalR)
                                || (calibrationDataG == dbParaCalG)
                                || (calibrationDataB == dbParaCalB)
                                || (calibrationDataC == dbParaCalC)
                                || (calibrationDataW == dbParaCalW)
                                || (calibrationDataF == dbParaCalF)

                                || (calibrationDataRViewRMax == dbParaCalRViewRMax)
                                || (calibrationDataRViewGMax == dbParaCalRViewGMax)
                                || (calibrationDataRViewBMax == dbParaCalRViewBMax)
                                || (calibrationDataRViewCMax == dbParaCalRViewCMax)

                                || (calibrationDataGViewRMax == dbParaCalGViewRMax)
                                || (calibrationDataGViewGMax == dbParaCalGViewGMax)
                                || (calibrationDataGViewBMax == dbParaCalGViewBMax)
                                || (calibrationDataGViewCMax == dbParaCalGViewCMax)

                                || (calibrationDataBViewRMax == dbParaCalBViewRMax)
                                || (calibrationDataBViewGMax == dbParaCalBViewGMax)
                                || (calibrationDataBViewBMax == dbParaCalBViewBMax)
                                || (calibrationDataBViewCMax == dbParaCalBViewCMax)

                                || (calibrationDataWViewRMax == dbParaCalWViewRMax)
                                || (calibrationDataWViewGMax == dbParaCalWViewGMax)
                                || (calibrationDataWViewBMax == dbParaCalWViewBMax)
                                || (calibrationDataWViewCMax == dbParaCalWViewCMax)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (JSONException e) {
            // Only the exception message is logged, and control then reaches the false return
            // below.
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return MAIN_WISE_RGB_RIGHT_SENSOR_TYPE;
    }

}
