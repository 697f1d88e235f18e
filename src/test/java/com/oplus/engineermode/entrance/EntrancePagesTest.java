/*
 * Drives the engineer mode main screen under Robolectric and checks the pages that its hardware
 * and product tab entries open in EngineerFragmentContainer. Before the first test, a temporary
 * vendor directory is registered whose devices config declares VOOC with two charge pumps and PD.
 * Each setUp then starts the host and the main activity. The open helper clicks an entry by its
 * title, takes the intent that the click started and builds the container from it. The keys helper
 * reads the container's top-level preference keys in order, so tests can compare exact lists.
 */
package com.oplus.engineermode.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.interference.InterferenceTest;
import com.oplus.engineermode.testrecord.TestRecordAssistant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vendor.oplus.hardware.engineer.EngineerService;

/** The pages the tab lists open in EngineerFragmentContainer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EntrancePagesTest {
    /**
     * Index of the hardware tab for Tabs.page; the product tab, passed directly as 0, comes before
     * it.
     */
    private static final int HARDWARE_TAB = 1;
    /**
     * Static, so the temporary vendor directory is created and registered with OplusCfgFilePolicy
     * only once while the flag stays set, not once per test.
     */
    private static boolean sVendorMounted;
    private Context mApp;
    private EngineerModeMain mMain;

    @Before
    public void setUp() throws Exception {
        // Set before the host starts, so every test begins with an optical sensor; a test that
        // switches it is undone by the next setUp.
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        if (!sVendorMounted) {
            // the device's vendor partition with its devices config: VOOC with two charge pumps, PD
            File vendor = Files.createTempDirectory("vendor").toFile();
            File config = new File(vendor, "etc/devices_config/devices_config.json");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), ("{\"charge\": {\"vooc_support\": true,"
                    + " \"dual_cp_support\": true, \"pd_support\": true}}")
                    .getBytes(StandardCharsets.UTF_8));
            // Registers the directory as a config level, which is where the charger pages find
            // etc/devices_config/devices_config.json.
            OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
            sVendorMounted = true;
        }
        mApp = PhoneHost.start();
        // setup() takes the main activity through create, start and resume, so its tabs exist
        // before Tabs.page is called.
        mMain = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
    }

    @Test
    public void chargerTestListsTheChargersTheDeviceHas() {
        EngineerFragmentContainer container = open(Tabs.page(mMain, HARDWARE_TAB),
                R.string.entrance_charger_test);
        assertTrue(container.getFragment() instanceof ChargeTestFragmentCompat);
        assertEquals(mApp.getString(R.string.entrance_charger_test), container.getTitle());
        PreferenceScreen list = ((PreferenceFragmentCompat) container.getFragment())
                .getPreferenceScreen();
        // With dual_cp_support set, the VOOC entry's title is the VOOC title with the dual charge
        // pump prefix string appended.
        assertEquals(mApp.getString(R.string.entrance_vooc_charger_test)
                        + mApp.getString(R.string.dual_charge_pump_prefix),
                list.findPreference("vooc_charger_test").getTitle().toString());
        // Only the chargers in the config survive: PD stays, while SVOOC, QC and charge boost,
        // absent from the JSON, are removed.
        assertNotNull(list.findPreference("pd_charger_test"));
        assertNull(list.findPreference("svooc_charger_test"));
        assertNull(list.findPreference("qc_charger_test"));
        assertNull(list.findPreference("charge_boost"));
    }

    @Test
    public void chargeModuleOpensFromTheChargerTest() {
        EngineerFragmentContainer charger = open(Tabs.page(mMain, HARDWARE_TAB),
                R.string.entrance_charger_test);
        // The charge module entry sits on the charger page itself, so open is chained on the first
        // container's fragment.
        EngineerFragmentContainer module = open((PreferenceFragmentCompat) charger.getFragment(),
                R.string.entrance_charge_module);
        assertTrue(module.getFragment() instanceof ChargeModuleTestFragmentCompat);
        assertEquals(List.of("charge_cycle_test", "charge_voltage_aging"), keys(module));
    }

    @Test
    public void interferenceTestKeepsWhatTheDeviceSupports() {
        EngineerFragmentContainer container = open(Tabs.page(mMain, HARDWARE_TAB),
                R.string.entrance_interference_test);
        assertTrue(container.getFragment() instanceof InterferenceTest);
        // an optical fingerprint has its aging; the camera config supports interference video
        assertEquals(List.of("optical_aging_test", "camera_rear_video_test",
                "camera_front_video_test", "vibrator_interference_test"), keys(container));

        // Reopening the page after switching to a side sensor drops the optical aging entry; the
        // camera and vibrator entries keep their order.
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "side");
        container = open(Tabs.page(mMain, HARDWARE_TAB), R.string.entrance_interference_test);
        assertEquals(List.of("camera_rear_video_test", "camera_front_video_test",
                "vibrator_interference_test"), keys(container));
    }

    @Test
    public void preelaborationTestListsTheSensorPreelaborations() {
        EngineerFragmentContainer container = open(Tabs.page(mMain, HARDWARE_TAB),
                R.string.entrance_preelaboration_test);
        assertTrue(container.getFragment() instanceof PreelaborationTestFragmentCompat);
        assertEquals(List.of("color_sensor_preelaboration", "sensor_preelaboration",
                "light_leak_preelaboration"), keys(container));
    }

    @Test
    public void screenComponentTestPageStaysBehindItsVerifyDialog() {
        PreferenceFragmentCompat product = Tabs.page(mMain, 0);
        // The entry names its target fragment in EXTRA_FRAGMENT, so this proves which page the
        // click would open if it were allowed to.
        Preference entry = product.findPreference("screen_component_test_setting");
        assertEquals(ScreenComponentTestFragmentCompat.class.getName(),
                entry.getIntent().getStringExtra(EngineerFragmentContainer.EXTRA_FRAGMENT));
        // the verify key is unset: no dialog asks for it, and the page does not open
        assertTrue(Tabs.clickEntry(product,
                mApp.getString(R.string.entrance_screen_component_test_setting)));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void theProductTabTakesTheProductLineResultIntoTheTestRecords() {
        // the production line reserved its results: model test 2 passed, model test 3 failed
        byte[] reserved = new byte[512];
        // A 1 at an item's index marks a pass and a 2 marks a fail, as the assertions below
        // expect; all other bytes stay 0.
        reserved[ReserveTestResult.MODEL_TEST_2.getIndex()] = 1;
        reserved[ReserveTestResult.MODEL_TEST_3.getIndex()] = 2;
        EngineerService hal = PhoneHost.engineerHal();
        hal.setProductLineTestResult(reserved);
        // back to the product tab from another
        Tabs.page(mMain, HARDWARE_TAB);
        Tabs.page(mMain, 0);
        assertEquals(TestResult.PASS, TestRecordAssistant.queryTestRecord(
                ReserveTestResult.MODEL_TEST_2.name()).getTestResult());
        assertEquals(TestResult.FAIL, TestRecordAssistant.queryTestRecord(
                ReserveTestResult.MODEL_TEST_3.name()).getTestResult());
        // Once taken into the test records, the reserved result no longer remains on the HAL.
        assertNull(hal.getProductLineTestResult());
    }

    @Test
    public void containerWithoutAPageNameStaysEmpty() {
        // Only an empty title is passed, with no EXTRA_FRAGMENT, so the container has no fragment
        // class to create.
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class,
                new Intent(mApp, EngineerFragmentContainer.class)
                        .putExtra(EngineerFragmentContainer.EXTRA_TITLE, "")).setup().get();
        assertNull(container.getFragment());
        assertEquals(0, container.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void containerRecreatedAfterRotationHoldsOnePage() {
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class).putExtra(
                EngineerFragmentContainer.EXTRA_FRAGMENT, ChargeTestFragmentCompat.class.getName());
        // recreate() destroys and rebuilds the activity as a rotation does; the restored fragment
        // must not be joined by a second one built from the intent.
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().recreate().get();
        // Runs pending fragment transactions so the count reflects the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getSupportFragmentManager().getFragments().size());
    }

    /** Clicks the entry on the page and starts the page it opens, as the program does. */
    private EngineerFragmentContainer open(PreferenceFragmentCompat page, int title) {
        // The click must report success; the started intent is then read from the page's own
        // activity and must target the container.
        assertTrue(Tabs.clickEntry(page, mApp.getString(title)));
        Intent intent = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(EngineerFragmentContainer.class.getName(),
                intent.getComponent().getClassName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        // Idles the main looper so the container's fragment is attached and its preference screen
        // is built before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /**
     * Collects the keys of the top-level preferences in screen order, so a comparison checks both
     * which entries remain and their order; nested entries are not visited.
     */
    private static List<String> keys(EngineerFragmentContainer container) {
        PreferenceScreen list = ((PreferenceFragmentCompat) container.getFragment())
                .getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getPreferenceCount(); i++) {
            keys.add(list.getPreference(i).getKey());
        }
        return keys;
    }
}
