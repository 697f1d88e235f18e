/*
 * Describes the right wise RGB gain sensor, whose calibration covers R, G, B and C at two gain
 * settings, 1024 and 2048. Calibration status reads the default parameters and the calibration
 * data through the parent and compares all eight values pair by pair.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWiseRGBGainSensorRight extends EngineerSensor {
    private static final String TAG = "MainWiseRGBGainSensorRight";
    private static final String ENGINEER_MODE_NAME = "android.sensor.pad.wise.rgb.gain";

    /**
     * The eight key names are shared by the default parameters and the calibration data. Both
     * objects must carry every one of them for a status check to succeed.
     */
    public static final String GAIN_1024_R_CALI_PARAMETER = "Gain_1024_R";
    public static final String GAIN_1024_G_CALI_PARAMETER = "Gain_1024_G";
    public static final String GAIN_1024_B_CALI_PARAMETER = "Gain_1024_B";
    public static final String GAIN_1024_C_CALI_PARAMETER = "Gain_1024_C";
    public static final String GAIN_2048_R_CALI_PARAMETER = "Gain_2048_R";
    public static final String GAIN_2048_G_CALI_PARAMETER = "Gain_2048_G";
    public static final String GAIN_2048_B_CALI_PARAMETER = "Gain_2048_B";
    public static final String GAIN_2048_C_CALI_PARAMETER = "Gain_2048_C";
    private static final int MAIN_WISE_RGB_GAIN_RIGHT_SENSOR_TYPE = 33171994;

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject jsonPara = getSensorParas();
            JSONObject jsonData = getSensorCalibrationData();
            if (jsonPara != null && jsonData != null) {
                // Any of the sixteen reads that finds its key missing or not an int throws. That
                // skips the comparison and ends in the logged false below.
                int gain1024RPara = jsonPara.getInt(GAIN_1024_R_CALI_PARAMETER);
                int gain1024GPara = jsonPara.getInt(GAIN_1024_G_CALI_PARAMETER);
                int gain1024BPara = jsonPara.getInt(GAIN_1024_B_CALI_PARAMETER);
                int gain1024CPara = jsonPara.getInt(GAIN_1024_C_CALI_PARAMETER);
                int gain2048RPara = jsonPara.getInt(GAIN_2048_R_CALI_PARAMETER);
                int gain2048GPara = jsonPara.getInt(GAIN_2048_G_CALI_PARAMETER);
                int gain2048BPara = jsonPara.getInt(GAIN_2048_B_CALI_PARAMETER);
                int gain2048CPara = jsonPara.getInt(GAIN_2048_C_CALI_PARAMETER);

                int gain1024RData = jsonData.getInt(GAIN_1024_R_CALI_PARAMETER);
                int gain1024GData = jsonData.getInt(GAIN_1024_G_CALI_PARAMETER);
                int gain1024BData = jsonData.getInt(GAIN_1024_B_CALI_PARAMETER);
                int gain1024CData = jsonData.getInt(GAIN_1024_C_CALI_PARAMETER);
                int gain2048RData = jsonData.getInt(GAIN_2048_R_CALI_PARAMETER);
                int gain2048GData = jsonData.getInt(GAIN_2048_G_CALI_PARAMETER);
                int gain2048BData = jsonData.getInt(GAIN_2048_B_CALI_PARAMETER);
                int gain2048CData = jsonData.getInt(GAIN_2048_C_CALI_PARAMETER);
                // Calibrated as soon as any gain value differs from the default parameter
                boolean calibrated = false;
                // For example, with every default at 100 and every data value at 100 except
                // Gain_2048_C at 105, only the last line sets the flag and the method returns
                // true. With every pair equal it returns false.
                calibrated |= (gain1024RData != gain1024RPara);
                calibrated |= (gain1024GData != gain1024GPara);
                calibrated |= (gain1024BData != gain1024BPara);
                calibrated |= (gain1024CData != gain1024CPara);
                calibrated |= (gain2048RData != gain2048RPara);
                calibrated |= (gain2048GData != gain2048GPara);
                calibrated |= (gain2048BData != gain2048BPara);
                calibrated |= (gain2048CData != gain2048CPara);
                return calibrated;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        // Also reached when either object is null, so a sensor without parameters or calibration
        // data is reported as uncalibrated.
        return false;
    }

    @Override
    public int getSensorType() {
        return MAIN_WISE_RGB_GAIN_RIGHT_SENSOR_TYPE;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Public, so the sensor can be created from outside this package.
     */
    public MainWiseRGBGainSensorRight(Context context) {
        super(context);
    }
}
