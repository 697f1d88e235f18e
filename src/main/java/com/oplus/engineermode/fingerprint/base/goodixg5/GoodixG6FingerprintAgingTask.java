/*
 * Runs a looping fingerprint aging test. startAging sends command 26, built here without a data
 * array, and each reply with that id makes the reflective callback count the round and send the
 * same command again. The loop continues until stopAging cancels it. The round count is kept
 * locally in mAgingCount and pushed to the FingerprintAgingCallback on every reply, while error
 * codes in replies are only logged. init must run first to add the icon view and register the
 * reply callback, which deinit unregisters.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.oplus.engineermode.fingerprint.base.FingerprintAgingCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

public class GoodixG6FingerprintAgingTask implements FingerprintAgingTask {
    private static final String TAG = "GoodixG6FingerprintAgingTask";

    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintAgingCallback mFingerprintAgingCallback;
    private FingerprintIconManager mFingerprintIconManager;
    private Context mContext;
    /**
     * The command being looped; it stays set across rounds and is cleared only by stopAging.
     */
    private FingerprintCmdInstance mAgeCmd;
    private boolean mIsAreaFp;
    private Handler mUIHandler;
    /**
     * Rounds answered since the last startAging; reset there, and incremented only for replies
     * matching mAgeCmd's id.
     */
    private int mAgingCount;

    public GoodixG6FingerprintAgingTask(Context context, Looper uiLooper, boolean isAreaFp) {
        mContext = context;
        mIsAreaFp = isAreaFp;
        mUIHandler = new Handler(uiLooper);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintAgingCallback callback) {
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
        mFingerprintIconManager.addIconView();
        FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager,
                mFingerprintCommandCallback);
    }

    @Override
    public boolean startAging() {
        // Reset even if a loop is already running; in that case no new command is sent, but
        // counting restarts from zero.
        mAgingCount = 0;
        if (null != mFingerprintAgingCallback) {
            mFingerprintAgingCallback.onAgingCountUpdate(0, 0);
        }
        if (mOplusFingerprintManager != null) {
            if (mAgeCmd == null) {
                mAgeCmd = new FingerprintCmdInstance(mOplusFingerprintManager,
                        mUIHandler.getLooper(), 26, 1000L, 20000L, mFingerprintCmdCallback,
                        "Fingerprint Aging CMD");
                mAgeCmd.action();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean stopAging() {
        // The pending command is cancelled and dropped before stop command 13 goes out, so a reply
        // arriving afterwards no longer matches and is neither counted nor re-sent.
        if (mAgeCmd != null) {
            mAgeCmd.cancel();
            mAgeCmd = null;
        }
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                    13,
                    new byte[1]);
            return true;
        }
        return false;
    }

    @Override
    public void deinit() {
        // mAgeCmd is left untouched here; the loop is ended only by stopAging.
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        if (null != mFingerprintIconManager) {
            mFingerprintIconManager.clearAllViews();
        }
    }

    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) args[0];
                if (mAgeCmd != null) {
                    if (cmdId == mAgeCmd.getCmdId()) {
                        // each answered round counts once, then the command is sent again
                        mAgingCount++;
                        mAgeCmd.handled();
                        mAgeCmd.action();
                    }
                }
                // Reported on every onFingerprintCmd, including replies for other ids, which
                // repeat the last value: after three matching rounds, an unrelated reply reports 3
                // again.
                if (null != mFingerprintAgingCallback) {
                    mFingerprintAgingCallback.onAgingCountUpdate(mAgingCount, 0);
                }
                HashMap<Integer, Object> outResult =
                        TestResultParserGoodixG5.parse((byte[]) args[1]);
                Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId);
                // A nonzero error under key 6000 is only logged; the round was already counted and
                // the command already re-sent above.
                if (outResult.containsKey(6000)) {
                    int error = (int) outResult.get(6000);
                    Log.d(TAG, "onFingerprintCmd error: " + error);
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
            // Reports failure code 96 regardless of errorCode but leaves mAgeCmd set, so a later
            // startAging sends no new command until stopAging clears it.
            if (null != mFingerprintAgingCallback) {
                mFingerprintAgingCallback.onAgingFailed(
                        96);
            }
        }
    };
}
