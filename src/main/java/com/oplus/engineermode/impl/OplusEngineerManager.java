package com.oplus.engineermode.impl;

import android.engineer.IOplusEngineerManager;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OplusEngineerManager {
    private static final String TAG = "OplusEngineerManager";
    /**
     * The proxy is cached across calls. It stays null until a lookup succeeds, and init retries
     * the lookup on each call.
     */
    private static IOplusEngineerManager sOplusEngineerManager = null;
    public static final int TYPE_ENGINEER_ACTIVITY_ITEM = 1 << 0;
    private static final String ENGINEER_SERVICE_NAME = "engineer";

    /**
     * Every public method calls this first, so a failed lookup is tried again on the next request.
     */
    private static void init() {
        if (sOplusEngineerManager == null) {
            try {
                sOplusEngineerManager = IOplusEngineerManager.Stub.asInterface(
                        ServiceManagerWrapper.getService(ENGINEER_SERVICE_NAME));
            } catch (Exception e) {
                Log.w(TAG, "sOplusEngineerManager failed Exception", e);
            }
        }
    }

    /**
     * get the carrier version.
     *
     * @return the carrier version or null if a RemoteException occurs.
     */
    public static String getCarrierVersion() {
        init();
        if (sOplusEngineerManager != null) {
            try {
                // Null comes back both on a remote error and when the service is missing, so a
                // null result alone does not say which happened.
                return sOplusEngineerManager.getCarrierVersion();
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * set carrier version to how we need
     *
     * @param version cust version that you want to modify
     * @return whether set carrier version to How you want is success or not
     */
    public static boolean setCarrierVersion(String version) {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.setCarrierVersion(version);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * get carrier version from nvram as raw data.
     *
     * @return raw data of carrier version or null if a RemoteException occurs.
     */
    public static byte[] getCarrierVersionFromNvram() {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.getCarrierVersionFromNvram();
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * save Carrier Version to Nvram
     *
     * @param data data that we want to store in nvram (raw data)
     * @return whether success or not
     */
    public static boolean saveCarrierVersionToNvram(byte[] data) {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.saveCarrierVersionToNvram(data);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * get boot img water mark.
     *
     * @return boot img water mark
     */
    public static String getBootImgWaterMark() {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.getBootImgWaterMark();
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * @param cmd for different operations
     * @return the engineer data read or null if a RemoteException occurs.
     */
    public static byte[] readEngineerData(int cmd) {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.readEngineerData(cmd);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * @param cmd for different operations
     * @param data written in nvram
     * @param len length of the raw data (called data)
     * @return whether write engineerData successfully of not
     */
    public static boolean saveEngineerData(int cmd, byte[] data, int len) {
        init();
        if (sOplusEngineerManager != null) {
            try {
                // len is passed on unchanged and is not checked against data.length here.
                return sOplusEngineerManager.saveEngineerData(cmd, data, len);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * set system property
     *
     * @param key   desc the key of property
     * @param value request that property
     */
    public static void setSystemProperties(String key, String value) {
        init();
        if (null != sOplusEngineerManager) {
            try {
                sOplusEngineerManager.setSystemProperties(key, value);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * get property's value
     *
     * @param key           desc the key which to get property
     * @param value request that property
     * @return return value, null when service is null or a RemoteException occurs
     */
    public static String getSystemProperties(String key, String value) {
        init();
        if (null != sOplusEngineerManager) {
            try {
                return sOplusEngineerManager.getSystemProperties(key, value);
            } catch (RemoteException e) {
                // Unlike the other calls, a remote error here falls through to the null below.
                Log.d(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * transfer byte array to string according to the offset.
     *
     * @param array   byte array.
     * @param pointer index of the array to start transferring.
     * @return the String transferred or null if needed.
     */
    public static String transferByteArrayToString(byte[] array, int pointer) {
        // The result is null for a null array, an empty array, or a start index outside 0 to
        // length minus 1.
        if (array == null || array.length <= pointer || pointer < 0) {
            return null;
        }
        String string = null;
        int validDataLen = 0;
        // Bytes are read up to the first zero byte or the end of the array, like a NUL-terminated
        // C string. For example, {0x41, 0x42, 0, 0x43} gives "AB" from pointer 0 and "C" from
        // pointer 3.
        for (int i = pointer; i < array.length; i++) {
            if (array[i] == 0) {
                break;
            }
            validDataLen++;
        }
        // A zero byte at pointer gives an empty string, not null. Malformed UTF-8 is replaced
        // rather than rejected.
        string = new String(array, pointer, validDataLen, StandardCharsets.UTF_8);
        return string;
    }

    /**
     * transfer byte array to string from its start.
     *
     * @param array byte array.
     * @return the String transferred or null if needed.
     */
    public static String transferByteArrayToString(byte[] array) {
        return transferByteArrayToString(array, 0);
    }

    /**
     * transfer byte list to string.
     *
     * @param byteList byte list.
     * @return the String transferred or null if needed.
     */
    public static String transferByteListToString(ArrayList<Byte> byteList) {
        // A null or empty list gives null. A null element fails when it is unboxed below.
        if (byteList == null || byteList.size() <= 0) {
            return null;
        }
        byte[] translatedBytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            // The copied bytes are then decoded from index 0 up to the first zero byte.
            translatedBytes[i] = byteList.get(i);
        }
        return transferByteArrayToString(translatedBytes);
    }

    /**
     * judge whether an engineer item is in the black list
     *
     * @param type    type of item.
     * @param appName name of the item.
     * @return true if the item is in the black list.
     */
    public static boolean isEngineerItemInBlackList(int type, String appName) {
        init();
        if (sOplusEngineerManager != null) {
            try {
                return sOplusEngineerManager.isEngineerItemInBlackList(type, appName);
            } catch (RemoteException e) {
                Log.d(TAG, e.getMessage());
                return false;
            }
        }
        // A missing service and a remote error both answer false, so the item is then treated as
        // not in the black list.
        return false;
    }
}
