/*
 * Wraps the platform light sensor for engineer-mode checks. Mode questions are answered from the
 * sensor's reported mode list. Calibration data from the parent is reshaped according to board
 * platform and the project-wide independent-light-sensor option, and getSensorCalibrationStatus
 * compares whatever the reshaping leaves under cali_para against the sensor's default parameters.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LightSensor extends EngineerSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.light";
    private static final String TAG = "LightSensor";

    public static final String EXTRA_LIGHT_SENSOR_CALI_PARAMETER = "cali_para";
    public static final String EXTRA_LIGHT_SENSOR_CALI_LUX = "cali_lux";
    private static final String EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA = "cali_para_extra";

    private static final String EXTRA_LIGHT_SENSOR_SEPARATE_CALI_PARAMETER = "separate_cali_para";
    private static final String EXTRA_LIGHT_SENSOR_SEPARATE_CALI_LUX = "separate_cali_lux";

    private static final String MODE_INDEPENDENT_LIGHT_SENSOR = "independent_light_sensor";
    private static final String MODE_MICRO_GAP_LIGHT_SENSOR = "micro_gap";
    private static final String MODE_NO_AFTERSALE_LIGHT_SENSOR = "no_aftersale";
    private static final String MODE_LCD_LIGHT_LEAK = "lcd_light_leak";

    /**
     * Each mode check here returns false when the sensor is invalid or gives no mode list, so
     * callers need no null check, and only an exact string match counts.
     */
    public boolean isIndependentLightSensor() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(MODE_INDEPENDENT_LIGHT_SENSOR);
            }
        }
        return false;
    }

    public boolean isMicroGapLightSensor() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(MODE_MICRO_GAP_LIGHT_SENSOR);
            }
        }
        return false;
    }

    public boolean isLightSensorLCDLightLeakMode() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(MODE_LCD_LIGHT_LEAK);
            }
        }
        return false;
    }

    public boolean isNoAfterSaleSensor() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(MODE_NO_AFTERSALE_LIGHT_SENSOR);
            }
        }
        return false;
    }

    @Override
    public JSONObject getSensorCalibrationData() {
        JSONObject jsonObject = super.getSensorCalibrationData();
        // The project-wide option is consulted, not this instance's mode list, so the two can
        // disagree. On MTK boards, or without the option, the separate keys are dropped and the
        // shared keys stay as reported.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                || !SensorFeatureOptions.isIndependentLightSensor()) {
            jsonObject.remove(EXTRA_LIGHT_SENSOR_SEPARATE_CALI_PARAMETER);
            jsonObject.remove(EXTRA_LIGHT_SENSOR_SEPARATE_CALI_LUX);
        } else {
            // Otherwise the result is rebuilt with only cali_para and cali_lux, taken from the
            // separate keys or set to -1 when a key is absent. For example, separate_cali_para 120
            // and separate_cali_lux 300 give {cali_para:120, cali_lux:300}, and any other key such
            // as cali_para_extra is dropped.
            JSONObject temp = new JSONObject();
            int pars = jsonObject.optInt(EXTRA_LIGHT_SENSOR_SEPARATE_CALI_PARAMETER, -1);
            int lux = jsonObject.optInt(EXTRA_LIGHT_SENSOR_SEPARATE_CALI_LUX, -1);
            try {
                temp.put(EXTRA_LIGHT_SENSOR_CALI_PARAMETER, pars);
                temp.put(EXTRA_LIGHT_SENSOR_CALI_LUX, lux);
                jsonObject = temp;
            } catch (JSONException e) {
                // If a put throws, jsonObject is not replaced, so the parent's object is returned
                // with its separate keys still present.
                Log.i(TAG, e.getMessage());
            }
        }

        return jsonObject;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        boolean calibrated = false;
        try {
            JSONObject jsonPara = getSensorParas();
            // This goes through this class's override, so on the independent path the value
            // compared is the separate parameter.
            JSONObject jsonData = getSensorCalibrationData();
            if (jsonPara != null && jsonData != null) {
                int para = jsonPara.getInt(EXTRA_LIGHT_SENSOR_CALI_PARAMETER);
                if (jsonData.has(EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA)) {
                    // When cali_para_extra is present its fractional value is compared. For
                    // example, 100.5 against a default of 100 leaves 0.5, so the sensor counts as
                    // calibrated, while 100.0 gives false.
                    calibrated = (jsonData.getDouble(EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA) - para != 0);
                } else {
                    // A missing cali_para in either object makes getInt throw, which is logged and
                    // leaves the result false.
                    calibrated = (jsonData.getInt(EXTRA_LIGHT_SENSOR_CALI_PARAMETER) != para);
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return calibrated;
    }

    protected LightSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }
}
