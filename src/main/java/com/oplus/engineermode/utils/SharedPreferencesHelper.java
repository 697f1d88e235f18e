package com.oplus.engineermode.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings live in the default shared preferences, the same file the settings screens
 * (PreferenceFragmentCompat) write their checkboxes and values to.
 */
public class SharedPreferencesHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void updateIntSharedPreferences(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
