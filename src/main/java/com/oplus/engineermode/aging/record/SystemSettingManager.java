/*
 * Saves device settings into the current global aging record before aging, applies values needed
 * during aging, and writes the saved values back afterwards. initSystemSetting fills the record's
 * SystemSettingCache from the refresh rate, brightness, AOD, voice aging, the scan-disable setting
 * and NFC state. It also suppresses the Play services location dialog. setAgingSetting sets the
 * scan flag to 1 and turns NFC off. restoreSystemSetting writes each captured value back and
 * clears the Play services restrictions. The cache in the record is the shared state: capture runs
 * only while its first seven fields are all -1, and restore only when at least one of them holds a
 * value.
 */
package com.oplus.engineermode.aging.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.UserManager;

import com.oplus.engineermode.aging.utils.VoiceAgingUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.nfc.base.INfcAdapterImpl;
import com.oplus.engineermode.util.AodModeHelper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * manage system setting
 */
public class SystemSettingManager {
    private final static String TAG = "SystemSettingManager";
    /**
     * Secure setting whose prior value is cached as the discovery-dialog field, forced to 1 during
     * aging and written back afterwards.
     */
    private final static String KEY_SETTING_OAF_SCAN_DISABLED =
            "oaf_scan_disabled";

    /**
     * init all system setting before aging
     *
     * @param context, context
     */
    public static void initSystemSetting(Context context) {
        SystemSettingCache systemSetting =
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                        .getGlobalCacheSystemSetting();
        // Captures only when the record's cache is still empty, so a second call after a snapshot
        // exists leaves the first snapshot untouched.
        if (systemSetting.isValid()) {
            systemSetting.setDisplayRefreshRateSetting(
                    LcdRefreshRateManager.queryLCMFrequencySetting(context));

            LightsManager lightsManager = new LightsManager(context);
            systemSetting.setScreenBrightness(
                    lightsManager.getLcdBackLightBrightness(context));

            systemSetting.setScreenBrightnessMode(
                    LightsManager.getLcdBrightnessMode(context));

            // Stored as 0 regardless of the device's current value, so restore always writes 0 for
            // AOD test mode. This also makes the cache non-empty even when every query below
            // returns -1.
            systemSetting.setAodTestModeSwitch(0);

            systemSetting.setAodEnable(
                    AodModeHelper.getInstance().queryAodEnableSetting(
                            context.getContentResolver()));

            systemSetting.setAodSwitchEnable(
                    AodModeHelper.getInstance().queryAodSwitchEnableSetting(
                            context.getContentResolver()));

            systemSetting.setVoiceAgingEnable(
                    VoiceAgingUtils.isVoiceAgingModeEnable() ? 1 : 0);

            // The -1 default means an absent setting leaves the field at -1, and restore then
            // leaves the setting alone.
            int discoveryDialogValue = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    KEY_SETTING_OAF_SCAN_DISABLED, -1);
            if (discoveryDialogValue != -1) {
                systemSetting.setDiscoveryDialogEnable(discoveryDialogValue);
            }

            if (ProjectFeatureOptions.NFC_SUPPORTED) {
                // Any exception while reading the adapter is only logged, and the NFC field stays
                // -1, so restore will not touch NFC.
                try {
                    NfcAdapter nfcAdapter = NfcAdapter.getNfcAdapter(context);
                    systemSetting.setNfcSwitch(nfcAdapter.isEnabled() ? 1 : 0);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }

            // Runs before the snapshot is handed back to the record, alongside the capture.
            dismissGmsLocationDialog(context);

            // Writes the filled cache back to the current record so restoreSystemSetting can read
            // it later.
            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                    .updateGlobalCacheSystemSetting(systemSetting);
        }
    }

    /**
     * apply the system settings needed during aging
     *
     * @param context, context
     */
    public static void setAgingSetting(Context context) {
        // Does not consult the cache. Calling this before initSystemSetting means the original
        // scan flag and NFC state were never captured and cannot be restored.
        android.provider.Settings.Secure.putInt(context.getContentResolver(),
                KEY_SETTING_OAF_SCAN_DISABLED, 1);
        if (ProjectFeatureOptions.NFC_SUPPORTED) {
            INfcAdapterImpl.disable();
        }
    }

    /**
     * restore all system setting after aging done
     *
     * @param context, context
     */
    public static void restoreSystemSetting(Context context) {
        SystemSettingCache systemSetting =
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                        .getGlobalCacheSystemSetting();
        // Restores only when the first seven fields are not all -1. Each setting below is then
        // written only if its own value is not -1.
        if (!systemSetting.isValid()) {
            int displayRefreshRateSetting = systemSetting.getDisplayRefreshRateSetting();
            if (SystemSettingCache.isValid(displayRefreshRateSetting)) {
                // The refresh rate is written back first, then the brightness mode before the
                // brightness level.
                LcdRefreshRateManager.updateLCMFrequencySetting(context, displayRefreshRateSetting);
            }

            int screenBrightnessMode = systemSetting.getScreenBrightnessMode();
            if (SystemSettingCache.isValid(screenBrightnessMode)) {
                LightsManager.setLcdBrightnessMode(context, screenBrightnessMode);
            }

            int screenBrightness = systemSetting.getScreenBrightness();
            if (SystemSettingCache.isValid(screenBrightness)) {
                LightsManager lightsManager = new LightsManager(context);
                lightsManager.setLcdBackLightBrightness(context, screenBrightness);
            }

            int aodTestModeSwitch = systemSetting.getAodTestModeSwitch();
            if (SystemSettingCache.isValid(aodTestModeSwitch)) {
                AodModeHelper.getInstance().updateAodTestModeSetting(
                        context.getContentResolver(), aodTestModeSwitch);
            }

            int aodEnable = systemSetting.getAodEnable();
            if (SystemSettingCache.isValid(aodEnable)) {
                AodModeHelper.getInstance().updateAodEnableSetting(
                        context.getContentResolver(), aodEnable);
            }

            int aodSwitchEnable = systemSetting.getAodSwitchEnable();
            if (SystemSettingCache.isValid(aodSwitchEnable)) {
                AodModeHelper.getInstance().updateAodSwitchEnableSetting(
                        context.getContentResolver(), aodSwitchEnable);
            }

            int voiceAgingEnable = systemSetting.getVoiceAgingEnable();
            if (SystemSettingCache.isValid(voiceAgingEnable)) {
                // Toggles voice aging only when the saved value differs from the live state. A
                // saved 1 with the mode already on, or any value other than 0 or 1, does nothing.
                if (voiceAgingEnable == 1 && !VoiceAgingUtils.isVoiceAgingModeEnable()) {
                    VoiceAgingUtils.enableVoiceAgingMode();
                } else if (voiceAgingEnable == 0 && VoiceAgingUtils.isVoiceAgingModeEnable()) {
                    VoiceAgingUtils.disableVoiceAgingMode();
                }
            }

            int discoveryDialogEnable = systemSetting.getDiscoveryDialogEnable();
            if (SystemSettingCache.isValid(discoveryDialogEnable)) {
                android.provider.Settings.Secure.putInt(context.getContentResolver(),
                        KEY_SETTING_OAF_SCAN_DISABLED, discoveryDialogEnable);
            }

            int nfcSwitch = systemSetting.getNfcSwitch();
            // NFC is restored only on projects with NFC support and only when its state was
            // captured. enable or disable is called only when the live state differs from the
            // saved 1 or 0.
            if (ProjectFeatureOptions.NFC_SUPPORTED && SystemSettingCache.isValid(nfcSwitch)) {
                try {
                    NfcAdapter nfcAdapter = NfcAdapter.getNfcAdapter(context);
                    if (nfcSwitch == 1 && !nfcAdapter.isEnabled()) {
                        INfcAdapterImpl.enable();
                    } else if (nfcSwitch == 0 && nfcAdapter.isEnabled()) {
                        INfcAdapterImpl.disable();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            // Passes null for the whole Play services restriction bundle. This clears every
            // restriction for that package in this user, not only the location-dialog flag set
            // during capture.
            resetGmsLocationDialog(context);
        }
    }

    /**
     * @param context,       context
     * @param componentName, component to be checked
     * @return if the component is enable: yes, return true; no, return false
     */
    private static boolean isComponentEnable(Context context, String componentName) {
        Log.i(TAG, "isComponentEnable componentName = " + componentName);
        boolean enable = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ComponentName component = ComponentName.unflattenFromString(componentName);
                if (component != null) {
                    if (pm.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        enable = true;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "exception caught " + e.getMessage());
            }
        }
        return enable;
    }

    /**
     * Enable the component if it's not currently enabled.
     *
     * @param context,       context
     * @param componentName, component to be enabled
     */
    private static void enableComponent(Context context, String componentName) {
        Log.i(TAG, "enableComponent componentName = " + componentName);
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ComponentName component = ComponentName.unflattenFromString(componentName);
                if (component != null) {
                    // Writes the state only when it is not already ENABLED. DONT_KILL_APP keeps
                    // the owning app's process running across the change.
                    if (pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        pm.setComponentEnabledSetting(component,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "exception caught " + e.getMessage());
            }
        }
    }

    /**
     * Disable the component if it's not currently disabled.
     *
     * @param context,       context
     * @param componentName, component to be disabled
     */
    public static void disableComponent(Context context, String componentName) {
        Log.i(TAG, "disableComponent componentName = " + componentName);
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ComponentName component = ComponentName.unflattenFromString(componentName);
                if (component != null) {
                    // Writes the state only when it is not already DISABLED. A string that does
                    // not parse into a component name is skipped, and exceptions are only logged.
                    if (pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        pm.setComponentEnabledSetting(component,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "exception caught " + e.getMessage());
            }
        }
    }

    /**
     * Copies the existing restrictions, or starts from an empty bundle, and sets
     * suppressLocationDialog to true. It writes the bundle back only when the flag was not already
     * true, keeping any other entries in it.
     */
    private static void dismissGmsLocationDialog(Context context) {
        Log.i(TAG, "dismissGmsLocationDialog");
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            Bundle appRestrictions = um.getApplicationRestrictions("com.google.android.gms");
            if (appRestrictions == null) {
                appRestrictions = new Bundle();
            }
            boolean hasDismissed = appRestrictions.getBoolean("suppressLocationDialog", false);
            if (!hasDismissed) {
                Log.i(TAG, "dismiss Gms location dialog");
                appRestrictions.putBoolean("suppressLocationDialog", true);
                um.setApplicationRestrictions("com.google.android.gms", appRestrictions,
                        context.getUser());
            }
        }
    }

    private static void resetGmsLocationDialog(Context context) {
        Log.i(TAG, "resetGmsLocationDialog");
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            Log.i(TAG, "reset Gms location dialog");
            // A null bundle removes all application restrictions for the package in the current
            // user.
            um.setApplicationRestrictions("com.google.android.gms", null, context.getUser());
        }
    }
}
