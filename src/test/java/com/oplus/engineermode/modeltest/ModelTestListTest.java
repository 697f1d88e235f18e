package com.oplus.engineermode.modeltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.keyboad.modeltest.KeypadTest;
import com.oplus.engineermode.manualtest.modeltest.ModelTestImpl;
import com.oplus.engineermode.manualtest.modeltest.ModelTestResultReport;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.usb.modeltest.OtgTest;
import com.oplus.engineermode.vibrator.modeltest.ModelVibratorTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model test lists from the three places: the device (vendor partition), the phone's storage
 * (a customization) and the app itself; the first that has a list wins.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ModelTestListTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        File vendor = Files.createTempDirectory("vendor").toFile();
        write(new File(vendor, "etc/engineermode/modeltest/modeltest2_list.xml"),
                "keypad_test", "otg_test");
        OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = PhoneHost.start();
        File storage = new File(Environment.getExternalStorageDirectory(), "modeltest");
        // a customization of model test 1: unknown names are dropped, a repeated one stays
        write(new File(storage, "modeltest1_list.xml"), "vibrator_test", "no_such_item",
                "vibrator_test");
        write(new File(storage, "modeltest3_list.xml"), "no_such_item");
    }

    /**
     * One run of the app: it reads the phone's storage from where it found it at start (a host
     * gives each test a storage of its own).
     */
    @Test
    public void modelTestListsFromEveryPlace() throws Exception {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        PreferenceFragmentCompat product = Tabs.page(main, 0);
        Preference customized = product.findPreference("modeltest1");
        assertEquals("Customization", customized.getSummary());
        assertNull(product.findPreference("modeltest2").getSummary());
        // a list with no known item is no model test
        assertNull(product.findPreference("modeltest3"));
        assertNull(product.findPreference("modeltest4"));

        // each list runs its known items in order
        String vibrator = ModelVibratorTest.class.getName();
        assertEquals(List.of(vibrator, vibrator), passAll(start("modeltest1")));
        assertEquals(List.of(KeypadTest.class.getName(), OtgTest.class.getName()),
                passAll(start("modeltest2")));
        // the app's own list of model test 1 is not used while the customization is there
        assertTrue(new File(Environment.getExternalStorageDirectory(), "modeltest/modeltest1_list.xml")
                .delete());
        assertEquals(3, passAll(start("modeltest1")).size());

        // no such list, or a key that names none: nothing to run, the screen closes
        assertTrue(start("modeltest9").isFinishing());
        assertTrue(start("model").isFinishing());
        assertTrue(start("modeltestX").isFinishing());

        // a list of the whole catalog runs each item's screen, then its report
        Map<String, ModelTestItem> catalog = new LinkedHashMap<>();
        ModelTestItemParser.parseModelTestList(mApp, catalog);
        write(new File(Environment.getExternalStorageDirectory(), "modeltest/modeltest5_list.xml"),
                catalog.keySet().toArray(new String[0]));
        List<String> screens = new ArrayList<>();
        for (ModelTestItem item : catalog.values()) {
            screens.add(item.getModelTestItemIntent().getComponent().getClassName());
        }
        assertEquals(screens, passAll(start("modeltest5")));
        assertEquals(TestResult.PASS, TestRecordAssistant.queryTestRecord(
                ReserveTestResult.MODEL_TEST_5.name()).getTestResult());
    }

    /** Passes every item the run starts; the screens of the items, in order. */
    private static List<String> passAll(ModelTestImpl run) {
        List<String> items = new ArrayList<>();
        Intent next = shadowOf(run).getNextStartedActivity();
        while (!ModelTestResultReport.class.getName().equals(next.getComponent().getClassName())) {
            items.add(next.getComponent().getClassName());
            shadowOf(run).receiveResult(next, 1, null);
            next = shadowOf(run).getNextStartedActivity();
        }
        return items;
    }

    private ModelTestImpl start(String key) {
        return Robolectric.buildActivity(ModelTestImpl.class,
                new Intent(mApp, ModelTestImpl.class).putExtra(ModelTestImpl.MODELTEST_KEY, key))
                .setup().get();
    }

    private static void write(File file, String... items) throws Exception {
        StringBuilder list = new StringBuilder("<ModelTestList>\n");
        for (String item : items) {
            list.append("    <ModelItem name=\"").append(item).append("\" />\n");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), list.append("</ModelTestList>\n").toString()
                .getBytes(StandardCharsets.UTF_8));
    }
}
