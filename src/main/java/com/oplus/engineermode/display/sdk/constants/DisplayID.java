/*
 * Identifies a display; its ordinal is used as an array index.
 */
package com.oplus.engineermode.display.sdk.constants;

public enum DisplayID {
    MAIN_DISPLAY_ID,
    SUB_DISPLAY_ID,
    UNKNOWN_DISPLAY_ID
}
