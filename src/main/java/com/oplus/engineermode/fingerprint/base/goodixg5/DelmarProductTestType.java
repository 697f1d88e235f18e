/*
 * Numbers the product test commands from 0 in steps of one. CMD_TEST_MAX, 7, is one past the last
 * command and equals their count.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

public class DelmarProductTestType {

    public static final int CMD_TEST_ENUMERATE = 0;
    public static final int CMD_TEST_GET_VERSION = 1;
    public static final int CMD_TEST_RESET_PIN = 2;
    public static final int CMD_TEST_INTERRUPT_PIN = 3;
    public static final int CMD_TEST_CANCEL = 4;
    public static final int CMD_TEST_GET_CONFIG = 5;
    public static final int CMD_TEST_SET_CONFIG = 6;
    public static final int CMD_TEST_MAX = 7;
}
