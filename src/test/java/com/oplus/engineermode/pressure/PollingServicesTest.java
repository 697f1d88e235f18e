package com.oplus.engineermode.pressure;

import static org.junit.Assert.assertTrue;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.pressure.i2c.I2CProxy;
import com.oplus.engineermode.pressure.i2cservice.DemoService;
import com.oplus.engineermode.pressure.i2cservice.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The polling services on a chip that sends no frame: they poll, deliver nothing, and stop. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PollingServicesTest {
    private final List<short[]> mFrames = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        I2CProxy.getInstance().open();
    }

    @Test
    public void sensorServicePollsUntilStopped() throws Exception {
        SensorService service = ((SensorService.SensorBinder) Robolectric
                .buildService(SensorService.class).create().get().onBind(null)).getService();
        service.addSensorListener(mFrames::add);
        service.startPolling(SensorService.F5_MODE);
        Thread.sleep(100);
        service.stopPolling();
        assertTrue(mFrames.isEmpty());
    }

    @Test
    public void demoServicePollsUntilStopped() throws Exception {
        DemoService service = ((DemoService.SensorBinder) Robolectric
                .buildService(DemoService.class).create().get().onBind(null)).getService();
        service.addDemoListener(mFrames::add);
        service.startPolling(DemoService.DEMO_DISPLAY);
        Thread.sleep(100);
        service.stopPolling();
        assertTrue(mFrames.isEmpty());
    }
}
