package com.oplus.engineermode.wireless.constants;

/**
 * enum of the states in the wireless test state machine.
 */
public enum WirelessTestState {
    /**
     * current wifi state is disabling
     */
    WIRELESS_STATE_DISABLING,

    /**
     * current wifi state is disabled
     */
    WIRELESS_STATE_DISABLED,

    /**
     * current wifi state is Enabling
     */
    WIRELESS_STATE_ENABLING,

    /**
     * current wifi state is Enabled
     */
    WIRELESS_STATE_ENABLED,

    /**
     * current wifi state is unknown
     */
    WIRELESS_STATE_UNKNOWN,

    /**
     * wifi scanning channels has been updated
     */
    WIRELESS_CHANNEL_SPEC_UPDATED,

    /**
     * wifi is scanning
     */
    WIRELESS_SCANNING,

    /**
     * wifi scanning has failed
     */
    WIRELESS_SCAN_FAILED,

    /**
     * wifi scanning is done
     */
    WIRELESS_SCAN_DONE,

    /**
     * wifi is connecting
     */
    WIRELESS_CONNECTING,

    /**
     * wifi connection has Succeeded
     */
    WIRELESS_CONNECT_SUCCESS,

    /**
     * wifi connection has failed
     */
    WIRELESS_CONNECT_FAILED,

    /**
     * wireless rssi has changed
     */
    WIRELESS_RSSI_CHANGED,

    /**
     * wireless RSSI_OUT_OF_RANGE
     */
    WIRELESS_RSSI_OUT_OF_RANGE,

    /**
     * wireless has been disconnected by the test program
     */
    WIRELESS_FORCE_DISCONNECTED,

    /**
     * wireless has been unexpectedly disconnected.
     */
    WIRELESS_UNEXPECTED_DISCONNECTED,
}
