/*
 * Property names, directory names and a storage path for ChargeAction;
 * PROPERTY_COPY_QXDM_LOG_VENDOR holds the same string ChargeAction sets literally in stopCatchLog.
 */
package com.oplus.engineermode.log.type;

/**
 * Config
 */
class ChargeConfig {
    public static final String PROPERTY_OLC_LOG_PATH = "persist.sys.olc.log.path";

    public static final String PROPERTY_COPY_QXDM_LOG_VENDOR = "sys.modemlog.started";

    public static final String DIAG_LOG = "diag_logs";
    public static final String CHARGE_PREFIX = "charge_diag_logs";

    public static final String LOGKIT_PATH = "/sdcard/Android/data/com.oplus.logkit/files/Log";

    private ChargeConfig() {
    }
}
