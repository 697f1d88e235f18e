/*
 * Bundle key names; sendResponse uses SUCCESS, RESPONSE and CMD_TYPE to pack each result for the
 * callbacks.
 */
package com.oplus.engineermode.core.sdk.mmi;

public class Constants {

    public static final String EXTRA_RESULT_SUCCESS = "SUCCESS";

    public static final String EXTRA_RESULT_STATUS = "STATUS";

    public static final String EXTRA_COMMAND_TYPE = "CMD_TYPE";

    public static final String EXTRA_RESULT_RESPONSE = "RESPONSE";

}
