package com.oplus.engineermode.productiondata.constants;

/**
 * Define all item id
 */
public class ProductionDataItemID {

    /***********************************************************************/
    // Audio
    public static final int ITEM_AUDIO_SMART_PA_CHECK = 2001;

    /***********************************************************************/
    // Lcd color calibration result check

    /**
     * ITEM_0: main lcd result
     */
    public static final int ITEM_LCD_COLOR_CALI_CHECK = 3001;
    /**
     * ITEM_1: sub lcd result
     */
    public static final int ITEM_SUB_LCD_COLOR_CALI_CHECK = 3002;

    /***********************************************************************/
    // Optical fingerprint calibration check
    public static final int ITEM_LCD_OPTICAL_FINGERPRINT_CALI_CHECK = 4001;

    /***********************************************************************/
    // LRA

    /**
     * Linear Motor Calibration Check: F0
     */
    public static final int ITEM_LINEAR_VIBRATOR_F0_CALI_CHECK = 5001;

    /**
     * Linear Motor Calibration Check: OSC
     */
    public static final int ITEM_LINEAR_VIBRATOR_OSC_CALI_CHECK = 5002;

    /**
     * Linear Motor Calibration Check: CLKCALCOUNT
     */
    public static final int ITEM_LINEAR_VIBRATOR_CLKCALCOUNT_CALI_CHECK = 5003;

    /***********************************************************************/
    // TP calibration check

    /**
     * ITEM_0: main tp result
     */
    public static final int ITEM_TOUCH_PANEL_CALI_CHECK = 6001;
    /**
     * ITEM_1: sub tp result
     */
    public static final int ITEM_SUB_TOUCH_PANEL_CALI_CHECK = 6002;

    /***********************************************************************/
    // Sensor calibration check
    public static final int ITEM_SENSORS_FACTORY_CALI_CHECK_BEGIN = 7001;

    /***********************************************************************/
    // Theme code check
    public static final int ITEM_THEME_CODE_CHECK = 8001;

    /***********************************************************************/
    // WIFI

    /**
     * wifi bdf file check
     */
    public static final int ITEM_WIFI_BDF_CHECK = 9001;

    /***********************************************************************/
    // eColor
    public static final int ITEM_ELECTROCHROMIC_COLOR_VOLTAGE_CHECK = 11001;

    /***********************************************************************/
    // Hall three key calibration result check
    public static final int ITEM_HALL_THREE_KEY_CALI_CHECK = 12001;

    /***********************************************************************/
    // Biometrics SE Key check
    public static final int ITEM_FINGERPRINT_SE_KEY_CHECK = 13001;
    /**
     * Both SE key items are reported under CATEGORY_FINGERPRINT_SE_KEY (13), so the face item also
     * takes a 13xxx id rather than a category of its own. Ids follow category * 1000 + n. Camera
     * items have no constant here; they are numbered from 1001 when results arrive.
     */
    public static final int ITEM_FACE_SE_KEY_CHECK = 13002;

    /***********************************************************************/
    // Magnetic Key calibration result check
    public static final int ITEM_MAGNETIC_HALL_CALI_CHECK = 14001;
    // Pressure Key calibration result check
    public static final int ITEM_PRESSURE_KEY_CALI_CHECK = 15001;


}
