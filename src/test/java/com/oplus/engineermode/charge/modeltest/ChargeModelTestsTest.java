/*
 * Tests the charger list's model test screens on a VOOC phone whose charge config sets the level,
 * current and high-capacity limits the verdicts use. Each test puts values in the charger report
 * or the HAL's nodes, opens a screen with an optional TestMode extra, and reads the shown values
 * and verdicts; sample re-reads the report where a screen must react to a change. Some tests also
 * check what the screen wrote back to HAL nodes, the stored test record, or call ChargerTestUtils
 * directly with hand-built BatteryProperties. The charger HAL object is shared by every test in
 * the JVM, so any list it keeps must be cleared after use.
 */
package com.oplus.engineermode.charge.modeltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The charger list's tests: the charger tests, deviations, battery boost and the feature kit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeModelTestsTest {
    // a VOOC phone: charge test from 10 % to 96 %, at 1000 to 6000 mA, above 90 % at most 1500 mA
    private static final String CHARGE_CONFIG = "{\"vooc_support\": true, \"charge_spec\": {\"vooc\":"
            + " {\"charge.battery.level.range\": \"[10,96]\", \"high.capacity.threshold\": 90,"
            + " \"battery.current.range\": \"[1000,6000]\","
            + " \"high.capacity.battery.current.range\": \"[0,1500]\"}}}";
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The vendor config is written only on the first start in this JVM, so these VOOC limits
        // hold only if this start is the one that mounts it.
        mApp = ChargeDevice.start(CHARGE_CONFIG);
        // The battery_hmac node is set to 1 before each test, ahead of any screen opening.
        ChargeDevice.CHARGER.setNode("battery_hmac", "1");
    }

    private <T extends Activity> T open(Class<T> screen, String testMode) throws Exception {
        Intent intent = new Intent().setClassName(mApp, screen.getName());
        // The charger test screen chooses its mode from this extra; the other screens here are
        // opened without one.
        if (testMode != null) {
            intent.putExtra("TestMode", testMode);
        }
        return ChargeDevice.open(intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reports a charging AC charger with fast charge type 1, which the screens show as VOOC; only
     * the authentication flag and the level change between calls.
     */
    private static void vooc(String authenticate, String level) {
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2", "usb_fast_chg_type=1",
                "battery_authenticate=" + authenticate, "battery_capacity=" + level,
                "battery_current_now=2500", "battery_voltage_now=3950000", "battery_temp=280",
                "battery_charge_now=5012");
    }

    @Test
    public void voocChargerTestPassesOnAVoocChargerInRange() throws Exception {
        // Level 50 is inside [10,96] and 2500 mA inside [1000,6000], with an authentic battery on
        // a VOOC charger, so the test passes.
        vooc("1", "50");
        BatteryInfoShow test = open(BatteryInfoShow.class, "VoocCharger");
        assertEquals(mApp.getString(R.string.vooc_charger_test), test.getTitle().toString());
        assertEquals("50%", text(test, R.id.battery_cap_show));
        assertEquals(mApp.getString(R.string.vooc_charger_type),
                text(test, R.id.fastcharger_type_show));
        // battery_charge_now=5012 is shown as the charger voltage: 5012 / 1000 = 5.012, with a v
        // appended.
        assertEquals("5.012v", text(test, R.id.charger_vol_show));
        assertEquals("2500mA", text(test, R.id.charger_elec_show));
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.charge_pass));
    }

    @Test
    public void chargerTestFailsOnAnUnstandardBatteryAndStopsOnALowLevel() throws Exception {
        // Authentication 0 marks the battery unstandard, and that alone fails the test.
        vooc("0", "50");
        BatteryInfoShow test = open(BatteryInfoShow.class, "VoocCharger");
        assertEquals(mApp.getString(R.string.unstandard_battery),
                text(test, R.id.battery_type_show));
        assertEquals(mApp.getString(R.string.fail), text(test, R.id.charge_pass));

        // Level 5 is below the lower bound of 10, so the screen reports the level as too low
        // rather than judging the charge.
        vooc("1", "5");
        test = open(BatteryInfoShow.class, "VoocCharger");
        assertEquals(mApp.getString(R.string.sv_charge_battery_level_too_low),
                text(test, R.id.charge_pass));
    }

    @Test
    public void dualChargePumpDeviationIsJudgedOnItsSize() throws Exception {
        ChargeDevice.report("battery_capacity=60", "battery_status=2", "chargerAcOnline=true");
        // The node's sign is kept on screen, but the verdict and the stored record use the size:
        // -25 is stored as 25.
        ChargeDevice.CHARGER.setNode("cp_vbat_deviation", "-25");
        Activity test = open(DualCPVoltageDeviationActivity.class, null);
        assertEquals("-25 mV", text(test, R.id.vbat_deviation_tv));
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.test_result_tv));
        TestRecord record = TestRecordAssistant.queryTestRecord(
                new TestRecord(ReserveTestResult.VOLTAGE_DEVIATION).getRecordName());
        assertEquals(TestResult.PASS, record.getTestResult());
        assertEquals(25, record.queryIntParameter("voltage_deviation", -1));

        // A deviation of 31 fails, where 25 passed.
        ChargeDevice.CHARGER.setNode("cp_vbat_deviation", "31");
        test = open(DualCPVoltageDeviationActivity.class, null);
        assertEquals(mApp.getString(R.string.fail), text(test, R.id.test_result_tv));
    }

    @Test
    public void batteryBoostPassesWhenTheBoostReportsOk() throws Exception {
        // 3875000 µV is shown as 3.875 V, and the register value 26 is shown in hex as 0X1A.
        ChargeDevice.report("battery_voltage_now=3875000", "bob_status=1", "bob_status_reg=26");
        BatteryBoostTest test = open(BatteryBoostTest.class, null);
        assertEquals("3.875v", text(test, R.id.battery_vol_show));
        assertEquals("0X1A", text(test, R.id.tps6128_vol_show));

        // Moves the fake clock a second on before the click, like the click helpers in the other
        // test classes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        test.findViewById(R.id.start_btn).performClick();
        // Start turns the boost on through the bob_enable node, and the verdict comes two seconds
        // later on the main looper.
        assertEquals("1", ChargeDevice.CHARGER.getNode("bob_enable"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.result_show));
        // the boost is switched off again after the check
        assertEquals("0", ChargeDevice.CHARGER.getNode("bob_enable"));

        // A bob_status of 0 fails the check, and the failing status is appended to the fail text.
        ChargeDevice.report("battery_voltage_now=3875000", "bob_status=0");
        test.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mApp.getString(R.string.fail) + ":0", text(test, R.id.result_show));
    }

    @Test
    public void batteryBoostCannotStartAboveMaxVoltage() throws Exception {
        // 4250000 µV is 4250 mV, too high to start, so the screen shows why and keeps start
        // disabled.
        ChargeDevice.report("battery_voltage_now=4250000");
        BatteryBoostTest test = open(BatteryBoostTest.class, null);
        assertEquals(mApp.getString(R.string.sv_charge_battery_voltage_too_high),
                text(test, R.id.result_show));
        assertTrue(!test.findViewById(R.id.start_btn).isEnabled());
    }

    @Test
    public void featureTestListsEachFeatureWithItsResult() throws Exception {
        // Each added feature becomes one list row, in the order added; code 2 is shown as a fail
        // in red.
        ChargeDevice.CHARGER.addTestKitFeature("gpio", 0, "all high");
        ChargeDevice.CHARGER.addTestKitFeature("ntc", 2, "open circuit");
        BatteryFeatureTest test = open(BatteryFeatureTest.class, null);
        ListView list = test.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        TextView result = list.getAdapter().getView(1, null, list).findViewById(R.id.result);
        assertEquals("fail", result.getText().toString());
        assertEquals(Color.RED, result.getCurrentTextColor());
        TextView detail = list.getAdapter().getView(0, null, list).findViewById(R.id.result_detail);
        assertEquals("all high", detail.getText().toString());
    }

    @Test
    public void featureTestShowsAnUnknownCodeWithoutAResult() throws Exception {
        // Code 3 is not among the results shown, so the row's result text stays empty but is still
        // red.
        ChargeDevice.CHARGER.addTestKitFeature("gpio", 3, "busy");
        try {
            BatteryFeatureTest test = open(BatteryFeatureTest.class, null);
            ListView list = test.findViewById(R.id.lv);
            TextView result = list.getAdapter().getView(0, null, list).findViewById(R.id.result);
            assertEquals("", result.getText().toString());
            assertEquals(Color.RED, result.getCurrentTextColor());
        } finally {
            // the charger stand-in lives as long as the test JVM
            ((java.util.List<?>) ReflectionHelpers.getField(ChargeDevice.CHARGER, "mFeatureNames")).clear();
            ((java.util.List<?>) ReflectionHelpers.getField(ChargeDevice.CHARGER, "mFeatureResults")).clear();
        }
    }

    @Test
    public void dualBatteryDeviationIsReadOffCharge() throws Exception {
        // While the battery charges the screen gives no verdict; sub_voltage is already in
        // millivolts, while battery_voltage_now is in microvolts.
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2",
                "battery_voltage_now=3900000", "sub_voltage=3850");
        Activity test = open(DualBatteryVoltageDeviationActivity.class, null);
        // charging is stopped first, and no verdict is given while the battery charges
        assertEquals("0", ChargeDevice.CHARGER.getNode("mmi_charging_enable"));
        assertEquals("", text(test, R.id.test_result_tv));

        // Status 4 means the battery is not charging, so the deviation is judged: 3900 mV - 3850
        // mV = 50.
        ChargeDevice.report("chargerAcOnline=true", "battery_status=4",
                "battery_voltage_now=3900000", "sub_voltage=3850");
        sample(test);
        assertEquals("50", text(test, R.id.vbat_deviation_tv));
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.test_result_tv));

        // the verdict is given once a visit: a later reading does not judge again
        ChargeDevice.report("chargerAcOnline=true", "battery_status=4",
                "battery_voltage_now=3900000", "sub_voltage=3800");
        sample(test);
        assertEquals(mApp.getString(R.string.pass), text(test, R.id.test_result_tv));
    }

    @Test
    public void wirelessChargerTestShowsTheReceiversPower() throws Exception {
        // Wireless charger type 5 is shown as the BPP mode; the power is the current times the
        // voltage, 1200 mA × 5000 mV = 6 W, printed with six decimals.
        ChargeDevice.report("chargerWirelessOnline=true", "battery_status=2",
                "battery_capacity=60", "wireless_charger_type=5", "wireless_current_now=1200",
                "wireless_voltage_now=5000");
        Activity test = open(WirelessBatteryInfoShow.class, "Wireless_Normal_Charger");
        assertEquals(mApp.getString(R.string.charging_mode_BPP), text(test, R.id.charging_mode_id));
        assertEquals("1200mA", text(test, R.id.charger_rx_current_id));
        assertEquals("6.000000W", text(test, R.id.reverse_charge_power));

        // A wired fast charge type in the report while wireless is online makes the screen report
        // the wrong charger.
        ChargeDevice.report("chargerWirelessOnline=true", "battery_status=2",
                "battery_capacity=60", "usb_fast_chg_type=1");
        sample(test);
        assertEquals(mApp.getString(R.string.charger_wrong), text(test, R.id.charge_pass));
    }

    @Test
    public void chargerTestMarkJudgesTheCurrentByTheBatteryLevelAndTheTypeByTheMode() {
        // Level 95 is above the high-capacity threshold of 90, so the current is judged against
        // [0,1500], and 800 mA passes.
        BatteryProperties properties = new BatteryProperties(true, false, false,
                BatteryManager.BATTERY_STATUS_CHARGING, 95);
        properties.mBatteryCurrent = 800;
        properties.mFastChargerType = BatteryProperties.VOOC_CHARGER_TYPE;
        int mark = ChargerTestUtils.getChargerTestMark(ChargerTestUtils.VOOC_CHARGER_MODE, properties);
        // A set flag in the mark means that check passed: the current is in range and a VOOC
        // charger fits the VOOC mode.
        assertEquals(ChargerTestUtils.CHARGER_TEST_FLAG_BATTERY_CURRENT,
                mark & ChargerTestUtils.CHARGER_TEST_FLAG_BATTERY_CURRENT);
        assertEquals(ChargerTestUtils.CHARGER_TEST_FLAG_CHARGER_TYPE,
                mark & ChargerTestUtils.CHARGER_TEST_FLAG_CHARGER_TYPE);

        // At level 50 the range is [1000,6000], so 800 mA fails, and an SVOOC charger does not fit
        // the VOOC mode: both flags are clear.
        properties.mBatteryLevel = 50;
        properties.mFastChargerType = BatteryProperties.SVOOC_CHARGER_TYPE;
        mark = ChargerTestUtils.getChargerTestMark(ChargerTestUtils.VOOC_CHARGER_MODE, properties);
        assertEquals(0, mark & (ChargerTestUtils.CHARGER_TEST_FLAG_BATTERY_CURRENT
                | ChargerTestUtils.CHARGER_TEST_FLAG_CHARGER_TYPE));
        // no spec for this mode on this phone
        assertThrows(RuntimeException.class, () -> ChargerTestUtils.getChargerTestMark(
                ChargerTestUtils.PD_CHARGER_MODE, properties));
    }

    /** The monitor's next sample, as its timer takes it. */
    private static void sample(Activity test) {
        ((BatteryMonitor) ReflectionHelpers.getField(test, "mBatteryMonitor")).triggerSample();
        // Runs the work the sample posted to the main thread, so the views show the new report
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
