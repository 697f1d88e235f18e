/*
 * Adds pressure-run hooks to the basic test item contract: whether to continue after a failure,
 * and a precondition text built from a Context.
 */
package com.oplus.engineermode.security.sdk;

import android.content.Context;

/**
 * Cryptoeng pressure test interface.
 */
public interface CryptoengPressureTestInterface extends CryptoengTestInterface {
    boolean continueWithFail();

    String getPreCondition(Context context);
}
