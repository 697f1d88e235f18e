/*
 * A static facade over the engineer HAL: the static block picks one IEngineerHalHelper
 * implementation when the class loads, hal() readies it, and every public method after the two
 * byte converters forwards its arguments and return value through hal() unchanged. The pick is
 * final for the life of the process, so a device that falls back to HIDL at load time never tries
 * AIDL again, even if that service appears later. The two converters translate between byte[] and
 * the boxed ArrayList<Byte> form used by the list-based HAL calls.
 */
package com.oplus.engineermode.impl;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * Entry to the engineer HAL. The AIDL service is used when it can be reached, the HIDL service
 * otherwise. Each call runs init() first, so a proxy cleared by the HAL's death is looked up
 * again; while no service answers, every call gives its fallback (null, false, -1, or no
 * callback).
 */
public class EngineerHidlHelper {
    private static final String TAG = "EngineerHidlHelper";

    /**
     * Set exactly once, in the static block below; being final and static, it is the single helper
     * shared by all callers.
     */
    private static final IEngineerHalHelper INSTANCE;

    static {
        // Only the AIDL helper's init() is called here, as the probe; the HIDL helper is built
        // without init() and is first initialised by the first call that goes through hal().
        IEngineerHalHelper aidlHelper = new EngineerHalHelperByAidl();
        if (aidlHelper.init()) {
            Log.d(TAG, "engineer hal by aidl");
            INSTANCE = aidlHelper;
        } else {
            Log.d(TAG, "engineer hal by hidl");
            INSTANCE = new EngineerHalHelperByHidl();
        }
    }

    /**
     * Contract both backends implement; the methods taking a BiConsumer hand their results to the
     * consumer instead of returning them.
     */
    interface IEngineerHalHelper {
        boolean init();

        void startVibrate(int timeout, int amplitude, int f0);

        void startAgeVibrate(int timeout, int amplitude);

        void getVibratorImpedance(BiConsumer<Integer, String> consumer);

        void getVibratorCalibrateResult(String name, BiConsumer<Integer, String> consumer);

        boolean setVibratorCalibrateData(String name, int value);

        byte[] readEngineerData(int engineerIndex);

        boolean saveEngineerData(int engineerIndex, byte[] data, int dataLength);

        void getQcRfCableStatus(BiConsumer<Integer, String> consumer);

        void getMtkSwtpStatusStatus(BiConsumer<Integer, String> consumer);

        void readData(String path, int offset, int length,
                BiConsumer<Integer, ArrayList<Byte>> consumer);

        int writeData(String path, int offset, boolean isTrunc, int length, byte[] data);

        boolean setProperties(String key, String value);

        int saveDataToVendorFile(String path, byte[] data, boolean isFactoryData);

        boolean resetProductLineTestResult();

        byte[] getProductLineTestResult();

        boolean getPartionWriteProtectState();

        boolean setPartionWriteProtectState(boolean isOpen);

        int queryMountPointMounted(String mountPoint);

        String queryDeviceInfo();

        ArrayList<String> listEngineerPersistData(String namespace);

        String queryEngineerPersistData(String namespace, String name);

        boolean saveEngineerPersistData(String namespace, String name, String value);

        boolean clearEngineerPersistData(String namespace, String name);

        byte[] readVendorFile(String path);

        String getDownloadStatusString();
    }

    /**
     * The boolean from init() is ignored: the request is forwarded whatever it says, so answering
     * without a service is left to the chosen helper.
     */
    private static IEngineerHalHelper hal() {
        INSTANCE.init();
        return INSTANCE;
    }

    /**
     * Boxes a byte array into the list form HIDL takes for vec<uint8_t>; null gives null.
     */
    public static ArrayList<Byte> transferByteArray(byte[] array) {
        if (array == null) {
            return null;
        }
        // Capacity is set to the array length up front so the list does not regrow while every
        // byte is boxed in order.
        ArrayList<Byte> list = new ArrayList<>(array.length);
        for (byte b : array) {
            list.add(b);
        }
        return list;
    }

    /**
     * Unboxes a HIDL vec<uint8_t> list into a byte array; null gives null.
     */
    public static byte[] transferByteArrayList(ArrayList<Byte> list) {
        if (list == null) {
            return null;
        }
        // The array has one slot per list element, keeping indices aligned; for example a list of
        // [1, null, -1] gives {1, 0, -1}.
        byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) {
            Byte b = list.get(i);
            // A null element is written as 0, because auto-unboxing a null Byte would throw
            // NullPointerException.
            array[i] = b == null ? 0 : b;
        }
        return array;
    }

    /**
     * These wrappers add nothing beyond hal(): arguments reach the backend as given, with no range
     * or null checks here, so any validation belongs to the backend.
     */
    public static void startVibrate(int timeout, int amplitude, int f0) {
        hal().startVibrate(timeout, amplitude, f0);
    }

    public static void startAgeVibrate(int timeout, int amplitude) {
        hal().startAgeVibrate(timeout, amplitude);
    }

    public static void getVibratorImpedance(BiConsumer<Integer, String> consumer) {
        hal().getVibratorImpedance(consumer);
    }

    public static void getVibratorCalibrateResult(String name,
            BiConsumer<Integer, String> consumer) {
        hal().getVibratorCalibrateResult(name, consumer);
    }

    public static boolean setVibratorCalibrateData(String name, int value) {
        return hal().setVibratorCalibrateData(name, value);
    }

    public static byte[] readEngineerData(int engineerIndex) {
        return hal().readEngineerData(engineerIndex);
    }

    public static boolean saveEngineerData(int engineerIndex, byte[] data, int dataLength) {
        return hal().saveEngineerData(engineerIndex, data, dataLength);
    }

    public static void getQcRfCableStatus(BiConsumer<Integer, String> consumer) {
        hal().getQcRfCableStatus(consumer);
    }

    public static void getMtkSwtpStatusStatus(BiConsumer<Integer, String> consumer) {
        hal().getMtkSwtpStatusStatus(consumer);
    }

    /**
     * Unlike writeData, this read delivers its bytes as a boxed list through the consumer;
     * transferByteArrayList turns such a list back into a byte array.
     */
    public static void readData(String path, int offset, int length,
            BiConsumer<Integer, ArrayList<Byte>> consumer) {
        hal().readData(path, offset, length, consumer);
    }

    public static int writeData(String path, int offset, boolean isTrunc, int length,
            byte[] data) {
        return hal().writeData(path, offset, isTrunc, length, data);
    }

    /**
     * @return the HAL's count of bytes written, or -1 when it cannot be reached.
     */
    public static int saveDataToVendorFile(String path, byte[] data, boolean isFactoryData) {
        return hal().saveDataToVendorFile(path, data, isFactoryData);
    }

    public static boolean resetProductLineTestResult() {
        return hal().resetProductLineTestResult();
    }

    public static byte[] getProductLineTestResult() {
        return hal().getProductLineTestResult();
    }

    public static boolean getPartionWriteProtectState() {
        return hal().getPartionWriteProtectState();
    }

    public static boolean setPartionWriteProtectState(boolean isOpen) {
        return hal().setPartionWriteProtectState(isOpen);
    }

    public static int queryMountPointMounted(String mountPoint) {
        return hal().queryMountPointMounted(mountPoint);
    }

    public static String queryDeviceInfo() {
        return hal().queryDeviceInfo();
    }

    public static ArrayList<String> listEngineerPersistData(String namespace) {
        return hal().listEngineerPersistData(namespace);
    }

    public static String queryEngineerPersistData(String namespace, String name) {
        return hal().queryEngineerPersistData(namespace, name);
    }

    public static boolean saveEngineerPersistData(String namespace, String name, String value) {
        return hal().saveEngineerPersistData(namespace, name, value);
    }

    public static boolean clearEngineerPersistData(String namespace, String name) {
        return hal().clearEngineerPersistData(namespace, name);
    }

    public static byte[] readVendorFile(String path) {
        return hal().readVendorFile(path);
    }

    public static String getDownloadStatusString() {
        return hal().getDownloadStatusString();
    }
}
