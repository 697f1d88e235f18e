/*
 * Builds the ExceptionInfo record that starts a log capture: the chained Builder holds type,
 * level, atomic-log value and log parameters, and build() copies them onto a new ExceptionInfo
 * together with a fixed id and the current time.
 */
package com.oplus.engineermode.log;

import android.os.olc.ExceptionInfo;

public class ExceptionInfoWrapper {

    /**
     * Shared preset with type and level 0, atomic-log value 63 and no parameters; each build()
     * call on it yields a new ExceptionInfo.
     */
    public static final Builder DEFAULT = new Builder()
            .setExceptionType(0)
            .setExceptionLevel(0)
            .setAtomicLogs(63L)
            .setLogParmas(null);

    public static final class Builder {

        private int mExceptionType;
        private int mExceptionLevel;
        private long mAtomicLogs;
        private String mLogParmas;

        Builder setExceptionType(int type) {
            this.mExceptionType = type;
            return this;
        }

        Builder setExceptionLevel(int level) {
            this.mExceptionLevel = level;
            return this;
        }

        Builder setAtomicLogs(long atomicLogs) {
            this.mAtomicLogs = atomicLogs;
            return this;
        }

        Builder setLogParmas(String params) {
            this.mLogParmas = params;
            return this;
        }

        ExceptionInfo build() {
            final ExceptionInfo info = new ExceptionInfo();
            info.setExceptionType(mExceptionType);
            info.setExceptionLevel(mExceptionLevel);
            info.setAtomicLogs(mAtomicLogs);
            info.setLogParmas(mLogParmas);
            info.setId(268599297);
            // Stamped at build time, so the time marks when the capture request is made, not when
            // the builder was set up.
            info.setTime(System.currentTimeMillis());
            return info;
        }

    }

}
