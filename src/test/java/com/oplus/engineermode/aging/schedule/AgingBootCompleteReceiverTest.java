/*
 * Replays a phone boot in the middle of an aging run. The boot receiver's onReceive is called
 * directly, and the service it starts is read back from the application shadow. AgingTestRun
 * launches the core service with that intent, opens the set's foreground process with a boot
 * reason and feeds the reboot case's result back to it. Depending on whether the reboot case ran
 * before the boot, the run's abnormal boot records must end with a planned or an abnormal entry.
 * Every test starts from the saved setting with the single set "aging_set_1".
 */
package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.aging.agingcase.foreground.RebootCase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.GlobalRecordManager;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The phone boots during an aging run: the boot receiver starts the schedule core service, which
 * resumes the run where it stopped, the reboot counted as planned or as abnormal.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingBootCompleteReceiverTest {
    /**
     * Application returned by AgingTestRun.start; receivers and the core service are started
     * against it.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AgingTestRun.start();
        // Each test runs on a saved setting holding the one set "aging_set_1".
        AgingTestRun.saveAgingSetting("aging_set_1");
    }

    /** The boot broadcast; returns the intent the receiver started the core service with. */
    private Intent boot() {
        // Cleared first, so the next started service comes only from this broadcast, or is null
        // when the receiver starts nothing.
        shadowOf(mApp).clearStartedServices();
        // A new receiver gets the boot intent straight through onReceive; no broadcast is sent.
        new AgingBootCompleteReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(mApp).getNextStartedService();
    }

    /** The set's reboot case opened as its foreground process starts it; its result goes back. */
    private RebootCase runRebootCase(String bootReason) {
        // A null boot reason opens the process as on a first launch; a reason opens it as after a
        // reboot.
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(mApp, "aging_set_1", bootReason);
        Intent caseIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        RebootCase rebootCase = Robolectric.buildActivity(RebootCase.class, caseIntent).setup().get();
        AgingTestRun.idle();
        // The case's result code and data go back to the process by hand, since the two activities
        // are built separately.
        shadowOf(process).receiveResult(caseIntent, shadowOf(rebootCase).getResultCode(),
                shadowOf(rebootCase).getResultIntent());
        AgingTestRun.idle();
        return rebootCase;
    }

    private static GlobalRecordManager record() {
        return GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord();
    }

    private static String lastBootEvent() throws Exception {
        // Takes the last entry of the abnormal boot array. With an empty array, index -1 makes
        // org.json throw a JSONException.
        JSONObject event = record().getAbnormalBootRecords().getJSONObject(
                record().getAbnormalBootRecords().length() - 1);
        // Returned as text so the assertions can search it for a boot reason and print it as their
        // failure message.
        return event.toString();
    }

    @Test
    public void bootAfterTheRebootCaseResumesTheRun() throws Exception {
        ServiceController<AgingScheduleCoreService> service = AgingTestRun.launchCoreService(
                new Intent(mApp, AgingScheduleCoreService.class).putExtra("manual_launch", true));
        // After the first reboot case, the run's state must be REBOOT_PENDING before the phone
        // goes down.
        runRebootCase(null);
        assertEquals(AgingState.REBOOT_PENDING, record().getLastGlobalAgingState());
        // Destroying the service stands for the phone shutting down for the reboot.
        service.destroy();

        Intent launch = boot();
        assertEquals(AgingScheduleCoreService.class.getName(), launch.getComponent().getClassName());
        // The receiver marks its launch with boot_launch, unlike the manual_launch of the first
        // start.
        assertTrue(launch.getBooleanExtra("boot_launch", false));
        AgingTestRun.launchCoreService(launch);
        // The boot that follows the reboot case is logged as AGING_NO_ERROR, and the run stays on
        // "aging_set_1".
        assertTrue(lastBootEvent(), lastBootEvent().contains("AGING_NO_ERROR"));
        assertEquals("aging_set_1", AgingScheduleManager.getInstance().getCurrentAgingSetItem().getItemName());

        // the foreground process comes back with the boot reason, and the reboot case passes
        String startTimeStamp = record().getAgingStartTimeStamp();
        // The start timestamp is read before this call because the passing reboot case ends the
        // run. The record is then read back from history under that timestamp.
        assertEquals(100002, shadowOf(runRebootCase("AGING_NO_ERROR")).getResultCode());
        assertEquals(AgingState.PASS, GlobalAgingRecordFactory.getInstance()
                .getHistoryGlobalAgingRecord(startTimeStamp).getLastGlobalAgingState());
    }

    @Test
    public void bootWithoutAPlannedRebootCountsAsAbnormal() throws Exception {
        // No reboot case runs before the boot, so the run never reaches REBOOT_PENDING.
        AgingTestRun.launchCoreService(
                new Intent(mApp, AgingScheduleCoreService.class).putExtra("manual_launch", true));

        AgingTestRun.launchCoreService(boot());

        assertTrue(lastBootEvent(), lastBootEvent().contains("AGING_ABNORMAL_REBOOT"));
        assertEquals("aging_set_1", AgingScheduleManager.getInstance().getCurrentAgingSetItem().getItemName());
    }

    @Test
    public void abnormalBootIsRecordedOnceWhenTheCaseScreenTurns() throws Exception {
        AgingTestRun.launchCoreService(
                new Intent(mApp, AgingScheduleCoreService.class).putExtra("manual_launch", true));
        AgingTestRun.launchCoreService(boot());

        // the reboot case comes back with the abnormal boot and the screen turns before it finishes
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(mApp, "aging_set_1", "AGING_ABNORMAL_REBOOT");
        Intent caseIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        ActivityController<RebootCase> rebootCase = Robolectric.buildActivity(RebootCase.class, caseIntent).setup();
        // Recreate stands for the screen turning after setup and before the case finishes.
        rebootCase.recreate();
        // Two simulated seconds are enough for the case's delayed result to be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(100005, shadowOf(rebootCase.get()).getResultCode());
        // The recreated case still leaves a single round for reboot_aging, not one per instance.
        assertEquals(1, AgingItemRecordManager.getInstance().getCurrentAgingItemRecord("reboot_aging").getAgingItemTimes());
    }

    @Test
    public void bootWithTheCoreServiceRunningStartsNothing() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, AgingScheduleCoreService.class);
        // The ActivityManager shadow now lists the core service as running when the receiver
        // checks.
        shadowOf(mApp.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // With the service already running, the receiver starts no service.
        assertNull(boot());
    }
}
