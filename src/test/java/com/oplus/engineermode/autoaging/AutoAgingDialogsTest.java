/*
 * Checks that each dialog on the auto aging list turns its checked choices into a start request,
 * and that it starts nothing when every choice is cleared. Setup writes a PD charging config into
 * a temporary vendor directory and declares three panel modes before the app starts. It then
 * reaches the list through the product tab's entry and keeps the list activity and its preference
 * fragment. The open helper scrolls to an entry, clicks it and returns the AlertDialog held by the
 * preference library's dialog fragment. Each test then toggles items, presses OK and inspects the
 * next activity or service started.
 */
package com.oplus.engineermode.autoaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.charge.agingtest.AdaptersAgingTest;
import com.oplus.engineermode.lcd.agingtest.LcdFrequencyAgingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The two dialogs of the auto aging list (opened from the product tab), on a device with PD
 * charging and a 60/90/120 Hz panel (both read when the app starts): the adapter aging dialog and
 * the LCD frequency aging dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoAgingDialogsTest {
    /**
     * The list activity, whose Robolectric shadow holds the activities and services the dialogs
     * start.
     */
    private FragmentActivity mActivity;
    /**
     * The preference fragment in the list activity's content view, used to find entries and their
     * rows.
     */
    private PreferenceFragmentCompat mList;

    @Before
    public void setUp() throws Exception {
        // PD charging, as the vendor partition's devices config says
        File vendor = Files.createTempDirectory("vendor").toFile();
        write(vendor, "etc/devices_config/devices_config.json", "{\"charge\": {\"pd_support\": true}}");
        // Registered before PhoneHost.start, so the config is in place when the app reads it at
        // start.
        OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
        // the panel's modes, running at 120 Hz
        PhoneHost.displayModes(new Display.Mode(0, 1080, 2400, 120),
                new Display.Mode(1, 1080, 2400, 60), new Display.Mode(2, 1080, 2400, 90));
        PhoneHost.start();
        FragmentActivity main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        // Tabs.start clicks the auto aging entry on the first tab page and returns the intent that
        // click started; that intent then launches the list activity directly.
        Intent list = Tabs.start(main, Tabs.page(main, 0),
                main.getString(R.string.entrance_auto_aging));
        mActivity = Robolectric.buildActivity(AutoAgingMainListActivity.class, list).setup().get();
        // Runs the queued main looper work, so the list fragment is attached before it is looked
        // up.
        idle();
        mList = (PreferenceFragmentCompat) mActivity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates the missing directories of the nested path; the result of mkdirs is ignored,
        // since the directories may already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Runs every task due on the main looper; clicks and fragment transactions post their work
        // there, so the steps below idle after each action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the entry at that position and returns the dialog it shows. */
    private AlertDialog open(int position) {
        RecyclerView list = mList.getListView();
        list.scrollToPosition(position);
        idle();
        // Moves the clock a second on, so the click falls outside the half-second window in which
        // the list drops a repeat click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition gives null until the row is laid out, which is why the
        // scroll and idle come first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The preference library adds its preference dialog fragment under this fixed tag.
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void adapterDialogStartsTheTestWithTheChosenAdaptersInOrderAndNothingWhenNoneIsChosen() {
        AlertDialog dialog = open(0);
        // NORMAL is always offered, PD as the device supports it; both start selected
        assertEquals(2, dialog.getListView().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AdaptersAgingTest.class.getName(), started.getComponent().getClassName());
        // The array keeps the order of the dialog's items, NORMAL before PD.
        assertArrayEquals(new String[]{"NORMAL", "PD"}, started.getStringArrayExtra("ADAPTER_LIST"));

        // with every adapter cleared nothing starts
        dialog = open(0);
        // performItemClick toggles a multi-choice item, so clicking both positions unchecks the
        // two preselected adapters.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void lcdDialogStartsTheFrequencyAgingWithTheChosenModesInOrder() throws Exception {
        AlertDialog dialog = open(1);
        assertEquals(mActivity.getString(R.string.lcm_full_frequency_aging),
                mList.findPreference("lcm_aging_multi").getTitle().toString());
        // no aging cycle counted yet; no PWM turbo on the panel, so its mode is not offered
        assertTrue(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                .toString().endsWith("CycleCount:[0,0,0]"));
        assertEquals(3, dialog.getListView().getCount());
        // Unchecking position 1 leaves positions 0 and 2 checked, and those two reach the service
        // as the space-separated option "1 3".
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(mActivity).getNextStartedService();
        assertEquals(LcdFrequencyAgingService.class.getName(), started.getComponent().getClassName());
        assertEquals("1 3", started.getStringExtra("LCD_FREQ_AGING_OPTION"));
        // the aging it starts first switches the display to its 60 Hz timing
        ServiceController<LcdFrequencyAgingService> service =
                Robolectric.buildService(LcdFrequencyAgingService.class, started).create()
                        .startCommand(0, 1);
        DisplayManager displays = mActivity.getSystemService(DisplayManager.class);
        // Polls up to 30 times, 100 ms apart (about 3 s), while the display still reports mode 0,
        // the 120 Hz mode it started in. The sleep gives other threads time to act, and idle runs
        // what they posted to the main looper.
        for (int i = 0; i < 30 && displays.getDisplay(0).getMode().getModeId() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        // Mode 1 is the 60 Hz mode declared in setUp.
        assertEquals(1, displays.getDisplay(0).getMode().getModeId());
        service.destroy();

        // with every mode cleared the service stays stopped
        dialog = open(1);
        // The reopened dialog keeps the last choice, with position 1 unchecked, so clicking 0 and
        // 2 leaves no mode checked.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(mActivity).getNextStartedService());
    }
}
