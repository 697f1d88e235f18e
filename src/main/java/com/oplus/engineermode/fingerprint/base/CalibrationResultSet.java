/*
 * Holds one calibration result as a key-value pair. The key is upper-cased in Locale.US, so keys
 * compare the same under any device locale. A null key throws at construction.
 */
package com.oplus.engineermode.fingerprint.base;

import java.util.Locale;

public class CalibrationResultSet {
    private static final String TAG = "CalibrationResultSet";

    private String mKey = null;
    private String mValue = null;

    public CalibrationResultSet(String key, String value) {
        mKey = key.toUpperCase(Locale.US);
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
