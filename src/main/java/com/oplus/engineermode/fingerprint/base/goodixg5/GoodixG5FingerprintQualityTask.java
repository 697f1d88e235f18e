/*
 * Reads fingerprint quality figures on request. init shows the fingerprint icon (area flag false)
 * and forwards its attach, detach and touch events to the FingerprintQualityCallback.
 * triggerGetQuality asks OplusFingerprintManager for engineering info of type 1. The answer
 * reaches a reflective handler that pulls a string map out of the EngineeringInfo object and
 * reports validity, retain ratio and exception values. cancel withdraws the type-1 request, and
 * deinit cancels it and then removes the icon views.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityTask;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

public class GoodixG5FingerprintQualityTask implements FingerprintQualityTask {
    private static final String TAG = "GoodixG5FingerprintQualityTask";
    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO
            = "android.hardware.fingerprint.EngineeringInfo";
    private static final String METHOD_GET_ENGINEERING_INFO_MAP = "getEngineeringInfoMap";

    private Context mContext;
    private FingerprintManager mFingerprintManager;
    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintQualityCallback mFingerprintQualityCallback;
    private FingerprintIconManager mFingerprintIconManager;

    public GoodixG5FingerprintQualityTask(Context context) {
        mContext = context;
        // getSystemService can return null, for example on a device without the fingerprint
        // feature; init then skips the icon setup, while triggerGetQuality, which uses the Oplus
        // manager, still runs.
        mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintQualityCallback callback, boolean fullScreen) {
        Log.i(TAG, "init, fullScreen = " + fullScreen);
        mFingerprintQualityCallback = callback;
        if (mFingerprintManager == null || mContext == null) {
            return;
        }
        mFingerprintIconManager = new FingerprintIconManager(mContext, false,
                new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "onViewAttachedToWindow");
                if (null != mFingerprintQualityCallback) {
                    mFingerprintQualityCallback.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.i(TAG, "onViewDetachedFromWindow");
                if (null != mFingerprintQualityCallback) {
                    mFingerprintQualityCallback.onViewDetachedFromWindow(v);
                }
            }
        });
        mFingerprintIconManager.setIconOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch, event = " + event.toString());
                if (null != mFingerprintQualityCallback) {
                    mFingerprintQualityCallback.onFingerprintIconTouch(event);
                }
                // Returning false leaves the touch unconsumed, so the icon view's own touch
                // handling still runs after the callback is told.
                return false;
            }
        });
        mFingerprintIconManager.addIconView();
    }

    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");
        if (mOplusFingerprintManager != null && null != mFingerprintEngineerInfoCallback) {
            // Uses the same type 1 that cancel withdraws.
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

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");
        cancel();
        if (null != mFingerprintIconManager) {
            mFingerprintIconManager.clearAllViews();
        }
    }

    /**
     * Registered through FingerprintHelper as an InvocationHandler; only
     * onFingerprintEngineeringInfoUpdated is handled, with args[0] an EngineeringInfo object whose
     * map is read by reflection on the class named above.
     */
    private InvocationHandler mFingerprintEngineerInfoCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintEngineeringInfoUpdated".equals(method.getName())) {
                Object engInfo = args[0];
                HashMap<Integer, String> qualityMap =
                        (HashMap<Integer, String>) ReflectionHelper.callDeclaredMethod(
                                engInfo,
                                CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO,
                                METHOD_GET_ENGINEERING_INFO_MAP,
                                null, null);
                // Defaults stand when the map is null or parsing fails: validity 0 reports false,
                // retain ratio 0, and exception -1 when key 9 is absent.
                int retainRatioValue = 0;
                int validityValue = 0;
                int exceptionValue = -1;
                if (qualityMap != null) {
                    // Integer.parseInt throws NumberFormatException on null as well as on
                    // non-numeric text, so a missing key 0 or 1 also lands in the catch. Values
                    // parsed before the failure are kept: {0: "1", 1: "x"} reports (true, 0, -1),
                    // while a bad key 0 leaves all three at their defaults.
                    try {
                        validityValue = Integer.parseInt(qualityMap.get(0));
                        retainRatioValue = Integer.parseInt(qualityMap.get(1));
                        if (qualityMap.containsKey(9)) {
                            exceptionValue = Integer.parseInt(qualityMap.get(9));
                        }
                    } catch (NumberFormatException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                // Fires on every update, even when the map was null, in which case the callback
                // gets (false, 0, -1); validity counts as valid only when it equals exactly 1, so
                // a value of 2 reports false.
                if (null != mFingerprintQualityCallback) {
                    mFingerprintQualityCallback.onFingerprintQualityUpdate((validityValue == 1),
                            retainRatioValue, exceptionValue);
                }
            }
            return null;
        }
    };
}
