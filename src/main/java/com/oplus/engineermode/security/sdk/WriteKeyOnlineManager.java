/*
 * Provisions device security keys from a remote server into a trusted component reached through
 * CryptoengManager, with one private subclass per key kind handed out by the static factory
 * methods. A call to startWriteKey(Interface) checks boot stage, RPMB state and configured URLs on
 * the caller's thread. It then queues a job on one executor shared by every instance: the job
 * checks support and need, loads a server certificate into cryptoeng (cached in SharedPreferences
 * for a day) and runs the subclass Task. That Task encrypts a request in cryptoeng, posts it,
 * unpacks the reply and passes the result back to cryptoeng. init must run first to set devId and
 * reload stored URLs; the root-key kinds also need an earlier startLogin, which fills the static
 * userId and token shared by all instances.
 */
package com.oplus.engineermode.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.security.sdk.http.WriteKeyOnlineCrypto;
import com.oplus.engineermode.security.sdk.http.WriteKeyOnlineHttpUtil;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.teeutil.cryptoeng.CryptoengManager;
import com.oplus.engineermode.security.teeutil.type.keyTpye;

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
 * WriteKeyOnlineManager is Manager of writing key online.
 */
public abstract class WriteKeyOnlineManager {
    private static final boolean DEBUG = false;

    protected static final String TAG = "BaseWriteKeyOnlineManager";

    /**
     * Sent as the "biz" value of the certificate request and used as the outer key of the
     * cipherInfo JSON built by encodeCipherInfo.
     */
    protected static final String BIZ = "air-provision";

    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in an int, so the product cannot overflow before
     * it is widened to long. A cached certificate at least this old is fetched again.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    /**
     * The next four lengths describe the blob returned by encryptWithCryptoeng, laid out as
     * ciphertext | public key (65) | IV (16) | tag (16), so each part is found by counting back
     * from the end.
     */
    protected static final int IV_LEN = 16;

    /**
     * encodePubKey skips the first of these 65 bytes and reads a 32-byte X followed by a 32-byte
     * Y.
     */
    protected static final int PUB_KEY_LEN = 65;

    protected static final int TIMESTAMP_LEN = 8;

    protected static final int TAG_LEN = 16;

    /**
     * The five server error codes below are turned into specific Interface codes by
     * completeByErrorType; any other code is reported as serverError together with the raw value.
     */
    private static final int SERVER_ERROR_CODE_KEY_NOT_EXIST = 1001;

    private static final int SERVER_ERROR_CODE_DEVICE_FREEZE = 1004;

    private static final int SERVER_ERROR_CODE_AUTH_TIMEOUT = 1005;

    private static final int SERVER_ERROR_CODE_LOGIN_FAILED = 1006;

    private static final int SERVER_ERROR_CODE_INVALID_TOKEN = 1007;

    protected static final String GET_CERT_API_ADDRESS = "https://air-provision-gl.example/crypto/cert/upgrade";

    /**
     * Empty until setWriteKeyOnlineUrl stores a value or init reloads a persisted one; while it is
     * empty, checkStatus stops every write and login with urlNotInit.
     */
    protected static String LOGIN_API_ADDRESS = "";

    protected static String WRITE_ROOT_KEY_API_ADDRESS = "";

    protected static final String WRITE_OTHER_KEY_API_ADDRESS = "https://air-provision-gl.example/queryKey";

    /**
     * Preference keys for the two URLs and the cached certificate (store time, version, sign and
     * encrypt parts) in the "write_key_online2_cert_pref" file.
     */
    private static final String KEY_STORE_ADDRESS1 = "KEY_STORE_LOGIN_URL";

    private static final String KEY_STORE_ADDRESS2 = "KEY_STORE_GET_ROOT_KEY_URL";

    private static final String KEY_STORE_TIME = "STORE_TIME";

    private static final String KEY_STORE_VERSION = "CERT4_VERSION";

    private static final String KEY_STORE_SIGN = "CERT4_SIGN";

    private static final String KEY_STORE_ENCRYPT = "CERT4_ENCRYPT";

    /**
     * Hex SHA-256 that the concatenation loginUrl + getUrl must hash to; setWriteKeyOnlineUrl
     * rejects any other pair.
     */
    private static final String LOCAL_URL_HASH = "0709a422ccb528d4de1cfad3225c3e800bab71470b9681b96bc615ef9351dab4";

    /**
     * One thread for all managers, so login and write jobs from any instance run strictly one
     * after another, in submission order.
     */
    private static final Executor singerThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Decrypted login token. It stays null until a startLogin succeeds and is reset to null when a
     * login fails; WriteRootKeyTask reads it and gives up while it is null.
     */
    private static String token = null;

    /**
     * Set by startLoginInner once the certificate step succeeds, before the login request is sent,
     * so it stays non-null even if that login then fails.
     */
    private static String userId = null;

    /**
     * Hex SHA-256 of the IMEI, set by init. It is null when no IMEI could be read or after
     * clear(), and the write paths then report noIMEI.
     */
    protected static String devId = null;

    /**
     * Shared preferences file for the certificate cache and the URLs. When it is null,
     * certificates are neither cached nor reused.
     */
    private static SharedPreferences storeCertPref = null;

    /**
     * Sent to the server as "keyType" and to cryptoeng under tag 707, so the right key is
     * requested and written.
     */
    protected final int keyType;

    /**
     * The Task created by the latest startWriteKey(Interface). It is stopped when a new write
     * starts or when stop() is called, which also silences its callback.
     */
    private Task lastTask = null;

    /**
     * Recomputed after every cryptoeng call by checkSupportForTA, so it reflects the last call's
     * return code. It belongs to each instance, and the result chains test it before other
     * failures.
     */
    protected boolean taSupport = true;

    /**
     * Version of the certificate last loaded, whether from the server or the cache;
     * encodeCipherInfo sends it in every request.
     */
    private long certVersion = 0;

    /**
     * True only when ro.build.type equals "user", ignoring case; a missing property reads as
     * "unknow" and gives false.
     */
    protected final boolean IS_USER_BUILD = SystemProperties.get("ro.build.type", "unknow")
            .toLowerCase(Locale.US).equals("user");

    /**
     * True only when ro.boot.vbmeta.device_state equals "locked", ignoring case; the same "unknow"
     * default gives false.
     */
    protected final boolean IS_LOCKED = SystemProperties.get("ro.boot.vbmeta.device_state", "unknow")
            .toLowerCase(Locale.US).equals("locked");

    /**
     * Callback for login and write results: zero is success, negative values are failures and
     * noNeedWriteKey (1) means nothing was done.
     */
    public interface Interface {

        /**
         * 表示写入成功
         */
        int success = 0;

        /**
         * error用于表示非service错误
         */
        int error = -1;

        /**
         * 当前机型或设备状态不支持写入该密钥
         */
        int notSupport = -2;

        /**
         * 获取IMEI失败
         */
        int noIMEI = -3;

        /**
         * 获取证书失败
         */
        int getCertFail = -4;
        /**
         * 当前TA不支持
         */
        int taNotSupport = -5;
        /**
         * These codes have no doc of their own: completeByErrorType picks serverError through
         * invalidToken and deviceFreeze, while checkStatus picks deviceStateError and urlNotInit.
         */
        int serverError = -6;
        int passwordError = -7;
        int dnsConfigError = -8;
        int httpResNull = -9;
        int authTimeout = -10;
        int keyFileNotExist = -11;
        int invalidToken = -12;
        int deviceFreeze = -13;
        int deviceStateError = -14;
        int urlNotInit = -15;

        /**
         * 表示本地已经存在密钥或不需要写入密钥，无需更新
         */
        int noNeedWriteKey = 1;

        /**
         * Forwards with errorCode 0, so implementers only write the two-argument form and only
         * serverError carries a server code.
         */
        default void onComplete(int errno) {
            onComplete(errno, 0);
        }

        /**
         * 写入结果回调
         * @param errno 详见{@link Interface}中对错误码的定义
         * @param errorCode 服务器返回的错误码，其他情况为0
         */
        void onComplete(int errno, int errorCode);
    }

    public static String getDevId() {
        return devId;
    }

    protected WriteKeyOnlineManager(int keyType) {
        this.keyType = keyType;
    }

    /**
     * Every factory call builds a new instance. Instances have their own lastTask and taSupport
     * but share devId, token, userId, the URLs and the executor.
     */
    public static WriteKeyOnlineManager getWriteSoterKeyManager() {
        return new WriteSoterKey();
    }

    public static WriteKeyOnlineManager getWriteRootKeyManager() {
        return new WriteCryptoengKey();
    }

    public static WriteKeyOnlineManager getWriteAttestationKeyManager() {
        return new WriteAttestationKey();
    }

    public static WriteKeyOnlineManager getWriteWidevineKeyManager() {
        // A board platform whose name starts with "mt" selects the isMTK key type and the stricter
        // support check in WriteWidevineKey.
        boolean isMTK = SystemProperties.get("ro.board.platform", "unknow").toLowerCase(Locale.US)
                .startsWith("mt");
        return new WriteWidevineKey(isMTK);
    }

    public static WriteKeyOnlineManager getWriteFIDOKeyManager() {
        return new WriteFidoKey();
    }

    public static WriteKeyOnlineManager getWriteFIDO2KeyManager() {
        return new WriteFido2Key();
    }

    public static WriteKeyOnlineManager getWriteIFAAKeyManager() {
        return new WriteIFAAKey();
    }

    public static WriteKeyOnlineManager getWriteHDCPKeyManager() {
        return new WriteHDCPKey();
    }

    /**
     * Asynchronous write. The previous task is stopped and a new one is made before checkStatus
     * runs, so even a failed status check replaces lastTask. Status failures reach inf
     * synchronously, on the caller's thread.
     */
    public void startWriteKey(Interface inf) {
        if (lastTask != null) {
            lastTask.stop();
        }
        lastTask = newTask();
        if (!checkStatus(inf)) {
            return;
        }
        // Captured so the job reports on its own task even after a later startWriteKey replaces
        // lastTask.
        final Task currentTask = lastTask;
        singerThreadExecutor.execute(() -> {
            Log.i(TAG, "startWriteKey: keyType = " + keyType);
            // These defaults let the finally chain name the first stage that failed. For example,
            // if support is false, needWriteKey and getCertSuccess keep their true defaults and
            // notSupport is reported.
            boolean support = false;
            boolean needWriteKey = true;
            boolean getCertSuccess = true;
            try {
                support = getSupportForWriteKey();
                if (!support) {
                    Log.w(TAG, "startWriteKey: support check fail");
                    return;
                }
                needWriteKey = getNeedWriteKey();
                if (!needWriteKey) {
                    Log.w(TAG, "startWriteKey: needWriteKey check fail");
                    return;
                }

                // 1. 获取证书
                RefreshCertTask task = new RefreshCertTask();
                // Runs synchronously on the executor thread and can block for up to 12 seconds
                // waiting for the certificate reply.
                task.run();
                getCertSuccess = task.getResult();
                if (!getCertSuccess) {
                    Log.e(TAG, "startWriteKey: get cert from server fail");
                    return;
                }

                // 2. 写入密钥
                currentTask.run();
            } catch (CancellationException ignore) {
            } finally {
                // Only a task that is still active reports, and any exception other than
                // CancellationException still passes through here first. The order sets priority:
                // missing devId, no support, no need, TA unsupported, certificate failure,
                // success, then the error detail. For example, a good certificate followed by
                // cryptoeng code 10045 during the write gives taNotSupport rather than error.
                if (currentTask.active && inf != null) {
                    if (devId == null) {
                        Log.w(TAG, "startWriteKey: no imei");
                        inf.onComplete(Interface.noIMEI);
                    } else if (!support) {
                        inf.onComplete(Interface.notSupport);
                    } else if (!needWriteKey) {
                        inf.onComplete(Interface.noNeedWriteKey);
                    } else if (!taSupport) {
                        Log.w(TAG,"startWriteKey: ta not support");
                        inf.onComplete(Interface.taNotSupport);
                    } else if (!getCertSuccess) {
                        inf.onComplete(Interface.getCertFail);
                    } else if (currentTask.getResult()) {
                        Log.w(TAG,"startWriteKey: write key success");
                        inf.onComplete(Interface.success);
                    } else {
                        Log.w(TAG,"startWriteKey: other error");
                        completeByErrorType(inf, currentTask.errorDetail);
                    }
                }
            }
        });
    }

    /**
     * Maps the HTTP utility's failure detail to an Interface code. A task that ended before any
     * server reply, such as WriteSoterKeyTask, leaves errorDetail null and gets error. Example:
     * errorType 4 with code 1006 gives passwordError; type 4 with code 1234 gives serverError with
     * 1234.
     */
    private void completeByErrorType(Interface inf, WriteKeyOnlineHttpUtil.ErrorDetail errorDetail) {
        if (errorDetail == null) {
            Log.w(TAG, "completeByErrorType: errorDetail is null");
            inf.onComplete(Interface.error);
            return;
        }

        // errorType: 2 = dns config error, 3 = http response null, 4 = server error
        switch (errorDetail.errorType) {
            case 2:
                inf.onComplete(Interface.dnsConfigError);
                break;
            case 3:
                inf.onComplete(Interface.httpResNull);
                break;
            case 4:
                switch (errorDetail.errorCode) {
                    case SERVER_ERROR_CODE_AUTH_TIMEOUT:
                        inf.onComplete(Interface.authTimeout);
                        break;
                    case SERVER_ERROR_CODE_KEY_NOT_EXIST:
                        inf.onComplete(Interface.keyFileNotExist);
                        break;
                    case SERVER_ERROR_CODE_DEVICE_FREEZE:
                        inf.onComplete(Interface.deviceFreeze);
                        break;
                    case SERVER_ERROR_CODE_LOGIN_FAILED:
                        inf.onComplete(Interface.passwordError);
                        break;
                    case SERVER_ERROR_CODE_INVALID_TOKEN:
                        inf.onComplete(Interface.invalidToken);
                        break;
                    default:
                        inf.onComplete(Interface.serverError, errorDetail.errorCode);
                        break;
                }
                break;
            default:
                inf.onComplete(Interface.error);
                break;
        }
    }

    /**
     * Blocking variant that runs every step on the calling thread. It skips checkStatus and
     * getNeedWriteKey and does not record its task in lastTask, so stop() cannot cancel it. A
     * failed write returns plain error without the server detail.
     */
    public int startWriteKey() {
        if (devId == null) {
            return Interface.noIMEI;
        }

        Task task = newTask();

        boolean support = getSupportForWriteKey();
        if (!support) {
            return Interface.notSupport;
        }

        RefreshCertTask refreshCertTask = new RefreshCertTask();
        refreshCertTask.run();
        // Checked before the certificate result, so a TA rejection during the certificate load is
        // reported as taNotSupport rather than getCertFail.
        if (!taSupport) {
            return Interface.taNotSupport;
        }
        if (!refreshCertTask.getResult()) {
            return Interface.getCertFail;
        }

        task.run();
        if (!taSupport) {
            return Interface.taNotSupport;
        }

        return task.getResult() ? Interface.success : Interface.error;
    }

    /**
     * Only return code 10045 clears taSupport. Any other code, including other failures, sets it
     * back to true.
     */
    protected void checkSupportForTA(int retCode) {
        final int ld21Platform = 10045;
        taSupport = retCode != ld21Platform;
    }

    /**
     * Evaluated on the executor thread before getNeedWriteKey; a false result ends the job with
     * notSupport.
     */
    protected abstract boolean getSupportForWriteKey();

    protected boolean getNeedWriteKey() {
        return true;
    }

    /**
     * Must return a fresh Task each time, because a stopped task never becomes active again and
     * its getResult would stay false.
     */
    protected abstract Task newTask();

    /**
     * Carries the cancellation state that stop() sets from another thread while run() executes on
     * the executor; both flags are volatile for that reason.
     */
    protected abstract static class Task implements Runnable {
        protected WriteKeyOnlineHttpUtil.ErrorDetail errorDetail = null;
        private volatile boolean active = true;
        protected volatile WriteKeyOnlineHttpUtil.HttpTask httpTask = null;

        public void stop() {
            active = false;
        }

        /**
         * Checkpoint that subclasses call between slow steps. The CancellationException it throws
         * is swallowed by startWriteKey(Interface).
         */
        protected void ensureActive() {
            if (!active) {
                throw new CancellationException();
            }
        }

        /**
         * The base result is just "not stopped"; subclasses AND it with their own success flag, so
         * a stopped task never counts as successful.
         */
        protected boolean getResult() {
            return active;
        }
    }

    /**
     * Stops the current write so its callback is never fired. The base Task.stop only clears the
     * flag; subclass tasks also cancel their HTTP request.
     */
    public void stop() {
        if (lastTask != null) {
            lastTask.stop();
            lastTask = null;
        }
    }

    /**
     * 初始化
     * @param context applicationContext {@link Context}
     */
    public static void init(Context context) {
        devId = getImei(context);
        storeCertPref = context.getSharedPreferences("write_key_online2_cert_pref", Context.MODE_PRIVATE);

        // Stored URLs are loaded only when the in-memory value is still empty, so a pair set
        // earlier in this process by setWriteKeyOnlineUrl takes priority.
        if (LOGIN_API_ADDRESS.isEmpty() && storeCertPref != null) {
            LOGIN_API_ADDRESS = storeCertPref.getString(KEY_STORE_ADDRESS1, "");
        }
        if (WRITE_ROOT_KEY_API_ADDRESS.isEmpty() && storeCertPref != null) {
            WRITE_ROOT_KEY_API_ADDRESS = storeCertPref.getString(KEY_STORE_ADDRESS2, "");
        }
    }

    /**
     * Accepts a URL pair only when the SHA-256 hex of loginUrl followed directly by getUrl equals
     * LOCAL_URL_HASH, so swapping the two arguments fails. On a match it updates both static
     * fields and persists them with apply(), which writes asynchronously.
     */
    public static boolean setWriteKeyOnlineUrl(Context context, String loginUrl, String getUrl) {
        String hash = getSHA256(loginUrl + getUrl);
        if (!LOCAL_URL_HASH.equals(hash)) {
            return false;
        }
        LOGIN_API_ADDRESS = loginUrl;
        WRITE_ROOT_KEY_API_ADDRESS = getUrl;

        if (storeCertPref == null) {
            storeCertPref = context.getSharedPreferences("write_key_online2_cert_pref", Context.MODE_PRIVATE);
        }
        if (storeCertPref != null) {
            SharedPreferences.Editor editor = storeCertPref.edit();
            try {
                editor.putString(KEY_STORE_ADDRESS1, LOGIN_API_ADDRESS);
                editor.putString(KEY_STORE_ADDRESS2, WRITE_ROOT_KEY_API_ADDRESS);
            } finally {
                editor.apply();
            }
        }
        return true;
    }

    /**
     * 获取设备ID，与sdk内部使用的设备ID一致
     * @param context applicationContext {@link Context}
     * @return IMEI经SHA-256计算后的16进制字符串
     */
    public static String getWriteKeyDeviceId(Context context) {
        // Hashes the IMEI again on each call instead of returning the cached devId, and can return
        // null.
        return getImei(context);
    }

    /**
     * Drops only the preferences handle and devId. The URLs, token and userId stay, so later
     * writes report noIMEI until init runs again.
     */
    public static void clear() {
        storeCertPref = null;
        devId = null;
    }

    /**
     * Runs on the calling thread before any background work. It accepts only boot stages 1 to 3
     * and an RPMB state of 0, then needs both URLs. Each failure calls inf exactly once and
     * returns false.
     */
    private boolean checkStatus(Interface inf) {
        int bootStage = SecurityInterface.getSecureBootStage();
        if (bootStage != 1
                && bootStage != 2
                && bootStage != 3) {
            inf.onComplete(Interface.deviceStateError);
            return false;
        }

        int rpmbState = SecurityInterface.getRpmbState();
        if (rpmbState != 0) {
            inf.onComplete(Interface.deviceStateError);
            return false;
        }

        if (LOGIN_API_ADDRESS.isEmpty() || WRITE_ROOT_KEY_API_ADDRESS.isEmpty()) {
            inf.onComplete(Interface.urlNotInit);
            return false;
        }
        return true;
    }

    /**
     * 使用账号登录服务器，登录成功后，之后所有服务都使用该账号，直到下一次startLogin
     * @param userId user id
     * @param passwd passwd
     * @param inf {@link Interface}
     */
    public void startLogin(String userId, String passwd, Interface inf) {
        // Queued on the shared executor, so it runs in order with write jobs submitted before and
        // after it.
        singerThreadExecutor.execute(() -> startLoginInner(userId, passwd, inf));
    }

    /**
     * Three steps: status check, certificate load, then an encrypted login whose reply carries the
     * token.
     */
    private void startLoginInner(String userId, String passwd, Interface inf) {
        if (!checkStatus(inf)) {
            return;
        }

        // 1. 获取证书
        RefreshCertTask task = new RefreshCertTask();
        task.run();
        if (!taSupport) {
            inf.onComplete(Interface.taNotSupport);
            return;
        }

        boolean success = task.getResult();
        if (!success) {
            Log.e(TAG, "startLoginInner: get cert from server fail");
            inf.onComplete(Interface.getCertFail);
            return;
        }

        // 2.登录服务器
        WriteKeyOnlineManager.userId = userId;
        long time = System.currentTimeMillis();
        String jsonString;
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("passwd", passwd);
            jsonString = json.toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked exception, so it escapes the executor job without calling
            // inf.
            throw new RuntimeException("writeKeyLogin: generate json fail");
        }

        // The login JSON is encrypted inside cryptoeng; the returned blob is then split into its
        // ciphertext, public key, IV and tag parts.
        byte[] encryptData = encryptWithCryptoeng(jsonString);
        if (encryptData == null) {
            if (!taSupport) {
                inf.onComplete(Interface.taNotSupport);
            } else {
                inf.onComplete(Interface.error);
            }
            return;
        }
        String cipher = encodeCipherText(encryptData);
        String cpk = encodePubKey(encryptData);
        String iv = encodeIV(encryptData);
        String tag = encodeTAG(encryptData);

        // cipherInfo carries the public key taken from the blob and the certificate version;
        // params carries ciphertext plus tag together with the IV.
        Map<String, String> cipherInfo = new LinkedHashMap<>();
        cipherInfo.put("cipherInfo", encodeCipherInfo(cpk));
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("params", encodeParams(cipher, iv, tag));
            params.put("timestamp", time);
            WriteKeyOnlineHttpUtil.getInstance().postToServer(LOGIN_API_ADDRESS, cipherInfo, params, (map, errorDetail) -> {
                // Any failed login clears the token, so later root-key writes stop early instead
                // of using a stale token.
                if (!errorDetail.success) {
                    WriteKeyOnlineManager.token = null;
                    completeByErrorType(inf, errorDetail);
                    return;
                }
                String tkCipher = (String) map.get("cipher");
                String tkIv = (String) map.get("iv");
                if (tkIv == null || tkCipher == null) {
                    WriteKeyOnlineManager.token = null;
                    inf.onComplete(Interface.error);
                    return;
                }
                // The token arrives encrypted and is decrypted inside cryptoeng; a null result is
                // reported as error and leaves token null.
                WriteKeyOnlineManager.token = decryptToken(tkCipher, tkIv);
                inf.onComplete(WriteKeyOnlineManager.token != null
                        ? Interface.success
                        : Interface.error);
            });
        } catch (IOException e) {
            // Posting failed before any reply, so the token keeps whatever value it had before
            // this call.
            Log.e(TAG, "startLogin: ", e);
            inf.onComplete(Interface.error);
        }
    }

    /**
     * Returns the extra byte arrays that cryptoeng answered, keyed by integer tag. A nonzero code,
     * a null result or an exception gives an empty immutable map instead, so a caller's get(...)
     * yields null.
     */
    protected Map<Integer, byte[]> sendToCryptoeng(int funKeyId, Map<Integer, Object> extraData) {
        try {
            CryptoengManager.Result result = CryptoengManager.cryptoengInvokeMethod(
                    funKeyId, extraData, null, false);
            if (result != null) {
                int code = result.getCode();
                checkSupportForTA(code);
                if (code != 0) {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + code);
                    return Collections.emptyMap();
                }
                return result.getMultiExtraBytes();
            }
            Log.w(TAG, "sendToCryptoeng: cryptoengInvokeMethod return null");
        } catch (Exception e) {
            Log.e(TAG, "sendToCryptoeng error : ", e);
        }
        return Collections.emptyMap();
    }

    /**
     * True only when cryptoeng function 1 returns code 0. WriteCryptoengKey inverts it to decide
     * need, and the WriteOtherKey support checks require it.
     */
    protected boolean verifyRootKey() {
        return sendToCryptoengWithoutReturn(1, null);
    }

    /**
     * Like sendToCryptoeng, but reports only whether the call returned code 0; a null result or an
     * exception also gives false.
     */
    protected boolean sendToCryptoengWithoutReturn(int fuctionKey, Map<Integer, Object> extraData) {
        try {
            CryptoengManager.Result result = CryptoengManager.cryptoengInvokeMethod(
                    fuctionKey, extraData, null, false);
            if (result != null) {
                int code = result.getCode();
                checkSupportForTA(code);
                if (code != 0) {
                    Log.e(TAG, "sendToCryptoeng: cryptoeng return fail, code = " + code);
                    return false;
                }
                return true;
            }
            Log.w(TAG, "sendToCryptoengWithoutReturn: cryptoengInvokeMethod return null");
        } catch (Exception e) {

            Log.e(TAG, "sendToCryptoeng error : ", e);
        }
        return false;
    }

    /**
     * Sends str under tag 700 to function 9011 and reads tag 701. A blob of 97 bytes (16+16+65) or
     * fewer is rejected, because at least one ciphertext byte must come before the trailer; for
     * example, 98 bytes leave a 1-byte ciphertext.
     */
    protected byte[] encryptWithCryptoeng(String str) {
        Map<Integer, Object> extraData = new LinkedHashMap<>();
        extraData.put(700, str);
        Map<Integer, byte[]> result = sendToCryptoeng(9011, extraData);
        byte[] returnData = null;
        if (result != null) {
            returnData = result.get(701);
            if (returnData != null && returnData.length <= TAG_LEN + IV_LEN + PUB_KEY_LEN) {
                Log.e(TAG, "encryptWithCryptoeng: return bytes is too short");
                returnData = null;
            }
        }
        if (returnData == null) {
            Log.e(TAG, "encryptWithCryptoeng: return null");
            return null;
        }

        return returnData;
    }

    /**
     * Example with a 130-byte blob: cipherLen = 130 - 65 - 16 - 16 = 33, so bytes 0 to 32 are
     * encoded.
     */
    protected String encodeCipherText(byte[] encryptData) {
        int cipherLen = encryptData.length - PUB_KEY_LEN - IV_LEN - TAG_LEN;
        if (cipherLen <= 0) {
            throw new IllegalStateException();
        }

        byte[] cipherText = new byte[cipherLen];
        System.arraycopy(encryptData, 0, cipherText, 0, cipherText.length);

        return bytesToBase64String(cipherText);
    }

    /**
     * The start index equals the ciphertext length, so with 130 bytes the key is bytes 33 to 97. X
     * is key bytes 1 to 32, Y is key bytes 33 to 64, and transferPublicKey builds the encoded key
     * from the two.
     */
    protected String encodePubKey(byte[] encryptData) {
        int pubKeyStart = encryptData.length - TAG_LEN - PUB_KEY_LEN - IV_LEN;
        if (pubKeyStart <= 0) {
            throw new IllegalStateException();
        }

        byte[] pubKey = new byte[PUB_KEY_LEN];
        System.arraycopy(encryptData, pubKeyStart, pubKey, 0, pubKey.length);

        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(pubKey, 1, x, 0, x.length);
        System.arraycopy(pubKey, 1 + x.length, y, 0, y.length);
        return WriteKeyOnlineCrypto.transferPublicKey(x, y);
    }

    /**
     * The IV sits just before the tag: with 130 bytes, the start is 130 - 16 - 16 = 98, so bytes
     * 98 to 113 are encoded.
     */
    protected String encodeIV(byte[] encryptData) {
        int IV_SEPARATE_POINT = encryptData.length - IV_LEN - TAG_LEN;
        if (IV_SEPARATE_POINT <= 0) {
            throw new IllegalStateException();
        }

        byte[] iv = new byte[IV_LEN];
        System.arraycopy(encryptData, IV_SEPARATE_POINT, iv, 0, iv.length);

        return bytesToBase64String(iv);
    }

    /**
     * The tag is the last 16 bytes; with 130 bytes, the start is 114, so bytes 114 to 129 are
     * encoded.
     */
    protected String encodeTAG(byte[] encryptData) {
        int TAG_SEPARATE_POINT = encryptData.length - TAG_LEN;
        if (TAG_SEPARATE_POINT <= 0) {
            throw new IllegalStateException();
        }

        byte[] tag = new byte[TAG_LEN];
        System.arraycopy(encryptData, TAG_SEPARATE_POINT, tag, 0, tag.length);

        return bytesToBase64String(tag);
    }

    /**
     * Wraps the public key in a JSON object nested under BIZ. Its version is the current time in
     * milliseconds at each call, its certVersion is the value from the last certificate load, and
     * the salt and info are fixed.
     */
    protected String encodeCipherInfo(String base64String) {
        try {
            JSONObject json = new JSONObject();
            json.put("tmpPublicKey", base64String);
            long now = System.currentTimeMillis();
            json.put("version", now);
            json.put("certVersion", certVersion);
            json.put("salt","AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
            json.put("info", "");
            JSONObject cipherInfo = new JSONObject();
            cipherInfo.put(BIZ, json);
            return cipherInfo.toString();
        } catch (JSONException e) {
            throw new RuntimeException("WriteKeyOnline: generate json string failed");
        }
    }

    /**
     * The server expects the tag appended to the ciphertext in one "cipher" field, with the IV
     * sent on its own.
     */
    protected String encodeParams(String cipher, String iv, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("cipher", encodeCipher(cipher, tag));
            json.put("iv", iv);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("WriteKeyOnline: generate json string failed");
        }
    }

    /**
     * Decodes both parts and joins them in order before encoding again; for example, a 33-byte
     * ciphertext and a 16-byte tag give 49 bytes.
     */
    protected String encodeCipher(String base64String1, String base64String2) {
        byte[] decode1 = Base64.decode(base64String1, Base64.NO_PADDING);
        byte[] decode2 = Base64.decode(base64String2, Base64.NO_PADDING);
        byte[] array = new byte[decode1.length + decode2.length];
        System.arraycopy(decode1, 0, array, 0, decode1.length);
        System.arraycopy(decode2, 0, array, decode1.length, decode2.length);

        return bytesToBase64String(array);
    }

    protected String bytesToBase64String(byte[] bytes) {
        // NO_PADDING alone does not include NO_WRAP, so Android's encoder still breaks long output
        // into lines; removing "\n" gives a single-line value.
        return Base64.encodeToString(bytes, Base64.NO_PADDING).replace("\n","");
    }

    /**
     * The server sends the token ciphertext with a 16-byte tag at the end and a separate IV. They
     * are reordered as IV | tag | token for function 9010 (tag 704), and tag 705 is read back as
     * UTF-8. Example: 48 decoded bytes split into a 32-byte token and a 16-byte tag, giving a
     * 64-byte request.
     */
    private String decryptToken(String base64TokenWithTag, String base64Iv) {
        byte[] tokenWithTag = Base64.decode(base64TokenWithTag, Base64.NO_PADDING);
        byte[] tag, token;
        int tokenLength = tokenWithTag.length - TAG_LEN;
        if (tokenLength <= 0) {
            Log.e(TAG, "decryptToken: cipherData is too short");
            return null;
        }
        tag = new byte[TAG_LEN];
        token = new byte[tokenLength];
        System.arraycopy(tokenWithTag, 0, token, 0, token.length);
        System.arraycopy(tokenWithTag, tokenLength, tag, 0, TAG_LEN);

        byte[] iv = Base64.decode(base64Iv, Base64.NO_PADDING);
        if (iv.length != IV_LEN) {
            Log.e(TAG, "decryptToken: iv length is not correct: " + iv.length);
            return null;
        }

        byte[] array = new byte[IV_LEN + TAG_LEN + token.length];
        System.arraycopy(iv, 0, array, 0, IV_LEN);
        System.arraycopy(tag, 0, array, IV_LEN, TAG_LEN);
        System.arraycopy(token, 0, array, IV_LEN + TAG_LEN, token.length);

        Map<Integer, Object> extraData = new LinkedHashMap<>();
        extraData.put(704, array);

        Map<Integer, byte[]> result = sendToCryptoeng(9010, extraData);
        byte[] returnData = null;
        if (result != null) {
            returnData = result.get(705);
        }
        if (returnData == null) {
            Log.e(TAG, "encryptWithCryptoeng: return null");
            return null;
        }
        return new String(returnData, StandardCharsets.UTF_8);
    }

    /**
     * Returns the hex SHA-256 of the IMEI, so the raw IMEI is never kept. It returns null when the
     * telephony service or the IMEI is absent or empty.
     */
    protected static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String content = telephonyManager.getImei();
            if (content != null && !content.isEmpty()) {
                return getSHA256(content);
            } else {
                Log.e(TAG, "get Device Id:  device id is null or empty");
            }
        } else {
            Log.e(TAG, "TelephonyManager is null");
        }
        return null;
    }

    /**
     * Lowercase or uppercase hex depends on HexStringUtils. It returns null only when SHA-256 is
     * unavailable.
     */
    private static String getSHA256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            return HexStringUtils.bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getSHA256: ", e);
        }
        return null;
    }

    /**
     * Builds the blob that cryptoeng needs from a server reply. The reply must carry "key" and a
     * nonzero timestamp. The cipher is split into data plus a 16-byte tag, and the output is IV |
     * tag | keyHash | data. Example: an 80-byte cipher, 16-byte IV and 32-byte keyHash give
     * 16+16+32+64 = 128 bytes.
     */
    protected byte[] getDecryptStruct(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        String content = (String) map.get("key");
        Object extKeyObject = map.get("extKey");
        Object timeObject = map.get("timestamp");
        // A missing timestamp counts as 0, which rejects the reply just below.
        long time = timeObject == null ? 0 : (long) timeObject;
        String keyHash = (String) map.get("keyHash");

        if (content == null || time == 0) {
            Log.e(TAG, "getDecryptStruct: the content from server is null or empty");
            return null;
        }
        String cipher;
        String iv;
        try {
            JSONObject resultJson;
            // In Android's org.json, NULL.equals is true for both a Java null and JSONObject.NULL,
            // so a missing or JSON-null extKey falls back to the "key" field.
            if (JSONObject.NULL.equals(extKeyObject)) {
                resultJson = new JSONObject(content);
            } else {
                String extKey = extKeyObject.toString();
                resultJson = new JSONObject(extKey);
            }
            cipher = resultJson.getString("cipher");
            iv = resultJson.getString("iv");
            if (cipher == null || iv == null) {
                Log.e(TAG, "getDecryptStruct: cipher or iv is null");
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getDecryptStruct: ", e);
            return null;
        }

        byte[] encrypted = Base64.decode(cipher, Base64.NO_PADDING);
        int cipherLen = encrypted.length - TAG_LEN;
        if (cipherLen <= 0) {
            Log.e(TAG, "getDecryptStruct: cipher is too short");
            return null;
        }
        byte[] cipherData = new byte[cipherLen];
        byte[] tag = new byte[TAG_LEN];
        System.arraycopy(encrypted, 0, cipherData, 0, cipherData.length);
        System.arraycopy(encrypted, cipherData.length, tag, 0, tag.length);

        byte[] iv1 = Base64.decode(iv, Base64.NO_PADDING);
        byte[] keyHashBuf = Base64.decode(keyHash, Base64.NO_PADDING);

        // keyHash goes between the tag and the cipher data; decryptToken's layout has no such
        // field.
        byte[] array = new byte[iv1.length + tag.length + cipherData.length + keyHashBuf.length];
        int pos = 0;
        System.arraycopy(iv1, 0, array, pos, iv1.length);
        pos += iv1.length;

        System.arraycopy(tag, 0, array, pos, tag.length);
        pos += tag.length;

        System.arraycopy(keyHashBuf, 0, array, pos, keyHashBuf.length);
        pos += keyHashBuf.length;

        System.arraycopy(cipherData, 0, array, pos, cipherData.length);

        return array;
    }

    /**
     * Inner class, so it writes the enclosing manager's certVersion, and the enclosing taSupport
     * is updated through its cryptoeng calls. It succeeds once cryptoeng function 9014 accepts a
     * certificate sign value under tag 710, taken from the cache when it is less than a day old
     * and otherwise from the server.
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
            // Cleared so a run that ends before any server reply reports no stale detail.
            errorDetail = null;
            //get cert from server
            CountDownLatch latch = new CountDownLatch(1);
            try {
                ensureActive();
                // A usable cache returns here, before the request and before the latch wait below.
                isSuccess = initWithStoredCert();
                if (isSuccess) {
                    return;
                }

                Map<String, Object> header = new LinkedHashMap<>();
                header.put("biz", BIZ);
                header.put("version", "-1");
                // The callback always counts down in its finally block, so the waiting thread is
                // released whatever the reply holds.
                httpTask = WriteKeyOnlineHttpUtil.getInstance().postToServer(GET_CERT_API_ADDRESS, Collections.emptyMap(), header, (data, errorDetail1) -> {
                    errorDetail = errorDetail1;
                    try {
                        if (!errorDetail1.success) {
                            return;
                        }

                        String sign = (String) data.get("cert4Sign");
                        String encrypt = (String) data.get("cert4Encrypt");
                        // The version is stored and the certificate cached before cryptoeng
                        // accepts it, so a failed load still changes certVersion, and the cached
                        // copy is reused on the next run within a day.
                        certVersion = (long) data.get("version");
                        storeCert(sign, encrypt, certVersion);
                        Map<Integer, Object> extraData = new LinkedHashMap<>();
                        extraData.put(710, sign);
                        isSuccess = sendToCryptoengWithoutReturn(9014, extraData);
                    } finally {
                        latch.countDown();
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "run: ", e);
                isSuccess = false;
                // Counting down here lets the wait below return at once instead of running out its
                // 12 seconds.
                latch.countDown();
            }
            try {
                // After 12 seconds the run returns anyway; if no callback has finished, isSuccess
                // is still false.
                boolean await = latch.await(12L, TimeUnit.SECONDS);
                if (!await) {
                    Log.e(TAG, "post to server not response");
                }
            } catch (InterruptedException ignored) {

            }
        }

        /**
         * True only if the task was not stopped and a certificate was loaded.
         */
        @Override
        protected boolean getResult() {
            return super.getResult() && isSuccess;
        }

        /**
         * Records the current time, so initWithStoredCert can age the entry. apply() writes
         * asynchronously.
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
         * With no stored time, the value reads as 0 and now - 0 is far beyond ONE_DAY, so a first
         * run always fetches. An entry stored 23 hours ago is reused; one stored 24 hours ago is
         * fetched again.
         */
        private boolean initWithStoredCert() {
            if (storeCertPref == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            long storeTime = storeCertPref.getLong(KEY_STORE_TIME, 0);
            if (now - storeTime >= ONE_DAY) {
                Log.w(TAG, "initWithStoredCert: timeout");
                return false;
            }

            String sign = storeCertPref.getString(KEY_STORE_SIGN, "");
            storeCertPref.getString(KEY_STORE_ENCRYPT, "");
            certVersion = storeCertPref.getLong(KEY_STORE_VERSION, 0);
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(710, sign);
            return WriteKeyOnlineManager.this.sendToCryptoengWithoutReturn(9014, extraData);
        }
    }

    /**
     * Writes keys without a login: the request is signed and encrypted inside cryptoeng using only
     * the device ID, and the reply goes to the subclass's sendKeyInfoToCryptoeng. isSuccess lives
     * on the manager, so it carries over between runs until reset.
     */
    private abstract static class WriteOtherKey extends WriteKeyOnlineManager {
        private volatile boolean isSuccess = false;

        private WriteOtherKey(int keyType) {
            super(keyType);
        }

        @Override
        public void stop() {
            super.stop();
        }

        @Override
        protected boolean getSupportForWriteKey() {
            // Requires a locked user build, a known devId and a root key that cryptoeng verifies.
            return IS_LOCKED && IS_USER_BUILD && devId != null && verifyRootKey();
        }

        @Override
        protected Task newTask() {
            return new WriteOtherKeyTask();
        }

        protected abstract boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv);


        /**
         * The signed text is a plain concatenation with no separators, for example devId + "5" +
         * product + "123". It returns the Base64 of tag 703, or an empty string that the caller
         * treats as failure.
         */
        private String signWithCryptoeng(String deviceId, int keyType, String productId, long time) {
            String signContent = deviceId + keyType + productId + time;
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(702, signContent);
            Map<Integer, byte[]> result = sendToCryptoeng(9013, extraData);
            byte[] signData = result.get(703);
            if (signData != null) {
                return bytesToBase64String(signData);
            }
            Log.e(TAG, "signWithCryptoeng: cryptoeng return null");
            return "";
        }

        private class WriteOtherKeyTask extends Task {

            /**
             * Cancels the HTTP request first, so a pending reply is dropped before the active flag
             * is cleared.
             */
            public void stop() {
                if (httpTask != null) {
                    httpTask.cancel();
                }
                super.stop();
            }

            public void run() {
                errorDetail = null;
                // Reset because the flag is shared with earlier runs on the same manager.
                isSuccess = false;
                // Snapshots devId and time so the signed values and the body values below match.
                String deviceId = devId;
                int keyType = WriteOtherKey.this.keyType;
                String productId = Build.DEVICE;
                long time = System.currentTimeMillis();
                if (deviceId == null) {
                    Log.e(TAG, "run: devId is null");
                    return;
                }

                ensureActive();
                String sign = WriteOtherKey.this.signWithCryptoeng(deviceId, keyType, productId, time);
                if (sign.isEmpty()) {
                    Log.e(TAG, "run: signWithCryptoeng fail");
                    return;
                }

                ensureActive();
                // Only the device ID is encrypted here; no login token is involved.
                byte[] encryptData = WriteOtherKey.this.encryptWithCryptoeng(deviceId);
                if (encryptData == null) {
                    return;
                }

                String cipher = WriteOtherKey.this.encodeCipherText(encryptData);
                String cpk = WriteOtherKey.this.encodePubKey(encryptData);
                String iv = WriteOtherKey.this.encodeIV(encryptData);
                String tag = WriteOtherKey.this.encodeTAG(encryptData);

                //-发送到更新keybox服务器
                CountDownLatch latch = new CountDownLatch(1);
                //cipherInfo字段
                Map<String, String> cipherInfo = new LinkedHashMap<>();
                cipherInfo.put("cipherInfo", WriteOtherKey.this.encodeCipherInfo(cpk));

                //params字段
                String params = WriteOtherKey.this.encodeParams(cipher, iv, tag);
                try {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("params", params);
                    // These fields repeat exactly the values that were signed, so the server can
                    // check the signature against them.
                    map.put("keyType", keyType);
                    map.put("productId", productId);
                    map.put("timestamp", time);
                    map.put("sign", sign);

                    ensureActive();
                    httpTask = WriteKeyOnlineHttpUtil.getInstance()
                            .postToServer(WRITE_OTHER_KEY_API_ADDRESS, cipherInfo, map, (data, errorDetail1) -> {
                        // Success is not checked first: a failed reply with no data map makes
                        // getDecryptStruct return null and ends the callback here.
                        errorDetail = errorDetail1;
                        isSuccess = false;
                        try {
                            byte[] decryptStruct = getDecryptStruct(data);
                            String resultSign = null;
                            if (data != null) {
                                resultSign = (String) data.get("sign");
                            }
                            if (decryptStruct == null || resultSign == null) {
                                return;
                            }
                            byte[] signData = Base64.decode(resultSign, Base64.NO_PADDING);

                            byte[] exReserved1 = null;
                            byte[] exReserved2 = null;
                            // When extKey is present, getDecryptStruct used it, so the cipher and
                            // IV of the outer "key" are passed separately as the last two
                            // arguments.
                            Object extKeyObject = data.get("extKey");
                            if (!JSONObject.NULL.equals(extKeyObject)) {
                                String key = (String) data.get("key");
                                JSONObject resultJson = new JSONObject(key);
                                String cipher1 = resultJson.getString("cipher");
                                String iv1 = resultJson.getString("iv");
                                exReserved1 = Base64.decode(cipher1, Base64.NO_PADDING);
                                exReserved2 = Base64.decode(iv1, Base64.NO_PADDING);
                            }

                            // A stop that arrives between the reply and the write skips the
                            // cryptoeng write; the finally block still releases the latch.
                            ensureActive();
                            isSuccess = sendKeyInfoToCryptoeng(decryptStruct, signData, exReserved1, exReserved2);
                        } catch (JSONException e) {
                            Log.e(WriteKeyOnlineManager.TAG, "writeOtherKey, parse json fail", e);
                        } finally {
                            latch.countDown();
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "run: send to server fail ", e);
                    latch.countDown();
                }
                try {
                    // On timeout the request is cancelled, so a late reply cannot write a key
                    // after run has returned.
                    boolean await = latch.await(12L, TimeUnit.SECONDS);
                    if (!await) {
                        Log.e(TAG, "post to server not response");
                        if (httpTask != null) {
                            httpTask.cancel();
                        }
                    }
                } catch (InterruptedException ignored) {

                }
            }

            @Override
            protected boolean getResult() {
                return super.getResult() && isSuccess;
            }
        }
    }

    /**
     * Root key written through the login path with cryptoeng function 9012. It is needed only when
     * verifyRootKey fails.
     */
    private static class WriteCryptoengKey extends WriteRootKey {

        WriteCryptoengKey() {
            super(keyTpye.ROOT_KEY_TYPE.getCode());
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);
            return sendToCryptoengWithoutReturn(9012, extraData);
        }

        @Override
        protected boolean getNeedWriteKey() {
            return !verifyRootKey();
        }
    }

    /**
     * keyType depends on isMTK. When isMTK is false, the support check drops the locked-device
     * requirement.
     */
    private static class WriteWidevineKey extends WriteOtherKey {
        private final boolean isMTK;

        private WriteWidevineKey(boolean isMTK) {
            super((isMTK ? keyTpye.WIDEVINE_KEY_TYPE_MTK : keyTpye.WIDEVINE_KEY_TYPE_QCOM).getCode());
            this.isMTK = isMTK;
        }

        @Override
        protected boolean getSupportForWriteKey() {
            if (isMTK) {
                return super.getSupportForWriteKey();
            }

            return IS_USER_BUILD && devId != null && verifyRootKey();
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);
            // Only the isMTK key type also forwards the extra cipher and IV under tags 709 and
            // 710.
            if (keyType == keyTpye.WIDEVINE_KEY_TYPE_MTK.getCode()) {
                extraData.put(709, keyCipher);
                extraData.put(710, keyIv);
            }

            return sendToCryptoengWithoutReturn(9021, extraData);
        }

        /**
         * Needs level-1 support first. With isMTK, a write is needed when SecurityInterface cannot
         * verify the key; otherwise it is needed when cryptoeng function 9022 returns code 0.
         */
        @Override
        protected boolean getNeedWriteKey() {
            boolean isSupport = SecurityInterface.isWideVineL1Support();
            if (isSupport) {
                if (isMTK) { //-mtk平台
                    return !SecurityInterface.verifyWideVineKey();
                } else { //-非mtk平台
                    return sendToCryptoengWithoutReturn(9022, null);
                }
            }
            return false;
        }
    }

    /**
     * Login-based key kind, needed only when the feature flag is on and the key status query
     * returns false. The extra cipher and IV are always forwarded, even when they are null.
     */
    private static class WriteHDCPKey extends WriteRootKey {

        private WriteHDCPKey() {
            super(keyTpye.HDCP_KEY_TYPE.getCode());
        }

        @Override
        protected boolean getNeedWriteKey() {
            return ReserveFeatureOptions.HDCP_KEY_SUPPORTED && !SecurityInterface.queryHDCPKeyStatus();
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);
            extraData.put(709, keyCipher);
            extraData.put(710, keyIv);

            return sendToCryptoengWithoutReturn(9026, extraData);
        }
    }

    /**
     * Its task generates the key pair locally and sends nothing to the server, yet the base flow
     * still requires the URLs and a certificate load before that task runs.
     */
    private static class WriteSoterKey extends WriteKeyOnlineManager {
        private static final String TAG = "WriteSoterKey";

        private WriteSoterKey() {
            super(0);
        }

        @Override
        protected boolean getSupportForWriteKey() {
            return IS_LOCKED && IS_USER_BUILD;
        }

        @Override
        protected boolean getNeedWriteKey() {
            boolean isSupport = SecurityInterface.isSoterKeySupport();
            // A write is needed when the device supports it and the pair check returns a nonzero
            // code.
            return isSupport && SecurityInterface.verifyAttkKeyPair() != 0;
        }

        @Override
        public void startWriteKey(Interface inf) {
            // Reset before each run, so a false value left by an earlier run is not reported if no
            // cryptoeng call updates it this time.
            taSupport = true;
            super.startWriteKey(inf);
        }

        @Override
        protected Task newTask() {
            return new WriteSoterKeyTask();
        }

        private class WriteSoterKeyTask extends Task {
            private volatile boolean result = false;

            public void run() {
                Log.d(TAG, "start write soter key");
                ensureActive();
                int res = SecurityInterface.generateAttkKeyPair(3);
                // Succeeds only when generation returns 0; the stop flag is checked once, before
                // generation starts.
                result = (res == 0);
                if (!result) {
                    Log.e(TAG, "generate soter key fail code = " + res);
                }
            }

            @Override
            protected boolean getResult() {
                return super.getResult() && result;
            }
        }

    }

    /**
     * Login-based flow. The request encrypts devId together with the static token, so support
     * requires a userId set by startLogin.
     */
    private abstract static class WriteRootKey extends WriteKeyOnlineManager {
        private WriteRootKey(int keyType) {
            super(keyType);
        }

        @Override
        protected Task newTask() {
            return new WriteRootKeyTask();
        }

        @Override
        protected boolean getSupportForWriteKey() {
            return IS_LOCKED && IS_USER_BUILD && userId != null;
        }

        protected abstract boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv);

        private class WriteRootKeyTask extends Task {
            private volatile boolean isSuccess = false;

            @Override
            public void stop() {
                if (httpTask != null) {
                    httpTask.cancel();
                }
                super.stop();
            }

            @Override
            public void run() {
                // Snapshots the shared static values, so a login that finishes mid-run cannot
                // change what this request uses.
                String deviceId = devId;
                String productId = Build.DEVICE;
                long time = System.currentTimeMillis();
                String token = WriteKeyOnlineManager.token;
                if (token == null || deviceId == null) {
                    Log.e(TAG, "run: token or devId is null");
                    return;
                }
                String tokenJson = getPlainTextJson(deviceId, token);

                ensureActive();
                byte[] encryptData = encryptWithCryptoeng(tokenJson);
                if (encryptData == null) {
                    return;
                }

                String cipher = encodeCipherText(encryptData);
                String cpk = encodePubKey(encryptData);
                String iv = encodeIV(encryptData);
                String tag = encodeTAG(encryptData);

                //-发送到更新keybox服务器
                CountDownLatch latch = new CountDownLatch(1);
                //cipherInfo字段
                Map<String, String> cipherInfo = new LinkedHashMap<>();
                cipherInfo.put("cipherInfo", encodeCipherInfo(cpk));

                //params字段
                String params = encodeParams(cipher, iv, tag);
                try {
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("params", params);
                    body.put("keyType", keyType);
                    body.put("productId", productId);
                    body.put("timestamp", time);

                    ensureActive();
                    // Unlike WriteOtherKey, no signature is sent, because the encrypted token
                    // authenticates the device.
                    httpTask = WriteKeyOnlineHttpUtil.getInstance()
                            .postToServer(WRITE_ROOT_KEY_API_ADDRESS, cipherInfo, body, (data, errorDetail1) -> {
                        errorDetail = errorDetail1;
                        isSuccess = false;
                        try {
                            // A failed reply stops here with isSuccess false, and its errorDetail
                            // is later mapped by completeByErrorType.
                            if (!errorDetail1.success) {
                                return;
                            }
                            byte[] decryptStruct = getDecryptStruct(data);
                            String resultSign = null;
                            if (data != null) {
                                resultSign = (String) data.get("sign");
                            }
                            if (decryptStruct == null || resultSign == null) {
                                return;
                            }
                            byte[] signData = Base64.decode(resultSign, Base64.NO_PADDING);

                            byte[] exReserved1 = null;
                            byte[] exReserved2 = null;
                            Object extKeyObject = data.get("extKey");
                            // Same handling as WriteOtherKeyTask: with extKey present, the cipher
                            // and IV of the outer "key" are passed separately.
                            if (!JSONObject.NULL.equals(extKeyObject)) {
                                String key = (String) data.get("key");
                                JSONObject resultJson = new JSONObject(key);
                                String cipher1 = resultJson.getString("cipher");
                                String iv1 = resultJson.getString("iv");
                                exReserved1 = Base64.decode(cipher1, Base64.NO_PADDING);
                                exReserved2 = Base64.decode(iv1, Base64.NO_PADDING);
                            }

                            ensureActive();
                            isSuccess = sendKeyInfoToCryptoeng(decryptStruct, signData, exReserved1, exReserved2);
                        } catch (JSONException e) {
                            Log.e(WriteKeyOnlineManager.TAG, "writeOtherKey, parse json fail", e);
                        } finally {
                            latch.countDown();
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "run: send to server fail ", e);
                    latch.countDown();
                }
                try {
                    // On timeout the request is cancelled, so a late reply cannot write the key
                    // after the result has been read.
                    boolean await = latch.await(12L, TimeUnit.SECONDS);
                    if (!await) {
                        Log.e(TAG, "post to server not response");
                        if (httpTask != null) {
                            httpTask.cancel();
                        }
                    }
                } catch (InterruptedException ignored) {

                }
            }

            /**
             * JSON plaintext holding devId and token; a JSON failure becomes an unchecked
             * exception that ends the executor job.
             */
            private String getPlainTextJson(String devId, String token) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("devId", devId);
                    json.put("token", token);
                    return json.toString();
                } catch (JSONException e) {
                    throw new RuntimeException("WriteRootKey: generate json string failed");
                }
            }

            @Override
            protected boolean getResult() {
                return super.getResult() && isSuccess;
            }

            protected boolean isSupport() {
                return true;
            }
        }
    }

    /**
     * Written with cryptoeng function 9024; needed when SecurityInterface reports support and a
     * nonzero key status.
     */
    private static class WriteFidoKey extends WriteOtherKey {

        private WriteFidoKey() {
            super(keyTpye.FIDO_KEY_TYPE.getCode());
        }


        @Override
        protected boolean getNeedWriteKey() {
            return SecurityInterface.isFidoKeySupport()
                    && SecurityInterface.getFidokeyStatus() != 0;
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);

            return sendToCryptoengWithoutReturn(9024, extraData);
        }
    }

    /**
     * Same pattern as WriteFidoKey, using its own support and status queries and cryptoeng
     * function 9025.
     */
    private static class WriteFido2Key extends WriteOtherKey {

        private WriteFido2Key() {
            super(keyTpye.FIDO2_KEY_TYPE.getCode());
        }

        @Override
        protected boolean getNeedWriteKey() {
            return SecurityInterface.isFido2KeySupport()
                    && SecurityInterface.getFido2keyStatus() != 0;
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);

            return sendToCryptoengWithoutReturn(9025, extraData);
        }
    }

    /**
     * Same pattern, using its own support and status queries and cryptoeng function 9020.
     */
    private static class WriteIFAAKey extends WriteOtherKey {

        private WriteIFAAKey() {
            super(keyTpye.IFAA_KEY_TYPE.getCode());
        }

        @Override
        protected boolean getNeedWriteKey() {
            return SecurityInterface.isIFAAKeySupport()
                    && SecurityInterface.getIFAAkeyStatus() != 0;
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);

            return sendToCryptoengWithoutReturn(9020, extraData);
        }
    }

    /**
     * Login-based key written with function 9023, forwarding the extra cipher and IV. The platform
     * is read here rather than stored, and a board whose name does not start with "mt" drops the
     * locked-device requirement.
     */
    private static class WriteAttestationKey extends WriteRootKey {
        private WriteAttestationKey() {
            super(keyTpye.ATTESTATION_KEY_TYPE.getCode());
        }

        @Override
        protected boolean getSupportForWriteKey() {
            boolean isMTK = SystemProperties.get("ro.board.platform", "unknow")
                    .toLowerCase(Locale.US).startsWith("mt");
            if (isMTK) {
                return super.getSupportForWriteKey();
            }
            return IS_USER_BUILD && userId != null;
        }

        @Override
        protected boolean getNeedWriteKey() {
            // A write is needed only when SecurityInterface reports that no imported key is
            // present.
            return !SecurityInterface.isGoogleKeyImport();
        }

        @Override
        protected boolean sendKeyInfoToCryptoeng(byte[] decryptStruct, byte[] sign, byte[] keyCipher, byte[] keyIv) {
            Map<Integer, Object> extraData = new LinkedHashMap<>();
            extraData.put(707, keyType);
            extraData.put(708, decryptStruct);
            extraData.put(706, sign);
            extraData.put(709, keyCipher);
            extraData.put(710, keyIv);

            return sendToCryptoengWithoutReturn(9023, extraData);
        }
    }
}
