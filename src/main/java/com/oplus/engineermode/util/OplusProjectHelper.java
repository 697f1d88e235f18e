/*
 * Static facade over the oplus_project HAL that picks an AIDL or HIDL backend once, at class load,
 * and forwards each call to it.
 */
package com.oplus.engineermode.util;

import com.oplus.engineermode.utils.Log;

public class OplusProjectHelper {
    private static final String TAG = "OplusProjectHelper";
    private static IOplusProjectHalHelper INSTANCE;
    /**
     * Sentinel for an RF type that has not been read or could not be obtained.
     */
    public static final int INVALID_OPLUS_PROJECT_VALUE = -1;

    static {
        // AIDL is chosen only if its service binds during this static init. Otherwise the HIDL
        // backend is kept for the rest of the process, even if the AIDL service appears later.
        IOplusProjectHalHelper aidlHelper = new OplusProjectHelperByAidl();
        if (aidlHelper.available()) {
            Log.d(TAG, "by aidl");
            INSTANCE = aidlHelper;
        } else {
            Log.d(TAG, "by hidl");
            INSTANCE = new OplusProjectHelperByHidl();
        }
    }

    interface IOplusProjectHalHelper {
        boolean available();
        int getRFType();
        byte[] readAgingData(int index);
        boolean saveAgingData(int index, byte[] buffer, int type);
        void setShutDownDetect(String status);
    }

    public static int getRFType() {
        return INSTANCE.getRFType();
    }
    public static byte[] readAgingData(int index) {
        return INSTANCE.readAgingData(index);
    }
    public static boolean saveAgingData(int index, byte[] buffer, int type) {
        return INSTANCE.saveAgingData(index, buffer, type);
    }
    public static void setShutDownDetect(String status) {
        INSTANCE.setShutDownDetect(status);
    }
}
