/*
 * Low, middle and high test channel choices, each carrying an integer code.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

public enum ChannelType {
    L(0),
    M(1),
    H(2),
    UNKNOWN(3);

    public int value;

    ChannelType(int value) {
        this.value = value;
    }
}
