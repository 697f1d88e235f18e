package com.oplus.engineermode.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.engineer.IEngineerCommand;
import android.engineer.IEngineerCommandCallback;
import android.engineer.IEngineerRemoteService;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;

import com.oplus.engineermode.DetectMasterClearResult;
import com.oplus.engineermode.EngineeringMode;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.PowerOff;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/** The engineer shell: the system hands a command line to the bound service and reads its answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineerShellCommandServiceTest {
    private Application mApp;
    private IEngineerRemoteService mShell;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        IBinder binder = Robolectric.buildService(EngineerShellCommandService.class).create().get()
                .onBind(new Intent(mApp, EngineerShellCommandService.class));
        mShell = IEngineerRemoteService.Stub.asInterface(binder);
    }

    @Test
    public void logPrepareStartsTheChargeLogAndCaptureStopsIt() throws Exception {
        assertEquals("OK: command executed successfully",
                send("--execute_log_prepare", "--es", "log_type", "charge"));
        assertEquals("oplus_diag_mdlog_start", SystemProperties.get("ctl.start"));
        assertEquals("OK: No exception occurs, no need to capture logs",
                send("--execute_log_capture", "--es", "raise_exception", "false"));
        assertEquals("oplus_diag_mdlog_start", SystemProperties.get("ctl.stop"));
        assertEquals("1", SystemProperties.get("sys.modemlog.started"));
    }

    @Test
    public void logCommandsRefuseWhatTheirStateDoesNotAllow() throws Exception {
        assertEquals("Fail: You need to execute the --execute_log_prepare command first",
                send("--execute_log_capture"));
        assertEquals("Fail: log type error, unsupported log type",
                send("--execute_log_prepare", "--es", "log_type", "charge,camera"));
        assertEquals("OK: command executed successfully",
                send("--execute_log_prepare", "--es", "log_type", "charge"));
        assertEquals("Fail: --execute_log_prepare command has been executed",
                send("--execute_log_prepare"));
        // an exception of a type not prepared still stops the logs and ends the run
        assertEquals("Fail: Log type does not match previous settings", send("--execute_log_capture",
                "--es", "raise_exception", "true", "--es", "exception_type", "fingerprint"));
        assertEquals("Fail: You need to execute the --execute_log_prepare command first",
                send("--execute_log_capture"));
    }

    @Test
    public void aTestResultWrittenByTheShellIsReadBackByIdOrName() throws Exception {
        // the short form: reserved id, then 0 pending, 1 pass or 2 fail
        assertEquals("OK:Update Success", send("--update_engineer_result", "73", "2"));
        String byId = send("--query_engineer_result", "--id", "73");
        assertTrue(byId, byId.startsWith("OK:") && byId.contains("MASTER_CLEAR")
                && byId.contains("FAIL"));
        assertEquals("OK:Update Success", send("--update_engineer_result", "--name", "Line Check",
                "--result", "PASS", "--paras", "{\"station\":\"A3\"}"));
        String byName = send("--query_engineer_result", "--name", "Line Check");
        assertTrue(byName, byName.contains("PASS") && byName.contains("A3"));
        assertEquals("FAIL:Unknown Argument", send("--update_engineer_result", "9999", "1"));
        assertEquals("FAIL:Record Not Found", send("--query_engineer_result", "--name", "Nothing"));
    }

    @Test
    public void aDownloadModeResetTurnsTheSwitchOff() throws Exception {
        // the phone was left in its production login mode
        byte[] mode = "{\"login_mode\":\t\"production\"}".getBytes(StandardCharsets.UTF_8);
        PhoneHost.engineerService().saveEngineerData(1000057, mode, mode.length);
        assertEquals("OK:Switch is On", send("--query_download_mode"));
        assertEquals("OK:Reset Success", send("--reset_download_mode"));
        assertEquals("OK:Switch is Off", send("--query_download_mode"));
    }

    @Test
    public void anUpdatedProductInfoIsReadBack() throws Exception {
        assertEquals("FAIL:Query Product Info Fail", send("--query_product_info"));
        assertEquals("OK:Update Success", send("--update_product_info", "color=blue"));
        assertEquals("OK:color=blue", send("--query_product_info"));
    }

    @Test
    public void anUpdatedBackCoverColorIsReadBackAndAResetClearsIt() throws Exception {
        assertEquals("FAIL:Not Support", send("--query_back_cover_color"));
        assertEquals("OK:Update Success", send("--update_back_cover_color", "805c0c49"));
        // this phone lists no colours, so the code read back is none of them
        assertEquals("FAIL:Invalid Code 805c0c49", send("--query_back_cover_color"));
        assertEquals("OK:Reset Success", send("--reset_back_cover_color"));
        assertEquals("FAIL:Not Support", send("--query_back_cover_color"));
    }

    @Test
    public void aCommandNoHandlerKnowsIsAnsweredWithNothing() throws Exception {
        assertNull(send("--no_such_command"));
    }

    @Test
    public void detectMasterClearResultAnswersFromTheKeptRecord() throws Exception {
        TestRecord record = new TestRecord(ReserveTestResult.MASTER_CLEAR);
        record.setTestResult(TestResult.PASS);
        TestRecordAssistant.saveTestRecord(record);
        assertEquals("OK:Master Clear Pass",
                sendWhileStarting(DetectMasterClearResult.class, "--execute_detect_ms_result"));
    }

    @Test
    public void powerOffAnswersThenAsksTheSystemToShutDown() throws Exception {
        assertEquals("OK:Power Off Started", sendWhileStarting(PowerOff.class, "--execute_power_off"));
        Intent shutdown = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
        assertFalse(shutdown.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));
    }

    @Test
    public void anEngineerOrderTheListHoldsOpensItsScreenAndAnotherOpensNothing() throws Exception {
        // the phone's order list, in its data folder, names one code
        File list = new File("/data/engineermode/engineer_config_list.xml");
        try {
            list.getParentFile().mkdirs();
            Files.write(list.toPath(), ("<OrderList version=\"1\"><OrderItem name=\"*#800#\""
                    + " type=\"startActivity\" level=\"1\"><intent android:targetPackage="
                    + "\"com.oplus.engineermode\" android:targetClass=\""
                    + EngineeringMode.class.getName() + "\" /></OrderItem></OrderList>")
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals("OK:Start Engineer Order Success",
                    send("--execute_engineer_order", "--es", "order", "*#800#"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(EngineeringMode.class.getName(),
                    shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
            send("--execute_engineer_order", "--es", "order", "*#801#");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(mApp).getNextStartedActivity());
        } finally {
            FileUtils.deleteContentsAndDir(list.getParentFile());
        }
    }

    @Test
    public void aCalibrationCheckWithoutTheSensorsAnswersOnceTheOthersAreDetected()
            throws Exception {
        // the engineer camera app finds one calibrated camera; the theme code is not supported
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
        String[] check = {"--execute_check_calibration_status", "--eial", "IGNORE_CATEGORIES", "7"};
        // the Wi-Fi board data file's version is unknown, then known
        assertEquals("FAIL:Check Calibration Status Fail", sendWhileDetecting(check));
        ShadowSystemProperties.override("ro.vendor.oplus.wifi.bdfver", "BDF.1");
        assertEquals("OK:Check Calibration Status Pass", sendWhileDetecting(check));
    }

    @Test
    public void productionModeOffThenOnDisablesThenEnablesTheActivationApp() throws Exception {
        PackageManager packages = mApp.getPackageManager();
        assertEquals("OK:Switch Mode Success",
                send("--execute_switch_production_mode", "--ez", "enable", "false"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packages.getApplicationEnabledSetting(PhoneHost.ACTIVATION_APP));
        assertEquals("OK:Switch Mode Success",
                send("--execute_switch_production_mode", "--ez", "enable", "true"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                packages.getApplicationEnabledSetting(PhoneHost.ACTIVATION_APP));
    }

    /**
     * The command waits for the detection, whose camera result comes through the main looper:
     * it runs on another thread while the main looper runs; its answer is due well within its
     * 10 s wait.
     */
    private String sendWhileDetecting(String... args) throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return send(args);
            } catch (Exception e) {
                return e.toString();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.getNow("not answered in 5 s");
    }

    /**
     * The command starts its screen through the activity manager and waits for the screen's answer;
     * the host's activity manager only reports the start, so the test opens the screen once the
     * command waits for it.
     */
    private String sendWhileStarting(Class<? extends Activity> screen, String... args)
            throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return send(args);
            } catch (Exception e) {
                return e.toString();
            }
        });
        while (LocalCommandFeedback.getInstance() == null && !answer.isDone()) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        Robolectric.buildActivity(screen, new Intent(mApp, screen)
                .putExtra("LAUNCH_MODE", "COMMAND_LAUNCH")).create();
        return answer.get(20, TimeUnit.SECONDS);
    }

    private String send(String... args) throws Exception {
        String[] answer = {"not answered"};
        mShell.sendCommand(new IEngineerCommand() {
            @Override
            public String[] getCommand() {
                return args;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }, new IEngineerCommandCallback() {
            @Override
            public void onCommandHandled(String result) {
                answer[0] = result;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        return answer[0];
    }
}
