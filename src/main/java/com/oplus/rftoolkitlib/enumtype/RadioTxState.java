package com.oplus.rftoolkitlib.enumtype;

/**
 * Enum of radio TX states. TX Off or On.
 */
public enum RadioTxState {
    /**
     * OFF is 0 and ON is 1.
     */
    OFF(0),
    ON(1);

    public int value;

    RadioTxState(int txState) {
        value = txState;
    }
}
