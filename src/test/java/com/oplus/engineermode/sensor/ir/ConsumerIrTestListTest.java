/*
 * Drives the three consumer IR screens against an IR service added to the service manager, which
 * records the carrier frequency and pattern length of each transmit call. Each test clicks buttons
 * on one screen and then inspects that record. The carrier and fan screens are checked by the
 * order and content of sends. The aging screen is checked by how many sends happen in spans of
 * main-looper time before and after it is stopped.
 */
package com.oplus.engineermode.sensor.ir;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.IConsumerIrService;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.ConsumerIr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConsumerIrTestListTest {
    /** The framework's IR service of the phone: it records what it is asked to send. */
    private static class IrEmitter extends IConsumerIrService.Stub {
        /**
         * Each entry is {carrierFrequency, pattern length} in call order; the pattern itself is
         * not kept, so tests can check only its size.
         */
        final List<int[]> sent = new ArrayList<>();

        @Override
        public boolean hasIrEmitter() {
            return true;
        }

        @Override
        public void transmit(String packageName, int carrierFrequency, int[] pattern) {
            sent.add(new int[]{carrierFrequency, pattern.length});
        }

        @Override
        public int[] getCarrierFrequencies() {
            // An empty list of carrier frequency ranges.
            return new int[0];
        }
    }

    private final IrEmitter mEmitter = new IrEmitter();
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        // The service is added before the phone starts, and each test gets a fresh emitter since
        // the field belongs to the test instance.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE,
                IConsumerIrService.class, mEmitter);
        SensorPhone.start(SensorPhone.MTK, null, ConsumerIr.class);
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Consumer IR test"));
    }

    /**
     * T is inferred from the variable the caller assigns to, so a title that starts a different
     * screen fails with a ClassCastException at that assignment.
     */
    private <T extends android.app.Activity> T open(String title) throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage, title));
    }

    @Test
    public void eachCarrierButtonSendsItsOwnPattern() throws Exception {
        ConsumerIrTest screen = open("Consumer IR test");
        screen.findViewById(R.id.consumer_ir_test_38k).performClick();
        screen.findViewById(R.id.consumer_ir_test_56k).performClick();
        assertEquals(38000, mEmitter.sent.get(0)[0]);
        // 74 is the pattern length recorded for the 38 kHz button's send.
        assertEquals(74, mEmitter.sent.get(0)[1]);
        assertEquals(56000, mEmitter.sent.get(1)[0]);
    }

    @Test
    public void fanOpenAndCloseSendTheirPatternsAt38k() throws Exception {
        ConsumerIrTestFan screen = open("Consumer IR test fan");
        screen.findViewById(R.id.consumer_ir_test_dev_open).performClick();
        screen.findViewById(R.id.consumer_ir_test_dev_close).performClick();
        // Open and close each send once, so the second entry is the close pattern.
        assertEquals(2, mEmitter.sent.size());
        assertEquals(38000, mEmitter.sent.get(1)[0]);
        assertEquals(72, mEmitter.sent.get(1)[1]);
    }

    @Test
    public void agingRepeatsThePatternUntilStopped() throws Exception {
        ConsumerIrAging screen = open("Consumer IR aging");
        screen.findViewById(R.id.consumer_ir_test_dev_open).performClick();
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        // Advances the main looper's clock by 25 ms, running the repeats scheduled in that span;
        // three sends are expected by then.
        looper.idleFor(Duration.ofMillis(25));
        int rounds = mEmitter.sent.size();
        screen.findViewById(R.id.consumer_ir_test_dev_close).performClick();
        // A further 100 ms after the stop must add no sends, and the open button must be enabled
        // again.
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(3, rounds);
        assertEquals(rounds, mEmitter.sent.size());
        assertEquals(true, screen.findViewById(R.id.consumer_ir_test_dev_open).isEnabled());
    }
}
