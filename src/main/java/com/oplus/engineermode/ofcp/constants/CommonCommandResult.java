/*
 * Outcome values for common commands; CommonCommandResponse stores the chosen constant's name as
 * its result text.
 */
package com.oplus.engineermode.ofcp.constants;

public enum CommonCommandResult {
    NOT_SUPPORT,
    PASS,
    FAIL,
    TIMEOUT,
}
