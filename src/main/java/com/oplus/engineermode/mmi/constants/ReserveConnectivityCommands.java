package com.oplus.engineermode.mmi.constants;

/**
 * Connectivity command codes, sharing a value space with ReserveCommonCommands. WLAN uses 144 to
 * 146, Bluetooth 148 to 150, GPS 151 to 153 and 156 to 157, and WLAN test mode 154 to 155, leaving
 * 147 unused. NFC takes 257 to 259, 263 to 265 and 280, clear of the common fingerprint codes from
 * 266 to 278.
 */
public class ReserveConnectivityCommands {
    /**
     * blue tooth search
     */
    public static final int FM_AT_BLUET_SEARCH = 148;

    /**
     * blue tooth get search result
     */
    public static final int FM_AT_BLUET_GET_SEARCHRESULT = 149;

    /**
     * blue tooth close
     */
    public static final int FM_AT_BLUET_CLOSE = 150;

    /**
     * gps Start
     */
    public static final int FM_AT_GPS_START = 151;

    /**
     * gps normal start
     */
    public static final int FM_AT_GPS_INF = 152;

    /**
     * gps exit
     */
    public static final int FM_AT_GPS_EXIT = 153;

    /**
     * wlan test mode
     */
    public static final int FM_AT_WLAN_TEST_MODE = 154;

    /**
     * wlan test mode exit
     */
    public static final int FM_AT_WLAN_TEST_MODE_EXIT = 155;

    /**
     * wlan open and connect
     */
    public static final int FM_AT_WLAN_OPEN_AND_CONNECT = 144;

    /**
     * wlan get rssi
     */
    public static final int FM_AT_WLAN_GET_RSSI = 145;

    /**
     * wlan exit
     */
    public static final int FM_AT_WLAN_EXIT = 146;

    /**
     * gps cold start
     */
    public static final int FM_AT_GPS_COLD_START = 156;

    /**
     * gps snr of prn29
     */
    public static final int FM_AT_GPS_SNR_OF_PRN29 = 157;

    /**
     * nfc test start
     */
    public static final int FM_AT_NFC_TEST_START = 257;

    /**
     * nfc test get data
     */
    public static final int FM_AT_NFC_TEST_GET_DATA = 258;

    /**
     * nfc test exit
     */
    public static final int FM_AT_NFC_TEST_EXIT = 259;

    /**
     * simulate simcard 1: address: block 0 page 0x0d
     */
    public static final int FM_AT_NFC_SIMULATE_SIMCARD_1 = 263;

    /**
     * simulate simcard 2: address: block 0 page 0x0e
     */
    public static final int FM_AT_NFC_SIMULATE_SIMCARD_2 = 264;

    /**
     * simulate simcard exit: address: block 0 page0, 1,  0x0d, 0x0e
     */
    public static final int FM_AT_NFC_SIMULATE_SIMCARD_EXIT = 265;

    /***
     * embedded SE test
     *
     */
    public static final int FM_AT_NFC_EMBEDDED_SE_TEST = 280;

}
