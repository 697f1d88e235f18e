/*
 * Names the states of a WCN aging run, from ready through the flight-mode and WCN phases to quit.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

public enum WCNAgingState {
    AGING_READY,
    FLIGHT_MODE_INIT,
    WCN_INIT,
    FLIGHT_MODE,
    NORMAL_MODE,
    WCN_ON_MODE,
    WCN_ACTIVE_MODE,
    WCN_OFF_MODE,
    AGING_QUIT,
}
