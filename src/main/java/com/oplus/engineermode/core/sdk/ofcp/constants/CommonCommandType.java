/*
 * Common command names, which CommonCommand.getCommandType matches against its command string by
 * exact name.
 */
package com.oplus.engineermode.core.sdk.ofcp.constants;

public enum CommonCommandType {
    MMI_REQUEST,
    MMI_RESPONSE,
    START_AUTO_TEST_SERVER,
    STOP_AUTO_TEST_SERVER,
    UNKNOWN_COMMAND_TYPE

}
