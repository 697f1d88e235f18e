/*
 * Opens the download status screen the way a user would, through the entry on the main screen's
 * others tab. It checks the screen's verdict against what the engineer HAL and the OTA record
 * hold. A complete download record alone passes in green; no record, or a failed upgrade in the
 * OTA record, fails.
 */
package com.oplus.engineermode.manualtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.OplusManager;
import android.widget.TextView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;

import vendor.oplus.hardware.engineer.EngineerService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadStatusTest {
    private static final int OTHERS_TAB = 6;
    private static final int DOWNLOAD_STATUS_DATA = 100001;
    private EngineerService mHal;
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // The HAL handle is kept so tests can write engineer data before opening the screen.
        mHal = PhoneHost.engineerHal();
        mApp = PhoneHost.start();
    }

    @Test
    public void downloadStatusPassesOnlyAfterACompleteDownload() {
        DownloadStatus none = open();
        // With nothing saved the screen prints the null info and a red fail.
        assertEquals("info:null", text(none, R.id.info));
        assertEquals(mApp.getString(R.string.fail), text(none, R.id.status));
        assertEquals(Color.RED, ((TextView) none.findViewById(R.id.status)).getCurrentTextColor());

        // the flashing tool left its record in the engineer data
        byte[] record = "download over 2026-01-05".getBytes(StandardCharsets.UTF_8);
        // The record is zero-padded to a 64-byte block; the info line shows only the text, without
        // the padding.
        byte[] block = new byte[64];
        System.arraycopy(record, 0, block, 0, record.length);
        mHal.saveEngineerData(DOWNLOAD_STATUS_DATA, block, block.length);
        DownloadStatus done = open();
        assertEquals("info:download over 2026-01-05", text(done, R.id.info));
        assertEquals(mApp.getString(R.string.pass), text(done, R.id.status));
        assertEquals(Color.GREEN, ((TextView) done.findViewById(R.id.status)).getCurrentTextColor());
    }

    @Test
    public void aFailedUpgradeInTheOtaRecordFailsACompleteDownload() {
        byte[] block = "download over 2026-01-05".getBytes(StandardCharsets.UTF_8);
        mHal.saveEngineerData(DOWNLOAD_STATUS_DATA, block, block.length);
        // Even with a complete download record, a failed upgrade written to OTA record 6 turns the
        // verdict to fail.
        OplusManager.setRecord(6, "ota upgrade failed 2026-01-06");
        DownloadStatus screen = open();
        assertEquals("ota_info:ota upgrade failed 2026-01-06", text(screen, R.id.ota_info));
        assertEquals(mApp.getString(R.string.fail), text(screen, R.id.status));
    }

    private DownloadStatus open() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // Clicking the entry only queues an intent; the test then starts DownloadStatus with that
        // exact intent.
        assertTrue(Tabs.clickEntry(Tabs.page(main, OTHERS_TAB),
                mApp.getString(R.string.entrance_download_status)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadStatus.class, intent).setup().get();
    }

    private static String text(DownloadStatus screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
