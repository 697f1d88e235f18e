/*
 * Identifies the camera background aging item: one lazily created instance reports the item key
 * "camera_bg_aging" and the fixed camera mode "background". It keeps no per-item JSON fields of
 * its own.
 */
package com.oplus.engineermode.aging.setting;

public class CameraBackgroundAgingSetting extends AgingItemSetting {

    private static final String TAG = "CameraBackgroundAgingSetting";
    private static final String TAG_CAMERA_BACKGROUND_AGING = "camera_bg_aging";

    private static CameraBackgroundAgingSetting sCameraBackgroundAgingSetting = null;

    private static final String BACKGROUND_MODE = "background";

    private CameraBackgroundAgingSetting() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns that same object.
     */
    public static synchronized CameraBackgroundAgingSetting getInstance() {
        if (sCameraBackgroundAgingSetting == null) {
            sCameraBackgroundAgingSetting = new CameraBackgroundAgingSetting();
        }
        return sCameraBackgroundAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_CAMERA_BACKGROUND_AGING;
    }

    public String getCameraAgingMode() {
        return BACKGROUND_MODE;
    }
}
