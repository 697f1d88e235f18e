/*
 * Drives one fingerprint aging run through OplusFingerprintManager. init shows the fingerprint
 * icon view and registers a reflective command callback. startAging sends a single command with an
 * encoded payload, and replies reaching that callback are parsed into either a failure or a count
 * update on the FingerprintAgingCallback. mAgeCmd holds the command still awaiting an answer and
 * is cleared by a reply with its id, by a timeout, or by deinit. The expected order is init,
 * startAging, optionally stopAging, then deinit.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.oplus.engineermode.fingerprint.Uff.FpEncode;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

public class GoodixG5FingerprintAgingTask implements FingerprintAgingTask {
    private static final String TAG = "GoodixG5FingerprintAgingTask";

    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintAgingCallback mFingerprintAgingCallback;
    private FingerprintIconManager mFingerprintIconManager;
    private Context mContext;
    /**
     * Command sent by startAging that has not been answered yet; null means none is pending, and
     * only then does startAging send a new one.
     */
    private FingerprintCmdInstance mAgeCmd;
    private boolean mIsAreaFp;
    private Handler mUIHandler;

    public GoodixG5FingerprintAgingTask(Context context, Looper uiLooper, boolean isAreaFp) {
        mContext = context;
        mIsAreaFp = isAreaFp;
        mUIHandler = new Handler(uiLooper);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintAgingCallback callback) {
        // Stored before the guard, so the listeners and the command callback can reach it even
        // when the setup below is skipped.
        mFingerprintAgingCallback = callback;
        if (mOplusFingerprintManager == null || mContext == null) {
            return;
        }
        mFingerprintIconManager = new FingerprintIconManager(mContext, mIsAreaFp,
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Log.i(TAG, "onViewAttachedToWindow");
                        if (null != mFingerprintAgingCallback) {
                            mFingerprintAgingCallback.onViewAttachedToWindow(v);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Log.i(TAG, "onViewDetachedFromWindow");
                        if (null != mFingerprintAgingCallback) {
                            mFingerprintAgingCallback.onViewDetachedFromWindow(v);
                        }
                    }
                });
        // The icon is added before the command callback is registered; if init returned early,
        // neither happens, and deinit skips the null icon manager.
        mFingerprintIconManager.addIconView();
        FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager,
                mFingerprintCommandCallback);
    }

    @Override
    public boolean startAging() {
        if (null != mFingerprintAgingCallback) {
            // The shown count is reset to zero on every call, even when an earlier command is
            // still pending and no new one is sent.
            mFingerprintAgingCallback.onAgingCountUpdate(0, 0);
        }
        if (mOplusFingerprintManager != null) {
            if (mAgeCmd == null) {
                byte[] cmdData = new byte[8];
                FpEncode.encodeInt32(cmdData, 0, 6060, 1000);
                mAgeCmd = new FingerprintCmdInstance(mOplusFingerprintManager,
                        mUIHandler.getLooper(), 20, cmdData, 0L, 20000L,
                        mFingerprintCmdCallback,
                        "Fingerprint Aging CMD");
                mAgeCmd.action();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean stopAging() {
        if (mOplusFingerprintManager != null) {
            // Stopping sends a separate command 21 with a one-byte zero payload and leaves mAgeCmd
            // alone; a pending command is released only by a reply, a timeout or deinit.
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                    21,
                    new byte[1]);
            return true;
        }
        return false;
    }

    @Override
    public void deinit() {
        if (mAgeCmd != null) {
            mAgeCmd.handled();
            mAgeCmd = null;
        }
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        if (null != mFingerprintIconManager) {
            mFingerprintIconManager.clearAllViews();
        }
    }

    /**
     * Passed to FingerprintHelper as an InvocationHandler, so listener calls arrive here by method
     * name; only onFingerprintCmd is acted on, with args[0] the command id and args[1] the raw
     * result bytes.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) args[0];
                // A reply with the pending id frees mAgeCmd before its result is checked, so even
                // a failed reply lets startAging send again; replies with other ids are still
                // parsed and reported below.
                if (mAgeCmd != null && cmdId == mAgeCmd.getCmdId()) {
                    mAgeCmd.handled();
                    mAgeCmd = null;
                }
                HashMap<Integer, Object> outResult =
                        TestResultParserGoodixG5.parse((byte[]) args[1]);
                Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId);
                // Key 6000 holds an error code, and a nonzero value returns before any count is
                // read: {6000: 5, 6061: 12} yields only onAgingFailed(5), while {6000: 0, 6061:
                // 12} falls through to onAgingCountUpdate(12, 0).
                if (outResult.containsKey(6000)) {
                    int error = (int) outResult.get(6000);
                    Log.d(TAG, "onFingerprintCmd error: " + error);
                    if (error != 0) {
                        if (null != mFingerprintAgingCallback) {
                            mFingerprintAgingCallback.onAgingFailed(error);
                        }
                        return null;
                    }
                }
                if (outResult.containsKey(6061)) {
                    int currentCount = (int) outResult.get(6061);
                    Log.d(TAG, "onTestCmd currentCount: " + currentCount);
                    if (null != mFingerprintAgingCallback) {
                        mFingerprintAgingCallback.onAgingCountUpdate(currentCount, 0);
                    }
                }
            }
            return null;
        }
    };

    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback =
            new FingerprintCmdInstance.FingerprintCmdCallback() {
        @Override
        public void onCmdHandleTimeout(int cmdId, int errorCode,
                                       String message, long timeout) {
            // The timed-out command is dropped without handled(), and the reported code is always
            // 96 whatever errorCode the timeout carries.
            mAgeCmd = null;
            if (null != mFingerprintAgingCallback) {
                mFingerprintAgingCallback.onAgingFailed(
                        96);
            }
        }
    };
}
