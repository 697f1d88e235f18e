/*
 * Outcomes of an MMI command; MMIResponse.setResult stores the chosen constant's name.
 */
package com.oplus.engineermode.core.sdk.ofcp.constants;

public enum MMICommandResult {
    NOT_SUPPORT,
    PASS,
    FAIL,
    TIMEOUT,
    EXCEPTION,
}
