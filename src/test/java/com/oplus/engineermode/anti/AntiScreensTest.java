/*
 * Exercises the anti-interference screens under Robolectric: the main preference page, the item
 * settings editor, the band settings, the process that runs the items, individual item activities
 * and the record screen. The band files written into the external antenna setting directory decide
 * which items the process starts. Each item's intent carries a TxParam, and the result code an
 * item returns lets the process move on to the next one. An edited item setting travels back from
 * the editor in its result intent, and the settings page stores it. Timed behaviour is driven by
 * moving the main looper clock with idleFor. Background work is awaited by polling with waitFor.
 * The static helpers are package-private so other tests can reuse these flows.
 */
package com.oplus.engineermode.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.activity.AntiSettingActivity;
import com.oplus.engineermode.anti.anticase.camera.CameraAntiCase;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiItemSetting;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiItemSettingFragment;
import com.oplus.engineermode.anti.anticase.ddr.DDRAntiCase;
import com.oplus.engineermode.anti.anticase.ddr.DDRAntiItemSettingFragment;
import com.oplus.engineermode.anti.anticase.lcd.LCDAntiCase;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiCase;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiItemSetting;
import com.oplus.engineermode.anti.anticase.touch.TouchAntiItemSettingFragment;
import com.oplus.engineermode.anti.bandsetting.BandSettingsUI;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.record.AntiItemRecordActivity;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.anti.schedule.AntiProcess;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.anti.utils.SPUtil;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.sensor.SensorPhone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The anti-interference screens on a phone without the engineer network app's RF service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AntiScreensTest {
    /**
     * The main screen built fresh for each test; the run and item tests also use it as the context
     * for their intents.
     */
    private AntiMainActivity mMain;
    /**
     * The main screen's first fragment, whose entries are clicked by their titles.
     */
    private PreferenceFragmentCompat mPage;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        mMain = Robolectric.buildActivity(AntiMainActivity.class).setup().get();
        SensorPhone.idle();
        // Assumes the first fragment is the preference page; anything else throws
        // ClassCastException here.
        mPage = (PreferenceFragmentCompat) mMain.getSupportFragmentManager().getFragments().get(0);
        // the items keep their records in the run's directory
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
    }

    private Fragment page(String entry) throws Exception {
        // Clicks the entry with the given title and opens the intent it started, returning the
        // fragment that container hosts.
        EngineerFragmentContainer container = SensorPhone.open(
                SensorPhone.clickEntry(mMain, mPage, entry));
        return container.getFragment();
    }

    /**
     * Polls every 20 ms for up to 5 s, running queued main-looper work between polls. That is at
     * most about 250 checks. On timeout it returns silently, so the caller's next assertion is
     * what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            SensorPhone.idle();
        }
    }

    /** Opens the item editor as the settings page does, edits it, goes back: the result. */
    private static Intent edit(Intent intent, int field, String value) {
        ActivityController<AntiSettingActivity> controller =
                Robolectric.buildActivity(AntiSettingActivity.class, intent).setup();
        SensorPhone.idle();
        AntiSettingActivity editor = controller.get();
        ((EditText) editor.findViewById(field)).setText(value);
        editor.onBackPressed();
        return shadowOf(editor).getResultIntent();
    }

    @Test
    public void startWaitsForTheRfFiles() {
        SensorPhone.clickEntry(mMain, mPage, mMain.getString(R.string.anti_test_start));
        assertEquals(mMain.getString(R.string.anti_rf_file_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    /** The band files of the items: one band (LTE B1 on antenna 2) for the used ones. */
    static void bands(Activity main, String... used) throws Exception {
        // One checked band, LTE_B1, with one checked antenna, ANT2.
        String band = "[{\"band_name\":\"LTE_B1\",\"check_state\":true,"
                + "\"selected_ant\":[{\"ant_id\":\"ANT2\",\"check_state\":true}]}]";
        // Writes a file for every name in the antenna file array: the names passed in get the
        // band, every other item gets an empty list and so has no bands to run on.
        for (String name : main.getResources().getStringArray(R.array.anti_antenna_file)) {
            File file = AntiSettingFileImpl.getExternalAntiAntennaSettingFile(name);
            // The directory may not exist yet, and Files.write would fail without it; writing with
            // no options creates or truncates the file.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (List.of(used).contains(name) ? band : "[]").getBytes());
        }
    }

    /**
     * Opens the item's editor from the settings page as the user does, lets the user work it and
     * go back: the settings page saves what the editor returns.
     */
    static void editOnTheSettingsPage(Fragment settings, int row, Consumer<AntiSettingActivity> work) {
        ListView list = settings.getView().findViewById(R.id.anti_interfere_settings_list_view);
        // The row's settings button only records a start intent on the settings page's activity.
        list.getAdapter().getView(row, null, list).findViewById(R.id.item_settings_button).performClick();
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        ActivityController<AntiSettingActivity> controller =
                Robolectric.buildActivity(AntiSettingActivity.class, intent).setup();
        SensorPhone.idle();
        work.accept(controller.get());
        controller.get().onBackPressed();
        // Delivers the editor's result code and intent back to the settings activity, as the
        // framework would after the editor finished.
        shadowOf(settings.getActivity()).receiveResult(intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
    }

    /** Starts the run from the start entry: the process screen the app started. */
    static AntiProcess startTheRun(AntiMainActivity main) {
        // Returns the intent the start entry recorded; the assertion fails if start did something
        // else, such as showing the missing-files toast.
        Intent started = SensorPhone.clickEntry(main, (PreferenceFragmentCompat) main
                .getSupportFragmentManager().getFragments().get(0), main.getString(R.string.anti_test_start));
        assertEquals(AntiProcess.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AntiProcess.class, started).setup().get();
    }

    /** Starts the run from the start entry: the first item its process opens. */
    static Intent firstItemOfTheRun(AntiMainActivity main) {
        // The process starts its first item as soon as it is set up, so that intent is already
        // recorded.
        return shadowOf(startTheRun(main)).getNextStartedActivity();
    }

    @Test
    public void startRunsEachItemOnEachTxOfItsBandsThenShowsTheRecords() throws Exception {
        // Only the charge and DDR items have a band, so no other item should be started.
        bands(mMain, "anti_charge_antenna_setting", "anti_ddr_antenna_setting");
        AntiProcess process = startTheRun(mMain);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        List<String> runs = new ArrayList<>();
        Intent next;
        // Pops started intents until the record screen appears or none is left. Each item's intent
        // is answered with result code 500002, which makes the process start the next one.
        while ((next = shadowOf(process).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(AntiItemRecordActivity.class.getName())) {
            TxParam tx = next.getParcelableExtra("radio_txparam");
            // The greedy regex strips everything up to the last dot, so
            // ".anticase.charge.ChargeAntiCase" becomes "ChargeAntiCase". The band, antenna and
            // channel type follow it, as in "1/2/H" for LTE_B1 on ANT2.
            runs.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                    + tx.getBand() + "/" + tx.getAntenna() + "/" + tx.getChannelTypeInfo());
            shadowOf(process).receiveResult(next, 500002, null);
        }
        // charge on the band's high, middle and low channel, then DDR once on one of them
        assertEquals(4, runs.size());
        assertEquals(List.of("ChargeAntiCase 1/2/H", "ChargeAntiCase 1/2/M", "ChargeAntiCase 1/2/L"),
                runs.subList(0, 3));
        assertTrue(runs.get(3), runs.get(3).startsWith("DDRAntiCase 1/2/"));
        // Non-null means the loop stopped on the record screen, not on an empty queue.
        assertNotNull(next);
        assertTrue(process.isFinishing());
    }

    @Test
    public void ddrItemWithoutAStressLogFailsAfterItsTwoHoursAndIsRecorded() throws Exception {
        TxParam tx = new TxParam(1, 1, 2, 1, 2600, true);
        // Item id 6 with a single TX and a one-entry TX list, so there is one TX to run on.
        Intent intent = new Intent().setClassName(mMain, DDRAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":6}")
                .putExtra("radio_txparam", tx)
                .putExtra("radio_txparam_list", new ArrayList<>(List.of(tx)));
        DDRAntiCase item = Robolectric.buildActivity(DDRAntiCase.class, intent).setup().get();
        // Moves the looper clock two hours ahead, running every delayed task due in that span.
        // With no stress log written, the item finishes with result code 500001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertTrue(item.isFinishing());
        assertEquals(500001, shadowOf(item).getResultCode());
        // the record screen lists it
        AntiItemRecordActivity screen = Robolectric.buildActivity(AntiItemRecordActivity.class)
                .setup().get();
        // The record list is the first child of the content view, not a view with its own id.
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("anti_item_ddr: FAIL"));
    }

    @Test
    public void ddrItemStartedASecondTimeStillTurnsOnItsTx() throws Exception {
        TxParam tx = new TxParam(1, 1, 2, 1, 2600, true);
        Intent intent = new Intent().setClassName(mMain, DDRAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":6}")
                .putExtra("radio_txparam", tx)
                .putExtra("radio_txparam_list", new ArrayList<>(List.of(tx)));
        ActivityController<DDRAntiCase> first = Robolectric.buildActivity(DDRAntiCase.class, intent).setup();
        // the TX on is recorded for its exit
        waitFor(() -> !SPUtil.getInstance().getRfTxExitTxParam().isEmpty());
        first.pause().stop().destroy();
        // Cleared so the second wait can only pass once the second instance stores its TX again.
        SPUtil.getInstance().setRfTxExitTxParam("");
        Robolectric.buildActivity(DDRAntiCase.class, intent).setup();
        waitFor(() -> !SPUtil.getInstance().getRfTxExitTxParam().isEmpty());
        // 2600 is the value given to the TxParam constructor above.
        assertTrue(SPUtil.getInstance().getRfTxExitTxParam().contains("2600"));
    }

    @Test
    public void touchItemShowsItsTxAndKeepsItsScreenMoving() throws Exception {
        Intent intent = new Intent().setClassName(mMain, TouchAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":5}")
                .putExtra("radio_txparam", new TxParam(1, 28, 2, 1, 2600, true));
        TouchAntiCase item = Robolectric.buildActivity(TouchAntiCase.class, intent).setup().get();
        // The TxParam's second argument, 28, is what the band field shows.
        assertEquals("28", ((TextView) item.findViewById(R.id.band_param)).getText().toString());
        // Runs every task that falls due within the next 21 s of looper time, including the screen
        // moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // moved twice, 90 down and 15 right each time
        RelativeLayout.LayoutParams moved =
                (RelativeLayout.LayoutParams) item.findViewById(R.id.rootView).getLayoutParams();
        assertEquals(180, moved.topMargin);
        assertEquals(30, moved.leftMargin);
    }

    @Test
    public void lcdItemShowsTheStaticThenTheDynamicPictureAndPasses() throws Exception {
        // Gives display 0 the 60, 90 and 120 Hz modes that the item steps through.
        ShadowDisplayManager.setSupportedModes(0, new Display.Mode(1080, 2400, 60f),
                new Display.Mode(1080, 2400, 90f), new Display.Mode(1080, 2400, 120f));
        Intent intent = new Intent().setClassName(mMain, LCDAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":2}");
        LCDAntiCase item = Robolectric.buildActivity(LCDAntiCase.class, intent).setup().get();
        TextView info = item.findViewById(R.id.tvShowInfo);
        assertEquals(item.getString(R.string.static_wallpaper) + ":60HZ", info.getText().toString());
        // each stage holds 60, 90 and 120 Hz for 5 s each
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(item.getString(R.string.static_wallpaper) + ":120HZ", info.getText().toString());
        // At 16 s the static stage's 15 s are over, so the dynamic stage starts at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(item.getString(R.string.dynamic_wallpaper) + ":60HZ", info.getText().toString());
        // At 31 s the dynamic stage's 15 s are over too, so the item finishes with 500002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(500002, shadowOf(item).getResultCode());
        assertTrue(item.isFinishing());
    }

    @Test
    public void lcdSettingsSavedOnTheSettingsPageSetWhatTheLcdItemShows() throws Exception {
        ShadowDisplayManager.setSupportedModes(0, new Display.Mode(1080, 2400, 60f),
                new Display.Mode(1080, 2400, 90f), new Display.Mode(1080, 2400, 120f));
        Fragment settings = page(mMain.getString(R.string.anti_item_settings));
        ListView list = settings.getView().findViewById(R.id.anti_interfere_settings_list_view);
        // The settings list gets its adapter after the page is shown, so the row lookups wait for
        // it.
        waitFor(() -> list.getAdapter() != null);
        // no static picture, and the dynamic one holds each rate for 2 s
        editOnTheSettingsPage(settings, 1, editor -> {
            CompoundButton staticPicture = editor.findViewById(R.id.anti_lcd_static_paper_switch);
            assertTrue(staticPicture.isChecked());
            staticPicture.setChecked(false);
            EditText dynamicDuration = editor.findViewById(R.id.anti_lcd_dynamic_paper_duration_et);
            assertEquals("5", dynamicDuration.getText().toString());
            dynamicDuration.setText("2");
        });

        // Only the LCD item has a band, so it is the first item the run starts.
        bands(mMain, "anti_lcd_antenna_setting");
        Intent next = firstItemOfTheRun(mMain);
        assertEquals(LCDAntiCase.class.getName(), next.getComponent().getClassName());
        LCDAntiCase item = Robolectric.buildActivity(LCDAntiCase.class, next).setup().get();
        TextView info = item.findViewById(R.id.tvShowInfo);
        // With the static picture off, the item opens straight on the dynamic stage.
        assertEquals(item.getString(R.string.dynamic_wallpaper) + ":60HZ", info.getText().toString());
        // At 3 s the 2-second slots have moved on to the second rate, 90 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(item.getString(R.string.dynamic_wallpaper) + ":90HZ", info.getText().toString());
        // At 7 s the dynamic stage's three 2-second slots, 6 s in all, are over and the item
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(500002, shadowOf(item).getResultCode());
    }

    @Test
    public void cameraItemRunsTheCameraAppsAgingAndTakesItsPass() throws Exception {
        TxParam tx = new TxParam(1, 1, 2, 1, 2600, true);
        Intent intent = new Intent().setClassName(mMain, CameraAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":3}")
                .putExtra("radio_txparam", tx);
        CameraAntiCase item = Robolectric.buildActivity(CameraAntiCase.class, intent).setup().get();
        // The item starts the camera app's aging activity by action, passing the TX as its info
        // string.
        Intent aging = shadowOf(item).getNextStartedActivity();
        assertEquals("com.oplus.engineercamera.action.ExplorerCameraAgingActivity",
                aging.getAction());
        assertEquals(tx.getTxParamInfo(), aging.getStringExtra("tx_param"));
        // Answers the camera activity with result code 100002 and a setting; the item then
        // finishes with 500002.
        shadowOf(item).receiveResult(aging, 100002,
                new Intent().putExtra("anti_item_setting", "{\"camera_ids\":\"0\"}"));
        assertEquals(500002, shadowOf(item).getResultCode());
        assertTrue(item.isFinishing());
    }

    @Test
    public void itemSettingsListTheItemsAndTheChargeEditorKeepsATimeoutOfAtLeastOne()
            throws Exception {
        Fragment settings = page(mMain.getString(R.string.anti_item_settings));
        ListView list = settings.getView().findViewById(R.id.anti_interfere_settings_list_view);
        waitFor(() -> list.getAdapter() != null);
        // Six items are listed, and row 0 is the charge item.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Charge", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.item_settings_button).performClick();
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        // The settings button names the charge editor by its canonical class name;
        // AntiSettingActivity receives that name in anti_item_name.
        assertEquals(ChargeAntiItemSettingFragment.class.getCanonicalName(),
                intent.getStringExtra("anti_item_name"));

        // A typed timeout of 0 comes back in a setting whose charger timeout reads as 1.
        Intent result = edit(intent, R.id.anti_charge_timeout_et, "0");
        JSONObject setting = new JSONObject(result.getStringExtra("anti_item_setting"));
        assertEquals(1, ChargeAntiItemSetting.getInstance().getChargerTimeout(setting));
    }

    @Test
    public void touchEditorReturnsItsCycleTimes() throws Exception {
        // Built without the settings page; position 4 has to come back unchanged in the result.
        Intent intent = new Intent().putExtra("anti_item_setting", "{\"anti_set_item_id\":5}")
                .putExtra("anti_item_position", 4)
                .putExtra("anti_item_name", TouchAntiItemSettingFragment.class.getName());
        Intent result = edit(intent, R.id.anti_tp_auto_test_times_et, "3");
        JSONObject setting = new JSONObject(result.getStringExtra("anti_item_setting"));
        assertEquals(3, TouchAntiItemSetting.getInstance().getAntiTouchCycleTimes(setting));
        assertEquals(4, result.getIntExtra("anti_item_position", -1));
    }

    @Test
    public void touchEditorKeepsItsCycleTimesWhenTheFieldIsCleared() throws Exception {
        // The setting already holds 3 cycle times, so clearing the field must leave 3 in the
        // result.
        Intent intent = new Intent().putExtra("anti_item_setting",
                        "{\"anti_set_item_id\":5,\"anti_item_cycle_times\":3}")
                .putExtra("anti_item_name", TouchAntiItemSettingFragment.class.getName());
        Intent result = edit(intent, R.id.anti_tp_auto_test_times_et, "");
        JSONObject setting = new JSONObject(result.getStringExtra("anti_item_setting"));
        assertEquals(3, TouchAntiItemSetting.getInstance().getAntiTouchCycleTimes(setting));
    }

    @Test
    public void ddrEditorReturnsTheItemUnchanged() throws Exception {
        Intent intent = new Intent().putExtra("anti_item_setting", "{\"anti_set_item_id\":6}")
                .putExtra("anti_item_name", DDRAntiItemSettingFragment.class.getName());
        ActivityController<AntiSettingActivity> controller =
                Robolectric.buildActivity(AntiSettingActivity.class, intent).setup();
        controller.get().onBackPressed();
        // The DDR editor has no field to edit; it returns result code 6 and the name
        // anti_item_ddr, not the class name it was opened with.
        assertEquals(6, shadowOf(controller.get()).getResultCode());
        assertEquals("anti_item_ddr", shadowOf(controller.get()).getResultIntent()
                .getStringExtra("anti_item_name"));
    }

    @Test
    public void bandSettingsShowTheBandsOfTheItemsFile() throws Exception {
        File file = AntiSettingFileImpl.getExternalAntiAntennaSettingFile("anti_charge_antenna_setting");
        file.getParentFile().mkdirs();
        // The charge item's file holds one checked band, LTE_B1, on ANT0.
        Files.write(file.toPath(), ("[{\"band_name\":\"LTE_B1\",\"check_state\":true,"
                + "\"selected_ant\":[{\"ant_id\":\"ANT0\",\"check_state\":true}]}]").getBytes());
        Fragment items = page(mMain.getString(R.string.anti_band_settings));
        ListView list = items.getView().findViewById(R.id.anti_item_list_view);
        // Row 0 of the band settings list is the charge item, so its screen is titled Charge and
        // lists the one band.
        list.getAdapter().getView(0, null, list).findViewById(R.id.band_select_item).performClick();
        Intent intent = shadowOf(items.getActivity()).getNextStartedActivity();
        BandSettingsUI screen = SensorPhone.open(intent);
        assertEquals("Charge", screen.getTitle().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.bind_listview)).getAdapter().getCount());
    }
}
