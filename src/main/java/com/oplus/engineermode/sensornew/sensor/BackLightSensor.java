/*
 * Describes the back light sensor and decides whether it is calibrated by comparing a stored
 * calibration value with the expected value from the sensor parameters. The base class resolves
 * the sensor from the vendor type and reads the calibration record.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BackLightSensor extends EngineerSensor {
    private static final String TAG = "BackLightSensor";

    private static final String ENGINEER_MODE_NAME = "android.sensor.back.light";
    /**
     * 33171000 + 55 = 33171055.
     */
    public static final int TYPE_BACK_LIGHT_SENSOR = EngineerSensor.QTI_SENSOR_TYPE_BASE + 55;

    public static final String BACK_LIGHT_SENSOR_CALI_PARAMETER = "cali_para";
    public static final String BACK_LIGHT_SENSOR_CALI_LUX = "cali_lux";
    private static final String BACK_LIGHT_SENSOR_CALI_PARA_EXTRA = "cali_para_extra";

    /**
     * constructor of this class
     *
     * @param context application context
     */
    protected BackLightSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return TYPE_BACK_LIGHT_SENSOR;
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
                int expectData = sensorParas.getInt(BACK_LIGHT_SENSOR_CALI_PARAMETER);
                // When the extra key is present it takes priority and is read as a double, so
                // fractional values count: expected 100 with stored 100.5 leaves a difference of
                // 0.5, hence true. Otherwise the integer key is compared directly.
                if (caliData.has(BACK_LIGHT_SENSOR_CALI_PARA_EXTRA)) {
                    double caliPara = caliData.getDouble(BACK_LIGHT_SENSOR_CALI_PARA_EXTRA);
                    return caliPara - expectData != 0;
                } else {
                    int caliPara = caliData.getInt(BACK_LIGHT_SENSOR_CALI_PARAMETER);
                    return caliPara != expectData;
                }
            }
        } catch (JSONException e) {
            // Missing keys or non-numeric values land here and report the sensor as not
            // calibrated.
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Get back light sensor calibration data.
     * @return calibration data as json object
     */
    @Override
    public JSONObject getSensorCalibrationData() {
        // Delegates to the base read, which returns an empty object rather than null when nothing
        // can be read or parsed.
        return super.getSensorCalibrationData();
    }
}
