/*
 * Tests the NFC model test and the diagnostic NFC auto test on a phone that has the NFC system
 * feature set before PhoneHost.start, plus FeliCa variants switched on through system properties.
 * Tag reads are driven with ACTION_TAG_DISCOVERED or PhoneHost.presentTag, and results are read
 * from checkbox text colours and activity result codes. The chip measurement tests feed raw
 * readings through FelicadeviceManager and poll until each box shows the expected colour.
 */
package com.oplus.engineermode.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.diagnostic.autotest.NfcAutoTest;
import com.oplus.engineermode.nfc.modeltest.ModelNfcTest;
import com.oplus.felica.FelicadeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/** A phone with an NFC chip, which the app learns of when it starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcPhoneTest {

    @Test
    public void modelTestFromTheConnectivityEntryReadsATagAndTakesTheVerdict() throws Exception {
        // the phone's features are there before the app starts
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The app starts only after the feature is set, so it learns of NFC at startup.
        PhoneHost.start();
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // The intent that the entry labelled as the NFC test on page 4 of the main tabs would
        // launch.
        Intent entry = Tabs.start(main, Tabs.page(main, 4), main.getString(R.string.entrance_nfctest));
        // as a model test list runs it
        entry.putExtra("model_test", true);
        ActivityController<ModelNfcTest> controller =
                Robolectric.buildActivity(ModelNfcTest.class, entry).setup();
        ModelNfcTest test = controller.get();
        // A second of idling lets the tag read start without a click, which the next assertion
        // relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CheckBox readTag = test.findViewById(R.id.readtag_cb);
        assertTrue("the tag read starts by itself", readTag.isChecked());

        // a tag is held to the phone
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        // Runs the work the new intent posted, so the box colour is final when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, readTag.getCurrentTextColor());

        // no SIM card to emulate, so the operator gives the verdict
        assertEquals(View.GONE, test.findViewById(R.id.pass).getVisibility());
        // With the pass button gone, only fail can be pressed, and this test expects the screen to
        // finish with result code 3.
        test.findViewById(R.id.fail).performClick();
        assertTrue(test.isFinishing());
        assertEquals(3, shadowOf(test).getResultCode());
    }

    /** The phone, its NFC chip a FeliCa one (NFC off), and the app started. */
    private static NfcAdapter startFelicaPhone() throws Exception {
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Overridden before the app starts, so the phone counts as having a FeliCa chip from
        // launch.
        ShadowSystemProperties.override("ro.oplus.nfc.support_japan_felica", "true");
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(PhoneHost.start());
        // NFC starts off, which lets the later assertions tell that the test itself switched it on
        // and off.
        assertFalse(nfc.isEnabled());
        return nfc;
    }

    @Test
    public void felicaModelTestSwitchesTheReaderOnAndReadsTheTag() throws Exception {
        NfcAdapter nfc = startFelicaPhone();
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), ModelNfcTest.class)
                .putExtra("model_test", true);
        ActivityController<ModelNfcTest> controller =
                Robolectric.buildActivity(ModelNfcTest.class, entry).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CheckBox readTag = controller.get().findViewById(R.id.readtag_cb);
        assertTrue(readTag.isChecked());
        // the FeliCa adapter's reader/writer mode switched the reader on
        assertTrue(nfc.isEnabled());
        // True when the tag reached the screen held by this controller.
        assertTrue(PhoneHost.presentTag(controller));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, readTag.getCurrentTextColor());
        // After the read, the adapter is expected to be off again.
        assertFalse("the test switches the reader off again", nfc.isEnabled());
    }

    @Test
    public void felicaDiagnosticNfcTestReadsTheTagAndPasses() throws Exception {
        NfcAdapter nfc = startFelicaPhone();
        ActivityController<NfcAutoTest> controller = Robolectric.buildActivity(NfcAutoTest.class,
                new Intent(RuntimeEnvironment.getApplication(), NfcAutoTest.class)).setup();
        assertTrue(nfc.isEnabled());
        assertTrue(PhoneHost.presentTag(controller));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The diagnostic test finishes without any click, and this test expects result code 1
        // after a read.
        assertEquals(1, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void chipMeasuresPassInRangeAndFailOutOfRange() throws Exception {
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Turns on three chip tests, one property each: gpfelica, frequency and current.
        for (String feature : new String[] {"gpfelica", "frequency", "current"}) {
            ShadowSystemProperties.override("ro.oplus.nfc." + feature + ".support", "true");
        }
        PhoneHost.start();
        // raw readings: 60 is 13.5 MHz, a current of 150 reads 170 mA
        FelicadeviceManager.getInstance().setMeasures(60, 150, 100, null);
        runChipTests(Color.GREEN);
        // out of range: 14.5 MHz, 410 mA and an SPC of 300
        FelicadeviceManager.getInstance().setMeasures(100, 390, 300, null);
        // New readings feed a new screen opened by runChipTests, which is expected to judge all
        // three boxes red.
        runChipTests(Color.RED);
    }

    /**
     * Opens the model test for the chip's tests alone, which run on threads of their own, and
     * waits for them to colour their boxes.
     */
    private static void runChipTests(int colour) throws InterruptedException {
        // The "spcFelica" mode limits the screen to the three chip tests checked below.
        ModelNfcTest test = Robolectric.buildActivity(ModelNfcTest.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelNfcTest.class)
                        .putExtra("TestMode", "spcFelica")).setup().get();
        for (int box : new int[] {R.id.spc_felica_cb, R.id.frequency_cb, R.id.current_cb}) {
            CheckBox checkBox = test.findViewById(box);
            // Waits up to 100 rounds of 20 ms per box and stops as soon as the box has the
            // expected colour.
            for (int i = 0; i < 100 && checkBox.getCurrentTextColor() != colour; i++) {
                Thread.sleep(20);
                // idleFor also moves the looper's clock forward, so delayed messages from the chip
                // threads run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // The box's resource name is the assertion message, so a failure names which test had
            // the wrong colour.
            assertEquals(test.getResources().getResourceEntryName(box), colour,
                    checkBox.getCurrentTextColor());
        }
    }
}
