/*
 * Fixed fingerprint log sources; CVS_LOG is built once, at class load, from the external storage
 * directory path.
 */
package com.oplus.engineermode.log.type;

import android.os.Environment;

/**
 * Config
 */
class FingerprintConfig {
    public static final String TZ_LOG = "/data/debugging/security/tz_log1.txt";
    public static final String QSEE_LOG = "/data/debugging/security/qsee_log1.txt";
    public static final String DUMP_LOG = "/data/vendor/fingerprint_ori/dump/";
    public static final String CVS_LOG = Environment.getExternalStorageDirectory().getPath() + "/.fpcr/fpcalibrationresult.csv";

    private FingerprintConfig() {
    }
}
