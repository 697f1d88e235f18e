/*
 * Robolectric tests that drive EngineerShellCommandService through its binder. setUp builds and
 * binds the service. Each test then passes an argument array through send, which returns the
 * string the service hands to the callback. Host fakes from PhoneHost, shadows and system
 * properties set up the phone state first. The assertions check the answer text and also side
 * effects: properties, started activities and services, package enable states and the entries of
 * packed log zips. Commands that wait for a screen, the main looper or the log packer run on
 * another thread, through sendWhileStarting, sendWhileDetecting or packed.
 */
package com.oplus.engineermode.assistant;

import static org.junit.Assert.assertArrayEquals;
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
import android.os.Bundle;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.Looper;
import android.os.OplusUsageManager;
import android.os.SystemProperties;
import android.os.storage.DiskInfo;
import android.os.storage.VolumeInfo;
import android.telephony.OplusTelephonyManager;

import com.android.id.impl.IdProviderImpl;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.engineermode.DetectMasterClearResult;
import com.oplus.engineermode.EngineeringMode;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.PowerOff;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.log.LogConfig;
import com.oplus.engineermode.log.ScreenRecordService;
import com.oplus.engineermode.security.FakeCryptoeng;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.oplus.hardware.biometrics.fingerprintpay.FingerprintPayService;
import vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay;
import vendor.oplus.hardware.charger.ChargerService;
import vendor.oplus.hardware.fido.fidoca.FidoDaemonService;
import vendor.oplus.hardware.fido.fidoca.IFidoDaemon;

/** The engineer shell: the system hands a command line to the bound service and reads its answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineerShellCommandServiceTest {
    /**
     * Application returned by PhoneHost.start; used to build intents and to read which activities
     * and services were started.
     */
    private Application mApp;
    /**
     * Proxy every send goes through.
     */
    private IEngineerRemoteService mShell;

    /**
     * Runs before each test, so each test binds a service instance it built itself.
     */
    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        // create() runs the service's onCreate before onBind is asked for the binder.
        IBinder binder = Robolectric.buildService(EngineerShellCommandService.class).create().get()
                .onBind(new Intent(mApp, EngineerShellCommandService.class));
        // For a binder that lives in this process, asInterface returns the local stub, so
        // sendCommand runs on the test thread and send can read the answer as soon as the call
        // returns.
        mShell = IEngineerRemoteService.Stub.asInterface(binder);
    }

    /**
     * The charge log is started and stopped through the init control properties under the same
     * service name; capturing without an exception leaves sys.modemlog.started at "1".
     */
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

    /**
     * Walks the prepare/capture state machine. Capture before prepare is refused. A comma-joined
     * log type is rejected. A second prepare while one is pending is refused. The final refused
     * capture shows that the mismatched exception ended the run.
     */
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
    public void aCaptureOfTypeOtherPacksTheCollectorsLogOnceAMinute() throws Exception {
        // 5000 bytes of 'r', so the packed copy can be compared byte for byte.
        byte[] record = new byte[5000];
        Arrays.fill(record, (byte) 'r');
        PhoneHost.engineerHal().saveDataToVendorFile(
                LogConfig.PRODUCTION_LINE_TEST_RECORD_FILE.getAbsolutePath(), record, true);
        assertEquals("OK: command executed successfully", send("--execute_log_prepare"));
        // A capture of type other packs an exception_info.txt that opens with an id line, a
        // version.txt, and the record stored under engineermode_log.
        Map<String, byte[]> zip = capture("other");
        assertTrue(new String(zip.get("exception_info.txt"), StandardCharsets.UTF_8)
                .startsWith("id=10028001"));
        assertTrue(zip.containsKey("version.txt"));
        assertArrayEquals(record, zip.get("engineermode_log"));
        // A new prepare is accepted, but a capture right after the first one is refused by the
        // one-minute interval.
        assertEquals("OK: command executed successfully", send("--execute_log_prepare"));
        assertEquals("Fail: The log fetch interval is less than one minute", send(
                "--execute_log_capture", "--es", "raise_exception", "true"));
    }

    @Test
    public void aFingerprintCaptureCarriesTheDumpFolder() throws Exception {
        // The dump lives at a real path on the host file system, which the capture reads.
        File dump = new File("/data/vendor/fingerprint_ori/dump/fp_dump.txt");
        dump.getParentFile().mkdirs();
        Files.write(dump.toPath(), "frame".getBytes(StandardCharsets.UTF_8));
        assertEquals("OK: command executed successfully",
                send("--execute_log_prepare", "--es", "log_type", "fingerprint"));
        Map<String, byte[]> zip = capture("fingerprint");
        // The entry name is checked only by its suffix, since the folder above it is chosen by the
        // packer; the message lists all entry names if the check fails.
        assertTrue(zip.keySet().toString(), zip.keySet().stream().anyMatch(
                name -> name.endsWith("fingerprint/fp_dump.txt")));
    }

    @Test
    public void theScreenRecordHoldsTheCaptureUntilItStops() throws Exception {
        assertEquals("OK: command executed successfully",
                send("--execute_log_prepare", "--ei", "screen_record", "1"));
        // Builds the recorder from the intent the prepare started and delivers it as start id 1.
        ServiceController<ScreenRecordService> recorder = Robolectric.buildService(
                ScreenRecordService.class, startedRecordService()).create().startCommand(0, 1);
        // the packer waits for the record file while the service records into it
        String answer = send("--execute_log_capture", "--es", "raise_exception", "true");
        assertEquals("OK: Waiting: Log fetching", answer);
        // The next started intent, sent to the recorder as start id 2, makes it stop itself, which
        // lets the packer go on.
        recorder.withIntent(startedRecordService()).startCommand(0, 2);
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        // the host records no frames, so the package goes without the record
        assertFalse(packed(answer, "other").containsKey("screen_record.mp4"));
    }

    @Test
    public void aTestResultWrittenByTheShellIsReadBackByIdOrName() throws Exception {
        // the short form: reserved id, then 0 pending, 1 pass or 2 fail
        assertEquals("OK:Update Success", send("--update_engineer_result", "73", "2"));
        // Reserved id 73 reads back under its MASTER_CLEAR name with the FAIL just written.
        String byId = send("--query_engineer_result", "--id", "73");
        assertTrue(byId, byId.startsWith("OK:") && byId.contains("MASTER_CLEAR")
                && byId.contains("FAIL"));
        // The long form takes a free name, a result word and a JSON parameter string, which the
        // query returns inside its answer.
        assertEquals("OK:Update Success", send("--update_engineer_result", "--name", "Line Check",
                "--result", "PASS", "--paras", "{\"station\":\"A3\"}"));
        String byName = send("--query_engineer_result", "--name", "Line Check");
        assertTrue(byName, byName.contains("PASS") && byName.contains("A3"));
        // An id outside the reserved ones is rejected, and an unknown name is reported as not
        // found.
        assertEquals("FAIL:Unknown Argument", send("--update_engineer_result", "9999", "1"));
        assertEquals("FAIL:Record Not Found", send("--query_engineer_result", "--name", "Nothing"));
    }

    @Test
    public void aDownloadModeResetTurnsTheSwitchOff() throws Exception {
        // the phone was left in its production login mode
        byte[] mode = "{\"login_mode\":\t\"production\"}".getBytes(StandardCharsets.UTF_8);
        // Stores the mode JSON under the engineer data key the command reads, with its byte
        // length.
        PhoneHost.engineerService().saveEngineerData(1000057, mode, mode.length);
        assertEquals("OK:Switch is On", send("--query_download_mode"));
        assertEquals("OK:Reset Success", send("--reset_download_mode"));
        assertEquals("OK:Switch is Off", send("--query_download_mode"));
    }

    @Test
    public void anUpdatedProductInfoIsReadBack() throws Exception {
        // Before any update the query fails; after it, the stored text comes back unchanged after
        // "OK:".
        assertEquals("FAIL:Query Product Info Fail", send("--query_product_info"));
        assertEquals("OK:Update Success", send("--update_product_info", "color=blue"));
        assertEquals("OK:color=blue", send("--query_product_info"));
    }

    @Test
    public void indicateInfoShowsTheDevicesGuid() throws Exception {
        // Before a GUID is set, the line prints the literal null.
        assertTrue(send("--query_indicate_info").contains("GUID: null\n"));
        IdProviderImpl.setGUID("8f2c-41d7");
        String info = send("--query_indicate_info");
        // The answer starts with the WIFI line, and the GUID sits on a line of its own.
        assertTrue(info, info.startsWith("OK:WIFI: ") && info.contains("\nGUID: 8f2c-41d7\n"));
    }

    @Test
    public void anUpdatedBackCoverColorIsReadBackAndAResetClearsIt() throws Exception {
        // With nothing stored the query answers Not Support, and a reset brings that answer back.
        assertEquals("FAIL:Not Support", send("--query_back_cover_color"));
        assertEquals("OK:Update Success", send("--update_back_cover_color", "805c0c49"));
        // this phone lists no colours, so the code read back is none of them
        assertEquals("FAIL:Invalid Code 805c0c49", send("--query_back_cover_color"));
        assertEquals("OK:Reset Success", send("--reset_back_cover_color"));
        assertEquals("FAIL:Not Support", send("--query_back_cover_color"));
    }

    @Test
    public void anSdCardIsFoundOnlyOnTheVolumesOfAnSdDisk() throws Exception {
        // With no volumes listed the answer is not found.
        assertEquals("OK:SD Card Not Found", send("--query_sd_card_exists"));
        // A public volume counts only because its disk carries FLAG_SD.
        PhoneHost.storageVolumes().add(new VolumeInfo("public:179,1", VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:179,0", DiskInfo.FLAG_SD), null));
        assertEquals("OK:SD Card Found", send("--query_sd_card_exists"));
    }

    @Test
    public void indicateInfoShowsTheWifiFactoryAddress() throws Exception {
        // The factory MAC set on the host becomes the first line of the answer.
        PhoneHost.wifiFactoryMacs("02:00:00:12:34:56");
        String info = send("--query_indicate_info");
        assertTrue(info, info.startsWith("OK:WIFI: 02:00:00:12:34:56\n"));
    }

    @Test
    public void aCommandNoHandlerKnowsIsAnsweredWithNothing() throws Exception {
        // The service calls back with null; had it not called back at all, send would return "not
        // answered".
        assertNull(send("--no_such_command"));
    }

    @Test
    public void anEmptyCommandLineAfterACommandIsAnsweredWithNothing() throws Exception {
        // A first command is answered, so the null that follows comes from the empty line itself.
        assertEquals("OK:Switch is Off", send("--query_download_mode"));
        assertNull(send());
    }

    @Test
    public void aProductionRecordKeepsATimeWithItsColons() throws Exception {
        // The data is key:value pairs separated by commas; the time keeps the colons after its
        // key.
        assertEquals("OK: true", send("--write_production_record", "--es", "data",
                "station:A3,time:12:30:45"));
        String record = send("--query_production_record");
        assertTrue(record, record.contains("\"time\": \"12:30:45\""));
        assertTrue(record, record.contains("\"station\": \"A3\""));
    }

    @Test
    public void aSectionWhoseNameIsPartOfAStoredOneIsStillAdded() throws Exception {
        // Section "1" is contained in "12" but is still stored as a second entry, in the order the
        // sections were added.
        assertEquals("OK: Set Section Success", send("--setSection", "--es", "Section", "12"));
        assertEquals("OK: Set Section Success", send("--setSection", "--es", "Section", "1"));
        assertEquals("OK: Get Section DATA: {\"total\":2,\"sections\":\"12,1\"}",
                send("--getSection"));
    }

    @Test
    public void detectMasterClearResultAnswersFromTheKeptRecord() throws Exception {
        // The saved PASS record is what the detection screen reads back.
        TestRecord record = new TestRecord(ReserveTestResult.MASTER_CLEAR);
        record.setTestResult(TestResult.PASS);
        TestRecordAssistant.saveTestRecord(record);
        assertEquals("OK:Master Clear Pass",
                sendWhileStarting(DetectMasterClearResult.class, "--execute_detect_ms_result"));
    }

    @Test
    public void powerOffAnswersThenAsksTheSystemToShutDown() throws Exception {
        // The screen is opened only after the command has begun to wait for it.
        assertEquals("OK:Power Off Started", sendWhileStarting(PowerOff.class, "--execute_power_off"));
        Intent shutdown = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
        // Reads the extra with a default of true, so an intent without the extra would fail this
        // check.
        assertFalse(shutdown.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));
    }

    @Test
    public void ecoDataCheckPassesOnTheBatterySnAndDateTheChargerReports() throws Exception {
        ChargerService charger = ChargeDevice.chargerHal();
        // Marks eco design as supported; with no battery SN or manufacture date nodes the check
        // fails.
        charger.setNode("config_" + OplusChargerHelper.IS_SUPPORT_ECO_DESIGN, "1");
        assertEquals("FAIL:check_eco_data Fail", send("--execute_check_eco_data"));
        charger.setNode("battery_sn", "BSN0042");
        charger.setNode("config_" + OplusChargerHelper.GET_BATT_MANU_DATE, "2024-03-01");
        // Once both nodes read back, the check passes and the SN follows the success text.
        assertEquals("OK:check_eco_data Success BSN0042", send("--execute_check_eco_data"));
    }

    @Test
    public void regionLockQueryAnswersWhatTheModemAnswersToItsEvent() throws Exception {
        OplusTelephonyManager modem = OplusTelephonyManager.getInstance(mApp);
        Bundle answer = new Bundle();
        answer.putString("query_result", "region:CN,locked");
        // Registers the bundle the fake modem returns for that event id.
        modem.setAnswer(6048, answer);
        // The command answers with the bundle's query_result string as it stands.
        assertEquals("region:CN,locked", send("--query_regionlock_info"));
        // The first event sent is checked for slot 0, the same event id, and a reason extra of
        // "1".
        OplusTelephonyManager.Event query = modem.sentEvents().get(0);
        assertEquals(0, query.slotId);
        assertEquals(6048, query.eventId);
        assertEquals("1", query.data.getString("reason"));
    }

    @Test
    public void componentSnListsTheRecordsOnceTheAllowListIsSet() throws Exception {
        Bundle records = new Bundle();
        records.putString("camera0", "CAM1");
        records.putString("battery0", "BAT1");
        records.putString("screen0", "SCR1");
        OplusUsageManager.getOplusUsageManager().setComponentSerialNumbers(records);
        // The serial numbers exist, but the query is refused until the app's package is in the
        // allow-list feature.
        assertEquals("NOT SUPPORT", send("--query_component_sn"));
        AppFeatureProviderUtils.setFeature("allow_query_sn_app_list", List.of(mApp.getPackageName()));
        // The answer is OK, then the record count, then one key_sn:value line per record.
        assertEquals("OK\n3\nscreen0_sn:SCR1\nbattery0_sn:BAT1\ncamera0_sn:CAM1",
                send("--query_component_sn"));
    }

    @Test
    public void enableRpmbLetsTheKeyCheckPassItsRpmbStep() throws Exception {
        // Before the setup below, enabling RPMB fails.
        assertEquals("rpmb_enable failed", send("--enable_rpmb"));
        // a locked phone whose RPMB key is in, RPMB not enabled; its crypto key verifies
        ShadowSystemProperties.override("ro.boot.vbmeta.device_state", "locked");
        PhoneHost.startHal(FingerprintPayService.SERVICE_NAME, IFingerprintPay.class,
                new FingerprintPayService()).setRpmbState(0);
        // The fake crypto engine answers request 1 with status 0 and an empty message.
        FakeCryptoeng.register().on(1, req -> FakeCryptoeng.status(0, ""));
        // Until RPMB is enabled, the key check stops at its RPMB step.
        assertEquals("FAIL:RPMB NOT READY", send("--execute_check_key_status"));
        assertEquals("rpmb_enable success", send("--enable_rpmb"));
        String check = send("--execute_check_key_status");
        // Only the first line of the check, the RPMB step, is asserted.
        assertTrue(check, check.startsWith("OK:RPMB key-PASS\n"));
    }

    @Test
    public void aFidoKeyWrittenByTheShellVerifies() throws Exception {
        // The RPMB enable property is set, so the FIDO commands get past that check.
        SystemProperties.set("persist.vendor.rpmb.enable.state", "1");
        // Without the FIDO HAL, generation returns 20000; once the HAL is started, both generation
        // and verification return 0.
        assertEquals("ret: 20000", send("--generate_fido_key"));
        PhoneHost.startHal(FidoDaemonService.SERVICE_NAME, IFidoDaemon.class,
                new FidoDaemonService());
        assertEquals("ret: 0", send("--generate_fido_key"));
        assertEquals("ret: 0", send("--verify_fido_key"));
    }

    @Test
    public void generatingTheAttestationKeysReleasesItsWakeLock() throws Exception {
        SystemProperties.set("persist.vendor.rpmb.enable.state", "1");
        String answer = send("--generate_attk_key_pair");
        // Only the answer's prefix is checked, since the result code depends on the host.
        assertTrue(answer, answer.startsWith("ret: "));
        // Whatever the result, the command must not leave its wake lock held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anEngineerOrderTheListHoldsOpensItsScreenAndAnotherOpensNothing() throws Exception {
        // the phone's order list, in its data folder, names one code
        File list = new File("/data/engineermode/engineer_config_list.xml");
        try {
            list.getParentFile().mkdirs();
            // The list names one code, *#800#, whose intent targets the EngineeringMode class.
            Files.write(list.toPath(), ("<OrderList version=\"1\"><OrderItem name=\"*#800#\""
                    + " type=\"startActivity\" level=\"1\"><intent android:targetPackage="
                    + "\"com.oplus.engineermode\" android:targetClass=\""
                    + EngineeringMode.class.getName() + "\" /></OrderItem></OrderList>")
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals("OK:Start Engineer Order Success",
                    send("--execute_engineer_order", "--es", "order", "*#800#"));
            // The activity start is posted, so the main looper has to run before it shows up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(EngineeringMode.class.getName(),
                    shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
            // The answer for a code the list lacks is not checked; the test only checks that
            // nothing is started.
            send("--execute_engineer_order", "--es", "order", "*#801#");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(mApp).getNextStartedActivity());
        } finally {
            // Removes the whole data folder, so later tests never see this order list.
            FileUtils.deleteContentsAndDir(list.getParentFile());
        }
    }

    @Test
    public void aCalibrationCheckWithoutTheSensorsAnswersOnceTheOthersAreDetected()
            throws Exception {
        // the engineer camera app finds one calibrated camera; the theme code is not supported
        PhoneHost.cameraDetect().getResult().getTitles().put("0", "rear calibration");
        PhoneHost.cameraDetect().getResult().getStateResults().put("0", true);
        // The same arguments are sent twice; only the Wi-Fi board data file version property
        // differs between the two sends.
        String[] check = {"--execute_check_calibration_status", "--eial", "IGNORE_CATEGORIES", "7"};
        // the Wi-Fi board data file's version is unknown, then known
        assertEquals("FAIL:Check Calibration Status Fail", sendWhileDetecting(check));
        ShadowSystemProperties.override("ro.vendor.oplus.wifi.bdfver", "BDF.1");
        assertEquals("OK:Check Calibration Status Pass", sendWhileDetecting(check));
    }

    @Test
    public void productionModeOffThenOnDisablesThenEnablesTheActivationApp() throws Exception {
        PackageManager packages = mApp.getPackageManager();
        // The mode switch disables the activation app when enable is false and enables it again
        // when enable is true.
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
        // Runs the command on a common-pool thread and turns any exception into text, so the
        // assertion shows it.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return send(args);
            } catch (Exception e) {
                return e.toString();
            }
        });
        // A 5 s deadline, with the main looper idled every 20 ms so the camera result can arrive.
        long end = System.currentTimeMillis() + 5000;
        while (!answer.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the command has not finished, getNow returns this text, and the assertion fails
        // without hanging.
        return answer.getNow("not answered in 5 s");
    }

    /**
     * The command starts its screen through the activity manager and waits for the screen's answer;
     * the host's activity manager only reports the start, so the test opens the screen once the
     * command waits for it.
     */
    private String sendWhileStarting(Class<? extends Activity> screen, String... args)
            throws Exception {
        // Sends on another thread, because the command blocks until the screen answers.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return send(args);
            } catch (Exception e) {
                return e.toString();
            }
        });
        // Waits until LocalCommandFeedback exists, a sign that the command is waiting, or until
        // the answer has already come.
        while (LocalCommandFeedback.getInstance() == null && !answer.isDone()) {
            Thread.sleep(20);
        }
        // Gives the command a short margin to reach its wait before the screen is created.
        Thread.sleep(100);
        // The screen only needs to be created; the COMMAND_LAUNCH extra marks the screen as
        // started by a command.
        Robolectric.buildActivity(screen, new Intent(mApp, screen)
                .putExtra("LAUNCH_MODE", "COMMAND_LAUNCH")).create();
        // Throws TimeoutException if no answer comes within 20 s.
        return answer.get(20, TimeUnit.SECONDS);
    }

    /** The service the app started last: the screen recorder, with its operation. */
    private Intent startedRecordService() {
        // Takes the next intent from the started-service queue, so each call uses up one start.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Captures an exception of the type: the entries of the package the capture answered. */
    private Map<String, byte[]> capture(String type) throws Exception {
        // Sends raise_exception true with the type, then expects a zip named after that same type.
        return packed(send("--execute_log_capture", "--es", "raise_exception", "true",
                "--es", "exception_type", type), type);
    }

    /** The entries of the package a capture answered, asking again while it is fetched. */
    private Map<String, byte[]> packed(String answer, String type) throws Exception {
        // Polls up to 100 times, 100 ms apart, so about 10 s; a bare capture returns either the
        // progress text or the file name.
        for (int i = 0; i < 100 && answer.equals("OK: Waiting: Log fetching"); i++) {
            Thread.sleep(100);
            answer = send("--execute_log_capture");
        }
        // The answer is "OK: " followed by a file name that ends in _<type>.zip; substring(4)
        // strips the prefix.
        assertTrue(answer, answer.startsWith("OK: ") && answer.endsWith("_" + type + ".zip"));
        Map<String, byte[]> entries = new HashMap<>();
        // try-with-resources closes the zip after every entry has been read.
        try (ZipFile zip = new ZipFile(new File(LogConfig.ENGINEER_LOG_DIR, answer.substring(4)))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // Maps each entry name to its full content; an entry with a repeated name would
                // overwrite the earlier one.
                entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
            }
        }
        return entries;
    }

    private String send(String... args) throws Exception {
        // A one-element array lets the anonymous callback store the answer; it keeps "not
        // answered" if no callback comes.
        String[] answer = {"not answered"};
        mShell.sendCommand(new IEngineerCommand() {
            @Override
            public String[] getCommand() {
                return args;
            }

            @Override
            public IBinder asBinder() {
                // The calls go through the in-process stub, and these test objects return no
                // binder.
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
        // Read as soon as sendCommand returns, so only an answer given during the call is seen.
        return answer[0];
    }
}
