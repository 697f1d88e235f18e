/*
 * Holds shared constants for fingerprint engineering tests: system property keys, integer module
 * IDs, suffix and prefix strings that tell sensor variants apart, sensor-type names and numeric
 * command codes. Nothing here is computed, so other code must compare against these exact literal
 * values.
 */
package com.oplus.engineermode.biometrics.sdk.constants;

public class FingerPrintConstants {
    public static final String FINGERPRINT_ID_PROP = "persist.vendor.fingerprint.fp_id";
    /**
     * -1 lies outside the 0x00–0x05 range that the lettered module IDs occupy.
     */
    public static final int FINGERPRINT_MODULE_ID_INVALID = -1;
    public static final int FINGERPRINT_MODULE_ID_A = 0x00;
    public static final int FINGERPRINT_MODULE_ID_B = 0x01;
    public static final int FINGERPRINT_MODULE_ID_C = 0x02;
    public static final int FINGERPRINT_MODULE_ID_D = 0x03;
    public static final int FINGERPRINT_MODULE_ID_E = 0x04;
    public static final int FINGERPRINT_MODULE_ID_F = 0x05;
    /**
     * "_G6" is a prefix of "_G6_7.0" and "_G7" of "_G7_uff", so a contains-style test for the
     * shorter suffix also matches the longer one.
     */
    public static final String HUIDING_SCREEN_FINGERPRINT_G6 = "_G6";
    public static final String HUIDING_SCREEN_FINGERPRINT_G5 = "_G5";
    public static final String HUIDING_SCREEN_FINGERPRINT_G7_UFF = "_G7_uff";
    public static final String HUIDING_SCREEN_FINGERPRINT_G7 = "_G7";
    public static final String HUIDING_SCREEN_FINGERPRINT_G6_TYPE_7 = "_G6_7.0";
    public static final String HUIDING_SCREEN_FINGERPRINT_G5AREA = "_G5AREA";
    public static final String PROP_FINGERPRINT_SENSOR_TPYE = "persist.vendor.fingerprint.sensor_type";
    public static final String FINGERPRINT_SENSOR_TYPE_FRONT = "front";
    public static final String FINGERPRINT_SENSOR_TYPE_BACK = "back";
    public static final String FINGERPRINT_SENSOR_TYPE_OPTICAL = "optical";
    public static final String FINGERPRINT_SENSOR_TYPE_SIDE = "side";
    public static final String FINGERPRINT_SENSOR_TYPE_UNKNOW = "unknow";
    /**
     * The fake-finger codes are 0x101 = 257 and 0x110 = 272 in decimal.
     */
    public static final int CMD_FAKE_FINGER_TEST_1 = 0x101;
    public static final int CMD_FAKE_FINGER_TEST_FINISH = 0x110;
    /**
     * CMD_TEST0 to CMD_TEST3 take the values 0 to 3, and the QR-code test below is 0x1f = 31.
     */
    public static final int CMD_TEST0 = 0x0;
    public static final int CMD_TEST1 = 0x01;
    public static final int CMD_TEST2 = 0x02;
    public static final int CMD_TEST3 = 0x03;
    public static final int CMD_AGING_TEST = 0x201;
    public static final int CMD_AGING_EXIT = 0x202;
    public static final int CMD_TEST_QRCODE = 0x1f;
    /**
     * The calibration start and end codes are consecutive, 0x3EB = 1003 and 0x3EC = 1004, and the
     * sensor QR-code query is 0x7D4 = 2004.
     */
    public static final int FINGERPRINT_CMD_ID_START_CALI = 0x3EB;
    public static final int FINGERPRINT_CMD_ID_END_CALI = 0x3EC;
    public static final int FINGERPRINT_FACTORY_GET_SENSOR_QRCODE = 0x7D4;
    /**
     * The three lettered module strings end with an underscore, while the JIIOV value is a
     * complete string.
     */
    public static final String FINGERPRINT_MODULE_A = "G_";
    public static final String FINGERPRINT_MODULE_B = "S_";
    public static final String FINGERPRINT_MODULE_C = "E_";
    public static final String FINGERPRINT_MODULE_JIIOV = "JIIOV_03";
}
