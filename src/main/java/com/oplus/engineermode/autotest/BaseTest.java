package com.oplus.engineermode.autotest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.engineermode.utils.Log;

/**
 * Base of the aging test screens. onCreate hands over to onInit, where the screen builds its
 * views; the test then runs while the screen is in front: runTest on resume, endTest on pause.
 * The aging run that starts a screen says in its intent how: the "aging_mode" extra (the same
 * one AutoAgingService reads) and the item's toggle.
 */
public abstract class BaseTest extends Activity {
    private static final String TAG = "BaseTest";

    public static final String EXTRA_AGING_MODE = "aging_mode";
    public static final String PLUS_AGING_MODE = "plus_aging_mode";
    public static final String SILENT_AGING_MODE = "silent_aging_mode";
    /**
     * Intent extra (boolean) set by the aging item's toggle, e.g. blink instead of always on.
     */
    public static final String EXTRA_TOGGLED = "key_is_toggled";
    /**
     * Result extra (boolean): whether the test passed.
     */
    public static final String EXTRA_TEST_RESULT = "key_test_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit(savedInstanceState);
    }

    /**
     * Builds the screen; called once from onCreate.
     */
    protected void onInit(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        runTest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        endTest();
    }

    /**
     * Starts (or starts again) the aging work.
     */
    protected abstract void runTest();

    /**
     * Stops the aging work started by runTest.
     */
    protected abstract void endTest();

    /**
     * @return the state of the aging item's toggle; false when the item has none.
     */
    protected boolean isToggled() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_TOGGLED, false);
    }

    /**
     * @return true when the plus auto aging run started this screen; it then runs its extra
     *         aging work (vibration, lights, touch) next to the screen's own.
     */
    protected boolean isPlusAgingMode() {
        return PLUS_AGING_MODE.equals(getAgingMode());
    }

    /**
     * @return true when the aging run asked for no sound.
     */
    protected boolean isSilentAgingMode() {
        return SILENT_AGING_MODE.equals(getAgingMode());
    }

    /**
     * Hands the test's verdict back to the run that started the screen.
     */
    protected void recordResult(boolean pass) {
        Log.i(TAG, getClass().getSimpleName() + " result " + (pass ? "pass" : "fail"));
        Intent data = new Intent();
        data.putExtra(EXTRA_TEST_RESULT, pass);
        setResult(pass ? RESULT_OK : RESULT_CANCELED, data);
    }

    private String getAgingMode() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra(EXTRA_AGING_MODE);
    }
}
