/*
 * Saves pressure key calibration values to a vendor persist file and reads them back through
 * EngineerHidlHelper. The save method writes a two-channel JSON string. getCaliDataByPersist
 * returns the raw text, or "{}" when there is none. isCalibrate treats readable non-empty content
 * as proof that calibration was done. The three methods share only the file path and keep no state
 * in memory.
 */
package com.oplus.engineermode.productiondata.utils;

import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.impl.EngineerHidlHelper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class PressureKeyCaliDataHandleUtil {

    private static final String TAG = "PressureKeyCaliDataHandleUtil";

    private static final String PRESSURE_KEY_CALI_DATA_SAVE_PATH =
            "/mnt/vendor/persist/engineermode/pressureKeyCalibrationData";

    /**
     * saveCaliDataToPersist accepts exactly two values: index 0 is channel 1 and index 1 is
     * channel 2.
     */
    private static final int CALI_DATA_VALID_LENGTH = 2;

    private static final int CH1_INDEX = 0;
    private static final int CH2_INDEX = 1;

    /**
     * 将校准数据存储到/mnt/vendor/persist/engineermode/pressureKeyCalibrationData下，
     * 用于判断是否做过校准，格式：{"CH1CALI":"569","CH2CALI":"940"}
     *
     * @param caliData 校准数据
     */
    public static void saveCaliDataToPersist(float[] caliData) {
        if (caliData == null || caliData.length != CALI_DATA_VALID_LENGTH) {
            Log.e(TAG, "saveCaliDataToPersist: input params is invalid");
            return;
        }
        // String.valueOf keeps the float's decimal part; for example, {569f, 940f} is written as
        // {"CH1CALI":"569.0","CH2CALI":"940.0"}.
        String itemDetail = String.format(Locale.US, "{\"CH1CALI\":\"%s\",\"CH2CALI\":\"%s\"}",
                String.valueOf(caliData[CH1_INDEX]), String.valueOf(caliData[CH2_INDEX]));

        // Success means a positive return value. The result is only logged, so callers cannot tell
        // whether the write succeeded.
        boolean result = EngineerHidlHelper.saveDataToVendorFile(PRESSURE_KEY_CALI_DATA_SAVE_PATH,
                itemDetail.getBytes(StandardCharsets.UTF_8), false) > 0;

        Log.i(TAG, "saveCaliDataToPersist: itemDetail = " + itemDetail + ", result = " + result);

    }

    /**
     * 从/mnt/vendor/persist/engineermode/pressureKeyCalibrationData下读取校准数据
     * 格式：{"CH1CALI":"729","CH2CALI":"759"}
     *
     * @return 校准数据
     */
    public static String getCaliDataByPersist() {
        byte[] caliDataBytes =
                EngineerHidlHelper.readVendorFile(PRESSURE_KEY_CALI_DATA_SAVE_PATH);
        if (caliDataBytes == null || caliDataBytes.length <= 0) {
            Log.e(TAG, "getCaliDataByPersist: readVendorFile caliDataBytes is empty");
            // Returns an empty JSON object instead of null, so callers always get parseable text.
            return "{}";
        }

        String calibrateData = new String(caliDataBytes, StandardCharsets.UTF_8);
        Log.i(TAG, "getCaliDataByPersist: readVendorFile calibrateData = " + calibrateData);
        return calibrateData;
    }

    /**
     * 取个压力按键是否做过校准
     *
     * @return 是否做过校准
     */
    public static boolean isCalibrate() {
        byte[] caliDataBytes =
                EngineerHidlHelper.readVendorFile(PRESSURE_KEY_CALI_DATA_SAVE_PATH);
        if (caliDataBytes == null || caliDataBytes.length <= 0) {
            Log.e(TAG, "isCalibrate: readVendorFile caliDataBytes is empty");
            return false;
        }

        String calibrateData = new String(caliDataBytes, StandardCharsets.UTF_8);
        Log.i(TAG, "isCalibrate: readVendorFile calibrateData = " + calibrateData);
        // The content is not parsed or checked against the saved format.
        return !TextUtils.isEmpty(calibrateData);
    }
}
