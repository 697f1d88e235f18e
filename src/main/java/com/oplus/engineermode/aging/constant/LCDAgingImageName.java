/*
 * Names of the patterns an LCD aging run can show: solid colours, grey scales, checkerboards, dot
 * matrix, lines, bars, a complex image and flicker.
 */
package com.oplus.engineermode.aging.constant;

public enum LCDAgingImageName {
    RED,
    GREEN,
    BLUE,
    BLACK,
    WHITE,
    V_GREY_SCALE,
    L64_GREY,
    CHECKER_BOARD_0,
    CHECKER_BOARD_255,
    DOT_MATRIX,
    BLACK_WHITE_LINE,
    WHITE_BLACK_LINE,
    COMPLEX_IMAGE,
    LINE_H_G127BK,
    V_1X1_BAR,
    H_1X1_BAR,
    FLICKER
}
