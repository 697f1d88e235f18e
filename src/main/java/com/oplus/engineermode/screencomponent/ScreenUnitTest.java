/*
 * Model test screen whose items come from screen_unit_test_list.xml, with the LCD high frequency
 * item dropped when a stored preference turns it off. A new manager is built on each
 * getTestManager call, so the preference is read again every time.
 */
package com.oplus.engineermode.screencomponent;

import android.content.SharedPreferences;

import com.oplus.engineermode.manualtest.modeltest.ModelTestBaseAcivity;
import com.oplus.engineermode.manualtest.modeltest.ModelTestManager;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

public class ScreenUnitTest extends ModelTestBaseAcivity {
    public static final String TAG = "ScreenUnitTest";

    private static final String KEY_TEST_CONFIG_XML = "screen_unit_test_list.xml";
    private static final String TEST_LCD_HIGH_FREQUENCY = "LcdHighFrequencyTest";

    @Override
    protected ModelTestManager getTestManager() {
        ModelTestManager testManager =  new ModelTestManager(this, KEY_TEST_CONFIG_XML);
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(this);
        // The flag defaults to true, so the item is removed only when lcd_frequency_test has been
        // stored as false.
        boolean hasFrequencyTest = sharedPreferences.getBoolean(
                "lcd_frequency_test", true);
        if (!hasFrequencyTest) {
            testManager.removeItem(TEST_LCD_HIGH_FREQUENCY);
        }
        return testManager;
    }

    @Override
    protected String getModelTestSummary() {
        return TAG;
    }
}
