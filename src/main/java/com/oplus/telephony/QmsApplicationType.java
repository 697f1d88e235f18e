package com.oplus.telephony;

/** Application type of a data-stall measurement; QmsDataStallParam parcels it by ordinal. */
public enum QmsApplicationType {
    DEFAULT
}
