/*
 * Holds the shared constants of the engineer-mode fingerprint code: module prefix strings, integer
 * module ids, sensor model suffixes, system property keys, test command codes and sensor type
 * names. OplusBiometricsFeatureConfig reads the sensor type names and their property key to
 * classify the sensor.
 */
package com.oplus.engineermode.biometrics.constants;

public class FingerPrintConstants {

    public static final String FINGERPRINT_MODULE_A = "G_";
    public static final String FINGERPRINT_MODULE_B = "S_";
    public static final String FINGERPRINT_MODULE_C = "E_";
    public static final String FINGERPRINT_MODULE_D = "Q_";
    public static final String FINGERPRINT_MODULE_JIIOV = "JIIOV_03";

    /**
     * Valid module ids run from 0 to 5; -1 lies outside that range and marks the invalid case.
     */
    public static final int FINGERPRINT_MODULE_ID_INVALID = -1;
    public static final int FINGERPRINT_MODULE_ID_A = 0;
    public static final int FINGERPRINT_MODULE_ID_B = 1;
    public static final int FINGERPRINT_MODULE_ID_C = 2;
    public static final int FINGERPRINT_MODULE_ID_D = 3;
    public static final int FINGERPRINT_MODULE_ID_E = 4;
    public static final int FINGERPRINT_MODULE_ID_F = 5;

    public static final String HUIDING_SCREEN_FINGERPRINT_G5 = "_G5";
    public static final String HUIDING_SCREEN_FINGERPRINT_G5AREA = "_G5AREA";
    public static final String HUIDING_SCREEN_FINGERPRINT_G6 = "_G6";
    public static final String HUIDING_SCREEN_FINGERPRINT_G6_TYPE_7 = "_G6_7.0";
    public static final String HUIDING_SCREEN_FINGERPRINT_G7 = "_G7";
    public static final String HUIDING_SCREEN_FINGERPRINT_G7_UFF =  "_G7_uff";
    public static final String HUIDING_ULTRASONIC_FINGERPRINT_GUM =  "_GUM";
    public static final String HUIDING_ULTRASONIC_FINGERPRINT_QFS =  "_QFS";

    public static final String FINGERPRINT_ID_PROP = "persist.vendor.fingerprint.fp_id";

    public static final int FINGERPRINT_CMD_ID_START_CALI = 1003;
    public static final int FINGERPRINT_CMD_ID_END_CALI = 1004;

    public static final int FINGERPRINT_FACTORY_GET_SENSOR_QRCODE = 2004;
    public static final int FINGERPRINT_FACTORY_SET_CALI_MODE = 2014;

    /**
     * Command codes are written as a group times 256 plus an offset: this one is 257 and the
     * finish code is 272, both in group 1, while the aging codes below are 513 and 514 in group 2.
     */
    public static final int CMD_FAKE_FINGER_TEST_1 = 256 + 1;
    public static final int CMD_FAKE_FINGER_TEST_FINISH = 256 + 16;

    public static final int CMD_AGING_TEST  = 2 * 256 + 1;
    public static final int CMD_AGING_EXIT = 2 * 256 + 2;

    public static final int CMD_TEST0 = 0;
    public static final int CMD_TEST1 = 1;
    public static final int CMD_TEST2 = 2;
    public static final int CMD_TEST3 = 3;
    public static final int CMD_TEST_QRCODE = 31;

    public static final String FINGERPRINT_SENSOR_TYPE_SIDE = "side";
    public static final String FINGERPRINT_SENSOR_TYPE_OPTICAL = "optical";
    public static final String FINGERPRINT_SENSOR_TYPE_ULTRASONIC = "ultrasonic";
    public static final String FINGERPRINT_SENSOR_TYPE_FRONT = "front";
    public static final String FINGERPRINT_SENSOR_TYPE_BACK = "back";
    /**
     * No check in OplusBiometricsFeatureConfig compares against this value, so a sensor reported
     * as unknow counts as none of the supported kinds.
     */
    public static final String FINGERPRINT_SENSOR_TYPE_UNKNOW = "unknow";
    /**
     * The value of this property is compared exactly and case-sensitively against the sensor type
     * strings above.
     */
    public static final String PROP_FINGERPRINT_SENSOR_TPYE = "persist.vendor.fingerprint.sensor_type";
}
