/*
 * Measures fingerprint image quality for an engineering screen. init stores the callback and, on
 * devices with optical fingerprint support, shows an icon whose touch down and touch up send
 * commands 13 and 14 to the fingerprint manager. triggerGetQuality requests engineering info of
 * type 1 through a reflection proxy, which reads the info map via reflection and passes the parsed
 * error flag, dirty value and white progress to the callback. cancel stops that request, and
 * deinit calls cancel before removing the icon.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

public class LegacyFingerprintQualityTask implements FingerprintQualityTask {
    private static final String TAG = "LegacyFingerprintQualityTask";

    /**
     * The class and method name used reflectively to pull the integer-keyed string map out of the
     * info object delivered to the proxy.
     */
    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO =
            "android.hardware.fingerprint.EngineeringInfo";

    private static final String METHOD_GET_ENGINEERING_INFO_MAP = "getEngineeringInfoMap";

    /**
     * Sent when the icon is touched and released, each with a one-byte zero payload.
     */
    private static final int FINGERPRINT_CMD_TOUCH_DOWN = 13;
    private static final int FINGERPRINT_CMD_TOUCH_UP = 14;

    private Context mContext;
    private FingerprintManager mFingerprintManager;
    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintIconManager mFingerprintIconManager;
    private FingerprintQualityCallback mFingerprintQualityCallback;

    /**
     * Proxy handler for engineering info. It acts only on onFingerprintEngineeringInfoUpdated,
     * with argument 0 as the info object, and returns null for every method.
     */
    private InvocationHandler mFingerprintEngineerInfoCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintEngineeringInfoUpdated".equals(method.getName())) {
                HashMap<Integer, String> mapInfo = (HashMap<Integer, String>) ReflectionHelper.callDeclaredMethod(args[0],
                        CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO, METHOD_GET_ENGINEERING_INFO_MAP, null, null);
                if (mapInfo != null) {
                    Log.i(TAG, mapInfo.toString());
                }
                // Defaults are used when the map is null or parsing fails. Keys are parsed in
                // order, so a bad key 1 keeps the parsed errorCode while dirty stays 0. For
                // example, {0:"1", 1:"35"} reports (true, 35, -1).
                int errorCode = 0;
                int dirty = 0;
                int whiteProgress = -1;
                if (mapInfo != null) {
                    try {
                        errorCode = Integer.parseInt(mapInfo.get(0));
                        dirty = Integer.parseInt(mapInfo.get(1));
                        if (mapInfo.containsKey(9)) {
                            whiteProgress = Integer.parseInt(mapInfo.get(9));
                        }
                    } catch (NumberFormatException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }

                if (mFingerprintQualityCallback != null) {
                    mFingerprintQualityCallback.onFingerprintQualityUpdate(errorCode == 1,
                            dirty, whiteProgress);
                }
            }
            return null;
        }
    };

    public LegacyFingerprintQualityTask(Context context) {
        mContext = context;
        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintQualityCallback callback, boolean isLargeSize) {
        Log.i(TAG, "init fullScreen = " + isLargeSize);
        mFingerprintQualityCallback = callback;
        // The icon is created only when a context exists and optical support is reported;
        // otherwise the manager stays null and deinit has nothing to remove.
        if (mContext != null && OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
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
            // Returns false for every event, so the touch is not consumed. ACTION_CANCEL is
            // treated like ACTION_UP, so an interrupted press still sends command 14.
            mFingerprintIconManager.setIconOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i(TAG, "onTouch event = " + event.toString());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (mFingerprintIconManager != null) {
                                FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                        FINGERPRINT_CMD_TOUCH_DOWN, new byte[1]);
                            }
                            return false;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            if (mFingerprintIconManager != null) {
                                FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                        FINGERPRINT_CMD_TOUCH_UP, new byte[1]);
                            }
                            return false;
                        }
                        default:
                            return false;
                    }
                }
            });
            mFingerprintIconManager.showIcon();
        }
    }

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");
        cancel();

        if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            if (mFingerprintIconManager != null) {
                mFingerprintIconManager.removeIcon();
            }
        }
    }

    /**
     * Each request uses type 1, the same value that cancel passes, and results arrive through the
     * proxy above.
     */
    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");
        if (mOplusFingerprintManager != null && mFingerprintEngineerInfoCallback != null) {
            FingerprintHelper.getEngineeringInfo(mOplusFingerprintManager,
                    1, mFingerprintEngineerInfoCallback);
        }
    }

    @Override
    public void cancel() {
        Log.i(TAG, "cancel");
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager,
                    1);
        }
    }
}
