/*
 * Lazily created singleton that supplies the camera item's settings key and the aging mode sent to
 * the camera activity.
 */
package com.oplus.engineermode.anti.anticase.camera;

import com.oplus.engineermode.anti.settings.AntiItemSetting;

public class CameraAntiItemSetting extends AntiItemSetting {
    private static final String TAG = "CameraAutoAgingSetting";
    private static final String TAG_KEY = "anti_item_camera";

    private static final String CAMERA_AUTO_AGING_MODE = "common";
    private static final String EXPLORER_CAMERA_AGING_MODE = "explorer_camera";

    private static CameraAntiItemSetting sCameraAutoAgingSetting = null;

    private CameraAntiItemSetting() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static CameraAntiItemSetting getInstance() {
        if (sCameraAutoAgingSetting == null) {
            sCameraAutoAgingSetting = new CameraAntiItemSetting();
        }

        return sCameraAutoAgingSetting;
    }

    @Override
    public String getAntiItemName() {
        return TAG_KEY;
    }

    /**
     * Returns the explorer camera mode string, which CameraAntiCase puts into the launch intent.
     */
    public String getCameraAgingMode() {
         return EXPLORER_CAMERA_AGING_MODE;
    }
}
