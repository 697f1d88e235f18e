/*
 * Tests two screens that show the modem's status: the antenna air-interface test, fed by the RF
 * cable status set on the engineer HAL that PhoneHost returns, and the double-SIM slot check, fed
 * by a SubsysRadioService registered with the service manager before the screen opens. Each test
 * sets the reading first, builds the activity, and then asserts the rows, the verdict text and
 * colour, and for the antenna test the stored test record. Verdicts that arrive late are reached
 * by advancing the shadow clock or by polling while idling the main looper.
 */
package com.oplus.engineermode.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.network.manualtest.simandslots.DoubleSimSlotsCheck;
import com.oplus.engineermode.network.modeltest.AirInterfaceTest;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.phone.SubsysRadioService;
import com.oplus.telephony.ISubsysRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import vendor.oplus.hardware.engineer.EngineerService;

/** The network screens that read the modem's status: the antennas' and the SIM trays'. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkStatusScreensTest {
    /**
     * Application context returned by PhoneHost.start, used to build intents and to resolve
     * expected strings.
     */
    private Context mApp;
    /**
     * HAL object whose RF cable status each antenna test sets before the screen reads it.
     */
    private EngineerService mHal;

    /**
     * Runs before every test, so each test starts with a new HAL reference and a newly started
     * app.
     */
    @Before
    public void setUp() throws Exception {
        mHal = PhoneHost.engineerHal();
        mApp = PhoneHost.start();
    }

    /**
     * Explicit intent that names the screen's class inside the app's own package.
     */
    private Intent intentFor(Class<?> screen) {
        return new Intent().setClassName(mApp, screen.getName());
    }

    /**
     * Casts without checking, so the id must belong to a TextView or one of its subclasses.
     */
    private TextView view(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Text of the i-th child row, counting from 0, and each row must be a TextView; the tests
     * expect the item label followed by a 1-based number and the field, such as label + "2: 0" for
     * i = 1.
     */
    private String antenna(LinearLayout rows, int i) {
        return ((TextView) rows.getChildAt(i)).getText().toString();
    }

    @Test
    public void airInterfaceTestPassesTheModelTestWhenNoAntennaReportsOne() {
        // Two fields separated by a newline, both 0, so the test expects two rows and no antenna
        // failing.
        mHal.setRfCableStatus("0\n0");
        // The model-test extra set to true is what, once the result is a pass, leads to the
        // delayed finish checked at the end of this test.
        AirInterfaceTest screen = Robolectric.buildActivity(AirInterfaceTest.class,
                intentFor(AirInterfaceTest.class).putExtra(
                        ModelTestItemBaseActivity.MODEL_TEST_EXTRA_KEY, true)).setup().get();
        LinearLayout rows = screen.findViewById(R.id.air_interface);
        String item = mApp.getString(R.string.ant_air_interface_item);
        assertEquals(2, rows.getChildCount());
        assertEquals(item + "1: 0", antenna(rows, 0));
        assertEquals(item + "2: 0", antenna(rows, 1));
        assertEquals(mApp.getString(R.string.pass), view(screen, R.id.result).getText().toString());
        assertEquals(Color.GREEN, view(screen, R.id.result).getCurrentTextColor());
        // The verdict is also saved under the key "ANT_AIR_INTERFACE_TEST", so a later query reads
        // PASS.
        assertEquals(TestResult.PASS,
                TestRecordAssistant.queryTestRecord("ANT_AIR_INTERFACE_TEST").getTestResult());

        // a pass reports itself to the model test half a second later
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Idling after the clock advance runs the messages that became due, including the delayed
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Result code 1 is the value this test expects a passing model test to finish with.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void airInterfaceTestFailsOnAnAntennaReportingOneAndRereadsOnResume() {
        // The fields are comma-separated here, and the second field is 1, so row index 1 is
        // expected to be red and the overall result to fail.
        mHal.setRfCableStatus("0,1");
        ActivityController<AirInterfaceTest> controller = Robolectric.buildActivity(
                AirInterfaceTest.class, intentFor(AirInterfaceTest.class)).setup();
        AirInterfaceTest screen = controller.get();
        LinearLayout rows = screen.findViewById(R.id.air_interface);
        assertEquals(Color.RED, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        assertEquals(mApp.getString(R.string.fail), view(screen, R.id.result).getText().toString());
        assertEquals(TestResult.FAIL,
                TestRecordAssistant.queryTestRecord("ANT_AIR_INTERFACE_TEST").getTestResult());

        // back on screen the status is read again, its rows replace the old ones; a field that is
        // no number counts 0, and the failure seen once stays
        mHal.setRfCableStatus("0,x,0");
        // Pausing and then resuming goes through onResume again, which this test expects to
        // re-read the HAL status.
        controller.pause().resume();
        // Three rows rather than five, since the re-read replaces the two earlier rows instead of
        // adding to them.
        assertEquals(3, rows.getChildCount());
        assertEquals(mApp.getString(R.string.ant_air_interface_item) + "2: 0", antenna(rows, 1));
        assertEquals(mApp.getString(R.string.fail), view(screen, R.id.result).getText().toString());
    }

    /** Opens the check on a radio reporting these trays and hot-swap status; waits for the verdict. */
    private DoubleSimSlotsCheck simCheck(int[] trays, byte hotswap, int verdict) throws Exception {
        OplusFeatureConfigManager.getInstance().declareFeature(
                "oplus.software.radio.sim_detect_check_support");
        OplusFeatureConfigManager.getInstance().declareFeature(
                "oplus.software.radio.engnw_sts_interface_support");
        // A new radio for each call, registered under its service name as an ISubsysRadio binder
        // so the screen finds this one.
        SubsysRadioService radio = new SubsysRadioService();
        radio.setSimTrays(trays);
        radio.setSimHotswapStatus(hotswap);
        ShadowServiceManager.addBinderService(SubsysRadioService.SERVICE_NAME, ISubsysRadio.class,
                radio);
        DoubleSimSlotsCheck screen = Robolectric.buildActivity(DoubleSimSlotsCheck.class,
                intentFor(DoubleSimSlotsCheck.class)).setup().get();
        // the replies come back over the radio's and the presenter's threads; the resume asks for
        // the SIM first, so its slots reply, answered last, is judged with the card known
        TextView result = view(screen, R.id.double_sim_check_result);
        TextView card = view(screen, R.id.sim_detect_check);
        // The card text as it reads before any reply arrives; the loop waits until the text
        // differs from it.
        String unknown = card.getText().toString();
        // Polls at most 300 times at 10 ms each, about 3 s, and stops early once the result shows
        // the expected verdict and the card text has changed; on a timeout the caller's assertions
        // fail.
        for (int i = 0; i < 300 && (!mApp.getString(verdict).equals(result.getText().toString())
                || unknown.equals(card.getText().toString())); i++) {
            Thread.sleep(10);
            // Idling delivers the replies that the background threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void doubleSimCheckShowsBothSlotsActiveWithTheCardIn() throws Exception {
        // Both trays report 1 and the hot-swap status is 2, so the test expects the card shown as
        // inserted and both slots judged active, each in green.
        DoubleSimSlotsCheck screen = simCheck(new int[]{1, 1}, (byte) 2,
                R.string.dual_sim_check_result_double);
        assertEquals(mApp.getString(R.string.dual_sim_check_result_sim_insert),
                view(screen, R.id.sim_detect_check).getText().toString());
        assertEquals(Color.GREEN, view(screen, R.id.sim_detect_check).getCurrentTextColor());
        assertEquals(mApp.getString(R.string.dual_sim_check_result_double),
                view(screen, R.id.double_sim_check_result).getText().toString());
        assertEquals(Color.GREEN, view(screen, R.id.double_sim_check_result).getCurrentTextColor());
    }

    @Test
    public void doubleSimCheckTellsASingleSlotAndAMissingCardOverridesIt() throws Exception {
        DoubleSimSlotsCheck single = simCheck(new int[]{1, 0}, (byte) 2,
                R.string.dual_sim_check_result_single);
        assertEquals(mApp.getString(R.string.dual_sim_check_result_single),
                view(single, R.id.double_sim_check_result).getText().toString());

        // Both trays are active, but hot-swap status 3 is expected to turn both the card line and
        // the verdict to "none" in red, replacing the double-slot verdict.
        DoubleSimSlotsCheck noCard = simCheck(new int[]{1, 1}, (byte) 3,
                R.string.dual_sim_check_result_none);
        String none = mApp.getString(R.string.dual_sim_check_result_none);
        assertEquals(none, view(noCard, R.id.sim_detect_check).getText().toString());
        assertEquals(none, view(noCard, R.id.double_sim_check_result).getText().toString());
        assertEquals(Color.RED, view(noCard, R.id.double_sim_check_result).getCurrentTextColor());
    }
}
