/*
 * Builds the network test settings screen from the network_test XML and then prunes it. Items are
 * dropped by board platform and feature flags, and any remaining item whose intent resolves to no
 * activity is removed. Two checkboxes are wired live: one mirrors a global setting, and the other
 * writes a persistent system property and then shows a non-cancelable dialog that counts down
 * three seconds before rebooting the device. loadTestPreference must run after
 * setPreferencesFromResource, since every lookup and removal works on the inflated screen.
 */
package com.oplus.engineermode.entrance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class NetworkTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "NetworkTestFragment";
    private static final String FEATURE_OPERATOR_VOLTE_SWITCH_ENGINEER_CUSTOMIZE =
            "com.oplus.engineermode_customize_volte_switch_for_engineering";
    private static final String OPLUS_SOFTWARE_SUPPORT_SIM_DETECT_CHECK =
            "oplus.software.radio.sim_detect_check_support";
    /**
     * Delay before the reboot; divided by PER_SECOND_MILLIS it gives the 3 seconds shown in the
     * dialog, and PER_SECOND_MILLIS is also the countdown tick interval.
     */
    private static final long REBOOT_DELAY_MILLIS = 3000L;
    private static final long PER_SECOND_MILLIS = 1000L;
    private PowerManager mPowerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.network_test, rootKey);

        loadTestPreference();
    }

    private void loadTestPreference() {
        // MTK boards drop the items listed here, while other platforms drop only the max TX power
        // tuning item, so each platform keeps only one of the two sets.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("asdiv_settings_test");
            removeUnnecessaryPreference("gsm_pwr_settings_test");
            removeUnnecessaryPreference("oplus_missing_rffe_activity");
            removeUnnecessaryPreference("rx_chain");
            removeUnnecessaryPreference("rf_factory_test");
        } else {
            removeUnnecessaryPreference("max_tx_power_tuning");
        }
        if (!OplusFeatureConfigManager.isRadioAirInterfaceDetectSupport()) {
            removeUnnecessaryPreference("air_interface_test");
        }
        if (!OplusFeatureConfigManager.isRadioESimSupport()) {
            removeUnnecessaryPreference("esim_card");
            removeUnnecessaryPreference("esim_switch");
        }

        if (!ProjectFeatureOptions.STANCURTEST_SUPPORTED) {
            removeUnnecessaryPreference("stancurtest");
        }

        if (!OplusFeatureConfigManager.hasFeature(OPLUS_SOFTWARE_SUPPORT_SIM_DETECT_CHECK)) {
            removeUnnecessaryPreference("double_sim_check");
        }

        CheckBoxPreference etwsTestBoradcasts =
                (CheckBoxPreference) findPreference("etws_test_broadcasts");
        // The lookup returns null when the XML has no such key; the item is then neither
        // configured nor removed.
        if (etwsTestBoradcasts != null) {
            if (ProjectFeatureOptions.DISPLAY_ETWS_SUPPORTED) {
                // The checkbox shows the global setting, read with a default of 0, so an unset
                // value appears unchecked.
                etwsTestBoradcasts.setChecked(Settings.Global.getInt(
                    mContext.getContentResolver(),
                    "show_etws_1103_switch", 0) == 1);
                etwsTestBoradcasts.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        boolean enabled = (Boolean) newValue;
                        Settings.Global.putInt(mContext.getContentResolver(),
                            "show_etws_1103_switch", enabled ? 1 : 0);
                        // Returning true lets the checkbox keep its new state, matching the value
                        // just written.
                        return true;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(etwsTestBoradcasts);
            }
        }

        // update volte preference status
        final CheckBoxPreference volte = (CheckBoxPreference) findPreference("ue_supporting_volte");
        if (volte != null) {
            // The VoLTE item stays only when the app feature flag is on; the flag defaults to
            // false, so without it the item is removed.
            if (AppFeatureProviderUtils.getBoolean(mContext.getContentResolver(),
                    FEATURE_OPERATOR_VOLTE_SWITCH_ENGINEER_CUSTOMIZE, false)) {
                mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // Inverted mapping: property value 0 means checked, and the default 1 applies when
                // the property is unset, so a fresh device shows the box unchecked.
                boolean isVolteEnabled = SystemProperties.getInt("persist.sys.maintaining.mode",
                        1) == 0 ? true : false;
                volte.setChecked(isVolteEnabled);
                volte.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean enabled = (Boolean) newValue;
                        // Checked writes "0" and unchecked writes "1"; every change is followed by
                        // a forced reboot through showRebootDialog.
                        SystemProperties.set(
                                "persist.sys.maintaining.mode", enabled ? "0" : "1");
                        showRebootDialog();
                        return true;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(volte);
            }
        }
        // Runs last so it only scans the items that survived the feature checks above.
        checkUnnecessaryPreference();
    }

    private void checkUnnecessaryPreference() {
        PreferenceScreen preferenceScreen = getPreferenceManager().getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        // Walks from the last index down because removing an item shifts later indices, and a
        // forward loop would skip the item after each removal. Only direct children of the screen
        // are checked.
        for (int index = preferenceScreen.getPreferenceCount() - 1; index >= 0; index--) {
            Preference preference = preferenceScreen.getPreference(index);
            Intent intent = preference.getIntent();
            // Items without an intent are kept; an item with an intent is removed when no activity
            // is available for it.
            if (intent != null && !ProjectFeatureOptions.isActivityAvailable(getActivity(), intent)) {
                // Need to remove preference which has no corresponding feature.
                preferenceScreen.removePreference(preference);
            }
        }
    }

    private void showRebootDialog() {
        final AlertDialog.Builder builder;
        // Looks up a platform dialog theme by reflection; when the lookup yields null, the builder
        // falls back to the default theme.
        Object style = ReflectionHelper.getDeclaredField(null,
                "com.oplus.internal.R$style",
                "Theme_Dialog_Alert");
        if (style != null) {
            builder = new AlertDialog.Builder(mContext, (Integer) style);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        // Not cancelable, so the user cannot dismiss the dialog before the timed reboot.
        builder.setCancelable(false);
        // The initial count is 3000 / 1000 = 3 seconds.
        String message = getString(R.string.aging_reboot_message,
                REBOOT_DELAY_MILLIS / PER_SECOND_MILLIS);
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Looked up after show(), since an AlertDialog builds its content view only when it is
        // shown.
        final TextView tvMessage = dialog.findViewById(android.R.id.message);
        if (tvMessage != null) {
            // The value 20 is used as sp for the text size and, converted from dip to pixels, as
            // the top and bottom margin; at density 2.0 that margin is 40 px.
            float scaledSize = 20;
            tvMessage.setTextSize(scaledSize);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scaledSize, getResources().getDisplayMetrics()), 0, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scaledSize, getResources().getDisplayMetrics()));
            tvMessage.setLayoutParams(params);
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.getPaint().setFakeBoldText(true);
            tvMessage.setText(message);
        }

        // Ticks about once a second for three seconds; onFinish reboots whether or not the dialog
        // is still showing.
        new CountDownTimer(REBOOT_DELAY_MILLIS, PER_SECOND_MILLIS) {
            @Override
            public void onFinish() {
                IPowerManagerImpl.reboot("engineermode ue_supporting_volte");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2995 ms remaining shows as 2.
                String text = getString(R.string.aging_reboot_message, millisUntilFinished / PER_SECOND_MILLIS);
                // The text is updated only while the dialog is visible.
                if (tvMessage != null && dialog.isShowing()) {
                    tvMessage.setText(text);
                }
            }
        }.start();
    }
}
