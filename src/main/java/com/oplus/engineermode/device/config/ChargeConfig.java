/*
 * Holds the charging capability flags and per-charger-type specs read by Gson from the "charge"
 * section of the device JSON. Each boolean field is filled from the key named in its annotation,
 * and the public getters and setters expose it. The "charge_spec" entries stay as raw JSON objects
 * until a caller asks for one through the generic getChargeSpec, which parses it into the
 * requested ChargeSpecBase subclass. toGson turns the object back into pretty-printed JSON for
 * logging.
 */
package com.oplus.engineermode.device.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecBase;
import com.oplus.engineermode.device.config.constant.ChargerType;

import java.util.Locale;
import java.util.Map;

/**
 * Gson fills the fields by reflection, so an instance built by Gson and one built by
 * getDefaultInstance share the same starting state: every flag false and the spec map null.
 */
public class ChargeConfig {
    /**
     * A key missing from the JSON leaves its flag at false, so false means either not supported or
     * not configured, and callers cannot tell these apart.
     */
    @SerializedName("dual_cp_support")
    private boolean mDualChargeDumpSupport;

    @SerializedName("three_cp_support")
    private boolean mThreeChargeDumpSupport;

    @SerializedName("series_dual_battery_support")
    private boolean mSeriesDualBatterySupport;

    @SerializedName("parallel_dual_battery_support")
    private boolean mParallelDualBatterySupport;

    @SerializedName("parallel_chg_mos_support")
    private boolean mParallelChargeMosSupport;

    @SerializedName("normal_support")
    private boolean mNormalSupport;

    @SerializedName("vooc_support")
    private boolean mVOOCSupport;

    @SerializedName("svooc_support")
    private boolean mSVOOCSupport;

    @SerializedName("pd_support")
    private boolean mPDSupport;

    @SerializedName("qc_support")
    private boolean mQCSupport;

    @SerializedName("pps_support")
    private boolean mPPSSupport;

    @SerializedName("ufcs_support")
    private boolean mUFCSSupport;

    @SerializedName("ship_mode_support")
    private boolean mShipModeSupport;

    @SerializedName("short_id_otp_status_support")
    private boolean mShortICOtpSupport;

    @SerializedName("input_current_now_support")
    private boolean mInputCurrentNowSupport;

    @SerializedName("qg_vbat_deviation_support")
    private boolean mVBatDeviationSupport;

    @SerializedName("em_mode_support")
    private boolean mEMModeSupport;

    @SerializedName("bcc_check_support")
    private boolean mBCCCheckExceptionSupport;

    @SerializedName("gauge_check_support")
    private boolean mGaugeCheckSupport;

    @SerializedName("super_endurance_aging_support")
    private boolean mSuperEnduranceAgingSupport;

    /**
     * Keys are lowercase charger type names and values are unparsed JSON objects, so one map can
     * hold specs with different shapes, each decoded only when requested with a concrete class.
     */
    @SerializedName("charge_spec")
    private Map<String, JsonObject> mChargeSpec;

    /**
     * Construction
     */
    public static ChargeConfig getDefaultInstance() {
        // Returns a fresh object on every call, with all flags false and no charge spec, so any
        // typed spec lookup on it returns null.
        return new ChargeConfig();
    }

    @Override
    public String toString() {
        // Builds a one-line debug string for logs; the JSON form with the serialized key names
        // comes from toGson instead.
        return "ChargeConfig{" + "mDualChargeDumpSupport=" + mDualChargeDumpSupport +
                "mThreeChargeDumpSupport=" + mThreeChargeDumpSupport
                + ", mSeriesDualBatterySupport=" + mSeriesDualBatterySupport
                + ", mParallelDualBatterySupport=" + mParallelDualBatterySupport
                + ", mNormalSupport=" + mNormalSupport
                + ", mVOOCSupport=" + mVOOCSupport
                + ", mSVOOCSupport=" + mSVOOCSupport
                + ", mPDSupport=" + mPDSupport
                + ", mQCSupport=" + mQCSupport
                + ", mPPSSupport=" + mPPSSupport
                + ", mShipModeSupport=" + mShipModeSupport
                + ", mShortICOtpSupport=" + mShortICOtpSupport
                + ", mInputCurrentNowSupport=" + mInputCurrentNowSupport
                + ", mVBatDeviationSupport=" + mVBatDeviationSupport
                + ", mEMModeSupport=" + mEMModeSupport
                + ", mBCCCheckExceptionSupport=" + mBCCCheckExceptionSupport
                + ", mChargeSpec=" + mChargeSpec
                + ", mParallelChargeMosSupport=" + mParallelChargeMosSupport
                + ", mGaugeCheckSupport=" + mGaugeCheckSupport
                + "}";
    }

    public String toGson() {
        // Pretty printing puts each field on its own line for readable logs; keys come from the
        // @SerializedName values, and Gson leaves out the spec map by default while it is null.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Method to get <T extends ChargeSpecBase> object of charger type.
     *
     * @param chargerType to get ChargeSpecBase of it.
     * @return ChargeSpecBase of this chargerType.
     */
    public <T extends ChargeSpecBase> T getChargeSpec(ChargerType chargerType, Class<T> clazz) {
        // Without a "charge_spec" section no charger type has a spec, so null is returned before
        // any lookup; chargerType must be non-null because its name is read next.
        if (mChargeSpec == null) {
            return null;
        }
        // The enum constant name is lowercased to form the map key, so a constant named PD looks
        // up "pd"; Locale.US keeps the lowercasing the same whatever the device locale is.
        JsonObject jsonObject = mChargeSpec.get(chargerType.name().toLowerCase(Locale.US));
        if (jsonObject != null) {
            // The stored JSON object is turned into text and parsed again into clazz, which gives
            // a new instance on every call; JSON keys the class does not declare are ignored, and
            // fields missing from the JSON keep their Java defaults.
            return new Gson().fromJson(jsonObject.toString(), clazz);
        }
        // A charger type that has no entry in the map also gives null, so callers must handle null
        // in both cases.
        return null;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made through it show up in
     * later typed lookups and in toGson.
     */
    public Map<String, JsonObject> getChargeSpec() {
        return mChargeSpec;
    }

    public boolean isBCCCheckExceptionSupport() {
        return mBCCCheckExceptionSupport;
    }

    public boolean isDualChargeDumpSupport() {
        return mDualChargeDumpSupport;
    }

    public boolean isEMModeSupport() {
        return mEMModeSupport;
    }

    public boolean isGaugeCheckSupport() {
        return mGaugeCheckSupport;
    }

    public boolean isInputCurrentNowSupport() {
        return mInputCurrentNowSupport;
    }

    public boolean isNormalSupport() {
        return mNormalSupport;
    }

    public boolean isPDSupport() {
        return mPDSupport;
    }

    public boolean isPPSSupport() {
        return mPPSSupport;
    }

    public boolean isParallelChgMosSupport() {
        return mParallelChargeMosSupport;
    }

    public boolean isParallelDualBatterySupport() {
        return mParallelDualBatterySupport;
    }

    public boolean isQCSupport() {
        return mQCSupport;
    }

    public boolean isSVOOCSupport() {
        return mSVOOCSupport;
    }

    public boolean isSeriesDualBatterySupport() {
        return mSeriesDualBatterySupport;
    }

    public boolean isShipModeSupport() {
        return mShipModeSupport;
    }

    public boolean isSuperEnduranceAgingSupport() {
        return mSuperEnduranceAgingSupport;
    }

    public boolean isShortICOtpSupport() {
        return mShortICOtpSupport;
    }

    public boolean isThreeChargeDumpSupport() {
        return mThreeChargeDumpSupport;
    }

    public boolean isUFCSSupport() {
        return mUFCSSupport;
    }

    public boolean isVBatDeviationSupport() {
        return mVBatDeviationSupport;
    }

    public boolean isVOOCSupport() {
        return mVOOCSupport;
    }

    /**
     * Setters only change this in-memory object; nothing in this class writes values back to the
     * configuration file.
     */
    public void setBCCCheckExceptionSupport(boolean BCCCheckExceptionSupport) {
        mBCCCheckExceptionSupport = BCCCheckExceptionSupport;
    }

    /**
     * Stores the given map reference as it is; passing null makes every typed getChargeSpec call
     * return null.
     */
    public void setChargeSpec(Map<String, JsonObject> chargeSpec) {
        mChargeSpec = chargeSpec;
    }

    public void setDualChargeDumpSupport(boolean dualChargeDumpSupport) {
        mDualChargeDumpSupport = dualChargeDumpSupport;
    }

    public void setEMModeSupport(boolean EMModeSupport) {
        mEMModeSupport = EMModeSupport;
    }

    public void setGaugeCheckSupport(boolean gaugeCheckSupport) {
        mGaugeCheckSupport = gaugeCheckSupport;
    }

    public void setInputCurrentNowSupport(boolean inputCurrentNowSupport) {
        mInputCurrentNowSupport = inputCurrentNowSupport;
    }

    public void setNormalSupport(boolean normalSupport) {
        mNormalSupport = normalSupport;
    }

    public void setPDSupport(boolean PDSupport) {
        mPDSupport = PDSupport;
    }

    public void setPPSSupport(boolean PPSSupport) {
        mPPSSupport = PPSSupport;
    }

    public void setParallelChgMosSupport(boolean ParallelChgMosSupport) {
        mParallelChargeMosSupport = ParallelChgMosSupport;
    }

    public void setParallelDualBatterySupport(boolean parallelDualBatterySupport) {
        mParallelDualBatterySupport = parallelDualBatterySupport;
    }

    public void setQCSupport(boolean QCSupport) {
        mQCSupport = QCSupport;
    }

    public void setSVOOCSupport(boolean SVOOCSupport) {
        mSVOOCSupport = SVOOCSupport;
    }

    public void setSeriesDualBatterySupport(boolean seriesDualBatterySupport) {
        mSeriesDualBatterySupport = seriesDualBatterySupport;
    }

    public void setShipModeSupport(boolean shipModeSupport) {
        mShipModeSupport = shipModeSupport;
    }

    public void setShortICOtpSupport(boolean shortICOtpSupport) {
        mShortICOtpSupport = shortICOtpSupport;
    }

    public void setThreeChargeDumpSupport(boolean threeChargeDumpSupport) {
        this.mThreeChargeDumpSupport = threeChargeDumpSupport;
    }

    public void setUFCSSupport(boolean UFCSSupport) {
        mUFCSSupport = UFCSSupport;
    }

    public void setVBatDeviationSupport(boolean VBatDeviationSupport) {
        mVBatDeviationSupport = VBatDeviationSupport;
    }

    public void setVOOCSupport(boolean VOOCSupport) {
        mVOOCSupport = VOOCSupport;
    }
}
