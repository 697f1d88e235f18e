package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.FileUtils;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * An aging run on the host: the aging files (kept in the device's fixed debug directory) start
 * empty, the aging setting is saved as the settings page saves it, the services are opened with the
 * intents the program sends and the screens from the intents the app started.
 */
final class AgingTestRun {
    private AgingTestRun() {
    }

    static Application start() throws Exception {
        Application app = PhoneHost.start();
        // on the AC charger, charged and cool, so a manual launch passes the environment check
        ChargeDevice.chargerHal();
        ChargeDevice.report("chargerAcOnline=true", "battery_capacity=80", "battery_temp=25");
        FileUtils.deleteContentsAndDir(AgingSettingFileImpl.getAgingBaseDirFile());
        GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().newGlobalAgingRecord();
        // the keyguard is up, as after a boot; the aging screens ask to dismiss it
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return app;
    }

    /**
     * Aging sets of one foreground reboot case and one background thermal task each; the items'
     * other defaults come from the shipped aging config.
     */
    static void saveAgingSetting(String... setNames) throws Exception {
        JSONObject setting = new JSONObject();
        for (String setName : setNames) {
            setting.put(setName, new JSONObject()
                    .put("aging_set_item_enable", true)
                    .put("aging_set_item_cycle_times", 1)
                    .put("aging_set_item_fg_items", new JSONArray().put(item("reboot_aging", 10001)))
                    .put("aging_set_item_bg_items", new JSONArray().put(item("thermal_aging", 20001))));
        }
        AgingSetSettingManager.getInstance().saveAgingSetSetting(setting);
    }

    private static JSONObject item(String name, int id) throws Exception {
        return new JSONObject().put(name, new JSONObject().put("aging_item_id", id)
                .put("aging_item_enable", true).put("aging_item_cycle_times", 1)
                .put("aging_item_summary", name));
    }

    static ServiceController<AgingScheduleCoreService> launchCoreService(Intent intent) {
        ServiceController<AgingScheduleCoreService> controller =
                Robolectric.buildService(AgingScheduleCoreService.class, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    /** The foreground process the core service started for the set, with the boot reason it gave. */
    static ForegroundAgingProcess openForegroundProcess(Application app, String setName, String bootReason) {
        Intent intent = started(app, ForegroundAgingProcess.class);
        assertEquals(setName, intent.getStringExtra("aging_set_item_name"));
        assertEquals(bootReason, intent.getStringExtra("boot_reason"));
        return Robolectric.buildActivity(ForegroundAgingProcess.class, intent).setup().get();
    }

    /** The next start of that screen among the activities the app started; starts before it are passed over. */
    static Intent started(Application app, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && !new ComponentName(app, screen).equals(intent.getComponent())) {
        }
        assertNotNull(screen.getName() + " not started", intent);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
