/*
 * Drives charge log capture through a named system service and properties, then packs and clears
 * the diag_logs entries under OLC_LOG_DIR. startCatchLog and stopCatchLog start and stop the same
 * service, and stopCatchLog prepares the directory that packTypedLog and clearLogCache later read.
 */
package com.oplus.engineermode.log.type;

import android.util.Log;

import com.oplus.engineermode.log.LogCapturePacker;
import com.oplus.engineermode.log.LogConfig;
import com.oplus.engineermode.log.LogType;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.SystemServiceWrapper;

import java.io.File;
import java.util.Objects;
import java.util.zip.ZipOutputStream;

/**
 * 充电日志，将在异常日志之外的默认压缩包中添加充电日志
 */
public class ChargeAction implements LogType.LogAction {
    private static final String TAG = "ChargeAction";

    @Override
    public void startCatchLog() {
        Log.i(TAG, "charge startCatchLog");
        SystemServiceWrapper.start("oplus_diag_mdlog_start");
    }

    @Override
    public void stopCatchLog() {
        Log.i(TAG, "charge stopCatchLog");
        SystemServiceWrapper.stop("oplus_diag_mdlog_start");
        // The path property is set and the directory created before the started flag is set; a
        // mkdirs failure is only logged.
        SystemProperties.set(ChargeConfig.PROPERTY_OLC_LOG_PATH, LogConfig.OLC_LOG_DIR.getAbsolutePath());
        if (!LogConfig.OLC_LOG_DIR.exists()) {
            if (LogConfig.OLC_LOG_DIR.mkdirs()) {
                Log.i(TAG, "mkdirs success");
            } else {
                Log.e(TAG, "mkdirs fail");
            }
        }
        SystemProperties.set("sys.modemlog.started", "1");
    }

    @Override
    public void packTypedLog(ZipOutputStream out, byte[] buffer) {
        // The path property is switched to LOGKIT_PATH before packing, and entries are added under
        // the label "charge".
        SystemProperties.set("persist.sys.olc.log.path", ChargeConfig.LOGKIT_PATH);
        String srcDir = LogConfig.OLC_LOG_DIR.getAbsolutePath() + File.separator + ChargeConfig.DIAG_LOG;
        LogCapturePacker.appendDirsToZip(new String[]{srcDir}, out, "charge", buffer);
    }

    @Override
    public void clearLogCache() {
        File[] list = LogConfig.OLC_LOG_DIR.listFiles();
        // listFiles gives null when the directory is missing or unreadable, so both cases exit
        // early.
        if (Objects.isNull(list) || list.length == 0) {
            return;
        }

        for (File subFile : list) {
            String name = subFile.getName();
            if (Objects.nonNull(name) && name.startsWith(ChargeConfig.DIAG_LOG)) {
                // Files inside a matching directory go first, since File.delete fails on a
                // non-empty directory.
                if (subFile.isDirectory()) {
                    File[] files = subFile.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
                subFile.delete();
            }
        }
    }
}
