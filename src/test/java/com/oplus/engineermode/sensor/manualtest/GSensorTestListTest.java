/*
 * Covers the accelerometer and step counter screens under the G-sensor list of an MTK phone with a
 * main and a sub accelerometer, and the factory-PC side of the same sensors. Screen tests open
 * entries of the list page built in setUp, feed readings through SensorPhone and read the text
 * views. MMI tests run a session against the app's OFCP server: a command is sent and readings are
 * fed. SensorBench.answer then checks that each reply names the same command and returns its
 * result byte and data.
 */
package com.oplus.engineermode.sensor.manualtest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensor.sensortest.StepCounterTest;
import com.oplus.engineermode.sensornew.sensor.AccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.StepCounterSensor;
import com.oplus.engineermode.sensornew.sensor.SubAccelerometerSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.ByteBuffer;

/** A phone with two accelerometers and a step counter (MTK 2.0). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GSensorTestListTest {
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, AccelerometerSensor.class,
                SubAccelerometerSensor.class, StepCounterSensor.class);
        // The list page is built once per test and used by open for every entry click.
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("G-sensor test"));
    }

    private <T extends Activity> T open(String title) throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage, title));
    }

    private static TextView view(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void namesTheTwoAccelerometersByTheirPlace() {
        // off QCOM the main accelerometer sits down and the sub one up
        assertEquals(mPage.getString(R.string.gsensor_test_down_title),
                mPage.findPreference("main_gsensor_test").getTitle().toString());
        assertEquals(mPage.getString(R.string.gsensor_test_up_title),
                mPage.findPreference("sub_gsensor_test").getTitle().toString());
    }

    @Test
    public void selfTestFailsAnAxisThatNeverChanges() throws Exception {
        GSensorSelfTest screen = open(mPage.getString(R.string.gsensor_self_test_right_title));
        screen.findViewById(R.id.gsensor_btn_start_test).performClick();
        // x stays 0.1 in all three readings while y and z change; the sleep passes the two-second
        // window, so the third reading closes it and the still x axis fails, shown in red.
        SensorPhone.send(AccelerometerSensor.class, 0.1f, 0.2f, 9.8f);
        SensorPhone.send(AccelerometerSensor.class, 0.1f, 0.3f, 9.7f);
        // the screen judges each two-second window by the wall clock
        Thread.sleep(2001);
        SensorPhone.send(AccelerometerSensor.class, 0.1f, 0.25f, 9.9f);
        assertEquals("FAIL", view(screen, R.id.result).getText().toString());
        assertEquals(Color.RED, view(screen, R.id.data_x).getCurrentTextColor());
        // The data views show the latest reading, here y of the third one.
        assertEquals("0.25", view(screen, R.id.gsensor_data_y).getText().toString());
    }

    @Test
    public void selfTestStartedAgainJudgesOnlyTheNewRun() throws Exception {
        GSensorSelfTest screen = open(mPage.getString(R.string.gsensor_self_test_right_title));
        View start = screen.findViewById(R.id.gsensor_btn_start_test);
        start.performClick();
        // Three identical readings would fail every axis if they were still counted.
        for (int i = 0; i < 3; i++) {
            SensorPhone.send(AccelerometerSensor.class, 1f, 2f, 3f);
        }
        // Two more clicks restart the run; only the readings after them, which move every axis,
        // are judged, so the result stays empty.
        start.performClick();
        start.performClick();
        SensorPhone.send(AccelerometerSensor.class, 1f, 2f, 3f);
        SensorPhone.send(AccelerometerSensor.class, 2f, 3f, 4f);
        Thread.sleep(2001);
        SensorPhone.send(AccelerometerSensor.class, 3f, 4f, 5f);
        assertEquals("every axis moved", "", view(screen, R.id.result).getText().toString());
    }

    @Test
    public void leftSelfTestReadsTheSubAccelerometer() throws Exception {
        GSensorSelfTest screen = open(mPage.getString(R.string.gsensor_self_test_left_title));
        assertEquals(mPage.getString(R.string.gsensor_self_test_left_title), screen.getTitle());
        screen.findViewById(R.id.gsensor_btn_start_test).performClick();
        SensorPhone.send(SubAccelerometerSensor.class, 1f, 2f, 3f);
        SensorPhone.send(SubAccelerometerSensor.class, 1.5f, 2.5f, 3.5f);
        // Only the sub accelerometer's readings reach this screen; 1.5 is the x of its latest
        // reading.
        assertEquals("1.5", view(screen, R.id.gsensor_data_x).getText().toString());
    }

    @Test
    public void stepCounterPassesOnTheThirdStepEvent() throws Exception {
        StepCounterTest screen = open("Step counter sensor test");
        for (int steps = 5; steps < 8; steps++) {
            // Step counts 5, 6 and 7 arrive as three events, and the third passes the test.
            SensorPhone.send(StepCounterSensor.class, steps);
        }
        assertEquals(screen.getString(R.string.pass),
                view(screen, R.id.stepcouneer_pass).getText().toString());
        // Each count is followed by a newline, and every count after the first starts with a
        // space.
        assertEquals("5\n 6\n 7\n", view(screen, R.id.stepcouneer_show).getText().toString());
    }

    @Test
    public void mmiRawDataIsReadyOnceFortyFiveSamplesAreAveraged() throws Exception {
        SensorBench.factoryPc(pc -> {
            pc.sendOldMmi(4917);
            // This first reply carries no data; only its command number is checked.
            SensorBench.answer(pc, 4917, 0);
            for (int i = 0; i < 45; i++) {
                SensorPhone.send(AccelerometerSensor.class, 0.1f, 0.2f, 9.8f);
            }
            pc.sendOldMmi(4918);
            // After 45 readings the reply's result byte is still 0.
            assertEquals("averages not stored yet", 0, SensorBench.answer(pc, 4918, 0).get());
            SensorPhone.send(AccelerometerSensor.class, 0.1f, 0.2f, 9.8f);
            pc.sendOldMmi(4918);
            ByteBuffer result = SensorBench.answer(pc, 4918, 12);
            // The 46th reading sets it to 1, followed by one int per axis at ten thousand times
            // the value, so 0.1, 0.2 and 9.8 become 1000, 2000 and 98000.
            assertEquals(1, result.get());
            assertEquals("x", 1000, result.getInt());
            assertEquals("y", 2000, result.getInt());
            assertEquals("z", 98000, result.getInt());
        });
    }

    @Test
    public void mmiStepCounterTestAnswersItsOwnRequest() throws Exception {
        SensorBench.factoryPc(pc -> {
            pc.sendOldMmi(4870);
            pc.sendOldMmi(229);
            // 229 is answered at once, before any step event; the reply to 4870 comes only after
            // the three events below.
            SensorBench.answer(pc, 229, 0);
            for (int steps = 5; steps < 8; steps++) {
                SensorPhone.send(StepCounterSensor.class, steps);
            }
            // the third step event ends the test with the answer to 4870
            SensorBench.answer(pc, 4870, 0);
        });
    }
}
