/*
 * Static helpers that query and provision device security keys and states. Most checks build a
 * request whose first byte is a command code followed by three zero bytes, send it through
 * RpmbChannel.processCmdV2, and decode the first four reply bytes as a little-endian status;
 * others only read system properties. The fingerprint-pay, FIDO and FIDO2 services are reached by
 * reflection: each getter tries a binder stub first, falls back to a HIDL getService, and records
 * in a static flag which one it got. Callers must therefore fetch the service before reading that
 * flag. The eSE2 helpers open and close basic channel 0 and collect the reply through a proxy
 * callback.
 */
package com.oplus.engineermode.security;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.security.strongbox.StrongBoxManager;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.teeutil.cryptoeng.RpmbChannel;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SecurityInterface {
    private final static String TAG = "SecurityInterface";

    /**
     * Read by isDeviceOemUnlocked; because the lookup defaults to DEVICE_UNLOCKED, a missing
     * property is treated as unlocked.
     */
    private static final String DEVICE_STATE = "ro.boot.vbmeta.device_state";
    private static final String DEVICE_UNLOCKED = "unlocked";
    private static final String DEVICE_LOCKED = "locked";
    /**
     * Matched by substring against the upper-cased ro.build.device_family value in isSupportRkp,
     * so a family string that merely contains one of these entries counts as a match.
     */
    private static final String[] RKP_SUPPORT_PLATFORMS = {"SM8450", "SM8475", "SM8550", "MT6789", "MT6855", "MT6895", "MT6983", "MT6985", "MT6835"};

    /**
     * Each service has three names: a HIDL interface class, a binder stub class and a
     * ServiceManager name. The stub plus service name is tried first and the HIDL class is the
     * fallback. The same pair of classes is used afterwards to resolve the methods that get
     * invoked.
     */
    private static final String FIDOCA_DAEMON_CLASS_HIDL = "vendor.oplus.hardware.fido.fidoca.V1_0.IFidoDaemon";
    private static final String FIDOCA_DAEMON_CLASS_STUB = "vendor.oplus.hardware.fido.fidoca.IFidoDaemon$Stub";
    private static final String FIDOCA_DAEMON_SERVICE_NAME = "vendor.oplus.hardware.fido.fidoca.IFidoDaemon/default";
    private static final String FIDO2CA_DAEMON_CLASS_HIDL = "vendor.oplus.hardware.fido.fido2ca.V1_0.IFidoDaemon";
    private static final String FIDO2CA_DAEMON_CLASS_STUB = "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon$Stub";
    private static final String FIDO2CA_DAEMON_SERVICE_NAME = "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon/default";
    private static final String FINGERPRINT_PAY_CLASS_HIDL = "vendor.oplus.hardware.biometrics.fingerprintpay.V1_0.IFingerprintPay";
    private static final String FINGERPRINT_PAY_CLASS_STUB = "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay$Stub";
    private static final String IFINGERPRINTPAY_SERVICE_NAME = "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay/default";
    /**
     * Written on every call of getFidoDaemon, getFido2Daemon and getFingerprintPayService, and
     * read right after by their callers to choose the stub or the HIDL class when resolving
     * methods. Being static and rewritten on every lookup, each flag reflects only the most recent
     * lookup.
     */
    private static boolean fidoUseAidl = false;
    private static boolean fido2UseAidl = false;
    private static boolean fingerprintPayUseAidl = false;

    /**
     * Read by verifyWideVineKey on its non-RKP branch, where a value of 1 counts as the key having
     * been written.
     */
    private static final String WIDEVINE_KEY_STATE = "sys.oplus.widevinekey.state";

    /**
     * Command codes go into byte 0 of a cryptoeng request. Every request built here pads bytes 1
     * to 3 with zero.
     */
    private static final byte CE_CMD_CRYPTO_SUPPORT = 0x3C;
    private static final byte CE_CMD_WIDEVINE_SUPPORT = 0x3B;

    private static final byte CE_CMD_GET_SECURETYPE = 0x36;
    private static final byte CE_CMD_GET_DEVICEID = 0x37;
    public static final byte CE_CMD_CHECK_ESE_HARDWARE = 0X1C;
    public static final byte CE_CMD_PUT_ESE_ROOT_KEY = 0X1B;

    public static final byte CE_CMD_GENERATE_PKI_CERT = 0x18;
    public static final byte CE_CMD_VERIFY_PKI_CERT = 0x19;
    public static final byte CE_CMD_GENERATE_PKI_GROUP_CERT = 0x1D;
    public static final byte CE_CMD_VERIFY_PKI_GROUP_CERT = 0x1E;

    //widevine
    public final static byte CE_CMS_RKP_GEN_KEY = 0x3D;

    //ifaa
    public static final int IFAA_KEY_CMD_AIR_PROVISION = 0x80000003;
    //google atts
    public static final byte CE_CMD_GOOGLE_ATTESTATION_WRITE = 0x3;
    public static final byte CE_CMD_GOOGLE_ATTESTATION_VERIFY = 0x4;
    //hdcp
    public static final byte CE_CMD_HDCP_KEY_WRITE = 0x33;
    public static final byte CE_CMD_HDCP_KEY_VERIFY = 0x34;

    public static final int CE_CMD_AIR_PROVISION_KEY_REQ = 0x232A;//9002
    public static final byte CE_CMD_ENGINEER = (byte) 0x5A;

    //soter
    private static final byte CE_CMD_FINDPHONE_GET_STATUS = 0x12;
    private static final byte CE_CMD_EXPORT_ATTK_PUB = 0x38;
    private static final byte CE_CMD_VERIFY_ATTK = 0x39;//57
    private static final byte CE_CMD_GENERATE_ATTK = 0x3A;//58

    //clean up
    public static final byte CE_CMD_CLIEAN_UP = (byte) 0x35;//53

    public static final int STATUS_OK = 0;
    public static final int ERROR_NOT_SUPPORTED = -1;
    public static final int ERROR_FAILED = -2;
    public static final int PKI_NOT_SUPPORT = -21;

    /**
     * Values getSecureBootStage can return. SECURE_BOOT_STAGE_UNKNOWN replaces the -1 produced by
     * a missing or short reply; any other decoded value is passed through unchanged.
     */
    public static final int SECURE_BOOT_OFF = 0;
    public static final int SECURE_BOOT_ON = 1;
    public static final int SECURE_BOOT_STAGE_ONE = 2;
    public static final int SECURE_BOOT_STAGE_TWO = 3;
    public static final int SECURE_BOOT_STAGE_UNKNOWN = 4;

    /**
     * Only the exact string "locked" counts as locked. Any other value, including the "unlocked"
     * default used when the property is unset, returns true.
     */
    public static boolean isDeviceOemUnlocked() {
        String status = SystemProperties.get(DEVICE_STATE, DEVICE_UNLOCKED);
        return !DEVICE_LOCKED.equals(status);
    }

    /**
     * Decodes the first len bytes as little-endian: byte i is masked to 0..255 and shifted left by
     * 8*i bits. Example: [0x01, 0x02, 0x00, 0x00] with len 4 gives 0x0201 = 513. Returns -1 for
     * null input, a non-positive len or fewer than len bytes, so a null or short cryptoeng reply
     * becomes -1.
     */
    public static int transferByteListToInt(ArrayList<Byte> byteList,  int len) {
        if (len <= 0 || byteList == null || byteList.size() < len) {
            return -1;
        }

        int result = 0;
        for (int i = 0; i < len; i++) {
            // The mask is needed because Java bytes are signed. Without it, 0xFF would sign-extend
            // to -1 and corrupt the higher bytes of the sum.
            int perInt = (byteList.get(i) & 0x00FF) << (8 * i);
            result += perInt;
        }
        return result;
    }

    /**
     * Array counterpart of transferByteListToInt, with the same little-endian decoding and the
     * same -1 for null, short or non-positive-length input.
     */
    public static int transferByteArrayToInt(byte[] byteArray,  int len) {
        if (len <= 0 || byteArray == null || byteArray.length< len) {
            return -1;
        }

        int result = 0;
        for (int i = 0; i < len; i++) {
            int perInt = (byteArray[i] & 0x00FF) << (8 * i);
            result += perInt;
        }
        return result;
    }

    /**
     * Writes at most the four low-order bytes of data, least significant first. With size above 4
     * the extra positions stay zero; with size below 4 the high bytes are dropped. Example: 9019
     * (0x233B) with size 4 gives [0x3B, 0x23, 0x00, 0x00].
     */
    public static byte[] transferIntToByteArray(int data, int size) {
        byte[] byteArray = new byte[size];
        for (int i = 0; i < 4 && i < size; i++) {
            byteArray[i] = (byte) ((data >> (8 * i)) & 0x00FF);
        }
        return byteArray;
    }

    /**
     * Sends the four-byte secure-type request and returns the decoded status itself as the stage.
     */
    public static int getSecureBootStage() {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(CE_CMD_GET_SECURETYPE);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        int ret = SecurityInterface.transferByteListToInt(cryptoengInvokeCommand(
                cmd), 4);
        if (ret != -1) {
            Log.i(TAG, "getSecureBootStage result = " + ret);
            return ret;
        } else {
            return SECURE_BOOT_STAGE_UNKNOWN;
        }
    }

    public static boolean isRPMBReady() {
        // The property must be exactly 1; when unset it defaults to 0 and reports not ready.
        // getPKICertStatus and getPKIGroupCertStatus both depend on this check.
        int rpmbEnableState = SystemProperties.getInt("persist.vendor.rpmb.enable.state", 0);
        Log.i(TAG, "rpmbEnableState = " + rpmbEnableState);
        return (rpmbEnableState == 1);
    }

    /*****************************************   Common Interface    *********************************/

    public static boolean verifyWideVineKey(){
        // In RKP Widevine mode the check delegates entirely to genRkpInfo("widevine") and succeeds
        // whenever it returns non-null. ret only matters on the other branch, where it stays
        // ERROR_FAILED unless the condition below sets STATUS_OK.
        int ret = ERROR_FAILED;
        if (isSupportRkpWidevine()) {
            return genRkpInfo("widevine") != null;
        } else {
            int widevineKeyWriteState  = SystemProperties.getInt(WIDEVINE_KEY_STATE, 0);
            Log.d(TAG, "widevineKeyWriteState == " + widevineKeyWriteState);
            /* The key counts as written when securityLevel is L1
             * or the write state property is 1.
             */
            if (("L1".equals(queryDrmInfo())) || (widevineKeyWriteState == 1)) {
                ret = STATUS_OK;
            }
            return ret >= STATUS_OK;
        }
    }

    /**
     * Sends the bare request [cmd, 0, 0, 0] and returns the first four reply bytes as a
     * little-endian int, or -1 when the reply is null or shorter than four bytes. Callers read
     * that int differently: for example, isCryptoSupport treats -1 as supported, while
     * isWideVineL1Support treats it as unsupported.
     */
    public static int runCryptoCmd(byte result){
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(result);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);

        return transferByteListToInt(cryptoengInvokeCommand(cmd), 4);
    }

    /**
     * Boxing adapter over the byte[] overload. It copies the list into an array, sends it, and
     * copies the reply into a new list, passing null through when the channel returns null. A null
     * element in cmd throws when it is unboxed.
     */
    public static ArrayList<Byte> cryptoengInvokeCommand(ArrayList<Byte> cmd) {
        byte[] cmdbyte = new byte[cmd.size()];
        for (int i = 0; i < cmd.size(); i++) {
            cmdbyte[i] = cmd.get(i);
        }

        byte[] resultBytes = cryptoengInvokeCommand(cmdbyte);
        if (resultBytes == null) {
            return null;
        } else {
            ArrayList<Byte> resultList = new ArrayList<>();
            for (byte resultByte : resultBytes) {
                resultList.add(resultByte);
            }
            return resultList;
        }
    }

    /**
     * Every cryptoeng request in this class goes through this call, so a change here affects every
     * command helper above and below.
     */
    public static byte[] cryptoengInvokeCommand(byte[] cmd) {
        return RpmbChannel.processCmdV2(cmd);
    }

    /**
     * getFingerprintPayService runs first because it sets fingerprintPayUseAidl, which picks the
     * branch. The stub method takes and returns byte[], so the list is converted both ways; the
     * HIDL method takes and returns the list directly. Returns null when no service is found or
     * any reflective step throws.
     */
    public static ArrayList<Byte> doIFAAInvokeCommand(ArrayList<Byte> cmd) {
        ArrayList<Byte> result = null;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                if (fingerprintPayUseAidl) {
                    Class stub = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                    Method methodIfaa_invoke_command = stub.getMethod("ifaa_invoke_command", byte[].class);

                    int size = cmd.size();
                    byte[] cmdbyte = new byte[size];
                    for (int i = 0; i < size; i++) {
                        cmdbyte[i] = cmd.get(i);
                    }
                    // If the service returns null here, the loop below throws, the catch logs it,
                    // and the method returns null.
                    byte[] cmdRet = ((byte[]) methodIfaa_invoke_command.invoke(fingerprintPayService, cmdbyte));
                    ArrayList<Byte> cmdRetList = new ArrayList<>();
                    for (byte b : cmdRet) {
                        cmdRetList.add(b);
                    }
                    return cmdRetList;
                } else {
                    Class clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                    Method methodIfaa_invoke_command = clazz.getMethod("ifaa_invoke_command", ArrayList.class);
                    result = (ArrayList<Byte>) methodIfaa_invoke_command.invoke(fingerprintPayService, cmd);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "doIFAAInvokeCommand", e);
        }
        return result;
    }

    /**
     * First calls the stub's asInterface on the ServiceManager binder, setting
     * fingerprintPayUseAidl to true only when that yields a non-null interface. Otherwise it calls
     * the HIDL class's static getService and returns whatever that gives, or null if it throws.
     */
    public static Object getFingerprintPayService() {
        Object service = null;
        try {
            Class stub = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
            Method methodAsInterface = stub.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(IFINGERPRINTPAY_SERVICE_NAME);
            if (binder != null) {
                // asInterface is static, so Method.invoke ignores the stub class passed as the
                // receiver.
                service = methodAsInterface.invoke(stub, binder);
                if (service == null) {
                    Log.e(TAG, "getFingerprintPayService: asInterface return null");
                }
                fingerprintPayUseAidl = (service != null);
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
                Class clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                Method methodGetService = clazz.getMethod("getService");
                service = methodGetService.invoke(clazz);
            } catch (Exception e) {
                Log.e(TAG, "getFingerprintPayService", e);
                fingerprintPayUseAidl = false;
            }
        }
        return service;
    }

    /**
     * Invokes get_ifaa_key_status on the stub or the HIDL class, as chosen by the flag that
     * getFingerprintPayService just set. Returns -1 when the service is missing or any reflective
     * step fails, which isIFAAKeySupport reads as unsupported.
     */
    public static int getIFAAkeyStatus() {
        int result = -1;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                Class clazz;
                if (fingerprintPayUseAidl) {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                } else {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                }
                Method methodIfaa_key_status = clazz.getMethod("get_ifaa_key_status");
                result = (int) methodIfaa_key_status.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.e(TAG, "getIFAAkeyStatus", e);
        }
        return result;
    }

    /**
     * Same lookup pattern as getIFAAkeyStatus, for get_rpmb_state. -1 means no service or a
     * reflective failure; any other value comes from the service unchanged.
     */
    public static int getRpmbState() {
        int result = -1;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                Class clazz;
                if (fingerprintPayUseAidl) {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                } else {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                }
                Method methodRpmbState = clazz.getMethod("get_rpmb_state");
                result = (int) methodRpmbState.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRpmbState", e);
        }
        return result;
    }

    /**
     * Same pattern, for get_rpmb_enable_state. Unlike isRPMBReady, which reads a property, this
     * asks the service.
     */
    public static int getRpmbEnableState() {
        int result = -1;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                Class clazz;
                if (fingerprintPayUseAidl) {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                } else {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                }
                Method methodRpmbState = clazz.getMethod("get_rpmb_enable_state");
                result = (int) methodRpmbState.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRpmbEnableState", e);
        }
        return result;
    }

    /**
     * In RKP Widevine mode this returns false without sending any cryptoeng command. Otherwise a
     * status of 0 means L1 support, and the -1 from a missing reply reads as unsupported.
     */
    public static boolean isWideVineL1Support() {
        if (isSupportRkpWidevine()) {
            return false;
        }
        int widevineL1State = runCryptoCmd(CE_CMD_WIDEVINE_SUPPORT);

        return (widevineL1State == 0) ? true : false;
    }

    /**
     * Only a status of exactly 1 means unsupported, so a missing reply (-1) or any other value
     * reports support.
     */
    public static boolean isCryptoSupport() {
        int cryptoSupportState = runCryptoCmd(CE_CMD_CRYPTO_SUPPORT);
        if (cryptoSupportState == 1) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean queryHDCPKeyStatus(){
        // When HDCP_KEY_SUPPORTED is off, no command is sent and the result is false. Otherwise a
        // verify status of 0 counts as a present key.
        return ReserveFeatureOptions.HDCP_KEY_SUPPORTED ? (runCryptoCmd(CE_CMD_HDCP_KEY_VERIFY) == 0) : false;
    }

    public static boolean isIFAAKeySupport() {
        // Both conditions must hold: the property, which defaults to true when unset, and a key
        // status other than the -1 failure value.
        return SystemProperties.getBoolean("ro.oplus.ifaa.support", true) && (getIFAAkeyStatus() != -1);
    }

    /**
     * Unlike its siblings, this resolves the class and method before the null check, using
     * whatever flag the lookup left. Without a service the result stays -1. Exceptions are logged
     * at info level by message only.
     */
    public static int doIFAAKeyVerify() {
        int result = -1;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            Class ifaa = Class.forName(fingerprintPayUseAidl ? FINGERPRINT_PAY_CLASS_STUB : FINGERPRINT_PAY_CLASS_HIDL);
            Method methodIfaa_invoke_command = ifaa.getMethod("ifaa_key_verify");
            if (fingerprintPayService != null) {
                result = (int) methodIfaa_invoke_command.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Calls ifaa_key_write through the same stub-or-HIDL selection. Returns -1 on a missing
     * service or a reflective failure, otherwise the service's own code.
     */
    public static int doIFAAKeyWrite() {
        int result = -1;
        try {
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                Class clazz;
                if (fingerprintPayUseAidl) {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                } else {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                }
                Method methodKeyWrite = clazz.getMethod("ifaa_key_write");
                result = (int) methodKeyWrite.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.e(TAG, "doIFAAKeyWrite", e);
        }

        return result;
    }

    public static boolean isFidoKeySupport() {
        // Support here only means a FIDO daemon was obtained through either the stub or the HIDL
        // path; no key state is checked.
        return getFidoDaemon() != null;
    }

    /**
     * Same two-stage lookup as getFingerprintPayService, for the FIDO daemon and fidoUseAidl. The
     * HIDL fallback runs only when the stub path did not produce a service.
     */
    public static Object getFidoDaemon() {
        Object service = null;
        try {
            Class stub = Class.forName(FIDOCA_DAEMON_CLASS_STUB);
            Method methodAsInterface = stub.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(FIDOCA_DAEMON_SERVICE_NAME);
            if (binder != null) {
                service = methodAsInterface.invoke(stub, binder);
                if (service == null) {
                    Log.e(TAG, "getFidoDaemon: asInterface return null");
                }
                fidoUseAidl = (service != null);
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
                Class clazz = Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
                Method methodGetService = clazz.getMethod("getService");
                service = methodGetService.invoke(clazz);
            } catch (Exception e) {
                Log.e(TAG, "getFidoDaemon", e);
            }
        }
        return service;
    }

    /**
     * Resolves fidokey_verify on the class matching fidoUseAidl, as set by the getFidoDaemon call
     * just made. The method is looked up even when the daemon is null; in that case, or on any
     * exception, the result stays -1.
     */
    public static int fidokeyVerify() {
        int result = -1;
        try{
            Object fidoDaemon = getFidoDaemon();
            Method methodIfaa_invoke_command;
            if (fidoUseAidl) {
                Class ifaa = Class.forName(FIDOCA_DAEMON_CLASS_STUB);
                methodIfaa_invoke_command = ifaa.getMethod("fidokey_verify");
            } else {
                Class ifaa = Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
                methodIfaa_invoke_command = ifaa.getMethod("fidokey_verify");
            }
            if (fidoDaemon != null) {
                result = (int) methodIfaa_invoke_command.invoke(fidoDaemon);
            } else {
                Log.e(TAG, "fidokeyVerify: get service return null");
            }
        } catch (Exception e) {
            Log.e(TAG, "fidokeyVerify", e);
        }
        return result;
    }

    public static int fidokeyWrite() {
        int result = -1;
        // getFidoDaemon catches its own exceptions, so calling it before the try does not let one
        // escape this method.
        Object fidoDaemon = getFidoDaemon();

        try {
            Method methodFido_key_write;

            if (fidoUseAidl) {
                Class fidocaDaemon = Class.forName(FIDOCA_DAEMON_CLASS_STUB);
                methodFido_key_write = fidocaDaemon.getMethod("fidokey_write");
            } else {
                Class fidocaDaemon = Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
                methodFido_key_write = fidocaDaemon.getMethod("fidokey_write");
            }
            if (fidoDaemon != null) {
                result = (int) methodFido_key_write.invoke(fidoDaemon);
            }
        } catch (Exception e) {
            Log.e(TAG, "fidokeyWrite", e);
        }
        return result;
    }

    /**
     * Reads get_fidokey_status through the class matching fidoUseAidl. The result is -1 when no
     * daemon is found or reflection fails, and otherwise is the daemon's value unchanged.
     */
    public static int getFidokeyStatus() {
        int result = -1;
        try {
            Object fidoDaemon = getFidoDaemon();
            Method methodGetStatus;

            if (fidoUseAidl) {
                Class fidocaDaemon = Class.forName(FIDOCA_DAEMON_CLASS_STUB);
                methodGetStatus = fidocaDaemon.getMethod("get_fidokey_status");
            } else {
                Class fidocaDaemon = Class.forName(FIDOCA_DAEMON_CLASS_HIDL);
                methodGetStatus = fidocaDaemon.getMethod("get_fidokey_status");
            }
            if (fidoDaemon != null) {
                result = (int) methodGetStatus.invoke(fidoDaemon);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFidokeyStatus", e);
        }
        return result;
    }

    public static boolean isFido2KeySupport() {
        // Like isFidoKeySupport, this only tests whether a FIDO2 daemon could be obtained.
        return getFido2Daemon() != null;
    }

    /**
     * FIDO2 counterpart of getFidoDaemon: tries the stub and service name first, sets
     * fido2UseAidl, and falls back to the HIDL getService.
     */
    public static Object getFido2Daemon() {
        Object service = null;

        try {
            Class stub = Class.forName(FIDO2CA_DAEMON_CLASS_STUB);
            Method methodAsInterface = stub.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(FIDO2CA_DAEMON_SERVICE_NAME);
            if (binder != null) {
                service = methodAsInterface.invoke(stub, binder);
                if (service == null) {
                    Log.e(TAG, "getFido2Daemon: asInterface return null");
                }
                fido2UseAidl = (service != null);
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
                Class clazz = Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
                Method methodGetService = clazz.getMethod("getService");
                service = methodGetService.invoke(clazz);
            } catch (Exception e) {
                Log.e(TAG, "getFido2Daemon", e);
            }
        }
        return service;
    }

    /**
     * Resolves fido2key_verify on the class chosen by fido2UseAidl after the fresh lookup. Returns
     * -1 when the daemon is null or anything throws.
     */
    public static int fido2keyVerify() {
        int result = -1;
        try{
            Object fido2Daemon = getFido2Daemon();
            Method methodIfaa_invoke_command;

            if (fido2UseAidl) {
                Class ifaa = Class.forName(FIDO2CA_DAEMON_CLASS_STUB);
                methodIfaa_invoke_command = ifaa.getMethod("fido2key_verify");
            } else {
                Class ifaa = Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
                methodIfaa_invoke_command = ifaa.getMethod("fido2key_verify");
            }
            if (fido2Daemon != null) {
                result = (int) methodIfaa_invoke_command.invoke(fido2Daemon);
            } else {
                Log.e(TAG, "fido2keyVerify: get service return null");
            }
        } catch (Exception e) {
            Log.e(TAG, "fido2keyVerify", e);
        }
        return result;

    }

    /**
     * Calls fido2key_write via the stub or HIDL class per fido2UseAidl. -1 covers both a missing
     * daemon and a reflective failure.
     */
    public static int fido2keyWrite() {
        int result = -1;
        try {
            Object fido2Daemon = getFido2Daemon();
            Method methodFido_key_write;

            if (fido2UseAidl) {
                Class fido2caDaemon = Class.forName(FIDO2CA_DAEMON_CLASS_STUB);
                methodFido_key_write = fido2caDaemon.getMethod("fido2key_write");
            } else {
                Class fido2caDaemon = Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
                methodFido_key_write = fido2caDaemon.getMethod("fido2key_write");
            }
            if (fido2Daemon != null) {
                result = (int) methodFido_key_write.invoke(fido2Daemon);
            }
        } catch (Exception e) {
            Log.e(TAG, "fido2keyWrite", e);
        }
        return result;
    }

    /**
     * Reads get_fido2key_status the same way and logs the value. -1 means no daemon or a
     * reflective failure.
     */
    public static int getFido2keyStatus() {
        int result = -1;
        try {
            Object fido2Daemon = getFido2Daemon();
            Method methodGetStatus;

            if (fido2UseAidl) {
                Class fido2caDaemon = Class.forName(FIDO2CA_DAEMON_CLASS_STUB);
                methodGetStatus = fido2caDaemon.getMethod("get_fido2key_status");
            } else {
                Class fido2caDaemon = Class.forName(FIDO2CA_DAEMON_CLASS_HIDL);
                methodGetStatus = fido2caDaemon.getMethod("get_fido2key_status");
            }
            if (fido2Daemon != null) {
                result = (int)methodGetStatus.invoke(fido2Daemon);
                Log.i(TAG, "getFido2keyStatus result : " + result);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFido2keyStatus", e);
        }
        return result;
    }

    /**
     * Calls enable_rpmb on the fingerprint-pay service, choosing the class by
     * fingerprintPayUseAidl. Returns -1 when the service is missing or reflection fails.
     */
    public static int enableRpmb() {
        int result = -1;
        try {
            Class clazz;
            Object fingerprintPayService = getFingerprintPayService();
            if (fingerprintPayService != null) {
                if (fingerprintPayUseAidl) {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_STUB);
                } else {
                    clazz = Class.forName(FINGERPRINT_PAY_CLASS_HIDL);
                }
                Method methodEnableRpmb = clazz.getMethod("enable_rpmb");
                result = (int) methodEnableRpmb.invoke(fingerprintPayService);
            }
        } catch (Exception e) {
            Log.e(TAG, "enableRpmb", e);
        }
        return result;
    }

    /**
     * Returns "" if MediaDrm cannot be created for the UUID, "unavailable" if it was created but
     * the property read failed, and otherwise the reported securityLevel, which verifyWideVineKey
     * compares with "L1". The finally block closes the instance whenever one was created.
     */
    public static String queryDrmInfo(){
        final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm mMediaDrm = null;
        String securityLevel = "";
        try {
            mMediaDrm = new MediaDrm(WIDEVINE_UUID);
            securityLevel = "unavailable";
            try {
                securityLevel = mMediaDrm.getPropertyString("securityLevel");
            } catch (Exception e) {
                //Ignore
            }
            Log.e(TAG, "securityLevel=" + securityLevel);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected exception when openSession");
            Log.i(TAG, e.getMessage());
        } finally {
            if (mMediaDrm != null) {
                mMediaDrm.close();
            }
        }
        return securityLevel;
    }

    public static boolean isLockedByFindMyPhone() {
        // Status values 1 and 2 both mean locked. 0, the -1 from a missing reply, and any other
        // value mean not locked.
        int lockstate = runCryptoCmd(CE_CMD_FINDPHONE_GET_STATUS);
        Log.e(TAG, "isLockedByFindMyPhone lockState = " + lockstate);
        if (lockstate == 1 || lockstate == 2) {
            return true;
        } else {
            return false;
        }
    }

    /*****************************************   Soter   *********************************/

    public static boolean isSoterKeySupport(){
        // Decided by the property alone, which defaults to true when unset.
        return SystemProperties.getBoolean("ro.oplus.soter.support", true);
    }

    public static int verifyAttkKeyPair(){
        // Returns the raw verify status, or -1 when the reply is missing or shorter than four
        // bytes.
        return runCryptoCmd(CE_CMD_VERIFY_ATTK);
    }

    /**
     * Expects a reply made of a four-byte little-endian status followed by payload. ret stays -1
     * without a reply and otherwise holds the decoded status. data is set only when the status is
     * 0 and the remaining bytes convert to a non-empty string.
     */
    public static SoterKeyResult getDeviceId() {
        SoterKeyResult result =  new SoterKeyResult();
        result.setRet(-1);

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(CE_CMD_GET_DEVICEID);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        ArrayList<Byte> backinfo = cryptoengInvokeCommand(cmd);
        if (backinfo != null) {
            int ret = transferByteListToInt(backinfo, 4);
            result.setRet(ret);
            if (ret == 0) {
                // Removes the status prefix from backinfo in place, so that only the payload
                // reaches the string conversion.
                backinfo.subList(0, 4).clear();
                String deviceId = OplusEngineerManager.transferByteListToString(backinfo);
                if (!TextUtils.isEmpty(deviceId)) {
                    result.setData(deviceId);
                }
            }
        }
        return result;
    }

    /**
     * Same flow as getDeviceId, but with the export-public-key command; on status 0, data holds
     * the payload converted to a string.
     */
    public static SoterKeyResult exportAttkKeyPair(){
        SoterKeyResult result =  new SoterKeyResult();
        result.setRet(-1);

        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(CE_CMD_EXPORT_ATTK_PUB);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        ArrayList<Byte> backinfo = SecurityInterface.cryptoengInvokeCommand(cmd);
        if (backinfo != null) {
            int ret = transferByteListToInt(backinfo, 4);
            result.setRet(ret);
            if (ret == 0) {
                backinfo.subList(0, 4).clear();
                String key = OplusEngineerManager.transferByteListToString(backinfo);
                if (!TextUtils.isEmpty(key)) {
                    result.setData(key);
                }
            }
        }
        return result;
    }

    /**
     * Builds an eight-byte request: the command header, then index in little-endian order.
     * Example: index 2 gives [0x3A, 0, 0, 0, 0x02, 0, 0, 0]. Returns the decoded status, or -1 on
     * a null or short reply.
     */
    public static int generateAttkKeyPair(int index) {
        ArrayList<Byte> cmd = new ArrayList<>();
        cmd.add(CE_CMD_GENERATE_ATTK);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);
        cmd.add((byte) 0x00);

        byte[] inByte = transferIntToByteArray(index, 4);
        for (byte perByte : inByte) {
            cmd.add(perByte);
        }

        return SecurityInterface.transferByteListToInt(cryptoengInvokeCommand(
                cmd), 4);
    }

    /*****************************************   PKI   *********************************/

    public static boolean isPKICertSupport() {
        // Values 1 and 11 enable single PKI certificates. isPKIGroupCertSupport accepts 10 and 11,
        // so 11 enables both kinds and 0 (unset) enables neither.
        int unit = SystemProperties.getInt("ro.vendor.oplus.provision.pki", 0);
        Log.i(TAG, "isPkiSupport = " + unit);
        if (unit == 1 || unit == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of isPKICertSupport on the same property, accepting 10 and 11.
     */
    public static boolean isPKIGroupCertSupport() {
        int unit = SystemProperties.getInt("ro.vendor.oplus.provision.pki", 0);
        Log.i(TAG, "isPkiSupport = " + unit);
        if (unit == 10 || unit == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static int getPKICertStatus() {
        // When the RPMB property is not 1, returns -1 without sending anything, which callers
        // cannot tell apart from a missing reply.
        if (!isRPMBReady()) {
            Log.i(TAG, "rpmb enable state error");
            return -1;
        }
        return runCryptoCmd(CE_CMD_VERIFY_PKI_CERT);
    }

    public static int getPKIGroupCertStatus() {
        // Same RPMB gate as getPKICertStatus, followed by the group verify command.
        if (!isRPMBReady()) {
            Log.i(TAG, "rpmb enable state error");
            return -1;
        }
        return runCryptoCmd(CE_CMD_VERIFY_PKI_GROUP_CERT);
    }

    /*****************************************   Widevine  *********************************/

    public static boolean isSupportRkpDefault() {
        // Needs the board's first API level to be at least S and the device's initial SDK to be at
        // least TIRAMISU. A property value of 0, including unset, returns false before any
        // comparison.
        int first_sdk = Build.VERSION.DEVICE_INITIAL_SDK_INT;
        int comm_version = SystemProperties.getInt("ro.board.first_api_level", 0);
        if (comm_version == 0) {
            Log.e(TAG, "isSupportRkp: get prop ro.board.first_api_level failed!!");
            return false;
        }
        return (comm_version >= Build.VERSION_CODES.S && first_sdk >= Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * Region "CN" excludes the device outright. Otherwise only devices whose initial SDK is 33 and
     * whose family contains a listed platform qualify. The second region property is consulted
     * only when the first lookup returns null.
     */
    public static boolean isSupportRkp() {
        int deviceInitialApi = Build.VERSION.DEVICE_INITIAL_SDK_INT;
        String deviceFamily = SystemProperties.get("ro.build.device_family", "").toUpperCase(Locale.ROOT);
        String devicePlatform = SystemProperties.get("persist.sys.oplus.region");
        if (devicePlatform == null) {
            devicePlatform = SystemProperties.get("persist.sys.oppo.region");
        }
        if ("CN".equals(devicePlatform)) {
            return false;
        }
        // 33 is the same level as Build.VERSION_CODES.TIRAMISU, which genRkpInfo(String) compares
        // against.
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

    public static String genRkpInfo() {
        // 61 is CE_CMS_RKP_GEN_KEY (0x3D), sent here with no format string. The status must be 0,
        // and the bytes after it are always passed through parseRkpInfo.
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
     * Request layout: the four-byte header, then the UTF-8 format string, then one trailing byte
     * left at zero. Example: "widevine" is 8 bytes, giving a 13-byte request. The reply payload is
     * reduced by parseRkpInfo only on devices whose initial SDK is TIRAMISU; elsewhere it is
     * returned as converted.
     */
    public static String genRkpInfo(String formatType) {
        String result;
        byte[] inByte = formatType.getBytes(StandardCharsets.UTF_8);
        // The +1 adds a byte past the copied string; arraycopy never writes it, so it stays zero.
        byte[] cmd = new byte[inByte.length + 1 + 4];
        cmd[0] = CE_CMS_RKP_GEN_KEY;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        System.arraycopy(inByte, 0, cmd, 4, inByte.length);
        byte[] backInfoByte = cryptoengInvokeCommand(cmd);
        if (backInfoByte == null || backInfoByte.length < 4) {
            Log.e(TAG, "genRkpInfo: cryptoeng return fail");
            return null;
        }
        int retVal = transferByteArrayToInt(backInfoByte, 4);
        if (retVal != 0) {
            Log.e(TAG, "genRkpInfo: cryptoeng return fail, code = " + retVal);
            return null;
        }
        result = OplusEngineerManager.transferByteArrayToString(backInfoByte, 4);
        if (Build.VERSION.DEVICE_INITIAL_SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            result = parseRkpInfo(result);
        }
        return result;
    }

    /**
     * Keeps only build_fingerprint and csr in a new object. Invalid JSON or a missing field throws
     * JSONException, and the method returns null. The replace undoes the escaping of '/' as "\/"
     * that JSONObject.toString applies.
     */
    private static String parseRkpInfo(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject newJsonObject = new JSONObject();

            String fingerprintValue = jsonObject.getString("build_fingerprint");
            String csrValue = jsonObject.getString("csr");

            newJsonObject.put("build_fingerprint", fingerprintValue);
            newJsonObject.put("csr", csrValue);
            return newJsonObject.toString().replace("\\/", "/");
        } catch (JSONException e) {
            Log.e(TAG, "parseRkpInfo: parse rkp info fail: " + e.getMessage());
            return null;
        }
    }

    /*****************************************   ESE-2 SPI Test  *********************************/

    public static boolean eSE2Support() {
        // Support only means the eSE2 HIDL service could be obtained; no channel is opened.
        Object secureElement = getSecureElement();
        return secureElement != null;
    }

    /**
     * Opens a basic channel with an empty request list and p2 of 0. The handler sets the result to
     * true only when the callback status is 0. The result is read after openBasicChannel returns,
     * which depends on the callback having already run by then. Any throwable is logged and leaves
     * the result false. Channel 0 is closed whenever a service was found.
     */
    public static boolean testESE2Spi() {
        AtomicBoolean result = new AtomicBoolean(false);
        Object secureElement = getSecureElement();

        try {
            if (secureElement == null) {
                Log.e(TAG, "testESE2Spi: secureElement is null");
                return false;
            }
            openBasicChannel(
                    secureElement,
                    new ArrayList<>(),
                    (byte) 0x00,
                    (proxy, method, args) -> {
                        // The handler receives every call made on the callback proxy. args[0] and
                        // args[1] are the callback's response list and status byte. Because the
                        // callback method returns void, the void.class returned below is ignored.
                        ArrayList<Byte> /* resp */ respBuffer = (ArrayList<Byte>) args[0];
                        Byte status = (Byte) args[1];
                        String logBuffer = "返回的status为 = " + status;
                        Log.d(TAG, "testIoctl() returned: " + logBuffer);
                        result.set(status == 0); // 0的时候返回的是success
                        return void.class;
                    }
            );
        } catch (Throwable t) {
            Log.e(TAG, "testESE2Spi: ", t);
        } finally {
            if (secureElement != null) {
                closeChannel(secureElement, (byte) 0x00);
            }
        }
        return result.get();
    }

    /*****************************************   PUT ESE ROOTKEY  *********************************/
    public static int checkEseHardware() {
        byte[] cmd = new byte[4];
        cmd[0] = CE_CMD_CHECK_ESE_HARDWARE;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        byte[] backInfoByte = cryptoengInvokeCommand(cmd);
        if (backInfoByte == null || backInfoByte.length < 4) {
            Log.e(TAG, "checkEseHardware: cryptoeng return fail");
            return -1;
        }
        return transferByteArrayToInt(backInfoByte, 4);
    }

    public static byte[] putEseRootKey(byte[] inByte) {
        byte[] cmd = new byte[inByte.length + 4];
        cmd[0] = CE_CMD_PUT_ESE_ROOT_KEY;
        cmd[1] = (byte) 0x00;
        cmd[2] = (byte) 0x00;
        cmd[3] = (byte) 0x00;
        System.arraycopy(inByte, 0, cmd, 4, inByte.length);
        return cryptoengInvokeCommand(cmd);
    }


    /*****************************************  ESE2 Information *********************************/

    public static byte[] getESE2Version() {
        Log.d(TAG, "getESE2Version: enter");
        Object secureElement = getSecureElement();
        if (secureElement == null) {
            Log.e(TAG, "testGetESE2Version: secureElement is null");
            return null;
        }

        try {
            // Command to get version

            ArrayList<Byte> getVersionCmd = new ArrayList<>();
            // These bytes are passed unchanged as the list argument of openBasicChannel.
            getVersionCmd.add((byte) 0xA0);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x86);
            getVersionCmd.add((byte) 0x8F);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x00);
            getVersionCmd.add((byte) 0x02);


            // version返回的boolean
            AtomicBoolean result = new AtomicBoolean(false);
            // Atomic holders give the lambda a mutable place to write, since captured locals must
            // be effectively final. The version starts empty, so if the callback never runs, the
            // length check below returns null.
            AtomicReference<byte[]> version = new AtomicReference<>(new byte[0]);
            openBasicChannel(
                    secureElement,
                    getVersionCmd,
                    (byte) 0x00,
                    (proxy, method, args) -> {
                        ArrayList<Byte> /* resp */ respBuffer = (ArrayList<Byte>) args[0];
                        Byte status = (Byte) args[1];
                        // 判断 status是不是0
                        result.set(status == 0); // 0的时候返回的是success

                        // Unboxes the response so the last two bytes can be checked by index; on
                        // the success branch, the first eight bytes become the version.
                        byte[] bytes = new byte[respBuffer.size()];
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] = respBuffer.get(i);
                        }
                        int lenBuffer = bytes.length;
                        // 最后两字节应该为 9000，否则认为返回结果异常
                        if (!(bytes[lenBuffer - 1] == 0x00 && bytes[lenBuffer - 2] == (byte) 0x90)) {
                            Log.d(TAG, "getESE2Version: 返回的最后两字节不为0x9000");
                            result.set(false);

                        } else {
                            byte[] effectVersion = new byte[8];
                            System.arraycopy(bytes, 0, effectVersion, 0, 8);
                            version.set(effectVersion);
                        }
                        return void.class;
                    }

            );
            // A version is returned only when the status was 0 and the trailing bytes matched,
            // because the mismatch branch resets result to false.
            if (result.get() && version.get().length != 0) {
                return version.get();
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getESE2Version: ", e);
            return null;
        } finally {
            // Channel 0 is closed whether the exchange succeeded, failed or threw.
            closeChannel(secureElement, (byte) 0x00);
        }
    }

    /**
     * Calls the static HIDL getService with the name "eSE2" and false as the second argument.
     * Returns null if the class is absent or the call throws.
     */
    private static Object getSecureElement() {
        Object secureElement = null;
        try {
            Class clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Method method = clazz.getMethod("getService", String.class, boolean.class);
            secureElement = method.invoke(clazz, "eSE2", false);
        } catch (Exception e) {
            Log.e(TAG, "getSecureElement: ", e);
        }
        return secureElement;
    }

    /**
     * Resolves openBasicChannel(ArrayList, byte, callback) on ISecureElement, wraps the handler in
     * a Proxy implementing the callback interface, and invokes it. Exceptions are only logged, so
     * callers learn the outcome solely from what the handler recorded.
     */
    private static void openBasicChannel(
            Object secureElement,
            ArrayList<Byte> getVersionCmd,
            byte p2,
            InvocationHandler invocationHandler
    ) {
        try {
            Class clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Class callback = Class.forName("android.hardware.secure_element.V1_0.ISecureElement$openBasicChannelCallback");
            Method method = clazz.getMethod("openBasicChannel", ArrayList.class, byte.class, callback);
            Object callbackInstance = Proxy.newProxyInstance(
                    callback.getClassLoader(),
                    new Class<?>[]{callback},
                    invocationHandler
            );
            method.invoke(secureElement, getVersionCmd, p2, callbackInstance);
        } catch (Exception e) {
            Log.e(TAG, "openBasicChannel: ", e);
        }
    }

    /**
     * Closes the given channel id; both callers in this class pass 0, matching the channel they
     * opened. Exceptions are logged and not rethrown.
     */
    private static void closeChannel(Object secureElement, byte channelId) {
        try {
            Class clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Method method = clazz.getMethod("closeChannel", byte.class);
            method.invoke(secureElement, channelId);
        } catch (Exception e) {
            Log.e(TAG, "closeChannel: ", e);
        }
    }

    /*****************************************   Root Of Trust  *********************************/

    public static boolean isGoogleKeyImport() {
        // True only when both the RSA and the EC attestation tests finish without throwing. If the
        // RSA test throws, the EC test is not run.
        try {
            new KeyAttestationTest().testRsaAttestation();
            new KeyAttestationTest().testEcAttestation();
        } catch (Exception e) {
            Log.e(TAG, "KeyAttestationTest", e);
            return false;
        }
        return true;
    }

    public static boolean isStrongBoxSupport(Context context) {
        // A new StrongBoxManager is built on every call, so nothing is cached between checks.
        StrongBoxManager sbManager = new StrongBoxManager(context);
        return sbManager.isSupport();
    }

    public static boolean isStrongBoxProvisioned(Context context) {
        StrongBoxManager sbManager = new StrongBoxManager(context);
        return sbManager.isProvisioned();
    }


    /*****************************************  AES KeyFile *********************************/

    public static int GenerateKeyFile() {
        // 9019
        byte[] commandArray = transferIntToByteArray(9019, 4);

        // The request built below is: 9019 as four little-endian bytes, the four-byte length of
        // the product-id bytes, those bytes, the four-byte length of the hex-derived bytes, and
        // then those bytes. Returns 1 when the property is null or there is no reply; otherwise it
        // returns the decoded status, which is -1 for a reply shorter than four bytes.
        String productIdString = SystemProperties.get("ro.product.device");
        Log.d(TAG, "GenerateKeyFile productId == " + productIdString);
        if (productIdString == null) {
            return 1;
        }
        // productId 长度先转为4字节
        byte[] productIdByteArray = productIdString.getBytes();
        // getBytes() without a charset uses the platform default, so this length and the copied
        // bytes both follow that encoding.
        byte[] productIdLengthArray = transferIntToByteArray(productIdByteArray.length, 4);

        // 将productId转为16进制的16进制String
        String hexProductIdString = HexStringUtils.StringToHex(productIdString);
        Log.d(TAG, "GenerateKeyFile hexProductIdString == " + hexProductIdString);
        byte[] hexProductByteArray = HexStringUtils.hexStringToByteArray(hexProductIdString);
        byte[] hexProductLengthArray = transferIntToByteArray(hexProductByteArray.length, 4);

        // The 4 * 3 covers the command field and the two length fields. Example: with 5 product-id
        // bytes and 5 hex-derived bytes, length is 5 + 5 + 12 = 22.
        int length =  productIdByteArray.length + hexProductByteArray.length + 4 * 3;
        byte[] newCmdArray = new byte[length];

        int startPosition = 0;
        System.arraycopy(commandArray, 0, newCmdArray, startPosition, commandArray.length);
        startPosition += commandArray.length;
        System.arraycopy(productIdLengthArray, 0, newCmdArray, startPosition, productIdLengthArray.length);
        startPosition += productIdLengthArray.length;
        System.arraycopy(productIdByteArray, 0, newCmdArray, startPosition, productIdByteArray.length);
        startPosition += productIdByteArray.length;
        System.arraycopy(hexProductLengthArray, 0, newCmdArray, startPosition, hexProductLengthArray.length);
        startPosition += hexProductLengthArray.length;
        System.arraycopy(hexProductByteArray, 0, newCmdArray, startPosition, hexProductByteArray.length);

        byte[] backInfoByte = cryptoengInvokeCommand(newCmdArray);
        if (backInfoByte == null) {
            return 1;
        } else {
            ArrayList<Byte> backInfoArray = new ArrayList<>();
            for (byte b : backInfoByte) {
                backInfoArray.add(b);
            }
            return transferByteListToInt(backInfoArray, 4);
        }
    }

    /**
     * The request is only 9018 as four little-endian bytes, [0x3A, 0x23, 0x00, 0x00]. Returns 1 on
     * a null reply and otherwise the decoded status, which is -1 for a reply shorter than four
     * bytes.
     */
    public static int deleteAesKeyFile() {
        // 9018
        byte[] cmd = transferIntToByteArray(9018, 4);
        byte[] backInfoByte = cryptoengInvokeCommand(cmd);
        if (backInfoByte == null) {
            return 1;
        } else {
            ArrayList<Byte> backInfoArray = new ArrayList<>();
            for (byte b : backInfoByte) {
                backInfoArray.add(b);
            }
            return transferByteListToInt(backInfoArray, 4);
        }
    }

    /*****************************************  Oversea OEM *********************************/
    public static boolean isOverseaOem() {
        // Only a property value of exactly 1 counts; unset defaults to 0 and returns false.
        int unit = SystemProperties.getInt("ro.vendor.oplus.oversea_oem", 0);
        Log.i(TAG, "oplus.oversea_oem = " + unit);
        if (1 == unit) {
            return true;
        } else {
            return false;
        }
    }

    /*****************************************   RKP  *********************************/

    /* Widevine
     *       use prop vendor.wv.oemcrypto.debug.enable_prov40 param to judge whether support RKP, default is false;
     * Keybox mode:
     *       use prop persist.vendor.mtk_keybox_enable param, default is 1; 0 also means support RKP.
     * One of the two features support, means support RKP.
    */
    public static boolean isSupportRkpWidevine() {
        return SystemProperties.getBoolean("vendor.wv.oemcrypto.debug.enable_prov40", false)
                || 0 == SystemProperties.getInt("persist.vendor.mtk_keybox_enable", 1);
    }
}
