/*
 * Runs the fingerprint model test items under Robolectric, playing the sensor's side through
 * FingerprintDevice. Each test first sets system properties and starts the app host. It then opens
 * an item's screen from the model test item manager with the "model_test" extra and delivers
 * engineering info to the task the screen holds. Finally it checks the text the screen shows and
 * the result code it finishes with. Every property override is made before openItem is called, so
 * each screen is opened with the values its test needs.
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

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Map;

/** The fingerprint items of a model test: the sensor's auto test and the image quality test. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintModelTestsTest {
    /**
     * Result codes the tests expect from a finishing item: 1 when it passed and 3 when it failed.
     */
    private static final int RESULT_MODEL_TEST_PASS = 1;
    private static final int RESULT_MODEL_TEST_FAIL = 3;

    @Before
    public void setUp() throws Exception {
        // "S_5100" is the module id for every test; a test that needs another id overrides it
        // again before it opens the item.
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "S_5100");
        PhoneHost.start();
    }

    private static <T extends Activity> T openItem(String name) throws Exception {
        // The item's intent is copied with new Intent(item) before the extra is added, so the
        // extra goes on the copy and not on the intent the manager returned.
        Intent item = ModelTestItemManager.getInstance(PhoneHost.start()).getModelTestItem(name)
                .getModelTestItemIntent();
        return FingerprintDevice.start(new Intent(item).putExtra("model_test", true));
    }

    private static void awaitResult(Activity activity, int resultCode) {
        // One second of looper time lets the screen's delayed steps run; by then it must be
        // finishing with the expected code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void autoTestPassesOnTheSensorsSelfTestResult() throws Exception {
        Activity autoTest = openItem("fingerprint_auto_test");
        // Info item 0 is reported as "0", and the screen must show the pass string and then finish
        // with the pass code.
        FingerprintDevice.info(autoTest, "mFingerprintAutoTestTask", Map.of(0, "0"));
        assertEquals(autoTest.getString(R.string.pass),
                ((TextView) autoTest.findViewById(R.id.result)).getText().toString());
        awaitResult(autoTest, RESULT_MODEL_TEST_PASS);
    }

    @Test
    public void uffAutoTestFailsWhenTheSensorDoesNotAnswer() throws Exception {
        // With this version property set, no info is ever delivered; after two seconds the screen
        // must show fail on its own and finish with the fail code.
        ShadowSystemProperties.override("persist.vendor.fingerprint.version", "UFF V1.0");
        Activity autoTest = openItem("fingerprint_auto_test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(autoTest.getString(R.string.fail),
                ((TextView) autoTest.findViewById(R.id.result)).getText().toString());
        awaitResult(autoTest, RESULT_MODEL_TEST_FAIL);
    }

    @Test
    public void qualityTestPassesAtTheThreshold() throws Exception {
        Activity quality = openItem("fingerprint_quality_test");
        // Item 0 set to "1" marks a finished capture and item 1 carries the score. A score of 44
        // is shown, but after a second the screen is still open; 45 then passes, so 45 is the
        // threshold for "S_5100".
        FingerprintDevice.info(quality, "mFingerprintQualityTask", Map.of(0, "1", 1, "44"));
        assertEquals("44", ((TextView) quality.findViewById(R.id.iamgequality)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(quality.isFinishing());
        // a failed result only shows the score; each result asks for the next capture
        FingerprintDevice.info(quality, "mFingerprintQualityTask", Map.of(0, "1", 1, "45"));
        awaitResult(quality, RESULT_MODEL_TEST_PASS);
    }

    @Test
    public void qualityOfTheNewGoodixModuleIsJudgedByItsLowerThreshold() throws Exception {
        // For this module id a score of 25 passes, although 44 did not pass for "S_5100" above.
        ShadowSystemProperties.override("persist.vendor.fingerprint.fp_id", "G_5298_GLASS");
        Activity quality = openItem("fingerprint_quality_test");
        FingerprintDevice.info(quality, "mFingerprintQualityTask", Map.of(0, "1", 1, "25"));
        awaitResult(quality, RESULT_MODEL_TEST_PASS);
    }

    @Test
    public void qualityCaptureErrorShowsFail() throws Exception {
        Activity quality = openItem("fingerprint_quality_test");
        // Item 0 set to "0" is a capture error: the score 80 is not shown, the quality view reads
        // "FAIL" and the button offers a new capture.
        FingerprintDevice.info(quality, "mFingerprintQualityTask", Map.of(0, "0", 1, "80"));
        assertEquals("FAIL", ((TextView) quality.findViewById(R.id.iamgequality)).getText().toString());
        assertEquals(quality.getString(R.string.start_capture),
                ((TextView) quality.findViewById(R.id.start_capture)).getText().toString());
    }
}
