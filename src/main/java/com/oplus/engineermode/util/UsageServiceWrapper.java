package com.oplus.engineermode.util;

import android.os.OplusUsageManager;

import com.oplus.util.OplusLog;

/**
 * Util for UsageManager
 */
public class UsageServiceWrapper {
    private OplusUsageManager mOplusUsageManager = OplusUsageManager.getOplusUsageManager();
    private static volatile UsageServiceWrapper sInstance = null;
    private static final int SERVICE_WAIT_TIME = 5;
    private static final String TAG = "UsageServiceWrapper";

    public static UsageServiceWrapper getInstance() {
        if (sInstance == null) {
            synchronized (UsageServiceWrapper.class) {
                if (sInstance == null) {
                    sInstance = new UsageServiceWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param targetPath :the dir path that usageservice need to traversal
     * @param outputPath :the path that usageservice will output the information file
     * @param isFilterTmp :is true if need to filter the tmp file by usageservice
     * @return the result of traversal operation,true for successed, false for false
     */
    public boolean readEntireOplusDir(String targetPath, String outputPath, boolean isFilterTmp) {
        OplusLog.d(TAG, "readEntireOplusDir");
        if (mOplusUsageManager != null) {
            OplusLog.d(TAG, "readEntireOplusDir, service is not null");
            try {
                mOplusUsageManager.readEntireOplusDir(targetPath, outputPath, isFilterTmp);
                return true;
            } catch (Exception e) {
                OplusLog.e(TAG, "readEntireOplusDir error:" + e.getMessage());
            }
        } else {
            OplusLog.d(TAG, "readEntireOplusDir: OplusUsageService is null!");
        }
        return false;
    }

}
