/*
 * Drives provisioning of a device key from a remote key service into a secure-environment service
 * reached through CryptoengManager, reporting one outcome code per attempt through a callback.
 * startWriteKey queues one attempt on a single background thread, which checks device support,
 * checks whether a key is still needed, refreshes a signing certificate through RefreshCertTask,
 * and then runs the subclass Task that requests and installs the key. Static devId and
 * storeCertPref are shared by every instance and must be filled by init before an attempt.
 * Instance fields certVersion and taSupport are written by earlier steps and read by later ones.
 * That makes the order of steps matter: support check, need check, certificate refresh, then key
 * request.
 */
package com.oplus.engineermode.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.oplus.engineermode.security.http.WriteKeyOnlineCrypto;
import com.oplus.engineermode.security.http.WriteKeyOnlineHttpUtil;
import com.oplus.engineermode.security.teeutil.HexStringUtils;
import com.oplus.engineermode.security.teeutil.cryptoeng.CryptoengManager;
import com.oplus.engineermode.security.teeutil.type.keyTpye;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the support rule, the need rule and the Task that performs the write. This
 * base class owns the sequencing, the TEE calls, the byte layouts and the mapping from failures to
 * callback codes.
 */
public abstract class WriteKeyOnlineManager {
    protected static final String TAG = "BaseWriteKeyOnlineManager";
    private static final boolean DEBUG = false;
    /**
     * A single thread runs each queued attempt to completion before starting the next, so attempts
     * never overlap. A superseded attempt is only marked inactive and bails out at its next
     * ensureActive check.
     */
    private static final Executor singerThreadExecutor = Executors.newSingleThreadExecutor();

    protected static final String BIZ = "air-provision";

    /**
     * 返回证书内容
     */
    protected static final String GET_CERT_API_ADDRESS = "https://keyservice.example/crypto/cert/upgrade";

    /**
     * 向服务器查询其他密钥
     */
    protected static final String WRITE_OTHER_KEY_API_ADDRESS = "https://keyservice.example/queryKey";

    /**
     * 0x41 is 65 bytes: one leading byte plus two 32-byte coordinates, as split apart in
     * encodePubKey.
     */
    protected static final int PUB_KEY_LEN = 0x41;
    protected static final int IV_LEN = 16;
    protected static final int TAG_LEN = 16;

    /**
     * Holds the hex SHA-256 of the IMEI, not the raw IMEI. It is null until init runs, or when the
     * IMEI cannot be read, and the callback path then reports noIMEI.
     */
    protected static String devId = null;

    private static final String KEY_STORE_TIME = "STORE_TIME";
    private static final String KEY_STORE_VERSION = "CERT4_VERSION";
    private static final String KEY_STORE_SIGN = "CERT4_SIGN";
    private static final String KEY_STORE_ENCRYPT = "CERT4_ENCRYPT";

    /**
     * The task of the most recent startWriteKey call. It is kept so that a later call or stop()
     * can deactivate it and suppress its callback.
     */
    private Task lastTask = null;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the maximum age of a cached certificate in
     * initWithStoredCert.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Overwritten by every TEE call through checkSupportForTA, so it reflects the return code of
     * the most recent call only.
     */
    protected boolean taSupport = true;

    private static SharedPreferences storeCertPref = null;

    /**
     * Set from the server response or from the cache during certificate refresh, and sent later in
     * encodeCipherInfo. The refresh must therefore run before the key request.
     */
    private long certVersion = 0;

    /**
     * Evaluated once per instance. A missing property falls back to "unknow", which never matches
     * "user", so the result is false.
     */
    protected final boolean IS_USER_BUILD =
            SystemProperties.get("ro.build.type", "unknow").toLowerCase(Locale.US).equals("user");

    protected final boolean IS_LOCKED = SystemProperties.get(
            "ro.boot.vbmeta.device_state", "unknow").toLowerCase(Locale.US).equals("locked");

    protected final int keyType;

    /**
     * Server error codes that completeByErrorType maps to specific callback codes when errorType
     * is 4.
     */
    private static final int SERVER_ERROR_CODE_KEY_NOT_EXIST = 1001;

    private static final int SERVER_ERROR_CODE_DEVICE_FREEZE = 1004;

    private static final int SERVER_ERROR_CODE_AUTH_TIMEOUT = 1005;

    private static final int SERVER_ERROR_CODE_LOGIN_FAILED = 1006;

    private static final int SERVER_ERROR_CODE_INVALID_TOKEN = 1007;

    /**
     * A board platform value starting with "mt" selects the MTK key type and MTK-specific
     * behaviour in WriteWidevineKey; any other value selects the QCOM type.
     */
    public static WriteKeyOnlineManager getWriteWidevineKeyManager() {
        boolean isMTK = SystemProperties.get("ro.board.platform", "unknow")
                .toLowerCase(Locale.US).startsWith("mt");
        return new WriteWidevineKey(isMTK);
    }

    protected WriteKeyOnlineManager(int keyType) {
        this.keyType = keyType;
    }

    /**
     * Result codes passed to onComplete. Zero and positive values mean the attempt ended normally;
     * negative values identify the step that failed.
     */
    public interface Interface {
        int success = 0;
        int noNeedWriteKey = 1;
        int error = -1;
        int notSupport = -2;
        int noIMEI = -3;
        int getCertFail = -4;
        int taNotSupport = -5;
        int serverError = -6;
        int passwordError = -7;
        int dnsConfigError = -8;
        int httpResNull = -9;
        int authTimeout = -10;
        int keyFileNotExist = -11;
        int invalidToken = -12;
        int deviceFreeze = -13;


        /**
         * Codes other than serverError carry no detail, so this form passes 0 as the errorCode.
         */
        default void onComplete(int code) {
            onComplete(code, 0);
        }

        void onComplete(int code, int errorCode);
    }

    /**
     * Any earlier attempt is deactivated before the new one is queued. Because the old task is
     * inactive, its finally block skips the callback, and only the newest attempt reports.
     */
    public void startWriteKey(Interface callback) {
        if (lastTask != null) {
            lastTask.stop();
        }
        Task task = newTask();
        lastTask = task;
        // The flags start at values meaning "not reached", so an early return leaves exactly one
        // flag in a failed state for the finally block to report. keySupport starts false so that
        // an unsupported device reports notSupport.
        singerThreadExecutor.execute(() -> {
            Log.i(TAG, "startWriteKey: keyType = " + keyType);
            boolean keySupport = false;
            boolean needWriteKey = true;
            boolean certFlag = true;
            try {
                keySupport = getSupportForWriteKey();
                if (!keySupport) {
                    Log.w(TAG, "startWriteKey: support check fail");
                    return;
                }

                needWriteKey = getNeedWriteKey();
                if (!needWriteKey) {
                    Log.w(TAG, "startWriteKey: needWriteKey check fail");
                    return;
                }

                // The certificate task runs synchronously on this executor thread and blocks for
                // up to 12 seconds on its latch before the result is read.
                RefreshCertTask refreshCertTask = new RefreshCertTask();
                refreshCertTask.run();
                certFlag = refreshCertTask.getResult();
                if (!certFlag) {
                    Log.e(TAG, "startWriteKey: get cert from server fail");
                    return;
                }

                // Throws CancellationException from ensureActive when stop() or a newer
                // startWriteKey deactivated this task mid-run.
                task.run();

            } catch (CancellationException e) {
                // do nothing
            } finally {
                // The checks are ordered so the earliest failing step wins. A null devId is
                // reported as noIMEI even though it also made the support check fail. taSupport is
                // checked before certFlag because a TEE code of 10045 during any step clears it.
                if (task.active && callback != null) {
                    if (devId == null) {
                        Log.w(TAG, "startWriteKey: no imei");
                        callback.onComplete(Interface.noIMEI);
                    } else if (!keySupport) {
                        callback.onComplete(Interface.notSupport);
                    } else if (!needWriteKey) {
                        callback.onComplete(Interface.noNeedWriteKey);
                    } else if (!taSupport) {
                        Log.w(TAG, "startWriteKey: ta not support");
                        callback.onComplete(Interface.taNotSupport);
                    } else if (!certFlag) {
                        callback.onComplete(Interface.getCertFail);
                    } else if (task.getResult()) {
                        Log.w(TAG, "startWriteKey: write key success");
                        callback.onComplete(Interface.success);
                    } else {
                        Log.w(TAG, "startWriteKey: other error");
                        // Reached when every step passed but the task result was false. Here the
                        // HTTP error detail decides the code; it is null when the task returned
                        // before any server call, which yields Interface.error.
                        completeByErrorType(callback, task.errorDetail);
                    }
                }
            }
        });
    }

    /**
     * errorType values 2 and 3 map to fixed codes. Type 4 is a server-side error whose numeric
     * errorCode is mapped further. Any other type, including a successful response that failed
     * later, gives Interface.error.
     */
    private void completeByErrorType(Interface callback, WriteKeyOnlineHttpUtil.ErrorDetail errorDetail) {
        if (errorDetail == null) {
            Log.w(TAG, "completeByErrorType: errorDetail is null");
            callback.onComplete(Interface.error);
            return;
        }
        switch (errorDetail.errorType) {
            case 2:
                callback.onComplete(Interface.dnsConfigError);
                break;
            case 3:
                callback.onComplete(Interface.httpResNull);
                break;
            case 4:
                switch (errorDetail.errorCode) {
                    case SERVER_ERROR_CODE_KEY_NOT_EXIST:
                        callback.onComplete(Interface.keyFileNotExist);
                        break;
                    case SERVER_ERROR_CODE_DEVICE_FREEZE:
                        callback.onComplete(Interface.deviceFreeze);
                        break;
                    case SERVER_ERROR_CODE_AUTH_TIMEOUT:
                        callback.onComplete(Interface.authTimeout);
                        break;
                    case SERVER_ERROR_CODE_LOGIN_FAILED:
                        callback.onComplete(Interface.passwordError);
                        break;
                    case SERVER_ERROR_CODE_INVALID_TOKEN:
                        callback.onComplete(Interface.invalidToken);
                        break;
                    default:
                        // An unrecognised server code is passed through as the second argument so
                        // the caller can show it; for example a code of 1002 gives
                        // onComplete(serverError, 1002).
                        callback.onComplete(Interface.serverError, errorDetail.errorCode);
                        break;
                }
                break;
            default:
                callback.onComplete(Interface.error);
                break;
        }
    }

    protected abstract Task newTask();

    /**
     * Deactivating the task suppresses its callback; clearing lastTask keeps a later startWriteKey
     * from stopping it a second time.
     */
    public void stop() {
        if (lastTask != null) {
            lastTask.stop();
            lastTask = null;
        }
    }

    /**
     * Must run before startWriteKey. Without it, devId stays null and every attempt reports
     * noIMEI, and certificates are neither cached nor reused.
     */
    public static void init(Context context) {
        devId = getImei(context);
        storeCertPref = context.getSharedPreferences("write_key_online2_cert_pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns the extra byte buffers only on return code 0. A null result, a non-zero code or any
     * exception gives an empty map, so callers see a missing entry rather than an exception.
     */
    protected Map<Integer, byte[]> sendToCryptoeng(int sendId, Map<Integer, Object> params) {
        try {
            CryptoengManager.Result hybridCryptoengResult = CryptoengManager.cryptoengInvokeMethod(sendId, params, null, false);
            if (hybridCryptoengResult != null) {
                int ret = hybridCryptoengResult.getCode();
                // Runs before the code check, so even a failing call updates taSupport.
                checkSupportForTA(ret);
                if (ret == 0) {
                    return hybridCryptoengResult.getMultiExtraBytes();
                } else {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + ret);
                }
            } else {
                Log.w(TAG, "sendToCryptoeng: cryptoengInvokeMethod return null");
            }
        } catch (Exception e) {
            Log.e(TAG, "sendToCryptoeng error : ", e);
        }
        return Collections.emptyMap();
    }

    /**
     * Command 1 without parameters. Only success or failure is used, as a precondition for both
     * support rules.
     */
    protected boolean verifyRootKey() {
        return sendToCryptoengWithoutReturn(1, null);
    }

    /**
     * Same handling as sendToCryptoeng, but only reports whether the return code was 0.
     */
    protected boolean sendToCryptoengWithoutReturn(int sendId, Map<Integer, Object> params) {
        try {
            CryptoengManager.Result hybridCryptoengResult = CryptoengManager.cryptoengInvokeMethod(sendId, params, null, false);
            if (hybridCryptoengResult != null) {
                int ret = hybridCryptoengResult.getCode();
                checkSupportForTA(ret);
                if (ret == 0) {
                    return true;
                } else {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + ret);
                }
            } else {
                Log.w(TAG, "sendToCryptoengWithoutReturn: cryptoengInvokeMethod return null");
            }
        } catch (Exception e) {
            Log.e(TAG, "sendToCryptoeng error : ", e);
        }
        return false;
    }

    /**
     * Sends devId under parameter 700 with command 9011 and reads the output from entry 701.
     */
    protected byte[] encryptWithCryptoeng(String devId) {
        Map<Integer, Object> parmas = new LinkedHashMap<>();
        parmas.put(700, devId);
        Map<Integer, byte[]> result = sendToCryptoeng(9011, parmas);
        byte[] encodeByteArray = null;
        if (result != null) {
            encodeByteArray = result.get(701);
            // Anything of 97 bytes (65 + 16 + 16) or fewer is rejected, so a non-null result
            // always holds at least one ciphertext byte. The encode* methods below therefore never
            // throw on it.
            if (encodeByteArray != null && encodeByteArray.length <= PUB_KEY_LEN + IV_LEN + TAG_LEN) {
                Log.e(TAG, "encryptWithCryptoeng: return bytes is too short");
                encodeByteArray = null;
            }
        }
        if (encodeByteArray == null) {
            Log.e(TAG, "encryptWithCryptoeng: return null");
        }
        return encodeByteArray;
    }

    // 布局: 密文 | 公钥(65) | IV(16) | TAG(16)
    protected String encodeCipherText(byte[] encodeByteArray) {
        // Worked layout for a 145-byte array: 145 - 97 = 48 ciphertext bytes at 0..47, public key
        // at 48..112, IV at 113..128 and tag at 129..144.
        int retLength = encodeByteArray.length - PUB_KEY_LEN - IV_LEN - TAG_LEN;
        if (retLength <= 0)
            throw new IllegalStateException();
        byte[] byteCipherText = new byte[retLength];
        System.arraycopy(encodeByteArray, 0, byteCipherText, 0, byteCipherText.length);
        return bytesToBase64String(byteCipherText);
    }

    protected String encodePubKey(byte[] encodeByteArray) {
        // The public key starts right after the ciphertext; in the 145-byte example pubKeyPos is
        // 48.
        int pubKeyPos = encodeByteArray.length - PUB_KEY_LEN - IV_LEN - TAG_LEN;
        if (pubKeyPos <= 0)
            throw new IllegalStateException();
        byte[] pubKey = new byte[PUB_KEY_LEN];
        System.arraycopy(encodeByteArray, pubKeyPos, pubKey, 0, pubKey.length);
        // The leading byte of the 65 is skipped; bytes 1..32 become X and bytes 33..64 become Y
        // for transferPublicKey.
        byte[] pubKeyX = new byte[0x20];
        byte[] pubKeyY = new byte[0x20];
        System.arraycopy(pubKey, 1, pubKeyX, 0, pubKeyX.length);
        System.arraycopy(pubKey, 1 + pubKeyX.length, pubKeyY, 0, pubKeyY.length);
        return WriteKeyOnlineCrypto.transferPublicKey(pubKeyX, pubKeyY);
    }

    protected String encodeIV(byte[] encodeByteArray) {
        // The IV sits just before the trailing tag; in the 145-byte example it starts at 145 - 32
        // = 113.
        int ivPos = encodeByteArray.length - IV_LEN - TAG_LEN;
        if (ivPos <= 0)
            throw new IllegalStateException();
        byte[] iv = new byte[IV_LEN];
        System.arraycopy(encodeByteArray, ivPos, iv, 0, iv.length);
        return bytesToBase64String(iv);
    }

    protected String encodeTAG(byte[] encodeByteArray) {
        // The last 16 bytes; in the 145-byte example tagPos is 129.
        int tagPos = encodeByteArray.length - TAG_LEN;
        if (tagPos <= 0)
            throw new IllegalStateException();
        byte[] tag = new byte[TAG_LEN];
        System.arraycopy(encodeByteArray, tagPos, tag, 0, tag.length);
        return bytesToBase64String(tag);
    }

    /**
     * Builds the cipherInfo header as an object nested under the BIZ key, carrying the temporary
     * public key, the current time as version, and the certificate version from the refresh step.
     */
    protected String encodeCipherInfo(String pubKey) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("tmpPublicKey", pubKey);
            String randomSting = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
            jsonParams.put("version", System.currentTimeMillis());
            jsonParams.put("certVersion", certVersion);
            jsonParams.put("salt", randomSting);
            jsonParams.put("info", "");
            JSONObject ret = new JSONObject();
            ret.put(BIZ, jsonParams);
            return ret.toString();
        } catch (JSONException e) {
            throw new RuntimeException("WriteKeyOnline: generate json string failed");
        }
    }

    /**
     * Produces the request params JSON: the ciphertext and tag rejoined into one Base64 string
     * under "cipher", plus the IV.
     */
    protected String encodeParams(String cipherText, String iv, String tag) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("cipher", encodeCipher(cipherText, tag));
            jsonParams.put("iv", iv);
            return jsonParams.toString();
        } catch (JSONException e) {
            throw new RuntimeException("WriteKeyOnline: generate json string failed");
        }
    }

    protected String encodeCipher(String cipherText, String tag) {
        // Both inputs came from bytesToBase64String, so decoding with the same flag restores the
        // original bytes. For example, 48 ciphertext bytes and a 16-byte tag become a 64-byte
        // buffer.
        byte[] byteCipherText = Base64.decode(cipherText, Base64.NO_PADDING);
        byte[] byteTAG = Base64.decode(tag, Base64.NO_PADDING);
        byte[] ciphertextANDtag = new byte[byteCipherText.length + byteTAG.length];
        System.arraycopy(byteCipherText, 0, ciphertextANDtag, 0, byteCipherText.length);
        System.arraycopy(byteTAG, 0, ciphertextANDtag, byteCipherText.length, byteTAG.length);
        return bytesToBase64String(ciphertextANDtag);
    }

    protected String bytesToBase64String(byte[] bytes) {
        // Android Base64 inserts line breaks unless NO_WRAP is given, so the breaks are stripped
        // here to keep the value on one line inside JSON and headers.
        return Base64.encodeToString(bytes, Base64.NO_PADDING).replace("\n", "");
    }

    /**
     * Returns null, not an empty string, when there is no telephony service or no IMEI. Callers
     * treat null as "no device id".
     */
    protected static String getImei(Context context) {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceId = telephonyManager.getImei();
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = null;
                Log.e(TAG, "get Device Id:  device id is null or empty");
            } else {
                // Only the SHA-256 hex digest of the IMEI is kept and sent.
                deviceId = getSHA256(deviceId);
            }
        } else {
            // 处理 telephonyManager 为 null 的情况
            deviceId = null;
            Log.e(TAG, "TelephonyManager is null");
        }
        return deviceId;
    }

    /**
     * Returns the 32-byte digest as a hex string, or null if SHA-256 is unavailable.
     */
    private static String getSHA256(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] shaArr = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
            return HexStringUtils.bytesToHexString(shaArr);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getSHA256: ", e);
        }
        return null;
    }

    /**
     * Converts a key response into the byte struct for the TEE. It returns null when the response,
     * key or timestamp is missing, when JSON parsing fails, or when the cipher holds no bytes
     * beyond the 16-byte tag.
     */
    protected byte[] getDecryptStruct(Map<String, Object> resultResponse) {
        if (resultResponse == null)
            return null;

        String key = (String) resultResponse.get("key");
        Object extKey = resultResponse.get("extKey");
        Object timeObject = resultResponse.get("timestamp");
        // A missing timestamp becomes 0, which the next check treats the same as a missing key.
        long timestamp = timeObject == null ? 0 : (long) timeObject;
        String keyHash = (String) resultResponse.get("keyHash");

        if (key == null || timestamp == 0) {
            Log.e(TAG, "getDecryptStruct: the content from server is null or empty");
            return null;
        }

        try {
            // org.json's NULL equals both a JSON null and a Java null, so an absent extKey also
            // falls back to parsing key.
            JSONObject values = JSONObject.NULL.equals(extKey)
                    ? new JSONObject(key) : new JSONObject(extKey.toString());

            String cipher = values.getString("cipher");
            String iv = values.getString("iv");
            if (cipher != null && iv != null) {
                byte[] cipherANDtag = Base64.decode(cipher, Base64.NO_PADDING);
                // The server sends ciphertext and tag joined. With 48 decoded bytes, cipherLength
                // is 32 and the last 16 bytes are the tag.
                int cipherLength = cipherANDtag.length - TAG_LEN;
                if (cipherLength <= 0) {
                    Log.e(TAG, "getDecryptStruct: cipher is too short");
                    return null;
                }

                byte[] c = new byte[cipherLength];
                byte[] tag = new byte[TAG_LEN];
                System.arraycopy(cipherANDtag, 0, c, 0, c.length);
                System.arraycopy(cipherANDtag, c.length, tag, 0, tag.length);

                byte[] byteIV = Base64.decode(iv, Base64.NO_PADDING);
                byte[] byteKeyHash = Base64.decode(keyHash, Base64.NO_PADDING);

                // 布局: IV | TAG | keyHash | 密文
                byte[] result = new byte[byteIV.length + tag.length + byteKeyHash.length + c.length];
                // Layout IV | tag | keyHash | ciphertext. A 16-byte IV, a 16-byte tag, a 32-byte
                // keyHash and 32 ciphertext bytes give a 96-byte struct, with the ciphertext
                // starting at offset 64.
                System.arraycopy(byteIV, 0, result, 0, byteIV.length);
                System.arraycopy(tag, 0, result, byteIV.length, tag.length);
                System.arraycopy(byteKeyHash, 0, result, byteIV.length + tag.length, byteKeyHash.length);
                System.arraycopy(c, 0, result, byteIV.length + tag.length + byteKeyHash.length, c.length);

                return result;
            } else {
                Log.e(TAG, "getDecryptStruct: cipher or iv is null");
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getDecryptStruct: ", e);
            return null;
        }
    }

    /**
     * Drops the shared device id and preferences; init must be called again before the next
     * attempt.
     */
    public static void clear() {
        storeCertPref = null;
        devId = null;
    }

    public static String getDevId() {
        return devId;
    }

    /**
     * Base class for the cancellable steps. active starts true and only goes false through stop(),
     * after which ensureActive throws and the caller's finally block skips the callback.
     */
    protected abstract static class Task implements Runnable {
        protected WriteKeyOnlineHttpUtil.ErrorDetail errorDetail = null;
        /**
         * Volatile because stop() may run on the caller's thread while run() assigns this on the
         * executor thread.
         */
        protected volatile WriteKeyOnlineHttpUtil.HttpTask httpTask = null;
        private volatile boolean active = true;

        protected void ensureActive() {
            if (!active) {
                throw new CancellationException();
            }
        }

        /**
         * Subclasses combine this with their own success flag, so a stopped task never reports
         * success.
         */
        protected boolean getResult() {
            return active;
        }

        public void stop() {
            active = false;
        }
    }

    /**
     * Loads a signing certificate into the TEE, reusing a cached one younger than a day, otherwise
     * fetching it from the server. It also sets certVersion for the later key request.
     */
    protected class RefreshCertTask extends Task {
        private boolean isSuccess = false;

        @Override
        public void stop() {
            super.stop();
            if (httpTask != null) {
                httpTask.cancel();
            }
        }

        @Override
        public void run() {
            // Cleared so a previous run's detail cannot leak into this result.
            errorDetail = null;
            CountDownLatch latch = new CountDownLatch(1);

            try {
                ensureActive();
                // On a cache hit the method returns before the latch is ever waited on, so no
                // server call happens.
                isSuccess = initWithStoredCert();
                if (isSuccess)
                    return;

                Map<String, Object> httpTask1 = new LinkedHashMap<String, Object>();
                httpTask1.put("biz", BIZ);
                httpTask1.put("version", "-1");
                // The HTTP callback may run on another thread. The latch makes run() wait for it,
                // and counting down in finally guarantees release even if parsing throws.
                httpTask = WriteKeyOnlineHttpUtil.getInstance().postToServer(GET_CERT_API_ADDRESS, Collections.emptyMap(), httpTask1, (resultResponse, errorDetail) -> {
                    this.errorDetail = errorDetail;
                    try {
                        if (!errorDetail.success) {
                            return;
                        }
                        String cert4_sign = (String) resultResponse.get("cert4Sign");
                        String cert4_encrypt = (String) resultResponse.get("cert4Encrypt");
                        // Also updates the shared certVersion read by encodeCipherInfo.
                        certVersion = (long) resultResponse.get("version");
                        // Cached before the TEE call, so a fresh certificate is kept even if
                        // loading it into the TEE fails.
                        storeCert(cert4_sign, cert4_encrypt, certVersion);

                        Map<Integer, Object> parmas = new LinkedHashMap<>();
                        parmas.put(710, cert4_sign);
                        isSuccess = sendToCryptoengWithoutReturn(9014, parmas);
                    } finally {
                        latch.countDown();
                    }
                });
            } catch (IOException e) {
                // A failed post never gets a callback, so the latch is released here to avoid
                // waiting the full timeout.
                Log.e(TAG, "run: ", e);
                isSuccess = false;
                latch.countDown();
            }

            try {
                // After 12 seconds without a response, run() returns with isSuccess still false.
                if (!latch.await(12L, TimeUnit.SECONDS)) {
                    Log.e(TAG, "post to server not response");
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        /**
         * True only if the task was not stopped and the certificate reached the TEE.
         */
        protected boolean getResult() {
            return super.getResult() && isSuccess;
        }

        /**
         * Records the store time so initWithStoredCert can judge the cache's age. apply() sits in
         * finally so the edits are committed even if a put throws.
         */
        private void storeCert(String sign, String encrypt, long version) {
            if (storeCertPref == null) {
                Log.w(TAG, "storeCert: Preferences is null");
                return;
            }
            SharedPreferences.Editor editor = storeCertPref.edit();
            try {
                editor.putLong(KEY_STORE_TIME, System.currentTimeMillis());
                editor.putLong(KEY_STORE_VERSION, version);
                editor.putString(KEY_STORE_SIGN, sign);
                editor.putString(KEY_STORE_ENCRYPT, encrypt);
            } finally {
                editor.apply();
            }
        }

        /**
         * Returns false when there are no preferences, the cache is stale, or the TEE rejects the
         * cached certificate; any of these makes run() fetch a fresh copy.
         */
        private boolean initWithStoredCert() {
            if (storeCertPref == null) {
                return false;
            }
            long storeTime = storeCertPref.getLong(KEY_STORE_TIME, 0);
            // A missing timestamp defaults to 0, which is always at least a day old. A certificate
            // stored 23 hours ago is reused; one stored 25 hours ago is fetched again.
            if (System.currentTimeMillis() - storeTime >= ONE_DAY) {
                Log.w(TAG, "initWithStoredCert: timeout");
                return false;
            }

            String cert4_sign = storeCertPref.getString(KEY_STORE_SIGN, "");
            String cert4_encrypt = storeCertPref.getString(KEY_STORE_ENCRYPT, "");
            // Restored so the key request sends the cached certificate's version, as it would
            // after a fresh fetch.
            certVersion = storeCertPref.getLong(KEY_STORE_VERSION, 0);

            Map<Integer, Object> parmas = new LinkedHashMap<>();
            parmas.put(710, cert4_sign);
            return sendToCryptoengWithoutReturn(9014, parmas);
        }

    }

    /**
     * The first gate in startWriteKey; false ends the attempt with notSupport.
     */
    protected abstract boolean getSupportForWriteKey();

    /**
     * By default a key is always needed; subclasses override this to skip devices that already
     * hold a key.
     */
    protected boolean getNeedWriteKey() {
        return true;
    }

    /**
     * Return code 10045 is the only value that marks the TA as unsupported; any other code,
     * including failures, sets taSupport back to true.
     */
    protected void checkSupportForTA(int ret) {
        taSupport = (ret != 10045);
    }

    /**
     * Selects between two key type codes at construction and varies the support check, the need
     * check and the TEE parameters by platform.
     */
    private static class WriteWidevineKey extends WriteOtherKey {
        private final boolean isMTK;

        private WriteWidevineKey(boolean isMTK) {
            super((isMTK ? keyTpye.WIDEVINE_KEY_TYPE_MTK.getCode()
                    : keyTpye.WIDEVINE_KEY_TYPE_QCOM.getCode()));
            this.isMTK = isMTK;
        }

        @Override
        protected boolean getSupportForWriteKey() {
            // The MTK branch keeps the stricter inherited rule that also needs a locked device;
            // the other branch only needs a user build, a device id and a valid root key.
            if (isMTK) {
                return super.getSupportForWriteKey();
            } else if (IS_USER_BUILD && devId != null) {
                return verifyRootKey();
            } else {
                return false;
            }
        }

        /**
         * Sends key type, decrypt struct and signature. The separate cipher and IV from the key
         * field are added only for the MTK type.
         */
        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] byteStruct, byte[] byteSign, byte[] byteCipher, byte[] byteIV) {
            Map<Integer, Object> parmas = new LinkedHashMap<>();
            parmas.put(707, keyType);
            parmas.put(708, byteStruct);
            parmas.put(706, byteSign);
            if (keyType == keyTpye.WIDEVINE_KEY_TYPE_MTK.getCode()) {
                parmas.put(709, byteCipher);
                parmas.put(710, byteIV);
            }
            return sendToCryptoengWithoutReturn(9021, parmas);
        }

        /**
         * A device without L1 support never needs the key. On MTK a key is needed when
         * verification fails; otherwise the outcome of TEE command 9022 decides.
         */
        @Override
        protected boolean getNeedWriteKey() {
            boolean isNeedWriteKey;
            if (SecurityInterface.isWideVineL1Support()) {
                if (isMTK) {
                    isNeedWriteKey = !SecurityInterface.verifyWideVineKey();
                } else {
                    isNeedWriteKey = sendToCryptoengWithoutReturn(9022, null);
                }
            } else {
                isNeedWriteKey = false;
            }
            return isNeedWriteKey;
        }
    }

    /**
     * Implements the server request flow shared by key types that use the signed device id and the
     * encrypted request parameters.
     */
    private static abstract class WriteOtherKey extends WriteKeyOnlineManager {
        /**
         * Volatile because the HTTP callback writes it on another thread and getResult reads it on
         * the executor thread.
         */
        private volatile boolean isSuccess = false;

        @Override
        public void stop() {
            super.stop();
        }

        private WriteOtherKey(int keyType) {
            super(keyType);
        }

        /**
         * All four must hold: locked boot state, user build, a device id, and a root key the TEE
         * accepts. The TEE call runs last, so it only happens when the cheap checks pass.
         */
        @Override
        protected boolean getSupportForWriteKey() {
            return IS_LOCKED && IS_USER_BUILD && devId != null && verifyRootKey();
        }

        @Override
        protected Task newTask() {
            return new WriteOtherKeyTask();
        }

        /**
         * The signed text is a plain concatenation; for devId "ab", keyType 5, productId "x" and
         * timestamp 1000 it is "ab5x1000". The same keyType, productId and timestamp are sent with
         * the request.
         */
        private String signWithCryptoeng(String devId, int keyType, String productId, long timestamp) {
            String devInfo = devId + keyType + productId + timestamp;
            Map<Integer, Object> params = new LinkedHashMap<>();
            params.put(702, devInfo);
            Map<Integer, byte[]> result = sendToCryptoeng(9013, params);
            // A failed TEE call yields an empty map, so the lookup gives null and the method
            // returns an empty string, which the caller treats as failure.
            byte[] byteSign = result.get(703);
            if (byteSign != null) {
                return bytesToBase64String(byteSign);
            }
            Log.e(TAG, "signWithCryptoeng: cryptoeng return null");
            return "";
        }

        protected abstract boolean sendKeyInfoToCryptoeng(byte[] byteStruct, byte[] byteSign, byte[] byteCipher, byte[] byteIV);

        /**
         * Signs the device info, encrypts the device id in the TEE, posts both to the key service,
         * and passes the decrypted-key struct to sendKeyInfoToCryptoeng. Each early return leaves
         * isSuccess false and errorDetail null, which surfaces as Interface.error.
         */
        private class WriteOtherKeyTask extends Task {

            /**
             * Cancels any in-flight request before deactivating, so a pending post does not keep
             * running after stop().
             */
            @Override
            public void stop() {
                if (httpTask != null) {
                    httpTask.cancel();
                }
                super.stop();
            }

            @Override
            public void run() {
                // Reset per run so that the result only reflects this run.
                errorDetail = null;
                isSuccess = false;
                // Copied into locals so the signed values and the posted values are identical,
                // even if the shared fields change during the run.
                String devId = WriteKeyOnlineManager.devId;
                int keyType = WriteOtherKey.this.keyType;
                String productId = Build.DEVICE;
                long timestamp = System.currentTimeMillis();
                if (devId == null) {
                    Log.e(TAG, "run: devId is null");
                    return;
                }
                // Checked between each slow TEE or network step so a stopped task stops before
                // doing more work.
                ensureActive();
                String sign = signWithCryptoeng(devId, keyType, productId, timestamp);
                if (sign.isEmpty()) {
                    Log.e(TAG, "run: signWithCryptoeng fail");
                    return;
                }

                ensureActive();
                byte[] encodeByteArray = encryptWithCryptoeng(devId);
                if (encodeByteArray == null)
                    return;

                // Safe to slice because encryptWithCryptoeng only returns arrays longer than 97
                // bytes.
                String cipherText = encodeCipherText(encodeByteArray);
                String pubKey = encodePubKey(encodeByteArray);
                String iv = encodeIV(encodeByteArray);
                String tag = encodeTAG(encodeByteArray);

                // Released either by the HTTP callback or by the IOException path below, so run()
                // waits for at most 12 seconds.
                CountDownLatch latch = new CountDownLatch(1);
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("cipherInfo", encodeCipherInfo(pubKey));
                String params = encodeParams(cipherText, iv, tag);

                try {
                    Map<String, Object> httpTask1 = new LinkedHashMap<String, Object>();
                    httpTask1.put("params", params);
                    httpTask1.put("keyType", keyType);
                    httpTask1.put("productId", productId);
                    httpTask1.put("timestamp", timestamp);
                    httpTask1.put("sign", sign);
                    ensureActive();
                    // The callback builds the struct from whichever of extKey or key is present; a
                    // missing struct or signature leaves isSuccess false.
                    httpTask = WriteKeyOnlineHttpUtil.getInstance().postToServer(WRITE_OTHER_KEY_API_ADDRESS, headers, httpTask1, (resultResponse, errorDetail) -> {
                        this.errorDetail = errorDetail;
                        isSuccess = false;
                        try {
                            byte[] decryptStruct = getDecryptStruct(resultResponse);

                            String resultSign = resultResponse != null ? (String) resultResponse.get("sign") : null;
                            if (decryptStruct != null && resultSign != null) {
                                byte[] byteSign = Base64.decode(resultSign, Base64.NO_PADDING);
                                byte[] byteCipher = null;
                                byte[] byteIV = null;
                                // When extKey carries the struct, the key field's own cipher and
                                // IV are passed separately; otherwise both stay null.
                                Object extKey = resultResponse.get("extKey");
                                if (!JSONObject.NULL.equals(extKey)) {
                                    String key = (String) resultResponse.get("key");
                                    JSONObject values = new JSONObject(key);
                                    String cipher = values.getString("cipher");
                                    String keyIv = values.getString("iv");
                                    byteCipher = Base64.decode(cipher, Base64.NO_PADDING);
                                    byteIV = Base64.decode(keyIv, Base64.NO_PADDING);
                                }

                                // Throws CancellationException inside the callback if the task was
                                // stopped. The finally block still releases the latch, and the
                                // exception stays on the callback's thread.
                                ensureActive();
                                isSuccess = sendKeyInfoToCryptoeng(decryptStruct, byteSign, byteCipher, byteIV);

                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "writeOtherKey, parse json fail", e);
                        } finally {
                            // Runs on every exit path from the callback, so run() is never left
                            // waiting the full timeout after a response arrives.
                            latch.countDown();
                        }
                    });

                } catch (IOException e) {
                    Log.e(TAG, "run: send to server fail ", e);
                    latch.countDown();
                }

                try {
                    // On timeout the pending request is cancelled; isSuccess is still false, so
                    // the attempt fails through completeByErrorType.
                    if (!latch.await(12L, TimeUnit.SECONDS)) {
                        Log.e(TAG, "post to server not response");
                        if (httpTask != null) {
                            httpTask.cancel();
                        }
                    }
                } catch (InterruptedException e) {
                    ;
                }
            }

            /**
             * True only if the task was not stopped and the TEE accepted the key.
             */
            @Override
            protected boolean getResult() {
                return super.getResult() && isSuccess;
            }
        }
    }
}
