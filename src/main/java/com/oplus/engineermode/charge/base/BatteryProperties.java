/*
 * Holds one charger and battery sample in public mutable fields, which BatteryMonitor.updateLocked
 * fills, and maps raw fast-charge adapter ids to a small set of charger type codes.
 * transferChargerType checks the VOOC, SVOOC and UFCS id lists in that order. It then passes
 * through raw values that already equal a type code and turns anything else into
 * NORMAL_CHARGER_TYPE. Fields a constructor leaves unset keep Java defaults of 0, false or null,
 * unlike the -1 that BatteryMonitor writes for missing keys.
 */
package com.oplus.engineermode.charge.base;

import java.util.Arrays;
import java.util.List;

public class BatteryProperties {
    /**
     * Membership lists for transferChargerType; the first list that contains an id decides the
     * result.
     */
    private static final List<Integer> VOOC_ADAPTER_ID_LIST = Arrays.asList(1, 19, 21, 22, 23, 24, 25,
            41, 52, 65, 66, 67, 68, 69, 70);

    private static final List<Integer> SVOOC_ADAPTER_ID_LIST = Arrays.asList(17, 18, 20, 26, 27, 28, 29, 30,
            2, 33, 34, 35, 36, 37, 38, 39, 40, 42, 43, 44, 45, 46, 49, 50, 51, 53, 54, 55,
            56, 57, 58, 59, 60, 61, 62, 71, 72, 73, 74, 75, 76, 77, 78, 81, 97, 98, 99,
            100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);

    private static final List<Integer> UFCS_ADAPTER_ID_LIST = Arrays.asList(529, 16913, 33297, 49681);

    /**
     * Codes returned by transferChargerType. Some codes overlap: PPS and BPP are both 5, and UFCS
     * and EPP are both 6, so a comparison against these constants cannot tell them apart.
     */
    public static final int NORMAL_CHARGER_TYPE = 0;
    public static final int INVALID_CHARGER_TYPE = -1;
    public static final int VOOC_CHARGER_TYPE = 1;
    public static final int SVOOC_CHARGER_TYPE = 2;
    public static final int PD_CHARGER_TYPE = 3;
    public static final int QC_CHARGER_TYPE = 4;
    public static final int UFCS_CHARGER_TYPE = 6;
    public static final int PPS_CHARGER_TYPE = 5;
    public static final int BPP_CHARGER_TYPE = 5;
    public static final int EPP_CHARGER_TYPE = 6;

    /**
     * reverse Charge
     */
    public static final int REVERSE_CHARGING = 1;
    /**
     * Same values as BatteryMonitor.REVERSE_CHARGING and REVERSE_ENABLE; they are compared against
     * mBatteryReverse.
     */
    public static final int REVERSE_ENABLE = 2;
    public static final int REVERSE_DISABLE = 3;
    public static final int REVERSE_UNKNOWN = 4;

    public boolean mChargerAcOnline;
    public boolean mChargerWirelessOnline;
    public boolean mChargerUsbOnline;
    public int mBatteryStatus;
    public int mBatteryLevel;
    public int mSubBatteryLevel;
    /**
     * Divided by 1000 on non-MTK boards before it is stored, so its scale depends on the platform.
     */
    public int mBatteryVoltage;
    public int mBatteryTemperature;
    public int mBatteryCurrent;
    public int mSubBatteryVoltage;
    public int mSubBatteryTemperature;
    public int mSubBatteryCurrent;
    public int mBatterySubCurrent;
    public int mBatteryVoltageMin;
    /**
     * Absolute difference between the max and min not-plug voltages.
     */
    public int mSVBatteryVoltageDeltaNotPlug;
    public int mBatteryTemperatureNotPlug;
    public String mChargerType;
    public int mChargerVoltage;
    /**
     * Charger type code from transferChargerType, not the raw adapter id.
     */
    public int mFastChargerType;
    public int mVoocCharging;
    public int mChargerInputCurrent;
    public int mBatteryAuthenticate;
    /**
     * Taken from the charger helper directly rather than from the parsed report.
     */
    public int mPsyBatteryHmac;
    /**
     * CHARGING_WIRED (1) when mFastChargerType is VOOC; otherwise the raw wireless charger type.
     */
    public int mChargingMode;
    public boolean mDeviated;
    public int mBatteryReverse;
    public int mChargerRxCurrent;
    public int mWirelessFastFlag;
    public int mWirelessVoltageOut;

    public int mASICCurrent;
    public int mMainCPCurrent;
    public int mSubCPCurrent;
    public int mSubBCPCurrent;
    public int mDualCPVoltageDeviation;

    public int mBCCExceptionStatus;

    public String mChargerRxVersion;
    public String mChargerTxVersion;
    public int mPPSCharging;
    public int mChargeMosStatus;
    public int mPPSChargPower;
    /**
     * Battery boost (bob) state and its status register; see BatteryMonitor.
     */
    public int mBobStatus;
    public int mBobStatusReg;

    /**
     * Leaves every field at its Java default; BatteryMonitor fills them in afterwards.
     */
    public BatteryProperties() {
    }

    /**
     * Sets only the three online flags, the status and the level; all other fields stay 0, false
     * or null.
     */
    public BatteryProperties(boolean chargerAcOnline,
                             boolean chargerUsbOnline,
                             boolean chargerWirelessOnline,
                             int batteryStatus,
                             int batteryLevel) {
        mChargerAcOnline = chargerAcOnline;
        mChargerUsbOnline = chargerUsbOnline;
        mChargerWirelessOnline = chargerWirelessOnline;
        mBatteryStatus = batteryStatus;
        mBatteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        // Lists fields in a different order from their declarations; new fields must be added here
        // too to appear in BatteryMonitor's logs.
        return "BatteryProperties = "
                + "mChargerAcOnline=" + mChargerAcOnline
                + ", mChargerUsbOnline=" + mChargerUsbOnline
                + ", mChargerWirelessOnline=" + mChargerWirelessOnline
                + ", mBatteryStatus=" + mBatteryStatus
                + ", mBatteryLevel=" + mBatteryLevel
                + ", mSubBatteryLevel=" + mSubBatteryLevel
                + ", mBatteryVoltage=" + mBatteryVoltage
                + ", mSubBatteryVoltage=" + mSubBatteryVoltage
                + ", mBatteryTemperature=" + mBatteryTemperature
                + ", mSubBatteryTemperature=" + mSubBatteryTemperature
                + ", mBatteryCurrent=" + mBatteryCurrent
                + ", mSubBatteryCurrent=" + mSubBatteryCurrent
                + ", mBatterySubCurrent=" + mBatterySubCurrent
                + ", mBatteryVoltageMin=" + mBatteryVoltageMin
                + ", mBatteryTemperatureNotPlug=" + mBatteryTemperatureNotPlug
                + ", mSVBatteryVoltageDeltaNotPlug=" + mSVBatteryVoltageDeltaNotPlug
                + ", mChargerType=" + mChargerType
                + ", mChargerVoltage=" + mChargerVoltage
                + ", mFastChargerType=" + mFastChargerType
                + ", mVoocCharging=" + mVoocCharging
                + ", mPPSCharging=" + mPPSCharging
                + ", mPPSChargPower=" + mPPSChargPower
                + ", mChargerInputCurrent=" + mChargerInputCurrent
                + ", mBatteryAuthenticate=" + mBatteryAuthenticate
                + ", mChargingMode=" + mChargingMode
                + ", mDeviated=" + mDeviated
                + ", mBatteryReverse=" + mBatteryReverse
                + ", mChargerRxCurrent=" + mChargerRxCurrent
                + ", mWirelessFastFlag=" + mWirelessFastFlag
                + ", mWirelessVoltageOut=" + mWirelessVoltageOut
                + ", mASICCurrent=" + mASICCurrent
                + ", mMainCPCurrent=" + mMainCPCurrent
                + ", mSubCPCurrent=" + mSubCPCurrent
                + ", mSubBCPCurrent=" + mSubBCPCurrent
                + ", mDualCPVoltageDeviation=" + mDualCPVoltageDeviation
                + ", mBCCExceptionStatus=" + mBCCExceptionStatus
                + ", mChargerRxVersion=" + mChargerRxVersion
                + ", mChargerTxVersion=" + mChargerTxVersion
                + ", mChargeMosStatus=" + mChargeMosStatus
                + ", mBobStatus=" + mBobStatus
                + ", mBobStatusReg=" + mBobStatusReg;
    }

    /**
     * E.g. 19 is in the VOOC list and gives 1, 2 is in the SVOOC list and gives 2, 529 gives 6, 3
     * is in no list and passes through as PD, and 7 falls to NORMAL (0).
     */
    public static int transferChargerType(int fastChgType) {
        int ret = 0;

        if (VOOC_ADAPTER_ID_LIST.contains(fastChgType)) {
            ret = VOOC_CHARGER_TYPE;
        } else if (SVOOC_ADAPTER_ID_LIST.contains(fastChgType)) {
            ret = SVOOC_CHARGER_TYPE;
        } else if (UFCS_ADAPTER_ID_LIST.contains(fastChgType)) {
            ret = UFCS_CHARGER_TYPE;
        } else {
            switch (fastChgType) {
                /* raw values that already name a charger type are passed through */
                case INVALID_CHARGER_TYPE:
                case PD_CHARGER_TYPE:
                case QC_CHARGER_TYPE:
                case PPS_CHARGER_TYPE:
                case UFCS_CHARGER_TYPE:
                    ret = fastChgType;
                    break;
                default:
                    ret = NORMAL_CHARGER_TYPE;
                    break;
            }
        }

        return ret;
    }


}
