/*
 * Holds a strategy mode with low and high delay values and sends a PA test case to the service
 * matching that mode, passing itself along so the service can read them.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Message;

import com.oplus.rftoolkitlib.enumtype.StrategyMode;

public class Strategy {
    public int hDelay;
    public int lDelay;
    public StrategyMode strategy;

    CommonPATestService commonTest;

    public Strategy() {
        this.strategy = StrategyMode.DEFAULT;
        this.lDelay = 0;
        this.hDelay = 0;
    }

    public Strategy(String mode, String lDelay, String hDelay) {
        // If any argument is null, all three fields fall back to DEFAULT and zero. Otherwise the
        // delays go through Integer.parseInt, which throws NumberFormatException on text such as
        // "5ms".
        if (lDelay == null || hDelay == null || mode == null) {
            this.strategy = StrategyMode.DEFAULT;
            this.lDelay = 0;
            this.hDelay = 0;
        } else {
            this.strategy = StrategyMode.getEnum(mode);
            this.lDelay = Integer.parseInt(lDelay);
            this.hDelay = Integer.parseInt(hDelay);
        }
    }

    public void run(PATestCase testcase, Message userMsg, Context mContext) {
        // Only VCCAGING selects the Vcc service, and every other mode, DEFAULT included, uses
        // CommonPATestService.
        if (this.strategy == StrategyMode.VCCAGING) {
            commonTest = VccCommonPATestService.getInstance(mContext);
        } else {
            commonTest = CommonPATestService.getInstance(mContext);
        }     

        commonTest.requireTest(testcase, userMsg, this);
    }

    public String toString() {
        String s = "";
        s += " strategy=" + this.strategy.toString();
        s += ", lDelay=" + lDelay;
        s += ", hDelay=" + hDelay;
        return s;
    }
}
