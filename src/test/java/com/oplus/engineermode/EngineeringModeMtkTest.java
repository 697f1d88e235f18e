/*
 * Starts the main list with the board platform set to "mt6789". It checks that the MTK and
 * Bluetooth SAR entries are present and that both RF entries are dropped, in a class of its own so
 * that it gets its own process.
 */
package com.oplus.engineermode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineeringModeMtkTest {

    @Test
    public void mtkBoardKeepsMtkEntriesAndDropsRfOnes() throws Exception {
        PreferenceFragmentCompat list = EngineeringModeTest.startMainList("mt6789");
        assertNotNull(list.findPreference("mtk_engineermode"));
        assertNotNull(list.findPreference("bluetooth_sar_singaling_test"));
        assertNull(list.findPreference("rf_version"));
        assertNull(list.findPreference("near_rf_test"));
    }
}
