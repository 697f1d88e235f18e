/*
 * Opens network screens of the app under Robolectric, each test with a fresh PhoneHost
 * application, and checks what the screens show, start or report. Small helpers build explicit
 * intents, read a TextView's text and take the next activity the application started. Fakes are
 * set before a screen is built where the screen reads them when it opens: charger HAL nodes,
 * global and secure settings, the telephony shadow's SIM state, engineer data and broadcasts. The
 * standby current test follows a loop: screen, alarm, measuring service, new intent back to the
 * same screen. Model-test screens are checked for the result code they finish with.
 */
package com.oplus.engineermode.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.engineer.OplusEngineerManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.network.manualtest.StanCurTest;
import com.oplus.engineermode.network.manualtest.StanCurTestService;
import com.oplus.engineermode.network.manualtest.calltest.CallTestActivity;
import com.oplus.engineermode.network.manualtest.simandslots.DoubleSimSlotsCheck;
import com.oplus.engineermode.network.manualtest.singlesim.SingleSimTest;
import com.oplus.engineermode.network.modeltest.AirInterfaceTest;
import com.oplus.engineermode.network.modeltest.SimDetectation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import vendor.oplus.hardware.charger.ChargerService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkScreensTest {
    /**
     * Application from PhoneHost.start, fresh for each test.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    private Intent intentFor(Class<?> screen) {
        // An explicit intent naming the screen by class inside the app's package.
        return new Intent().setClassName(mApp, screen.getName());
    }

    private String text(Activity screen, int id) {
        // The cast needs the view to be a TextView; an id missing from the layout gives a
        // NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // Idles first so that startActivity calls still posted to the main looper are recorded.
        // getNextStartedActivity removes what it returns, so each started activity is seen once,
        // and null comes back when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.app.Application) mApp).getNextStartedActivity();
    }

    @Test
    public void stanCurTestMeasuresTheBatteryCurrentInStandby() throws Exception {
        ChargerService charger = ChargeDevice.chargerHal();
        // The node value "9" is the current the screen is expected to show as 9mA.
        charger.setNode("battery_current_now", "9");
        // the line prepares the phone first: airplane mode on, location off
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        // setup() runs create, start and resume, so the screen has done its preparation and
        // scheduled its alarm before the asserts below.
        ActivityController<StanCurTest> controller = Robolectric.buildActivity(StanCurTest.class,
                intentFor(StanCurTest.class)).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(
                Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the measuring service is due 20 s after the screen goes off", alarm);
        // The alarm's PendingIntent holds the intent that will start the measuring service; it is
        // kept and reused for the second measurement.
        Intent due = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StanCurTestService.class.getName(), due.getComponent().getClassName());

        // the alarm starts the service: it reads the battery current and hands it back
        Robolectric.buildService(StanCurTestService.class, due).create().startCommand(0, 1);
        // The service answers by starting StanCurTest again, and the new intent is handed to the
        // same controller.
        Intent back = nextStarted();
        assertEquals(StanCurTest.class.getName(), back.getComponent().getClassName());
        // newIntent delivers to the existing instance, so screen still refers to the activity that
        // shows both measurements.
        controller.newIntent(back);
        StanCurTest screen = controller.get();
        // The text starts with the current in mA and a newline; the rest of the text is not
        // checked.
        assertTrue(text(screen, R.id.current_test_result).startsWith("9mA\n"));
        assertEquals(mApp.getString(R.string.pass), text(screen, R.id.current_test_decide));

        // above 12 mA fails
        charger.setNode("battery_current_now", "13");
        // The same saved intent starts a fresh service, which reads the node again, now 13.
        Robolectric.buildService(StanCurTestService.class, due).create().startCommand(0, 1);
        controller.newIntent(nextStarted());
        assertTrue(text(screen, R.id.current_test_result).startsWith("13mA\n"));
        assertEquals(mApp.getString(R.string.fail), text(screen, R.id.current_test_decide));
    }

    @Test
    public void stanCurTestSwitchesAirplaneModeOnBeforeMeasuring() {
        // Airplane mode starts off, so the screen has to switch it on itself.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ActivityController<StanCurTest> screen = Robolectric.buildActivity(StanCurTest.class,
                intentFor(StanCurTest.class)).setup();
        // Set to 1 by the time setup() returns.
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0));
        // the measurement waits until the change settles
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(
                Context.ALARM_SERVICE));
        // No alarm yet: the measurement is scheduled only after airplane mode has settled.
        assertNull(alarms.getNextScheduledAlarm());
        // leaving the screen during the wait starts no measurement
        screen.pause().stop().destroy();
        // Two seconds of looper time after destroy leave no alarm, so a delayed step does not
        // schedule the measurement once the screen has left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(alarms.getNextScheduledAlarm());
    }

    private PreferenceFragmentCompat callPage(FragmentActivity screen) {
        // Idles so the activity's fragment transactions are committed before the fragments are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first PreferenceFragmentCompat found is taken as the call page; with none, the
            // test fails with an AssertionError.
            if (f instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) f;
            }
        }
        throw new AssertionError("no call page");
    }

    @Test
    public void callTestDialsTheClickedNumber() {
        // A ready SIM; the clicked number is dialled with it.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        CallTestActivity screen = Robolectric.buildActivity(CallTestActivity.class,
                intentFor(CallTestActivity.class)).setup().get();
        PreferenceFragmentCompat page = callPage(screen);
        // The newer CallTest from the calltest package is the page this screen shows.
        assertTrue(page instanceof com.oplus.engineermode.network.manualtest.calltest.CallTest);
        assertTrue(Tabs.clickEntry(page, "Call 10086"));
        Intent call = nextStarted();
        // ACTION_CALL_PRIVILEGED is checked here, with the clicked number as a tel: URI.
        assertEquals(Intent.ACTION_CALL_PRIVILEGED, call.getAction());
        assertEquals("tel:10086", call.getData().toString());
    }

    @Test
    public void olderCallPageOffersOnlyTheEmergencyNumberWithoutASim() {
        // Without a SIM, only the emergency number stays enabled on the older page.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The older CallTest is shown inside EngineerFragmentContainer, named by class through
        // EXTRA_FRAGMENT.
        Intent intent = intentFor(EngineerFragmentContainer.class).putExtra(
                EngineerFragmentContainer.EXTRA_FRAGMENT,
                com.oplus.engineermode.network.manualtest.CallTest.class.getName());
        EngineerFragmentContainer screen = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        PreferenceFragmentCompat page = callPage(screen);
        // Preferences on this page are keyed by the number they call.
        assertFalse(page.findPreference("10086").isEnabled());
        assertTrue(page.findPreference("112").isEnabled());
        assertTrue(Tabs.clickEntry(page, "Call 112"));
        assertEquals("tel:112", nextStarted().getData().toString());
    }

    @Test
    public void doubleSimCheckTellsADeviceWithoutSimDetection() {
        DoubleSimSlotsCheck screen = Robolectric.buildActivity(DoubleSimSlotsCheck.class,
                intentFor(DoubleSimSlotsCheck.class)).setup().get();
        TextView result = screen.findViewById(R.id.double_sim_check_result);
        // On this host the screen finds no SIM detection support, and says so in red.
        assertEquals(mApp.getString(R.string.not_support_sim_detect_check),
                result.getText().toString());
        assertEquals(Color.RED, result.getCurrentTextColor());
    }

    @Test
    public void singleSimTestShowsTheStoredOperatorMarkList() {
        SingleSimTest screen = Robolectric.buildActivity(SingleSimTest.class,
                intentFor(SingleSimTest.class)).setup().get();
        // No engineer data has been saved yet, so showing the list leaves the text empty.
        screen.findViewById(R.id.buttonShow).performClick();
        assertEquals("", text(screen, R.id.textViewExport));

        // the list is read from the engineer data once, when the screen opens
        byte[] marks = "46000,46002,46007".getBytes();
        // The mark list is saved as raw bytes with its length under the screen's own action key.
        OplusEngineerManager.saveEngineerData(SingleSimTest.ACTION_GET_SINGLE_SIM_ARRAY, marks,
                marks.length);
        // A new screen is built because the list is read only when a screen opens; the first
        // screen would still show nothing.
        screen = Robolectric.buildActivity(SingleSimTest.class,
                intentFor(SingleSimTest.class)).setup().get();
        screen.findViewById(R.id.buttonShow).performClick();
        assertEquals("46000,46002,46007", text(screen, R.id.textViewExport));
        // the log folder is missing on this machine: the export says it wrote nothing
        screen.findViewById(R.id.buttonExport).performClick();
        assertTrue(text(screen, R.id.textViewExport).startsWith("Failed to write operator mark"));
    }

    @Test
    public void airInterfaceTestFailsWhenTheModemReportsNoStatus() {
        AirInterfaceTest screen = Robolectric.buildActivity(AirInterfaceTest.class,
                intentFor(AirInterfaceTest.class)).setup().get();
        // With no status from the modem the result is fail, and the operator's judgement buttons
        // stay hidden.
        assertEquals(mApp.getString(R.string.fail), text(screen, R.id.result));
        assertEquals(View.GONE, screen.findViewById(R.id.judgetment_layout).getVisibility());

        // in the model test the operator judges: the fail button reports 3
        AirInterfaceTest modelTest = Robolectric.buildActivity(AirInterfaceTest.class,
                intentFor(AirInterfaceTest.class).putExtra(
                        ModelTestItemBaseActivity.MODEL_TEST_EXTRA_KEY, true)).setup().get();
        modelTest.findViewById(R.id.fail).performClick();
        assertEquals(3, shadowOf(modelTest).getResultCode());
        assertTrue(modelTest.isFinishing());
    }

    @Test
    public void simDetectionPassesTheModelTestOnceTheCardIsIn() {
        SimDetectation screen = Robolectric.buildActivity(SimDetectation.class,
                intentFor(SimDetectation.class).putExtra(
                        ModelTestItemBaseActivity.MODEL_TEST_EXTRA_KEY, true)).setup().get();
        // Slot 1 shows fail while no card is in.
        assertEquals(mApp.getString(R.string.fail), text(screen, R.id.sim1_state));

        // Marks slot index 0 as holding a card; the broadcast below makes the screen check again.
        OplusOSTelephonyManager.getDefault(mApp).setSimInserted(0, true);
        mApp.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Idles so the receiver runs and updates the text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.pass), text(screen, R.id.sim1_state));
        // Advances the clock one second and idles so the delayed finish runs; the screen then ends
        // with result code 1.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }
}
