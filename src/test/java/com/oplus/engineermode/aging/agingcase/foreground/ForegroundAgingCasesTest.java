/*
 * Runs four foreground aging cases under Robolectric and checks what each leaves behind: its
 * result code, the sub-records it booked and any files or settings it touched. Most cases are
 * started the way the set's foreground process starts them, with the item's JSON setting in the
 * "aging_item_setting" extra. The factory mode case gets a "boot_reason" extra instead. The launch
 * helper drives each case to resumed and drains the main looper. Records are then read by item
 * name from the AgingItemRecordManager singleton, so each test reads only the rounds it booked
 * under its own item name.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.aging.agingcase.foreground.factorymode.FactoryModeAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.PreTestCase;
import com.oplus.engineermode.aging.agingcase.foreground.wlan.WlanDriverDetectAgingCase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.schedule.AgingScheduleCoreService;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Foreground aging cases started as the set's foreground process starts them (the item's setting
 * as an extra): each hands back one result and books one record of it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForegroundAgingCasesTest {
    /**
     * Context returned by PhoneHost.start in setUp; the Wi-Fi and pre-test cases reach system
     * services and global settings through it.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    /**
     * Runs the activity through Robolectric's setup (create, start, resume, visible), then drains
     * the main looper. Work the case posted during startup has then already run when the caller
     * inspects the case.
     */
    private static <T extends Activity> ActivityController<T> launch(Class<T> agingCase, String setting) {
        Intent intent = new Intent().putExtra("aging_item_setting", setting);
        ActivityController<T> controller = Robolectric.buildActivity(agingCase, intent).setup();
        // Without this idle, tasks the case posts while resuming would still be queued, and
        // isFinishing or the record list could be read too early.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The returned list holds one entry per round the item booked, so its size counts the results
     * the case recorded.
     */
    private static List<AgingItemSubRecord> records(String itemName) {
        return AgingItemRecordManager.getInstance().getCurrentAgingItemRecord(itemName)
                .getAgingItemSubRecordList();
    }

    @Test
    public void gpuStressTestLeftBeforeItsResultIsAUserAbort() {
        // The setting carries only the item id, so the case runs with its own defaults for
        // everything else.
        ActivityController<GPUAgingCase> controller =
                launch(GPUAgingCase.class, "{\"aging_item_id\":10005}");
        // the phone has no GPU here, so the stress test has no result when the screen is left
        controller.pause().stop();
        // Leaving the screen through pause and stop is enough for the case to finish itself; no
        // result is handed in from outside.
        assertTrue(controller.get().isFinishing());
        assertEquals(100000, shadowOf(controller.get()).getResultCode());
        // Exactly one sub-record is expected: leaving the screen books the abort once, not once
        // per lifecycle step.
        List<AgingItemSubRecord> records = records("gpu_aging");
        assertEquals(1, records.size());
        assertEquals(AgingState.MANUAL_ABORT, records.get(0).getItemAgingState());
    }

    @Test
    public void wlanDriverCheckFailsAtItsTimeoutWhileTheStatusQueryStillWaits() throws Exception {
        // Wi-Fi is switched off before the case starts.
        mApp.getSystemService(WifiManager.class).setWifiEnabled(false);
        // no Wi-Fi driver service answers here, so the firmware status query waits its 10 s
        ActivityController<WlanDriverDetectAgingCase> controller = launch(WlanDriverDetectAgingCase.class,
                "{\"aging_item_id\":10007,\"detect_delay\":0,\"detect_timeout\":1}");
        // Polls up to 40 times. Each pass sleeps 50 ms of real time so other threads can progress,
        // then moves the main looper clock on by 1 s. That gives up to 40 simulated seconds, far
        // past the 1 s detect_timeout. The loop stops on the first pass where the case is
        // finishing.
        for (int i = 0; i < 40 && !controller.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(controller.get().isFinishing());
        // The timeout outcome is told apart by this result code together with the overview text
        // below, not by a state value.
        assertEquals(100001, shadowOf(controller.get()).getResultCode());
        List<AgingItemSubRecord> records = records("wlan_driver_detect_aging");
        assertEquals(1, records.size());
        assertEquals("Detect Wlan FW/Driver Status TimeOut", records.get(0).getAgingOverview());
    }

    @Test
    public void factoryAgingKeepsTheReserveLogsItCouldNotCopy() throws Exception {
        // back from the aging reboot with a subsystem log in the reserve tree, where the aging
        // folder already holds a folder of the log's name
        File reserve = new File("/data/persist_log/cache/factory");
        // A plain java.io.File path, so the directory is made on the host's own file system.
        reserve.mkdirs();
        Files.write(new File(reserve, "sbl.log").toPath(), "sbl".getBytes(StandardCharsets.UTF_8));
        // mkdirs makes a directory named sbl.log under the aging folder's subsystem folder. A copy
        // of the log file onto that path therefore cannot succeed.
        new File(AgingSettingFileImpl.getAgingBaseDirFile(), "subsystem/sbl.log").mkdirs();
        // Only the boot reason is passed; this case is started without an aging item setting.
        Robolectric.buildActivity(FactoryModeAgingCase.class, new Intent()
                .putExtra("boot_reason", "AGING_NO_ERROR")).setup();
        // the case copies the logs on a thread of its own
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads whose class name starts with the case's class name, such as its inner or
            // anonymous thread classes, are joined. The file check below then runs after the copy
            // has ended. A thread already done is simply not in the map.
            if (thread.getClass().getName().startsWith(FactoryModeAgingCase.class.getName())) {
                thread.join();
            }
        }
        // The reserve log must still be there after the failed copy.
        assertTrue(new File(reserve, "sbl.log").exists());
    }

    @Test
    public void preTestLeftBeforeItsWifiSelfTestStartsLeavesWifiScanningAsItWas() throws Exception {
        // the aging schedule lets the first self test start once no background aging runs
        ServiceController<AgingScheduleCoreService> schedule =
                Robolectric.buildService(AgingScheduleCoreService.class).create();
        // All six listed item switches are off, and the activity is only created and started,
        // never resumed.
        ActivityController<PreTestCase> controller = Robolectric.buildActivity(PreTestCase.class,
                new Intent().putExtra("aging_item_setting", "{\"item_switch_camera\":false,"
                        + "\"item_switch_mic\":false,\"item_switch_fingerprint\":false,"
                        + "\"item_switch_touch_panel\":false,\"item_switch_bt\":false,"
                        + "\"item_switch_sensor\":false}")).create().start();
        // The screen is stopped and destroyed before it ever reaches resume.
        controller.stop().destroy();
        // Runs anything destroy posted to the main thread before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The value is read with a default of 0 and must be 0.
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "wifi_scan_always_enabled", 0));
        // The schedule service built at the start of this test is destroyed here.
        schedule.destroy();
    }
}
