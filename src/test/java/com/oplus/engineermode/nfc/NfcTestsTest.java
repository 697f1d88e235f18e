/*
 * Robolectric tests for the NFC engineer screens and the NfcHardwareMeasure service. Screen tests
 * build an activity, let setup finish, and then check its views. Measure tests set raw chip
 * readings through FelicadeviceManager and start the service with the action as the intent action.
 * They then poll the TestDataAssistant record until its content changes. SPC tests also need a
 * bounds file at a relative odm path, and each test that writes it removes the tree in a finally
 * block.
 */
package com.oplus.engineermode.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.nfc.manualtest.CplcIdActivity;
import com.oplus.engineermode.nfc.manualtest.NfcClearSEActivity;
import com.oplus.engineermode.nfc.manualtest.NfcRfParameterUpdate;
import com.oplus.engineermode.nfc.mmi.NfcHardwareMeasure;
import com.oplus.engineermode.nfc.modeltest.ModelNfcTest;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.felica.FelicadeviceManager;
import com.quanenix.nfc.VendorNfcAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcTestsTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void cplcScreenShowsTheSecureElementIdAsAQrCode() {
        // The CPLC is set before the activity is built, so it is already there when setup reads
        // the adapter.
        VendorNfcAdapter.getVendorNfcAdapter().setCplc("4790507300000000");
        CplcIdActivity activity = Robolectric.buildActivity(CplcIdActivity.class).setup().get();
        ImageView code = activity.findViewById(R.id.iv_pcb_show);
        // Waits at most about one second (50 rounds of 20 ms) for the image to become a bitmap.
        // Each round idles the main looper so that work posted to it can run.
        for (int i = 0; i < 50 && !(code.getDrawable() instanceof BitmapDrawable); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is checked after the loop, so a timeout fails here instead of hanging the test.
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        assertTrue(code.isEnabled());
    }

    @Test
    public void modelTestWithoutAnAdapterSaysSoAndHidesTheTests() {
        ModelNfcTest activity = Robolectric.buildActivity(ModelNfcTest.class).setup().get();
        String log = ((TextView) activity.findViewById(R.id.test_log_tv)).getText().toString();
        // The log is passed as the message, so a failure shows the text the screen actually
        // printed.
        assertTrue(log, log.contains("NFC device not available"));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.readtag_cb).getVisibility());
    }

    @Test
    public void clearSeWithoutTheWalletAppSaysSoAndKeepsTheButtonOff() {
        NfcClearSEActivity activity = Robolectric.buildActivity(NfcClearSEActivity.class).setup().get();
        assertEquals(activity.getString(R.string.wallet_package_not_found),
                ((TextView) activity.findViewById(R.id.operator_result_tv)).getText().toString());
        assertFalse(activity.findViewById(R.id.clear_se_btn).isEnabled());
    }

    @Test
    public void rfUpdateWithNoKnownEepromStateOffersOnlyTheDefault() {
        NfcRfParameterUpdate activity = Robolectric.buildActivity(NfcRfParameterUpdate.class)
                .setup().get();
        assertTrue(activity.findViewById(R.id.default_btn).isEnabled());
        // Each of the four step buttons must be disabled, and the default button alone stays
        // usable.
        for (int id : new int[] {R.id.decrease_btn, R.id.decrease_more_btn, R.id.increase_btn,
                R.id.increase_more_btn}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void hardwareMeasureWithNoChipReadingSavesZero() throws Exception {
        // No setMeasures call is made here, so the chip reading the service gets is its unset
        // value, which the record stores as "0".
        measure("getNfcCurrent", "NfcCurrentTest");
        String saved = TestDataAssistant.queryTestData("NfcCurrentTest");
        assertTrue(saved, saved.contains("\"0\""));
    }

    @Test
    public void hardwareMeasureWithNoCurrentReadingSavesAFail() throws Exception {
        measure("getNfcCurrent", "NfcCurrentTest");
        assertTrue(TestDataAssistant.queryTestData("NfcCurrentTest").contains("\"result\": false"));
    }

    @Test
    public void hardwareMeasureWithNoFrequencyReadingSavesAFail() throws Exception {
        measure("getNfcFreq", "NfcFrequencyTest");
        String saved = TestDataAssistant.queryTestData("NfcFrequencyTest");
        // Frequency is stored as a decimal, so an absent reading appears as "0.0" rather than "0".
        assertTrue(saved, saved.contains("\"0.0\"") && saved.contains("\"result\": false"));
    }

    /** The SPC's bounds, in the phone's odm partition (the app names it from the root). */
    private static void writeSpcBoundsTenToTwenty() throws Exception {
        // A relative File resolves against the JVM working directory, so the odm tree is created
        // under the test run's directory.
        File bounds = new File("odm/etc/nfc/spc_degree.json");
        bounds.getParentFile().mkdirs();
        // The SPC passes only if it lies within 10..20. A reading of 15 passes and 25 fails, as
        // the two SPC tests assert.
        Files.write(bounds.toPath(),
                "{\"spc_degree\":[{\"min_degree_dec\":10,\"max_degree_dec\":20}]}".getBytes());
    }

    @Test
    public void hardwareMeasureStoresTheChipsMeasures() throws Exception {
        // raw readings: 62 is 13.55 MHz, a current of 100 reads 120 mA
        FelicadeviceManager.getInstance().setMeasures(62, 100, 15, null);
        // The bounds must exist before getNfcSpc runs, because the SPC verdict is judged against
        // them.
        writeSpcBoundsTenToTwenty();
        try {
            measure("getNfcFreq", "NfcFrequencyTest");
            measure("getNfcCurrent", "NfcCurrentTest");
            measure("getNfcSpc", "NfcSpcTest");
        } finally {
            // The tree is removed even if a measure throws, so no later test sees bounds it did
            // not write.
            FileUtils.deleteContentsAndDir(new File("odm"));
        }
        assertTrue(TestDataAssistant.queryTestData("NfcFrequencyTest").contains("\"13.55\""));
        assertTrue(TestDataAssistant.queryTestData("NfcCurrentTest").contains("\"120\""));
        String spc = TestDataAssistant.queryTestData("NfcSpcTest");
        // 15 lies inside 10..20, so the stored verdict is true.
        assertTrue(spc, spc.contains("\"15\"") && spc.contains("\"result\": true"));
    }

    @Test
    public void hardwareMeasureServiceStopsOnceItsReadingIsSaved() throws Exception {
        ServiceController<NfcHardwareMeasure> service = Robolectric.buildService(
                NfcHardwareMeasure.class).create().withIntent(new Intent("getNfcCurrent"))
                .startCommand(0, 1);
        // Polls for up to 60 seconds (600 rounds of 100 ms) for the service to call stopSelf after
        // saving.
        for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void hardwareMeasureJudgesEachSpcReadingOnItsOwn() throws Exception {
        FelicadeviceManager.getInstance().setMeasures(62, 100, 15, null);
        writeSpcBoundsTenToTwenty();
        ServiceController<NfcHardwareMeasure> service = Robolectric.buildService(
                NfcHardwareMeasure.class).create();
        // This reads the service's private worker handler so the test can pause its looper and
        // queue work on it.
        Handler worker = ReflectionHelpers.getField(service.get(), "mHardwareMeasureHandler");
        try {
            // two SPC commands arrive before the first is measured: the chip reads 15, then 25
            shadowOf(worker.getLooper()).pause();
            service.withIntent(new Intent("getNfcSpc")).startCommand(0, 1);
            // This is queued on the worker between the two commands, so the chip reads 25 by the
            // time the second command's work runs.
            worker.post(() -> FelicadeviceManager.getInstance().setMeasures(62, 100, 25, null));
            service.withIntent(new Intent("getNfcSpc")).startCommand(0, 2);
            shadowOf(worker.getLooper()).unPause();
            // The wait ends once the record holds the second reading, with a limit of 60 seconds.
            for (int i = 0; i < 600 && !Objects.toString(
                    TestDataAssistant.queryTestData("NfcSpcTest")).contains("\"25\""); i++) {
                Thread.sleep(100);
            }
        } finally {
            FileUtils.deleteContentsAndDir(new File("odm"));
        }
        String spc = TestDataAssistant.queryTestData("NfcSpcTest");
        // 25 is outside 10..20, so the verdict must be false. A true verdict carried over from the
        // first reading of 15 would fail this.
        assertTrue(spc, spc.contains("\"25\"") && spc.contains("\"result\": false"));
        service.destroy();
    }

    /**
     * Starts the exported measure service with this action, as the factory PC does, one command at
     * a time, and waits for the record it stores. The measurement runs on the service's own
     * thread, which quits once it has saved, so each command has a fresh start.
     */
    private static void measure(String action, String record) throws InterruptedException {
        // The record is snapshotted first, because completion is detected only as a change in the
        // stored text.
        String before = TestDataAssistant.queryTestData(record);
        ServiceController<NfcHardwareMeasure> service = Robolectric.buildService(
                NfcHardwareMeasure.class).create().withIntent(new Intent(action)).startCommand(0, 1);
        // Waits up to 60 seconds (600 rounds of 100 ms) for the record to differ from the
        // snapshot.
        for (int i = 0; i < 600 && Objects.equals(before, TestDataAssistant.queryTestData(record));
                i++) {
            Thread.sleep(100);
        }
        // Each call destroys its own service, so the next measure starts from a fresh create().
        service.destroy();
    }
}
