/*
 * Describes the proximity sensor for engineer mode. It reads flags from the sensor's mode list
 * (dual sensor, micro gap, under-screen, ignore mean) and a TP flag from a system property, and it
 * reads the mean range and delta threshold from the parameter JSON. getSensorCalibrationStatus
 * uses the mode flags to choose which offset and delta keys to compare between the parameter and
 * calibration JSON. getSensorCalibrationData drops the second channel's keys unless dual proximity
 * is enabled. Static helpers split a packed 32-bit value into two 16-bit halves.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximitySensor extends EngineerSensor {

    public static final int MEAN_LOW_INDEX = 0;
    public static final int MEAN_HIGH_INDEX = 1;

    /**
     * Mode list entry that makes isFakeProximity return true.
     */
    private static final String MODE_FAKE_PROXIMITY = "under_screen";

    private static final String MODE_MICRO_GAP_PROXIMITY = "micro_gap";
    private static final String MODE_DUAL_SENSOR = "dual_sensor";

    /**
     * Keys of the first (ps0) and second (ps1) proximity channel. getSensorCalibrationData removes
     * the four ps1 keys when dual proximity is off. EXTRA_PROXIMITY_PS_NEAR and
     * EXTRA_PROXIMITY_DISTANCE_VALUE name the same key.
     */
    public static final String EXTRA_PROXIMITY_PS_OFFSET = "ps0_offset";
    public static final String EXTRA_PROXIMITY_LP_PS_OFFSET = "ps0_offset_lp";
    public static final String EXTRA_PROXIMITY_PS_CAL = "ps0_value";
    public static final String EXTRA_PROXIMITY_PS_NEAR = "ps0_distance_value";
    public static final String EXTRA_PROXIMITY_PS_DELTA = "ps0_distance_delta";
    public static final String EXTRA_PROXIMITY_LP_PS_DELTA = "ps0_distance_1cm_delta";
    public static final String EXTRA_PROXIMITY_LP_DISTANCE_VALUE = "ps0_distance_1cm_value";
    public static final String EXTRA_PROXIMITY_DISTANCE_VALUE  = "ps0_distance_value";
    public static final String EXTRA_PROXIMITY2_PS_OFFSET = "ps1_offset";
    public static final String EXTRA_PROXIMITY2_PS_CAL = "ps1_value";
    public static final String EXTRA_PROXIMITY2_PS_NEAR = "ps1_distance_value";
    public static final String EXTRA_PROXIMITY2_PS_DELTA = "ps1_distance_delta";

    /**
     * The first two keys and mean_range are read from the parameter JSON by
     * getProximityTestMeanRange, while ignore_mean is looked up in the mode list.
     */
    private static final String TAG_NEAR_MEAN_MINIMUM = "near_minimum";
    private static final String TAG_FAR_MEAN_MAXIMUM = "far_maximum";
    private static final String TAG_IGNORE_MEAN = "ignore_mean";
    private static final String TAG_MEAN_RANGE = "mean_range";

    private static final String PARA_PS_DELTA_THRESHOLD = "delta_threshold";
    public static final int TEST_IGNORE_MEAN = 0;
    public static final int TARGET_STANDARD_FOUND = 1;
    public static final int INVALID_SENSOR_TYPE = -1;

    private static final String TAG = "ProximitySensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.proximity";

    /**
     * Returned by getDeltaThreshold when the sensor is invalid, when the parameter JSON is null or
     * lacks delta_threshold, or when that entry is not an int.
     */
    private static final int DEFAULT_PS_DELTA_THRESHOLD = 150;

    protected ProximitySensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    public boolean isTpProximity() {
        // Comes from a system property rather than the sensor's parameters, with false passed as
        // the default.
        return SystemProperties.getBoolean("persist.sys.oplus.proximity", false);
    }

    public boolean isDualSensor() {
        // Each is* mode check follows the same rule: it returns false for an invalid sensor or a
        // null mode list, and true only when the list contains its entry.
        boolean isDualSensor = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && modes.contains(MODE_DUAL_SENSOR)) {
                isDualSensor = true;
            }
        }
        return isDualSensor;
    }

    public boolean isMicroGapProximity() {
        boolean isMicroGapProximity = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && modes.contains(MODE_MICRO_GAP_PROXIMITY)) {
                isMicroGapProximity = true;
            }
        }
        return isMicroGapProximity;
    }

    public boolean isFakeProximity() {
        boolean isFakeProximity = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && modes.contains(MODE_FAKE_PROXIMITY)) {
                isFakeProximity = true;
            }
        }
        return isFakeProximity;
    }

    public boolean isProximityTestIgnoreMean() {
        boolean isProximityTestIgnoreMean = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null && modes.contains(TAG_IGNORE_MEAN)) {
                isProximityTestIgnoreMean = true;
            }
        }
        return isProximityTestIgnoreMean;
    }

    public int[] getProximityTestMeanRange() {
        // Returns {near_minimum, far_maximum, mean_range} in that order. It returns null when the
        // sensor is invalid, the JSON is null, or any of the three keys is missing, and the catch
        // resets the array so no partly filled array is returned.
        int[] proximityTestMeanRange = null;
        if (isValid()) {
            JSONObject dbParas = getSensorParas();
            if (dbParas != null) {
                try {
                    proximityTestMeanRange = new int[3];
                    proximityTestMeanRange[0] = dbParas.getInt(TAG_NEAR_MEAN_MINIMUM);
                    proximityTestMeanRange[1] = dbParas.getInt(TAG_FAR_MEAN_MAXIMUM);
                    proximityTestMeanRange[2] = dbParas.getInt(TAG_MEAN_RANGE);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    proximityTestMeanRange = null;
                }
            }

        }
        return proximityTestMeanRange;
    }

    public int getDeltaThreshold() {
        int threshold = DEFAULT_PS_DELTA_THRESHOLD;
        if (isValid()) {
            JSONObject dbParas = getSensorParas();
            if (dbParas != null && dbParas.has(PARA_PS_DELTA_THRESHOLD)) {
                try {
                     threshold = dbParas.getInt(PARA_PS_DELTA_THRESHOLD);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return threshold;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        JSONObject dbParas = getSensorParas();
        JSONObject calibrationData = getSensorCalibrationData();
        if (dbParas != null && calibrationData != null) {
            try {
                // Micro gap is checked before fake proximity, so a sensor listing both modes takes
                // this branch. A sensor in neither mode skips both branches and returns false.
                if (isMicroGapProximity()) {
                    int dbParaPsOffset = dbParas.getInt(EXTRA_PROXIMITY_PS_OFFSET);
                    int dbParaPsDelta = dbParas.getInt(EXTRA_PROXIMITY_PS_DELTA);

                    int calibrationDataPsOffset =
                            calibrationData.getInt(EXTRA_PROXIMITY_PS_OFFSET);
                    int calibrationDataPsDelta =
                            calibrationData.getInt(EXTRA_PROXIMITY_PS_DELTA);

                    if (isDualSensor()) {
                        int dbParaPs1Offset = dbParas.getInt(EXTRA_PROXIMITY2_PS_OFFSET);
                        int dbParaPs1Delta = dbParas.getInt(EXTRA_PROXIMITY2_PS_DELTA);

                        int calibrationDataPs1Offset =
                                calibrationData.getInt(EXTRA_PROXIMITY2_PS_OFFSET);
                        int calibrationDataPs1Delta =
                                calibrationData.getInt(EXTRA_PROXIMITY2_PS_DELTA);

                        // A dual sensor needs both channels calibrated: at least one of ps0 offset
                        // and delta must differ, and at least one of ps1 offset and delta must
                        // differ. For example, a changed ps0 offset with both ps1 values still
                        // equal returns false.
                        if (((calibrationDataPsOffset != dbParaPsOffset)
                                || (calibrationDataPsDelta != dbParaPsDelta))
                                && ((calibrationDataPs1Offset != dbParaPs1Offset)
                                || (calibrationDataPs1Delta != dbParaPs1Delta))) {
                            return true;
                        }
                        return false;
                    } else {
                        // With a single channel, a change in either offset or delta is enough.
                        if ((calibrationDataPsOffset != dbParaPsOffset)
                                || (calibrationDataPsDelta != dbParaPsDelta)) {
                            return true;
                        }
                        return false;
                    }
                } else if (isFakeProximity()) {

                    int dbParaPsOffset = dbParas.getInt(EXTRA_PROXIMITY_PS_OFFSET);
                    int dbParaPsDelta = dbParas.getInt(EXTRA_PROXIMITY_PS_DELTA);
                    int dbParaPsOffsetLpValue = dbParas
                            .getInt(EXTRA_PROXIMITY_LP_PS_OFFSET);
                    int dbParaPsDeltaLpValue =
                            dbParas.getInt(EXTRA_PROXIMITY_LP_PS_DELTA);

                    int calibrationDataPsOffset =
                            calibrationData.getInt(EXTRA_PROXIMITY_PS_OFFSET);
                    int calibrationDataPsDelta =
                            calibrationData.getInt(EXTRA_PROXIMITY_PS_DELTA);
                    int calibrationDataPsOffsetLpValue = calibrationData
                            .getInt(EXTRA_PROXIMITY_LP_PS_OFFSET);
                    int calibrationDataPsDeltaLpValue =
                            calibrationData.getInt(EXTRA_PROXIMITY_LP_PS_DELTA);

                    // The normal pair and the low-power pair (ps0_offset_lp and
                    // ps0_distance_1cm_delta) must each have at least one changed value.
                    if (((dbParaPsOffset != calibrationDataPsOffset)
                            || (dbParaPsDelta != calibrationDataPsDelta))
                            && ((dbParaPsOffsetLpValue != calibrationDataPsOffsetLpValue)
                            || (dbParaPsDeltaLpValue != calibrationDataPsDeltaLpValue))) {
                        return true;
                    }
                    return false;
                }
            } catch (JSONException e) {
                // Missing or non-int keys are caught here, and the method then returns false.
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    @Override
    public JSONObject getSensorCalibrationData() {
        // Removes the four ps1 keys from the object the parent returned, so without dual proximity
        // the result holds only ps0 data.
        JSONObject jObject = super.getSensorCalibrationData();
        if (!SensorFeatureOptions.isDualProximitySensor()) {
            jObject.remove(ProximitySensor.EXTRA_PROXIMITY2_PS_OFFSET);
            jObject.remove(ProximitySensor.EXTRA_PROXIMITY2_PS_CAL);
            jObject.remove(ProximitySensor.EXTRA_PROXIMITY2_PS_NEAR);
            jObject.remove(ProximitySensor.EXTRA_PROXIMITY2_PS_DELTA);
        }
        return jObject;
    }

    /**
     * Splits a 32-bit value into its high 16 bits (index 0) and low 16 bits (index 1), each as an
     * unsigned value from 0 to 65535. For example, 0x00640032 gives {100, 50}, and 0xFFFF0001
     * gives {65535, 1}, because the mask drops the sign bits that the arithmetic shift copies in.
     */
    public static int[] getProximityCrosstalk(int data) {
        int[] ps = new int[2];
        ps[0] = ((data >> 16) & 0xFFFF);
        ps[1] = ((data << 16) >> 16) & 0xFFFF;
        return ps;
    }

    /**
     * Same high/low 16-bit split as getProximityCrosstalk.
     */
    public static int[] getProximityDistance(int data) {
        int[] mean = new int[2];
        mean[0] = ((data >> 16) & 0xFFFF);
        mean[1] = ((data << 16) >> 16) & 0xFFFF;
        return mean;
    }

    /**
     * Same high/low 16-bit split as getProximityCrosstalk.
     */
    public static int[] getProximityMean(int data) {
        int[] distance = new int[2];
        distance[0] = ((data >> 16) & 0xFFFF);
        distance[1] = ((data << 16) >> 16) & 0xFFFF;
        return distance;
    }

    @Override
    public int getSensorType() {
        return 8;
    }
}
