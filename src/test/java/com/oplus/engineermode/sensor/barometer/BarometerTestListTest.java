/*
 * Drives the barometer list reached from the hardware tab on an MTK phone with only a pressure
 * sensor. setUp starts the phone and opens the list page, and each test opens one entry's screen
 * from it. Readings reach the screen's listener through SensorPhone.send, which also runs the main
 * looper, so views can be read right after. The calibration entry starts nothing from a click, so
 * the calibration tests take the intent straight from its preference.
 */
package com.oplus.engineermode.sensor.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.barometer.manualtest.BarometerCalibration;
import com.oplus.engineermode.sensor.barometer.manualtest.BarometerDisplayData;
import com.oplus.engineermode.sensor.barometer.manualtest.BarometerTest;
import com.oplus.engineermode.sensornew.sensor.PressureSensor;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BarometerTestListTest {
    /**
     * The list page of the barometer entry, opened afresh for each test.
     */
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, PressureSensor.class);
        // hardwareEntry builds the main screen and clicks the tab entry; page() then shows the
        // page that intent opens, in its fragment container.
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Barometer test"));
    }

    @Test
    public void displayDataListsEachReadingAndSavesTheirAverage() throws Exception {
        ActivityController<BarometerDisplayData> controller = SensorPhone.controller(
                SensorPhone.clickEntry(mPage.getActivity(), mPage, "Barometer data"));
        BarometerDisplayData screen = controller.get();
        // Two readings of 1000.5 and 1001.5 give two rows, and their average 1001.0 is what the
        // last saved row ends with.
        SensorPhone.send(PressureSensor.class, 1000.5f);
        SensorPhone.send(PressureSensor.class, 1001.5f);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // The mounted state must be set before pause, which is when the rows are written out to
        // the sensor/barometer folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller.pause();
        File[] saved = new File(EngineerEnvironment.getExternalFilesDir("sensor"), "barometer")
                .listFiles();
        // Each row is an index, a comma and a value with six decimals; the third row's part before
        // the average is not checked.
        List<String> rows = Files.readAllLines(saved[0].toPath());
        assertEquals("0,1000.500000", rows.get(0));
        assertEquals("1,1001.500000", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).endsWith(",1001.000000"));
    }

    @Test
    public void testScreenTakesItsStart() throws Exception {
        BarometerTest screen = SensorPhone.open(
                SensorPhone.clickEntry(mPage.getActivity(), mPage, "Barometer test"));
        Button start = screen.findViewById(R.id.barometer_test_bt);
        start.performClick();
        // The click must leave the start button enabled.
        assertTrue(start.isEnabled());
    }

    @Test
    public void calibrationStaysShutWithoutTheKey() {
        // A null intent means the entry started nothing.
        assertNull(SensorPhone.clickEntry(mPage.getActivity(), mPage, "Barometer calibration"));
    }

    @Test
    public void calibrationStartsNothingOnAStandardThatIsNoWholeNumber() throws Exception {
        // The tile's intent is taken directly, bypassing the click that is refused without the
        // key.
        Intent intent = mPage.findPreference("barometer_calibration_tile").getIntent();
        BarometerCalibration screen = SensorPhone.open(intent);
        ((EditText) screen.findViewById(R.id.tv_standard_pressure)).setText("1013.25");
        screen.findViewById(R.id.barometer_cali_btn).performClick();
        assertTrue(screen.findViewById(R.id.barometer_cali_btn).isEnabled());
    }

    @Test
    public void calibrationTurnsTwentyReadingsIntoTheOffsetFromTheStandard() throws Exception {
        Intent intent = mPage.findPreference("barometer_calibration_tile").getIntent();
        BarometerCalibration screen = SensorPhone.open(intent);
        ((EditText) screen.findViewById(R.id.tv_standard_pressure)).setText("101300");
        screen.findViewById(R.id.barometer_cali_btn).performClick();
        // the task samples 20 readings and ends on the 21st
        long until = System.currentTimeMillis() + 5000;
        // The listener is registered from the task's own thread, so the real clock is polled, for
        // at most 5 seconds, until one appears; readings sent earlier would reach nobody.
        while (SensorPhone.sensorManager().getListeners().isEmpty()
                && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 21; i++) {
            SensorPhone.send(PressureSensor.class, 1013.25f);
        }
        // The 300 ms of real time are given to the task before idle runs the main looper, where
        // its result reaches the views.
        Thread.sleep(300);
        SensorPhone.idle();
        assertEquals("25", ((TextView) screen.findViewById(R.id.tv_offset_show)).getText().toString());
        assertEquals(screen.getString(R.string.pass),
                ((TextView) screen.findViewById(R.id.barometer_calibrate_result)).getText().toString());
    }
}
