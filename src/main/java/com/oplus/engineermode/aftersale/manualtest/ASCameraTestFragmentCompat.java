/*
 * Trims the after-sale camera test menu so that it only offers tests the device's camera
 * configuration supports. onCreatePreferences inflates the menu from R.xml.as_camera_test and then
 * runs loadTestPreference, which reads flags through CameraConfig and passes the keys of
 * unsupported entries to removeUnnecessaryPreference. The inflation has to happen first, because
 * removal works on preferences that already exist. One entry, oplus_camera_test, is also hidden
 * while a secure lock screen is locked.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

import java.util.Map;

/**
 * Device fragment preference set.
 */

public class ASCameraTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "CameraTestFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.as_camera_test, rootKey);
        loadTestPreference();
    }

    private void loadTestPreference() {
        // Each project config key that contains ".support" and reads false is passed on unchanged
        // as a preference key. This only affects menu entries whose key equals the full config
        // key. For example, a false "com.oplus.engineercamera.configure.dual.calibrate.support"
        // removes a preference with that exact key, if there is one. Keys without ".support" are
        // never looked at.
        Map<String, String> databaseMap = CameraConfig.getConfigDataBase().getProjectMap();
        for (Map.Entry<String, String> entry : databaseMap.entrySet()) {
            String key = entry.getKey();
            if (key.contains(".support")) {
                if (!CameraConfig.getConfigBooleanValue(key)) {
                    removeUnnecessaryPreference(key);
                }
            }
        }

        // These checks cover menu entries whose keys differ from their config keys, so the loop
        // above cannot match them. For example, a false second-front flag removes
        // "secondfrontcameratest".
        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.second.front.camera.support")) {
            removeUnnecessaryPreference("secondfrontcameratest");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.second.back.camera.support")) {
            removeUnnecessaryPreference("second_back_camera_test");
            // The second back camera flag controls two entries. oplus_camera_test can also be
            // removed by the keyguard check below, so either condition is enough to hide it.
            removeUnnecessaryPreference("oplus_camera_test");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.third.rear.camera.support")) {
            removeUnnecessaryPreference("third_back_camera_test");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.fourth.rear.camera.support")) {
            removeUnnecessaryPreference("fourth_back_camera_test");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.dual.calibrate.support")) {
            removeUnnecessaryPreference("calibration_takepicture");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.dual.verificate.support")) {
            removeUnnecessaryPreference("verifacation_takepicture");
        }

        // oplus_camera_test is dropped only when the lock screen is both secure and currently
        // locked. An insecure or unlocked keyguard keeps it, and so does a null KeyguardManager.
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            if (mKeyguardManager.isKeyguardSecure() && mKeyguardManager.isKeyguardLocked()) {
                removeUnnecessaryPreference("oplus_camera_test");
            }
        }
    }
}
