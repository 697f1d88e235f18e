/*
 * String key constants for new-format command text and for MMI command requests and responses;
 * holds no logic.
 */
package com.oplus.engineermode.ofcp.constants;

public class CommandConstants {
    public static final String NEW_OFCP_COMMAND_STRING = "new_ofcp_command_String";
    public static final String EXTRA_MMI_COMMAND_REQUEST = "mmi_command_request";
    public static final String EXTRA_MMI_COMMAND_RESPONSE = "mmi_command_response";
}
