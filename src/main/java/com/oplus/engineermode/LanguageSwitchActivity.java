/*
 * Sets the system locale from a "language_str" extra such as "en_US" and then closes. The string
 * is split on underscores into language and country. The locale is applied by reflection on a
 * hidden framework method.
 */
package com.oplus.engineermode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Used for switch language
 */
public class LanguageSwitchActivity extends Activity {

    private static final String TAG = "LanguageSwitchActivity";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent mIntent = getIntent();
        String langstr = mIntent.getStringExtra("language_str");
        Log.i(TAG, "langstr = " + langstr);
        changeLanguage(langstr);
    }

    /**
     * change language parameter: lang, string
     */
    private boolean changeLanguage(String lang) {
        boolean language_flag = true;
        if (lang != null && !lang.isEmpty()) {
            // "zh_CN" gives {"zh", "CN"} and Locale("zh", "CN"); any parts after the second are
            // ignored.
            String[] languageList = lang.split("_");
            if (languageList.length >= 2) {
                try {
                    // The class is internal to the framework, so it is reached by reflection; any
                    // failure is only logged.
                    Class localePicker = Class.forName("com.android.internal.app.LocalePicker");
                    Method m = localePicker.getDeclaredMethod("updateLocale", Locale.class);
                    m.invoke(null, new Locale(languageList[0], languageList[1]));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                Log.e(TAG, "parameter valid, lang : " + lang);
            }
            // Finishes for any non-empty input, even if the format was wrong or the call failed;
            // null or empty input leaves the activity open and returns false.
            finish();
        } else {
            Log.e(TAG, "lang is null");
            language_flag = false;
        }
        return language_flag;
    }
}
