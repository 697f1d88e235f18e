/*
 * Robolectric tests that open the development screens and check what they show and how they react
 * to clicks. Before each test, setUp overrides ro.secure and then runs PhoneHost.start. open()
 * builds a screen through its full lifecycle and drains the main looper, and content() fetches the
 * preference fragment that sits in the content view. Most tests seed a fake before opening a
 * screen: a system property, an OplusManager record, a QcRilHook NV item or the engineer service's
 * watermark. They then read back text, colours, preference state, dialogs or a foreground
 * notification. Screens are opened fresh after each change, so each one reads the seeded value
 * when it is created.
 */
package com.oplus.engineermode.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.OplusManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.development.agingtest.OTAStressTest;
import com.oplus.engineermode.development.base.ComponentItemInfo;
import com.oplus.engineermode.development.base.ForegroundService;
import com.oplus.engineermode.development.base.PrebuiltAppDetectManager;
import com.oplus.engineermode.development.base.ScanPrebuiltAppCallback;
import com.oplus.engineermode.development.manualtest.AppChannelFragmentCompat;
import com.oplus.engineermode.development.manualtest.CompileInfoPage;
import com.oplus.engineermode.development.manualtest.DevelopmentConfigPage;
import com.oplus.engineermode.development.manualtest.OtaSwitch;
import com.oplus.engineermode.development.manualtest.SoftwareComponentsCheck;
import com.oplus.engineermode.development.manualtest.VulkanDebugActivity;
import com.oplus.engineermode.development.manualtest.WriteLogTest;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.ui.VerifyToggleButton;
import com.qualcomm.qcrilhook.QcRilHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DevelopmentScreensTest {

    @Before
    public void setUp() throws Exception {
        // an engineering build (ro.secure 0) keeps the OTA stress entry in the others tab
        ShadowSystemProperties.override("ro.secure", "0");
        // Starting after the override means anything read during start already sees ro.secure as
        // 0.
        PhoneHost.start();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, and the looper is drained afterwards so work the
        // screen posts has run before a test reads its views.
        T activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat content(AppCompatActivity activity) {
        // The cast expects the screen to put a PreferenceFragmentCompat in android.R.id.content;
        // another fragment type there throws ClassCastException.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void otaStressOpensFromTheOthersTabAndCapsTheTimesTyped() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Page 6 of the main screen's tabs must hold the OTA stress entry under its label, and
        // clickEntry is expected to return true once it clicks it.
        assertTrue(Tabs.clickEntry(Tabs.page(main, 6),
                main.getString(R.string.entrance_ota_stress_item)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OTAStressTest.class.getName(), started.getComponent().getClassName());

        // The stress screen is built from the very intent the main screen started, so whatever
        // that intent carries reaches it.
        OTAStressTest stress = Robolectric.buildActivity(OTAStressTest.class, started).setup().get();
        TextView times = stress.findViewById(R.id.txt_stress_times);
        // Before any input, the times field shows 20.
        assertEquals("20", times.getText().toString());
        stress.findViewById(R.id.btn_stress_times).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 500 was typed but 200 is shown, so the accepted value is expected to be capped at 200.
        assertEquals("200", times.getText().toString());
        // the incremental package waits for a full package
        assertFalse(stress.findViewById(R.id.btn_package_incremental).isEnabled());
    }

    @Test
    public void otaRecordShowsAFailureOnlyWhenTheRecordTellsOne() {
        OTAStressTest stress = open(OTAStressTest.class);
        // The view id is used exactly as the layout names it.
        TextView result = stress.findViewById(R.id.txt_ota_reult);
        // no record is written: an empty one
        stress.findViewById(R.id.btn_ota_record).performClick();
        // With no record written, the result reads as a success.
        assertEquals(stress.getString(R.string.ota_success), result.getText().toString());
        // Record 41 is seeded with text that contains the failure string, so the next click is
        // expected to show the failure.
        OplusManager.setRecord(41, "round 3: " + stress.getString(R.string.ota_fail));
        stress.findViewById(R.id.btn_ota_record).performClick();
        assertEquals(stress.getString(R.string.ota_fail), result.getText().toString());
    }

    @Test
    public void compileInfoShowsTheBootImageWatermarkOrNa() {
        // watermarkShown opens a new CompileInfoPage on each call, so the second call sees the
        // watermark set in between.
        assertEquals("N/A", watermarkShown());
        PhoneHost.engineerService().setBootImgWaterMark("eng build 0412");
        assertEquals("eng build 0412", watermarkShown());
    }

    /**
     * The watermark is read from the first TextView of the LinearLayout that is the content view's
     * first child.
     */
    private static String watermarkShown() {
        CompileInfoPage page = open(CompileInfoPage.class);
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) page.findViewById(
                android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void developmentConfigShowsTheOifaceDebugSwitchAsSet() {
        // The property is set before the page opens, because the checkbox is expected to take its
        // state when the page is created.
        ShadowSystemProperties.override("sys.oplus.oiface.debuggable", "true");
        PreferenceFragmentCompat page = content(open(DevelopmentConfigPage.class));
        assertTrue(((CheckBoxPreference) page.findPreference("oiface_debug_switch")).isChecked());
    }

    @Test
    public void otaSwitchFollowsItsPropertiesAndHidesTheModeSwitchOffReleaseBuilds() {
        // Only the verify property is set. ota_switch is therefore expected to be unchecked with
        // the summary "Close", and the mode-switch category is expected to be absent under setUp's
        // ro.secure 0.
        ShadowSystemProperties.override("persist.sys.recovery.verify", "true");
        PreferenceFragmentCompat page = content(open(OtaSwitch.class));
        CheckBoxPreference verify = page.findPreference("ota_verify_switch");
        assertTrue(verify.isChecked());
        assertEquals("Open", verify.getSummary().toString());
        CheckBoxPreference ota = page.findPreference("ota_switch");
        assertFalse(ota.isChecked());
        assertEquals("Close", ota.getSummary().toString());
        assertNull(page.findPreference("ota_mode_switch_category"));
    }

    @Test
    public void vulkanSwitchShowsThePersistedStateAndStaysBehindItsGate() {
        // A persisted disable value of true should show the toggle as checked.
        ShadowSystemProperties.override("persist.graphics.vulkan.disable", "true");
        VulkanDebugActivity screen = open(VulkanDebugActivity.class);
        VerifyToggleButton toggle = screen.findViewById(R.id.toggle_vulkan_switch);
        assertTrue(toggle.isChecked());
        // The click opens no dialog and the toggle stays checked, so the state does not change
        // without passing the gate.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(toggle.isChecked());
    }

    @Test
    public void writeLogStartsBehindItsGate() {
        WriteLogTest screen = open(WriteLogTest.class);
        // All three actions start disabled.
        assertFalse(screen.findViewById(R.id.save_log).isEnabled());
        assertFalse(screen.findViewById(R.id.read_critical_data).isEnabled());
        assertFalse(screen.findViewById(R.id.save_eng_log).isEnabled());
        // no verify key is set, so no dialog asks for one
        assertNull(ShadowDialog.getLatestDialog());
        // A click on the disabled read button, followed by a drained looper, must leave it
        // disabled.
        screen.findViewById(R.id.read_critical_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.findViewById(R.id.read_critical_data).isEnabled());
    }

    @Test
    public void appChannelPageIsDisabledWithoutChannelFiles() {
        // The container hosts the fragment whose class name is given in EXTRA_FRAGMENT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngineerFragmentContainer.class)
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, AppChannelFragmentCompat.class.getName());
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The hosted page is taken to be the first fragment the container's manager holds.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) container
                .getSupportFragmentManager().getFragments().get(0);
        // With no channel files present, the whole screen is disabled and its summary shows
        // app_channel_sumarry.
        assertFalse(page.getPreferenceScreen().isEnabled());
        assertEquals(container.getString(R.string.app_channel_sumarry),
                page.getPreferenceScreen().getSummary().toString());
    }

    @Test
    public void softwareCheckOnAQualcommBoardComparesTheNvCountryCodeOnceTheRilHookIsReady() {
        // the start's board is not a MediaTek one: the country code is the modem's NV item 6853
        ShadowSystemProperties.override("ro.build.oplus_nv_id", "01000100");
        // The NV buffer is 124 bytes with the code in its first 8 bytes and zeros after them; the
        // same array is overwritten and stored again for the second case.
        byte[] nv = new byte[124];
        System.arraycopy("01000200".getBytes(StandardCharsets.UTF_8), 0, nv, 0, 8);
        QcRilHook.setNvItem(6853, nv);
        // A stored code that differs from the property is expected in red, and the matching code
        // in the next step in green.
        assertEquals("01000200 RED", countryCodeRow(open(SoftwareComponentsCheck.class)));
        System.arraycopy("01000100".getBytes(StandardCharsets.UTF_8), 0, nv, 0, 8);
        QcRilHook.setNvItem(6853, nv);
        assertEquals("01000100 GREEN", countryCodeRow(open(SoftwareComponentsCheck.class)));
    }

    private static String countryCodeRow(Activity screen) {
        ListView list = screen.findViewById(R.id.components_list);
        // The last row of the adapter is expected to be the country code; getView with a null
        // convertView inflates a new row.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("country_code", ((TextView) row.findViewById(R.id.component_title_tv)).getText());
        TextView nv = row.findViewById(R.id.image_version_tv);
        // Any colour other than Color.GREEN is reported as " RED".
        return nv.getText() + (nv.getCurrentTextColor() == Color.GREEN ? " GREEN" : " RED");
    }

    @Test
    public void foregroundServiceRunsInTheForegroundWithItsNotification() {
        // startCommand(0, 1) passes flags 0 and start id 1 after create, as the system would.
        ForegroundService service = Robolectric.buildService(ForegroundService.class,
                new Intent(RuntimeEnvironment.getApplication(), ForegroundService.class))
                .create().startCommand(0, 1).get();
        // This reads the notification the service last passed when it went to the foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Foreground Service Started.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void prebuiltAppScanOfComponentsWithoutApksReportsNoneMissing() throws Exception {
        // a component whose map lists no APK
        File map = File.createTempFile("odm", ".map");
        // The map line names a file that is not an APK, so the component lists no app that could
        // be missing.
        Files.write(map.toPath(), "/odm/etc/init.rc init\n".getBytes(StandardCharsets.UTF_8));
        PrebuiltAppDetectManager manager = new PrebuiltAppDetectManager();
        // The thread pool is set up before startDetect and closed after it.
        manager.initThreadPool();
        List<List<String>> reports = new ArrayList<>();
        manager.startDetect(RuntimeEnvironment.getApplication(),
                List.of(new ComponentItemInfo("odm.map", map)), new ScanPrebuiltAppCallback() {
                    @Override
                    public void onDetectDone(List<String> missingAppList) {
                        reports.add(missingAppList);
                    }
                });
        manager.closeThreadPool();
        // List.of(List.of()) demands exactly one callback, carrying an empty missing-app list.
        assertEquals(List.of(List.of()), reports);
    }
}
