/*
 * Holds the linear vibrator settings: a support flag, a version, range strings for impedance and
 * resonant frequency, and an optional vmax. The constructor drops both ranges when support is off.
 * isValid checks that each range present has the bracketed two-integer shape, and returns true
 * without looking at anything when support is off. toGson writes the fields under their
 * @SerializedName keys.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.device.config.constant.LinearVibratorVersion;

import java.util.regex.Pattern;

public class VibratorConfig {

	@SerializedName("support")
    private final boolean mIsLinearVibratorSupport;

    @SerializedName("version")
    private final LinearVibratorVersion mLinearVibratorVersion;

    @SerializedName("impedance")
    private final String mImpedanceRange;

    /**
     * Must match the whole string: an opening ( or [, two unsigned integers joined by a comma with
     * no spaces, then ) or ]. "[100,200)" and "(5,9]" match; "[1.5,2]", "[1, 2]" and "100-200" do
     * not. The order of the two numbers is not checked. Because the field is static, Gson leaves
     * it out of toGson output.
     */
    private static final String LINEAR_VIBRATOR_PATTERN = "[\\(\\[]\\d+,\\d+[\\)\\]]";

    @SerializedName("resonant.frequency")
    private final String mResonantFrequencyRange;

    /**
     * vmax written before the aging waveform on V2 linear vibrators; null when not configured.
     */
    @SerializedName("old.test.vmax")
    private String mOldTestVmax;

    public VibratorConfig(
            boolean isLinearVibratorSupport,
            LinearVibratorVersion linearVibratorVersion,
            String impedanceRange,
            String resonantFrequencyRange) {

        mIsLinearVibratorSupport = isLinearVibratorSupport;
        mLinearVibratorVersion = linearVibratorVersion;
        // Ranges are kept only for a supported vibrator. When it is unsupported, both become null
        // whatever was passed, and the range getters then return null.
        if (isLinearVibratorSupport) {
            mImpedanceRange = impedanceRange;
            mResonantFrequencyRange = resonantFrequencyRange;
        } else {
            mImpedanceRange = null;
            mResonantFrequencyRange = null;
        }
    }

    public static VibratorConfig getDefaultInstance() {
        return new VibratorConfig(false, LinearVibratorVersion.VERSION_2, null, null);
    }

    /**
     * A null range counts as valid, so a supported vibrator with no ranges passes; the check fails
     * only when a range is present and does not match the pattern. The version is not checked.
     */
    public boolean isValid() {
        boolean ret = true;
        if (mIsLinearVibratorSupport) {
            if ((mImpedanceRange != null && !Pattern.matches(LINEAR_VIBRATOR_PATTERN, mImpedanceRange))
                    || (mResonantFrequencyRange != null
                    && !Pattern.matches(LINEAR_VIBRATOR_PATTERN, mResonantFrequencyRange))) {
                ret = false;
            }
        }
        return ret;
    }

    @NonNull
    @Override
    public String toString() {
        return "VibratorConfig{" +
                "mIsLinearVibratorSupport=" + mIsLinearVibratorSupport +
                ", mLinearVibratorVersion=" + mLinearVibratorVersion +
                ", mImpedanceRange='" + mImpedanceRange + '\'' +
                ", mResonantFrequencyRange='" + mResonantFrequencyRange + '\'' +
                '}';
    }

    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public String getImpedanceRange() {
        return mImpedanceRange;
    }

    public String getOldTestVmax() {
        return mOldTestVmax;
    }

    public LinearVibratorVersion getLinearVibratorVersion() {
        return mLinearVibratorVersion;
    }

    public String getResonantFrequencyRange() {
        return mResonantFrequencyRange;
    }

    public boolean isLinearVibratorSupport() {
        return mIsLinearVibratorSupport;
    }

}
