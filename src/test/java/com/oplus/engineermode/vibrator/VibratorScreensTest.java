/*
 * Drives the vibrator screens on a Robolectric phone whose device config declares a third-version
 * linear vibrator, and checks what each screen shows and what it asks of the hardware. setUp
 * writes that config once, registers Motor as the vibrator HAL service, and takes the Vibrator
 * system service, whose shadow reports pattern vibrations. Node values are preset on the engineer
 * HAL through setVibratorNode before a screen opens, and vibratorWrite reads back what a screen
 * wrote. Screens that work on background threads are stepped with until, which sleeps real time
 * and advances the main looper together.
 */
package com.oplus.engineermode.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.engineer.OplusEngineerManager;
import android.hardware.vibrator.IVibrator;
import android.hardware.vibrator.IVibratorCallback;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.vibrator.manualtest.VibratorMainActivity;
import com.oplus.engineermode.R;
import com.oplus.engineermode.vibrator.agingtest.AgingTest;
import com.oplus.engineermode.vibrator.agingtest.VibratorTestActivity;
import com.oplus.engineermode.vibrator.base.LinearVibratorCalibrateTask;
import com.oplus.engineermode.vibrator.manualtest.Calibrate;
import com.oplus.engineermode.vibrator.manualtest.OneshotTest;
import com.oplus.engineermode.vibrator.manualtest.ImpedanceTest;
import com.oplus.engineermode.vibrator.manualtest.RamTest;
import com.oplus.engineermode.vibrator.manualtest.VibrateAgingMeasure;
import com.oplus.engineermode.vibrator.modeltest.ModelVibratorTest;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.oplus.cust.OplusCfgFilePolicy;

import vendor.oplus.hardware.engineer.EngineerService;

/** A linear vibrator of the third version, its impedance in [6,10] ohms. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VibratorScreensTest {
    /**
     * Static so the temporary vendor tree is written and registered as a config level once, not
     * again before every test.
     */
    private static boolean sVendorMounted;
    /**
     * Engineer HAL object from PhoneHost; tests preset node values on it and read node writes back
     * from it.
     */
    private EngineerService mHal;
    private static final String VIBRATOR_HAL = "android.hardware.vibrator.IVibrator/default";
    /**
     * Records the calls screens make to the vibrator HAL; JUnit builds a new test instance per
     * test, so each test starts with an empty record.
     */
    private final Motor mMotor = new Motor();
    /**
     * Taken from the started application so shadowOf can report whether it vibrates and with which
     * pattern and repeat index.
     */
    private Vibrator mVibrator;

    @Before
    public void setUp() throws Exception {
        if (!sVendorMounted) {
            File vendor = Files.createTempDirectory("vendor").toFile();
            File config = new File(vendor, "etc/devices_config/devices_config.json");
            config.getParentFile().mkdirs();
            // Impedance [6,10] and resonant frequency [150,250] are the ranges the tests place
            // their values around: 8 and 12 for impedance, 172 and 260 for calibration.
            Files.write(config.toPath(), ("{\"vibrator\": {\"support\": true,"
                    + " \"version\": \"VERSION_3\", \"impedance\": \"[6,10]\","
                    + " \"resonant.frequency\": \"[150,250]\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            // Registers the temporary directory as a config level, so a config lookup can find
            // etc/devices_config/devices_config.json under it.
            OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
            sVendorMounted = true;
        }
        mHal = PhoneHost.engineerHal();
        // Registering mMotor under the default vibrator HAL name and marking that name declared
        // lets a service lookup of it reach Motor.
        ShadowServiceManager.addBinderService(VIBRATOR_HAL, IVibrator.class, mMotor);
        ShadowServiceManager.setServiceDeclaredOrNot(VIBRATOR_HAL, true);
        mVibrator = PhoneHost.start().getSystemService(Vibrator.class);
    }

    /**
     * Runs the screen through setup and then drains the main looper, so work posted during create
     * and resume is done before the test touches views.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The id must name a TextView or a subclass; any other view throws ClassCastException here.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void vibratorPageOfTheHardwareTabHidesTheRamTestOnTheThirdVersion() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the main tabs holds the vibrator entry; clicking it queues an intent, which is
        // then used to build the fragment container.
        PreferenceFragmentCompat tab = Tabs.page(main, 1);
        assertTrue(Tabs.clickEntry(tab, main.getString(R.string.entrance_vibrator_test)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        EngineerFragmentContainer container = Robolectric
                .buildActivity(EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) container.getFragment();
        assertTrue(page instanceof VibratorMainActivity);
        // With VERSION_3 in the config the RAM test entry is absent, while the aging measure entry
        // still targets VibrateAgingMeasure.
        assertNull(page.findPreference("vibrator_ramtest"));
        assertEquals(VibrateAgingMeasure.class.getName(), page.findPreference("vibrator_aging_measure")
                .getIntent().getComponent().getClassName());
    }

    @Test
    public void interferenceVibrationRunsUntilTheScreenCloses() {
        ActivityController<VibratorTestActivity> screen =
                Robolectric.buildActivity(VibratorTestActivity.class).setup();
        // The screen vibrates as soon as setup finishes, with no button press, and only taking it
        // through pause, stop and destroy stops the vibration.
        assertTrue(shadowOf(mVibrator).isVibrating());
        screen.pause().stop().destroy();
        assertFalse(shadowOf(mVibrator).isVibrating());
    }

    @Test
    public void agingMeasureVibratesAtTheTypedAmplitude() {
        VibrateAgingMeasure screen = open(VibrateAgingMeasure.class);
        ((EditText) screen.findViewById(R.id.amplitudes)).setText(" 120 ");
        // The typed amplitude carries a leading and a trailing space, and the start click still
        // leads to a vibration.
        screen.findViewById(R.id.start).performClick();
        assertTrue(shadowOf(mVibrator).isVibrating());
        // one second off, one second on, repeated from the start
        org.junit.Assert.assertArrayEquals(new long[] {1000, 1000}, shadowOf(mVibrator).getPattern());
        assertEquals(0, shadowOf(mVibrator).getRepeat());
        screen.findViewById(R.id.stop).performClick();
        assertFalse(shadowOf(mVibrator).isVibrating());
    }

    @Test
    public void impedanceInRangeSucceeds() {
        // The node value has a leading space and a trailing newline, yet the result shows a bare
        // 8, which lies in the configured [6,10].
        mHal.setVibratorNode("impedance", " 8\n");
        ImpedanceTest screen = open(ImpedanceTest.class);
        screen.findViewById(R.id.start).performClick();
        // Idling runs the work the click posted back to the main thread before the result text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.vibrator_test_result_success) + "\n8",
                text(screen, R.id.result));
    }

    @Test
    public void impedanceOutOfRangeOrUnreadableFails() {
        // 12 is above the configured maximum of 10 and n/a is not a number; both fail, and the
        // result line echoes the raw node text.
        for (String value : new String[] {"12", "n/a"}) {
            mHal.setVibratorNode("impedance", value);
            ImpedanceTest screen = open(ImpedanceTest.class);
            screen.findViewById(R.id.start).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.vibrator_test_result_fail) + "\n" + value,
                    text(screen, R.id.result));
        }
    }

    @Test
    public void ramTestTriggersTheNodeAndReadsItsResult() throws Exception {
        mHal.setVibratorNode("ram_test", "3");
        RamTest screen = open(RamTest.class);
        screen.findViewById(R.id.start).performClick();
        // Start is disabled as soon as the test begins and enabled again when it ends, which the
        // loop below polls for.
        assertFalse(screen.findViewById(R.id.start).isEnabled());
        // At most 50 rounds of 20 ms, about one second of real time, draining the main looper each
        // round without advancing its clock.
        for (int i = 0; i < 50 && !screen.findViewById(R.id.start).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen wrote 1 to ram_test to trigger the test, and the node value 3 is then shown
        // as a failing result.
        assertEquals(Integer.valueOf(1), mHal.vibratorWrite("ram_test"));
        assertEquals("RamTest:" + screen.getString(R.string.vibrator_test_result_fail)
                + "\n value:3", text(screen, R.id.result));
    }

    @Test
    public void ramTestWithoutANumberFailsAfterAPassingRun() throws Exception {
        mHal.setVibratorNode("ram_test", "0");
        RamTest screen = open(RamTest.class);
        screen.findViewById(R.id.start).performClick();
        // The first run reads 0; the second reads busy, which is not a number, and the result
        // shows fail with value -1 rather than anything left from the first run.
        until(() -> screen.findViewById(R.id.start).isEnabled());
        mHal.setVibratorNode("ram_test", "busy");
        screen.findViewById(R.id.start).performClick();
        until(() -> screen.findViewById(R.id.start).isEnabled());
        assertEquals("RamTest:" + screen.getString(R.string.vibrator_test_result_fail)
                + "\n value:-1", text(screen, R.id.result));
    }

    @Test
    public void agingMeasureWithAnAmplitudeOutOfRangeStillVibrates() {
        VibrateAgingMeasure screen = open(VibrateAgingMeasure.class);
        ((EditText) screen.findViewById(R.id.amplitudes)).setText("300");
        // 300 is far above the 120 used earlier, and start still vibrates.
        screen.findViewById(R.id.start).performClick();
        assertTrue(shadowOf(mVibrator).isVibrating());
    }

    @Test
    public void modelVibratorTestOffersPassOnlyAfterTheCountdown() {
        ModelVibratorTest screen = Robolectric.buildActivity(ModelVibratorTest.class,
                new Intent().putExtra("model_test", true)).setup().get();
        // With model_test set, pass stays disabled through 3 s of looper time and is enabled by 6
        // s, so it turns on after more than 3 s and at most 6 s; clicking it finishes the
        // activity.
        assertFalse(screen.findViewById(R.id.pass).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(screen.findViewById(R.id.pass).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(screen.findViewById(R.id.pass).isEnabled());
        screen.findViewById(R.id.pass).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The phone's vibrator HAL: what the app asked of the motor. */
    static class Motor extends IVibrator.Default {
        /**
         * Guarded by the Motor instance: every HAL method and calls() synchronize on it, because
         * screens call in from worker threads while tests read.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public synchronized void on(int timeoutMs, IVibratorCallback callback) {
            // Records only the requested duration, as on 2000 in the oneshot test; the callback is
            // left uncalled.
            calls.add("on " + timeoutMs);
        }

        @Override
        public synchronized void off() {
            calls.add("off");
        }

        @Override
        public synchronized int perform(int effect, byte strength, IVibratorCallback callback)
                throws RemoteException {
            // A record reads perform, effect, strength, for example perform 8 2 in the aging
            // tests.
            calls.add("perform " + effect + " " + strength);
            // the effect ends at once; the HAL holds the callback only through its binder
            IVibratorCallback done = callback == null ? null
                    : IVibratorCallback.Stub.asInterface(callback.asBinder());
            // A null callback is allowed and simply gets no completion.
            if (done != null) {
                done.onComplete();
            }
            return 0;
        }

        synchronized List<String> calls() {
            // Returns a copy, so a test can index or compare it while worker threads keep
            // appending to the live list.
            return new ArrayList<>(calls);
        }
    }

    /** Lets the screen's worker threads run, the host clock going with them. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep plus 20 ms of looper time, about 4 s of each; the
        // condition is checked again at the end, where a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void oneshotRunsTheMotorForTwoSeconds() {
        OneshotTest screen = open(OneshotTest.class);
        screen.findViewById(R.id.start).performClick();
        // on 2000 is sent at once, and off only once the looper clock moves 2 s, so the stop is a
        // delayed main-thread task.
        assertEquals(List.of("on 2000"), mMotor.calls());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("on 2000", "off"), mMotor.calls());
    }

    @Test
    public void calibrationInModelTestPassesWithTheFrequencyInRange() throws Exception {
        mHal.setVibratorNode("lra_frequency", "172\n");
        Calibrate screen = Robolectric.buildActivity(Calibrate.class,
                new Intent().putExtra("model_test", true)).setup().get();
        screen.findViewById(R.id.start).performClick();
        // Right after the click the result shows the in-test text; the outcome arrives later,
        // which until waits for.
        assertEquals(screen.getString(R.string.vibrator_in_Test), text(screen, R.id.result));
        // In model test mode a passing calibration finishes the screen, with result code 1 checked
        // below.
        until(screen::isFinishing);
        // 1 written to lra_calibration starts the calibration, and the frequency 172 then lies
        // inside [150,250].
        assertEquals(Integer.valueOf(1), mHal.vibratorWrite("lra_calibration"));
        // the driver's counts and the version's magic number 99, four little-endian bytes each
        assertEquals(99, OplusEngineerManager.readEngineerData(1000060)[16]);
        assertEquals("LRA_frequency:" + screen.getString(R.string.vibrator_test_result_success)
                + "\n value:172", text(screen, R.id.result));
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void calibrationValuesAreReadBackAsSaved() throws Exception {
        // The two node values come back as the first two of five saved ints, followed by 0, 0 and
        // the magic number 99.
        mHal.setVibratorNode("cltLraUs", "5882");
        mHal.setVibratorNode("clkCalCount", "7");
        Calibrate screen = open(Calibrate.class);
        screen.findViewById(R.id.start).performClick();
        until(() -> screen.findViewById(R.id.start).isEnabled());
        org.junit.Assert.assertArrayEquals(new int[] {5882, 7, 0, 0, 99},
                LinearVibratorCalibrateTask.getCalibrationData());
    }

    @Test
    public void calibrationOutOfRangeFailsAndLetsTheUserRetry() throws Exception {
        // 260 is above 250, so the run fails; outside model test the screen stays open and start
        // is enabled again for another try.
        mHal.setVibratorNode("lra_frequency", "260");
        Calibrate screen = open(Calibrate.class);
        screen.findViewById(R.id.start).performClick();
        until(() -> screen.findViewById(R.id.start).isEnabled());
        assertEquals("LRA_frequency:" + screen.getString(R.string.vibrator_test_result_fail)
                + "\n value:260", text(screen, R.id.result));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void agingShortVibrationRepeatsTheClickEffectUntilCancelled() throws Exception {
        AgingTest screen = open(AgingTest.class);
        // Short vibration disables the long vibration button until cancelled, and the status
        // counts runs out of a total of 10000000.
        screen.findViewById(R.id.short_vibrate).performClick();
        assertFalse(screen.findViewById(R.id.long_vibrate).isEnabled());
        until(() -> text(screen, R.id.vibrate_status).startsWith("Total:10000000\nCurrent:1\n"));
        // The first HAL call is perform with effect 8 and strength 2, as Motor records it.
        assertEquals("perform 8 2", mMotor.calls().get(0));
        screen.findViewById(R.id.cancel_vibrate).performClick();
        // Cancelling resets the status to Not Start and enables long vibration again.
        until(() -> "Not Start".equals(text(screen, R.id.vibrate_status)));
        assertTrue(screen.findViewById(R.id.long_vibrate).isEnabled());
    }

    @Test
    public void agingShortVibrationSwitchesTheMotorOffAfterEachEffect() throws Exception {
        AgingTest screen = open(AgingTest.class);
        screen.findViewById(R.id.short_vibrate).performClick();
        // Waiting for two records before cancelling means both were made before the cancel, so the
        // off checked below follows the first effect and does not come from the cancel.
        until(() -> mMotor.calls().size() >= 2);
        screen.findViewById(R.id.cancel_vibrate).performClick();
        assertEquals(List.of("perform 8 2", "off"), mMotor.calls().subList(0, 2));
        until(() -> "Not Start".equals(text(screen, R.id.vibrate_status)));
    }
}
