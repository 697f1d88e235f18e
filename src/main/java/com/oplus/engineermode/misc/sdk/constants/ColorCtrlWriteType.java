/*
 * Commands for writing the film state; the after-sale test uses only COLOR_FTM and
 * TRANSPARENT_FTM.
 */
package com.oplus.engineermode.misc.sdk.constants;

public enum ColorCtrlWriteType {
    LIGHT_COLOR_FTM,
    COLOR_FTM,
    TRANSPARENT_FTM,

    COLOR_NORMAL,
    TRANSPARENT_NORMAL,

    RESET,
    RESET_FTM,

    STOP_RECHARGE,
    OPEN_RECHARGE,
    AGEING_COLOR_PARA2,
    AGEING_FADE_PARA2,

}
