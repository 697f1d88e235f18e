/*
 * Last capture stage: when the previous stage succeeded and the type's action asks for additional
 * logs, the result is replaced by what the action's packAdditionalLog returns for the previous
 * message; otherwise the result passes through unchanged.
 */
package com.oplus.engineermode.log;

import com.oplus.engineermode.utils.Log;

import java.util.function.Function;

public class LogCaptureOther implements Function<LogCaptureManager.LogResult,
        LogCaptureManager.LogResult> {

    private static final String TAG = "LogCaptureOther";
    private final LogType mLogType;

    public LogCaptureOther(final LogType logType) {
        this.mLogType = logType;
    }

    @Override
    public LogCaptureManager.LogResult apply(final LogCaptureManager.LogResult logResult) {
        if (logResult.isSuccess && mLogType.getAction().needAdditionalLog()) {
            Log.i(TAG, "captureLogFor: need additional log " + mLogType.toString());
            final LogCaptureManager.LogResult result = appendAdditionalLog(mLogType,
                    logResult.message);
            Log.d(TAG, "finished");
            return result;
        }
        Log.d(TAG, "finished");
        return logResult;
    }

    private static LogCaptureManager.LogResult appendAdditionalLog(final LogType logType,
            final String logFile) {
        // In the capture chain the message handed over is the zip name from the packer, not a full
        // path.
        return logType.getAction().packAdditionalLog(logFile);
    }

}
