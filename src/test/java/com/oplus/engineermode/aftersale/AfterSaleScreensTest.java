/*
 * Tests the after-sale entry page and the manual-test screens on a phone whose devices config says
 * it has an OTG port. setUp writes that config into a temp vendor directory the first time only,
 * adds it as an OplusCfgFilePolicy level, and then starts the host through PhoneHost. The entry
 * page is shown in EngineerFragmentContainer, while the manual-test activities are built directly
 * and their tab pages reached through Tabs. The tests check which entries the pages keep and which
 * activity a click starts.
 */
package com.oplus.engineermode.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.tabs.TabLayout;
import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.aftersale.manualtest.ASHardwareTestFragmentCompat;
import com.oplus.engineermode.aftersale.manualtest.ASProductTestFragmentCompat;
import com.oplus.engineermode.aftersale.manualtest.ASProductTestSecondScreenFragment;
import com.oplus.engineermode.aftersale.manualtest.AfterSaleManualTest;
import com.oplus.engineermode.aftersale.manualtest.AfterSaleSecondScreenManualTest;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.usb.modeltest.OtgTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AfterSaleScreensTest {
    /**
     * Application context from PhoneHost.start, set again before each test and used as the target
     * for the container intent.
     */
    private Context mApp;

    /**
     * Static, so the config directory is written and registered once for the class instead of a
     * new level being added on every setUp.
     */
    private static boolean sVendorMounted;

    @Before
    public void setUp() throws Exception {
        if (!sVendorMounted) {
            // a phone with an OTG port, as its devices config says
            File vendor = Files.createTempDirectory("vendor").toFile();
            File config = new File(vendor, "etc/devices_config/devices_config.json");
            config.getParentFile().mkdirs();
            // The config is JSON under etc/devices_config in the vendor root, and only otg.support
            // is set in it.
            Files.write(config.toPath(), "{\"otg\": {\"support\": true}}".getBytes(StandardCharsets.UTF_8));
            OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
            sVendorMounted = true;
        }
        mApp = PhoneHost.start();
    }

    /**
     * Opens the after-sale page in the container, idles so the fragment is attached, and returns
     * the container's first fragment.
     */
    private PreferenceFragmentCompat afterSalePage() {
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class).putExtra(
                EngineerFragmentContainer.EXTRA_FRAGMENT, AfterSalePagePreferenceFragment.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) container.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void afterSalePageKeepsOnlyWhatThisDeviceSupports() {
        PreferenceFragmentCompat page = afterSalePage();
        assertNull(page.findPreference("key_phone_sn"));
        assertNull(page.findPreference("after_sale_device_appearance"));
        // one display
        assertNull(page.findPreference("secondary_screen_manual_test"));
        assertNotNull(page.findPreference("after_sale_motor_calibration"));

        // Clicking a preference that carries an intent starts it from the host activity, and the
        // test reads it back through that activity's shadow.
        page.findPreference("after_sale_manual_test").performClick();
        Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(AfterSaleManualTest.class.getName(), started.getComponent().getClassName());
        // the motor calibration waits for its verify key, which is not set
        page.onPreferenceTreeClick(page.findPreference("after_sale_motor_calibration"));
        // No activity is started, because the verify key is unset.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }

    @Test
    public void manualTestShowsTheSevenAfterSaleTabs() {
        AfterSaleManualTest test = Robolectric.buildActivity(AfterSaleManualTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = test.findViewById(R.id.tab);
        // Seven tabs, the last one titled with tab_others.
        assertEquals(7, tabs.getTabCount());
        assertEquals(test.getString(R.string.tab_others), tabs.getTabAt(6).getText().toString());
        // Page 0 is the product fragment and page 1 the hardware fragment.
        assertTrue(Tabs.page(test, 0) instanceof ASProductTestFragmentCompat);
        PreferenceFragmentCompat hardware = Tabs.page(test, 1);
        assertTrue(hardware instanceof ASHardwareTestFragmentCompat);
        // no gyroscope here
        assertNull(hardware.findPreference("Gyroscope_preference"));
    }

    @Test
    public void hardwareTabOpensTheTestsThePhoneHas() {
        AfterSaleManualTest test = Robolectric.buildActivity(AfterSaleManualTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat hardware = Tabs.page(test, 1);
        // Tabs.start clicks the entry with the OTG test title and returns the started intent. It
        // throws when the list has no such entry, so the check also proves the entry is kept.
        Intent started = Tabs.start(test, hardware, test.getString(R.string.entrance_otgtest));
        assertEquals(OtgTest.class.getName(), started.getComponent().getClassName());
        // what the phone lacks is not offered, and the pencil tests never are
        assertNull(hardware.findPreference("small_board_check"));
        assertNull(hardware.findPreference("usb_3_test"));
        assertNull(hardware.findPreference("pencil_calibration_test"));
    }

    @Test
    public void secondScreenManualTestShowsProductAndMultimediaTabs() {
        FragmentActivity test = Robolectric.buildActivity(AfterSaleSecondScreenManualTest.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = test.findViewById(R.id.tab);
        // Two tabs only, the second one the multimedia tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals(test.getString(R.string.tab_multimedia_test), tabs.getTabAt(1).getText().toString());
        assertTrue(Tabs.page(test, 0) instanceof ASProductTestSecondScreenFragment);
    }

    @Test
    public void productInfoShowsItsQrCode() {
        AfterSaleProductInfo info = Robolectric.buildActivity(AfterSaleProductInfo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A drawable in the QR view shows the code was generated while the screen was created and
        // the looper idled.
        assertNotNull(((ImageView) info.findViewById(R.id.iv_pcb_show)).getDrawable());
    }
}
