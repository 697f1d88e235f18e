/*
 * Guards one shared screen record file and starts ScreenRecordService with a start or stop
 * operation. Start and stop only send an intent; the service itself takes the file through
 * obtainScreenRecordFileAndLock and gives it back through returnScreenRecordFileAndUnlock. The
 * lock is a MutexFile keyed by the holder's hashCode, so any holder with an equal hash counts as
 * the owner.
 */
package com.oplus.engineermode.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Objects;

public class ScreenRecordUtils {
    private static final String TAG = "ScreenRecordUtils";

    private static final String PACKAGE_NAME = "com.oplus.engineermode";
    private static final String SCREEN_RECORD_SERVICE_NAME = "com.oplus.engineermode.log.ScreenRecordService";

    private static final int SLEEP_FOR_WAITING_MILLIS = 100;

    /**
     * One static lock for every caller in the process, guarding screen_record.mp4 in
     * ENGINEER_LOG_DIR.
     */
    private static final MutexFile SCREEN_RECORD_FILE = new MutexFile(LogConfig.ENGINEER_LOG_DIR, "screen_record.mp4");

    private ScreenRecordUtils() {
    }

    public static void startScreenRecord() {
        startScreenRecordServiceFor(ScreenRecordService.VALUE_FOR_START_RECORD);
    }

    public static void stopScreenRecord() {
        startScreenRecordServiceFor(ScreenRecordService.VALUE_FOR_STOP_RECORD);
    }

    /**
     * 返回屏幕录制文件，代表其被加锁了<br/>
     * 请在 {@link #returnScreenRecordFileAndUnlock} 中并释放锁
     *
     * @param holder
     * @return the fileRecord or null
     */
    static File obtainScreenRecordFileAndLock(Object holder) {
        // A null holder gets null without touching the lock.
        if (Objects.isNull(holder)) {
            return null;
        }
        Log.i(TAG, "lock for " + holder);
        // There is no timeout: a holder whose hash differs from the owner's waits until the owner
        // unlocks.
        File res = SCREEN_RECORD_FILE.tryObtainWith(holder);
        // 不为空，则直接返回
        while (Objects.isNull(res)) {
            // 阻塞
            SystemClock.sleep(SLEEP_FOR_WAITING_MILLIS);
            // 轮询，尝试获取
            res = SCREEN_RECORD_FILE.tryObtainWith(holder);
        }
        return res;
    }

    /**
     * 归还锁,需要在 {@link #obtainScreenRecordFileAndLock(Object)} 成功加锁后调用
     *
     * @param holder
     */
    static void returnScreenRecordFileAndUnlock(Object holder) {
        if (Objects.isNull(holder)) {
            return;
        }
        Log.i(TAG, "unlock for " + holder);
        // Unlocks only when the holder's hash matches the current token; otherwise nothing
        // changes.
        SCREEN_RECORD_FILE.tryReturnWith(holder);
    }

    private static void startScreenRecordServiceFor(String operation) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(PACKAGE_NAME, SCREEN_RECORD_SERVICE_NAME);
        intent.setPackage(PACKAGE_NAME);
        intent.setComponent(componentName);
        intent.putExtra(ScreenRecordService.KEY_FOR_OPERATION, operation);
        Context context = EngineerModeApplication.getEngineerApplicationContext();
        // The service is named explicitly and started from the application context;
        // startForegroundService obliges it to call startForeground.
        context.startForegroundService(intent);
    }

    /**
     * 文件锁
     */
    private static final class MutexFile {
        private static final int DEFAULT_TOKEN = -1;

        private final File mFile;
        private boolean mIsOccupied = false;
        private int mToken = DEFAULT_TOKEN;

        MutexFile(File folder, String fileName) {
            mFile = new File(folder, fileName);
        }

        File tryObtainWith(Object holder) {
            synchronized (this) {
                // 仅当处于未占用状态或占用方的令牌与之相等才返回
                int token = holder.hashCode();
                // Example: a holder with hash 42 locks, making the token 42; a holder with hash 7
                // gets null until 42 returns, which resets the token to -1; 42 calling again while
                // it owns the lock gets the file again.
                if (!mIsOccupied || mToken == token) {
                    mToken = holder.hashCode();
                    mIsOccupied = true;
                    return mFile;
                }
            }
            return null;
        }

        synchronized void tryReturnWith(Object holder) {
            if (holder.hashCode() == mToken) {
                mToken = DEFAULT_TOKEN;
                mIsOccupied = false;
            }
        }
    }
}
