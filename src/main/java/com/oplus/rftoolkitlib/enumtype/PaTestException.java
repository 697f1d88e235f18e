/*
 * Reasons a PA test can stop, each with an int code; NO_ERROR is 4, not 0.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum PaTestException {
    PRE_CONDITION_CHECK_FAIL(0),
    LOW_BATTERY_ERROR(1),
    REBOOT_MODEM_ERROR(2),
    TIME_OUT_ERROR(3),
    NO_ERROR(4);

    public int value;

    PaTestException(int value) {
        this.value = value;
    }
}
