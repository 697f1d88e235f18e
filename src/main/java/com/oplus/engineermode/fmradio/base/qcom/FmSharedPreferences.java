package com.oplus.engineermode.fmradio.base.qcom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The FM radio's settings, kept in shared preferences: the tuned frequency in kHz and whether the
 * RDS data follow the North American RBDS standard. Load reads them, Save writes them back.
 */
public class FmSharedPreferences {
    private static final String SHARED_PREFS = "fmradio_prefs";
    private static final String PREF_LAST_TUNED_FREQUENCY = "last_frequency";
    private static final String PREF_RBDS_STD = "rbds_std";
    public static final int DEFAULT_TUNED_FREQUENCY = 102100;

    private static int sTunedFrequency = DEFAULT_TUNED_FREQUENCY;
    private static boolean sRBDSStd = false;
    private final Context mContext;

    public FmSharedPreferences(Context context) {
        mContext = context;
        Load();
    }

    public void Load() {
        SharedPreferences sp = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        sTunedFrequency = sp.getInt(PREF_LAST_TUNED_FREQUENCY, DEFAULT_TUNED_FREQUENCY);
        sRBDSStd = sp.getBoolean(PREF_RBDS_STD, false);
    }

    public void Save() {
        mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(PREF_LAST_TUNED_FREQUENCY, sTunedFrequency)
                .putBoolean(PREF_RBDS_STD, sRBDSStd)
                .apply();
    }

    public static int getTunedFrequency() {
        return sTunedFrequency;
    }

    public static void setTunedFrequency(int frequency) {
        sTunedFrequency = frequency;
    }

    public static boolean isRBDSStd() {
        return sRBDSStd;
    }
}
