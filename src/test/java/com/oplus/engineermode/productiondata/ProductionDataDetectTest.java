package com.oplus.engineermode.productiondata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.touchscreen.modeltest.TPCalibrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;

import vendor.oplus.hardware.touch.IOplusTouch;
import vendor.oplus.hardware.touch.TouchService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProductionDataDetectTest {
    /** One touch HAL for the run: the app keeps the service it found first. */
    private static final TouchService TOUCH = new TouchService();

    @Before
    public void setUp() throws Exception {
        // a phone first shipped with Android 13 checks its calibration status
        ShadowSystemProperties.override("ro.product.first_api_level", "33");
        PhoneHost.start();
        // its main touch panel's driver calibrates (node 4)
        ShadowServiceManager.addBinderService(TouchService.SERVICE_NAME, IOplusTouch.class, TOUCH);
        TOUCH.setNode(0, 4, "calibration done\n0 error(s)");
        // the engineer camera app finds one rear camera, calibrated
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
    }

    @Test
    public void calibrationStatusShowsAGroupPerCategoryWithItsResults() throws Exception {
        PreferenceScreen screen = open().getPreferenceScreen();
        // camera, touch panel, sensors, theme code and Wi-Fi on this phone
        assertEquals(5, screen.getPreferenceCount());
        assertEquals("[1001]rear calibration", item(screen, "1"));
        // no sensor calibrates in batch: the category reports an error item
        assertEquals("[7000]ERROR", item(screen, "7"));
        // the Wi-Fi board data file's version cannot be read here
        assertEquals("[9001]Wifi BDF", item(screen, "9"));
        assertEquals("get bdf ver failed", ((PreferenceCategory) screen.findPreference("9"))
                .getPreference(0).getSummary().toString());
    }

    @Test
    public void aFailedTouchCalibrationShowsInPlaceOfTheEarlierPass() throws Exception {
        byte[] pass = "TP_CALI_PASS".getBytes(StandardCharsets.UTF_8);
        PhoneHost.engineerHal().saveEngineerData(1000070, pass, pass.length);
        // the driver gives no baseline info this time
        TPCalibrationActivity calibration = Robolectric.buildActivity(TPCalibrationActivity.class)
                .setup().get();
        calibration.findViewById(R.id.calibrate_btn).performClick();
        settle();
        assertEquals(R.drawable.test_fail, icon(open(), "[6001]TP Cali"));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the page from the others tab's entry and waits for its categories' results. */
    private static PreferenceFragmentCompat open() throws Exception {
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
        settle();
        return (PreferenceFragmentCompat) container.getFragment();
    }

    /** The result icon the page shows on the row with this title, 0 for none. */
    private static int icon(PreferenceFragmentCompat page, String title) {
        RecyclerView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && title.contentEquals(((TextView) row.itemView
                    .findViewById(android.R.id.title)).getText())) {
                ImageView icon = row.itemView.findViewById(R.id.pref_current_img);
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** The first row of the category's group. */
    private static String item(PreferenceScreen screen, String category) {
        PreferenceCategory group = screen.findPreference(category);
        return group.getPreference(0).getTitle().toString();
    }
}
