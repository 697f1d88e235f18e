/*
 * Runs a fingerprint sensor aging session and reports running success and failure counts. init
 * stores the callback, shows an icon on optical devices and registers the reply handler.
 * startAging resets the counts and sends 513, and stopAging sends 514. deinit unregisters the
 * handler and posts icon removal to the UI looper. The handler decodes each 513 reply as UFF text
 * or as the vendor binary format, chosen per reply.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Runs sensor aging through commands 513 and 514, counting each 513 reply as a success or a failure.
 */
public class FingerprintAgingOtherTask implements FingerprintAgingTask {
    private static final String TAG = "FingerprintAgingOtherTask";
    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintAgingCallback mFingerprintAgingCallback;
    /**
     * Built on the looper passed in, so icon removal in deinit runs on that thread whatever thread
     * calls deinit.
     */
    private Handler mUIHandler;
    private Context mContext;

    private int mSuccessCounts;
    private int mFailCounts;
    private FingerprintIconManager mFingerprintIconManager;

    public FingerprintAgingOtherTask(Context context, Looper uiLooper) {
        mContext = context;
        mUIHandler = new Handler(uiLooper);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintAgingCallback callback) {
        mFingerprintAgingCallback = callback;

        // Only optical sensors get an icon here; ultrasonic and other sensors run without one.
        if (mContext != null && OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            mFingerprintIconManager = new FingerprintIconManager(mContext, new View.OnAttachStateChangeListener() {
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

        if (mOplusFingerprintManager != null) {
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
        }
    }

    @Override
    public boolean startAging() {
        // The counts reset on every start and are reported at once, so the caller sees 0 and 0
        // before the first reply.
        mSuccessCounts = 0;
        mFailCounts = 0;
        if (mFingerprintAgingCallback != null) {
            mFingerprintAgingCallback.onAgingCountUpdate(mSuccessCounts, mFailCounts);
        }
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 513, new byte[1]);
            return true;
        }
        // False only when no manager exists; true means the command was sent, not that aging has
        // begun.
        return false;
    }

    @Override
    public boolean stopAging() {
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 514, new byte[1]);
            return true;
        }
        return false;
    }

    @Override
    public void deinit() {
        if (mOplusFingerprintManager != null) {
            // Engineering info is cancelled with -1 before the handler is unregistered.
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }

        if (mUIHandler != null) {
            // The icon is removed on the UI looper rather than the calling thread. The post is
            // queued even if no icon was created, and the null check inside covers that case.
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

    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The architecture is checked on every reply, so the decoding follows the system type
            // at reply time.
            boolean uffSystem = FingerprintHelper.isSupportUffSystem();
            if (uffSystem) {
                Log.i(TAG, "support uff system");
                if ("onFingerprintCmd".equals(method.getName())) {
                    int cmdId = (int) args[0];
                    // Replies to other commands, including 514, are ignored and leave the counts
                    // unchanged.
                    if (cmdId != 513) {
                        return null;
                    }
                    String result = new String((byte[]) args[1]);

                    Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId + "result: " + result);

                    // A UFF reply is "key:value;...". The first value is the error code: 0 counts
                    // as a success and anything else as a failure. For example, "a:3;..." adds one
                    // failure.
                    int errorCode = Integer.valueOf(result.split(";")[0].split(":")[1]);
                    Log.i(TAG, "result: " + errorCode);

                    Log.e(TAG, "errorCode: " + errorCode);
                    if (errorCode == 0) {
                        mSuccessCounts++;
                    } else {
                        mFailCounts++;
                    }

                    if (mFingerprintAgingCallback != null) {
                        mFingerprintAgingCallback.onAgingCountUpdate(mSuccessCounts, mFailCounts);
                    }
                }

            } else {
                Log.i(TAG, "vendor system");
                if ("onFingerprintCmd".equals(method.getName())) {
                    int cmdId = (int) args[0];
                    if (cmdId != 513) {
                        return null;
                    }
                    HashMap<Integer, Object> parseResult =
                            ShenzhenTestResultParser.parse((byte[]) args[1]);

                    Log.i(TAG, "onFingerprintCmd cmdId: " + cmdId);

                    int errorCode = -1;
                    // A vendor reply is parsed into an id-keyed map, and key 100 holds the error
                    // code. If that key is missing, the code stays -1 and the reply counts as a
                    // failure.
                    if (parseResult.containsKey(100)) {
                        errorCode = (int) parseResult.get(100);
                    }
                    Log.e(TAG, "errorCode: " + errorCode);
                    if (errorCode == 0) {
                        mSuccessCounts++;
                    } else {
                        mFailCounts++;
                    }

                    // Each 513 reply adds exactly one to one counter, so the sum of both counts
                    // equals the number of replies since the last start.
                    if (mFingerprintAgingCallback != null) {
                        mFingerprintAgingCallback.onAgingCountUpdate(mSuccessCounts, mFailCounts);
                    }
                }
            }
            return null;
        }
    };

}
