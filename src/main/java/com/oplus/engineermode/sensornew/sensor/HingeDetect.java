/*
 * Reads a hinge-angle sensor's calibration and test settings from the sensor's config JSON
 * (getSensorParas) and turns them into per-step values and tolerances. A calibration type and a
 * test type, each from 0 to 4, act as step counts. A getter for step N reads its key only when the
 * type is at least N, and otherwise returns a fallback. Every getter first checks isValid() and
 * then fetches the JSON again, so nothing is cached between calls. Missing keys and JSON errors
 * are logged and turned into fallback values (-1, a default tolerance, or false) rather than
 * thrown to the caller. getSensorCalibrationStatus compares the stored calibration data with the
 * config over the first N calibration keys.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base sensor, which supplies isValid, getSensorModes, getSensorParas and
 * getSensorCalibrationData; this class declares no instance fields, so its results depend only on
 * what those methods return at call time.
 */
public class HingeDetect extends EngineerSensor {
    private final static String TAG = "HingeDetect";
    /**
     * Returned unchanged by getEngineerModeSensorName and getSensorType at the end of the class.
     */
    private final static String ENGINEER_MODE_NAME = "android.sensor.hingetect";
    private final static int SENSOR_TYPE = 33171038;
    /**
     * Keys looked up in both the config object and the stored calibration object;
     * getSensorCalibrationStatus compares the first one to four of them, in this order, depending
     * on the calibration type.
     */
    public static final String TAG_CALI_PARAM1_DATA = "cali_para1";
    public static final String TAG_CALI_PARAM2_DATA = "cali_para2";
    public static final String TAG_CALI_PARAM3_DATA = "cali_para3";
    public static final String TAG_CALI_PARAM4_DATA = "cali_para4";

    /**
     * Config keys for the calibration type and for the command value of each calibration step,
     * read by getConfigCaliType and getCaliParam1 to getCaliParam4.
     */
    public static final String TAG_CALI_DEG_TYPE = "cali_type";
    public static final String TAG_CALI_DEG_PARAM1 = "cali_cmd1";
    public static final String TAG_CALI_DEG_PARAM2 = "cali_cmd2";
    public static final String TAG_CALI_DEG_PARAM3 = "cali_cmd3";
    public static final String TAG_CALI_DEG_PARAM4 = "cali_cmd4";

    /**
     * Config keys for the test type and for each test step's value, read by getConfigTestType and
     * getTestParam1 to getTestParam4.
     */
    public static final String TAG_TEST_DEG_TYPE = "test_type";
    public static final String TAG_TEST_DEG_PARAM1 = "test_param1";
    public static final String TAG_TEST_DEG_PARAM2 = "test_param2";
    public static final String TAG_TEST_DEG_PARAM3 = "test_param3";
    public static final String TAG_TEST_DEG_PARAM4 = "test_param4";

    /**
     * Type values used as step counts: a step-N getter checks type > N-1, so type 3 enables steps
     * 1, 2 and 3, and type 0 enables none.
     */
    public static final int HINGE_DETECT_CALI_1_DEG = 1;
    public static final int HINGE_DETECT_CALI_2_DEG = 2;
    public static final int HINGE_DETECT_CALI_3_DEG = 3;
    public static final int HINGE_DETECT_CALI_4_DEG = 4;
    public static final int HINGE_DETECT_CALI_DEFAULT_DEG = 0;
    public static final int HINGE_DETECT_TEST_1_DEG = 1;
    public static final int HINGE_DETECT_TEST_2_DEG = 2;
    public static final int HINGE_DETECT_TEST_3_DEG = 3;
    public static final int HINGE_DETECT_TEST_4_DEG = 4;
    public static final int HINGE_DETECT_TEST_DEFAULT_DEG = 0;

    /**
     * Position constants; none is declared for position 1, so the sequence runs 0, 2, 3, 4, 5, 6.
     */
    public static final int HINGE_DETECT_MTK_ANGEL_INDEX = 0;
    public static final int HINGE_DETECT_K1_INDEX = 2;
    public static final int HINGE_DETECT_b1_INDEX = 3;
    public static final int HINGE_DETECT_K2_INDEX = 4;
    public static final int HINGE_DETECT_b2_INDEX = 5;
    public static final int HINGE_CURRENT_ANGEL_INDEX = 6;

    /**
     * Fallback tolerances: 2 for every calibration range getter, 5 for every test range getter, 30
     * for the diff getters of steps 1, 2 and 4, and 15 for step 3.
     */
    public static final int HINGE_DETECT_CALI_DEG_DELTA_RANGE = 2;
    public static final int HINGE_DETECT_TEST_DEG_DELTA_RANGE = 5;
    public static final int HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE = 15;
    public static final int HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI = 30;
    public static final int HINGE_DETECT_DEFAULT_0_DEG_DELTA_RANGE = 50;
    public static final int HINGE_DETECT_SUB_SREEN_DEG_THD = 50;

    /**
     * Per-step calibration tolerance keys; each step has a plain key and an _mmi key, and separate
     * getters read them independently.
     */
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE1_NAME = "cali_range1";    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE1_MMI_NAME = "cali_range1_mmi";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE2_NAME = "cali_range2";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE2_MMI_NAME = "cali_range2_mmi";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE3_NAME = "cali_range3";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE3_MMI_NAME = "cali_range3_mmi";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE4_NAME = "cali_range4";
    private final static String HINGE_DETECT_CALI_DEG_DELTA_RANGE4_MMI_NAME = "cali_range4_mmi";

    /**
     * Per-step test tolerance keys in plain and _mmi form, read only when the test type reaches
     * that step.
     */
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE1_NAME = "test_range1";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE1_MMI_NAME = "test_range1_mmi";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE2_NAME = "test_range2";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE2_MMI_NAME = "test_range2_mmi";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE3_NAME = "test_range3";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE3_MMI_NAME = "test_range3_mmi";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE4_NAME = "test_range4";
    private final static String HINGE_DETECT_TEST_DEG_DELTA_RANGE4_MMI_NAME = "test_range4_mmi";

    /**
     * Per-step diff keys in plain and _mmi form; unlike the range keys above, their getters do not
     * check the test type.
     */
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_NAME = "test_diff1";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_MMI_NAME = "test_diff1_mmi";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_NAME = "test_diff2";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_MMI_NAME = "test_diff2_mmi";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_NAME = "test_diff3";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_MMI_NAME = "test_diff3_mmi";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_NAME = "test_diff4";
    private final static String HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_MMI_NAME = "test_diff4_mmi";

    /**
     * Mode string that isWithoutAngelHallSensor looks for in the base class's mode list.
     */
    private final static String WITHOUT_ANGEL_HALL_MODE = "without_angel_hall";
    /**
     * Boolean config key read by isNeedSwitchSubDisplay.
     */
    private final static String NEED_SWITCH_SUB_DISPLAY = "switch_sub_display";
    /**
     * Positions 11 to 15 in an event value array of length 16, so the highest of them is the last
     * valid index for that length.
     */
    public static final int SENSOR_EVENT_DATA_X_INDEX = 11;
    public static final int SENSOR_EVENT_DATA_Y_INDEX = 12;
    public static final int SENSOR_EVENT_DATA_Z_INDEX = 13;
    public static final int SENSOR_EVENT_ANGEL_INDEX = 14;
    public static final int SENSOR_EVENT_SENSITIVITY_INDEX = 15;
    public static final int SENSOR_EVENT_DATA_LENGTH = 16;

    /**
     * Protected, so instances are made within this package or by subclasses; all setup is
     * delegated to the base sensor.
     */
    protected HingeDetect(Context context) {
        super(context);
    }

    /**
     * Returns true only when the sensor is valid and its mode list is non-null and contains the
     * without-angel-hall mode string; a null list or an invalid sensor gives false.
     */
    public boolean isWithoutAngelHallSensor() {
        boolean result = false;
        if (isValid()) {
            List<String> sensorModes = getSensorModes();
            if (sensorModes != null) {
                result = sensorModes.contains(WITHOUT_ANGEL_HALL_MODE);
            }
        }

        return result;
    }

    /**
     * Returns true when the stored calibration differs from the config in at least one of the
     * first N calibration keys, where N is the calibration type. For example, with type 2, config
     * cali_para1=10 and cali_para2=20, and stored values 10 and 21, the result is !(true && false)
     * = true. Types -1, 0 and anything above 4 take the default branch and return false, as do a
     * null config, null calibration data, or any missing or non-integer key.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        boolean status = false;
        // Fetched once so the switch and all its branches work from the same value; -1 here means
        // the sensor is invalid or the type could not be read.
        int configCaliType = getConfigCaliType();
        switch (configCaliType) {
            case HINGE_DETECT_CALI_1_DEG:
                try {
                    JSONObject sensorParas = getSensorParas();
                    JSONObject sensorCalibrationData = getSensorCalibrationData();
                    if (sensorParas != null && sensorCalibrationData != null) {
                        int paramK1 = sensorParas.getInt(TAG_CALI_PARAM1_DATA);
                        int caliK1 = sensorCalibrationData.getInt(TAG_CALI_PARAM1_DATA);
                        // With a single step only cali_para1 is compared; equal values give false.
                        status = !(paramK1 == caliK1);
                    }
                } catch (JSONException e) {
                    // A JSONException from any getInt, for example a key present in the config but
                    // absent from the calibration data, leaves status false.
                    Log.i(TAG, e.getMessage());
                }
                break;
            case HINGE_DETECT_CALI_2_DEG:
                try {
                    JSONObject sensorParas = getSensorParas();
                    JSONObject sensorCalibrationData = getSensorCalibrationData();
                    if (sensorParas != null && sensorCalibrationData != null) {
                        int paramK1 = sensorParas.getInt(TAG_CALI_PARAM1_DATA);
                        int caliK1 = sensorCalibrationData.getInt(TAG_CALI_PARAM1_DATA);

                        int paramK2 = sensorParas.getInt(TAG_CALI_PARAM2_DATA);
                        int caliK2 = sensorCalibrationData.getInt(TAG_CALI_PARAM2_DATA);

                        // The whole conjunction has to hold for false, so a mismatch in any one
                        // key makes the result true; the three- and four-step branches below
                        // follow the same rule with more keys.
                        status = !((paramK1 == caliK1) && (paramK2 == caliK2));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;
            case HINGE_DETECT_CALI_3_DEG:
                try {
                    JSONObject sensorParas = getSensorParas();
                    JSONObject sensorCalibrationData = getSensorCalibrationData();
                    if (sensorParas != null && sensorCalibrationData != null) {
                        int paramK1 = sensorParas.getInt(TAG_CALI_PARAM1_DATA);
                        int caliK1 = sensorCalibrationData.getInt(TAG_CALI_PARAM1_DATA);

                        int paramK2 = sensorParas.getInt(TAG_CALI_PARAM2_DATA);
                        int caliK2 = sensorCalibrationData.getInt(TAG_CALI_PARAM2_DATA);

                        int paramb = sensorParas.getInt(TAG_CALI_PARAM3_DATA);
                        int calib = sensorCalibrationData.getInt(TAG_CALI_PARAM3_DATA);

                        status = !((paramK1 == caliK1) && (paramK2 == caliK2) && (paramb == calib));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;
            case HINGE_DETECT_CALI_4_DEG:
                try {
                    JSONObject sensorParas = getSensorParas();
                    JSONObject sensorCalibrationData = getSensorCalibrationData();
                    if (sensorParas != null && sensorCalibrationData != null) {
                        int paramK1 = sensorParas.getInt(TAG_CALI_PARAM1_DATA);
                        int caliK1 = sensorCalibrationData.getInt(TAG_CALI_PARAM1_DATA);

                        int paramK2 = sensorParas.getInt(TAG_CALI_PARAM2_DATA);
                        int caliK2 = sensorCalibrationData.getInt(TAG_CALI_PARAM2_DATA);

                        int paramb1 = sensorParas.getInt(TAG_CALI_PARAM3_DATA);
                        int calib1 = sensorCalibrationData.getInt(TAG_CALI_PARAM3_DATA);

                        int paramb2 = sensorParas.getInt(TAG_CALI_PARAM4_DATA);
                        int calib2 = sensorCalibrationData.getInt(TAG_CALI_PARAM4_DATA);

                        status = !((paramK1 == caliK1) && (paramK2 == caliK2)
                                && (paramb1 == calib1) && (paramb2 == calib2));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }

        return status;
    }

    /**
     * Returns -1 when the sensor is invalid, the config is null, or cali_type is missing or not an
     * integer. Returns 0 when the angel hall feature option is on, whatever the config says.
     * Otherwise it returns the configured cali_type as is, without checking it against the range 0
     * to 4.
     */
    public int getConfigCaliType() {
        int type = -1;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();

            if (sensorParas != null) {
                // The feature option is checked before the JSON key, so on such devices cali_type
                // is never read; the resulting 0 disables every calibration step getter and makes
                // getSensorCalibrationStatus return false.
                if (SensorFeatureOptions.isAngelHallSensorSupport()) {
                    type = 0; // angel hall sensor in use: no configured calibration type
                } else {
                    try {
                        type = sensorParas.getInt(TAG_CALI_DEG_TYPE);
                    }catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }

                }
            }
        }
        return type;
    }

    /**
     * Returns cali_cmd1 when the calibration type is at least 1, and otherwise -1. For example,
     * type 0 or -1 returns -1 without reading the key, and a missing key with type 1 is logged and
     * also returns -1.
     */
    public int getCaliParam1() {
        int degParam = -1;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            // This comparison is the only gate; step 2 to 4 getters raise the threshold by one
            // each time.
            if (cali_type > HINGE_DETECT_CALI_DEFAULT_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_CALI_DEG_PARAM1);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs type 2 or higher, so with type 1 this returns -1 even if cali_cmd2 is present in the
     * config.
     */
    public int getCaliParam2() {
        int degParam = -1;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_1_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_CALI_DEG_PARAM2);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs type 3 or higher; otherwise returns -1.
     */
    public int getCaliParam3() {
        int degParam = -1;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_2_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_CALI_DEG_PARAM3);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs type 4 or higher; a type above 4 also passes this check.
     */
    public int getCaliParam4() {
        int degParam = -1;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_3_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_CALI_DEG_PARAM4);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Unlike the calibration type, a test_type that is absent or JSON null gives 0 rather than -1,
     * so a config with no test settings reads as zero test steps. -1 still results from an invalid
     * sensor, a null config, or a value that is not an integer.
     */
    public int getConfigTestType() {
        int type = -1;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();

            if (sensorParas != null) {
                // org.json's isNull is true both for a missing key and for an explicit null value,
                // so both take the 0 path.
                boolean isTestTypeNotExist = sensorParas.isNull(TAG_TEST_DEG_TYPE);
                if (isTestTypeNotExist) {
                    type = 0;
                } else {
                    try {
                        type = sensorParas.getInt(TAG_TEST_DEG_TYPE);
                    }catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return type;
    }

    /**
     * Returns test_param1 when the test type is at least 1, and otherwise -1; a config without
     * test_type yields type 0 and so -1 here.
     */
    public int getTestParam1() {
        int degParam = -1;
        if (isValid()) {
            int test_type = getConfigTestType();
            if (test_type > HINGE_DETECT_TEST_DEFAULT_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_TEST_DEG_PARAM1);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs test type 2 or higher; otherwise returns -1.
     */
    public int getTestParam2() {
        int degParam = -1;
        if (isValid()) {
            int test_type = getConfigTestType();
            if (test_type > HINGE_DETECT_TEST_1_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_TEST_DEG_PARAM2);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs test type 3 or higher; otherwise returns -1.
     */
    public int getTestParam3() {
        int degParam = -1;
        if (isValid()) {
            int test_type = getConfigTestType();
            if (test_type > HINGE_DETECT_TEST_2_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_TEST_DEG_PARAM3);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Needs test type 4 or higher; otherwise returns -1.
     */
    public int getTestParam4() {
        int degParam = -1;
        if (isValid()) {
            int test_type = getConfigTestType();
            if (test_type > HINGE_DETECT_TEST_3_DEG) {
                try {
                    JSONObject sensorParas = getSensorParas();
                    degParam = sensorParas.getInt(TAG_TEST_DEG_PARAM4);
                }catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return degParam;
    }

    /**
     * Tolerance for calibration step 1: the cali_range1 value when the calibration type is at
     * least 1 and the key exists, and 2 otherwise. For example, type 1 without the key gives 2,
     * and type 0 with cali_range1=4 still gives 2. The has() check keeps a missing key off the
     * exception path, but a present non-integer value is still caught and leaves 2.
     */
    public int getCaliRange1() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_DEFAULT_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE1_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE1_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Same pattern for step 2: reads cali_range2 only when the type is at least 2, and otherwise
     * returns 2.
     */
    public int getCaliRange2() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_1_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE2_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE2_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Same pattern for step 3: reads cali_range3 only when the type is at least 3, and otherwise
     * returns 2.
     */
    public int getCaliRange3() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_2_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE3_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE3_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Same pattern for step 4: reads cali_range4 only when the type is at least 4, and otherwise
     * returns 2.
     */
    public int getCaliRange4() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_3_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE4_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE4_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Same gate and fallback of 2 as getCaliRange1, but reads cali_range1_mmi. The plain and _mmi
     * keys are independent, so setting one leaves the other at its fallback.
     */
    public int getCaliRange1MMI() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_DEFAULT_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE1_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE1_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for calibration step 2; needs type 2 or higher, and otherwise returns 2.
     */
    public int getCaliRange2MMI() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_1_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE2_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE2_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for calibration step 3; needs type 3 or higher, and otherwise returns 2.
     */
    public int getCaliRange3MMI() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_2_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE3_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE3_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for calibration step 4; needs type 4 or higher, and otherwise returns 2.
     */
    public int getCaliRange4MMI() {
        int anInt = HINGE_DETECT_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            int cali_type = getConfigCaliType();
            if (cali_type > HINGE_DETECT_CALI_3_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_CALI_DEG_DELTA_RANGE4_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_CALI_DEG_DELTA_RANGE4_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Tolerance for test step 1, with a fallback of 5 and a gate on test type at least 1. Because
     * a missing test_type reads as 0, a config that has test_range1 but no test_type still returns
     * 5.
     */
    public int getTestRange1() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_DEFAULT_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE1_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE1_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Reads test_range2 only when the test type is at least 2, and otherwise returns 5.
     */
    public int getTestRange2() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_1_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE2_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE2_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Reads test_range3 only when the test type is at least 3, and otherwise returns 5.
     */
    public int getTestRange3() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_2_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE3_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE3_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Reads test_range4 only when the test type is at least 4, and otherwise returns 5.
     */
    public int getTestRange4() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_3_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE4_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE4_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Same gate and fallback of 5 as getTestRange1, but reads test_range1_mmi and is independent
     * of the plain key.
     */
    public int getTestRange1MMI() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_DEFAULT_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE1_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE1_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for test step 2; needs test type 2 or higher, and otherwise returns 5.
     */
    public int getTestRange2MMI() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_1_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE2_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE2_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for test step 3; needs test type 3 or higher, and otherwise returns 5.
     */
    public int getTestRange3MMI() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_2_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE3_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE3_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * _mmi tolerance for test step 4; needs test type 4 or higher, and otherwise returns 5.
     */
    public int getTestRange4MMI() {
        int anInt = HINGE_DETECT_TEST_DEG_DELTA_RANGE;
        if (isValid()) {
            int test_Type = getConfigTestType();
            if (test_Type > HINGE_DETECT_TEST_3_DEG) {
                JSONObject sensorParas = getSensorParas();
                if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DEG_DELTA_RANGE4_MMI_NAME)) {
                    try {
                        anInt = sensorParas.getInt(HINGE_DETECT_TEST_DEG_DELTA_RANGE4_MMI_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Not gated by the test type: it reads test_diff1 whenever the sensor is valid and the key
     * exists, and otherwise returns 30. This means a value is returned even when test_type is
     * absent.
     */
    public int getDiff1() {
        int testParam1DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_NAME)) {
                try {
                    testParam1DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_NAME);
                    Log.i(TAG, "testParam1DegDelta = " + testParam1DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam1DegDelta;
    }

    /**
     * Reads test_diff1_mmi with the same rules and fallback of 30 as getDiff1.
     */
    public int getDiff1MMI() {
        int testParam1DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_MMI_NAME)) {
                try {
                    testParam1DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE1_MMI_NAME);
                    Log.i(TAG, "testParam1DegDelta = " + testParam1DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam1DegDelta;
    }

    /**
     * Reads test_diff2 with no test type gate, and otherwise returns 30.
     */
    public int getDiff2() {
        int testParam2DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_NAME)) {
                try {
                    testParam2DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_NAME);
                    Log.i(TAG, "testParam2DegDelta = " + testParam2DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam2DegDelta;
    }

    /**
     * Reads test_diff2_mmi with no test type gate, and otherwise returns 30.
     */
    public int getDiff2MMI() {
        int testParam2DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_MMI_NAME)) {
                try {
                    testParam2DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE2_MMI_NAME);
                    Log.i(TAG, "testParam2DegDelta = " + testParam2DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam2DegDelta;
    }

    /**
     * Falls back to 15 instead of the 30 used for steps 1, 2 and 4. For example, with no diff keys
     * configured, this returns 15 while getDiff2 returns 30.
     */
    public int getDiff3() {
        int testParam3DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_NAME)) {
                try {
                    testParam3DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_NAME);
                    Log.i(TAG, "testParam3DegDelta = " + testParam3DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam3DegDelta;
    }

    /**
     * Reads test_diff3_mmi and shares the fallback of 15 with getDiff3.
     */
    public int getDiff3MMI() {
        int testParam3DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_MMI_NAME)) {
                try {
                    testParam3DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE3_MMI_NAME);
                    Log.i(TAG, "testParam3DegDelta = " + testParam3DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam3DegDelta;
    }

    /**
     * Reads test_diff4 with no test type gate, and otherwise returns 30.
     */
    public int getDiff4() {
        int testParam4DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_NAME)) {
                try {
                    testParam4DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_NAME);
                    Log.i(TAG, "testParam4DegDelta = " + testParam4DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam4DegDelta;
    }

    /**
     * Reads test_diff4_mmi with no test type gate, and otherwise returns 30.
     */
    public int getDiff4MMI() {
        int testParam4DegDelta = HINGE_DETECT_DEFAULT_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_MMI_NAME)) {
                try {
                    testParam4DegDelta = sensorParas.getInt(HINGE_DETECT_TEST_DIFF_DELTA_RANGE4_MMI_NAME);
                    Log.i(TAG, "testParam4DegDelta = " + testParam4DegDelta);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return testParam4DegDelta;
    }

    /**
     * Returns false unless the sensor is valid, the config is non-null, and switch_sub_display is
     * present. A present value that getBoolean cannot read as a boolean throws, is logged, and
     * leaves false.
     */
    public boolean isNeedSwitchSubDisplay() {
        Log.i(TAG, "isNeedSwitchSubDisplay");
        boolean result = false;
        if (isValid()) {
            JSONObject sensorParas = getSensorParas();
            if ((sensorParas != null) && sensorParas.has(NEED_SWITCH_SUB_DISPLAY)) {
                try {
                    result = sensorParas.getBoolean(NEED_SWITCH_SUB_DISPLAY);
                    Log.i(TAG, "need switch result = " + result);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Supplies the base class with the fixed engineer-mode name declared at the top of the class.
     */
    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Supplies the base class with the fixed numeric sensor type declared at the top of the class.
     */
    @Override
    public int getSensorType() {
        return SENSOR_TYPE;
    }
}
