/*
 * Builds the file and directory paths used for configuration and test records under the
 * engineer-mode debug "anti" directory. Configuration files come from three roots. The internal
 * root is the overlay directory when it exists and the default directory otherwise. The external
 * root is the anti_config folder under the anti directory, and the product root is the anti_config
 * folder under the engineer config root. Record paths nest current, history and pending folders
 * under anti_record. The getters that take a type create their directory on demand and only log
 * when mkdirs fails. One static field holds the current record file, which callers set and read.
 */
package com.oplus.engineermode.anti.utils;

import android.os.Environment;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;

public class AntiSettingFileImpl {
    public static final String PATH_ANTI_SET_CONFIG = "anti_config";
    public static final String PATH_ANTI_CONFIG_DEFAULT = "anti_config_default";
    private static final String PATH_EXTERNAL_ANTI_CONFIG_OVERLAY = "overlay/anti_config";
    public static final String TYPE_ANTI_SET = "anti_set";
    public static final String TYPE_ANTI_ITEM = "anti_item";
    private static final String PATH_ANTI_SET_SETTING_FILE = "anti_items_setting.json";
    private static final String TAG = "AntiSettingFileImpl";
    private static final String ANTI_RECORD_ROOT_FILE_PATH = "anti_record";
    private static final String ANTI_RECORD_SD_FILE_PATH = "AntiInterference";
    private static final String CURRENT_ANTI_RECORD_ROOT_FILE_PATH = "current";
    private static final String HISTORY_ANTI_RECORD_ROOT_FILE_PATH = "history";
    private static final String PENDING_ANTI_RECORD_ROOT_FILE_PATH = "pending";

    private static final String HISTORY_RECORD_LIST_FILE_NAME = "history_record.txt";
    /**
     * Null until setCurrentAntiRecordFile is called. It is static and unsynchronized, so every
     * caller in the process sees the last value set.
     */
    private static File mCurrentAntiFile;
    public static File getAntiBaseDirFile() {
        return EngineerEnvironment.getEngineerModeDebugDirFile("anti");
    }

    public static File getInternalDefaultAntiConfigDirFile() {
        return new File(getAntiBaseDirFile(), PATH_ANTI_CONFIG_DEFAULT);
    }

    /**
     * The overlay check runs on every call, so an overlay directory that appears later takes
     * effect on the next lookup. Without it, lookups fall back to anti/anti_config_default.
     */
    public static File getInternalAntiSetConfigRootFile() {
        File antiSetConfig = null;
        File externalOvelayConfig = new File(getAntiBaseDirFile(), PATH_EXTERNAL_ANTI_CONFIG_OVERLAY);
        if (externalOvelayConfig.isDirectory()) {
            Log.i(TAG, "load anti_config from external overlay config");
            antiSetConfig = externalOvelayConfig;
        } else {
            antiSetConfig = AntiSettingFileImpl.getInternalDefaultAntiConfigDirFile();
        }

        return antiSetConfig;
    }

    public static File getExternalAntiSetConfigRootFile() {
        return new File(getAntiBaseDirFile(), PATH_ANTI_SET_CONFIG);
    }

    /**
     * This goes through getInternalAntiSetConfigRootFile, so the "default" setting file is read
     * from the overlay whenever the overlay directory exists.
     */
    public static File getDefaultAntiSetSettingFile() {
        return new File(getInternalAntiSetConfigRootFile(), PATH_ANTI_SET_SETTING_FILE);
    }

    public static File getExternalAntiSetSettingFile() {
        return new File(getExternalAntiSetConfigRootFile(), PATH_ANTI_SET_SETTING_FILE);
    }

    /**
     * The path is rooted at the engineer config directory rather than the anti base directory: for
     * example <configRoot>/anti_config/anti_items_setting.json.
     */
    public static File getDefaultProductSetSettingFile() {
        return new File(new File(EngineerEnvironment.getEngineerConfigRootDir(), PATH_ANTI_SET_CONFIG),
                PATH_ANTI_SET_SETTING_FILE);
    }

    /* get anti record root file*/
    public static File getAntiRecordRootFile() {
        return new File(AntiSettingFileImpl.getAntiBaseDirFile(), ANTI_RECORD_ROOT_FILE_PATH);
    }

    public static File getCurrentAntiRecordRootFile() {
        return new File(AntiSettingFileImpl.getAntiRecordRootFile(), CURRENT_ANTI_RECORD_ROOT_FILE_PATH);
    }

    /* get anti sd record root file*/
    public static File getAntiRecordSDFile() {
        File antiSDFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ANTI_RECORD_SD_FILE_PATH);
        // mkdirs runs on every call and its result is ignored, so the returned directory may not
        // exist.
        antiSDFile.mkdirs();
        return antiSDFile;
    }

    public static void setCurrentAntiRecordFile(File currentFlRcordRootFile) {
        mCurrentAntiFile = currentFlRcordRootFile;
    }

    public static File getCurrentAntiRecordFile() {
        return mCurrentAntiFile;
    }

    public static File getCurrentAntiRecordRootFile(String anti_set_type) {
        File antiFile = new File(getCurrentAntiRecordRootFile(), anti_set_type);
        // isDirectory is checked first, so mkdirs runs only when the folder is missing. A failure
        // is only logged, and the File is still returned.
        if (!antiFile.isDirectory() && !antiFile.mkdirs()) {
            Log.e(TAG, "getCurrentAntiRecordRootFile type : " + anti_set_type + " mkdir failed");
        }

        return antiFile;
    }

    /**
     * The type becomes the file name, for example "anti_set" gives anti_set.json under the overlay
     * root or the default root.
     */
    public static File getDefaultAntiAntennaSettingFile(String type) {
        return new File(getInternalAntiSetConfigRootFile(), type + ".json");
    }

    public static File getExternalAntiAntennaSettingFile(String type) {
        return new File(getExternalAntiSetConfigRootFile(), type + ".json");
    }

    public static File getDefaultProductAntiAntennaSettingFile(String type) {
        return new File(new File(EngineerEnvironment.getEngineerConfigRootDir(), PATH_ANTI_SET_CONFIG),
                type + ".json");
    }

    public static File getHistoryAntiRecordRootFile() {
        return new File(AntiSettingFileImpl.getAntiRecordRootFile(), HISTORY_ANTI_RECORD_ROOT_FILE_PATH);
    }

    public static File getTargetHistoryAntiRecordRootFile(String targetName) {
        // Unlike the two-argument overload below, this creates no directory.
        return new File(getHistoryAntiRecordRootFile(), targetName);
    }

    public static File getHistoryAntiRecordRootFile(String targetName, String anti_set_type) {
        File antiFile = new File(getTargetHistoryAntiRecordRootFile(targetName), anti_set_type);
        if (!antiFile.isDirectory() && !antiFile.mkdirs()) {
            Log.e(TAG, "getHistoryAgingRecordRootFile type=" + anti_set_type + " mkdir failed");
        }

        return antiFile;
    }

    public static File getPendingAntiRecordRootFile(String type) {
        // Gives anti_record/current/<type>/pending. getCurrentAntiRecordRootFile(type) creates the
        // type folder before the pending folder is made.
        File pendingAntiRecordRootFile = new File(getCurrentAntiRecordRootFile(type), PENDING_ANTI_RECORD_ROOT_FILE_PATH);
        if (!pendingAntiRecordRootFile.isDirectory() && !pendingAntiRecordRootFile.mkdirs()) {
            Log.e(TAG, "getPendingAgingRecordRootFile type=" + type + " mkdir failed");
        }

        return pendingAntiRecordRootFile;
    }

    public static File getHistoryAntiRecordListFile() {
        // The list file sits beside the per-target folders in the history directory and is not
        // created here.
        return new File(AntiSettingFileImpl.getHistoryAntiRecordRootFile(), HISTORY_RECORD_LIST_FILE_NAME);
    }
}
