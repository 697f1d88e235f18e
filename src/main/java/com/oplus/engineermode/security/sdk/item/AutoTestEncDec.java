/*
 * Runs an encrypt-then-decrypt round trip through the cryptoeng service three times with a fixed
 * text, checking that each decryption returns the original text. msgEnc and msgDec build helper
 * calls for the common encrypt and decrypt commands, and each pair is called with the same alias,
 * index and store type. The rounds differ only in alias ("0", then empty) and store type (0, then
 * 1). A mismatch, a missing result or a service error ends the test as failed.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodParamType;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

import java.nio.charset.StandardCharsets;

public final class AutoTestEncDec implements CryptoengTestInterface {
    private static final String TAG = "AutoTestEncDec";

    @Override
    public int getTitle() {
        return R.string.test_enc_dec;
    }

    @Override
    public TestResult test(Context context) {
        try {
            // First round: alias "0" with index and store type both 0, so neither optional
            // parameter is sent.
            byte[] msgEnc = msgEnc("for test1124095385640965", "0", 0, 0);
            String msgDec = msgDec(msgEnc, "0", 0, 0);
            if (msgEnc == null || msgDec == null) {
                throw new RuntimeException();
            }
            if (!msgDec.equals("for test1124095385640965")) {
                return new TestResult(false, context.getString(R.string.test_dec_enc_data_not_equal));
            }

            // Second round repeats the check with an empty alias.
            msgEnc = msgEnc("for test1124095385640965", "", 0, 0);
            msgDec = msgDec(msgEnc, "", 0, 0);
            if (msgEnc == null || msgDec == null) {
                throw new RuntimeException();
            }
            if (!msgDec.equals("for test1124095385640965")) {
                return new TestResult(false, context.getString(R.string.test_dec_enc_data_not_equal));
            }

            // Third round sets store type 1, so CORE_STORE_TYPE_T is sent to both encrypt and
            // decrypt.
            msgEnc = msgEnc("for test1124095385640965", "0", 0, 1);
            msgDec = msgDec(msgEnc, "0", 0, 1);
            if (msgEnc == null || msgDec == null) {
                throw new RuntimeException();
            }
            if (!msgDec.equals("for test1124095385640965")) {
                return new TestResult(false, context.getString(R.string.test_dec_enc_data_not_equal));
            }
            return new TestResult(true, context.getString(R.string.test_pass));
        } catch (CryptoengServiceInvokeFailException e) {
            Log.e(TAG, "test: ", e);
            return new TestResult(false,
                    context.getString(R.string.test_cryptoeng_method_fail, e.getErrorCode()));
        } catch (Throwable t) {
            Log.e(TAG, "test: ", t);
            return new TestResult(false, context.getString(R.string.test_cryptoeng_call_fail));
        }
    }

    /**
     * Encrypts text under the given alias and returns the ciphertext bytes. Returns null if the
     * helper yields no result, and throws CryptoengServiceInvokeFailException with the service
     * code if the call reports failure.
     */
    private byte[] msgEnc(String text, String alias, int index, int storeType) {
        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_CORE_COMMON_ENC.getCode());
        // Zero means "not set": index and store type go into the request only when non-zero.
        if (index != 0) {
            helper.putParam(MethodParamType.CORE_INDEX_T.getCode(), index);
        }
        if (storeType != 0) {
            helper.putParam(MethodParamType.CORE_STORE_TYPE_T.getCode(), storeType);
        }
        helper.putParam(MethodParamType.CORE_TEXT_T.getCode(), text);
        helper.putParam(MethodParamType.CORE_ALIAS_BUF_T.getCode(), alias);
        helper.setExpectRspType(MethodParamType.CORE_CIPHERTEXT_T.getCode());
        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "msgEnc: cryptoeng return null or fail");
            if (result != null) {
                throw new CryptoengServiceInvokeFailException(result.getCode());
            }
            return null;
        }
        return result.getExtraBytes();
    }

    /**
     * Inverse of msgEnc: sends the ciphertext with the same alias, index and store type and
     * returns the response as text, with the same null and exception rules.
     */
    private String msgDec(byte[] cipherText, String alias, int index, int storeType) {
        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_CORE_COMMON_DEC.getCode());
        if (index != 0) {
            helper.putParam(MethodParamType.CORE_INDEX_T.getCode(), index);
        }
        if (storeType != 0) {
            helper.putParam(MethodParamType.CORE_STORE_TYPE_T.getCode(), storeType);
        }
        helper.putParam(MethodParamType.CORE_CIPHERTEXT_T.getCode(), cipherText);
        helper.putParam(MethodParamType.CORE_ALIAS_BUF_T.getCode(), alias);
        helper.setExpectRspType(MethodParamType.CORE_TEXT_T.getCode());
        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "msgEnc: cryptoeng return null or fail");
            if (result != null) {
                throw new CryptoengServiceInvokeFailException(result.getCode());
            }
            return null;
        }
        // Decoding as UTF-8 gives a String that test compares directly with the original text.
        return new String(result.getExtraBytes(), StandardCharsets.UTF_8);
    }
}
