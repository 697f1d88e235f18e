/*
 * Drives the OFCP server as the factory PC would: each test starts a fresh phone host, creates and
 * starts the server service, and opens a FactoryPc on port 54656. Old MMI command numbers go out
 * over that connection, and answers come back as a fixed header followed by data bytes. The answer
 * helper checks the echoed command and leaves the buffer at the result byte. Sensors, audio,
 * system properties, config files and broadcasts are faked before the command is sent. A few tests
 * skip the PC and call a command test server straight through its binder interface, and tearDown
 * closes the PC before destroying the server.
 */
package com.oplus.engineermode.mmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.ofcp.connector.OFCPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Old MMI commands of each command server, sent by the factory PC to the OFCP server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MMICommandServersTest {
    /**
     * Application from PhoneHost.start, fresh for each test; system services and broadcasts in the
     * tests go through it.
     */
    private Application mApp;
    /**
     * Created and started in setUp and destroyed in tearDown, so no server outlives its test.
     */
    private ServiceController<OFCPServer> mServer;
    private FactoryPc mPc;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        FactoryPc.bindableServices(mApp);
        // create() then startCommand(0, 1) runs the service's onCreate and onStartCommand with
        // flags 0 and start id 1, as a started service would get.
        mServer = Robolectric.buildService(OFCPServer.class, new Intent(mApp, OFCPServer.class))
                .create().startCommand(0, 1);
        mPc = new FactoryPc(54656);
    }

    @After
    public void tearDown() throws Exception {
        mPc.close();
        mServer.destroy();
    }

    /** The answer to cmd: its result byte, then dataLength bytes of data. */
    private ByteBuffer answer(int cmd, int dataLength) throws Exception {
        mPc.sendOldMmi(cmd);
        // The header is 15 bytes: one leading byte, the echoed command as an int at offsets 1 to
        // 4, and the result byte at offset 14. For example answer(193, 1) reads 16 bytes, with the
        // one data byte at offset 15.
        ByteBuffer answer = ByteBuffer.wrap(mPc.read(15 + dataLength));
        // Skips the leading byte so the following getInt reads offsets 1 to 4.
        answer.get();
        assertEquals(cmd, answer.getInt());
        // Bytes 5 to 13 are not checked; the caller's first get() reads the result byte and later
        // reads take the data.
        answer.position(14);
        return answer;
    }

    @Test
    public void commonServerTellsWhetherTheCompassMovedOnEachAxis() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(compass);
        assertEquals("started", 1, answer(192, 0).get());
        // Two readings move x from 10 to 21 (span 11), y from -20 to -5 (span 15) and z from 40 to
        // 51 (span 11), so every axis spans more than 10.
        for (float[] values : new float[][] {{10, -20, 40}, {21, -5, 51}}) {
            sensors.sendSensorEventToListeners(new SensorEvent(compass, 0, 0, values), compass);
        }
        ByteBuffer result = answer(193, 1);
        // Skips the result byte so the next get() reads the one data byte, the moved flag.
        result.get();
        assertEquals("each axis spanned more than 10", 1, result.get());
    }

    @Test
    public void commonServerJudgesEachCompassRunOnItsOwn() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(compass);
        answer(192, 0);
        for (float[] values : new float[][] {{10, -20, 40}, {21, -5, 51}}) {
            sensors.sendSensorEventToListeners(new SensorEvent(compass, 0, 0, values), compass);
        }
        answer(193, 1);
        // A new 192 starts a second run with no sensor events sent, so a 0 here shows the spans of
        // the first run are not carried over.
        answer(192, 0);
        ByteBuffer result = answer(193, 1);
        result.get();
        assertEquals("not moved in this run", 0, result.get());
    }

    @Test
    public void commonServerAnswersBackLightCalibrationOnAPhoneWithoutOne() throws Exception {
        // Asked twice, and both answers must be 0, so the first query leaves nothing that changes
        // the second.
        for (int i = 0; i < 2; i++) {
            assertEquals("not supported", 0, answer(4864, 0).get());
        }
    }

    @Test
    public void fingerprintAutoTestOnAnOpticalSensorOfNoKnownMakeFailsAtItsTimeout() throws Exception {
        // Only the sensor type is set; no sensor make is given, so the auto test reaches its
        // timeout.
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        mPc.sendOldMmi(266);
        // nothing answers before the five seconds the auto test waits for the sensor
        assertEquals(0, mPc.read(1).length);
        // Advances the main looper by five seconds of fake time so the auto test's timeout fires
        // and the answer is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ByteBuffer answer = ByteBuffer.wrap(mPc.read(15));
        // Absolute reads: the command echo at offset 1 and the result byte at offset 14, leaving
        // the buffer position untouched.
        assertEquals(266, answer.getInt(1));
        assertEquals("failed", 0, answer.get(14));
    }

    @Test
    public void multimediaServerTellsWhetherAHeadsetIsPlugged() throws Exception {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        // One data byte follows the result: result 1 means the command was answered, and data 1
        // means a headset is plugged.
        ByteBuffer result = answer(48, 1);
        assertEquals(1, result.get());
        assertEquals("plugged", 1, result.get());
    }

    @Test
    public void aCommandQueuedAsAServerStopsIsDropped() throws Exception {
        // For each of the three command servers, a command is handed in through the binder just
        // before the service is destroyed.
        for (Class<? extends Service> type : List.of(CommonCommandTestServer.class,
                MultimediaCommandTestServer.class, ConnectivityCommandTestServer.class)) {
            ServiceController<? extends Service> server = Robolectric.buildService(type).create();
            IAutoTestService.Stub.asInterface(server.get().onBind(new Intent()))
                    .handleCommand(0x800000, new Bundle());
            server.destroy();
            // Runs whatever the command left queued after destroy; the test passes as long as
            // nothing throws here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commonServerPassesTheOtgOnlineCheckWhileADeviceIsPlugged() throws Exception {
        // a phone with an OTG port, as its devices config says
        File vendor = Files.createTempDirectory("vendor").toFile();
        File config = new File(vendor, "etc/devices_config/devices_config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"otg\": {\"support\": true}}".getBytes(StandardCharsets.UTF_8));
        // Adds the temp directory as a config level so the devices config written above is found
        // there.
        OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
        ServiceController<CommonCommandTestServer> server =
                Robolectric.buildService(CommonCommandTestServer.class).create();
        IAutoTestService service = IAutoTestService.Stub.asInterface(server.get().onBind(new Intent()));
        List<String> results = new ArrayList<>();
        // Each answer arrives as a bundle holding a JSON string; only its "result" field is kept,
        // in arrival order.
        service.setTestResultCallback(new IAutoTestResultCallback.Stub() {
            @Override
            public void onResult(Bundle data) {
                results.add(JsonParser.parseString(data.getString("mmi_command_response"))
                        .getAsJsonObject().get("result").getAsString());
            }
        });
        // The otg_online node is set to "1" and then to "0", and command 4113 is sent once for
        // each.
        for (String online : new String[] {"1", "0"}) {
            ChargeDevice.chargerHal().setNode("otg_online", online);
            service.handleCommand(4113, new Bundle());
            // Idling lets each answer reach the callback before the node changes, so results lines
            // up with the node values.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("PASS", "FAIL"), results);
        server.destroy();
    }

    @Test
    public void connectivityServerDisablesWifiItNeverEnabled() throws Exception {
        // Command 146 is sent with Wi-Fi never enabled, and it still answers 1.
        assertEquals("wifi disabled", 1, answer(146, 0).get());
    }

    @Test
    public void connectivityServerReportsTheWifiRssi() throws Exception {
        assertEquals("wifi enabled", 1, answer(144, 0).get());
        // A broadcast of RSSI -57 after Wi-Fi is enabled gives the server a reading to report.
        mApp.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_RSSI, -57));
        ByteBuffer result = answer(145, 4);
        assertEquals(1, result.get());
        // The four data bytes are one int, and ByteBuffer's default big-endian order reads them as
        // -57.
        assertEquals(-57, result.getInt());
    }
}
