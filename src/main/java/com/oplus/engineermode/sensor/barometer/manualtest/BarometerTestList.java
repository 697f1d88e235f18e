/*
 * Builds the barometer manual-test menu from R.xml.barometer_list. A click on the calibration
 * entry first shows a verification dialog and starts the preference's intent only if verification
 * passes. A wrong entry is just logged. Any other key, or a null key, goes to the base class
 * handling.
 */
package com.oplus.engineermode.sensor.barometer.manualtest;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;

/**
 * Manual test : Test items of barometer.
 */
public class BarometerTestList extends EngineerFragmentCompat {
    private static final String TAG = "BarometerTestList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.barometer_list);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference without a key skips the switch and goes straight to super.
        if (preference.getKey() != null) {
            switch (preference.getKey()) {
                case "barometer_calibration_tile":
                    ShowVerifyDialog verifyDialog = new ShowVerifyDialog(mContext);
                    verifyDialog.setVerifyKeyMode(0);
                    verifyDialog.setTitle(getString(R.string.device_calibration_warning));
                    verifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
                        @Override
                        public void onPositiveClick(boolean isVerifyPass) {
                            if (isVerifyPass) {
                                // The intent comes from the preference definition;
                                // FLAG_ACTIVITY_NEW_TASK is added before it is started.
                                Intent intent = preference.getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Log.i(TAG, "wrong passwd");
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            //Do nothing.
                        }

                        @Override
                        public void onDismiss() {
                            //Do nothing.
                        }
                    });
                    // Returning true reports the click as handled, and super.onPreferenceTreeClick
                    // is not called for this key.
                    return true;

                default:
                    break;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

}
