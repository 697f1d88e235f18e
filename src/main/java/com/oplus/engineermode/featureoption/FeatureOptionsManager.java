/*
 * Builds a process-wide set of hardware and feature keys once, then answers lookups against it.
 * init fills one shared map under a lock by running five loaders in order: PackageManager and
 * system checks, sensor config, misc helper, touch panel helper, then device config. Each loader
 * adds a key when its probe reports support, usually with a null value, and removes the key
 * otherwise. isFeatureSupport, getOptionValue and the int and float getters read the same map
 * under the same lock. Before init, they log and return false or the caller's default.
 */
package com.oplus.engineermode.featureoption;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class FeatureOptionsManager {
    private static final String TAG = "FeatureOptionsManager";

    /**
     * Keys for features detected from the platform; isFeatureSupport callers test these same
     * strings.
     */
    private static final String DISPLAY_120HZ_SUPPORT_FEATURE = "com.oplus.eng.display.screen.120hz.support";
    private static final String DISPLAY_45HZ_SUPPORT_FEATURE = "com.oplus.eng.display.screen.45hz.support";
    private static final String DISPLAY_90HZ_SUPPORT_FEATURE = "com.oplus.eng.display.screen.90hz.support";
    private static final String HARDWARE_ESE2_FEATURE = "com.oplus.eng.ese2.support";
    private static final String HARDWARE_FINGERPRINT_FEATURE = "com.oplus.eng.fingerprint.support";
    private static final String HARDWARE_FM_RADIO_FEATURE = "com.oplus.eng.fm.radio.support";
    private static final String HARDWARE_GPS_FEATURE = "com.oplus.eng.gps.support";
    private static final String HARDWARE_NFC_FEATURE = "com.oplus.eng.nfc.support";
    private static final String NFC_ESE_SUPPORT = "com.oplus.eng.nfc.ese.support";
    private static final String SMART_PA_CALIBRATE_SUPPORT_FEATURE = "com.oplus.eng.smart.pa.calibrate.support";

    /**
     * Audio HAL parameter names; the replies are parsed as "name=value", e.g.
     * "oplus_fm_support=1".
     */
    private static final String PARA_SMART_PA_CALIBRATE_SUPPORT = "emsmartcalibratesupport";
    private static final String SMART_PA_CALIBRATE_SUPPORT = "1";
    private static final String PARA_FM_RADIO_SUPPORT = "oplus_fm_support";
    /**
     * Expected full reply string for FM support; isFMRadioSupport compares the whole reply to it,
     * not just the value after '='.
     */
    private static final String FM_RADIO_SUPPORT = PARA_FM_RADIO_SUPPORT + "=1";

    /**
     * Null until init runs, and the getters use that null to detect an uninitialised manager; keys
     * present mean supported and values are mostly null.
     */
    private static Map<String, String> sFeatures;

    /**
     * Guards every read and the one-time build of sFeatures, so readers wait while init is still
     * loading.
     */
    private static final Object sLock = new Object();

    private FeatureOptionsManager() {
    }

    /**
     * init feature option
     *
     * @param context which context init app
     */
    public static void init(Context context) {
        // A null context skips only loadSystemFeature; the sensor, misc, touch and device loaders
        // still run.
        if (context == null) {
            Log.d(TAG, "context is null, some system feature not load");
        }

        synchronized (sLock) {
            // Only the first call builds the map; later calls log an error and keep the existing
            // contents, so probe results are never refreshed.
            if (sFeatures == null) {
                sFeatures = new HashMap<>();
                // The map is assigned before loading, so loaders can write into it directly; no
                // reader sees it half-filled, because the lock is held throughout.
                loadSystemFeature(context);
                loadFromSensorConfig();
                loadFromMiscHidl();
                loadFromTouchPanelHidl();
                loadFromDevicesConfig();
                Log.d(TAG, "feature/option load done, feature count = " + sFeatures.size());
            } else {
                Log.e(TAG, "should not duplicate init");
            }
        }
    }

    /**
     * is feature support
     * @param key to find
     * @return true if feature support
     */
    public static boolean isFeatureSupport(String key) {
        // Null and empty keys both fail TextUtils.isEmpty and are reported as unsupported.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return false;
        }

        synchronized (sLock) {
            if (sFeatures != null) {
                // Presence alone decides support, since most entries are stored with a null value.
                return sFeatures.containsKey(key);
            } else {
                Log.e(TAG, "features not init");
                return false;
            }
        }
    }

    /**
     * get option value
     * @param key to find
     * @param defaultValue return value if key not found
     * @return option
     */
    public static String getOptionValue(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return defaultValue;
        }

        synchronized (sLock) {
            if (sFeatures != null) {
                // HashMap returns the stored value when the key exists, even if it is null, so a
                // feature key added here with a null value yields null rather than defaultValue.
                return sFeatures.getOrDefault(key, defaultValue);
            } else {
                Log.e(TAG, "options not init");
                return defaultValue;
            }
        }
    }

    /**
     * get integer option value.
     *
     * @param key          to find
     * @param defaultValue return value if key not found
     * @return option
     */
    public static int getOptionIntValue(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return defaultValue;
        }
        // Passing null as the default makes a missing key and a null value look alike, and both
        // fall back to defaultValue below.
        String valueString = getOptionValue(key, null);
        if (TextUtils.isEmpty(valueString)) {
            return defaultValue;
        }
        int value;
        try {
            // For example, "12" gives 12; "abc" or "1.5" throws NumberFormatException and gives
            // defaultValue.
            value = Integer.parseInt(valueString);
        } catch (NumberFormatException numberFormatException) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * get float option value.
     * @param key          to find
     * @param defaultValue return value if key not found
     * @return option
     */
    public static float getOptionFloatValue(String key, float defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return defaultValue;
        }

        String valueString = getOptionValue(key, null);
        if (TextUtils.isEmpty(valueString)) {
            return defaultValue;
        }

        float value;
        try {
            // For example, "1.5" gives 1.5f; "abc" falls back to defaultValue.
            value = Float.parseFloat(valueString);
        } catch (NumberFormatException numberFormatException) {
            value = defaultValue;
        }
        return value;
    }

    // 加载系统特征
    private static void loadSystemFeature(Context context) {
        // Also guards a direct call made before init has created the map.
        if (context == null || sFeatures == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                sFeatures.put(HARDWARE_NFC_FEATURE, null);
            } else {
                sFeatures.remove(HARDWARE_NFC_FEATURE);
            }

            if (pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                sFeatures.put(HARDWARE_FINGERPRINT_FEATURE, null);
            } else {
                sFeatures.remove(HARDWARE_FINGERPRINT_FEATURE);
            }

            if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                sFeatures.put(HARDWARE_GPS_FEATURE, null);
            } else {
                sFeatures.remove(HARDWARE_GPS_FEATURE);
            }

            // The refresh-rate checks need the context, so they run inside this context-dependent
            // loader.
            if (LcdRefreshRateManager.isDisplayRefreshRate90HZSupport(context)) {
                sFeatures.put(DISPLAY_90HZ_SUPPORT_FEATURE, null);
            } else {
                sFeatures.remove(DISPLAY_90HZ_SUPPORT_FEATURE);
            }

            if (LcdRefreshRateManager.isDisplayRefreshRate120HZSupport(context)) {
                sFeatures.put(DISPLAY_120HZ_SUPPORT_FEATURE, null);
            } else {
                sFeatures.remove(DISPLAY_120HZ_SUPPORT_FEATURE);
            }

            if (LcdRefreshRateManager.isDisplayRefreshRate45HZSupport(context)) {
                sFeatures.put(DISPLAY_45HZ_SUPPORT_FEATURE, null);
            } else {
                sFeatures.remove(DISPLAY_45HZ_SUPPORT_FEATURE);
            }

            if (pm.hasSystemFeature(PackageManager.FEATURE_SE_OMAPI_ESE)) {
                sFeatures.put(NFC_ESE_SUPPORT, null);
            } else {
                sFeatures.remove(NFC_ESE_SUPPORT);
            }

            if (isSmartPACalibrateSupport(context)) {
                sFeatures.put(SMART_PA_CALIBRATE_SUPPORT_FEATURE, null);
            } else {
                sFeatures.remove(SMART_PA_CALIBRATE_SUPPORT_FEATURE);
            }

            if (isFMRadioSupport(context)) {
                sFeatures.put(HARDWARE_FM_RADIO_FEATURE, null);
            } else {
                sFeatures.remove(HARDWARE_FM_RADIO_FEATURE);
            }

            // The property defaults to 0 when unset, so this key is added only on devices whose
            // first API level is at least R (30); unlike the keys above, it has no remove branch.
            if (BaseFeatureOptions.DEVICE_INITIAL_SDK_INT >= VERSION_CODES.R) {
                sFeatures.put("com.oplus.eng.devices.cali.status.check.support", null);
            }

            if (pm.hasSystemFeature("com.oplus.hardware.secure_element.ese2")) {
                sFeatures.put(HARDWARE_ESE2_FEATURE, null);
            }
        }
    }

    private static boolean isSmartPACalibrateSupport(Context context) {
        boolean support = false;
        // Queries the audio HAL through the wrapper; the reply may be null or empty, and the check
        // below treats that as unsupported.
        String smartPACalibrateSupport = AudioSystemWrapper.getParameters(context, PARA_SMART_PA_CALIBRATE_SUPPORT);
        // For "emsmartcalibratesupport=1", the prefix is 23 characters, so the substring starts at
        // index 24 and yields "1", which means supported. "emsmartcalibratesupport=" yields "" and
        // is false.
        if (!TextUtils.isEmpty(smartPACalibrateSupport)
                && smartPACalibrateSupport.startsWith(PARA_SMART_PA_CALIBRATE_SUPPORT)
                && smartPACalibrateSupport.contains("=")) {
            String value = smartPACalibrateSupport
                    .substring(PARA_SMART_PA_CALIBRATE_SUPPORT.length() + "=".length());
            support = SMART_PA_CALIBRATE_SUPPORT.equals(value);
        }
        return support;
    }

    private static boolean isFMRadioSupport(Context context) {
        // equals with a null reply returns false, so a missing parameter means unsupported.
        String fmRadioSupport = AudioSystemWrapper.getParameters(context, PARA_FM_RADIO_SUPPORT);
        return FM_RADIO_SUPPORT.equals(fmRadioSupport);
    }

    private static void loadFromSensorConfig() {
        // The single-SAR and dual-SAR keys are mutually exclusive: single when only the main SAR
        // sensor exists, dual when the down sensor exists as well.
        if (SensorFeatureOptions.isSarSensorSupport() && !SensorFeatureOptions.isSarDownSensorSupport()) {
            sFeatures.put("com.oplus.eng.sar.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.sar.sensor.support");
        }

        if (SensorFeatureOptions.isSarSensorSupport() && SensorFeatureOptions.isSarDownSensorSupport()) {
            sFeatures.put("com.oplus.eng.dual.sar.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.dual.sar.sensor.support");
        }

        // Virtual gyroscope and step counter sensors do not count; only physical ones add their
        // keys.
        if (SensorFeatureOptions.isGyroscopeSensorSupport() && !SensorFeatureOptions.isVirtualGyroscopeSensor()) {
            sFeatures.put("com.oplus.eng.gyroscope.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.gyroscope.sensor.support");
        }

        if (SensorFeatureOptions.isStepCounterSensorSupport() && !SensorFeatureOptions.isVirtualStepCounterSensor()) {
            sFeatures.put("com.oplus.eng.stepcounter.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.stepcounter.sensor.support");
        }

        if (SensorFeatureOptions.isRearFlickerSensorSupport()) {
            sFeatures.put("com.oplus.eng.rearflicker.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.rearflicker.sensor.support");
        }

        if (SensorFeatureOptions.isPocketFoldHallSensorSupport()) {
            sFeatures.put("com.oplus.eng.pocket.fold.hall.sensor.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.pocket.fold.hall.sensor.support");
        }
    }

    private static void loadFromTouchPanelHidl() {
        // Either the main or the sub touch panel supporting calibration enables the shared key.
        if (OplusTouchHelper.isTPCalibrationSupport() || OplusTouchHelper.isSubTPCalibrationSupport()) {
            sFeatures.put("com.oplus.eng.tp.calibration.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.tp.calibration.support");
        }

        if (OplusMiscHelper.isElectrochromicSupport()) {
            sFeatures.put("com.oplus.eng.electrochromic.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.electrochromic.support");
        }

        // The A small-board check wins over the OP variant; either one also sets the generic
        // smallboard detect key, and only the branch that matched adds its specific key.
        if (OplusMiscHelper.isASmallBoardDetectSupport()) {
            sFeatures.put("com.oplus.eng.a.smallboard.detect.support", null);
            sFeatures.put("com.oplus.eng.smallboard.detect.support", null);
        } else if (OplusMiscHelper.isASmallBoardOPDetectSupport()) {
            sFeatures.put("com.oplus.eng.a.smallboard.op.support", null);
            sFeatures.put("com.oplus.eng.smallboard.detect.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.a.smallboard.detect.support");
            sFeatures.remove("com.oplus.eng.smallboard.detect.support");
            sFeatures.remove("com.oplus.eng.a.smallboard.op.support");
        }

        if (OplusMiscHelper.isBreathLightSupport()) {
            sFeatures.put("com.oplus.eng.breath.light.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.breath.light.support");
        }
    }

    private static void loadFromMiscHidl() {
        // With three-hall support, the keypad test key is always added, plus exactly one of the
        // single-axis or the standard three-stage key.
        if (OplusMiscHelper.isThreeHallKeySupport()) {
            sFeatures.put("com.oplus.eng.three.stage.key.keypad_test.support", null);
            if (OplusMiscHelper.isSingleAxisHallKeySupport()) {
                sFeatures.put("com.oplus.eng.single.axis.three.stage.key.support", null);
            } else {
                sFeatures.put("com.oplus.eng.three.stage.key.support", null);
            }
        } else {
            sFeatures.remove("com.oplus.eng.three.stage.key.keypad_test.support");
            sFeatures.remove("com.oplus.eng.three.stage.key.support");
            // The two-argument remove deletes only when the stored value is null, which is the
            // value every put in this file uses.
            sFeatures.remove("com.oplus.eng.single.axis.three.stage.key.support", null);
        }

        // Unlike the block above, the single-axis probe alone is enough to enable the generic test
        // key.
        if (OplusMiscHelper.isThreeHallKeySupport() || OplusMiscHelper.isSingleAxisHallKeySupport()) {
            sFeatures.put("com.oplus.eng.three.stage.key.test.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.three.stage.key.test.support", null);
        }
    }

    private static void loadFromDevicesConfig() {
        // Each device-config probe maps one-to-one onto a key, so charger, battery and USB keys
        // reflect DevicesFeatureOptions exactly.
        if (DevicesFeatureOptions.isLinearVibratorSupport()) {
            sFeatures.put("com.oplus.eng.linear.vibrator.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.linear.vibrator.support");
        }
        if (DevicesFeatureOptions.isVBatDeviationSupport()) {
            sFeatures.put("com.oplus.eng.asic_vbat.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.asic_vbat.support");
        }
        if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
            sFeatures.put("com.oplus.eng.dual.battery.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.dual.battery.support");
        }
        if (DevicesFeatureOptions.isUsb3xSupport()) {
            sFeatures.put("com.oplus.eng.usb.3.0.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.usb.3.0.support");
        }

        if (DevicesFeatureOptions.isOTGSupport()) {
            sFeatures.put("com.oplus.eng.otg.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.otg.support");
        }

        if (DevicesFeatureOptions.isVOOCSupport()) {
            sFeatures.put("com.oplus.eng.vooc.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.vooc.charger.support");
        }

        if (DevicesFeatureOptions.isSVOOCSupport()) {
            sFeatures.put("com.oplus.eng.svooc.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.svooc.charger.support");
        }

        if (DevicesFeatureOptions.isPDSupport()) {
            sFeatures.put("com.oplus.eng.pd.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.pd.charger.support");
        }

        if (DevicesFeatureOptions.isQCSupport()) {
            sFeatures.put("com.oplus.eng.qc.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.qc.charger.support");
        }

        if (DevicesFeatureOptions.isPPSSupport()) {
            sFeatures.put("com.oplus.eng.pps.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.pps.charger.support");
        }

        if (DevicesFeatureOptions.isUFCSSupport()) {
            sFeatures.put("com.oplus.eng.ufcs.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.ufcs.charger.support");
        }

        if (DevicesFeatureOptions.isWirelessNormalSupport()) {
            sFeatures.put("com.oplus.eng.wireless.charger.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.wireless.charger.support");
        }

        if (DevicesFeatureOptions.isAirSVOOCSupport()) {
            sFeatures.put("com.oplus.eng.fast.wireless.charge.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.fast.wireless.charge.support");
        }

        if (DevicesFeatureOptions.isWirelessReverseSupport()) {
            sFeatures.put("com.oplus.eng.wireless.reverse.charge.support", null);
        } else {
            sFeatures.remove("com.oplus.eng.wireless.reverse.charge.support");
        }
    }
}
