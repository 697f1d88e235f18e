/*
 * Implements the engineer HAL helper interface over an AIDL service that is reached entirely
 * through reflection. init looks up the service binder by name, wraps it with the Stub's
 * asInterface, and links a death recipient that clears the proxy. Each other method finds the Stub
 * class by name, looks up the matching method, and invokes it on the stored proxy. While the proxy
 * is null, because init has not succeeded or the service died, each method skips the call and
 * returns its fallback: false, -1, null, or no consumer callback. Calls that return a result
 * object have its fields read by their declared names and passed to a BiConsumer. Every exception
 * is caught and logged, so a failed call looks the same to the caller as a missing service.
 */
package com.oplus.engineermode.impl;

import android.os.IBinder;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.function.BiConsumer;

class EngineerHalHelperByAidl implements EngineerHidlHelper.IEngineerHalHelper {
    private static final String TAG = "EngineerHalHelperByAidl";
    /**
     * Binary name of the nested Stub class, resolved with Class.forName on every call instead of
     * being referenced directly.
     */
    private static final String IENGINEER_STUB_NAME = "vendor.oplus.hardware.engineer.IEngineer$Stub";
    /**
     * Instance name under which the service is registered in ServiceManager.
     */
    private static final String ENGINEER_SERVICE_NAME =
            "vendor.oplus.hardware.engineer.IEngineer/default";

    /**
     * Proxy object returned by asInterface. It is null before init succeeds and again after binder
     * death, and every method checks it before calling.
     */
    private Object mEngineerService;

    @Override
    public boolean init() {
        // Repeat calls return at once while a proxy exists; after binder death the proxy is null
        // again, so this reconnects.
        if (Objects.nonNull(mEngineerService)) {
            return true;
        }

        try {
            Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
            Method asInterface = engineerStubClass.getMethod("asInterface", IBinder.class);

            // getService returns null when no such service is registered; that path returns false
            // without throwing.
            IBinder binder = ServiceManager.getService(ENGINEER_SERVICE_NAME);
            if (Objects.nonNull(binder)) {
                // asInterface is static, so invoke ignores its first argument; passing the class
                // object is enough.
                mEngineerService = asInterface.invoke(engineerStubClass, binder);
                // If linkToDeath throws, for example because the binder is already dead, the catch
                // below clears the proxy that was just assigned and init returns false.
                binder.linkToDeath(new AidlDeathRecipient(), 0);
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            mEngineerService = null;
        }
        return false;
    }

    /**
     * Runs when the service process dies; clearing the proxy makes every method fall back until
     * init is called again.
     */
    private class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "engineer hal died, reset hal proxy!");
            mEngineerService = null;
        }
    }

    @Override
    public void startVibrate(int vibratorType, int timeout, int amplitude) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                // getMethod on the Stub finds the interface method that the Stub inherits, and
                // that Method can be invoked on the proxy because the proxy implements the same
                // interface.
                Method startVibrate = engineerStubClass.getMethod("startVibrate", int.class, int.class, int.class);
                // Any value the HAL returns is discarded; a failed call is only logged.
                startVibrate.invoke(mEngineerService, vibratorType, timeout, amplitude);
            }
        } catch (Exception e) {
            Log.e(TAG, "startVibrate exception caught " + e.getMessage());
        }
    }

    @Override
    public void startAgeVibrate(int second, int frequency) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method startAgeVibrate = engineerStubClass.getMethod("startAgeVibrate", int.class, int.class);
                startAgeVibrate.invoke(mEngineerService, second, frequency);
            }
        } catch (Exception e) {
            Log.e(TAG, "startAgeVibrate exception caught " + e.getMessage());
        }
    }

    @Override
    public void getVibratorImpedance(BiConsumer<Integer, String> consumer) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method getImpedance = cls.getMethod("getImpedance");
                getImpedance.setAccessible(true);
                // The HAL returns a result object, not a primitive. If it is null, ret.getClass
                // throws a NullPointerException, which is caught, and the consumer is not called.
                Object ret = getImpedance.invoke(mEngineerService);
                // Fields are looked up by name on the result's own class; a missing field throws
                // NoSuchFieldException and ends the call without a callback.
                Field field = ret.getClass().getDeclaredField("ret");
                Field result = ret.getClass().getDeclaredField("result");
                // getInt needs an int-compatible field; any other type throws
                // IllegalArgumentException, which the catch below handles.
                int r = field.getInt(ret);
                String s = (String) result.get(ret);
                // The consumer is reached only on full success, so callers get no callback on any
                // failure.
                consumer.accept(r, s);
            }
        } catch (Exception e) {
            Log.e(TAG, "getVibratorImpedance exception caught " + e.getMessage());
        }
    }

    @Override
    public void getVibratorCalibrateResult(String dir, BiConsumer<Integer, String> consumer) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method getIVCalibrateResult = cls.getMethod("getVibratorCalibrateResult", String.class);
                getIVCalibrateResult.setAccessible(true);
                // Same result-object pattern as getVibratorImpedance: an int field named ret and a
                // String field named result, read by name.
                Object result = getIVCalibrateResult.invoke(mEngineerService, dir);
                Field f = result.getClass().getDeclaredField("ret");
                Field r = result.getClass().getDeclaredField("result");
                int ret = f.getInt(result);
                String resultInfo = (String) r.get(result);
                consumer.accept(ret, resultInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "getVibratorF0 exception caught " + e.getMessage());
        }
    }

    @Override
    public boolean setVibratorCalibrateData(String dir, int f0) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method setVibratorCalibrateData = engineerStubClass.getMethod("setVibratorCalibrateData", String.class, int.class);
                // The boxed Integer is unboxed by the cast, so a null return would throw and be
                // caught. The HAL value 0 maps to true; for example, a return of 0 gives true and
                // 3 gives false.
                int result = (int) setVibratorCalibrateData.invoke(mEngineerService, dir, f0);
                Log.i(TAG, "setVibratorCalibrateData:result=" + result);
                return result == 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "setVibratorCalibrateData exception caught " + e.getMessage());
        }
        return false;
    }

    @Override
    public byte[] readEngineerData(int engineerIndex) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method readEngineerData = engineerStubClass.getMethod("readEngineerData", int.class);
                // A null from the HAL and a failed call both reach the caller as null.
                return (byte[]) readEngineerData.invoke(mEngineerService, engineerIndex);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean saveEngineerData(int block_id, byte[] data, int dataLength) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method saveEngineerData = engineerStubClass.getMethod("saveEngineerData", int.class,
                        byte[].class, int.class);
                // Casting a null return to boolean throws a NullPointerException, which is caught,
                // so that case also yields false.
                return (boolean) saveEngineerData.invoke(mEngineerService, block_id, data, dataLength);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void getQcRfCableStatus(BiConsumer<Integer, String> consumer) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method getQcRfCableStatus = cls.getMethod("getQcRfCableStatus");
                getQcRfCableStatus.setAccessible(true);
                Object ret = getQcRfCableStatus.invoke(mEngineerService);
                Field field = ret.getClass().getDeclaredField("ret");
                // This result object carries its text in a field named status rather than result.
                Field result = ret.getClass().getDeclaredField("status");
                int r = field.getInt(ret);
                String s = (String) result.get(ret);
                consumer.accept(r, s);
            }
        } catch (Exception e) {
            Log.e(TAG, "getQcRfCableStatus exception caught " + e.getMessage());
        }
    }

    @Override
    public void getMtkSwtpStatusStatus(BiConsumer<Integer, String> consumer) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method getMtkSwtpStatus = cls.getMethod("getMtkSwtpStatus");
                getMtkSwtpStatus.setAccessible(true);
                Object ret = getMtkSwtpStatus.invoke(mEngineerService);
                Field field = ret.getClass().getDeclaredField("ret");
                // Same field layout as getQcRfCableStatus: int ret plus String status.
                Field result = ret.getClass().getDeclaredField("status");
                int r = field.getInt(ret);
                String s = (String) result.get(ret);
                consumer.accept(r, s);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMtkSwtpStatus exception caught " + e.getMessage());
        }
    }

    @Override
    public void readData(String path, int offset, int length, BiConsumer<Integer, ArrayList<Byte>> consumer) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method readData = cls.getMethod("readData", String.class, int.class, int.class);
                readData.setAccessible(true);
                Object ret = readData.invoke(mEngineerService, path, offset, length);
                Field field = ret.getClass().getDeclaredField("ret");
                // The data field holds a byte array, which is converted with
                // EngineerHidlHelper.transferByteArray into the ArrayList<Byte> the consumer
                // expects.
                Field result = ret.getClass().getDeclaredField("data");
                int r = field.getInt(ret);
                byte[] s = (byte[]) result.get(ret);
                consumer.accept(r, EngineerHidlHelper.transferByteArray(s));
            }
        } catch (Exception e) {
            Log.e(TAG, "readData exception caught " + e.getMessage());
        }

    }

    @Override
    public int writeData(String path, int offset, boolean isTrunc, int value, byte[] data) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> cls = Class.forName(IENGINEER_STUB_NAME);
                Method writeData = cls.getMethod("writeData", String.class, int.class, boolean.class, int.class, byte[].class);
                // The int returned by the HAL is passed through unchanged, so a HAL value of -1
                // cannot be told apart from the fallback below.
                return (int) writeData.invoke(mEngineerService, path, offset, isTrunc, value, data);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return -1;
    }

    @Override
    public boolean setProperties(String key, String value) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method setProperties = engineerStubClass.getMethod("setProperties", String.class, String.class);
                return (boolean) setProperties.invoke(mEngineerService, key, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "setProperties exception caught " + e.getMessage());
        }
        return false;
    }

    @Override
    public int saveDataToVendorFile(String path, byte[] data, boolean isFactoryData) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                // Reading data.length throws a NullPointerException for null data; it is caught
                // and logged, and the method returns -1.
                Log.e(TAG, "saveDataToVendorFile path : " + path + ", data.length: " + data.length);
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method saveDataToVendorFile = engineerStubClass.getMethod("saveDataToVendorFile", String.class,
                        byte[].class, boolean.class);
                return (int) saveDataToVendorFile.invoke(mEngineerService, path, data, isFactoryData);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveDataToVendorFile exception caught :", e);
        }
        return -1;
    }

    @Override
    public boolean resetProductLineTestResult() {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method resetProductLineTestResult = engineerStubClass.getMethod("resetProductLineTestResult");
                return (boolean) resetProductLineTestResult.invoke(mEngineerService);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public byte[] getProductLineTestResult() {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method getProductLineTestResult = engineerStubClass.getMethod("getProductLineTestResult");
                return (byte[]) getProductLineTestResult.invoke(mEngineerService);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean getPartionWriteProtectState() {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method getPartionWriteProtectState = engineerStubClass.getMethod("getPartionWriteProtectState");
                return (boolean) getPartionWriteProtectState.invoke(mEngineerService);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean setPartionWriteProtectState(boolean isOpen) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method setPartionWriteProtectState = engineerStubClass.getMethod("setPartionWriteProtectState", boolean.class);
                return (boolean) setPartionWriteProtectState.invoke(mEngineerService, isOpen);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public int queryMountPointMounted(String mountPoint) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method queryMountPointMounted = engineerStubClass.getMethod("queryMountPointMounted", String.class);
                // Returns the HAL's int unchanged; -1 is also returned when there is no service or
                // the call throws.
                return (int) queryMountPointMounted.invoke(mEngineerService, mountPoint);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return -1;
    }

    @Override
    public String queryDeviceInfo() {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method queryDeviceInfo = engineerStubClass.getMethod("queryDeviceInfo");
                return (String) queryDeviceInfo.invoke(mEngineerService);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public ArrayList<String> listEngineerPersistData(String key) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method listEngineerPersistData = engineerStubClass.getMethod("listEngineerPersistData", String.class);
                // A null array from the HAL falls through to the null return; an empty array gives
                // an empty list.
                String[] array = (String[]) listEngineerPersistData.invoke(mEngineerService, key);
                if (Objects.nonNull(array)) {
                    // The list is created with the array's length as its capacity, and addAll
                    // copies every element in order.
                    ArrayList<String> list = new ArrayList<>(array.length);
                    Collections.addAll(list, array);
                    return list;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String queryEngineerPersistData(String key, String name) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method queryEngineerPersistData = engineerStubClass.getMethod("queryEngineerPersistData", String.class, String.class);
                // A null answer from the HAL and a failure both come back as null.
                return (String) queryEngineerPersistData.invoke(mEngineerService, key, name);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean saveEngineerPersistData(String key, String name, String value) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method saveEngineerPersistData = engineerStubClass.getMethod("saveEngineerPersistData", String.class,
                        String.class, String.class);
                // Same boolean unboxing as saveEngineerData, so a null return is caught and
                // becomes false.
                return (boolean) saveEngineerPersistData.invoke(mEngineerService, key, name, value);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean clearEngineerPersistData(String key, String name) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method clearEngineerPersistData = engineerStubClass.getMethod("clearEngineerPersistData", String.class, String.class);
                return (boolean) clearEngineerPersistData.invoke(mEngineerService, key, name);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public byte[] readVendorFile(String path) {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method readVendorFile = engineerStubClass.getMethod("readVendorFile", String.class);
                // Raw file bytes from the HAL; null covers both a HAL null and any failure.
                return (byte[]) readVendorFile.invoke(mEngineerService, path);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String getDownloadStatusString() {
        try {
            if (Objects.nonNull(mEngineerService)) {
                Class<?> engineerStubClass = Class.forName(IENGINEER_STUB_NAME);
                Method readEngineerData = engineerStubClass.getMethod("readEngineerData", int.class);
                // Reuses the readEngineerData HAL call with the fixed index 100001. The bytes are
                // turned into text by transferByteArrayToString from the manager class.
                byte[] result = (byte[]) readEngineerData.invoke(mEngineerService, 100001);
                return OplusEngineerManager.transferByteArrayToString(result);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }
}
