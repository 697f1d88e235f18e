package com.oplus.engineermode.network.base;

public class PhoneConstants {
    /**
     * The allowable values for the slot.
     */
    public static final int SUB1 = 0;
    /**
     * Slot indices start at zero: SUB1 is the first slot and SUB2 the second.
     */
    public static final int SUB2 = 1;
}
