/*
 * Wraps a vendor charger HAL service that is reached only through reflection, so this code needs
 * none of the HAL classes at compile time. getOplusCharger resolves one service object lazily and
 * caches it. It tries the AIDL binder through the Stub's asInterface first and falls back to the
 * HIDL getService, recording in sOplusChargeName which interface class succeeded. Most public
 * methods then look up their HAL method by name on that recorded class and invoke it on the cached
 * object. They turn every failure into a default: null for strings, INVALID_CHG_VALUE for ints,
 * false for setters. A binder death recipient clears the cached AIDL object so that the next call
 * reconnects.
 */
package com.oplus.engineermode.charger.sdk.utils;

import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.function.BiConsumer;

/**
 * This helper is used to access the Oplus Charger HAL interface (AIDL or HIDL) via reflection.
 */
public class OplusChargerHelper {
    private static final String TAG = "OplusChargerHelper";
    private static final String ICHARGER_CLASS = "vendor.oplus.hardware.charger.ICharger";
    private static final String CLASS_OPLUS_CHARGER = "vendor.oplus.hardware.charger.V1_0.ICharger";
    /**
     * ServiceManager looks up AIDL HAL instances as "<interface descriptor>/<instance>", so this
     * resolves the default instance of ICharger.
     */
    private static final String CHARGER_SERVICE_NAME = ICHARGER_CLASS + "/default";
    private static final String CHARGER_STUB_CLASS = ICHARGER_CLASS + "$Stub";
    /**
     * Logged whenever getOplusCharger yields null, so callers see the default return value instead
     * of an exception.
     */
    private static final String ERROR_TIP = "get oplus charger failed";

    public static final String ENTER_SHIP_MODE = "1";
    public static final String ENTER_GET_REAL_BATTERY_DATA = "6";

    /**
     * With the high bit set these constants are negative ints (0x80000000 is Integer.MIN_VALUE),
     * so they cannot be confused with INVALID_CHG_VALUE or with a non-negative reading; nothing in
     * this class compares results against them.
     */
    public static final int ERR_FILE_FAILURE_ACCESS = 0x80000000;
    public static final int ERR_FILE_FAILURE_OPEN   = 0x80000001;
    public static final int ERR_FILE_FAILURE_READ   = 0x80000002;
    public static final int ERR_FILE_FAILURE_WRITE  = 0x80000003;
    public static final int ERR_FILE_NOT_EXIST      = 0x80000004;
    /**
     * Default handed back by the int getters when the service is missing, the method lookup fails
     * or the call throws.
     */
    public static final int INVALID_CHG_VALUE       = -1;

    /**
     * Holds whichever proxy getOplusCharger obtained, AIDL or HIDL; null means nothing has been
     * resolved yet or the AIDL binder died.
     */
    private static Object sOplusChargeAidlService = null;
    /**
     * Fully qualified interface name used for every reflective method lookup; it is not cleared on
     * binder death, so lookups keep using the last resolved interface.
     */
    private static String sOplusChargeName = null;

    /**
     * Registered only on the AIDL binder; a HIDL proxy gets no death link here, so a cached HIDL
     * object is never reset.
     */
    private static class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "engineer hal died, reset hal proxy!");
            // Clearing the cache makes the next getOplusCharger call resolve the service again
            // instead of calling a dead binder.
            sOplusChargeAidlService = null;
        }
    }

    // Tries the AIDL service first and falls back to the HIDL service.
    private static Object getOplusCharger() {
        // The cache check means resolution runs at most once per successful connection; later
        // calls return the cached object directly.
        if (sOplusChargeAidlService == null) {
            // Single-pass block: each successful branch returns early, and a failure in the AIDL
            // branch simply falls through to the HIDL attempt.
            do {
                try {
                    Class c = Class.forName(CHARGER_STUB_CLASS);
                    Method method = c.getMethod("asInterface", IBinder.class);
                    IBinder chargerBinder = ServiceManager.getService(CHARGER_SERVICE_NAME);
                    Log.w(TAG, "chargerBinder:" + chargerBinder);
                    if (chargerBinder != null) {
                        // The death link is set before the proxy is cached, so a binder that dies
                        // right afterwards still clears the cache; if linkToDeath throws, the
                        // catch below moves on to HIDL.
                        chargerBinder.linkToDeath(new AidlDeathRecipient(), 0);
                        // asInterface is static, so the receiver argument to invoke is ignored and
                        // the binder is the only real input.
                        sOplusChargeAidlService = method.invoke(c, chargerBinder);
                        sOplusChargeName = ICHARGER_CLASS;
                        Log.i(TAG, "using AIDL");
                        return sOplusChargeAidlService;
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }

                // Reached when the AIDL binder is not registered or any reflective step above
                // threw.
                Log.w(TAG, "isGettingAidlFailed" + true);
                try {
                    Class c = Class.forName(CLASS_OPLUS_CHARGER);
                    Method method = c.getMethod("getService");
                    // If getService returns null, the cache stays null while the name is already
                    // set, so the next call tries both paths again.
                    sOplusChargeAidlService = method.invoke(c);
                    sOplusChargeName = CLASS_OPLUS_CHARGER;
                    Log.i(TAG, "using HIDL");
                    return sOplusChargeAidlService;
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                    Log.w(TAG, "getOplusCharger Failed");
                }
            } while (false);
        }
        // Still null here when both the AIDL and HIDL attempts failed.
        return sOplusChargeAidlService;
    }

    public static String queryWlsPencilInfo() {
        String result = null;
        try {
            Object obj = getOplusCharger();
            // The method is looked up before the null check; if no interface was ever resolved,
            // sOplusChargeName is null and Class.forName throws, which the catch turns into a null
            // result.
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("queryWlsPencilInfo");
            if (obj != null) {
                Object value = method.invoke(obj);
                if (value != null) {
                    Log.i(TAG, "queryWlsPencilInfo result=" + value);
                    // A non-String return would throw ClassCastException, which the catch below
                    // also turns into null.
                    result = (String) value;
                }
            } else {
                Log.i(TAG, "queryWlsPencilInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    public static String queryChargeInfo() {
        String result = null;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("queryChargeInfo");
            if (obj != null) {
                Object value = method.invoke(obj);
                if (value != null) {
                    Log.i(TAG, "queryChargeInfo result=" + value);
                    result = (String) value;
                }
            } else {
                Log.i(TAG, "queryChargeInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    public static int setShipMode(String state) {
        Log.d(TAG, "setShipMode state:" + state);
        // A null or empty state is rejected with -1 before the HAL is touched.
        if (TextUtils.isEmpty(state)) {
            return -1;
        }
        int result = -1;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("setShipMode", String.class);
            if (obj != null) {
                Object value = method.invoke(obj, state);
                if (value != null) {
                    // Unboxes the Integer the HAL returned; a null return leaves the -1 default in
                    // place.
                    result = (int) value;
                    Log.i(TAG, String.format(Locale.US, "method=setShipMode, result = %d", result));

                }
            } else {
                Log.i(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Shared path for no-argument String getters; any failure, including a null return, yields
     * null.
     */
    private static String invokeChargeInterface(String methodName) {
        String result = null;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName).getMethod(methodName);
            if (obj != null) {
                Object value = method.invoke(obj);
                if (value != null) {
                    result = (String) value;
                    Log.i(TAG, String.format(Locale.US, "method=%s, result = %s", methodName, result));
                }
            } else {
                Log.i(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Shared path for no-argument int getters; def is returned unchanged on every failure path,
     * and callers here always pass INVALID_CHG_VALUE.
     */
    private static int invokeChargeInterface(String methodName, int def) {
        int result = def;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName).getMethod(methodName);
            if (obj != null) {
                Object value = method.invoke(obj);
                if (value != null) {
                    result = (int) value;
                    Log.i(TAG, String.format(Locale.US, "method=%s, def=%d, result = %d", methodName, def, result));

                }
            } else {
                Log.i(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Shared path for String setters: success means the HAL reported handling exactly
     * data.length() characters. For example, "1" with a return of 1 gives true, while a return of
     * 0 or -1 gives false.
     */
    private static boolean invokeChargeSetInterface(String methodName, String data) {
        boolean result = false;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName).getMethod(methodName, String.class);
            if (obj != null) {
                Object value = method.invoke(obj, data);
                if (value != null) {
                    int retValue = (int) value;
                    // data is non-null here because each public caller rejects empty input first;
                    // any return that does not match the length counts as failure.
                    result = data.length() == retValue;
                    Log.i(TAG, String.format(Locale.US, "method=%s, data=%s, result = %d", methodName, data, retValue));
                }
            } else {
                Log.i(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    public static int getIntegrateGaugeFccFlag() {
        return invokeChargeInterface("getIntegrateGaugeFccFlag", INVALID_CHG_VALUE);
    }

    /**
     * Empty input returns false without calling the HAL, as in all the setters below.
     */
    public static boolean setChargerCycle(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setChargerCycle", data);
    }

    public static boolean setPsyOtgSwitch(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setPsyOtgSwitch", data);
    }

    public static boolean setPsyMmiChgEn(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setPsyMmiChgEn", data);
    }

    public static int getPsyUsbStatus() {
        return invokeChargeInterface("getPsyUsbStatus", INVALID_CHG_VALUE);
    }

    public static int getPsyAcOnline() {
        return invokeChargeInterface("getPsyAcOnline", INVALID_CHG_VALUE);
    }

    public static int getPsyPcPortOnline() {
        return invokeChargeInterface("getPsyPcPortOnline", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryTemp() {
        return invokeChargeInterface("getPsyBatteryTemp", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryCurrentNow() {
        return invokeChargeInterface("getPsyBatteryCurrentNow", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryShortFeature() {
        return invokeChargeInterface("getPsyBatteryShortFeature", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryRm() {
        return invokeChargeInterface("getPsyBatteryRm", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryFcc() {
        return invokeChargeInterface("getPsyBatteryFcc", INVALID_CHG_VALUE);
    }

    public static int getPsyOtgOnline() {
        return invokeChargeInterface("getPsyOtgOnline", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryNotify() {
        return invokeChargeInterface("getPsyBatteryNotify", INVALID_CHG_VALUE);
    }

    public static int getPsyChargeTech() {
        return invokeChargeInterface("getPsyChargeTech", INVALID_CHG_VALUE);
    }

    public static int getPsyFastChgType() {
        return invokeChargeInterface("getPsyFastChgType", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryLevel() {
        return invokeChargeInterface("getPsyBatteryLevel", INVALID_CHG_VALUE);
    }

    public static int getPsyInputCurrent() {
        return invokeChargeInterface("getPsyInputCurrent", INVALID_CHG_VALUE);
    }

    public static int getPsyOtgSwitch() {
        return invokeChargeInterface("getPsyOtgSwitch", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryCC() {
        return invokeChargeInterface("getPsyBatteryCC", INVALID_CHG_VALUE);
    }

    public static int getPsyTypeOrientation() {
        return invokeChargeInterface("getPsyTypeOrientation", INVALID_CHG_VALUE);
    }

    public static int getPsyBatteryHmac() {
        return invokeChargeInterface("getPsyBatteryHmac", INVALID_CHG_VALUE);
    }

    public static String getPsyWirelessRX() {
        return invokeChargeInterface("getPsyWirelessRX");
    }

    public static String getPsyWirelessTX() {
        return invokeChargeInterface("getPsyWirelessTX");
    }

    public static int getPsyQGVbatDeviation() {
        return invokeChargeInterface("getPsyQGVbatDeviation", INVALID_CHG_VALUE);
    }

    public static int getCpVbatDeviation() {
        return invokeChargeInterface("getCpVbatDeviation", INVALID_CHG_VALUE);
    }

    public static boolean setChargeEMMode(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setChargeEMMode", data);
    }

    public static boolean setWirelessFtmMode(String state) {
        if (TextUtils.isEmpty(state)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessFtmMode", state);
    }

    public static boolean setWirelessTXEnable(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessTXEnable", data);
    }

    public static int getWirelessRXEnable() {
        return invokeChargeInterface("getWirelessRXEnable", INVALID_CHG_VALUE);
    }

    public static boolean setWirelessRXEnable(String state) {
        if (TextUtils.isEmpty(state)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessRXEnable", state);
    }

    public static boolean setWirelessIdtAdcTest(String state) {
        if (TextUtils.isEmpty(state)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessIdtAdcTest", state);
    }

    public static boolean setChargerFactoryModeTest(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        return invokeChargeSetInterface("setChargerFactoryModeTest", data);
    }

    /**
     * The public name differs from the HAL method actually invoked, getTxVersion.
     */
    public static int getWirelessTxVersion() {
        return invokeChargeInterface("getTxVersion", INVALID_CHG_VALUE);
    }

    /**
     * Likewise forwards to the HAL method getRxVersion.
     */
    public static int getWirelessRxVersion() {
        return invokeChargeInterface("getRxVersion", INVALID_CHG_VALUE);
    }

    public static int getParallelChgMosTestResult() {
        return invokeChargeInterface("getParallelChgMosTestResult", INVALID_CHG_VALUE);
    }

    public static int testKitGetFeatureNum() {
        return invokeChargeInterface("testKitGetFeatureNum", INVALID_CHG_VALUE);
    }

    /**
     * Unlike the shared getters, this passes the index through, and a null HAL result comes back
     * as null without a separate check.
     */
    public static String testKitGetFeatureName(int index) {
        String result = null;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName).getMethod("testKitGetFeatureName", int.class);
            if (obj != null) {
                Object value = method.invoke(obj, index);
                Log.i(TAG, "testKitGetFeatureName:" + value);
                result = (String) value;
            } else {
                Log.i(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return result;
    }

    public static void testKitFeatureTest(int parameter, BiConsumer<Integer, String> callback) {
        // Called outside the try because getOplusCharger handles its own exceptions; a null result
        // surfaces later as an exception that the catch logs.
        Object oplusCharger = getOplusCharger();
        try {
            // The call shape differs by transport: AIDL returns a result object, while HIDL
            // delivers the values through a callback interface.
            if (sOplusChargeName.equals(ICHARGER_CLASS)) {
                Log.w(TAG, "testKitFeatureTest aidl");
                Class stubClass = Class.forName(CHARGER_STUB_CLASS);
                // The method is resolved on the Stub class, which implements ICharger, and is then
                // invoked on the cached proxy object.
                Method method = stubClass.getMethod("testKitFeatureTest", int.class);
                method.setAccessible(true);
                Object result = method.invoke(oplusCharger, parameter);
                // The AIDL result is read through its declared fields ret and str on the runtime
                // class of the returned object.
                Field retField = result.getClass().getDeclaredField("ret");
                Field strField = result.getClass().getDeclaredField("str");
                int ret = retField.getInt(result);
                String value = (String) strField.get(result);
                // On the AIDL path the callback runs synchronously on the calling thread once the
                // HAL call returns.
                callback.accept(ret, value);
            } else {
                Log.w(TAG, "testKitFeatureTest hidl");
                Class oplusClass = Class.forName(CLASS_OPLUS_CHARGER);
                Class callbackClass = Class.forName("vendor.oplus.hardware.charger.V1_0.ICharger$testKitFeatureTestCallback");
                // A dynamic proxy implements the HIDL callback interface and forwards each
                // invocation to ChargerCallbackImpl, which passes it to the caller's BiConsumer.
                Object callbackProxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new ChargerCallbackImpl(callback));
                Method method = oplusClass.getMethod("testKitFeatureTest", int.class, callbackClass);
                method.setAccessible(true);
                // The caller's callback receives the values only if the HAL invokes callbackProxy;
                // nothing here returns them directly.
                method.invoke(oplusCharger, parameter, callbackProxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "testKitFeatureTest exception caught " + e.getMessage());
        }
    }

    /**
     * No empty check here, so a null or empty state reaches the HAL unchanged.
     */
    public static int setBobStatus(String state) {
        int result = -1;
        try {
            Object obj = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("setBobStatus", String.class);
            if (obj != null) {
                Object value = method.invoke(obj, state);
                Log.i(TAG, "setBobStatus:" + value);
                // A null HAL return fails to unbox and throws; the catch then leaves the -1
                // default.
                result = (int) value;
            } else {
                Log.w(TAG, ERROR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Adapts the HIDL callback interface to a BiConsumer so callers handle AIDL and HIDL results
     * the same way.
     */
    private static class ChargerCallbackImpl implements InvocationHandler {
        private final BiConsumer<Integer, String> mCallback;

        ChargerCallbackImpl(BiConsumer<Integer, String> callback) {
            this.mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every method called on the proxy is treated as the result callback, with the first
            // argument taken as the int code and the second as the string.
            mCallback.accept((Integer) args[0], (String) args[1]);
            // Returning null matches a void callback method.
            return null;
        }
    }
}
