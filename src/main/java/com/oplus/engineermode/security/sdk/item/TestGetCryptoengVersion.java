/*
 * Test item for the crypto engine version; its test call only logs and returns a failed result
 * with a fixed message, without contacting any service.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;
import android.util.Log;

import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

public final class TestGetCryptoengVersion implements CryptoengTestInterface {
    private static final String TAG = "TestGetCryptoengVersion";

    @Override
    public int getTitle() {
        return R.string.get_cryptoeng_version;
    }

    @Override
    public TestResult test(Context context) {
        Log.d(TAG, "test: ");
        return new TestResult(false, "待实现");
    }
}
