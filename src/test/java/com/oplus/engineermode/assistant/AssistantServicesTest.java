/*
 * Drives the assistant's background services inside Robolectric. It covers the Wi-Fi helper, which
 * compares the connection's RSSI with a threshold to choose between the target AP and the current
 * one, and the Wi-Fi monitor, which turns Wi-Fi off through an alarm once the accelerometer
 * reports the phone standing upright. It also covers three overlay services that draw
 * millimetre-sized marks or a cover screen. Each test feeds input through Robolectric shadows
 * (connection info, sensor events, alarms, key events, an extra display) and then checks the
 * visible effect: feedback strings, configured networks, the Wi-Fi state, or the views added to a
 * window manager. Services are built with service controllers, so their work runs on the test
 * thread, and any work posted to the main looper runs only once the test idles it.
 */
package com.oplus.engineermode.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.assistant.impl.WirelessAssistant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The assistant's services, started as the factory PC's shell commands start them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AssistantServicesTest {
    /**
     * The application whose system services and shadows every test reads from.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void wifiHelperMovesToTheTargetApOnlyWhenTheSignalIsWeak() throws Exception {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        // The current connection is fixed at -80 dBm, and each call's threshold is compared with
        // it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-80);
        shadowOf(wifi).setConnectionInfo(info);
        // A CopyOnWriteArrayList accepts additions from whichever thread the feedback callback
        // runs on.
        List<String> feedback = new CopyOnWriteArrayList<>();
        // The feedback channel is initialised before the collector is registered, and it is shut
        // down at the end of the test.
        LocalCommandFeedback.init();
        LocalCommandFeedback.getInstance().registerCommandFeedback(feedback::add);

        // With -70 the signal of -80 falls below the threshold, so the helper joins FactoryAP;
        // with -90 the signal is above it, so the helper keeps the current AP.
        connect("-70");
        connect("-90");
        assertEquals(List.of("OK:signal is week, connect to target ap",
                "OK:signal is strong, keep original ap"), feedback);
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        // Only the first call added a network, so exactly one configured network remains after
        // both calls.
        assertEquals(1, networks.size());
        assertEquals("\"FactoryAP\"", networks.get(0).SSID);
        assertTrue(wifi.isWifiEnabled());
        LocalCommandFeedback.deinit();
    }

    @Test
    public void wifiHelperKeepsTheApWhenNoThresholdIsGiven() throws Exception {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-80);
        shadowOf(wifi).setConnectionInfo(info);
        List<String> feedback = new CopyOnWriteArrayList<>();
        LocalCommandFeedback.init();
        LocalCommandFeedback.getInstance().registerCommandFeedback(feedback::add);

        // With no threshold the helper reports a strong signal and configures no network at all.
        connect(null);
        assertEquals(List.of("OK:signal is strong, keep original ap"), feedback);
        assertEquals(0, wifi.getConfiguredNetworks().size());
        LocalCommandFeedback.deinit();
    }

    /** What the assistant's --execute_wifi_connect sends to the helper, as an IntentService. */
    private void connect(String threshold) throws Exception {
        Intent intent = new Intent("com.oplus.engineermode.assistant.EngineerWifiHelper.connectTargetAP")
                .setClass(mApp, EngineerWifiHelper.class).putExtra("ssid", "FactoryAP")
                .putExtra("password", "12345678").putExtra("threshold", threshold);
        ServiceController<EngineerWifiHelper> helper =
                Robolectric.buildService(EngineerWifiHelper.class, intent).create();
        // Calling onHandleIntent directly runs the work on the test thread instead of on the
        // IntentService's worker, so it is finished before connect returns.
        helper.get().onHandleIntent(intent);
        helper.destroy();
    }

    @Test
    public void wirelessAssistantNamesChannel14ByItsFrequency() {
        // 2484 MHz is the Wi-Fi standard's frequency for 2.4 GHz channel 14, which does not follow
        // the 5 MHz spacing of channels 1 to 13.
        assertEquals(14, new WirelessAssistant(mApp).getChannelByFrequency(2484));
    }

    /** Starts the monitor as the assistant's --start_monitor_wifi_state_change 5000 8000 does. */
    private Sensor startWifiMonitor(SensorManager sensors) {
        // The accelerometer is added before the command runs, so it is already present when the
        // monitor starts listening.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        new WirelessAssistant(mApp).exec(new String[] {"--start_monitor_wifi_state_change",
                "5000", "8000"});
        // The command only starts the service, so the test takes the started intent and builds the
        // monitor itself.
        Intent start = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(WifiStateMonitorService.class, start).create().startCommand(0, 1);
        return accelerometer;
    }

    @Test
    public void wifiMonitorTurnsWifiOffWhenThePhoneStandsUpright() {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        Sensor accelerometer = startWifiMonitor(sensors);

        // Gravity mostly along the y axis means the phone is standing upright.
        SensorEvent upright = new SensorEvent(accelerometer, 0, 0, new float[] {0.5f, 9.8f, 0.5f});
        shadowOf(sensors).sendSensorEventToListeners(upright);
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);
        // An upright reading schedules exactly one alarm instead of turning Wi-Fi off at once.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // the alarm goes off; the app holds its own broadcast permission
        shadowOf(mApp).grantPermissions("oplus.permission.engineermode.COMPONENT_SAFE");
        // Wi-Fi goes off only when the alarm fires and the main looper has run what it posted.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void wifiMonitorTurnsWifiOffWhenThePhoneStandsUprightAgainAfterLyingOnItsSide() {
        // With auto-scheduling on, the alarms fire as idling moves the clock, so the test never
        // fires them by hand.
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(mApp).grantPermissions("oplus.permission.engineermode.COMPONENT_SAFE");
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        Sensor accelerometer = startWifiMonitor(sensors);

        SensorEvent upright = new SensorEvent(accelerometer, 0, 0, new float[] {0.5f, 9.8f, 0.5f});
        shadowOf(sensors).sendSensorEventToListeners(upright);
        // Gravity along x means the phone is lying on its side.
        shadowOf(sensors).sendSensorEventToListeners(
                new SensorEvent(accelerometer, 0, 0, new float[] {9.8f, 0.5f, 0.5f}));
        // on its side past the first alarm's time, then upright again for longer than 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(sensors).sendSensorEventToListeners(upright);
        // The second upright reading starts a new wait, and the 6 s of idling carries it past its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void smartMarkShowsTheMarksInMillimetresOfThisScreen() {
        Intent intent = new Intent(mApp, SmartMarkUIService.class)
                .putExtra("MARK_WIDTH", 60).putExtra("MARK_HEIGHT", 120);
        Robolectric.buildService(SmartMarkUIService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
        ImageView mark = onlyOverlayImage();
        // Pixels per millimetre are rounded before the multiplication: for an xdpi of 160, 160 /
        // 25.4 = 6.3 rounds to 6, so a 60 mm mark is 360 px wide.
        assertEquals(60 * Math.round(dm.xdpi / 25.4f), mark.getLayoutParams().width);
        assertEquals(120 * Math.round(dm.ydpi / 25.4f), mark.getLayoutParams().height);
    }

    @Test
    public void miniMarkShowsTheMarksOnTheOuterScreenOfAFoldingPhone() {
        // the outer screen: a second display with the name of the default one
        DisplayManager displays = mApp.getSystemService(DisplayManager.class);
        String name = displays.getDisplay(Display.DEFAULT_DISPLAY).getName();
        // The outer screen is recognised by sharing the default display's name, so the new display
        // copies it.
        Display outer = displays.getDisplay(ShadowDisplayManager.addDisplay("", name));
        Robolectric.buildService(MiniMarkUIService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A context for the outer display gives the window manager whose views the mark service
        // added.
        WindowManager outerWm = (WindowManager) mApp.createDisplayContext(outer)
                .getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(outerWm)).getViews());
        assertEquals(1, views.size());
        // the default 58 x 130 mm mark, in millimetres of the screen
        DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
        // The mark is the first child of the single overlay view group.
        View mark = ((ViewGroup) views.get(0)).getChildAt(0);
        assertEquals(58 * Math.round(dm.xdpi / 25.4f), mark.getLayoutParams().width);
        assertEquals(130 * Math.round(dm.ydpi / 25.4f), mark.getLayoutParams().height);
    }

    @Test
    public void miniMarkStopsOnAPhoneWithoutAnOuterScreen() {
        ServiceController<MiniMarkUIService> mark =
                Robolectric.buildService(MiniMarkUIService.class).create();
        // Without a second display, creating the service is enough to make it stop itself.
        assertTrue(shadowOf(mark.get()).isStoppedBySelf());
    }

    @Test
    public void smartCoverQuitsOnThreeVolumeDownAndThreeVolumeUpPresses() {
        ServiceController<SmartCoverUIService> cover = Robolectric.buildService(
                SmartCoverUIService.class, new Intent(mApp, SmartCoverUIService.class)
                        .putExtra("AUTO_QUIT_TIME_OUT", 60000)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlays().size());
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP}) {
            // Three volume-down releases followed by three volume-up releases, each sent as an
            // ACTION_UP event to the key manager's listeners.
            OplusKeyEventManager.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(cover.get()).isStoppedBySelf());
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        // The views are copied into a new list, so the result is a snapshot of the overlays at the
        // time of the call.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    private ImageView onlyOverlayImage() {
        List<View> views = overlays();
        // Fails unless exactly one overlay is showing, then returns that overlay's first child as
        // the mark image.
        assertEquals(1, views.size());
        return (ImageView) ((ViewGroup) views.get(0)).getChildAt(0);
    }
}
