/*
 * Fixed integer ids, one per production-data category, passed to BaseItem subclasses and
 * ProductionDataDetailCategory to tag which hardware area a detection result belongs to.
 */
package com.oplus.engineermode.productiondata.constants;

/**
 * Define all category id
 */
public class ProductionDataCategoryID {
    /**
     * Item ids follow the category id times 1000 plus a running index from 1, e.g. audio 2 gives
     * 2001 and camera items start at 1001.
     */
    public static final int CATEGORY_CAMERA = 1;
    public static final int CATEGORY_AUDIO = 2;
    public static final int CATEGORY_LCD = 3;
    public static final int CATEGORY_OPTICAL_FINGERPRINT = 4;
    public static final int CATEGORY_LINEAR_VIBRATOR = 5;
    public static final int CATEGORY_TOUCH_PANEL = 6;
    public static final int CATEGORY_SENSORS = 7;
    public static final int CATEGORY_THEME_CODE = 8;
    public static final int CATEGORY_WIFI = 9;
    public static final int CATEGORY_NFC = 10;
    public static final int CATEGORY_ELECTROCHROMIC = 11;
    public static final int CATEGORY_TRI_HALL_KET = 12;
    public static final int CATEGORY_FINGERPRINT_SE_KEY = 13;
    public static final int CATEGORY_MAGNETIC_HALL_KEY = 14;
    public static final int CATEGORY_PRESSURE_KEY = 15;
}
