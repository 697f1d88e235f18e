/*
 * A preference screen for screen unit tests that trims entries according to build and hardware
 * flags, shows the current refresh-rate mode as a summary, and lets a checkbox switch between the
 * highest supported rate and auto. The refresh-rate entry is removed when neither 120 Hz nor 90 Hz
 * is supported, and onResume reads the mode only under the opposite condition. The
 * screen_unit_test_setting entry opens its fragment only after a verification dialog succeeds.
 */
package com.oplus.engineermode.screencomponent;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class ScreenUnitPreScreen extends EngineerFragmentCompat {
    private static final String TAG = "ScreenUnitPreScreen";

    private static final String SCREEN_FRAMERATE_SWITCH = "screen_framerate_switch";
    private static final String CB_REFRESH_RATE_SWITCH = "refresh_rate_switch_cb";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.screen_unit_screen);
        if (!ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED
                && !ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            removeUnnecessaryPreference(CB_REFRESH_RATE_SWITCH);
        }
        // The frame-rate switch stays only on factory builds.
        if (!EngineeringVersion.isFactoryVersion()) {
            removeUnnecessaryPreference(SCREEN_FRAMERATE_SWITCH);
        }
    }

    private void setPreferenceSummary(String keyString, String summaryString) {
        // An empty key or summary, or a key with no preference on the screen, leaves everything
        // unchanged.
        if (!TextUtils.isEmpty(keyString) && !TextUtils.isEmpty(summaryString)) {
            Preference p = findPreference(keyString);
            if (p != null) {
                p.setSummary(summaryString);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED
                || ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            // The mode is read again on every resume, so the summary follows changes made while
            // this screen was in the background.
            int infoMode = LcdRefreshRateManager.queryLCMFrequencySetting(mContext);
            Log.i(TAG, "refresh rate mode = " + infoMode);
            updateLcdRefreshRate(infoMode);
        }
    }

    private void updateLcdRefreshRate(int infoMode) {
        // Only the four known modes set a summary; any other value leaves the summary as it was.
        switch (infoMode) {
            case LcdRefreshRateManager.REFRESH_RATE_AUTO:
                setPreferenceSummary(CB_REFRESH_RATE_SWITCH, "auto");
                break;
            case LcdRefreshRateManager.REFRESH_RATE_90HZ:
                setPreferenceSummary(CB_REFRESH_RATE_SWITCH, "90");
                break;
            case LcdRefreshRateManager.REFRESH_RATE_60HZ:
                setPreferenceSummary(CB_REFRESH_RATE_SWITCH, "60");
                break;
            case LcdRefreshRateManager.REFRESH_RATE_120HZ:
                setPreferenceSummary(CB_REFRESH_RATE_SWITCH, "120");
                break;
            default:
                break;
        }
    }

    private void showInputDialog(final Preference preference) {
        final ShowVerifyDialog alertDialog = new ShowVerifyDialog(mContext);
        alertDialog.setVerifyKeyMode(0);
        alertDialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean result) {
                // A verified entry opens its fragment only when the preference names one; a failed
                // check only logs.
                if (result) {
                    if (!TextUtils.isEmpty(preference.getFragment())) {
                        onPreferenceStartFragment(ScreenUnitPreScreen.this, preference);
                    }
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        Log.i(TAG, "onPreferenceTreeClick : intent=" + preference.getIntent()
                + ", key=" + key);
        // Returning true here skips the base click handling, so the fragment opens only through
        // the verification dialog.
        if (key != null && "screen_unit_test_setting".equals(preference.getKey())) {
            showInputDialog(preference);
            return true;
        }
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference p = (CheckBoxPreference) preference;
            if (CB_REFRESH_RATE_SWITCH.equals(p.getKey())) {
                // CheckBoxPreference toggles itself before the tree click is dispatched, so
                // isChecked already holds the new state.
                boolean isCheck = p.isChecked();
                if (isCheck) {
                    // Checking picks 120 Hz when it is supported, otherwise 90 Hz; with neither
                    // flag set nothing changes.
                    if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
                        LcdRefreshRateManager.updateLCMFrequencySetting(mContext, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                        updateLcdRefreshRate(LcdRefreshRateManager.REFRESH_RATE_120HZ);
                    } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
                        LcdRefreshRateManager.updateLCMFrequencySetting(mContext, LcdRefreshRateManager.REFRESH_RATE_90HZ);
                        updateLcdRefreshRate(LcdRefreshRateManager.REFRESH_RATE_90HZ);
                    }
                } else {
                    // Unchecking returns to auto mode and writes auto as the summary at once
                    // rather than querying the mode again.
                    LcdRefreshRateManager.updateLCMFrequencySetting(mContext, LcdRefreshRateManager.REFRESH_RATE_AUTO);
                    updateLcdRefreshRate(LcdRefreshRateManager.REFRESH_RATE_AUTO);
                }
            }
        }
        // Refresh-rate clicks still pass through to the base handling.
        return super.onPreferenceTreeClick(preference);
    }
}
