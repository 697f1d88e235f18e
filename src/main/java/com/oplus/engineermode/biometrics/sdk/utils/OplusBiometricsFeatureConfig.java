/*
 * Decides which kind of fingerprint sensor the device has by reading one system property and
 * comparing its value to the sensor type names. Each call reads the property again, and nothing is
 * cached.
 */
package com.oplus.engineermode.biometrics.sdk.utils;

import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.FINGERPRINT_SENSOR_TYPE_BACK;
import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.FINGERPRINT_SENSOR_TYPE_FRONT;
import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.FINGERPRINT_SENSOR_TYPE_OPTICAL;
import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.FINGERPRINT_SENSOR_TYPE_SIDE;
import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.FINGERPRINT_SENSOR_TYPE_ULTRASONIC;
import static com.oplus.engineermode.biometrics.constants.FingerPrintConstants.PROP_FINGERPRINT_SENSOR_TPYE;

import com.oplus.engineermode.util.SystemProperties;

public class OplusBiometricsFeatureConfig {
    private static final String FEATURE_OPTICAL_FINGERPRINT = "oplus.software.fingeprint_optical_enabled";

    public static boolean isOpticalFingerprintSupport() {
        // The constant is the receiver of equals, so a null property value yields false instead of
        // throwing.
        return FINGERPRINT_SENSOR_TYPE_OPTICAL.equals(SystemProperties.get(PROP_FINGERPRINT_SENSOR_TPYE));
    }

    public static boolean isCapacitanceFingerprintSupport() {
        // Side, front and back all count as capacitive, and the property is read once per
        // comparison, up to three times.
        return FINGERPRINT_SENSOR_TYPE_SIDE.equals(SystemProperties.get(PROP_FINGERPRINT_SENSOR_TPYE))
                || FINGERPRINT_SENSOR_TYPE_FRONT.equals(SystemProperties.get(PROP_FINGERPRINT_SENSOR_TPYE))
                || FINGERPRINT_SENSOR_TYPE_BACK.equals(SystemProperties.get(PROP_FINGERPRINT_SENSOR_TPYE));
    }

    public static boolean isUltrasonicFingerprintSupport() {
        return FINGERPRINT_SENSOR_TYPE_ULTRASONIC.equals(SystemProperties.get(PROP_FINGERPRINT_SENSOR_TPYE));
    }
}
