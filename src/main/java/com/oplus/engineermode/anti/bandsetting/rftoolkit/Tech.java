/*
 * Radio technologies, each carrying the integer code passed to the RF test service's band, antenna
 * and transmit calls.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

public enum Tech {
    GSM(0),
    CDMA(1),
    WCDMA(2),
    TDSCDMA(3),
    LTE(4),
    NR(5),
    CDMA_1XEVDO(6),
    UNKNOWN(99);

    public int value;

    Tech(int value) {
        this.value = value;
    }
}
