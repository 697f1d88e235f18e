/*
 * Runs model test 1 from the first tab of the main screen and feeds each item's result back
 * through Robolectric's shadow activity. It checks the launch order, the failed list in the report
 * and the stored record of each item. A second test recreates the run mid-item to check that it
 * does not relaunch the running item and keeps earlier failures. Result code 1 counts as pass and
 * 3 as fail throughout.
 */
package com.oplus.engineermode.manualtest.modeltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.device.modeltest.ModelSmallBoardCheck;
import com.oplus.engineermode.lights.modeltest.ModelLcdBacklightTest;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.vibrator.modeltest.ModelVibratorTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ModelTestImplTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void modelTestOneRunsItsItemsAndRecordsEachResult() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // The entry title is the model test prefix followed by the number 1.
        String title = mApp.getString(R.string.model_test_prefix) + 1;
        assertTrue(Tabs.clickEntry(Tabs.page(main, 0), title));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ModelTestImpl.class.getName(), open.getComponent().getClassName());

        ModelTestImpl run = Robolectric.buildActivity(ModelTestImpl.class, open).setup().get();
        ShadowActivity shadow = shadowOf(run);
        // the items of modeltest1_list.xml, in order: pass, fail, pass
        Intent item = next(shadow, ModelSmallBoardCheck.class);
        // Each item is launched with the model test extra set to true.
        assertTrue(item.getBooleanExtra(ModelTestBaseAcivity.MODEL_TEST_EXTRA_KEY, false));
        shadow.receiveResult(item, 1, null);
        shadow.receiveResult(next(shadow, ModelLcdBacklightTest.class), 3, null);
        shadow.receiveResult(next(shadow, ModelVibratorTest.class), 1, null);

        Intent report = next(shadow, ModelTestResultReport.class);
        ArrayList<String> failed = report.getStringArrayListExtra("FailedList");
        // Only the backlight item got code 3, so the report lists exactly one failure.
        assertEquals(1, failed.size());
        assertTrue(failed.get(0).contains("lcd_backlight_test"));
        // One failed item fails the whole model test record, while each item keeps its own result.
        assertEquals(TestResult.FAIL, result(ReserveTestResult.MODEL_TEST_1));
        assertEquals(TestResult.PASS, result(ReserveTestResult.SMALL_BOARD_CHECK));
        assertEquals(TestResult.FAIL, result(ReserveTestResult.LCD_BACKLIGHT_TEST));
        assertEquals(TestResult.PASS, result(ReserveTestResult.VIBRATOR_TEST));
        // Closing the report ends the run.
        shadow.receiveResult(report, 0, null);
        assertTrue(run.isFinishing());
    }

    @Test
    public void aRecreatedRunWaitsForTheRunningItemAndKeepsItsFailures() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        assertTrue(Tabs.clickEntry(Tabs.page(main, 0), mApp.getString(R.string.model_test_prefix) + 1));
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ModelTestImpl> run = Robolectric.buildActivity(ModelTestImpl.class, open)
                .setup();
        shadowOf(run.get()).receiveResult(next(shadowOf(run.get()), ModelSmallBoardCheck.class), 3, null);
        Intent backlight = next(shadowOf(run.get()), ModelLcdBacklightTest.class);

        // Recreating while the backlight item runs must not start it again: after draining the
        // looper nothing new has been launched.
        run.recreate();
        ShadowActivity shadow = shadowOf(run.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        // The result of the item started before recreation is delivered to the new instance, which
        // carries on with the vibrator item.
        shadow.receiveResult(backlight, 1, null);
        shadow.receiveResult(next(shadow, ModelVibratorTest.class), 1, null);
        ArrayList<String> failed = next(shadow, ModelTestResultReport.class)
                .getStringArrayListExtra("FailedList");
        assertEquals(1, failed.size());
        // The small board failure from before recreation survives into the report.
        assertTrue(failed.get(0).contains("small_board"));
    }

    private static Intent next(ShadowActivity shadow, Class<?> screen) {
        // Drains the main looper first so a launch posted by the run has happened, then checks
        // that the next started activity is the expected screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadow.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static TestResult result(ReserveTestResult item) {
        // Reads the stored result of one reserved test item by its enum name.
        return TestRecordAssistant.queryTestRecord(item.name()).getTestResult();
    }
}
