/*
 * Runs a repeated fingerprint self-test loop for engineering aging and reports success and fail
 * totals to a FingerprintAgingCallback. init stores the callback, shows the fingerprint icon on
 * optical sensors and registers a command callback. startAging starts a timer that sends one
 * command per tick, stopAging cancels that timer, and deinit unregisters the callback and removes
 * the icon. On UFF systems the totals come from the replies to command 2005. On vendor systems the
 * timer counts each sent command 1539 as a success. init must precede startAging for UFF replies
 * to be counted.
 */
package com.oplus.engineermode.fingerprint.base.goodix;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintIconManager;
import com.oplus.engineermode.fingerprint.base.ShenzhenTestResultParser;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GoodixFingerprintAgingTask implements FingerprintAgingTask {
    private static final String TAG = "FP_APK GoodixFingerprintAgingTask";

    private Context mContext;
    private FingerprintAgingCallback mFingerprintAgingCallback;
    private FingerprintIconManager mFingerprintIconManager;
    private boolean mIsUff = false;
    private Handler mUIHandler;

    private OplusFingerprintManager mOplusFingerprintManager;
    private Timer mAgingTimer;
    private int mAgingCount;
    private int mSuccessCounts;
    private int mFailCounts;

    /**
     * Handles each reflected call made through the callback registered in init. Only calls named
     * onFingerprintCmd are acted on, with args[0] as the command id and args[1] as the reply
     * bytes, and it always returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());
            if (FingerprintHelper.isSupportUffSystem()) {
                // UFF system
                Log.i(TAG, "support uff system");
                if ("onFingerprintCmd".equals(method.getName())) {
                    int cmdId = (int)args[0];
                    // The reply bytes are decoded with the platform default charset.
                    String result = new String((byte[]) args[1]);
                    Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId + "result: " + result);
                    // Only replies to command 2005, the one the timer sends on UFF systems, change
                    // the totals.
                    if (cmdId == 2005) {
                        Integer errorCode = -1;
                        // result starts with "ErrorCode:<code>;"
                        String[] errorCodes = result.split(";");
                        String code = errorCodes[0];
                        String[] errorCodeStrings = code.split(":");
                        // For a reply such as "ErrorCode:0;..." the first split gives
                        // "ErrorCode:0", the second gives "0", and errorCode becomes 0. A first
                        // segment without a colon, or a non-numeric code, throws out of invoke and
                        // no total changes.
                        errorCode = Integer.valueOf(errorCodeStrings[1]);
                        Log.e(TAG, "errorCode: " + errorCode);
                        // Zero counts as a success and any other code as a failure, and the
                        // callback receives both totals after every such reply.
                        if (errorCode == 0) {
                            mSuccessCounts++;
                        } else {
                            mFailCounts++;
                        }
                        if (mFingerprintAgingCallback != null) {
                            mFingerprintAgingCallback.onAgingCountUpdate(mSuccessCounts, mFailCounts);
                        }
                    }
                }
            } else {
                //vendor system
                Log.i(TAG, "vendor system");
                if ("onFingerprintCmd".equals(method.getName())) {
                    int cmdId = (int)args[0];
                    HashMap keyValue = ShenzhenTestResultParser.parse((byte[]) args[1]);
                    Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId);
                    // Key 100 is read from the parsed map and defaults to -1 when it is absent. It
                    // is only logged, so vendor totals never change here and progress comes from
                    // the timer tick instead.
                    Integer errorCode = keyValue.containsKey(100) ? (Integer) keyValue.get(100) : -1;
                    Log.e(TAG, "errorCode: " + errorCode);
                }
            }

            return null;
        }
    };

    /**
     * The manager is created here so that init and the aging methods can use it. The handler is
     * kept so that deinit can post the icon removal to the given looper.
     */
    public GoodixFingerprintAgingTask(Context context, Looper uiLooper) {
        mContext = context;
        mUIHandler = new Handler(uiLooper);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintAgingCallback callback) {
        mFingerprintAgingCallback = callback;

        // The icon is shown only when a context exists and the sensor is optical. Otherwise
        // mFingerprintIconManager stays null and deinit skips the removal.
        if (mContext != null && OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            mFingerprintIconManager = new FingerprintIconManager(mContext,
                    new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            Log.i(TAG, "onViewAttachedToWindow");
                            if (mFingerprintAgingCallback != null) {
                                mFingerprintAgingCallback.onViewAttachedToWindow(v);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            Log.i(TAG, "onViewDetachedFromWindow");
                            if (mFingerprintAgingCallback != null) {
                                mFingerprintAgingCallback.onViewDetachedFromWindow(v);
                            }
                        }
                    });
            mFingerprintIconManager.showIcon();
        }

        /* Register goodix cmd callback */
        if (mOplusFingerprintManager != null) {
            // Without this registration UFF replies never reach the handler, so the totals stay at
            // zero.
            FingerprintHelper.registerFingerprintCmdCallback(
                    mOplusFingerprintManager, mFingerprintCommandCallback);
        }
    }

    @Override
    public boolean startAging() {
        // The tick counter and the UFF success and fail totals are reset for each run.
        mAgingCount = 0;
        mSuccessCounts = 0;
        mFailCounts = 0;
        if (mFingerprintAgingCallback != null) {
            // The callback sees zeroed totals before the first tick.
            mFingerprintAgingCallback.onAgingCountUpdate(0, 0);
        }
        if (mOplusFingerprintManager != null) {
            // send the self test command once per second
            mAgingTimer = new Timer();
            // With a delay of 0 and a period of 1000 ms, the first command goes out immediately on
            // the timer's own thread rather than on the UI looper.
            mAgingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (FingerprintHelper.isSupportUffSystem()) {
                        // UFF system
                        Log.i(TAG, "UFF System Architecture");
                        // The architecture is checked again on every tick rather than once, and
                        // mIsUff then selects which command is sent.
                        mIsUff = true;
                    } else {
                        //vendor system
                        Log.i(TAG, "Vendor Architecture");
                        mIsUff = false;
                    }

                    if (mIsUff) {
                        FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                2005, new byte[1]);
                    } else {
                        FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                1539, new byte[1]);
                    }

                    // On vendor systems each sent command increments mAgingCount, which is
                    // reported as successes with zero failures; for example, the third tick
                    // reports (3, 0).
                    if (!mIsUff) {
                        if (mFingerprintAgingCallback != null) {
                            mFingerprintAgingCallback.onAgingCountUpdate(++mAgingCount, 0);
                        }
                    }
                }
            }, 0, 1000);
            return true;
        }
        return false;
    }

    @Override
    public boolean stopAging() {
        if (mAgingTimer != null) {
            // Cancelling stops further ticks, but the callback stays registered until deinit, so a
            // reply to a command already sent can still update the UFF totals.
            mAgingTimer.cancel();
            mAgingTimer = null;
        }
        // The result reflects only whether the manager exists, so it is true even when no timer
        // was running.
        return mOplusFingerprintManager != null;
    }

    @Override
    public void deinit() {
        if (mOplusFingerprintManager != null) {
            // The callback is unregistered here, so replies that arrive after deinit no longer
            // reach the handler.
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }

        if (mUIHandler != null) {
            // Icon removal is posted to the looper given at construction rather than run on the
            // caller's thread.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFingerprintIconManager != null) {
                        mFingerprintIconManager.removeIcon();
                    }
                }
            });
        }
    }
}
