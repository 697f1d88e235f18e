/*
 * Checks that a gyroscope whose module config sets the virtual_sensor mode gets an empty list page
 * behind its hardware tab entry, with no noise test entry on it.
 */
package com.oplus.engineermode.sensor.gyroscope;

import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VirtualGyroscopeTest {

    @Test
    public void aVirtualGyroscopeHasNoNoiseTest() throws Exception {
        // The module text is read as JSON, which accepts the unquoted key; it becomes the
        // gyroscope's module_ignore config.
        SensorPhone.start(SensorPhone.MTK, "{mode: 'virtual_sensor'}", GyroscopeSensor.class);
        PreferenceFragmentCompat page = SensorPhone.page(SensorPhone.hardwareEntry("Gyroscope"));
        assertEquals(0, page.getPreferenceScreen().getPreferenceCount());
    }
}
