package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.oplus.engineermode.aging.agingcase.foreground.IdleAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.RebootCase;
import com.oplus.engineermode.aging.agingcase.foreground.VideoAgingCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingInitCase;
import com.oplus.engineermode.aging.agingcase.foreground.initialize.AgingUninitializedCase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.GlobalRecordManager;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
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

    @Before
    public void setUp() throws Exception {
        mApp = AgingTestRun.start();
    }

    private void manualLaunch() {
        AgingTestRun.launchCoreService(new Intent(mApp, AgingScheduleCoreService.class)
                .putExtra("manual_launch", true));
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
        manualLaunch();
        GlobalRecordManager record = GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord();
        String startTimeStamp = record.getAgingStartTimeStamp();
        assertEquals(AgingState.AGING, record.getLastGlobalAgingState());
        Intent background = shadowOf(mApp).getNextStartedService();
        assertEquals(BackgroundAgingProcess.class.getName(), background.getComponent().getClassName());
        assertEquals("aging_set_1", background.getStringExtra("aging_set_item_name"));

        // each case of the set runs once and passes
        ForegroundAgingProcess process = AgingTestRun.openForegroundProcess(mApp, "aging_set_1", null);
        List<String> cases = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(process).getNextStartedActivityForResult()) != null && cases.size() < 10) {
            cases.add(next.intent.getComponent().getClassName());
            shadowOf(process).receiveResult(next.intent, 100002, null);
            AgingTestRun.idle();
        }
        assertEquals(Arrays.asList(AgingInitCase.class.getName(), VideoAgingCase.class.getName(),
                IdleAgingCase.class.getName(), AgingUninitializedCase.class.getName()), cases);

        assertNull(AgingScheduleManager.getInstance().getCurrentAgingSetItem());
        assertEquals(Arrays.asList(startTimeStamp), AgingScheduleManager.getInstance().getHistoryRecordList());
        assertEquals("[{\"aging_set_1\":\"PASS\"}]", history().getAgingSetItemStateArrays().toString());
        assertEquals(AgingState.PASS, history().getLastGlobalAgingState());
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
