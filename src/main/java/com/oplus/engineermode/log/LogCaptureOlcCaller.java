/*
 * First capture stage: it limits captures to one per minute using a timestamp kept in shared
 * preferences, then hands the ExceptionInfo to OlcManager.raiseException. A negative return code
 * is reported as failure, any other as success.
 */
package com.oplus.engineermode.log;

import android.content.SharedPreferences;
import android.os.olc.ExceptionInfo;
import android.os.olc.OlcManager;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.function.Function;

public class LogCaptureOlcCaller implements Function<ExceptionInfo, LogCaptureManager.LogResult> {

    private static final String TAG = "LogCaptureOlcCaller";
    private static final String KEY_OF_LAST_TIME_FOR_LOG = "key_for_last_log_capture";
    private static final long INTERVAL_BETWEEN_LOG_CAPTURE = 60 * 1000;

    @Override
    public LogCaptureManager.LogResult apply(final ExceptionInfo info) {
        Log.d(TAG, "apply");
        // The limit is checked and the stored time updated before the OLC call, so a request whose
        // call then fails still starts a new one-minute window.
        if (!greaterThanIntervalAndUpdate(info.getTime())) {
            return new LogCaptureManager.LogResult(false,
                    "The log fetch interval is less than one minute");
        }
        final int errorCode = OlcManager.raiseException(info);
        if (errorCode < 0) {
            return new LogCaptureManager.LogResult(false,
                    "olc call error, error code: " + errorCode);
        }
        return new LogCaptureManager.LogResult(true, "olc call succeeded");
    }

    private static boolean greaterThanIntervalAndUpdate(final long time) {
        final long lastTime = getLastTimeForLogCapture();
        Log.d(TAG, "last time (" + lastTime + ") and now (" + time + ") for log capture");
        final long delta = time - lastTime;
        // Passes when at least 60000 ms have passed or the stored time lies ahead of now. Example:
        // stored 100000, now 130000 gives delta 30000, rejected with nothing stored; now 170000
        // gives 70000, passes and stores 170000. With nothing stored yet the last time reads as 0.
        final boolean greater = delta >= INTERVAL_BETWEEN_LOG_CAPTURE || delta < 0;
        if (greater) {
            updateNewestTimeForLogCapture(time);
        }
        return greater;
    }

    private static long getLastTimeForLogCapture() {
        final SharedPreferences preferences = SharedPreferencesHelper
                .getSharedPreferences(EngineerModeApplication.getEngineerApplicationContext());
        return preferences.getLong(KEY_OF_LAST_TIME_FOR_LOG, 0L);
    }

    private static void updateNewestTimeForLogCapture(final long newTime) {
        final SharedPreferences preferences = SharedPreferencesHelper
                .getSharedPreferences(EngineerModeApplication.getEngineerApplicationContext());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_OF_LAST_TIME_FOR_LOG, newTime);
        editor.apply();
    }

}
