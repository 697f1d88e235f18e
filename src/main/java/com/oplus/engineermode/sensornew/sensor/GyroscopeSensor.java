/*
 * Gyroscope sensor entry that uses the platform Sensor.TYPE_GYROSCOPE id. It reads a radian
 * threshold from the parameter object and reports calibration by comparing three axis offsets
 * between the parameter object and the stored calibration data.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GyroscopeSensor extends EngineerSensor {

    private static final String ENGINEER_MODE_NAME = "android.sensor.groscope";
    private static final String TAG = "GyroscopeSensor";

    /**
     * Used whenever radian_threshold can't be read, so getRadianStandard always returns a number.
     */
    private static final double DEFAULT_RADIAN_THRESHOLD = 0.05;
    private static final String PARA_RADIAN_THRESHOLD = "radian_threshold";

    public static final String EXTRA_GYROSCOPE_OFFSET_X = "offset_x";
    public static final String EXTRA_GYROSCOPE_OFFSET_Y = "offset_y";
    public static final String EXTRA_GYROSCOPE_OFFSET_Z = "offset_z";

    /**
     * Returns radian_threshold as a double, or 0.05 when the sensor is invalid, the object is
     * null, the key is absent or the value is not numeric.
     */
    public double getRadianStandard() {
        double result = DEFAULT_RADIAN_THRESHOLD;
        if (this.isValid()) {
            JSONObject object = this.getSensorParas();
            if ((object != null) && object.has(PARA_RADIAN_THRESHOLD)) {
                try {
                    result = object.getDouble(PARA_RADIAN_THRESHOLD);
                } catch (JSONException e) {
                    Log.e(TAG, "invalid radian standard");
                }
            }
        }
        return result;
    }

    /**
     * True when any of offset_x, offset_y or offset_z differs between the parameters and the
     * calibration data. The values are compared as exact doubles, so 0.0 against 0.0001 already
     * counts as different. A null object or a missing key gives false, because the exception skips
     * the assignment.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        boolean result = false;
        try {
            JSONObject paras = this.getSensorParas();
            JSONObject calibrationData = this.getSensorCalibrationData();
            if ((paras != null) && (calibrationData != null)) {
                double x = paras.getDouble(EXTRA_GYROSCOPE_OFFSET_X);
                double y = paras.getDouble(EXTRA_GYROSCOPE_OFFSET_Y);
                double z = paras.getDouble(EXTRA_GYROSCOPE_OFFSET_Z);

                double x_data = calibrationData.getDouble(EXTRA_GYROSCOPE_OFFSET_X);
                double y_data = calibrationData.getDouble(EXTRA_GYROSCOPE_OFFSET_Y);
                double z_data = calibrationData.getDouble(EXTRA_GYROSCOPE_OFFSET_Z);
                result = ((x_data != x) || (y_data != y) || (z_data != z));
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    protected GyroscopeSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }
}
