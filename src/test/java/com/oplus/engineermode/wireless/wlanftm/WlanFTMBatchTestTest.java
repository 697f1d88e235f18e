/*
 * Runs WlanFTMBatchTest in command mode on a board reported as mt6789, with the batch read from
 * wifi_ftm.json in external storage. launch writes that JSON and starts the activity. It then
 * moves the clock on and polls the main looper until the batch finishes on its worker thread.
 * records reads the list adapter, whose items follow the JSON's records in order. The static
 * driver answers a command line with the reply set for it, and keeps the settings a command gave
 * it.
 */
package com.oplus.engineermode.wireless.wlanftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.wireless.WifiSocketHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import vendor.oplus.hardware.wifi.V1_1.WifiDriverService;

/** The WLAN FTM batch on an MTK board, whose driver needs no connection mode switch. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WlanFTMBatchTestTest {
    /** The phone's Wi-Fi driver service (one for the whole run, as the app keeps its proxy). */
    private static final WifiDriverService DRIVER = new WifiDriverService();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The board platform property is overridden before the app starts, so the batch runs as on
        // this board.
        ShadowSystemProperties.override("ro.board.platform", "mt6789");
        // The batch file lives in external storage, which must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = PhoneHost.start();
    }

    @Test
    public void commandLaunchedBatchRunsTheRecordsThenOpensTheNextCode() throws Exception {
        // The first record is marked disabled, so it stays NOT_TEST while the END record still
        // passes. next_code 8019 leads to WifiSocketHelper opening once the batch ends.
        WlanFTMBatchTest batch = launch("{\"next_code\":\"8019\",\"Channel\":["
                + "{\"title\":\"ANT0\",\"type\":\"Tx_On\",\"parameter\":{\"-f\":\"2412\"},"
                + "\"disable\":true},"
                + "{\"title\":\"END\",\"type\":\"UNINIT\"}]}");
        WlanFtmTestRecordAdapter records = records(batch);
        assertEquals(WlanFtmCommandState.NOT_TEST, records.getItem(0).getState());
        assertEquals(WlanFtmCommandState.PASS, records.getItem(1).getState());
        // the worker thread finishes the batch, then starts the next code's screen
        Intent next = shadowOf(batch).getNextStartedActivity();
        // The next screen is started from the worker thread, so this polls at most 300 × 10 ms = 3
        // s. If nothing starts, next stays null and the assertion throws.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            next = shadowOf(batch).getNextStartedActivity();
        }
        assertEquals(WifiSocketHelper.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEnabledRecordEndsWithTheDriversAnswer() throws Exception {
        // the phone's Wi-Fi driver service runs
        DRIVER.registerAsService("default");
        // With the driver registered, the enabled Tx_On record sends its -f 2412 parameter to the
        // driver.
        WlanFtmTestRecordAdapter records = records(launch("{\"Channel\":["
                + "{\"title\":\"ANT0\",\"type\":\"Tx_On\",\"parameter\":{\"-f\":\"2412\"}},"
                + "{\"title\":\"END\",\"type\":\"UNINIT\"}]}"));
        // the driver carried out the FTM command the record built, on the board's FTM tool
        assertEquals("2412", DRIVER.getSetting("-f"));
        // The enabled record and the teardown both pass.
        assertEquals(WlanFtmCommandState.PASS, records.getItem(0).getState());
        assertEquals(WlanFtmCommandState.PASS, records.getItem(1).getState());
    }

    @Test
    public void anRxOffRecordShowsThePacketsTheDriverCounted() throws Exception {
        // the driver counted 950 good packets of 1000 at -40 dBm on antenna 0 at 2412 MHz
        DRIVER.setReply("/odm/bin/mtkftm -a 0 -f 2412",
                "totalPackets = 1000\ngoodPackets = 950\nrssi = -40\nsuccess = 0");
        // The reply is set before registering, so the driver already holds it when the record's
        // command line arrives.
        DRIVER.registerAsService("default");
        WlanFtmTestRecordAdapter records = records(launch("{\"Channel\":["
                + "{\"title\":\"ANT0\",\"type\":\"Rx_Off\",\"parameter\":{\"-a\":\"0\","
                + "\"-f\":\"2412\"}},{\"title\":\"END\",\"type\":\"UNINIT\"}]}"));
        // Passing a null convertView makes the adapter inflate a fresh row for record 0. The
        // summary ends with a newline and the JSON of the three counters, for example totalPackets
        // = 1000 becomes "totalPackets":1000. The success line does not appear in it.
        TextView summary = records.getView(0, null, null).findViewById(R.id.case_summary_tv);
        assertTrue(summary.getText().toString(), summary.getText().toString().endsWith(
                "\n{\"totalPackets\":1000,\"goodPackets\":950,\"rssi\":-40}"));
    }

    @Test
    public void anRxOffAnswerWithALineWithoutASpaceStillEndsWithTheTeardown() throws Exception {
        // The last reply line, "OK", has no " = " in it. The test needs the teardown record to
        // pass all the same and the three counters to still be summarised.
        DRIVER.setReply("/odm/bin/mtkftm -a 1 -f 2437",
                "totalPackets = 1000\ngoodPackets = 990\nrssi = -45\nOK");
        DRIVER.registerAsService("default");
        WlanFtmTestRecordAdapter records = records(launch("{\"Channel\":["
                + "{\"title\":\"ANT1\",\"type\":\"Rx_Off\",\"parameter\":{\"-a\":\"1\","
                + "\"-f\":\"2437\"}},{\"title\":\"END\",\"type\":\"UNINIT\"}]}"));
        assertEquals(WlanFtmCommandState.PASS, records.getItem(1).getState());
        TextView summary = records.getView(0, null, null).findViewById(R.id.case_summary_tv);
        assertTrue(summary.getText().toString(), summary.getText().toString().endsWith(
                "\n{\"totalPackets\":1000,\"goodPackets\":990,\"rssi\":-45}"));
    }

    /** The factory PC's batch file, then the batch as the command starts it, run to its end. */
    private WlanFTMBatchTest launch(String wifiFtmJson) throws Exception {
        // The test writes the file where the batch reads it, under engineermode/wlan_ftm in
        // external storage.
        File config = new File(Environment.getExternalStorageDirectory(),
                "engineermode/wlan_ftm/wifi_ftm.json");
        // Files.write creates no directories, so the parent folders are made first.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), wifiFtmJson.getBytes(StandardCharsets.UTF_8));
        WlanFTMBatchTest batch = Robolectric.buildActivity(WlanFTMBatchTest.class,
                new Intent(mApp, WlanFTMBatchTest.class).putExtra("LAUNCH_MODE", "COMMAND_LAUNCH"))
                .setup().get();
        // Moving the system clock on by one second makes delayed main-looper work due within that
        // second ready to run on the next idle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Each round sleeps 10 ms so the worker thread can progress, then runs what it posted to
        // the main looper, for at most about 3 s.
        for (int i = 0; i < 300 && !batch.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This fails the test if the batch has not finished within the polling window.
        assertTrue(batch.isFinishing());
        return batch;
    }

    private static WlanFtmTestRecordAdapter records(WlanFTMBatchTest batch) {
        // The adapter's items follow the JSON's Channel array, so item 0 is the first record and
        // the last item is END.
        return (WlanFtmTestRecordAdapter)
                ((ListView) batch.findViewById(R.id.wlan_ftm_command_case_listview)).getAdapter();
    }
}
