/*
 * Builds the proximity test menu from an XML preference list and removes the entries that the
 * device's sensor feature options do not support. The three calibration entries are routed through
 * a verification dialog before their activity starts. Every other entry falls through to the
 * default preference handling.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class ProximitySensorTestList extends EngineerFragmentCompat {
    private static final String TAG = "ProximitySensorTestList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.proximity_sensortest_list);

        if (!SensorFeatureOptions.isTpProximitySensorSupport()) {
            removeUnnecessaryPreference("tp_proximity_test");
        }
        if (!SensorFeatureOptions.isUltrasoundProximitySensorSupport()) {
            removeUnnecessaryPreference("ultrasound_proximity_test");
        }
        // Either no proximity support or the system property set removes the normal test; the
        // non-short-circuit | evaluates both sides, so the property is read in every case.
        if (!SensorFeatureOptions.isProximitySensorSupport()
                | SystemProperties.getBoolean("persist.sys.oplus.disable_normal_proximity", false)) {
            removeUnnecessaryPreference("normal_proximity_test");
        }
        // Three outcomes: fake or infrared support removes the normal test. Otherwise the fake
        // calibration and fake test are removed unless native-with-fake is supported, in which
        // case the normal test is removed instead. The normal test therefore survives only with
        // proximity support, the property unset, and none of fake, infrared or native-with-fake.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()
                || SensorFeatureOptions.isInfraredProximitySensorSupport()) {
            removeUnnecessaryPreference("normal_proximity_test");
        } else if (!SensorFeatureOptions.isNativeProximitySupportWithFake()) {
            removeUnnecessaryPreference("fake_proxmity_calibration");
            removeUnnecessaryPreference("fake_proximity_test");
        } else {
            removeUnnecessaryPreference("normal_proximity_test");
        }
        if (!SensorFeatureOptions.isInfraredProximitySensorSupport()) {
            removeUnnecessaryPreference("fake_Infrared_proximity_test");
        }
        // The flash point, remnants and four aging entries depend solely on native-with-fake
        // support.
        if (!SensorFeatureOptions.isNativeProximitySupportWithFake()) {
            removeUnnecessaryPreference("fake_proximity_flash_point");
            removeUnnecessaryPreference("fake_proximity_remnants");
            removeUnnecessaryPreference("proximity_aging_mode_one");
            removeUnnecessaryPreference("proximity_aging_mode_two");
            removeUnnecessaryPreference("proximity_aging_mode_three");
            removeUnnecessaryPreference("proximity_aging_mode_four");
        }
        if (!SensorFeatureOptions.isStructureProximitySensorSupport()) {
            removeUnnecessaryPreference("structure_proxmity_test");
            removeUnnecessaryPreference("structure_proxmity_calibration");
        }
        // Distance calibration and the component test are kept only for micro-gap parts.
        if (!SensorFeatureOptions.isMicroGapProximity()) {
            removeUnnecessaryPreference("proxmity_distance_calibration");
            removeUnnecessaryPreference("proximity_component_test");
        }
        // The SAR test needs either SAR variant, while the full SAR test needs the down variant.
        if (!(SensorFeatureOptions.isSarSensorSupport()
                || SensorFeatureOptions.isSarDownSensorSupport())) {
            removeUnnecessaryPreference("sar_sensor_test");
        }
        if (!SensorFeatureOptions.isSarDownSensorSupport()) {
            removeUnnecessaryPreference("sar_full_sensor_test");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        // A null key skips the switch and goes straight to the default handling.
        if (preference.getKey() != null) {
            switch (preference.getKey()) {
                case "proxmity_distance_calibration":
                case "fake_proxmity_calibration":
                case "structure_proxmity_calibration": {
                    final ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(mContext);
                    showVerifyDialog.setVerifyKeyMode(0);
                    showVerifyDialog.setTitle(getString(R.string.device_calibration_warning));
                    showVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
                        @Override
                        public void onPositiveClick(boolean pwdValid) {
                            // The preference's own intent is launched, with FLAG_ACTIVITY_NEW_TASK
                            // added, only when the dialog reports a valid password; otherwise only
                            // a log line results.
                            if (pwdValid) {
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
                    // Returning true marks the click as handled, so the preference does not launch
                    // its intent by itself and the activity can start only through the dialog.
                    return true;
                }
                default:
                    break;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
}
