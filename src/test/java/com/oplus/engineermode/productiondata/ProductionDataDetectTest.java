package com.oplus.engineermode.productiondata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductionDataDetectTest {

    @Before
    public void setUp() throws Exception {
        // a phone first shipped with Android 13 checks its calibration status
        ShadowSystemProperties.override("ro.product.first_api_level", "33");
        PhoneHost.start();
        // the engineer camera app finds one rear camera, calibrated
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
    }

    @Test
    public void calibrationStatusShowsAGroupPerCategoryWithItsResults() throws Exception {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tabs.clickEntry(Tabs.page(main, 6),
                main.getString(R.string.entrance_deivce_calibration_status)));
        Intent opened = shadowOf(main).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        assertEquals(ProductionDataDetect.class.getName(),
                opened.getStringExtra(EngineerFragmentContainer.EXTRA_FRAGMENT));
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, opened).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PreferenceScreen screen = ((PreferenceFragmentCompat) container.getFragment())
                .getPreferenceScreen();
        // camera, sensors, theme code and Wi-Fi on this phone
        assertEquals(4, screen.getPreferenceCount());
        assertEquals("[1001]rear calibration", item(screen, "1"));
        // no sensor calibrates in batch: the category reports an error item
        assertEquals("[7000]ERROR", item(screen, "7"));
        // the Wi-Fi board data file's version cannot be read here
        assertEquals("[9001]Wifi BDF", item(screen, "9"));
        assertEquals("get bdf ver failed", ((PreferenceCategory) screen.findPreference("9"))
                .getPreference(0).getSummary().toString());
    }

    /** The first row of the category's group. */
    private static String item(PreferenceScreen screen, String category) {
        PreferenceCategory group = screen.findPreference(category);
        return group.getPreference(0).getTitle().toString();
    }
}
