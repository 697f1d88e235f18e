/*
 * Tests the pressure polling services and the coefficient reader against the simulated
 * NdtPressureChip register map. holdFrame writes an 8-byte frame into a data register and then
 * sets the matching ready register to its length, which is what a service waits for. Listeners
 * append frames to a shared list that the test thread polls in awaitFrame. The checks cover the
 * frame count, the decoded words, and the mode register being cleared back to 0 after polling
 * stops.
 */
package com.oplus.engineermode.pressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.pressure.i2c.I2CProxy;
import com.oplus.engineermode.pressure.i2c.RWCoeffImpl;
import com.oplus.engineermode.pressure.i2cservice.DemoService;
import com.oplus.engineermode.pressure.i2cservice.SensorListener;
import com.oplus.engineermode.pressure.i2cservice.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vendor.ndt.NdtPressureChip;

/**
 * The polling services hand each frame the chip holds to their listeners, once, and stop; a
 * model read polls the chip until its data is ready.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PollingServicesTest {
    private static final NdtPressureChip CHIP = NdtPressureChip.get();
    /**
     * The list is copy-on-write so that listeners on another thread can add to it while awaitFrame
     * reads it.
     */
    private final List<short[]> mFrames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        // Registers are reset before the proxy is opened, so every test starts from an empty chip.
        CHIP.reset();
        I2CProxy.getInstance().open();
    }

    /** A frame of words 7, 500, -3 and their byte sum, ready in the data register. */
    private static void holdFrame(int ready, int data) {
        // The frame holds little-endian 16-bit words: 7 is 07 00, 500 is f4 01 (244 + 256), and -3
        // is fd ff.
        byte[] frame = {7, 0, (byte) 0xf4, 1, (byte) 0xfd, (byte) 0xff, 0, 0};
        // The checksum is the sum of the six data bytes: 7 + 244 + 1 + 253 + 255 = 760 (0x2f8),
        // stored low byte first as f8 02.
        int sum = 7 + 0xf4 + 1 + 0xfd + 0xff;
        frame[6] = (byte) sum;
        frame[7] = (byte) (sum >> 8);
        CHIP.setRegister(data, frame);
        // The ready register is written last with the length 8, so the frame is complete before
        // any poll sees it.
        CHIP.setRegister(ready, (byte) frame.length);
    }

    private void awaitFrame() throws InterruptedException {
        // Waits up to 2 seconds for the first frame. The extra 50 ms afterwards gives a second
        // delivery time to show, which is what makes the count checks meaningful.
        for (int i = 0; i < 200 && mFrames.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    @Test
    public void sensorServicePollsTheChipsFrame() throws Exception {
        SensorService service = ((SensorService.SensorBinder) Robolectric
                .buildService(SensorService.class).create().get().onBind(null)).getService();
        service.addSensorListener(mFrames::add);
        holdFrame(0xf7, 0xf8);
        service.startPolling(SensorService.DATA_TEST);
        awaitFrame();
        service.stopPolling();
        assertEquals(1, mFrames.size());
        assertArrayEquals(new short[] {7, 500, -3}, mFrames.get(0));
        // polling mode closed again
        assertArrayEquals(new byte[] {0}, CHIP.getRegister(0xf6));
    }

    @Test
    public void sensorServiceStopsAfterAListenerLeavesInItsCallback() throws Exception {
        SensorService service = ((SensorService.SensorBinder) Robolectric
                .buildService(SensorService.class).create().get().onBind(null)).getService();
        service.addSensorListener(new SensorListener() {
            @Override
            public void onSensorDataRefresh(short[] args) {
                mFrames.add(args);
                // The listener removes itself from inside its own callback, while the service is
                // delivering the frame.
                service.removeSensorListener(this);
            }
        });
        holdFrame(0xf7, 0xf8);
        service.startPolling(SensorService.DATA_TEST);
        awaitFrame();
        // stopPolling runs on its own thread with a 5-second join, so a deadlock shows as a live
        // thread instead of a hung test.
        Thread stop = new Thread(service::stopPolling);
        stop.start();
        stop.join(5000);
        assertFalse(stop.isAlive());
        assertEquals(1, mFrames.size());
        assertArrayEquals(new byte[] {0}, CHIP.getRegister(0xf6));
    }

    @Test
    public void demoServicePollsTheChipsFrame() throws Exception {
        DemoService service = ((DemoService.SensorBinder) Robolectric
                .buildService(DemoService.class).create().get().onBind(null)).getService();
        service.addDemoListener(mFrames::add);
        holdFrame(0xed, 0xee);
        service.startPolling(DemoService.DEMO_DISPLAY);
        awaitFrame();
        service.stopPolling();
        assertEquals(1, mFrames.size());
        assertArrayEquals(new short[] {7, 500, -3}, mFrames.get(0));
        // The demo service uses its own register trio: mode 0xec, ready 0xed, data 0xee.
        assertArrayEquals(new byte[] {0}, CHIP.getRegister(0xec));
    }

    @Test
    public void modelReadPollsOnAfterAFailedReadyRead() {
        // the node is closed as the read starts: the first ready poll fails and opens it again
        I2CProxy.getInstance().close();
        // The model words read 3, 10000 (0x2710) and 300 (0x012c). Their byte sum is 3 + 16 + 39 +
        // 44 + 1 = 103, stored in bytes 6 and 7.
        byte[] model = {3, 0, 0x10, 0x27, 0x2c, 0x01, 0, 0};
        int sum = 3 + 0x10 + 0x27 + 0x2c + 0x01;
        model[6] = (byte) sum;
        CHIP.setRegister(0xfd, model);
        CHIP.setRegister(0xfc, (byte) model.length);
        assertArrayEquals(new short[] {10000, 300, 3, 0}, new RWCoeffImpl().readModel(3));
    }
}
