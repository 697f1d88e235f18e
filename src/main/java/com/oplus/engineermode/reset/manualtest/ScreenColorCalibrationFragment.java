/*
 * Presents a list of display reset actions and maps a tap on each entry, by its preference key, to
 * one ResetManager call using the fragment's mContext. These are the same calls, in the same
 * order, that ScreenColorCalibrationManager runs together for command 608, except closeADFR, so
 * the list lets each step be applied on its own.
 */
package com.oplus.engineermode.reset.manualtest;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.reset.base.ResetManager;
import com.oplus.engineermode.reset.mmi.ScreenColorCalibrationManager;

public class ScreenColorCalibrationFragment extends EngineerFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        super.onCreatePreferences(bundle, s);
        // Inflates the entries from the XML resource under the root key passed in, replacing any
        // preferences already set on the screen.
        setPreferencesFromResource(R.xml.screen_color_calibration_list, s);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Keys are matched against literals that must equal the keys in the list resource; a null
        // key or one with no match triggers no reset.
        if ("switch_to_default_vivid_mode".equals(preference.getKey())) {
            ResetManager.setVividMode(mContext);
        } else if ("close_iris_or_chaplin_calibration".equals(preference.getKey())) {
            ResetManager.setColorCalibrateState(mContext, false);
        } else if ("screen_temperature_to_default_setting".equals(preference.getKey())) {
            ResetManager.setColorTemperature(mContext, ScreenColorCalibrationManager.COLOR_TEMPERATURE_LEVEL_DEFAULT);
        } else if ("close_eye_protect_mode".equals(preference.getKey())) {
            ResetManager.setEyeProtectEnable(mContext, false);
        } else if ("close_environment_auto_adjust".equals(preference.getKey())) {
            ResetManager.resetDisplaySetting(mContext);
        } else if ("close_color_visual_enhance".equals(preference.getKey())) {
            ResetManager.closeColorVisualEnhance(mContext);
        } else if ("close_auto_back_light".equals(preference.getKey())) {
            ResetManager.setBrightnessModeToManual(mContext);
        } else if ("set_back_light_100nit".equals(preference.getKey())) {
            ResetManager.setTwentyPercentBrightness(mContext);
        } else if ("set_auto_light_close_30min".equals(preference.getKey())) {
            // SLEEP_TIME is 30 * 60 * 1000 = 1,800,000 milliseconds.
            ResetManager.setScreenSleepTime(mContext, ScreenColorCalibrationManager.SLEEP_TIME);
        } else if ("set_refresh_rate_max".equals(preference.getKey())) {
            ResetManager.setHighRefreshRage(mContext);
        }
        // The reset runs before the base handling, and the base result is returned whichever
        // branch ran.
        return super.onPreferenceTreeClick(preference);
    }
}
