/*
 * Preference screen that lists the electrochromic manual tests, loaded from an XML resource. On
 * devices where ElectrochromicManager reports a blue color, the color-voltage collection entry is
 * removed. Where that entry stays, opening it first requires passing a verification dialog, and
 * every other entry is left to the parent class.
 */
package com.oplus.engineermode.misc.electrochromic.manualtest;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.misc.R;
import com.oplus.engineermode.misc.sdk.utils.ElectrochromicManager;

public class ElectrochromicTestList extends EngineerFragmentCompat {

    private static final String TAG = "ElectrochromicTestList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.electrochromic_test_list);
        // Once the entry is removed here, the guarded branch in onPreferenceTreeClick cannot be
        // reached on such devices.
        if (ElectrochromicManager.isColorBlue()) {
            removeUnnecessaryPreference("misc_electrochromic_collect_color_voltage");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey() != null) {
            // This key is compared against the same literal used when removing the entry, so the
            // two must change together.
            if ("misc_electrochromic_collect_color_voltage".equals(preference.getKey())) {
                ShowVerifyDialog verifyDialog = new ShowVerifyDialog(mContext);
                verifyDialog.setVerifyKeyMode(0);
                verifyDialog.setTitle(getString(R.string.device_calibration_warning));
                verifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
                    @Override
                    public void onPositiveClick(boolean pass) {
                        if (pass) {
                            Intent intent = preference.getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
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
                // Returning true marks the click as handled even when verification later fails, so
                // super never sees this key.
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
