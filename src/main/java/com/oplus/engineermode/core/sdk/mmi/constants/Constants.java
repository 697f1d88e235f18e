package com.oplus.engineermode.core.sdk.mmi.constants;

public class Constants {

    // keys for result extras
    public static final String EXTRA_RESULT_SUCCESS = "SUCCESS";
    /**
     * Senders and receivers must spell these keys exactly the same.
     */
    public static final String EXTRA_RESULT_RESPONSE = "RESPONSE";

    /*
     * keys for CMD extras
     */
    public static final String EXTRA_COMMAND_TYPE = "CMD_TYPE";
}
