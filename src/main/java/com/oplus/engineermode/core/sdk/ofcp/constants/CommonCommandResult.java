/*
 * Four outcomes for a common command: not supported, pass, fail or timeout.
 */
package com.oplus.engineermode.core.sdk.ofcp.constants;

public enum CommonCommandResult {
    NOT_SUPPORT,
    PASS,
    FAIL,
    TIMEOUT,
}
