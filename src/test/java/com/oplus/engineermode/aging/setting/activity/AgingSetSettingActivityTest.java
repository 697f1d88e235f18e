/*
 * Drives the aging settings screens through their views under Robolectric, then reads back the
 * JSON they write to the external aging setting files. Each test starts from a freshly built
 * settings activity whose main looper has been drained. Editors are never launched by the
 * framework: a row click records an intent, the test pops it and builds the editor activity from
 * it itself. Picking the editor's first menu item writes the set file. Pausing the settings
 * activity writes the global file. Saved sets are read back from the file and checked key by key.
 */
package com.oplus.engineermode.aging.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.aging.setting.activity.global.GlobalAgingSettingFragment;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The aging settings: the sets come from the default aging configuration, a new set is put
 * together in the set editor and saved where the aging run reads it; the global page saves the
 * run's limits and switches.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingSetSettingActivityTest {
    /**
     * Kept so a test can drive the activity's lifecycle after setup, as the global page test does
     * with pause.
     */
    private ActivityController<AgingSetSettingActivity> mController;
    private AgingSetSettingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its lists and pager exist before any assertion.
        mController = Robolectric.buildActivity(AgingSetSettingActivity.class).setup();
        mActivity = mController.get();
        // Runs what the activity posted during setup, so the set list is filled before the tests
        // read it.
        idle();
    }

    /**
     * Runs every task on the main looper that is due now; delayed tasks stay queued until the
     * clock is moved.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a new row with no recycled view, so the result does not depend on the
     * ListView having laid out. Each call builds a separate view object.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Throws if the row has no view with that id or it is not a TextView, which makes a changed
     * layout fail loudly.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addsASetOfTheChosenItemsAndSavesIt() throws Exception {
        ListView sets = mActivity.findViewById(R.id.aging_set_list_view);
        // the default set, then the row that adds one
        assertEquals(2, sets.getAdapter().getCount());
        assertEquals("INIT VIDEO IDLE UNINITIAL", title(row(sets, 0), R.id.item_title_tv));
        // The add row's button only records a start intent; the name it carries follows from the
        // one existing set, giving aging_set_2.
        row(sets, 1).findViewById(R.id.item_operator_btn).performClick();
        // Pops the recorded intent, so a second call would return the next one or null.
        Intent editorIntent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("aging_set_2", editorIntent.getStringExtra("aging_set_item_name"));

        AgingSetItemSettingModifyFragment editor = Robolectric.buildActivity(
                AgingSetItemSettingModifyFragment.class, editorIntent).setup().get();
        idle();
        ListView items = editor.findViewById(R.id.aging_item_list);
        View reboot = null;
        // Scans every row and keeps the last one titled reboot_aging; if none matches, reboot
        // stays null and the next statement throws.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("reboot_aging".equals(title(row(items, i), R.id.aging_set_item_title_tv))) {
                reboot = row(items, i);
            }
        }
        ((CompoundButton) reboot.findViewById(R.id.aging_set_item_switch)).setChecked(true);
        ((TextView) editor.findViewById(R.id.aging_set_cycle_times_et)).setText("4");

        // the item's own page opens with its setting
        reboot.findViewById(R.id.aging_set_item_edit_btn).performClick();
        // Popped from the editor, not from the settings activity, because the editor is the one
        // that started the item page.
        Intent page = shadowOf(editor).getNextStartedActivity();
        assertEquals(AgingItemModifyActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("aging_item_setting").contains("\"aging_item_id\":10003"));

        // Menu.FIRST is the item that writes the set, since the file read right after must hold
        // aging_set_2.
        editor.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        JSONObject saved = new JSONObject(FileOperationHelper.readFile("test",
                AgingSettingFileImpl.getExternalAgingSetSettingFile()));
        // Sets are stored under aging_set, keyed by the name the editor was opened with.
        JSONObject set = saved.getJSONObject("aging_set").getJSONObject("aging_set_2");
        assertEquals(4, set.getInt("aging_set_item_cycle_times"));
        assertTrue(set.getBoolean("aging_set_item_enable"));
        JSONArray fg = set.getJSONArray("aging_set_item_fg_items");
        for (int i = 0; i < fg.length(); i++) {
            JSONObject item = fg.getJSONObject(i);
            // Each foreground item is an object with a single key, the item's name.
            String name = item.keys().next();
            // the chosen item, and the hidden ones that run in every set
            assertEquals(name, name.matches("reboot_aging|aging_(un)?initialized"),
                    item.getJSONObject(name).getBoolean("aging_item_enable"));
        }
    }

    @Test
    public void setEditorKeepsAnUnsavedCycleCountOverAResume() throws Exception {
        ListView sets = mActivity.findViewById(R.id.aging_set_list_view);
        row(sets, 1).findViewById(R.id.item_operator_btn).performClick();
        ActivityController<AgingSetItemSettingModifyFragment> editor = Robolectric.buildActivity(
                AgingSetItemSettingModifyFragment.class, shadowOf(mActivity).getNextStartedActivity()).setup();
        idle();
        TextView cycles = editor.get().findViewById(R.id.aging_set_cycle_times_et);
        cycles.setText("4");
        // Leaves and comes back to the editor without saving, so the typed count has to survive
        // the stop and restart.
        editor.pause().stop().restart().start().resume();
        idle();
        assertEquals("4", cycles.getText().toString());
    }

    /**
     * Joins the single key of each item with spaces; trim drops the trailing space, and an empty
     * array gives an empty string.
     */
    private static String itemNames(JSONArray items) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            names.append(items.getJSONObject(i).keys().next()).append(' ');
        }
        return names.toString().trim();
    }

    /** Opens the first set's editor, saves it unchanged and returns the set as stored. */
    private JSONObject saveTheFirstSetFromItsEditor() throws Exception {
        ListView sets = mActivity.findViewById(R.id.aging_set_list_view);
        // Row 0 is the default set, so the editor opens on aging_set_1, the key read back below.
        row(sets, 0).findViewById(R.id.item_operator_btn).performClick();
        Intent editorIntent = shadowOf(mActivity).getNextStartedActivity();
        AgingSetItemSettingModifyFragment editor = Robolectric.buildActivity(
                AgingSetItemSettingModifyFragment.class, editorIntent).setup().get();
        idle();

        editor.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        JSONObject set = new JSONObject(FileOperationHelper.readFile("test",
                AgingSettingFileImpl.getExternalAgingSetSettingFile()))
                .getJSONObject("aging_set").getJSONObject("aging_set_1");
        return set;
    }

    @Test
    public void savingTheDefaultSetKeepsItsHiddenItems() throws Exception {
        JSONObject set = saveTheFirstSetFromItsEditor();
        String fg = itemNames(set.getJSONArray("aging_set_item_fg_items"));
        // The trailing and leading spaces make the checks match whole names. For example,
        // "aging_initialized reboot_aging aging_uninitialized" passes, while a list that ends in
        // anything else fails.
        assertTrue(fg, fg.startsWith("aging_initialized ") && fg.endsWith(" aging_uninitialized"));
    }

    @Test
    public void savingAnEditedSetKeepsItsDurationPerRound() throws Exception {
        // A set holding only an enable flag, a cycle count and a 600 duration. It is saved through
        // the manager before the editor opens, so the editor loads it and has to write the
        // duration back unchanged.
        JSONObject stored = new JSONObject().put("aging_set_1", new JSONObject()
                .put("aging_set_item_enable", true).put("aging_set_item_cycle_times", 1)
                .put("aging_set_item_duration_per_round", 600));
        AgingSetSettingManager.getInstance().saveAgingSetSetting(stored);
        JSONObject set = saveTheFirstSetFromItsEditor();
        assertEquals(600, set.getInt("aging_set_item_duration_per_round"));
    }

    @Test
    public void globalPageSavesTheFieldsUpToTheFirstBlankOneAndItsSwitchesWhenLeft() throws Exception {
        ViewPager pager = mActivity.findViewById(R.id.viewpager);
        // Switches to the second page without animation; the idle that follows lets the pager
        // create its fragment.
        pager.setCurrentItem(1, false);
        idle();
        View page = null;
        // Finds the global page among the activity's fragments; if none matches, page stays null
        // and the lookups below throw.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GlobalAgingSettingFragment) {
                page = fragment.getView();
            }
        }
        // nothing saved yet: the run's defaults show
        TextView capacity = page.findViewById(R.id.aging_capacity_limit_et);
        assertEquals("60", capacity.getText().toString());
        CompoundButton i2cMonitor = page.findViewById(R.id.battery_i2c_err_switch);
        assertTrue(i2cMonitor.isChecked());

        capacity.setText("70");
        i2cMonitor.setChecked(false);
        ((TextView) page.findViewById(R.id.aging_environment_battery_temp_et)).setText("40");
        ((TextView) page.findViewById(R.id.aging_environment_check_timeout_et)).setText("");
        // Pausing the activity is what writes the global page's fields to global.json under the
        // config root.
        mController.pause();
        JSONObject saved = new JSONObject(FileOperationHelper.readFile("test", new File(
                AgingSettingFileImpl.getExternalAgingSetConfigRootFile(), "global.json")))
                .getJSONObject("global");
        assertEquals(70, saved.getInt("battery_capacity_limit"));
        assertFalse(saved.getBoolean("battery_i2c_err_monitor"));
        // the blank timeout stops the fields read after it: the temperature stays unsaved
        assertFalse(saved.has("aging_battery_temperature_max"));
    }
}
