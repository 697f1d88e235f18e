/*
 * Runs one step of a repeated password verification check against the crypto engine, using a
 * known-correct and a known-wrong six-digit password on alternate calls. Each test call first
 * fetches a handler blob from the engine. It then hashes the password with SHA-256, appends the
 * blob, hashes that buffer again and sends the digest in a verify command. The outcome is mapped
 * to pass or fail by which password was expected this time, including engine error codes raised as
 * CryptoengServiceInvokeFailException. The alternation lives in an instance field, so the same
 * instance must be reused across calls.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengPressureTestInterface;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodParamType;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PressureTestVerifyPwd implements CryptoengPressureTestInterface {
    private static final String TAG = "PressureTestVerifyPwd";
    private static final int CE_ERROR_HASH_NOT_SAME = 0x2721;
    private static final int CE_ERROR_PSW_IN_LOCK_TIME = 0x2730;
    /**
     * Chooses the password for the next test call. It is flipped after every call, so calls go
     * correct, wrong, correct and so on, starting with the correct one.
     */
    private boolean shouldSuccess = true;
    private static final String pwd = "000000";
    private static final String wrongPwd = "123456";

    @Override
    public int getTitle() {
        return R.string.privacy_pwd_test;
    }


    @Override
    public CryptoengTestInterface.TestResult test(Context context) {
        try {
            int result = teePwdVerityPMS(shouldSuccess ? pwd : wrongPwd);
            // A pass on the correct password needs a return of 1. A return of 0 (no handler or no
            // digest) or -1 (no engine result) fails either way, and a 1 for the wrong password
            // also fails.
            if (result == 1 && shouldSuccess) {
                return new CryptoengTestInterface.TestResult(true, null);
            }
            return new CryptoengTestInterface.TestResult(false, null);
        } catch (CryptoengServiceInvokeFailException e) {
            Log.e(TAG, "test: ", e);
            // For the wrong password the engine reports failure through an exception. Only the
            // hash-mismatch code counts as the expected rejection.
            if (!shouldSuccess && e.getErrorCode() == CE_ERROR_HASH_NOT_SAME) {
                return new CryptoengTestInterface.TestResult(true, null);
            }
            // The lock-time code passes whichever password was sent.
            if (e.getErrorCode() == CE_ERROR_PSW_IN_LOCK_TIME) {
                return new CryptoengTestInterface.TestResult(true, null);
            }
            return new CryptoengTestInterface.TestResult(false, null);
        } catch (Throwable tr) {
            Log.e(TAG, "test: ", tr);
            return new CryptoengTestInterface.TestResult(false, null);
        } finally {
            // Runs on every exit path, including unexpected Throwables, so the alternation never
            // stalls.
            shouldSuccess = !shouldSuccess;
        }
    }

    /**
     * Returns 1 on a successful verify, 0 when the handler or the first digest is missing, and -1
     * when the engine gives no result. When the result reports failure, it throws
     * CryptoengServiceInvokeFailException carrying the engine code.
     */
    private int teePwdVerityPMS(String pwd) {
        byte[] olddata = getPrivacyHandler();
        if (olddata == null) {
            return 0;
        }

        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_PMS_VERIFY.getCode());
        helper.putParam(MethodParamType.PMS_TYPE_T.getCode(), 1);
        helper.putParam(MethodParamType.PMS_VERIFY_TYPE_T.getCode(), 1);
        //get password hash value
        byte[] pwdHashValue = getSHA256(pwd);
        if (pwdHashValue == null) {
            return 0;
        }
        // password hash followed by the privacy handler
        byte[] hashTmp = new byte[40];
        System.arraycopy(pwdHashValue, 0, hashTmp, 0, pwdHashValue.length);
        System.arraycopy(olddata, 0, hashTmp, pwdHashValue.length, olddata.length);
        byte[] hashTmpSha256 = getSHA256(hashTmp);
        helper.putParam(MethodParamType.PMS_VERIFY_BUFFER_T.getCode(), hashTmpSha256);
        helper.setExpectRspType(MethodType.CE_CMD_PMS_VERIFY.getCode());
        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result != null && result.isSuccess()) {
            return 1;
        }
        Log.e(TAG, "presetDataDec: cryptoeng return null or fail");
        if (result != null) {
            throw new CryptoengServiceInvokeFailException(result.getCode());
        }
        return -1;
    }

    /**
     * Asks the engine for info with the same PMS type as the verify call and returns the
     * response's extra bytes. It returns null only when no result comes back; a failed result
     * throws with its code, which test() then maps.
     */
    private byte[] getPrivacyHandler() {
        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_PMS_GET_INFO.getCode());
        helper.putParam(MethodParamType.PMS_TYPE_T.getCode(), 1);
        helper.putParam(MethodParamType.PMS_HIDE_EMAIL_T.getCode(), 1);
        helper.setExpectRspType(MethodParamType.PMS_HANDLER_T.getCode());

        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result != null && result.isSuccess()) {
            return result.getExtraBytes();
        }
        Log.e(TAG, "presetDataDec: cryptoeng return null or fail");
        if (result != null) {
            throw new CryptoengServiceInvokeFailException(result.getCode());
        }
        return null;
    }

    private byte[] getSHA256(String src) {
        return getSHA256(src.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null only if the platform lacks SHA-256; otherwise the digest is 32 bytes.
     */
    private byte[] getSHA256(byte[] buffer) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(buffer);
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getSHA256: ", e);
        }
        return null;
    }

    @Override
    public String getPreCondition(Context context) {
        return context.getString(R.string.privacy_pwd_test_pre_condition);
    }

    @Override
    public boolean continueWithFail() {
        return false;
    }
}
