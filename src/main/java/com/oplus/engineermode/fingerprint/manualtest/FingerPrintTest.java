/*
 * Builds the fingerprint manual-test preference screen and removes entries the device cannot use.
 * onCreate inflates the full list, then prunes it using optical and ultrasonic support, a secrecy
 * state and a QR code flag. onPreferenceTreeClick intercepts the two calibration keys and launches
 * the preference's own intent only after the verification dialog reports a correct entry. Every
 * other key goes to the superclass.
 */
package com.oplus.engineermode.fingerprint.manualtest;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class FingerPrintTest extends EngineerFragmentCompat {

    private static final String TAG = "FingerPrintTest";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.finger_print_layout);

        // The aging entry is kept only when optical or ultrasonic sensing is supported; with
        // neither, both optical calibration and aging are removed.
        if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            removeUnnecessaryPreference("finger_print_optical_calibration");
            if (!OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
                removeUnnecessaryPreference("finger_print_optical_aging");
            }
        }

        if (!OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
            removeUnnecessaryPreference("finger_print_ultrasonic_calibration");
        }

        // Aging is also hidden whenever secrecy is supported and getSecrecyState(2) returns true,
        // whatever the sensor type; this can repeat a removal already made above.
        if (SecrecyServiceHelper.isSecrecySupported() && SecrecyServiceHelper.getSecrecyState(2)) {
            removeUnnecessaryPreference("finger_print_optical_aging");
        }

        if (!ProjectFeatureOptions.FINGERPRINT_QRCODE_SUPPORTED) {
            removeUnnecessaryPreference("finger_qrcode");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference without a key skips the switch and gets default handling.
        if ((preference.getKey() != null)) {
            switch (preference.getKey()) {
                case "finger_print_optical_calibration":
                case "finger_print_ultrasonic_calibration":
                    // Both calibration keys share one path: the dialog gates the launch, while the
                    // return below marks the click handled at once, before the user answers.
                    ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(mContext);
                    showVerifyDialog.setVerifyKeyMode(0);
                    showVerifyDialog.setTitle(getString(R.string.device_calibration_warning));
                    showVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
                        @Override
                        public void onDismiss() {
                            // Nothing to do
                        }

                        @Override
                        public void onPositiveClick(boolean isCorrect) {
                            if (isCorrect) {
                                // Starts whatever intent the preference carries, from inside the
                                // dialog callback rather than directly from the click.
                                Intent intent = preference.getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Log.i(TAG, "wrong passwd");
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nothing to do
                        }
                    });
                    return true;
                default:
                    return super.onPreferenceTreeClick(preference);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
