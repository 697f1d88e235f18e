/*
 * Drives the electrochromic screens under Robolectric against a MiscService registered as the misc
 * HAL binder. The tests set the film, voltage and cover colour nodes on device 0 and read back
 * what the screens wrote. setUp registers the service and starts the phone host. It then seeds the
 * film as coloured at 2100 mV, makes AsyncTask work run inline and clears the refuse flag. Most
 * tests open their screen through the electrochromic list's own preference intent (fromList),
 * click buttons, advance the main looper and check texts, enabled states and written node values.
 */
package com.oplus.engineermode.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.misc.electrochromic.ElectrochromicTest;
import com.oplus.engineermode.misc.electrochromic.LeakageTest;
import com.oplus.engineermode.misc.electrochromic.agingtest.ElectrochromicAgingTest;
import com.oplus.engineermode.misc.electrochromic.manualtest.ElectrochromicTestList;
import com.oplus.engineermode.misc.electrochromic.modeltest.CollectColorModeVoltage;
import com.oplus.engineermode.misc.electrochromic.modeltest.ElectrochromicTestForAfterSale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.oplus.hardware.misc.IOplusMisc;
import vendor.oplus.hardware.misc.MiscService;

/** The electrochromic screens on a phone whose film driver answers through the misc HAL. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElectrochromicFilmTest {
    /**
     * Node flags the tests address on device 0: FILM is the state node the screens write ("2"
     * after a bleach request) and read back.
     */
    private static final int FILM = 40;
    /**
     * Read by the screens as the film voltage in mV; the manual test changes it from 2100 to 150
     * to simulate settling.
     */
    private static final int VOLTAGE = 42;
    /**
     * Left unset by setUp, so only the test that writes "red" here has a cover colour; the list
     * shows the colour-voltage collection entry only then.
     */
    private static final int COVER_COLOR = 43;
    /** Set while the film driver refuses every write. */
    private static volatile boolean sRefuseWrites;
    /**
     * While sRefuseWrites is set, every node write returns -1 and stores nothing; otherwise the
     * base service records the value for getWritten.
     */
    private static final MiscService MISC = new MiscService() {
        @Override
        public synchronized int miscWriteNodeFile(int deviceId, int nodeFlag, String info) {
            // The -1 return is what the refusing tests expect the screens to turn into their error
            // text.
            return sRefuseWrites ? -1 : super.miscWriteNodeFile(deviceId, nodeFlag, info);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Registered under the service's own name, so the screens' lookup of the misc HAL binder
        // gets MISC rather than nothing.
        ShadowServiceManager.addBinderService(MiscService.SERVICE_NAME, IOplusMisc.class, MISC);
        PhoneHost.start();
        // the film reads coloured (1) at 2100 mV
        MISC.setNode(0, FILM, "1");
        MISC.setNode(0, VOLTAGE, "2100");
        // Runs AsyncTask background work on the calling thread, so a click followed by one looper
        // idle has already finished the node writes and reads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reset before every test because a refusing test sets this static flag and nothing else
        // clears it.
        sRefuseWrites = false;
    }

    /** The screen the electrochromic list's entry of that key opens. */
    private static <T extends Activity> T fromList(Class<T> screen, String key) {
        // Opens the list fragment in its container, idles so the preferences are inflated, and
        // takes the entry's intent. It asserts that the intent names the expected screen, then
        // launches the screen with that exact intent, so each test also proves the list wiring.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                EngineerFragmentContainer.class).putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT,
                ElectrochromicTestList.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent item = ((PreferenceFragmentCompat) container.getFragment()).findPreference(key)
                .getIntent();
        assertEquals(screen.getName(), item.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, item).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the screen's own worker thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 50 times with 50 ms sleeps, about 2.5 s, idling the main looper each round
        // so results posted from the worker thread reach the views. The final assertion fails the
        // test on timeout.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens at 2100 mV and shows that reading. Bleaching writes "2" to the film node and shows the
     * bleached state with a changing message. The coloured button stays disabled until the voltage
     * settles.
     */
    @Test
    public void manualTestSwitchesTheFilmAndShowsItsVoltageOnceSettled() {
        ElectrochromicTest test = fromList(ElectrochromicTest.class, "misc_electrochromic_test");
        assertEquals(test.getString(R.string.electrochromic_voltage, "2100"),
                text(test, R.id.misc_electrochromic_voltage));
        test.findViewById(R.id.misc_bleached).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", MISC.getWritten(0, FILM));
        String bleached = test.getString(R.string.electrochromic_state_bleached);
        assertEquals(bleached, text(test, R.id.misc_electrochromic_state));
        assertEquals(test.getString(R.string.electrochromic_state_changing, bleached, "2"),
                text(test, R.id.misc_electrochromic_info));
        assertFalse(test.findViewById(R.id.misc_coloured).isEnabled());
        // Dropping the node to 150 and advancing two seconds of looper time lets the screen's
        // delayed reads see 150 mV. It then updates the label, re-enables coloured and disables
        // bleached.
        MISC.setNode(0, VOLTAGE, "150");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(test.getString(R.string.electrochromic_voltage, "150"),
                text(test, R.id.misc_electrochromic_voltage));
        assertTrue(test.findViewById(R.id.misc_coloured).isEnabled());
        assertFalse(test.findViewById(R.id.misc_bleached).isEnabled());
    }

    /**
     * Asks for two state cycles with a one-unit interval and one standby cycle with zero standby
     * interval. Ten seconds of looper time are enough for the run to finish with both counters at
     * 2.
     */
    @Test
    public void agingRunsTheCyclesAskedForAndCountsThem() {
        ElectrochromicAgingTest test = fromList(ElectrochromicAgingTest.class,
                "misc_electrochromic_aging_test");
        ((EditText) test.findViewById(R.id.misc_electrochromic_state_circle_times)).setText("2");
        ((EditText) test.findViewById(R.id.misc_electrochromic_state_interval_times)).setText("1");
        ((EditText) test.findViewById(R.id.misc_electrochromic_standby_circle_times)).setText("1");
        ((EditText) test.findViewById(R.id.misc_electrochromic_standby_interval_time)).setText("0");
        test.findViewById(R.id.misc_test_state).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(test.getString(R.string.electrochromic_aging_done), text(test, R.id.misc_aging_state));
        assertEquals("2", text(test, R.id.misc_state_done_times));
        assertEquals("2", text(test, R.id.misc_total_cycles));
    }

    /**
     * With every write refused, the first state change fails. The screen must show the error, put
     * the start label back on its button and re-enable the settings fields.
     */
    @Test
    public void agingEndsTheRunWhenTheFilmRefusesAState() {
        ElectrochromicAgingTest test = fromList(ElectrochromicAgingTest.class,
                "misc_electrochromic_aging_test");
        sRefuseWrites = true;
        test.findViewById(R.id.misc_test_state).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(test.getString(R.string.electrochromic_error_happened),
                text(test, R.id.misc_aging_state));
        // the run is over: the button starts a new one and the settings can be changed
        assertEquals(test.getString(R.string.starttest), text(test, R.id.misc_test_state));
        assertTrue(test.findViewById(R.id.misc_electrochromic_state_circle_times).isEnabled());
    }

    /**
     * Gives valid settings (2000 standard, interval 1) so that only the refused write can stop the
     * start. One idle is enough because AsyncTask work runs inline.
     */
    @Test
    public void leakageTestDoesNotStartWhenTheFilmRefusesAState() {
        LeakageTest test = fromList(LeakageTest.class, "misc_electrochromic_leakage_test");
        ((EditText) test.findViewById(R.id.misc_electrochromic_voltage_standard)).setText("2000");
        ((EditText) test.findViewById(R.id.misc_electrochromic_interval_time)).setText("1");
        sRefuseWrites = true;
        test.findViewById(R.id.misc_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(test.getString(R.string.electrochromic_error_happened),
                text(test, R.id.misc_result_of_leakage));
        assertEquals(test.getString(R.string.start_test), text(test, R.id.misc_start_test));
    }

    /**
     * Builds the list by hand rather than through fromList, because the entry has to be clicked
     * rather than launched. With the colour node set to red, the collect entry exists and names
     * CollectColorModeVoltage.
     */
    @Test
    public void colourVoltageCollectionOfARedFilmWaitsBehindItsVerifyKey() {
        MISC.setNode(0, COVER_COLOR, "red");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                EngineerFragmentContainer.class).putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT,
                ElectrochromicTestList.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) container.getFragment();
        Preference collect = list.findPreference("misc_electrochromic_collect_color_voltage");
        assertEquals(CollectColorModeVoltage.class.getName(),
                collect.getIntent().getComponent().getClassName());
        // Clicking through the fragment goes through its click handling. With no verify key set,
        // no activity starts from either the container or the application.
        list.onPreferenceTreeClick(collect);
        shadowOf(Looper.getMainLooper()).idle();
        // the verify key is not set: nothing opens
        assertNull(shadowOf(container).getNextStartedActivity());
        assertNull(shadowOf(container.getApplication()).getNextStartedActivity());
    }

    /**
     * The self test runs on the screen's own thread, hence await instead of a plain idle. The film
     * node still reads "1" after "2" is written, so the bleach check fails with that exact message
     * and the start button is enabled again.
     */
    @Test
    public void afterSaleSelfTestFailsWhenTheFilmDoesNotBleach() throws InterruptedException {
        ElectrochromicTestForAfterSale test = fromList(ElectrochromicTestForAfterSale.class,
                "misc_electrochromic_after_sale_test");
        test.findViewById(R.id.misc_start_self_test_btn).performClick();
        // the film is told to bleach, but still reads coloured
        await(() -> "switch to TRANSPARENT failed".equals(text(test, R.id.misc_result_info)));
        assertEquals("2", MISC.getWritten(0, FILM));
        assertTrue(test.findViewById(R.id.misc_start_self_test_btn).isEnabled());
    }
}
