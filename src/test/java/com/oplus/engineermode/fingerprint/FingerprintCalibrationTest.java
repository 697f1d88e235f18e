/*
 * Drives the optical fingerprint calibration screen against a scripted sensor and checks its step
 * flow, its diagnostic result and its CSV output. startFreshStep sets the sensor id, launches the
 * screen, presses Start, checks that the fresh step is offered and presses Next.
 * FingerprintDevice.reply then feeds command replies to mFingerprintCalibrateOldTask. In the
 * failure tests, the failing command and code are written to .fpcr/fpcalibrationresult.csv under
 * external storage, which resultFile reads back. The diagnostic test installs ShadowResultOnFinish
 * to capture the result the caller would receive.
 */
package com.oplus.engineermode.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPStripeTResult;
import com.oplus.engineermode.fingerprint.manualtest.FingerprintCalibration;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

/** Optical fingerprint calibration from the fingerprint page, on a legacy ("S_") sensor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintCalibrationTest {
    /**
     * Set by startFreshStep or by the diagnostic test, so each test works on its own screen
     * instance.
     */
    private FingerprintCalibration mScreen;
    private TextView mTips;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.sensor_type", "optical");
        PhoneHost.start();
    }

    /** Opens the item, presses Start and, once the calibration overlay shows, Next (fresh step). */
    private void startFreshStep(String fingerprintId) throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", fingerprintId);
        // the intent of the fingerprint page's optical calibration entry
        mScreen = FingerprintDevice.start(new Intent().setClassName(PhoneHost.start(),
                FingerprintCalibration.class.getName()));
        mTips = mScreen.findViewById(R.id.tips_txt);
        click(R.id.spmt1_test_btn);
        assertEquals(mScreen.getString(R.string.spmt_fresh), mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        click(R.id.spmt1_next_btn);
    }

    /** Keeps the result as it stands when finish() runs, which is what the caller receives. */
    @Implements(Activity.class)
    public static class ShadowResultOnFinish extends ShadowActivity {
        /**
         * Result code and intent as they stood when finish() was called.
         */
        int mCode;
        Intent mData;

        @Implementation
        @Override
        protected void finish() {
            // Read before super.finish(), so the values are those the activity set on its way out.
            mCode = getResultCode();
            mData = getResultIntent();
            super.finish();
        }
    }

    @Test
    @Config(shadows = ShadowResultOnFinish.class)
    public void backInDiagnosticRunReturnsBackPressedFailure() throws Exception {
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "S_5100");
        // the intent of the diagnostic list's under-screen fingerprint calibration entry
        mScreen = FingerprintDevice.start(new Intent().setClassName(PhoneHost.start(),
                FingerprintCalibration.class.getName()).putExtra("DIAGNOSTIC_MODEL_TEST", true));
        // In a diagnostic run, Back sets code 80002 and the back-pressed phenomenon text as the
        // result before finishing.
        mScreen.onBackPressed();
        ShadowResultOnFinish caller = Shadow.extract(mScreen);
        assertEquals(80002, caller.mCode);
        assertEquals(mScreen.getString(R.string.diagnostic_test_backpressed),
                caller.mData.getStringExtra("PHENOMENON"));
    }

    @Test
    public void jiiovStripeReportWithoutSnrBlocksKeepsItsColumns() {
        // Only ca_line_pair_count is given, so the SNR block fields stay unset.
        JVFPStripeTResult result = new Gson().fromJson("{\"ca_line_pair_count\":3}",
                JVFPStripeTResult.class);
        // Index 1 is the first data row, after the header line.
        String line = result.serializeToReport().split("\n")[1];
        // A limit of -1 keeps trailing empty fields, so a row whose last columns are blank still
        // counts 24.
        assertEquals(24, line.split(",", -1).length);
    }

    private String resultFile() throws Exception {
        // The CSV the calibration saves its outcome to; reading it throws if nothing was saved.
        File csv = new File(EngineerEnvironment.getExternalStorageDirFile(), ".fpcr/fpcalibrationresult.csv");
        return new String(Files.readAllBytes(csv.toPath()));
    }

    private void click(int id) {
        mScreen.findViewById(id).performClick();
        // Idles the main looper so the work posted by the click has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshStepPassesAndOffersTheDarkStep() throws Exception {
        startFreshStep("S_5100");
        // Code 0 for command 1 passes the fresh step: the tips move to the dark step and Next
        // stays enabled.
        FingerprintDevice.reply(mScreen, "mFingerprintCalibrateOldTask", 1, FingerprintDevice.records(100, 0));
        assertEquals(mScreen.getString(R.string.spmt_dark), mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        assertTrue(((TextView) mScreen.findViewById(R.id.result_txt)).getText().toString()
                .contains("CMD_TEST1 " + mScreen.getString(R.string.spmt_desc_success)));
    }

    @Test
    public void failedStepEndsTheRunAndSavesTheErrorToTheResultFile() throws Exception {
        startFreshStep("S_5100");
        // Error 0x60 shows as hex 60 in the tips and is saved as decimal 96 under command 1 in the
        // CSV.
        FingerprintDevice.reply(mScreen, "mFingerprintCalibrateOldTask", 1, FingerprintDevice.records(100, 0x60));
        assertEquals("60", mTips.getText().toString());
        assertTrue(mScreen.findViewById(R.id.spmt1_test_btn).isEnabled());
        assertFalse(mScreen.findViewById(R.id.spmt1_next_btn).isEnabled());
        assertEquals("ERRORCMD,ERRORCODE\n1,96\n", resultFile());
    }

    @Test
    public void goodixChainRecordsEachStepsValuesUntilAStepFails() throws Exception {
        startFreshStep("G_3268");
        String task = "mFingerprintCalibrateOldTask";
        // chip id (a 4-byte array), then the chain up to auto exposure (time and a float gain)
        FingerprintDevice.reply(mScreen, task, 1569, FingerprintDevice.records(100, 0, 206, 4, 0x0403021a));
        // Each of these chained commands passes with code 0 and adds no column.
        for (int cmd : new int[] {1602, 1573, 1568, 1570}) {
            FingerprintDevice.reply(mScreen, task, cmd, FingerprintDevice.records(100, 0));
        }
        // Record 6003 gives the exposure, 250, and record 5391 the float bits of the gain, 1.5,
        // written as 1.500000; the thresholds are never sent and stay 0.
        FingerprintDevice.reply(mScreen, task, 1565, FingerprintDevice.records(100, 0, 6003, 250,
                5391, Float.floatToIntBits(1.5f)));
        // Command 1559 fails with 0x14, which ends the chain, shows the errorcode_0x14 text and is
        // saved as decimal 20.
        FingerprintDevice.reply(mScreen, task, 1559, FingerprintDevice.records(100, 0x14));
        assertEquals(mScreen.getString(R.string.errorcode_0x14), mTips.getText().toString());
        assertEquals("CHIPID,EXPO,EXPO_THD_MIN,EXPO_THD_MAX,GAIN,ERRORCMD,ERRORCODE\n"
                + "0x1a0203040000000000000000000000,250,0,0,1.500000,1559,20\n", resultFile());
    }
}
