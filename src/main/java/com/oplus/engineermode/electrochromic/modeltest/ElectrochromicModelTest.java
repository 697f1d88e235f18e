/*
 * Hands the shared model-test activity a test manager built from the electrochromic XML test list,
 * along with its summary text and the reserved result slot that this test marks.
 */
package com.oplus.engineermode.electrochromic.modeltest;

import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.manualtest.modeltest.ModelTestBaseAcivity;
import com.oplus.engineermode.manualtest.modeltest.ModelTestManager;

public class ElectrochromicModelTest extends ModelTestBaseAcivity {
    private static final String KEY_TEST_CONFIG_XML = "electrochromic_test_list.xml";
    private static final String TAG = "ElectrochromicModelTest";

    @Override
    protected ModelTestManager getTestManager() {
        // The slot is stored before the manager is built, as a side effect of each call.
        mTestMarkPosition = ReserveTestResult.ELECTROCHROMIC_TEST.getIndex();
        return new ModelTestManager(this, KEY_TEST_CONFIG_XML);
    }

    @Override
    protected String getModelTestSummary() {
        return TAG;
    }
}
