package com.oplus.engineermode.aging.agingcase.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Foreground aging cases started as the set's foreground process starts them (the item's setting
 * as an extra): each hands back one result and books one record of it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForegroundAgingCasesTest {
    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> agingCase, String setting) {
        Intent intent = new Intent().putExtra("aging_item_setting", setting);
        ActivityController<T> controller = Robolectric.buildActivity(agingCase, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<AgingItemSubRecord> records(String itemName) {
        return AgingItemRecordManager.getInstance().getCurrentAgingItemRecord(itemName)
                .getAgingItemSubRecordList();
    }

    @Test
    public void gpuStressTestLeftBeforeItsResultIsAUserAbort() {
        ActivityController<GPUAgingCase> controller =
                launch(GPUAgingCase.class, "{\"aging_item_id\":10005}");
        // the phone has no GPU here, so the stress test has no result when the screen is left
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        assertEquals(100000, shadowOf(controller.get()).getResultCode());
        List<AgingItemSubRecord> records = records("gpu_aging");
        assertEquals(1, records.size());
        assertEquals(AgingState.MANUAL_ABORT, records.get(0).getItemAgingState());
    }
}
