package com.oplus.engineermode.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.pressure.calibration.core.CalibrateActivity;
import com.oplus.engineermode.pressure.calibration.core.DataHandler;
import com.oplus.engineermode.pressure.calibration.event.EventFactory;
import com.oplus.engineermode.pressure.hwtest.core.HwTestActivity;
import com.oplus.engineermode.pressure.i2cservice.SensorService;
import com.oplus.engineermode.pressure.test.core.TestActivity;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.mmi.PressureSensorTestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import vendor.ndt.NdtPressureChip;

/**
 * The pressure screens on a phone with the pressure module. The chip holds what each test sets;
 * while the app has a polling mode set, it samples a frame of the four channels' raw values each
 * time the app has taken the last one (a press adds force on one channel).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PressureScreensTest {
    private static final String SAFE = "oplus.permission.engineermode.COMPONENT_SAFE";
    private static final NdtPressureChip CHIP = NdtPressureChip.get();
    private static final int MODE = 0xf6;
    private static final int READY = 0xf7;
    private static final int FRAME = 0xf8;
    private PreferenceFragmentCompat mPage;
    private final short[] mForce = new short[4];
    private volatile int mFrames;
    /** The chip samples no frame past this count: it holds the rest while the app takes a press. */
    private volatile int mLimit = Integer.MAX_VALUE;
    private volatile boolean mSampling;
    private ActivityController<? extends Activity> mScreen;
    private volatile int mNoise;

    @Before
    public void setUp() throws Exception {
        // a phone with the pressure (shoulder key) module: its devices config says so
        File root = Files.createTempDirectory("cust").toFile();
        File dir = new File(root, "etc/devices_config");
        dir.mkdirs();
        Files.write(new File(dir, "devices_config.json").toPath(),
                "{\"shouder\":{\"support\":true}}".getBytes());
        OplusCfgFilePolicy.addCfgLevel(root.getPath());
        CHIP.reset();
        Application app = PhoneHost.start();
        // the system binds the screens to the app's own polling service
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SensorService.class), service.onBind(null));
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Pressure sensor test"));
    }

    @After
    public void tearDown() {
        mSampling = false;
        // the screen stops its polling as it goes
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
    }

    private void startSampling() {
        mSampling = true;
        new Thread(this::sample).start();
    }

    /**
     * The chip's sampling: a frame of the four channels' raw values (500, plus force, plus noise
     * on every other frame) after a leading word, then the byte sum.
     */
    private void sample() {
        while (mSampling) {
            synchronized (mForce) {
                byte[] mode = CHIP.getRegister(MODE);
                byte[] ready = CHIP.getRegister(READY);
                if (mFrames < mLimit && mode.length > 0 && mode[0] != 0
                        && (ready.length == 0 || ready[0] == 0)) {
                    byte[] frame = new byte[28];
                    int sum = 0;
                    // the hardware test's raw mode (0x14) has no leading word
                    int first = mode[0] == 0x14 ? 0 : 2;
                    for (int i = 0; i < 4; i++) {
                        short raw = (short) (500 + mForce[i] + (mFrames % 2) * mNoise);
                        frame[first + i * 2] = (byte) raw;
                        frame[first + 1 + i * 2] = (byte) (raw >> 8);
                    }
                    for (int i = 0; i < 26; i++) {
                        sum += frame[i] & 0xff;
                    }
                    frame[26] = (byte) sum;
                    frame[27] = (byte) (sum >> 8);
                    CHIP.setRegister(FRAME, frame);
                    CHIP.setRegister(READY, (byte) frame.length);
                    mFrames++;
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Presses each channel in turn with the force when the screen is ready and has taken 80 frames
     * at rest since: the chip samples one pressed frame and holds the next ones until the screen
     * shows it took the press, then 150 pressed frames.
     */
    private void pressEachChannel(Activity screen, int info, String ready, String pressing,
            int force) throws InterruptedException {
        for (int ch = 0; ch < 4; ch++) {
            String n = String.valueOf(ch + 1);
            waitFor(() -> (n + ready).equals(text(screen, info)));
            int rest = mFrames + 80;
            waitFor(() -> mFrames > rest);
            synchronized (mForce) {
                mForce[ch] = (short) force;
                mLimit = mFrames + 1;
            }
            waitFor(() -> (n + "# " + pressing).equals(text(screen, info)));
            mLimit = Integer.MAX_VALUE;
            int until = mFrames + 150;
            waitFor(() -> mFrames > until);
            mForce[ch] = 0;
        }
    }

    private static byte[] words(int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[i * 2] = (byte) values[i];
            bytes[i * 2 + 1] = (byte) (values[i] >> 8);
        }
        return bytes;
    }

    /** The data that the screens hand to the factory's pressure callback. */
    private static List<Integer> answerTheFactory() {
        List<Integer> answer = new CopyOnWriteArrayList<>();
        BasicActivity.setPressureCallBack(new PressureSensorTestManager.onPressureCallBack() {
            @Override
            public void onDataChanged(int pressTestId, List<Integer> backData) {
                answer.addAll(backData);
            }

            @Override
            public void isCalibrating(int pressTestId) {
            }
        });
        return answer;
    }

    private <T extends Activity> T open(String entry) throws Exception {
        ActivityController<T> controller =
                SensorPhone.controller(SensorPhone.clickEntry(mPage.getActivity(), mPage, entry));
        mScreen = controller;
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            SensorPhone.idle();
        }
    }

    private static String text(Activity screen, int id) {
        // the result lines are html: their (thin, no-break) spaces read as plain ones
        return ((TextView) screen.findViewById(id)).getText().toString()
                .replaceAll("[\\s\\u00a0\\u2009]+", " ");
    }

    @Test
    public void hwTestReportsOffsetsAndNoiseOfTheChip() throws Exception {
        CHIP.setRegister(0x10, (byte) 1, (byte) 2, (byte) 3, (byte) 4);
        CHIP.setRegister(0x1b, words(13350));  // adc2uv 1.335
        CHIP.setRegister(0x1c, words(1500));   // dac2uv 1.5
        CHIP.setRegister(0x17, words(100, -20, 0, 50));
        CHIP.setRegister(0x24, words(2000, 2000, 2000, 2000));
        mNoise = 4;
        startSampling();
        List<Integer> answer = answerTheFactory();
        HwTestActivity screen = open("Pressure HW test");
        waitFor(() -> !answer.isEmpty());
        SensorPhone.idle();
        // offsets in mV (x1.5), noise peaks (4 adc x 1.335, whole) and stds (5.34) x100
        assertEquals(List.of(150, -30, 0, 75, 500, 500, 500, 500, 534, 534, 534, 534), answer);
        assertEquals("PASS", text(screen, R.id.text_i2c));
        assertEquals("1.2.3.4", text(screen, R.id.text_fwVersion));
        assertEquals("2.67 2.67 2.67 2.67 ", text(screen, R.id.text_coeff));
        assertEquals("PASS", text(screen, R.id.text_afe));
        // the chip has no firmware to answer the module detail command
        assertEquals("error", text(screen, R.id.text_moduleStatus));
    }

    @Test
    public void hwTestAnswersTheFactoryAfterASecondRun() throws Exception {
        mNoise = 4;
        startSampling();
        BasicActivity.setPressureCallBack(null);
        HwTestActivity screen = open("Pressure HW test");
        waitFor(() -> !text(screen, R.id.noise_std).isEmpty()
                && screen.findViewById(R.id.btn_refresh).isEnabled());
        List<Integer> answer = answerTheFactory();
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> !answer.isEmpty());
        // the second run's twelve values, not both runs' 24
        assertEquals(12, answer.size());
    }

    @Test
    public void calibrationComputesTheCoefficientsAndWritesThemToTheChip() throws Exception {
        startSampling();
        CalibrateActivity screen = open("Pressure calibration");
        screen.findViewById(R.id.btn_start_calibrate).performClick();
        pressEachChannel(screen, R.id.info_text_calibrate, screen.getString(R.string.pres_cali_ready),
                screen.getString(R.string.pres_cali_ing), 150);
        waitFor(() -> !text(screen, R.id.tv_errCode).isEmpty());
        // 300 g over a peak of 150 adc: 2.00 g/adc, 2.67 g/uv
        String result = text(screen, R.id.text_result_calibrate);
        assertTrue(result, result.endsWith("2.67 2.67 2.67 2.67 "));
        byte[] coefs = CHIP.getRegister(0xfd);
        assertEquals(2000, (coefs[0] & 0xff) | (coefs[1] & 0xff) << 8);
        assertEquals(2000, (coefs[12] & 0xff) | (coefs[13] & 0xff) << 8);
        // the chip has no firmware to take them: the read back finds none
        assertEquals(screen.getString(R.string.pres_error_E06), text(screen, R.id.tv_errCode));
    }

    @Test
    public void testWeighsEachChannelWithTheChipsCoefficients() throws Exception {
        CHIP.setRegister(0x24, words(2000, 2000, 2000, 2000));
        startSampling();
        TestActivity screen = open("Pressure test");
        waitFor(() -> mFrames > 10);
        screen.findViewById(R.id.btn_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pressEachChannel(screen, R.id.info_text_test, screen.getString(R.string.pres_cali_ready),
                screen.getString(R.string.pres_test_ing), 100);
        String pass = screen.getString(R.string.pres_test_pass);
        waitFor(() -> pass.equals(text(screen, R.id.info_text_test)));
        // 100 adc x 2.0 g/adc: the 200 g weight on every channel, no deviation
        String result = text(screen, R.id.text_result_test);
        assertEquals(result, pass, text(screen, R.id.info_text_test));
        assertTrue(result, result.contains("200 200 200 200"));
    }

    @Test
    public void calibrationWithoutAFrameEndsWithErrorOne() throws Exception {
        CalibrateActivity screen = open("Pressure calibration");
        screen.findViewById(R.id.btn_start_calibrate).performClick();
        waitFor(() -> !text(screen, R.id.tv_errCode).isEmpty());
        assertEquals(screen.getString(R.string.pres_error_E01), text(screen, R.id.tv_errCode));
        assertEquals(screen.getString(R.string.pres_cali_fail),
                text(screen, R.id.info_text_calibrate));
    }

    @Test
    public void calibrationStartsAgainAfterARunWithoutAFrame() throws Exception {
        CalibrateActivity screen = open("Pressure calibration");
        screen.findViewById(R.id.btn_start_calibrate).performClick();
        waitFor(() -> !text(screen, R.id.tv_errCode).isEmpty());
        // the chip's frames come now
        startSampling();
        screen.findViewById(R.id.btn_start_calibrate).performClick();
        String ready = "1" + screen.getString(R.string.pres_cali_ready);
        waitFor(() -> ready.equals(text(screen, R.id.info_text_calibrate)));
        assertEquals(ready, text(screen, R.id.info_text_calibrate));
    }

    @Test
    public void calibrationTrimsThePressOfItsOwnChannel() {
        DataHandler handler = new DataHandler();
        handler.setChannel(1);
        handler.setCollectDataType(DataHandler.UNPRESSED);
        for (int i = 0; i < 80; i++) {
            handler.collectData(EventFactory.getEvent(new short[] {0, 500, 500, 500, 500, 0, 0, 0, 0}));
        }
        // channel 1 pressed by 150, with ten spikes up and ten down among its last 40 frames
        handler.setCollectDataType(DataHandler.PRESSING);
        for (int i = 0; i < 121; i++) {
            short ch1 = (short) (i < 91 || i >= 111 ? 650 : i < 101 ? 2000 : 0);
            handler.collectData(EventFactory.getEvent(new short[] {0, 500, ch1, 500, 500, 0, 0, 0, 0}));
        }
        assertEquals(150, handler.getCalibrateOutput((short) 300, 1).getDiff()[1]);
    }

    @Test
    public void testWithoutAFrameReportsNoConnection() throws Exception {
        TestActivity screen = open("Pressure test");
        screen.findViewById(R.id.btn_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !text(screen, R.id.info_text_test).isEmpty());
        assertEquals("Fail,E404", text(screen, R.id.info_text_test));
        // the screen's polling has begun (it set the chip's mode), so closing the screen ends it
        // and leaves no polling to take the next tests' frames
        waitFor(() -> CHIP.getRegister(MODE).length > 0);
    }

    @Test
    public void calibrationAnswersTheFactoryCommandAndCloses() throws Exception {
        CalibrateActivity screen = open("Pressure calibration");
        // the factory command comes from the app itself, which holds the permission
        shadowOf(screen.getApplication()).grantPermissions(SAFE);
        List<Integer> answer = new ArrayList<>();
        BasicActivity.setPressureCallBack(new PressureSensorTestManager.onPressureCallBack() {
            @Override
            public void onDataChanged(int pressTestId, List<Integer> backData) {
                answer.add(pressTestId);
                answer.addAll(backData);
            }

            @Override
            public void isCalibrating(int pressTestId) {
            }
        });
        // chNum 4 reports the four coefficients (scaled by 100), none computed yet
        screen.sendBroadcast(new Intent(PressureSensorTestManager.PRESSURE_SENSOR_CALI_FORRESULT)
                .putExtra("mmiId", 7).putExtra("chNum", 4), SAFE);
        SensorPhone.idle();
        assertEquals(List.of(7, 0, 0, 0, 0), answer);
        // chNum 5 reports whether the coefficients were written, and closes the screen
        answer.clear();
        screen.sendBroadcast(new Intent(PressureSensorTestManager.PRESSURE_SENSOR_CALI_FORRESULT)
                .putExtra("mmiId", 8).putExtra("chNum", 5), SAFE);
        SensorPhone.idle();
        assertEquals(List.of(8, 0), answer);
        assertTrue(screen.isFinishing());
    }
}
