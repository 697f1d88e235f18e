/*
 * Wraps OplusCfgFilePolicy lookups of config files, file lists, config levels and the carrier id,
 * adding null checks and overloads without a slot argument. A null file name or prefix gives an
 * empty list or null, and a null list from the policy becomes an empty list, so both list methods
 * never return null. Each overload without a slot argument forwards DEFAULT_SLOT, -2, as the slot
 * id.
 */
package com.oplus.engineermode.core.sdk.utils;

import android.util.Log;

import com.oplus.cust.OplusCfgFilePolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathPolicyUtils {
    private static final String TAG = "PathPolicyUtils";

    public static final int DEFAULT_SLOT = -2;

    /**
     * These directory fragments are meant for callers to pass as pathPrefix; no method in this
     * class reads them.
     */
    public static final String ENGINEER_MODE_CONFIG_DIR = "/etc/engineermode/";
    public static final String ENGINEER_MODE_ANTI_CONFIG_DIR = "/etc/engineermode/anti_config/";
    public static final String ENGINEER_MODE_PATH_AGING_SET_CONFIG_V1_DIR = "/etc/engineermode/aging_config_v1_coloros13/";

    public static final String SUB_DIR_RES_ENGINEERMODE_DIR = "/res/engineermode/";
    public static final String SUB_DIR_VENDOR_ETC_WIFI_DIR = "/vendor/etc/wifi/";
    public static final String SUB_DIR_ETC_DEVICES_CONFIG = "/etc/devices_config/";
    public static final String SUB_DIR_ETC_CAMERA = "/etc/camera/";
    public static final String SUB_DIR_BIN = "/bin/";
    public static final String SUB_DIR_ETC = "/etc/";
    public static final String SUB_DIR_RES_AUDIO = "/res/audio/";
    public static final String SUB_DIR_MEDIA = "/media/";

    public static List<File> getCfgFileList(String fileName, String pathPrefix) {
        return getCfgFileList(fileName, pathPrefix, DEFAULT_SLOT);
    }

    public static File getCfgTopPriorityFile(String fileName, String pathPrefix) {
        return getCfgTopPriorityFile(fileName, pathPrefix, DEFAULT_SLOT);
    }

    public static List<String> getCfgLevelList(String pathPrefix) {
        return getCfgLevelList(pathPrefix, DEFAULT_SLOT);
    }

    public static String getCarrierId() {
        return getCarrierId(DEFAULT_SLOT);
    }

    public static List<File> getCfgFileList(String fileName, String pathPrefix, int slotId) {
        if (fileName == null || pathPrefix == null) {
            return new ArrayList<>();
        }

        // A null list from the policy is replaced with an empty one, so callers can iterate over
        // the result without a check.
        List<File> fileList = OplusCfgFilePolicy.getCfgFileList(fileName, pathPrefix, slotId);
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        return fileList;
    }

    /**
     * Returns null for null arguments and otherwise returns whatever the policy gives, which may
     * be null, so callers must check the result. The second log prints an empty path when nothing
     * was found.
     */
    public static File getCfgTopPriorityFile(String fileName, String pathPrefix, int slotId) {
        if (fileName == null || pathPrefix == null) {
            return null;
        }

        Log.d(TAG, "getCfgTopPriorityFile: pathPrefix = " + pathPrefix + ",fileName = " + fileName + ",slotId = " + slotId);
        File topPriorityFile =  OplusCfgFilePolicy.getCfgTopPriorityFile(fileName, pathPrefix, slotId);
        Log.d(TAG, "getCfgTopPriorityFile: topPriorityFilePath = " + (topPriorityFile != null ? topPriorityFile.getAbsolutePath() : ""));
        return topPriorityFile;
    }

    public static List<String> getCfgLevelList(String pathPrefix, int slotId) {
        if (pathPrefix == null) {
            return new ArrayList<>();
        }

        List<String> levelList = OplusCfgFilePolicy.getCfgLevelList(pathPrefix, slotId);
        if (levelList == null) {
            levelList = new ArrayList<>();
        }
        return levelList;
    }

    /**
     * The slot id goes straight to the policy without any checks, and its result is returned as
     * is.
     */
    public static String getCarrierId(int slotId) {
        return OplusCfgFilePolicy.getCarrierId(slotId);
    }
}
