package com.oplus.engineermode.log;

import com.oplus.engineermode.utils.EngineerEnvironment;

import java.io.File;

/**
 * Config
 */
public class LogConfig {
    public static final File ENGINEER_LOG_DIR = EngineerEnvironment.getExternalFilesDir("log");
    public static final File OLC_LOG_DIR = new File("/data/persist_log/oplusreserve/media/log/engineermode/");
    public static final File PRODUCTION_LINE_TEST_RECORD_FILE = new File("/mnt/vendor/oplusreserve/media/engineermode/engineermode_log");

    /**
     * Reported exception ID. EXCEPTION_ID_DESC is its lowercase hex form without a "0x" prefix,
     * "10028001".
     */
    public static final int EXCEPTION_ID = 0x10028001;
    public static final String EXCEPTION_ID_DESC = Integer.toHexString(EXCEPTION_ID);


    /**
     * Define the atomic log collection category corresponding to the anomaly collection,
     * In order to stimulate atomic logs and log packaging,
     * multiple categories can be collected by bit or sum
     */
    public static final class AtomicLogType {
        /**
         * Each type is a distinct power of two, so types can be ORed. For example, KERNEL | MAIN |
         * RADIO = 1 + 4 + 16 = 21.
         */
        public static final int KERNEL = 1;
        public static final int SYSTEM = 2;
        public static final int MAIN = 4;
        public static final int EVENTS = 8;
        public static final int RADIO = 16;
        public static final int ANDROID = 32;
    }

    private LogConfig() {
    }
}
