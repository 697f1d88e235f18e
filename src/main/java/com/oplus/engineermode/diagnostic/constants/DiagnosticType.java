/*
 * Holds only string constants: two result flags, six-digit diagnostic item codes, and camera
 * preview action names. There are no methods and no mutable state, so callers just compare their
 * own strings against these values.
 */
package com.oplus.engineermode.diagnostic.constants;

/**
 * Every member is a public static final String set from a literal, so Java treats each as a
 * compile-time constant and copies its value into any class that uses it.
 */
public class DiagnosticType {

    /**
     * Results are the strings "0" and "1", not numbers, so a check must use equals against these
     * constants rather than an integer comparison.
     */
    public static final String RESULT_FAIL = "0";
    public static final String RESULT_SUCESS = "1";
    /**
     * Item codes are six-character strings that keep their leading zeros. For example,
     * TYPE_VERSIONCHECK is "000001"; parsing it to an int gives 1, which would no longer equal the
     * string code.
     */
    public static final String TYPE_RECEIVER = "080101";
    public static final String TYPE_LOUDSPEAKER = "080201";
    public static final String TYPE_VIBRATORTEST = "120201";
    public static final String TYPE_FLASHLAMPTEST = "120102";
    public static final String TYPE_BREATHLIGHTTEST = "120101";
    public static final String TYPE_LCDTEST = "090201";
    public static final String TYPE_TOUCHSCREENTEST = "090101";
    public static final String TYPE_BACKCAMERATEST = "070202";
    public static final String TYPE_FRONTCAMERATEST = "070201";
    public static final String TYPE_CAMERATEST = "070203";
    public static final String TYPE_TRIKEYPADTEST = "260101";
    public static final String TYPE_GSENSORTEST = "100401";
    public static final String TYPE_MSENSORTEST = "100501";
    public static final String TYPE_LIGHTSENSORTEST = "100301";
    public static final String TYPE_PROXIMITYTEST = "100201";
    public static final String TYPE_FINGERPRINTTEST = "100101";
    public static final String TYPE_ELECTROCHROMICTEST = "100801";
    public static final String TYPE_GYROSCOPETEST = "100601";
    public static final String TYPE_NFCTEST = "060401";
    public static final String TYPE_USAGERECORD = "130101";
    public static final String TYPE_VERSIONCHECK = "000001";
    public static final String TYPE_IMEICHECK = "000201";
    public static final String TYPE_ROOTSTATUS = "000101";
    public static final String TYPE_LOWMEMORY = "020104";
    public static final String TYPE_LOWSTORAGE = "020105";
    public static final String TYPE_CPUOVERUSE = "020106";
    public static final String TYPE_SELFSTART = "020107";
    public static final String TYPE_THIRDSECURITY = "020108";
    public static final String TYPE_FINGERPRINT_QRCODE_TEST = "100102";
    public static final String TYPE_CHARGETEST = "030102";
    public static final String TYPE_KEYPADTEST = "110101";
    public static final String TYPE_CALIBRATETEST = "070204";
    public static final String TYPE_EMMCSTABILITY = "010105";
    public static final String TYPE_NVPARAMETER = "050401";
    public static final String TYPE_NETWORKLAUNCH = "050501";
    public static final String TYPE_NETWORKRECEIVE = "050601";
    public static final String TYPE_CONSUMERTEST = "100701";
    public static final String TYPE_MIC_MAIN = "080301";
    public static final String TYPE_MIC_SECOND = "080302";
    public static final String TYPE_HEADSET = "080401";
    public static final String TYPE_FCCTEST = "030103";
    public static final String TYPE_CALLTEST = "051101";
    public static final String TYPE_SYSTEMFILECHECK = "010104";
    /**
     * TYPE_CALIBRATION holds the same value as TYPE_CALIBRATE_SENSOR, "150101". A string switch
     * therefore cannot list both as case labels, since Java rejects duplicate case values, and a
     * value check cannot tell them apart.
     */
    public static final String TYPE_CALIBRATION = "150101";

    /**
     * Most calibration codes fall in the 1501xx and 1502xx runs. TYPE_CALIBRATE_SMART_PA
     * ("080501") and TYPE_CALIBRATE_MOTOR ("120202") do not, so a prefix test on "15" would miss
     * them.
     */
    public static final String TYPE_CALIBRATE_SENSOR = "150101";
    public static final String TYPE_CALIBRATE_FAKE_PROXIMITY = "150102";
    public static final String TYPE_CALIBRATE_SCREEN_LIGHT = "150103";
    public static final String TYPE_CALIBRATE_FINGERPRINT_UNDER = "150104";
    public static final String TYPE_CALIBRATE_STRUCTURE_PROXIMITY = "150105";
    public static final String TYPE_CALIBRATE_MOTOR_HALL = "150106";
    public static final String TYPE_CALIBRATE_TP = "150107";
    public static final String TYPE_CALIBRATE_CAMERA_DUAL = "150108";
    public static final String TYPE_CALIBRATE_CAMERA_FRONT_DUAL = "150109";
    public static final String TYPE_CALIBRATE_SMART_PA = "080501";
    public static final String TYPE_CALIBRATE_TRI_STATE_HALL = "150201";
    public static final String TYPE_CALIBRATE_MOTOR = "120202";

    /**
     * This carries the same "150102" as TYPE_CALIBRATE_FAKE_PROXIMITY, so either name matches the
     * same incoming code.
     */
    public static final String TYPE_FAKEPROXIMITY = "150102";

    public static final String TYPE_CALIBRATE_RGB = "160101";

    /**
     * These preview actions are matched as whole strings. Changing any character here breaks the
     * link with whatever sends or receives that exact action.
     */
    public static final String ACTION_AUTO_TEST_BACK_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW";
    public static final String ACTION_AUTO_TEST_SECOND_BACK_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW";
    public static final String ACTION_AUTO_TEST_THIRD_BACK_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW";
    public static final String ACTION_AUTO_TEST_FOURTH_BACK_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_PREVIEW";
    public static final String ACTION_AUTO_TEST_FRONT_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW";
    /**
     * This action follows a different naming pattern from the CameraAutoTest entries, so it cannot
     * be built by joining a shared prefix with a suffix.
     */
    public static final String AFTER_SALE_ALL_CAMERA_PREVIEW_ACTION
            = "com.oplus.engineercamera.action.diagnostic.all.camera.preview";
    public static final String ACTION_AUTO_TEST_SECOND_FRONT_CAMERA_PREVIEW
            = "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW";

    /**
     * No other constant here shares "999999", so this code never collides with an item or
     * calibration code in this class.
     */
    public static final String TYPE_ACHIEVE_CALIBRATE_LIST = "999999";
}
