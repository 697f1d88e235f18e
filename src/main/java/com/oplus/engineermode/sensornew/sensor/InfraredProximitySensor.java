/*
 * Infrared proximity sensor entry with two channels, each described by an offset and a threshold.
 * isProximityTestIgnoreMean exposes the ignore_mean mode flag. getSensorCalibrationStatus compares
 * both channels' values in the parameter object against the stored calibration data.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfraredProximitySensor extends EngineerSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.infrared.proximity";
    private static final String TAG_IGNORE_MEAN = "ignore_mean";
    public static final String EXTRA_INFRARED_PROXIMITY_OFFSET_1 = "offset_1";
    public static final String EXTRA_INFRARED_PROXIMITY_OFFSET_2 = "offset_2";
    public static final String EXTRA_INFRARED_PROXIMITY_THRESHOLD_1 = "threshold_1";
    public static final String EXTRA_INFRARED_PROXIMITY_THRESHOLD_2 = "threshold_2";
    public static final int TYPE_INFRARED_PROXIMITY = 33171062;
    private static final String TAG = "InfraredProximitySensor";

    public static final int INFRARED_PROXIMITY_TX_POWER_100MA_POLL_DELAY = 100000;
    public static final int INFRARED_PROXIMITY_TX_POWER_150MA_POLL_DELAY = 50000;
    protected InfraredProximitySensor(Context context) {
        super(context);
    }

    /**
     * True only for a valid sensor whose mode list contains ignore_mean; a null list or an invalid
     * sensor gives false.
     */
    public boolean isProximityTestIgnoreMean() {
        boolean result = false;
        if (this.isValid()) {
            List<String> list = this.getSensorModes();
            if (list != null) {
                result = list.contains(TAG_IGNORE_MEAN);
            }
        }
        return result;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return TYPE_INFRARED_PROXIMITY;
    }

    /**
     * A channel counts as changed when its offset or its threshold differs, and the result is true
     * only when both channels changed. For example, a differing offset_1 while offset_2 and
     * threshold_2 match gives false. All eight keys are read before any comparison, so one missing
     * key in either object gives false through the catch.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        boolean result = false;
        try {
        JSONObject paras = this.getSensorParas();
        JSONObject calibrationData = this.getSensorCalibrationData();
        if ((paras != null) && (calibrationData != null)) {
            int offset_1 = paras.getInt(EXTRA_INFRARED_PROXIMITY_OFFSET_1);
            int threshold_1 = paras.getInt(EXTRA_INFRARED_PROXIMITY_THRESHOLD_1);

            int offset_2 = paras.getInt(EXTRA_INFRARED_PROXIMITY_OFFSET_2);
            int threshold_2 = paras.getInt(EXTRA_INFRARED_PROXIMITY_THRESHOLD_2);

            int offset_1_data = calibrationData.getInt(EXTRA_INFRARED_PROXIMITY_OFFSET_1);
            int threshold_1_data = calibrationData.getInt(EXTRA_INFRARED_PROXIMITY_THRESHOLD_1);
            int offset_2_data = calibrationData.getInt(EXTRA_INFRARED_PROXIMITY_OFFSET_2);
            int threshold_2_data = calibrationData.getInt(EXTRA_INFRARED_PROXIMITY_THRESHOLD_2);

            result = (((offset_1_data != offset_1) || (threshold_1_data != threshold_1)) &&
                    ((offset_2_data != offset_2) || (threshold_2_data != threshold_2)));
        }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

}
