/*
 * Singleton AgingItemSetting for the camera auto aging item, with the fixed name
 * "camera_auto_aging". Its mode getter returns the constant "common" and reads no JSON setting.
 */
package com.oplus.engineermode.aging.setting;

public class CameraAutoAgingSetting extends AgingItemSetting {
    private static final String TAG = "CameraAutoAgingSetting";
    /**
     * Tag:camera_auto_aging.
     */
    private static final String TAG_CAMERA_AUTO_AGING = "camera_auto_aging";
    /**
     * Default Camera_Auto_Aging_Mode .
     */
    private static final String CAMERA_AUTO_AGING_MODE = "common";
    /**
     * static sCameraAutoAgingSetting.
     */
    private static CameraAutoAgingSetting sCameraAutoAgingSetting;

    private CameraAutoAgingSetting() {
        // do nothing
    }
    /**
     * Lazily creates the one shared instance, synchronized against concurrent first calls.
     */
    public static synchronized CameraAutoAgingSetting getInstance() {
        if (sCameraAutoAgingSetting == null) {
            sCameraAutoAgingSetting = new CameraAutoAgingSetting();
        }
        return sCameraAutoAgingSetting;
    }
    @Override
    public String getAgingItemName() {
        return TAG_CAMERA_AUTO_AGING;
    }

    /**
     *
     * @return : CAMERA_AUTO_AGING_MODE
     */
    public String getCameraAgingMode() {
        // Always the constant "common", whatever the stored configuration holds.
        return CAMERA_AUTO_AGING_MODE;
    }
}
