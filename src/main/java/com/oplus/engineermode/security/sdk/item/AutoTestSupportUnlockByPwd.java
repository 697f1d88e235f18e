/*
 * Asks the crypto service whether unlocking by password is supported and reports the answer as a
 * pass or a fail. test calls getTestSupportUnlockByPwd: a successful result passes, a null result
 * fails, a result with success false fails with its error code, and any other throwable fails with
 * a generic call-failure message.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

public final class AutoTestSupportUnlockByPwd implements CryptoengTestInterface {
    private static final String TAG = "AutoTestEncDec";

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public int getTitle() {
        return R.string.support_unlock_by_pws;
    }

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public TestResult test(Context context) {
        try {
            // A false here means the helper returned no result at all; a service-reported failure
            // arrives instead as the exception caught below.
            if (!getTestSupportUnlockByPwd()) {
                return new TestResult(false, context.getString(R.string.test_fail));
            }
            return new TestResult(true, context.getString(R.string.test_pass));
        } catch (CryptoengServiceInvokeFailException cryptoengServiceInvokeFailException) {
            Log.e(TAG, "test: ", cryptoengServiceInvokeFailException);
            return new TestResult(false, context.getString(R.string.test_cryptoeng_method_fail, Integer.valueOf(cryptoengServiceInvokeFailException.getErrorCode())));
        } catch (Throwable th) {
            Log.e(TAG, "test: ", th);
            return new TestResult(false, context.getString(R.string.test_cryptoeng_call_fail));
        }
    }

    /**
     * Sends the command with no parameter, no expected response type, and isOversea false. It
     * throws when a result exists but reports failure.
     */
    private boolean getTestSupportUnlockByPwd() {
        CryptoengHelper.Result result = CryptoengHelper.cryptoengInvokeMethod(MethodType.CE_CMD_RUN_FINDPHONE_IS_SUPPORT_UNLOCK_BY_PASSWD.getCode());
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "msgEnc: cryptoeng return null or fail");
            if (result != null) {
                throw new CryptoengServiceInvokeFailException(result.getCode());
            }
            return false;
        }
        // Only reached when success is true, so this returns true.
        return result.isSuccess();
    }
}
