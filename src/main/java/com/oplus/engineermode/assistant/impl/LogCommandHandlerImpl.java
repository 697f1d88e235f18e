/*
 * Drives log capture as a three-state machine behind one shared instance. A prepare command
 * records which log types to collect, optionally starts screen recording and starts each log,
 * moving from Initial to Ready. A capture command then stops everything and, when an exception is
 * reported, asks the capture manager for logs and waits up to six seconds. A quick result returns
 * to Initial, while a slow one parks its future and moves to Wait, where later capture calls poll
 * it. The outer methods forward to whichever state object is current, and the states share the
 * chosen log types, the screen-record flag and the pending future.
 */
package com.oplus.engineermode.assistant.impl;

import android.content.Intent;

import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.log.LogCaptureManager;
import com.oplus.engineermode.log.LogType;
import com.oplus.engineermode.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Log capture process implementation class
 */
class LogCommandHandlerImpl implements LogCommandHandler.ILogState {
    /**
     * Single shared instance; every command goes through its current state, so prepare and capture
     * calls from separate requests see the same progress.
     */
    static final LogCommandHandlerImpl INSTANCE = new LogCommandHandlerImpl();
    private static final String TAG = "LogCommandHandlerImpl";
    /**
     * One state object per class, built once in the constructor and looked up by class on every
     * transition, so the states keep no per-visit data of their own.
     */
    private final HashMap<Class<?>, LogCommandHandler.ILogState> mStates = new HashMap<>();
    /**
     * Log types accepted by the last prepare command; Ready uses this set to stop the same logs
     * and to check the requested exception type.
     */
    private final HashSet<String> mInvolvedLogTypes = new HashSet<>();
    private LogCommandHandler.ILogState mCurrentState;
    /**
     * Pending capture left by Ready when its six-second wait runs out; it is set before the switch
     * to Wait, so Wait always finds it non-null.
     */
    private CompletableFuture<LogCaptureManager.LogResult> mFutureResult;
    private boolean mIsScreenRecord = false;

    private LogCommandHandlerImpl() {
        mStates.put(InitialState.class, new InitialState());
        mStates.put(ReadyState.class, new ReadyState());
        mStates.put(WaitState.class, new WaitState());
        mCurrentState = mStates.get(InitialState.class);
    }

    /**
     * Looks up the shared state object for the given class, so any new state class must be
     * registered in the constructor before it can be switched to.
     */
    private void changeToNextState(Class<?> stateClass) {
        mCurrentState = mStates.get(stateClass);
        Log.d(TAG, "current status: " + stateClass);
    }

    @Override
    public EngineerShellCommandResult execLogPrepare(Intent intent) {
        // Both commands only forward to the current state, which decides whether the command is
        // allowed and which state comes next.
        return mCurrentState.execLogPrepare(intent);
    }

    @Override
    public EngineerShellCommandResult execLogCapture(Intent intent) {
        return mCurrentState.execLogCapture(intent);
    }

    /**
     * In InitialState, waiting for the run log preparation command
     */
    private final class InitialState implements LogCommandHandler.ILogState {

        private static final String SUB_TAG = LogCommandHandlerImpl.TAG + ".InitialState";
        private static final String KEY_SCREEN_RECORD = "screen_record";
        private static final String KEY_LOG_TYPE = "log_type";
        private static final String DELIMITER = ",";

        @Override
        public EngineerShellCommandResult execLogPrepare(Intent intent) {
            // Cleared first so types from an earlier run never carry over; an unsupported list
            // returns with the set left empty and the state still Initial.
            mInvolvedLogTypes.clear();
            String logTypeFromCommand = intent.getStringExtra(KEY_LOG_TYPE);
            if (Objects.isNull(logTypeFromCommand)) {
                mInvolvedLogTypes.add(LogCaptureManager.INSTANCE.getDefaultLogType());
            } else {
                // A comma list such as "abc,def" yields two types; every one must be supported or
                // none of them is used.
                String[] logTypes = logTypeFromCommand.split(DELIMITER);
                if (LogCaptureManager.INSTANCE.isAllSupportedLogTypes(logTypes)) {
                    Collections.addAll(mInvolvedLogTypes, logTypes);
                } else {
                    return new EngineerShellCommandResult(true, "Fail: log type error, unsupported log type");
                }
            }

            // Any nonzero extra turns screen recording on, e.g. 1 or -1; a missing extra reads as
            // 0, which means off.
            int screenRecord = intent.getIntExtra(KEY_SCREEN_RECORD, 0);
            mIsScreenRecord = (screenRecord != 0);
            Log.d(SUB_TAG, KEY_LOG_TYPE + ": " + mInvolvedLogTypes + ", " + KEY_SCREEN_RECORD + ": " + mIsScreenRecord);
            LogCaptureManager.INSTANCE.clearLogCacheForNextCapture();

            if (mIsScreenRecord) {
                LogCaptureManager.INSTANCE.startScreenRecord();
            }

            for (String logType : mInvolvedLogTypes) {
                // Each name is upper-cased to find its LogType constant, so "abc" maps to ABC; the
                // state changes to Ready only after every log has been started.
                LogType.valueOf(logType.toUpperCase()).getAction().startCatchLog();
            }
            changeToNextState(ReadyState.class);
            return new EngineerShellCommandResult(true, "OK: command executed successfully");
        }

        @Override
        public EngineerShellCommandResult execLogCapture(Intent intent) {
            Log.d(SUB_TAG, "execLogCapture");
            // Capture without a prior prepare is refused and the state stays Initial.
            return new EngineerShellCommandResult(true,
                    "Fail: You need to execute the --execute_log_prepare command first");
        }
    }

    /**
     * In ReadyState, the run log preparation is completed and the runtime is waiting
     */
    private final class ReadyState implements LogCommandHandler.ILogState {
        private static final String SUB_TAG = LogCommandHandlerImpl.TAG + ".ReadyState";

        /**
         * How long Ready blocks for the capture result before handing the future over to Wait.
         */
        private static final long TIMEOUT_FOR_WAIT_MILLIS = 6000L;
        private static final String KEY_RAISE_EXCEPTION = "raise_exception";
        private static final String KEY_EXCEPTION_TYPE = "exception_type";

        @Override
        public EngineerShellCommandResult execLogPrepare(Intent intent) {
            Log.d(SUB_TAG, "execLogPrepare");
            // A second prepare is refused here; only Wait lets a new prepare replace a run in
            // progress.
            return new EngineerShellCommandResult(true, "Fail: --execute_log_prepare command has been executed");
        }

        @Override
        public EngineerShellCommandResult execLogCapture(Intent intent) {
            // Recording and every prepared log are stopped before any check, so even a refused or
            // exception-free capture ends the run.
            stopScreenRecord();
            for (String logType : mInvolvedLogTypes) {
                LogType.valueOf(logType.toUpperCase()).getAction().stopCatchLog();
            }
            Log.d(SUB_TAG, "Logging stopped");

            // parseBoolean is true only for "true" in any letter case; a missing extra gives
            // false, and the run ends without capturing.
            boolean raiseException = Boolean.parseBoolean(intent.getStringExtra(KEY_RAISE_EXCEPTION));
            if (!raiseException) {
                changeToNextState(InitialState.class);
                return new EngineerShellCommandResult(true, "OK: No exception occurs, no need to capture logs");
            }
            String exceptionType = intent.getStringExtra(KEY_EXCEPTION_TYPE);
            if (Objects.isNull(exceptionType)) {
                exceptionType = LogCaptureManager.INSTANCE.getDefaultLogType();
            }
            // Exact, case-sensitive match against the prepared names, so prepared "abc" does not
            // match "ABC"; on a mismatch the run still ends in Initial.
            if (!mInvolvedLogTypes.contains(exceptionType)) {
                changeToNextState(InitialState.class);
                return new EngineerShellCommandResult(true, "Fail: Log type does not match previous settings");
            }

            Log.d(SUB_TAG, "start capture");
            final CompletableFuture<LogCaptureManager.LogResult> future = LogCaptureManager.INSTANCE.captureLogFor(
                    exceptionType);

            // A null result means the wait timed out; any other result, failed ones included,
            // finishes the run at once.
            LogCaptureManager.LogResult result = waitResultFor(TIMEOUT_FOR_WAIT_MILLIS, future);
            if (Objects.nonNull(result)) {
                String resultStr = (result.isSuccess ? "OK: " : "Fail: ") + result.message;
                changeToNextState(InitialState.class);
                return new EngineerShellCommandResult(true, resultStr);
            } else {
                // The future is kept so that Wait can report its result on a later capture call.
                mFutureResult = future;
                changeToNextState(WaitState.class);
                return new EngineerShellCommandResult(true, "OK: Waiting: Log fetching");
            }
        }

        private void stopScreenRecord() {
            if (mIsScreenRecord) {
                LogCaptureManager.INSTANCE.stopScreenRecord();
            }
        }

        /**
         * Returns the capture result, or a failed result carrying the exception message when the
         * wait is interrupted or the capture fails, or null only on timeout.
         */
        private LogCaptureManager.LogResult waitResultFor(long timeout, CompletableFuture<LogCaptureManager.LogResult> future) {
            LogCaptureManager.LogResult result = null;
            try {
                result = future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException e) {
                Log.d(SUB_TAG, e.getMessage());
                result = new LogCaptureManager.LogResult(false,e.getMessage());
            } catch (TimeoutException e) {
                Log.d(SUB_TAG, "need more time");
            }
            return result;
        }
    }

    /**
     * In WaitState, run log fetching is underway
     */
    private final class WaitState implements LogCommandHandler.ILogState {
        private static final String SUB_TAG = LogCommandHandlerImpl.TAG + ".WaitState";

        @Override
        public EngineerShellCommandResult execLogPrepare(Intent intent) {
            // A prepare while fetching abandons the pending capture; cancel(true) also asks for
            // the running task to be interrupted.
            if (!mFutureResult.isDone()) {
                mFutureResult.cancel(true);
            }
            changeToNextState(InitialState.class);
            // After switching to Initial the same intent is handed straight to it, so one prepare
            // call both ends the old run and starts a new one.
            return LogCommandHandlerImpl.this.mStates.get(InitialState.class).execLogPrepare(intent);
        }

        @Override
        public EngineerShellCommandResult execLogCapture(Intent intent) {
            // Still running: reports waiting and stays in Wait, so the caller can poll again.
            if (!mFutureResult.isDone()) {
                return new EngineerShellCommandResult(true, "OK: Waiting: Log fetching");
            }

            LogCaptureManager.LogResult result;
            try {
                // The future is done here, so get() returns at once; a cancelled or failed future
                // throws instead, and that, like a null result, becomes a failed result.
                result = mFutureResult.get();
                if (Objects.isNull(result)) {
                    result = new LogCaptureManager.LogResult(false, "result is null");
                }
            } catch (Exception e) {
                Log.d(SUB_TAG, e.getMessage());
                result = new LogCaptureManager.LogResult(false, e.getMessage());
            }
            String resultStr = (result.isSuccess ? "OK: " : "Fail: ") + result.message;
            changeToNextState(InitialState.class);
            return new EngineerShellCommandResult(true, resultStr);
        }
    }
}
