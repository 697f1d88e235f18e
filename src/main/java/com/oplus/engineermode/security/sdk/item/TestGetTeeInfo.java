/*
 * Requests a device identifier from the crypto engine and shows it as a passing result. getTeeInfo
 * throws CryptoengServiceInvokeFailException when the engine answers with failure, and returns
 * null when it gives no answer. test() turns the exception into a message that includes the
 * engine's error code. A null, like any other Throwable, becomes a generic call-failure message.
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

public final class TestGetTeeInfo implements CryptoengTestInterface {
    private static final String TAG = "TestGetTeeInfo";


    @Override
    public int getTitle() {
        return R.string.get_tee_info;
    }

    @Override
    public TestResult test(Context context) {
        try {
            String teeInfo = getTeeInfo();
            // Null is rethrown so it lands in the generic Throwable branch below.
            if (teeInfo == null) {
                throw new RuntimeException();
            }
            return new TestResult(true, teeInfo);
        } catch (CryptoengServiceInvokeFailException e) {
            Log.e(TAG, "test: ", e);
            // The engine's error code fills the format argument of the localized string.
            return new TestResult(false, context.getString(R.string.test_cryptoeng_method_fail, e.getErrorCode()));
        } catch (Throwable tr) {
            Log.e(TAG, "test: ", tr);
            return new TestResult(false, context.getString(R.string.test_cryptoeng_call_fail));
        }
    }

    private String getTeeInfo() {
        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_CORE_GET_DEVICEID.getCode());
        helper.setExpectRspType(MethodParamType.CORE_DEVICEID_T.getCode());
        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result != null && result.isSuccess()) {
            // Invalid UTF-8 sequences become replacement characters rather than causing a failure.
            return new String(result.getExtraBytes(), StandardCharsets.UTF_8);
        }
        Log.e(TAG, "presetDataDec: cryptoeng return null or fail");
        if (result != null) {
            throw new CryptoengServiceInvokeFailException(result.getCode());
        }
        return null;
    }
}
