/*
 * Tests after-sale items on a phone faked to charge from PD adapters: the back cover colour
 * choice, the device appearance line, the simple-detect sequence, and which entries the
 * manual-test tabs and the charge page keep. setUp starts that phone through ChargeDevice and
 * takes the engineer HAL from PhoneHost. Once, guarded by the static sCustomization, it also
 * writes a colour theme map into a temp directory registered as a customization level through
 * OplusCfgFilePolicy. Fragment pages are opened by passing the fragment's class name to
 * EngineerFragmentContainer, and the tab pages of AfterSaleManualTest are reached through Tabs.
 * Engineer data is seeded and read back through the HAL by numeric id.
 */
package com.oplus.engineermode.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.cust.OplusCfgFilePolicy;
import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.Tabs;
import com.oplus.engineermode.aftersale.manualtest.AfterSaleManualTest;
import com.oplus.engineermode.aftersale.manualtest.DeviceAppearanceActivity;
import com.oplus.engineermode.aftersale.manualtest.ScreenUnitSecondScreenFragment;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.charge.modeltest.BatteryInfoShow;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;
import com.oplus.engineermode.sensor.sensorselftest.LightAftersaleCalibration;
import com.oplus.engineermode.touchscreen.modeltest.TouchPanelAutoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import vendor.oplus.hardware.engineer.EngineerService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AfterSaleItemsTest {
    /**
     * Temp customization root, created on the first setUp only and then reused, so its level is
     * added to OplusCfgFilePolicy just once.
     */
    private static File sCustomization;
    private Context mApp;
    /**
     * Engineer HAL from PhoneHost; tests write engineer data through it before a screen starts and
     * read it back afterwards.
     */
    private EngineerService mHal;

    @Before
    public void setUp() throws Exception {
        // a phone that charges from PD adapters
        mApp = ChargeDevice.start("{\"pd_support\": true}");
        mHal = PhoneHost.engineerHal();
        if (sCustomization == null) {
            sCustomization = Files.createTempDirectory("cust").toFile();
            // The theme map goes at this path under the customization root, where the colour
            // screen's lookup finds it.
            File themes = new File(sCustomization,
                    "decouping_wallpaper/default/phone_color_default_theme_maps.xml");
            themes.getParentFile().mkdirs();
            // Three entries: two hex ARGB codes and one, "nothex", that is no colour code and must
            // be left out of the list.
            Files.write(themes.toPath(), ("<PhoneColors>"
                    + "<PhoneColor name=\"FF336699\"><ColorDescription>Blue</ColorDescription></PhoneColor>"
                    + "<PhoneColor name=\"FF112233\"><ColorDescription>Black</ColorDescription></PhoneColor>"
                    + "<PhoneColor name=\"nothex\"><ColorDescription>Bad</ColorDescription></PhoneColor>"
                    + "</PhoneColors>").getBytes(StandardCharsets.UTF_8));
            OplusCfgFilePolicy.addCfgLevel(sCustomization.getPath());
        }
    }

    /**
     * Opens EngineerFragmentContainer on the named fragment class and idles the looper so the
     * fragment is attached. It returns the fragment cast to a preference page, so the cast fails
     * if the named fragment is not one.
     */
    private PreferenceFragmentCompat inContainer(String fragment) {
        Intent intent = new Intent(mApp, EngineerFragmentContainer.class)
                .putExtra(EngineerFragmentContainer.EXTRA_FRAGMENT, fragment);
        EngineerFragmentContainer container = Robolectric.buildActivity(
                EngineerFragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) container.getFragment();
    }

    @Test
    public void backCoverColorMarksTheCurrentColorAndSavesTheChosenOne() throws Exception {
        // the phone shows a wallpaper of the user's
        WallpaperManager.getInstance(mApp).setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The current colour is stored as its ASCII code under engineer data id 100005, the same
        // id the screen later writes the new choice to.
        byte[] current = "FF336699".getBytes(StandardCharsets.US_ASCII);
        mHal.saveEngineerData(100005, current, current.length);
        ChooseBackCoverColor screen = Robolectric.buildActivity(ChooseBackCoverColor.class)
                .setup().get();
        ListView list = screen.findViewById(R.id.back_cover_color_list);
        // the entry whose code is no colour code is left out
        assertEquals(2, list.getAdapter().getCount());
        ImageButton currentColor = list.getAdapter().getView(0, null, list)
                .findViewById(R.id.preview_imagebutton);
        // The current colour's preview holds a LayerDrawable, while the preview of every other row
        // is left without a drawable.
        assertTrue(currentColor.getDrawable() instanceof LayerDrawable);
        android.view.View other = list.getAdapter().getView(1, null, list);
        assertEquals("Black", ((TextView) other.findViewById(R.id.summary_textview)).getText().toString());
        assertNull(((ImageButton) other.findViewById(R.id.preview_imagebutton)).getDrawable());

        // Clicking another colour's preview opens a confirm dialog, and its positive button saves
        // the choice; the idle lets the posted save and reboot run.
        other.findViewById(R.id.preview_imagebutton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored code now reads FF112233, the code of the Black entry.
        assertEquals("FF112233", new String(mHal.readEngineerData(100005), StandardCharsets.US_ASCII));
        // the wallpaper is cleared and the phone reboots
        assertEquals(-1, WallpaperManager.getInstance(screen).getWallpaperId(WallpaperManager.FLAG_SYSTEM));
        // The reboot is asked of PowerManager exactly once, with reboot_setColor as its reason.
        assertEquals(List.of("reboot_setColor"),
                shadowOf(screen.getSystemService(PowerManager.class)).getRebootReasons());
    }

    @Test
    public void deviceAppearanceShowsItsInfoLine() {
        DeviceAppearanceActivity screen = Robolectric.buildActivity(DeviceAppearanceActivity.class)
                .setup().get();
        // The info line holds the device_appearance_info string unchanged.
        assertEquals(screen.getString(R.string.device_appearance_info),
                ((TextView) screen.findViewById(R.id.tv_device_appearance_info))
                        .getText().toString());
    }

    @Test
    public void simpleDetectRunsEachItemInTurnAndKeepsItsResult() {
        // Opening the page starts its first item at once, with no click, as a model test.
        PreferenceFragmentCompat page = inContainer(DeviceSimpleDetectFragment.class.getName());
        ShadowActivity host = shadowOf(page.getActivity());
        // The items run one after another: the next item is started only after receiveResult and
        // an idle deliver the previous result.
        ShadowActivity.IntentForResult first = host.getNextStartedActivityForResult();
        assertEquals(TouchPanelAutoTest.class.getName(), first.intent.getComponent().getClassName());
        assertTrue(first.intent.getBooleanExtra("EXTRA_MODEL_TEST", false));
        // Each item's result is stored in the page's shared preferences under that item's key; the
        // two codes given here lead to the values 1 and 2 checked below.
        host.receiveResult(first.intent, 80001, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult second = host.getNextStartedActivityForResult();
        assertEquals(BatteryInfoShow.class.getName(), second.intent.getComponent().getClassName());
        host.receiveResult(second.intent, 80002, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getPreferenceManager().getSharedPreferences()
                .getInt("touchscreen_auto_test", 0));
        assertEquals(2, page.getPreferenceManager().getSharedPreferences()
                .getInt("normal_charger_test", 0));
    }

    @Test
    public void afterSaleTabsKeepWhatThePhoneHas() {
        // Each Tabs.page call moves the pager to that position and finds the page fragment by its
        // f-index tag, so a page is checked only after it has been shown.
        AfterSaleManualTest test = Robolectric.buildActivity(AfterSaleManualTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // one display: the front light sensor's after-sale calibration
        assertEquals(LightAftersaleCalibration.class.getName(), Tabs.page(test, 1)
                .findPreference("as_light_sensor_test").getIntent().getComponent().getClassName());
        assertNull(Tabs.page(test, 1).findPreference("as_sub_light_sensor_test"));
        // no camera is configured
        assertEquals(0, Tabs.page(test, 2).getPreferenceScreen().getPreferenceCount());
        // no NFC, no GPS; the swipe lock screen keeps the Wi-Fi setting test
        PreferenceFragmentCompat connectivity = Tabs.page(test, 4);
        // The connectivity tab keeps a single entry, the Wi-Fi setting test.
        assertEquals(1, connectivity.getPreferenceScreen().getPreferenceCount());
        assertNotNull(connectivity.findPreference("wifi_setting_test"));
        // no mainboard revision node, not MTK; the AVB key hash cannot be read here
        PreferenceFragmentCompat others = Tabs.page(test, 6);
        assertNull(others.findPreference("mainboard_version"));
        assertNull(others.findPreference("database_version"));
        assertNotNull(others.findPreference("download_status"));
        // The AVB key entry is kept, but its summary is the read-failure text.
        assertEquals(test.getString(R.string.test_read_avb_key_read_cmdline_fail),
                others.findPreference("AVB_key_type").getSummary().toString());
    }

    @Test
    public void chargePageOfTheHardwareTabKeepsTheAdaptersThePhoneTakes() {
        AfterSaleManualTest test = Robolectric.buildActivity(AfterSaleManualTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // ChargeDevice.click clicks the charger entry on the hardware tab and returns the started
        // intent, which names the charge fragment in EXTRA_FRAGMENT.
        Intent opened = ChargeDevice.click(test, Tabs.page(test, 1), test.getString(R.string.entrance_charger_test));
        PreferenceFragmentCompat charge = inContainer(
                opened.getStringExtra(EngineerFragmentContainer.EXTRA_FRAGMENT));
        // With pd_support on, only the PD charger entry remains, and it opens BatteryInfoShow.
        assertEquals(1, charge.getPreferenceScreen().getPreferenceCount());
        assertEquals(BatteryInfoShow.class.getName(), charge.findPreference("pd_charger_test")
                .getIntent().getComponent().getClassName());
    }

    @Test
    public void secondScreenUnitPageRunsNothingWhenItHasNoItems() {
        PreferenceFragmentCompat page = inContainer(ScreenUnitSecondScreenFragment.class.getName());
        // With no items the page is empty and starts nothing, unlike the simple-detect page, which
        // starts its first item as soon as it opens.
        assertEquals(0, page.getPreferenceScreen().getPreferenceCount());
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }
}
