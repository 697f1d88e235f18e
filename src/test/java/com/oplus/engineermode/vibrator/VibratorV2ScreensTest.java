/*
 * Follows the path from the main screen's hardware tab through the vibrator page to the oneshot
 * screen on a device configured with a second-version vibrator. It checks that starting a oneshot
 * hands the vibration to the engineer HAL object.
 */
package com.oplus.engineermode.vibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.vibrator.manualtest.OneshotTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vendor.oplus.hardware.engineer.EngineerService;

/** A linear vibrator of the second version, which the engineer HAL drives. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VibratorV2ScreensTest {

    @Test
    public void oneshotFromTheVibratorPageAsksTheEngineerHalToVibrate() throws Exception {
        // The config is written inside the test and holds only support and VERSION_2, with no
        // impedance or frequency range.
        File vendor = Files.createTempDirectory("vendor").toFile();
        File config = new File(vendor, "etc/devices_config/devices_config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"vibrator\": {\"support\": true, \"version\": \"VERSION_2\"}}"
                .getBytes(StandardCharsets.UTF_8));
        OplusCfgFilePolicy.addCfgLevel(vendor.getPath());
        EngineerService hal = PhoneHost.engineerHal();
        // The HAL object is taken before the application starts, then each screen is built from
        // the intent the previous entry click produced.
        PhoneHost.start();

        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        Intent page = Tabs.start(main, Tabs.page(main, 1),
                main.getString(R.string.entrance_vibrator_test));
        EngineerFragmentContainer container = Robolectric
                .buildActivity(EngineerFragmentContainer.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each Tabs.start call yields the intent that opens the next screen: first the vibrator
        // page, then the oneshot screen.
        Intent entry = Tabs.start(container, (PreferenceFragmentCompat) container.getFragment(),
                main.getString(R.string.media_input_vibrator_oneshot));
        OneshotTest screen = Robolectric.buildActivity(OneshotTest.class, entry).setup().get();
        // Nothing is recorded before start, so the array checked below comes from the click alone.
        assertNull(hal.vibration());

        screen.findViewById(R.id.start).performClick();
        // two seconds at the HAL's amplitude 1 and f0 0xff
        assertArrayEquals(new int[] {2000, 1, 0xff}, hal.vibration());
    }
}
