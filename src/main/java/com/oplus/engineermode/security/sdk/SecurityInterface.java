/*
 * Static helpers that query and provision device security keys and states, mostly for test or
 * factory screens, through three kinds of backend reached by reflection: a crypto-engine command
 * channel, a fingerprint-pay service, and two FIDO daemons. Crypto-engine requests are byte arrays
 * whose first four bytes are a little-endian command code, and responses carry a four-byte
 * little-endian status before any payload. Each service getter tries an AIDL binder from
 * ServiceManager first and falls back to a HIDL getService() call. It records which path won in a
 * static flag, which the calling method reads right after to pick the class whose method it
 * invokes. Failures are logged and reported as -1, null, 1 or false rather than thrown.
 */
package com.oplus.engineermode.security.sdk;

import android.media.MediaDrm;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.KeyAttestationTest;
import com.oplus.engineermode.security.teeutil.cryptoeng.RpmbChannel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityInterface {
    /**
     * Byte-sized CE_CMD_* codes go in the first byte of a four-byte request header whose other
     * three bytes are zero. This is the little-endian encoding of the code as an int.
     */
    public static final int CE_CMD_AIR_PROVISION_KEY_REQ = 9002;
    public static final byte CE_CMD_CLIEAN_UP = (byte) 53;
    public static final byte CE_CMD_ENGINEER = (byte) 90;
    public static final byte CE_CMD_GENERATE_PKI_CERT = (byte) 24;
    public static final byte CE_CMD_GOOGLE_ATTESTATION_VERIFY = (byte) 4;
    public static final byte CE_CMD_GOOGLE_ATTESTATION_WRITE = (byte) 3;
    public static final byte CE_CMD_HDCP_KEY_VERIFY = (byte) 52;
    public static final byte CE_CMD_HDCP_KEY_WRITE = (byte) 51;
    public static final byte CE_CMD_VERIFY_PKI_CERT = (byte) 25;
    public static final byte CE_CMS_RKP_GEN_KEY = (byte) 61;
    /**
     * Generic return codes. Most wrappers below return -1 on any failure rather than these named
     * constants.
     */
    public static final int ERROR_FAILED = -2;
    public static final int ERROR_NOT_SUPPORTED = -1;
    public static final int IFAA_KEY_CMD_AIR_PROVISION = -2147483645;
    /**
     * Values getSecureBootStage can yield. SECURE_BOOT_STAGE_UNKNOWN (4) is its own fallback when
     * the engine is absent or the response is too short.
     */
    public static final int SECURE_BOOT_OFF = 0;
    public static final int SECURE_BOOT_ON = 1;
    public static final int SECURE_BOOT_STAGE_ONE = 2;
    public static final int SECURE_BOOT_STAGE_TWO = 3;
    public static final int SECURE_BOOT_STAGE_UNKNOWN = 4;
    public static final int STATUS_OK = 0;
    private static final byte CE_CMD_CRYPTO_SUPPORT = (byte) 60;
    private static final byte CE_CMD_EXPORT_ATTK_PUB = (byte) 56;
    private static final byte CE_CMD_FINDPHONE_GET_STATUS = (byte) 18;
    private static final byte CE_CMD_GENERATE_ATTK = (byte) 58;
    private static final byte CE_CMD_GET_DEVICEID = (byte) 55;
    private static final byte CE_CMD_GET_SECURETYPE = (byte) 54;
    private static final byte CE_CMD_VERIFY_ATTK = (byte) 57;
    private static final byte CE_CMD_WIDEVINE_SUPPORT = (byte) 59;
    /**
     * Matched by isSupportRkp as substrings of the upper-cased device family property, so a family
     * string containing any entry counts.
     */
    private static final String[] RKP_SUPPORT_PLATFORMS = {"SM8450", "SM8475", "SM8550", "MT6789", "MT6855", "MT6895", "MT6983", "MT6985", "MT6835"};
    private static final String CRYPTOENG_CLASS = "vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng";
    private static final String DEVICE_LOCKED = "locked";
    private static final String DEVICE_STATE = "ro.boot.vbmeta.device_state";
    private static final String DEVICE_UNLOCKED = "unlocked";
    private static final String FIDO2CA_DAEMON_CLASS_HIDL = "vendor.oplus.hardware.fido.fido2ca.V1_0.IFidoDaemon";
    private static final String FIDO2CA_DAEMON_CLASS_STUB = "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon$Stub";
    private static final String FIDO2CA_DAEMON_SERVICE_NAME = "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon/default";
    private static final String FIDOCA_DAEMON_CLASS_HIDL = "vendor.oplus.hardware.fido.fidoca.V1_0.IFidoDaemon";
    private static final String FIDOCA_DAEMON_CLASS_STUB = "vendor.oplus.hardware.fido.fidoca.IFidoDaemon$Stub";
    private static final String FIDOCA_DAEMON_SERVICE_NAME = "vendor.oplus.hardware.fido.fidoca.IFidoDaemon/default";
    private static final String FINGERPRINT_PAY_CLASS_HIDL = "vendor.oplus.hardware.biometrics.fingerprintpay.V1_0.IFingerprintPay";
    private static final String FINGERPRINT_PAY_CLASS_STUB = "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay$Stub";
    private static final String IFINGERPRINTPAY_SERVICE_NAME = "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay/default";
    private static final String TAG = "SecurityInterface";
    /**
     * Each flag is overwritten by its matching service getter on every call and tells callers
     * whether the object returned is the AIDL stub (true) or the HIDL interface (false).
     */
    private static boolean fido2UseAidl = false;
    private static boolean fidoUseAidl = false;
    private static boolean fingerprintPayUseAidl = false;

    /**
     * A missing property defaults to "unlocked", and any value other than exactly "locked" is
     * treated as unlocked.
     */
    public static boolean isDeviceOemUnlocked() {
        String result = SystemProperties.get(DEVICE_STATE, DEVICE_UNLOCKED);
        return !DEVICE_LOCKED.equals(result);
    }

    /**
     * Decodes the first byteLen bytes little-endian, e.g. [0x01, 0x02, 0x00, 0x00] with byteLen 4
     * gives 0x0201 = 513. It returns -1 for a null list, a non-positive length or too few bytes,
     * so a short crypto-engine response maps to -1. With byteLen 4 a top byte of 0x80 or more
     * yields a negative int, and four 0xFF bytes also decode to -1.
     */
    public static int transferByteListToInt(ArrayList<Byte> data, int byteLen) {
        if (byteLen <= 0 || data == null || data.size() < byteLen) {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < byteLen; i++) {
            // Masking with 255 stops sign extension, so byte -1 contributes 0xFF rather than
            // 0xFFFFFFFF.
            result += (data.get(i).byteValue() & 255) << (i * 8);
        }
        return result;
    }

    /**
     * Same little-endian decoding and -1 rules as the list variant, applied to a raw array.
     */
    public static int transferByteArrayToInt(byte[] data, int byteLen) {
        if (byteLen <= 0 || data == null || data.length < byteLen) {
            return -1;
        }
        int result = 0;
        for (int i = 0; i < byteLen; i++) {
            result += (data[i] & 255) << (i * 8);
        }
        return result;
    }

    /**
     * Little-endian encoding that never writes more than four bytes. With byteLen above 4 the
     * extra bytes stay zero, and with byteLen below 4 the high bytes are dropped. For example,
     * 2048 with byteLen 4 gives [0x00, 0x08, 0x00, 0x00].
     */
    public static byte[] transferIntToByteArray(int value, int byteLen) {
        byte[] result = new byte[byteLen];
        for (int i = 0; i < 4 && i < byteLen; i++) {
            result[i] = (byte) ((value >> (i * 8)) & 255);
        }
        return result;
    }

    /**
     * Sends the secure-type command and returns the decoded status as the stage, or 4 when the
     * engine lookup fails or the response decodes to -1.
     */
    public static int getSecureBootStage() {
        ArrayList<Byte> request = new ArrayList<>();
        request.add((byte) CE_CMD_GET_SECURETYPE);
        request.add((byte) 0);
        request.add((byte) 0);
        request.add((byte) 0);
        // The reflected service object is only null-checked here. The command itself travels
        // through cryptoengInvokeCommand regardless of that object.
        if (getCryptoService() != null) {
            int ret = transferByteListToInt(cryptoengInvokeCommand(request), 4);
            if (ret != -1) {
                Log.i(TAG, "getSecureBootStage result = " + ret);
                return ret;
            }
        }
        return 4;
    }

    /**
     * Reads a system property only and does not contact the crypto engine. Only the value 1 counts
     * as ready, and a missing property defaults to 0.
     */
    public static boolean isRPMBReady() {
        int rpmbEnableState = SystemProperties.getInt("persist.vendor.rpmb.enable.state", 0);
        Log.i(TAG, "rpmbEnableState = " + rpmbEnableState);
        return rpmbEnableState == 1;
    }

    /**
     * True when the DRM security level reads "L1" or the write-state property is 1. queryDrmInfo
     * is called even when the property alone would already decide the result.
     */
    public static boolean verifyWideVineKey() {
        int widevineKeyWriteState = SystemProperties.getInt("sys.oplus.widevinekey.state", 0);
        Log.d(TAG, "widevineKeyWriteState == " + widevineKeyWriteState);
        String level = queryDrmInfo();
        return "L1".equals(level) || widevineKeyWriteState == 1;
    }

    /**
     * Sends a header-only command and returns the four-byte status. It gives -1 when the engine
     * lookup fails or the response is null or shorter than four bytes.
     */
    public static int runCryptoCmd(byte cmd) {
        ArrayList<Byte> request = new ArrayList<>();
        request.add(Byte.valueOf(cmd));
        request.add((byte) 0);
        request.add((byte) 0);
        request.add((byte) 0);
        return getCryptoService() != null ? transferByteListToInt(cryptoengInvokeCommand(request), 4) : -1;
    }

    /**
     * Loads the crypto-engine interface class by name and calls its static getService(). Any
     * reflection or lookup failure yields null, which callers treat as the engine being
     * unavailable.
     */
    private static Object getCryptoService() {
        try {
            Class<?> clientClazz = Class.forName(CRYPTOENG_CLASS);
            Method getMethod = clientClazz.getMethod("getService", new Class[0]);
            return getMethod.invoke(clientClazz, new Object[0]);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Builds the request as: four-byte command code, four-byte length of the raw product id, the
     * raw id bytes, four-byte length of the hex-converted id, then those bytes. It returns the
     * response status, or 1 when the property is null or the engine gives no response. getBytes()
     * uses the platform default charset, so the raw length is measured in those bytes.
     */
    public static int GenerateKeyFile() {
        byte[] cmdByteCode = transferIntToByteArray(9019, 4);
        String productId = SystemProperties.get("ro.product.device");
        Log.d(TAG, "GenerateKeyFile productId == " + productId);
        if (productId != null) {
            byte[] byteProductId = productId.getBytes();
            byte[] byteProductIdLen = transferIntToByteArray(byteProductId.length, 4);
            String hexIdStr = HexStringUtils.StringToHex(productId);
            Log.d(TAG, "GenerateKeyFile hexProductIdString == " + hexIdStr);
            byte[] byteHexProductId = HexStringUtils.hexStringToByteArray(hexIdStr);
            byte[] byteHexProductIdLen = transferIntToByteArray(byteHexProductId.length, 4);
            byte[] bsRequestByte = new byte[cmdByteCode.length + byteProductId.length + byteHexProductId.length + byteProductIdLen.length + byteHexProductIdLen.length];
            // The running offsets must advance in exactly this order. Each copy starts where the
            // previous field ended, and reordering them would misalign every later field inside
            // the buffer sized above.
            int offset = 0 + 0;
            System.arraycopy(cmdByteCode, 0, bsRequestByte, offset, cmdByteCode.length);
            int offset2 = offset + cmdByteCode.length;
            System.arraycopy(byteProductIdLen, 0, bsRequestByte, offset2, byteProductIdLen.length);
            int offset3 = offset2 + byteProductIdLen.length;
            System.arraycopy(byteProductId, 0, bsRequestByte, offset3, byteProductId.length);
            int offset4 = offset3 + byteProductId.length;
            System.arraycopy(byteHexProductIdLen, 0, bsRequestByte, offset4, byteHexProductIdLen.length);
            System.arraycopy(byteHexProductId, 0, bsRequestByte, offset4 + byteHexProductIdLen.length, byteHexProductId.length);
            // This call does not check getCryptoService first, unlike the header-only helpers. A
            // missing engine surfaces only as a null response.
            byte[] bsResponse = cryptoengInvokeCommand(bsRequestByte);
            if (bsResponse == null) {
                return 1;
            }
            ArrayList<Byte> arrResponse = new ArrayList<>();
            for (byte element : bsResponse) {
                arrResponse.add(Byte.valueOf(element));
            }
            // A response shorter than four bytes decodes to -1 rather than 1.
            return transferByteListToInt(arrResponse, 4);
        }
        return 1;
    }

    /**
     * Sends only the four-byte command code and returns the response status, 1 when there is no
     * response, or -1 when the response is shorter than four bytes.
     */
    public static int deleteAesKeyFile() {
        byte[] request = transferIntToByteArray(9018, 4);
        byte[] bsResponse = cryptoengInvokeCommand(request);
        if (bsResponse == null) {
            return 1;
        }
        ArrayList<Byte> arrResponse = new ArrayList<>();
        for (byte element : bsResponse) {
            arrResponse.add(Byte.valueOf(element));
        }
        return transferByteListToInt(arrResponse, 4);
    }

    /**
     * List-based adapter over the array variant: it unboxes the request, sends it, and boxes the
     * reply. A null reply is passed through as null, and a null request throws
     * NullPointerException.
     */
    public static ArrayList<Byte> cryptoengInvokeCommand(ArrayList<Byte> request) {
        byte[] byteCmd = new byte[request.size()];
        for (int i = 0; i < request.size(); i++) {
            byteCmd[i] = request.get(i).byteValue();
        }
        byte[] bsResponse = cryptoengInvokeCommand(byteCmd);
        if (bsResponse == null) {
            return null;
        }
        ArrayList<Byte> response = new ArrayList<>();
        for (byte element : bsResponse) {
            response.add(Byte.valueOf(element));
        }
        return response;
    }

    /**
     * Every crypto-engine request in this class ends up here, so the transport can be changed in
     * one place.
     */
    public static byte[] cryptoengInvokeCommand(byte[] cmd) {
        return RpmbChannel.processCmdV2(cmd);
    }

    /**
     * Forwards an opaque command to the fingerprint-pay service. The AIDL method takes a byte[],
     * so the list is unboxed and the reply boxed, while the HIDL method takes and returns the list
     * directly. Any failure, including a null reply on the AIDL path, is caught and returned as
     * null.
     */
    public static ArrayList<Byte> doIFAAInvokeCommand(ArrayList<Byte> bytes) {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                // Valid only because getFingerprintPayService was just called and set this flag
                // for the object it returned.
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("ifaa_invoke_command", byte[].class);
                    int size = bytes.size();
                    byte[] byteCmd = new byte[size];
                    for (int i = 0; i < size; i++) {
                        byteCmd[i] = bytes.get(i).byteValue();
                    }
                    byte[] resultByteArray = (byte[]) getMethod.invoke(obj, byteCmd);
                    ArrayList<Byte> resultByteArrayList = new ArrayList<>();
                    for (byte m : resultByteArray) {
                        resultByteArrayList.add(Byte.valueOf(m));
                    }
                    return resultByteArrayList;
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("ifaa_invoke_command", ArrayList.class);
                return (ArrayList) hidlMethod.invoke(obj, bytes);
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "doIFAAInvokeCommand", e);
            return null;
        }
    }

    /**
     * Tries the AIDL binder first. fingerprintPayUseAidl ends up true only if ServiceManager
     * returned a binder and asInterface produced a non-null object. Otherwise the HIDL
     * getService() result replaces obj, which may still be null when neither backend is present.
     */
    public static Object getFingerprintPayService() {
        Object obj = null;
        try {
            Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
            Method method = clientClazz.getMethod("asInterface", IBinder.class);
            IBinder remote = ServiceManager.getService(IFINGERPRINTPAY_SERVICE_NAME);
            if (remote != null) {
                obj = method.invoke(clientClazz, remote);
                if (obj == null) {
                    Log.e(TAG, "getFingerprintPayService: asInterface return null");
                }
                fingerprintPayUseAidl = obj != null;
            } else {
                Log.e(TAG, "getFingerprintPayService: servicemanager return null");
                fingerprintPayUseAidl = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFingerprintPayService", e);
            fingerprintPayUseAidl = false;
        }
        if (!fingerprintPayUseAidl) {
            try {
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("getService", new Class[0]);
                obj = hidlMethod.invoke(hidlClazz, new Object[0]);
            } catch (Exception e) {
                Log.e(TAG, "getFingerprintPayService", e);
                fingerprintPayUseAidl = false;
            }
        }
        return obj;
    }

    /**
     * Returns the service's IFAA key status, or -1 when no service is found or the reflective call
     * throws. A status of -1 from the service itself cannot be told apart from these.
     */
    public static int getIFAAkeyStatus() {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("get_ifaa_key_status", new Class[0]);
                    return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("get_ifaa_key_status", new Class[0]);
                return ((Integer) hidlMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "getIFAAkeyStatus", e);
            return -1;
        }
    }

    /**
     * Same lookup-then-invoke pattern as getIFAAkeyStatus, calling get_rpmb_state and mapping
     * failures to -1.
     */
    public static int getRpmbState() {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("get_rpmb_state", new Class[0]);
                    return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("get_rpmb_state", new Class[0]);
                return ((Integer) hidlMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "getRpmbState", e);
            return -1;
        }
    }

    /**
     * Asks the fingerprint-pay service, unlike isRPMBReady, which reads a property. Failures give
     * -1.
     */
    public static int getRpmbEnableState() {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("get_rpmb_enable_state", new Class[0]);
                    return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("get_rpmb_enable_state", new Class[0]);
                return ((Integer) hidlMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "getRpmbEnableState", e);
            return -1;
        }
    }

    /**
     * Runs the RSA attestation test and then the EC one. The EC test is skipped if RSA throws, and
     * any exception from either makes the result false.
     */
    public static boolean isGoogleKeyImport() {
        try {
            new KeyAttestationTest().testRsaAttestation();
            new KeyAttestationTest().testEcAttestation();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "KeyAttestationTest", e);
            return false;
        }
    }

    /**
     * Only a status of exactly 0 counts as supported, so a missing engine (-1) reports false.
     */
    public static boolean isWideVineL1Support() {
        return runCryptoCmd(CE_CMD_WIDEVINE_SUPPORT) == 0;
    }

    /**
     * Any result other than 1 counts as supported, including the -1 returned when the engine or
     * its response is missing.
     */
    public static boolean isCryptoSupport() {
        return runCryptoCmd(CE_CMD_CRYPTO_SUPPORT) != 1;
    }

    /**
     * Short-circuits, so the verify command is never sent when the HDCP feature option is off.
     */
    public static boolean queryHDCPKeyStatus() {
        return ReserveFeatureOptions.HDCP_KEY_SUPPORTED && runCryptoCmd(CE_CMD_HDCP_KEY_VERIFY) == 0;
    }

    /**
     * The property defaults to true when unset. A status of -1 from getIFAAkeyStatus, whether from
     * the service or from a failed lookup, marks the key as unsupported.
     */
    public static boolean isIFAAKeySupport() {
        return SystemProperties.getBoolean("ro.oplus.ifaa.support", true) && getIFAAkeyStatus() != -1;
    }

    /**
     * The class is chosen from the flag before obj is checked. The literal name here is the same
     * string as FINGERPRINT_PAY_CLASS_HIDL.
     */
    public static int doIFAAKeyVerify() {
        try {
            Object obj = getFingerprintPayService();
            Class<?> clientClazz = Class.forName(fingerprintPayUseAidl ? FINGERPRINT_PAY_CLASS_STUB : "vendor.oplus.hardware.biometrics.fingerprintpay.V1_0.IFingerprintPay");
            Method getMethod = clientClazz.getMethod("ifaa_key_verify", new Class[0]);
            if (obj != null) {
                return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * Same AIDL/HIDL dispatch as the other fingerprint-pay wrappers, invoking ifaa_key_write and
     * returning its code or -1.
     */
    public static int doIFAAKeyWrite() {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("ifaa_key_write", new Class[0]);
                    return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("ifaa_key_write", new Class[0]);
                return ((Integer) hidlMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "doIFAAKeyWrite", e);
            return -1;
        }
    }

    /**
     * Reports support purely by whether either FIDO daemon backend can be obtained. It also
     * updates fidoUseAidl as a side effect.
     */
    public static boolean isFidoKeySupport() {
        return getFidoDaemon() != null;
    }

    /**
     * Mirrors getFingerprintPayService for the FIDO daemon. It returns the AIDL stub when the
     * binder and asInterface both succeed, otherwise the HIDL service or null. The HIDL catch
     * leaves fidoUseAidl false, as already set above.
     */
    public static Object getFidoDaemon() {
        Object obj = null;
        try {
            Class<?> clientClazz = Class.forName(FIDOCA_DAEMON_CLASS_STUB);
            Method method = clientClazz.getMethod("asInterface", IBinder.class);
            IBinder remote = ServiceManager.getService(FIDOCA_DAEMON_SERVICE_NAME);
            if (remote != null) {
                obj = method.invoke(clientClazz, remote);
                if (obj == null) {
                    Log.e(TAG, "getFidoDaemon: asInterface return null");
                }
                fidoUseAidl = obj != null;
            } else {
                Log.e(TAG, "getFidoDaemon: servicemanager return null");
                fidoUseAidl = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFidoDaemon", e);
            fidoUseAidl = false;
        }
        if (!fidoUseAidl) {
            try {
                Class<?> hidlClazz = Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("getService", new Class[0]);
                obj = hidlMethod.invoke(hidlClazz, new Object[0]);
            } catch (Exception e) {
                Log.e(TAG, "getFidoDaemon", e);
            }
        }
        return obj;
    }

    /**
     * The flag read here is the one getFidoDaemon just set, so the reflected method comes from the
     * same interface as obj. A null daemon is logged and returned as -1.
     */
    public static int fidokeyVerify() {
        try {
            Object obj = getFidoDaemon();
            Class<?> clientClazz = fidoUseAidl ? Class.forName(FIDOCA_DAEMON_CLASS_STUB) : Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("fidokey_verify", new Class[0]);
            if (obj != null) {
                return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
            }
            Log.e(TAG, "fidokeyVerify: get service return null");
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "fidokeyVerify", e);
            return -1;
        }
    }

    /**
     * Calls fidokey_write on whichever FIDO backend answered, returning its code or -1 when no
     * daemon exists or reflection fails.
     */
    public static int fidokeyWrite() {
        Object obj = getFidoDaemon();
        try {
            Class<?> clientClazz = fidoUseAidl ? Class.forName(FIDOCA_DAEMON_CLASS_STUB) : Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("fidokey_write", new Class[0]);
            if (obj != null) {
                return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "fidokeyWrite", e);
            return -1;
        }
    }

    /**
     * Returns the daemon's FIDO key status, or -1 when the daemon is absent or the call throws.
     */
    public static int getFidokeyStatus() {
        try {
            Object obj = getFidoDaemon();
            Class<?> clientClazz = fidoUseAidl ? Class.forName(FIDOCA_DAEMON_CLASS_STUB) : Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("get_fidokey_status", new Class[0]);
            if (obj != null) {
                return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "getFidokeyStatus", e);
            return -1;
        }
    }

    /**
     * Support means either FIDO2 backend could be obtained. The call also refreshes fido2UseAidl.
     */
    public static boolean isFido2KeySupport() {
        return getFido2Daemon() != null;
    }

    /**
     * Same AIDL-first, HIDL-fallback lookup as getFidoDaemon, but against the FIDO2 service name
     * and classes, and it records the outcome in fido2UseAidl.
     */
    public static Object getFido2Daemon() {
        Object obj = null;
        try {
            Class<?> clientClazz = Class.forName(FIDO2CA_DAEMON_CLASS_STUB);
            Method method = clientClazz.getMethod("asInterface", IBinder.class);
            IBinder remote = ServiceManager.getService(FIDO2CA_DAEMON_SERVICE_NAME);
            if (remote != null) {
                obj = method.invoke(clientClazz, remote);
                if (obj == null) {
                    Log.e(TAG, "getFido2Daemon: asInterface return null");
                }
                fido2UseAidl = obj != null;
            } else {
                Log.e(TAG, "getFido2Daemon: servicemanager return null");
                fido2UseAidl = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFido2Daemon", e);
            fido2UseAidl = false;
        }
        if (!fido2UseAidl) {
            try {
                Class<?> hidlClazz = Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("getService", new Class[0]);
                obj = hidlMethod.invoke(hidlClazz, new Object[0]);
            } catch (Exception e) {
                Log.e(TAG, "getFido2Daemon", e);
            }
        }
        return obj;
    }

    /**
     * Relies on fido2UseAidl having just been set by getFido2Daemon. A null daemon is logged and
     * reported as -1.
     */
    public static int fido2keyVerify() {
        try {
            Object obj = getFido2Daemon();
            Class<?> clientClazz = fido2UseAidl ? Class.forName(FIDO2CA_DAEMON_CLASS_STUB) : Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("fido2key_verify", new Class[0]);
            if (obj != null) {
                int verifyResult = ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                return verifyResult;
            }
            Log.e(TAG, "fido2keyVerify: get service return null");
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "fido2keyVerify", e);
            return -1;
        }
    }

    /**
     * Invokes fido2key_write on the resolved FIDO2 backend, returning its code or -1.
     */
    public static int fido2keyWrite() {
        try {
            Object obj = getFido2Daemon();
            Class<?> clientClazz = fido2UseAidl ? Class.forName(FIDO2CA_DAEMON_CLASS_STUB) : Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("fido2key_write", new Class[0]);
            if (obj != null) {
                return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "fido2keyWrite", e);
            return -1;
        }
    }

    /**
     * Logs and returns the FIDO2 key status, or -1 when the daemon is missing or reflection fails.
     */
    public static int getFido2keyStatus() {
        try {
            Object obj = getFido2Daemon();
            Class<?> clientClazz = fido2UseAidl ? Class.forName(FIDO2CA_DAEMON_CLASS_STUB) : Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
            Method getMethod = clientClazz.getMethod("get_fido2key_status", new Class[0]);
            if (obj != null) {
                int result = ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                Log.i(TAG, "getFido2keyStatus result : " + result);
                return result;
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "getFido2keyStatus", e);
            return -1;
        }
    }

    /**
     * Asks the fingerprint-pay service to enable RPMB and returns its code, or -1 when the service
     * is missing or the call throws.
     */
    public static int enableRpmb() {
        try {
            Object obj = getFingerprintPayService();
            if (obj != null) {
                if (fingerprintPayUseAidl) {
                    Class<?> clientClazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method getMethod = clientClazz.getMethod("enable_rpmb", new Class[0]);
                    return ((Integer) getMethod.invoke(obj, new Object[0])).intValue();
                }
                Class<?> hidlClazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method hidlMethod = hidlClazz.getMethod("enable_rpmb", new Class[0]);
                return ((Integer) hidlMethod.invoke(obj, new Object[0])).intValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "enableRpmb", e);
            return -1;
        }
    }

    /**
     * Returns "" if the MediaDrm object cannot be created, "unavailable" if it exists but the
     * securityLevel property cannot be read, and otherwise the property value. The finally block
     * closes the object on every path where it was created.
     */
    public static String queryDrmInfo() {
        MediaDrm mediaDrm = null;
        String level = "";
        try {
            // Widevine DRM scheme UUID
            mediaDrm = new MediaDrm(new UUID(-1301668207276963122L, -6645017420763422227L));
            level = "unavailable";
            try {
                level = mediaDrm.getPropertyString("securityLevel");
            } catch (Exception e) {
                // keep "unavailable" when the property can't be read
            }
            Log.e(TAG, "securityLevel=" + level);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected exception when openSession");
            Log.i(TAG, e.getMessage());
        } finally {
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
        return level;
    }

    /**
     * Status 1 or 2 counts as locked. Every other value, including -1 from a missing engine or
     * short response, counts as not locked.
     */
    public static boolean isLockedByFindMyPhone() {
        int lockState = runCryptoCmd(CE_CMD_FINDPHONE_GET_STATUS);
        Log.e(TAG, "isLockedByFindMyPhone lockState = " + lockState);
        return lockState == 1 || lockState == 2;
    }

    /**
     * Reads only the property, which defaults to true when unset, and makes no call to any key
     * service.
     */
    public static boolean isSoterKeySupport() {
        return SystemProperties.getBoolean("ro.oplus.soter.support", true);
    }

    /**
     * Returns the raw status of the header-only verify command, or -1 when the engine or response
     * is missing.
     */
    public static int verifyAttkKeyPair() {
        return runCryptoCmd(CE_CMD_VERIFY_ATTK);
    }

    /**
     * Starts the result at -1 and overwrites it with the response status. Only on status 0 are the
     * four status bytes removed from the reply in place and the rest converted to a string. Data
     * stays unset when that string is empty, or when the engine or reply is missing.
     */
    public static SoterKeyResult getDeviceId() {
        SoterKeyResult keyResult = new SoterKeyResult();
        keyResult.setRet(-1);
        ArrayList<Byte> request = new ArrayList<>();
        request.add((byte) CE_CMD_GET_DEVICEID);
        request.add((byte) 0);
        request.add((byte) 0);
        request.add((byte) 0);
        if (getCryptoService() != null) {
            ArrayList<Byte> response = cryptoengInvokeCommand(request);
            if (response != null) {
                int ret = transferByteListToInt(response, 4);
                keyResult.setRet(ret);
                if (ret == 0) {
                    response.subList(0, 4).clear();
                    String data = OplusEngineerManager.transferByteListToString(response);
                    if (!TextUtils.isEmpty(data)) {
                        keyResult.setData(data);
                    }
                }
            }
        }
        return keyResult;
    }

    /**
     * Same flow as getDeviceId with the export-public-key command: status first, then the string
     * payload only when the status is 0 and the payload is non-empty.
     */
    public static SoterKeyResult exportAttkKeyPair() {
        SoterKeyResult keyResult = new SoterKeyResult();
        keyResult.setRet(-1);
        ArrayList<Byte> request = new ArrayList<>();
        request.add((byte) CE_CMD_EXPORT_ATTK_PUB);
        request.add((byte) 0);
        request.add((byte) 0);
        request.add((byte) 0);
        if (getCryptoService() != null) {
            ArrayList<Byte> response = cryptoengInvokeCommand(request);
            if (response != null) {
                int ret = transferByteListToInt(response, 4);
                keyResult.setRet(ret);
                if (ret == 0) {
                    response.subList(0, 4).clear();
                    String data = OplusEngineerManager.transferByteListToString(response);
                    if (!TextUtils.isEmpty(data)) {
                        keyResult.setData(data);
                    }
                }
            }
        }
        return keyResult;
    }

    /**
     * The request is eight bytes: the four-byte command header, then keyLength little-endian. For
     * example, 2048 appends 0x00, 0x08, 0x00, 0x00. It returns the status, or -1 when the engine
     * or response is missing.
     */
    public static int generateAttkKeyPair(int keyLength) {
        ArrayList<Byte> request = new ArrayList<>();
        request.add((byte) CE_CMD_GENERATE_ATTK);
        request.add((byte) 0);
        request.add((byte) 0);
        request.add((byte) 0);
        byte[] keyLengthBytes = transferIntToByteArray(keyLength, 4);
        for (byte item : keyLengthBytes) {
            request.add(Byte.valueOf(item));
        }
        return getCryptoService() != null ? transferByteListToInt(cryptoengInvokeCommand(request), 4) : -1;
    }

    /**
     * Only a property value of 1 means PKI provisioning is supported. A missing property gives 0.
     */
    public static boolean isPKICertSupport() {
        int isPkiSupport = SystemProperties.getInt("ro.vendor.oplus.provision.pki", 0);
        Log.i(TAG, "isPkiSupport = " + isPkiSupport);
        return isPkiSupport == 1;
    }

    /**
     * Only a property value of 1 is treated as true.
     */
    public static boolean isOverseaOem() {
        int isOverseaOem = SystemProperties.getInt("ro.vendor.oplus.oversea_oem", 0);
        Log.i(TAG, "oplus.oversea_oem = " + isOverseaOem);
        return isOverseaOem == 1;
    }

    /**
     * Precondition: the RPMB enable property must be 1, otherwise the result is -1 without
     * contacting the engine. The literal 25 equals CE_CMD_VERIFY_PKI_CERT.
     */
    public static int getPKICertStatus() {
        if (!isRPMBReady()) {
            Log.i(TAG, "rpmb enable state error");
            return -1;
        }
        return runCryptoCmd((byte) 25);
    }

    /**
     * Returns false whenever the region is "CN". Otherwise it returns true only when the device
     * shipped with initial SDK 33 and its upper-cased family contains one of the listed platform
     * names. Any other initial SDK level returns false.
     */
    public static boolean isSupportRkp() {
        int deviceInitialApi = Build.VERSION.DEVICE_INITIAL_SDK_INT;
        String deviceFamily = SystemProperties.get("ro.build.device_family", "").toUpperCase(Locale.ROOT);
        String devicePlatform = SystemProperties.get("persist.sys.oplus.region");
        // The second region property is consulted only when the first lookup yields null.
        if (devicePlatform == null) {
            devicePlatform = SystemProperties.get("persist.sys.oppo.region");
        }
        if ("CN".equals(devicePlatform)) {
            return false;
        }
        if (deviceInitialApi == 33) {
            String[] strArr = RKP_SUPPORT_PLATFORMS;
            for (String platform : strArr) {
                if (deviceFamily.contains(platform)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The literal request equals CE_CMS_RKP_GEN_KEY followed by three zero bytes. It returns null
     * when the reply is missing, shorter than the four status bytes, or carries a non-zero status.
     * Otherwise the payload text goes to parseRkpInfo.
     */
    public static String genRkpInfo() {
        byte[] request = {61, 0, 0, 0};
        byte[] response = cryptoengInvokeCommand(request);
        if (response == null || response.length < 4) {
            Log.e(TAG, "genRkpInfo: cryptoeng return fail");
            return null;
        }
        int ret = transferByteArrayToInt(response, 4);
        if (ret != 0) {
            Log.e(TAG, "genRkpInfo: cryptoeng return fail, code = " + ret);
            return null;
        }
        String rawResult = OplusEngineerManager.transferByteArrayToString(response, 4);
        return parseRkpInfo(rawResult);
    }

    /**
     * Keeps only build_fingerprint and csr from the engine's JSON. A missing key or malformed text
     * raises JSONException and yields null.
     */
    private static String parseRkpInfo(String rawResult) {
        if (rawResult == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(rawResult);
            JSONObject jsonObject = new JSONObject();
            String fingerprint = jo.getString("build_fingerprint");
            String csr = jo.getString("csr");
            jsonObject.put("build_fingerprint", fingerprint);
            jsonObject.put("csr", csr);
            // Android's org.json escapes forward slashes as "\/" in toString(), so the replace
            // restores plain slashes in the output.
            return jsonObject.toString().replace("\\/", "/");
        } catch (JSONException e) {
            Log.e(TAG, "parseRkpInfo: parse rkp info fail: " + e.getMessage());
            return null;
        }
    }
}
