/*
 * Wraps the vendor charger HAL for engineer-mode screens, reaching it only through reflection, so
 * the HAL stub classes are needed only at run time. getOplusCharger binds once, trying the AIDL
 * binder first and then HIDL, and caches the proxy and the matching interface class name in static
 * fields. Each public call then looks up the named method on that class and invokes it on the
 * cached proxy. Every exception is caught and logged, so a missing service, method or reply
 * becomes a default such as -1, "-1", null or false. Death recipients clear the cached proxy so
 * that the next call binds again.
 */
package com.oplus.engineermode.charge.utils;

import android.os.IBinder;
import android.os.IHwBinder;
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
 * Every member is static, so one cached binding is shared by all callers in the process, and
 * nothing here synchronizes access to it.
 */
public class OplusChargerHelper {

    private static final String TAG = "OplusChargerHelper";

    private static final String SERVICE_ERR_TIP = "get oplus charger failed";
    /**
     * AIDL interface name; sOplusChargeName takes this value after an AIDL bind, and
     * testKitFeatureTest compares against it to choose its calling style.
     */
    private static final String ICHARGER_CLASS = "vendor.oplus.hardware.charger.ICharger";
    /**
     * HIDL interface name, used for method lookups after a HIDL bind and as the prefix of the
     * nested callback class name.
     */
    private static final String CLASS_OPLUS_CHARGER = "vendor.oplus.hardware.charger.V1_0.ICharger";
    /**
     * Registry name passed to ServiceManager.getService for the AIDL binder.
     */
    private static final String CHARGER_SERVICE_NAME =
            "vendor.oplus.hardware.charger.ICharger/default";
    /**
     * Nested Stub class that provides the static asInterface used to wrap the raw binder.
     */
    private static final String CHARGER_STUB_CLASS =
            "vendor.oplus.hardware.charger.ICharger$Stub";

    /**
     * A single HIDL recipient is shared across rebinds, while the AIDL path creates a new
     * recipient for each bind.
     */
    private static final HidlDeathRecipient mHidlDeathRecipient = new HidlDeathRecipient();
    /**
     * Holds whichever proxy was bound, AIDL or HIDL, despite the name; null means the next call
     * must bind.
     */
    private static Object sOplusChargeAidlService;
    /**
     * Class name whose methods are resolved by reflection; null until a bind attempt reaches an
     * assignment.
     */
    private static String sOplusChargeName;
    /**
     * Consecutive codes counting up from Integer.MIN_VALUE, so they cannot be confused with
     * non-negative counts or results.
     */
    public static final int ERR_FILE_FAILURE_ACCESS = -2147483648;
    public static final int ERR_FILE_FAILURE_OPEN = -2147483647;
    public static final int ERR_FILE_FAILURE_READ = -2147483646;
    public static final int ERR_FILE_FAILURE_WRITE = -2147483645;
    public static final int ERR_FILE_NOT_EXIST = -2147483644;
    /**
     * Argument value for setShipMode.
     */
    public static final String ENTER_SHIP_MODE = "1";
    /**
     * Failure value returned by setChgConfig and getBatteryGaugeType.
     */
    public static final int INVALID_CHG_VALUE = -1;

    private static class HidlDeathRecipient implements IHwBinder.DeathRecipient {
        @Override
        public void serviceDied(long cookie) {
            // Clearing the cache makes the next getOplusCharger call look the service up again
            // instead of using a dead proxy.
            Log.d(TAG, "charge hidl serviceDied! cookie = " + cookie);
            sOplusChargeAidlService = null;
        }
    }

    private static class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "engineer hal died, reset hal proxy!");
            // Same reset for the AIDL binder; the next call binds again, and it may fall back to
            // HIDL.
            sOplusChargeAidlService = null;
        }
    }

    // Tries the AIDL charger service first and falls back to the HIDL one.
    private static Object getOplusCharger() {
        // Binding happens only while the cache is empty; otherwise the cached proxy is returned
        // unchanged.
        if (sOplusChargeAidlService == null) {
            Object boundInterface;
            try {
                Class<?> iChargerAidlClass = Class.forName(CHARGER_STUB_CLASS);
                // asInterface is static, so it can be resolved before any binder is available.
                Method asInterfaceMethod = iChargerAidlClass.getMethod("asInterface", IBinder.class);
                // A null binder means the AIDL service is not registered; control falls through to
                // the HIDL attempt.
                IBinder binder = ServiceManager.getService(CHARGER_SERVICE_NAME);
                Log.w(TAG, "chargerBinder:" + binder);
                if (binder != null) {
                    // Registered before caching, so a RemoteException from a binder that is
                    // already dead skips caching and moves on to HIDL.
                    binder.linkToDeath(new AidlDeathRecipient(), 0);
                    boundInterface = iChargerAidlClass;
                    // The receiver argument is ignored because asInterface is static; the class
                    // object is passed only to fill the slot.
                    sOplusChargeAidlService = asInterfaceMethod.invoke(boundInterface, binder);
                    sOplusChargeName = ICHARGER_CLASS;
                    Log.i(TAG, "using AIDL");
                    return sOplusChargeAidlService;
                }
            } catch (Exception e) {
                // Any failure on the AIDL path is only logged, and the HIDL attempt below still
                // runs.
                Log.i(TAG, e.getMessage());
            }

            Log.w(TAG, "isGettingAidlFailed" + true);
            try {
                Class<?> iChargerHidlClass = Class.forName(CLASS_OPLUS_CHARGER);
                // HIDL getService is also static and is invoked with the class as a receiver that
                // is ignored.
                sOplusChargeAidlService = iChargerHidlClass.getMethod("getService").invoke(iChargerHidlClass);
                if (sOplusChargeAidlService != null) {
                    // The death recipient is attached only when a proxy was returned, with cookie
                    // 0.
                    iChargerHidlClass.getMethod("linkToDeath", IHwBinder.DeathRecipient.class, long.class)
                            .invoke(sOplusChargeAidlService, mHidlDeathRecipient, 0);
                }
                // From here on, callers resolve methods against the HIDL V1_0 interface.
                sOplusChargeName = CLASS_OPLUS_CHARGER;
                Log.i(TAG, "using HIDL");
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                Log.w(TAG, SERVICE_ERR_TIP);
                // Failure returns null, which callers treat as "service unavailable".
                return null;
            }
        }
        return sOplusChargeAidlService;
    }

    public static String queryWlsPencilInfo() {
        try {
            Object object = getOplusCharger();
            // The method is resolved before the proxy is null-checked; if no bind ever set a class
            // name, Class.forName throws and the catch returns null.
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("queryWlsPencilInfo");
            if (object != null) {
                Object result = method.invoke(object);
                // A null reply also ends in the null return below.
                if (result != null) {
                    Log.i(TAG, "queryWlsPencilInfo result=" + result);
                    return (String) result;
                }
            } else {
                Log.i(TAG, "queryWlsPencilInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    public static String queryChargeInfo() {
        try {
            Object object = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("queryChargeInfo");
            if (object != null) {
                Object result = method.invoke(object);
                if (result != null) {
                    Log.i(TAG, "queryChargeInfo result=" + result);
                    return (String) result;
                }
            } else {
                Log.i(TAG, "queryChargeInfo failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    public static int setShipMode(String para) {
        Log.d(TAG, "setShipMode state:" + para);
        // Null or empty input is rejected before any binding is attempted.
        if (TextUtils.isEmpty(para)) {
            return -1;
        }
        try {
            Object object = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("setShipMode", String.class);
            if (object != null) {
                Object result = method.invoke(object, para);
                if (result != null) {
                    // The boxed reply is unboxed to int; that value is both logged and returned.
                    Log.i(TAG, String.format(Locale.US, "method=setShipMode, result = %d", (int) result));
                    return (int) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Shared body for HAL getters that take no arguments and return a String; it returns null on
     * any failure or on a null reply.
     */
    private static String invokeChargeInterface(String method) {
        try {
            Object object = getOplusCharger();
            Method interfacePath = Class.forName(sOplusChargeName).getMethod(method);
            if (object != null) {
                Object result = interfacePath.invoke(object);
                if (result != null) {
                    Log.i(TAG, String.format(Locale.US, "method=%s, result = %s", method, (String) result));
                    return (String) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Shared body for HAL getters that take no arguments and return an int; def is kept unless a
     * non-null reply arrives. For example, def -1 with reply 42 returns 42, and def -1 with no
     * service returns -1.
     */
    private static int invokeChargeInterface(String method, int def) {
        int ret = def;
        try {
            Object object = getOplusCharger();
            Method interfacePath = Class.forName(sOplusChargeName).getMethod(method);
            if (object != null) {
                Object result = interfacePath.invoke(object);
                if (result != null) {
                    Log.i(TAG, String.format(Locale.US, "method=%s, def=%d, result = %d", method, def, (int) result));
                    ret = (int) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * The HAL reply is treated as a count of characters written. Success means the count equals
     * the input length: value "1" with reply 1 gives true, and with reply 0 gives false.
     */
    private static boolean invokeChargeSetInterface(String method, String value) {
        try {
            Object object = getOplusCharger();
            Method interfacePath = Class.forName(sOplusChargeName)
                    .getMethod(method, String.class);
            if (object != null) {
                Object result = interfacePath.invoke(object, value);
                if (result != null) {
                    Log.i(TAG, String.format(Locale.US, "method=%s, data=%s, result = %d", method, value, (int) result));
                    return value.length() == (int) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Returns -1 on failure, like every int getter that passes -1 to invokeChargeInterface.
     */
    public static int getIntegrateGaugeFccFlag() {
        return invokeChargeInterface("getIntegrateGaugeFccFlag", -1);
    }

    /**
     * Each String setter below rejects null or empty input up front and returns false without
     * binding.
     */
    public static boolean setChargerCycle(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setChargerCycle", value);
    }

    public static boolean setPsyOtgSwitch(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setPsyOtgSwitch", value);
    }

    public static boolean setPsyMmiChgEn(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setPsyMmiChgEn", value);
    }

    /**
     * Because -1 is also the failure value, a real reading of -1 cannot be told apart from a
     * failed call.
     */
    public static int getPsyUsbStatus() {
        return invokeChargeInterface("getPsyUsbStatus", -1);
    }

    public static int getPsyAcOnline() {
        return invokeChargeInterface("getPsyAcOnline", -1);
    }

    public static int getPsyPcPortOnline() {
        return invokeChargeInterface("getPsyPcPortOnline", -1);
    }

    public static int getPsyBatteryTemp() {
        return invokeChargeInterface("getPsyBatteryTemp", -1);
    }

    public static int getPsyBatteryCurrentNow() {
        return invokeChargeInterface("getPsyBatteryCurrentNow", -1);
    }

    public static int getPsyBatteryShortFeature() {
        return invokeChargeInterface("getPsyBatteryShortFeature", -1);
    }

    public static int getPsyBatteryRm() {
        return invokeChargeInterface("getPsyBatteryRm", -1);
    }

    public static int getPsyBatteryFcc() {
        return invokeChargeInterface("getPsyBatteryFcc", -1);
    }

    public static int getPsyOtgOnline() {
        return invokeChargeInterface("getPsyOtgOnline", -1);
    }

    public static int getPsyBatteryNotify() {
        return invokeChargeInterface("getPsyBatteryNotify", -1);
    }

    public static int getPsyChargeTech() {
        return invokeChargeInterface("getPsyChargeTech", -1);
    }

    public static int getPsyFastChgType() {
        return invokeChargeInterface("getPsyFastChgType", -1);
    }

    public static int getPsyBatteryLevel() {
        return invokeChargeInterface("getPsyBatteryLevel", -1);
    }

    public static int getPsyInputCurrent() {
        return invokeChargeInterface("getPsyInputCurrent", -1);
    }

    public static int getPsyOtgSwitch() {
        return invokeChargeInterface("getPsyOtgSwitch", -1);
    }

    public static int getPsyBatteryCC() {
        return invokeChargeInterface("getPsyBatteryCC", -1);
    }

    public static int getPsyTypeOrientation() {
        return invokeChargeInterface("getPsyTypeOrientation", -1);
    }

    public static int getPsyBatteryHmac() {
        return invokeChargeInterface("getPsyBatteryHmac", -1);
    }

    public static int getBattAuthenticate() {
        return invokeChargeInterface("getBattAuthenticate", -1);
    }

    /**
     * The String getters return null when the call fails.
     */
    public static String getPsyWirelessRX() {
        return invokeChargeInterface("getPsyWirelessRX");
    }

    public static String getPsyWirelessTX() {
        return invokeChargeInterface("getPsyWirelessTX");
    }

    public static int getPsyQGVbatDeviation() {
        return invokeChargeInterface("getPsyQGVbatDeviation", -1);
    }

    public static int getCpVbatDeviation() {
        return invokeChargeInterface("getCpVbatDeviation", -1);
    }

    public static boolean setChargeEMMode(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setChargeEMMode", value);
    }

    public static boolean setWirelessFtmMode(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessFtmMode", value);
    }

    public static boolean setWirelessTXEnable(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessTXEnable", value);
    }

    public static int getWirelessRXEnable() {
        return invokeChargeInterface("getWirelessRXEnable", -1);
    }

    public static boolean setWirelessRXEnable(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessRXEnable", value);
    }

    public static boolean setWirelessIdtAdcTest(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setWirelessIdtAdcTest", value);
    }

    public static boolean setChargerFactoryModeTest(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return invokeChargeSetInterface("setChargerFactoryModeTest", value);
    }

    /**
     * The public name differs from the HAL method it calls, which is getTxVersion.
     */
    public static int getWirelessTxVersion() {
        return invokeChargeInterface("getTxVersion", -1);
    }

    /**
     * Calls the HAL method getRxVersion.
     */
    public static int getWirelessRxVersion() {
        return invokeChargeInterface("getRxVersion", -1);
    }

    public static int getParallelChgMosTestResult() {
        return invokeChargeInterface("getParallelChgMosTestResult", -1);
    }

    /**
     * Unlike the set* wrappers, there is no empty check here. A null reply makes the int unboxing
     * throw, the catch handles it, and result stays -1.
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
                result = (int) value;
            } else {
                Log.w(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Command ids like this one are passed as the id argument to getChgConfig or setChgConfig.
     */
    public static final int IS_SUPPORT_ECO_DESIGN = 8;

    public static int getEcoDesignSupport() {
        int commandId = IS_SUPPORT_ECO_DESIGN;
        int ret;
        // getChgConfig never returns null because it defaults to "-1", so trim is safe. A failed
        // call therefore parses to -1, and an empty reply throws NumberFormatException, which also
        // gives -1.
        String result = getChgConfig(commandId, "").trim();
        try {
            ret = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            ret = -1;
            e.printStackTrace();
        }
        Log.i(TAG, "getEcoDesignSupport:" + ret);
        return ret;
    }

    public static final int GET_BATTERY_GAUGE_TYPE = 23;
    public static int getBatteryGaugeType() {
        int commandId = GET_BATTERY_GAUGE_TYPE;
        int ret = INVALID_CHG_VALUE;
        String result = getChgConfig(commandId, "").trim();
        // An empty reply keeps INVALID_CHG_VALUE without an attempt to parse it.
        if (!TextUtils.isEmpty(result)) {
            try {
                ret = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                ret = INVALID_CHG_VALUE;
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getBatteryGaugeType:" + ret);
        return ret;
    }

    public static String getPsyBatterySN() {
        return invokeChargeInterface("getPsyBatterySN");
    }

    public static final int GET_BATT_MANU_DATE = 9;
    public static String getPsyBattManuDate() {
        // Returns the raw configuration string, or "-1" when the call fails.
        return getChgConfig(GET_BATT_MANU_DATE, "");
    }

    public static final int GET_BATT_FIRST_USAGE_DATE = 10;
    public static String getBattFirstUsageDate() {
        return getChgConfig(GET_BATT_FIRST_USAGE_DATE, "");
    }

    public static final int CLEAR_BATT_ECO_DATA = 12;
    public static boolean clearBattEcoData() {
        // The package name is sent as the command text; success is a reply of exactly 1.
        int retCount = setChgConfig(CLEAR_BATT_ECO_DATA, "com.oplus.engineermode");
        return retCount == 1;
    }

    public static final int WIRELESS_PENCIL_QCALI = 22;
    public static boolean setWirelessPencilQCali() {
        // Writes "1" under id 22; success means the HAL reports 1.
        int retCount = setChgConfig(WIRELESS_PENCIL_QCALI, "1");
        Log.i(TAG, "setWirelessPencilQCali ret:" + retCount);
        return retCount == 1;
    }


    /**
     * Reads back with the same id 22 that setWirelessPencilQCali writes.
     */
    public static String getWirelessPencilQCali() {
        return getChgConfig(WIRELESS_PENCIL_QCALI, "");
    }

    public static final int SET_CHG_UP_LIMIT_VALUE = 5;
    public static final int SET_BATT_FIRST_USAGE_DATE = 11;
    /**
     * Passed as the third argument of every setChgConfig and getChgConfig call.
     */
    public static final int DEFAULT_CALL_ID = 2;
    /**
     * Sends a numeric command id with a text payload; the integer reply is returned as is, or
     * INVALID_CHG_VALUE on failure or a null reply.
     */
    public static int setChgConfig(int id, String commands) {
        Log.i(TAG, "setChgConfig:" + id);
        try {
            Object object = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("setChgConfig", int.class, String.class, int.class);
            if (object != null) {
                Object result = method.invoke(object, id, commands, DEFAULT_CALL_ID);
                if (result != null) {
                    Log.i(TAG, String.format(Locale.US, "method=setChgConfig, result = %d", (int) result));
                    return (int) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return INVALID_CHG_VALUE;
    }

    public static final int GET_UI_CHG_ICON_TYPE = 0;
    public static final int GET_UI_POWER_VALUE = 1;
    public static final int GET_DEVICE_POWER_VALUE = 2;
    public static final int GET_ADAPTER_POWER_VALUE = 3;
    public static final int GET_CPA_POWER_VALUE = 4;
    public static final int IS_SUPPORT_SINGLE_HYPER_SPEED = 6;
    public static final int GET_BATT_EXPANSION_STATE = 7;
    /**
     * Command string constant; no method in this class uses it directly.
     */
    public static final String ENTER_GET_REAL_BATTERY_DATA = "6";
    public static String getChgConfig(int id, String commands) {
        // "-1" as a string is the failure result, which lets callers such as getEcoDesignSupport
        // parse the reply without a null check.
        String ret = "-1";
        Log.i(TAG, "getChgConfig:" + id);
        try {
            Object object = getOplusCharger();
            Method method = Class.forName(sOplusChargeName)
                    .getMethod("getChgConfig", int.class, String.class, int.class);
            if (object != null) {
                Object result = method.invoke(object, id, commands, DEFAULT_CALL_ID);
                if (result != null) {
                    Log.i(TAG, String.format(Locale.US, "method=getChgConfig, result = %s", (String) result));
                    ret = (String) result;
                }
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Number of test-kit features; callers can use it to bound the index passed to
     * testKitGetFeatureName.
     */
    public static int testKitGetFeatureNum() {
        return invokeChargeInterface("testKitGetFeatureNum", -1);
    }

    public static String testKitGetFeatureName(int index) {
        try {
            Object object = getOplusCharger();
            // Takes the feature index as an int argument; a null reply is returned as null.
            Method method = Class.forName(sOplusChargeName).getMethod("testKitGetFeatureName", int.class);
            if (object != null) {
                Object result = method.invoke(object, index);
                Log.i(TAG, "testKitGetFeatureName:" + result);
                return (String) result;
            } else {
                Log.i(TAG, SERVICE_ERR_TIP);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Adapts a BiConsumer to the HIDL callback interface through a dynamic proxy.
     */
    private static class ChargerCallbackImpl implements InvocationHandler {
        private final BiConsumer<Integer, String> mCallback;

        ChargerCallbackImpl(BiConsumer<Integer, String> callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Every call on the proxy, whatever its method, is forwarded as an Integer first
            // argument and a String second argument.
            mCallback.accept((Integer) args[0], (String) args[1]);
            return null;
        }
    }

    /**
     * Delivers the test result through cb instead of a return value. On the AIDL path cb runs on
     * the calling thread after the call returns; on HIDL it runs when the HAL calls back. After an
     * exception cb is never called.
     */
    public static void testKitFeatureTest(int index, BiConsumer<Integer, String> cb) {
        Object object = getOplusCharger();
        try {
            // The branch depends on which interface was bound; a null name throws here and is
            // caught below.
            if (sOplusChargeName.equals(ICHARGER_CLASS)) {
                Log.w(TAG, "testKitFeatureTest aidl");
                Method method = Class.forName(CHARGER_STUB_CLASS)
                        .getMethod("testKitFeatureTest", int.class);
                method.setAccessible(true);
                Object result = method.invoke(object, index);
                // The AIDL reply is a parcelable whose ret and str fields are read reflectively;
                // getDeclaredField finds them only on the reply's own class.
                Field retField = result.getClass().getDeclaredField("ret");
                Field strField = result.getClass().getDeclaredField("str");
                int ret = retField.getInt(result);
                String str = (String) strField.get(result);
                cb.accept(ret, str);
            } else {
                Log.w(TAG, "testKitFeatureTest hidl");
                Class<?> ICharger = Class.forName(CLASS_OPLUS_CHARGER);
                // The HIDL callback type is a nested interface of the V1_0 class, named by
                // suffixing its binary name.
                Class<?> ICharger_callback = Class.forName(CLASS_OPLUS_CHARGER +
                        "$testKitFeatureTestCallback");
                // A proxy is needed because the callback interface is known only at run time.
                Object proxy = Proxy.newProxyInstance(ICharger_callback.getClassLoader(),
                        new Class<?>[] {ICharger_callback}, new ChargerCallbackImpl(cb));

                Method method = ICharger.getMethod("testKitFeatureTest", int.class,
                        ICharger_callback);
                method.setAccessible(true);
                // The call returns nothing; the result arrives through the proxy and
                // ChargerCallbackImpl.
                method.invoke(object, index, proxy);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets no signal other than cb not
            // being invoked.
            e.printStackTrace();
            Log.e(TAG, "testKitFeatureTest exception caught " + e.getMessage());
        }
    }

}
