/*
 * Declares public static final int codes, one per factory-test command, for callers to compare
 * against a received command number. The class has no methods or state, so these values are all it
 * offers. Most features take a run of consecutive codes for start, data and exit, such as 195, 196
 * and 197 for the light sensor. No two constants share a value, so check a new code against every
 * existing one, including the high values from 2272 up to 3846.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

/**
 * Common Commands that are reserved
 */
public class ReserveCommonCommands {
    // sim card
    public static final int FM_AT_SIM_TEST = 4;
    // master clear not notify value changed
    public static final int FM_AT_MASTER_CLEAR = 6;
    // save default value, include master clear and delete google lock
    public static final int FM_AT_INIT_SETTING = 1;
    /**
     * This sits between FM_AT_SIM_TEST (4) and FM_AT_MASTER_CLEAR (6), so codes 1 through 8 are
     * all taken by this first block.
     */
    public static final int FM_AT_TEST_FINISHED = 5;
    /**
     * Together with 3846, this is one of only two constants above 3800, so 3841 to 3845 are unused
     * in this class.
     */
    public static final int FM_AT_MASTER_CLEAR_START = 3840;

    public static final int FM_AT_SW_VERSION = 2;
    public static final int FM_AT_PCB_INFO = 3;
    public static final int FM_AT_IMEI_INF = 7;
    // small board check
    public static final int FM_AT_SMALL_BOARD_CHECK = 8;
    // bright screen
    public static final int FM_AT_LCD_BRIGHT = 42;
    // release bright screen
    public static final int FM_AT_LCD_BRIGHT_RELEASE = 43;
    // dim screen
    public static final int FM_AT_LCD_DIM = 44;
    // release to default value of dim screen
    public static final int FM_AT_LCD_DIM_RELEASEE = 45;
    /**
     * The touch panel codes 28 and 31 are not adjacent, and 29 and 30 are unused here.
     */
    public static final int FM_AT_TOUCHPANEL_AUTOTEST = 28;
    public static final int FM_AT_TOUCHPANEL_TEST_RESULT = 31;
    /**
     * The key test enters with 25 and leaves with 26, just below the touch panel codes.
     */
    public static final int FM_AT_KEYTEST = 25;
    public static final int FM_AT_KEYTEST_EXIT = 26;

    // air interface
    public static final int FM_AT_3GCALL_10010 = 80;
    /**
     * This pairs with FM_AT_3GCALL_10010 as 80 and 81, and the air plane mode block continues the
     * run from 82 to 85.
     */
    public static final int FM_AT_3GCALL_END = 81;

    // power on(wake up)
    public static final int FM_AT_SLEEP_ON = 224;

    // double sensor test
    public static final int FM_AT_LIGHT_SENSOR_START = 195;
    public static final int FM_AT_LIGHT_SENSOR_GET_DATA = 196;
    public static final int FM_AT_LIGHT_SENSOR_EXIT = 197;

    // g/m sensor test
    public static final int FM_AT_GSENSOR_START = 198;
    /**
     * The g sensor takes 198 to 200, after the light sensor's 195 to 197. The m sensor below takes
     * 192 to 194, so codes 192 through 207 form one unbroken run across several groups.
     */
    public static final int FM_AT_GSENSOR_GET_DATA = 199;
    public static final int FM_AT_GSENSOR_EXIT = 200;
    /**
     * These are declared after the g sensor codes but sit below them in value, so the declaration
     * order does not follow numeric order.
     */
    public static final int FM_AT_M_SENSOR_START = 192;
    public static final int FM_AT_M_SENSOR_GET_DATA = 193;
    public static final int FM_AT_M_SENSOR_EXIT = 194;

    // d sensor
    public static final int FM_AT_D_SENSOR_START = 201;
    public static final int FM_AT_D_SENSOR_GET_DATA = 202;
    public static final int FM_AT_D_SENSOR_EXIT = 203;
    // gyro sensor
    public static final int FM_AT_GYRO_SENSOR_START = 204;
    public static final int FM_AT_GYRO_SENSOR_GET_DATA = 205;
    public static final int FM_AT_GYRO_SENSOR_EXIT = 206;

    //aging getfinalresult
    public static final int FM_AT_AGING_GET_FINAL_RESULT = 2272;
    //aging auto getfinalresult
    public static final int FM_AT_AGING_GET_SKIP_FINAL_RESULT = 2273;
    /**
     * This closes the 192 to 207 run. It is declared after the aging codes, yet its value is next
     * to the gyro sensor exit at 206.
     */
    public static final int FM_AT_LIGHT_SENSOR_CALIBRATE = 207;

    /**
     * The self test uses 218 to 220. 221 is unused, and the strict g sensor start below takes 222
     * with no data or exit code of its own.
     */
    public static final int FM_AT_SENSOR_SELFTEST_START = 218;
    public static final int FM_AT_SENSOR_SELFTEST_GET_DATA = 219;
    public static final int FM_AT_SENSOR_SELFTEST_EXIT = 220;
    public static final int FM_AT_STRICT_GSENSOR_TEST_START = 222;

    // vibrate test
    public static final int FM_AT_VIBRATOR_START = 40;
    /**
     * Vibrator codes 40 and 41 and flash codes 38 and 39 sit directly above the LED codes 34 to 37
     * declared further down. Together with the screen codes 42 to 45, this makes 34 to 45 one
     * continuous range.
     */
    public static final int FM_AT_VIBRATOR_STOP = 41;

    // flash led open
    public static final int FM_AT_FLASH_ON = 38;
    // flash led stop
    public static final int FM_AT_FLASH_OFF = 39;

    /* PC air plane mode test */
    public static final int FM_AT_GET_CALL_LOG = 82;
    public static final int FM_AT_CLEAR_CALL_LOG = 83;
    public static final int FM_AT_AIRPLANE_MODE_ON = 84;
    public static final int FM_AT_AIRPLANE_MODE_OFF = 85;
    // infrared gesture test
    public static final int FM_AT_INFRARED_GESTURE_START = 87;
    /**
     * The infrared gesture uses 87 to 89. 86 is unused, which separates it from the air plane mode
     * block ending at 85.
     */
    public static final int FM_AT_INFRARED_GESTURE_TEST = 88;
    public static final int FM_AT_INFRARED_GESTURE_EXIT = 89;

    /**
     * With the draw test codes below, this forms the run 15, 16 and 17.
     */
    public static final int FM_AT_DISCONNECTED_USB = 15;

    // draw line
    public static final int FM_AT_DRAW_TEST_START = 16;
    public static final int FM_AT_DRAW_TEST_EXIT = 17;

    // pc brightness screen control
    public static final int FM_AT_BR_LED_ON = 34;
    public static final int FM_AT_BR_LED_OFF = 35;
    public static final int FM_AT_LED_ON = 36;
    public static final int FM_AT_LED_OFF = 37;

    // tp calibration
    public static final int FM_AT_TP_CALIBRATION_START = 2576;
    /**
     * The calibration uses only a start and an exit code, 2576 and 2577, with no result code
     * between them.
     */
    public static final int FM_AT_TP_CALIBRATION_EXIT = 2577;

    // barometer sensor test
    public static final int FM_AT_BAROMOTER_CALIBRA_START = 288;
    public static final int FM_AT_BAROMOTER_CALIBRA_RESULT = 289;
    /**
     * The barometer and RGB calibration codes share 288 to 302, with only 292 unused. Each stage
     * is a START code followed by its RESULT code one higher, for example 293 and 294 for 3000K.
     */
    public static final int FM_AT_BAROMETER_TEST_START = 290;
    public static final int FM_AT_BAROMETER_TEST_RESULT = 291;
    public static final int FM_AT_RGB_CALIBRA_3000K_START = 293;
    public static final int FM_AT_RGB_CALIBRA_3000K_RESULT = 294;
    public static final int FM_AT_RGB_CALIBRA_6000K_START = 295;
    public static final int FM_AT_RGB_CALIBRA_6000K_RESULT = 296;
    public static final int FM_AT_RGB_LEAK_LIGHT_START = 297;
    public static final int FM_AT_RGB_LEAK_LIGHT_RESULT = 298;
    public static final int FM_AT_RGB_CALIBRA_3000K_BAKCK_START = 299;
    public static final int FM_AT_RGB_CALIBRA_3000K_BAKCK_RESULT = 300;
    public static final int FM_AT_RGB_CALIBRA_6000K_BAKCK_START = 301;
    public static final int FM_AT_RGB_CALIBRA_6000K_BAKCK_RESULT = 302;
    // stepcounter sensor test
    public static final int FM_AT_STEPCOUNTER_TEST_START = 228;
    /**
     * The step counter takes 228 to 230, after the sleep code at 224. 225 to 227 are unused in
     * this class.
     */
    public static final int FM_AT_STEPCOUNTER_RESULT_CHECK = 229;
    public static final int FM_AT_STEPCOUNTER_TEST_EXIT = 230;

    // Light sensor leak test
    public static final int FM_AT_START_LIGHT_SENSOR_LEAK_TEST = 369;
    /**
     * The result code is the start code plus one: 369 starts the test and 370 reads it.
     */
    public static final int FM_AT_GET_LIGHT_SENSOR_LEAK_TEST_RESULT = 370;

    // airInterface test
    public static final int FM_AT_AIR_INTERFACE_TEST = 181;

    // CHG test
    public static final int FM_AT_CHG_CHGR_IN = 176;
    //set current inform
    public static final int FM_AT_CHG_INF = 178;
    // enable charge
    public static final int FM_AT_CHG_ON = 177;
    // disable charge
    public static final int FM_AT_CHG_OFF = 179;
    // install 160ma discharge,for PC connect charger and charging status check
    public static final int FM_AT_CHG_CHGR_OUT = 180;

    //rgb calibrate
    public static final int FM_AT_RGB_CALIBRA_5000K_FRONT_TEST = 384;
    /**
     * Test and result codes alternate, front first: 384 and 385 for the front, then 386 and 387
     * for the back.
     */
    public static final int FM_AT_RGB_CALIBRA_5000K_FRONT_RESULT = 385;
    public static final int FM_AT_RGB_CALIBRA_5000K_BACK_TEST = 386;
    public static final int FM_AT_RGB_CALIBRA_5000K_BACK_RESULT = 387;
    // Ese test mode
    public static final int FM_AT_TEST_ESE_SPI = 656;
    /**
     * The ESE codes are a pair, 656 for SPI and 657 for version.
     */
    public static final int FM_AT_TEST_ESE_VERSION = 657;

    //motor hall tests
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_SLOW_NEAR = 2818;
    /**
     * INT_HALL_ONE is 2817, below SLOW_NEAR at 2818, although it is declared after it. The motor
     * hall block still covers 2817 to 2824 with no gaps.
     */
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_INT_HALL_ONE = 2817;
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_INT_HALL_TWO = 2819;
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_SLOW_FAR = 2820;
    public static final int FM_AT_MOTOR_HALL_SELF_TEST = 2821;
    public static final int FM_AT_MOTOR_HALL_RESET_CALIBRATION = 2822;
    public static final int FM_AT_MOTOR_HALL_UPWARD = 2823;
    public static final int FM_AT_MOTOR_HALL_DOWNWARD = 2824;

    //ambient colcor tests
    public static final int FM_AT_AMBIENT_COLCOR_ROSERED_TEST = 2825;
    /**
     * The ambient codes 2825 to 2828 continue straight on from the motor hall codes, so 2817
     * through 2828 are all taken.
     */
    public static final int FM_AT_AMBIENT_COLCOR_GREEN_TEST = 2826;
    public static final int FM_AT_AMBIENT_COLCOR_BLUE_TEST = 2827;
    public static final int FM_AT_AMBIENT_COLCOR_END = 2828;
    //rgb factory revision for develop screen
    public static final int FM_AT_SCREEN_MEDIUM_BRIGHTNESS = 3846;
    //ncm
    public static final int FM_AT_DEVELOPMENT_IGNORE_RPMB_CHECK = 3536;

    //proximity_sensor tests
    public static final int FM_AT_PROXIMITY_SENSOR_OFFSET_CALIBRATION = 2761;
    public static final int FM_AT_PROXIMITY_SENSOR_DISTANCE_CALIBRATION = 2762;
    /**
     * The TP proximity codes 2752 to 2754 open a range that, together with the screen light sensor
     * group below, fills every value from 2752 to 2769.
     */
    public static final int FM_AT_TP_PROXIMITY_SENSOR_TEST_START = 2752;
    public static final int FM_AT_TP_PROXIMITY_SENSOR_GET_RESULT = 2753;
    public static final int FM_AT_TP_PROXIMITY_SENSOR_TEST_EXIT = 2754;

    //screen_light_sensor tests
    public static final int FM_AT_FAKE_PROXIMITY_LOW_POWER_CALIBRATE = 2755;
    public static final int FM_AT_FAKE_PROXIMITY_NORMAL_POWER_CALIBRATE = 2756;
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_OFFSET_CALIBRATE = 2757;
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_DISTANCE_CALIBRATE = 2758;
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_TEST_START = 2759;
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_TEST_EXIT = 2760;
    public static final int FM_AT_FAKE_PROXIMITY_150MA_START = 2764;
    public static final int FM_AT_FAKE_PROXIMITY_150MA_GET_DATA = 2765;
    public static final int FM_AT_FAKE_PROXIMITY_150MA_EXIT = 2766;
    public static final int FM_AT_START_SCREEN_LIGHT_SENSOR_CALIBRATE = 2767;
    public static final int FM_AT_GET_SCREEN_LIGHT_SENSOR_CALIBRATE_RESULT = 2768;
    public static final int FM_AT_SCREEN_LIGHT_SENSOR_SWITCH_MODE = 2769;
    /**
     * This is declared last in its group, but 2763 fills the slot between the distance calibration
     * at 2762 and the 150MA block starting at 2764.
     */
    public static final int FM_AT_FAKE_PROXIMITY_OFFSET_CALIBRATE = 2763;

    //sidekey tests
    public static final int FM_AT_SIDEKEY_CALIBRATION_INIT = 2832;
    /**
     * Calibration codes 2832 to 2837 run init, then two start and result rounds, then deinit. The
     * roll test repeats that shape in 2838 to 2841 with a single round.
     */
    public static final int FM_AT_SIDEKEY_START_ROLL_CALIBRATION_FIRST_TIME = 2833;
    public static final int FM_AT_SIDEKEY_GET_ROLL_CALIBRATION_RESULT_FIRST_TIME = 2834;
    public static final int FM_AT_SIDEKEY_START_ROLL_CALIBRATION_SECOND_TIME = 2835;
    public static final int FM_AT_SIDEKEY_GET_ROLL_CALIBRATION_RESULT_SECOND_TIME = 2836;
    public static final int FM_AT_SIDEKEY_CALIBRATION_DEINIT = 2837;
    public static final int FM_AT_SIDEKEY_ROLL_TEST_INIT = 2838;
    public static final int FM_AT_SIDEKEY_START_ROLL_TEST = 2839;
    public static final int FM_AT_SIDEKEY_GET_ROLL_TEST_RESULT = 2840;
    public static final int FM_AT_SIDEKEY_ROLL_TEST_DEINIT = 2841;

    // fingerprint tests
    public static final int FM_AT_FINGER_PRINT_AUTO_TEST = 266;
    /**
     * The fingerprint codes fill 266 through 278 without gaps. Each quality and SNR test has
     * start, do and exit in that order.
     */
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_START = 267;
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_DO = 268;
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_EXIT = 269;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_START = 270;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_DO = 271;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_EXIT = 272;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE = 273;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO = 274;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_START = 275;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_EXIT = 276;
    /**
     * The result codes for the two optical calibration stages, 277 and 278, come after the optical
     * test start and exit rather than next to their stage codes 273 and 274.
     */
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT = 277;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT = 278;
}
