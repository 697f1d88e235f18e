/*
 * Checks what launching WifiAdbHelper in command mode does: it switches location off and starts
 * WirelessTestAssistant, whose saved config takes the launch's SSID over the vendor config file.
 * The assistant counts down the config's timeout, then forgets every saved network, and a later
 * start restarts that countdown. setUp writes the vendor config and marks storage mounted before
 * the app starts. startFromCommand binds the test's own assistant and runs the activity. It then
 * delivers the start intent by hand and idles the main looper, so each test begins from a running
 * assistant.
 */
package com.oplus.engineermode.wireless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.wireless.wirelesstest.WirelessTestAssistant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiAdbHelperTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // the phone's own Wi-Fi test config, on its vendor partition
        File vendor = Files.createTempDirectory("vendor").toFile();
        File config = new File(vendor, "etc/engineermode/wifi_adb_config.ini");
        // Files.write creates no directories, so the etc/engineermode folders must exist first.
        config.getParentFile().mkdirs();
        // target_timeout=10 gives the 10-minute countdown the later tests idle through. The
        // password line is what the first test expects to survive the merge.
        Files.write(config.toPath(), "target_ssid=FactoryAP\ntarget_password=12345678\ntarget_timeout=10\n"
                .getBytes(StandardCharsets.UTF_8));
        // The temporary folder is registered as a config level before PhoneHost.start runs the
        // app.
        OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
        // The first test reads the run's config back from external storage, so storage is reported
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = PhoneHost.start();
    }

    @Test
    public void wifiMmiCommandStartsTheAssistantWithTheLinesAccessPoint() throws Exception {
        // Starting from high accuracy, not the default, means reading LOCATION_MODE_OFF afterwards
        // proves the launch turned location off. The -1 default would show an unset value.
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        WirelessTestAssistant assistant = startFromCommand();
        assertEquals(Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.getInt(
                mApp.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));

        // the run's config: the command's access point over the phone's own settings
        Properties saved = new Properties();
        try (FileReader reader = new FileReader(new File(
                EngineerEnvironment.getExternalStorageDirFile(), "wifi_adb_config.ini"))) {
            saved.load(reader);
        }
        // The SSID comes from the launch intent's extra and replaces FactoryAP from the vendor
        // file.
        assertEquals("LineAP", saved.getProperty("target_ssid"));
        // The intent carries no password, so this value can only come from the vendor file.
        assertEquals("12345678", saved.getProperty("target_password"));
        assistant.exitService();
    }

    @Test
    public void assistantForgetsTheSavedNetworksWhenItsTimeIsUp() {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        // The SSIDs are quoted, as WifiConfiguration wants for a plain-text name. Two networks
        // make the drop to zero more than a single removal.
        for (String ssid : new String[] {"\"Office\"", "\"Home\""}) {
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = ssid;
            wifi.addNetwork(network);
        }
        startFromCommand();
        // the config's timeout (10 minutes) runs out: the assistant exits and turns Wi-Fi off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void aSecondStartGivesTheAssistantItsFullTimeAgain() {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"Office\"";
        wifi.addNetwork(network);
        WirelessTestAssistant assistant = startFromCommand();
        // Six of the ten minutes pass, so the first countdown still has four minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // started again: a new 10 minute countdown
        assistant.onStartCommand(shadowOf(mApp).getAllStartedServices().stream()
                .filter(service -> WirelessTestAssistant.class.getName()
                        .equals(service.getComponent().getClassName()))
                .reduce((first, second) -> second).get(), 0, 2);
        // This is 11 minutes after the first start but only 5 into the new countdown, so the
        // network is still saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, wifi.getConfiguredNetworks().size());
        // The new countdown reaches its full 10 minutes here, so the network is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, wifi.getConfiguredNetworks().size());
    }

    /** Starts the assistant as the Wi-Fi MMI shell command does, with the line's access point. */
    private WirelessTestAssistant startFromCommand() {
        // The service is built by hand so the test holds the very instance the activity will
        // reach.
        WirelessTestAssistant assistant =
                Robolectric.buildService(WirelessTestAssistant.class).create().get();
        // Robolectric delivers this binder to any bindService call for the assistant's component.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, WirelessTestAssistant.class),
                assistant.onBind(new Intent(mApp, WirelessTestAssistant.class)));
        // as the Wi-Fi MMI shell command starts it, with the line's access point
        Intent launch = new Intent(mApp, WifiAdbHelper.class)
                .putExtra("LAUNCH_MODE", "COMMAND_LAUNCH").putExtra("target_ssid", "LineAP");
        // setup() runs the activity through create, start and resume with the launch intent.
        Robolectric.buildActivity(WifiAdbHelper.class, launch).setup();

        // The loop keeps the last matching intent, so a later start is preferred. If none matches,
        // started stays null and the assertion below throws.
        Intent started = null;
        for (Intent service : shadowOf(mApp).getAllStartedServices()) {
            if (WirelessTestAssistant.class.getName().equals(service.getComponent().getClassName())) {
                started = service;
            }
        }
        // The helper must tag the start intent with the app's own package name.
        assertEquals(mApp.getPackageName(), started.getStringExtra("LAUNCH_FROM"));
        // Robolectric only records started services, so the intent is handed to the assistant here
        // as start id 1.
        assistant.onStartCommand(started, 0, 1);
        // Idling runs the work the assistant posted while handling the start.
        shadowOf(Looper.getMainLooper()).idle();
        return assistant;
    }
}
