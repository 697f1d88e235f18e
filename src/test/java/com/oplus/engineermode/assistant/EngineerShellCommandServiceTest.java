package com.oplus.engineermode.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.engineer.IEngineerCommand;
import android.engineer.IEngineerCommandCallback;
import android.engineer.IEngineerRemoteService;
import android.os.IBinder;
import android.os.SystemProperties;

import com.android.id.impl.IdProviderImpl;
import com.oplus.engineermode.DetectMasterClearResult;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.PowerOff;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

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
    public void indicateInfoShowsTheDevicesGuid() throws Exception {
        assertTrue(send("--query_indicate_info").contains("GUID: null\n"));
        IdProviderImpl.setGUID("8f2c-41d7");
        String info = send("--query_indicate_info");
        assertTrue(info, info.startsWith("OK:WIFI: ") && info.contains("\nGUID: 8f2c-41d7\n"));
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
