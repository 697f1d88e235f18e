package com.oplus.engineermode.aging.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.List;

/**
 * Switches the device log and the crash dump for an aging run, and chooses which Qualcomm
 * subsystems dump the whole system when they crash.
 */
public class LogAndDumpUtils {
    private static final String TAG = "LogAndDumpUtils";

    private static final String LOG_SWITCH_PROP = "persist.sys.oplus.eng.log";
    private static final String LOG_TYPE_PROP = "persist.sys.oplus.eng.log.type";
    private static final String DUMP_SWITCH_PROP = "persist.sys.oplus.eng.dump";

    private static final String SUB_SYSTEM_DUMP_SWITCH_ROOT_PATH = "/sys/bus/msm_subsys/devices";
    /**
     * restart_level of a subsystem: SYSTEM crashes the whole system (a full dump), RELATED
     * restarts only the subsystem.
     */
    private static final String RESTART_LEVEL_SYSTEM = "SYSTEM";
    private static final String RESTART_LEVEL_RELATED = "RELATED";

    /**
     * @param logType the log kind of R.array.aging_log_option_list, e.g. "power"
     */
    public static void enableLog(Context context, String logType) {
        Log.i(TAG, "enableLog logType=" + logType);
        SystemProperties.setAsSystemServer(LOG_TYPE_PROP, logType);
        SystemProperties.setAsSystemServer(LOG_SWITCH_PROP, Boolean.toString(true));
    }

    public static void disableLog(Context context) {
        Log.i(TAG, "disableLog");
        SystemProperties.setAsSystemServer(LOG_SWITCH_PROP, Boolean.toString(false));
    }

    public static void enableDump() {
        Log.i(TAG, "enableDump");
        SystemProperties.setAsSystemServer(DUMP_SWITCH_PROP, Boolean.toString(true));
    }

    public static void disableDump() {
        Log.i(TAG, "disableDump");
        SystemProperties.setAsSystemServer(DUMP_SWITCH_PROP, Boolean.toString(false));
    }

    /**
     * Each subsystem named in the list dumps the system on a crash; every other one only restarts.
     * A null list changes nothing.
     */
    public static void initQcomSubSystemDumpSwitch(List<String> dumpSubSystems) {
        if (dumpSubSystems == null) {
            return;
        }
        File[] subFiles = new File(SUB_SYSTEM_DUMP_SWITCH_ROOT_PATH).listFiles();
        if (subFiles == null) {
            Log.i(TAG, "no subsystem found");
            return;
        }
        for (File file : subFiles) {
            String name = FileOperationHelper.readStringFromFile(TAG,
                    new File(file, "name").getAbsolutePath());
            if (file.isDirectory() && !TextUtils.isEmpty(name)) {
                String level = dumpSubSystems.contains(name.trim())
                        ? RESTART_LEVEL_SYSTEM : RESTART_LEVEL_RELATED;
                FileOperationHelper.writeStringToFile(TAG,
                        new File(file, "restart_level").getAbsolutePath(), level);
            }
        }
    }
}
