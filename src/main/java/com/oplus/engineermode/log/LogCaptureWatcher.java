/*
 * Second capture stage: after a successful OLC call it polls the OLC log folder once a second, for
 * up to a minute, for a file generated after the request time. hasLogGenerated stores the matching
 * file's absolute path in mLogFileName, which apply returns as the success message; if none
 * appears the result is a timeout failure.
 */
package com.oplus.engineermode.log;

import android.os.SystemClock;
import android.os.olc.ExceptionInfo;

import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Objects;
import java.util.function.Function;

public class LogCaptureWatcher implements Function<LogCaptureManager.LogResult,
        LogCaptureManager.LogResult> {

    private static final String TAG = "LogCaptureWatcher";
    private static final String DELIMITER = "@";
    private static final int NUM_OF_FILE_NAME_COMPONENTS = 4;
    private static final long INTERVAL_FOR_ONE_SECOND = 1000;
    private static final long TIMEOUT_FOR_LOG_CAPTURE = 60 * 1000;
    private final ExceptionInfo mExceptionInfo;
    private String mLogFileName;

    public LogCaptureWatcher(final ExceptionInfo exceptionInfo) {
        this.mExceptionInfo = exceptionInfo;
    }

    @Override
    public LogCaptureManager.LogResult apply(final LogCaptureManager.LogResult logResult) {
        if (!logResult.isSuccess) {
            return logResult;
        }
        Log.d(TAG, "apply");
        long sleepTime = 0L;
        // Checks after 0, 1, …, 59 seconds of sleep, 60 checks in all, then one more sleep before
        // the timeout is reported.
        while (sleepTime < TIMEOUT_FOR_LOG_CAPTURE) {
            if (hasLogGenerated(mExceptionInfo)) {
                return new LogCaptureManager.LogResult(true, mLogFileName);
            }
            SystemClock.sleep(INTERVAL_FOR_ONE_SECOND);
            sleepTime += INTERVAL_FOR_ONE_SECOND;
        }
        Log.d(TAG, "log generation timeout");
        return new LogCaptureManager.LogResult(false, "log generation timeout");
    }

    private boolean hasLogGenerated(final ExceptionInfo exceptionInfo) {
        final File[] logFiles = LogConfig.OLC_LOG_DIR.listFiles();
        if (!Objects.isNull(logFiles)) {
            for (File logFile : logFiles) {
                // The first matching file in listing order wins.
                if (isFileNameMatched(logFile, exceptionInfo)) {
                    mLogFileName = logFile.getAbsolutePath();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFileNameMatched(final File logFile, final ExceptionInfo exceptionInfo) {
        if (!logFile.isFile()) {
            return false;
        }
        final String name = logFile.getName();
        // A match needs exactly four @-separated parts, the first equal to the exception id text.
        final String[] splits = name.split(DELIMITER);
        if (splits.length != NUM_OF_FILE_NAME_COMPONENTS) {
            return false;
        }
        if (LogConfig.EXCEPTION_ID_DESC.compareTo(splits[0]) != 0) {
            return false;
        }
        final String timestamp = splits[1];
        // Only the trailing digits of the second part, as many as the request time has, are
        // compared. Example: request time 5000 has 4 digits; part ab5001 gives 5001 > 5000, a
        // match; ab4999 and ab5000 do not match; 123 is too short.
        final int numOfTimeComponents =
                String.valueOf(exceptionInfo.getTime()).length();
        if (timestamp.length() < numOfTimeComponents) {
            return false;
        }
        final String lg = timestamp.substring(timestamp.length() - numOfTimeComponents);
        Log.d(TAG, lg + ": " + exceptionInfo.getTime());
        boolean matched = false;
        try {
            final long firstTime = Long.parseLong(lg);
            matched = firstTime > exceptionInfo.getTime();
        } catch (Exception e) {
            // unparsable timestamp: not matched
        }
        return matched;
    }

}
