package com.oplus.engineermode.ofcp.constants;

public enum CommonCommandType {
    /**
     * MMI command request.
     */
    MMI_REQUEST,
    /**
     * MMI command response.
     */
    MMI_RESPONSE,
    /**
     * the command to start auto test
     * server.
     */
    START_AUTO_TEST_SERVER,
    STOP_AUTO_TEST_SERVER,
    /**
     * the undefined command.
     */
    UNKNOWN_COMMAND_TYPE,
}
