/*
 * Holds the command type names as string constants: init and uninit, transmit and receive on and
 * off, DBS, Phya and a catch-all Other.
 */
package com.oplus.engineermode.wireless.wlanftm;

public class Constants {
    //INIT uninit tx_on tx_off rx_on rx_off DBS Phya
    public static final String COMMAND_TYPE_INIT = "INIT";
    public static final String COMMAND_TYPE_UNINIT = "UNINIT";
    /**
     * Casing differs between constants (INIT but Tx_On), so an exact comparison must use the
     * spelling as written.
     */
    public static final String COMMAND_TYPE_TX_ON = "Tx_On";
    public static final String COMMAND_TYPE_TX_OFF = "Tx_Off";
    public static final String COMMAND_TYPE_RX_ON = "Rx_On";
    public static final String COMMAND_TYPE_RX_OFF = "Rx_Off";
    public static final String COMMAND_TYPE_DBS = "DBS";
    public static final String COMMAND_TYPE_PHYA = "Phya";
    public static final String COMMAND_TYPE_OTHER = "Other";
}
