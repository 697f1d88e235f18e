package com.oplus.engineermode.security.sdk;

import android.content.Context;

/**
 * One cryptoeng test item: a title to show and a test that gives a result.
 */
public interface CryptoengTestInterface {

    int getTitle();

    TestResult test(Context context);

    /**
     * Whether the item passed, and the text to show beside it.
     */
    class TestResult {
        private final boolean mSuccess;
        private final String mExtra;

        public TestResult(boolean success, String extra) {
            mSuccess = success;
            mExtra = extra;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public String getExtra() {
            return mExtra;
        }
    }
}
