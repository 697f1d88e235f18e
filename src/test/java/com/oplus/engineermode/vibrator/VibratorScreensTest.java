package com.oplus.engineermode.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.vibrator.manualtest.VibratorMainActivity;
import com.oplus.engineermode.R;
import com.oplus.engineermode.vibrator.agingtest.VibratorTestActivity;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.oplus.cust.OplusCfgFilePolicy;

import vendor.oplus.hardware.engineer.EngineerService;

/** A linear vibrator of the third version, its impedance in [6,10] ohms. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VibratorScreensTest {
    private static boolean sVendorMounted;
    private EngineerService mHal;
    private Vibrator mVibrator;

    @Before
    public void setUp() throws Exception {
        if (!sVendorMounted) {
            File vendor = Files.createTempDirectory("vendor").toFile();
            File config = new File(vendor, "etc/devices_config/devices_config.json");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), ("{\"vibrator\": {\"support\": true,"
                    + " \"version\": \"VERSION_3\", \"impedance\": \"[6,10]\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
            sVendorMounted = true;
        }
        mHal = PhoneHost.engineerHal();
        mVibrator = PhoneHost.start().getSystemService(Vibrator.class);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void vibratorPageOfTheHardwareTabHidesTheRamTestOnTheThirdVersion() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat tab = Tabs.page(main, 1);
        assertTrue(Tabs.clickEntry(tab, main.getString(R.string.entrance_vibrator_test)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        EngineerFragmentContainer container = Robolectric
                .buildActivity(EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) container.getFragment();
        assertTrue(page instanceof VibratorMainActivity);
        assertNull(page.findPreference("vibrator_ramtest"));
        assertEquals(VibrateAgingMeasure.class.getName(), page.findPreference("vibrator_aging_measure")
                .getIntent().getComponent().getClassName());
    }

    @Test
    public void interferenceVibrationRunsUntilTheScreenCloses() {
        ActivityController<VibratorTestActivity> screen =
                Robolectric.buildActivity(VibratorTestActivity.class).setup();
        assertTrue(shadowOf(mVibrator).isVibrating());
        screen.pause().stop().destroy();
        assertFalse(shadowOf(mVibrator).isVibrating());
    }

    @Test
    public void agingMeasureVibratesAtTheTypedAmplitude() {
        VibrateAgingMeasure screen = open(VibrateAgingMeasure.class);
        ((EditText) screen.findViewById(R.id.amplitudes)).setText(" 120 ");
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
        mHal.setVibratorNode("impedance", " 8\n");
        ImpedanceTest screen = open(ImpedanceTest.class);
        screen.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.vibrator_test_result_success) + "\n8",
                text(screen, R.id.result));
    }

    @Test
    public void impedanceOutOfRangeOrUnreadableFails() {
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
        assertFalse(screen.findViewById(R.id.start).isEnabled());
        for (int i = 0; i < 50 && !screen.findViewById(R.id.start).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(1), mHal.vibratorWrite("ram_test"));
        assertEquals("RamTest:" + screen.getString(R.string.vibrator_test_result_fail)
                + "\n value:3", text(screen, R.id.result));
    }

    @Test
    public void modelVibratorTestOffersPassOnlyAfterTheCountdown() {
        ModelVibratorTest screen = Robolectric.buildActivity(ModelVibratorTest.class,
                new Intent().putExtra("model_test", true)).setup().get();
        assertFalse(screen.findViewById(R.id.pass).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(screen.findViewById(R.id.pass).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(screen.findViewById(R.id.pass).isEnabled());
        screen.findViewById(R.id.pass).performClick();
        assertTrue(screen.isFinishing());
    }
}
