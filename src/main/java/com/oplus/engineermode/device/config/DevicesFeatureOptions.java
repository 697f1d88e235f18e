/*
 * Answers device-capability questions for the rest of the app by reading the per-feature config
 * sections (OTG, USB, vibrator, white light, wired charge, wireless charge, shouder) from the
 * DeviceConfigManager singleton. Most methods pass one flag straight through. A few combine
 * values: the linear-vibrator version checks also require support, and the wireless check ORs four
 * flags. The charge-spec getters pass a charger-type constant and the wanted class to the
 * section's getChargeSpec; the wireless version parses the stored JSON entry for that type into
 * that class. The class holds no state, so the order of calls makes no difference here.
 */
package com.oplus.engineermode.device.config;

import com.oplus.engineermode.device.config.chargespec.ChargeSpecAirSVOOC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecAirVOOC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecNormal;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecPD;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecPPS;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecQC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecSVOOC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecUFCS;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecVOOC;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecWirelessBPP;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecWirelessEPP;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecWirelessReverse;
import com.oplus.engineermode.device.config.constant.ChargerType;
import com.oplus.engineermode.device.config.constant.LinearVibratorVersion;
import com.oplus.engineermode.device.config.constant.USBProtocolVersion;
import com.oplus.engineermode.device.config.constant.USBType;
import com.oplus.engineermode.device.config.constant.WirelessChargerType;

/**
 * Nothing is cached. Each method fetches the manager and its section again on every call, so
 * callers see whatever section objects the manager holds at that moment.
 */
public class DevicesFeatureOptions {

    public static boolean isOTGSupport() {
        return DeviceConfigManager.getInstance().getOTGConfig().isOTGSupport();
    }

    public static boolean isCCDetectSupport() {
        return DeviceConfigManager.getInstance().getOTGConfig().isCCDetectSupport();
    }

    public static boolean isUSBTypeC() {
        // The constant is the receiver of equals, so a null USB type yields false rather than a
        // NullPointerException. With USBConfig's default instance, which is Type-C, this returns
        // true.
        return USBType.USB_TYPE_C.equals(DeviceConfigManager.getInstance().getUSBConfig().getUSBType());
    }

    public static boolean isUsb3xSupport() {
        // Only the 3.x constant counts. USBConfig's default instance carries 2.x, so this returns
        // false for it; a null version also gives false.
        return USBProtocolVersion.USB_PROTOCOL_3_X.equals(
                DeviceConfigManager.getInstance().getUSBConfig().getUSBVersion());
    }

    public static boolean isLinearVibratorSupport() {
        return DeviceConfigManager.getInstance().getVibratorConfig().isLinearVibratorSupport();
    }

    /**
     * Support is checked first, and && then skips the version read. VibratorConfig's default
     * instance stores VERSION_2 with support false, so isLinearVibratorV2 returns false for it
     * even though the version matches; V1 through V4 share this gate.
     */
    public static boolean isLinearVibratorV1() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_1.equals(
                DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV2() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_2.equals(
                DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV3() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_3.equals(
                DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    public static boolean isLinearVibratorV4() {
        return isLinearVibratorSupport() && LinearVibratorVersion.VERSION_4.equals(
                DeviceConfigManager.getInstance().getVibratorConfig().getLinearVibratorVersion());
    }

    /**
     * Returns the raw range string, which VibratorConfig's constructor sets to null when the
     * linear vibrator is unsupported. When present, VibratorConfig.isValid accepts only the
     * bracketed two-integer shape, such as "[100,200)".
     */
    public static String getLinearVibratorImpedanceRange() {
        return DeviceConfigManager.getInstance().getVibratorConfig().getImpedanceRange();
    }

    /**
     * The impedance range's null and format rules apply here too, to the resonant frequency
     * string.
     */
    public static String getLinearVibratorResonantFrequencyRange() {
        return DeviceConfigManager.getInstance().getVibratorConfig().getResonantFrequencyRange();
    }

    public static boolean isWhiteLightSupport() {
        return DeviceConfigManager.getInstance().getWhiteLightConfig().isWlSupport();
    }

    public static boolean isSeriesDualBatterySupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isSeriesDualBatterySupport();
    }

    public static boolean isParallelDualBatterySupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isParallelDualBatterySupport();
    }

    public static boolean isDualChargePumpSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isDualChargeDumpSupport();
    }

    public static boolean isThreeChargePumpSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isThreeChargeDumpSupport();
    }

    public static boolean isSuperEnduranceAgingSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isSuperEnduranceAgingSupport();
    }

    public static boolean isNormalSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isNormalSupport();
    }

    public static boolean isVOOCSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isVOOCSupport();
    }

    public static boolean isSVOOCSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isSVOOCSupport();
    }

    public static boolean isPDSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isPDSupport();
    }

    public static boolean isQCSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isQCSupport();
    }

    public static boolean isPPSSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isPPSSupport();
    }

    public static boolean isUFCSSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isUFCSSupport();
    }

    public static boolean isVBatDeviationSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isVBatDeviationSupport();
    }

    public static boolean isEMModeSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isEMModeSupport();
    }

    public static boolean isShipModeSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isShipModeSupport();
    }

    public static boolean isInputCurrentNowSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isInputCurrentNowSupport();
    }

    public static boolean isBCCCheckExceptionSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isBCCCheckExceptionSupport();
    }

    /**
     * Passes ChargerType.NORMAL and the target class to the charge section's getChargeSpec and
     * returns its result unchanged. The other wired spec getters below differ only in the type
     * constant and the class.
     */
    public static ChargeSpecNormal getChargeSpecNormal() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.NORMAL, ChargeSpecNormal.class);
    }

    public static ChargeSpecVOOC getChargeSpecVOOC() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.VOOC, ChargeSpecVOOC.class);
    }

    public static ChargeSpecSVOOC getChargeSpecSVOOC() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.SVOOC, ChargeSpecSVOOC.class);
    }

    public static ChargeSpecPD getChargeSpecPD() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.PD, ChargeSpecPD.class);
    }

    public static ChargeSpecQC getChargeSpecQC() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.QC, ChargeSpecQC.class);
    }

    public static ChargeSpecPPS getChargeSpecPPS() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.PPS, ChargeSpecPPS.class);
    }

    public static ChargeSpecUFCS getChargeSpecUFCS() {
        return DeviceConfigManager.getInstance().getChargeConfig()
                .getChargeSpec(ChargerType.UFCS, ChargeSpecUFCS.class);
    }

    /**
     * True when any one of BPP, EPP, AirVOOC or AirSVOOC is on, and evaluation stops at the first
     * true. Reverse charging is left out, so a device with only reverse support gives false here
     * while isWirelessReverseSupport gives true.
     */
    public static boolean isWirelessSupport() {
        return isWirelessNormalSupport() || isAirVOOCSupport() || isAirSVOOCSupport();
    }

    /**
     * BPP alone, EPP alone or both make this true. The two flags come from two separate section
     * lookups.
     */
    public static boolean isWirelessNormalSupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isBPPSupport()
                || DeviceConfigManager.getInstance().getWirelessChargeConfig().isEPPSupport();
    }

    public static boolean isAirVOOCSupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isAirVOOCSupport();
    }

    public static boolean isAirSVOOCSupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isAirSVOOCSupport();
    }

    public static boolean isWirelessReverseSupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isReverseSupport();
    }

    /**
     * Resolves to the entry under key "bpp" in WirelessChargeConfig's spec map. It returns null
     * when there is no map or no such entry, and that happens even when isBPPSupport is true,
     * because the support flags and the spec map are independent fields.
     */
    public static ChargeSpecWirelessBPP getChargeSpecWirelessBPP() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig()
                .getChargeSpec(WirelessChargerType.BPP, ChargeSpecWirelessBPP.class);
    }

    public static ChargeSpecWirelessEPP getChargeSpecWirelessEPP() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig()
                .getChargeSpec(WirelessChargerType.EPP, ChargeSpecWirelessEPP.class);
    }

    /**
     * AIR_VOOC is lowercased to the key "air_vooc", so the spec map must use exactly that key for
     * this to return non-null.
     */
    public static ChargeSpecAirVOOC getChargeSpecAirVOOC() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig()
                .getChargeSpec(WirelessChargerType.AIR_VOOC, ChargeSpecAirVOOC.class);
    }

    public static ChargeSpecAirSVOOC getChargeSpecAirSVOOC() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig()
                .getChargeSpec(WirelessChargerType.AIR_SVOOC, ChargeSpecAirSVOOC.class);
    }

    /**
     * Reverse has its own spec entry, "reverse", even though isWirelessSupport ignores reverse. It
     * is null under the same conditions as the other wireless specs.
     */
    public static ChargeSpecWirelessReverse getChargeSpecWirelessReverse() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig()
                .getChargeSpec(WirelessChargerType.REVERSE, ChargeSpecWirelessReverse.class);
    }

    public static boolean isWirelessPowerEfficienySupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isWirelessPowerEfficienySupport();
    }

    public static boolean isWirelessDualChargePumpSupport() {
        return DeviceConfigManager.getInstance().getWirelessChargeConfig().isWirelessDualChargePumpSupport();
    }

    public static boolean isShouderSupport() {
        return DeviceConfigManager.getInstance().getShouderConfig().isShouderSupport();
    }

    public static boolean isParallelChgMosSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isParallelChgMosSupport();
    }

    public static boolean isGaugeCheckSupport() {
        return DeviceConfigManager.getInstance().getChargeConfig().isGaugeCheckSupport();
    }
}
