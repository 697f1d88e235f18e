/*
 * Groups the per-device configuration sections (OTG, USB, vibrator, white light, charge, wireless
 * charge and "shouder") that Gson maps from one JSON document. Each section is a final field bound
 * to a top-level JSON key, set once by the constructor or by Gson and then only read through
 * getters. A section absent from the JSON is left null here, and DeviceConfigManager replaces it
 * with that type's default instance.
 */
package com.oplus.engineermode.device.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class DeviceConfig {
    @SerializedName("otg")
    private final OTGConfig mOTGConfig;

    @SerializedName("usb")
    private final USBConfig mUSBConfig;

    @SerializedName("vibrator")
    private final VibratorConfig mVibratorConfig;

    @SerializedName("lights_white")
    private final WhiteLightConfig mWhiteLightConfig;

    @SerializedName("charge")
    private final ChargeConfig mChargeConfig;

    @SerializedName("wireless_charge")
    private final WirelessChargeConfig mWirelessChargeConfig;

    /**
     * The JSON key must be spelled exactly "shouder" in the file; any other spelling leaves this
     * section null.
     */
    @SerializedName("shouder")
    private final ShouderConfig mShouderConfig;

    /**
     * Construction
     */
    public DeviceConfig(OTGConfig otgConfig, USBConfig usbConfig, VibratorConfig vibratorConfig,
                        WhiteLightConfig whiteLightConfig, ChargeConfig chargeConfig,
                        WirelessChargeConfig wirelessChargeConfig, ShouderConfig shouderConfig) {
        // References are stored exactly as passed, so a null argument shows up later as a null
        // return from the matching getter.
        mOTGConfig = otgConfig;
        mUSBConfig = usbConfig;
        mVibratorConfig = vibratorConfig;
        mWhiteLightConfig = whiteLightConfig;
        mChargeConfig = chargeConfig;
        mWirelessChargeConfig = wirelessChargeConfig;
        mShouderConfig = shouderConfig;
    }

    @Override
    public String toString() {
        // Builds a debug string from each section's own toString; the output is for logs only and
        // is never parsed back.
        return "DeviceConfig{"
                + ", mOTGConfig=" + mOTGConfig
                + ", mUSBConfig=" + mUSBConfig
                + ", mVibratorConfig=" + mVibratorConfig
                + ", mWhiteLightConfig=" + mWhiteLightConfig
                + ", mChargeConfig=" + mChargeConfig
                + ", mWirelessChargeConfig=" + mWirelessChargeConfig
                + ", mShouderConfig=" + mShouderConfig
                + '}';
    }

    public String toGson() {
        // Serializes the whole tree with the same annotated keys used for parsing, so the logged
        // text looks like the configuration file.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Getter, see detail fields define
     */
    public ChargeConfig getChargeConfig() {
        // May return null when the JSON has no "charge" key; DeviceConfigManager.getChargeConfig
        // falls back to a default in that case.
        return mChargeConfig;
    }

    public OTGConfig getOTGConfig() {
        return mOTGConfig;
    }

    public ShouderConfig getShouderConfig() {
        return mShouderConfig;
    }

    public USBConfig getUSBConfig() {
        return mUSBConfig;
    }

    public VibratorConfig getVibratorConfig() {
        return mVibratorConfig;
    }

    public WhiteLightConfig getWhiteLightConfig() {
        return mWhiteLightConfig;
    }

    public WirelessChargeConfig getWirelessChargeConfig() {
        return mWirelessChargeConfig;
    }
}
