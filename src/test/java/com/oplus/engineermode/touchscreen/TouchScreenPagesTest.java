/*
 * Tests the touch screen menu pages. A shared helper opens the main activity, clicks the touch
 * screen entry on tab 1, and hosts the intent that click starts in the fragment container,
 * returning the container's preference page. One test checks the entries shown for a panel without
 * calibration or a sub panel. The other checks that the verification menu lists three tests and
 * opens the line test for the second one.
 */
package com.oplus.engineermode.touchscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.touchscreen.manualtest.TouchScreen;
import com.oplus.engineermode.touchscreen.manualtest.TouchScreenVerification;
import com.oplus.engineermode.touchscreen.manualtest.TouchScreenVerificationLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TouchScreenPagesTest {
    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
    }

    /**
     * Runs every task already queued on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The touch screen page, opened from its hardware tab entry. */
    private static PreferenceFragmentCompat touchScreenPage() {
        // The tab pages are built on the main looper, so it is idled before tab 1 is read.
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        idle();
        PreferenceFragmentCompat tab = Tabs.page(main, 1);
        // clickEntry returns false if no entry carries the touch screen title, and that fails
        // here.
        assertTrue(Tabs.clickEntry(tab, main.getString(R.string.media_input_touchscreen_test)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        EngineerFragmentContainer container = Robolectric
                .buildActivity(EngineerFragmentContainer.class, intent).setup().get();
        // Lets the container attach its fragment before it is fetched. The cast throws
        // ClassCastException if the fragment is not a preference page.
        idle();
        return (PreferenceFragmentCompat) container.getFragment();
    }

    @Test
    public void aPanelWithoutCalibrationOrSubPanelListsItsAutoTestAndVerification() {
        PreferenceFragmentCompat page = touchScreenPage();
        assertTrue(page instanceof TouchScreen);
        assertNotNull(page.findPreference("tp_autotest"));
        assertTrue(page.findPreference("tp_autotest").getSummary().toString()
                .startsWith(page.getString(R.string.tp_bin_version)));
        assertNotNull(page.findPreference("tp_verification"));
        // None of the calibration or sub-panel keys appear for this panel. Each missing key names
        // itself in the assertion message.
        for (String gone : new String[] {"tp_calibration", "sub_tp_calibration", "sub_tp_autotest",
                "pocket_sub_tp_autotest", "sub_lcd_autotest"}) {
            assertNull(gone, page.findPreference(gone));
        }
    }

    @Test
    public void verificationMenuOpensTheChosenTest() {
        Activity menu = Robolectric.buildActivity(TouchScreenVerification.class).setup().get();
        ListView list = menu.findViewById(R.id.ListView_TP_Verification);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1, the second of the three items, starts the line verification screen.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(TouchScreenVerificationLine.class.getName(), started.getComponent().getClassName());
    }
}
