/*
 * Describes the angle hall sensor under a vendor sensor type and decides whether it is calibrated.
 * It compares the stored readings at three reference angles with the defaults held in the sensor
 * parameters. Public constants give callers the positions of values in a sensor event and the
 * calibration indices. The base class resolves the sensor and reads the calibration record.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AngelHall extends EngineerSensor {

    private static final String TAG = "AngelHall";
    public static final String TAG_60_DEG_DATA = "60deg_data";
    public static final String TAG_150_DEG_DATA = "150deg_data";
    public static final String TAG_180_DEG_DATA = "180deg_data";

    private static final String ENGINEER_MODE_NAME = "android.sensor.angelhall";

    public static final int SENSOR_EVENT_DATA_X_INDEX = 0;
    public static final int SENSOR_EVENT_DATA_Y_INDEX = 1;
    public static final int SENSOR_EVENT_DATA_Z_INDEX = 2;
    public static final int SENSOR_EVENT_ANGEL_INDEX = 3;
    public static final int SENSOR_EVENT_SENSITIVITY_INDEX = 4;
    /**
     * One past the last index, so an event array holds 4 + 1 = 5 values: x, y, z, angle and
     * sensitivity.
     */
    public static final int SENSOR_EVENT_DATA_LENGTH = SENSOR_EVENT_SENSITIVITY_INDEX + 1;

    public static final int ANGEL_HALL_K1_INDEX = 2;
    public static final int ANGEL_HALL_B1_INDEX = 3;
    public static final int ANGEL_HALL_K2_INDEX = 4;
    public static final int ANGEL_HALL_B2_INDEX = 5;
    public static final int ANGEL_HALL_CALI_DEG_60 = 60;
    public static final int ANGEL_HALL_CALI_DEG_150 = 150;
    public static final int ANGEL_HALL_CALI_DEG_180 = 180;
    public static final int ANGEL_HALL_CALI_DEG_INVALID = 360;
    /**
     * Equals the vendor base 33171000 plus 6; the base class uses it both to look up the sensor
     * and to read calibration data.
     */
    private static final int SENSOR_TYPE = 33171006;

    protected AngelHall(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return SENSOR_TYPE;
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
            if (sensorParas != null && caliData != null) {
                int defaultDeg60 = sensorParas.getInt(TAG_60_DEG_DATA);
                int defaultDeg150 = sensorParas.getInt(TAG_150_DEG_DATA);
                int defaultDeg180 = sensorParas.getInt(TAG_180_DEG_DATA);
                int deg60 = caliData.getInt(TAG_60_DEG_DATA);
                int deg150 = caliData.getInt(TAG_150_DEG_DATA);
                int deg180 = caliData.getInt(TAG_180_DEG_DATA);
                // The sensor counts as calibrated when any of the three stored readings differs
                // from its default. A missing or non-numeric key throws, is logged, and yields
                // false.
                return deg60 != defaultDeg60
                        || deg150 != defaultDeg150
                        || deg180 != defaultDeg180;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }
}
