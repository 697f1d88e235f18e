/*
 * Defines integer token IDs for fingerprint production tests as public compile-time constants that
 * callers pass as the tag when building command buffers. FingerprintCmdInstance writes two of
 * them, COLLECT_PHASE and FEATURE_TYPE, through FpEncode.encodeInt32. The values fall in three
 * blocks: 0x1770 to 0x17ED, where every number is taken exactly once; 0x1838 to 0x183B; and
 * 0x4BAF0 to 0x4BB1B, which has gaps. Declaration order does not follow numeric order, so a new ID
 * has to be checked against every value here and in the inherited set before it is added.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

/**
 * Extends DelmarFixedProductTestTokenId, so code that reaches IDs through this class also sees the
 * inherited ones. A field declared here with the same name as an inherited one would hide it
 * silently rather than fail to compile.
 */
public class DelmarProductTestTokenId extends DelmarFixedProductTestTokenId {

    /**
     * 0x1770 opens the contiguous block. CHIP_TYPE, declared near the end under the TEE heading,
     * fills 0x1771 between this ID and CHIP_SERIES.
     */
    public static final int PRODUCT_TEST_TOKEN_ERROR_CODE = 0x1770;
    public static final int PRODUCT_TEST_TOKEN_CHIP_SERIES = 0x1772;
    public static final int PRODUCT_TEST_TOKEN_MCU_CHIP_ID = 0x1773;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_CHIP_ID = 0x1774;
    public static final int PRODUCT_TEST_TOKEN_FLASH_CHIP_ID = 0x1775;
    public static final int PRODUCT_TEST_TOKEN_RANDOM_NUM = 0x1776;
    /**
     * sendCmdByParms in FingerprintCmdInstance encodes this ID as the first item of its 16-byte
     * buffer, with the operation step as its value.
     */
    public static final int PRODUCT_TEST_TOKEN_COLLECT_PHASE = 0x1777;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_X = 0x1778;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_Y = 0x1779;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_WIDTH = 0x177A;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_HEIGHT = 0x177B;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_IMAGE_SENSOR_OFFSET = 0x177C;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_WIDTH = 0x177D;
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_SCREEN_HEIGHT = 0x177E;
    public static final int PRODUCT_TEST_TOKEN_PERFORMANCE_TEST_CMD_ID = 0x177F;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_INDEX = 0x1780;
    /**
     * This value is out of numeric order: 0x17B4 sits among result IDs that otherwise run upward
     * from 0x1781. Scanning this run alone would miss it when picking a free value.
     */
    public static final int PRODUCT_TEST_TOKEN_RESULT_AA_DARK_DIFF = 0x17B4;
    public static final int PRODUCT_TEST_TOKEN_RESULT_PGA_GAIN = 0x1781;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EXPOSURE_TIME = 0x1782;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FRAME_NUMBER = 0x1783;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ITO_PATTERN_CODE = 0x1784;
    public static final int PRODUCT_TEST_TOKEN_RESULT_RUBBER_NUM = 0x1785;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HOT_PIXEL_NUM = 0x1786;
    public static final int PRODUCT_TEST_TOKEN_RESULT_VALID_AREA = 0x1787;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LOW_CORR_PITCH_LPF = 0x1788;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL1 = 0x1789;
    public static final int PRODUCT_TEST_TOKEN_RESULT_EDGE_PIXEL_LEVEL2 = 0x178A;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_LOCAL_BAD_PIXEL = 0x178B;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_TOTAL_BAD_PIXEL = 0x178C;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE = 0x178D;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF = 0x178E;
    public static final int PRODUCT_TEST_TOKEN_RESULT_FLAT_SNOISE_LPF_MT = 0x178F;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_DIRECTION = 0x1790;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SIGNAL = 0x1791;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SSNR = 0x1792;
    public static final int PRODUCT_TEST_TOKEN_RESULT_NOISE = 0x1793;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHAPENESS = 0x1794;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SIGNAL_LPF = 0x1795;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SSNR_LPF = 0x1796;
    public static final int PRODUCT_TEST_TOKEN_RESULT_NOISE_LPF = 0x1797;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHAPENESS_LPF = 0x1798;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_TNOISE = 0x1799;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_SNOISE = 0x179A;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_TNOISE = 0x179B;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_SNOISE = 0x179C;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_HIGH_MEAN = 0x179D;
    /**
     * Touch coordinates use the 0x4BBxx block rather than the 0x17xx one. The rest of that block,
     * 0x4BB15 to 0x4BB1B, is declared further down.
     */
    public static final int PRODUCT_TEST_TOKEN_TOUCH_PRESS_X = 0x4BB13;
    public static final int PRODUCT_TEST_TOKEN_TOUCH_PRESS_Y = 0x4BB14;
    /**
     * The six center and angle IDs run from 0x179E to 0x17A3, chip-relative first and then
     * screen-relative. They continue directly from LIGHT_HIGH_MEAN at 0x179D.
     */
    public static final int PRODUCT_TEST_TOKEN_CENTER_X_TO_CHIP = 0x179E;
    public static final int PRODUCT_TEST_TOKEN_CENTER_Y_TO_CHIP = 0x179F;
    public static final int PRODUCT_TEST_TOKEN_ANGLE_TO_CHIP = 0x17A0;
    public static final int PRODUCT_TEST_TOKEN_CENTER_X_TO_SCREEN = 0x17A1;
    public static final int PRODUCT_TEST_TOKEN_CENTER_Y_TO_SCREEN = 0x17A2;
    public static final int PRODUCT_TEST_TOKEN_ANGLE_TO_SCREEN = 0x17A3;
    public static final int PRODUCT_TEST_TOKEN_IS_FULL_SCREEN = 0x17A5;
    public static final int PRODUCT_TEST_TOKEN_IS_WHOLE_CIRCLE_PIC = 0x17A6;
    /**
     * sendCmdByParms encodes this ID with the fixed value 2, right after the collect phase.
     */
    public static final int PRODUCT_TEST_TOKEN_FEATURE_TYPE = 0x17A7;
    /**
     * BRIGHTNESS_LEVEL and GAIN_TARGET are declared in reverse of their values, 0x17A9 before
     * 0x17A8. Only the value matters once it is encoded.
     */
    public static final int PRODUCT_TEST_TOKEN_BRIGHTNESS_LEVEL = 0x17A9;
    public static final int PRODUCT_TEST_TOKEN_GAIN_TARGET = 0x17A8;
    public static final int PRODUCT_TEST_TOKEN_DISABLE_SAVE_FLAG = 0x17AA;
    /**
     * 0x17A4 is declared after 0x17AA but fills the slot between ANGLE_TO_SCREEN at 0x17A3 and
     * IS_FULL_SCREEN at 0x17A5.
     */
    public static final int PRODUCT_TEST_TOKEN_STATUS_BAR_HEIGHT = 0x17A4;
    public static final int PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT = 0x17AB;
    public static final int PRODUCT_TEST_TOKEN_AGING_TEST_INTERVAL = 0x17AC;
    public static final int PRODUCT_TEST_TOKEN_AGING_TEST_COUNT = 0x17AD;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BAD_POINT_NUM = 0x17AE;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CLUSTER_NUM = 0x17AF;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LARGEST_BAD_CLUSTER = 0x17B0;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BPN_IN_CLUSTER = 0x17B1;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_HBAD_LINE_NUM = 0x17B2;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_VBAD_LINE_NUM = 0x17B3;
    /**
     * The values jump here from 0x17B3 to 0x17B9. 0x17B4 is AA_DARK_DIFF, and 0x17B5 to 0x17B8 are
     * the UNOR_SIGNAL_LPF, MAX_T_NOISE, SHARPNESS_LPF and TSNR IDs declared further down.
     */
    public static final int PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_POINT_NUM = 0x17B9;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HAF_BAD_BLOCK_NUM = 0x17BA;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BWHITE_PIXEL_NUM = 0x17BB;
    public static final int PRODUCT_TEST_TOKEN_RESULT_BBLACK_PIXEL_NUM = 0x17BC;
    public static final int PRODUCT_TEST_TOKEN_RESULT_LIGHT_LEAK_RATIO = 0x17BD;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_BAD_POINT_NUM = 0x17BE;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_MAX_BPN_IN_ROW = 0x17BF;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_MEAN_DIFF = 0x17C0;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_DARK = 0x17C1;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DP_SNOISE_LIGHT = 0x17C2;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_HM = 0x17C3;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_FLESH_ML = 0x17C4;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_HM = 0x17C5;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MIN_DIFF_BLACK_ML = 0x17C6;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_DIFF_OFFSET = 0x17C7;
    /**
     * These eight IDs cover 0x17E6 to 0x17ED but are declared in the order E8, E9, E6, E7, EB, EA,
     * EC, ED. 0x17ED is the top of the contiguous block.
     */
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNRLOW = 0x17E8;
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNRHIGH = 0x17E9;
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFLOW = 0x17E6;
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFHIGH = 0x17E7;
    public static final int PRODUCT_TEST_TOKEN_CALI_MODE = 0x17EB;
    public static final int PRODUCT_TEST_TOKEN_RESULT_POLAR_DEGREE = 0x17EA;
    public static final int PRODUCT_TEST_TOKEN_RESULT_HOT_LINE_NUM = 0x17EC;
    public static final int PRODUCT_TEST_TOKEN_RESULT_DARK_LIGHT_LEAK = 0x17ED;
    /**
     * These six IDs cover 0x17D4 to 0x17D9, with SENSOR_NUM and EXPOSURE_TIME declared in swapped
     * order. PGA_GAIN and EXPOSURE_TIME here are distinct values from RESULT_PGA_GAIN (0x1781) and
     * RESULT_EXPOSURE_TIME (0x1782).
     */
    public static final int PRODUCT_TEST_TOKEN_SENSOR_ID = 0x17D4;
    public static final int PRODUCT_TEST_TOKEN_PRODUCTION_DATE = 0x17D5;
    public static final int PRODUCT_TEST_TOKEN_PGA_GAIN = 0x17D6;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_NUM = 0x17D8;
    public static final int PRODUCT_TEST_TOKEN_EXPOSURE_TIME = 0x17D7;
    public static final int PRODUCT_TEST_TOKEN_MORPHOTYPE = 0x17D9;

    public static final int PRODUCT_TEST_TOKEN_CF_MARK = 0x17DA;        // calibration flag
    public static final int PRODUCT_TEST_TOKEN_CF_MASK_TYPE = 0x17DB;   // packed calibration flag

    /**
     * Time and gain IDs interleave by value: the times take 0x17DC and 0x17DD and the gains take
     * 0x17DE and 0x17DF, although they are declared as time, gain, time, gain.
     */
    public static final int PRODUCT_TEST_TOKEN_NORMAL_EXPO_TIME = 0x17DC;    // cali result : normal exposure time
    public static final int PRODUCT_TEST_TOKEN_NORMAL_EXPO_GAIN = 0x17DE;    // cali result : normal exposure gain
    public static final int PRODUCT_TEST_TOKEN_LONG_EXPO_TIME = 0x17DD;      // cali result : long exposure time
    public static final int PRODUCT_TEST_TOKEN_LONG_EXPO_GAIN = 0x17DF;      // cali result : long exposure gain
    public static final int PRODUCT_TEST_TOKEN_OSC_VALUE = 0x17E0;           // cali result : osc value
    public static final int PRODUCT_TEST_TOKEN_RESULT_SECOND_PGA_GAIN = 0x17E1;
    public static final int PRODUCT_TEST_TOKEN_CALI_STATE = 0x17E2;
    public static final int PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT_DISPLAY = 0x17E3;

    public static final int PRODUCT_TEST_TOKEN_TEMPER_ADC_BASE = 0x17E4;

    public static final int PRODUCT_TEST_TOKEN_DIAMOND_K = 0x17E5;
    /**
     * These four IDs fill 0x17B5 to 0x17B8, the span between AA_DARK_DIFF and HAF_BAD_POINT_NUM.
     * SHARPNESS_LPF is 0x17B6 and TSNR is 0x17B7, even though they are declared third and fourth.
     */
    public static final int PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPF = 0x17B5;
    public static final int PRODUCT_TEST_TOKEN_RESULT_MAX_T_NOISE = 0x17B8;
    public static final int PRODUCT_TEST_TOKEN_RESULT_SHARPNESS_LPF = 0x17B6;
    public static final int PRODUCT_TEST_TOKEN_RESULT_TSNR = 0x17B7;

    /**
     * This is a separate run from 0x1838 to 0x183B, well above 0x17ED, the top of the main block.
     */
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_GHOST_SHADOW = 0x1838;
    public static final int PRODUCT_TEST_TOKEN_RESULT_CHART_DIRTY = 0x1839;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DX = 0x183A;
    public static final int PRODUCT_TEST_TOKEN_RESULT_ANTIFAKE_DY = 0x183B;

    /**
     * 0x4BB18 to 0x4BB1B continue the touch block after DISPLAY_CONTROL_STATE at 0x4BB17.
     */
    public static final int PRODUCT_TEST_TOKEN_TOUCH_MAJOR = 0x4BB18;
    public static final int PRODUCT_TEST_TOKEN_TOUCH_MINOR = 0x4BB19;
    public static final int PRODUCT_TEST_TOKEN_TOUCH_ORIENTATION = 0x4BB1A;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_ROTATION = 0x4BB1B;

    public static final int PRODUCT_TEST_TOKEN_LIGHT_RADIUS = 0x4BB15;
    public static final int PRODUCT_TEST_TOKEN_LIGHT_RADIUS_MM = 0x4BB16;
    /**
     * The sensor position IDs take 0x4BAF0 to 0x4BAF4, with SENSOR_BASE lowest and SPOT_OFFSET_X
     * highest. This run is separate from the touch run that starts at 0x4BB13.
     */
    public static final int PRODUCT_TEST_TOKEN_SENSOR_X = 0x4BAF2;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_Y = 0x4BAF3;
    public static final int PRODUCT_TEST_TOKEN_SPOT_OFFSET_X = 0x4BAF4;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_IDS = 0x4BAF1;
    public static final int PRODUCT_TEST_TOKEN_SENSOR_BASE = 0x4BAF0;
    public static final int PRODUCT_TEST_TOKEN_DISPLAY_CONTROL_STATE = 0x4BB17;


    //FOR TEE
    public static final int PRODUCT_TEST_TOKEN_TEE_VERSION = 0x17D0;
    public static final int PRODUCT_TEST_TOKEN_TA_VERSION = 0x17D1;
    /**
     * 0x1771 fills the gap between ERROR_CODE (0x1770) and CHIP_SERIES (0x1772) at the top of the
     * file.
     */
    public static final int PRODUCT_TEST_TOKEN_CHIP_TYPE = 0x1771;

    public static final int PRODUCT_TEST_TOKEN_VENDOR_ID = 0x17D3;

    /**
     * Together with TEE_VERSION, TA_VERSION and VENDOR_ID, these nine IDs fill 0x17C8 to 0x17D3.
     * That span lies between MAX_DIFF_OFFSET at 0x17C7 and SENSOR_ID at 0x17D4.
     */
    public static final int PRODUCT_TEST_TOKEN_PRODUCTION_ALGO_VERSION = 0x17CD;
    public static final int PRODUCT_TEST_TOKEN_FAKE_VERSION = 0x17CE;
    public static final int PRODUCT_TEST_TOKEN_FW_VERSION = 0x17CF;
    public static final int PRODUCT_TEST_TOKEN_ALGO_VERSION = 0x17CB;
    public static final int PRODUCT_TEST_TOKEN_PREPROCESS_VERSION = 0x17CC;
    public static final int PRODUCT_TEST_TOKEN_IMAGE_QUALITY = 0x17C8;
    public static final int PRODUCT_TEST_TOKEN_CHIP_ID = 0x17D2;
    public static final int PRODUCT_TEST_TOKEN_OPTICAL_TYPE = 0x17C9;
    /**
     * 0x17CA is a different ID from LOCATION_CIRCLE_IMAGE_SENSOR_OFFSET at 0x177C, despite the
     * similar name.
     */
    public static final int PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET = 0x17CA;

}
