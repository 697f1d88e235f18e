/*
 * Grades a charging self-test by turning one BatteryProperties snapshot into a bitmask of
 * CHARGER_TEST_FLAG_* bits, setting a bit for every check that passed or was granted. It also
 * offers small static helpers that switch charging, idle and wireless receive on or off through
 * OplusChargerHelper, SystemProperties and Settings.System. getChargerTestMark covers the wired
 * modes and getWirelessChargerTestMark the wireless ones. Both pick a ChargeSpec from
 * DevicesFeatureOptions, test readings against its range strings with CompareUtils.isInRange, and
 * log each check as GO (in range), NG (failed) or GR (no range configured, so granted). The *_MASK
 * constants group the bits that matter for each mode.
 */
package com.oplus.engineermode.charge.base;

import android.content.Context;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecBase;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecNormal;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecPD;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecPPS;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecQC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecSVOOC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecUFCS;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecVOOC;
import com.oplus.engineermode.utils.CompareUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

/**
 * Holds only static members and static final constants, so calls share no state inside this class;
 * the only lasting effects are the device properties, settings and charger nodes that the helpers
 * write.
 */
public class ChargerTestUtils {

    private static final String TAG = "ChargerTestUtils";
    /**
     * No bits set. Both grading methods start from this value and return it unchanged when
     * batteryProperties is null, so a result of 0 means either no check ran or every check failed.
     */
    public static final int CHARGER_TEST_FLAG_UNKNOWN = 0;
    /**
     * Each flag is a single distinct bit, so a result can carry any combination and one check is
     * read as (mark & FLAG) != 0. A new flag needs a bit that no other flag uses, and all current
     * values stay below the sign bit of an int.
     */
    public static final int CHARGER_TEST_FLAG_ADAPTER_PLUG_IN = 0x0001;
    public static final int CHARGER_TEST_FLAG_STATUS_CHARGING = 0x0002;
    public static final int CHARGER_TEST_FLAG_CHARGER_TYPE = 0x0004;
    public static final int CHARGER_TEST_FLAG_VOOC_CHGING = 0x0008;
    /**
     * Set by both grading methods when the battery temperature is inside the spec range; with
     * parallel dual batteries the main and the sub temperature must both be inside it.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_TEMPERATURE = 0x0020;
    /**
     * Set only in NORMAL_CHARGER_MODE, from the absolute change between the current temperature
     * and mBatteryTemperatureNotPlug.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_TEMPERATURE_DELTA = 0x0040;
    public static final int CHARGER_TEST_FLAG_BATTERY_VOLTAGE = 0x0080;
    /**
     * BATTERY_CURRENT (0x0200) and CHARGER_VOLTAGE (0x0100) are declared out of numeric order; the
     * values decide the bits, not the order of the lines.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_CURRENT = 0x0200;
    public static final int CHARGER_TEST_FLAG_CHARGER_VOLTAGE = 0x0100;
    /**
     * Graded on mSVBatteryVoltageDeltaNotPlug in the wired SVOOC, PPS and UFCS checks, and on the
     * live gap between the main and sub battery voltages in the wireless checks.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA = 0x0400;
    public static final int CHARGER_TEST_FLAG_BATTERY_LEVEL = 0x2000;
    public static final int CHARGER_TEST_FLAG_BATTERY_TYPE = 0x1000;
    /**
     * Set only by getWirelessChargerTestMark in WIRELESS_FAST_MODE, and only when
     * mWirelessFastFlag is exactly 1.
     */
    public static final int CHARGER_TEST_FLAG_WIRELESS_FAST_FLAG = 0x8000;
    /**
     * Not the same as SUB_BATTERY_CURRENT below. This bit grades mBatterySubCurrent against the PD
     * or QC spec's sub-current range when EM mode is supported. SUB_BATTERY_CURRENT grades the
     * second battery's current under parallel dual-battery support.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT = 0x10000;
    /**
     * Checked only on the wired path and only when DevicesFeatureOptions.isVBatDeviationSupport()
     * is true. mASICCurrent is then compared with the same battery current range used for the
     * total current. Otherwise the bit is granted without a log line.
     */
    public static final int CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT = 0x20000;
    /**
     * Granted silently unless dual charge pump support is on. In that case it is graded on
     * |mMainCPCurrent - mSubCPCurrent| in the VOOC, SVOOC, PPS and UFCS checks.
     */
    public static final int CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA = 0x40000;
    /**
     * Set in PPS_CHARGER_MODE when mPPSCharging equals 1, or granted when the PPS spec turns that
     * check off.
     */
    public static final int CHARGER_TEST_FLAG_PPS_CHGING = 0x80000;
    /**
     * Graded on mBatteryCurrent alone with parallel dual batteries; otherwise granted together
     * with SUB_BATTERY_CURRENT.
     */
    public static final int CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT = 0x100000;
    public static final int CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT = 0x200000;
    /**
     * Graded from the same mPPSCharging field as the PPS bit, but the UFCS check expects the value
     * 2 instead of 1.
     */
    public static final int CHARGER_TEST_FLAG_UFCS_CHGING = 0x400000;
    /**
     * Graded on |mSubCPCurrent - mSubBCPCurrent|, only with three charge pump support, in SVOOC
     * and PPS modes.
     */
    public static final int CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA = 0x800000;
    /**
     * Graded only in PPS_CHARGER_MODE, on |mMainCPCurrent - mSubCPCurrent|. That is the same
     * difference the dual charge pump delta uses.
     */
    public static final int CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS31_DELTA = 0x1000000;
    /**
     * The three per-pump bits read different fields: IBUS1 reads mSubCPCurrent, IBUS2 reads
     * mSubBCPCurrent and IBUS3 reads mMainCPCurrent. A spec range written for one pump must match
     * that field.
     */
    public static final int CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1 = 0x2000000;
    public static final int CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2 = 0x4000000;
    public static final int CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS3 = 0x8000000;
    /**
     * Passes when mPPSChargPower is at least the spec's getThreeCPPPSChargePower(); equal values
     * pass because the comparison is >=.
     */
    public static final int CHARGER_TEST_FLAG_PPS_POWER = 0x10000000;

    /**
     * Labels that getBatteryStatus returns; the NG "charge status" log lines embed them so a
     * failed status shows as text instead of a BatteryManager number.
     */
    private static final String TXT_STATUS_UNKNOWN = "UNKNOWN";
    private static final String TXT_STATUS_CHARGING = "CHARGING";
    private static final String TXT_STATUS_DISCHARGING = "DISCHARGING";
    private static final String TXT_STATUS_NOT_CHARGING = "NOT_CHARGING";
    private static final String TXT_STATUS_FULL = "FULL";

    /**
     * The wired mode ids 0 to 6 also equal the mFastChargerType value that each mode's charger
     * type check expects. For example, SVOOC_CHARGER_MODE is 2 and passes only when
     * mFastChargerType is 2. PD is the one exception: it also accepts 5 when PPS is supported.
     */
    public static final int NORMAL_CHARGER_MODE = 0;
    public static final int VOOC_CHARGER_MODE = 1;
    public static final int SVOOC_CHARGER_MODE = 2;
    public static final int PD_CHARGER_MODE = 3;
    public static final int QC_CHARGER_MODE = 4;
    public static final int PPS_CHARGER_MODE = 5;
    public static final int UFCS_CHARGER_MODE = 6;
    /**
     * The wireless view ids sit in their own range, apart from the wired ids. Only
     * getWirelessChargerTestMark handles them. getChargerTestMark throws for them because no wired
     * spec is chosen, and getAdapterType maps them to UNKNOWN_CHARGER.
     */
    public static final int WIRELESS_NORMAL_MODE = 36;
    public static final int WIRELESS_FAST_MODE = 37;
    public static final int WIRELESS_REVERSE_MODE = 38;

    /**
     * Display names that getAdapterType returns for the wired mode ids, one per mode constant
     * above.
     */
    public static final String NORMAL_CHARGER = "NORMAL";
    public static final String VOOC_CHARGER = "VOOC";
    public static final String SVOOC_CHARGER = "SVOOC";
    public static final String PD_CHARGER = "PD";
    public static final String QC_CHARGER = "QC";
    public static final String PPS_CHARGER = "PPS";
    public static final String UFCS_CHARGER = "UFCS";

    public static final String UNKNOWN_CHARGER = "UNKNOWN";

    /**
     * Bits that getWirelessChargerTestMark can earn in WIRELESS_NORMAL_MODE. The mask leaves out
     * SUB_BATTERY_CURRENT and BATTERY_VOLTAGE_DELTA even though that method can set both, so a
     * test of the form (mark & mask) == mask ignores them.
     */
    public static final int WIRELESS_NORMAL_MASK = CHARGER_TEST_FLAG_ADAPTER_PLUG_IN | CHARGER_TEST_FLAG_STATUS_CHARGING
            | CHARGER_TEST_FLAG_CHARGER_TYPE
            | CHARGER_TEST_FLAG_CHARGER_VOLTAGE | CHARGER_TEST_FLAG_BATTERY_TEMPERATURE | CHARGER_TEST_FLAG_BATTERY_CURRENT
            | CHARGER_TEST_FLAG_BATTERY_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_TYPE | CHARGER_TEST_FLAG_BATTERY_LEVEL
            | CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;

    /**
     * The fast wireless mask is the normal one plus the fast-flag bit, which only
     * WIRELESS_FAST_MODE can set.
     */
    public static final int WIRELESS_FAST_MASK = WIRELESS_NORMAL_MASK | CHARGER_TEST_FLAG_WIRELESS_FAST_FLAG;
    /**
     * The reverse mask has no ADAPTER_PLUG_IN or STATUS_CHARGING, matching the reverse branch,
     * which checks neither. Its level, current, voltage and temperature bits can be earned only
     * when a wireless reverse spec is returned; with a null spec those range checks are skipped.
     */
    public static final int WIRELESS_REVERSE_MASK = CHARGER_TEST_FLAG_CHARGER_TYPE | CHARGER_TEST_FLAG_BATTERY_TEMPERATURE
            | CHARGER_TEST_FLAG_BATTERY_CURRENT | CHARGER_TEST_FLAG_BATTERY_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_TYPE | CHARGER_TEST_FLAG_BATTERY_LEVEL
            | CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;

    // flags checked for every wired charger mode
    private static final int COMMON_TEST_MARK = CHARGER_TEST_FLAG_ADAPTER_PLUG_IN | CHARGER_TEST_FLAG_STATUS_CHARGING
            | CHARGER_TEST_FLAG_CHARGER_TYPE | CHARGER_TEST_FLAG_BATTERY_TEMPERATURE | CHARGER_TEST_FLAG_BATTERY_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_CURRENT | CHARGER_TEST_FLAG_BATTERY_TYPE | CHARGER_TEST_FLAG_BATTERY_LEVEL
            | CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT | CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;

    /**
     * Normal charging adds the charger voltage and the plug-in temperature delta.
     * getChargerTestMark can also set bits outside this mask, such as ASIC current and DUAL_CP
     * delta in other modes, so only masked bits should decide a pass.
     */
    public static final int NORMAL_CHARGER_TEST_MASK = COMMON_TEST_MARK | CHARGER_TEST_FLAG_CHARGER_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_TEMPERATURE_DELTA;

    /**
     * VOOC keeps the charger voltage check and adds the VOOC-charging, ASIC current and dual
     * charge pump delta bits.
     */
    public static final int VOOC_CHARGER_TEST_MASK = COMMON_TEST_MARK | CHARGER_TEST_FLAG_CHARGER_VOLTAGE
            | CHARGER_TEST_FLAG_VOOC_CHGING | CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT
            | CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
    /**
     * SVOOC drops CHARGER_VOLTAGE from its mask even though the range check still runs. It adds
     * the voltage delta and the IBUS1, IBUS2 and IBUS1-2 delta pump checks, but not IBUS3 or
     * IBUS3-1.
     */
    public static final int SVOOC_CHARGER_TEST_MASK = COMMON_TEST_MARK | CHARGER_TEST_FLAG_VOOC_CHGING
            | CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT | CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA
            | CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA
            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1
            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
    /**
     * PD and QC share the same mask shape: common bits, charger voltage and the EM-mode
     * sub-current bit.
     */
    public static final int PD_CHARGER_TEST_MASK = COMMON_TEST_MARK | CHARGER_TEST_FLAG_CHARGER_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
    public static final int QC_CHARGER_TEST_MASK = COMMON_TEST_MARK | CHARGER_TEST_FLAG_CHARGER_VOLTAGE
            | CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
    /**
     * PPS has no CHARGER_VOLTAGE but lists every three charge pump bit, including IBUS3, IBUS3-1
     * delta and the power threshold, which only the PPS branch sets.
     */
    public static final int PPS_CHARGER_TEST_MASK = COMMON_TEST_MARK
            | CHARGER_TEST_FLAG_PPS_CHGING | CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA
            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA
            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS3 | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS31_DELTA
            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1 | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2
            | CHARGER_TEST_FLAG_PPS_POWER;
    /**
     * UFCS adds only its charging state and the battery voltage delta; its dual charge pump delta
     * bit is computed but not part of the mask.
     */
    public static final int UFCS_CHARGER_TEST_MASK = COMMON_TEST_MARK
            | CHARGER_TEST_FLAG_UFCS_CHGING | CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;

    /**
     * Passed unchanged to OplusChargerHelper.setChargerCycle by disableChargeFull and
     * enableChargeFull; that helper, not this class, gives them their meaning.
     */
    private static final String STOP_CHARGE = "dis808";
    private static final String RESET_CHARGE = "en808";

    /**
     * Grades a wired charge test and returns the OR of every passed or granted flag. First come
     * battery authentication, AC online, charging status and level. Then one of two range sets
     * runs, chosen by battery level. Last come the checks for chargerMode. All messages gather in
     * one StringBuilder that is logged only at the end, so a RuntimeException thrown on the way
     * discards them.
     */
    public static int getChargerTestMark(int chargerMode, BatteryProperties batteryProperties) {
        StringBuilder logMsg = new StringBuilder();
        int chargerTestMark = CHARGER_TEST_FLAG_UNKNOWN;
        ChargeSpecBase chargeSpec = null;

        // A null snapshot ends the test at once with 0. It is logged here because the normal
        // single log call at the end is never reached.
        if (batteryProperties == null) {
            logMsg.append("NG: invalid battery properties");
            Log.i(TAG, logMsg.toString());
            return chargerTestMark;
        }

        // Both the authentication flag and the HMAC flag must equal 1. The NG line prints only
        // mBatteryAuthenticate, so a failure caused by the HMAC flag alone still reads "battery
        // type : 1".
        if (batteryProperties.mBatteryAuthenticate == 1
                && batteryProperties.mPsyBatteryHmac == 1) {
            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TYPE;
        } else {
            logMsg.append(String.format(Locale.US, "NG: battery type : %d\n", batteryProperties.mBatteryAuthenticate));
        }

        // Only the AC online flag counts as plugged in for the wired test; the wireless online
        // flag is checked only by getWirelessChargerTestMark.
        if (batteryProperties.mChargerAcOnline) {
            chargerTestMark |= CHARGER_TEST_FLAG_ADAPTER_PLUG_IN;
        } else {
            logMsg.append("NG: ac adapter not plugin\n");
        }

        // Requires exactly BATTERY_STATUS_CHARGING; a battery reporting FULL or NOT_CHARGING fails
        // this check even with the adapter attached.
        if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            chargerTestMark |= CHARGER_TEST_FLAG_STATUS_CHARGING;
        } else {
            logMsg.append(String.format(Locale.US, "NG: charge status : %s\n", getBatteryStatus(batteryProperties.mBatteryStatus)));
        }

        // Each wired mode id selects the spec from its own DevicesFeatureOptions getter. Any other
        // id, including the wireless view ids, leaves chargeSpec null.
        switch (chargerMode) {
            case NORMAL_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecNormal();
                break;
            case VOOC_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecVOOC();
                break;
            case SVOOC_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecSVOOC();
                break;
            case PD_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecPD();
                break;
            case QC_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecQC();
                break;
            case PPS_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecPPS();
                break;
            case UFCS_CHARGER_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecUFCS();
                break;
            default:
                break;
        }

        // Throws for an unknown mode or a getter that returned null, before any mode-specific
        // work. Because of this, the mode switch near the end needs no default case. The lines
        // already gathered in logMsg are not logged.
        if (chargeSpec == null) {
            throw new RuntimeException("charge spec not found");
        }

        // The level window is checked for every mode and is logged on both outcomes, unlike the
        // authentication, online and status checks, which log only failures.
        if (CompareUtils.isInRange(chargeSpec.getChargeTestBatteryLevelRange(), batteryProperties.mBatteryLevel)) {
            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_LEVEL;
            logMsg.append(String.format(Locale.US, "GO: battery level, %d : %s\n",
                    batteryProperties.mBatteryLevel, chargeSpec.getChargeTestBatteryLevelRange()));
        } else {
            logMsg.append(String.format(Locale.US, "NG: battery level, %d : %s\n",
                    batteryProperties.mBatteryLevel, chargeSpec.getChargeTestBatteryLevelRange()));
        }

        // With parallel dual batteries the total charge current is main plus sub; for example,
        // 2000 and 1800 give 3800, and that sum must lie in the battery current range. The main
        // and sub ranges checked later still see each current on its own.
        int batteryCurrent;
        if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
            batteryCurrent = batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent;
        } else {
            batteryCurrent = batteryProperties.mBatteryCurrent;
        }

        // Picks the high-capacity (hbc) range set when the level is strictly above the spec's
        // threshold. With a threshold of 90, a level of 90 uses the normal ranges and 91 uses the
        // hbc ranges.
        if (batteryProperties.mBatteryLevel > chargeSpec.getHighBatteryCapacityThreshold()) {
            // Each range check below follows one rule: an empty range string grants the bit with a
            // GR line, otherwise the value is graded GO or NG.
            if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryCurrentRange())) {
                if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryCurrentRange(), batteryCurrent)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                    logMsg.append(String.format(Locale.US, "GO: hbc battery current, %d : %s \n",
                            batteryCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                } else {
                    logMsg.append(String.format(Locale.US, "NG: hbc battery current, %d : %s \n",
                            batteryCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                }
            } else {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                logMsg.append("GR: hbc battery current\n");
            }

            // On the hbc path the ASIC current is judged against the hbc battery current range,
            // not a range of its own. mASICCurrent is compared alone and never added to the sub
            // battery current.
            if (DevicesFeatureOptions.isVBatDeviationSupport()) {
                if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryCurrentRange(), batteryProperties.mASICCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: hbc asic current, %d : %s \n",
                                batteryProperties.mASICCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc asic current, %d : %s \n",
                                batteryProperties.mASICCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                    }
                } else {
                    logMsg.append("GR: hbc asic current\n");
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
                }
            } else {
                // Without VBat deviation support the ASIC bit is granted with no log line, so the
                // log shows nothing for it.
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
            }

            // Main and sub battery currents get separate hbc ranges only on parallel dual-battery
            // devices; an empty range grants that side alone.
            if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange(), batteryProperties.mBatteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: hbc main current, %d : %s \n",
                                batteryProperties.mBatteryCurrent, chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc main current, %d : %s \n",
                                batteryProperties.mBatteryCurrent, chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                    logMsg.append("GR: hbc main current\n");
                }

                if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange(), batteryProperties.mSubBatteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: hbc sub current, %d : %s \n",
                                batteryProperties.mSubBatteryCurrent, chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc sub current, %d : %s \n",
                                batteryProperties.mSubBatteryCurrent, chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                    logMsg.append("GR: hbc sub current\n");
                }
            } else {
                // Single-battery devices have nothing to compare, so both per-battery current bits
                // are granted together and nothing is logged.
                chargerTestMark |= (CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT | CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT);
            }

            // Wired charger voltage comes from mChargerVoltage; the wireless method grades
            // mWirelessVoltageOut against the same spec getters.
            if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityChargerVoltageRange())) {
                if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityChargerVoltageRange(), batteryProperties.mChargerVoltage)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                    logMsg.append(String.format(Locale.US, "GO: hbc charger voltage, %d : %s \n",
                            batteryProperties.mChargerVoltage, chargeSpec.getHighBatteryCapacityChargerVoltageRange()));
                } else {
                    logMsg.append(String.format(Locale.US, "NG: hbc charger voltage, %d : %s \n",
                            batteryProperties.mChargerVoltage, chargeSpec.getHighBatteryCapacityChargerVoltageRange()));
                }
            } else {
                chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                logMsg.append("GR: hbc charger voltage\n");
            }

            // The empty check comes first, so a missing range grants the bit on both single- and
            // dual-battery devices without reading any temperature.
            if (TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryTempRange())) {
                logMsg.append("GR: hbc battery temperature\n");
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
            } else {
                // With parallel dual batteries both temperatures must fall in the one range. A
                // range that contains the main reading but not the sub reading fails the whole
                // bit, and the NG line prints both values.
                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(), batteryProperties.mBatteryTemperature)
                            && CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(), batteryProperties.mSubBatteryTemperature)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                        logMsg.append(String.format(Locale.US, "GO: hbc battery temperature, %d,%d : %s \n",
                                batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc battery temperature, %d,%d : %s \n",
                                batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                    }
                } else {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(),
                            batteryProperties.mBatteryTemperature)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                        logMsg.append(String.format(Locale.US, "GO: hbc battery temperature, %d : %s \n",
                                batteryProperties.mBatteryTemperature, chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc battery temperature, %d : %s \n",
                                batteryProperties.mBatteryTemperature, chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                    }
                }
            }

            // Battery voltage follows the same shape as temperature: empty range grants the bit,
            // and on parallel dual batteries both voltages must be inside the range.
            if (TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryVoltageRange())) {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                logMsg.append("GR: hbc battery voltage\n");
            } else {
                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mBatteryVoltage)
                            && CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mSubBatteryVoltage)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: hbc battery voltage, %d,%d : %s \n",
                                batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc battery voltage, %d,%d : %s \n",
                                batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                    }
                } else {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mBatteryVoltage)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: hbc battery voltage, %d : %s \n",
                                batteryProperties.mBatteryVoltage, chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc battery voltage, %d : %s \n",
                                batteryProperties.mBatteryVoltage, chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                    }
                }
            }
        } else {
            // At or below the threshold the same checks run against the non-hbc getters. The log
            // lines drop the "hbc" prefix so the two paths can be told apart.
            if (!TextUtils.isEmpty(chargeSpec.getBatteryCurrentRange())) {
                if (CompareUtils.isInRange(chargeSpec.getBatteryCurrentRange(), batteryCurrent)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                    logMsg.append(String.format(Locale.US, "GO: battery current, %d : %s \n",
                            batteryCurrent, chargeSpec.getBatteryCurrentRange()));
                } else {
                    logMsg.append(String.format(Locale.US, "NG: battery current, %d : %s \n",
                            batteryCurrent, chargeSpec.getBatteryCurrentRange()));
                }
            } else {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                logMsg.append("GR: battery current\n");
            }

            // As on the hbc path, the ASIC current reuses the battery current range and is granted
            // silently without VBat deviation support.
            if (DevicesFeatureOptions.isVBatDeviationSupport()) {
                if (!TextUtils.isEmpty(chargeSpec.getBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryCurrentRange(), batteryProperties.mASICCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: asic current, %d : %s \n",
                                batteryProperties.mASICCurrent, chargeSpec.getBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: asic current, %d : %s \n",
                                batteryProperties.mASICCurrent, chargeSpec.getBatteryCurrentRange()));
                    }
                } else {
                    logMsg.append("GR: asic current\n");
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
                }
            } else {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_ASIC_CURRENT;
            }

            // Per-battery current ranges for the normal-level path; single-battery devices get
            // both bits granted, as before.
            if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                if (!TextUtils.isEmpty(chargeSpec.getMainBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getMainBatteryCurrentRange(), batteryProperties.mBatteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: main current, %d : %s \n",
                                batteryProperties.mBatteryCurrent, chargeSpec.getMainBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: main current, %d : %s \n",
                                batteryProperties.mBatteryCurrent, chargeSpec.getMainBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                    logMsg.append("GR: main current\n");
                }

                if (!TextUtils.isEmpty(chargeSpec.getSubBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getSubBatteryCurrentRange(), batteryProperties.mSubBatteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: sub current, %d : %s \n",
                                batteryProperties.mSubBatteryCurrent, chargeSpec.getSubBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: sub current, %d : %s \n",
                                batteryProperties.mSubBatteryCurrent, chargeSpec.getSubBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                    logMsg.append("GR: sub current\n");
                }
            } else {
                chargerTestMark |= (CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT | CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT);
            }

            // Graded on mChargerVoltage against the non-hbc charger voltage range; an empty range
            // grants the bit with a GR line.
            if (!TextUtils.isEmpty(chargeSpec.getChargerVoltageRange())) {
                if (CompareUtils.isInRange(chargeSpec.getChargerVoltageRange(), batteryProperties.mChargerVoltage)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                    logMsg.append(String.format(Locale.US, "GO: charger voltage, %d : %s \n",
                            batteryProperties.mChargerVoltage, chargeSpec.getChargerVoltageRange()));
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger voltage, %d : %s \n",
                            batteryProperties.mChargerVoltage, chargeSpec.getChargerVoltageRange()));
                }
            } else {
                chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                logMsg.append("GR: charger voltage\n");
            }

            // Non-hbc temperature check; on parallel dual batteries both the main and the sub
            // temperature must be in range.
            if (TextUtils.isEmpty(chargeSpec.getBatteryTempRange())) {
                logMsg.append("GR: battery temperature\n");
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
            } else {
                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mBatteryTemperature)
                            && CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mSubBatteryTemperature)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                        logMsg.append(String.format(Locale.US, "GO: battery temperature, %d,%d : %s \n",
                                batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                chargeSpec.getBatteryTempRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery temperature, %d,%d : %s \n",
                                batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                chargeSpec.getBatteryTempRange()));
                    }
                } else {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mBatteryTemperature)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                        logMsg.append(String.format(Locale.US, "GO: battery temperature, %d : %s \n",
                                batteryProperties.mBatteryTemperature, chargeSpec.getBatteryTempRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery temperature, %d : %s \n",
                                batteryProperties.mBatteryTemperature, chargeSpec.getBatteryTempRange()));
                    }
                }
            }

            // Non-hbc voltage check with the same dual-battery rule; this ends the level-dependent
            // part, and the mode-specific checks follow.
            if (TextUtils.isEmpty(chargeSpec.getBatteryVoltageRange())) {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                logMsg.append("GR: battery voltage\n");
            } else {
                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mBatteryVoltage)
                            && CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mSubBatteryVoltage)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: battery voltage, %d,%d : %s \n",
                                batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                chargeSpec.getBatteryVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery voltage, %d,%d : %s \n",
                                batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                chargeSpec.getBatteryVoltageRange()));
                    }
                } else {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mBatteryVoltage)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: battery voltage, %d : %s \n",
                                batteryProperties.mBatteryVoltage, chargeSpec.getBatteryVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery voltage, %d : %s \n",
                                batteryProperties.mBatteryVoltage, chargeSpec.getBatteryVoltageRange()));
                    }
                }
            }
        }

        // Mode-specific checks. Every id that reaches here has a case, since unknown ids already
        // threw when no spec was found. The cast in each case depends on that mode's getter
        // returning the matching ChargeSpec subclass.
        switch (chargerMode) {
            case NORMAL_CHARGER_MODE: {
                // Normal mode expects no fast charger at all: mFastChargerType must be 0, and no
                // feature flag is consulted.
                if (batteryProperties.mFastChargerType == 0) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecNormal chargeSpecNormal = (ChargeSpecNormal) chargeSpec;
                if (TextUtils.isEmpty(chargeSpecNormal.getBatteryTempRangeDeltaAfterPlugin())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE_DELTA;
                    logMsg.append("GR: battery temperature delta after plugin\n");
                } else {
                    // Uses the absolute change since the not-plugged reading, so a drop counts the
                    // same as a rise. For example, 320 now against 290 before plug-in gives a
                    // delta of 30.
                    if (CompareUtils.isInRange(chargeSpecNormal.getBatteryTempRangeDeltaAfterPlugin(),
                            Math.abs(batteryProperties.mBatteryTemperature - batteryProperties.mBatteryTemperatureNotPlug))) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE_DELTA;
                        logMsg.append(String.format(Locale.US, "GO: battery temperature delta after plugin, %d : %s\n",
                                Math.abs(batteryProperties.mBatteryTemperature - batteryProperties.mBatteryTemperatureNotPlug),
                                chargeSpecNormal.getBatteryTempRangeDeltaAfterPlugin()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery temperature delta after plugin, %d : %s\n",
                                Math.abs(batteryProperties.mBatteryTemperature - batteryProperties.mBatteryTemperatureNotPlug),
                                chargeSpecNormal.getBatteryTempRangeDeltaAfterPlugin()));
                    }
                }
            }
            break;
            case VOOC_CHARGER_MODE: {
                // Needs both VOOC support and a reported fast charger type of 1. A device without
                // VOOC support fails this check whatever the adapter reports.
                if (DevicesFeatureOptions.isVOOCSupport() && (1 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecVOOC chargeSpecVOOC = (ChargeSpecVOOC) chargeSpec;
                // When the spec turns the charging-state check off, the bit is granted with a GR
                // line instead of reading mVoocCharging.
                if (chargeSpecVOOC.isCheckVOOCChging()) {
                    if (batteryProperties.mVoocCharging == 1) {
                        chargerTestMark |= CHARGER_TEST_FLAG_VOOC_CHGING;
                        logMsg.append(String.format(Locale.US, "GO: vooc chg ing = %d\n", batteryProperties.mVoocCharging));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: vooc chg ing = %d\n", batteryProperties.mVoocCharging));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_VOOC_CHGING;
                    logMsg.append("GR: vooc chg ing\n");
                }

                // Only dual charge pump devices compare the two pump currents. For example, 3000
                // and 2600 give |3000 - 2600| = 400, which must lie in the delta range. Other
                // devices get the bit granted silently.
                if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                    if (TextUtils.isEmpty(chargeSpecVOOC.getDualCPCurrentDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                        logMsg.append("GR: dual cp current delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecVOOC.getDualCPCurrentDeltaRange(),
                                Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecVOOC.getDualCPCurrentDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecVOOC.getDualCPCurrentDeltaRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                }
            }
            break;
            case SVOOC_CHARGER_MODE: {
                // SVOOC needs SVOOC support and fast charger type 2.
                if (DevicesFeatureOptions.isSVOOCSupport() && (2 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecSVOOC chargeSpecSVOOC = (ChargeSpecSVOOC) chargeSpec;
                // Same VOOC charging-state rule as the VOOC case, read from the SVOOC spec's own
                // switch.
                if (chargeSpecSVOOC.isCheckVOOCChging()) {
                    if (batteryProperties.mVoocCharging == 1) {
                        chargerTestMark |= CHARGER_TEST_FLAG_VOOC_CHGING;
                        logMsg.append(String.format(Locale.US, "GO: vooc chg ing = %d\n", batteryProperties.mVoocCharging));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: vooc chg ing = %d\n", batteryProperties.mVoocCharging));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_VOOC_CHGING;
                    logMsg.append("GR: vooc chg ing\n");
                }

                if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                    if (TextUtils.isEmpty(chargeSpecSVOOC.getDualCPCurrentDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                        logMsg.append("GR: dual cp current delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecSVOOC.getDualCPCurrentDeltaRange(),
                                Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecSVOOC.getDualCPCurrentDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecSVOOC.getDualCPCurrentDeltaRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                }

                // Three charge pump checks. The hbc choice uses the same threshold as the
                // level-dependent ranges above, because chargeSpecSVOOC is the same object as
                // chargeSpec.
                if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                    if (batteryProperties.mBatteryLevel > chargeSpecSVOOC.getHighBatteryCapacityThreshold()) {
                        if (TextUtils.isEmpty(chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus1Range())) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                            logMsg.append("GR: three cp current ibus1\n");
                        } else {
                            // IBUS1 is graded on mSubCPCurrent, the same field that the dual
                            // charge pump delta treats as the second pump.
                            if (CompareUtils.isInRange(chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus1Range(),
                                    batteryProperties.mSubCPCurrent)) {
                                chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                                logMsg.append(String.format(Locale.US, "GO: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                        chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus1Range()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                        chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus1Range()));
                            }
                        }

                        if (TextUtils.isEmpty(chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus2Range())) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                            logMsg.append("GR: three cp current ibus2\n");
                        } else {
                            // IBUS2 is graded on mSubBCPCurrent, a field used only by the three
                            // charge pump checks.
                            if (CompareUtils.isInRange(chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus2Range(),
                                    batteryProperties.mSubBCPCurrent)) {
                                chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                                logMsg.append(String.format(Locale.US, "GO: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                        chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus2Range()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                        chargeSpecSVOOC.getHighBatteryCapacityThreeCPCurrentIbus2Range()));
                            }
                        }
                    } else {
                        // At or below the threshold the non-hbc IBUS1 and IBUS2 ranges apply to
                        // the same two fields.
                        if (TextUtils.isEmpty(chargeSpecSVOOC.getThreeCPCurrentIbus1Range())) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                            logMsg.append("GR: three cp current ibus1\n");
                        } else {
                            if (CompareUtils.isInRange(chargeSpecSVOOC.getThreeCPCurrentIbus1Range(),
                                    batteryProperties.mSubCPCurrent)) {
                                chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                                logMsg.append(String.format(Locale.US, "GO: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                        chargeSpecSVOOC.getThreeCPCurrentIbus1Range()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                        chargeSpecSVOOC.getThreeCPCurrentIbus1Range()));
                            }
                        }

                        if (TextUtils.isEmpty(chargeSpecSVOOC.getThreeCPCurrentIbus2Range())) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                            logMsg.append("GR: three cp current ibus2\n");
                        } else {
                            if (CompareUtils.isInRange(chargeSpecSVOOC.getThreeCPCurrentIbus2Range(), batteryProperties.mSubBCPCurrent)) {
                                chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                                logMsg.append(String.format(Locale.US, "GO: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                        chargeSpecSVOOC.getThreeCPCurrentIbus2Range()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                        chargeSpecSVOOC.getThreeCPCurrentIbus2Range()));
                            }
                        }
                    }

                    // The IBUS1-2 delta uses a single range that does not depend on battery level,
                    // unlike the per-pump ranges above.
                    if (TextUtils.isEmpty(chargeSpecSVOOC.getThreeCPCurrentIbus12DeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA;
                        logMsg.append("GR: three cp current ibus1-2 delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecSVOOC.getThreeCPCurrentIbus12DeltaRange(),
                                Math.abs(batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA;
                            // The GO line subtracts in the opposite order to the test, but
                            // Math.abs makes the printed value equal the value that was graded.
                            logMsg.append(String.format(Locale.US, "GO: three cp current ibus1-2 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mSubBCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecSVOOC.getThreeCPCurrentIbus12DeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp current ibus1-2 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent),
                                    chargeSpecSVOOC.getThreeCPCurrentIbus12DeltaRange()));
                        }
                    }
                } else {
                    // Devices without three charge pump support get all three pump bits granted
                    // together, with no log line.
                    chargerTestMark |= (CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA
                            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1 | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2);
                }

                // The voltage delta uses mSVBatteryVoltageDeltaNotPlug, a value already supplied
                // as a delta, rather than computing one here. A non-empty range needs series or
                // parallel dual batteries; otherwise the method throws and the collected log is
                // lost.
                if (TextUtils.isEmpty(chargeSpecSVOOC.getBatteryVoltageDeltaRange())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                    logMsg.append("GR: battery voltage delta before plugin\n");
                } else {
                    if (DevicesFeatureOptions.isSeriesDualBatterySupport() || DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpecSVOOC.getBatteryVoltageDeltaRange(), batteryProperties.mSVBatteryVoltageDeltaNotPlug)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: battery voltage delta before plugin, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecSVOOC.getBatteryVoltageDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery voltage delta before plugin, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecSVOOC.getBatteryVoltageDeltaRange()));
                        }
                    } else {
                        throw new RuntimeException("unknown charge spec");
                    }
                }
            }
            break;
            case PD_CHARGER_MODE: {
                // PD accepts fast charger type 3. It also accepts type 5 when PPS is supported, so
                // a PPS adapter can pass the PD test but a PD adapter cannot pass the PPS test.
                if (DevicesFeatureOptions.isPDSupport() && ((3 == batteryProperties.mFastChargerType)
                        || (DevicesFeatureOptions.isPPSSupport() && 5 == batteryProperties.mFastChargerType))) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecPD chargeSpecPD = (ChargeSpecPD) chargeSpec;
                // The sub-current check runs only when EM mode is supported; otherwise the bit is
                // granted with no log line.
                if (DevicesFeatureOptions.isEMModeSupport()) {
                    if (TextUtils.isEmpty(chargeSpecPD.getSubCurrentRange())) {
                        logMsg.append("GR: pd sub current\n");
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                    } else {
                        if (CompareUtils.isInRange(chargeSpecPD.getSubCurrentRange(), batteryProperties.mBatterySubCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: pd sub current, %d : %s\n",
                                    batteryProperties.mBatterySubCurrent, chargeSpecPD.getSubCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: pd sub current, %d : %s\n",
                                    batteryProperties.mBatterySubCurrent, chargeSpecPD.getSubCurrentRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                }
            }
            break;
            case QC_CHARGER_MODE: {
                // QC needs QC support and fast charger type 4.
                if (DevicesFeatureOptions.isQCSupport() && (4 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecQC chargeSpecQC = (ChargeSpecQC) chargeSpec;
                // Same EM-mode sub-current rule as PD, read from the QC spec.
                if (DevicesFeatureOptions.isEMModeSupport()) {
                    if (TextUtils.isEmpty(chargeSpecQC.getSubCurrentRange())) {
                        logMsg.append("GR: qc sub current\n");
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                    } else {
                        if (CompareUtils.isInRange(chargeSpecQC.getSubCurrentRange(), batteryProperties.mBatterySubCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: qc sub current, %d : %s\n", batteryProperties.mBatterySubCurrent,
                                    chargeSpecQC.getSubCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: qc sub current, %d : %s\n", batteryProperties.mBatterySubCurrent,
                                    chargeSpecQC.getSubCurrentRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_SUB_CURRENT;
                }
            }
            break;
            case PPS_CHARGER_MODE: {
                // PPS needs PPS support and fast charger type 5.
                if (DevicesFeatureOptions.isPPSSupport() && (5 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecPPS chargeSpecPPS = (ChargeSpecPPS) chargeSpec;
                // mPPSCharging must equal 1 here; UFCS reads the same field but expects 2.
                if (chargeSpecPPS.isCheckPPSChging()) {
                    if (batteryProperties.mPPSCharging == 1) {
                        chargerTestMark |= CHARGER_TEST_FLAG_PPS_CHGING;
                        logMsg.append(String.format(Locale.US, "GO: pps chg ing = %d\n", batteryProperties.mPPSCharging));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: pps chg ing = %d\n", batteryProperties.mPPSCharging));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_PPS_CHGING;
                    logMsg.append("GR: pps chg ing\n");
                }

                if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                    if (TextUtils.isEmpty(chargeSpecPPS.getDualCPCurrentDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                        logMsg.append("GR: dual cp current delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecPPS.getDualCPCurrentDeltaRange(),
                                Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecPPS.getDualCPCurrentDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecPPS.getDualCPCurrentDeltaRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                }

                if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                    // The power bit is graded before the pump currents and has no empty-range
                    // fallback. It is a plain numeric threshold, so a threshold of 50 passes a
                    // reading of 50 and fails 49.
                    if (batteryProperties.mPPSChargPower >= chargeSpecPPS.getThreeCPPPSChargePower()) {
                        chargerTestMark |= CHARGER_TEST_FLAG_PPS_POWER;
                        logMsg.append(String.format(Locale.US, "GO:three cp pps charge power, is %d : %d\n", batteryProperties.mPPSChargPower, chargeSpecPPS.getThreeCPPPSChargePower()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG:three cp pps charge power, %d : %d\n", batteryProperties.mPPSChargPower, chargeSpecPPS.getThreeCPPPSChargePower()));
                    }
                    if (TextUtils.isEmpty(chargeSpecPPS.getThreeCPCurrentIbus12DeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA;
                        logMsg.append("GR: three cp  current ibus1-2 delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecPPS.getThreeCPCurrentIbus12DeltaRange(),
                                Math.abs(batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: three cp  current ibus1-2 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent),
                                    chargeSpecPPS.getThreeCPCurrentIbus12DeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp  current ibus1-2 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent),
                                    chargeSpecPPS.getThreeCPCurrentIbus12DeltaRange()));
                        }
                    }
                    if (TextUtils.isEmpty(chargeSpecPPS.getThreeCPCurrentIbus31DeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS31_DELTA;
                        logMsg.append("GR: three cp  current ibus3-1 delta\n");
                    } else {
                        // The IBUS3-1 delta is computed from mMainCPCurrent and mSubCPCurrent, the
                        // same pair as the dual charge pump delta, but it is graded against its
                        // own range.
                        if (CompareUtils.isInRange(chargeSpecPPS.getThreeCPCurrentIbus31DeltaRange(),
                                Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS31_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: three cp  current ibus3-1 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecPPS.getThreeCPCurrentIbus31DeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp  current ibus3-1 delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecPPS.getThreeCPCurrentIbus31DeltaRange()));
                        }
                    }
                    if (TextUtils.isEmpty(chargeSpecPPS.getThreeCPCurrentIbus1Range())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                        logMsg.append("GR: three cp current ibus1\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecPPS.getThreeCPCurrentIbus1Range(),
                                batteryProperties.mSubCPCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1;
                            logMsg.append(String.format(Locale.US, "GO: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus1Range()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp current ibus1, %d : %s\n", batteryProperties.mSubCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus1Range()));
                        }
                    }

                    if (TextUtils.isEmpty(chargeSpecPPS.getThreeCPCurrentIbus2Range())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                        logMsg.append("GR: three cp current ibus2\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecPPS.getThreeCPCurrentIbus2Range(),
                                batteryProperties.mSubBCPCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2;
                            logMsg.append(String.format(Locale.US, "GO: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus2Range()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp current ibus2, %d : %s\n", batteryProperties.mSubBCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus2Range()));
                        }
                    }

                    if (TextUtils.isEmpty(chargeSpecPPS.getThreeCPCurrentIbus3Range())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS3;
                        logMsg.append("GR: three cp current ibus3\n");
                    } else {
                        // IBUS3 is graded on mMainCPCurrent, which makes the main pump the third
                        // bus in the three-pump layout.
                        if (CompareUtils.isInRange(chargeSpecPPS.getThreeCPCurrentIbus3Range(),
                                batteryProperties.mMainCPCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS3;
                            logMsg.append(String.format(Locale.US, "GO: three cp current ibus3, %d : %s\n", batteryProperties.mMainCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus3Range()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: three cp current ibus3, %d : %s\n", batteryProperties.mMainCPCurrent,
                                    chargeSpecPPS.getThreeCPCurrentIbus3Range()));
                        }
                    }

                } else {
                    // Without three charge pump support every three-pump bit, including the power
                    // threshold, is granted at once.
                    chargerTestMark |= (CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS12_DELTA
                            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS31_DELTA
                            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS1
                            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS2
                            | CHARGER_TEST_FLAG_THREE_CP_CURRENT_IBUS3
                            | CHARGER_TEST_FLAG_PPS_POWER);
                }

                if (TextUtils.isEmpty(chargeSpecPPS.getBatteryVoltageDeltaRange())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                    logMsg.append("GR: battery voltage delta\n");
                } else {
                    // Unlike SVOOC, PPS accepts only parallel dual batteries for a non-empty
                    // voltage delta range; series dual-battery devices reach the throw.
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpecPPS.getBatteryVoltageDeltaRange(), batteryProperties.mSVBatteryVoltageDeltaNotPlug)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: battery voltage delta, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecPPS.getBatteryVoltageDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery voltage delta, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecPPS.getBatteryVoltageDeltaRange()));
                        }
                    } else {
                        throw new RuntimeException("invalid pps charge spec");
                    }
                }
            }
            break;
            case UFCS_CHARGER_MODE: {
                // UFCS needs UFCS support and fast charger type 6.
                if (DevicesFeatureOptions.isUFCSSupport() && (6 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type : %d\n", batteryProperties.mFastChargerType));
                }

                ChargeSpecUFCS chargeSpecUFCS = (ChargeSpecUFCS) chargeSpec;
                if (chargeSpecUFCS.isCheckUFCSChging()) {
                    // The UFCS charging state is read from mPPSCharging and must equal 2; the GO
                    // and NG lines still say "pps chg ing".
                    if (batteryProperties.mPPSCharging == 2) {
                        chargerTestMark |= CHARGER_TEST_FLAG_UFCS_CHGING;
                        logMsg.append(String.format(Locale.US, "GO: pps chg ing = %d\n", batteryProperties.mPPSCharging));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: pps chg ing = %d\n", batteryProperties.mPPSCharging));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_UFCS_CHGING;
                    logMsg.append("GR: ufcs chg ing\n");
                }

                if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                    if (TextUtils.isEmpty(chargeSpecUFCS.getDualCPCurrentDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                        logMsg.append("GR: dual cp current delta\n");
                    } else {
                        if (CompareUtils.isInRange(chargeSpecUFCS.getDualCPCurrentDeltaRange(),
                                Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent))) {
                            chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecUFCS.getDualCPCurrentDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: dual cp current delta, %d : %s\n",
                                    Math.abs(batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent),
                                    chargeSpecUFCS.getDualCPCurrentDeltaRange()));
                        }
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_DUAL_CP_CURRENT_DELTA;
                }

                if (TextUtils.isEmpty(chargeSpecUFCS.getBatteryVoltageDeltaRange())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                    logMsg.append("GR: battery voltage delta\n");
                } else {
                    // Same parallel-only voltage delta rule as PPS; any other battery layout with
                    // a non-empty range throws.
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpecUFCS.getBatteryVoltageDeltaRange(), batteryProperties.mSVBatteryVoltageDeltaNotPlug)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                            logMsg.append(String.format(Locale.US, "GO: battery voltage delta, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecUFCS.getBatteryVoltageDeltaRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery voltage delta, %d : %s\n",
                                    batteryProperties.mSVBatteryVoltageDeltaNotPlug, chargeSpecUFCS.getBatteryVoltageDeltaRange()));
                        }
                    } else {
                        throw new RuntimeException("invalid ufcs charge spec");
                    }
                }
            }
            break;
        }

        // The single log call for the whole test; it is reached only when nothing above threw.
        Log.i(TAG, logMsg.toString());
        return chargerTestMark;
    }

    /**
     * Grades a wireless charge test for one of the WIRELESS_*_MODE view ids and returns the OR of
     * passed or granted flags. Battery authentication comes first, then the level-dependent ranges
     * when a spec is found, then the online, status and type checks for the view. Unlike the wired
     * method, a missing spec does not throw up front; only the fast view throws for it.
     */
    public static int getWirelessChargerTestMark(int wirelessChargeView, BatteryProperties batteryProperties) {
        StringBuilder logMsg = new StringBuilder();
        int chargerTestMark = CHARGER_TEST_FLAG_UNKNOWN;
        ChargeSpecBase chargeSpec = null;

        if (batteryProperties == null) {
            logMsg.append("NG: invalid battery properties");
            Log.i(TAG, logMsg.toString());
            return chargerTestMark;
        }

        // Same battery authentication rule as the wired test: both flags must be 1, and only the
        // authenticate value is printed on failure.
        if (batteryProperties.mBatteryAuthenticate == 1
                && batteryProperties.mPsyBatteryHmac == 1) {
            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TYPE;
        } else {
            logMsg.append(String.format(Locale.US, "NG: battery type : %d\n", batteryProperties.mBatteryAuthenticate));
        }

        // The normal wireless view picks its spec by mChargingMode: 5 selects the BPP spec, 6 the
        // EPP spec and 1 the AirVOOC spec. Any other value leaves chargeSpec null. The fast and
        // reverse views each have a single spec getter.
        switch (wirelessChargeView) {
            case WIRELESS_NORMAL_MODE:
                if (batteryProperties.mChargingMode == 5) {
                    chargeSpec = DevicesFeatureOptions.getChargeSpecWirelessBPP();
                } else if (batteryProperties.mChargingMode == 6) {
                    chargeSpec = DevicesFeatureOptions.getChargeSpecWirelessEPP();
                } else if (batteryProperties.mChargingMode == 1) {
                    chargeSpec = DevicesFeatureOptions.getChargeSpecAirVOOC();
                }
                break;
            case WIRELESS_FAST_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecAirSVOOC();
                break;
            case WIRELESS_REVERSE_MODE:
                chargeSpec = DevicesFeatureOptions.getChargeSpecWirelessReverse();
                break;
            default:
                break;
        }

        // With no spec, every range check is skipped, so the level, current, voltage and
        // temperature bits stay clear and nothing about them is logged.
        if (chargeSpec != null) {
            if (CompareUtils.isInRange(chargeSpec.getChargeTestBatteryLevelRange(), batteryProperties.mBatteryLevel)) {
                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_LEVEL;
                logMsg.append(String.format(Locale.US, "GO: battery level, %d : %s\n",
                        batteryProperties.mBatteryLevel, chargeSpec.getChargeTestBatteryLevelRange()));
            } else {
                logMsg.append(String.format(Locale.US, "NG: battery level, %d : %s\n",
                        batteryProperties.mBatteryLevel, chargeSpec.getChargeTestBatteryLevelRange()));
            }

            // The total current is summed on parallel dual batteries exactly as in the wired test.
            int batteryCurrent;
            if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                batteryCurrent = batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent;
            } else {
                batteryCurrent = batteryProperties.mBatteryCurrent;
            }

            // Same hbc split as the wired test, but the wireless path has no ASIC current check
            // and never sets that bit.
            if (batteryProperties.mBatteryLevel > chargeSpec.getHighBatteryCapacityThreshold()) {
                if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryCurrentRange(), batteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: hbc battery current, %d : %s \n",
                                batteryCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc battery current, %d : %s \n",
                                batteryCurrent, chargeSpec.getHighBatteryCapacityBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                    logMsg.append("GR: hbc battery current\n");
                }

                // Per-battery current ranges on parallel dual batteries, with both bits granted
                // silently on single-battery devices.
                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange())) {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange(), batteryProperties.mBatteryCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: hbc main current, %d : %s \n",
                                    batteryProperties.mBatteryCurrent, chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc main current, %d : %s \n",
                                    batteryProperties.mBatteryCurrent, chargeSpec.getHighBatteryCapacityMainBatteryCurrentRange()));
                        }
                    } else {
                        chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                        logMsg.append("GR: hbc main current\n");
                    }

                    if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange())) {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange(), batteryProperties.mSubBatteryCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: hbc sub current, %d : %s \n",
                                    batteryProperties.mSubBatteryCurrent, chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc sub current, %d : %s \n",
                                    batteryProperties.mSubBatteryCurrent, chargeSpec.getHighBatteryCapacitySubBatteryCurrentRange()));
                        }
                    } else {
                        chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                        logMsg.append("GR: hbc sub current\n");
                    }

                } else {
                    chargerTestMark |= (CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT | CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT);
                }

                if (!TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityChargerVoltageRange())) {
                    // The wireless charger voltage is the receiver's output, mWirelessVoltageOut,
                    // graded against the same hbc charger voltage getter the wired test applies to
                    // mChargerVoltage.
                    if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityChargerVoltageRange(), batteryProperties.mWirelessVoltageOut)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: hbc charger voltage, %d : %s \n",
                                batteryProperties.mWirelessVoltageOut, chargeSpec.getHighBatteryCapacityChargerVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: hbc charger voltage, %d : %s \n",
                                batteryProperties.mWirelessVoltageOut, chargeSpec.getHighBatteryCapacityChargerVoltageRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                    logMsg.append("GR: hbc charger voltage\n");
                }

                // hbc temperature check; on parallel dual batteries both readings must be in
                // range.
                if (TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryTempRange())) {
                    logMsg.append("GR: hbc battery temperature\n");
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                } else {
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(), batteryProperties.mBatteryTemperature)
                                && CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(), batteryProperties.mSubBatteryTemperature)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                            logMsg.append(String.format(Locale.US, "GO: hbc battery temperature, %d,%d : %s \n",
                                    batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                    chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc battery temperature, %d,%d : %s \n",
                                    batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                    chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                        }
                    } else {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryTempRange(), batteryProperties.mBatteryTemperature)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                            logMsg.append(String.format(Locale.US, "GO: hbc battery temperature, %d : %s \n",
                                    batteryProperties.mBatteryTemperature, chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc battery temperature, %d : %s \n",
                                    batteryProperties.mBatteryTemperature, chargeSpec.getHighBatteryCapacityBatteryTempRange()));
                        }
                    }
                }

                // hbc voltage check, with the same dual-battery rule as the wired test.
                if (TextUtils.isEmpty(chargeSpec.getHighBatteryCapacityBatteryVoltageRange())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                    logMsg.append("GR: hbc battery voltage\n");
                } else {
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mBatteryVoltage)
                                && CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mSubBatteryVoltage)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                            logMsg.append(String.format(Locale.US, "GO: hbc battery voltage, %d,%d : %s \n",
                                    batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                    chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc battery voltage, %d,%d : %s \n",
                                    batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                    chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                        }
                    } else {
                        if (CompareUtils.isInRange(chargeSpec.getHighBatteryCapacityBatteryVoltageRange(), batteryProperties.mBatteryVoltage)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                            logMsg.append(String.format(Locale.US, "GO: hbc battery voltage, %d : %s \n",
                                    batteryProperties.mBatteryVoltage, chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: hbc battery voltage, %d : %s \n",
                                    batteryProperties.mBatteryVoltage, chargeSpec.getHighBatteryCapacityBatteryVoltageRange()));
                        }
                    }
                }
            } else {
                // Non-hbc wireless checks mirror the hbc ones with the normal getters and
                // unprefixed log lines.
                if (!TextUtils.isEmpty(chargeSpec.getBatteryCurrentRange())) {
                    if (CompareUtils.isInRange(chargeSpec.getBatteryCurrentRange(), batteryCurrent)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                        logMsg.append(String.format(Locale.US, "GO: battery current, %d : %s \n",
                                batteryCurrent, chargeSpec.getBatteryCurrentRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: battery current, %d : %s \n",
                                batteryCurrent, chargeSpec.getBatteryCurrentRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_CURRENT;
                    logMsg.append("GR: battery current\n");
                }

                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    if (!TextUtils.isEmpty(chargeSpec.getMainBatteryCurrentRange())) {
                        if (CompareUtils.isInRange(chargeSpec.getMainBatteryCurrentRange(), batteryProperties.mBatteryCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: main current, %d : %s \n",
                                    batteryProperties.mBatteryCurrent, chargeSpec.getMainBatteryCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: main current, %d : %s \n",
                                    batteryProperties.mBatteryCurrent, chargeSpec.getMainBatteryCurrentRange()));
                        }
                    } else {
                        chargerTestMark |= CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT;
                        logMsg.append("GR: main current\n");
                    }

                    if (!TextUtils.isEmpty(chargeSpec.getSubBatteryCurrentRange())) {
                        if (CompareUtils.isInRange(chargeSpec.getSubBatteryCurrentRange(), batteryProperties.mSubBatteryCurrent)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                            logMsg.append(String.format(Locale.US, "GO: sub current, %d : %s \n",
                                    batteryProperties.mSubBatteryCurrent, chargeSpec.getSubBatteryCurrentRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: sub current, %d : %s \n",
                                    batteryProperties.mSubBatteryCurrent, chargeSpec.getSubBatteryCurrentRange()));
                        }
                    } else {
                        chargerTestMark |= CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT;
                        logMsg.append("GR: sub current\n");
                    }
                } else {
                    chargerTestMark |= (CHARGER_TEST_FLAG_MAIN_BATTERY_CURRENT | CHARGER_TEST_FLAG_SUB_BATTERY_CURRENT);
                }

                if (!TextUtils.isEmpty(chargeSpec.getChargerVoltageRange())) {
                    // Non-hbc voltage check, again on the receiver output rather than
                    // mChargerVoltage.
                    if (CompareUtils.isInRange(chargeSpec.getChargerVoltageRange(), batteryProperties.mWirelessVoltageOut)) {
                        chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                        logMsg.append(String.format(Locale.US, "GO: charger voltage, %d : %s \n",
                                batteryProperties.mWirelessVoltageOut, chargeSpec.getChargerVoltageRange()));
                    } else {
                        logMsg.append(String.format(Locale.US, "NG: charger voltage, %d : %s \n",
                                batteryProperties.mWirelessVoltageOut, chargeSpec.getChargerVoltageRange()));
                    }
                } else {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_VOLTAGE;
                    logMsg.append("GR: charger voltage\n");
                }

                // Non-hbc temperature check, requiring both temperatures in range on parallel dual
                // batteries.
                if (TextUtils.isEmpty(chargeSpec.getBatteryTempRange())) {
                    logMsg.append("GR: battery temperature\n");
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                } else {
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mBatteryTemperature)
                                && CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mSubBatteryTemperature)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                            logMsg.append(String.format(Locale.US, "GO: battery temperature, %d,%d : %s \n",
                                    batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                    chargeSpec.getBatteryTempRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery temperature, %d,%d : %s \n",
                                    batteryProperties.mBatteryTemperature, batteryProperties.mSubBatteryTemperature,
                                    chargeSpec.getBatteryTempRange()));
                        }
                    } else {
                        if (CompareUtils.isInRange(chargeSpec.getBatteryTempRange(), batteryProperties.mBatteryTemperature)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_TEMPERATURE;
                            logMsg.append(String.format(Locale.US, "GO: battery temperature, %d : %s \n",
                                    batteryProperties.mBatteryTemperature, chargeSpec.getBatteryTempRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery temperature, %d : %s \n",
                                    batteryProperties.mBatteryTemperature, chargeSpec.getBatteryTempRange()));
                        }
                    }
                }

                // Non-hbc voltage check, the last of the level-dependent wireless ranges.
                if (TextUtils.isEmpty(chargeSpec.getBatteryVoltageRange())) {
                    chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                    logMsg.append("GR: battery voltage\n");
                } else {
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mBatteryVoltage)
                                && CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mSubBatteryVoltage)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                            logMsg.append(String.format(Locale.US, "GO: battery voltage, %d,%d : %s \n",
                                    batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                    chargeSpec.getBatteryVoltageRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery voltage, %d,%d : %s \n",
                                    batteryProperties.mBatteryVoltage, batteryProperties.mSubBatteryVoltage,
                                    chargeSpec.getBatteryVoltageRange()));
                        }
                    } else {
                        if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageRange(), batteryProperties.mBatteryVoltage)) {
                            chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE;
                            logMsg.append(String.format(Locale.US, "GO: battery voltage, %d : %s \n",
                                    batteryProperties.mBatteryVoltage, chargeSpec.getBatteryVoltageRange()));
                        } else {
                            logMsg.append(String.format(Locale.US, "NG: battery voltage, %d : %s \n",
                                    batteryProperties.mBatteryVoltage, chargeSpec.getBatteryVoltageRange()));
                        }
                    }
                }
            }
        }

        // Checks for each view. There is no default case, so an unknown view id returns only the
        // battery type bit at most, and it never throws.
        switch (wirelessChargeView) {
            case WIRELESS_NORMAL_MODE: {
                // Wireless views count as plugged in from mChargerWirelessOnline; the AC online
                // flag is ignored.
                if (batteryProperties.mChargerWirelessOnline) {
                    chargerTestMark |= CHARGER_TEST_FLAG_ADAPTER_PLUG_IN;
                } else {
                    logMsg.append("NG: wireless adapter not plugin\n");
                }

                // Needs exactly BATTERY_STATUS_CHARGING, as in the wired test.
                if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    chargerTestMark |= CHARGER_TEST_FLAG_STATUS_CHARGING;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charge status : %s\n", getBatteryStatus(batteryProperties.mBatteryStatus)));
                }

                // Passes with wireless normal or AirVOOC support when the charging mode is 5 or 6,
                // or when it is 1 together with fast charger type 1. For example, mode 1 with type
                // 0 fails. The GO and NG lines print both numbers.
                if ((DevicesFeatureOptions.isWirelessNormalSupport() || DevicesFeatureOptions.isAirVOOCSupport())
                        && ((batteryProperties.mChargingMode == 5)
                        || (batteryProperties.mChargingMode == 6)
                        || ((batteryProperties.mChargingMode == 1)
                        && (1 == batteryProperties.mFastChargerType)))) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                    logMsg.append(String.format(Locale.US, "GO: charger type, %d : %d\n", batteryProperties.mChargingMode, batteryProperties.mFastChargerType));
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type, %d : %d\n", batteryProperties.mChargingMode, batteryProperties.mFastChargerType));
                }

                // Skipped when no spec was found for the normal view. The delta is the live gap
                // between the two battery voltages; for example, 4200 and 4180 give 20. The wired
                // test uses the stored not-plugged delta instead.
                if (chargeSpec != null) {
                    if (TextUtils.isEmpty(chargeSpec.getBatteryVoltageDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                        logMsg.append("GR: battery voltage delta\n");
                    } else {
                        if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                            if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageDeltaRange(),
                                    Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage))) {
                                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                                logMsg.append(String.format(Locale.US, "GO: battery voltage delta, %d : %s\n",
                                        Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage),
                                        chargeSpec.getBatteryVoltageDeltaRange()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: battery voltage delta, %d : %s\n",
                                        Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage),
                                        chargeSpec.getBatteryVoltageDeltaRange()));
                            }
                        } else {
                            // A non-empty delta range on a device without parallel dual batteries
                            // throws here, after the online, status and type lines were gathered
                            // but before they are logged.
                            throw new RuntimeException("unknown charge spec");
                        }
                    }
                }
            }
            break;
            case WIRELESS_FAST_MODE: {
                if (batteryProperties.mChargerWirelessOnline) {
                    chargerTestMark |= CHARGER_TEST_FLAG_ADAPTER_PLUG_IN;
                } else {
                    logMsg.append("NG: wireless adapter not plugin\n");
                }

                if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    chargerTestMark |= CHARGER_TEST_FLAG_STATUS_CHARGING;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charge status : %s\n", getBatteryStatus(batteryProperties.mBatteryStatus)));
                }

                // The fast charger type check repeats the online test as a third condition, so an
                // offline receiver fails both the plug-in bit and the type bit.
                if (DevicesFeatureOptions.isAirSVOOCSupport() && batteryProperties.mChargerWirelessOnline
                        && (2 == batteryProperties.mFastChargerType)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: charger type, %d\n", batteryProperties.mFastChargerType));
                }

                // The fast flag must equal 1; any other value, including 0, fails with an NG line.
                if (batteryProperties.mWirelessFastFlag == 1) {
                    chargerTestMark |= CHARGER_TEST_FLAG_WIRELESS_FAST_FLAG;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: wireless fast flag = %d\n", batteryProperties.mWirelessFastFlag));
                }

                // Same live voltage delta rule as the normal view.
                if (chargeSpec != null) {
                    if (TextUtils.isEmpty(chargeSpec.getBatteryVoltageDeltaRange())) {
                        chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                        logMsg.append("GR: battery voltage delta\n");
                    } else {
                        if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                            if (CompareUtils.isInRange(chargeSpec.getBatteryVoltageDeltaRange(),
                                    Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage))) {
                                chargerTestMark |= CHARGER_TEST_FLAG_BATTERY_VOLTAGE_DELTA;
                                logMsg.append(String.format(Locale.US, "GO: battery voltage delta, %d : %s\n",
                                        Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage),
                                        chargeSpec.getBatteryVoltageDeltaRange()));
                            } else {
                                logMsg.append(String.format(Locale.US, "NG: battery voltage delta, %d : %s\n",
                                        Math.abs(batteryProperties.mBatteryVoltage - batteryProperties.mSubBatteryVoltage),
                                        chargeSpec.getBatteryVoltageDeltaRange()));
                            }
                        } else {
                            throw new RuntimeException("unknown charge spec");
                        }
                    }
                } else {
                    // Unlike the normal view, the fast view cannot run without a spec and throws
                    // here. This is after the online, status, type and flag checks, and their log
                    // lines are lost.
                    throw new RuntimeException("wireless charge spec not found");
                }
            }
            break;
            case WIRELESS_REVERSE_MODE: {
                // Reverse mode checks only reverse support and mBatteryReverse == 1. It sets no
                // plug-in or charging status bit, which matches WIRELESS_REVERSE_MASK.
                if (DevicesFeatureOptions.isWirelessReverseSupport() && (batteryProperties.mBatteryReverse == 1)) {
                    chargerTestMark |= CHARGER_TEST_FLAG_CHARGER_TYPE;
                } else {
                    logMsg.append(String.format(Locale.US, "NG: wireless reverse flag = %d\n", batteryProperties.mBatteryReverse));
                }
            }
            break;
        }

        Log.i(TAG, logMsg.toString());
        return chargerTestMark;
    }

    /**
     * Returns OplusChargerHelper's value unchanged, with no scaling or caching in between.
     */
    public static int getBatteryFcc() {
        return OplusChargerHelper.getPsyBatteryFcc();
    }

    /**
     * Like getBatteryFcc, a direct pass-through with no handling added here.
     */
    public static int getBatteryCC() {
        return OplusChargerHelper.getPsyBatteryCC();
    }

    /**
     * Bits of the charger's battery notify code (OplusChargerHelper.getPsyBatteryNotify); one
     * code can carry several errors.
     */
    private static final int NOTIFY_BATTERY_I2C_ERROR = 1 << 8;
    /**
     * The masks are single bits from 8 to 13; any bits outside these six are ignored by the checks
     * below.
     */
    private static final int NOTIFY_BATTERY_SOC_STUCK = 1 << 9;
    private static final int NOTIFY_BATTERY_SOC_JUMP = 1 << 10;
    private static final int NOTIFY_BATTERY_FAST_CHG_END_ERROR = 1 << 11;
    private static final int NOTIFY_BATTERY_MOS_OPEN_ERROR = 1 << 12;
    private static final int NOTIFY_BATTERY_CHARGING_STATE_ERROR = 1 << 13;

    /**
     * Each check isolates one bit, so a code can report several errors at once. For example,
     * 0x0300 (768) sets bits 8 and 9, so the I2C and SOC-stuck checks both return true and the
     * other four return false.
     */
    public static boolean isBatteryI2CError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_I2C_ERROR) != 0;
    }

    public static boolean isBatterySocStuckError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_SOC_STUCK) != 0;
    }

    public static boolean isBatterySocJumpError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_SOC_JUMP) != 0;
    }

    public static boolean isBatteryFastChgEndError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_FAST_CHG_END_ERROR) != 0;
    }

    public static boolean isBatteryMosOpenError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_MOS_OPEN_ERROR) != 0;
    }

    public static boolean isBatteryChargingStateError(int notifyCode) {
        return (notifyCode & NOTIFY_BATTERY_CHARGING_STATE_ERROR) != 0;
    }

    /**
     * While on, the device may go idle (doze) with a charger plugged in.
     */
    private static final String PROP_IDLE_WHILE_PLUG_IN = "sys.oplus.eng.idle_while_plugin";

    /**
     * The tag is used only in the log line to show who asked. No caller count is kept, so one
     * caller's disable undoes another's enable; the last write wins.
     */
    public static void enableIdleWhilePlugIn(String tag) {
        Log.i(TAG, "enableIdleWhilePlugIn by " + tag);
        SystemProperties.setAsSystemServer(PROP_IDLE_WHILE_PLUG_IN, Boolean.toString(true));
    }

    /**
     * Writes "false" through the same system-server setter; callers should pair it with
     * enableIdleWhilePlugIn.
     */
    public static void disableIdleWhilePlugIn(String tag) {
        Log.i(TAG, "disableIdleWhilePlugIn by " + tag);
        SystemProperties.setAsSystemServer(PROP_IDLE_WHILE_PLUG_IN, Boolean.toString(false));
    }

    /**
     * The battery charge protection switch (1 on, 0 off); -1 when it was never set.
     */
    private static final String CHARGE_PROTECTION_SWITCH_STATE = "charge_protection_switch_state";

    /**
     * Reads through the caller's Context; a stored value other than 0 or 1 is returned as it is,
     * not normalized.
     */
    public static int getChargeProtectionSwitchState(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                CHARGE_PROTECTION_SWITCH_STATE, -1);
    }

    /**
     * Any int is written as given, with no range check; a later getChargeProtectionSwitchState
     * reads it back unchanged.
     */
    public static void setChargeProtectionSwitchState(Context context, int state) {
        Log.i(TAG, "setChargeProtectionSwitchState " + state);
        Settings.System.putInt(context.getContentResolver(), CHARGE_PROTECTION_SWITCH_STATE, state);
    }

    /**
     * Writes "0" to the MMI charge-enable node; enableCharge writes "1". This toggle is separate
     * from the charge-cycle strings used by the *ChargeFull pair.
     */
    public static void disableCharge() {
        Log.i(TAG, "disableCharge");
        OplusChargerHelper.setPsyMmiChgEn(CHARGE_DISABLE_STR);
    }

    /**
     * Writes "1" through the same helper as disableCharge, with no check of the current state
     * first.
     */
    public static void enableCharge() {
        Log.i(TAG, "enableCharge");
        OplusChargerHelper.setPsyMmiChgEn(CHARGE_ENABLE_STR);
    }

    /**
     * Sends STOP_CHARGE through setChargerCycle; enableChargeFull sends RESET_CHARGE to undo it.
     */
    public static void disableChargeFull() {
        Log.i(TAG, "disableChargeFull");
        OplusChargerHelper.setChargerCycle(STOP_CHARGE);
    }

    /**
     * Counterpart of disableChargeFull; it always writes, whatever the current cycle state.
     */
    public static void enableChargeFull() {
        Log.i(TAG, "enableChargeFull");
        OplusChargerHelper.setChargerCycle(RESET_CHARGE);
    }

    /**
     * These constants are declared after the methods that use them, which is legal for static
     * final compile-time constants. The int pair is compared with getWirelessRXEnable's result,
     * and the string pair is what enableCharge and disableCharge write.
     */
    private static final int CHARGE_ENABLE = 0x01;
    private static final String CHARGE_ENABLE_STR = "1";
    private static final String CHARGE_DISABLE_STR = "0";
    private static final int CHARGE_DISABLE = 0x00;

    /**
     * Does nothing on devices without wireless support, not even logging. Otherwise it reads the
     * receiver state first and writes only when that state differs from the request.
     */
    public static void setWirelessRXEnable(boolean isEnable) {
        if (!DevicesFeatureOptions.isWirelessSupport()) {
            return;
        }
        Log.d(TAG, "setWirelessRXEnable : " + isEnable);
        int rxChargeState = OplusChargerHelper.getWirelessRXEnable();
        if (isEnable) {
            // Only a reading of exactly 1 counts as enabled. For example, a reading of -1 with
            // isEnable true still writes "1".
            if (CHARGE_ENABLE != rxChargeState) {
                OplusChargerHelper.setWirelessRXEnable("1");
            }
        } else {
            // Likewise only a reading of exactly 0 counts as disabled, so any other reading makes
            // a disable request write "0".
            if (CHARGE_DISABLE != rxChargeState) {
                OplusChargerHelper.setWirelessRXEnable("0");
            }
        }
    }

    /**
     * Maps a wired mode id to its display name; any other id, including the wireless view ids 36
     * to 38, gives UNKNOWN_CHARGER.
     */
    public static String getAdapterType(int adapterType) {
        String type;
        switch (adapterType) {
            case ChargerTestUtils.NORMAL_CHARGER_MODE: {
                type = NORMAL_CHARGER;
            }
            break;
            case ChargerTestUtils.VOOC_CHARGER_MODE: {
                type = VOOC_CHARGER;
            }
            break;
            case ChargerTestUtils.SVOOC_CHARGER_MODE: {
                type = SVOOC_CHARGER;
            }
            break;
            case ChargerTestUtils.PD_CHARGER_MODE: {
                type = PD_CHARGER;
            }
            break;
            case ChargerTestUtils.QC_CHARGER_MODE: {
                type = QC_CHARGER;
            }
            break;
            case ChargerTestUtils.PPS_CHARGER_MODE: {
                type = PPS_CHARGER;
            }
            break;
            case ChargerTestUtils.UFCS_CHARGER_MODE: {
                type = UFCS_CHARGER;
            }
            break;
            default: {
                type = UNKNOWN_CHARGER;
            }
            break;
        }

        return type;
    }

    /**
     * Maps a BatteryManager status to a label. BATTERY_STATUS_UNKNOWN and any value not listed
     * fall to "UNKNOWN". The grading methods use this for their NG charge status lines.
     */
    public static String getBatteryStatus(int batteryStatus) {
        String strBatteryStatus;
        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING: {
                strBatteryStatus = TXT_STATUS_CHARGING;
            }
            break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                strBatteryStatus = TXT_STATUS_DISCHARGING;
            }
            break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                strBatteryStatus = TXT_STATUS_NOT_CHARGING;
            }
            break;
            case BatteryManager.BATTERY_STATUS_FULL: {
                strBatteryStatus = TXT_STATUS_FULL;
            }
            break;
            default: {
                strBatteryStatus = TXT_STATUS_UNKNOWN;
            }
            break;
        }

        return strBatteryStatus;
    }
}
