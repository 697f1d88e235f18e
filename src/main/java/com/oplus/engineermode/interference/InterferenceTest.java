/*
 * Builds the interference test preference screen from its XML, then removes entries the device
 * cannot run: the optical aging test when optical fingerprint is not supported, and both camera
 * video tests when the camera configuration does not enable interference video.
 */
package com.oplus.engineermode.interference;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;

public class InterferenceTest extends EngineerFragmentCompat {
    private static final String TAG = "InterferenceTest";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.interference_test);
        // Removal has to come after addPreferencesFromResource, because the keys only exist once
        // the XML has been inflated.
        if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            Log.d(TAG, "remove the optical_aging_test");
            removeUnnecessaryPreference("optical_aging_test");
        }

        if (!CameraConfig.getConfigBooleanValue("com.oplus.engineercamera.configure.interference.video.support")) {
            Log.d(TAG, "remove the camera video test");
            removeUnnecessaryPreference("camera_rear_video_test");
            removeUnnecessaryPreference("camera_front_video_test");
        }
    }
}
