/*
 * Checks the lights screens by launching each activity through Robolectric and acting on its
 * views. The screens covered are the flash lamp torch, breath light levels and marquee diagnosis,
 * the keyboard and button light switches, the LCD backlight stepper on plain and multi-bit panels,
 * and the key light aging screen. Launches go through start, which runs setup and then drains the
 * main looper, so work a screen posts during creation is done before any assertion.
 */
package com.oplus.engineermode.lights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.OplusPowerManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.agingtest.KeylightTest;
import com.oplus.engineermode.lights.modeltest.FlashLampTest;
import com.oplus.engineermode.lights.modeltest.ModelBreathLightTest;
import com.oplus.engineermode.lights.modeltest.ModelKeyboardBackLight;
import com.oplus.engineermode.lights.modeltest.ModelLcdBacklightTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LightsTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
    }

    @Test
    public void flashLampTestLightsTheTorchAndReportsTheVerdict() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" reports a flash unit, so the flash lamp screen has a torch to drive.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = mApp.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);

        Activity activity = start(FlashLampTest.class, modelTest(FlashLampTest.class));
        // Opening the screen lights the torch; one click on the button turns it off and relabels
        // the button.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        activity.findViewById(R.id.flash_light_btn).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(activity.getString(R.string.flash_light_close), text(activity, R.id.flash_light_btn));
        activity.findViewById(R.id.pass).performClick();
        // Pass sets result code 1 and finishes the activity.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void breathLightTestShowsEachLevelAsAShareOfTheLightsMaximum() {
        // the hardware tab's "HuxiLightTest" entry opens this screen
        Activity activity = start(ModelBreathLightTest.class,
                new Intent(mApp, ModelBreathLightTest.class));
        // no breath light reports its range here, so the maximum is the default of 10
        ((SeekBar) activity.findViewById(R.id.set_huxi_red_brightness)).setProgress(3);
        // Progress 3 out of the default maximum 10 shows as 3 / 10 = 30%, appended to the red
        // brightness label.
        assertEquals(activity.getString(R.string.huxi_red_brightness) + "30%",
                text(activity, R.id.textview_huxi_red_brightness));
    }

    @Test
    public void marqueeDiagnosisWithoutAnAnswerFailsBothChecks() {
        Activity activity = start(ModelBreathLightTest.class,
                new Intent(mApp, ModelBreathLightTest.class));
        activity.findViewById(R.id.marquee_diagnosis_test).performClick();
        // With no diagnosis answer, the open check shows the fail text and the short check is
        // painted red.
        assertEquals("open:" + activity.getString(R.string.fail), text(activity, R.id.open_result));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.short_result)).getCurrentTextColor());
    }

    @Test
    public void keyboardBacklightTestPassesOnceTheLightWasSwitched() {
        // the hardware tab's "keyboard_back_light" entry opens this screen; here as a model test
        Activity activity = start(ModelKeyboardBackLight.class, modelTest(ModelKeyboardBackLight.class));
        // Pass stays disabled until the light has been switched at least once.
        assertFalse(activity.findViewById(R.id.pass).isEnabled());
        // this device has no keyboard light: its panel is hidden and one switch is enough
        assertEquals(android.view.View.GONE,
                activity.findViewById(R.id.back_light_bacakground).getVisibility());
        activity.findViewById(R.id.backlight_open).performClick();
        assertTrue(activity.findViewById(R.id.pass).isEnabled());
        activity.findViewById(R.id.pass).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void keyboardBacklightAlwaysOnButtonTogglesTheButtonLightMode() {
        Activity activity = start(ModelKeyboardBackLight.class,
                new Intent(mApp, ModelKeyboardBackLight.class));
        activity.findViewById(R.id.always_on_btn).performClick();
        // The first click writes 1 to button_light_mode and the second writes 3, so the button
        // alternates between the two values.
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "button_light_mode", -1));
        activity.findViewById(R.id.always_on_btn).performClick();
        assertEquals(3, Settings.System.getInt(mApp.getContentResolver(), "button_light_mode", -1));
    }

    @Test
    public void lcdBacklightTestStepsTheLevelAndKeepsItOnOk() {
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Activity activity = start(ModelLcdBacklightTest.class,
                new Intent(mApp, ModelLcdBacklightTest.class));
        String label = activity.getString(R.string.lcd_bright);
        // The label shows the stored brightness of 100 unchanged.
        assertEquals(label + 100, text(activity, R.id.textview_lcd_brightness));

        activity.findViewById(R.id.btn_ten_more).performClick();
        assertEquals(label + 110, text(activity, R.id.textview_lcd_brightness));
        int max = mApp.getSystemService(PowerManager.class).getMaximumScreenBrightnessSetting();
        // The +10 button moves both the label and the window: 110 is divided by the power
        // manager's maximum brightness setting to give the 0 to 1 value of screenBrightness.
        assertEquals(110f / max, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        activity.findViewById(R.id.btn_lcd_bright_set_ok).performClick();
        // The saved setting is checked only after the main looper is drained.
        idle();
        assertEquals(110, Settings.System.getInt(mApp.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lcdBacklightTestOnAMultiBitPanelStepsThroughThePanelsRange() {
        OplusFeatureConfigManager.getInstance()
                .declareFeature("oplus.software.display.multibits_dimming_support");
        // Sets minimum 4, default 1600 and maximum 4095, so the seek bar spans 4095 - 4 = 4091
        // steps and a stored 3000 gives a window brightness of 3000 / 4095.
        OplusPowerManager.setBrightnessRange(4, 1600, 4095);
        // On this panel the brightness is stored and read back as a string setting.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, "3000");
        Activity activity = start(ModelLcdBacklightTest.class,
                new Intent(mApp, ModelLcdBacklightTest.class));
        assertEquals(4091, ((SeekBar) activity.findViewById(R.id.sb_set_brightness)).getMax());
        assertEquals(3000f / 4095, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        // The default button jumps to the range's default of 1600 and writes it back as the string
        // "1600".
        activity.findViewById(R.id.btn_lcd_bright_set_default).performClick();
        assertEquals(activity.getString(R.string.lcd_bright) + 1600,
                text(activity, R.id.textview_lcd_brightness));
        assertEquals("1600", Settings.System.getString(mApp.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void keylightAgingKeepsTheButtonLightOnThenRestoresItsMode() {
        ActivityController<KeylightTest> screen = Robolectric.buildActivity(KeylightTest.class).setup();
        idle();
        // Setup switches the button light mode to 1 and shows the open text; pausing the screen
        // writes 3 back.
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "button_light_mode", -1));
        assertEquals(screen.get().getString(R.string.open), text(screen.get(), R.id.info));
        screen.pause();
        assertEquals(3, Settings.System.getInt(mApp.getContentResolver(), "button_light_mode", -1));
    }

    private Intent modelTest(Class<?> cls) {
        // The model_test extra tells a screen it is being run as a model test item.
        return new Intent(mApp, cls).putExtra("model_test", true);
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        // setup runs create, start and resume; the idle after it lets work the screen posted
        // finish.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView's text as a plain String for comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
