/*
 * Binds each log category to an ExceptionInfo builder and a LogAction that hooks into log capture.
 * getExceptionInfo delegates to that builder, and getAction returns the action. Each enum constant
 * is a single instance, so one action object serves every use of its category. All three constants
 * share ExceptionInfoWrapper.DEFAULT.
 */
package com.oplus.engineermode.log;

import android.os.olc.ExceptionInfo;

import com.oplus.engineermode.log.type.ChargeAction;
import com.oplus.engineermode.log.type.FingerprintAction;
import com.oplus.engineermode.log.type.NothingAction;

import java.util.zip.ZipOutputStream;

/**
 * 日志类别，日志采集
 * <p>
 * 定义了不同类别(或工程模式中的每一个模块)的默认动作，如，采集日志
 */
public enum LogType {
    /**
     * 1. 默认行为，不需要日志采集
     * 2. 支持自定义
     */
    OTHER(ExceptionInfoWrapper.DEFAULT, new NothingAction()),
    CHARGE(ExceptionInfoWrapper.DEFAULT, new ChargeAction()),
    FINGERPRINT(ExceptionInfoWrapper.DEFAULT, new FingerprintAction()),
    ;


    private final ExceptionInfoWrapper.Builder mBuilder;

    private final LogAction mAction;

    LogType(ExceptionInfoWrapper.Builder builder, LogAction action) {
        mBuilder = builder;
        mAction = action;
    }

    /**
     * build ExceptionInfo, need to check {@link LogAction#needTypedLog()}.
     *
     * @return ExceptionInfo
     */
    public ExceptionInfo getExceptionInfo() {
        return mBuilder.build();
    }

    public LogAction getAction() {
        return mAction;
    }

    /**
     * Every hook has a default, so an action overrides only what differs: by default typed logs
     * are packed, no additional log is needed, and packAdditionalLog reports failure with a
     * message.
     */
    public interface LogAction {
        /**
         * 调用startLogCatch后会执行的动作
         */
        default void startCatchLog() {
        }

        /**
         * 调用stopLogCatch后会执行的动作
         */
        default void stopCatchLog() {
        }

        /**
         * whether the typed log needs to be packed
         */
        default boolean needTypedLog() {
            return true;
        }

        default void packTypedLog(ZipOutputStream outputStream, byte[] data) {
        }

        default boolean needAdditionalLog() {
            return false;
        }

        default LogCaptureManager.LogResult packAdditionalLog(String filePath) {
            return new LogCaptureManager.LogResult(false, "No additional logs need to be packaged");
        }


        /**
         * clear cache
         */
        default void clearLogCache() {
        }
    }
}
