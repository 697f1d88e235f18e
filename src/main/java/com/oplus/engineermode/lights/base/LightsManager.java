/*
 * Reads and sets display backlight levels, drives the breath (notification) LED channels, and
 * switches the camera flash torch. Backlight limits come from a vendor power manager reached by
 * reflection when multi-bit dimming was reported at construction. Otherwise, and whenever that
 * call fails, they come from the platform PowerManager. The ratio and twenty-percent helpers are
 * built on those limits and on a nit-to-level lookup. LED methods map a color index to numeric
 * channel ids and write a trigger mode string and a brightness string through OplusMiscHelper. The
 * order of the two writes depends on whether the brightness is zero. Static helpers read and write
 * system and secure settings directly and need no instance.
 */
package com.oplus.engineermode.lights.base;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;

import java.lang.reflect.Constructor;

/**
 * Lights Management helper class
 */
public final class LightsManager {

    /**
     * Color indexes accepted by the breath light methods. Indexes 0 to 3 drive one channel each.
     * Indexes 4 to 7 are preset mixes that write all four channels at once, and only
     * setBreathLightOn and setBreathLightOff(int) handle them. Any other value reaches a default
     * branch and writes nothing.
     */
    public static final int RED_BREATH_LIGHT = 0;
    public static final int GREEN_BREATH_LIGHT = 1;
    public static final int BLUE_BREATH_LIGHT = 2;
    public static final int WHITE_BREATH_LIGHT = 3;
    public static final int WHITE_MIXTURE_BREATH_LIGHT = 4;
    public static final int MIXTURE_1_BREATH_LIGHT = 5;
    public static final int MIXTURE_2_BREATH_LIGHT = 6;
    public static final int MIXTURE_3_BREATH_LIGHT = 7;

    /**
     * Channel ids passed as the first argument to the OplusMiscHelper status setters. Each color
     * has a trigger id, which takes a mode string, and a brightness id, which takes a decimal
     * number as text.
     */
    public static final int BLUE_BREATH_LIGHT_TRIGGER = 226;   // 0xE2
    public static final int BLUE_BREATH_LIGHT_BRIGHTNESS = 225;   // 0xE1
    public static final int GREEN_BREATH_LIGHT_TRIGGER = 206;   // 0xCE
    public static final int GREEN_BREATH_LIGHT_BRIGHTNESS = 205;   // 0xCD
    public static final int RED_BREATH_LIGHT_TRIGGER = 186;     // 0xBA
    public static final int RED_BREATH_LIGHT_BRIGHTNESS = 185;     // 0xB9
    public static final int RED_BREATH_LIGHT_SUPPORT = 180;     // 0xB4
    public static final int WHITE_BREATH_LIGHT_TRIGGER = 228;
    public static final int WHITE_BREATH_LIGHT_BRIGHTNESS = 227;

    /**
     * Mode strings written to trigger ids. cc_mode serves both as the steady-light mode and as the
     * mode set before zeroing in the off methods.
     */
    public static final String BREATH_MODE_CC = "cc_mode";
    private static final String BREATH_MODE_PWM = "pwm_mode";
    private static final String BREATH_MODE_TIMER = "timer";
    public static final String BREATH_MODE_BREATH = "breath_mode";
    public static final String BREATH_MODE_MARQUEE = "marquee_mode";


    /**
     * -1 matches the platform value in WindowManager.LayoutParams.screenBrightness that means no
     * override. Passing it to setCurrentWindowBrightness hands brightness back to the system. 1
     * requests the full ratio.
     */
    public static final float WM_OVERRIDE_BRIGHTNESS_DISABLE = -1f;
    public static final float WM_OVERRIDE_BRIGHTNESS_BRIGHT_RATIO = 1f;

    /**
     * screen brightness will follow sensor if the value is 1.
     */
    private static final int BRIGHTNESS_MODE_EXP = 1;
    private static final int BRIGHTNESS_MODE_LINEAR = 0;
    /**
     * Secure-settings key for the global high-brightness mode. It is read and written as-is by the
     * two static helpers below.
     */
    private static final String OPLUS_GHBM_MODE = "display_gloableHBM_settings";
    public static final int DEFAULT_BUTTONLIGHT_BRIGHTNESS = 255;
    private static final String TAG = "LightsManager";
    private static final boolean DEBUG = true;

    public static final int BIT_16 = 16;
    public static final int BIT_8 = 8;
    private static final String PROPERTY_RO_BRIGHTNESS_MODE = "ro.display.brightness.brightness.mode";
    /**
     * Vendor power manager class loaded by name at run time. The four method names below are
     * looked up on it reflectively, and each caller has a fallback for when the class or method
     * cannot be reached.
     */
    private static final String CLASS_ANDROID_OS_POWER_MANAGER = "android.os.OplusPowerManager";
    private static final String METHOD_GET_DEFAULT_BRIGHTNESS = "getDefaultBrightness";
    private static final String METHOD_GET_MIN_BRIGHTNESS = "getMinBrightness";
    private static final String METHOD_GET_MAX_BRIGHTNESS = "getMaxBrightness";
    private static final String METHOD_GET_BRIGHTNESS_BY_NIT = "getDisplaysBrightnessByNit";
    public static final int BREATH_LIGHT_FREQ = 3;
    public static final int BREATH_LIGHT_DUTY = 5;
    public static final int BREATH_LIGHT_BRIGHTNESS = 5;
    public static final int BREATH_LIGHT_TR1 = 11;
    public static final int BREATH_LIGHT_TOFF = 14;
    public static final int BREATH_LIGHT_ON = 500;
    public static final int BREATH_LIGHT_OFF = 500;

    /**
     * Named arguments for setTorchState.
     */
    public static final boolean TORCH_SWITCH_ON = true;
    public static final boolean TORCH_SWITCH_OFF = false;
    private static final String PROPERTY_RO_BRIGHTNESS_MODE_EXP_PER_20
            = "ro.display.brightness.mode.exp.per_20";

    /**
     * Used only to obtain the camera service in setTorchState. The settings methods take their own
     * Context argument instead.
     */
    private Context mContext;
    /**
     * Platform source of the default, minimum and maximum levels whenever the vendor reflective
     * path is off or fails.
     */
    private PowerManager mPowerManager;
    /**
     * Sampled once in the constructor. It selects vendor reflection versus PowerManager in the
     * three level getters, and string versus int storage in the SCREEN_BRIGHTNESS setter and
     * getter. A later change of the feature is not seen by an existing instance.
     */
    private boolean mMultiBitsSupport;

	
    /**
     * get LCD backlight brightness mode.
     *
     * @param context context.
     * @return mode
     */
    public static int getLcdBrightnessMode(Context context) {
        // Returns 1 when the setting has never been written. That is the platform's automatic mode
        // value, so a device without the key reports automatic rather than manual.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, BRIGHTNESS_MODE_EXP);
    }

    /**
     * set LCD backlight brightness mode.
     *
     * @param context context.
     * @param mode    mode
     * @return set status.
     */
    public static boolean setLcdBrightnessMode(Context context, int mode) {
        // Returns false if the provider write fails. The mode is not range-checked, so callers
        // must pass a value the platform understands, 0 or 1.
        return Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * get  the GlobalHighBrightnessMode mode.
     *
     * @param context context.
     * @return mode
     */
    public static int getGlobalHighBrightnessMode(Context context) {
        // Reads 1 when the key has never been written, so callers see 1 until some other value is
        // stored.
        return Settings.Secure.getInt(context.getContentResolver(),
                OPLUS_GHBM_MODE, 1);
    }

    /**
     * set GlobalHighBrightnessMode mode.
     *
     * @param context context.
     * @param mode    mode
     * @return boolean set State
     */
    public static boolean setGlobalHighBrightnessMode(Context context, int mode) {
        // Writes to the secure table. That needs the permission to write secure settings, and
        // without it the settings provider throws SecurityException.
        return Settings.Secure.putInt(context.getContentResolver(),
                OPLUS_GHBM_MODE, mode);
    }

    /**
     * Caches the context and the PowerManager and samples the multi-bit dimming flag. The flag
     * decides every later level lookup and SCREEN_BRIGHTNESS write.
     */
    public LightsManager(Context context) {
        mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mMultiBitsSupport = OplusFeatureConfigManager.isDisplayMultiBitsDimmingSupport();
    }

    /**
     * get LCD backlight default brightness level.
     *
     * @return the brightness level
     */
    public int getLcdBacklightDefaultBrightnessLevel() {
        // With multi-bit dimming, the default level comes from the vendor class. A fresh instance
        // is built on every call through its no-arg declared constructor, so nothing is cached
        // between calls.
        if (mMultiBitsSupport) {
            try {
                Class<?> clazz = Class.forName(CLASS_ANDROID_OS_POWER_MANAGER);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                Object object = constructor.newInstance();
                Object invoke = ReflectionHelper.callDeclaredMethod(object,
                        CLASS_ANDROID_OS_POWER_MANAGER,
                        METHOD_GET_DEFAULT_BRIGHTNESS, null, null);
                // A null result falls through to the PowerManager value below.
                if (invoke != null) {
                    // The cast unboxes an Integer. A result of any other type throws
                    // ClassCastException, which the catch below turns into the same fallback.
                    return (int) invoke;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightDefaultBrightnessLevel : " + e.getMessage());
            }
        }
        // Reached when multi-bit dimming is off, the reflective call returned null, or any
        // exception occurred. The value is then on the platform's own level scale, which may
        // differ from the vendor scale.
        return mPowerManager.getDefaultScreenBrightnessSetting();
    }

    /**
     * get LCD backlight minimum brightness level.
     *
     * @return the brightness level
     */
    public int getLcdBacklightMinimumBrightnessLevel() {
        // Same reflection-then-fallback path as the default getter, using the minimum-brightness
        // method name.
        if (mMultiBitsSupport) {
            try {
                Class<?> clazz = Class.forName(CLASS_ANDROID_OS_POWER_MANAGER);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                Object object = constructor.newInstance();
                Object invoke = ReflectionHelper.callDeclaredMethod(object,
                        CLASS_ANDROID_OS_POWER_MANAGER,
                        METHOD_GET_MIN_BRIGHTNESS, null, null);
                if (invoke != null) {
                    return (int) invoke;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightMinimumBrightnessLevel : " + e.getMessage());
            }
        }
        // Fallback used when multi-bit dimming is off, the reflective call returned null, or the
        // reflective call threw.
        return mPowerManager.getMinimumScreenBrightnessSetting();
    }

    /**
     * get LCD backlight maximum brightness level.
     *
     * @return the brightness level
     */
    public int getLcdBacklightMaximumBrightnessLevel() {
        // Same reflection-then-fallback path, using the maximum-brightness method name. Every
        // ratio in this class divides by this value.
        if (mMultiBitsSupport) {
            try {
                Class<?> clazz = Class.forName(CLASS_ANDROID_OS_POWER_MANAGER);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                Object object = constructor.newInstance();
                Object invoke = ReflectionHelper.callDeclaredMethod(object,
                        CLASS_ANDROID_OS_POWER_MANAGER,
                        METHOD_GET_MAX_BRIGHTNESS, null, null);
                if (invoke != null) {
                    return (int) invoke;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightMaximumBrightnessLevel : " + e.getMessage());
            }
        }
        // Fallback used when multi-bit dimming is off, the reflective call returned null, or the
        // reflective call threw.
        return mPowerManager.getMaximumScreenBrightnessSetting();
    }

    /**
     * get LCD backlight bright candela/nit ratio [0.0~1.0]
     * {@link android.view.WindowManager.LayoutParams#screenBrightness}.
     *
     * @return WindowManager Override LCD Backlight Brightness minimum Dim Ratio
     */
    public float getWindowManagerBrightnessOverrideDimRatio() {
        // Makes two independent level lookups, each with its own reflective attempt. For example,
        // minimum 1 and maximum 255 give 1/255 ≈ 0.0039.
        int dim = getLcdBacklightMinimumBrightnessLevel();
        int bright = getLcdBacklightMaximumBrightnessLevel();
        // dim is cast to float before dividing, so the result is fractional rather than truncated
        // to 0. Float division by a zero maximum yields infinity or NaN instead of throwing.
        return (float) dim / bright;
    }

    /**
     * get LCD backlight bright candela/nit ratio [0.0~1.0]
     * {@link android.view.WindowManager.LayoutParams#screenBrightness}.
     *
     * @return WindowManager Override LCD Backlight Brightness default Ratio
     */
    public float getWindowManagerBrightnessOverrideDefaultRatio() {
        // For example, default 102 and maximum 255 give 102/255 = 0.4, a value suitable for
        // setCurrentWindowBrightness.
        int defaultBrightness = getLcdBacklightDefaultBrightnessLevel();
        float bright = getLcdBacklightMaximumBrightnessLevel();
        // bright is already a float, so the division is floating point without truncation.
        return (float) defaultBrightness / bright;
    }

    /**
     * Current Window Override the Brightness
     * {@link android.view.WindowManager.LayoutParams#screenBrightness}.
     *
     * @param window           current Window
     * @param screenBrightness target brightness's ratio [0.0~1.0]
     */
    public void setCurrentWindowBrightness(Window window, float screenBrightness) {
        // The changed LayoutParams must be passed back through setAttributes. Changing the field
        // on the returned object does not by itself reach the window manager.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = screenBrightness;
        window.setAttributes(lp);
    }

    /**
     * getBreathLightMaxBrightness
     *
     * @return breath light max brightness.
     */
    public static int getBreathLightMaxBrightness() {
        // Pure delegation with no caching. Each call queries OplusMiscHelper again.
        return OplusMiscHelper.getBreathLightMaxBrightness();
    }

    /**
     * isSingleColorSupport
     *
     * @return true if breath light single color supported.
     */
    public static boolean isSingleColorSupport() {
        return OplusMiscHelper.isSingleColorSupport();
    }

    /**
     * set Breath Light Brightness
     *
     * @param color colorIndex2BreathLightColor
     * @param brightness brightness
     */
    public void setBreathLightBrightness(int color, int brightness) {
        // Writes only the brightness id and leaves in place whatever trigger mode an earlier call
        // set. Indexes 4 to 7 and unknown values write nothing.
        Log.i(TAG, "setBreathLightOn color = " + color + " brightness = " + brightness);
        switch (color) {
            case RED_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(brightness));
                break;
            case GREEN_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(brightness));
                break;
            case BLUE_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(brightness));
                break;
            case WHITE_BREATH_LIGHT:
                // White goes through the separate white setter. Red, green and blue share
                // setBreathLightStatus.
                OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(brightness));
                break;
            default:
                // nothing
        }
    }

    /**
     * setBreathLightOn
     *
     * @param color colorIndex2BreathLightColor
     * @param brightness brightness
     */
    public void setBreathLightOn(int color, int brightness) {
        // Steady-light mode: each single color writes cc_mode to its trigger and the brightness as
        // a decimal string.
        Log.i(TAG, "setBreathLightOn color = " + color + " brightness = "
                + brightness);
        switch (color) {
            case RED_BREATH_LIGHT:
                // The write order depends on the value. Zero goes to the brightness id before the
                // trigger; nonzero goes after it. For red at 0, id 185 gets "0" and then id 186
                // gets cc_mode. For red at 40, id 186 gets cc_mode and then id 185 gets "40". The
                // other colors and blink modes follow the same rule.
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                } else {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case GREEN_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                } else {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case BLUE_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                } else {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            // White follows the same zero-first or trigger-first ordering, but through
            // setWhiteBreathLightStatus.
            case WHITE_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                } else {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_CC);
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            // Preset mixes ignore the brightness argument. All four triggers are set to cc_mode
            // first, then each channel receives a fixed value through setMixtureBreathLightStatus.
            // Here the triggers always precede the brightness writes, whatever the values.
            case WHITE_MIXTURE_BREATH_LIGHT:
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(51));
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(26));
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(15));
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(160));
                break;
            // Same pattern with a different fixed set. Channels given 0 still have their trigger
            // written, so every preset touches all eight ids.
            case MIXTURE_1_BREATH_LIGHT:
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(131));
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(58));
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));

                break;
            // Another fixed preset using the same trigger-first sequence over all four channels.
            case MIXTURE_2_BREATH_LIGHT:
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(102));
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(62));
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            // Last fixed preset. Like the others, it fully overwrites all four channels, so
            // switching between presets leaves no value behind from the previous one.
            case MIXTURE_3_BREATH_LIGHT:
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(79));
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(81));
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            default:
                // nothing
        }
    }

    /**
     * breath brightness
     *
     * @param color colorIndex2BreathLightColor
     * @param brightness brightness
     */
    public void setBreathLightBreath(int color, int brightness) {
        // Breathing mode. Red, green and blue follow the same zero-first or trigger-first rule as
        // setBreathLightOn, with breath_mode as the trigger. Preset indexes 4 to 7 are not handled
        // and write nothing.
        Log.i(TAG, "setBreathLightBreath color = " + color
                + " brightness = " + brightness);
        switch (color) {
            case RED_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                } else {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case GREEN_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                } else {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case BLUE_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                } else {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_BREATH);
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case WHITE_BREATH_LIGHT:
                // Only the white case checks the device feature. When white light is reported as
                // unsupported, this case writes nothing at all.
                if (DevicesFeatureOptions.isWhiteLightSupport()) {
                    if (brightness == 0) {
                        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                                String.valueOf(brightness));
                        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                                BREATH_MODE_BREATH);
                    } else {
                        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                                BREATH_MODE_BREATH);
                        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                                String.valueOf(brightness));
                    }
                }
                break;
            default:
                // nothing
        }
    }

    /**
     * setBreathLightTimerBlink
     *
     * @param color colorIndex2BreathLightColor
     * @param brightness brightness
     */
    public void setBreathLightTimerBlink(int color, int brightness) {
        // Timer blink mode with "timer" as the trigger. Red, green, blue and white all use the
        // zero-first or trigger-first order, and white is written without a feature check.
        Log.i(TAG, "setBreathLightTimerBlink color = " + color
                + " brightness = " + brightness);
        switch (color) {
            case RED_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                } else {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case GREEN_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                } else {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case BLUE_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                } else {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case WHITE_BREATH_LIGHT:
                // White uses its own setter with the same order rule.
                if (brightness == 0) {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                } else {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_TIMER);
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            default:
                // nothing
        }
    }

    /**
     * setBreathLightPwmBlink
     *
     * @param color colorIndex2BreathLightColor
     * @param brightness brightness
     */
    public void setBreathLightPwmBlink(int color, int brightness) {
        // PWM blink with pwm_mode as the trigger. The structure matches the timer variant, and
        // only the single-color indexes 0 to 3 are handled.
        Log.i(TAG, "setBreathLightPwmBlink color = " + color + " brightness = "
                + brightness);
        switch (color) {
            case RED_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                } else {
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                    OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case GREEN_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                } else {
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                    OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case BLUE_BREATH_LIGHT:
                if (brightness == 0) {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                } else {
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                    OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            case WHITE_BREATH_LIGHT:
                // White uses its own setter, following the same order rule.
                if (brightness == 0) {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                } else {
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                            BREATH_MODE_PWM);
                    OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                            String.valueOf(brightness));
                }
                break;
            default:
                // default
        }
    }

    /**
     * @param color colorIndex2BreathLightColor
     */
    public void setBreathLightOff(int color) {
        // Turns channels off by writing cc_mode to the trigger first and brightness 0 second. That
        // is the reverse of the zero-first order the mode methods use when given brightness 0.
        Log.i(TAG, "setBreathLightOff color = " + color);
        switch (color) {
            case RED_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            case GREEN_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            case BLUE_BREATH_LIGHT:
                OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            case WHITE_BREATH_LIGHT:
                OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            // The four preset indexes fall through to one body. Any preset index clears every
            // channel through the mixture setter, not only the channels that preset lit.
            case WHITE_MIXTURE_BREATH_LIGHT:
            case MIXTURE_1_BREATH_LIGHT:
            case MIXTURE_2_BREATH_LIGHT:
            case MIXTURE_3_BREATH_LIGHT:
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                        BREATH_MODE_CC);
                OplusMiscHelper.setMixtureBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                OplusMiscHelper.setMixtureBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                        String.valueOf(0));
                break;
            default:
                // default
        }
    }

    /**
     * set BreathLight Off
     */
    public void setBreathLightOff() {
        // Clears all four channels without needing a color. Every trigger goes to cc_mode before
        // any brightness is zeroed. Red, green and blue use the single-channel setter and white
        // uses the white setter; none of them uses setMixtureBreathLightStatus.
        Log.i(TAG, "setBreathLightOff");
        OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_TRIGGER,
                BREATH_MODE_CC);
        OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_TRIGGER,
                BREATH_MODE_CC);
        OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_TRIGGER,
                BREATH_MODE_CC);
        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_TRIGGER,
                BREATH_MODE_CC);
        OplusMiscHelper.setBreathLightStatus(RED_BREATH_LIGHT_BRIGHTNESS,
                String.valueOf(0));
        OplusMiscHelper.setBreathLightStatus(GREEN_BREATH_LIGHT_BRIGHTNESS,
                String.valueOf(0));
        OplusMiscHelper.setBreathLightStatus(BLUE_BREATH_LIGHT_BRIGHTNESS,
                String.valueOf(0));
        OplusMiscHelper.setWhiteBreathLightStatus(WHITE_BREATH_LIGHT_BRIGHTNESS,
                String.valueOf(0));
    }

    public void setButtonLightOn(int brightness) {
        Log.i(TAG, "setButtonLightOn brightness = " + Integer.toHexString(brightness));
    }

    public void setButtonLightOff() {
        Log.i(TAG, "setButtonLightOff");
    }

    /**
     * setTorchOn
     *
     * @param status on/off
     */
    public void setTorchState(boolean status) {
        // Switches the torch of the first camera, in getCameraIdList order, whose characteristics
        // report a flash unit.
        Log.i(TAG, "setTorchOn state = " + status);
        try {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                String cameraId = null;
                // Querying characteristics per id can itself throw CameraAccessException, which
                // ends the whole search through the catch below.
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    // FLASH_INFO_AVAILABLE may be absent. Boolean.TRUE.equals treats a null the
                    // same as false instead of failing on unboxing.
                    Boolean support = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(support)) {
                        cameraId = id;
                        break;
                    }
                }

                // When no camera has a flash, only an error is logged. The caller gets no return
                // value or exception to detect this.
                if (cameraId != null) {
                    manager.setTorchMode(cameraId, status);
                } else {
                    Log.e(TAG, "can not find available camera id");
                }
            } else {
                Log.e(TAG, "get camera service failed");
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * get LCD backlight brightness from node.
     *
     * @return LCD backlight brightness.
     */
    public int getLcdBackLightBrightnessFromNode() {
        // Reads the maximum-brightness panel feature as an int from the display panel layer. The
        // result does not depend on the SCREEN_BRIGHTNESS setting or on the multi-bit flag.
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDPMAX_BRIGHTNESS.getId());
    }

    /**
     * set LCD backlight brightness
     *
     * @param context    context.
     * @param brightness brightness.
     */
    public void setLcdBackLightBrightness(Context context, int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness : " + brightness);
        // The storage form follows mMultiBitsSupport and must stay paired with
        // getLcdBackLightBrightness, which reads the string form in that case. The value is not
        // checked against the minimum or maximum levels.
        if (mMultiBitsSupport) {
            Settings.System.putString(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, Integer.toString(brightness));
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * get LCD backlight brightness.
     *
     * @param context context.
     * @return LCD backlight brightness.
     */
    public int getLcdBackLightBrightness(Context context) {
        int brightness;
        // With multi-bit dimming, the setting is read as text. A parseable value is returned at
        // once, skipping the final log line. Null, empty or non-numeric text yields -1. For
        // example, "1023" returns 1023, while "abc" logs the parse error and returns -1.
        if (mMultiBitsSupport) {
            String brightStr = Settings.System.getString(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            if (!TextUtils.isEmpty(brightStr)) {
                try {
                    return Integer.parseInt(brightStr);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "getLcdBackLightBrightness  e : " + e.getMessage());
                }
            }
            brightness = -1;
        } else {
            // Without multi-bit dimming, 0 is returned when the setting is missing, because the
            // default argument covers the absent key.
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);
        }

        Log.i(TAG, "getLcdBackLightBrightness : " + brightness);
        return brightness;
    }

    /**
     * get twenty percent brightness level.
     *
     * @return twenty percent brightness level.
     */
    public int getTwentyPercentBrightnessLevel() {
        // -1 means no nit-based level was found. It triggers the percentage fallback below.
        int perFor20 = -1;
        // The nit lookup runs only when this persist property equals 1. For any other value,
        // including an unset property, the result is always 20 percent of the maximum level.
        if (SystemProperties.getInt("persist.sys.oplus.display.brightness.mode", 0) == 1) {
            float[] brightness = getDisplaysBrightnessByNit(100);
            if (brightness != null) {
                // Only index 0 of the per-display array is used, truncated to int. A stored -1
                // there leaves perFor20 at -1, so the fallback still applies.
                perFor20 = (int) brightness[0];
                if (DEBUG) {
                    Log.e(TAG, "getTwentyPercentBrightnessLevel brightness by 100 nits = " + perFor20);
                }
            }
        }

        // Example fallback: maximum 2047 gives 2047 × 0.2 = 409.4, truncated by the cast to 409.
        // Maximum 255 gives 51.
        if (perFor20 == -1) {
            perFor20 = (int) (getLcdBacklightMaximumBrightnessLevel() * 0.2f);
        }
        return perFor20;
    }

    /**
     * get twenty percent brightness ratio.
     *
     * @return twenty percent brightness ratio.
     */
    public float getTwentyPercentBrightnessRatio() {
        // 0.2 is returned unless the nit lookup succeeds with a value other than -1.
        float percent = 0.2f;
        if (SystemProperties.getInt("persist.sys.oplus.display.brightness.mode", 0) == 1) {
            float[] brightness = getDisplaysBrightnessByNit(100);
            if (brightness != null) {
                // The level is truncated before dividing. For example, a lookup of 512.7 becomes
                // 512, which over maximum 2047 gives about 0.25. The maximum is fetched again
                // here, separately from getTwentyPercentBrightnessLevel.
                int perFor20 = (int) brightness[0];
                if (DEBUG) {
                    Log.e(TAG, "getTwentyPercentBrightnessRatio brightness by 100 nits = " + perFor20);
                }
                if (perFor20 != -1) {
                    percent = (perFor20 * 1.0f / getLcdBacklightMaximumBrightnessLevel());
                }
            }
        }
        return percent;
    }

    /**
     * get displays brightness levels by nit
     *
     * @param nit brightness in nit
     * @return brightness level for each display, or null on failure
     */
    public float[] getDisplaysBrightnessByNit(float nit) {
        // Runs whether or not multi-bit dimming is on. Any exception is logged and null is
        // returned. That covers a missing class, a missing constructor or method, or a result that
        // is not a float[]. Callers treat null as no nit data.
        Class<?> clazz = null;
        try {
            clazz = Class.forName(CLASS_ANDROID_OS_POWER_MANAGER);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            Object object = constructor.newInstance();
            // The type and value arrays must line up by position. float.class describes a
            // primitive parameter, and nit is autoboxed to Float, which reflection unboxes on
            // invocation.
            Object invoke = ReflectionHelper.callDeclaredMethod(object,
                    CLASS_ANDROID_OS_POWER_MANAGER,
                    METHOD_GET_BRIGHTNESS_BY_NIT, new Class[]{float.class},
                    new Object[]{nit});
            if (invoke != null) {
                // The cast is inside the try, so a result of the wrong type is caught and turned
                // into a null return.
                return (float[]) invoke;
            }
        } catch (Exception e) {
            Log.i(TAG, "getDisplaysBrightnessByNit : " + e.getMessage());
        }

        return null;
    }

    /**
     * get brightness ratio from nit
     *
     * @param id DisplayID
     * @param nit brightness in nit
     * @return brightness in ratio
     */
    public float getBrightnessRatioByNit(DisplayID id, float nit) {
        // -1 is returned when no ratio can be derived.
        float ratio = -1;
        float[] brightnessByNit = getDisplaysBrightnessByNit(nit);
        if (brightnessByNit != null) {
            int maxBrightness = getLcdBacklightMaximumBrightnessLevel();
            // The array is indexed by the enum ordinal of the display id, so it must have an entry
            // at that position. For example, level 409 over maximum 2047 gives about 0.1998. A
            // float divided by an int is computed in float.
            ratio = brightnessByNit[id.ordinal()] / maxBrightness;
        } else {
            // Without nit data, 0.2 is used only when the panel reports dual-brightness color
            // calibration support. Otherwise the result stays -1.
            if (brightnessByNit == null
                    && OplusDisplayPanelFeature.isColorCaliDualBrightnessSupport()) {
                ratio = 0.2f;
            }
        }
        return ratio;
    }
}
