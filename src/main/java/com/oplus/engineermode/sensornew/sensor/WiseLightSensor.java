/*
 * Wraps a screen light sensor for the engineering mode. It reports a fixed name and sensor type,
 * stores four per-channel maximum calibration values and a separate offset, and judges whether
 * calibration has been done. saveCalibrationData pushes the maxima through the helper's
 * per-channel setters and also as one packed byte block saved under getSensorType().
 * getSensorCalibrationStatus reads them back as JSON from the base class.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WiseLightSensor extends EngineerSensor {

    /**
     * Keys of the four channel maxima in the calibration JSON; getSensorCalibrationStatus needs
     * all four present and non-zero.
     */
    public static final String CALIBRATION_RED_MAX = "R_MAX";
    public static final String CALIBRATION_GREEN_MAX = "G_MAX";
    public static final String CALIBRATION_BLUE_MAX = "B_MAX";
    public static final String CALIBRATION_WHITE_MAX = "W_MAX";

    /**
     * Positions of the channels in the array given to saveCalibrationData; each position i also
     * fixes the four-byte slot starting at i * 4 in the saved block.
     */
    public static final int CALIBRATION_RED_INDEX = 0;
    public static final int CALIBRATION_GREEN_INDEX = 1;
    public static final int CALIBRATION_BLUE_INDEX = 2;
    public static final int CALIBRATION_WHITE_INDEX = 3;
    public static final int CALIBRATION_INDEX_TOTAL = 4;

    public static final String SCREEN_LIGHT_SENSOR_ROW_COE = "row_coe";
    public static final String EXTRA_LIGHT_SENSOR_CALI_LUX = "cali_lux";
    public static final String EXTRA_LIGHT_SENSOR_CALI_PARAMETER = "cali_para";
    private static final String EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA = "cali_para_extra";
    public static final int TYPE_SCREEN_LIGHT_SENSOR = 33171103;
    private static final String TAG = "WiseLightSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.wise.light";

    /**
     * Offset passed along with the packed block when saving the channel maxima.
     */
    private static final int DEFAULT_LEAK_CALI_OFFSET = 0;

    protected WiseLightSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Returns false before any write unless exactly four values are given.
     */
    public boolean saveCalibrationData(int[] dataList) {
        if (dataList == null || dataList.length != CALIBRATION_INDEX_TOTAL) {
            return false;
        }
        // Packs four values of four bytes each into a 16-byte block; for {100, 200, 300, 400} the
        // bytes of 100 land at 0..3, 200 at 4..7, 300 at 8..11 and 400 at 12..15.
        byte[] bytes = new byte[4 * CALIBRATION_INDEX_TOTAL];
        for (int i = 0; i < CALIBRATION_INDEX_TOTAL; i++) {
            System.arraycopy(toByteArray(dataList[i], 4), 0, bytes, 0 + i * 4, 4);
        }

        // Each maximum is also set through its own helper setter before the block is saved, and
        // the results of these calls are not checked.
        OplusSensorFeatureHelper.setAlsRedMaxLux(dataList[CALIBRATION_RED_INDEX]);
        OplusSensorFeatureHelper.setAlsGreenMaxLux(dataList[CALIBRATION_GREEN_INDEX]);
        OplusSensorFeatureHelper.setAlsBlueMaxLux(dataList[CALIBRATION_BLUE_INDEX]);
        OplusSensorFeatureHelper.setAlsWhiteMaxLux(dataList[CALIBRATION_WHITE_INDEX]);

        EMLog.d2(String.format(Locale.US, "screen light leak calibration data = { %s }",
                Arrays.toString(dataList)));
        // Success is judged only by the block save returning a positive count.
        return OplusSensorFeatureHelper.saveCalibrationData(getSensorType(), DEFAULT_LEAK_CALI_OFFSET,
                bytes) > 0;
    }


    /**
     * LCD ALS offset
     *
     * @param offset ALS offset
     * @return true, set ALS offset succeed
     */
    public static boolean saveScreenLightOffset(int offset) {
        EMLog.d2(String.format(Locale.US, "screen light offset = { %d }", offset));
        // Static, so it needs no sensor instance; it returns true only when the helper returns a
        // positive value.
        return OplusSensorFeatureHelper.setAlsCaliPara(offset) > 0;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        try {
            JSONObject sensorParas = getSensorParas();
            JSONObject sensorCaliData = getSensorCalibrationData();
            // Missing parameter or calibration JSON means not calibrated.
            if (sensorParas == null || sensorCaliData == null) {
                return false;
            }
            int caliPara = sensorParas.getInt(EXTRA_LIGHT_SENSOR_CALI_PARAMETER);
            int caliRed = sensorCaliData.getInt(CALIBRATION_RED_MAX);
            int caliGreen = sensorCaliData.getInt(CALIBRATION_GREEN_MAX);
            int caliBlue = sensorCaliData.getInt(CALIBRATION_BLUE_MAX);
            int caliWhite = sensorCaliData.getInt(CALIBRATION_WHITE_MAX);
            // When the calibration record carries cali_para_extra, that double is compared against
            // the parameter's cali_para instead of the record's own cali_para; for cali_para 5 and
            // cali_para_extra 5.0 the difference is 0 and the result is false.
            if (sensorCaliData.has(EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA)) {
                double caliParaExtra = sensorCaliData.getDouble(EXTRA_LIGHT_SENSOR_CALI_PARA_EXTRA);
                return (caliParaExtra - caliPara != 0) && (caliRed != 0) && (caliGreen != 0)
                        && (caliBlue != 0) && (caliWhite != 0);
            }
            // Calibrated only if the stored cali_para differs from the parameter value and all
            // four channel maxima are non-zero.
            return (sensorCaliData.getInt(EXTRA_LIGHT_SENSOR_CALI_PARAMETER) != caliPara) &&
                    (caliRed != 0) && (caliGreen != 0) && (caliBlue != 0) && (caliWhite != 0);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public int getSensorType() {
        return TYPE_SCREEN_LIGHT_SENSOR;
    }
}
