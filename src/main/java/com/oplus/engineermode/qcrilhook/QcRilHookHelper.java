/*
 * Reaches a vendor QcRilHook object entirely through reflection to read and write modem NV items.
 * A caller gets the hook from getQcRilHookInstance, passes it back as an opaque Object to doNvRead
 * or doCarrierVersionWrite, and releases it with dispose. Each request goes through one of two
 * private sendQcRilHookMsg overloads, and the returned AsyncResult-type object is unpacked by
 * reading its result and exception fields reflectively. Reflective failures are logged and turned
 * into null, which the NV methods report as IOException when a hook was given.
 */
package com.oplus.engineermode.qcrilhook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Provide an API to send RIL specific data to modem through the API
 * {@link #sendQcRilHookMsg}.
 * You can get a QcRilHook instance by calling {@link #getQcRilHookInstance}
 */
public class QcRilHookHelper {
    // Header: NV item id and data size, four bytes each.
    private static final int HEADER_SIZE = 8;

    // Allow for SPC  XXXXXX(6 digits).
    private static final int MAX_SPC_LEN = 6;

    // The default spc
    private static final String DEFAULT_SPC = "000000";

    // QCRILHOOK Message ID
    private static final int QCRILHOOK_BASE = 0x80000;
    /**
     * Request ids are offsets from the base: read is 0x80001 and write is 0x80002.
     */
    private static final int QCRILHOOK_NV_READ = QCRILHOOK_BASE + 1;
    private static final int QCRILHOOK_NV_WRITE = QCRILHOOK_BASE + 2;

    /**
     * NV item ids, with their hex form in the trailing comments; NV_CRRIER_VERSION_SIZE is the
     * fixed payload length in bytes for the carrier version item.
     */
    public static final int NV_OPLUS_CARRIER_VERSION_I = 6853; // 0x1AC5
    public static final int NV_GPS_SNR_I = 6856; // 0x1AC8
    public static final int NV_CALIBRATATE_INFO_I = 6860; // 0x1ACC
    public static final int NV_CRRIER_VERSION_SIZE = 124;

    private static final String TAG = "QcRilHookHelper";

    // Class
    private static final String QCRILHOOK_CLASS_NAME = "com.qualcomm.qcrilhook.QcRilHook";
    private static final String QCRILHOOK_CALLBACK_CLASS_NAME =
            "com.qualcomm.qcrilhook.QcRilHookCallback";

    // AsyncResult class whose fields are read by reflection
    private static final String ASYNCRESULT_CLASS_NAME = "org.codeaurora.telephony.utils.AsyncResult";

    /**
     * This method returns a QcRilHook instance, or null if it is unavailable.
     *
     * @param context the App context
     * @param qcRilHookCallback the qcRilhook callback to be triggered
     */
    public static Object getQcRilHookInstance(Context context, IQcRilHookCallback qcRilHookCallback) {
        // On MTK boards no hook is created and callers get null, which the other public methods
        // treat as no hook: they return null or do nothing.
        if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return null;
        } else {
            Log.i(TAG, "getQcRilHookInstance");

            // Both classes are looked up by name, so a build without the vendor library lands in
            // the catch and returns null instead of crashing.
            try {
                Class<?> clazz = Class.forName(QCRILHOOK_CLASS_NAME);
                Class<?> callbackClass = Class.forName(QCRILHOOK_CALLBACK_CLASS_NAME);
                // create QcRilHook callback instance
                Object callback = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[] { callbackClass }, new QcRilHookCallbackInvoke(qcRilHookCallback));

                // Needs a public (Context, callback) constructor on the vendor class; the
                // application context is passed rather than the caller's context, and a null
                // context throws NullPointerException here, which the catch turns into null.
                return clazz.getConstructor(Context.class, callbackClass).newInstance(
                        context.getApplicationContext(), callback);
            } catch (Exception e) {
                // ReflectiveOperationException, IllegalArgumentException, NullPointerException
                Log.i(TAG, "getQcRilHookInstance exception caught, " + e);
                return null;
            }
        }
    }

    /**
     * This method disposes the QCRIL hook object and all it's related resources.
     *
     * @param qcRilHookObj Qcril hook object
     */
    public static void dispose(Object qcRilHookObj) {
        if (qcRilHookObj != null) {
            Log.i(TAG, "dispose");

            try {
                // The class and method are looked up on each call; any failure, including one
                // thrown inside dispose, is only logged.
                Class.forName("com.qualcomm.qcrilhook.QcRilHook").getMethod("dispose").invoke(
                        qcRilHookObj);
            } catch (Exception e) {
                // NoSuchMethodException, ReflectiveOperationException
                Log.i(TAG, "dispose exception caught, " + e);
            }
        }
    }

    /**
     * Reads the non-public result field of the AsyncResult-type object; null input or any
     * reflective failure gives null, so a null here cannot tell an empty result from a failed
     * read.
     */
    private static Object getAsyncResult(Object asyncResultObject) {
        if (asyncResultObject != null) {
            Object result;
            try {
                @SuppressLint("DiscouragedPrivateApi")
                Field resultField = Class.forName(ASYNCRESULT_CLASS_NAME).getDeclaredField("result");
                // setAccessible lets the read succeed even though the field is not public.
                resultField.setAccessible(true);
                result = resultField.get(asyncResultObject);
            } catch (Exception e) {
                // NoSuchMethodException, ClassNotFoundException, ReflectiveOperationException
                Log.i(TAG, "getAsyncResult exception caught, " + e);
                result = null;
            }

            return result;
        }

        return null;
    }

    /**
     * Works like getAsyncResult but for the exception field; a value that is not a Throwable
     * throws ClassCastException, which the catch also turns into null.
     */
    private static Throwable getAsyncResultException(Object asyncResultObject) {
        if (asyncResultObject != null) {
            Throwable exception;
            try {
                @SuppressLint("DiscouragedPrivateApi")
                Field exceptionField = Class.forName(ASYNCRESULT_CLASS_NAME)
                        .getDeclaredField("exception");
                exceptionField.setAccessible(true);
                exception = (Throwable) exceptionField.get(asyncResultObject);
            } catch (Exception e) {
                // NoSuchMethodException, ClassNotFoundException, ReflectiveOperationException
                Log.i(TAG, "getAsyncResultException exception caught, " + e);
                exception = null;
            }

            return exception;
        }

        return null;
    }

    /**
     * Invokes the hook's sendQcRilHookMsg(int, int) overload and returns its result object, or
     * null for a null hook or any reflective failure.
     */
    private static Object sendQcRilHookMsg(Object qcRilHookObj, int rilRequestId, int data) {
        if (qcRilHookObj != null) {
            Log.i(TAG, "sendQcRilHookMsg requestId = " + rilRequestId + ", payload = " + data);

            try {
                return Class
                        .forName("com.qualcomm.qcrilhook.QcRilHook")
                        .getMethod("sendQcRilHookMsg", int.class, int /* payload */.class)
                        .invoke(qcRilHookObj, rilRequestId, data);
            } catch (Exception e) {
                // NoSuchMethodException, ClassNotFoundException, ReflectiveOperationException
                Log.i(TAG, "sendQcRilHookMsg exception caught, " + e);
            }
        }

        return null;
    }

    /**
     * Same as the int overload but passes a byte array payload, used for NV writes.
     */
    private static Object sendQcRilHookMsg(Object qcRilHookObj, int rilRequestId, byte[] data) {
        if (qcRilHookObj != null) {
            Log.i(TAG, "sendQcRilHookMsg requestId = " + rilRequestId);

            try {
                return Class.forName("com.qualcomm.qcrilhook.QcRilHook")
                        .getMethod("sendQcRilHookMsg", int.class, byte[].class /* payload */)
                        .invoke(qcRilHookObj, rilRequestId, data);
            } catch (Exception e) {
                // NoSuchMethodException, ClassNotFoundException, ReflectiveOperationException
                Log.i(TAG, "sendQcRilHookMsg exception caught, " + e);
            }
        }

        return null;
    }

    /**
     * Reads an NV item through the QcRilHook.
     *
     * @param qcRilHookObj Qcril hook object
     * @param nvItem
     * @return the raw byte[] of response
     * @throws IOException
     */
    public static byte[] doNvRead(Object qcRilHookObj, int nvItem) throws IOException {
        // Sends the item id as an int payload with the read request id. A null hook returns null
        // without throwing, while a missing response or a reported exception throws IOException.
        if (qcRilHookObj != null) {
            Object asyncResultObject = sendQcRilHookMsg(qcRilHookObj, QCRILHOOK_NV_READ,
                    nvItem);
            if (asyncResultObject == null) {
                throw new IOException();
            }

            Throwable error = getAsyncResultException(asyncResultObject);
            if (null != error) {
                Log.w(TAG, String.format("doNvRead() Failed : %s", error.toString()));
                throw new IOException();
            }

            // The cast expects a byte array; a null result is returned to the caller as is.
            byte[] responseByte = (byte[]) getAsyncResult(asyncResultObject);
            if (responseByte != null) {
                Log.i(TAG, "Received: " + Arrays.toString(responseByte));
            }

            return responseByte;
        }
        return null;
    }

    /**
     * Writes the carrier version NV item through the QcRilHook.
     *
     * @param qcRilHookObj Qcril hook object
     * @param version
     * @throws IOException
     */
    public static void doCarrierVersionWrite(Object qcRilHookObj, String version)
            throws IOException {
        // Builds a 138-byte request: an 8-byte header with item id and payload size, the version
        // padded to 124 bytes, then the six-digit default SPC. A null hook skips everything
        // silently.
        if (qcRilHookObj != null) {
            // An empty or null version is rejected before any request is sent.
            if (TextUtils.isEmpty(version)) {
                throw new IOException();
            }

            byte[] spcBytes = version.getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[NV_CRRIER_VERSION_SIZE];

            // The version must fit in 124 UTF-8 bytes, or arraycopy throws; unused bytes stay
            // zero, so "V1" gives 2 bytes followed by 122 zeros.
            System.arraycopy(spcBytes, 0, data, 0, spcBytes.length);
            ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + NV_CRRIER_VERSION_SIZE
                    + MAX_SPC_LEN);
            // The header ints use the device's native byte order instead of ByteBuffer's default
            // big-endian.
            buf.order(ByteOrder.nativeOrder());
            buf.putInt(NV_OPLUS_CARRIER_VERSION_I);
            buf.putInt(NV_CRRIER_VERSION_SIZE);
            buf.put(data);
            // Six ASCII digits give six bytes, which fill the remaining space exactly.
            buf.put(DEFAULT_SPC.getBytes());

            // The whole backing array is sent; it is fully written at this point.
            Object asyncResultObject = sendQcRilHookMsg(qcRilHookObj, QCRILHOOK_NV_WRITE,
                    buf.array());
            if (asyncResultObject == null) {
                throw new IOException();
            }

            // Only failure is checked; the result of a successful write is not read.
            Throwable error = getAsyncResultException(asyncResultObject);
            if (null != error) {
                Log.w(TAG, String.format("doNvWrite() Failed : %s", error.toString()));
                throw new IOException();
            }
        }
    }
}
