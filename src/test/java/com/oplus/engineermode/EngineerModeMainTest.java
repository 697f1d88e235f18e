/*
 * Runs Robolectric tests of EngineerModeMain, each starting from PhoneHost.start and a freshly
 * set-up activity with the main looper idled. The tests check the application's start-up state,
 * the seven tab titles, and that each tab's preference list is not empty. They also check that
 * clicking an entry by title on the first tab either records a started ScreenComponentTest or, for
 * the gated entry, starts nothing and shows no dialog. Finding pages and clicking go through Tabs,
 * as AppRun does.
 */
package com.oplus.engineermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;
import com.oplus.engineermode.entrance.ProductTestFragmentCompat;
import com.oplus.engineermode.screencomponent.ScreenComponentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineerModeMainTest {
    private EngineerModeMain mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, because the lazy application is created on first use
        // and must find the host's services already registered.
        PhoneHost.start();
        mActivity = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applicationStartUpRunsAsOnAPhone() {
        // the process check passed, so the heavy setup ran and the application kept its context
        assertNotNull(EngineerModeApplication.getEngineerApplicationContext());
        assertTrue(mActivity.getApplication() instanceof EngineerModeApplication);
        assertNotNull("camera config loaded at start-up",
                com.oplus.engineermode.camera.manager.configure.CameraConfig.getConfigDataBase());
    }

    @Test
    public void showsTheSevenTabsWithTheirLists() {
        TabLayout tabs = mActivity.findViewById(R.id.tab);
        int[] titles = {R.string.tab_product_test, R.string.tab_hardware_test,
                R.string.tab_camera_test, R.string.tab_multimedia_test,
                R.string.tab_connectivity_test, R.string.tab_network_test, R.string.tab_others};
        // The count is checked before the loop, so a missing or extra tab fails here and not as an
        // index error or a skipped title.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(mActivity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            PreferenceFragmentCompat page = page(i);
            assertTrue("tab " + i + " lists its entries",
                    page.getPreferenceScreen().getPreferenceCount() > 0);
        }
        assertTrue(page(0) instanceof ProductTestFragmentCompat);
    }

    @Test
    public void anEntryOpensItsScreen() {
        clickEntry(page(0), mActivity.getString(R.string.entrance_screen_component_test));
        // getNextStartedActivity removes the recorded intent it returns, so a second call in the
        // same test would give null.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScreenComponentTest.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gatedEntryStaysShutWithoutTheKey() {
        // the verify key is unset on this device: no dialog, and the screen does not open
        clickEntry(page(0), mActivity.getString(R.string.entrance_screen_component_test_setting));
        // Null from both means the click had no visible outcome: no screen was started and no
        // prompt was shown.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private PreferenceFragmentCompat page(int position) {
        return Tabs.page(mActivity, position);
    }

    private static void clickEntry(PreferenceFragmentCompat page, String title) {
        // Fails the test when no entry has that title, so a missing entry is not mistaken for one
        // that opened nothing.
        assertTrue("entry " + title, Tabs.clickEntry(page, title));
    }
}
