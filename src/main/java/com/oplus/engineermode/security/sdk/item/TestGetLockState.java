/*
 * Queries the crypto engine with a single numeric command. A result code of 0 counts as a pass,
 * and the raw code is shown in either case.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

public final class TestGetLockState implements CryptoengTestInterface {
    private static final String TAG = "TestGetLockState";

    private int getLockStatus() {
        // The code is returned whether or not the result reports success; -1 stands for no result
        // at all.
        CryptoengHelper.Result result = CryptoengHelper.cryptoengInvokeMethod(18);
        if (result == null) {
            Log.e(TAG, "msgEnc: cryptoeng return null");
            return -1;
        }
        return result.getCode();
    }


    @Override
    public int getTitle() {
        return R.string.get_lock_state;
    }

    @Override
    public TestResult test(Context context) {
        try {
            int code = getLockStatus();
            // For example, a missing result gives code -1, so the item fails and displays "-1".
            return new TestResult(code == 0, String.valueOf(code));
        } catch (Throwable tr) {
            Log.e(TAG, "test: ", tr);
            return new TestResult(false, context.getString(R.string.test_cryptoeng_call_fail));
        }
    }
}
