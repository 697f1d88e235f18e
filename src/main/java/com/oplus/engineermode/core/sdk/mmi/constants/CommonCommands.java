/*
 * Integer codes for the common command set, most of them built as the base 0x1000 plus a per-test
 * offset and a few written as plain literals. Codes are grouped by test, such as pressure, wise
 * light, charger, OTG, hall, IR and breath light. Each group is a run of nearby offsets for the
 * start, read, calibrate and exit steps. Every value in the class is distinct, from 0x1001 up to
 * 0x1903, and the class holds only constants.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

/**
 * 公共命令
 */
public class CommonCommands {

    /**
     * The base that each code adds its offset to; offset 0x0316 gives 0x1316, 4886 in decimal.
     * Changing the base shifts every code written as base plus offset but not the literal codes
     * further down, which would then fall out of step with their neighbours.
     */
    private static final int COMMON_COMMAND_BEGINNING = 0x00001000;

    /**
     * Declaration order differs from numeric order. 0x0315 is the lowest start code of this run,
     * 0x0316 to 0x0318 follow, and the lux read takes 0x0319.
     */
    public static final int AT_SUB_PANEL_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x0316;
    public static final int AT_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x0315;
    public static final int AT_LEFT_BOTTOM_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x0317;
    public static final int AT_RIGHT_TOP_WISE_LIGHT_START_TEST = COMMON_COMMAND_BEGINNING + 0x0318;
    public static final int AT_WISE_LIGHT_GET_LUX = COMMON_COMMAND_BEGINNING + 0x0319;

    /**
     * Upper bound 0x001FFFFF, 2097151 in decimal; the largest code in the class, 0x1903, is far
     * below it. Being private, only this class can refer to it.
     */
    private static final int COMMON_COMMAND_MAX = 0x001FFFFF;
    /**
     * Offsets 0x0320 to 0x0324 continue the wise light run right after 0x0319, and no code in the
     * class takes 0x031A to 0x031F.
     */
    public static final int AT_WISE_LIGHT_OFFSET_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x0320;

    public static final int AT_WISE_LIGHT_LEAK_LIGHT_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x0321;
    public static final int AT_WISE_LIGHT_LEAK_LIGHT_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x0322;
    public static final int AT_WISE_LIGHT_SWITCH_LEAK_LIGHT_MODE = COMMON_COMMAND_BEGINNING + 0x0323;
    public static final int AT_WISE_LIGHT_QUIT_TEST = COMMON_COMMAND_BEGINNING + 0x0324;

    /**
     * Pressure codes span 0x0531 to 0x0555. The offsets run like decimal digits, so 0x0540 follows
     * 0x0539 and 0x053A to 0x053F stay unassigned. In decimal, 0x1539 is 5433 and 0x1540 is 5440.
     */
    public static final int AT_PRESSURE_START_MODE = COMMON_COMMAND_BEGINNING + 0x0531;
    public static final int AT_PRESSURE_ENTER_HW_TEST = COMMON_COMMAND_BEGINNING + 0x0532;
    public static final int AT_PRESSURE_GETINFOS_AND_EXIT_TEST = COMMON_COMMAND_BEGINNING + 0x0533;
    public static final int AT_PRESSURE_ENTER_CALI = COMMON_COMMAND_BEGINNING + 0x0534;
    public static final int AT_PRESSURE_GET_CALI_BEFORE1 = COMMON_COMMAND_BEGINNING + 0x0535;
    public static final int AT_PRESSURE_GET_CALI_AFTER1 = COMMON_COMMAND_BEGINNING + 0x0536;
    public static final int AT_PRESSURE_GET_CALI_BEFORE2 = COMMON_COMMAND_BEGINNING + 0x0537;
    public static final int AT_PRESSURE_GET_CALI_AFTER2 = COMMON_COMMAND_BEGINNING + 0x0538;
    public static final int AT_PRESSURE_GET_CALI_BEFORE3 = COMMON_COMMAND_BEGINNING + 0x0539;
    /**
     * BEFORE4 (0x0541) is declared ahead of AFTER3 (0x0540). By value the steps interleave as
     * BEFORE3 0x0539, AFTER3 0x0540, BEFORE4 0x0541, AFTER4 0x0542.
     */
    public static final int AT_PRESSURE_GET_CALI_BEFORE4 = COMMON_COMMAND_BEGINNING + 0x0541;
    public static final int AT_PRESSURE_GET_CALI_AFTER3 = COMMON_COMMAND_BEGINNING + 0x0540;
    public static final int AT_PRESSURE_GET_CALI_AFTER4 = COMMON_COMMAND_BEGINNING + 0x0542;
    public static final int AT_PRESSURE_GET_CALI_RESULT = COMMON_COMMAND_BEGINNING + 0x0543;
    public static final int AT_PRESSURE_WRITE_CALI_AND_EXIT_CALI = COMMON_COMMAND_BEGINNING + 0x0544;
    public static final int AT_PRESSURE_ENTER_TEST = COMMON_COMMAND_BEGINNING + 0x0545;
    public static final int AT_PRESSURE_GET_TEST_BEFORE1 = COMMON_COMMAND_BEGINNING + 0x0546;
    public static final int AT_PRESSURE_GET_TEST_AFTER1 = COMMON_COMMAND_BEGINNING + 0x0547;
    public static final int AT_PRESSURE_GET_TEST_BEFORE2 = COMMON_COMMAND_BEGINNING + 0x0548;
    public static final int AT_PRESSURE_GET_TEST_AFTER2 = COMMON_COMMAND_BEGINNING + 0x0549;
    /**
     * The test steps interleave the same way: BEFORE3 0x0550, AFTER3 0x0551, BEFORE4 0x0552,
     * AFTER4 0x0553. These are again declared out of numeric order.
     */
    public static final int AT_PRESSURE_GET_TEST_BEFORE3 = COMMON_COMMAND_BEGINNING + 0x0550;
    public static final int AT_PRESSURE_GET_TEST_BEFORE4 = COMMON_COMMAND_BEGINNING + 0x0552;
    public static final int AT_PRESSURE_GET_TEST_AFTER3 = COMMON_COMMAND_BEGINNING + 0x0551;
    public static final int AT_PRESSURE_GET_TEST_AFTER4 = COMMON_COMMAND_BEGINNING + 0x0553;
    /**
     * 0x0554 and 0x0555 close the pressure run, so the highest pressure code is 0x1555.
     */
    public static final int AT_PRESSURE_GET_FORCES_AND_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0554;
    public static final int AT_PRESSURE_EXIT_MODE = COMMON_COMMAND_BEGINNING + 0x0555;
    /**
     * FM TEST
     */
    public static final int FM_AT_FINGER_PRINT_QRCODE = COMMON_COMMAND_BEGINNING + 0x0100;
    /**
     * Fingerprint codes take offsets 0x0100 to 0x0103, that is 0x1100 to 0x1103, with the QR code
     * entry at 0x1100.
     */
    public static final int FM_AT_OPTICAL_FINGER_CALI_FRESH = COMMON_COMMAND_BEGINNING + 0x0101;
    public static final int FM_AT_OPTICAL_FINGER_CALI_DARK = COMMON_COMMAND_BEGINNING + 0x0102;
    public static final int FM_AT_OPTICAL_FINGER_CALI_TEST = COMMON_COMMAND_BEGINNING + 0x0103;

    /**
     * Sub touch panel pair at 0x1400 and 0x1401.
     */
    public static final int FM_AT_SUB_TOUCH_PANEL_AUTO_TEST = COMMON_COMMAND_BEGINNING + 0x0400;
    public static final int FM_AT_SUB_TOUCH_PANEL_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x0401;

    /**
     * SAR TEST MODE
     */
    public static final int FM_AT_SAR_SENSOR_TEST_START = COMMON_COMMAND_BEGINNING + 0x0900;
    /**
     * Start is 0x0900, result 0x0901, the down-sensor result 0x0902 and exit 0x0903. Exit is
     * numerically last although it is declared before 0x0902, and 0x1903 is the largest value in
     * the class.
     */
    public static final int FM_AT_SAR_SENSOR_GET_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0901;
    public static final int FM_AT_SAR_SENSOR_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0903;
    public static final int FM_AT_DOWN_SAR_SENSOR_GET_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0902;
    /**
     * HALL TEST MODE
     */
    public static final int FM_AT_SENSOR_HALL_EFFECT_TEST_START = COMMON_COMMAND_BEGINNING + 0x0452;
    /**
     * Offsets 0x0452 to 0x0454 sit right after the 180-degree calibrate pair at 0x0450 and 0x0451
     * declared below, forming one run from 0x1450 to 0x1454.
     */
    public static final int FM_AT_SENSOR_HALL_EFFECT_GET_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0453;
    public static final int FM_AT_SENSOR_HALL_EFFECT_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0454;

    /**
     * HALL CALIBRATE
     */
    public static final int FM_AT_SENSOR_HALL_EFFECT_CALIBRATE_180DEG_START = COMMON_COMMAND_BEGINNING + 0x0450;
    public static final int FM_AT_SENSOR_HALL_EFFECT_CALIBRATE_180DEG_RESULT = COMMON_COMMAND_BEGINNING + 0x0451;


    /**
     * ANGLE HALL CALIBRATE
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x0700;
    /**
     * Params 0x0701 to 0x0703 follow start 0x0700, while exit jumps to 0x0724. The angle hall test
     * codes further down begin right after it at 0x0725.
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM1 = COMMON_COMMAND_BEGINNING + 0x0701;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM2 = COMMON_COMMAND_BEGINNING + 0x0702;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_PARAM3 = COMMON_COMMAND_BEGINNING + 0x0703;
    public static final int FM_AT_SENSOR_ANGEL_HALL_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x0724;

    /**
     * PARALLEL MOS
     */
    public static final int FM_AT_START_PARALLEL_MOS_TEST = COMMON_COMMAND_BEGINNING + 0x000A;
    /**
     * Result 0x000B follows start 0x000A, giving 0x100A and 0x100B. These sit between charger
     * offsets 0x0009 and 0x0010.
     */
    public static final int FM_AT_GET_PARALLEL_MOS_RESULT = COMMON_COMMAND_BEGINNING + 0x000B;
    /**
     * 电致变色相关
     */
    public static final int FM_AT_ELECTROCHROMIC_STATE_COLOURED = COMMON_COMMAND_BEGINNING + 0x0200;
    /**
     * Three state codes, then a voltage read, 0x1200 to 0x1203.
     */
    public static final int FM_AT_ELECTROCHROMIC_STATE_BLEACHED = COMMON_COMMAND_BEGINNING + 0x0201;
    public static final int FM_AT_ELECTROCHROMIC_STATE_INTERMEDIATE = COMMON_COMMAND_BEGINNING + 0x0202;
    public static final int FM_AT_ELECTROCHROMIC_READ_VOLTAGE = COMMON_COMMAND_BEGINNING + 0x0203;
    /**
     * 充电测试相关
     */
    public static final int FM_AT_START_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0001;
    /**
     * Charger codes begin at 0x0001, which gives 0x1001, the smallest value in the class.
     * START_AND_GET_VOLTAGE_DEVIATION (0x0009) is declared before GET_VOLTAGE_DEVIATION_RESULT
     * (0x0008), so here numeric order is the reverse of declaration order.
     */
    public static final int FM_AT_STOP_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0002;
    public static final int FM_AT_GET_NORMAL_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0003;
    public static final int FM_AT_GET_VOOC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0004;
    public static final int FM_AT_GET_SVOOC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0005;
    public static final int FM_AT_GET_PD_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0006;
    public static final int FM_AT_GET_QC_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0007;
    public static final int FM_AT_START_AND_GET_VOLTAGE_DEVIATION = COMMON_COMMAND_BEGINNING + 0x0009;
    public static final int FM_AT_GET_VOLTAGE_DEVIATION_RESULT = COMMON_COMMAND_BEGINNING + 0x0008;
    /**
     * PPS and UFCS results take 0x0014 and 0x0016, interleaved with the OTG run below, which holds
     * 0x0010 to 0x0013 and 0x0015.
     */
    public static final int FM_AT_GET_PPS_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0014;
    public static final int FM_AT_GET_UFCS_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0016;

    //USB_OTG
    public static final int FM_AT_ENABLE_OTG_SWITCH = COMMON_COMMAND_BEGINNING + 0x0010;
    /**
     * Disable is 0x0013, above plug state 0x0011 and result 0x0012, so enable and disable are not
     * adjacent. The USB3 result at 0x0015 fills the gap between charger offsets 0x0014 and 0x0016.
     */
    public static final int FM_AT_DISABLE_OTG_SWITCH = COMMON_COMMAND_BEGINNING + 0x0013;
    public static final int FM_AT_GET_OTG_PLUG_STATE = COMMON_COMMAND_BEGINNING + 0x0011;
    public static final int FM_AT_GET_OTG_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0012;
    public static final int FM_AT_GET_USB3_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0015;
    //Vibrator
    public static final int FM_AT_START_VIBRATOR_F0_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x0020;
    /**
     * Vibrator F0 pair at 0x1020 and 0x1021.
     */
    public static final int FM_AT_GET_VIBRATOR_F0_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x0021;

    //WIRELESS CHARGE
    public static final int FM_AT_START_WIRELESS_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0801;
    /**
     * Wireless codes span 0x0801 to 0x0808: reverse start 0x0805, reverse result 0x0806 and
     * reverse stop 0x0807. The three-key hall result at 0x0808 also lies in this run.
     */
    public static final int FM_AT_START_WIRELESS_REVERSE_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0805 ;
    public static final int FM_AT_STOP_WIRELESS_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0802;
    public static final int FM_AT_STOP_WIRELESS_REVERSE_CHARGER_TEST = COMMON_COMMAND_BEGINNING + 0x0807;
    public static final int FM_AT_GET_WIRELESS_NORMAL_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0803;
    public static final int FM_AT_GET_WIRELESS_REVERSE_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0806;
    public static final int FM_AT_GET_WIRELESS_FAST_CHARGER_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0804;
    public static final int FM_AT_GET_THREE_KEY_HALL_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x0808;

    /**
     * Back light sensor
     */
    public static final int FM_AT_BACK_LIGHT_SENSOR_CALIBRATE = COMMON_COMMAND_BEGINNING + 0x0300;
    /**
     * This pair at 0x0300 and 0x0301 opens a sensor run that continues without a gap to 0x030D.
     */
    public static final int FM_AT_BACK_LIGHT_SENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x0301;

    /**
     * G/Gyro Sensor TEST
     */
    public static final int FM_AT_SENSOR_SELF_TEST_AND_CALIBRATION = COMMON_COMMAND_BEGINNING + 0x0302;
    /**
     * The self test and calibration code just above takes 0x0302. The accelerometer, gyroscope,
     * magnetic and step counter tests follow at 0x0303 to 0x0306.
     */
    public static final int FM_AT_ACCELEROMETER_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x0303;
    public static final int FM_AT_GYROSCOPE_SENSOR_TEST =COMMON_COMMAND_BEGINNING + 0x0304;
    public static final int FM_AT_MAGNETIC_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x0305;
    public static final int FM_AT_STEP_COUNTER_SENSOR_TEST = COMMON_COMMAND_BEGINNING + 0x0306;

    /*RGB sensor calibrate*/
    public static final int FM_AT_RGB_CALIBRATE_3000K = COMMON_COMMAND_BEGINNING + 0x0307;
    /**
     * Front 3000K, 6000K, 5000K test and leak test, then the rear three, cover 0x0307 to 0x030D.
     * 0x030E is unassigned, and the back spectrum start takes 0x030F.
     */
    public static final int FM_AT_RGB_CALIBRATE_6000K = COMMON_COMMAND_BEGINNING + 0x0308;
    public static final int FM_AT_RGB_TEST_5000K = COMMON_COMMAND_BEGINNING + 0x0309;
    public static final int FM_AT_RGB_LIGHT_LEAK_TEST = COMMON_COMMAND_BEGINNING + 0x030A;
    public static final int FM_AT_REAR_RGB_CALIBRATE_3000K = COMMON_COMMAND_BEGINNING + 0x030B;
    public static final int FM_AT_REAR_RGB_CALIBRATE_6000K = COMMON_COMMAND_BEGINNING + 0x030C;
    public static final int FM_AT_REAR_RGB_TEST_5000K = COMMON_COMMAND_BEGINNING + 0x030D;

	//Proximity Sensor
    public static final int FM_AT_PROXIMITY_SENSOR_SWITCH_PARAM1 = COMMON_COMMAND_BEGINNING + 0x0325;
    /**
     * Proximity switch params 0x0325 and 0x0326 follow the wise light quit code at 0x0324.
     */
    public static final int FM_AT_PROXIMITY_SENSOR_SWITCH_PARAM2 = COMMON_COMMAND_BEGINNING + 0x0326;

    /**
     * GET_DATA is 0x0310, with the start code 0x030F just before it and the calibrate steps at
     * 0x0311 to 0x0314, directly below the wise light codes at 0x0315. The colour-temperature
     * reads sit apart at 0x0390 to 0x0397, where 5000K is 0x0390, 6500K 0x0391 and 3000K 0x0392,
     * so they are not sorted by temperature.
     */
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA = COMMON_COMMAND_BEGINNING + 0x0310;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_3000K = COMMON_COMMAND_BEGINNING + 0x0392;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_6500K = COMMON_COMMAND_BEGINNING + 0x0391;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_5000K = COMMON_COMMAND_BEGINNING + 0x0390;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_4500K = COMMON_COMMAND_BEGINNING + 0x0393;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_6000K = COMMON_COMMAND_BEGINNING + 0x0394;
    public static final int FM_AT_BACK_SPECTRUM_GET_CALI_DATA_6000K = COMMON_COMMAND_BEGINNING + 0x0395;
    public static final int FM_AT_BACK_SPECTRUM_GET_MODULE_SN = COMMON_COMMAND_BEGINNING + 0x0396;
    public static final int FM_AT_BACK_SPECTRUM_WAVELENGTH_CALI = COMMON_COMMAND_BEGINNING + 0x0397;
    public static final int FM_AT_BACK_SPECTRUM_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x030F;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_3000K_START = COMMON_COMMAND_BEGINNING + 0x0311;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_3000K_RESULT = COMMON_COMMAND_BEGINNING + 0x0312;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_6000K_START = COMMON_COMMAND_BEGINNING + 0x0313;
    public static final int FM_AT_BACK_SPECTRUM_CALIBRATE_6000K_RESULT = COMMON_COMMAND_BEGINNING + 0x0314;

    /*gyro/G-sensor*/
    public static final int FM_AT_SUB_GSENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x0334;
    /**
     * Main calibrate data is 0x0333 and sub 0x0334, with sub declared first. Start, value and exit
     * follow at 0x0335 to 0x0337, after the double G-sensor run at 0x0330 to 0x0332 declared
     * below.
     */
    public static final int FM_AT_GSENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x0333;
    public static final int FM_AT_GSENSOR_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x0335;
    public static final int FM_AT_GSENSOR_GET_DATA_VALUE = COMMON_COMMAND_BEGINNING + 0x0336;
    public static final int FM_AT_GSENSOR_GET_DATA_EXIT = COMMON_COMMAND_BEGINNING + 0x0337;

    /**
     * Start 0x0340, data 0x0341 and exit 0x0342, then calibrate data for gyro at 0x0343 and sub
     * gyro at 0x0344. Exit is declared after both calibrate codes although its value is lower.
     */
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_START = COMMON_COMMAND_BEGINNING + 0x0340;
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x0341;
    public static final int FM_AT_GYRO_SENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x0343;
    public static final int FM_AT_SUB_GYRO_SENSOR_GET_CALIBRATE_DATA = COMMON_COMMAND_BEGINNING + 0x0344;
    public static final int FM_AT_DOUBLE_GYRO_SENSOR_EXIT = COMMON_COMMAND_BEGINNING + 0x0342;

    public static final int FM_AT_DOUBLE_GSENSOR_START = COMMON_COMMAND_BEGINNING + 0x0330;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA = COMMON_COMMAND_BEGINNING + 0x0331;
    public static final int FM_AT_DOUBLE_GSENSOR_EXIT = COMMON_COMMAND_BEGINNING + 0x0332;

    /**
     * This get-data run at 0x0345 to 0x0347 continues right after the sub gyro code 0x0344.
     */
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_START = COMMON_COMMAND_BEGINNING + 0x0345;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_VALUE = COMMON_COMMAND_BEGINNING + 0x0346;
    public static final int FM_AT_DOUBLE_GSENSOR_GET_DATA_EXIT = COMMON_COMMAND_BEGINNING + 0x0347;

    //infrared
    public static final int FM_AT_SENSOR_IR_TEST_CODE_30K = COMMON_COMMAND_BEGINNING + 0x0350;
    /**
     * Six frequency tests from 30K to 56K take 0x0350 to 0x0355. The pass and fail setters take
     * 0x0356 and 0x0357, and energy 38K is 0x0358.
     */
    public static final int FM_AT_SENSOR_IR_TEST_CODE_33K = COMMON_COMMAND_BEGINNING + 0x0351;
    public static final int FM_AT_SENSOR_IR_TEST_CODE_36K = COMMON_COMMAND_BEGINNING + 0x0352;
    public static final int FM_AT_SENSOR_IR_TEST_CODE_38K = COMMON_COMMAND_BEGINNING + 0x0353;
    public static final int FM_AT_SENSOR_IR_TEST_CODE_40K = COMMON_COMMAND_BEGINNING + 0x0354;
    public static final int FM_AT_SENSOR_IR_TEST_CODE_56K = COMMON_COMMAND_BEGINNING + 0x0355;
    public static final int FM_AT_SENSOR_IR_SET_TEST_PASS = COMMON_COMMAND_BEGINNING + 0x0356;
    public static final int FM_AT_SENSOR_IR_SET_TEST_FAIL = COMMON_COMMAND_BEGINNING + 0x0357;
    public static final int FM_AT_SENSOR_IR_TEST_ENERGY_38K = COMMON_COMMAND_BEGINNING + 0x0358;

	/*WISE_LIGHT*/
    public static final int FM_AT_SENSOR_WISE_RGB_CLOCK_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x0600;
    /**
     * The wise RGB run fills 0x0600 to 0x0626 when read as decimal digits. 0x0600 to 0x0604 are
     * the generic codes, 0x0605 to 0x0610 the left and right leak codes, 0x0611 to 0x0614 the
     * clock codes, then 0x0615 to 0x0618 for 5000K, 0x0619 to 0x0622 for 3000K and 0x0623 to
     * 0x0626 for 6000K. 0x060A to 0x060F stay unassigned because 0x0610 follows 0x0609.
     */
    public static final int FM_AT_SENSOR_WISE_RGB_CLOCK_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x0601;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x0602;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_RESULT = COMMON_COMMAND_BEGINNING + 0x0603;
    public static final int FM_AT_SENSOR_WISE_RGB_LEAK_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x0604;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x0619;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x0620;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x0621;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_3000K_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x0622;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x0611;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x0612;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_RIGHT_START = COMMON_COMMAND_BEGINNING + 0x0613;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_CLOCK_CALIBRATE_RIGHT_RESULT = COMMON_COMMAND_BEGINNING + 0x0614;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_START = COMMON_COMMAND_BEGINNING + 0x0605;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_RESULT = COMMON_COMMAND_BEGINNING + 0x0606;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_LEFT_EXIT = COMMON_COMMAND_BEGINNING + 0x0607;
    /**
     * These are written as literals. 0X01615 is the hex number 0x1615, since the leading zero
     * after the prefix changes nothing, and it equals the base 0x1000 plus 0x0615. That fits the
     * pattern above, but these values do not move if the base changes.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_LEFT_START = 0X01615;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_LEFT_RESULT = 0X01616;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_RIGHT_START = 0X01617;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_5000K_TEST_RIGHT_RESULT = 0X01618;

    /**
     * The literals 0X01608 to 0X01610 equal base plus 0x0608 to 0x0610, continuing the left leak
     * codes at 0x0605 to 0x0607.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_START = 0X01608;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_RESULT = 0X01609;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_LEAK_CALIBRATE_RIGHT_EXIT = 0X01610;

    /**
     * The literals 0X1623 to 0X1626 equal base plus 0x0623 to 0x0626, right after the 3000K right
     * result at 0x0622.
     */
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_LEFT_START = 0X1623;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_LEFT_RESULT = 0X1624;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_RIGHT_START = 0X1625;
    public static final int FM_AT_SENSOR_MAIN_WISE_RGB_6000K_CALIBRATE_RIGHT_RESULT = 0X1626;

    /**
     *rear proximity sensor
     */
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_UNOBSTRUCTED_CALI = COMMON_COMMAND_BEGINNING + 0x0850;
    /**
     * Rear proximity codes take 0x1850 to 0x1854, above the wireless charge run that ends at
     * 0x1808.
     */
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_DISTANCE_CALI = COMMON_COMMAND_BEGINNING + 0x0851;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_TEST_START = COMMON_COMMAND_BEGINNING + 0x0852;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_GET_TEST_RESULT = COMMON_COMMAND_BEGINNING + 0x0853;
    public static final int FM_AT_REAR_PROXIMITY_SENSOR_GET_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0854;
    /**
     * FOLD HALL CALIBRATE
     */
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_START = COMMON_COMMAND_BEGINNING + 0x0650;
    /**
     * Calibrate start is 0x0650, params 0x0651 to 0x0653 and exit 0x0674. The fold hall test then
     * takes 0x0675 and 0x0676 and exits at 0x0699.
     */
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM1 = COMMON_COMMAND_BEGINNING + 0x0651;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM2 = COMMON_COMMAND_BEGINNING + 0x0652;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_PARAM3 = COMMON_COMMAND_BEGINNING + 0x0653;
    public static final int FM_AT_SENSOR_FOLD_HALL_CALIBRATE_EXIT = COMMON_COMMAND_BEGINNING + 0x0674;

    /**
     * Exit 0x0699 is declared before GET_TEST_STAT 0x0676, so value and declaration order differ
     * here too.
     */
    public static final int FM_AT_SENSOR_FOLD_HALL_TEST_START = COMMON_COMMAND_BEGINNING + 0x0675;
    public static final int FM_AT_SENSOR_FOLD_HALL_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0699;
    public static final int FM_AT_SENSOR_FOLD_HALL_GET_TEST_STAT = COMMON_COMMAND_BEGINNING + 0x0676;

    /**
     * ANGLE HALL CALIBRATE
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_GET_K_AND_B = COMMON_COMMAND_BEGINNING + 0x0730;

    /**
     * Params 0x0726 to 0x0729 follow the test start at 0x0725, declared below, and precede the K
     * and B code at 0x0730. The test exit is 0x0749.
     */
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM1 = COMMON_COMMAND_BEGINNING + 0x0726;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM2 = COMMON_COMMAND_BEGINNING + 0x0727;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM3 = COMMON_COMMAND_BEGINNING + 0x0728;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_PARAM4 = COMMON_COMMAND_BEGINNING + 0x0729;

    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_START = COMMON_COMMAND_BEGINNING + 0x0725;
    public static final int FM_AT_SENSOR_ANGEL_HALL_TEST_EXIT = COMMON_COMMAND_BEGINNING + 0x0749;

    /**
     * Each colour has an on and off pair at 0x0500 to 0x0507. White mixture on is 0x0508 and its
     * off is 0x050C, with the numbered mixtures between them.
     */
    public static final int FM_AT_BREATH_LIGHT_RED_ON = COMMON_COMMAND_BEGINNING + 0x0500;
    public static final int FM_AT_BREATH_LIGHT_RED_OFF = COMMON_COMMAND_BEGINNING + 0x0501;
    public static final int FM_AT_BREATH_LIGHT_GREEN_ON = COMMON_COMMAND_BEGINNING + 0x0502;
    public static final int FM_AT_BREATH_LIGHT_GREEN_OFF = COMMON_COMMAND_BEGINNING + 0x0503;
    public static final int FM_AT_BREATH_LIGHT_BLUE_ON = COMMON_COMMAND_BEGINNING + 0x0504;
    public static final int FM_AT_BREATH_LIGHT_BLUE_OFF = COMMON_COMMAND_BEGINNING + 0x0505;
    public static final int FM_AT_BREATH_LIGHT_WHITE_ON = COMMON_COMMAND_BEGINNING + 0x0506;
    public static final int FM_AT_BREATH_LIGHT_WHITE_OFF = COMMON_COMMAND_BEGINNING + 0x0507;
    public static final int FM_AT_BREATH_LIGHT_WHITE_MIXTURE_ON = COMMON_COMMAND_BEGINNING + 0x0508;
    public static final int FM_AT_BREATH_LIGHT_WHITE_MIXTURE_OFF = COMMON_COMMAND_BEGINNING + 0x050C;

    /**
     * Mixtures 1 to 3 take 0x1509 to 0x150B, so the white mixture off code at 0x150C is
     * numerically the last of the breath light codes.
     */
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_1_ON = COMMON_COMMAND_BEGINNING + 0x0509;
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_2_ON = COMMON_COMMAND_BEGINNING + 0x050A;
    public static final int FM_AT_BREATH_LIGHT_MIXTURE_3_ON = COMMON_COMMAND_BEGINNING + 0x050B;
}
