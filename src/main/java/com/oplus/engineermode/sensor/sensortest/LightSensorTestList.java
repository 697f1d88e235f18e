/*
 * Builds the light sensor test menu from the light_sensortest_list XML resource and titles the
 * activity after a sensor position passed as a string extra. It then removes entries according to
 * the device feature options. On click, the stored position is copied into the chosen entry's
 * intent, so the launched screen works on the same sensor. Calibration entries launch only after
 * the verification dialog reports success.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.Constants.SensorPosition;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

public class LightSensorTestList extends EngineerFragmentCompat {

    private static final String TAG = "LightSensorTestList";

    /**
     * The same key is read from the incoming activity intent and written into outgoing intents,
     * passing the position down the chain.
     */
    private static final String SENSOR_POSITION = "SENSOR_POSITION";

    // preference keys in light_sensortest_list
    private static final String LEAK_CALIBRATION = "leak_calibration";
    private static final String APS_FAR_LIGHT_LEAK = "light_leak_test";
    private static final String PS_ON_LIGHT_LEAK = "screen_light_leak_test";
    private static final String OFFSET_CALIBRATION = "offset_calibration";
    private static final String BACK_OFFSET_CALIBRATION = "back_offset_calibration";
    private static final String BACK_LIGHT_SENSOR = "back_light_sensor_test";

    /**
     * Stays null when the extra is missing, empty or not a valid constant name; then no title is
     * set and no position is forwarded.
     */
    private SensorPosition mSensorPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.light_sensortest_list);
        String positionDescription = getActivity().getIntent().getStringExtra(SENSOR_POSITION);
        if (!TextUtils.isEmpty(positionDescription)) {
            try {
                // valueOf throws for an unknown name; the catch below only logs it, so the screen
                // still loads with the default title.
                mSensorPosition = SensorPosition.valueOf(positionDescription);
                Log.d(TAG, "mSensorPosition : " + mSensorPosition);
                switch (mSensorPosition) {
                    case RIGHT_TOP:
                        getActivity().setTitle(R.string.light_sensor_test_main_right_title);
                        break;
                    case LEFT_BOTTOM:
                        getActivity().setTitle(R.string.light_sensor_test_main_left_title);
                        break;
                    case SUB_PANEL_RIGHT_TOP:
                        getActivity().setTitle(R.string.light_sensor_test_sub_title);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        if (!SensorFeatureOptions.isWiseLightSensorSupport()) {
            removeUnnecessaryPreference(LEAK_CALIBRATION);
        }

        // Kept only for a micro-gap sensor without RGB support; for example, micro-gap true with
        // RGB true still removes the entry.
        if (!SensorFeatureOptions.isMicroGapLightSensor() || SensorFeatureOptions.isRGBSensorSupport()) {
            removeUnnecessaryPreference(APS_FAR_LIGHT_LEAK);
        }

        if (!SensorFeatureOptions.isWiseLightSensorSupport()) {
            removeUnnecessaryPreference(PS_ON_LIGHT_LEAK);
        }
        // RGB devices lose offset calibration, so only the other calibration entries can reach the
        // verify dialog.
        if (SensorFeatureOptions.isRGBSensorSupport()) {
            removeUnnecessaryPreference(OFFSET_CALIBRATION);
        }

        if (!SensorFeatureOptions.isBackLightSensorSuport()) {
            removeUnnecessaryPreference(BACK_OFFSET_CALIBRATION);
            removeUnnecessaryPreference(BACK_LIGHT_SENSOR);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Keyless preferences are left to the base class and get no position extra.
        if (preference.getKey() == null) {
            return super.onPreferenceTreeClick(preference);
        }

        // The extra is added before the switch so both the verified and the direct launch carry
        // it; putExtra overwrites the key on repeated clicks.
        Intent intent = preference.getIntent();
        if (mSensorPosition != null) {
            intent.putExtra(SENSOR_POSITION, mSensorPosition.name());
        }
        switch (preference.getKey()) {
            case OFFSET_CALIBRATION:
            case LEAK_CALIBRATION:
            case BACK_OFFSET_CALIBRATION:
                // calibration entries require verification before starting
                ShowVerifyDialog dialog = new ShowVerifyDialog(mContext);
                dialog.setVerifyKeyMode(0);
                dialog.setTitle(getString(R.string.device_calibration_warning));
                dialog.show(new ShowVerifyDialog.VerifyCallback() {
                            @Override
                            public void onPositiveClick(boolean verifyResult) {
                                // A failed verification only logs, and the activity is not
                                // started.
                                if (verifyResult) {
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
                break;
            default:
                startActivity(intent);
                break;
        }

        // Returning true marks the click as handled here.
        return true;
    }

}
