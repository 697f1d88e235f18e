/*
 * Reads system properties to judge an RPMB-backed region or device lock and the factory
 * region-lock flag. The feature switches and both factory flags are read once when the class
 * loads, so later property changes are not seen. The RPMB check, device-lock and check-all
 * properties are read on every call. checkRPMBLockDone runs a region-lock pass and then a
 * device-lock pass through oplusMatchRpmbStaus. The remaining methods decide whether new-factory
 * region lock applies and compare reserve data bytes against the active factory flag.
 */
package com.oplus.engineermode.network.base;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.nio.charset.StandardCharsets;

public class ExpLockUtil {

    public static final String TAG = "ExpLockUtil";
    /**
     * Status codes returned by checkRPMBLockDone; NO_CHECK_RPMB also means no comparison rule
     * matched.
     */
    public static final int NO_CHECK_RPMB = 0;
    public static final int BACK_TO_RPMB_SUCCESS = 1;
    public static final int BACK_TO_RPMB_FAIL = 2;
    public static final int MATCH_RPMB_DATA_SUCCESS = 3;
    public static final int MATCH_RPMB_DATA_FAIL = 4;
    public static final String OPLUS_EXPLOCK_CHECK_911 = "sys.oplus.explock.check";
    private static final String REGION_NETLOCK = "ro.oplus.region.netlock";
    private static final String REGION_NETLOCK_RPMB = "persist.sys.rpmb.lock";
    private static final int RPMB_MATCH_REGION_LOCK = 0;
    private static final int RPMB_MATCH_DEVICE_LOCK = 1;
    private static final String DEVICE_LOCK_RPMB = "persist.sys.rpmb.device.lock";
    private static final String LOCK_UPGRADE_PRJ = "persist.sys.device.lock.prj";
    private static final String NO_DATA = "NA";

    private static final boolean PROPERTY_REGION_NETLOCK_ENABLE = SystemProperties
            .getBoolean("ro.oplus.radio.region_netlock_enable", false);
    private static final boolean PROPERTY_REGION_NETLOCK_DISABLE = SystemProperties
            .getBoolean("ro.oplus.radio.region_netlock_disable", false);
    /**
     * The region netlock feature is on only when the enable property is true and the disable
     * property is false.
     */
    private static final boolean OPLUS_FEATURE_REGION_NETLOCK =
            PROPERTY_REGION_NETLOCK_ENABLE && !PROPERTY_REGION_NETLOCK_DISABLE;
    /**
     * Kept as a string; the default "0" is not a positive number, so isNewFactoryFlag treats it as
     * not a new factory.
     */
    private static final String FACTORY_FLAG = SystemProperties.get(
            "ro.oplus.radio.region_netlockflag", "0");

    private static final boolean OPLUS_FEATURE_GLOBAL_REGION_LOCK_ENABLED = SystemProperties
            .getBoolean(
                    "ro.oplus.radio.global_regionlock.enabled", false);
    private static final String GLOBAL_FACTORY_FLAG = SystemProperties.get(
            "ro.oplus.radio.global_regionlockflag", "0");

    private static final String PROPERTY_GLOBAL_REGION_LOCK_CHECK_ALL =
            "persist.sys.radio.global_regionlock.allcheck";

    /**
     * Only one pass can yield a status: the region pass acts only when needCheckDeviceLock is
     * false, and the device pass only when it is true.
     */
    public static int checkRPMBLockDone() {
        // Only an unset property or the exact value "false" skips the check; any other value, such
        // as "true" or "1", runs it.
        if("false".equals(SystemProperties.get(OPLUS_EXPLOCK_CHECK_911, "false"))){
            return NO_CHECK_RPMB;
        }
        String netlock = SystemProperties.get(REGION_NETLOCK, NO_DATA);
        String netlockSpecial = SystemProperties.get(REGION_NETLOCK_RPMB, NO_DATA);
        int rpmbStatus = oplusMatchRpmbStaus(!needCheckDeviceLock(), needCheckDeviceLock(),
                RPMB_MATCH_REGION_LOCK, "IN", netlockSpecial, netlock);
        if (rpmbStatus != NO_CHECK_RPMB) {
            return rpmbStatus;
        }

        String deviceLockSpecial = SystemProperties.get(DEVICE_LOCK_RPMB, NO_DATA);
        // In the device pass both country and netlock are "NA", so only the RPMB property matters:
        // "NA" returns NO_CHECK_RPMB, and any other value returns MATCH_RPMB_DATA_FAIL.
        rpmbStatus = oplusMatchRpmbStaus(!needCheckDeviceLock(), needCheckDeviceLock(),
                RPMB_MATCH_DEVICE_LOCK, NO_DATA, deviceLockSpecial, NO_DATA);
        if (rpmbStatus != NO_CHECK_RPMB) {
            return rpmbStatus;
        }

        // Reached when both passes returned NO_CHECK_RPMB.
        return NO_CHECK_RPMB;
    }

    /**
     * Compares the fixed country string with the current lock property (netlock) and the RPMB copy
     * (netlockSpecial). For the region type with country "IN": netlock "IN" and netlockSpecial
     * "IN" give BACK_TO_RPMB_SUCCESS; netlock "NA" and netlockSpecial "IN" give
     * MATCH_RPMB_DATA_FAIL; netlock "NA" and netlockSpecial "NA" give NO_CHECK_RPMB.
     */
    private static int oplusMatchRpmbStaus(boolean unSupportDeviceLock, boolean supportDeviceLock,
            int type, String country, String netlockSpecial, String netlock) {
        // Each branch needs both the matching type and its flag, so a call whose type does not fit
        // the project's mode returns NO_CHECK_RPMB.
        if (type == RPMB_MATCH_DEVICE_LOCK && supportDeviceLock) {
            if (!country.equals(netlock)) {
                if (netlock.equals(netlockSpecial)) { /* User illegal unlock */
                    return BACK_TO_RPMB_SUCCESS;
                } else if (country.equals(netlockSpecial)
                        || netlock.equals(netlockSpecial)) { /* Version rollback */
                    return BACK_TO_RPMB_FAIL;
                } else { /* Flash illegal */
                    return MATCH_RPMB_DATA_FAIL;
                }
            } else {
                // When netlockSpecial equals country, neither case returns, and control falls
                // through to NO_CHECK_RPMB.
                if (!country.equals(netlockSpecial)) { // user powerkey unlock
                    if (netlockSpecial.equals(netlock)) { // normal unlock
                        return MATCH_RPMB_DATA_SUCCESS;
                    } else {
                        return MATCH_RPMB_DATA_FAIL;
                    }

                }
            }
        } else if (type == RPMB_MATCH_REGION_LOCK && unSupportDeviceLock) {
            if (country.equals(netlock)) { /* lock */
                if (netlock.equals(netlockSpecial)) { /* User illegal unlock */
                    return BACK_TO_RPMB_SUCCESS;
                } else if (country.equals(netlockSpecial) || netlock.equals(
                        netlockSpecial)) { /* Version rollback */
                    return BACK_TO_RPMB_FAIL;
                } else { /* Flash illegal */
                    return MATCH_RPMB_DATA_FAIL;
                }
            } else { /* unlock */
                if (country.equals(
                        netlockSpecial)) { /* normal unlock, but can not distinguish */
                    if (netlockSpecial.equals(netlock)) {
                        return MATCH_RPMB_DATA_SUCCESS;
                    } else {
                        return MATCH_RPMB_DATA_FAIL;
                    }
                }
            }
        }
        return NO_CHECK_RPMB;
    }

    /**
     * read property to tell whether the project checks the device lock
     */
    private static boolean needCheckDeviceLock() {
        // Only the exact string "true" enables the device-lock check.
        return "true".equals(SystemProperties.get(LOCK_UPGRADE_PRJ, "false"));
    }

    /**
     * The region netlock feature takes precedence: when it is on, only FACTORY_FLAG is checked,
     * even if the global feature is also enabled.
     */
    public static boolean isNewFactoryRegionLockSupported() {
        if (OPLUS_FEATURE_REGION_NETLOCK) {
            return isNewFactoryFlag(FACTORY_FLAG);
        } else if (OPLUS_FEATURE_GLOBAL_REGION_LOCK_ENABLED) {
            return isNewFactoryFlag(GLOBAL_FACTORY_FLAG);
        }
        return false;
    }

    /**
     * True when either the new-factory check passes or the all-check property is set.
     */
    public static boolean isCheckAllRegionLockSupported() {
        boolean isNewFactory = isNewFactoryRegionLockSupported();
        if (!isNewFactory && isNeedCheckAllRemanufactured()) {
            return true;
        }
        return isNewFactory;
    }

    private static boolean isNeedCheckAllRemanufactured() {
        return SystemProperties.getBoolean(PROPERTY_GLOBAL_REGION_LOCK_CHECK_ALL, false);
    }

    /**
     * Uses the same flag as the active feature and falls back to GLOBAL_FACTORY_FLAG when neither
     * feature is on; the default "0" gives a single byte.
     */
    public static byte[] getRegionLockAccessData() {
        if (OPLUS_FEATURE_REGION_NETLOCK) {
            return FACTORY_FLAG.getBytes(StandardCharsets.UTF_8);
        } else {
            return GLOBAL_FACTORY_FLAG.getBytes(StandardCharsets.UTF_8);
        }
    }

    public static int getRegionLockAccessDataLength() {
        return getRegionLockAccessData().length;
    }

    /**
     * With a new-factory flag of "2", data decoding to "2" passes and "3" fails, and null fails.
     * Under check-all, data "5" fails while "0", "abc" or null pass. Every other case passes.
     * Bytes are decoded with the platform default charset, which is UTF-8 on Android.
     */
    public static boolean matchRegionLockFlag(byte[] data) {
        if (isNewFactoryRegionLockSupported()) {
            if (data == null) {
                return false;
            } else {
                if (OPLUS_FEATURE_REGION_NETLOCK) {
                    return matchReserveDataFlag(FACTORY_FLAG, new String(data));
                } else if (OPLUS_FEATURE_GLOBAL_REGION_LOCK_ENABLED) {
                    return matchReserveDataFlag(GLOBAL_FACTORY_FLAG, new String(data));
                }
            }
        } else if (isNeedCheckAllRemanufactured()) {
            if (data == null) {
                return true;
            } else {
                return !matchReserveDataFlagAgain(new String(data));
            }
        }
        return true;
    }

    /**
     * Null, non-numeric and out-of-int-range strings throw inside parseInt and give false, e.g.
     * "3" gives true, while "0", "-1" and "x" give false.
     */
    private static boolean isNewFactoryFlag(String flag) {
        boolean ret = false;
        try {
            if (Integer.parseInt(flag) > 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private static boolean matchReserveDataFlag(String factoryFlag, String reserveDataStr) {
        Log.i(TAG, "factoryFlag = " + factoryFlag + ",reserveDataStr = " + reserveDataStr);
        // A factory flag of "0" never matches, even when the reserve data is also "0".
        return !(factoryFlag.equals("0")) && factoryFlag.equals(reserveDataStr);
    }

    private static boolean matchReserveDataFlagAgain(String reserveDataStr) {
        Log.i(TAG, "reserveDataStr = " + reserveDataStr);
        return isNewFactoryFlag(reserveDataStr);
    }

    /**
     * True when either the region netlock feature or the global region-lock feature is enabled.
     */
    public static boolean isRegionLockSupported() {
        return OPLUS_FEATURE_REGION_NETLOCK || OPLUS_FEATURE_GLOBAL_REGION_LOCK_ENABLED;
    }
}
