/*
 * Builds the preference list for one RGB sensor position (front, back, main-wise left or main-wise
 * right), chosen by a boolean fragment argument. It then removes the tiles that the device's
 * feature options or sensor objects do not support. onCreate inflates one preference XML and
 * removes tiles by key. onViewCreated makes the list's LinearLayout parent wrap its content.
 * onPreferenceTreeClick puts each listed calibration tile behind a verification dialog and starts
 * the tile's own Intent only after the dialog reports a pass.
 */
package com.oplus.engineermode.sensor.rgb;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;

public class RGBSensorTestList extends EngineerFragmentCompat {
    /**
     * Set from the fragment arguments in onCreate. Only the first true flag, checked in front,
     * back, left, right order, selects a list.
     */
    private boolean mIsFront = false;
    private boolean mIsBack = false;
    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;

    private static final String TAG = "RGBSensorTestList";
    /**
     * Argument keys read in onCreate; an absent key counts as false.
     */
    private static final String FRONT = "FRONT_TEST";
    private static final String BACK = "BACK_TEST";
    private static final String MAIN_WISE_RGB_LEFT = "MAIN_WISE_RGB_LEFT";
    private static final String MAIN_WISE_RGB_RIGHT = "MAIN_WISE_RGB_RIGHT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. If no flag is true, no preference resource is
        // added.
        mIsFront = getArguments().getBoolean(FRONT, false);
        mIsBack = getArguments().getBoolean(BACK, false);
        mIsMainWiseLeft = getArguments().getBoolean(MAIN_WISE_RGB_LEFT, false);
        mIsMainWiseRight = getArguments().getBoolean(MAIN_WISE_RGB_RIGHT, false);
        if (mIsFront) {
            addPreferencesFromResource(R.xml.color_temperature_front_list);
            // Without wise support the older front calibration tile stays, and the wise leak and
            // clock tiles remain only if their own feature checks pass.
            if (!SensorFeatureOptions.isWiseRGBSensorSupport()) {
                removeUnnecessaryPreference("front_wise_color_sensor_calibration_tile");

                if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    removeUnnecessaryPreference("front_wise_color_sensor_leak_calibrate_tile");
                }
                if (!SensorFeatureOptions.isRGBSensorSupport()) {
                    removeUnnecessaryPreference("front_wise_color_sensor_clock_calibrate_tile");
                } else {
                    // Even with RGB support reported, the clock tile is dropped when the sensor
                    // object says it needs no clock calibration. A null sensor keeps the tile.
                    final RGBSensor sensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.RGBSensor, true);
                    if (null != sensor && !sensor.isNeedClockCaliRGBSensor()) {
                        removeUnnecessaryPreference("front_wise_color_sensor_clock_calibrate_tile");
                    }
                }
            } else {
                // With wise support the older front calibration tile is removed in favour of the
                // wise tiles. The clock tile's summary is replaced when the main-wise left sensor
                // is also supported.
                removeUnnecessaryPreference("front_color_sensor_calibration_tile");
                Preference clockCalibrateNew = findPreference("front_wise_color_sensor_clock_calibrate_tile");
                if (null != clockCalibrateNew && SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                    clockCalibrateNew.setSummary(R.string.hall_effect_detect_cali_summary);
                }

                final WiseRGBSensor mRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
                // A null WiseRGBSensor keeps the clock tile; it is removed only when
                // isNoClockCali() returns true.
                if (null != mRGBSensor && mRGBSensor.isNoClockCali()) {
                    removeUnnecessaryPreference("front_wise_color_sensor_clock_calibrate_tile");
                }
            }
        } else if (mIsBack) {
            addPreferencesFromResource(R.xml.color_temperature_back_list);
            // The spectrum test tile stays only with spectrum support. On QCOM SEE the spectrum
            // calibration tile is removed. Otherwise exactly one calibration tile remains: with
            // spectrum support, back_spectrum_sensor_calibration stays and
            // back_color_sensor_calibration goes.
            if (!SensorFeatureOptions.isSpectrumSensorSuport()) {
                removeUnnecessaryPreference("back_spectrum_sensor_test");
            }
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                removeUnnecessaryPreference("back_spectrum_sensor_calibration");
            } else {
                if (SensorFeatureOptions.isSpectrumSensorSuport()) {
                    removeUnnecessaryPreference("back_color_sensor_calibration");
                } else {
                    removeUnnecessaryPreference("back_spectrum_sensor_calibration");
                }
            }
        } else if (mIsMainWiseLeft) {
            addPreferencesFromResource(R.xml.color_temperature_main_wise_rgb_left_list);
            // An unsupported main-wise left sensor loses all three calibration tiles. The
            // right-side block below follows the same rules with its own keys.
            if (!SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                removeUnnecessaryPreference("main_wise_rgb_sensor_left_calibrate");
                removeUnnecessaryPreference("main_wise_color_sensor_clock_left_calibrate_tile");
                removeUnnecessaryPreference("main_wise_color_sensor_leak_left_calibrate_tile");
            } else {
                final MainWiseRGBSensorLeft mRGBSensor = (MainWiseRGBSensorLeft) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                if (null != mRGBSensor && mRGBSensor.isNoClockCali()) {
                    //不支持clock校正
                    removeUnnecessaryPreference("main_wise_color_sensor_clock_left_calibrate_tile");
                }
            }
        } else if (mIsMainWiseRight) {
            addPreferencesFromResource(R.xml.color_temperature_main_wise_rgb_right_list);
            if (!SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
                removeUnnecessaryPreference("main_wise_rgb_sensor_right_calibrate");
                removeUnnecessaryPreference("main_wise_color_sensor_clock_right_calibrate_tile");
                removeUnnecessaryPreference("main_wise_color_sensor_leak_right_calibrate_tile");
            } else {
                final MainWiseRGBSensorRight mRGBSensor = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                if (null != mRGBSensor && mRGBSensor.isNoClockCali()) {
                    //不支持clock校正
                    removeUnnecessaryPreference("main_wise_color_sensor_clock_right_calibrate_tile");
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Casting the parent's layout params to LinearLayout.LayoutParams requires that
        // LinearLayout to sit inside another LinearLayout; otherwise the cast throws
        // ClassCastException. WRAP_CONTENT on both sides with CENTER_VERTICAL gravity sizes the
        // block to its content and asks its parent to centre it vertically.
        ViewParent mParent = this.getListView().getParent();
        if (mParent instanceof LinearLayout) {
            LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) ((LinearLayout) mParent).getLayoutParams();
            lpm.gravity = Gravity.CENTER_VERTICAL;
            lpm.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lpm.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ((LinearLayout) mParent).setLayoutParams(lpm);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        // A preference without a key, and any key not listed below, goes to the superclass
        // handling.
        if (null != preference.getKey()) {
            switch (preference.getKey()) {
                // Each listed key is a calibration tile sharing one gated path, so adding a key
                // here puts that tile behind the same dialog. Keys removed in onCreate never
                // arrive here.
                case "front_wise_color_sensor_calibration_tile":
                case "front_wise_color_sensor_leak_calibrate_tile":
                case "front_wise_color_sensor_clock_calibrate_tile":

                case "front_color_sensor_calibration_tile":
                case "rear_flicker_sensor_calibration_tile":

                case "back_color_sensor_calibration":
                case "back_spectrum_sensor_calibration":

                case "main_wise_rgb_sensor_left_calibrate":
                case "main_wise_color_sensor_clock_left_calibrate_tile":
                case "main_wise_color_sensor_leak_left_calibrate_tile":

                case "main_wise_rgb_sensor_right_calibrate":
                case "main_wise_color_sensor_clock_right_calibrate_tile":
                case "main_wise_color_sensor_leak_right_calibrate_tile": {

                    // The dialog result arrives through the callback, so the method returns true
                    // at once. The tile's Intent is then started later from onPositiveClick, not
                    // by the superclass.
                    ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(mContext);
                    showVerifyDialog.setVerifyKeyMode(0);
                    showVerifyDialog.setTitle(getString(R.string.device_calibration_warning));
                    showVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onPositiveClick(boolean passed) {
                            // When passed is false, only a log line is written and no activity
                            // starts. On a pass, FLAG_ACTIVITY_NEW_TASK is added to the
                            // preference's own Intent object before it is started.
                            if (passed) {
                                Intent preferenceIntent = preference.getIntent();
                                preferenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(preferenceIntent);
                            } else {
                                Log.i(TAG, "wrong passwd");
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                    return true;
                }
            }
            return super.onPreferenceTreeClick(preference);
        }
        return super.onPreferenceTreeClick(preference);
    }
}
