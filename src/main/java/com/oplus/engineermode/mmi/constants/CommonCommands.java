/*
 * Defines the integer codes of the common MMI test commands, each either an offset added to 0x1000
 * or a literal in the same range, grouped by the hardware a test drives: charging, OTG and USB,
 * vibrator, electrochromic glass, sensors, breath lights, hall sensors and pressure. The class
 * holds only static final ints and no state, so callers compare a received command number against
 * these names. Every value here lies between 0x1001 and 0x1903, above the 0xFFF reserve limit and
 * below COMMON_COMMAND_MAX, so MMICommandManager.isCommonCommand returns true for each of them.
 * Neighbouring codes in a group often pair a START code with a RESULT or EXIT code one or more
 * steps above it.
 */
package com.oplus.engineermode.mmi.constants;

/**
 * Definition of common commands for MMI test
 */
public class CommonCommands {

    /**
     * Base of the common range; offsets are added to it, so a hex offset of 0x100 gives 0x1100 and
     * a decimal offset of 32 gives 0x1020.
     */
    private static final int COMMON_COMMAND_BEGINNING = 0x1000;
    /**
     * Same upper bound as MMICommandManager.COMMON_COMMAND_MAX; any code above 0x1FFFFF is not
     * treated as a common command there.
     */
    private static final int COMMON_COMMAND_MAX = 0x1FFFFF;

    /**
     * Optical fingerprint codes sit at 0x1100 to 0x1103, well clear of the charger block that
     * starts at 0x1001.
     */
    public static final int FM_AT_FINGER_PRINT_QRCODE = COMMON_COMMAND_BEGINNING + 0x100;
    public static final int FM_AT_OPTICAL_FINGER_CALI_FRESH = COMMON_COMMAND_BEGINNING + 0x101;
    public static final int FM_AT_OPTICAL_FINGER_CALI_DARK = COMMON_COMMAND_BEGINNING + 0x102;
    public static final int FM_AT_OPTICAL_FINGER_CALI_TEST = COMMON_COMMAND_BEGINNING + 0x103;

    /**
     * Charger offsets are decimal and declared out of order; the resulting values run 0x1001 to
     * 0x100B, then 0x1014 for PPS and 0x1016 for UFCS, interleaved with the OTG and USB3 literals
     * below.
     */
    public static final int FM_AT_GET_NORMAL_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 3;
    public static final int FM_AT_START_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 1;
    public static final int FM_AT_STOP_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 2;
    public static final int FM_AT_GET_SVOOC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 5;
    public static final int FM_AT_GET_VOOC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 4;
    public static final int FM_AT_GET_PD_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 6;
    public static final int FM_AT_GET_QC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 7;
    public static final int FM_AT_GET_VOLTAGE_DEVIATION_RESULT = COMMON_COMMAND_BEGINNING + 8;
    public static final int FM_AT_START_AND_GET_VOLTAGE_DEVIATION = COMMON_COMMAND_BEGINNING + 9;
    /**
     * Offset 11 gives 0x100B for this result and offset 10 gives 0x100A for the start on the next
     * line, so the result is one above its start.
     */
    public static final int FM_AT_GET_PARALLEL_MOS_RESULT = COMMON_COMMAND_BEGINNING + 11;
    public static final int FM_AT_START_PARALLEL_MOS_TEST = COMMON_COMMAND_BEGINNING + 10;
    /**
     * Offset 20 is decimal, giving 0x1014, which sits between the OTG disable code 0x1013 and the
     * USB3 code 0x1015.
     */
    public static final int FM_AT_GET_PPS_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 20;
    public static final int FM_AT_GET_UFCS_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 22;

    /**
     * Wireless codes are literals rather than offsets: start 0x1801, stop 0x1802, normal result
     * 0x1803 and fast result 0x1804, then reverse start, result and stop at 0x1805 to 0x1807.
     */
    public static final int FM_AT_GET_WIRELESS_NORMAL_CHARGER_TEST_RESULT = 0x1803;
    public static final int FM_AT_START_WIRELESS_CHARGER_TEST = 0x1801;
    public static final int FM_AT_STOP_WIRELESS_CHARGER_TEST = 0x1802;
    public static final int FM_AT_GET_WIRELESS_FAST_CHARGER_TEST_RESULT = 0x1804;
    public static final int FM_AT_START_WIRELESS_REVERSE_CHARGER_TEST = 0x1805;
    public static final int FM_AT_GET_WIRELESS_REVERSE_CHARGER_TEST_RESULT = 0x1806;
    public static final int FM_AT_STOP_WIRELESS_REVERSE_CHARGER_TEST = 0x1807;

    /**
     * OTG literals 0x1010 to 0x1013 fill the gap after the charger codes, so a new charger offset
     * of 16 to 19 would give one of these same values.
     */
    public static final int FM_AT_DISABLE_OTG_SWITCH = 0x1013;
    public static final int FM_AT_ENABLE_OTG_SWITCH = 0x1010;
    public static final int FM_AT_GET_OTG_PLUG_STATE = 0x1011;
    public static final int FM_AT_GET_OTG_TEST_RESULT = 0x1012;

    /**
     * 0x1015 lies between PPS at 0x1014 and UFCS at 0x1016, so a charger offset of 21 would equal
     * this code.
     */
    public static final int FM_AT_GET_USB3_TEST_RESULT = 0x1015;

    /**
     * Decimal offsets 32 and 33 give 0x1020 for the start and 0x1021 for the result.
     */
    public static final int FM_AT_START_VIBRATOR_F0_CALIBRATE = COMMON_COMMAND_BEGINNING + 32;
    public static final int FM_AT_GET_VIBRATOR_F0_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 33;

    /**
     * Offset 512 is decimal, giving 0x1200; the four electrochromic codes run 0x1200 to 0x1203.
     */
    public static final int FM_AT_ELECTROCHROMIC_STATE_COLOURED = COMMON_COMMAND_BEGINNING + 512;
    public static final int FM_AT_ELECTROCHROMIC_STATE_BLEACHED = COMMON_COMMAND_BEGINNING + 513;
    public static final int FM_AT_ELECTROCHROMIC_STATE_INTERMEDIATE = COMMON_COMMAND_BEGINNING + 514;
    public static final int FM_AT_ELECTROCHROMIC_READ_VOLTAGE = COMMON_COMMAND_BEGINNING + 515;

    // MMI test on back light sensor
    public static final int FM_AT_BACK_LIGHT_SENSOR_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x300;
    /**
     * Back light calibrate and read take 0x1300 and 0x1301.
     */
    public static final int FM_AT_BACK_LIGHT_SENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x301;

    // MMI test on sensor
    public static final int FM_AT_ACCELEROMETER_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x303;
    /**
     * Accelerometer, gyroscope, magnetic and step counter tests take 0x1303 to 0x1306 in that
     * order.
     */
    public static final int FM_AT_GYROSCOPE_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x304;
    public static final int FM_AT_MAGNETIC_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x305;
    public static final int FM_AT_STEP_COUNTER_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x306;
    /**
     * Front RGB calibration at two temperatures and the 5000K test use 0x1307 to 0x1309, and the
     * light leak test 0x130A.
     */
    public static final int FM_AT_RGB_CALIBRATE_3000K = COMMON_COMMAND_BEGINNING + 0x307;
    public static final int FM_AT_RGB_CALIBRATE_6000K = COMMON_COMMAND_BEGINNING + 0x308;
    public static final int FM_AT_RGB_TEST_5000K = COMMON_COMMAND_BEGINNING + 0x309;
    public static final int FM_AT_RGB_LIGHT_LEAK_TEST = COMMON_COMMAND_BEGINNING + 0x30a;
    /**
     * Rear RGB codes repeat the front pattern at 0x130B to 0x130D.
     */
    public static final int FM_AT_REAR_RGB_CALIBRATE_3000K = COMMON_COMMAND_BEGINNING + 0x30b;
    public static final int FM_AT_REAR_RGB_CALIBRATE_6000K = COMMON_COMMAND_BEGINNING + 0x30c;
    public static final int FM_AT_REAR_RGB_TEST_5000K = COMMON_COMMAND_BEGINNING + 0x30d;
    /**
     * Declared after the RGB codes, but its value 0x1302 sits between the back light pair at
     * 0x1300 and 0x1301 and the accelerometer code at 0x1303.
     */
    public static final int FM_AT_SENSOR_SELF_TEST_AND_CALIBRATION = COMMON_COMMAND_BEGINNING + 0x302;
    // MMI test on backlight spectrum
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x30f;
    /**
     * Spectrum codes start at 0x130F, leaving 0x130E unassigned after the rear RGB test at 0x130D.
     */
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA = COMMON_COMMAND_BEGINNING + 0x310;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_3000K_START = COMMON_COMMAND_BEGINNING + 0x311;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_3000K_RESULT = COMMON_COMMAND_BEGINNING + 0x312;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_6000K_START = COMMON_COMMAND_BEGINNING + 0x313;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_6000K_RESULT = COMMON_COMMAND_BEGINNING + 0x314;

    /**
     * Per-temperature spectrum reads, the module SN read and wavelength calibration use a separate
     * block at 0x1390 to 0x1397.
     */
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_5000K = COMMON_COMMAND_BEGINNING + 0x390;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_6500K = COMMON_COMMAND_BEGINNING + 0x391;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_3000K = COMMON_COMMAND_BEGINNING + 0x392;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_4500K = COMMON_COMMAND_BEGINNING + 0x393;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_6000K = COMMON_COMMAND_BEGINNING + 0x394;
    public static final int FM_AT_BACK_SPECTRUM_GET_CALI_DATA_6000K = COMMON_COMMAND_BEGINNING + 0x395;
    public static final int FM_AT_BACK_SPECTRUM_GET_MODULE_SN = COMMON_COMMAND_BEGINNING + 0x396;
    public static final int FM_AT_BACK_SPECTRUM_WAVELENGTH_CALI = COMMON_COMMAND_BEGINNING + 0x397;

    /**
     * Literal 0x1808 follows directly after the last wireless code at 0x1807.
     */
    public static final int FM_AT_GET_THREE_KEY_HALL_CALIBRATE_RESULT = 0x1808;

    // LED test
    public static final int FM_AT_BREATH_LIGHT_RED_ON = COMMON_COMMAND_BEGINNING + 0x500;
    /**
     * Breath light codes run 0x1500 to 0x150C, with each colour taking an on code and the off code
     * one above it, red 0x1500 and 0x1501 for example.
     */
    public static final int FM_AT_BREATH_LIGHT_RED_OFF = COMMON_COMMAND_BEGINNING + 0x501;
    public static final int FM_AT_BREATH_LIGHT_GREEN_ON = COMMON_COMMAND_BEGINNING + 0x502;
    public static final int FM_AT_BREATH_LIGHT_GREEN_OFF = COMMON_COMMAND_BEGINNING + 0x503;
    public static final int FM_AT_BREATH_LIGHT_BLUE_ON = COMMON_COMMAND_BEGINNING + 0x504;
    public static final int FM_AT_BREATH_LIGHT_BLUE_OFF = COMMON_COMMAND_BEGINNING + 0x505;
    public static final int FM_AT_BREATH_LIGHT_WHITE_ON = COMMON_COMMAND_BEGINNING + 0x506;
    public static final int FM_AT_BREATH_LIGHT_WHITE_OFF = COMMON_COMMAND_BEGINNING + 0x507;
    public static final int FM_AT_BREATH_LIGHT_WHITE_MIXTURE_ON = COMMON_COMMAND_BEGINNING + 0x508;
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_1_ON = COMMON_COMMAND_BEGINNING + 0x509;
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_2_ON = COMMON_COMMAND_BEGINNING + 0x50a;
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_3_ON = COMMON_COMMAND_BEGINNING + 0x50b;
    /**
     * The white mixture off code takes 0x150C, after the three mixture on codes at 0x1509 to
     * 0x150B.
     */
    public static final int FM_AT_BREATH_LIGHT_WHITE_MIXTURE_OFF = COMMON_COMMAND_BEGINNING + 0x50c;

    // MMI test of gyro sensor
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_START = COMMON_COMMAND_BEGINNING + 0x340;
    /**
     * Gyro codes here run 0x1340 to 0x1344; 0x1345 to 0x1347 are taken by the double g-sensor data
     * codes further down.
     */
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x341;
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_EXIT = COMMON_COMMAND_BEGINNING + 0x342;
    public static final int FM_AT_GYRO_SENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x343;
    public static final int FM_AT_SUB_GYRO_SENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x344;

    // MMI test of g-sensor
    public static final int FM_AT_SUB_GSENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x334;
    /**
     * The main g-sensor calibration read is 0x1333, one below the sub read at 0x1334 declared
     * above it; start, value and exit follow at 0x1335 to 0x1337.
     */
    public static final int FM_AT_GSENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x333;
    public static final int FM_AT_GSENSOR_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x335;
    public static final int FM_AT_GSENSOR_GET_DATA_VALUE = COMMON_COMMAND_BEGINNING + 0x336;
    public static final int FM_AT_GSENSOR_GET_DATA_EXIT = COMMON_COMMAND_BEGINNING + 0x337;

    /**
     * Double g-sensor start, data and exit take 0x1330 to 0x1332, just below the single g-sensor
     * codes at 0x1333 to 0x1337.
     */
    public static final int FM_AT_DOUBLE_GSENSOR_START = COMMON_COMMAND_BEGINNING + 0x330;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x331;
    public static final int FM_AT_DOUBLE_GSENSOR_EXIT = COMMON_COMMAND_BEGINNING + 0x332;
    /**
     * These take 0x1345 to 0x1347, in the gap after the gyro codes.
     */
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x345;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_VALUE = COMMON_COMMAND_BEGINNING + 0x346;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_EXIT = COMMON_COMMAND_BEGINNING + 0x347;

    /**
     * 0x1325 and 0x1326 come right after the wise light quit code at 0x1324.
     */
    public static final int FM_AT_PROXIMITY_SENSOR_SWITCH_PARAM1 = COMMON_COMMAND_BEGINNING + 0x325;
    public static final int FM_AT_PROXIMITY_SENSOR_SWITCH_PARAM2 = COMMON_COMMAND_BEGINNING + 0x326;

    /**
     * Rear proximity literals 0x1850 to 0x1854 run as two calibrations, then start, result and
     * exit.
     */
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_UNOBSTRUCTED_CALI = 0x1850;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_DISTANCE_CALI = 0x1851;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_TEST_START = 0x1852;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_GET_TEST_RESULT = 0x1853;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_GET_TEST_EXIT = 0x1854;

    /**
     * SAR codes are 0x1900 for start, 0x1901 for the result and 0x1903 for exit, with 0x1902 given
     * to the down SAR result below.
     */
    public static final int FM_AT_SAR_SENSOR_TEST_START = 0x1900;
    public static final int FM_AT_SAR_SENSOR_GET_TEST_RESULT = 0x1901;
    public static final int FM_AT_SAR_SENSOR_TEST_EXIT = 0x1903;

    public static final int FM_AT_DOWN_SAR_SENSOR_GET_TEST_RESULT = 0x1902;

    // IR sensor test
    public final static int FM_AT_SENSOR_IR_TEST_CODE_30K = COMMON_COMMAND_BEGINNING + 0x350;
    public final static int FM_AT_SENSOR_IR_TEST_CODE_33K = COMMON_COMMAND_BEGINNING + 0x351;
    public final static int FM_AT_SENSOR_IR_TEST_CODE_36K = COMMON_COMMAND_BEGINNING + 0x352;
    public final static int FM_AT_SENSOR_IR_TEST_CODE_38K = COMMON_COMMAND_BEGINNING + 0x353;
    public final static int FM_AT_SENSOR_IR_TEST_CODE_40K = COMMON_COMMAND_BEGINNING + 0x354;
    public final static int FM_AT_SENSOR_IR_TEST_CODE_56K = COMMON_COMMAND_BEGINNING + 0x355;
    public final static int FM_AT_SENSOR_IR_SET_TEST_PASS = COMMON_COMMAND_BEGINNING + 0x356;
    public final static int FM_AT_SENSOR_IR_SET_TEST_FAIL = COMMON_COMMAND_BEGINNING + 0x357;
    public final static int FM_AT_SENSOR_IR_TEST_ENERGY_38K = COMMON_COMMAND_BEGINNING + 0x358;

    // wise light sensor test
    public final static int AT_SUB_PANEL_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x316;
    /**
     * The main start is 0x1315, one below the sub panel start at 0x1316 declared above it.
     */
    public final static int AT_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x315;
    public final static int AT_LEFT_BOTTOM_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x317;
    public final static int AT_RIGHT_TOP_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x318;
    public final static int AT_WISE_LIGHT_GET_LUX = COMMON_COMMAND_BEGINNING + 0x319;
    public final static int AT_WISE_LIGHT_OFFSET_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x320;
    public final static int AT_WISE_LIGHT_LEAK_LIGHT_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x321;
    public final static int AT_WISE_LIGHT_LEAK_LIGHT_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x322;
    public final static int AT_WISE_LIGHT_SWITCH_LEAK_LIGHT_MODE = COMMON_COMMAND_BEGINNING + 0x323;
    public final static int AT_WISE_LIGHT_QUIT_TEST = COMMON_COMMAND_BEGINNING + 0x324;

    // wise rgb sensor
    public static final int FM_AT_SENSOR_WISE_RGB_CLOCK_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x600;
    public static final int FM_AT_SENSOR_WISE_RGB_CLOCK_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x601;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x602;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x603;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x604;

    /**
     * Right leak codes 0x1608 to 0x1610 are declared before the left ones at 0x1605 to 0x1607.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x608;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x609;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_EXIT = COMMON_COMMAND_BEGINNING + 0x610;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x605;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x606;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_EXIT = COMMON_COMMAND_BEGINNING + 0x607;

    /**
     * Left and right clock calibration pairs take 0x1611 to 0x1614, each as start then result.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x611;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x612;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x613;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x614;

    /**
     * The 5000K test pairs take 0x1615 to 0x1618 and the 3000K and 6000K calibration pairs 0x1619
     * to 0x1626, each as start then result.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_LEFT_START = COMMON_COMMAND_BEGINNING + 0x615;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x616;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x617;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x618;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x619;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x620;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x621;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x622;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x623;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x624;

    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x625;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x626;

    // hall sensor test
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x700;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM1 = COMMON_COMMAND_BEGINNING + 0x701;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM2 = COMMON_COMMAND_BEGINNING + 0x702;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM3 = COMMON_COMMAND_BEGINNING + 0x703;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x724;

    /**
     * The angel hall test block runs 0x1725 to 0x1729 and exits at 0x1749.
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_START = COMMON_COMMAND_BEGINNING + 0x725;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM1 = COMMON_COMMAND_BEGINNING + 0x726;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM2 = COMMON_COMMAND_BEGINNING + 0x727;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM3 = COMMON_COMMAND_BEGINNING + 0x728;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM4 = COMMON_COMMAND_BEGINNING + 0x729;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x749;

    /**
     * 0x1730 sits between the last test parameter at 0x1729 and the test exit at 0x1749.
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_GET_K_AND_B = COMMON_COMMAND_BEGINNING + 0x730;

    /**
     * Fold hall codes follow the angel hall layout in a lower block: calibration 0x1650 to 0x1653
     * with exit 0x1674, test start 0x1675, state 0x1676 and exit 0x1699.
     */
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x650;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM1 = COMMON_COMMAND_BEGINNING + 0x651;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM2 = COMMON_COMMAND_BEGINNING + 0x652;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM3 = COMMON_COMMAND_BEGINNING + 0x653;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x674;
    public static final int FM_AT_SENSOR_FOLD_HALL_TEST_START = COMMON_COMMAND_BEGINNING + 0x675;
    public static final int FM_AT_SENSOR_FOLD_HALL_GET_TEST_STAT = COMMON_COMMAND_BEGINNING + 0x676;
    public static final int FM_AT_SENSOR_FOLD_HALL_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x699;

    /**
     * Hall effect codes are literals 0x1450 to 0x1454: a calibration start and result, then a test
     * start, result and exit.
     */
    public static final int FM_AT_SENSOR_HALL_EFFECT_CALIBRATE_180DEG_START = 0x1450;
    public static final int FM_AT_SENSOR_HALL_EFFECT_CALIBRATE_180DEG_RESULT = 0x1451;
    public static final int FM_AT_SENSOR_HALL_EFFECT_TEST_START = 0x1452;
    public static final int FM_AT_SENSOR_HALL_EFFECT_GET_TEST_RESULT = 0x1453;
    public static final int FM_AT_SENSOR_HALL_EFFECT_TEST_EXIT = 0x1454;

    /**
     * Pressure codes run 0x1531 to 0x1555; offsets are hex, so 0x539 is followed by 0x540 and
     * 0x549 by 0x550.
     */
    public final static int AT_PRESSURE_START_MODE = COMMON_COMMAND_BEGINNING + 0x531;
    public final static int AT_PRESSURE_ENTER_HW_TEST = COMMON_COMMAND_BEGINNING + 0x532;
    public final static int AT_PRESSURE_GETINFOS_AND_EXIT_TEST = COMMON_COMMAND_BEGINNING + 0x533;
    /**
     * Calibration enters at 0x1534, reads four before and after pairs at 0x1535 to 0x1542, then
     * reads the result at 0x1543 and writes at 0x1544.
     */
    public final static int AT_PRESSURE_ENTER_CALI = COMMON_COMMAND_BEGINNING + 0x534;
    public final static int AT_PRESSURE_GET_CALI_BEFORE1 = COMMON_COMMAND_BEGINNING + 0x535;
    public final static int AT_PRESSURE_GET_CALI_AFTER1 = COMMON_COMMAND_BEGINNING + 0x536;
    public final static int AT_PRESSURE_GET_CALI_BEFORE2 = COMMON_COMMAND_BEGINNING + 0x537;
    public final static int AT_PRESSURE_GET_CALI_AFTER2 = COMMON_COMMAND_BEGINNING + 0x538;
    public final static int AT_PRESSURE_GET_CALI_BEFORE3 = COMMON_COMMAND_BEGINNING + 0x539;
    public final static int AT_PRESSURE_GET_CALI_AFTER3 = COMMON_COMMAND_BEGINNING + 0x540;
    public final static int AT_PRESSURE_GET_CALI_BEFORE4 = COMMON_COMMAND_BEGINNING + 0x541;
    public final static int AT_PRESSURE_GET_CALI_AFTER4 = COMMON_COMMAND_BEGINNING + 0x542;
    public final static int AT_PRESSURE_GET_CALI_RESULT = COMMON_COMMAND_BEGINNING + 0x543;
    public final static int AT_PRESSURE_WRITE_CALI_AND_EXIT_CALI = COMMON_COMMAND_BEGINNING + 0x544;
    /**
     * The test pass repeats the layout: enter at 0x1545, four before and after pairs at 0x1546 to
     * 0x1553, then forces and exit at 0x1554.
     */
    public final static int AT_PRESSURE_ENTER_TEST = COMMON_COMMAND_BEGINNING + 0x545;
    public final static int AT_PRESSURE_GET_TEST_BEFORE1 = COMMON_COMMAND_BEGINNING + 0x546;
    public final static int AT_PRESSURE_GET_TEST_AFTER1 = COMMON_COMMAND_BEGINNING + 0x547;
    public final static int AT_PRESSURE_GET_TEST_BEFORE2 = COMMON_COMMAND_BEGINNING + 0x548;
    public final static int AT_PRESSURE_GET_TEST_AFTER2 = COMMON_COMMAND_BEGINNING + 0x549;
    public final static int AT_PRESSURE_GET_TEST_BEFORE3 = COMMON_COMMAND_BEGINNING + 0x550;
    public final static int AT_PRESSURE_GET_TEST_AFTER3 = COMMON_COMMAND_BEGINNING + 0x551;
    public final static int AT_PRESSURE_GET_TEST_BEFORE4 = COMMON_COMMAND_BEGINNING + 0x552;
    public final static int AT_PRESSURE_GET_TEST_AFTER4 = COMMON_COMMAND_BEGINNING + 0x553;
    public final static int AT_PRESSURE_GET_FORCES_AND_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x554;
    /**
     * 0x1555 closes the pressure sequence that starts at 0x1531.
     */
    public final static int AT_PRESSURE_EXIT_MODE = COMMON_COMMAND_BEGINNING + 0x555;
}
