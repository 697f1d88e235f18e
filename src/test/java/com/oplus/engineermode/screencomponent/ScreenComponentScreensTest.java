/*
 * Robolectric tests for the screen component screens, run against a TestPanel and the host from
 * PhoneHost.start(). The product entry runs its items in order and reports the failed one. The CRC
 * page reports failure without a CRC. The spot page raises the panel to its top brightness, or to
 * high brightness mode, and restores panel and setting on destroy. The settings and unit pages
 * store a typed delay, open the unit test and keep the unit settings behind a gate. The main
 * looper is idled after each setup so posted work has run before assertions.
 */
package com.oplus.engineermode.screencomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.display.TestPanel;
import com.oplus.engineermode.display.lcd.modeltest.LCDColorTest;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.keyboad.modeltest.KeypadTest;
import com.oplus.engineermode.manualtest.modeltest.ModelTestResultReport;
import com.oplus.engineermode.touchscreen.modeltest.TouchPanelAutoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenComponentScreensTest {
    /**
     * Feature id of panel brightness, used as the key into mPanel.values and mPanel.value().
     */
    private static final int PANEL_BRIGHTNESS = DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId();
    private TestPanel mPanel;
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh panel; its values map holds what the screens read per feature id,
        // and value() reads back what they set.
        mPanel = TestPanel.register();
        mApp = PhoneHost.start();
    }

    @Test
    public void productEntryRunsTheComponentItemsAndReportsTheFailedOne() {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        Intent entry = Tabs.start(main, Tabs.page(main, 0),
                main.getString(R.string.entrance_screen_component_test));
        // Each item is started for a result; the intents come off the shadow in start order, and
        // receiveResult hands each one its result code so the next item starts.
        Activity run = start(ScreenComponentTest.class, entry);
        // the first item, told it runs in the screen component test (whose settings it reads)
        Intent first = shadowOf(run).getNextStartedActivity();
        assertEquals(LCDColorTest.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("model_test", false));
        assertEquals("ScreenComponentTest", first.getStringExtra("model_test_summary"));
        // Result code 3 is what puts lcd_color_test in the failed list checked below; the next two
        // items return 1 and are not listed.
        shadowOf(run).receiveResult(first, 3, null);
        Intent second = shadowOf(run).getNextStartedActivity();
        assertEquals(TouchPanelAutoTest.class.getName(), second.getComponent().getClassName());
        shadowOf(run).receiveResult(second, 1, null);
        Intent third = shadowOf(run).getNextStartedActivity();
        assertEquals(KeypadTest.class.getName(), third.getComponent().getClassName());
        shadowOf(run).receiveResult(third, 1, null);

        Intent report = shadowOf(run).getNextStartedActivity();
        assertEquals(ModelTestResultReport.class.getName(), report.getComponent().getClassName());
        // The failed list holds the autoitemtest_failed string formatted with the item's name, one
        // entry per failure; here there is exactly one.
        assertEquals(List.of(String.format(run.getString(R.string.autoitemtest_failed),
                "lcd_color_test")), report.getStringArrayListExtra("FailedList"));
    }

    @Test
    public void crcDetectSaysFailWhenThePanelGivesNoCrc() {
        // No CRC value is put into mPanel, so the page finds none and shows crc_check_fail.
        Activity activity = start(ScreenCRCDetect.class);
        assertEquals(activity.getString(R.string.crc_check_fail),
                ((TextView) activity.findViewById(R.id.fullscreen_content)).getText().toString());
    }

    @Test
    public void spotDetectDrivesThePanelToItsTopLevelAndGivesItBack() {
        // Panel maximum 2047, current level 500 and automatic brightness mode 1 are the starting
        // state; setup should leave the panel at 2047 in manual mode 0, and destroy should bring
        // back 500 and 1.
        mPanel.values.put(DisplayPanelFeatureID.OMMDP_LCD_MAX_BRIGHTNESS.getId(), new int[]{2047});
        mPanel.values.put(PANEL_BRIGHTNESS, new int[]{500});
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ActivityController<ScreenSpotDetect> controller = Robolectric.buildActivity(
                ScreenSpotDetect.class, new Intent(mApp, ScreenSpotDetect.class)).setup();
        assertEquals(2047, mPanel.value(PANEL_BRIGHTNESS));
        assertEquals(0, brightnessMode());

        // finish() alone does not move a Robolectric activity through its lifecycle, so the
        // restore is checked only after the controller runs pause, stop and destroy.
        controller.get().findViewById(R.id.eixt_button).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(500, mPanel.value(PANEL_BRIGHTNESS));
        assertEquals(1, brightnessMode());
    }

    @Test
    public void spotDetectFallsBackToHighBrightnessModeWithoutAPanelMaximum() {
        // With no OMMDP_LCD_MAX_BRIGHTNESS value, the page sets the high brightness mode feature
        // to 1 instead and sets it back to 0 on destroy.
        int hbm = DisplayPanelFeatureID.OMMDP_HBM.getId();
        ActivityController<ScreenSpotDetect> controller = Robolectric.buildActivity(
                ScreenSpotDetect.class, new Intent(mApp, ScreenSpotDetect.class)).setup();
        assertEquals(1, mPanel.value(hbm));
        controller.pause().stop().destroy();
        assertEquals(0, mPanel.value(hbm));
    }

    @Test
    public void settingsPageStoresTheDelayTypedForAColour() {
        // the product tab's "screen_component_test_setting" entry sends this intent (behind its
        // verify gate)
        PreferenceFragmentCompat page = page(ScreenComponentSettingsActivity.class);
        assertEquals(9, page.getPreferenceScreen().getPreferenceCount());
        RecyclerView list = page.getListView();
        // A down event with no up, then a second of main-looper time, lets a long press fire on
        // the row under (10, 10); the saved key shows that row is the red delay.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText delay = (EditText) shadowOf(dialog).getView();
        // With no delay stored the field shows 0; the typed 3 is saved as an int once the positive
        // button is pressed and the looper idles.
        assertEquals("0", delay.getText().toString());
        delay.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(mApp)
                .getInt("screen_component_lcd_red_delay", -1));
    }

    @Test
    public void screenUnitPageOpensTheUnitTestAndKeepsItsSettingsBehindTheGate() {
        PreferenceFragmentCompat page = page(ScreenUnitPreScreen.class);
        // no 90 or 120 Hz panel here, so there is no refresh rate switch
        assertNull(page.findPreference("refresh_rate_switch_cb"));
        page.findPreference("screen_unit_test").performClick();
        Intent unit = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ScreenUnitTest.class.getName(), unit.getComponent().getClassName());
        // its shipped list starts with the LCD colours, told they run in the screen unit test
        Intent first = shadowOf(start(ScreenUnitTest.class, unit)).getNextStartedActivity();
        assertEquals(LCDColorTest.class.getName(), first.getComponent().getClassName());
        assertEquals("ScreenUnitTest", first.getStringExtra("model_test_summary"));

        // Clicking the gated settings entry neither starts an activity nor shows a dialog.
        page.onPreferenceTreeClick(page.findPreference("screen_unit_test_setting"));
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Opens a fragment the way the container does, through the EXTRA_FRAGMENT class name; the
     * non-null screen check makes a fragment that failed to build its preferences fail here rather
     * than later.
     */
    private PreferenceFragmentCompat page(Class<?> fragment) {
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class)
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, fragment.getName());
        EngineerFragmentContainer container = (EngineerFragmentContainer) start(
                EngineerFragmentContainer.class, intent);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) container.getFragment();
        assertNotNull(page.getPreferenceScreen());
        return page;
    }

    private Activity start(Class<? extends Activity> cls) {
        return start(cls, new Intent(mApp, cls));
    }

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs the work
     * posted during them, so the returned activity's views and started intents are settled.
     */
    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int brightnessMode() {
        return Settings.System.getInt(mApp.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
    }
}
