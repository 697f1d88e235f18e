/*
 * Holds constants only: a debug flag, two phone ids and the invalid subscription marker.
 */
package com.oplus.engineermode.network.manualtest;

public class SimUtils {
    public static final boolean DEBUG_FLAG = true;

    public static final int PHONE_ID0 = 0;
    public static final int PHONE_ID1 = 1;

    public static final int SUB_INVALID = -1;
}
