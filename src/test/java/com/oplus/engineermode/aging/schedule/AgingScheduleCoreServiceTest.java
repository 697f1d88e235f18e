package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.IdleAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.RebootCase;
import com.oplus.engineermode.aging.agingcase.foreground.VideoAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingInitCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingUninitializedCase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.GlobalRecordManager;
import com.oplus.engineermode.aging.setting.activity.AgingSetItemSettingModifyFragment;
import com.oplus.engineermode.aging.setting.activity.AgingSetSettingActivity;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An aging run: a manual launch of the schedule core service runs the sets of the saved aging
 * setting, or of the shipped default one, in order (each as a background and a foreground process
 * whose cases hand back their results), records each set's state and archives the run when the
 * last set is done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingScheduleCoreServiceTest {
    private Application mApp;
    /** What happens on the phone while a case handed a pass plays. */
    private Runnable mWhileHandedPass = () -> { };

    @Before
    public void setUp() throws Exception {
        mApp = AgingTestRun.start();
    }

    private ServiceController<AgingScheduleCoreService> manualLaunch() {
        return AgingTestRun.launchCoreService(new Intent(mApp, AgingScheduleCoreService.class)
                .putExtra("manual_launch", true));
    }

    /**
     * Runs the set's cases as its foreground process starts them, each case on the host except the
     * ones handed a pass (they play for minutes); the idle case sleeps until its alarm; a reboot
     * that a case asks for is done as on the phone: the core service goes, the phone boots, the
     * process comes back with the boot reason. Returns the cases in the order they ran.
     */
    private List<String> runCases(ServiceController<AgingScheduleCoreService> service, String setName,
            List<String> handedPass) throws Exception {
        List<String> cases = new ArrayList<>();
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(mApp, setName, null);
        ShadowActivity.IntentForResult next;
        // (until the record screen the core service starts when the run is done)
        while ((next = shadowOf(process).getNextStartedActivityForResult()) != null && next.requestCode >= 0
                && cases.size() < 20) {
            String name = next.intent.getComponent().getClassName();
            cases.add(name);
            if (handedPass.contains(name)) {
                mWhileHandedPass.run();
                shadowOf(process).receiveResult(next.intent, 100002, null);
                AgingTestRun.idle();
                continue;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), next.intent).setup();
            Activity agingCase = controller.get();
            // the calibration data check waits for the detections that report on other threads
            for (int i = 0; i < 40 && !agingCase.isFinishing(); i++) {
                Thread.sleep(50);
                AgingTestRun.idle();
            }
            if (name.equals(IdleAgingCase.class.getName())) {
                sleepThroughTheAlarm(controller);
            }
            // a failing case keeps its screen up for 2 s before it hands back its result
            if (!agingCase.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            int result = shadowOf(agingCase).getResultCode();
            shadowOf(process).receiveResult(next.intent, result, shadowOf(agingCase).getResultIntent());
            AgingTestRun.idle();
            if (result == 100004) {
                service.destroy();
                shadowOf(mApp).clearStartedServices();
                new AgingBootCompleteReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
                service = AgingTestRun.launchCoreService(shadowOf(mApp).getNextStartedService());
                process = AgingTestRun.openForegroundProcess(mApp, setName, "AGING_NO_ERROR");
            }
        }
        return cases;
    }

    /**
     * The idle case arms its wake alarm and counts 5 s down to putting the screen off; the phone
     * suspends until the alarm, whose intent goes back to the case, which counts 5 s down again
     * before it wakes the phone and hands back the share of the time spent suspended.
     */
    private void sleepThroughTheAlarm(ActivityController<? extends Activity> idleCase) throws Exception {
        // its window shows, as on the phone (the host does not tell the views, so the countdown
        // would not run)
        idleCase.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AlarmManager alarms = idleCase.get().getSystemService(AlarmManager.class);
        for (int i = 0; i < 40 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(PhoneHost.sleepUntilNextAlarm(idleCase.get()));
        assertTrue(PhoneHost.deliverToTop(idleCase,
                shadowOf(idleCase.get()).getNextStartedActivityForResult().intent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** The set's foreground process starts its case, which hands back the given result. */
    private void runSet(String setName, int caseResult) {
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(mApp, setName, null);
        Intent caseIntent = shadowOf(process).getNextStartedActivityForResult().intent;
        assertEquals(RebootCase.class.getName(), caseIntent.getComponent().getClassName());
        shadowOf(process).receiveResult(caseIntent, caseResult, null);
        AgingTestRun.idle();
    }

    private static GlobalRecordManager history() {
        String startTimeStamp = AgingScheduleManager.getInstance().getHistoryRecordList().get(0);
        return GlobalAgingRecordFactory.getInstance().getHistoryGlobalAgingRecord(startTimeStamp);
    }

    @Test
    public void manualLaunchRunsTheShippedDefaultSetsCasesAndArchivesTheRun() throws Exception {
        // nothing saved: the run takes the default set the app ships
        ServiceController<AgingScheduleCoreService> service = manualLaunch();
        GlobalRecordManager record = GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord();
        String startTimeStamp = record.getAgingStartTimeStamp();
        assertEquals(AgingState.AGING, record.getLastGlobalAgingState());
        Intent background = shadowOf(mApp).getNextStartedService();
        assertEquals(BackgroundAgingProcess.class.getName(), background.getComponent().getClassName());
        assertEquals("aging_set_1", background.getStringExtra("aging_set_item_name"));

        // the init case switches log and dump on, reboots, then checks the calibration data; the
        // uninit case checks it again and reboots to switch them off
        List<String> cases = runCases(service, "aging_set_1", Arrays.asList(VideoAgingCase.class.getName()));
        assertEquals(Arrays.asList(AgingInitCase.class.getName(), AgingInitCase.class.getName(),
                VideoAgingCase.class.getName(), IdleAgingCase.class.getName(),
                AgingUninitializedCase.class.getName(), AgingUninitializedCase.class.getName()), cases);

        assertNull(AgingScheduleManager.getInstance().getCurrentAgingSetItem());
        assertEquals(Arrays.asList(startTimeStamp), AgingScheduleManager.getInstance().getHistoryRecordList());
        assertTrue(history().isAgingInitialized());
        assertTrue(history().isAgingUninitialized());
        assertEquals(AgingState.PASS, history().getDevicesCaliDataVerifyResult());
        assertEquals("[{\"aging_set_1\":\"PASS\"}]", history().getAgingSetItemStateArrays().toString());
        assertEquals(AgingState.PASS, history().getLastGlobalAgingState());
    }

    @Test
    public void calibrationDataLostDuringTheRunFailsTheUninitCheck() throws Exception {
        // the rear camera's calibration passes when the run starts and is lost while the video plays
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
        mWhileHandedPass = () -> PhoneHost.cameraDetect().getResult().getStateResults().put("0", false);

        List<String> cases = runCases(manualLaunch(), "aging_set_1", Arrays.asList(VideoAgingCase.class.getName()));
        assertEquals(AgingUninitializedCase.class.getName(), cases.get(cases.size() - 1));
        assertEquals(AgingState.FAIL, history().getDevicesCaliDataVerifyResult());
        assertEquals("[\"Camera\"]", history().getDevicesCaliDataFailCategory());
        assertEquals("[{\"aging_set_1\":\"FAIL\"}]", history().getAgingSetItemStateArrays().toString());
    }

    @Test
    public void calibrationLostOnTheSecondItemOfACategoryFailsTheUninitCheck() throws Exception {
        // the rear camera's first item keeps its calibration, the second loses it while the video plays
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
        PhoneHost.cameraDetect().getResult().getTitles().put("1", "front calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("1", true);
        mWhileHandedPass = () -> PhoneHost.cameraDetect().getResult().getStateResults().put("1", false);

        runCases(manualLaunch(), "aging_set_1", Arrays.asList(VideoAgingCase.class.getName()));
        assertEquals(AgingState.FAIL, history().getDevicesCaliDataVerifyResult());
        assertEquals("[\"Camera\"]", history().getDevicesCaliDataFailCategory());
    }

    @Test
    public void aSetSavedInTheSetEditorRunsItsInitCaseThenItsCases() throws Exception {
        // the default set edited: the reboot case in place of the video and idle ones, and saved
        AgingSetSettingActivity settings =
                Robolectric.buildActivity(AgingSetSettingActivity.class).setup().get();
        AgingTestRun.idle();
        ListView sets = settings.findViewById(R.id.aging_set_list_view);
        sets.getAdapter().getView(0, null, sets).findViewById(R.id.item_operator_btn).performClick();
        AgingSetItemSettingModifyFragment editor = Robolectric.buildActivity(
                AgingSetItemSettingModifyFragment.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        AgingTestRun.idle();
        ListView items = editor.findViewById(R.id.aging_item_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            String name = ((TextView) row.findViewById(R.id.aging_set_item_title_tv)).getText().toString();
            if (name.matches("reboot_aging|video_aging|idle_aging")) {
                ((CompoundButton) row.findViewById(R.id.aging_set_item_switch))
                        .setChecked(name.equals("reboot_aging"));
            }
        }
        editor.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        shadowOf(mApp).clearNextStartedActivities();

        // every case runs on the host, the init case's calibration data check too
        List<String> cases = runCases(manualLaunch(), "aging_set_1", Collections.emptyList());
        List<String> expected = new ArrayList<>(Collections.nCopies(2, AgingInitCase.class.getName()));
        // the reboot item's three rounds, each a launch and a launch after its reboot
        expected.addAll(Collections.nCopies(6, RebootCase.class.getName()));
        expected.addAll(Collections.nCopies(2, AgingUninitializedCase.class.getName()));
        assertEquals(expected, cases);
        assertTrue(history().isAgingInitialized());
        assertEquals("[{\"aging_set_1\":\"PASS\"}]", history().getAgingSetItemStateArrays().toString());
    }

    private static AgingState setState(String setName) {
        return AgingItemRecordManager.getInstance().getAgingSetItemRecordFromFile(setName,
                AgingSettingFileImpl.getCurrentAgingRecordRootFile("aging_set")).getAgingState();
    }

    @Test
    public void failedSetLetsTheRunGoOnButTheRunFails() throws Exception {
        AgingTestRun.saveAgingSetting("aging_set_1", "aging_set_2");
        manualLaunch();

        runSet("aging_set_1", 100001);
        assertEquals("aging_set_2", AgingScheduleManager.getInstance().getCurrentAgingSetItem().getItemName());
        runSet("aging_set_2", 100002);

        assertEquals("[{\"aging_set_1\":\"FAIL\"},{\"aging_set_2\":\"PASS\"}]",
                history().getAgingSetItemStateArrays().toString());
        assertEquals(AgingState.FAIL, history().getLastGlobalAgingState());
    }

    @Test
    public void userAbortSkipsTheSetsUpToTheLastOne() throws Exception {
        AgingTestRun.saveAgingSetting("aging_set_1", "aging_set_2", "aging_set_3");
        manualLaunch();
        shadowOf(mApp).clearStartedServices();

        runSet("aging_set_1", 100000);

        assertEquals(AgingState.MANUAL_ABORT, setState("aging_set_1"));
        assertEquals(AgingState.SKIP, setState("aging_set_2"));
        assertEquals("aging_set_3", AgingScheduleManager.getInstance().getCurrentAgingSetItem().getItemName());
        // after an abort the last set runs without its background items
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void launchOverAnUnfinishedRunAsksAndDecliningAbortsItsSet() throws Exception {
        AgingTestRun.saveAgingSetting("aging_set_1", "aging_set_2");
        manualLaunch();
        manualLaunch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AgingTestRun.idle();

        // the unfinished set ends as an exception abort; the run goes on with its last set
        GlobalRecordManager record = GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord();
        assertEquals("[{\"aging_set_1\":\"EXCEPTION_ABORT\"}]", record.getAgingSetItemStateArrays().toString());
        assertEquals("aging_set_2", AgingScheduleManager.getInstance().getCurrentAgingSetItem().getItemName());
    }
}
