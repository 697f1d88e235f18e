/*
 * Holds int identifiers for the fixed product test tokens of the goodixg5 Delmar path. Each is a
 * public static final compile-time constant that the Java compiler copies into any class that
 * refers to it, so changing a value means recompiling those classes too. The thirty-eight values
 * fill 0x17c8 to 0x17ed with no gap and no repeat, so every token stays distinguishable when
 * values are compared or switched on. A switch over them would fail to compile if two ever
 * collided.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

public class DelmarFixedProductTestTokenId {
    /**
     * The block starts at 0x17c8 (6088 decimal). A new token placed after 0x17ed keeps the range
     * unbroken, while reusing any value inside it would make two tokens indistinguishable.
     */
    public static final int FIXED_PRODUCT_TEST_TOKEN_IMAGE_QUALITY = 0x17c8;
    public static final int FIXED_PRODUCT_TEST_TOKEN_OPTICAL_TYPE = 0x17c9;
    public static final int FIXED_PRODUCT_TEST_TOKEN_LOCATION_CIRCLE_CENTER_OFFSET = 0x17ca;
    public static final int FIXED_PRODUCT_TEST_TOKEN_ALGO_VERSION = 0x17cb;
    public static final int FIXED_PRODUCT_TEST_TOKEN_PREPROCESS_VERSION = 0x17cc;
    public static final int FIXED_PRODUCT_TEST_TOKEN_PRODUCTION_ALGO_VERSION = 0x17cd;
    public static final int FIXED_PRODUCT_TEST_TOKEN_FAKE_VERSION = 0x17ce;
    public static final int FIXED_PRODUCT_TEST_TOKEN_FW_VERSION = 0x17cf;
    public static final int FIXED_PRODUCT_TEST_TOKEN_TEE_VERSION = 0x17d0;
    public static final int FIXED_PRODUCT_TEST_TOKEN_TA_VERSION = 0x17d1;
    public static final int FIXED_PRODUCT_TEST_TOKEN_CHIP_ID = 0x17d2;
    public static final int FIXED_PRODUCT_TEST_TOKEN_VENDOR_ID = 0x17d3;
    public static final int FIXED_PRODUCT_TEST_TOKEN_SENSOR_ID = 0x17d4;
    public static final int FIXED_PRODUCT_TEST_TOKEN_PRODUCTION_DATE = 0x17d5;
    public static final int FIXED_PRODUCT_TEST_TOKEN_PGA_GAIN = 0x17d6;
    public static final int FIXED_PRODUCT_TEST_TOKEN_EXPOSURE_TIME = 0x17d7;
    public static final int FIXED_PRODUCT_TEST_TOKEN_SENSOR_NUM = 0x17d8;
    public static final int FIXED_PRODUCT_TEST_TOKEN_MORPHOTYPE = 0x17d9;
    public static final int FIXED_PRODUCT_TEST_TOKEN_CF_MARK = 0x17da;
    public static final int FIXED_PRODUCT_TEST_TOKEN_CF_MASK_TYPE = 0x17db;
    public static final int FIXED_PRODUCT_TEST_TOKEN_NORMAL_EXPO_TIME = 0x17dc;
    /**
     * Declaration order and numeric order differ here: NORMAL_EXPO_GAIN is 0x17de while the
     * following LONG_EXPO_TIME is 0x17dd. Code must go by the named constant and never derive a
     * token from its position in this list.
     */
    public static final int FIXED_PRODUCT_TEST_TOKEN_NORMAL_EXPO_GAIN = 0x17de;
    public static final int FIXED_PRODUCT_TEST_TOKEN_LONG_EXPO_TIME = 0x17dd;
    public static final int FIXED_PRODUCT_TEST_TOKEN_LONG_EXPO_GAIN = 0x17df;
    public static final int FIXED_PRODUCT_TEST_TOKEN_OSC_VALUE = 0x17e0;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_SECOND_PGA_GAIN = 0x17e1;
    public static final int FIXED_PRODUCT_TEST_TOKEN_CALI_STATE = 0x17e2;
    public static final int FIXED_PRODUCT_TEST_TOKEN_PERFORMNCE_TEST_RESULT_DISPLAY = 0x17e3;
    public static final int FIXED_PRODUCT_TEST_TOKEN_TEMPER_ADC_BASE = 0x17e4;
    public static final int FIXED_PRODUCT_TEST_TOKEN_DIAMOND_K = 0x17e5;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFLOW = 0x17e6;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_UNOR_SIGNAL_LPFHIGH = 0x17e7;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_TSNRLOW = 0x17e8;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_TSNRHIGH = 0x17e9;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_POLAR_DEGREE = 0x17ea;
    public static final int FIXED_PRODUCT_TEST_TOKEN_CALI_MODE = 0x17eb;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_HOT_LINE_NUM = 0x17ec;
    public static final int FIXED_PRODUCT_TEST_TOKEN_RESULT_DARK_LIGHT_LEAK = 0x17ed;
}
