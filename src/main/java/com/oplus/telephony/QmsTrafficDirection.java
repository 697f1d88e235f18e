package com.oplus.telephony;

/** Traffic direction of a data-stall measurement; QmsDataStallParam parcels it by ordinal. */
public enum QmsTrafficDirection {
    UPLINK,
    DOWNLINK
}
