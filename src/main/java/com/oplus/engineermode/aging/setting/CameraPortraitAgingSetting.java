/*
 * Identifies the camera portrait aging item: one lazily created instance reports the item key
 * "camera_portrait_aging" and the fixed camera mode "portrait". It keeps no per-item JSON fields
 * of its own.
 */
package com.oplus.engineermode.aging.setting;

public class CameraPortraitAgingSetting extends AgingItemSetting {

    private static final String TAG = "CameraPortraitAgingSetting";
    private static final String TAG_CAMERA_PORTRAIT_AGING = "camera_portrait_aging";

    private static CameraPortraitAgingSetting sCameraPortraitAgingSetting = null;

    private static final String CAMERA_PORTRAIT_AGING_MODE = "portrait";

    private CameraPortraitAgingSetting() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns that same object.
     */
    public static synchronized CameraPortraitAgingSetting getInstance() {
        if (sCameraPortraitAgingSetting == null) {
            sCameraPortraitAgingSetting = new CameraPortraitAgingSetting();
        }
        return sCameraPortraitAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_CAMERA_PORTRAIT_AGING;
    }

    public String getCameraAgingMode() {
        return CAMERA_PORTRAIT_AGING_MODE;
    }
}
