/*
 * Shared String keys for the MMI command type, the response and the success flag.
 */
package com.oplus.engineermode.mmi.constants;

/**
 * Constants definition for MMI test.
 */
public class Constants {

    public static final String EXTRA_COMMAND_TYPE = "CMD_TYPE";
    public static final String EXTRA_RESULT_RESPONSE = "RESPONSE";
    public static final String EXTRA_RESULT_SUCCESS = "SUCCESS";

}
