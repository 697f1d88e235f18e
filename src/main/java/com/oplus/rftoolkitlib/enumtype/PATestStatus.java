/*
 * PA test outcomes, each with an int code from 0 to 3.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum PATestStatus {
    PASS(0),
    FAIL(1),
    EXPECTION(2),
    UNKNOWN(3);

    public int value;

    PATestStatus(int value) {
        this.value = value;
    }
}
