/*
 * Model test screen that supplies a ModelTestManager built from screen_component_test_list.xml and
 * uses TAG as its summary text.
 */
package com.oplus.engineermode.screencomponent;

import com.oplus.engineermode.manualtest.modeltest.ModelTestBaseAcivity;
import com.oplus.engineermode.manualtest.modeltest.ModelTestManager;

public class ScreenComponentTest extends ModelTestBaseAcivity {
    private static final String KEY_TEST_CONFIG_XML = "screen_component_test_list.xml";

    public static final String TAG = "ScreenComponentTest";

    @Override
    protected ModelTestManager getTestManager() {
        return new ModelTestManager(this, KEY_TEST_CONFIG_XML);
    }

    @Override
    protected String getModelTestSummary() {
        return TAG;
    }
}
