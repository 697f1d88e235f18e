/*
 * Drives a long-running lock screen PIN stress test on a worker thread through LockPatternUtils.
 * run() sets one of six preset PINs and checks it 100 times, alternating a wrong PIN and the set
 * one. It does this up to three times, removes the PIN, and loops until a stop is requested. Each
 * check is posted to the main looper, and the worker polls volatile flags that the check callback
 * sets. Progress (test flag, check count and current PIN) lives in static fields that PWDTest's
 * polling callback reads.
 */
package com.oplus.engineermode.security.sdk.teeutil;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.widget.LockPatternChecker;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.oplus.engineermode.utils.Log;

import java.util.concurrent.CancellationException;

/**
 * 锁屏密码测试：循环变更开机锁屏Pin密码，
 * 并交替验证正确与错误的密码
 */
public class NativePWDTest implements Runnable {

    private static final String TAG = "NativePWDTest";
    public static final String PRESET_PWD1 = "111111";
    public static final String PRESET_PWD2 = "222222";
    public static final String PRESET_PWD3 = "333333";
    public static final String PRESET_PWD4 = "444444";
    public static final String PRESET_PWD5 = "555555";
    public static final String PRESET_PWD6 = "666666";
    public static final String PRESET_ERR_PWD = "613214";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Count of completed checks, which changePWD uses to pick the PIN. It is static, so it keeps
     * growing across rounds and instances.
     */
    private static int index = 0;
    public static volatile boolean isInTest = false;
    /**
     * The PIN currently set by this test, or null after a successful clear.
     */
    private static String realPWD = null;
    /**
     * Set by the check callback on the main thread and polled by the worker in verityPWD.
     * testResult is written before testComplete, so once this flag reads true the result is
     * current.
     */
    private volatile boolean testComplete = false;
    private volatile boolean testResult = false;
    private volatile boolean shouldStop = false;
    /**
     * Chooses the credential for the next check and is flipped before each one. Starting from
     * true, the first check of every round uses the wrong PIN, since 100 flips per round return it
     * to the same value.
     */
    private volatile boolean shouldSuccess = true;
    /**
     * Reset to true at each run start; stopAndNotClearPWD clears it so the PIN stays set when run
     * ends.
     */
    private volatile boolean shouldClearPWD = true;
    private final Context context;
    /**
     * The credential this test believes is set on the device. It is passed as the current
     * credential when changing or clearing, and updated only when that succeeds.
     */
    private LockscreenCredential oldCredential = LockscreenCredential.createNone();
    private LockscreenCredential trueCredential = LockscreenCredential.createNone();
    private LockscreenCredential errorCredential = LockscreenCredential.createNone();

    public NativePWDTest(Context context) {
        this.context = context;
    }

    public static int getIndex() {
        return index;
    }

    public static String getRealPWD() {
        return realPWD;
    }

    //不考虑原子性，获取不精确不影响流程
    public void setShouldStop(boolean stop) {
        this.shouldStop = stop;
    }

    public boolean isShouldStop() {
        return shouldStop;
    }

    //停止测试，不清除密码
    public void stopAndNotClearPWD() {
        shouldStop = true;
        shouldClearPWD = false;
    }

    @Override
    public void run() {
        isInTest = true;
        shouldClearPWD = true;
        try {
            while (true) {
                // Up to three PIN changes per outer pass, each followed by 100 checks; a stop
                // request ends the pass early.
                for (int i = 0; i < 3 && !shouldStop; i++) {
                    boolean result = changePWD();
                    if (!result) {
                        // A failure is reported by a dialog on the main thread and by throwing,
                        // which leaves the loop for the cleanup below.
                        handler.post(this::showErrorDialog);
                        throw new RuntimeException("测试失败");
                    }
                    for (int j = 0; j < 100; j++) {
                        shouldSuccess = !shouldSuccess;
                        result = verityPWD();
                        if (!result) {
                            // No dialog is posted here because verityPWD has already posted one.
                            throw new RuntimeException("测试失败");
                        }
                    }
                }
                boolean result = clearPWD();
                if (!result) {
                    handler.post(this::showErrorDialog);
                    throw new RuntimeException("测试失败");
                }
                // The stop flag is checked only after a clear, so a pass that runs to the end
                // leaves no PIN set.
                if (shouldStop) {
                    break;
                }
            }
        } catch (Throwable tr) {
            Log.e(TAG, "testDeletePWD: error: ", tr);
        }
        isInTest = false;
        // Unless stopAndNotClearPWD was called, the PIN removal is tried once more on exit, so a
        // stop in mid-round also ends with a clear attempt.
        if (shouldClearPWD && !clearPWD()) {
            handler.post(this::showErrorDialog);
        }
    }

    private boolean clearPWD() {
        boolean result = getUtils().setLockCredential(LockscreenCredential.createNone(), oldCredential, userId());
        Log.d(TAG, "testDeletePWD: result = " + result);
        if (result) {
            oldCredential = LockscreenCredential.createNone();
            realPWD = null;
        }
        return result;
    }

    private boolean changePWD() {
        // Each 100 completed checks moves to the next preset PIN, wrapping after six. Index 0
        // gives PWD1, 100 gives PWD2, and 650 gives 6 % 6 = 0, which is PWD1.
        switch ((index / 100) % 6) {
            case 0:
                realPWD = PRESET_PWD1;
                break;
            case 1:
                realPWD = PRESET_PWD2;
                break;
            case 2:
                realPWD = PRESET_PWD3;
                break;
            case 3:
                realPWD = PRESET_PWD4;
                break;
            case 4:
                realPWD = PRESET_PWD5;
                break;
            case 5:
                realPWD = PRESET_PWD6;
                break;
        }
        trueCredential = LockscreenCredential.createPin(realPWD);
        errorCredential = LockscreenCredential.createPin(PRESET_ERR_PWD);
        // The previous credential must match what is set now. On failure oldCredential is kept,
        // but realPWD already names the new PIN.
        boolean result = getUtils().setLockCredential(trueCredential, oldCredential, userId());
        Log.d(TAG, "testDeletePWD: result = " + result);
        if (result) {
            oldCredential = trueCredential;
        }
        Log.d(TAG, "changePWD: token = " + realPWD);
        return result;
    }

    /**
     * Runs one check and waits for it. It throws CancellationException if a stop is requested
     * before, during or after the wait, and returns false with an error dialog when the match
     * result differs from the expectation.
     */
    private boolean verityPWD() {
        if (shouldStop) {
            throw new CancellationException();
        }
        testComplete = false;
        handler.post(this::testPWD);
        // Polls in 1 ms sleeps because the check runs on the main thread and reports only through
        // the callback.
        while (true) {
            if (!shouldStop) {
                if (testComplete) {
                    // index advances only for checks that complete, so cancelled checks don't move
                    // the PIN sequence on.
                    index++;
                    Log.d(TAG, "testNativePWD: 第" + index + "次测试完成, testResult = "
                            + testResult + " shouldSuccess = " + shouldSuccess + " testToken = " + realPWD);
                    break;
                }
            } else {
                throw new CancellationException();
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        if (shouldStop) {
            throw new CancellationException();
        }
        if (testResult != shouldSuccess) {
            Log.e(TAG, "verityPWD error: token = " + realPWD + " shouldSuccess = " + shouldSuccess);
            handler.post(this::showErrorDialog);
            return false;
        }
        return true;
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("失败")
                .setMessage("测试锁屏密码失败")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Runs on the main looper; the check is asynchronous, and its outcome arrives in getCallback's
     * onChecked.
     */
    private void testPWD() {
        try {
            LockscreenCredential token = shouldSuccess ? trueCredential : errorCredential;
            LockPatternChecker.checkCredential(getUtils(), token, userId(), getCallback());
        } catch (Throwable tr) {
            Log.e(TAG, "testNativePWD: ", tr);
        }
    }

    /**
     * Reads the current foreground user on each call rather than caching it.
     */
    private int userId() {
        return ActivityManager.getCurrentUser();
    }

    /**
     * Builds a new instance per call and marks it as requiring credential entry for the current
     * user before use.
     */
    private LockPatternUtils getUtils() {
        LockPatternUtils lockPatternUtils = new LockPatternUtils(context);
        lockPatternUtils.requireCredentialEntry(userId());
        return lockPatternUtils;
    }

    private LockPatternChecker.OnCheckCallback getCallback() {
        return new LockPatternChecker.OnCheckCallback() {
            @Override
            public void onChecked(boolean matched, int throttleTimeoutMs) {
                testResult = matched;
                testComplete = true;
                Log.d(TAG, "onChecked: matched = " + matched + "  throttleTimeoutMs = " + throttleTimeoutMs);
            }
        };
    }

}
