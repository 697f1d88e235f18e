/*
 * Checks the EngineeringMode list on the "lahaina" board. startMainList is shared with
 * EngineeringModeMtkTest, which calls it with an MTK platform.
 */
package com.oplus.engineermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The main list on a non-MTK board. The platform is read once per process, so the MTK case runs
 * in EngineeringModeMtkTest (surefire forks a JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineeringModeTest {

    static PreferenceFragmentCompat startMainList(String platform) throws Exception {
        // Both properties are set before PhoneHost.start and the activity build, because the
        // platform is read once per process and the list is filtered when the activity is set up.
        ShadowSystemProperties.override("ro.board.platform", platform);
        ShadowSystemProperties.override("ro.rf_version", "RF_TEST_01");
        PhoneHost.start();
        EngineeringMode activity = Robolectric.buildActivity(EngineeringMode.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main list is the fragment placed in the activity's content view, and the cast fails
        // if anything else is there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void nonMtkBoardShowsRfVersionAndDropsMtkEntries() throws Exception {
        PreferenceFragmentCompat list = startMainList("lahaina");
        assertNull(list.findPreference("mtk_engineermode"));
        assertNull(list.findPreference("bluetooth_sar_singaling_test"));
        assertNotNull(list.findPreference("near_rf_test"));
        Preference rfVersion = list.findPreference("rf_version");
        // The summary must equal the ro.rf_version value that startMainList set, "RF_TEST_01".
        assertEquals("RF_TEST_01", rfVersion.getSummary().toString());
    }
}
