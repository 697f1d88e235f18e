package com.oplus.engineermode.core.autotest;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the test screens that run both by hand and as an item of an automated run (auto test
 * or auto aging). The run that starts the screen says which in its intent extras.
 */
public class AutoTestItemActivity extends Activity {
    public static final String EXTRA_IS_AUTO_TEST = "key_is_autotest";
    public static final String EXTRA_IS_AUTO_AGING = "key_is_autoaging";

    /**
     * @return true when an auto test run started this screen.
     */
    protected boolean checkIsAutoTest() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_IS_AUTO_TEST, false);
    }

    /**
     * @return true when an auto aging run started this screen.
     */
    protected boolean checkIsAutoAging() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_IS_AUTO_AGING, false);
    }

    /**
     * Ends the test screen, handing the result already set back to the run that started it.
     */
    protected void endActivity() {
        finish();
    }
}
