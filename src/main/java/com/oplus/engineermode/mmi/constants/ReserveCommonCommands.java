/*
 * Defines integer command codes for factory and MMI tests as public static final int constants,
 * with no methods and no state. Each code names one test action, such as start, read data, read
 * result, calibrate or exit. Related actions are declared together and mostly take consecutive
 * values; for example, the gyro sensor uses 204 for start, 205 for get data and 206 for exit.
 * Values mix decimal and hex and do not follow declaration order. No two constants in this class
 * share a value, so a new code must avoid every value already taken here.
 */
package com.oplus.engineermode.mmi.constants;

/**
 * Holds only compile-time constants, which Java inlines into the classes that read them. Changing
 * a value therefore takes effect in a caller only after that caller is recompiled.
 */
public class ReserveCommonCommands {
    /* CommonCommands */
    /***
     *  init setting
     */
    public static final int FM_AT_INIT_SETTING = 1;

    /***
     * get software version
     */
    public static final int FM_AT_SW_VERSION = 2;

    /***
     * PCB info
     */
    public static final int FM_AT_PCB_INFO = 3;

    /***
     * get sim test result
     */
    public static final int FM_AT_SIM_TEST = 4;

    /**
     * test finished
     */
    public static final int FM_AT_TEST_FINISHED = 5;

    /**
     * master clear
     */
    public static final int FM_AT_MASTER_CLEAR = 6;

    /**
     * get imei information
     */
    public static final int FM_AT_IMEI_INF = 7;

    /**
     * little slab board check
     */
    public static final int FM_AT_SMALL_BOARD_CHECK = 8;

    /**
     * key test
     */
    public static final int FM_AT_KEYTEST = 25;

    /**
     * key test exit
     */
    public static final int FM_AT_KEYTEST_EXIT = 26;

    /**
     * touch panel auto test
     */
    public static final int FM_AT_TOUCHPANEL_AUTOTEST = 28;

    /**
     * touch panel test result
     */
    public static final int FM_AT_TOUCHPANEL_TEST_RESULT = 31;

    /**
     * Touch Panel Calibration Start
     */
    public static final int FM_AT_TP_CALIBRATION_START = 0x0A10;

    /**
     * Touch Panel Calibration Exit
     */
    public static final int FM_AT_TP_CALIBRATION_EXIT = 0x0A11;

    /**
     * backlight on
     */
    public static final int FM_AT_BR_LED_ON = 34;

    /**
     * backlight off
     */
    public static final int FM_AT_BR_LED_OFF = 35;

    /**
     * led on
     */
    public static final int FM_AT_LED_ON = 36;

    /**
     * led off
     */
    public static final int FM_AT_LED_OFF = 37;

    /**
     * flash on
     */
    public static final int FM_AT_FLASH_ON = 38;

    /**
     * flash off
     */
    public static final int FM_AT_FLASH_OFF = 39;

    /**
     * vibrator start
     */
    public static final int FM_AT_VIBRATOR_START = 40;

    /**
     * vibrator stop
     */
    public static final int FM_AT_VIBRATOR_STOP = 41;

    /**
     * LCD bright, open backlight
     */
    public static final int FM_AT_LCD_BRIGHT = 42;

    /**
     * LCD bright, close backlight
     */
    public static final int FM_AT_LCD_BRIGHT_RELEASE = 43;

    /**
     * LCD dim, open backlight
     */
    public static final int FM_AT_LCD_DIM = 44;

    /**
     * LCD dim, close backlight
     */
    public static final int FM_AT_LCD_DIM_RELEASEE = 45;

    /**
     * call 3G call 10010
     */
    public static final int FM_AT_3GCALL_10010 = 80;

    /**
     * call 3G End
     */
    public static final int FM_AT_3GCALL_END = 81;

    /**
     * call Get Call LOG
     */
    public static final int FM_AT_GET_CALL_LOG = 82;

    /**
     * call Clear Call Log
     */
    public static final int FM_AT_CLEAR_CALL_LOG = 83;

    /**
     * turn airplane mode on
     */
    public static final int FM_AT_AIRPLANE_MODE_ON = 84;

    /**
     * turn airplane mode off
     */
    public static final int FM_AT_AIRPLANE_MODE_OFF = 85;

    /**
     * infrared gesture start
     */
    public static final int FM_AT_INFRARED_GESTURE_START = 87;

    /**
     * infrared gesture test
     */
    public static final int FM_AT_INFRARED_GESTURE_TEST = 88;

    /**
     * infrared gesture exit
     */
    public static final int FM_AT_INFRARED_GESTURE_EXIT = 89;

    /**
     * sleep on
     */
    public static final int FM_AT_SLEEP_ON = 0xE0;

    /**
     * accelerometer sensor
     */
    public static final int FM_AT_GSENSOR_START = 198;
    /**
     * The accelerometer codes are 198 for start, 199 for get data and 200 for exit. They sit
     * inside the 192-207 run shared by the sensor codes below.
     */
    public static final int FM_AT_GSENSOR_GET_DATA = 199;
    public static final int FM_AT_GSENSOR_EXIT = 200;

    /**
     * D sensor
     */
    public static final int FM_AT_D_SENSOR_START = 201;
    /**
     * The D sensor codes continue the run at 201, 202 and 203.
     */
    public static final int FM_AT_D_SENSOR_GET_DATA = 202;
    public static final int FM_AT_D_SENSOR_EXIT = 203;

    /**
     * gyro sensor
     */
    public static final int FM_AT_GYRO_SENSOR_START = 204;
    /**
     * The gyro codes are 204, 205 and 206, directly after D sensor exit 203.
     */
    public static final int FM_AT_GYRO_SENSOR_GET_DATA = 205;
    public static final int FM_AT_GYRO_SENSOR_EXIT = 206;

    /**
     * light sensor
     */
    public static final int FM_AT_LIGHT_SENSOR_START = 195;
    /**
     * The light sensor codes are 195 for start, 196 for get data and 197 for exit, while calibrate
     * takes 207.
     */
    public static final int FM_AT_LIGHT_SENSOR_GET_DATA = 196;
    /**
     * Calibrate is 207, outside the 195-197 run. It is the next value after gyro exit 206, which
     * closes the 192-207 sensor run.
     */
    public static final int FM_AT_LIGHT_SENSOR_CALIBRATE = 207;
    public static final int FM_AT_LIGHT_SENSOR_EXIT = 197;

    /**
     * magnetic sensor
     */
    public static final int FM_AT_M_SENSOR_START = 192;
    /**
     * The magnetic sensor codes 192, 193 and 194 are the lowest values of the 192-207 sensor run.
     */
    public static final int FM_AT_M_SENSOR_GET_DATA = 193;
    public static final int FM_AT_M_SENSOR_EXIT = 194;

    /**
     * sensor selftest
     */
    public static final int FM_AT_SENSOR_SELFTEST_START = 218;
    /**
     * Self-test takes 218 to 220. The strict accelerometer start below takes 222, and 221 is
     * unused in this class.
     */
    public static final int FM_AT_SENSOR_SELFTEST_GET_DATA = 219;
    public static final int FM_AT_SENSOR_SELFTEST_EXIT = 220;

    /**
     * stricted gsensor test start
     */
    public static final int FM_AT_STRICT_GSENSOR_TEST_START = 222;

    /**
     * pedometer test
     */

    public static final int FM_AT_STEPCOUNTER_TEST_START = 228;
    /**
     * The step counter codes 228, 229 and 230 follow 0xE0 (224), the sleep code declared earlier.
     */
    public static final int FM_AT_STEPCOUNTER_RESULT_CHECK = 229;
    public static final int FM_AT_STEPCOUNTER_TEST_EXIT = 230;


    /***
     *  draw test
     */
    public static final int FM_AT_DRAW_TEST_START = 16;

    /***
     *  draw test
     */
    public static final int FM_AT_DRAW_TEST_EXIT = 17;

    /**
     * baro meter
     */

    public static final int FM_AT_BAROMOTER_CALIBRA_START = 0x0120;
    /**
     * The barometer codes run from 0x0120 (288) to 0x0123 (291). Calibration takes the first pair
     * and the test takes the second.
     */
    public static final int FM_AT_BAROMOTER_CALIBRA_RESULT = 0x0121;
    public static final int FM_AT_BAROMETER_TEST_START = 0x0122;
    public static final int FM_AT_BAROMETER_TEST_RESULT = 0x0123;

    /**
     * rgb calibration
     */

    public static final int FM_AT_RGB_CALIBRA_3000K_START = 0x0125;
    /**
     * The RGB calibration codes begin at 0x0125 (293), so 0x0124 is unused in this class. Each
     * start is odd and its result is start + 1; for example, 6000K start is 0x0127 (295) and its
     * result is 0x0128 (296).
     */
    public static final int FM_AT_RGB_CALIBRA_3000K_RESULT = 0x0126;
    public static final int FM_AT_RGB_CALIBRA_6000K_START = 0x0127;
    public static final int FM_AT_RGB_CALIBRA_6000K_RESULT = 0x0128;
    public static final int FM_AT_RGB_LEAK_LIGHT_START = 0x0129;
    public static final int FM_AT_RGB_LEAK_LIGHT_RESULT = 0x012A;
    /**
     * The back-camera variants continue the same odd and even pattern: 0x012B with 0x012C, then
     * 0x012D with 0x012E (302).
     */
    public static final int FM_AT_RGB_CALIBRA_3000K_BAKCK_START = 0x012B;
    public static final int FM_AT_RGB_CALIBRA_3000K_BAKCK_RESULT = 0x012C;
    public static final int FM_AT_RGB_CALIBRA_6000K_BAKCK_START = 0x012D;
    public static final int FM_AT_RGB_CALIBRA_6000K_BAKCK_RESULT = 0x012E;

    /**
     * f.a f interface and finger print
     */
    public static final int FM_AT_FINGER_PRINT_AUTO_TEST = 0x010A;
    /**
     * The fingerprint codes run from 0x010A (266) to 0x0110 (272). The auto test takes 0x010A,
     * quality takes 0x010B to 0x010D, and SNR takes 0x010E to 0x0110.
     */
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_START = 0x010B;
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_DO = 0x010C;
    public static final int FM_AT_FINGER_PRINT_QUAL_TEST_EXIT = 0x010D;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_START = 0x010E;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_DO = 0x010F;
    public static final int FM_AT_FINGER_PRINT_SNR_TEST_EXIT = 0x0110;

    /**
     * optical finger print
     */
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE = 0x0111;
    /**
     * The optical fingerprint codes continue directly from 0x0110 and take 0x0111 (273) to 0x0116
     * (278).
     */
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO = 0x0112;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_START = 0x0113;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_EXIT = 0x0114;
    /**
     * Each result code is its stage code + 4. Stage one 0x0111 gives 0x0115, and stage two 0x0112
     * gives 0x0116.
     */
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT = 0x0115;
    public static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT = 0x0116;

    /**
     * f.a ese interface
     */
    public static final int FM_AT_TEST_ESE_SPI = 0x0290;
    /**
     * The eSE codes are 0x0290 (656) and 0x0291 (657).
     */
    public static final int FM_AT_TEST_ESE_VERSION = 0x0291;

    /**
     * usb cable disconneted
     */
    public static final int FM_AT_DISCONNECTED_USB = 15;

    /**
     * age for assen whole
     */

    public static final int FM_AT_AGING_GET_FINAL_RESULT = 0x08E0;
    /**
     * The aging codes are 0x08E0 (2272) and the skip variant 0x08E1 (2273).
     */
    public static final int FM_AT_AGING_GET_SKIP_FINAL_RESULT = 0x08E1;

    /**
     * 0x0F00 is 3840, a value separate from FM_AT_MASTER_CLEAR, which is 6.
     */
    public static final int FM_AT_MASTER_CLEAR_START = 0x0F00;

    /**
     * 0x0F06 is 3846, six above the master clear start.
     */
    public static final int FM_AT_SCREEN_MEDIUM_BRIGHTNESS = 0x0F06;

    /**
     * ignore rpmb writer
     */
    public static final int FM_AT_DEVELOPMENT_IGNORE_RPMB_CHECK = 0xDD0;

    /**
     * set vchg_trig switch
     */
    public static final int FM_AT_CHG_CHGR_OUT = 0xB4;


    /* MMI_Autotest */
    public static final int FM_AT_CHG_CHGR_IN = 0xB0; // For ATS
    /**
     * Together with FM_AT_CHG_CHGR_OUT (0xB4, declared above), the charge codes fill 0xB0 to 0xB4.
     * That is 176 to 180, and the air interface code at 0xB5 (181) follows.
     */
    public static final int FM_AT_CHG_ON = 0xB1;
    public static final int FM_AT_CHG_INF = 0xB2;
    public static final int FM_AT_CHG_OFF = 0xB3;

    /**
     * 0xB5 is 181, the end of the 0xB0-0xB5 run.
     */
    public static final int FM_AT_AIR_INTERFACE_TEST = 0xB5;

    /* M/S Hall Calibration commands */
    //M/S Hall test(Motor Motor)
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_SLOW_NEAR = 0xb02;  //Slow,Near H
    /**
     * Declared order is not numeric; the motor hall codes fill 0xb01 (2817) to 0xb08 (2824) with
     * no gaps.
     */
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_INT_HALL_ONE = 0xb01; //Fast near H
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_INT_HALL_TWO = 0xb03; //Fast far  L
    public static final int FM_AT_MOTOR_HALL_CALIBRATION_SLOW_FAR = 0xb04; //slow far  L
    public static final int FM_AT_MOTOR_HALL_SELF_TEST = 0xb05; //Hall self-test
    /**
     * 0xb06 is 2822, between self-test 0xb05 and upward 0xb07.
     */
    public static final int FM_AT_MOTOR_HALL_RESET_CALIBRATION = 0xb06;
    public static final int FM_AT_MOTOR_HALL_UPWARD = 0xb07; //Up
    public static final int FM_AT_MOTOR_HALL_DOWNWARD = 0xb08; //Down

    // Light Sensor Leakage
    public static final int FM_AT_START_LIGHT_SENSOR_LEAK_TEST = 0x171;
    /**
     * The leakage codes are 0x171 (369) for start and 0x172 (370) for the result.
     */
    public static final int FM_AT_GET_LIGHT_SENSOR_LEAK_TEST_RESULT = 0x172;

    // RGB Camera AF
    public static final int FM_AT_RGB_CALIBRA_5000K_FRONT_TEST = 0x180;
    /**
     * The 5000K codes run from 0x180 (384) to 0x183 (387). The front test/result pair comes first,
     * then the back pair.
     */
    public static final int FM_AT_RGB_CALIBRA_5000K_FRONT_RESULT = 0x181;
    public static final int FM_AT_RGB_CALIBRA_5000K_BACK_TEST = 0x182;
    public static final int FM_AT_RGB_CALIBRA_5000K_BACK_RESULT = 0x183;

    //3N2 calibrate
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_OFFSET_CALIBRATE = 0xAC5;   //2757
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_DISTANCE_CALIBRATE = 0xAC6;  //2758
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_TEST_START = 0xAC7;  //2759
    public static final int FM_AT_STRUCTURE_PROXIMITY_SENSOR_TEST_EXIT = 0xAC8;  //2760
    /**
     * TP proximity uses 0xAC0 for start, 0xAC1 for get result and 0xAC2 for exit. These are spread
     * over separate declarations below.
     */
    public static final int FM_AT_TP_PROXIMITY_SENSOR_TEST_START = 0xAC0;

    /**
     * 0xAC9 and 0xACA directly follow structure proximity exit 0xAC8.
     */
    public static final int FM_AT_PROXIMITY_SENSOR_OFFSET_CALIBRATION = 0xAC9;  //2761
    public static final int FM_AT_PROXIMITY_SENSOR_DISTANCE_CALIBRATION = 0xACA;  //2762
    public static final int FM_AT_TP_PROXIMITY_SENSOR_TEST_EXIT = 0xAC2;
    public static final int FM_AT_TP_PROXIMITY_SENSOR_GET_RESULT = 0xAC1;

    /**
     * 0xAC3 and 0xAC4 sit between TP proximity exit 0xAC2 and structure offset 0xAC5.
     */
    public static final int FM_AT_FAKE_PROXIMITY_LOW_POWER_CALIBRATE = 0xAC3;
    public static final int FM_AT_FAKE_PROXIMITY_NORMAL_POWER_CALIBRATE = 0xAC4;
    public static final int FM_AT_FAKE_PROXIMITY_OFFSET_CALIBRATE = 0xACB;  //2763
    /**
     * The 150MA codes take 0xACC, 0xACD and 0xACE for start, get data and exit.
     */
    public static final int FM_AT_FAKE_PROXIMITY_150MA_START = 0xACC;   //2764
    public static final int FM_AT_FAKE_PROXIMITY_150MA_GET_DATA = 0xACD;   //2765
    public static final int FM_AT_FAKE_PROXIMITY_150MA_EXIT = 0xACE;   //2766

    /**
     * The screen light sensor codes 0xACF to 0xAD1 are the last values of the 0xAC0 block.
     */
    public static final int FM_AT_START_SCREEN_LIGHT_SENSOR_CALIBRATE = 0xACF; //2767
    public static final int FM_AT_GET_SCREEN_LIGHT_SENSOR_CALIBRATE_RESULT = 0xAD0; //2768
    public static final int FM_AT_SCREEN_LIGHT_SENSOR_SWITCH_MODE = 0xAD1; //2769

    // AmbientColorCal
    public static final int FM_AT_AMBIENT_COLCOR_ROSERED_TEST = 0xB09;
    /**
     * The ambient color codes 0xB09 to 0xB0C (2825 to 2828) continue directly after motor hall
     * downward 0xb08.
     */
    public static final int FM_AT_AMBIENT_COLCOR_GREEN_TEST = 0xB0A;
    public static final int FM_AT_AMBIENT_COLCOR_BLUE_TEST = 0xB0B;
    public static final int FM_AT_AMBIENT_COLCOR_END = 0xB0C;


    // Side Key Calibration
    public static final int FM_AT_SIDEKEY_CALIBRATION_INIT = 0xB10; //2832
    public static final int FM_AT_SIDEKEY_START_ROLL_CALIBRATION_FIRST_TIME = 0xB11; //2833
    public static final int FM_AT_SIDEKEY_GET_ROLL_CALIBRATION_RESULT_FIRST_TIME = 0xB12; //2834
    /**
     * The second roll calibration repeats the first pair two values higher: 0xB11 with 0xB12
     * becomes 0xB13 with 0xB14.
     */
    public static final int FM_AT_SIDEKEY_START_ROLL_CALIBRATION_SECOND_TIME = 0xB13; //2835
    public static final int FM_AT_SIDEKEY_GET_ROLL_CALIBRATION_RESULT_SECOND_TIME = 0xB14; //2836
    public static final int FM_AT_SIDEKEY_CALIBRATION_DEINIT = 0xB15; //2837
    /**
     * The roll test codes 0xB16 to 0xB19 mirror the calibration layout of init, start, get result
     * and deinit.
     */
    public static final int FM_AT_SIDEKEY_ROLL_TEST_INIT = 0xB16; //2838
    public static final int FM_AT_SIDEKEY_START_ROLL_TEST = 0xB17; //2839
    public static final int FM_AT_SIDEKEY_GET_ROLL_TEST_RESULT = 0xB18; //2840
    public static final int FM_AT_SIDEKEY_ROLL_TEST_DEINIT = 0xB19; //2841

}
