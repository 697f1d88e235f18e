/*
 * Names the steps of the Delmar product test operation as int codes, declared out of numeric order
 * and grouped into bands: 99 to 120 for collection and calculation, 600 to 605 for the brightness
 * gain steps, 800 and 801 for the save steps, and 999 as the top marker. Every value is distinct,
 * so any of them can serve as a switch label alongside the rest.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

public class DelmarProductTestOperationStep {
    public static final int OPERATION_STEP_BASEDATA_MIN_DARK_COLLECT = 102;
    public static final int OPERATION_STEP_BASEDATA_MID_DARK_COLLECT = 103;
    public static final int OPERATION_STEP_BASEDATA_MAX_DARK_COLLECT = 104;
    public static final int OPERATION_STEP_BASEDATA_MIN_COLLECT = 105;
    public static final int OPERATION_STEP_BASEDATA_MID_COLLECT = 106;
    public static final int OPERATION_STEP_BASEDATA_MAX_COLLECT = 107;
    public static final int OPERATION_STEP_CIRCLEDATA_COLLECT = 108;
    public static final int OPERATION_STEP_CHARTDATA_COLLECT = 109;
    public static final int OPERATION_STEP_CALCULATE_RESULT = 110;
    public static final int OPERATION_STEP_GET_LOCATION_CIRCLE = 111;
    public static final int OPERATION_STEP_CALCULATE_SIMPLIFIED_PERFORMANCE_INDICATORS = 112;
    public static final int OPERATION_STEP_GET_KB_CALIBRATION = 113;
    public static final int OPERATION_STEP_CALCULATE_GAIN_COLLECT = 114;
    public static final int OPERATION_STEP_CALCULATE_GAIN = 115;
    public static final int OPERATION_STEP_CALCULATE_GAIN_ONE_COLLECT = 116;
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO = 117;
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO_COLLECT = 118;
    public static final int OPERATION_STEP_CALCULATE_GAIN_TWO_LIGHT_MEAN = 119;
    public static final int OPERATION_STEP_FINISHED = 120;
    /**
     * Codes 99, 100 and 101 are declared further down than 102 to 120 yet continue the same run,
     * so 99 through 120 has no gaps.
     */
    public static final int OPERATION_STEP_CIRCLE_CHARTDATA_COLLECT = 100;
    public static final int OPERATION_STEP_COLLECT_NONE = 99;
    public static final int OPERATION_STEP_COLLECT_MAX = 999;
    /**
     * The save steps at 800 and 801 lie outside both other bands, so a range test over 99..120 or
     * 600..605 does not match them.
     */
    public static final int OPERATION_STEP_SAVE_KB_CALI = 800;
    public static final int OPERATION_STEP_SAVE_PGA_GAIN = 801;
    public static final int OPERATION_STEP_BASEDATA_DARK_COLLECT = 101;
    public static final int OPERATION_STEP_CALCULATE_MID_BRIGHTNESS_GAIN_COLLECT = 600;
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_GAIN_COLLECT = 601;
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_GAIN = 602;
    public static final int OPERATION_STEP_MID_BRIGHTNESS_FRESH_COLLECT = 603;
    public static final int OPERATION_STEP_LOW_BRIGHTNESS_FRESH_COLLECT = 604;
    public static final int OPERATION_STEP_CALCULATE_LOW_BRIGHTNESS_DIGIT_GAIN = 605;
}
