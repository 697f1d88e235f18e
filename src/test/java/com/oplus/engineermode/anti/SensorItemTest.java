package com.oplus.engineermode.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.sensor.AntiSensor;
import com.oplus.engineermode.anti.anticase.sensor.SensorAntiCase;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The sensor item on a phone with a light sensor: it passes when the sensor reports. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SensorItemTest {
    @Test
    public void sensorItemPassesWhenEachSensorReports() throws Exception {
        SensorPhone.start(SensorPhone.MTK, null, LightSensor.class);
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        Intent intent = new Intent().putExtra("anti_item_setting",
                "{\"anti_set_item_id\":4,\"anti_item_cycle_times\":1}");
        SensorAntiCase item = Robolectric.buildActivity(SensorAntiCase.class, intent).setup().get();
        for (int i = 0; i < 200 && SensorPhone.sensorManager().getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        ListView rows = item.findViewById(R.id.sensor_hw_items_list);
        assertEquals("testing", ((AntiSensor) rows.getAdapter().getItem(0)).getAgingResult());
        SensorPhone.send(LightSensor.class, 120f);
        for (int i = 0; i < 200 && !item.isFinishing(); i++) {
            Thread.sleep(10);
            SensorPhone.idle();
        }
        assertEquals("PASS", ((AntiSensor) rows.getAdapter().getItem(0)).getAgingResult());
        assertEquals(500002, shadowOf(item).getResultCode());
        assertTrue(item.isFinishing());
    }
}
