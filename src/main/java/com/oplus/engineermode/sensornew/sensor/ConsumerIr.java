/*
 * Stores and reads a pass or fail test result for the consumer infrared emitter through the sensor
 * calibration channel under a vendor type. The result is written with setSensorCalibrationStatus
 * and read back by getSensorCalibrationStatus from the is_tested field. Unlike the other sensors,
 * this class compares no default parameters.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerIr extends EngineerSensor {

    private static final String TAG = "ConsumerIr";
    private static final String ENGINEER_MODE_NAME = "android.sensor.consumer_ir";

    /**
     * Equals the vendor base 33171000 plus 999, which matches CONSUMER_IR_TYPE_INDEX.
     */
    private static final int CONSUMER_IR_TYPE = 33171999;

    public static final int CONSUMER_IR_TYPE_INDEX = 999;
    public static final String CONSUMER_IR_TEST_STATE = "is_tested";
    public static final int CONSUMER_IR_TEST_PASS = 1;
    public static final int CONSUMER_IR_TEST_FAIL = 0;

    public static final int CONSUMER_IR_FREQ_30K = 30000;
    public static final int CONSUMER_IR_FREQ_33K = 33000;
    public static final int CONSUMER_IR_FREQ_36K = 36000;
    public static final int CONSUMER_IR_FREQ_38K = 38000;
    public static final int CONSUMER_IR_FREQ_40K = 40000;
    public static final int CONSUMER_IR_FREQ_56K = 56000;

    /**
     * constructor of this class.
     *
     * @param context application context.
     */
    public ConsumerIr(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return CONSUMER_IR_TYPE;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject caliData = getSensorCalibrationData();
            // This check always passes because the base class returns an empty object instead of
            // null. An empty or unreadable record makes getInt throw, and the method falls through
            // to false.
            if (caliData != null) {
                int testState = caliData.getInt(CONSUMER_IR_TEST_STATE);
                // Only the value 1 counts as passed; 0 or any other number reads as not passed.
                return testState == CONSUMER_IR_TEST_PASS;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * set consumer ir sensor test result
     *
     * @param testResult set consumer ir sensor test result
     * @return true if set consumer ir sensor test result success, otherwise false.
     */
    public boolean setSensorCalibrationStatus(boolean testResult) {
        // The boolean is mapped to 1 or 0 and sent as a calibrate request, and the helper's
        // success flag is returned unchanged.
        if (!testResult) {
            return OplusSensorFeatureHelper.doSensorCalibrate(CONSUMER_IR_TYPE, CONSUMER_IR_TEST_FAIL);
        } else {
            return OplusSensorFeatureHelper.doSensorCalibrate(CONSUMER_IR_TYPE, CONSUMER_IR_TEST_PASS);
        }
    }
}
