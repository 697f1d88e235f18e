/*
 * Integer codes for the NFC read-label test, each an offset from 0x400000 inside the connectivity
 * range 0x400000 to 0x4FFFFF. For example, open is 0x400001 and close is 0x400003.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

public class ConnectivityCommands {

    private static final int CONNECTIVITY_COMMAND_BEGINNING = 0x400000;
    private static final int CONNECTIVITY_COMMAND_MAX = 0x4FFFFF;

    //---------------- NFC--------------------------------------------
    /*
     * nfc read label open
     */
    public static final int FM_AT_START_NFC_READ_LABEL_TEST = CONNECTIVITY_COMMAND_BEGINNING + 1;
    /*
     * nfc read label query
     */
    public static final int FM_AT_GET_NFC_READ_LABEL_TEST_RESULT = CONNECTIVITY_COMMAND_BEGINNING + 2;
    /*
     * nfc read label close
     */
    public static final int FM_AT_STOP_NFC_READ_LABEL_TEST = CONNECTIVITY_COMMAND_BEGINNING + 3;
    //----------------------------------------------------------------
}
