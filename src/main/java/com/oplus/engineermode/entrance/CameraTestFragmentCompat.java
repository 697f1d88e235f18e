/*
 * Builds the camera test menu from an XML resource, then removes each entry whose project config
 * key contains ".support" and reads false, so preference keys double as config keys. On every
 * resume it reads the product-line test flag bytes. Each surviving image-option entry then gets
 * its state from the byte at that test's reserved slot. Flash calibration is the one exception:
 * when a second rear flash is configured, its state combines the rear flash slot with the wide
 * flash slot.
 */
package com.oplus.engineermode.entrance;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.entrance.widget.ImageOptionPreference;
import com.oplus.engineermode.util.ExternFunction;

import java.util.Map;

public class CameraTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "CameraTestFragment";

    /**
     * An entry removed as unsupported makes findPreference return null, which fails the instanceof
     * check, so it is skipped without error; entries of other types are also left unchanged.
     */
    private void setPreferenceState(String key, byte state) {
        Preference preference = findPreference(key);
        if (preference instanceof ImageOptionPreference) {
            ((ImageOptionPreference) preference).setState(state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are read again on each resume rather than cached, so the states follow
        // whatever the bytes hold now.
        byte[] buff = ExternFunction.getProductLineTestFlag();

        setPreferenceState("com.oplus.engineercamera.configure.dual.calibrate.support", buff[ReserveTestResult.DUAL_CAMERA_CALIBRATION.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.dual.verificate.support", buff[ReserveTestResult.DUAL_CAMERA_VERIFICATION.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.tof.calibrate.support", buff[ReserveTestResult.TOF_TRI_CALIBRATION.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.tof.verificate.support", buff[ReserveTestResult.TOF_TRI_VERIFICATION.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.flash.light.front.support", buff[ReserveTestResult.CAMERA_FRONT_FLASH_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.laser.focus.support", buff[ReserveTestResult.CAMERA_LASER_FOCUS_TEST.getIndex()]);
        // Unlike the entries around it, this state is derived rather than read straight from one
        // slot.
        setPreferenceState("com.oplus.engineercamera.configure.flash.light.calibrate.support", getFlashCalibrationState(buff));
        setPreferenceState("com.oplus.engineercamera.configure.rear.single.flash.light.support", buff[ReserveTestResult.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.pdaf.calibrate.support", buff[ReserveTestResult.CAMERA_PDAF_CALIBRATE_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.ois.noise.support", buff[ReserveTestResult.CAMERA_OIS_NOISE_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.ae.sync.support", buff[ReserveTestResult.CAMERA_AE_SYNC.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.microscope.test.support", buff[ReserveTestResult.MICROSCOPE_RESOLUTION_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.microscope.particle.detect.support", buff[ReserveTestResult.MICROSCOPE_PARTICLE_DETECT.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.microscope.whiteboard.support", buff[ReserveTestResult.MICROSCOPE_WHITEBOARD_TEST.getIndex()]);
        setPreferenceState("com.oplus.engineercamera.configure.explorercamera.producttest.support", buff[ReserveTestResult.EXPLORER_CAMERA_PRODUCT_TEST.getIndex()]);
    }

    // With a second rear flash, the rear flash state only counts once the wide flash calibration has passed
    private byte getFlashCalibrationState(byte[] buff) {
        if (null == buff) {
            Log.e(TAG, "getFlashCalibrationState, buff is null, so return");
            // A null buffer yields 2, the same value returned when the wide flash check fails.
            return 2;
        }
        byte rearFlashState = buff[ReserveTestResult.CAMERA_REAR_FLASH_CALIBRATE_TEST.getIndex()];
        // Example: with the second rear flash config true and the wide slot at 0, the result is 2
        // even if the rear slot holds 1; with the config false, the rear slot byte is returned as
        // is.
        if (CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support")
                && 1 != buff[ReserveTestResult.CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST.getIndex()]) {
            return 2;
        }
        return rearFlashState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflation must come first, since pruning looks entries up in the inflated tree.
        setPreferencesFromResource(R.xml.camera_api2_test, rootKey);
        loadTestPreference();
    }

    private void loadTestPreference() {
        Map<String, String> map = CameraConfig.getConfigDataBase().getProjectMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // This is a substring match, so any key containing ".support" counts; for such a key,
            // a false boolean value removes the entry with the same key.
            if (key.contains(".support")) {
                if (!CameraConfig.getConfigBooleanValue(key)) {
                    removeUnnecessaryPreference(key);
                }
            }
        }
    }


}
