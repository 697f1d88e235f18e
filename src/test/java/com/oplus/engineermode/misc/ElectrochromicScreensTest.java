/*
 * Checks the electrochromic screens on a bare phone host with no misc nodes seeded. It covers
 * which entries the test list offers, the order in which the model test launches its steps, the
 * leakage test's refusal without settings, and the all-test timeout. Each test builds its own
 * activity from the application context that setUp keeps.
 */
package com.oplus.engineermode.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.electrochromic.modeltest.ElectrochromicModelTest;
import com.oplus.engineermode.manualtest.modeltest.ModelTestResultReport;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.misc.electrochromic.LeakageTest;
import com.oplus.engineermode.misc.electrochromic.manualtest.ElectrochromicTestList;
import com.oplus.engineermode.misc.electrochromic.modeltest.ElectrochromicAllTest;
import com.oplus.engineermode.misc.electrochromic.modeltest.ElectrochromicTestForAfterSale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElectrochromicScreensTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    /**
     * With no colour node the red-only collection entry is absent. The list then holds five
     * preferences, and the leakage entry's intent names LeakageTest.
     */
    @Test
    public void testListOpensItsScreensAndDropsTheRedOnlyVoltageCollection() {
        // the hardware tab's electrochromic entry opens this list as a fragment page
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class).putExtra(
                EngineerFragmentContainer.EXTRA_FRAGMENT, ElectrochromicTestList.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The container's first fragment is the list page requested through EXTRA_FRAGMENT.
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) container
                .getSupportFragmentManager().getFragments().get(0);
        // no colour node: the film counts as blue
        assertNull(list.findPreference("misc_electrochromic_collect_color_voltage"));
        assertEquals(5, list.getPreferenceScreen().getPreferenceCount());
        assertEquals(LeakageTest.class.getName(), list.findPreference(
                "misc_electrochromic_leakage_test").getIntent().getComponent().getClassName());
    }

    /**
     * Answers every step the model test starts with result code 1 until it starts the result
     * report. It records each step as short class name plus its TestMode extra. The expected order
     * is the all test in COLOURED, INTERMEDIATE and BLEACHED, then the after-sale self test with
     * no mode.
     */
    @Test
    public void modelTestDrivesTheFilmThroughItsStatesThenTheSelfTest() {
        // the product tab's electrochromic entry
        ElectrochromicModelTest run = Robolectric.buildActivity(ElectrochromicModelTest.class,
                new Intent(mApp, ElectrochromicModelTest.class)).setup().get();
        List<String> steps = new ArrayList<>();
        Intent next = shadowOf(run).getNextStartedActivity();
        while (!ModelTestResultReport.class.getName().equals(next.getComponent().getClassName())) {
            steps.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("TestMode"));
            shadowOf(run).receiveResult(next, 1, null);
            next = shadowOf(run).getNextStartedActivity();
        }
        // getShortClassName drops the application package prefix and keeps the leading dot, so
        // stripping the package name from the full class name yields the same form.
        String all = ElectrochromicAllTest.class.getName().substring(mApp.getPackageName().length());
        String afterSale = ElectrochromicTestForAfterSale.class.getName()
                .substring(mApp.getPackageName().length());
        assertEquals(List.of(all + " COLOURED", all + " INTERMEDIATE", all + " BLEACHED",
                afterSale + " null"), steps);
        // Since every step answered 1, the report must carry an empty FailedList.
        assertTrue(next.getStringArrayListExtra("FailedList").isEmpty());
    }

    /**
     * Clicked with its settings fields empty: the screen shows the error and keeps the start
     * label.
     */
    @Test
    public void leakageTestRefusesToStartWithoutItsSettings() {
        LeakageTest test = Robolectric.buildActivity(LeakageTest.class).setup().get();
        test.findViewById(R.id.misc_start_test).performClick();
        assertEquals(test.getString(R.string.electrochromic_error_happened),
                ((TextView) test.findViewById(R.id.misc_result_of_leakage)).getText().toString());
        assertEquals(test.getString(R.string.start_test),
                ((TextView) test.findViewById(R.id.misc_start_test)).getText().toString());
        // the settings can be entered and the test started again
        assertTrue(test.findViewById(R.id.misc_start_test).isEnabled());
    }

    /**
     * Pass stays disabled until someone judges. After 61 s of looper time, just past a minute, the
     * screen finishes itself with result code 3.
     */
    @Test
    public void allTestFailsWhenNobodyJudgesWithinAMinute() {
        ElectrochromicAllTest test = Robolectric.buildActivity(ElectrochromicAllTest.class).setup().get();
        assertFalse(test.findViewById(R.id.pass).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(test.isFinishing());
        assertEquals(3, shadowOf(test).getResultCode());
    }
}
