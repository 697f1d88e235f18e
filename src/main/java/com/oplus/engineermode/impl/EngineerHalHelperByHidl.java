/*
 * Reaches a HIDL service interface entirely through reflection, loading its class by name at
 * runtime, so no compile-time reference to the interface type is needed. init() fetches the
 * service through the static getService method, caches the handle and links a death recipient that
 * clears the handle again. Each operation looks up the class and method by name on every call and
 * invokes it on the cached handle. Byte data is converted between byte[] and ArrayList<Byte>
 * through EngineerHidlHelper. Results that the service delivers through callback interfaces come
 * back via dynamic proxies whose handlers pass the first two arguments to a BiConsumer. Failures
 * are caught and logged, and the method then returns null, false or -1.
 */
package com.oplus.engineermode.impl;

import android.os.IHwBinder;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * Expose all engineer hal interface by hidl
 */
class EngineerHalHelperByHidl implements EngineerHidlHelper.IEngineerHalHelper {
    private final static String TAG = "EngineerHalHelperByHidl";

    /**
     * Fully qualified name used with Class.forName in every method; the nested callback interfaces
     * are resolved with this prefix plus a "$" and the nested name.
     */
    private static final String IENGINEER_CLASS_NAME =
            "vendor.oplus.hardware.engineer.V1_0.IEngineer";

    /**
     * Cached service handle. It is null before init(), after a failed init() and after
     * serviceDied(). Every operation checks it first and does nothing, or returns its failure
     * value, while it is null.
     */
    private Object mEngineerService = null;
    /**
     * One recipient per helper. It is registered in init() and clears mEngineerService when the
     * service process dies.
     */
    private final HidlDeathRecipient mHidlDeathRecipient = new HidlDeathRecipient();

    @Override
    public boolean init() {
        // Once a handle is cached, init() returns true without contacting the service again. After
        // a death notification has cleared the handle, calling init() again fetches a fresh
        // service and links the recipient again.
        if (mEngineerService == null) {
            try {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // getService is static, so the receiver passed to invoke is ignored; a null result
                // leaves the handle null, yet init() still returns true.
                mEngineerService = clazz.getMethod("getService").invoke(clazz);
                if (mEngineerService != null) {
                    // Links the recipient with cookie 0, which is the value serviceDied() later
                    // logs.
                    clazz.getMethod("linkToDeath", IHwBinder.DeathRecipient.class, long.class)
                            .invoke(mEngineerService, mHidlDeathRecipient, 0);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                // Clears the handle so that a service obtained before linkToDeath threw is not
                // kept without a death recipient, and so that the next init() tries again.
                mEngineerService = null;
                return false;
            }
        }
        return true;
    }

    @Override
    public void startVibrate(int time_ms, int amp, int f0) {
        try {
            if (mEngineerService != null) {
                // The interface method is resolved by name and exact parameter types on each call.
                // A signature change in the service interface surfaces as NoSuchMethodException,
                // which is only logged.
                Class.forName(IENGINEER_CLASS_NAME)
                        .getMethod("startVibrate", int.class, int.class, int.class)
                        .invoke(mEngineerService, time_ms, amp, f0);
            }
        } catch (Exception e) {
            Log.e(TAG, "startVibrate exception caught " + e.getMessage());
        }
    }

    @Override
    public void startAgeVibrate(int time_ms, int amp) {
        try {
            if (mEngineerService != null) {
                Class.forName(IENGINEER_CLASS_NAME)
                        .getMethod("startAgeVibrate", int.class, int.class)
                        .invoke(mEngineerService, time_ms, amp);
            }
        } catch (Exception e) {
            Log.e(TAG, "startAgeVibrate exception caught " + e.getMessage());
        }
    }

    @Override
    public void getVibratorImpedance(BiConsumer<Integer, String> callback) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // Argument array handed to Method.invoke as its varargs; its length and order must
                // match the parameter list of getImpedance.
                Object[] objects = new Object[1];

                // Nested interfaces use their binary name with "$", which is the form
                // Class.forName requires.
                Class<?> callbackClass = Class.forName(
                        "vendor.oplus.hardware.engineer.V1_0.IEngineer$getImpedanceCallback");
                // The proxy implements the callback interface, and any call the service makes on
                // it is routed to VibratorCallbackImpl.invoke. That method passes the first two
                // arguments on as (Integer, String).
                objects[0] = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new VibratorCallbackImpl(callback));

                Method method = clazz.getMethod("getImpedance", callbackClass);
                // Makes the reflected method callable even if its access checks would otherwise
                // reject the call.
                method.setAccessible(true);
                method.invoke(mEngineerService, objects);
            }
        } catch (Exception e) {
            Log.e(TAG, "getVibratorImpedance exception caught " + e.getMessage());
        }
    }

    @Override
    public void getVibratorCalibrateResult(String vibratorName, BiConsumer<Integer, String> callback) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // Two slots in parameter order: the vibrator name first, then the callback proxy.
                Object[] objects = new Object[2];
                objects[0] = vibratorName;

                Class<?> callbackClass = Class.forName(
                        "vendor.oplus.hardware.engineer.V1_0.IEngineer$getVibratorCalibrateResultCallback");
                objects[1] = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new VibratorCallbackImpl(callback));

                // The method is looked up with (String, callback interface); passing the objects
                // array as the varargs expands it into those two arguments.
                Method method = clazz.getMethod("getVibratorCalibrateResult", String.class, callbackClass);
                method.setAccessible(true);
                method.invoke(mEngineerService, objects);
            }
        } catch (Exception e) {
            Log.e(TAG, "getVibratorF0 exception caught " + e.getMessage());
        }
    }

    @Override
    public boolean setVibratorCalibrateData(String cmd, int val) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // The reflective result is an Integer that the cast unboxes. Only 0 maps to true;
                // any other code, or no handle, yields false.
                int result = (int) clazz
                        .getMethod("setVibratorCalibrateData", String.class, int.class)
                        .invoke(mEngineerService, cmd, val);
                Log.i(TAG, "setVibratorCalibrateData:result=" + result);
                return (result == 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "setVibratorCalibrateData exception caught " + e.getMessage());
        }
        return false;
    }

    @Override
    public byte[] readEngineerData(int partId) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // Unchecked cast of the returned list. transferByteArrayList turns the boxed bytes
                // into a primitive array for the caller.
                ArrayList<Byte> result = (ArrayList<Byte>) clazz
                        .getMethod("readEngineerData", int.class).invoke(mEngineerService, partId);
                return EngineerHidlHelper.transferByteArrayList(result);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Null when no handle is cached or when any step threw.
        return null;
    }

    @Override
    public boolean saveEngineerData(int partId, byte[] data, int writeOffset) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // The service method takes an ArrayList, so the caller's byte[] is boxed by
                // transferByteArray before the call.
                boolean result = (boolean) clazz
                        .getMethod("saveEngineerData", int.class, ArrayList.class, int.class)
                        .invoke(mEngineerService, partId,
                                EngineerHidlHelper.transferByteArray(data), writeOffset);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void getQcRfCableStatus(BiConsumer<Integer, String> callback) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                Object[] objects = new Object[1];

                Class<?> callbackClass = Class.forName(
                        "vendor.oplus.hardware.engineer.V1_0.IEngineer$getQcRfCableStatusCallback");
                // Same proxy arrangement as the vibrator callbacks, but with a handler class
                // specific to this callback interface.
                objects[0] = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new getQcRfCableStatusCallbackImpl(callback));

                Method method = clazz.getMethod("getQcRfCableStatus", callbackClass);
                method.setAccessible(true);
                method.invoke(mEngineerService, objects);
            }
        } catch (Exception e) {
            Log.e(TAG, "getQcRfCableStatus exception caught " + e.getMessage());
        }
    }

    @Override
    public void getMtkSwtpStatusStatus(BiConsumer<Integer, String> callback) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                Object[] objects = new Object[1];

                Class<?> callbackClass = Class.forName(
                        "vendor.oplus.hardware.engineer.V1_0.IEngineer$getMtkSwtpStatusCallback");
                // The interface method invoked is getMtkSwtpStatus, while this Java method is
                // named getMtkSwtpStatusStatus. The result is delivered as (Integer, String)
                // through getMtkSwtpStatusCallbackImpl.
                objects[0] = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new getMtkSwtpStatusCallbackImpl(callback));

                Method method = clazz.getMethod("getMtkSwtpStatus", callbackClass);
                method.setAccessible(true);
                method.invoke(mEngineerService, objects);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMtkSwtpStatus exception caught " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readData(String path, int offset, int length,
                         BiConsumer<Integer, ArrayList<Byte>> callback) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);

                Class<?> callbackClass = Class.forName(
                        "vendor.oplus.hardware.engineer.V1_0.IEngineer$readDataCallback");
                // The generic handler passes the callback's second argument through as received.
                // The consumer therefore gets an ArrayList<Byte>, not a byte[].
                Object callBack = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass}, new TwoParaCallbackImpl<>(callback));

                Method method = clazz.getMethod("readData",
                        String.class, int.class, int.class, callbackClass);
                method.setAccessible(true);
                // Arguments are passed directly as varargs in the order path, offset, length,
                // callback, matching the lookup above.
                method.invoke(mEngineerService, path, offset, length, callBack);
            }
        } catch (Exception e) {
            Log.e(TAG, "readData exception caught " + e.getMessage());
        }
    }

    @Override
    public int writeData(String path, int offset, boolean isTrunc, int length, byte[] data) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                int result = (int) clazz
                        .getMethod("writeData",
                                String.class, int.class, boolean.class, int.class, ArrayList.class)
                        .invoke(mEngineerService,
                                path, offset, isTrunc, length, EngineerHidlHelper.transferByteArray(data));
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // -1 covers both the missing handle and any exception, so a caller cannot tell these apart
        // from a -1 returned by the service itself.
        return -1;
    }

    @Override
    public boolean setProperties(String Key, String Value) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                boolean result = (boolean) clazz
                        .getMethod("setProperties", String.class, String.class)
                        .invoke(mEngineerService, Key, Value);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "setProperties exception caught " + e.getMessage());
        }
        return false;
    }

    @Override
    public int saveDataToVendorFile(String fileName, byte[] data, boolean isAppend) {
        try {
            if (mEngineerService != null) {
                // Reading data.length here means a null array throws before the service call; the
                // catch below then returns -1.
                Log.e(TAG, "saveDataToVendorFile path : " + fileName + ", data.length: " + data.length);
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                return (int) clazz
                        .getMethod("saveDataToVendorFile", String.class, ArrayList.class, boolean.class)
                        .invoke(mEngineerService, fileName, EngineerHidlHelper.transferByteArray(data), isAppend);
            }
        } catch (Exception e) {
            // Passes the throwable itself, so the log carries the stack trace rather than only the
            // message.
            Log.e(TAG, "saveDataToVendorFile exception caught :", e);
        }
        return -1;
    }

    @Override
    public boolean resetProductLineTestResult() {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // The Boolean result is unboxed by the cast. A null return would throw during
                // unboxing, be caught, and yield false.
                boolean result = (boolean) clazz
                        .getMethod("resetProductLineTestResult").invoke(mEngineerService);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public byte[] getProductLineTestResult() {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                ArrayList<Byte> result = (ArrayList<Byte>) clazz
                        .getMethod("getProductLineTestResult").invoke(mEngineerService);
                // Same conversion as readEngineerData: the boxed list from the service becomes a
                // byte[], or null on failure.
                return EngineerHidlHelper.transferByteArrayList(result);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean getPartionWriteProtectState() {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                boolean result = (boolean) clazz.getMethod("getPartionWriteProtectState")
                        .invoke(mEngineerService);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean setPartionWriteProtectState(boolean protect) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // Passes the requested state and returns the service's boolean. False means the
                // service refused, there was no handle, or an exception occurred.
                boolean result = (boolean) clazz.getMethod("setPartionWriteProtectState", boolean.class)
                        .invoke(mEngineerService, protect);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public int queryMountPointMounted(String mount_point) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                int result = (int) clazz
                        .getMethod("queryMountPointMounted", String.class)
                        .invoke(mEngineerService, mount_point);
                // The integer is passed through unchanged; -1 is returned here only on the local
                // failure paths.
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return -1;
    }

    @Override
    public String queryDeviceInfo() {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                String result = (String) clazz.getMethod("queryDeviceInfo").invoke(mEngineerService);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public ArrayList<String> listEngineerPersistData(String namespace) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // The list from the service is returned as received after an unchecked cast,
                // without copying or converting it.
                ArrayList<String> result = (ArrayList<String>) clazz
                        .getMethod("listEngineerPersistData", String.class)
                        .invoke(mEngineerService, namespace);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String queryEngineerPersistData(String namespace, String key) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                String result = (String) clazz
                        .getMethod("queryEngineerPersistData", String.class, String.class)
                        .invoke(mEngineerService, namespace, key);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean saveEngineerPersistData(String namespace, String key, String value) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                // Namespace, key and value are passed in that order, matching the three String
                // parameters in the lookup.
                boolean result = (boolean) clazz
                        .getMethod("saveEngineerPersistData", String.class, String.class, String.class)
                        .invoke(mEngineerService, namespace, key, value);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean clearEngineerPersistData(String namespace, String key) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);
                boolean result = (boolean) clazz
                        .getMethod("clearEngineerPersistData", String.class, String.class)
                        .invoke(mEngineerService, namespace, key);
                return result;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public byte[] readVendorFile(String fileName) {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);

                // Same pattern as readEngineerData, keyed by file name instead of a part id.
                ArrayList<Byte> result = (ArrayList<Byte>) clazz.getMethod("readVendorFile", String.class)
                        .invoke(mEngineerService, fileName);
                return EngineerHidlHelper.transferByteArrayList(result);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getDownloadStatusString() {
        try {
            if (mEngineerService != null) {
                Class<?> clazz = Class.forName(IENGINEER_CLASS_NAME);

                // Reads through readEngineerData with the fixed part id 100001. The raw boxed list
                // goes to OplusEngineerManager.transferByteListToString instead of being converted
                // to a byte array.
                ArrayList<Byte> data = (ArrayList<Byte>) clazz.getMethod("readEngineerData", int.class)
                        .invoke(mEngineerService, 100001);
                return OplusEngineerManager.transferByteListToString(data);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * A non-static inner class, so it can clear the outer handle. After it fires, every operation
     * becomes a no-op until init() is called again.
     */
    private class HidlDeathRecipient implements android.os.IHwBinder.DeathRecipient {
        @Override
        public void serviceDied(long cookie) {
            Log.d(TAG, "engineer serviceDied! cookie = " + cookie);
            mEngineerService = null;
        }
    }

    /**
     * Generic handler for callbacks with two arguments. It ignores the proxy and the Method, so
     * every call on the proxy is treated as the callback and forwards objects[0] and objects[1].
     */
    private static class TwoParaCallbackImpl<K, V> implements InvocationHandler {
        private final BiConsumer<K, V> mCallback;

        TwoParaCallbackImpl(BiConsumer<K, V> callback) {
            mCallback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            // Because of erasure these casts are unchecked at this point. A type mismatch shows up
            // as a ClassCastException inside the consumer rather than here.
            mCallback.accept((K) objects[0], (V) objects[1]);
            // Returns null because the callback methods return nothing.
            return null;
        }
    }

    /**
     * Shared by the impedance and calibration-result callbacks. The first argument arrives boxed
     * as an Integer and the second as a String.
     */
    private static class VibratorCallbackImpl implements InvocationHandler {
        private final BiConsumer<Integer, String> mCallback;

        VibratorCallbackImpl(BiConsumer<Integer, String> callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            mCallback.accept((Integer) objects[0], (String) objects[1]);
            return null;
        }
    }

    /**
     * Same forwarding as VibratorCallbackImpl, kept as a separate handler for the cable-status
     * callback interface.
     */
    private static class getQcRfCableStatusCallbackImpl implements InvocationHandler {
        private BiConsumer<Integer, String> mCallback;

        getQcRfCableStatusCallbackImpl(BiConsumer<Integer, String> biConsumer) {
            mCallback = biConsumer;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            mCallback.accept((Integer) objects[0], (String) objects[1]);
            return null;
        }
    }

    /**
     * Same forwarding shape, used for the SWTP status callback interface. The consumer receives
     * (Integer, String) exactly as the service passed them.
     */
    private static class getMtkSwtpStatusCallbackImpl implements InvocationHandler {
        private BiConsumer<Integer, String> mCallback;

        getMtkSwtpStatusCallbackImpl(BiConsumer<Integer, String> biConsumer) {
            mCallback = biConsumer;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            mCallback.accept((Integer) objects[0], (String) objects[1]);
            return null;
        }
    }
}
