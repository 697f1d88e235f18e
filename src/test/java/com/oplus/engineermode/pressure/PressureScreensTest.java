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
import com.oplus.engineermode.pressure.hwtest.core.HwTestActivity;
import com.oplus.engineermode.pressure.i2cservice.SensorService;
import com.oplus.engineermode.pressure.test.core.TestActivity;
import com.oplus.engineermode.sensor.SensorPhone;
import com.oplus.engineermode.sensor.mmi.PressureSensorTestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The pressure screens on a phone with the pressure module whose chip sends no frame. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PressureScreensTest {
    private static final String SAFE = "oplus.permission.engineermode.COMPONENT_SAFE";
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        // a phone with the pressure (shoulder key) module: its devices config says so
        File root = Files.createTempDirectory("cust").toFile();
        File dir = new File(root, "etc/devices_config");
        dir.mkdirs();
        Files.write(new File(dir, "devices_config.json").toPath(),
                "{\"shouder\":{\"support\":true}}".getBytes());
        OplusCfgFilePolicy.addCfgLevel(root.getPath());
        PhoneHost.engineerHal();
        Application app = PhoneHost.start();
        // the system binds the screens to the app's own polling service
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SensorService.class), service.onBind(null));
        mPage = SensorPhone.page(SensorPhone.hardwareEntry("Pressure sensor test"));
    }

    private <T extends Activity> T open(String entry) throws Exception {
        return SensorPhone.open(SensorPhone.clickEntry(mPage.getActivity(), mPage, entry));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            SensorPhone.idle();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hwTestReadsTheChipAndFailsItsModuleStatus() throws Exception {
        HwTestActivity screen = open("Pressure HW test");
        waitFor(() -> "error".equals(text(screen, R.id.text_moduleStatus)));
        assertEquals("PASS", text(screen, R.id.text_i2c));
        assertEquals("0.0.0.0", text(screen, R.id.text_fwVersion));
        assertEquals("error", text(screen, R.id.text_moduleStatus));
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
    public void testWithoutAFrameReportsNoConnection() throws Exception {
        TestActivity screen = open("Pressure test");
        screen.findViewById(R.id.btn_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !text(screen, R.id.info_text_test).isEmpty());
        assertEquals("Fail,E404", text(screen, R.id.info_text_test));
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
