/*
 * Enumerates display on-states: main only, sub only, both, or reset.
 */
package com.oplus.engineermode.display.sdk.constants;

public enum DisplayState {
    MAIN_DISPLAY_ON,
    SUB_DISPLAY_ON,
    BOTH_DISPLAY_ON,
    RESET_DISPLAY_STATE
}
