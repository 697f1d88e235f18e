/*
 * Robolectric tests that drive the display aging screens the way a user would. Each test starts a
 * fresh host through PhoneHost.start(), opens a screen with start, fills in the interval and hours
 * fields and taps the button through click. It then reads back what the screen left behind: the
 * alarms in AlarmManager, the extra window added through WindowManager, and the system brightness
 * setting. Time moves only when the paused main looper is idled, so a picture or brightness change
 * is seen by advancing the clock, with no real waiting. The tests end an aging run in three ways:
 * by firing the alarm, by pressing volume down, or by giving input the screen refuses.
 */
package com.oplus.engineermode.display.agingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.EngineeringVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DisplayAgingTest {
    /**
     * The context PhoneHost.start() returns; each test uses it to build the intents that open the
     * screens.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the host state PhoneHost.start() sets
        // up rather than from what an earlier test left.
        mApp = PhoneHost.start();
    }

    @Test
    public void agingListOpensEachAgingScreen() {
        // the product tab's "sub_screen_aging" entry opens this screen
        Activity list = start(DisplayAgingItemsActivity.class);
        // The list activity holds a single PreferenceFragmentCompat at index 0. get(0) throws if
        // setup has not yet added it.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) ((DisplayAgingItemsActivity) list)
                .getSupportFragmentManager().getFragments().get(0);
        // the panel switch aging is kept on factory builds only
        assertEquals(EngineeringVersion.isFactoryVersion(), page.findPreference("displaySwitch") != null);
        // The shadow records the activity this click starts instead of launching it, and
        // getNextStartedActivity reads that record.
        page.findPreference("displayBrightness").performClick();
        assertEquals(DisplayBrightnessSwitchActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheAgingListKeepsOnePage() {
        // recreate() runs the activity through a configuration change. The assertion below fails
        // if the page fragment is added again on top of the restored one.
        DisplayAgingItemsActivity list = Robolectric.buildActivity(DisplayAgingItemsActivity.class,
                new Intent(mApp, DisplayAgingItemsActivity.class)).setup().recreate().get();
        // Lets any fragment transactions still pending run before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void displayAgingShowsEachPictureForItsTimeUntilTheAgingAlarm() {
        Activity activity = start(DisplayAging.class);
        // Read before the click, so the alarm's trigger time can be measured from this point with
        // a 100 ms tolerance.
        long now = SystemClock.elapsedRealtime();
        // Interval "2" is seconds per picture and "3" is aging hours.
        click(activity, R.id.start_aging, "2", "3");

        assertFalse(activity.findViewById(R.id.start_aging).isEnabled());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 3 hours is 3 × 3,600,000 = 10,800,000 ms after the start.
        assertEquals(3 * 3600000L, alarm.triggerAtTime - now, 100);
        ImageView picture = (ImageView) ((ViewGroup) overlay(activity)).getChildAt(0);
        // The first picture shown is red; two seconds later, one interval, it is green.
        assertEquals(R.drawable.display_red, shadowOf(picture.getDrawable()).getCreatedFromResId());
        idleFor(2);
        assertEquals(R.drawable.display_green, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // the aging time is up: the alarm's broadcast ends the aging
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Delivers the alarm's broadcast, which was queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.start_aging).isEnabled());
        // Only the activity's own decor view remains, so the aging window has been removed.
        assertEquals(1, windowViews(activity).size());
    }

    @Test
    public void agingInputThatIsNoNumberStartsNothing() {
        Activity activity = start(DisplayAging.class);
        // An empty interval is refused. A toast appears, the button stays enabled and no alarm is
        // set.
        click(activity, R.id.start_aging, "", "3");
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.start_aging).isEnabled());
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void fourQuickVolumeDownPressesEndTheAging() {
        Activity activity = start(DisplayAging.class);
        // Interval 1 second, aging 8 hours. A run this long can only end through the key presses.
        click(activity, R.id.start_aging, "1", "8");
        View overlay = overlay(activity);
        // key down and key up each count, so two presses make the four events
        for (int i = 0; i < 2; i++) {
            // The keys go to the aging window, not to the activity, because that window is in
            // front.
            overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertTrue(activity.findViewById(R.id.start_aging).isEnabled());
        assertEquals(1, windowViews(activity).size());
    }

    @Test
    public void brightnessAgingAlternatesBetweenTheTwoLevels() {
        Activity activity = start(DisplayBrightnessSwitchActivity.class);
        ((EditText) activity.findViewById(R.id.etFromBrightness)).setText("100");
        ((EditText) activity.findViewById(R.id.etToBrightness)).setText("200");
        // Brightness 100 to 200, switching every 5 seconds, for 1 hour.
        click(activity, R.id.start_aging, "5", "1");

        TextView level = (TextView) ((ViewGroup) overlay(activity)).getChildAt(0);
        assertEquals("100", level.getText().toString());
        // The first level is written to Settings.System right away; each 5-second step below swaps
        // to the other level, 100 → 200 → 100.
        assertEquals(100, brightness());
        idleFor(5);
        assertEquals("200", level.getText().toString());
        assertEquals(200, brightness());
        idleFor(5);
        assertEquals(100, brightness());
    }

    @Test
    public void panelSwitchAgingRunsUntilVolumeDownIsPressedFourTimes() {
        Activity activity = start(DisplaySwitchAgingActivity.class);
        long now = SystemClock.elapsedRealtime();
        // The first field is the interval here as well, so the hours are "1", which gives an alarm
        // 3,600,000 ms out.
        click(activity, R.id.start_aging, "2", "1");
        assertEquals(3600000L, alarms(activity).get(0).triggerAtTime - now, 100);
        assertFalse(activity.findViewById(R.id.start_aging).isEnabled());

        for (int i = 0; i < 4; i++) {
            // On this screen the presses reach the activity's onKeyDown, and only key-down events
            // are sent, so four calls are needed to end the aging.
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertTrue(activity.findViewById(R.id.start_aging).isEnabled());
        // Ending the aging early also cancels its alarm.
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void brightnessAgingWithALevelLeftEmptyStartsNothing() {
        Activity activity = start(DisplayBrightnessSwitchActivity.class);
        ((EditText) activity.findViewById(R.id.etFromBrightness)).setText("100");
        // The "to" level is left empty, so the input is refused even though the time fields are
        // filled.
        click(activity, R.id.start_aging, "5", "1");
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.start_aging).isEnabled());
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void panelSwitchAgingWithAnEmptyTimeStartsNothing() {
        Activity activity = start(DisplaySwitchAgingActivity.class);
        // An empty interval is refused.
        click(activity, R.id.start_aging, "", "1");
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms(activity).isEmpty());
    }

    private Activity start(Class<? extends Activity> cls) {
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // it posted before the test looks at its views.
        Activity activity = Robolectric.buildActivity(cls, new Intent(mApp, cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Types the first two numbers (each screen's interval and aging hours), then taps the button.
     */
    private static void click(Activity activity, int buttonId, String interval, String hours) {
        // The brightness screen has brightness_time where the picture screens have picture_time,
        // so the field that exists decides which one is filled.
        int intervalId = activity.findViewById(R.id.picture_time) != null
                ? R.id.picture_time : R.id.brightness_time;
        ((EditText) activity.findViewById(intervalId)).setText(interval);
        ((EditText) activity.findViewById(R.id.aging_time)).setText(hours);
        ((Button) activity.findViewById(buttonId)).performClick();
        // Runs the work the click posted, so the alarm and the window exist once click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every delayed task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Activity activity) {
        // Once an aging run has ended, tests expect this list to be empty.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    private static List<View> windowViews(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The list holds every view added through this WindowManager, the activity's decor view
        // included.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /**
     * The full-screen window the aging adds over everything.
     */
    private static View overlay(Activity activity) {
        // Returns the first added view that is not the activity's decor view; with only the decor
        // view present it throws.
        for (View view : windowViews(activity)) {
            if (view != activity.getWindow().getDecorView()) {
                return view;
            }
        }
        throw new AssertionError("no aging window");
    }

    private int brightness() {
        // Gives -1 when the brightness setting has never been written.
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
