/*
 * Runs a fingerprint image-quality check over vendor commands and reports the parsed result to a
 * FingerprintQualityCallback. On optical or ultrasonic devices, init shows an on-screen icon and
 * forwards its attach, detach and touch events to the callback. On those devices the caller
 * triggers the check. On other devices init sends the request at once. triggerGetQuality registers
 * the reply handler before sending command 2002. The handler parses the text reply and passes the
 * result to the callback. On optical or ultrasonic devices it also calls cancel, so each trigger
 * yields one reply. deinit cancels and removes the icon.
 */
package com.oplus.engineermode.fingerprint.Uff;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintIconManager;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityTask;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class UffFingerprintQualityTask implements FingerprintQualityTask {
    private static final String TAG = "FP_APK UffFingerprintQualityTask";

    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintManager mFingerprintManager;
    private Context mContext;
    private FingerprintQualityCallback mFingerprintQualityCallback;
    private FingerprintIconManager mFingerprintIconManager;

    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO =
            "android.hardware.fingerprint.EngineeringInfo";
    private static final String METHOD_GET_ENGINEERING_INFO_MAP =
            "getEngineeringInfoMap";

    public UffFingerprintQualityTask(Context context) {
        mContext = context;
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintQualityCallback callback, boolean useDefaultView) {
        Log.i(TAG, "init fullScreen = " + useDefaultView);
        mFingerprintQualityCallback = callback;
        // The callback is stored before this check, so a null context still keeps the callback but
        // creates no icon and sends no command.
        if (mContext == null) {
            return;
        }

        // On under-display sensors, the user must press the drawn icon. The quality request is
        // then left to the caller, typically from the touch forwarded below.
        if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
            mFingerprintIconManager = new FingerprintIconManager(mContext, new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    if (mFingerprintQualityCallback != null) {
                        mFingerprintQualityCallback.onViewAttachedToWindow(v);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    if (mFingerprintQualityCallback != null) {
                        mFingerprintQualityCallback.onViewDetachedFromWindow(v);
                    }
                }
            });

            mFingerprintIconManager.setIconOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i(TAG, "onTouch event = " + event.toString());
                    int action = event.getAction();
                    // Only press, release and cancel are forwarded; moves and other actions are
                    // logged and dropped.
                    if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP) ||
                            (action == MotionEvent.ACTION_CANCEL)) {
                        if (mFingerprintIconManager != null) {
                            mFingerprintQualityCallback.onFingerprintIconTouch(event);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the icon view still handles
                    // it normally.
                    return false;
                }
            });
            mFingerprintIconManager.showIcon();
        } else {
            // Without an icon there is nothing to wait for, so the request goes out immediately.
            triggerGetQuality();
        }
    }

    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");

        if (mOplusFingerprintManager != null && mFingerprintCmdCallback != null) {
            // Registration must come before the send so the reply to 2002 reaches
            // mFingerprintCmdCallback.
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCmdCallback);
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2002, new byte[1]);
        }
    }

    @Override
    public void cancel() {
        Log.i(TAG, "cancel");

        if (mOplusFingerprintManager != null) {
            // Command 2018 is sent only on devices without an under-display sensor. In every case
            // the reply handler is unregistered afterward, so later replies are ignored until
            // triggerGetQuality registers it again.
            if (!(OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                    || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport())) {
                FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2018, new byte[1]);
            }
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
    }

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");

        // cancel runs first so no reply arrives while the icon is being removed.
        cancel();
        if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
            if (mFingerprintIconManager != null) {
                mFingerprintIconManager.removeIcon();
            }
        }
    }

    /**
     * Although declared after the methods, this field initializer runs before the constructor
     * body, so it is already set when triggerGetQuality checks it.
     */
    private InvocationHandler mFingerprintCmdCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            // The handler serves a proxy, so any other interface method falls through and returns
            // null without effect.
            if ("onFingerprintCmd".equals(method.getName())) {
                String result = new String((byte[]) objects[1], "utf-8");
                int quality = 0;
                int sub_quality = 0;
                boolean isAllUnderQuality = false;
                // Payload is "key:value" pairs separated by ';'
                try {
                    // The reply has the form "key:value;key:value". The first value equal to 0
                    // sets isAllUnderQuality, and the second value is the quality. For example,
                    // "a:0;b:57" gives true, quality 57 and sub_quality 1.
                    isAllUnderQuality = (Integer.parseInt(result.split(";")[0].split(":")[1]) == 0);
                    quality = Integer.parseInt(result.split(";")[1].split(":")[1]);
                    Log.i(TAG, "result:" + isAllUnderQuality + " quality:" + quality);
                    sub_quality = isAllUnderQuality ? 1 : 0;
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }

                if (mFingerprintQualityCallback != null) {
                    mFingerprintQualityCallback.onFingerprintQualityUpdate(isAllUnderQuality, quality, sub_quality);
                }

                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
                    // On under-display sensors each touch-triggered request gets one reply. The
                    // handler unregisters itself here until the next trigger.
                    cancel();
                }
            }
            return null;
        }
    };
}
