/*
 * Runs engineering shell commands that check, provision and verify device security keys and
 * certificates held in secure hardware, and returns the outcome as an EngineerShellCommandResult.
 * onCommand stores a default "not supported" result, sends the command string to one handler, and
 * returns whatever that handler last stored through setEngineerResult. Many handlers first require
 * RPMB to be ready. Provisioning handlers then copy staged key files from external storage into a
 * vendor directory with moveKeyFilesToVendor before they call the write. A static partial wake
 * lock, guarded by the class lock, is held while the combined key generation runs and is released
 * afterwards. The attestation key outcome is cached in shared preferences, and later status checks
 * read that cache before they query live.
 */
package com.oplus.engineermode.security.assistant;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.ServiceSpecificException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.oplus.engineermode.R;
import com.oplus.engineermode.assistant.EngineerShellCommand;
import com.oplus.engineermode.assistant.EngineerShellCommandResult;
import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.security.SoterKeyResult;
import com.oplus.engineermode.security.WriteKeyOverseaManager;
import com.oplus.engineermode.security.strongbox.StrongBoxManager;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.teeutil.cryptoeng.CryptoengManager;
import com.oplus.engineermode.security.teeutil.type.keyTpye;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import vendor.oplus.hardware.secure_element.ISecureElement;

/**
 * One handler keeps a single mutable result. Each setEngineerResult call replaces it, so the last
 * call made while a command runs decides what onCommand returns. A path that makes no call leaves
 * the default from onCommand in place.
 */
public class KeyStatusHandler extends EngineerShellCommand {

    private static final String TAG = "KeyStatusHandler";
    /**
     * Because this constant is false, KeyStatusLog drops every message. Only direct Log calls in
     * this class reach the log.
     */
    private static final boolean DEBUG = false;

    /**
     * Both constants end in a newline and are used as the whole result text. Callers therefore see
     * "Pass\n" or "Fail\n" exactly.
     */
    private static final String FAIL = "Fail\n";
    private static final String PASS = "Pass\n";

    /**
     * Returned with the success flag still true whenever isRPMBReady is false. The failure is
     * carried in the text, not in the flag.
     */
    private static final String RPMB_ENABLE_STATE_ERROR = "Fail, RPMB ENABLE STATE ERROR";

    /**
     * The SharedPreferences file and its boolean key hold the cached attestation key status.
     * getAttKeyStatus and setAttKeyStatus read and write them, and checkKeyStatus and
     * dumpGoogleKeybox use them.
     */
    private static final String PREFS_NAME = "isGoogleKeyInstall";
    private static final String KEYFLAG = "keyWriteFlag";
    private static final String CHECK_KEY_STATUS_FAIL = "-FAIL";
    /**
     * The staging directory name is looked up under external storage. Its files are copied under
     * the vendor root path below and keep their own names, so "x.bin" lands at
     * VENDOR_KEY_FILE_ROOT_PATH/x.bin.
     */
    private static final String KEY_FILE_DIRECTORY_NAME = ".lii";
    private static final String VENDOR_KEY_FILE_ROOT_PATH = "/data/vendor_de/rpmb_status/.lii";
    private static final String RPMB_STATE_ERROR = "rpmb enable state error";
    /**
     * This is the chunk size for each read in moveKeyFilesToVendor. A 10000-byte file is copied as
     * chunks of 4096, 4096 and 1808 bytes.
     */
    private static final int READ_SIZE_PER_TIME = 4096;

    private final Context mContext;
    /**
     * This field is overwritten on every setEngineerResult call and returned by onCommand through
     * getEngineerResult.
     */
    private EngineerShellCommandResult mEngineerResult;
    /**
     * The field is static, so all instances share one wake lock. wakeLockCPU and releaseLock only
     * touch it while holding the KeyStatusHandler.class monitor.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * This chooses the status-check variant. It is false for "--execute_check_key_status", where
     * an unready environment aborts early. It is true for "--execute_check_key_status2", where
     * every item is reported.
     */
    private boolean check_key_status2 = false;

    public KeyStatusHandler(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A new result object is built on every call, so nothing from an earlier call survives.
     */
    private void setEngineerResult(boolean result, String data) {
        mEngineerResult = new EngineerShellCommandResult(result, data);
        KeyStatusLog("setEngineerResult : " + mEngineerResult.toString());
    }

    /**
     * Empty or null messages are ignored. With DEBUG false, nothing is written either way.
     */
    private void KeyStatusLog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if(!DEBUG){
            /*do nothing*/
        } else {
            Log.d(TAG, msg);
        }
    }

    private EngineerShellCommandResult getEngineerResult() {
        return mEngineerResult;
    }

    /**
     * The default result sets the flag to false with the text "NOT SUPPORT COMMAND". Unknown
     * commands keep it. So does any handler path that stores nothing, such as exporting the public
     * key when the export returns a nonzero code.
     */
    @Override
    public EngineerShellCommandResult onCommand(String cmd) {
        setEngineerResult(false, "NOT SUPPORT COMMAND");
        switch (cmd) {
            // Both status-check variants call releaseLock afterwards. checkKeyStatus itself never
            // acquires the lock, so this only releases one still held by an earlier key
            // generation.
            case "--execute_check_key_status":
                check_key_status2 = false;
                checkKeyStatus();
                releaseLock();
                break;
            case "--execute_check_key_status2":
                check_key_status2 = true;
                checkKeyStatus();
                releaseLock();
                break;
            // All of these go to handleAttkKeyCommand. It rejects every command except
            // "--enable_rpmb" when RPMB is not ready.
            case "--enable_rpmb":
            case "--verify_ali_key":
            case "--crypto_eng_verify":
            case "--generate_fido_key":
            case "--generate_attk_key_pair":
            case "--export_attk_public_key":
            case "--get_device_id":
            case "--get_tee_version":
            case "--verify_attk_key_pair":
            case "--verify_attk_key_pair_only":
            case "--verify_fido_key":
            case "--verify_fido2_key":
            case "--generate_fido2_key":
                handleAttkKeyCommand(cmd);
                break;
            case "--install_keybox":
                dumpGoogleKeybox();
                break;
            case "--provision_keybox":
            case "--verify_keybox":
                dumpWidevineKeyBox(cmd);
                break;
            case "--hdcp_provision_keybox":
            case "--hdcp_verify_keybox":
                dumpHdcpKey(cmd);
                break;
            case "--generate_pki_cert":
                generatePKICert();
                break;
            case "--verify_pki_cert":
                verifyPKICert();
                break;
            case "--generate_pki_group_cert":
                generatePKIGroupCert();
                break;
            case "--verify_pki_group_cert":
                verifyPKIGroupCert();
                break;
            case "--generate_cryptoeng_ecdh_key":
                eSE2ECDH();
                break;
            case "--generate_ise_ecdh_key":
                iseECHD();
                break;
            case "--generate_remote_provision_key":
                genRkpInfo();
                break;
            // The RKP object list is always stored with the flag true. Failures come back as text
            // that starts with "FAIL:".
            case "--get_rkp_objects":
                String objects = getRkpObjects();
                setEngineerResult(true, objects);
                break;
            case "--check_ese_hardware":
            case "--put_ese_root_key":
                handleEseKeyCommand(cmd);
                break;
            default:
                break;
        }

        return getEngineerResult();
    }

    /**
     * Builds one line per key type in the form "<title>-PASS", "<title>-FAIL" or "<title>-NOT
     * SUPPORT". It clears isSuccess on any FAIL line, and stores "OK:" followed by the trimmed
     * text. For example, two lines "A-PASS\nB-FAIL\n" become "OK:A-PASS\nB-FAIL".
     */
    private void checkKeyStatus() {
        StringBuilder engineerResult = new StringBuilder();
        boolean isSuccess = true;
        int ret = -1; // default: -1, pass: 0, nagtive value: failed
        boolean verifyWidevineK = false; // default: false, success: true, failed: false
        boolean isWidevineL1Supported = false;
        boolean getRpmbState = false;
        boolean getRpmbEnableState = false;

        // These three readings are taken once, before the force-stop. They drive the early gate
        // below, and getRpmbState also drives the crypto line.
        boolean getDeviceOemLock;
        getDeviceOemLock = SecurityInterface.isDeviceOemUnlocked();
        getRpmbEnableState = SecurityInterface.getRpmbEnableState() == 0;
        getRpmbState = (SecurityInterface.runCryptoCmd((byte) 1) == 0);
        // A fixed package is force-stopped for the current user before any check runs. A
        // RemoteException is only logged, and the check carries on.
        IActivityManager am = ActivityManager.getService();
        try {
            am.forceStopPackage("com.android.chrome", mContext.getUserId());
        } catch (RemoteException e) {
            Log.d(TAG, "force stop catch remote exception");
        }

        // In the first variant, an unlocked device, an RPMB enable state other than 0, or a
        // nonzero crypto command 1 stops the check with "FAIL:RPMB NOT READY". In the second
        // variant all three are ignored here and every item is still reported.
        if ((getDeviceOemLock || !getRpmbEnableState || !getRpmbState) && !check_key_status2) {
            KeyStatusLog("environment not ready");
            setEngineerResult(true, "FAIL:RPMB NOT READY");
            return;
        }

        // A fresh RPMB state query decides the first line. Any value other than 0 is reported as
        // FAIL.
        ret = SecurityInterface.getRpmbState();
        if (ret == 0) {
            engineerResult.append(mContext.getString(R.string.rpmb_key_title) + "-PASS\n");
        } else {
            engineerResult.append(mContext.getString(R.string.rpmb_key_title) + "-FAIL\n");
            isSuccess = false;
        }

        if (SecurityInterface.isSoterKeySupport()) {
            ret = SecurityInterface.verifyAttkKeyPair();
            if ((ret == 0)) {
                engineerResult.append(mContext.getString(R.string.soter_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.soter_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.soter_key_title) + "-NOT SUPPORT\n");
        }

        if (SecurityInterface.isIFAAKeySupport()) {
            ret = SecurityInterface.getIFAAkeyStatus();
            if ((ret == 0)) {
                engineerResult.append(mContext.getString(R.string.ifaa_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.ifaa_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.ifaa_key_title) + "-NOT SUPPORT\n");
        }

        // In the first variant this line can only read PASS, because a false getRpmbState already
        // returned at the gate. Only the second variant can report FAIL here, when crypto command
        // 1 returned nonzero.
        if (getRpmbState || !check_key_status2) {
            engineerResult.append(mContext.getString(R.string.crypto_key_title) + "-PASS\n");
        } else {
            engineerResult.append(mContext.getString(R.string.crypto_key_title) + "-FAIL\n");
            isSuccess = false;
        }

        // The key is verified only when L1 support is reported. Otherwise verifyWidevineK stays
        // false, but the line reads NOT SUPPORT rather than FAIL.
        isWidevineL1Supported = SecurityInterface.isWideVineL1Support();
        if (isWidevineL1Supported) {
            verifyWidevineK = SecurityInterface.verifyWideVineKey();
        }

        if (isWidevineL1Supported) {
            if ((verifyWidevineK == true)) {
                engineerResult.append(mContext.getString(R.string.widevinel1_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.widevinel1_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.widevinel1_key_title) + "-NOT SUPPORT\n");
        }

        if (ReserveFeatureOptions.HDCP_KEY_SUPPORTED) {
            boolean hdcpKeyStatus = SecurityInterface.queryHDCPKeyStatus();
            if ((hdcpKeyStatus == true)) {
                engineerResult.append(mContext.getString(R.string.hdcp_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.hdcp_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.hdcp_key_title) + "-NOT SUPPORT\n");
        }

        // The cached flag is tried first. Once it is true, later checks report PASS without a live
        // query. When it is false, the live query runs and its outcome, true or false, is written
        // back to the cache.
        boolean attkKeyStatus = getAttKeyStatus();
        if (attkKeyStatus) {
            engineerResult.append(mContext.getString(R.string.attestation_key_title) + "-PASS\n");
        } else {
            KeyStatusLog("Local verify failed, using google API");
            attkKeyStatus = SecurityInterface.isGoogleKeyImport();
            if (attkKeyStatus) {
                engineerResult.append(mContext.getString(R.string.attestation_key_title) + "-PASS\n");
                setAttKeyStatus(true);
            } else {
                engineerResult.append(mContext.getString(R.string.attestation_key_title) + "-FAIL\n");
                setAttKeyStatus(false);
                isSuccess = false;
            }
        }

        if (SecurityInterface.isFidoKeySupport()) {
            ret = SecurityInterface.getFidokeyStatus();
            if ((ret == 0)) {
                engineerResult.append(mContext.getString(R.string.fido_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.fido_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.fido_key_title) + "-NOT SUPPORT\n");
        }

        // The status is fetched before support is checked. Unsupported devices, and a status of
        // exactly -21, are both reported as NOT SUPPORT. Any other nonzero status is FAIL.
        ret = SecurityInterface.getPKICertStatus();
        if (SecurityInterface.isPKICertSupport() && (ret != -21)) {
            if (ret == 0) {
                engineerResult.append(mContext.getString(R.string.pki_cert_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.pki_cert_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.pki_cert_title) + "-NOT SUPPORT\n");
        }

        if (SecurityInterface.isPKIGroupCertSupport()) {
            ret = SecurityInterface.getPKIGroupCertStatus();
            if (ret == 0) {
                engineerResult.append(mContext.getString(R.string.pki_group_cert_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.pki_group_cert_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.pki_group_cert_title) + "-NOT SUPPORT\n");
        }

        if (SecurityInterface.isFido2KeySupport()) {
            ret = SecurityInterface.getFido2keyStatus();
            if ((ret == 0)) {
                engineerResult.append(mContext.getString(R.string.fido2_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.fido2_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.fido2_key_title) + "-NOT SUPPORT\n");
        }

        // For RKP a non-null string from genRkpInfo counts as PASS. The same generator serves the
        // "--generate_remote_provision_key" command.
        if (SecurityInterface.isSupportRkpDefault()) {
            String rkpInfo = SecurityInterface.genRkpInfo("default");
            if (rkpInfo != null) {
                engineerResult.append(mContext.getString(R.string.rkp_default_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.rkp_default_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.rkp_default_key_title) + "-NOT SUPPORT\n");
        }

        if (SecurityInterface.isSupportRkpWidevine()) {
            String rkpInfo = SecurityInterface.genRkpInfo("widevine");
            if (rkpInfo != null) {
                engineerResult.append(mContext.getString(R.string.rkp_widevine_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.rkp_widevine_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.rkp_widevine_key_title) + "-NOT SUPPORT\n");
        }

        // StrongBox passes only when it is supported and already provisioned. Provisioning itself
        // happens only in getRkpObjects.
        if (SecurityInterface.isStrongBoxSupport(mContext)) {
            if (SecurityInterface.isStrongBoxProvisioned(mContext)) {
                engineerResult.append(mContext.getString(R.string.strongbox_key_title) + "-PASS\n");
            } else {
                engineerResult.append(mContext.getString(R.string.strongbox_key_title) + "-FAIL\n");
                isSuccess = false;
            }
        } else {
            engineerResult.append(mContext.getString(R.string.strongbox_key_title) + "-NOT SUPPORT\n");
        }

        // The AES key file deletion runs only when no line read FAIL. Its return value is only
        // passed to the logger.
        if (isSuccess) {
            if (SecurityInterface.deleteAesKeyFile() == 0) {
                KeyStatusLog("deleteAesKeyFile FAIL");
            }
        }

        // The flag is true even when some lines failed. Callers must parse the "-FAIL" markers in
        // the text.
        setEngineerResult(true, "OK:" + engineerResult.toString().trim());

    }

    /**
     * After release the field is set to null, so the next wakeLockCPU call creates a new lock
     * object.
     */
    private void releaseLock() {
        synchronized (KeyStatusHandler.class) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    /**
     * The default is false when the flag has never been written. The first status check therefore
     * always makes a live query.
     */
    private boolean getAttKeyStatus() {
        SharedPreferences settings = mContext.getSharedPreferences(
                PREFS_NAME, 0);
        return settings.getBoolean(KEYFLAG, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the caller goes on. The log
     * message is the same whether status is true or false.
     */
    private void setAttKeyStatus(boolean status) {
        KeyStatusLog("Verify succeed, save flag to local file");
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(KEYFLAG, status);
        editor.commit();
    }

    /**
     * Handles the single-key and combined key commands. Most cases report "ret: <code>", where 0
     * is pass.
     */
    private void handleAttkKeyCommand(String cmd) {
        int ret = -1; // default: -1, pass: 0, nagtive value: failed
        // Enabling RPMB is the one command allowed while RPMB is not ready, since the others
        // depend on it.
        if (!cmd.equals("--enable_rpmb") && !SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }
        switch (cmd) {
            case "--enable_rpmb":
                // On oversea OEM devices a key file must be generated first. If that returns
                // nonzero the handler stops before enableRpmb runs.
                if (SecurityInterface.isOverseaOem()) {
                    if (SecurityInterface.GenerateKeyFile() != 0) {
                        KeyStatusLog("Generate key failed!");
                        setEngineerResult(true, "Generate key failed!");
                        break;
                    }
                }

                if (SecurityInterface.enableRpmb() != 0) {
                    setEngineerResult(true, "rpmb_enable failed");
                } else {
                    setEngineerResult(true, "rpmb_enable success");
                }
                break;

            case "--verify_ali_key":
                ret = SecurityInterface.getIFAAkeyStatus();
                setEngineerResult(true, String.format(Locale.US,
                        "ret: %d", ret));
                break;

            case "--crypto_eng_verify":
                ret = SecurityInterface.runCryptoCmd((byte) 1);
                setEngineerResult(true, String.valueOf(ret));
                break;

            // The key is written only when verification returns nonzero. The oversea manager path
            // is used when it claims this key type, and the local write otherwise. A write failure
            // reports "ret: 20000". An already valid key reports "ret: 0".
            case "--generate_fido_key":
                moveKeyFilesToVendor();
                ret = SecurityInterface.fidokeyVerify();
                if (ret != 0) {
                    if (WriteKeyOverseaManager.isOverseaWriteKey(keyTpye.FIDO_KEY_TYPE.getCode())) {
                        if (WriteKeyOverseaManager.writeOverseaKey(keyTpye.FIDO_KEY_TYPE.getCode())) {
                            ret = 0;
                            KeyStatusLog("write oem fido successed");
                        } else {
                            ret = 20000;
                            KeyStatusLog("write oem fido failed!");
                        }
                    } else if (SecurityInterface.fidokeyWrite() == 0) {
                        ret = 0;
                        KeyStatusLog("write fido successed");
                    } else {
                        ret = 20000;
                        KeyStatusLog("write fido failed!");
                    }
                }
                setEngineerResult(true, String.format(Locale.US,
                        "ret: %d", ret));
                break;

            // This mirrors the FIDO case for the FIDO2 key type, with the same 0 and 20000
            // outcomes.
            case "--generate_fido2_key":
                moveKeyFilesToVendor();
                ret = SecurityInterface.fido2keyVerify();
                if (ret != 0) {
                    if (WriteKeyOverseaManager.isOverseaWriteKey(keyTpye.FIDO2_KEY_TYPE.getCode())) {
                        if (WriteKeyOverseaManager.writeOverseaKey(keyTpye.FIDO2_KEY_TYPE.getCode())) {
                            ret = 0;
                            KeyStatusLog("write oem fido2 successed");
                        } else {
                            ret = 20000;
                            KeyStatusLog("write oem fido2 failed!");
                        }
                    } else if (SecurityInterface.fido2keyWrite() == 0) {
                        ret = 0;
                        KeyStatusLog("write fido successed");
                    } else {
                        ret = 20000;
                        KeyStatusLog("write fido failed!");
                    }
                }
                setEngineerResult(true, String.format(Locale.US,
                        "ret: %d", ret));
                break;

            // Each part contributes a distinct failure weight: 10000, 20000 and 40000. The sum
            // shows which parts failed. For example, 10000 + 40000 gives "ret: 50000", meaning the
            // first and third failed, and 70000 means all three failed.
            case "--generate_attk_key_pair":
                int soterResult = 10000;
                int ifaaResult = 20000;

                // The wake lock is held for the whole sequence and released through releaseLock
                // below. Its 10-minute timeout also ends it if the release is not reached.
                wakeLockCPU();
                moveKeyFilesToVendor();

                // On an unlocked device soterResult keeps 10000, so the sum reports that part as
                // failed without trying a write.
                if (SecurityInterface.isDeviceOemUnlocked()) {
                    Log.e(TAG, "generateAttkKeyPair: the device is unlocked so we cannot write key to it!!!");
                } else {
                    // A write is attempted only when the key type is supported and its
                    // verification returns nonzero. Unsupported or already valid keys count as 0.
                    if (SecurityInterface.isSoterKeySupport() && (SecurityInterface.verifyAttkKeyPair() != 0)) {
                        if (SecurityInterface.generateAttkKeyPair(3) != 0) {
                            KeyStatusLog("write ATTK failed!");
                        } else {
                            KeyStatusLog("write ATTK successed!");
                            soterResult = 0;
                        }
                    } else {
                        Log.d(TAG, "soter key is not supported or already generated");
                        soterResult = 0;
                    }
                }

                // The same pattern applies here: the oversea manager write if it claims the IFAA
                // type, otherwise the local write. An unsupported or already verified key counts
                // as 0.
                if (SecurityInterface.isIFAAKeySupport() && (SecurityInterface.doIFAAKeyVerify() != 0)) {
                    if (WriteKeyOverseaManager.
                            isOverseaWriteKey(keyTpye.IFAA_KEY_TYPE.getCode())) {
                        if (!WriteKeyOverseaManager.writeOverseaKey(keyTpye.IFAA_KEY_TYPE.getCode())) {
                            KeyStatusLog("write oem IFAA key failed!");
                        } else {
                            KeyStatusLog("write oem IFAA key successed");
                            ifaaResult = 0;
                        }
                    } else if (SecurityInterface.doIFAAKeyWrite() != 0) {
                        KeyStatusLog("write IFAA key failed!");
                    } else {
                        KeyStatusLog("write IFAA key successed");
                        ifaaResult = 0;
                    }
                } else {
                    Log.d(TAG, "iffa key is not supported or already generated");
                    ifaaResult = 0;
                }

                // Release builds skip the write when crypto command 1 already returns 0. Otherwise
                // the oversea path or crypto command 2 decides between 0 and 40000.
                ret = 40000;
                if (ReserveFeatureOptions.IS_RELEASE_VERSION
                        && (SecurityInterface.runCryptoCmd((byte) 1) == 0)) {
                    Log.d(TAG, "no need to write crypto key");
                    ret = 0;
                } else {
                    if (WriteKeyOverseaManager.
                            isOverseaWriteKey(keyTpye.ROOT_KEY_TYPE.getCode())) {
                        if (!WriteKeyOverseaManager.writeOverseaKey(keyTpye.ROOT_KEY_TYPE.getCode())) {
                            ret = 40000;
                            KeyStatusLog("write oem crypto failed!");
                        } else {
                            ret = 0;
                            KeyStatusLog("write oem crypto successed!");
                        }
                    } else if (SecurityInterface.runCryptoCmd((byte) 2) != 0) {
                        ret = 40000;
                        KeyStatusLog("write crypto failed!");
                    } else {
                        ret = 0;
                        KeyStatusLog("write crypto successed");
                    }
                }
                setEngineerResult(true, String.format(Locale.US,
                        "ret: %d", soterResult + ifaaResult + ret));
                releaseLock();
                break;

            // The three status codes are combined with bitwise OR. A result of 0 therefore means
            // every code was 0. An IFAA status of exactly -1 is ignored, so 0, -1 and 0 give "ret:
            // 0", while 0, 3 and 0 give "ret: 3".
            case "--verify_attk_key_pair":
                int attKeyRet = -1;
                int ifaKeyRet = -1;
                int cryptoKeyRet = -1;

                ret = 0;
                attKeyRet = SecurityInterface.verifyAttkKeyPair();
                ifaKeyRet = SecurityInterface.getIFAAkeyStatus();
                KeyStatusLog("getIFAAkeyStatus = " + ifaKeyRet);
                if (ifaKeyRet != -1) {
                    ret = ifaKeyRet;
                }

                cryptoKeyRet = SecurityInterface.runCryptoCmd((byte) 1);
                KeyStatusLog("verify crypto " + cryptoKeyRet);
                ret = ret | attKeyRet | cryptoKeyRet;

                setEngineerResult(true, String.format(Locale.US, "ret: %d", ret));
                break;

            case "--verify_attk_key_pair_only":
                ret = SecurityInterface.verifyAttkKeyPair();
                setEngineerResult(true, String.format(Locale.US, "ret: %d", ret));
                break;

            case "--verify_fido_key":
                ret = SecurityInterface.getFidokeyStatus();
                setEngineerResult(true, String.format(Locale.US, "ret: %d", ret));
                break;

            case "--verify_fido2_key":
                ret = SecurityInterface.getFido2keyStatus();
                setEngineerResult(true, String.format(Locale.US, "ret: %d", ret));
                break;

            // Only a zero return stores a result, and it includes the key length. A nonzero return
            // is just logged, so the onCommand default is returned.
            case "--export_attk_public_key":
                SoterKeyResult result = SecurityInterface.exportAttkKeyPair();
                String key = result.getData();
                if (result.getRet() == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        setEngineerResult(true,
                                String.format(Locale.US,
                                        "ret: 0\npublic key: length = %d\n%s", key.length(), key));
                    } else {
                        setEngineerResult(true, "ret: 0\npublic key: length = 0\n");
                    }
                } else {
                    KeyStatusLog("ret = " + result.getRet());
                }
                break;

            // The device ID case uses the same layout and the same default fallback on a nonzero
            // return as the public key export.
            case "--get_device_id":
                SoterKeyResult deviceId = SecurityInterface.getDeviceId();
                String id = deviceId.getData();
                if (deviceId.getRet() == 0) {
                    if (!TextUtils.isEmpty(id)) {
                        setEngineerResult(true,
                                String.format(Locale.US,
                                        "ret: 0\ndevice id: length = %d\n%s", id.length(), id));
                    } else {
                        setEngineerResult(true, "ret: 0\ndevice id: length = 0\n");
                    }
                } else {
                    KeyStatusLog("ret = " + deviceId.getRet());
                }
                break;
            // A fixed version string is returned when the board platform flag in
            // ReserveFeatureOptions is set. Otherwise an empty string is returned with the flag
            // true.
            case "--get_tee_version":
                if (ReserveFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    setEngineerResult(true, "mtk_trustonic_tee_version 1.0\n");
                } else {
                    setEngineerResult(true, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The lock is created once and reused while it is not null. It is acquired only if it is not
     * already held, with a timeout of 10 * 60 * 1000 = 600000 ms. A missing PowerManager is
     * logged, and the command continues with no lock.
     */
    private void wakeLockCPU() {
        synchronized (KeyStatusHandler.class) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                Log.e(TAG, "wakeLockCPU: powerManager == null");
                return;
            }
            if (mWakeLock == null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EngineerMode::KeyStatusHandlerLock");
            }
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }
    }

    /**
     * For each staged file, the bytes are read in 4096-byte chunks and passed to
     * EngineerHidlHelper.writeData with a running offset: 0, then 4096, then 8192. Every source
     * file is deleted in the finally block, whether or not the copy worked. The directory is
     * deleted last, which File.delete only does once it is empty.
     */
    private void moveKeyFilesToVendor() {
        File keyFilesDir = new File(EngineerEnvironment.getExternalStorageDirFile(),
                KEY_FILE_DIRECTORY_NAME);
        byte[] buffer = new byte[READ_SIZE_PER_TIME];
        if (keyFilesDir.isDirectory()) {
            File[] keyFiles = keyFilesDir.listFiles();
            if (keyFiles != null) {
                for (File keyFile : keyFiles) {
                    File vendorFile = new File(VENDOR_KEY_FILE_ROOT_PATH, keyFile.getName());
                    KeyStatusLog("copy file " + keyFile.getAbsolutePath() + ", to " + vendorFile.getAbsolutePath());
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(keyFile);
                        int available = in.available();
                        KeyStatusLog("available = " + available);

                        // A file whose available() count is 0 is skipped, but it is still deleted
                        // in the finally block.
                        if (available > 0) {
                            int offset = 0;
                            int len = 0;
                            // The buffer is reused across reads. Passing len, not the buffer size,
                            // makes sure only the filled part of the last chunk is written.
                            while ((len = in.read(buffer)) != -1) {
                                EngineerHidlHelper.writeData(vendorFile.getAbsolutePath(),
                                        offset, false, len, buffer);
                                offset += len;
                            }
                            KeyStatusLog("offset = " + offset);
                        }
                    } catch (IOException e) {
                        KeyStatusLog(e.getMessage());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                KeyStatusLog(e.getMessage());
                            }
                        }
                        KeyStatusLog(String.format(Locale.US, "%s delete : %s",
                                keyFile.getAbsoluteFile(), keyFile.delete()));
                    }
                }
            }
            KeyStatusLog("key files dir delete : " + keyFilesDir.delete());
        }
    }

    /**
     * Installs the attestation keybox and records the outcome in the cached flag that
     * checkKeyStatus reads. The force-stop happens before the RPMB gate, so it runs even when RPMB
     * is not ready. The result text is "OK\n" or "ERROR\n".
     */
    private void dumpGoogleKeybox() {
        int ret = -1; // default: -1, pass: 0, nagtive value: failed
        IActivityManager am = ActivityManager.getService();
        try {
            am.forceStopPackage("com.android.chrome", mContext.getUserId());
        } catch (RemoteException e) {
            Log.d(TAG, "force stop catch remote exception");
        }
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        moveKeyFilesToVendor();
        int retVal = -1;
        // When the oversea manager claims this key type and its write fails, crypto command 4 is
        // tried as a fallback. Otherwise crypto command 3 runs first, and command 4 runs only if
        // command 3 returns nonzero.
        if (WriteKeyOverseaManager.
                isOverseaWriteKey(keyTpye.ATTESTATION_KEY_TYPE.getCode())) {
            if (!WriteKeyOverseaManager.writeOverseaKey(keyTpye.ATTESTATION_KEY_TYPE.getCode())) {
                ret = SecurityInterface.runCryptoCmd((byte) 4);
                if (ret != 0) {
                    KeyStatusLog("write crypto failed!");
                    setEngineerResult(true, "ERROR\n");
                    setAttKeyStatus(false);
                } else {
                    KeyStatusLog("write crypto successed");
                    setEngineerResult(true, "OK\n");
                    setAttKeyStatus(true);
                }
            } else {
                KeyStatusLog("write crypto successed");
                setEngineerResult(true, "OK\n");
                setAttKeyStatus(true);
            }
        } else {
            retVal = SecurityInterface.runCryptoCmd((byte) 3);
            if (retVal != 0) {
                ret = SecurityInterface.runCryptoCmd((byte) 4);
                if (ret != 0) {
                    KeyStatusLog("write crypto failed!");
                    setEngineerResult(true, "ERROR\n");
                    setAttKeyStatus(false);
                } else {
                    KeyStatusLog("write crypto successed");
                    setEngineerResult(true, "OK\n");
                    setAttKeyStatus(true);
                }
            } else {
                KeyStatusLog("write crypto successed");
                setEngineerResult(true, "OK\n");
                setAttKeyStatus(true);
            }
        }
    }

    /**
     * "--hdcp_verify_keybox" runs crypto command 52. "--hdcp_provision_keybox" copies staged files
     * and runs crypto command 51, with PASS or FAIL following a zero or nonzero return.
     */
    private void dumpHdcpKey(String cmd) {
        int ret = -1; // default: -1, pass: 0, nagtive value: failed
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        switch (cmd) {
            case "--hdcp_verify_keybox":
                ret = SecurityInterface.runCryptoCmd((byte) 52);
                if (ret != 0) {
                    KeyStatusLog("verify hdcp failed!");
                    setEngineerResult(true, FAIL);
                } else {
                    KeyStatusLog("verify hdcp successed");
                    setEngineerResult(true, PASS);
                }
                break;
            case "--hdcp_provision_keybox":
                moveKeyFilesToVendor();
                ret = SecurityInterface.runCryptoCmd((byte) 51);
                if (ret != 0) {
                    KeyStatusLog("write hdcp failed!");
                    setEngineerResult(true, FAIL);
                } else {
                    KeyStatusLog("write hdcp successed");
                    setEngineerResult(true, PASS);
                }
                // When the oversea manager claims the HDCP type, its write runs after crypto
                // command 51. Its outcome replaces the result stored just above.
                if (WriteKeyOverseaManager.
                        isOverseaWriteKey(keyTpye.HDCP_KEY_TYPE.getCode())) {
                    if (!WriteKeyOverseaManager.writeOverseaKey(keyTpye.HDCP_KEY_TYPE.getCode())) {
                        KeyStatusLog("write oem hdcp failed!");
                        setEngineerResult(true, FAIL);
                    } else {
                        KeyStatusLog("write oem hdcp successed");
                        setEngineerResult(true, PASS);
                    }
                }
                break;
            default:
                KeyStatusLog("hdcp Invalid parameter");
                setEngineerResult(true, "Invalid parameter\n");
                break;
        }
    }

    /**
     * Talks to cryptoeng through a byte list. The first byte is a command byte and the next three
     * are zeros. A reply of 4 bytes or fewer is FAIL. When the first four reply bytes are all 0
     * the result is PASS. Otherwise they are removed and the remainder becomes the failure reason.
     */
    private void dumpWidevineKeyBox(String cmd) {
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        switch (cmd) {
            case "--verify_keybox":
                ArrayList<Byte> readKeyData = new ArrayList<>();
                readKeyData.add((byte) 0x0a);
                readKeyData.add((byte) 0x0);
                readKeyData.add((byte) 0x0);
                readKeyData.add((byte) 0x0);

                ArrayList<Byte> mResult = SecurityInterface.cryptoengInvokeCommand(readKeyData);
                if (mResult == null || mResult.size() <= 4) {
                    setEngineerResult(true, FAIL);
                    break;
                }

                // For example, a reply of [1,0,0,0,r1,r2] is not a pass. The first four bytes are
                // cleared, and [r1,r2] is converted by
                // OplusEngineerManager.transferByteListToString. A null conversion falls back to
                // plain FAIL.
                if (mResult.get(0) == 0 && mResult.get(1) == 0 && mResult.get(2) == 0 && mResult.get(3) == 0) {
                    setEngineerResult(true, PASS);
                } else {
                    mResult.subList(0, 4).clear();
                    String reason = OplusEngineerManager.transferByteListToString(mResult);
                    if (reason != null) {
                        setEngineerResult(true, String.format(Locale.US, "Fail:%s\n", reason));
                    } else {
                        setEngineerResult(true, FAIL);
                    }
                }
                break;
            case "--provision_keybox":
                // The ESN comes from the next shell argument. An empty value gives FAIL without
                // moving any staged files.
                String esn = getNextArgRequired();

                if (!TextUtils.isEmpty(esn)) {
                    moveKeyFilesToVendor();
                    // The ESN is encoded as UTF-8 and appended after the 4-byte header. "AB" gives
                    // [0x09,0,0,0,0x41,0x42].
                    byte[] esnByteArray = esn.getBytes(StandardCharsets.UTF_8);
                    ArrayList<Byte> writeKey = new ArrayList<>();
                    writeKey.add((byte) 0x09);
                    writeKey.add((byte) 0x0);
                    writeKey.add((byte) 0x0);
                    writeKey.add((byte) 0x0);
                    for (byte b : esnByteArray) {
                        writeKey.add(b);
                    }
                    mResult = SecurityInterface.cryptoengInvokeCommand(writeKey);
                    if (mResult == null || mResult.size() <= 4) {
                        setEngineerResult(true, FAIL);
                        break;
                    }
                    if (mResult.get(0) == 0 && mResult.get(1) == 0 && mResult.get(2) == 0 && mResult.get(3) == 0) {
                        setEngineerResult(true, PASS);
                        break;
                    }
                    mResult.subList(0, 4).clear();
                    String reason = OplusEngineerManager.transferByteListToString(mResult);
                    if (reason != null) {
                        setEngineerResult(true, String.format(Locale.US, "Fail:%s\n", reason));
                    } else {
                        setEngineerResult(true, FAIL);
                    }
                } else {
                    setEngineerResult(true, FAIL);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Staged files are copied first. Then there is a 200 ms sleep before crypto command 24 runs.
     * PASS or FAIL follows a zero or nonzero return.
     */
    private void generatePKICert() {
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        moveKeyFilesToVendor();
        SystemClock.sleep(200);
        int ret = SecurityInterface.runCryptoCmd((byte) 24);
        if (ret == 0) {
            setEngineerResult(true, PASS);
        } else {
            setEngineerResult(true, FAIL);
        }
    }

    /**
     * The group certificate follows the same sequence as generatePKICert, but with crypto command
     * 29.
     */
    private void generatePKIGroupCert() {
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        moveKeyFilesToVendor();
        SystemClock.sleep(200);
        int ret = SecurityInterface.runCryptoCmd((byte) 29);
        if (ret == 0) {
            setEngineerResult(true, PASS);
        } else {
            setEngineerResult(true, FAIL);
        }
    }

    /**
     * Uses the same rule as checkKeyStatus. A status of -21, or no support at all, gives "NOT
     * SUPPORT". Otherwise 0 is PASS and any other value is FAIL.
     */
    private void verifyPKICert() {
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        int status = SecurityInterface.getPKICertStatus();
        if (SecurityInterface.isPKICertSupport() && (status != -21)) {
            if (status == 0) {
                setEngineerResult(true, PASS);
            } else {
                setEngineerResult(true, FAIL);
            }
        } else {
            setEngineerResult(true, "NOT SUPPORT");
        }
    }

    private void verifyPKIGroupCert() {
        if (!SecurityInterface.isRPMBReady()) {
            setEngineerResult(true, RPMB_ENABLE_STATE_ERROR);
            KeyStatusLog(RPMB_STATE_ERROR);
            return;
        }

        if (SecurityInterface.isPKIGroupCertSupport()) {
            int status = SecurityInterface.getPKIGroupCertStatus();
            if (status == 0) {
                setEngineerResult(true, PASS);
            } else {
                setEngineerResult(true, FAIL);
            }
        } else {
            setEngineerResult(true, "NOT SUPPORT");
        }
    }

    /**
     * The instance comes from an optional argument and defaults to "default". Names other than
     * default, strongbox and widevine give "ret: -10002". An unsupported instance gives "ret: -1".
     * A null string from the generator gives "ret: -10001\n". Any other string is wrapped between
     * BEGIN and END marker lines.
     */
    private void genRkpInfo() {
        String instance = getNextArg();
        if (null == instance)
            instance = "default";
        if (!instance.equals("default") && !instance.equals("strongbox") && !instance.equals("widevine")) {
            Log.e(TAG, "genRkpInfo: instance error: " + instance);
            setEngineerResult(true, "ret: -10002");
            return;
        }

        // && binds tighter than ||, so each line is its own check that an instance is named and
        // not supported.
        if (instance.equals("default") && !SecurityInterface.isSupportRkpDefault()
                || instance.equals("widevine") && !SecurityInterface.isSupportRkpWidevine()
                || instance.equals("strongbox") && !SecurityInterface.isStrongBoxSupport(mContext)) {
            setEngineerResult(true, "ret: -1");
            return;
        }

        String rkpInfo = SecurityInterface.genRkpInfo(instance);
        if (rkpInfo == null) {
            setEngineerResult(true, "ret: -10001\n");
        } else {
            setEngineerResult(true, "ret: 0\n----BEGIN REMOTE PROVISION KEY----\n"
                    + rkpInfo + "\n----END REMOTE PROVISION KEY----\n");
        }
    }

    /**
     * Lists the RKP instances the device can serve. The second instance is added only when
     * ro.board.first_api_level is above 33 and support is reported. A missing property reads as 0.
     * For example, level 34 with support and a provisioned StrongBox gives
     * "OK:default;widevine;strongbox".
     */
    private String getRkpObjects() {
        String result;

        int firstApiLevel = SystemProperties.getInt("ro.board.first_api_level", 0);
        boolean isWidevineRkpSupport = SecurityInterface.isSupportRkpWidevine();
        Log.d(TAG, "getRkpObjects  isSupportWidevine =" + isWidevineRkpSupport);
        if (firstApiLevel > 33 && isWidevineRkpSupport) {
            result = "OK:default;widevine";
        } else {
            result = "OK:default";
        }

        boolean StrongBoxSupport = SecurityInterface.isStrongBoxSupport(mContext);
        if (StrongBoxSupport) {
            if (SecurityInterface.isStrongBoxProvisioned(mContext)) {
                result += ";strongbox";
            } else {
                // When StrongBox is not yet provisioned, this provisions it on the spot. The steps
                // are: RPMB state must be 0, no applet update may be pending, then the device IDs
                // are provisioned, then the state is locked. The first failing step returns its
                // own "FAIL:" text, and ";strongbox" is added only after every step succeeds.
                int rpmbState = SecurityInterface.getRpmbState();
                if (rpmbState != 0) {
                    return "FAIL:rpmb not ready";
                }
                StrongBoxManager manager = new StrongBoxManager(mContext);
                if (manager.appletUpdateAvailable()) {
                    return "FAIL:please update strongbox applet";
                } else if (!manager.provisionDeviceIDs()) {
                    return "FAIL:strongbox_provision_device_ids failed";
                } else if (!manager.lockProvisionState()) {
                    return "FAIL:strongbox_lock_provision_state failed";
                }
                result += ";strongbox";
            }
        }
        return result;
    }

    /**
     * Invokes cryptoeng method 2014 with a raw map whose key 26 holds "0", and passes 26 again as
     * an argument. A null result means the invoke failed, and any non-success code other than
     * 10401 is reported as "Fail".
     */
    private void eSE2ECDH() {
        HashMap data = new HashMap<>();
        data.put(26, "0");

        CryptoengManager.Result result = CryptoengManager.cryptoengInvokeMethod(
                2014, data, 26, false);

        if (result == null) {
            Log.e(TAG, "eSE2ECDH: cryptoeng invoke fail");
            setEngineerResult(true, "Fail");
        } else {
            Log.w(TAG, "eSE2ECDH: cryptoeng return code = " + result.getCode());

            // return code 10401 is also accepted as a pass
            if (result.isSuccess() || result.getCode() == 10401) {
                setEngineerResult(true, "Pass");
            } else {
                setEngineerResult(true, "Fail");
            }
        }
    }

    /**
     * The secure element service is fetched by its full name. A null binder gives "Fail,Cannot get
     * service". The device must report itself locked, or the result is "Fail".
     */
    private void iseECHD() {
        Log.d(TAG, "iseECHD: enter");
        String ovalServiceName = "vendor.oplus.hardware.secure_element.ISecureElement/default";
        IBinder binder = ServiceManager.getService(ovalServiceName);
        if (binder == null) {
            Log.w(TAG, "SECryptoManager: getService return null");
            setEngineerResult(true, "Fail,Cannot get service");
            return;
        }
        ISecureElement service = ISecureElement.Stub.asInterface(binder);
        try {
            if (!service.is_device_locked()) {
                Log.e(TAG, "is_device_locked return false");
                setEngineerResult(true, "Fail");
                return;
            }
            // symmetric_crypto is called twice with the same fixed key and 8888. The first call
            // passes mode 1 on the plaintext, and the second passes mode 2 on the first output.
            // The check passes only when the second output equals the original plaintext byte for
            // byte.
            byte[] plainText = HexStringUtils.hexStringToByteArray("1122334455667788");
            byte[] key = HexStringUtils.hexStringToByteArray("112233445566778899aabbccddeeff");
            byte[] result = service.symmetric_crypto(plainText, key, 8888, 1);
            byte[] originData = service.symmetric_crypto(result, key, 8888, 2);
            if (!Arrays.equals(originData, plainText)) {
                setEngineerResult(true, "Fail");
                return;
            }
        } catch (RemoteException | ServiceSpecificException e) {
            Log.e(TAG, "iseECHD: ", e);
            setEngineerResult(true, "Fail");
            return;
        }
        setEngineerResult(true, "Pass");
    }

    /**
     * The hardware check maps -1 to failure and 1 to "Need to write key". Any other value,
     * including 0, is reported as "No need to write key".
     */
    private void handleEseKeyCommand(String cmd) {
        switch (cmd) {
            case "--check_ese_hardware":
                int result = SecurityInterface.checkEseHardware();
                if (result == -1) {
                    setEngineerResult(true, "FAIL: ESE check failed");
                } else if (result == 1) {
                    setEngineerResult(true, "OK: Need to write key");
                } else {
                    setEngineerResult(true, "OK: No need to write key");
                }
                break;
            case "--put_ese_root_key":
                // The root key arrives as a Base64 argument and is decoded with NO_WRAP before it
                // is passed to putEseRootKey.
                String keybox = getNextArgRequired();
                byte[] rootKey = Base64.decode(keybox, Base64.NO_WRAP);
                byte[] resultWithCplc = SecurityInterface.putEseRootKey(rootKey);
                // A null reply or one shorter than 4 bytes is a write failure. The return code
                // comes from transferByteArrayToInt with 4, and the CPLC hex text comes from
                // bytesToHexString with the same 4.
                if (resultWithCplc == null || resultWithCplc.length < 4) {
                    Log.e(TAG, "put_ese_root_key: cryptoeng return fail");
                    setEngineerResult(true, "FAIL: Failed to write root key");
                    return;
                }
                int retCode = SecurityInterface.transferByteArrayToInt(resultWithCplc, 4);
                Log.d(TAG, "handleEseKeyCommand: put_ese_root_key return: " + retCode);

                // Code 0 reports that the key was written and verified, and code 1 reports that it
                // was only verified. Both add the CPLC hex, and every other code is a failure.
                if (retCode == 0) {
                    setEngineerResult(true, "OK: Write and verify root key success. CPLC:"
                            + HexStringUtils.bytesToHexString(resultWithCplc, 4));
                } else if (retCode == 1) {
                    setEngineerResult(true, "OK: Verify root key success. CPLC:"
                            + HexStringUtils.bytesToHexString(resultWithCplc, 4));
                } else {
                    setEngineerResult(true, "FAIL: Failed to write root key");
                }

                break;
            default:
                break;
        }
    }
}
