/*
 * Static registries of test item instances: three info queries, six automatic tests and two
 * pressure tests. Each array is built once when the class loads and is public and non-final. Every
 * reader therefore shares the same item objects and any state they hold, and a reassignment would
 * be seen by all of them.
 */
package com.oplus.engineermode.security.sdk;

import com.oplus.engineermode.security.sdk.item.AutoTestCryptoengUnSupport;
import com.oplus.engineermode.security.sdk.item.AutoTestEciesEncDec;
import com.oplus.engineermode.security.sdk.item.AutoTestEciesPreDataDec;
import com.oplus.engineermode.security.sdk.item.AutoTestEncDec;
import com.oplus.engineermode.security.sdk.item.AutoTestPreDataDec;
import com.oplus.engineermode.security.sdk.item.AutoTestSupportUnlockByPwd;
import com.oplus.engineermode.security.sdk.item.PressureTestEciesPreDataDec;
import com.oplus.engineermode.security.sdk.item.PressureTestVerifyPwd;
import com.oplus.engineermode.security.sdk.item.TestGetIfaaModel;
import com.oplus.engineermode.security.sdk.item.TestGetLockState;
import com.oplus.engineermode.security.sdk.item.TestGetTeeInfo;

/**
 * Cryptoeng test items.
 */
public final class CryptoengTestItems {
    /**
     * Entries are stored in this array order.
     */
    public static CryptoengTestInterface[] getInfoItems = new CryptoengTestInterface[]{
            new TestGetIfaaModel(),
            new TestGetTeeInfo(),
            new TestGetLockState()};

    public static CryptoengTestInterface[] autoTestItems = new CryptoengTestInterface[]{
            new AutoTestEncDec(),
            new AutoTestPreDataDec(),
            new AutoTestSupportUnlockByPwd(),
            new AutoTestEciesEncDec(),
            new AutoTestEciesPreDataDec(),
            new AutoTestCryptoengUnSupport(),
    };

    /**
     * The narrower element type lets callers use continueWithFail and getPreCondition without a
     * cast.
     */
    public static CryptoengPressureTestInterface[] pressureTestItems = new CryptoengPressureTestInterface[]{
            new PressureTestVerifyPwd(),
            new PressureTestEciesPreDataDec()
    };

}
