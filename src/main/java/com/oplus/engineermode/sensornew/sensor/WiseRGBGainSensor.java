/*
 * Wraps an RGB gain sensor for the engineering mode, reporting a fixed name and type. Its
 * calibration data is taken from the record of a different sensor type and narrowed to eight gain
 * values: channels R, G, B and C under each of the 1024 and 2048 key groups.
 * getSensorCalibrationStatus compares that narrowed record key by key against the sensor
 * parameters, so both methods must agree on the same eight keys.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WiseRGBGainSensor extends EngineerSensor {
    private static final String TAG = "WiseRGBGainSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.wise.rgb.gain";
    private static final int WISE_RGB_GAIN_SENSOR_TYPE = 33171995;
    /**
     * Keys shared by the parameter JSON and the calibration JSON; the status check compares each
     * key's value between the two.
     */
    public static final String GAIN_1024_R_CALI_PARAMETER = "Gain_1024_R";
    public static final String GAIN_1024_G_CALI_PARAMETER = "Gain_1024_G";
    public static final String GAIN_1024_B_CALI_PARAMETER = "Gain_1024_B";
    public static final String GAIN_1024_C_CALI_PARAMETER = "Gain_1024_C";
    public static final String GAIN_2048_R_CALI_PARAMETER = "Gain_2048_R";
    public static final String GAIN_2048_G_CALI_PARAMETER = "Gain_2048_G";
    public static final String GAIN_2048_B_CALI_PARAMETER = "Gain_2048_B";
    public static final String GAIN_2048_C_CALI_PARAMETER = "Gain_2048_C";

    public WiseRGBGainSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return WISE_RGB_GAIN_SENSOR_TYPE;
    }

    @Override
    public JSONObject getSensorCalibrationData() {
        // Reads the base calibration record for type 33171001, not this sensor's own type returned
        // by getSensorType.
        JSONObject caliData = super.getSensorCalibrationData(33171001);
        JSONObject gainData = new JSONObject();
        // With no record, null is returned, and the status check treats that as not calibrated.
        if (caliData == null) {
            return caliData;
        }
        try {
            // Values are copied as strings; getInt in the status check still reads numeric strings
            // such as "1024" as ints.
            gainData.put(GAIN_1024_R_CALI_PARAMETER, caliData.getString(GAIN_1024_R_CALI_PARAMETER));
            gainData.put(GAIN_1024_G_CALI_PARAMETER, caliData.getString(GAIN_1024_G_CALI_PARAMETER));
            gainData.put(GAIN_1024_B_CALI_PARAMETER, caliData.getString(GAIN_1024_B_CALI_PARAMETER));
            gainData.put(GAIN_1024_C_CALI_PARAMETER, caliData.getString(GAIN_1024_C_CALI_PARAMETER));
            gainData.put(GAIN_2048_R_CALI_PARAMETER, caliData.getString(GAIN_2048_R_CALI_PARAMETER));
            gainData.put(GAIN_2048_G_CALI_PARAMETER, caliData.getString(GAIN_2048_G_CALI_PARAMETER));
            gainData.put(GAIN_2048_B_CALI_PARAMETER, caliData.getString(GAIN_2048_B_CALI_PARAMETER));
            gainData.put(GAIN_2048_C_CALI_PARAMETER, caliData.getString(GAIN_2048_C_CALI_PARAMETER));
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
            // If any gain key is missing, the full unfiltered record is returned instead of the
            // partial copy, so callers may see extra keys.
            return caliData;
        }
        return gainData;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject sensorParas = getSensorParas();
            JSONObject sensorCaliData = getSensorCalibrationData();
            if (sensorParas == null || sensorCaliData == null) {
                return false;
            }
            // All sixteen reads must succeed; one missing key in either object throws, and the
            // method returns false.
            int paraR1024 = sensorParas.getInt(WiseRGBGainSensor.GAIN_1024_R_CALI_PARAMETER);
            int paraG1024 = sensorParas.getInt(WiseRGBGainSensor.GAIN_1024_G_CALI_PARAMETER);
            int paraB1024 = sensorParas.getInt(WiseRGBGainSensor.GAIN_1024_B_CALI_PARAMETER);
            int paraC1024 = sensorParas.getInt(WiseRGBGainSensor.GAIN_1024_C_CALI_PARAMETER);
            int paraR2048 = sensorParas.getInt(WiseRGBGainSensor.GAIN_2048_R_CALI_PARAMETER);
            int paraG2048 = sensorParas.getInt(WiseRGBGainSensor.GAIN_2048_G_CALI_PARAMETER);
            int paraB2048 = sensorParas.getInt(WiseRGBGainSensor.GAIN_2048_B_CALI_PARAMETER);
            int paraC2048 = sensorParas.getInt(WiseRGBGainSensor.GAIN_2048_C_CALI_PARAMETER);
            int caliR1024 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_1024_R_CALI_PARAMETER);
            int caliG1024 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_1024_G_CALI_PARAMETER);
            int caliB1024 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_1024_B_CALI_PARAMETER);
            int caliC1024 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_1024_C_CALI_PARAMETER);
            int caliR2048 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_2048_R_CALI_PARAMETER);
            int caliG2048 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_2048_G_CALI_PARAMETER);
            int caliB2048 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_2048_B_CALI_PARAMETER);
            int caliC2048 = sensorCaliData.getInt(WiseRGBGainSensor.GAIN_2048_C_CALI_PARAMETER);
            // Any single differing value marks the sensor calibrated. For example, all pairs equal
            // except Gain_2048_C at 1100 against a parameter of 1024 gives true, while identical
            // records give false.
            return (caliR1024 != paraR1024) || (caliG1024 != paraG1024)
                    || (caliB1024 != paraB1024) || (caliC1024 != paraC1024)
                    || (caliR2048 != paraR2048) || (caliG2048 != paraG2048)
                    || (caliB2048 != paraB2048) || (caliC2048 != paraC2048);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }
}
