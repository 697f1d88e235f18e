/*
 * Formats log lines tagged with the build date and a millisecond timestamp, with d and d2 also
 * adding the caller's file and method from the current stack, and sends them to android.util.Log
 * under tag "EMLog". readImportantLog separately copies a log file from a fixed reserved-partition
 * path into a given directory: a background thread reads it through EngineerHidlHelper in
 * 4096-byte chunks. The volatile sReadingLog flag keeps one copy running at a time.
 */
package com.oplus.engineermode.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.impl.EngineerHidlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EMLog {
    private static final String TAG = "EMLog";
    private static final String BUILD_DATE;
    private static final String EM_IMPORTANT_LOG_ROOT_PATH =
            "/mnt/vendor/oplusreserve/media/engineermode/";
    private static final String ENGINEER_MODE_LOG_FILE_NAME =
            "engineermode_log";
    private static final String EM_IMPORTANT_LOG_FILE_PATH = EM_IMPORTANT_LOG_ROOT_PATH + ENGINEER_MODE_LOG_FILE_NAME;
    private static final int MAX_SINGLE_RECORD_LENGTH = 4096;

    private static volatile boolean sReadingLog = false;

    static {
        // Read once at class load; Build.DISPLAY is used when the property is unset.
        BUILD_DATE = android.os.SystemProperties.get("ro.build.date.YmdHM", Build.DISPLAY);
    }

    public static void i(String message) {
        if (null == message) {
            return;
        }
        String logInfo = String.format(Locale.US, "[%s][%s][%s]\n", BUILD_DATE,
                getCurrentTimeStamp(), message);
        saveImportantLog(logInfo);
    }

    public static void d(String message) {
        if (null == message) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Short stacks fall back to i, which logs without caller details.
        if (stackTraceElements.length < 3) {
            i(message);
            return;
        }
        // Frame 3 is taken as the frame that called d.
        String classFileName = stackTraceElements[3].getFileName();
        String classFunction = stackTraceElements[3].getMethodName();
        String logInfo = String.format(Locale.US, "[%s][%s][%s][%s][%s]\n", BUILD_DATE,
                getCurrentTimeStamp(), classFileName, classFunction, message);
        saveImportantLog(logInfo);
    }

    public static void d2(String message) {
        if (null == message) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length < 4) {
            d(message);
            return;
        }
        // d2 reads one frame deeper than d, so it reports the caller of the method that called d2.
        String classFileName = stackTraceElements[4].getFileName();
        String classFunction = stackTraceElements[4].getMethodName();
        String logInfo = String.format(Locale.US, "[%s][%s][%s][%s][%s]\n", BUILD_DATE,
                getCurrentTimeStamp(), classFileName, classFunction, message);
        saveImportantLog(logInfo);
    }

    private static void saveImportantLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }

        // Entries go only to logcat here; this path writes nothing to a file.
        Log.i("EMLog", log);
    }

    private static void write(String dpath, byte[] buffer) {
        FileOutputStream fos = null;
        try {
            // Opened in append mode, so each chunk lands after the previous one; readImportantLog
            // deletes the target first, so the copy starts from an empty file.
            fos = new FileOutputStream(dpath, true);
            fos.write(buffer);
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //ignore!
                }
            }
        }
    }

    private static String getCurrentTimeStamp() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe and logging may come from any thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
        return sdf.format(System.currentTimeMillis());
    }

    public static synchronized void readImportantLog(final String logSaveDir) {
        // A call made while a copy is still running returns at once without doing anything.
        if (!sReadingLog) {
            sReadingLog = true;
            // The target is logSaveDir plus "/engineermode_log".
            final String filePath = String.format(Locale.US, "%s/%s", logSaveDir, ENGINEER_MODE_LOG_FILE_NAME);
            File logFile = new File(filePath);
            logFile.delete();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A one-element array lets the callback change the loop condition, since
                    // lambdas can only capture effectively final locals.
                    final boolean[] more = {true};
                    for (int i = 0; more[0]; i++) {
                        // Chunk i is read at offset i * 4096, so i = 2 covers bytes 8192 to 12287;
                        // the loop goes on while the callback reports a positive value.
                        EngineerHidlHelper.readData(EM_IMPORTANT_LOG_FILE_PATH, i * MAX_SINGLE_RECORD_LENGTH,
                                MAX_SINGLE_RECORD_LENGTH, (value, out) -> {
                            // keep reading while the last chunk returned data
                            more[0] = value > 0;
                            // A null conversion result writes nothing, but reading continues if
                            // value was positive.
                            byte[] array = EngineerHidlHelper.transferByteArrayList(out);
                            if (array != null) {
                                write(filePath, array);
                            }
                        });
                    }
                    // Clearing the flag after the loop lets a later call start a new copy.
                    sReadingLog = false;
                }
            }).start();
        }
    }
}
