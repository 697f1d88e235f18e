/*
 * PA test error codes: 0 for no error, 1 for a general error.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum  PATestErr {
    NO_ERROR(0),
    GENERAL_ERR(1);

    public int value;

    PATestErr(int value) {
        this.value = value;
    }
}
