/*
 * Builds the file paths used by the aging feature, all from static methods with no shared state.
 * Config files are looked up in several places. The default aging_set.json comes from the product
 * config directory if present, otherwise from an internal root that prefers an overlay directory
 * over the bundled default. Records live under aging/aging_record, split into current/<type>, with
 * a pending subdirectory, and history/<type>/<name>. Most getters only build paths. The ones that
 * take a type or name create the directory when it is missing.
 */
package com.oplus.engineermode.aging.utils;

import com.oplus.engineermode.camera.manager.configure.CameraConfig;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;

public class AgingSettingFileImpl {
    private static final String TAG = "AgingSettingFileImpl";
    private static final String AGING_RECORD_ROOT_FILE_PATH = "aging_record";
    private static final String CURRENT_AGING_RECORD_ROOT_FILE_PATH = "current";
    private static final String HISTORY_AGING_RECORD_ROOT_FILE_PATH = "history";
    private static final String PENDING_AGING_RECORD_ROOT_FILE_PATH = "pending";
    private static final String PATH_AGING_SET_SETTING_FILE = "aging_set.json";
    private static final String HISTORY_RECORD_LIST_FILE_NAME = "history_record.txt";
    public static final String PATH_AGING_SET_CONFIG = "aging_config";
    public static final String PATH_AGING_CONFIG_DEFAULT = "aging_config_default";
    public static final String PATH_AGING_SET_CONFIG_V1 = "aging_config_v1_coloros13";
    public static final String TYPE_AGING_ITEM = "aging_item";
    public static final String TYPE_AGING_SET = "aging_set";

    private static final String PATH_EXTERNAL_AGING_CONFIG_OVERLAY = "overlay/aging_config";
    private static final String PATH_EXPLORER_AGING_SET_SETTING_FILE = "explorer_aging_set.json";

    public static File getAgingBaseDirFile() {
        return EngineerEnvironment.getEngineerModeDebugDirFile("aging");
    }

    public static File getInternalDefaultAgingConfigDirFile() {
        return new File(getAgingBaseDirFile(), PATH_AGING_CONFIG_DEFAULT);
    }

    /**
     * Uses overlay/aging_config under the aging base dir when it exists as a directory; otherwise
     * it uses aging_config_default.
     */
    public static File getInternalAgingSetConfigRootFile() {
        File overlayConfigDirFile = new File(getAgingBaseDirFile(), PATH_EXTERNAL_AGING_CONFIG_OVERLAY);
        if (overlayConfigDirFile.isDirectory()) {
            Log.i(TAG, "load aging_config from external overlay config");
            return overlayConfigDirFile;
        }
        return getInternalDefaultAgingConfigDirFile();
    }

    public static File getExternalAgingSetConfigRootFile() {
        return new File(getAgingBaseDirFile(), PATH_AGING_SET_CONFIG);
    }

    public static File getExternalDefaultProductAgingSetSettingFile() {
        return new File(new File(EngineerEnvironment.getEngineerConfigRootDir(),
                PATH_AGING_SET_CONFIG_V1), PATH_AGING_SET_SETTING_FILE);
    }

    /**
     * Returns the product config directory that holds the aging_set.json file from the method
     * above.
     */
    public static File getExternalDefaultProductAgingSetSettingFileList() {
        return new File(EngineerEnvironment.getEngineerConfigRootDir(), PATH_AGING_SET_CONFIG_V1);
    }

    public static File getExternalDefaultProductAgingSetSettingItemFile(String itemType) {
        return new File(new File(EngineerEnvironment.getEngineerConfigRootDir(),
                PATH_AGING_SET_CONFIG_V1), itemType);
    }

    /**
     * Resolution order: the product file if it exists, then a file in the internal config root.
     * The product file's existence is checked on every call.
     */
    public static File getDefaultAgingSetSettingFile() {
        File defaultProductAgingSetSettingFile = getExternalDefaultProductAgingSetSettingFile();
        if (defaultProductAgingSetSettingFile.exists()) {
            return defaultProductAgingSetSettingFile;
        }
        // When this camera config flag is set, the internal root's explorer_aging_set.json is used
        // in place of aging_set.json.
        if (CameraConfig.getConfigBooleanValue(
                "com.oplus.engineercamera.configure.explorertest.agingtest.support")) {
            return new File(getInternalAgingSetConfigRootFile(), PATH_EXPLORER_AGING_SET_SETTING_FILE);
        } else {
            return new File(getInternalAgingSetConfigRootFile(), PATH_AGING_SET_SETTING_FILE);
        }
    }

    public static File getExternalAgingSetSettingFile() {
        return new File(getExternalAgingSetConfigRootFile(), PATH_AGING_SET_SETTING_FILE);
    }

    private static File getAgingRecordRootFile() {
        return new File(getAgingBaseDirFile(), AGING_RECORD_ROOT_FILE_PATH);
    }

    public static File getHistoryAgingRecordRootFile() {
        return new File(getAgingRecordRootFile(), HISTORY_AGING_RECORD_ROOT_FILE_PATH);
    }

    public static File getTargetHistoryAgingRecordRootFile(String type) {
        return new File(getHistoryAgingRecordRootFile(), type);
    }

    /**
     * Unlike the plain getters, this creates the directory when it is missing. A mkdirs failure is
     * only logged and the path is still returned, so callers must cope with a directory that does
     * not exist.
     */
    public static File getHistoryAgingRecordRootFile(String type, String name) {
        File temp = new File(getTargetHistoryAgingRecordRootFile(type), name);
        if (!temp.isDirectory() && !temp.mkdirs()) {
            Log.e(TAG, "getHistoryAgingRecordRootFile type=" + name + " mkdir failed");
        }
        return temp;
    }

    /**
     * The history list file sits directly in history, beside the per-type directories.
     */
    public static File getHistoryAgingRecordListFile() {
        return new File(getHistoryAgingRecordRootFile(), HISTORY_RECORD_LIST_FILE_NAME);
    }

    public static File getCurrentAgingRecordRootFile() {
        return new File(getAgingRecordRootFile(), CURRENT_AGING_RECORD_ROOT_FILE_PATH);
    }

    /**
     * This overload creates the per-type current directory; the no-argument overload above only
     * builds the path.
     */
    public static File getCurrentAgingRecordRootFile(String type) {
        File temp = new File(getCurrentAgingRecordRootFile(), type);
        if (!temp.isDirectory() && !temp.mkdirs()) {
            Log.e(TAG, "getCurrentAgingRecordRootFile type=" + type + " mkdir failed");
        }
        return temp;
    }

    /**
     * Pending records sit inside the type's current directory, at
     * aging/aging_record/current/<type>/pending. Building the path first creates the parent type
     * directory through the call above.
     */
    public static File getPendingAgingRecordRootFile(String type) {
        File temp = new File(getCurrentAgingRecordRootFile(type), PENDING_AGING_RECORD_ROOT_FILE_PATH);
        if (!temp.isDirectory() && !temp.mkdirs()) {
            Log.e(TAG, "getPendingAgingRecordRootFile type=" + type + " mkdir failed");
        }
        return temp;
    }
}
