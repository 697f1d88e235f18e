/*
 * Identifies the explorer camera aging item: one lazily created instance reports the item key
 * "explorer_camera_aging" and the fixed camera mode "explorer_camera". It keeps no per-item JSON
 * fields of its own.
 */
package com.oplus.engineermode.aging.setting;

public class ExplorerCameraAgingSetting extends AgingItemSetting {

    private static final String TAG = "ExplorerCameraAgingSetting";
    private static final String TAG_EXPLORER_CAMERA_AGING = "explorer_camera_aging";

    private static ExplorerCameraAgingSetting sExplorerCameraAgingSetting = null;

    private static final String EXPLORER_CAMERA_AGING_MODE = "explorer_camera";

    private ExplorerCameraAgingSetting() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns that same object.
     */
    public static synchronized ExplorerCameraAgingSetting getInstance() {
        if (sExplorerCameraAgingSetting == null) {
            sExplorerCameraAgingSetting = new ExplorerCameraAgingSetting();
        }
        return sExplorerCameraAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_EXPLORER_CAMERA_AGING;
    }

    public String getCameraAgingMode() {
        return EXPLORER_CAMERA_AGING_MODE;
    }
}
