/*
 * Extends the engineer-mode sensor base for one RGB light sensor. It turns the sensor's reported
 * mode list and parameter JSON into typed answers, and it decides whether calibration has been
 * stored. Mode checks test list entries, and the brightness getters read integer keys from the
 * parameter JSON, returning -1 when a key is absent or not an integer. Panel checks look for
 * substrings in the main or sub display type string, and getGainCaliBrightnessLevel runs them in a
 * fixed order to pick a suffixed gain key. The status checks compare the calibration JSON from
 * getSensorCalibrationData with the parameter JSON key by key, and saveCalibrationData packs
 * integer arrays into bytes for the feature helper, chosen by mode index.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiseRGB Sensor.
 */
public class WiseRGBSensor extends EngineerSensor {
    /**
     * Six per-channel keys that getSensorCalibrationStatus reads from both the parameter JSON and
     * the calibration JSON. That check needs all six in both objects, and it passes only when each
     * stored value differs from its parameter value.
     */
    public static final String F_CALI_PARAMETER = "F_cali";
    public static final String W_CALI_PARAMETER = "W_cali";
    public static final String C_CALI_PARAMETER = "C_cali";
    public static final String B_CALI_PARAMETER = "B_cali";
    public static final String G_CALI_PARAMETER = "G_cali";
    public static final String R_CALI_PARAMETER = "R_cali";
    /**
     * Optional key. isNoClockCali reports that it is absent from the parameter JSON. When the
     * parameters do hold it, getSensorCalibrationStatus also reads it from the calibration JSON
     * and requires the two clocks to differ.
     */
    public static final String CLOCK_CALI_PARAMETER = "clock";
    /**
     * Used as an entry of the sensor mode list by isNeedGainCali, not as a JSON key anywhere in
     * this class.
     */
    public static final String GAIN_CALI_PARAMETER = "gain_cali";
    /**
     * Sixteen base maximum keys, four channels for each of four views. getSensorCalibrationData
     * treats R_VIEW_R_MAX as the marker for their presence and then re-reads all sixteen. The
     * status check compares them only when the parameter JSON holds R_VIEW_R_MAX.
     */
    public static final String CALIBRATION_RED_VIEW_RED_MAX = "R_VIEW_R_MAX";
    public static final String CALIBRATION_RED_VIEW_GREEN_MAX = "R_VIEW_G_MAX";
    public static final String CALIBRATION_RED_VIEW_BLUE_MAX = "R_VIEW_B_MAX";
    public static final String CALIBRATION_RED_VIEW_CLEAR_MAX = "R_VIEW_C_MAX";
    public static final String CALIBRATION_GREEN_VIEW_RED_MAX = "G_VIEW_R_MAX";
    public static final String CALIBRATION_GREEN_VIEW_GREEN_MAX = "G_VIEW_G_MAX";
    public static final String CALIBRATION_GREEN_VIEW_BLUE_MAX = "G_VIEW_B_MAX";
    public static final String CALIBRATION_GREEN_VIEW_CLEAR_MAX = "G_VIEW_C_MAX";
    public static final String CALIBRATION_BLUE_VIEW_RED_MAX = "B_VIEW_R_MAX";
    public static final String CALIBRATION_BLUE_VIEW_GREEN_MAX = "B_VIEW_G_MAX";
    public static final String CALIBRATION_BLUE_VIEW_BLUE_MAX = "B_VIEW_B_MAX";
    public static final String CALIBRATION_BLUE_VIEW_CLEAR_MAX = "B_VIEW_C_MAX";
    public static final String CALIBRATION_WHITE_VIEW_RED_MAX = "W_VIEW_R_MAX";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_MAX = "W_VIEW_G_MAX";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_MAX = "W_VIEW_B_MAX";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_MAX = "W_VIEW_C_MAX";
    public static final int CALIBRATION_INDEX_TOTAL = 48;
    /**
     * Mode numbers. saveCalibrationData tells modes apart by value alone, and 0, 1, 2 and 4 all
     * lie in its 0 to 8 leak index range. Passing any of them therefore takes its sixteen-value
     * path.
     */
    public static final int CALIBRATION_MODE_3000K = 0;
    public static final int CALIBRATION_MODE_6000K = 1;
    public static final int CALIBRATION_MODE_CLOCK = 2;
    public static final int CALIBRATION_MODE_GAIN = 4;
    public static final int WISE_RGB_LEAK_CALIBRATION_NUM_500NIT = 16;
    public static final int WISE_RGB_LEAK_CALIBRATION_INDEX_500NIT = 0;
    /**
     * Leak indices 0 through 8. saveCalibrationData accepts these for its multi-value path, and
     * each needs at least UNDER_SCREEN_RGB_LEAK_CALIBRATION_NUM entries in the array.
     */
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_0 = 0;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_1 = 1;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_2 = 2;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_3 = 3;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_4 = 4;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_5 = 5;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_6 = 6;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_7 = 7;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_8 = 8;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_SET_NIT_NUM = 4;
    /**
     * These share the values of NIT_1 and NIT_2, so saveCalibrationData handles them exactly like
     * those two indices.
     */
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_30NIT = 1;
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_50NIT = 2;
    /**
     * Count of integers packed for each leak save. At four bytes each the payload is 64 bytes, and
     * array entries past the sixteenth are never read.
     */
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_NUM = 16;
    /**
     * Mode values outside the 0 to 8 range. They make saveCalibrationData send one four-byte value
     * built from paras[0]. Both values reach the helper unchanged, so only the helper can tell the
     * two apart.
     */
    public static final int UNDER_SCREEN_RGB_LEAK_CALIBRATION_SET_LOW_NIT_INDEX = 1000;
    public static final int UNDER_SCREEN_RGB_LEAK_CALI_SET_LOW_NIT_DUAL_DISPLAY_INDEX = 1001;
    /**
     * Sixteen keys with an _L suffix, followed by sixteen with _M. getSensorCalibrationData
     * re-reads both sets when the multi-brightness mode is reported, and
     * getSensorLowNitCalibrationStatus compares all thirty-two.
     */
    public static final String CALIBRATION_RED_VIEW_RED_MAX_L = "R_VIEW_R_MAX_L";
    public static final String CALIBRATION_RED_VIEW_GREEN_MAX_L = "R_VIEW_G_MAX_L";
    public static final String CALIBRATION_RED_VIEW_BLUE_MAX_L = "R_VIEW_B_MAX_L";
    public static final String CALIBRATION_RED_VIEW_CLEAR_MAX_L = "R_VIEW_C_MAX_L";
    public static final String CALIBRATION_GREEN_VIEW_RED_MAX_L = "G_VIEW_R_MAX_L";
    public static final String CALIBRATION_GREEN_VIEW_GREEN_MAX_L = "G_VIEW_G_MAX_L";
    public static final String CALIBRATION_GREEN_VIEW_BLUE_MAX_L = "G_VIEW_B_MAX_L";
    public static final String CALIBRATION_GREEN_VIEW_CLEAR_MAX_L = "G_VIEW_C_MAX_L";
    public static final String CALIBRATION_BLUE_VIEW_RED_MAX_L = "B_VIEW_R_MAX_L";
    public static final String CALIBRATION_BLUE_VIEW_GREEN_MAX_L = "B_VIEW_G_MAX_L";
    public static final String CALIBRATION_BLUE_VIEW_BLUE_MAX_L = "B_VIEW_B_MAX_L";
    public static final String CALIBRATION_BLUE_VIEW_CLEAR_MAX_L = "B_VIEW_C_MAX_L";
    public static final String CALIBRATION_WHITE_VIEW_RED_MAX_L = "W_VIEW_R_MAX_L";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_MAX_L = "W_VIEW_G_MAX_L";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_MAX_L = "W_VIEW_B_MAX_L";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_MAX_L = "W_VIEW_C_MAX_L";
    public static final String CALIBRATION_RED_VIEW_RED_MAX_M = "R_VIEW_R_MAX_M";
    public static final String CALIBRATION_RED_VIEW_GREEN_MAX_M = "R_VIEW_G_MAX_M";
    public static final String CALIBRATION_RED_VIEW_BLUE_MAX_M = "R_VIEW_B_MAX_M";
    public static final String CALIBRATION_RED_VIEW_CLEAR_MAX_M = "R_VIEW_C_MAX_M";
    public static final String CALIBRATION_GREEN_VIEW_RED_MAX_M = "G_VIEW_R_MAX_M";
    public static final String CALIBRATION_GREEN_VIEW_GREEN_MAX_M = "G_VIEW_G_MAX_M";
    public static final String CALIBRATION_GREEN_VIEW_BLUE_MAX_M = "G_VIEW_B_MAX_M";
    public static final String CALIBRATION_GREEN_VIEW_CLEAR_MAX_M = "G_VIEW_C_MAX_M";
    public static final String CALIBRATION_BLUE_VIEW_RED_MAX_M = "B_VIEW_R_MAX_M";
    public static final String CALIBRATION_BLUE_VIEW_GREEN_MAX_M = "B_VIEW_G_MAX_M";
    public static final String CALIBRATION_BLUE_VIEW_BLUE_MAX_M = "B_VIEW_B_MAX_M";
    public static final String CALIBRATION_BLUE_VIEW_CLEAR_MAX_M = "B_VIEW_C_MAX_M";
    public static final String CALIBRATION_WHITE_VIEW_RED_MAX_M = "W_VIEW_R_MAX_M";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_MAX_M = "W_VIEW_G_MAX_M";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_MAX_M = "W_VIEW_B_MAX_M";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_MAX_M = "W_VIEW_C_MAX_M";
    public static final String GAIN_1024_R_CALI_PARAMETER = "Gain_1024_R";
    public static final String GAIN_1024_G_CALI_PARAMETER = "Gain_1024_G";
    public static final String GAIN_1024_B_CALI_PARAMETER = "Gain_1024_B";
    public static final String GAIN_1024_C_CALI_PARAMETER = "Gain_1024_C";
    public static final String GAIN_2048_R_CALI_PARAMETER = "Gain_2048_R";
    public static final String GAIN_2048_G_CALI_PARAMETER = "Gain_2048_G";
    public static final String GAIN_2048_B_CALI_PARAMETER = "Gain_2048_B";
    public static final String GAIN_2048_C_CALI_PARAMETER = "Gain_2048_C";
    /**
     * Thirty-six keys: four channels for each index from 0 to 8. getSensorNineNitCalibrationStatus
     * reads every one of them from both JSON objects and requires each pair to differ.
     */
    public static final String CALIBRATION_WHITE_VIEW_RED_0 = "W_VIEW_R_0";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_0 = "W_VIEW_G_0";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_0 = "W_VIEW_B_0";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_0 = "W_VIEW_C_0";
    public static final String CALIBRATION_WHITE_VIEW_RED_1 = "W_VIEW_R_1";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_1 = "W_VIEW_G_1";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_1 = "W_VIEW_B_1";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_1 = "W_VIEW_C_1";
    public static final String CALIBRATION_WHITE_VIEW_RED_2 = "W_VIEW_R_2";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_2 = "W_VIEW_G_2";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_2 = "W_VIEW_B_2";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_2 = "W_VIEW_C_2";
    public static final String CALIBRATION_WHITE_VIEW_RED_3 = "W_VIEW_R_3";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_3 = "W_VIEW_G_3";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_3 = "W_VIEW_B_3";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_3 = "W_VIEW_C_3";
    public static final String CALIBRATION_WHITE_VIEW_RED_4 = "W_VIEW_R_4";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_4 = "W_VIEW_G_4";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_4 = "W_VIEW_B_4";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_4 = "W_VIEW_C_4";
    public static final String CALIBRATION_WHITE_VIEW_RED_5 = "W_VIEW_R_5";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_5 = "W_VIEW_G_5";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_5 = "W_VIEW_B_5";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_5 = "W_VIEW_C_5";
    public static final String CALIBRATION_WHITE_VIEW_RED_6 = "W_VIEW_R_6";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_6 = "W_VIEW_G_6";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_6 = "W_VIEW_B_6";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_6 = "W_VIEW_C_6";
    public static final String CALIBRATION_WHITE_VIEW_RED_7 = "W_VIEW_R_7";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_7 = "W_VIEW_G_7";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_7 = "W_VIEW_B_7";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_7 = "W_VIEW_C_7";
    public static final String CALIBRATION_WHITE_VIEW_RED_8 = "W_VIEW_R_8";
    public static final String CALIBRATION_WHITE_VIEW_GREEN_8 = "W_VIEW_G_8";
    public static final String CALIBRATION_WHITE_VIEW_BLUE_8 = "W_VIEW_B_8";
    public static final String CALIBRATION_WHITE_VIEW_CLEAR_8 = "W_VIEW_C_8";

    /**
     * Fixed name handed out by getEngineerModeSensorName.
     */
    private static final String ENGINEER_MODE_NAME = "android.sensor.wise.rgb";

    private static final String TAG = "WiseRGBSensor";
    /**
     * Returned by getSensorType and passed to the helper's save call, so saved calibration goes to
     * the sensor with this type.
     */
    private static final int WISE_RGB_SENSOR_TYPE = 33171028;

    /**
     * Entries looked up in the list from getSensorModes by the boolean mode checks. List.contains
     * uses equals, so only an exact, case-sensitive entry matches.
     */
    private static final String MODE_HIGHT_SPEED_PWM = "hight_speed_pwm";
    private static final String MODE_CLOCK_CALI_60HZ = "clock_cali_60hz";
    private static final String MODE_RBG_IN_SERVICE = "rgb_in_service";
    private static final String MODE_SUPPOT_MULTI_BRIGHTNESS = "support_multi_bri";
    private static final String MODE_SUPPORT_NINE_BRIGHTNESS = "support_nine_bri";
    /**
     * Leak brightness keys with no panel suffix: min, mid and max, then indices 0 to 8. Each has a
     * getter that returns -1 when its key is missing.
     */
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL = "leak_cali_bri_min";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL = "leak_cali_bri_mid";
    private static final String LEAK_CALI_MAX_BRIGHTNESSLEVEL = "leak_cali_bri_max";
    private static final String LEAK_CALI_0_BRIGHTNESSLEVEL = "leak_cali_bri_0";
    private static final String LEAK_CALI_1_BRIGHTNESSLEVEL = "leak_cali_bri_1";
    private static final String LEAK_CALI_2_BRIGHTNESSLEVEL = "leak_cali_bri_2";
    private static final String LEAK_CALI_3_BRIGHTNESSLEVEL = "leak_cali_bri_3";
    private static final String LEAK_CALI_4_BRIGHTNESSLEVEL = "leak_cali_bri_4";
    private static final String LEAK_CALI_5_BRIGHTNESSLEVEL = "leak_cali_bri_5";
    private static final String LEAK_CALI_6_BRIGHTNESSLEVEL = "leak_cali_bri_6";
    private static final String LEAK_CALI_7_BRIGHTNESSLEVEL = "leak_cali_bri_7";
    private static final String LEAK_CALI_8_BRIGHTNESSLEVEL = "leak_cali_bri_8";

    /**
     * Suffixed copies of the leak brightness keys, one group per panel family. The groups differ
     * only in their suffix, and each has its own set of getters that behave identically.
     */
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_min_tma";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_mid_tma";
    private static final String LEAK_CALI_MAX_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_max_tma";
    private static final String LEAK_CALI_0_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_0_tma";
    private static final String LEAK_CALI_1_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_1_tma";
    private static final String LEAK_CALI_2_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_2_tma";
    private static final String LEAK_CALI_3_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_3_tma";
    private static final String LEAK_CALI_4_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_4_tma";
    private static final String LEAK_CALI_5_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_5_tma";
    private static final String LEAK_CALI_6_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_6_tma";
    private static final String LEAK_CALI_7_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_7_tma";
    private static final String LEAK_CALI_8_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_8_tma";
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_min_boe";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_mid_boe";
    private static final String LEAK_CALI_MAX_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_max_boe";
    private static final String LEAK_CALI_0_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_0_boe";
    private static final String LEAK_CALI_1_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_1_boe";
    private static final String LEAK_CALI_2_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_2_boe";
    private static final String LEAK_CALI_3_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_3_boe";
    private static final String LEAK_CALI_4_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_4_boe";
    private static final String LEAK_CALI_5_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_5_boe";
    private static final String LEAK_CALI_6_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_6_boe";
    private static final String LEAK_CALI_7_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_7_boe";
    private static final String LEAK_CALI_8_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_8_boe";
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_min_samsung";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_mid_samsung";
    private static final String LEAK_CALI_MAX_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_max_samsung";
    private static final String LEAK_CALI_0_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_0_samsung";
    private static final String LEAK_CALI_1_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_1_samsung";
    private static final String LEAK_CALI_2_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_2_samsung";
    private static final String LEAK_CALI_3_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_3_samsung";
    private static final String LEAK_CALI_4_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_4_samsung";
    private static final String LEAK_CALI_5_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_5_samsung";
    private static final String LEAK_CALI_6_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_6_samsung";
    private static final String LEAK_CALI_7_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_7_samsung";
    private static final String LEAK_CALI_8_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_8_samsung";

    /**
     * Gain brightness keys. getGainCaliBrightnessLevel tries the unsuffixed key first and turns to
     * a suffixed one only when that read yields -1.
     */
    private static final String GAIN_CALI_BRIGHTNESSLEVEL = "gain_cali_bri";
    private static final String GAIN_CALI_BRIGHTNESSLEVEL_BOE = "gain_cali_bri_boe";
    private static final String GAIN_CALI_BRIGHTNESSLEVEL_TMA = "gain_cali_bri_tma";
    private static final String GAIN_CALI_BRIGHTNESSLEVEL_SAMSUNG = "gain_cali_bri_samsung";

    /**
     * Pieces that the panel checks join into tokens. For example, the main-screen prefix plus "_3"
     * gives "P_3", and the matching sub-screen check looks for "S_3" instead.
     */
    private static final String MANUFACTURE_PREFIX_MAIN_SCREEN = "P";
    private static final String MANUFACTURE_PREFIX_SUB_SCREEN = "S";
    private static final String MANUFACTURE_SUFFIX_TIANMA = "_7";
    private static final String MANUFACTURE_SUFFIX_BOE = "_3";
    private static final String MANUFACTURE_SUFFIX_SAMSUNG = "_1";
    /**
     * Panel names searched for directly in the display type string, before the check tries the
     * prefix and suffix token.
     */
    private static final String TMA_LCD_SCREEN = "TMA";
    private static final String BOE_LCD_SCREEN = "BOE";
    private static final String SAMSUNG_LCD_SCREEN = "SAMSUNG";
    /**
     * Another suffixed key group, declared apart from the rest but read the same way. Its gain
     * key, suffix and name follow, and only a main-screen check and the gain chooser use them.
     */
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_min_vsn";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_mid_vsn";
    private static final String LEAK_CALI_MAX_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_max_vsn";

    private static final String LEAK_CALI_0_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_0_vsn";
    private static final String LEAK_CALI_1_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_1_vsn";
    private static final String LEAK_CALI_2_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_2_vsn";
    private static final String LEAK_CALI_3_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_3_vsn";
    private static final String LEAK_CALI_4_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_4_vsn";
    private static final String LEAK_CALI_5_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_5_vsn";
    private static final String LEAK_CALI_6_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_6_vsn";
    private static final String LEAK_CALI_7_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_7_vsn";
    private static final String LEAK_CALI_8_BRIGHTNESSLEVEL_VSN = "leak_cali_bri_8_vsn";
    private static final String GAIN_CALI_BRIGHTNESSLEVEL_VSN = "gain_cali_bri_vsn";
    private static final String MANUFACTURE_SUFFIX_VSN = "_B";
    private static final String VSN_LCD_SREEN = "VSN";

    /**
     * Protected, so instances can be created only from this package or from subclasses. All state
     * lives in the base class.
     */
    protected WiseRGBSensor(Context context) {
        super(context);
    }

    /**
     * Returns false when isValid is false or the mode list is null; otherwise it reports whether
     * the list holds MODE_HIGHT_SPEED_PWM. The mode checks below follow the same guard, each with
     * its own entry.
     */
    public boolean isHightSpeedPwmRGBSensor() {
        boolean result = false;
        if (isValid()) {
            // The list is fetched on every call rather than cached, so a change in the reported
            // modes shows up at the next call.
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(MODE_HIGHT_SPEED_PWM);
            }
        }
        return result;
    }

    /**
     * True only for a valid sensor whose mode list contains MODE_CLOCK_CALI_60HZ. An invalid
     * sensor and a null list both give false.
     */
    public boolean isNeedClockCali60HZ() {
        boolean result = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(MODE_CLOCK_CALI_60HZ);
            }
        }
        return result;
    }

    /**
     * Reads the parameter JSON instead of the mode list. For a valid sensor it returns true when
     * CLOCK_CALI_PARAMETER is absent. An invalid sensor gives false, so false alone does not prove
     * that the key is present.
     */
    public boolean isNoClockCali() {
        boolean result = false;
        if (isValid()) {
            JSONObject config = getSensorParas();
            result = !config.has(CLOCK_CALI_PARAMETER);
        }
        return result;
    }

    /**
     * Looks for the string held in GAIN_CALI_PARAMETER among the mode entries, so the need for
     * gain calibration is declared as a mode, not as a parameter key.
     */
    public boolean isNeedGainCali() {
        boolean result = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(GAIN_CALI_PARAMETER);
            }
        }
        return result;
    }

    /**
     * True when a valid sensor's mode list includes MODE_RBG_IN_SERVICE; false for a null list.
     */
    public boolean isRgbInService() {
        boolean result = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(MODE_RBG_IN_SERVICE);
            }
        }
        return result;
    }

    /**
     * When this is true, getSensorCalibrationData also re-reads the _L and _M maxima.
     * getSensorCalibrationStatus then requires getSensorLowNitCalibrationStatus to pass before it
     * runs its base comparison.
     */
    public boolean isSupportMultiBrightness() {
        boolean result = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(MODE_SUPPOT_MULTI_BRIGHTNESS);
            }
        }
        return result;
    }

    /**
     * When this is true, getSensorCalibrationStatus returns the nine-index result alone and skips
     * both the low-nit and the base comparisons.
     */
    public boolean isSupportNineBrightness() {
        boolean result = false;
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                result = modes.contains(MODE_SUPPORT_NINE_BRIGHTNESS);
            }
        }
        return result;
    }

    /**
     * Unlike the mode checks, the brightness getters skip isValid. They read the key with getInt
     * and turn a JSONException into -1. For example, a parameter JSON of {"leak_cali_bri_0":120}
     * gives 120, and one without the key gives -1 and logs the exception message.
     */
    public int getLeakCali0BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            // getInt also accepts a numeric string or a double, so both "120" and 120.9 come back
            // as 120.
            brightness = sensorConfig.getInt(LEAK_CALI_0_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            // -1 doubles as the missing marker, so a key stored as -1 cannot be told apart from an
            // absent one.
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 1 level. isContainNineBrightnessLevel tests only the index 0 keys, so for
     * indices 1 to 8 the only way to see whether a key exists is a -1 from these getters.
     */
    public int getLeakCali1BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_1_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 2 level. It returns -1 when the key is missing or cannot be read as an
     * integer.
     */
    public int getLeakCali2BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_2_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 3 level. Each call fetches the parameter JSON afresh through getSensorParas
     * instead of keeping a copy.
     */
    public int getLeakCali3BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_3_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 4 level, with the same -1 fallback and logged exception message.
     */
    public int getLeakCali4BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_4_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 5 level. A value stored as a string of digits is still read as an integer.
     */
    public int getLeakCali5BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_5_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 6 level; a missing key gives -1.
     */
    public int getLeakCali6BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_6_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 7 level, read the same way as its neighbours.
     */
    public int getLeakCali7BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_7_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed index 8, the last of the nine indices. It matches the highest leak index that
     * saveCalibrationData accepts.
     */
    public int getLeakCali8BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_8_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Minimum level from the unsuffixed group. The min, mid and max keys are separate from the
     * nine indexed keys but are read the same way.
     */
    public int getLeakCaliMinBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed mid level, or -1 when the key is absent.
     */
    public int getLeakCaliMidBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Unsuffixed max level. Its key is one of the five that isContainMaxBrightnessLevel tests.
     */
    public int getLeakCaliMaxBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MAX_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 0 level from a suffixed group. Its key is among the five index 0 keys tested by
     * isContainNineBrightnessLevel, so that method reports true even if only this key exists.
     */
    public int getLeakCaliBoeScreen0BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_0_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 1 level for the same suffixed group. A missing key is logged and gives -1.
     */
    public int getLeakCaliBoeScreen1BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_1_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 2 level for this group; the read fails to -1 if the value is a non-numeric string.
     */
    public int getLeakCaliBoeScreen2BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_2_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 3 level for this group, fetched from a fresh parameter object on each call.
     */
    public int getLeakCaliBoeScreen3BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_3_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 4 level for this group, with the shared -1 fallback.
     */
    public int getLeakCaliBoeScreen4BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_4_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 5 level for this group.
     */
    public int getLeakCaliBoeScreen5BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_5_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 6 level for this group; -1 when the key is absent.
     */
    public int getLeakCaliBoeScreen6BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_6_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 7 level for this group.
     */
    public int getLeakCaliBoeScreen7BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_7_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 8 level, the last indexed key of this group.
     */
    public int getLeakCaliBoeScreen8BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_8_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Minimum level for this group; the key has the same suffix as its indexed keys.
     */
    public int getLeakCaliBoeScreenMinBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Mid level for this group; -1 when missing.
     */
    public int getLeakCaliBoeScreenMidBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Max level for this group, one of the keys that isContainMaxBrightnessLevel tests.
     */
    public int getLeakCaliBoeScreenMaxBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MAX_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 0 level for the next suffixed group. It is also tested by
     * isContainNineBrightnessLevel.
     */
    public int getLeakCaliSamsungScreen0BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_0_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 1 level for this group, read with getInt and falling back to -1.
     */
    public int getLeakCaliSamsungScreen1BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_1_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 2 level for this group.
     */
    public int getLeakCaliSamsungScreen2BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_2_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 3 level for this group; a missing key is logged.
     */
    public int getLeakCaliSamsungScreen3BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_3_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 4 level for this group.
     */
    public int getLeakCaliSamsungScreen4BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_4_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 5 level for this group; -1 when absent.
     */
    public int getLeakCaliSamsungScreen5BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_5_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 6 level for this group.
     */
    public int getLeakCaliSamsungScreen6BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_6_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 7 level for this group.
     */
    public int getLeakCaliSamsungScreen7BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_7_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 8 level for this group, the highest index.
     */
    public int getLeakCaliSamsungScreen8BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_8_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Minimum level for this group.
     */
    public int getLeakCaliSamsungScreenMinBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Mid level for this group; -1 when missing.
     */
    public int getLeakCaliSamsungScreenMidBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Max level for this group, counted by isContainMaxBrightnessLevel.
     */
    public int getLeakCaliSamsungScreenMaxBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MAX_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 0 level for a further suffixed group, again among the keys
     * isContainNineBrightnessLevel tests.
     */
    public int getLeakCaliTmaScreen0BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_0_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 1 level for this group, with the shared -1 fallback.
     */
    public int getLeakCaliTmaScreen1BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_1_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 2 level for this group.
     */
    public int getLeakCaliTmaScreen2BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_2_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 3 level for this group.
     */
    public int getLeakCaliTmaScreen3BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_3_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 4 level for this group; a missing key gives -1.
     */
    public int getLeakCaliTmaScreen4BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_4_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 5 level for this group.
     */
    public int getLeakCaliTmaScreen5BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_5_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 6 level for this group.
     */
    public int getLeakCaliTmaScreen6BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_6_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 7 level for this group.
     */
    public int getLeakCaliTmaScreen7BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_7_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 8 level for this group.
     */
    public int getLeakCaliTmaScreen8BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_8_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Minimum level for this group.
     */
    public int getLeakCaliTmaScreenMinBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Mid level for this group.
     */
    public int getLeakCaliTmaScreenMidBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Max level for this group, one of the five max keys.
     */
    public int getLeakCaliTmaScreenMaxBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(LEAK_CALI_MAX_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 0 level for the group declared last. Unlike the other groups, these getters log the
     * whole parameter JSON before reading.
     */
    public int getLeakCaliVsnScreen0BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            // toString runs before getInt, so this log line shows every key present even when the
            // read then fails and the method returns -1.
            Log.i(TAG, " getLeakCaliVsnScreen0BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_0_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 1 level for this group, logging the parameters first.
     */
    public int getLeakCaliVsnScreen1BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen1BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_1_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 2 level for this group; the log comes before the read.
     */
    public int getLeakCaliVsnScreen2BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen2BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_2_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 3 level for this group.
     */
    public int getLeakCaliVsnScreen3BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen3BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_3_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 4 level for this group.
     */
    public int getLeakCaliVsnScreen4BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen4BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_4_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 5 level for this group.
     */
    public int getLeakCaliVsnScreen5BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen5BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_5_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 6 level for this group.
     */
    public int getLeakCaliVsnScreen6BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen6BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_6_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 7 level for this group.
     */
    public int getLeakCaliVsnScreen7BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen7BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_7_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Index 8 level for this group, the highest index.
     */
    public int getLeakCaliVsnScreen8BrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreen8BrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_8_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Minimum level for this group, with the same pre-read log of the parameters.
     */
    public int getLeakCaliVsnScreenMinBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreenMinBrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Mid level for this group.
     */
    public int getLeakCaliVsnScreenMidBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreenMidBrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Max level for this group, one of the keys isContainMaxBrightnessLevel tests.
     */
    public int getLeakCaliVsnScreenMaxBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();

            Log.i(TAG, " getLeakCaliVsnScreenMaxBrightnessLevel sensorConfig " + sensorConfig.toString());
            brightness = sensorConfig.getInt(LEAK_CALI_MAX_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * A null parameter object gives false. Otherwise the result is true when any of the five max
     * keys exists, so true does not say which group holds it. The matching getter still has to be
     * chosen by panel.
     */
    public boolean isContainMaxBrightnessLevel() {
        boolean ret = false;
        JSONObject sensorConfig = getSensorParas();
        if (null != sensorConfig) {
            ret = sensorConfig.has(LEAK_CALI_MAX_BRIGHTNESSLEVEL_TMA) ||
                    sensorConfig.has(LEAK_CALI_MAX_BRIGHTNESSLEVEL_BOE) ||
                    sensorConfig.has(LEAK_CALI_MAX_BRIGHTNESSLEVEL_SAMSUNG) ||
                    sensorConfig.has(LEAK_CALI_MAX_BRIGHTNESSLEVEL) ||
                    sensorConfig.has(LEAK_CALI_MAX_BRIGHTNESSLEVEL_VSN);
        }
        return ret;
    }

    /**
     * Tests only the five index 0 keys and, like the max check, guards against a null parameter
     * object. Keys for indices 1 to 8 are never checked here.
     */
    public boolean isContainNineBrightnessLevel() {
        boolean ret = false;
        JSONObject sensorConfig = getSensorParas();
        if (null != sensorConfig) {
            ret = sensorConfig.has(LEAK_CALI_0_BRIGHTNESSLEVEL) ||
                    sensorConfig.has(LEAK_CALI_0_BRIGHTNESSLEVEL_BOE) ||
                    sensorConfig.has(LEAK_CALI_0_BRIGHTNESSLEVEL_TMA) ||
                    sensorConfig.has(LEAK_CALI_0_BRIGHTNESSLEVEL_SAMSUNG) ||
                    sensorConfig.has(LEAK_CALI_0_BRIGHTNESSLEVEL_VSN);
        }
        return ret;
    }

    /**
     * Unsuffixed gain level. getGainCaliBrightnessLevel calls this first and takes -1 as the
     * signal to fall back to the panel-specific keys.
     */
    public int getGainCaliDefBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(GAIN_CALI_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Gain level for one suffixed group; it is read only after the unsuffixed gain key has failed
     * and this group's main-screen check has matched.
     */
    public int getGainCaliBoeBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(GAIN_CALI_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Gain level for another suffixed group; it returns -1 when missing, which
     * getGainCaliBrightnessLevel passes straight through.
     */
    public int getGainCaliTmaBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(GAIN_CALI_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Gain level for a further suffixed group, read with the same fallback.
     */
    public int getGainCaliSamsungBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(GAIN_CALI_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * Gain level for the group declared last, which is the fourth choice in
     * getGainCaliBrightnessLevel.
     */
    public int getGainCaliVsnBrightnessLevel() {
        int brightness;
        try {
            JSONObject sensorConfig = getSensorParas();
            brightness = sensorConfig.getInt(GAIN_CALI_BRIGHTNESSLEVEL_VSN);
        } catch (JSONException e) {
            brightness = -1;
            Log.i(TAG, e.getMessage());
        }
        return brightness;
    }

    /**
     * True when any of the five gain keys exists; a null parameter object gives false.
     */
    public boolean isContainGainCaliBrightnessLevel() {
        boolean ret = false;
        JSONObject sensorConfig = getSensorParas();
        if (null != sensorConfig) {
            ret = sensorConfig.has(GAIN_CALI_BRIGHTNESSLEVEL) ||
                    sensorConfig.has(GAIN_CALI_BRIGHTNESSLEVEL_BOE) ||
                    sensorConfig.has(GAIN_CALI_BRIGHTNESSLEVEL_SAMSUNG) ||
                    sensorConfig.has(GAIN_CALI_BRIGHTNESSLEVEL_TMA) ||
                    sensorConfig.has(GAIN_CALI_BRIGHTNESSLEVEL_VSN);
        }
        return ret;
    }

    /**
     * Reads the main display type and returns true when it contains the panel name or the main
     * prefix followed by this group's suffix. Both tests are substring tests, so a type such as
     * "X_P_3_Y" also matches. Each branch logs the type string.
     */
    public boolean isSupportBoeLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getLcdSreenType();

        // The name is tested before the token, so a string holding both takes the first branch;
        // the result is the same either way.
        if (lcdType.contains(BOE_LCD_SCREEN)) {
            ret = true;
            Log.i(TAG, " isSupportBoeLcdScreen is true, lcdType is: " + lcdType);
        } else if (lcdType.contains(MANUFACTURE_PREFIX_MAIN_SCREEN + MANUFACTURE_SUFFIX_BOE)) {
            ret = true;
            Log.i(TAG, " isSupportBoeLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportBoeLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * The same test with a different name and suffix. getGainCaliBrightnessLevel runs it second,
     * so it decides the gain key only when the first check has failed.
     */
    public boolean isSupportSamsungLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getLcdSreenType();

        if (lcdType.contains(SAMSUNG_LCD_SCREEN)) {
            Log.i(TAG, " isSupportSamsungLcdScreen is true, lcdType is: " + lcdType);
            ret = true;
        } else if (lcdType.contains(MANUFACTURE_PREFIX_MAIN_SCREEN + MANUFACTURE_SUFFIX_SAMSUNG)) {
            ret = true;
            Log.i(TAG, " isSupportSamsungLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportSamsungLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * Third main-screen check, run only if the first two have failed in
     * getGainCaliBrightnessLevel.
     */
    public boolean isSupportTmaLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getLcdSreenType();

        if (lcdType.contains(TMA_LCD_SCREEN)) {
            Log.i(TAG, " isSupportTmaLcdScreen is true, lcdType is: " + lcdType);
            ret = true;
        } else if (lcdType.contains(MANUFACTURE_PREFIX_MAIN_SCREEN + MANUFACTURE_SUFFIX_TIANMA)) {
            ret = true;
            Log.i(TAG, " isSupportTmaLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportTmaLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * Fourth and last main-screen check. It pairs the group name with the main prefix and its own
     * suffix.
     */
    public boolean isSupportVsnLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getLcdSreenType();

        if (lcdType.contains(VSN_LCD_SREEN)) {
            Log.i(TAG, " isSupportVsnLcdScreen is true, lcdType is: " + lcdType);
            ret = true;
        } else if (lcdType.contains(MANUFACTURE_PREFIX_MAIN_SCREEN + MANUFACTURE_SUFFIX_VSN)) {
            ret = true;
            Log.i(TAG, " isSupportVsnLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportVsnLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * The same test run on the sub display type, which comes from a separate helper call, with the
     * sub prefix "S" in the token.
     */
    public boolean isSupportBoeSubLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getSubLcdSreenType();

        if (lcdType.contains(BOE_LCD_SCREEN)) {
            ret = true;
            Log.i(TAG, " isSupportBoeSubLcdScreen is true, lcdType is: " + lcdType);
        } else if (lcdType.contains(MANUFACTURE_PREFIX_SUB_SCREEN + MANUFACTURE_SUFFIX_BOE)) {
            ret = true;
            Log.i(TAG, " isSupportBoeSubLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportBoeSubLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * Sub-screen variant built from the same panel name and suffix as its main-screen counterpart.
     */
    public boolean isSupportSamsungSubLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getSubLcdSreenType();

        if (lcdType.contains(SAMSUNG_LCD_SCREEN)) {
            Log.i(TAG, " isSupportSamsungSubLcdScreen is true, lcdType is: " + lcdType);
            ret = true;
        } else if (lcdType.contains(MANUFACTURE_PREFIX_SUB_SCREEN + MANUFACTURE_SUFFIX_SAMSUNG)) {
            ret = true;
            Log.i(TAG, " isSupportSamsungSubLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportSamsungSubLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * Sub-screen variant for a third group. Only three sub-screen checks exist, and none of them
     * takes part in choosing the gain key.
     */
    public boolean isSupportTmaSubLcdScreen() {
        boolean ret = false;
        String lcdType = OplusSensorFeatureHelper.getSubLcdSreenType();

        if (lcdType.contains(TMA_LCD_SCREEN)) {
            Log.i(TAG, " isSupportTmaSubLcdScreen is true, lcdType is: " + lcdType);
            ret = true;
        } else if (lcdType.contains(MANUFACTURE_PREFIX_SUB_SCREEN + MANUFACTURE_SUFFIX_TIANMA)) {
            ret = true;
            Log.i(TAG, " isSupportTmaSubLcdScreen is true, lcdType is: " + lcdType);
        } else {
            Log.i(TAG, " isSupportTmaSubLcdScreen is false, lcdType is: " + lcdType);
        }

        return ret;
    }

    /**
     * Builds the calibration view used by the status checks. When the base data holds view maxima,
     * it returns a new object copied from the base data with those keys re-read. Otherwise it
     * returns the base data as it is.
     */
    @Override
    public JSONObject getSensorCalibrationData() {
        // Base calibration JSON. When it is null or
        // SensorFeatureOptions.isMainRGBSensorLeftSupport() returns false, the method returns it
        // untouched.
        JSONObject result = super.getSensorCalibrationData();
        // Returned only after the copy below has replaced it.
        JSONObject calibrationData = new JSONObject();
        if ((result != null) && (SensorFeatureOptions.isMainRGBSensorLeftSupport())) {
            try {
                // R_VIEW_R_MAX marks stored view maxima; without it the method logs and falls
                // through to return the base data.
                if (result.has(CALIBRATION_RED_VIEW_RED_MAX)) {
                    // Serialising and reparsing builds a separate object, so the put calls below
                    // change only the copy and leave the base object as it was.
                    calibrationData = new JSONObject(result.toString());
                    // The _L and _M sets are read only for multi-brightness sensors. If any of
                    // those thirty-two keys is missing, getInt throws, the catch logs, and the
                    // base data is returned instead of the copy.
                    if (isSupportMultiBrightness()) {
                        int redLRedMax = result.getInt(CALIBRATION_RED_VIEW_RED_MAX_L);
                        int redLGreenMax = result.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_L);
                        int redLBlueMax = result.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_L);
                        int redLClearMax = result.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_L);
                        int greenLRedMax = result.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_L);
                        int greenLGreenMax = result.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_L);
                        int greenLBlueMax = result.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_L);
                        int greenLClearMax = result.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L);
                        int blueLRedMax = result.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_L);
                        int blueLGreenMax = result.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_L);
                        int blueLBlueMax = result
                                .getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_L);
                        int blueLClearMax = result
                                .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L);
                        int whiteLRedMax = result.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_L);
                        int whiteLGreenMax = result
                                .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_L);
                        int whiteLBlueMax = result.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_L);
                        int whiteLClearMax = result.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L);
                        int redRedMax = result.getInt(CALIBRATION_RED_VIEW_RED_MAX_M);
                        int redGreenMax = result.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_M);
                        int redBlueMax = result.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_M);
                        int redClearMax = result.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_M);
                        int greenRedMax = result.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_M);
                        int greenGreenMax = result.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_M);
                        int greenBlueMax = result
                                .getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_M);
                        int greenClearMax = result
                                .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M);
                        int blueRedMax = result.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_M);
                        int blueGreenMax = result
                                .getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_M);
                        int blueBlueMax = result
                                .getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_M);
                        int blueClearMax = result
                                .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M);
                        int whiteRedMax = result.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_M);
                        int whiteGreenMax = result
                                .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_M);
                        int whiteBlueMax = result.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_M);
                        int whiteClearMax = result
                                .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M);

                        // put stores each value as an int, so a key that held a numeric string in
                        // the base data is a plain integer in the copy.
                        calibrationData.put(CALIBRATION_RED_VIEW_RED_MAX_L, redLRedMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_GREEN_MAX_L, redLGreenMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_BLUE_MAX_L, redLBlueMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_CLEAR_MAX_L, redLClearMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_RED_MAX_L, greenLRedMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_GREEN_MAX_L, greenLGreenMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_BLUE_MAX_L, greenLBlueMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L, greenLClearMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_RED_MAX_L, blueLRedMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_GREEN_MAX_L, blueLGreenMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_BLUE_MAX_L, blueLBlueMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L, blueLClearMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_RED_MAX_L, whiteLRedMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_GREEN_MAX_L, whiteLGreenMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_BLUE_MAX_L, whiteLBlueMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L, whiteLClearMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_RED_MAX_M, redRedMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_GREEN_MAX_M, redGreenMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_BLUE_MAX_M, redBlueMax);
                        calibrationData.put(CALIBRATION_RED_VIEW_CLEAR_MAX_M, redClearMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_RED_MAX_M, greenRedMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_GREEN_MAX_M, greenGreenMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_BLUE_MAX_M, greenBlueMax);
                        calibrationData.put(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M, greenClearMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_RED_MAX_M, blueRedMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_GREEN_MAX_M, blueGreenMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_BLUE_MAX_M, blueBlueMax);
                        calibrationData.put(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M, blueClearMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_RED_MAX_M, whiteRedMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_GREEN_MAX_M, whiteGreenMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_BLUE_MAX_M, whiteBlueMax);
                        calibrationData.put(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M, whiteClearMax);
                    }

                    // All sixteen base maxima must be readable as integers. One missing key
                    // throws, and the whole method returns the base data.
                    int redRedMax = result.getInt(CALIBRATION_RED_VIEW_RED_MAX);
                    int redGreenMax = result.getInt(CALIBRATION_RED_VIEW_GREEN_MAX);
                    int redBlueMax = result.getInt(CALIBRATION_RED_VIEW_BLUE_MAX);
                    int redClearMax = result.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX);
                    int greenRedMax = result.getInt(CALIBRATION_GREEN_VIEW_RED_MAX);
                    int greenGreenMax = result.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX);
                    int greenBlueMax = result.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX);
                    int greenClearMax = result
                            .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX);
                    int blueRedMax = result.getInt(CALIBRATION_BLUE_VIEW_RED_MAX);
                    int blueGreenMax = result.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX);
                    int blueBlueMax = result.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX);
                    int blueClearMax = result.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX);
                    int whiteRedMax = result.getInt(CALIBRATION_WHITE_VIEW_RED_MAX);
                    int whiteGreenMax = result.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX);
                    int whiteBlueMax = result.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX);
                    int whiteClearMax = result.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX);

                    // As with the _L and _M sets, the copy now holds these sixteen as plain
                    // integers.
                    calibrationData.put(CALIBRATION_RED_VIEW_RED_MAX, redRedMax);
                    calibrationData.put(CALIBRATION_RED_VIEW_GREEN_MAX, redGreenMax);
                    calibrationData.put(CALIBRATION_RED_VIEW_BLUE_MAX, redBlueMax);
                    calibrationData.put(CALIBRATION_RED_VIEW_CLEAR_MAX, redClearMax);
                    calibrationData.put(CALIBRATION_GREEN_VIEW_RED_MAX, greenRedMax);
                    calibrationData.put(CALIBRATION_GREEN_VIEW_GREEN_MAX, greenGreenMax);
                    calibrationData.put(CALIBRATION_GREEN_VIEW_BLUE_MAX, greenBlueMax);
                    calibrationData.put(CALIBRATION_GREEN_VIEW_CLEAR_MAX, greenClearMax);
                    calibrationData.put(CALIBRATION_BLUE_VIEW_RED_MAX, blueRedMax);
                    calibrationData.put(CALIBRATION_BLUE_VIEW_GREEN_MAX, blueGreenMax);
                    calibrationData.put(CALIBRATION_BLUE_VIEW_BLUE_MAX, blueBlueMax);
                    calibrationData.put(CALIBRATION_BLUE_VIEW_CLEAR_MAX, blueClearMax);
                    calibrationData.put(CALIBRATION_WHITE_VIEW_RED_MAX, whiteRedMax);
                    calibrationData.put(CALIBRATION_WHITE_VIEW_GREEN_MAX, whiteGreenMax);
                    calibrationData.put(CALIBRATION_WHITE_VIEW_BLUE_MAX, whiteBlueMax);
                    calibrationData.put(CALIBRATION_WHITE_VIEW_CLEAR_MAX, whiteClearMax);
                    // The new object starts as a copy of the base data, so other keys such as
                    // the per-channel values or the clock are carried into it.
                    return calibrationData;
                } else {
                    // No view maxima were stored: log and return the base data unchanged.
                    Log.i(TAG, "not has leak data");
                }
            } catch (JSONException e) {
                // A failed read drops the partly filled copy, and the caller gets the base data
                // from the super call.
                Log.i(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Decides the status in up to three stages. Nine-index sensors use only the nine-index check.
     * Multi-brightness sensors must pass the low-nit check first. Then the six per-channel values,
     * the sixteen maxima when the parameters hold them, and the clock when present must each
     * differ from their parameter values. Any missing key ends in false.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        // The nine-index result is final here, so these sensors never reach the low-nit or base
        // comparisons.
        if (isSupportNineBrightness()) {
            Log.d(TAG, "isSupportNineBrightness is true");
            if (!getSensorNineNitCalibrationStatus()) {
                Log.i(TAG, " nine nit not calibrate or calibrate fail");
                return false;
            } else {
                return true;
            }
        }
        // For multi-brightness sensors a failed low-nit check returns false at once, and a passing
        // one still continues into the base comparison below.
        if ((isSupportMultiBrightness())
                && !getSensorLowNitCalibrationStatus()) {
                Log.i(TAG, " low nit not calibrate or calibrate fail");
                return false;
        }
        // Starts as false, so a null object or any JSONException leaves the status as not
        // calibrated.
        boolean result = false;
        try {
            JSONObject sensorParameters = getSensorParas();
            // Goes through the override above, so the comparison sees the copy with integer values
            // when view maxima exist.
            JSONObject calibrationData = getSensorCalibrationData();
            if ((sensorParameters != null) && (calibrationData != null)) {
                // All six per-channel keys are required in both objects; the first missing one
                // throws and skips every comparison.
                int paraRCali = sensorParameters.getInt(R_CALI_PARAMETER);
                int paraGCali = sensorParameters.getInt(G_CALI_PARAMETER);
                int paraBCali = sensorParameters.getInt(B_CALI_PARAMETER);
                int paraCCali = sensorParameters.getInt(C_CALI_PARAMETER);
                int paraWCali = sensorParameters.getInt(W_CALI_PARAMETER);
                int paraFCali = sensorParameters.getInt(F_CALI_PARAMETER);
                int dataRCali = calibrationData.getInt(R_CALI_PARAMETER);
                int dataGCali = calibrationData.getInt(G_CALI_PARAMETER);
                int dataBCali = calibrationData.getInt(B_CALI_PARAMETER);
                int dataCCali = calibrationData.getInt(C_CALI_PARAMETER);
                int dataWCali = calibrationData.getInt(W_CALI_PARAMETER);
                int dataFCali = calibrationData.getInt(F_CALI_PARAMETER);
                // The branch is chosen by the parameter JSON. When the parameters hold maxima but
                // the calibration data lacks them, getInt throws and the status is false.
                if (sensorParameters.has(CALIBRATION_RED_VIEW_RED_MAX)) {
                    int paraRRMax = sensorParameters.getInt(CALIBRATION_RED_VIEW_RED_MAX);
                    int paraRGMax = sensorParameters.getInt(CALIBRATION_RED_VIEW_GREEN_MAX);
                    int paraRBMax = sensorParameters.getInt(CALIBRATION_RED_VIEW_BLUE_MAX);
                    int paraRCMax = sensorParameters.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX);
                    int paraGRMax = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_RED_MAX);
                    int paraGGMax = sensorParameters
                            .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX);
                    int paraGBMax = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX);
                    int paraGCMax = sensorParameters
                            .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX);
                    int paraBRMax = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_RED_MAX);
                    int paraBGMax = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX);
                    int paraBBMax = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX);
                    int paraBCMax = sensorParameters
                            .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX);
                    int paraWRMax = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_MAX);
                    int paraWGMax = sensorParameters
                            .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX);
                    int paraWBMax = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX);
                    int paraWCMax = sensorParameters
                            .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX);
                    int dataRRMax = calibrationData.getInt(CALIBRATION_RED_VIEW_RED_MAX);
                    int dataRGMax = calibrationData.getInt(CALIBRATION_RED_VIEW_GREEN_MAX);
                    int dataRBMax = calibrationData.getInt(CALIBRATION_RED_VIEW_BLUE_MAX);
                    int dataRCMax = calibrationData.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX);
                    int dataGRMax = calibrationData.getInt(CALIBRATION_GREEN_VIEW_RED_MAX);
                    int dataGGMax = calibrationData
                            .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX);
                    int dataGBMax = calibrationData
                            .getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX);
                    int dataGCMax = calibrationData
                            .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX);
                    int dataBRMax = calibrationData.getInt(CALIBRATION_BLUE_VIEW_RED_MAX);
                    int dataBGMax = calibrationData
                            .getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX);
                    int dataBBMax = calibrationData
                            .getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX);
                    int dataBCMax = calibrationData
                            .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX);
                    int dataWRMax = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_MAX);
                    int dataWGMax = calibrationData
                            .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX);
                    int dataWBMax = calibrationData
                            .getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX);
                    int dataWCMax = calibrationData
                            .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX);

                    // The clock is detected on the parameter side; once it is present there, the
                    // calibration data must carry it too.
                    if (sensorParameters.has(CLOCK_CALI_PARAMETER)) {
                        int paraClock = sensorParameters.getInt(CLOCK_CALI_PARAMETER);
                        int dataClock = calibrationData.getInt(CLOCK_CALI_PARAMETER);
                        // Every pair must differ. For example, with a parameter R_cali of 100 and
                        // a stored R_cali of 100, the first term is false, so the whole result is
                        // false whatever the other twenty-two pairs hold.
                        result = ((dataRCali != paraRCali)
                                && (dataGCali != paraGCali)
                                && (dataBCali != paraBCali)
                                && (dataCCali != paraCCali)
                                && (dataWCali != paraWCali)
                                && (dataFCali != paraFCali)
                                && (dataRRMax != paraRRMax)
                                && (dataRGMax != paraRGMax)
                                && (dataRBMax != paraRBMax)
                                && (dataRCMax != paraRCMax)
                                && (dataGRMax != paraGRMax)
                                && (dataGGMax != paraGGMax)
                                && (dataGBMax != paraGBMax)
                                && (dataGCMax != paraGCMax)
                                && (dataBRMax != paraBRMax)
                                && (dataBGMax != paraBGMax)
                                && (dataBBMax != paraBBMax)
                                && (dataBCMax != paraBCMax)
                                && (dataWRMax != paraWRMax)
                                && (dataWGMax != paraWGMax)
                                && (dataWBMax != paraWBMax)
                                && (dataWCMax != paraWCMax)
                                && (dataClock != paraClock));
                    } else {
                        // The same twenty-two comparisons without the clock, used when the
                        // parameters carry no clock key.
                        result = ((dataRCali != paraRCali)
                                && (dataGCali != paraGCali)
                                && (dataBCali != paraBCali)
                                && (dataCCali != paraCCali)
                                && (dataWCali != paraWCali)
                                && (dataFCali != paraFCali)
                                && (dataRRMax != paraRRMax)
                                && (dataRGMax != paraRGMax)
                                && (dataRBMax != paraRBMax)
                                && (dataRCMax != paraRCMax)
                                && (dataGRMax != paraGRMax)
                                && (dataGGMax != paraGGMax)
                                && (dataGBMax != paraGBMax)
                                && (dataGCMax != paraGCMax)
                                && (dataBRMax != paraBRMax)
                                && (dataBGMax != paraBGMax)
                                && (dataBBMax != paraBBMax)
                                && (dataBCMax != paraBCMax)
                                && (dataWRMax != paraWRMax)
                                && (dataWGMax != paraWGMax)
                                && (dataWBMax != paraWBMax)
                                && (dataWCMax != paraWCMax));
                    }
                } else {
                    // Without maxima in the parameters, only the six per-channel values and, when
                    // present, the clock are compared.
                    if (sensorParameters.has(CLOCK_CALI_PARAMETER)) {
                        int paraClock = sensorParameters.getInt(CLOCK_CALI_PARAMETER);
                        int dataClock = calibrationData.getInt(CLOCK_CALI_PARAMETER);
                        result = ((dataRCali != paraRCali)
                                && (dataGCali != paraGCali)
                                && (dataBCali != paraBCali)
                                && (dataCCali != paraCCali)
                                && (dataWCali != paraWCali)
                                && (dataFCali != paraFCali)
                                && (dataClock != paraClock));
                    } else {
                        // Smallest case: six pairs, and a single stored value equal to its
                        // parameter value makes the status false.
                        result = (dataRCali != paraRCali)
                                && (dataGCali != paraGCali)
                                && (dataBCali != paraBCali)
                                && (dataCCali != paraCCali)
                                && (dataWCali != paraWCali)
                                && (dataFCali != paraFCali);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing or non-integer key is logged and the status stays false.
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Compares the thirty-six indexed white-view keys between parameters and calibration data, and
     * returns true only if every stored value differs from its parameter value.
     * getSensorCalibrationStatus relies on this alone for nine-index sensors.
     */
    public boolean getSensorNineNitCalibrationStatus() {
        boolean result = false;
        try {
            // Both objects are fetched anew on each call, and the calibration side may be the
            // converted copy from getSensorCalibrationData.
            JSONObject sensorParameters = getSensorParas();
            JSONObject calibrationData = getSensorCalibrationData();
            if ((sensorParameters != null) && (calibrationData != null)) {
                // All thirty-six parameter keys must exist; a single missing key throws before any
                // comparison and the result stays false.
                int paraRR0 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_0);
                int paraGR0 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_0);
                int paraBR0 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_0);
                int paraCR0 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_0);
                int paraRR1 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_1);
                int paraGR1 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_1);
                int paraBR1 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_1);
                int paraCR1 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_1);
                int paraRR2 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_2);
                int paraGR2 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_2);
                int paraBR2 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_2);
                int paraCR2 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_2);
                int paraRR3 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_3);
                int paraGR3 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_3);
                int paraBR3 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_3);
                int paraCR3 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_3);
                int paraRR4 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_4);
                int paraGR4 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_4);
                int paraBR4 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_4);
                int paraCR4 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_4);
                int paraRR5 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_5);
                int paraGR5 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_5);
                int paraBR5 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_5);
                int paraCR5 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_5);
                int paraRR6 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_6);
                int paraGR6 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_6);
                int paraBR6 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_6);
                int paraCR6 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_6);
                int paraRR7 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_7);
                int paraGR7 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_7);
                int paraBR7 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_7);
                int paraCR7 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_7);
                int paraRR8 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_8);
                int paraGR8 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_GREEN_8);
                int paraBR8 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_8);
                int paraCR8 = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_CLEAR_8);

                // The calibration side needs the same thirty-six keys. They survive into
                // getSensorCalibrationData's copy because that copy starts from the full base
                // data.
                int dataRR0 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_0);
                int dataGR0 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_0);
                int dataBR0 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_0);
                int dataCR0 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_0);
                int dataRR1 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_1);
                int dataGR1 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_1);
                int dataBR1 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_1);
                int dataCR1 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_1);
                int dataRR2 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_2);
                int dataGR2 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_2);
                int dataBR2 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_2);
                int dataCR2 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_2);
                int dataRR3 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_3);
                int dataGR3 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_3);
                int dataBR3 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_3);
                int dataCR3 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_3);
                int dataRR4 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_4);
                int dataGR4 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_4);
                int dataBR4 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_4);
                int dataCR4 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_4);
                int dataRR5 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_5);
                int dataGR5 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_5);
                int dataBR5 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_5);
                int dataCR5 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_5);
                int dataRR6 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_6);
                int dataGR6 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_6);
                int dataBR6 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_6);
                int dataCR6 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_6);
                int dataRR7 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_7);
                int dataGR7 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_7);
                int dataBR7 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_7);
                int dataCR7 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_7);
                int dataRR8 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_8);
                int dataGR8 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_GREEN_8);
                int dataBR8 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_BLUE_8);
                int dataCR8 = calibrationData.getInt(CALIBRATION_WHITE_VIEW_CLEAR_8);

                // For example, if only the clear value at index 8 matches its parameter value, the
                // last term is false and the method reports not calibrated.
                result = (dataRR0 != paraRR0)
                        && (dataGR0 != paraGR0)
                        && (dataBR0 != paraBR0)
                        && (dataCR0 != paraCR0)
                        && (dataRR1 != paraRR1)
                        && (dataGR1 != paraGR1)
                        && (dataBR1 != paraBR1)
                        && (dataCR1 != paraCR1)
                        && (dataRR2 != paraRR2)
                        && (dataGR2 != paraGR2)
                        && (dataBR2 != paraBR2)
                        && (dataCR2 != paraCR2)
                        && (dataRR3 != paraRR3)
                        && (dataGR3 != paraGR3)
                        && (dataBR3 != paraBR3)
                        && (dataCR3 != paraCR3)
                        && (dataRR4 != paraRR4)
                        && (dataGR4 != paraGR4)
                        && (dataBR4 != paraBR4)
                        && (dataCR4 != paraCR4)
                        && (dataRR5 != paraRR5)
                        && (dataGR5 != paraGR5)
                        && (dataBR5 != paraBR5)
                        && (dataCR5 != paraCR5)
                        && (dataRR6 != paraRR6)
                        && (dataGR6 != paraGR6)
                        && (dataBR6 != paraBR6)
                        && (dataCR6 != paraCR6)
                        && (dataRR7 != paraRR7)
                        && (dataGR7 != paraGR7)
                        && (dataBR7 != paraBR7)
                        && (dataCR7 != paraCR7)
                        && (dataRR8 != paraRR8)
                        && (dataGR8 != paraGR8)
                        && (dataBR8 != paraBR8)
                        && (dataCR8 != paraCR8);
            }
        } catch (JSONException e) {
            // A missing or non-integer key is logged, and the result stays false.
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Compares the sixteen _L and sixteen _M maxima between parameters and calibration data.
     * getSensorCalibrationStatus runs it only for multi-brightness sensors, and true needs all
     * thirty-two pairs to differ.
     */
    public boolean getSensorLowNitCalibrationStatus() {
        boolean result = false;
        try {
            JSONObject sensorParameters = getSensorParas();
            JSONObject calibrationData = getSensorCalibrationData();
            if ((sensorParameters != null) && (calibrationData != null)) {
                // The _L parameter values come first; any missing key aborts with false before a
                // calibration value is read.
                int paraRRMaxL = sensorParameters.getInt(CALIBRATION_RED_VIEW_RED_MAX_L);
                int paraRGMaxL = sensorParameters.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_L);
                int paraRBMaxL = sensorParameters.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_L);
                int paraRCMaxL = sensorParameters.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_L);
                int paraGRMaxL = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_L);
                int paraGGMaxL = sensorParameters
                        .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_L);
                int paraGBMaxL = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_L);
                int paraGCMaxL = sensorParameters
                        .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L);
                int paraBRMaxL = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_L);
                int paraBGMaxL = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_L);
                int paraBBMaxL = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_L);
                int paraBCMaxL = sensorParameters
                        .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L);
                int paraWRMaxL = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_L);
                int paraWGMaxL = sensorParameters
                        .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_L);
                int paraWBMaxL = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_L);
                int paraWCMaxL = sensorParameters
                        .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L);
                // Stored calibration without the _L keys throws here and gives false, so this
                // check fails until that set has been saved.
                int dataRRMaxL = calibrationData.getInt(CALIBRATION_RED_VIEW_RED_MAX_L);
                int dataRGMaxL = calibrationData.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_L);
                int dataRBMaxL = calibrationData.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_L);
                int dataRCMaxL = calibrationData.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_L);
                int dataGRMaxL = calibrationData.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_L);
                int dataGGMaxL = calibrationData
                        .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_L);
                int dataGBMaxL = calibrationData
                        .getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_L);
                int dataGCMaxL = calibrationData
                        .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L);
                int dataBRMaxL = calibrationData.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_L);
                int dataBGMaxL = calibrationData
                        .getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_L);
                int dataBBMaxL = calibrationData
                        .getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_L);
                int dataBCMaxL = calibrationData
                        .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L);
                int dataWRMaxL = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_L);
                int dataWGMaxL = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_L);
                int dataWBMaxL = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_L);
                int dataWCMaxL = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L);

                // The _M values are read after every _L value, so a missing _L key ends the method
                // before these are tried.
                int paraRRMaxM = sensorParameters.getInt(CALIBRATION_RED_VIEW_RED_MAX_M);
                int paraRGMaxM = sensorParameters.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_M);
                int paraRBMaxM = sensorParameters.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_M);
                int paraRCMaxM = sensorParameters.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_M);
                int paraGRMaxM = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_M);
                int paraGGMaxM = sensorParameters
                        .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_M);
                int paraGBMaxM = sensorParameters.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_M);
                int paraGCMaxM = sensorParameters
                        .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M);
                int paraBRMaxM = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_M);
                int paraBGMaxM = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_M);
                int paraBBMaxM = sensorParameters.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_M);
                int paraBCMaxM = sensorParameters
                        .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M);
                int paraWRMaxM = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_M);
                int paraWGMaxM = sensorParameters
                        .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_M);
                int paraWBMaxM = sensorParameters.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_M);
                int paraWCMaxM = sensorParameters
                        .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M);
                int dataRRMaxM = calibrationData.getInt(CALIBRATION_RED_VIEW_RED_MAX_M);
                int dataRGMaxM = calibrationData.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_M);
                int dataRBMaxM = calibrationData.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_M);
                int dataRCMaxM = calibrationData.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_M);
                int dataGRMaxM = calibrationData.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_M);
                int dataGGMaxM = calibrationData
                        .getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_M);
                int dataGBMaxM =
                        calibrationData.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_M);
                int dataGCMaxM = calibrationData
                        .getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M);
                int dataBRMaxM = calibrationData.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_M);
                int dataBGMaxM = calibrationData
                        .getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_M);
                int dataBBMaxM =
                        calibrationData.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_M);
                int dataBCMaxM = calibrationData
                        .getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M);
                int dataWRMaxM = calibrationData.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_M);
                int dataWGMaxM = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_M);
                int dataWBMaxM = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_M);
                int dataWCMaxM = calibrationData
                        .getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M);

                // All thirty-two comparisons are joined by &&, and evaluation stops at the first
                // equal pair. With thirty-one differing pairs and a stored R_VIEW_R_MAX_M equal to
                // its parameter, the result is false.
                result = (dataRRMaxL != paraRRMaxL)
                        && (dataRGMaxL != paraRGMaxL)
                        && (dataRBMaxL != paraRBMaxL)
                        && (dataRCMaxL != paraRCMaxL)
                        && (dataGRMaxL != paraGRMaxL)
                        && (dataGGMaxL != paraGGMaxL)
                        && (dataGBMaxL != paraGBMaxL)
                        && (dataGCMaxL != paraGCMaxL)
                        && (dataBRMaxL != paraBRMaxL)
                        && (dataBGMaxL != paraBGMaxL)
                        && (dataBBMaxL != paraBBMaxL)
                        && (dataBCMaxL != paraBCMaxL)
                        && (dataWRMaxL != paraWRMaxL)
                        && (dataWGMaxL != paraWGMaxL)
                        && (dataWBMaxL != paraWBMaxL)
                        && (dataWCMaxL != paraWCMaxL)
                        && (dataRRMaxM != paraRRMaxM)
                        && (dataRGMaxM != paraRGMaxM)
                        && (dataRBMaxM != paraRBMaxM)
                        && (dataRCMaxM != paraRCMaxM)
                        && (dataGRMaxM != paraGRMaxM)
                        && (dataGGMaxM != paraGGMaxM)
                        && (dataGBMaxM != paraGBMaxM)
                        && (dataGCMaxM != paraGCMaxM)
                        && (dataBRMaxM != paraBRMaxM)
                        && (dataBGMaxM != paraBGMaxM)
                        && (dataBBMaxM != paraBBMaxM)
                        && (dataBCMaxM != paraBCMaxM)
                        && (dataWRMaxM != paraWRMaxM)
                        && (dataWGMaxM != paraWGMaxM)
                        && (dataWBMaxM != paraWBMaxM)
                        && (dataWCMaxM != paraWCMaxM);
            }
        } catch (JSONException e) {
            // A missing key in either object is logged here and leaves false.
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Packs the calibration values as little-endian 4-byte words and hands them to the sensor.
     *
     * @param paras calibration values.
     * @param mode  calibration index.
     * @return true if the sensor accepted the data.
     */
    public boolean saveCalibrationData(int[] paras, int mode) {
        // Stays false for an unknown mode and when the helper returns zero or less.
        boolean result = false;
        byte[] calibrationData = null;
        // Any of the nine leak indices selects the sixteen-value path. The mode itself is passed
        // to the helper later, which is how the index reaches the sensor.
        if ((mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_0)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_1)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_2)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_3)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_4)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_5)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_6)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_7)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_INDEX_NIT_8)) {
            // A null array, or one with fewer than sixteen entries, returns false before anything
            // is sent. Longer arrays are accepted and cut to sixteen.
            if ((paras == null || paras.length < UNDER_SCREEN_RGB_LEAK_CALIBRATION_NUM)) {
                return false;
            }
            // Sixteen four-byte slots, 64 bytes in all.
            calibrationData = new byte[(4 * UNDER_SCREEN_RGB_LEAK_CALIBRATION_NUM)];
            for (int i = 0; i < UNDER_SCREEN_RGB_LEAK_CALIBRATION_NUM; i++) {
                // Value i goes through toByteArray with width 4 and lands at offset 4*i, so
                // paras[3] fills bytes 12 to 15.
                System.arraycopy(toByteArray(paras[i], 4), 0, calibrationData, 4 * i, 4);
            }
        } else if ((mode == UNDER_SCREEN_RGB_LEAK_CALIBRATION_SET_LOW_NIT_INDEX)
                || (mode == UNDER_SCREEN_RGB_LEAK_CALI_SET_LOW_NIT_DUAL_DISPLAY_INDEX)) {

            // Marks entry to the single-value path in the log for both low-nit modes.
            Log.i(TAG, "enter UNDER_SCREEN_RGB_LEAK_CALIBRATION_SET_LOW_NIT_INDEX step 1");
            // Needs at least one entry; only paras[0] is used and the rest are ignored.
            if ((paras == null || paras.length < 1)) {
                return false;
            }

            // Packs paras[0] lowest byte first by shifting and casting. For 300 the bytes are 44,
            // 1, 0, 0, since 300 is 256 plus 44.
            calibrationData = new byte[4];
            int value = paras[0];
            calibrationData[0] = (byte) (value);
            calibrationData[1] = (byte) (value >> 8);
            calibrationData[2] = (byte) (value >> 16);
            // The shift is arithmetic and keeps the sign, so -1 becomes four bytes of -1, each
            // 0xFF.
            calibrationData[3] = (byte) (value >> 24);
            // Java bytes are signed, so for a value of 200 the first byte logs as -56.
            Log.i(TAG, "calibrationData[0] is: " + calibrationData[0]);
            Log.i(TAG, "calibrationData[1] is: " + calibrationData[1]);
            Log.i(TAG, "calibrationData[2] is: " + calibrationData[2]);
            Log.i(TAG, "calibrationData[3] is: " + calibrationData[3]);
        } else {
            // Any other mode returns false without calling the helper.
            return result;
        }
        // Sends this sensor's type, the unchanged mode and the packed bytes to the helper.
        int ret = OplusSensorFeatureHelper.saveCalibrationData(getSensorType(), mode,
                calibrationData);
        // Only a positive helper return counts as success; zero and negative returns both map to
        // false.
        if (ret <= 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Picks the gain brightness level. The unsuffixed key wins whenever it reads as something
     * other than -1. Otherwise the main-screen panel checks run in order, and the first match
     * decides which suffixed key is read. If none matches, the -1 from the unsuffixed lookup is
     * returned. For example, with no unsuffixed key and a type string that matches both the first
     * and third checks, only the first check's key is read.
     */
    public int getGainCaliBrightnessLevel() {
        int ret = getGainCaliDefBrightnessLevel();

        // A stored -1 looks the same as a missing key, so it also falls through to the panel
        // checks.
        if (-1 != ret) {
            Log.i(TAG, "Gain cali def brightness level is: " + ret);
            return ret;
        }

        // Only main-screen checks take part here, and each one logs its outcome as it runs.
        if (isSupportBoeLcdScreen()) {
            ret = getGainCaliBoeBrightnessLevel();
        } else if (isSupportSamsungLcdScreen()) {
            ret = getGainCaliSamsungBrightnessLevel();
        } else if (isSupportTmaLcdScreen()) {
            ret = getGainCaliTmaBrightnessLevel();
        } else if (isSupportVsnLcdScreen()) {
            ret = getGainCaliVsnBrightnessLevel();
        }
        // Logs whichever value is returned, including -1 when the chosen suffixed key is missing
        // as well.
        Log.i(TAG, "Gain cali brightness level is: " + ret);
        return ret;
    }


    /**
     * Fixed name for engineer mode, independent of the panel and mode checks.
     */
    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Fixed type that saveCalibrationData passes to the helper; see WISE_RGB_SENSOR_TYPE.
     */
    @Override
    public int getSensorType() {
        return WISE_RGB_SENSOR_TYPE;
    }

}
