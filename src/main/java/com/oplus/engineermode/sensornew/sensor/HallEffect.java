/*
 * Hall effect sensor entry with two layouts chosen by the holster_hall mode: a holster hall has
 * one 180deg_data calibration value, and any other has two values, under 0deg_data and 20deg_data.
 * getSensorCalibrationStatus picks the layout through isHolsterHallSensor and compares the
 * parameter object with the stored calibration data. getCaliRange supplies the cali_range value,
 * defaulting to 1.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HallEffect extends EngineerSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.halleffect";
    private static final String TAG = "HallEffect";

    public static final int HALL_DATA_INDEX = 2;
    public static final int HALL_CURRENT_ANGEL_INDEX = 6;

    public static final String EXTRA_0_DEG_DATA = "0deg_data";
    /**
     * The key string is 20deg_data; this is the second value compared for non-holster sensors.
     */
    public static final String EXTRA_15_DEG_DATA = "20deg_data";
    public static final String EXTRA_180_DEG_DATA = "180deg_data";
    private static final String HALL_EFFECT_HOLSTER = "holster_hall";
    private static final int SENSOR_TYPE = 33171002;
    public static final int HALL_EFFECT_0_DEG_CALI_DEG_DEFAULT = 0;
    public static final int HALL_EFFECT_15_DEG_CALI_DEG_DEFAULT = 15;
    public static final int HALL_EFFECT_CALI_DEG_INVALID = 360;

    private static final String HALL_EFFECT_CALI_DEG_DELTA_RANGE_NAME = "cali_range";
    public static final int HALL_EFFECT_CALI_DEG_DELTA_RANGE = 1;

    public static final String HALL_TEST_POSITIVE_DETECT = "POSITIVE_DETECT";
    public static final String HALL_TEST_DETECT_PASSED = "DETECT_PASSED";
    public static final int HALL_STATE_INDEX = 3;

    protected HallEffect(Context context) {
        super(context);
    }

    /**
     * True only for a valid sensor whose mode list contains holster_hall; an invalid sensor or a
     * null list gives false.
     */
    public boolean isHolsterHallSensor() {
        boolean result = false;
        if (this.isValid()) {
            List<String> list = this.getSensorModes();
            if (list != null) {
                result = list.contains(HALL_EFFECT_HOLSTER);
            }
        }
        return result;
    }

    /**
     * For a non-holster sensor, both 0deg_data and 20deg_data must differ from the calibration
     * data. For example, 0deg 100 against 120 but 20deg 50 against 50 gives false. A holster
     * sensor compares 180deg_data alone. A null object or a missing key gives false.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        boolean result = false;
        try {
            JSONObject paras = this.getSensorParas();
            JSONObject calibrationData = this.getSensorCalibrationData();
            if ((paras != null) && (calibrationData != null)) {
                if (!isHolsterHallSensor()) {
                    int _0deg = paras.getInt(EXTRA_0_DEG_DATA);
                    int _0deg_data = calibrationData.getInt(EXTRA_0_DEG_DATA);

                    int _15deg = paras.getInt(EXTRA_15_DEG_DATA);
                    int _15deg_data = calibrationData.getInt(EXTRA_15_DEG_DATA);
                    result = (_0deg_data != _0deg) && (_15deg_data != _15deg);
                } else {
                    int _180deg = paras.getInt(EXTRA_180_DEG_DATA);
                    int _180deg_data = calibrationData.getInt(EXTRA_180_DEG_DATA);
                    result = _180deg_data != _180deg;
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Returns cali_range, keeping the default of 1 when the sensor is invalid, the object is null,
     * the key is absent or the value is not an int.
     */
    public int getCaliRange() {
        int anInt = HALL_EFFECT_CALI_DEG_DELTA_RANGE;
        if (this.isValid()) {
            JSONObject object = this.getSensorParas();
            if (object != null) {
                if (object.has(HALL_EFFECT_CALI_DEG_DELTA_RANGE_NAME)) {
                    try {
                        anInt = object.getInt(HALL_EFFECT_CALI_DEG_DELTA_RANGE_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException p) {
                        Log.i(TAG, p.getMessage());
                    }
                } else {
                    anInt = HALL_EFFECT_CALI_DEG_DELTA_RANGE;
                }
            }
        }
        return anInt;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return SENSOR_TYPE;
    }
}
