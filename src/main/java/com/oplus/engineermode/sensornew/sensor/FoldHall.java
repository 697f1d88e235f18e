/*
 * Exposes a fold hall sensor's configuration to engineer-mode screens, reading values from the
 * JSON parameter object and the mode list that EngineerSensor supplies. The integer at key
 * cali_type sets how many calibration points exist. Each numbered getter (cali_cmdN values and MMI
 * ranges) returns its value only when that type is high enough, and otherwise falls back to -1 or
 * a fixed default. getSensorCalibrationStatus uses the same type to decide how many cali_paraN
 * pairs to compare between the parameters and the stored calibration data. No getter keeps a value
 * between calls; each one asks getSensorParas again.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoldHall extends EngineerSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.foldhall";
    /**
     * Type ids returned by getSensorType: SENSOR_TYPE on the QCOM SEE architecture,
     * MTK_SENSOR_TYPE on any other.
     */
    private static final int SENSOR_TYPE = 33171063;
    private static final int MTK_SENSOR_TYPE = 65642;
    /**
     * JSON keys for the delta ranges, each read by one getter below that returns its own default
     * when the key is absent.
     */
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE_NAME = "cali_range";
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET_NAME = "cali_range_pocket";
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE1_MMI_NAME = "cali_range1_mmi";
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE2_MMI_NAME = "cali_range2_mmi";
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE3_MMI_NAME = "cali_range3_mmi";
    private static final String FOLD_HALL_CALI_DEG_DELTA_RANGE4_MMI_NAME = "cali_range4_mmi";

    private static final String TAG = "FoldHall";

    public static final int MTK_FOLD_HALL_DATA_INDEX = 0;
    public static final int MTK_FOLD_HALL_CLOSE_5_DEG_THRD = 5;
    public static final int MTK_FOLD_HALL_OPEN_5_DEG_THRD = 6;
    public static final int MTK_FOLD_HALL_AFTER_SALE_CALI = 7;

    /**
     * Keys compared between the parameter object and the stored calibration data in
     * getSensorCalibrationStatus; they are separate from the cali_cmdN keys read by getCaliParam1
     * to getCaliParam4.
     */
    public static final String TAG_CALI_PARAM1_DATA = "cali_para1";
    public static final String TAG_CALI_PARAM2_DATA = "cali_para2";
    public static final String TAG_CALI_PARAM3_DATA = "cali_para3";
    public static final String TAG_CALI_PARAM4_DATA = "cali_para4";

    /**
     * Key of the calibration point count; values 1 to 4 match FOLD_HALL_CALI_1_DEG through
     * FOLD_HALL_CALI_4_DEG and select a case in getSensorCalibrationStatus.
     */
    public static final String TAG_CALI_DEG_TYPE = "cali_type";
    public static final String TAG_CALI_DEG_PARAM1 = "cali_cmd1";
    public static final String TAG_CALI_DEG_PARAM2 = "cali_cmd2";
    public static final String TAG_CALI_DEG_PARAM3 = "cali_cmd3";
    public static final String TAG_CALI_DEG_PARAM4 = "cali_cmd4";
    public static final String TAG_POCKET_FOLD_HALL = "pocket_fold";
    public static final int FOLD_HALL_CALI_DEFAULT_DEG = 0;
    public static final int FOLD_HALL_CALI_1_DEG = 1;
    public static final int FOLD_HALL_CALI_2_DEG = 2;
    public static final int FOLD_HALL_CALI_3_DEG = 3;
    public static final int FOLD_HALL_CALI_4_DEG = 4;

    /**
     * Defaults returned by the range getters when the sensor is not valid, the parameter object is
     * null, the key is absent or unreadable, or, for the MMI ranges, the cali type is too low.
     */
    public static final int FOLD_HALL_CALI_DEG_DELTA_RANGE = 1;
    public static final int FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI = 2;
    public static final int FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET = 3;

    protected FoldHall(Context context) {
        super(context);
    }

    /**
     * True only for a valid sensor whose mode list contains pocket_fold; an invalid sensor or a
     * null list gives false.
     */
    public boolean isPocketFoldHall() {
        boolean result = false;
        if (isValid()) {
            List<String> list = this.getSensorModes();
            if (list != null) {
                result = list.contains(TAG_POCKET_FOLD_HALL);
            }
        }
        return result;
    }

    /**
     * Returns 0 when cali_type is absent or JSON null (isNull covers both cases) and the integer
     * when the value reads as one. Returns -1 when the sensor is invalid, the parameter object is
     * null, or the value can't be read as an int. Callers treat a value above N-1 as enabling
     * point N, so both 0 and -1 turn off every numbered getter.
     */
    public int getConfigCaliType() {
        if (isValid()) {
            JSONObject object = this.getSensorParas();
            if (object != null) {
                if (object.isNull(TAG_CALI_DEG_TYPE)) {
                    return 0;
                }
                try {
                    return object.getInt(TAG_CALI_DEG_TYPE);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return -1;
    }

    /**
     * Reads cali_cmd1 only when at least one calibration point is configured; otherwise, or if the
     * key is missing or not an int, returns -1.
     */
    public int getCaliParam1() {
        if (isValid()) {
            if (getConfigCaliType() > 0) {
                try {
                    return this.getSensorParas().getInt(TAG_CALI_DEG_PARAM1);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return -1;
    }

    /**
     * Same pattern for cali_cmd2, requiring a cali type of 2 or more; for example, cali_type 1
     * gives -1 even if cali_cmd2 is present.
     */
    public int getCaliParam2() {
        if (isValid()) {
            if (getConfigCaliType() > 1) {
                try {
                    return this.getSensorParas().getInt(TAG_CALI_DEG_PARAM2);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return -1;
    }

    /**
     * Reads cali_cmd3 for a cali type of 3 or more, else -1.
     */
    public int getCaliParam3() {
        if (isValid()) {
            if (getConfigCaliType() > 2) {
                try {
                    return this.getSensorParas().getInt(TAG_CALI_DEG_PARAM3);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return -1;
    }

    /**
     * Reads cali_cmd4 only for a cali type of 4 or more, else -1.
     */
    public int getCaliParam4() {
        if (isValid()) {
            if (getConfigCaliType() > 3) {
                try {
                    return this.getSensorParas().getInt(TAG_CALI_DEG_PARAM4);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return -1;
    }

    public static final int FOLD_HALL_CALI_DEG_INVALID = 360;


    /**
     * Returns cali_range, or 1 when the sensor is invalid, the parameter object is null or the key
     * is absent; a cali_range of 3 gives 3.
     */
    public int getCaliRange() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE;
        if (isValid()) {
            JSONObject object = this.getSensorParas();
            if (object != null) {
                if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE_NAME)) {
                    try {
                        // If getInt throws, the assignment never happens and anInt keeps its
                        // default of 1.
                        anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException p) {
                        Log.i(TAG, p.getMessage());
                    }
                } else {
                    anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE;
                }
            }
        }
        return anInt;
    }

    /**
     * Same lookup as getCaliRange, but for cali_range_pocket and with a default of 3.
     */
    public int getCaliRangePocket() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET;
        if (isValid()) {
            JSONObject object = this.getSensorParas();
            if (object != null) {
                if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET_NAME)) {
                    try {
                        anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET_NAME);
                        Log.i(TAG, "anInt = " + anInt);
                    } catch (JSONException p) {
                        Log.i(TAG, p.getMessage());
                    }
                } else {
                    anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_POCKET;
                }
            }
        }
        return anInt;
    }

    /**
     * Returns cali_range1_mmi when at least one calibration point is configured and the key holds
     * an int; every other path returns 2.
     */
    public int getCaliRange1MMI() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            if (getConfigCaliType() > 0) {
                JSONObject object = this.getSensorParas();
                if (object != null) {
                    if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE1_MMI_NAME)) {
                        try {
                            anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE1_MMI_NAME);
                            Log.i(TAG, "anInt = " + anInt);
                        } catch (JSONException p) {
                            Log.i(TAG, p.getMessage());
                        }
                    } else {
                        anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Requires a cali type of 2 or more: with cali_type 1 this returns 2 even if cali_range2_mmi
     * is set to 5.
     */
    public int getCaliRange2MMI() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            if (getConfigCaliType() > 1) {
                JSONObject object = this.getSensorParas();
                if (object != null) {
                    if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE2_MMI_NAME)) {
                        try {
                            anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE2_MMI_NAME);
                            Log.i(TAG, "anInt = " + anInt);
                        } catch (JSONException p) {
                            Log.i(TAG, p.getMessage());
                        }
                    } else {
                        anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Reads cali_range3_mmi for a cali type of 3 or more, else 2.
     */
    public int getCaliRange3MMI() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            if (getConfigCaliType() > 2) {
                JSONObject object = this.getSensorParas();
                if (object != null) {
                    if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE3_MMI_NAME)) {
                        try {
                            anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE3_MMI_NAME);
                            Log.i(TAG, "anInt = " + anInt);
                        } catch (JSONException p) {
                            Log.i(TAG, p.getMessage());
                        }
                    } else {
                        anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
                    }
                }
            }
        }
        return anInt;
    }

    /**
     * Reads cali_range4_mmi for a cali type of 4 or more, else 2.
     */
    public int getCaliRange4MMI() {
        int anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
        if (isValid()) {
            if (getConfigCaliType() > 3) {
                JSONObject object = this.getSensorParas();
                if (object != null) {
                    if (object.has(FOLD_HALL_CALI_DEG_DELTA_RANGE4_MMI_NAME)) {
                        try {
                            anInt = object.getInt(FOLD_HALL_CALI_DEG_DELTA_RANGE4_MMI_NAME);
                            Log.i(TAG, "anInt = " + anInt);
                        } catch (JSONException p) {
                            Log.i(TAG, p.getMessage());
                        }
                    } else {
                        anInt = FOLD_HALL_CALI_DEG_DELTA_RANGE_MMI;
                    }
                }
            }
        }
        return anInt;
    }

    @Override
    public int getSensorType() {
        // The id depends on the platform architecture reported by SensorFeatureOptions.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            return SENSOR_TYPE;
        }
        return MTK_SENSOR_TYPE;
    }

    /**
     * Returns true when any of the first N cali_paraN values in the parameter object differs from
     * the same key in the calibration data, where N is the cali type. Example: with cali_type 2
     * and parameters cali_para1 10 and cali_para2 20, calibration data of 10 and 25 gives true,
     * while 10 and 20 gives false. A null object or a type outside 1 to 4, including 0 and -1,
     * gives false.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        int type = getConfigCaliType();
        boolean result = false;

        switch (type){
            case    FOLD_HALL_CALI_1_DEG:
                try {
                    JSONObject paras = this.getSensorParas();
                    JSONObject calibrationData = this.getSensorCalibrationData();
                    if ((paras != null) && (calibrationData != null)) {
                        int cali1 = paras.getInt(TAG_CALI_PARAM1_DATA);
                        int cali_data1 = calibrationData.getInt(TAG_CALI_PARAM1_DATA);
                        result = cali1 != cali_data1;
                    }
                } catch (JSONException e) {
                    // A missing or non-integer key in either object lands here with result still
                    // false, because result is assigned only after every read succeeds.
                    Log.i(TAG, e.getMessage());
                }
                break;

            case FOLD_HALL_CALI_2_DEG:
                try {
                    JSONObject paras = this.getSensorParas();
                    JSONObject calibrationData = this.getSensorCalibrationData();
                    if ((paras != null) && (calibrationData != null)) {
                        int cali1 = paras.getInt(TAG_CALI_PARAM1_DATA);
                        int cali2 = paras.getInt(TAG_CALI_PARAM2_DATA);
                        int cali_data1 = calibrationData.getInt(TAG_CALI_PARAM1_DATA);
                        int cali_data2 = calibrationData.getInt(TAG_CALI_PARAM2_DATA);
                        result = (cali1 != cali_data1) || (cali2 != cali_data2);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;

            case FOLD_HALL_CALI_3_DEG:
                try {
                    JSONObject paras = this.getSensorParas();
                    JSONObject calibrationData = this.getSensorCalibrationData();
                    if ((paras != null) && (calibrationData != null)) {
                        int cali1 = paras.getInt(TAG_CALI_PARAM1_DATA);
                        int cali2 = paras.getInt(TAG_CALI_PARAM2_DATA);
                        int cali3 = paras.getInt(TAG_CALI_PARAM3_DATA);
                        int cali_data1 = calibrationData.getInt(TAG_CALI_PARAM1_DATA);
                        int cali_data2 = calibrationData.getInt(TAG_CALI_PARAM2_DATA);
                        int cali_data3 = calibrationData.getInt(TAG_CALI_PARAM3_DATA);
                        result = (cali1 != cali_data1) || (cali2 != cali_data2) || (cali3 != cali_data3);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;

            case FOLD_HALL_CALI_4_DEG:
                try {
                    JSONObject paras = this.getSensorParas();
                    JSONObject calibrationData = this.getSensorCalibrationData();
                    if ((paras != null) && (calibrationData != null)) {
                        int cali1 = paras.getInt(TAG_CALI_PARAM1_DATA);
                        int cali2 = paras.getInt(TAG_CALI_PARAM2_DATA);
                        int cali3 = paras.getInt(TAG_CALI_PARAM3_DATA);
                        int cali4 = paras.getInt(TAG_CALI_PARAM4_DATA);
                        int cali_data1 = calibrationData.getInt(TAG_CALI_PARAM1_DATA);
                        int cali_data2 = calibrationData.getInt(TAG_CALI_PARAM2_DATA);
                        int cali_data3 = calibrationData.getInt(TAG_CALI_PARAM3_DATA);
                        int cali_data4 = calibrationData.getInt(TAG_CALI_PARAM4_DATA);
                        result = (cali1 != cali_data1) || (cali2 != cali_data2)
                                || (cali3 != cali_data3) || (cali4 != cali_data4);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                break;
            // Types 0, -1 and any value above 4 report false.
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }
}
