/*
 * Describes the back spectrum sensor to engineer mode and handles its calibration result, serial
 * number and test data. getSensorCalibrationStatus compares fourteen channel gains at two gain
 * levels between getSensorParas() and getSensorCalibrationData(), plus a wavelength value when the
 * mode list enables it. getSpectrumSensorSn assembles a 10-digit hex serial from two stored
 * integers and writes it to a separate virtual sensor type through OplusSensorFeatureHelper.
 * saveTestData packs sixteen integers into bytes and saves them under this sensor's own type. All
 * reads go through the base class's parameter and calibration accessors, and the class keeps no
 * state of its own.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.Constants.SensorAidlVirtualType;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrumSensor extends EngineerSensor {
    private static final String TAG = "SpectrumSensor";

    private static final String ENGINEER_MODE_NAME = "android.sensor.spectrum";
    /**
     * Returned by getSensorType and used by saveTestData as the save target; the serial is saved
     * under a different type.
     */
    private static final int BACK_SPECTRUM_SENSOR_TYPE = 33171059;
    // 是否支持波长校准的key名
    public static final String WAVELENGTH_CALI_SUPPORT = "is_wavelength_cali";
    // 波长校准值
    public static final String WAVELENGTH_CALI_DONE = "wavelength_cali";
    /**
     * Number of ints saveTestData reads from its array; each takes 4 bytes, so 64 bytes are saved.
     */
    private static final int BACK_SPECTRUM_SENSOR_TEST_DATA_TOTAL = 16;
    /**
     * Ten zeros, the same length as a well-formed serial (2 high plus 8 low hex digits); returned
     * when the high part has too many digits.
     */
    public static final String SN_DEFAULT_VALUE = "0000000000";
    /**
     * Integer keys in the calibration data; getSpectrumSensorSn turns them into the 2-digit and
     * 8-digit hex halves of the serial.
     */
    public static final String SN_HIGH_8_BIT = "sn_high_8bit";
    public static final String SN_LOW_32_BIT = "sn_low_32bit";
    /**
     * Index passed to saveCalibrationData when getSpectrumSensorSn writes the serial.
     */
    public static final int SAVE_SPECTRUM_SN_TO_CAMERA_TYPE = 0;
    public static final int SAVE_SPECTRUM_SN_TO_ENGINEERMODE_TYPE = 1;
    /**
     * Gain-level-1 keys for fourteen channels; each must exist in both the parameters and the
     * calibration data, or the status check returns false.
     */
    public static final String XL_CALI_PARAMETER_GAIN1 = "XL_cali_gain1";
    public static final String Y_CALI_PARAMETER_GAIN1 = "Y_cali_gain1";
    public static final String Z_CALI_PARAMETER_GAIN1 = "Z_cali_gain1";
    public static final String F1_CALI_PARAMETER_GAIN1 = "F1_cali_gain1";
    public static final String F2_CALI_PARAMETER_GAIN1 = "F2_cali_gain1";
    public static final String F3_CALI_PARAMETER_GAIN1 = "F3_cali_gain1";
    public static final String F4_CALI_PARAMETER_GAIN1 = "F4_cali_gain1";
    public static final String F5_CALI_PARAMETER_GAIN1 = "F5_cali_gain1";
    public static final String F6_CALI_PARAMETER_GAIN1 = "F6_cali_gain1";
    public static final String F7_CALI_PARAMETER_GAIN1 = "F7_cali_gain1";
    public static final String F8_CALI_PARAMETER_GAIN1 = "F8_cali_gain1";
    public static final String NIR_CALI_PARAMETER_GAIN1 = "NIR_cali_gain1";
    public static final String VIS_CALI_PARAMETER_GAIN1 = "VIS_cali_gain1";
    public static final String F_CALI_PARAMETER_GAIN1 = "F_cali_gain1";
    /**
     * Gain-level-2 keys, one per gain-level-1 key, checked the same way.
     */
    public static final String XL_CALI_PARAMETER_GAIN2 = "XL_cali_gain2";
    public static final String Y_CALI_PARAMETER_GAIN2 = "Y_cali_gain2";
    public static final String Z_CALI_PARAMETER_GAIN2 = "Z_cali_gain2";
    public static final String F1_CALI_PARAMETER_GAIN2 = "F1_cali_gain2";
    public static final String F2_CALI_PARAMETER_GAIN2 = "F2_cali_gain2";
    public static final String F3_CALI_PARAMETER_GAIN2 = "F3_cali_gain2";
    public static final String F4_CALI_PARAMETER_GAIN2 = "F4_cali_gain2";
    public static final String F5_CALI_PARAMETER_GAIN2 = "F5_cali_gain2";
    public static final String F6_CALI_PARAMETER_GAIN2 = "F6_cali_gain2";
    public static final String F7_CALI_PARAMETER_GAIN2 = "F7_cali_gain2";
    public static final String F8_CALI_PARAMETER_GAIN2 = "F8_cali_gain2";
    public static final String NIR_CALI_PARAMETER_GAIN2 = "NIR_cali_gain2";
    public static final String VIS_CALI_PARAMETER_GAIN2 = "VIS_cali_gain2";
    public static final String F_CALI_PARAMETER_GAIN2 = "F_cali_gain2";

    /**
     * Hex-digit counts used as switch labels in getSpectrumSensorSn to decide how many zeros to
     * prepend.
     */
    public static final int STRING_LENGTH_VAULE_1 = 1;
    public static final int STRING_LENGTH_VAULE_2 = 2;
    public static final int STRING_LENGTH_VAULE_3 = 3;
    public static final int STRING_LENGTH_VAULE_4 = 4;
    public static final int STRING_LENGTH_VAULE_5 = 5;
    public static final int STRING_LENGTH_VAULE_6 = 6;
    public static final int STRING_LENGTH_VAULE_7 = 7;
    public static final int STRING_LENGTH_VAULE_8 = 8;

    protected SpectrumSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return BACK_SPECTRUM_SENSOR_TYPE;
    }

    /**
     * sensor cali
     * index compare
     * @return sensor cali true or false
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        // Parameters supply the compare values and calibration data supplies the read values; the
        // method pairs them key by key.
        JSONObject mCalibrationParameters = getSensorParas();
        JSONObject mCalibrationSettings = getSensorCalibrationData();
        try {
            // If either object is null, the block is skipped and false is returned.
            if (mCalibrationParameters != null && mCalibrationSettings != null) {
                // getInt throws JSONException for a missing or non-numeric entry, and the catch
                // below turns that into false, so all 28 keys must be present in both objects.
                int compareXL1Index = mCalibrationParameters.getInt(XL_CALI_PARAMETER_GAIN1);
                int compareXL2Index = mCalibrationParameters.getInt(XL_CALI_PARAMETER_GAIN2);
                int compareY1Index = mCalibrationParameters.getInt(Y_CALI_PARAMETER_GAIN1);
                int compareY2Index = mCalibrationParameters.getInt(Y_CALI_PARAMETER_GAIN2);
                int compareZ1Index = mCalibrationParameters.getInt(Z_CALI_PARAMETER_GAIN1);
                int compareZ2Index = mCalibrationParameters.getInt(Z_CALI_PARAMETER_GAIN2);
                int compareF1Index = mCalibrationParameters.getInt(F1_CALI_PARAMETER_GAIN1);
                int compareF1XIndex = mCalibrationParameters.getInt(F1_CALI_PARAMETER_GAIN2);
                int compareF2Index = mCalibrationParameters.getInt(F2_CALI_PARAMETER_GAIN1);
                int compareF2XIndex = mCalibrationParameters.getInt(F2_CALI_PARAMETER_GAIN2);
                int compareF3Index = mCalibrationParameters.getInt(F3_CALI_PARAMETER_GAIN1);
                int compareF3XIndex = mCalibrationParameters.getInt(F3_CALI_PARAMETER_GAIN2);
                int compareF4Index = mCalibrationParameters.getInt(F4_CALI_PARAMETER_GAIN1);
                int compareF4XIndex = mCalibrationParameters.getInt(F4_CALI_PARAMETER_GAIN2);
                int compareF5Index = mCalibrationParameters.getInt(F5_CALI_PARAMETER_GAIN1);
                int compareF5XIndex = mCalibrationParameters.getInt(F5_CALI_PARAMETER_GAIN2);
                int compareF6Index = mCalibrationParameters.getInt(F6_CALI_PARAMETER_GAIN1);
                int compareF6XIndex = mCalibrationParameters.getInt(F6_CALI_PARAMETER_GAIN2);
                int compareF7Index = mCalibrationParameters.getInt(F7_CALI_PARAMETER_GAIN1);
                int compareF7XIndex = mCalibrationParameters.getInt(F7_CALI_PARAMETER_GAIN2);
                int compareF8Index = mCalibrationParameters.getInt(F8_CALI_PARAMETER_GAIN1);
                int compareF8XIndex = mCalibrationParameters.getInt(F8_CALI_PARAMETER_GAIN2);
                int compareNIRIndex = mCalibrationParameters.getInt(NIR_CALI_PARAMETER_GAIN1);
                int compareNIRXIndex = mCalibrationParameters.getInt(NIR_CALI_PARAMETER_GAIN2);
                int compareVISIndex = mCalibrationParameters.getInt(VIS_CALI_PARAMETER_GAIN1);
                int compareVISXIndex = mCalibrationParameters.getInt(VIS_CALI_PARAMETER_GAIN2);
                int compareFIndex = mCalibrationParameters.getInt(F_CALI_PARAMETER_GAIN1);
                int compareFXIndex = mCalibrationParameters.getInt(F_CALI_PARAMETER_GAIN2);

                int readXL1Index = mCalibrationSettings.getInt(XL_CALI_PARAMETER_GAIN1);
                int readXL2Index = mCalibrationSettings.getInt(XL_CALI_PARAMETER_GAIN2);
                int readY1Index = mCalibrationSettings.getInt(Y_CALI_PARAMETER_GAIN1);
                int readY2Index = mCalibrationSettings.getInt(Y_CALI_PARAMETER_GAIN2);
                int readZ1Index = mCalibrationSettings.getInt(Z_CALI_PARAMETER_GAIN1);
                int readZ2Index = mCalibrationSettings.getInt(Z_CALI_PARAMETER_GAIN2);
                int readF1Index = mCalibrationSettings.getInt(F1_CALI_PARAMETER_GAIN1);
                int readF1XIndex = mCalibrationSettings.getInt(F1_CALI_PARAMETER_GAIN2);
                int readF2Index = mCalibrationSettings.getInt(F2_CALI_PARAMETER_GAIN1);
                int readF2XIndex = mCalibrationSettings.getInt(F2_CALI_PARAMETER_GAIN2);
                int readF3Index = mCalibrationSettings.getInt(F3_CALI_PARAMETER_GAIN1);
                int readF3XIndex = mCalibrationSettings.getInt(F3_CALI_PARAMETER_GAIN2);
                int readF4Index = mCalibrationSettings.getInt(F4_CALI_PARAMETER_GAIN1);
                int readF4XIndex = mCalibrationSettings.getInt(F4_CALI_PARAMETER_GAIN2);
                int readF5Index = mCalibrationSettings.getInt(F5_CALI_PARAMETER_GAIN1);
                int readF5XIndex = mCalibrationSettings.getInt(F5_CALI_PARAMETER_GAIN2);
                int readF6Index = mCalibrationSettings.getInt(F6_CALI_PARAMETER_GAIN1);
                int readF6XIndex = mCalibrationSettings.getInt(F6_CALI_PARAMETER_GAIN2);
                int readF7Index = mCalibrationSettings.getInt(F7_CALI_PARAMETER_GAIN1);
                int readF7XIndex = mCalibrationSettings.getInt(F7_CALI_PARAMETER_GAIN2);
                int readF8Index = mCalibrationSettings.getInt(F8_CALI_PARAMETER_GAIN1);
                int readF8XIndex = mCalibrationSettings.getInt(F8_CALI_PARAMETER_GAIN2);
                int readNIRIndex = mCalibrationSettings.getInt(NIR_CALI_PARAMETER_GAIN1);
                int readNIRXIndex = mCalibrationSettings.getInt(NIR_CALI_PARAMETER_GAIN2);
                int readVISIndex = mCalibrationSettings.getInt(VIS_CALI_PARAMETER_GAIN1);
                int readVISXIndex = mCalibrationSettings.getInt(VIS_CALI_PARAMETER_GAIN2);
                int readFIndex = mCalibrationSettings.getInt(F_CALI_PARAMETER_GAIN1);
                int readFXIndex = mCalibrationSettings.getInt(F_CALI_PARAMETER_GAIN2);
                // Without wavelength support, calibration counts as done only if every one of the
                // 28 read values differs from its compare value. A single equal pair, such as a
                // read XL_cali_gain1 of 5 against a compare value of 5, makes the result false.
                if (!isWaveLengthCaliSupport()) {
                    return readXL1Index != compareXL1Index && readY1Index != compareY1Index
                            && readZ1Index != compareZ1Index && readF1Index != compareF1Index
                            && readF2Index != compareF2Index && readF3Index != compareF3Index
                            && readF4Index != compareF4Index && readF5Index != compareF5Index
                            && readF6Index != compareF6Index && readF7Index != compareF7Index
                            && readF8Index != compareF8Index && readNIRIndex != compareNIRIndex
                            && readVISIndex != compareVISIndex && readFIndex != compareFIndex
                            && readXL2Index != compareXL2Index && readY2Index != compareY2Index
                            && readZ2Index != compareZ2Index && readF1XIndex != compareF1XIndex
                            && readF2XIndex != compareF2XIndex && readF3XIndex != compareF3XIndex
                            && readF4XIndex != compareF4XIndex && readF5XIndex != compareF5XIndex
                            && readF6XIndex != compareF6XIndex && readF7XIndex != compareF7XIndex
                            && readF8XIndex != compareF8XIndex && readNIRXIndex != compareNIRXIndex
                            && readVISXIndex != compareVISXIndex && readFXIndex != compareFXIndex;
                }

                // Read only on this path, so a missing wavelength_cali entry causes false only
                // when wavelength calibration is in the mode list.
                int comparleWavelengthCaliDone = mCalibrationParameters.getInt(WAVELENGTH_CALI_DONE);
                int readWavelengthCaliDone = mCalibrationSettings.getInt(WAVELENGTH_CALI_DONE);

                // The same 28 inequalities as above, plus the wavelength pair.
                return readXL1Index != compareXL1Index && readY1Index != compareY1Index
                        && readZ1Index != compareZ1Index && readF1Index != compareF1Index
                        && readF2Index != compareF2Index && readF3Index != compareF3Index
                        && readF4Index != compareF4Index && readF5Index != compareF5Index
                        && readF6Index != compareF6Index && readF7Index != compareF7Index
                        && readF8Index != compareF8Index && readNIRIndex != compareNIRIndex
                        && readVISIndex != compareVISIndex && readFIndex != compareFIndex
                        && readXL2Index != compareXL2Index && readY2Index != compareY2Index
                        && readZ2Index != compareZ2Index && readF1XIndex != compareF1XIndex
                        && readF2XIndex != compareF2XIndex && readF3XIndex != compareF3XIndex
                        && readF4XIndex != compareF4XIndex && readF5XIndex != compareF5XIndex
                        && readF6XIndex != compareF6XIndex && readF7XIndex != compareF7XIndex
                        && readF8XIndex != compareF8XIndex && readNIRXIndex != compareNIRXIndex
                        && readVISXIndex != compareVISXIndex && readFXIndex != compareFXIndex
                        && readWavelengthCaliDone != comparleWavelengthCaliDone;
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * save sn to camera
     *
     * @return the sn of spectrum
     */
    public String getSpectrumSensorSn() {
        // Builds the serial and, as a side effect, saves it; the returned string does not depend
        // on whether that save succeeded. Returns null when either SN key is missing,
        // SN_DEFAULT_VALUE when the high part has too many hex digits, and otherwise the
        // 10-character upper-case hex serial.
        JSONObject snSetting = getSensorCalibrationData();
        int snHigh8bit = 0;
        int snLow32bit = 0;
        String snHighValue8Bit = null;
        String snLowValue32Bit = null;
        try {
            // A missing or non-numeric key returns null before anything is saved.
            snLow32bit = snSetting.getInt(SN_LOW_32_BIT);
            snHigh8bit = snSetting.getInt(SN_HIGH_8_BIT);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
        // toHexString writes negative ints as 8 hex digits of their two's-complement form. A
        // negative low part therefore still fits the 8-digit case, while a negative high part
        // falls to the default.
        snHighValue8Bit = Integer.toHexString(snHigh8bit);
        snLowValue32Bit = Integer.toHexString(snLow32bit);
        snHighValue8Bit = snHighValue8Bit.toUpperCase();
        snLowValue32Bit = snLowValue32Bit.toUpperCase();

        // The high part is padded to exactly 2 digits; values above 0xFF give 3 or more digits,
        // and the method returns SN_DEFAULT_VALUE without saving.
        switch (snHighValue8Bit.length()) {
            case STRING_LENGTH_VAULE_1:
                snHighValue8Bit = "0" + snHighValue8Bit;
                break;
            case STRING_LENGTH_VAULE_2:
                break;
            default:
                Log.i(TAG, "Get SN_HIGH_8_BIT error: ");
                return SN_DEFAULT_VALUE;
        }
        // The low part is left-padded with zeros to 8 digits.
        switch (snLowValue32Bit.length()) {
            case STRING_LENGTH_VAULE_1:
                snLowValue32Bit = "0000000" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_2:
                snLowValue32Bit = "000000" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_3:
                snLowValue32Bit = "00000" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_4:
                snLowValue32Bit = "0000" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_5:
                snLowValue32Bit = "000" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_6:
                snLowValue32Bit = "00" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_7:
                snLowValue32Bit = "0" + snLowValue32Bit;
                break;
            case STRING_LENGTH_VAULE_8:
                break;
            default:
                Log.i(TAG, "Get SN_LOW_32_BIT error: ");
                return SN_DEFAULT_VALUE;
        }
        // Example: high 5 becomes "05" and low 0x1A2B becomes "00001A2B", giving "0500001A2B".
        String sn = snHighValue8Bit + snLowValue32Bit;
        Log.i(TAG, "SN value is: " + sn);
        // Encoded with the platform default charset; every character is an ASCII hex digit.
        byte[] data = sn.getBytes();
        // Written to the spectrum SN virtual type, not to this sensor's type. Success requires the
        // helper to report exactly data.length, and the outcome is only logged.
        if (OplusSensorFeatureHelper.saveCalibrationData(SensorAidlVirtualType.SPECTRUM_SN_TYPE.getType(),
                SAVE_SPECTRUM_SN_TO_CAMERA_TYPE, data) == data.length) {
            Log.i(TAG, "save sn pass!");
        } else {
            Log.i(TAG, "save sn fail!");
        }
        return sn;
    }

    /**
     * save index data
     *
     * @param data spectrum data
     * @param type spectrum sensor type
     */
    public boolean saveTestData(int[] data, int type) {
        // 64-byte buffer in which slot i occupies bytes i*4 through i*4+3.
        byte[] valueBytes = new byte[BACK_SPECTRUM_SENSOR_TEST_DATA_TOTAL * 4];
        for (int i = 0; i < BACK_SPECTRUM_SENSOR_TEST_DATA_TOTAL; i++) {
            // data must hold at least 16 elements, or this throws ArrayIndexOutOfBoundsException;
            // elements past index 15 are ignored.
            byte[] valueByte = toByteArray(data[i], 4);
            System.arraycopy(valueByte, 0, valueBytes, i * 4, 4);
        }
        // Logs the whole array, including any elements beyond the 16 that are saved.
        Log.i(TAG, String.format(Locale.US, "spectrum test data = { %s }", Arrays.toString(data)));
        // The type argument selects the save slot under this sensor's type; any positive helper
        // return counts as success.
        return (OplusSensorFeatureHelper.saveCalibrationData(getSensorType(), type, valueBytes) > 0);
    }

    /**
     * whether wavelength cali is supported
     */
    public boolean isWaveLengthCaliSupport() {
        // True only for a valid sensor whose non-null mode list contains "is_wavelength_cali".
        if (isValid()) {
            List<String> modelist = getSensorModes();
            if (modelist != null) {
                return modelist.contains(WAVELENGTH_CALI_SUPPORT);
            }
        }
        return false;
    }
}
