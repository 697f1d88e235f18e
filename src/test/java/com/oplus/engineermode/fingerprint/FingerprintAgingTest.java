/*
 * Runs the fingerprint aging screen against a scripted sensor on an optical-sensor phone. setUp
 * opens the interference test page in the container and captures the intent its aging entry
 * starts. startAging sets the sensor id property, launches that intent and presses the aging
 * button. FingerprintDevice.reply then feeds a command and its records to the screen's
 * mFingerprintAgingTask. The tests read the PASS and FAIL counts, the result text, the button
 * label and the wake lock; the sensor id decides whether replies follow the S_, Goodix UFF or G5
 * form.
 */
package com.oplus.engineermode.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.fingerprint.manualtest.FingerprintAgingActivity;
import com.oplus.engineermode.interference.InterferenceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/** Fingerprint aging, opened from the interference test page of an optical-sensor phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintAgingTest {
    /**
     * The aging entry's intent, captured in setUp and relaunched by startAging.
     */
    private Intent mAgingIntent;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        PhoneHost.start();
        EngineerFragmentContainer container = FingerprintDevice.start(new Intent()
                .setClassName("com.oplus.engineermode", EngineerFragmentContainer.class.getName())
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, InterferenceTest.class.getName()));
        mAgingIntent = FingerprintDevice.click(container, (PreferenceFragmentCompat) container.getFragment(),
                container.getString(R.string.fingerprint_interference_aging));
    }

    private FingerprintAgingActivity startAging(String fingerprintId) throws Exception {
        // Set before the activity starts, since the id decides how the screen reads the sensor's
        // replies.
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", fingerprintId);
        FingerprintAgingActivity aging = FingerprintDevice.start(mAgingIntent);
        aging.findViewById(R.id.switch_aging_btn).performClick();
        // Idles the main looper so the work the click posts has run before the test sends replies.
        shadowOf(Looper.getMainLooper()).idle();
        return aging;
    }

    @Test
    public void agingCountsEachSensorReply() throws Exception {
        FingerprintAgingActivity aging = startAging("S_3320");
        TextView counts = aging.findViewById(R.id.aging_counts);
        // Code 0 under record 100 is a pass, as the next test also shows; code 7, or code 0 under
        // record 101, is a fail, giving PASS:1 and FAIL:2.
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 513, FingerprintDevice.records(100, 0));
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 513, FingerprintDevice.records(100, 7));
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 513, FingerprintDevice.records(101, 0));
        assertEquals(aging.getString(R.string.fingerprint_aging_count) + " PASS:1 : FAIL:2",
                counts.getText().toString());
    }

    @Test
    public void agingLeavesTheStopCommandsReplyUncounted() throws Exception {
        FingerprintAgingActivity aging = startAging("S_3320");
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 513, FingerprintDevice.records(100, 0));
        aging.findViewById(R.id.switch_aging_btn).performClick();
        // Command 514 follows the stop click, and its reply leaves the counts at PASS:1 FAIL:0
        // from the run's single reply to 513.
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 514, FingerprintDevice.records(100, 0));
        assertEquals(aging.getString(R.string.fingerprint_aging_count) + " PASS:1 : FAIL:0",
                ((TextView) aging.findViewById(R.id.aging_counts)).getText().toString());
    }

    @Test
    public void goodixUffAgingCountsEachRunFromZero() throws Exception {
        // This version with a G_ id selects the Goodix UFF form, whose replies to command 2005 are
        // text such as ErrorCode:0;.
        ShadowSystemProperties.override("persist.vendor.fingerprint.version", "UFF V1");
        FingerprintAgingActivity aging = startAging("G_3626");
        byte[] pass = "ErrorCode:0;".getBytes();
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 2005, pass);
        TextView button = aging.findViewById(R.id.switch_aging_btn);
        // Stopping and starting again makes the reply below belong to a second run.
        button.performClick();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 2005, pass);
        button.performClick();
        // Two passing replies over two runs still show PASS:1, so each run counts from zero.
        assertEquals(aging.getString(R.string.fingerprint_aging_count) + " PASS:1 : FAIL:0",
                ((TextView) aging.findViewById(R.id.aging_counts)).getText().toString());
    }

    @Test
    public void g5AgingShowsTheSensorCountAndItsErrors() throws Exception {
        FingerprintAgingActivity aging = startAging("G_3626_G5");
        // On a G5 sensor, record 6061 carries the sensor's own count, which is shown as the pass
        // count (42 here).
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 20, FingerprintDevice.records(6061, 42));
        assertEquals(aging.getString(R.string.fingerprint_aging_count) + " PASS:42 : FAIL:0",
                ((TextView) aging.findViewById(R.id.aging_counts)).getText().toString());
        // A nonzero value under record 6000 becomes the error code shown in the result, here 3.
        FingerprintDevice.reply(aging, "mFingerprintAgingTask", 20, FingerprintDevice.records(6000, 3, 6061, 43));
        assertEquals("Test Fail with error code: 3",
                ((TextView) aging.findViewById(R.id.aging_result)).getText().toString());
    }

    @Test
    public void g5AgingStartsAgainAfterATimeout() throws Exception {
        FingerprintAgingActivity aging = startAging("G_3626_G5");
        // With no reply, 21 seconds of main looper time let the run time out and return the button
        // to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        TextView button = aging.findViewById(R.id.switch_aging_btn);
        button.performClick();
        assertEquals(aging.getString(R.string.fingerprint_stop_aging), button.getText().toString());
        // the new run sends its command again, which the silent sensor lets time out as well
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(aging.getString(R.string.fingerprint_start_aging), button.getText().toString());
    }

    @Test
    public void g5AgingFailsWhenTheSensorNeverAnswers() throws Exception {
        FingerprintAgingActivity aging = startAging("G_3626_G5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // A run that ends by timeout shows the errorcode_0x60 text as its result.
        assertEquals(aging.getString(R.string.errorcode_0x60),
                ((TextView) aging.findViewById(R.id.aging_result)).getText().toString());
    }

    @Test
    public void interferenceAgingLetsTheDeviceSleepOnceItFails() throws Exception {
        startAging("G_3626_G5");
        // The run holds a wake lock, and it is released once the timeout fails the run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
