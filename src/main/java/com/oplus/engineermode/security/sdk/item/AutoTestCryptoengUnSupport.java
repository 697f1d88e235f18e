/*
 * Checks that the cryptoeng service rejects an unknown command. It sends an unrecognized command
 * id through a fresh CryptoengHelper and passes only when a result comes back with error code
 * 10045.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

public class AutoTestCryptoengUnSupport implements CryptoengTestInterface {
    protected static int unSupportErrorCode = 10045;

    @Override
    public int getTitle() {
        return R.string.title_test_cryptoeng_unsupport;
    }

    @Override
    public TestResult test(Context ctx) {
        CryptoengHelper cryptoengHelper = new CryptoengHelper();
        // cmd id unknown, will return unsupport error
        // we need to get this error
        cryptoengHelper.setCmdId(12345678);
        CryptoengHelper.Result r = cryptoengHelper.cryptoengInvokeMethod();
        // A null result, a success or any other error code all count as failure, so a service that
        // accepts unknown commands fails this test.
        if (r != null && r.getCode() == unSupportErrorCode) {
            return new TestResult(true, ctx.getString(R.string.test_pass));
        } else {
            return new TestResult(false, ctx.getString(R.string.test_fail));
        }
    }
}
