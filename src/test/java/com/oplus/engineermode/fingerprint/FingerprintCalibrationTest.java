package com.oplus.engineermode.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.manualtest.FingerprintCalibration;
import com.oplus.engineermode.modeltest.ModelTestItemManager;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

/** Optical fingerprint calibration as a model test item, on a legacy ("S_") sensor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintCalibrationTest {
    private FingerprintCalibration mScreen;
    private TextView mTips;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "S_5100");
        Intent item = ModelTestItemManager.getInstance(PhoneHost.start())
                .getModelTestItem("fingerprint_calibration").getModelTestItemIntent();
        mScreen = FingerprintDevice.start(new Intent(item).putExtra("model_test", true));
        mTips = mScreen.findViewById(R.id.tips_txt);
        // Start shows the calibration overlay; once it is on screen, Next starts the fresh step
        click(R.id.spmt1_test_btn);
        assertEquals(mScreen.getString(R.string.spmt_fresh), mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        click(R.id.spmt1_next_btn);
    }

    private void click(int id) {
        mScreen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshStepPassesAndOffersTheDarkStep() {
        FingerprintDevice.reply(mScreen, "mFingerprintCalibrateOldTask", 1, FingerprintDevice.records(100, 0));
        assertEquals(mScreen.getString(R.string.spmt_dark), mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        assertTrue(((TextView) mScreen.findViewById(R.id.result_txt)).getText().toString()
                .contains("CMD_TEST1 " + mScreen.getString(R.string.spmt_desc_success)));
    }

    @Test
    public void failedStepEndsTheRunAndSavesTheErrorToTheResultFile() throws Exception {
        FingerprintDevice.reply(mScreen, "mFingerprintCalibrateOldTask", 1, FingerprintDevice.records(100, 0x60));
        assertEquals("60", mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_test_btn).isEnabled());
        assertFalse(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        File csv = new File(EngineerEnvironment.getExternalStorageDirFile(), ".fpcr/fpcalibrationresult.csv");
        assertEquals("ERRORCMD,ERRORCODE\n1,96\n", new String(Files.readAllBytes(csv.toPath())));
    }
}
