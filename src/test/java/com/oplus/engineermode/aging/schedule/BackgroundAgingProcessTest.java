package com.oplus.engineermode.aging.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingService;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The background process of an aging set: started by the core service for the current set, it
 * starts one task per background item (each on its own thread) and, asked to stop, stops them
 * and reports the final state once the last one is done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundAgingProcessTest {
    private Application mApp;
    private final List<String> mStops = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mApp = AgingTestRun.start();
    }

    /** The core service's side of the binder: it hears when the process has stopped. */
    private IBackgroundAgingService bind(ServiceController<BackgroundAgingProcess> process, Intent intent)
            throws Exception {
        IBackgroundAgingService service = IBackgroundAgingService.Stub.asInterface(process.get().onBind(intent));
        service.setAgingStateListener(new IBackgroundAgingStateListener.Stub() {
            @Override
            public void onAgingStart() {
            }

            @Override
            public void onAgingPause() {
            }

            @Override
            public void onAgingResume() {
            }

            @Override
            public void onAgingStop(String agingFinalState) {
                mStops.add(agingFinalState);
            }
        });
        return service;
    }

    private static void idleAllLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // a finished task's own looper has quit and takes no more work
            if (new Handler(looper).post(() -> { })) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void runsTheSetsBackgroundTasksUntilStopped() throws Exception {
        AgingTestRun.saveAgingSetting("aging_set_1");
        AgingTestRun.launchCoreService(new Intent(mApp, AgingScheduleCoreService.class)
                .putExtra("manual_launch", true));
        Intent processIntent = shadowOf(mApp).getNextStartedService();
        ServiceController<BackgroundAgingProcess> process =
                Robolectric.buildService(BackgroundAgingProcess.class, processIntent).create().startCommand(0, 1);
        IBackgroundAgingService service = bind(process, processIntent);

        // (the core service's bind to the process is listed among the started services too)
        Intent itemIntent;
        do {
            itemIntent = shadowOf(mApp).getNextStartedService();
        } while (!itemIntent.hasExtra("aging_item_name"));
        assertEquals(BackgroundAgingProcess.class.getName(), itemIntent.getComponent().getClassName());
        assertEquals("thermal_aging", itemIntent.getStringExtra("aging_item_name"));
        process.withIntent(itemIntent).startCommand(0, 2);
        assertEquals("[thermal_aging]", GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                .getLastBGAgingItem());

        service.stopAging(AgingState.PASS.name());
        idleAllLoopers();

        assertEquals(List.of("PASS"), mStops);
        assertEquals(AgingState.PASS, AgingScheduleManager.getInstance().getCurrentAgingSetItem()
                .getBackgroundAgingItems().get(0).getAgingState());
    }

    @Test
    public void stopWithNoTaskRunningIsAnsweredAtOnce() throws Exception {
        ServiceController<BackgroundAgingProcess> process =
                Robolectric.buildService(BackgroundAgingProcess.class).create();

        bind(process, new Intent()).stopAging(AgingState.MANUAL_ABORT.name());

        assertEquals(List.of("MANUAL_ABORT"), mStops);
    }
}
