/*
 * Entry point for log capture and log cleanup. captureLogFor turns a log type name into a chain of
 * async stages that raise the exception, wait for the generated file, zip it with extra data and
 * optionally add more logs, each stage handing a LogResult to the next. The clear methods delete
 * capture files from the OLC log folder, per-type caches and the engineer log folder. The single
 * instance is reached through INSTANCE, since the constructor is private.
 */
package com.oplus.engineermode.log;

import android.os.FileUtils;
import android.os.olc.ExceptionInfo;

import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public class LogCaptureManager {

    private static final String TAG = "LogCaptureManager";
    private static final String DELIMITER = "_";
    private static final int NUM_OF_LOG_FILE_NAME_COMPONENTS = 3;
    private static final String UTC_ZERO_CLOCK = "19700101000000";

    public final static LogCaptureManager INSTANCE = new LogCaptureManager();

    public String getDefaultLogType() {
        return LogType.OTHER.name().toLowerCase();
    }

    /**
     * Matches each name case-insensitively against the LogType constants; returns false at the
     * first unknown name, and true for an empty array.
     */
    public boolean isAllSupportedLogTypes(String[] typeNames) {
        final LogType[] logTypes = LogType.values();
        for (String name : typeNames) {
            boolean has = false;
            for (LogType type : logTypes) {
                if (name.compareToIgnoreCase(type.name()) == 0) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                return false;
            }
        }
        return true;
    }

    public void startScreenRecord() {
        ScreenRecordUtils.startScreenRecord();
    }

    public void stopScreenRecord() {
        ScreenRecordUtils.stopScreenRecord();
    }

    /**
     * clear all log files cached for use in the next log capture operation.
     */
    public void clearLogCacheForNextCapture() {
        // Order: OLC files first, then each type's cache, then the engineer folder is trimmed to
        // its newest zip. One try covers all three, so an exception in an earlier step skips the
        // later ones and is only logged.
        try {
            clearLogCacheFromOlc();
            clearLogCacheForTypes();
            clearAllButNewestLogCache();
        } catch (Exception e) {
            Log.d(TAG, "clearLogCacheForNextCapture error: " + e.getMessage());
        }
    }

    /**
     * clear all log files cached for use in the next log capture operation and clear all log files
     * for this application, including previously generated log files.
     */
    public void clearAllLogCache() {
        try {
            clearLogCacheFromOlc();
            clearLogCacheForTypes();
            // Unlike clearLogCacheForNextCapture, this removes the whole engineer log folder, the
            // newest zip included.
            FileUtils.deleteContentsAndDir(LogConfig.ENGINEER_LOG_DIR);
        } catch (Exception e) {
            Log.d(TAG, "clearAllLogCache error: " + e.getMessage());
        }
    }

    public CompletableFuture<LogResult> captureLogFor(final String logType) {
        // An unknown or null name yields an already completed failed result, and no stage is
        // started.
        final LogType logT = logTypeOrNullFrom(logType);
        if (Objects.isNull(logT)) {
            return CompletableFuture.completedFuture(new LogResult(false, "Illegal log type"));
        }
        final ExceptionInfo exceptionInfo = logT.getExceptionInfo();
        // The OLC caller consumes the ExceptionInfo; the watcher turns its success into the path
        // of the generated file; the packer turns that into the name of the new zip; the last
        // stage may add more logs. A failure result skips the work of every later stage and
        // reaches the caller unchanged.
        return CompletableFuture.supplyAsync(() -> {
                    return exceptionInfo;
                })
                .thenApplyAsync(new LogCaptureOlcCaller())
                .thenApplyAsync(new LogCaptureWatcher(exceptionInfo))
                .thenApply(new LogCapturePacker(logType, exceptionInfo.getTime(), logT))
                .thenApply(new LogCaptureOther(logT));
    }

    private static void clearLogCacheFromOlc() {
        final File[] olcLogFiles = LogConfig.OLC_LOG_DIR.listFiles();
        if (!Objects.isNull(olcLogFiles) && olcLogFiles.length != 0) {
            for (File file : olcLogFiles) {
                final String name = file.getName();
                if (Objects.nonNull(name) && name.startsWith(LogConfig.EXCEPTION_ID_DESC)) {
                    file.delete();
                }
            }
        }
    }

    private static void clearAllButNewestLogCache() {
        final File[] logFiles = LogConfig.ENGINEER_LOG_DIR.listFiles();
        if (!Objects.isNull(logFiles) && logFiles.length != 0) {
            // Keeps only the file whose middle name part, the yyyyMMddHHmmss timestamp the packer
            // writes, is greatest; 14-digit timestamps sort as strings in time order. Names that
            // do not split into exactly three parts on underscores are deleted.
            String newestTimestamp = UTC_ZERO_CLOCK;
            File newestLogFile = null;
            for (File file : logFiles) {
                final String name = file.getName();
                if (!Objects.isNull(name)) {
                    final String[] splits = name.split(DELIMITER);
                    if (splits.length != NUM_OF_LOG_FILE_NAME_COMPONENTS) {
                        file.delete();
                        continue;
                    }
                    final String fileTimestamp = splits[1];
                    // When a newer timestamp appears, the previously kept file is deleted; a file
                    // with an equal or older timestamp is deleted at once, so among ties the first
                    // one listed survives.
                    if (fileTimestamp.compareTo(newestTimestamp) > 0) {
                        if (Objects.nonNull(newestLogFile)) {
                            newestLogFile.delete();
                        }
                        newestTimestamp = fileTimestamp;
                        newestLogFile = file;
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    private static void clearLogCacheForTypes() {
        final LogType[] logTypes = LogType.values();
        for (LogType logType : logTypes) {
            logType.getAction().clearLogCache();
        }
    }

    private static LogType logTypeOrNullFrom(final String logType) {
        try {
            // valueOf throws for an unknown name and toUpperCase throws for null; both are caught
            // and mapped to null.
            return LogType.valueOf(logType.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Result passed between stages: on success message carries a file path or zip name, on failure
     * an error text.
     */
    public static final class LogResult {
        public final boolean isSuccess;
        public final String message;

        public LogResult(final boolean isSuccess, final String message) {
            this.isSuccess = isSuccess;
            this.message = message;
        }

        @Override
        public String toString() {
            return "LogResult{"
                    + "isSuccess=" + isSuccess
                    + ", message='" + message + '\''
                    + '}';
        }
    }

    private LogCaptureManager() {
    }

}
