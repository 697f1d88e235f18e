/*
 * Describes the SAR sensor to the engineer-mode framework. It reports a sensor type chosen by
 * board platform, always reports calibration as not done, and reads the base class's mode list and
 * JSON parameters. Each mode predicate re-queries isValid() and getSensorModes() on every call.
 * getSensorEventValueLength builds on these predicates to pick a channel count.
 * getNotNeedSarSensorChannelDate and getTestRound read integer entries from getSensorParas(),
 * falling back to 0 and 1 when the sensor is invalid or the entry is absent.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SarSensor extends EngineerSensor {
    private static final String TAG = "SarSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.sar";
    /**
     * Sensor type reported when the CURRENT_BOARD_PLATFORM_MTK flag is off; getSensorType returns
     * SAR_SENSOR_TYPE_MTK when the flag is on.
     */
    private static final int SAR_SENSOR_TYPE = 33171025;
    private static final int SAR_SENSOR_TYPE_MTK = 65608;
    private static final String MODE_DUAL_SENSOR = "dual_sensor";
    private static final String MODE_SINGLE_SENSOR = "single_channel";
    private static final String MODE_DUAL_CHANNEL = "dual_channel";
    private static final String MODE_TRIPLE_CHANNEL = "triple_channel";
    private static final String MODE_QUADRUPLE_CHANNEL = "quadruple_channel";
    private static final String SAR_NO_NEED_TEST_CHANNEL = "noneed_test_channel";
    private static final int SAR_SENSOR_CHANNEL_DEFAULT = 1;
    private static final int SAR_SENSOR_DUAL_CHANNEL = 2;
    private static final int SAR_SENSOR_TRIPLE_CHANNEL = 3;
    private static final int SAR_SENSOR_QUADRUPLE_CHANNEL = 4;
    /**
     * Fallback for getNotNeedSarSensorChannelDate and also its lower bound: only values strictly
     * above it are accepted.
     */
    private static final int DEFAULT_SAR_CHANNEL_DATE = 0;

    private static final String PARA_TEST_ROUND = "test_round";
    private static final int DEFAULT_PARA_TEST_ROUND = 1;

    protected SarSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return SAR_SENSOR_TYPE_MTK;
        } else {
            return SAR_SENSOR_TYPE;
        }
    }

    /**
     * Returns the "noneed_test_channel" parameter only when it is positive. Zero, negative,
     * missing or non-integer values, and an invalid sensor, all yield 0. Example:
     * {"noneed_test_channel": 2} gives 2, while {"noneed_test_channel": -1} gives 0.
     */
    public int getNotNeedSarSensorChannelDate() {
        int sarChannelDate = DEFAULT_SAR_CHANNEL_DATE;
        if (isValid()) {
            JSONObject jsonObject = getSensorParas();
            Log.d(TAG, "noneedchanneldata" + jsonObject);
            if (jsonObject != null && jsonObject.has(SAR_NO_NEED_TEST_CHANNEL)) {
                try {
                    if (jsonObject.getInt(SAR_NO_NEED_TEST_CHANNEL) > DEFAULT_SAR_CHANNEL_DATE) {
                        sarChannelDate = jsonObject.getInt(SAR_NO_NEED_TEST_CHANNEL);
                    }
                } catch (JSONException e) {
                    // A non-integer value ends up here, and the method keeps returning 0.
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "noneedchanneldata is null");
            }
        }

        return sarChannelDate;
    }

    /**
     * Checks dual, then triple, then quadruple, so the first match wins. A mode list holding both
     * "dual_channel" and "quadruple_channel" gives 2, a list with only "triple_channel" gives 3,
     * and a list with none of them gives 1.
     */
    public int getSensorEventValueLength() {
        int length = SAR_SENSOR_CHANNEL_DEFAULT;
        if (isDualChannelSupport()) {
            length = SAR_SENSOR_DUAL_CHANNEL;
        } else if (isTripleChannelSupport()) {
            length = SAR_SENSOR_TRIPLE_CHANNEL;
        } else if (isQuadrupleChannelSupport()) {
            length = SAR_SENSOR_QUADRUPLE_CHANNEL;
        }

        return length;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }

    /**
     * True only when the sensor is valid and its mode list is non-null and contains
     * "single_channel"; the mode predicates below follow the same pattern with their own key.
     */
    public boolean isSingleSensor() {
        if (isValid()) {
            List<String> modeList = getSensorModes();
            if (modeList != null) {
                return modeList.contains(MODE_SINGLE_SENSOR);
            }
        }
        return false;
    }

    public boolean isDualSensor() {
        if (isValid()) {
            List<String> modeList = getSensorModes();
            if (modeList != null) {
                return modeList.contains(MODE_DUAL_SENSOR);
            }
        }
        return false;
    }

    public boolean isQuadrupleChannelSupport() {
        if (isValid()) {
            List<String> modeList = getSensorModes();
            if (modeList != null) {
                return modeList.contains(MODE_QUADRUPLE_CHANNEL);
            }
        }
        return false;
    }

    public boolean isTripleChannelSupport() {
        if (isValid()) {
            List<String> modeList = getSensorModes();
            if (modeList != null) {
                return modeList.contains(MODE_TRIPLE_CHANNEL);
            }
        }
        return false;
    }

    public boolean isDualChannelSupport() {
        if (isValid()) {
            List<String> modeList = getSensorModes();
            if (modeList != null) {
                return modeList.contains(MODE_DUAL_CHANNEL);
            }
        }
        return false;
    }

    public int getTestRound() {
        int testRound = DEFAULT_PARA_TEST_ROUND;
        if (isValid()) {
            JSONObject jsonObject = getSensorParas();
            if (jsonObject != null && jsonObject.has(PARA_TEST_ROUND)) {
                // optInt still falls back to 1 when the key is present but its value cannot be
                // read as a number, such as "abc"; a numeric string such as "3" is coerced to 3.
                testRound = jsonObject.optInt(PARA_TEST_ROUND, DEFAULT_PARA_TEST_ROUND);
            }
        }
        return testRound;
    }

}
