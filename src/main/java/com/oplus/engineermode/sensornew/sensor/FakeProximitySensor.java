/*
 * Proximity test sensor whose type id depends on the board platform. Its "ignore_mean" mode comes
 * from the config that EngineerSensorManager binds to it. Calibration counts as done only when
 * both offset and threshold pairs in the device's calibration data differ from the configured
 * defaults.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proximity sensor imitate test
 */
public class FakeProximitySensor extends EngineerSensor {
    private static final String TAG = "FakeProximitySensor";

    /**
     * These keys must be present as ints in both the configured parameters and the calibration
     * data, or the calibration check fails.
     */
    public static final String EXTRA_FAKE_PROXIMITY_OFFSET_1 = "offset_1";
    public static final String EXTRA_FAKE_PROXIMITY_THRESHOLD_1 = "threshold_1";
    public static final String EXTRA_FAKE_PROXIMITY_OFFSET_2 = "offset_2";
    public static final String EXTRA_FAKE_PROXIMITY_THRESHOLD_2 = "threshold_2";

    /**
     * Sampling periods in microseconds: 1,000,000 / 100,000 gives 10 Hz, and 50,000, 40,000 and
     * 25,000 give 20, 25 and 40 Hz.
     */
    public static final int FAKE_PROXIMITY_TX_POWER_10HZ_POLL_DELAY = 100000;
    public static final int FAKE_PROXIMITY_TX_POWER_20HZ_POLL_DELAY = 50000;
    public static final int FAKE_PROXIMITY_TX_POWER_25HZ_POLL_DELAY = 40000;
    public static final int FAKE_PROXIMITY_TX_POWER_40HZ_POLL_DELAY = 25000;

    private static final String ENGINEER_MODE_NAME = "android.sensor.fake.proximity";

    private static final String TAG_IGNORE_MEAN = "ignore_mean";

    /**
     * getSensorType returns the MTK id on MTK boards and the other id everywhere else. Support
     * lookups depend on which one is chosen.
     */
    public static final int TYPE_FAKE_PROXIMITY = 33171005;
    public static final int TYPE_FAKE_PROXIMITY_MTK = 65626;

    @Override
    public int getSensorType() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return TYPE_FAKE_PROXIMITY_MTK;
        } else {
            return TYPE_FAKE_PROXIMITY;
        }
    }

    /**
     * Valid is set only after a module match in getEngineerSensor, so an unmatched or unbound
     * sensor always returns false.
     */
    public boolean isProximityTestIgnoreMean() {
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                return sensorModes.contains(TAG_IGNORE_MEAN);
            }
        }
        return false;
    }

    protected FakeProximitySensor(Context context) {
        super(context);
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject defaultCalibrationData = getSensorParas();
            JSONObject calibrationData = getSensorCalibrationData();
            if (defaultCalibrationData != null && calibrationData != null) {
                int dOffset1 = defaultCalibrationData.getInt(EXTRA_FAKE_PROXIMITY_OFFSET_1);
                int dThreshold1 = defaultCalibrationData.getInt(EXTRA_FAKE_PROXIMITY_THRESHOLD_1);
                int dOffset2 = defaultCalibrationData.getInt(EXTRA_FAKE_PROXIMITY_OFFSET_2);
                int dThreshold2 = defaultCalibrationData.getInt(EXTRA_FAKE_PROXIMITY_THRESHOLD_2);

                int cOffset1 = calibrationData.getInt(EXTRA_FAKE_PROXIMITY_OFFSET_1);
                int cThreshold1 = calibrationData.getInt(EXTRA_FAKE_PROXIMITY_THRESHOLD_1);
                int cOffset2 = calibrationData.getInt(EXTRA_FAKE_PROXIMITY_OFFSET_2);
                int cThreshold2 = calibrationData.getInt(EXTRA_FAKE_PROXIMITY_THRESHOLD_2);
                // Returns true only if neither pair matches its default. For example, with
                // defaults 10/20 and 30/40, calibrated values 12/20 and 30/40 return false because
                // the second pair is unchanged.
                return !((cOffset1 == dOffset1 && cThreshold1 == dThreshold1) || (cOffset2 == dOffset2 && cThreshold2 == dThreshold2));
            }
        } catch (JSONException e) {
            // A missing key or non-int value throws here and the method returns false. It also
            // returns false when either JSON object is null.
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }
}
