/*
 * Preference screen for the touch-panel tests. onCreate loads the XML entries, writes the firmware
 * version into the autotest summaries and removes entries the device cannot use: second touch IC,
 * calibration support and display remapping. onPreferenceTreeClick puts the calibration entries
 * behind a verification dialog and opens the LCD colour test on the secondary display for the
 * sub-LCD entry. Every other click goes to the default handling.
 */
package com.oplus.engineermode.touchscreen.manualtest;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.base.DeviceManager;
import com.oplus.engineermode.display.lcd.diagnostic.LCDColorTest;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;

public class TouchScreen extends EngineerFragmentCompat {
    private static final String TAG = "TouchScreen";
    /**
     * Key of the sub-LCD test entry; onCreate removes it unless the display is remapped.
     */
    private static final String SUBLCD = "sub_lcd_autotest";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.touchscreen);
        // Each summary is this bin-version label followed by the device info for the touch IC at
        // that index (0 main, 1 sub).
        String tpBinFileStr = getResources().getString(R.string.tp_bin_version);
        String tpVersionInfo = TpCommonUtils.getTPDeviceInfo(0);

        // The main summary is left out only when SERIES_LCD_TYPE is on and getSecrecyState(0x4)
        // returns true.
        if (!ReserveFeatureOptions.SERIES_LCD_TYPE || !SecrecyServiceHelper.getSecrecyState(0x4)) {
            setItemSummary("tp_autotest", tpBinFileStr + tpVersionInfo);
        }

        // Index 1 is the second touch IC; without it, onCreate removes all three sub entries
        // below.
        if (OplusMiscHelper.isTPICSupport(1)) {
            String subtpVersionInfo = TpCommonUtils.getTPDeviceInfo(1);
            setItemSummary("sub_tp_autotest", tpBinFileStr + subtpVersionInfo);
            // With a remapped display the pocket entry replaces sub_tp_autotest. Its summary is
            // DeviceManager.getVersionFromDeviceInfo applied to the info, not the raw string.
            if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                removeUnnecessaryPreference("sub_tp_autotest");
                setItemSummary("pocket_sub_tp_autotest",
                        tpBinFileStr + DeviceManager.getVersionFromDeviceInfo(subtpVersionInfo));
            } else {
                removeUnnecessaryPreference("pocket_sub_tp_autotest");
            }
        } else {
            removeUnnecessaryPreference("pocket_sub_tp_autotest");
            removeUnnecessaryPreference("sub_tp_autotest");
            removeUnnecessaryPreference("sub_tp_calibration");
        }

        if (!OplusTouchHelper.isTPCalibrationSupport(0)) {
            removeUnnecessaryPreference("tp_calibration");
        }

        if (!OplusTouchHelper.isTPCalibrationSupport(1)) {
            removeUnnecessaryPreference("sub_tp_calibration");
        }

        if (!EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            removeUnnecessaryPreference(SUBLCD);
        }
    }

    /**
     * Missing keys are skipped, since earlier steps may already have removed the entry.
     */
    private void setItemSummary(String key, String summary) {
        final Preference preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(summary);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Returning true marks the click as handled, so the preference's own intent is not
        // launched by default. It starts only from onPositiveClick when verifyResult is true.
        if ("tp_calibration".equals(preference.getKey()) || "sub_tp_calibration".equals(preference.getKey())) {
            ShowVerifyDialog showDialog = new ShowVerifyDialog(mContext);
            showDialog.setVerifyKeyMode(0);
            showDialog.setTitle(getString(R.string.device_calibration_warning));
            ShowVerifyDialog.VerifyCallback mOnClickListener = new ShowVerifyDialog.VerifyCallback() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick(boolean verifyResult) {
                    if (verifyResult) {
                        Intent intent = preference.getIntent();
                        // NEW_TASK is added because the activity is started from the dialog
                        // callback.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Log.i(TAG, "wrong passwd");
                    }
                }
            };
            showDialog.show(mOnClickListener);
            return true;
        } else if (SUBLCD.equals(preference.getKey())) {
            // The sub display is switched on first, then its id is read, and the colour test is
            // launched on that display through ActivityOptions.
            EngineerDisplayManager.switchDisplayState(getContext(), DisplayState.SUB_DISPLAY_ON);
            int displayId = EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(getContext()).getDisplayId();
            ActivityOptions options = ActivityOptions.makeBasic().setLaunchDisplayId(displayId);
            Intent intent = new Intent(getContext(), LCDColorTest.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent, options.toBundle());
            return true;
        }
        // Every other entry uses the framework's default click handling.
        return super.onPreferenceTreeClick(preference);
    }
}
