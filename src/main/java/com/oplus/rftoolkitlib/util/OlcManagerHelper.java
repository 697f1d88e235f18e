/*
 * Reports exception events to the platform's OlcManager through a lazily created singleton.
 * raiseException stamps an ExceptionInfo with the current time and the given id, and attaches a
 * fixed log selection.
 */
package com.oplus.rftoolkitlib.util;

import android.os.olc.ExceptionInfo;
import android.os.olc.OlcManager;
import android.util.Log;

public class OlcManagerHelper {
    private static final String TAG = "OlcManagerHelper";
    public static final long SYSTRACE = 1L << 11;
    private static final long MAIN = 1L << 2;
    private static final long EVENTS = 1L << 3;
    private static final long LOG_RADIO = 1L << 4;

    public static final int LOGKIT_EXCEPTION_ID = 0x10027001;

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile OlcManagerHelper sInstance = null;

    private OlcManagerHelper() {
    }

    public static OlcManagerHelper getInstance() {
        if (null == sInstance) {
            synchronized (OlcManagerHelper.class) {
                if (null == sInstance) {
                    sInstance = new OlcManagerHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * raise exception 发异常反馈，建议调用时， 1. 出现非预期的错误（例如 崩溃、卡顿、异常数据）时 2.
     * 某一功能或使用流程无法正常运行时，如wifi连接上，却无法打开网页或网址无法正常加载
     *
     * @param cause: 异常发生的原因
     */
    public void raiseException(int cause) {
        Log.d(TAG, "raiseException: " + cause);
        ExceptionInfo info = new ExceptionInfo();
        info.setTime(System.currentTimeMillis());
        info.setId(cause);
        // The atomic-log mask is 4 | 8 | 16 = 28 (0x1C), which selects the MAIN, EVENTS and
        // LOG_RADIO bits.
        info.setAtomicLogs(MAIN | EVENTS | LOG_RADIO);
        OlcManager.raiseException(info);
    }
}
