/*
 * Robolectric tests for the LCD test screens, model test screens and PixelWorks screens. TestPanel
 * is registered first and PhoneHost.start() runs after it, so the panel values and panel info a
 * test puts in are what the app reads, and the tests read the app's writes back from the same
 * maps. Other checks look at the Settings.System brightness values, the default display's modes
 * set through PhoneHost or ShadowDisplayManager, the Iris values read back through IrisConfigure,
 * and the ADFR modes a wrapped RefreshRateService receives. start and idle open a screen and then
 * drain the main looper, so the assertions see the state that the screen's posted work produces.
 */
package com.oplus.engineermode.display.lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.display.TestPanel;
import com.oplus.engineermode.display.lcd.base.LCDTestView;
import com.oplus.engineermode.display.lcd.manualtest.GreyScaleTest;
import com.oplus.engineermode.display.lcd.manualtest.LcdRateSettings;
import com.oplus.engineermode.display.lcd.modeltest.ColorCalibrateSwitch;
import com.oplus.engineermode.display.lcd.modeltest.LCDColorTest;
import com.oplus.engineermode.display.lcd.modeltest.MaxBacklightTest;
import com.oplus.engineermode.display.lcd.modeltest.ModelLcdFrequencyTest;
import com.oplus.engineermode.display.lcd.modeltest.ModelRefreshSwitch;
import com.oplus.engineermode.display.lcd.modeltest.PanelColorTest1;
import com.oplus.engineermode.display.lcd.modeltest.PanelColorTest2;
import com.oplus.engineermode.display.lcd.modeltest.VisibilityAttrProvider;
import com.oplus.engineermode.pixelworks.agingtest.PixelTest;
import com.oplus.engineermode.display.pixelworks.base.PixelWorksFloatView;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.vrr.RefreshRateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LcdScreensTest {
    /**
     * The panel feature whose values the LCD info screens print as ID1 to ID3.
     */
    private static final int PANEL_ID = DisplayPanelFeatureID.OMMDPPANEL_ID.getId();
    private TestPanel mPanel;
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // The panel service has to be registered before PhoneHost.start(), because nothing may
        // read the panel before it is in place.
        mPanel = TestPanel.register();
        mApp = PhoneHost.start();
    }

    @Test
    public void greyScaleTestSetsTheChosenBacklightAndStepsThroughTheGreys() {
        // The user's level of 77 and automatic mode are set first, so the test can check that
        // leaving the screen restores both.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // The controller is kept so the test can pause the activity later and check what it
        // restores.
        ActivityController<GreyScaleTest> controller = Robolectric.buildActivity(GreyScaleTest.class,
                new Intent(mApp, GreyScaleTest.class)).setup();
        idle();
        // The grey scale test counts its seek bar levels up from this minimum.
        int min = mApp.getSystemService(PowerManager.class).getMinimumScreenBrightnessSetting();
        // the test starts at the lowest level, in manual mode
        assertEquals(min, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                setting(Settings.System.SCREEN_BRIGHTNESS_MODE));

        // The children of the layout are used by position: 0 is the colour area, 2 is the grey
        // level, 3 is the seek bar and 4 is the brightness label.
        ViewGroup screen = (ViewGroup) controller.get().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) screen.getChildAt(0);
        ((SeekBar) layout.getChildAt(3)).setProgress(50);
        // Seek bar progress is added to the minimum, so 50 gives min + 50.
        assertEquals(min + 50, brightness());
        // The label is the lcd_bright string followed directly by the level number.
        assertEquals(controller.get().getString(R.string.lcd_bright) + (min + 50),
                ((TextView) layout.getChildAt(4)).getText().toString());

        // A double tap moves to the next grey, and the test expects it to be 16. The text shows 16
        // and the area is filled with rgb(16, 16, 16).
        controller.get().onDoubleTap(null);
        assertEquals("16", ((TextView) layout.getChildAt(2)).getText().toString());
        assertEquals(Color.rgb(16, 16, 16),
                ((ColorDrawable) layout.getChildAt(0).getBackground()).getColor());

        // leaving puts the user's level and mode back
        controller.pause();
        // The brightness is back to 77 after pause, not left at the test level.
        assertEquals(77, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void bothLcdInfoScreensShowThePanelIdsInHex() {
        // Each value is shown in lower-case hex without padding: 255 becomes "ff", 16 becomes "10"
        // and 1 becomes "1".
        mPanel.values.put(PANEL_ID, new int[]{255, 16, 1});
        // The manualtest and modeltest packages each have an LcdInfoActivity; both must give the
        // same text.
        for (Class<? extends Activity> cls : Arrays.asList(
                com.oplus.engineermode.display.lcd.manualtest.LcdInfoActivity.class,
                com.oplus.engineermode.display.lcd.modeltest.LcdInfoActivity.class)) {
            Activity activity = start(cls, new Intent(mApp, cls));
            assertEquals("ID1:ff\nID2:10\nID3:1\n",
                    text(activity, R.id.display_main_panel_info_tv));
        }
    }

    @Test
    public void lcdRateSettingsShowsTheRateAsked() {
        // The screen shows 60HZ at first, then 120HZ once the 120 button's posted work has run.
        Activity activity = start(LcdRateSettings.class, new Intent(mApp, LcdRateSettings.class));
        assertEquals("60HZ", text(activity, R.id.lcd_display_rate));
        activity.findViewById(R.id.bt_lcd120).performClick();
        idle();
        assertEquals("120HZ", text(activity, R.id.lcd_display_rate));
    }

    @Test
    public void colorCalibrateSwitchTurnsTheIrisColorModeOnAndOff() {
        // After each button, the test reads the Iris values back through IrisConfigure and
        // compares them with the values it expects.
        Activity activity = start(ColorCalibrateSwitch.class,
                new Intent(mApp, ColorCalibrateSwitch.class));
        activity.findViewById(R.id.display_btn_on).performClick();
        assertEquals(1, iris(515));
        assertEquals(8, iris(518));
        activity.findViewById(R.id.display_btn_off).performClick();
        assertEquals(0, iris(515));
        assertEquals(1, iris(56));
    }

    @Test
    public void maxBacklightTestHoldsThePeakWhileThePanelIsAtItsTop() throws Exception {
        int maxBacklight = DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId();
        // Both the panel's maximum and its current brightness are 2047, so the panel is at its top
        // level.
        mPanel.values.put(DisplayPanelFeatureID.OMMDP_LCD_MAX_BRIGHTNESS.getId(), new int[]{2047});
        mPanel.values.put(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId(), new int[]{2047});
        ActivityController<MaxBacklightTest> controller = Robolectric.buildActivity(
                MaxBacklightTest.class, new Intent(mApp, MaxBacklightTest.class)).setup();
        // The window is given focus before the wait starts.
        controller.windowFocusChanged(true);
        // the check runs once a second on its own timer
        Thread.sleep(1600);
        // 1600 ms leaves room for at least one tick after the first full second. By then the max
        // backlight feature has been set to 1.
        assertEquals(1, mPanel.value(maxBacklight));
        // Stopping writes 0 to the max backlight feature but leaves the brightness value at 2047.
        controller.stop();
        assertEquals(0, mPanel.value(maxBacklight));
        assertEquals(2047, mPanel.value(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId()));
        controller.destroy();
    }

    @Test
    public void highFrequencyTestLinesUpTheImagesForItsDuration() {
        // Set to "10", the duration gives 10 / 2 = 5 images. The fifth one wraps round to the
        // first picture.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("lcd_frequency_test_duration", "10").commit();
        // The model_test extra opens the screen in its model test form.
        Activity activity = start(ModelLcdFrequencyTest.class, modelTestIntent(ModelLcdFrequencyTest.class));
        // one image for every two units of duration, the four pictures taken in turn
        LinearLayout gallery = activity.findViewById(R.id.display_gallery_layout);
        int[] expected = {R.drawable.img_resource_01, R.drawable.img_resource_02, R.drawable.fruit,
                R.drawable.img_resource_04, R.drawable.img_resource_01};
        assertEquals(expected.length, gallery.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            // Each image is checked by the resource it was created from, in order.
            assertEquals(expected[i], shadowOf(((android.widget.ImageView) gallery.getChildAt(i))
                    .getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void highFrequencyTestHoldsTheDisplayAt120HzWhileItRuns() {
        // a 60/90/120 Hz panel, running at 60 Hz
        PhoneHost.displayModes(new Display.Mode(0, 1080, 2400, 60),
                new Display.Mode(1, 1080, 2400, 90), new Display.Mode(2, 1080, 2400, 120));
        // Fetched once and read again later; the refresh rate and mode read through it follow the
        // host display as its mode changes.
        Display display = mApp.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        ActivityController<ModelLcdFrequencyTest> test = Robolectric.buildActivity(
                ModelLcdFrequencyTest.class, modelTestIntent(ModelLcdFrequencyTest.class)).setup();
        // With the test running, the display is at the 120 Hz mode.
        assertEquals(120, display.getRefreshRate(), 0.01);
        // Pausing gives the display back its 60 Hz mode, id 0.
        test.pause();
        assertEquals(0, display.getMode().getModeId());
    }

    @Test
    public void refreshSwitchRefusesATimingTheDisplayDoesNotList() {
        // the host's display lists two timings, 60 and 120 Hz
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(0, 1080, 2400, 60), new Display.Mode(1, 1080, 2400, 120));
        // The screen shows the timing_count label followed by the number of listed modes, here 2.
        Activity activity = start(ModelRefreshSwitch.class, new Intent(mApp, ModelRefreshSwitch.class));
        assertEquals(activity.getString(R.string.timing_count) + 2,
                text(activity, R.id.display_textview_timing_supported));
        ((EditText) activity.findViewById(R.id.display_timing_id)).setText("2");
        // The display lists only ids 0 and 1, so id 2 is refused with the "Invalid value" toast.
        activity.findViewById(R.id.display_set_active_mode).performClick();
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshSwitchSetsTheTimingAsTheDisplaysActiveModeAndShowsTheRate() {
        // the host's display lists two timings, 60 Hz (active) and 120 Hz
        PhoneHost.displayModes(new Display.Mode(0, 1080, 2400, 60),
                new Display.Mode(1, 1080, 2400, 120));
        // Mode 0 at 60 Hz is active when the screen opens.
        Activity activity = start(ModelRefreshSwitch.class, new Intent(mApp, ModelRefreshSwitch.class));
        ((EditText) activity.findViewById(R.id.display_timing_id)).setText("1");
        activity.findViewById(R.id.display_set_active_mode).performClick();
        Display display = mApp.getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY);
        // Mode 1 is now the display's active mode, and the display reports it at 120 Hz.
        assertEquals(1, display.getMode().getModeId());
        assertEquals(120, display.getRefreshRate(), 0.01);
        // This button turns on the refresh rate overlay. The host's surface composer sets
        // refreshRateOverlay when transaction 1034 carries 1.
        activity.findViewById(R.id.display_btn_openCM).performClick();
        assertTrue(PhoneHost.surfaceFlinger().refreshRateOverlay);
    }

    @Test
    public void panelColorTestOneShowsTheColoursAndTestTwoThePictures() {
        // Each click moves to the next colour. After the sixth colour, one more click finishes the
        // activity.
        Activity colours = start(PanelColorTest1.class, new Intent(mApp, PanelColorTest1.class));
        LCDTestView view = colours.findViewById(R.id.display_lcdtestview);
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, 0xFF808080};
        for (int colour : expected) {
            assertEquals(colour, ((ColorDrawable) view.getBackground()).getColor());
            view.performClick();
        }
        assertTrue(colours.isFinishing());

        // This screen opens on a bitmap, then shows chr_dia and fruit, and finishes on the third
        // click.
        Activity pictures = start(PanelColorTest2.class, new Intent(mApp, PanelColorTest2.class));
        view = pictures.findViewById(R.id.display_lcdtestview);
        assertTrue(view.getBackground() instanceof BitmapDrawable);
        view.performClick();
        assertEquals(R.drawable.chr_dia, shadowOf(view.getBackground()).getCreatedFromResId());
        view.performClick();
        assertEquals(R.drawable.fruit, shadowOf(view.getBackground()).getCreatedFromResId());
        view.performClick();
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void autoShowingFinishesOnceAfterTheLastPass() {
        // The view is built on its own, with no activity. With auto showing and a repeat time of
        // 1, a minute of looper time is enough to pass through every frame.
        LCDTestView view = new LCDTestView(mApp);
        int[] finished = new int[1];
        view.setOnFinishListener(() -> finished[0]++);
        view.setIsAutoShowing(true);
        view.setRepeatTime(1);
        view.startShowing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The finish listener must fire exactly once, not once for each frame or pass.
        assertEquals(1, finished[0]);
    }

    @Test
    public void screenComponentColourTestSkipsTheFramesTurnedOffInItsSettings() {
        // Red is switched off, so the first frame shown is green.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(LCDTestView.SCREEN_COMPONENT_LCD_RED, false).commit();
        // The ScreenComponentTest summary makes the view apply the screen component frame
        // switches.
        Intent intent = modelTestIntent(LCDColorTest.class)
                .putExtra("model_test_summary", "ScreenComponentTest");
        Activity activity = start(LCDColorTest.class, intent);
        LCDTestView view = activity.findViewById(R.id.display_lcdtestview);
        assertEquals(Color.GREEN, ((ColorDrawable) view.getBackground()).getColor());
        // five colours and three pictures are left; the tap after the last passes the item
        for (int i = 0; i < 8; i++) {
            // Eight taps cover the five colours and three pictures that are left.
            view.performClick();
        }
        // The result is set by posted work, so the clock is advanced before the result code is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Result code 1 is what the test expects once the item passes.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void settingsAskTheProviderWhetherToShowTheMaxBacklightTest() {
        String authority = "com.oplus.engineermode.display.lcd.modeltest.visibilityattrprovider";
        // Registers the provider under its authority, so the calls below reach it through the
        // content resolver.
        Robolectric.setupContentProvider(VisibilityAttrProvider.class, authority);
        Uri uri = Uri.parse("content://" + authority);
        Bundle summary = mApp.getContentResolver().call(uri, "getDynamicSummary", null, null);
        assertEquals(mApp.getString(R.string.max_backlight_summary),
                summary.getString("com.android.settings.summary"));
        // neither the fold panel nor the peak brightness feature: hidden
        assertEquals(1, mApp.getContentResolver().call(uri, "getVisibilityAttr", null, null)
                .getInt("com.oplus.settings.item_visible"));
        // Sub display info makes the provider report the item as visible, 0, where with no panel
        // info it reported 1.
        mPanel.info.put(DisplayPanelFeatureID.OMMDPPANEL_INFO_SUB_DISPLAY.getId(),
                Arrays.asList("A0001", "S_3"));
        assertEquals(0, mApp.getContentResolver().call(uri, "getVisibilityAttr", null, null)
                .getInt("com.oplus.settings.item_visible"));
    }

    @Test
    public void pixelWorksTestRunsInItsWindowUntilQuit() {
        // the multimedia tab's "pixelworks_test" entry opens this screen
        Activity activity = start(PixelTest.class, new Intent(mApp, PixelTest.class));
        // The test runs in a PixelWorksFloatView added to the window manager. If more than one is
        // present, the loop keeps the last. If none is present, test stays null and the loop below
        // throws.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ViewGroup test = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window instanceof PixelWorksFloatView) {
                test = (ViewGroup) window;
            }
        }
        for (int i = 0; i < test.getChildCount(); i++) {
            View child = test.getChildAt(i);
            // The quit button is found by its text among the window's direct children.
            if (child instanceof Button && activity.getString(R.string.quit_pixel_works_test)
                    .contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        // The test expects result code 32 after quitting, and the activity finishing.
        assertEquals(32, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pixelWorksTestOnAnX7pChipTurnsAdfrOffThroughTheVrrService() throws Exception {
        // an X7p chip with game MEMC: its 60 fps clip is on the customization partition
        OplusFeatureConfigManager.getInstance().declareFeature("oplus.software.display.game.memc_enable");
        // Declaring both features puts the test on its X7p game MEMC path.
        OplusFeatureConfigManager.getInstance().declareFeature("oplus.software.display.pixelworks_x7p_enable");
        // An empty clip file in a cache folder is enough; addCfgLevel adds the folder as a
        // configuration level, so the clip is looked up there.
        File cust = new File(mApp.getCacheDir(), "cust");
        File clip = new File(cust, "res/engineermode/MEMC_SDR2HDR_Test_60fps.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        OplusCfgFilePolicy.addCfgLevel(cust.getPath());
        // Tells the shadow media player that the clip lasts 20,000 ms and is prepared with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        // keeps every ADFR mode the run gives, in order
        List<Integer> adfrModes = new CopyOnWriteArrayList<>();
        // Wraps the real service. After each transaction it records the ADFR mode the service then
        // holds. The list can be copied while the run adds to it, as the loop below reads it while
        // the run goes on.
        ServiceManager.addService(RefreshRateService.SERVICE_NAME, new RefreshRateService() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                boolean handled = super.onTransact(code, data, reply, flags);
                adfrModes.add(getAdfrMode());
                return handled;
            }
        });
        Activity activity = start(PixelTest.class, new Intent(mApp, PixelTest.class));
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The first window view added is taken as the test window.
        PixelWorksFloatView test = (PixelWorksFloatView) ((ShadowWindowManagerImpl) Shadow.extract(wm))
                .getViews().get(0);
        // the window's surface is created: the clip plays and the check runs
        test.surfaceCreated(((SurfaceView) test.getChildAt(0)).getHolder());
        // The fourth child is the result text, which stays hidden until the check has run.
        TextView result = (TextView) test.getChildAt(3);
        // Waits at most 200 rounds. Each round gives 100 ms of looper time and 20 ms of real time,
        // so 20 s of clock, the length of the clip, and about 4 s of real sleep. The loop stops as
        // soon as the result is visible.
        for (int i = 0; i < 200 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The first recorded ADFR mode is 3; the test expects it from the run's first call to the
        // service.
        assertEquals(3, (int) adfrModes.get(0));
        // this display has no 120 Hz mode to lock
        assertEquals("set refreshRate 120hz fail", result.getText().toString());
        // the failed run gives ADFR back
        assertEquals(0, (int) adfrModes.get(adfrModes.size() - 1));
    }

    private Intent modelTestIntent(Class<?> cls) {
        // Marks the screen as opened as a model test.
        return new Intent(mApp, cls).putExtra("model_test", true);
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        // Unlike the helper in the aging tests, this one is static and takes the intent, so tests
        // can add extras first.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iris(int msgId) {
        int[] value = new int[1];
        // A negative return means the read failed, and that fails the test before value[0] is
        // used.
        assertFalse(IrisConfigure.irisConfigureGet(msgId, value) < 0);
        return value[0];
    }

    private int brightness() {
        return setting(Settings.System.SCREEN_BRIGHTNESS);
    }

    private int setting(String name) {
        // Gives -1 when the setting has never been written.
        return Settings.System.getInt(mApp.getContentResolver(), name, -1);
    }
}
