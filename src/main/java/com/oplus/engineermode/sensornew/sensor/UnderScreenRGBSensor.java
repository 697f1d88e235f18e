/*
 * Specializes the inherited RGB sensor for an under-screen part. It reads mode flags, brightness
 * levels and limit values from the sensor's JSON configuration, and it judges whether calibration
 * data has been written. Capability checks look for exact mode strings in the list from
 * getSensorModes(). The leak-calibration getters read integer keys from getSensorParas() and fall
 * back to -1. Panel checks search the main or sub display type string from the feature helper for
 * a token. getSensorCalibrationStatus() runs the nine-brightness check, then the low/mid check
 * when multi-brightness is supported, then compares sixteen default keys between getSensorParas()
 * and getSensorCalibrationData(); any equal pair counts as uncalibrated.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance fields, only constants. Every override builds its answer from what the parent
 * exposes: the validity flag, the mode list, the parameter JSON and the calibration JSON.
 */
public class UnderScreenRGBSensor extends WiseRGBSensor {
    private static final String TAG = "UnderScreenRGBSensor";
    /**
     * Value returned by getSensorType(). It is public and static, so other classes can refer to it
     * without an instance.
     */
    public static final int TYPE_UNDER_SCREEN_RGB_SENSOR = 33171070;
    /**
     * Name handed back by getEngineerModeSensorName().
     */
    private static final String ENGINEER_MODE_NAME = "android.sensor.under.screen.rgb";

    /**
     * Matched with List.contains, which uses equals. The spelling must stay exactly as written, or
     * it will no longer match the entry in the sensor's mode list.
     */
    private static final String MODE_HIGHT_SPEED_PWM = "hight_speed_pwm";
    private static final String MODE_SUPPOT_MULTI_BRIGHTNESS = "support_multi_bri";

    /**
     * Keys in the parameter JSON that hold integer brightness levels for leak calibration. The
     * unsuffixed pair serves the generic getters, and each suffixed pair serves the getter for one
     * panel type.
     */
    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL = "leak_cali_bri_min";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL = "leak_cali_bri_mid";

    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_min_boe";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_BOE = "leak_cali_bri_mid_boe";

    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_min_samsung";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_SAMSUNG = "leak_cali_bri_mid_samsung";

    private static final String LEAK_CALI_MIN_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_min_tma";
    private static final String LEAK_CALI_MID_BRIGHTNESSLEVEL_TMA = "leak_cali_bri_mid_tma";

    /**
     * Protected, so instances come only from this package or from subclasses. All runtime state
     * lives in the parent that is built from the context.
     */
    protected UnderScreenRGBSensor(Context context) {
        super(context);
    }

    /**
     * Default group of keys: four channels (red, green, blue, clear) for each of four views (red,
     * green, blue, white), sixteen in all. getSensorCalibrationStatus() reads each key from both
     * the parameter JSON and the calibration JSON and compares the two values.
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

    /**
     * The _L group has the same sixteen view and channel layout. In this class it is checked only
     * by getSensorLowNitCalibrationStatus().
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

    /**
     * The _M group is read together with the _L group in getSensorLowNitCalibrationStatus(). Both
     * groups must therefore be present in both JSON objects for that check to pass.
     */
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

    /**
     * Tokens searched for inside the display type strings. The match is case-sensitive and
     * partial, so a type string that contains the token anywhere counts as a match.
     */
    private static final String BOE_LCD_SREEN = "BOE";
    private static final String SAMSUNG_LCD_SREEN = "SAMSUNG";
    private static final String TMA_LCD_SREEN = "TMA";
    public static final int CALIBRATION_MODE_GAIN = 2;

    /**
     * Returns true only when the sensor is valid and its mode list exists and contains the exact
     * entry. An invalid sensor or a null list gives false instead of throwing.
     */
    @Override
    public boolean isHightSpeedPwmRGBSensor() {
        // Validity is tested first, so an invalid sensor's mode list is not read here at all.
        if (isValid()) {
            final List<String> sensorModes = getSensorModes();
            if (null != sensorModes) {
                return sensorModes.contains(MODE_HIGHT_SPEED_PWM);
            }
        }
        return false;
    }

    /**
     * Uses the same guard chain as the method above, but against the multi-brightness entry. Its
     * result decides whether getSensorCalibrationStatus() also requires the low/mid groups to
     * pass.
     */
    @Override
    public boolean isSupportMultiBrightness() {
        if (isValid()) {
            final List<String> sensorModes = getSensorModes();
            if (null != sensorModes) {
                return sensorModes.contains(MODE_SUPPOT_MULTI_BRIGHTNESS);
            }
        }
        return false;
    }

    /**
     * Reads the minimum leak-calibration brightness from the parameter JSON. JSONObject.getInt
     * throws when the key is absent or its value can't be read as an int, and the catch then
     * leaves -1. A configured value of -1 cannot be told apart from that fallback.
     */
    @Override
    public int getLeakCaliMinBrightnessLevel() {
        // Sentinel that is returned when the lookup throws.
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            // The exception is logged at info level and swallowed, so a missing key does not reach
            // the caller.
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    /**
     * Mid-level counterpart of the getter above, with the same -1 fallback.
     */
    @Override
    public int getLeakCaliMidBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    /**
     * Panel-specific variants. Each reads its own suffixed key with the same -1 fallback. None of
     * them checks the panel type; which variant applies is decided elsewhere, and the panel checks
     * below are separate calls.
     */
    @Override
    public int getLeakCaliBoeScreenMinBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    @Override
    public int getLeakCaliBoeScreenMidBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_BOE);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    /**
     * Same pattern as above; only the suffixed key differs.
     */
    @Override
    public int getLeakCaliSamsungScreenMinBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    @Override
    public int getLeakCaliSamsungScreenMidBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_SAMSUNG);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    /**
     * Same pattern; the result is -1 when the suffixed key is missing from the parameter JSON.
     */
    @Override
    public int getLeakCaliTmaScreenMinBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MIN_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    @Override
    public int getLeakCaliTmaScreenMidBrightnessLevel() {
        int brightnessLevel = -1;
        try {
            brightnessLevel = getSensorParas().getInt(LEAK_CALI_MID_BRIGHTNESSLEVEL_TMA);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return brightnessLevel;
    }

    /**
     * Gets the main display type from the feature helper and returns true when it contains the
     * token anywhere. For example, a type string with the token after a prefix still gives true,
     * while the same token in lower case gives false. Both outcomes are logged with the raw type
     * string.
     */
    @Override
    public boolean isSupportSamsungLcdScreen() {
        final String getLcdType = OplusSensorFeatureHelper.getLcdSreenType();
        if (getLcdType.contains(SAMSUNG_LCD_SREEN)) {
            Log.i(TAG, " isSupportSamsungLcdScreen is true, lcdType is: " + getLcdType);
            return true;
        }
        Log.i(TAG, " isSupportSamsungLcdScreen is false, lcdType is: " + getLcdType);
        return false;
    }

    /**
     * Sub-display checks read the sub display type instead of the main one. Each tests one token,
     * so a type string containing two tokens makes two of these checks return true.
     */
    @Override
    public boolean isSupportBoeSubLcdScreen() {
        final String subLcdType = OplusSensorFeatureHelper.getSubLcdSreenType();
        if (subLcdType.contains(BOE_LCD_SREEN)) {
            Log.i(TAG, " isSupportBoeSubLcdScreen is true, lcdType is: " + subLcdType);
            return true;
        }
        Log.i(TAG, " isSupportBoeSubLcdScreen is false, lcdType is: " + subLcdType);
        return false;
    }

    /**
     * Same substring test as above, with a different token, on the sub display type.
     */
    @Override
    public boolean isSupportSamsungSubLcdScreen() {
        final String subLcdType = OplusSensorFeatureHelper.getSubLcdSreenType();
        if (subLcdType.contains(SAMSUNG_LCD_SREEN)) {
            Log.i(TAG, " isSupportSamsungSubLcdScreen is true, lcdType is: " + subLcdType);
            return true;
        }
        Log.i(TAG, " isSupportSamsungSubLcdScreen is false, lcdType is: " + subLcdType);
        return false;
    }

    /**
     * Same substring test again, with the third token, on the sub display type.
     */
    @Override
    public boolean isSupportTmaSubLcdScreen() {
        final String subLcdType = OplusSensorFeatureHelper.getSubLcdSreenType();
        if (subLcdType.contains(TMA_LCD_SREEN)) {
            Log.i(TAG, " isSupportTmaSubLcdScreen is true, lcdType is: " + subLcdType);
            return true;
        }
        Log.i(TAG, " isSupportTmaSubLcdScreen is false, lcdType is: " + subLcdType);
        return false;
    }

    /**
     * Reports whether calibration looks done. The checks run in a fixed order, and an earlier
     * check can decide the answer before the default group is compared.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        // When nine-brightness is supported, its own status is the whole answer. The
        // multi-brightness and default-group checks below are then skipped entirely.
        if (isSupportNineBrightness()) {
            Log.d(TAG, "isSupportNineBrightness is true");
            if (!getSensorNineNitCalibrationStatus()) {
                Log.i(TAG, " nine nit not calibrate or calibrate fail");
                return false;
            }
            return true;
        }

        // Otherwise, when multi-brightness is supported, a failing low/mid check returns false at
        // once. A passing one falls through to the default group, so both must pass for true.
        if (isSupportMultiBrightness()) {
            if (!getSensorLowNitCalibrationStatus()) {
                Log.i(TAG, " low nit not calibrate or calibrate fail");
                return false;
            }
        }
        // Starts false, so null JSON objects or any thrown JSONException report the sensor as
        // uncalibrated.
        boolean caliResult = false;
        try {
            final JSONObject paras = getSensorParas();
            final JSONObject caliParas = getSensorCalibrationData();
            // Both objects are required. If either is null, the comparison is skipped and the
            // initial false is returned.
            if (null != paras && null != caliParas) {
                // getInt throws on the first missing key and jumps to the catch. All 32 lookups
                // must succeed before a true result is possible.
                final int redViewRedMax = paras.getInt(CALIBRATION_RED_VIEW_RED_MAX);
                final int redViewGreenMax = paras.getInt(CALIBRATION_RED_VIEW_GREEN_MAX);
                final int redViewBlueMax = paras.getInt(CALIBRATION_RED_VIEW_BLUE_MAX);
                final int redViewClearMax = paras.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX);
                final int greenViewRedMax = paras.getInt(CALIBRATION_GREEN_VIEW_RED_MAX);
                final int greenViewGreenMax = paras.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX);
                final int greenViewBlueMax = paras.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX);
                final int greenViewClearMax = paras.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX);
                final int blueViewRedMax = paras.getInt(CALIBRATION_BLUE_VIEW_RED_MAX);
                final int blueViewGreenMax = paras.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX);
                final int blueViewBlueMax = paras.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX);
                final int blueViewClearMax = paras.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX);
                final int whiteViewRedMax = paras.getInt(CALIBRATION_WHITE_VIEW_RED_MAX);
                final int whiteViewGreenMax = paras.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX);
                final int whiteViewBlueMax = paras.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX);
                final int whiteViewClearMax = paras.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX);

                // Calibration values are read under the same keys as the parameter values, so each
                // pair lines up for a direct comparison.
                final int calibRedViewRedValue = caliParas.getInt(CALIBRATION_RED_VIEW_RED_MAX);
                final int calibRedViewGreenValue = caliParas.getInt(CALIBRATION_RED_VIEW_GREEN_MAX);
                final int calibRedViewBlueValue = caliParas.getInt(CALIBRATION_RED_VIEW_BLUE_MAX);
                final int calibRedViewClearValue = caliParas.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX);
                final int calibGreenViewRedValue = caliParas.getInt(CALIBRATION_GREEN_VIEW_RED_MAX);
                final int calibGreenViewGreenValue = caliParas.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX);
                final int calibGreenViewBlueValue = caliParas.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX);
                final int calibGreenViewClearValue = caliParas.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX);
                final int calibBlueViewRedValue = caliParas.getInt(CALIBRATION_BLUE_VIEW_RED_MAX);
                final int calibBlueViewGreenValue = caliParas.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX);
                final int calibBlueViewBlueValue = caliParas.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX);
                final int calibBlueViewClearValue = caliParas.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX);
                final int calibWhiteViewRedValue = caliParas.getInt(CALIBRATION_WHITE_VIEW_RED_MAX);
                final int calibWhiteViewGreenValue = caliParas.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX);
                final int calibWhiteViewBlueValue = caliParas.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX);
                final int calibWhiteViewClearValue = caliParas.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX);
                // A single equal pair marks the group uncalibrated. Example: if both the
                // parameters and the calibration data hold 1000 for R_VIEW_R_MAX, the result is
                // false even though the other fifteen pairs differ. Only when all sixteen pairs
                // differ does the result become true.
                if ((calibRedViewRedValue == redViewRedMax)
                        || (calibRedViewGreenValue == redViewGreenMax)
                        || (calibRedViewBlueValue == redViewBlueMax)
                        || (calibRedViewClearValue == redViewClearMax)
                        || (calibGreenViewRedValue == greenViewRedMax)
                        || (calibGreenViewGreenValue == greenViewGreenMax)
                        || (calibGreenViewBlueValue == greenViewBlueMax)
                        || (calibGreenViewClearValue == greenViewClearMax)
                        || (calibBlueViewRedValue == blueViewRedMax)
                        || (calibBlueViewGreenValue == blueViewGreenMax)
                        || (calibBlueViewBlueValue == blueViewBlueMax)
                        || (calibBlueViewClearValue == blueViewClearMax)
                        || (calibWhiteViewRedValue == whiteViewRedMax)
                        || (calibWhiteViewGreenValue == whiteViewGreenMax)
                        || (calibWhiteViewBlueValue == whiteViewBlueMax)
                        || (calibWhiteViewClearValue == whiteViewClearMax)) {
                    caliResult = false;
                } else {
                    caliResult = true;
                }
            }
        } catch (JSONException e) {
            // After logging, the method returns the initial false.
            Log.i(TAG, e.getMessage());
        }
        return caliResult;
    }

    /**
     * Checks the _L and _M groups together and returns true only when every one of the 32 pairs
     * differs between the parameter JSON and the calibration JSON. Null objects, a missing key in
     * either group, or a single equal pair give false. Unlike the capability checks, it does not
     * consult isValid().
     */
    @Override
    public boolean getSensorLowNitCalibrationStatus() {
        boolean caliResult = false;
        try {
            final JSONObject paras = getSensorParas();
            final JSONObject caliParas = getSensorCalibrationData();
            if (null != paras && null != caliParas) {
                // All 64 getInt calls run before any comparison. A key missing from the _M group
                // therefore fails the check even when the _L group is complete.
                final int redViewRedMaxL = paras.getInt(CALIBRATION_RED_VIEW_RED_MAX_L);
                final int redViewGreenMaxL = paras.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_L);
                final int redViewBlueMaxL = paras.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_L);
                final int redViewClearMaxL = paras.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_L);
                final int greenViewRedMaxL = paras.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_L);
                final int greenViewGreenMaxL = paras.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_L);
                final int greenViewBlueMaxL = paras.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_L);
                final int greenViewClearMaxL = paras.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L);
                final int blueViewRedMaxL = paras.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_L);
                final int blueViewGreenMaxL = paras.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_L);
                final int blueViewBlueMaxL = paras.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_L);
                final int blueViewClearMaxL = paras.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L);
                final int whiteViewRedMaxL = paras.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_L);
                final int whiteViewGreenMaxL = paras.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_L);
                final int whiteViewBlueMaxL = paras.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_L);
                final int whiteViewClearMaxL = paras.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L);

                final int calibRedViewRedValueL = caliParas.getInt(CALIBRATION_RED_VIEW_RED_MAX_L);
                final int calibRedViewGreenValueL = caliParas.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_L);
                final int calibRedViewBlueValueL = caliParas.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_L);
                final int calibRedViewClearValueL = caliParas.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_L);
                final int calibGreenViewRedValueL = caliParas.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_L);
                final int calibGreenViewGreenValueL = caliParas.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_L);
                final int calibGreenViewBlueValueL = caliParas.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_L);
                final int calibGreenViewClearValueL = caliParas.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_L);
                final int calibBlueViewRedValueL = caliParas.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_L);
                final int calibBlueViewGreenValueL = caliParas.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_L);
                final int calibBlueViewBlueValueL = caliParas.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_L);
                final int calibBlueViewClearValueL = caliParas.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_L);
                final int calibWhiteViewRedValueL = caliParas.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_L);
                final int calibWhiteViewGreenValueL = caliParas.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_L);
                final int calibWhiteViewBlueValueL = caliParas.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_L);
                final int calibWhiteViewClearValueL = caliParas.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_L);

                // Medium-level parameter values, read the same way as the low group above.
                final int redViewRedMaxM = paras.getInt(CALIBRATION_RED_VIEW_RED_MAX_M);
                final int redViewGreenMaxM = paras.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_M);
                final int redViewBlueMaxM = paras.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_M);
                final int redViewClearMaxM = paras.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_M);
                final int greenViewRedMaxM = paras.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_M);
                final int greenViewGreenMaxM = paras.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_M);
                final int greenViewBlueMaxM = paras.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_M);
                final int greenViewClearMaxM = paras.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M);
                final int blueViewRedMaxM = paras.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_M);
                final int blueViewGreenMaxM = paras.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_M);
                final int blueViewBlueMaxM = paras.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_M);
                final int blueViewClearMaxM = paras.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M);
                final int whiteViewRedMaxM = paras.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_M);
                final int whiteViewGreenMaxM = paras.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_M);
                final int whiteViewBlueMaxM = paras.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_M);
                final int whiteViewClearMaxM = paras.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M);

                // Medium-level calibration values, paired key for key with the parameter values
                // above.
                final int calibRedViewRedValueM = caliParas.getInt(CALIBRATION_RED_VIEW_RED_MAX_M);
                final int calibRedViewGreenValueM = caliParas.getInt(CALIBRATION_RED_VIEW_GREEN_MAX_M);
                final int calibRedViewBlueValueM = caliParas.getInt(CALIBRATION_RED_VIEW_BLUE_MAX_M);
                final int calibRedViewClearValueM = caliParas.getInt(CALIBRATION_RED_VIEW_CLEAR_MAX_M);
                final int calibGreenViewRedValueM = caliParas.getInt(CALIBRATION_GREEN_VIEW_RED_MAX_M);
                final int calibGreenViewGreenValueM = caliParas.getInt(CALIBRATION_GREEN_VIEW_GREEN_MAX_M);
                final int calibGreenViewBlueValueM = caliParas.getInt(CALIBRATION_GREEN_VIEW_BLUE_MAX_M);
                final int calibGreenViewClearValueM = caliParas.getInt(CALIBRATION_GREEN_VIEW_CLEAR_MAX_M);
                final int calibBlueViewRedValueM = caliParas.getInt(CALIBRATION_BLUE_VIEW_RED_MAX_M);
                final int calibBlueViewGreenValueM = caliParas.getInt(CALIBRATION_BLUE_VIEW_GREEN_MAX_M);
                final int calibBlueViewBlueValueM = caliParas.getInt(CALIBRATION_BLUE_VIEW_BLUE_MAX_M);
                final int calibBlueViewClearValueM = caliParas.getInt(CALIBRATION_BLUE_VIEW_CLEAR_MAX_M);
                final int calibWhiteViewRedValueM = caliParas.getInt(CALIBRATION_WHITE_VIEW_RED_MAX_M);
                final int calibWhiteViewGreenValueM = caliParas.getInt(CALIBRATION_WHITE_VIEW_GREEN_MAX_M);
                final int calibWhiteViewBlueValueM = caliParas.getInt(CALIBRATION_WHITE_VIEW_BLUE_MAX_M);
                final int calibWhiteViewClearValueM = caliParas.getInt(CALIBRATION_WHITE_VIEW_CLEAR_MAX_M);
                // This chain of && tests is the opposite of the any-equal test in
                // getSensorCalibrationStatus(). Example: if 31 pairs differ but the white-view
                // clear _M pair holds 800 on both sides, the result is false.
                if ((calibRedViewRedValueL != redViewRedMaxL)
                        && (calibRedViewGreenValueL != redViewGreenMaxL)
                        && (calibRedViewBlueValueL != redViewBlueMaxL)
                        && (calibRedViewClearValueL != redViewClearMaxL)
                        && (calibGreenViewRedValueL != greenViewRedMaxL)
                        && (calibGreenViewGreenValueL != greenViewGreenMaxL)
                        && (calibGreenViewBlueValueL != greenViewBlueMaxL)
                        && (calibGreenViewClearValueL != greenViewClearMaxL)
                        && (calibBlueViewRedValueL != blueViewRedMaxL)
                        && (calibBlueViewGreenValueL != blueViewGreenMaxL)
                        && (calibBlueViewBlueValueL != blueViewBlueMaxL)
                        && (calibBlueViewClearValueL != blueViewClearMaxL)
                        && (calibWhiteViewRedValueL != whiteViewRedMaxL)
                        && (calibWhiteViewGreenValueL != whiteViewGreenMaxL)
                        && (calibWhiteViewBlueValueL != whiteViewBlueMaxL)
                        && (calibWhiteViewClearValueL != whiteViewClearMaxL)
                        && (calibRedViewRedValueM != redViewRedMaxM)
                        && (calibRedViewGreenValueM != redViewGreenMaxM)
                        && (calibRedViewBlueValueM != redViewBlueMaxM)
                        && (calibRedViewClearValueM != redViewClearMaxM)
                        && (calibGreenViewRedValueM != greenViewRedMaxM)
                        && (calibGreenViewGreenValueM != greenViewGreenMaxM)
                        && (calibGreenViewBlueValueM != greenViewBlueMaxM)
                        && (calibGreenViewClearValueM != greenViewClearMaxM)
                        && (calibBlueViewRedValueM != blueViewRedMaxM)
                        && (calibBlueViewGreenValueM != blueViewGreenMaxM)
                        && (calibBlueViewBlueValueM != blueViewBlueMaxM)
                        && (calibBlueViewClearValueM != blueViewClearMaxM)
                        && (calibWhiteViewRedValueM != whiteViewRedMaxM)
                        && (calibWhiteViewGreenValueM != whiteViewGreenMaxM)
                        && (calibWhiteViewBlueValueM != whiteViewBlueMaxM)
                        && (calibWhiteViewClearValueM != whiteViewClearMaxM)) {
                    caliResult = true;
                } else {
                    caliResult = false;
                }
            }
        } catch (JSONException e) {
            // Logged and swallowed, so the initial false is returned.
            Log.i(TAG, e.getMessage());
        }
        return caliResult;

    }

    /**
     * Returns the fixed name constant, which does not depend on sensor state or validity.
     */
    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Returns the fixed type constant without reading anything from the device.
     */
    @Override
    public int getSensorType() {
        return TYPE_UNDER_SCREEN_RGB_SENSOR;
    }

}
