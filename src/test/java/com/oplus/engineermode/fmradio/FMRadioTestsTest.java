/*
 * Drives the FM radio test screens on two paths: the qcom FMRadioEngMode bound to FMRadioService
 * and the mtk FMRadioTest bound to FmService. Both run against an FmNative that has two stations
 * on the air. Each test sets the headset state first; open() then starts the real service,
 * registers its binder for the screen's bind and builds the screen. FmAudioHal lets the app see FM
 * support. Tests click list rows, move the clock, and read back the frequency FmNative was tuned
 * to, the found channel list, toasts and the result code.
 */
package com.oplus.engineermode.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.fmradio.FmNative;
import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.audio.HostAudioManager;
import com.oplus.engineermode.fmradio.base.mtk.FmService;
import com.oplus.engineermode.fmradio.base.qcom.FMRadioService;
import com.oplus.engineermode.fmradio.modeltest.FMRadioEngMode;
import com.oplus.engineermode.fmradio.modeltest.FMRadioTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Installs FmAudioHal as the AudioManager shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = FMRadioTestsTest.FmAudioHal.class)
public class FMRadioTestsTest {
    /**
     * Position of the multimedia tab that Tabs.page looks up.
     */
    private static final int MULTIMEDIA_TAB = 3;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        // two stations on the air, in 10 kHz units
        FmNative.putOnAir(8830);
        // FmNative.getFrequency reports these as 88.3 and 107.9, and the found list names them in
        // that order.
        FmNative.putOnAir(10790);
    }

    /**
     * The phone's audio HAL, as on a phone with an FM radio: it answers the app's FM support
     * query, which the app asks once as it starts.
     */
    @Implements(AudioManager.class)
    public static class FmAudioHal extends HostAudioManager {
        @Implementation
        @Override
        protected String getParameters(String keys) {
            // Only the exact key "oplus_fm_support" gets the FM answer; any other key goes on to
            // HostAudioManager.
            return "oplus_fm_support".equals(keys) ? "oplus_fm_support=1" : super.getParameters(keys);
        }
    }

    /** The service the screen binds to, as the headset test opens it (its "model_test" extra). */
    private <T extends Activity> T open(Class<T> screen, Class<? extends Service> service,
            boolean modelTest) {
        // Builds an intent aimed at the screen class with the model_test flag, then delegates to
        // the intent-taking overload.
        return open(screen, service, new Intent(mApp, screen).putExtra("model_test", modelTest));
    }

    private <T extends Activity> T open(Class<T> screen, Class<? extends Service> service,
            Intent intent) {
        // The service is created and its onBind binder is registered for its component name before
        // the screen is built, so a bind made while the screen is set up gets this binder.
        Service running = Robolectric.setupService(service);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, service), running.onBind(new Intent(mApp, service)));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // getChildAt counts from the first visible row, so a position is valid here only while the
        // list is scrolled to the top; the position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void headset(boolean plugged) {
        // Sets the AudioManager flag and sends a sticky plug broadcast with state 1 or 0, so a
        // receiver registered after the call still gets the last state.
        mApp.getSystemService(AudioManager.class).setWiredHeadsetOn(plugged);
        mApp.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", plugged ? 1 : 0));
    }

    private static void later(long millis) {
        // Moves the clock first, so messages posted with a delay are due when the looper idles.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qcomAutoSearchListsTheStationsOnAirAndTunesTheOneClicked() {
        headset(true);
        // a Qualcomm board with FM: the multimedia tab lists the Qualcomm radio test only
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // On this board the mtk entry is missing, so clickEntry returns false; the qcom entry
        // exists and starts the screen that getNextStartedActivity returns.
        assertFalse(Tabs.clickEntry(Tabs.page(main, MULTIMEDIA_TAB),
                mApp.getString(R.string.entrance_radiotest_mtk)));
        assertTrue(Tabs.clickEntry(Tabs.page(main, MULTIMEDIA_TAB),
                mApp.getString(R.string.entrance_radiotest_qcom)));
        FMRadioEngMode radio = open(FMRadioEngMode.class, FMRadioService.class,
                shadowOf(main).getNextStartedActivity());
        // Row 3 of the radio list starts the automatic search.
        click(radio, R.id.ListView_Radio, 3);

        ListAdapter found = ((ListView) radio.findViewById(R.id.ListView_Channel)).getAdapter();
        assertEquals(2, found.getCount());
        assertEquals("New Channel 88.3", found.getItem(0));
        assertEquals("New Channel 107.9", found.getItem(1));
        // Clicking the first found row tunes its station.
        click(radio, R.id.ListView_Channel, 0);
        assertEquals(88.3f, FmNative.getFrequency(), 0.001f);
    }

    @Test
    public void qcomModelTestTunesBothFixedChannelsThenTakesTheJudgement() {
        headset(true);
        FMRadioEngMode radio = open(FMRadioEngMode.class, FMRadioService.class, true);
        // In a model test, the first fixed channel is tuned after one second and the second after
        // two more.
        later(1000);
        assertEquals(88.3f, FmNative.getFrequency(), 0.001f);
        later(2000);
        assertEquals(107.9f, FmNative.getFrequency(), 0.001f);

        radio.findViewById(R.id.pass).performClick();
        // The pass button's result code is FMRadioEngMode.PASS.
        assertEquals(FMRadioEngMode.PASS, shadowOf(radio).getResultCode());
    }

    @Test
    public void qcomRadioComesBackWhenTheHeadsetIsPluggedAgain() {
        headset(true);
        FMRadioEngMode radio = open(FMRadioEngMode.class, FMRadioService.class, false);
        headset(false);
        // Each plug change is followed by an idle, so the screen handles the unplug before it sees
        // the plug again.
        shadowOf(Looper.getMainLooper()).idle();
        headset(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 tunes 107.9, which shows the radio works again after the replug.
        click(radio, R.id.ListView_Radio, 1);
        assertEquals(107.9f, FmNative.getFrequency(), 0.001f);
    }

    @Test
    public void qcomSearchWithoutHeadsetAsksForOne() {
        headset(false);
        FMRadioEngMode radio = open(FMRadioEngMode.class, FMRadioService.class, false);
        click(radio, R.id.ListView_Radio, 3);
        assertEquals("need headset!!!", ShadowToast.getTextOfLatestToast());
        // Without a headset the search only toasts, and the found list never gets an adapter.
        assertNull(((ListView) radio.findViewById(R.id.ListView_Channel)).getAdapter());
    }

    @Test
    public void mtkAutoSearchListsTheStationsAndTunesTheFirstFound() throws Exception {
        headset(true);
        FMRadioTest radio = open(FMRadioTest.class, FmService.class, false);
        click(radio, R.id.ListView_Radio, 3);
        ListView found = radio.findViewById(R.id.ListView_Channel);
        // The search finishes outside the looper, so the test polls up to 200 times with 10 ms
        // real sleeps, about two seconds, idling between tries until the adapter appears.
        for (int i = 0; i < 200 && found.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("New Channel 88.3", found.getAdapter().getItem(0));
        assertEquals("New Channel 107.9", found.getAdapter().getItem(1));
        // the search thread tunes the first station found once it has listed them
        for (int i = 0; i < 200 && FmNative.getFrequency() != 88.3f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(88.3f, FmNative.getFrequency(), 0.001f);
        // The toast ends with the number of stations found, 2.
        assertEquals(radio.getString(R.string.toast_channel_searched) + " 2",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mtkModelTestTunesTheFirstFixedChannelAndTakesTheJudgement() {
        headset(true);
        FMRadioTest radio = open(FMRadioTest.class, FmService.class, true);
        later(1000);
        assertEquals(88.3f, FmNative.getFrequency(), 0.001f);
        later(2000);
        assertEquals(107.9f, FmNative.getFrequency(), 0.001f);

        radio.findViewById(R.id.fail).performClick();
        // The fail button finishes with result code 3.
        assertEquals(3, shadowOf(radio).getResultCode());
    }
}
