/*
 * Runs the sensor anti item against a stubbed phone whose only sensor is the light sensor, in
 * three ways: one cycle passing when that sensor reports, the settings page unchecking it so the
 * run's item tests nothing, and the item being destroyed between two cycles. Each test starts the
 * record manager's record file before it opens an item. The item registers listeners and posts
 * results while the test thread waits, so the waits poll in 10 ms steps for up to 2000 tries
 * (about 20 s) and idle the phone stub as they go.
 */
package com.oplus.engineermode.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.sensor.AntiSensor;
import com.oplus.engineermode.anti.anticase.sensor.SensorAntiCase;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The sensor item on a phone with a light sensor: it passes when the sensors it tests report, the
 * ones its settings page leaves selected.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SensorItemTest {
    @Test
    public void sensorItemPassesWhenEachSensorReports() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, LightSensor.class);
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        // One cycle only: the item ends as soon as that cycle is judged.
        Intent intent = new Intent().putExtra("anti_item_setting",
                "{\"anti_set_item_id\":4,\"anti_item_cycle_times\":1}");
        SensorAntiCase item = Robolectric.buildActivity(SensorAntiCase.class, intent).setup().get();
        // A reading sent before the item has registered its listener would reach no one, so the
        // test waits for a listener first.
        for (int i = 0; i < 2000 && SensorPhone.sensorManager().getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        ListView rows = item.findViewById(R.id.sensor_hw_items_list);
        // Row 0 is the light sensor, which stays at this state until a reading comes in.
        assertEquals("testing", ((AntiSensor) rows.getAdapter().getItem(0)).getAgingResult());
        // A single reading of 120 is all this test sends, and it is enough to turn the row to
        // PASS.
        SensorPhone.send(LightSensor.class, 120f);
        // Each round idles the stub so the results the item posts can run; the loop ends once the
        // item calls finish.
        for (int i = 0; i < 2000 && !item.isFinishing(); i++) {
            Thread.sleep(10);
            SensorPhone.idle();
        }
        assertEquals("PASS", ((AntiSensor) rows.getAdapter().getItem(0)).getAgingResult());
        // 500002 is the result code that every passing item in these tests returns.
        assertEquals(500002, shadowOf(item).getResultCode());
        assertTrue(item.isFinishing());
    }

    @Test
    public void sensorsLeftOutOnTheSettingsPageAreNotTested() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, LightSensor.class);
        AntiMainActivity main = Robolectric.buildActivity(AntiMainActivity.class).setup().get();
        SensorPhone.idle();
        // The main screen's first fragment is the preference page that holds the entry for the
        // item settings.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) main.getSupportFragmentManager()
                .getFragments().get(0);
        EngineerFragmentContainer container = SensorPhone.open(
                SensorPhone.clickEntry(main, page, main.getString(R.string.anti_item_settings)));
        Fragment settings = container.getFragment();
        ListView list = settings.getView().findViewById(R.id.anti_interfere_settings_list_view);
        // The settings list gets its adapter only after work posted to the stub has run, so the
        // test keeps idling until the adapter exists.
        for (int i = 0; i < 2000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            SensorPhone.idle();
        }
        // the sensor row's page lists the phone's sensor, checked: the user leaves it out
        AntiScreensTest.editOnTheSettingsPage(settings, 3, editor -> {
            ListView sensors = editor.findViewById(R.id.anti_sensor_list_view);
            assertEquals(1, sensors.getAdapter().getCount());
            assertEquals("LightSensor", sensors.getAdapter().getItem(0));
            assertTrue(sensors.isItemChecked(0));
            // Clicking the only row unchecks it, and this is the edit that the settings page
            // saves.
            sensors.performItemClick(null, 0, 0);
        });

        // The record file is started after the settings edit, just before the run builds its first
        // item.
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        AntiScreensTest.bands(main, "anti_sensor_antenna_setting");
        // The run's first item has to be the sensor item, so the intent it produces is the one the
        // test opens.
        Intent next = AntiScreensTest.firstItemOfTheRun(main);
        assertEquals(SensorAntiCase.class.getName(), next.getComponent().getClassName());
        SensorAntiCase item = Robolectric.buildActivity(SensorAntiCase.class, next).setup().get();
        // with no sensor selected the item tests none and passes at once
        for (int i = 0; i < 2000 && !item.isFinishing(); i++) {
            Thread.sleep(10);
            SensorPhone.idle();
        }
        // No sensor row means the item tests nothing and still returns the passing code.
        assertEquals(0, ((ListView) item.findViewById(R.id.sensor_hw_items_list)).getAdapter().getCount());
        assertEquals(500002, shadowOf(item).getResultCode());
    }

    @Test
    public void leavingBetweenTwoCyclesEndsTheItemQuietly() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, LightSensor.class);
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        // Two cycles, so a pause follows the first pass before the second cycle begins.
        Intent intent = new Intent().putExtra("anti_item_setting",
                "{\"anti_set_item_id\":4,\"anti_item_cycle_times\":2}");
        ActivityController<SensorAntiCase> controller =
                Robolectric.buildActivity(SensorAntiCase.class, intent).setup();
        SensorAntiCase item = controller.get();
        for (int i = 0; i < 2000 && SensorPhone.sensorManager().getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        SensorPhone.send(LightSensor.class, 120f);
        TextView result = item.findViewById(R.id.sensor_hw_result_tv);
        // contentEquals compares the string with the CharSequence from getText without converting
        // it.
        for (int i = 0; i < 2000 && !item.getString(R.string.pass).contentEquals(result.getText()); i++) {
            Thread.sleep(10);
            SensorPhone.idle();
        }
        assertEquals(item.getString(R.string.pass), result.getText().toString());
        // the first cycle passed, the second starts 1 s later: the user leaves before it
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(item.isDestroyed());
    }
}
