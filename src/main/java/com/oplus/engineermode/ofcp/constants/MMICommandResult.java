/*
 * Outcome values for MMI commands, stored by name in MMIResponse; EXCEPTION has no match in
 * CommonCommandResult.
 */
package com.oplus.engineermode.ofcp.constants;

public enum MMICommandResult {
    NOT_SUPPORT,
    PASS,
    FAIL,
    TIMEOUT,
    EXCEPTION
}
