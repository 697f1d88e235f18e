/*
 * Wireless charging configuration: five flags for charging modes, two for hardware features, and a
 * map of charge specs kept as raw JSON objects keyed by lowercase charger type. Unlike the other
 * config holders it is mutable, with a setter for every field, and it has only the implicit
 * no-argument constructor. getDefaultInstance therefore returns all flags false and no spec map.
 * getChargeSpec turns one map entry into the requested spec class on demand, and toGson writes
 * everything under the @SerializedName keys.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecBase;
import com.oplus.engineermode.device.config.constant.WirelessChargerType;

import java.util.Locale;
import java.util.Map;

public class WirelessChargeConfig {

    @SerializedName("bpp_support")
    private boolean mBPPSupport;

    @SerializedName("epp_support")
    private boolean mEPPSupport;

    @SerializedName("air_vooc_support")
    private boolean mAirVOOCSupport;

    @SerializedName("air_svooc_support")
    private boolean mAirSVOOCSupport;

    @SerializedName("reverse_support")
    private boolean mReverseSupport;

    /**
     * Values stay unparsed until getChargeSpec asks for a specific class, so one map can hold
     * specs of different shapes. The map is null in the default instance.
     */
    @SerializedName("charge_spec")
    private Map<String, JsonObject> mChargeSpec;

    @SerializedName("wireless_power_efficieny_support")
    private boolean mWirelessPowerEfficienySupport;

    @SerializedName("wireless_dual_charger_pump_support")
    private boolean mWirelessDualChargePumpSupport;


    public static WirelessChargeConfig getDefaultInstance() {
        return new WirelessChargeConfig();
    }

    public <T extends ChargeSpecBase> T getChargeSpec(WirelessChargerType type, Class<T> classType) {
        T spec = null;
        // the default instance has no charge spec map
        if (mChargeSpec == null) {
            return spec;
        }
        JsonObject specObject = mChargeSpec.get(type.name().toLowerCase(Locale.US));
        if (specObject != null) {
            Gson gson = new Gson();
            spec = gson.fromJson(specObject.toString(), classType);
        }
        return spec;
    }

    @NonNull
    @Override
    public String toString() {
        return "WirelessChargeConfig{" +
                "mBPPSupport=" + mBPPSupport +
                ", mEPPSupport=" + mEPPSupport +
                ", mAirVOOCSupport=" + mAirVOOCSupport +
                ", mAirSVOOCSupport=" + mAirSVOOCSupport +
                ", mReverseSupport=" + mReverseSupport +
                ", mChargeSpec=" + mChargeSpec +
                ", mWirelessPowerEfficienySupport=" + mWirelessPowerEfficienySupport +
                ", mWirelessDualChargePumpSupport=" + mWirelessDualChargePumpSupport +
                '}';
    }

    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Returns the stored map itself, not a copy, so edits made through it change what
     * getChargeSpec finds later.
     */
    public Map<String, JsonObject> getChargeSpec() {
        return mChargeSpec;
    }

    public boolean isAirSVOOCSupport() {
        return mAirSVOOCSupport;
    }

    public boolean isAirVOOCSupport() {
        return mAirVOOCSupport;
    }

    public boolean isBPPSupport() {
        return mBPPSupport;
    }

    public boolean isEPPSupport() {
        return mEPPSupport;
    }

    public boolean isReverseSupport() {
        return mReverseSupport;
    }

    public boolean isWirelessDualChargePumpSupport() {
        return mWirelessDualChargePumpSupport;
    }

    public boolean isWirelessPowerEfficienySupport() {
        return mWirelessPowerEfficienySupport;
    }

    public void setAirSVOOCSupport(boolean airSVOOCSupport) {
        mAirSVOOCSupport = airSVOOCSupport;
    }

    public void setAirVOOCSupport(boolean airVOOCSupport) {
        mAirVOOCSupport = airVOOCSupport;
    }

    public void setBPPSupport(boolean BPPSupport) {
        mBPPSupport = BPPSupport;
    }

    /**
     * Stores the map reference as given. Passing null makes getChargeSpec return null for every
     * type.
     */
    public void setChargeSpec(Map<String, JsonObject> chargeSpec) {
        mChargeSpec = chargeSpec;
    }

    public void setEPPSupport(boolean EPPSupport) {
        mEPPSupport = EPPSupport;
    }

    public void setReverseSupport(boolean reverseSupport) {
        mReverseSupport = reverseSupport;
    }

    public void setWirelessDualChargePumpSupport(boolean wirelessDualChargePumpSupport) {
        mWirelessDualChargePumpSupport = wirelessDualChargePumpSupport;
    }

    public void setWirelessPowerEfficienySupport(boolean wirelessPowerEfficienySupport) {
        mWirelessPowerEfficienySupport = wirelessPowerEfficienySupport;
    }
}
