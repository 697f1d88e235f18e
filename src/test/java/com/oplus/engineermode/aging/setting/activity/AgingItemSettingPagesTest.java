/*
 * Tests the setting page of each aging item as it runs inside AgingItemModifyActivity. open builds
 * the launch intent, brings the activity up through setup and drains the main looper, then stores
 * the activity in mActivity. view, text, type and back all read that field, so every test calls
 * open first. Each test opens a page with a few stored fields, checks a value the page shows,
 * changes fields or switches the way a user would, and reads the stored result through back. Many
 * cases pin a floor: zero or negative input is stored as 1 or 0 instead.
 */
package com.oplus.engineermode.aging.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.activity.backlight.BackLightAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.bluetooth.BluetoothAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.breathlight.BreathLightAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.charge.ChargeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.charge.DischargeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.cpufixfreq.CPUFixFreqAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.explorer.ExplorerDeviceAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.factorymode.FactoryModeAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.fingerprint.FingerprintAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.gpuaging.GPUAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.idle.IdleAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdAgingSettingMainFragment;
import com.oplus.engineermode.aging.setting.activity.pa.PAAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.pixelworks.PixelWorksSettingFragment;
import com.oplus.engineermode.aging.setting.activity.pretest.PreTestSettingFragment;
import com.oplus.engineermode.aging.setting.activity.reboot.RebootAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.sensor.foreground.SensorHwCheckAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.speaker.SmartPAAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.speaker.SpeakerAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.thermal.ThermalAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.touchpanel.SubTouchPanelAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.touchpanel.TouchPanelAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.vibrator.VibratorAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.video.VideoAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.wcn.WCNAgingSettingFragment;
import com.oplus.engineermode.aging.setting.activity.wlan.WlanDriverDetectAgingSettingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each aging item's setting page, opened in AgingItemModifyActivity with the intent the aging
 * set editor sends (the page's class, the item's setting, its position): the page shows the
 * setting, the test edits it, and Back hands the edited setting back under the item's id.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgingItemSettingPagesTest {
    /**
     * JSONObjectBuilder adds this id to every opened setting, and back expects it again as the
     * activity's result code, so the result code carries the item id rather than a standard result
     * constant.
     */
    private static final int ITEM_ID = 20004;
    /**
     * Sent in the launch intent and expected unchanged in the result. The value has no meaning
     * beyond both sides agreeing on it.
     */
    private static final int POSITION = 2;
    /**
     * Only open sets this field. Calling a helper before open fails on a null activity.
     */
    private AgingItemModifyActivity mActivity;

    /**
     * Only the host is started here. The pages see nothing but the JSON that open passes, so shown
     * values that were never stored are the pages' own defaults.
     */
    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
    }

    /**
     * The setting is written in relaxed JSON with unquoted keys, which org.json accepts. For
     * example, "{}" is sent as {"aging_item_id":20004}. The page is chosen by its canonical class
     * name, passed under the item-name extra.
     */
    private void open(Class<?> page, String setting) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgingItemModifyActivity.class)
                .putExtra("aging_item_setting", new JSONObjectBuilder(setting).toString())
                .putExtra("aging_item_position", POSITION)
                .putExtra("aging_item_name", page.getCanonicalName());
        // setup carries the activity through create, start and resume, so the page's views exist
        // before any lookup.
        mActivity = Robolectric.buildActivity(AgingItemModifyActivity.class, intent).setup().get();
        // Runs the work that setup queued on the main looper, so the page has finished filling its
        // fields before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The caller's variable type picks T. A view of another type throws ClassCastException where
     * the result is assigned.
     */
    private <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setText changes the field the way typing does, so text-change listeners on the page fire at
     * once. The charge test depends on this.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Back, as the user leaves the page: the result carries the item id, name, position. */
    private JSONObject back(String itemName) throws Exception {
        // The page puts the edited setting into the activity result while it handles Back. The
        // shadow keeps that result for the checks that follow.
        mActivity.onBackPressed();
        ShadowActivity activity = shadowOf(mActivity);
        assertEquals(ITEM_ID, activity.getResultCode());
        Intent result = activity.getResultIntent();
        assertEquals(itemName, result.getStringExtra("aging_item_name"));
        // -1 is not a valid position, so a result without the extra fails this check.
        assertEquals(POSITION, result.getIntExtra("aging_item_position", -1));
        // getInt and getBoolean on this object throw if the page left a key out, which fails the
        // test.
        return new JSONObject(result.getStringExtra("aging_item_setting"));
    }

    /** The setting the page is opened with: the item's id and the given fields. */
    private static final class JSONObjectBuilder {
        /**
         * Holds the parsed fields plus the item id.
         */
        private final JSONObject mObject;

        /**
         * put overwrites any aging_item_id already in the fields, so every page receives ITEM_ID.
         */
        JSONObjectBuilder(String fields) {
            try {
                mObject = new JSONObject(fields);
                mObject.put("aging_item_id", ITEM_ID);
            } catch (Exception e) {
                // A malformed JSON string in a test becomes an AssertionError, so open needs no
                // throws clause.
                throw new AssertionError(e);
            }
        }

        /**
         * The launch extra is this JSON text.
         */
        @Override
        public String toString() {
            return mObject.toString();
        }
    }

    @Test
    public void backLightPageStoresTheSwitchDelayAndDuration() throws Exception {
        // Shows both stored values. A non-numeric duration then checks how the page handles text
        // it cannot parse.
        open(BackLightAgingSettingFragment.class, "{back_light_switch_delay:5,aging_item_duration_per_round:60}");
        assertEquals("5", text(R.id.aging_back_light_delay_et));
        assertEquals("60", text(R.id.aging_back_light_duration_et));
        type(R.id.aging_back_light_delay_et, "7");
        type(R.id.aging_back_light_duration_et, "x");
        JSONObject out = back("back_light_aging");
        assertEquals(7, out.getInt("back_light_switch_delay"));
        // text that is no number leaves the stored value as it was
        assertEquals(60, out.getInt("aging_item_duration_per_round"));
    }

    /**
     * Opened with no fields. The field shows 10, a typed 0 comes back as 1, and the duration is
     * stored as typed.
     */
    @Test
    public void bluetoothPageKeepsItsTimesAtLeastOneSecond() throws Exception {
        open(BluetoothAgingSettingFragment.class, "{}");
        assertEquals("10", text(R.id.bt_operator_time_out_et));
        type(R.id.bt_operator_time_out_et, "0");
        type(R.id.bt_aging_duration_et, "90");
        JSONObject out = back("bluetooth_aging");
        assertEquals(1, out.getInt("operator_time_out"));
        assertEquals(90, out.getInt("aging_item_duration_per_round"));
    }

    @Test
    public void breathLightPageStoresTheSwitchDelay() throws Exception {
        // Empty setting: the delay field shows 50, and the typed 30 is stored under
        // breath_light_switch_delay.
        open(BreathLightAgingSettingFragment.class, "{}");
        assertEquals("50", text(R.id.aging_breath_light_delay_et));
        type(R.id.aging_breath_light_delay_et, "30");
        assertEquals(30, back("breath_light_aging").getInt("breath_light_switch_delay"));
    }

    @Test
    public void chargePageTicksChargeToFullAtTargetHundred() throws Exception {
        // Target 80 with charge_full false leaves the box unticked until the target text becomes
        // 100.
        open(ChargeAgingSettingFragment.class, "{charge_target:80,charge_full:false}");
        CompoundButton toFull = view(R.id.charge_to_full_cb);
        assertFalse(toFull.isChecked());
        type(R.id.charge_target_et, "100");
        assertTrue(toFull.isChecked());
        // a target past 100 is refused: the field goes back to the stored target
        type(R.id.charge_target_et, "120");
        assertEquals("80", text(R.id.charge_target_et));
        // The refused 120 put the field back to 80, so 100 is typed again before Back. The result
        // then has both target 100 and the box ticked.
        type(R.id.charge_target_et, "100");
        JSONObject out = back("charge_aging");
        assertEquals(100, out.getInt("charge_target"));
        assertTrue(out.getBoolean("charge_full"));
    }

    @Test
    public void dischargePageStoresTheTargetAndCalmDown() throws Exception {
        // With no fields the target shows 40. The calm-down duration is stored under
        // cal_down_process_duration, spelled as the page writes it.
        open(DischargeAgingSettingFragment.class, "{}");
        assertEquals("40", text(R.id.discharge_target_et));
        type(R.id.discharge_target_et, "30");
        type(R.id.calm_down_process_duration_et, "600");
        JSONObject out = back("discharge_aging");
        assertEquals(30, out.getInt("discharge_target"));
        assertEquals(600, out.getInt("cal_down_process_duration"));
    }

    @Test
    public void dischargePageShowsTheStoredCalmDownSwitch() throws Exception {
        // The stored true ticks the switch when the page opens, and Back passes it through
        // unchanged.
        open(DischargeAgingSettingFragment.class, "{calm_down_process_switch:true}");
        assertTrue(((CompoundButton) view(R.id.calm_down_process_switch_cb)).isChecked());
        assertTrue(back("discharge_aging").getBoolean("calm_down_process_switch"));
    }

    @Test
    public void cpuFixFreqPageRunsAtLeastFiveMinutes() throws Exception {
        // The stored 600 is shown as is. A typed 100 comes back as 300, the lowest value this page
        // stores.
        open(CPUFixFreqAgingSettingFragment.class, "{aging_item_duration_per_round:600}");
        assertEquals("600", text(R.id.aging_cpu_fix_freq_duration_et));
        type(R.id.aging_cpu_fix_freq_duration_et, "100");
        assertEquals(300, back("cpu_fix_freq_aging").getInt("aging_item_duration_per_round"));
    }

    @Test
    public void explorerDevicePageShowsOneCycleWhenNoneIsStored() throws Exception {
        // No stored cycle count: the field shows 1.
        open(ExplorerDeviceAgingSettingFragment.class, "{}");
        assertEquals("1", text(R.id.aging_cycle_times_et));
    }

    @Test
    public void explorerDevicePageStoresTheCycleTimes() throws Exception {
        open(ExplorerDeviceAgingSettingFragment.class, "{aging_item_cycle_times:2}");
        assertEquals("2", text(R.id.aging_cycle_times_et));
        type(R.id.aging_cycle_times_et, "5");
        assertEquals(5, back("explorer_device_aging").getInt("aging_item_cycle_times"));
    }

    @Test
    public void factoryModePageStoresSwitchesAndNonNegativeSizes() throws Exception {
        // Ticking the DDR switch overrides the stored false. A negative reserve space of -5 is
        // stored as 0, and the duration of 60 as typed.
        open(FactoryModeAgingSettingFragment.class, "{factory_mode_ddr_switch:false}");
        ((CompoundButton) view(R.id.ddr_switch)).setChecked(true);
        type(R.id.ddr_aging_duration_et, "60");
        type(R.id.flash_reserve_space_et, "-5");
        JSONObject out = back("factory_mode_aging");
        assertTrue(out.getBoolean("factory_mode_ddr_switch"));
        assertEquals(60, out.getInt("ddr_aging_duration"));
        assertEquals(0, out.getInt("flash_reserve_space"));
    }

    @Test
    public void fingerprintPageStoresTheAutoTestDelay() throws Exception {
        open(FingerprintAgingSettingFragment.class, "{}");
        assertEquals("5", text(R.id.aging_fingerprint_delay_et));
        type(R.id.aging_fingerprint_delay_et, "9");
        assertEquals(9, back("fingerprint_aging").getInt("fingerprint_auto_test_delay"));
    }

    @Test
    public void gpuPageStoresTheObjectAmountAndCycles() throws Exception {
        // The first spinner entry is selected, and the looper is drained so selection work queued
        // on it has run before Back. assertEquals compares as Object, so the check holds only if
        // the spinner's entry is an Integer equal to the stored amount.
        open(GPUAgingSettingFragment.class, "{aging_item_cycle_times:1}");
        Spinner amount = view(R.id.object_amount_spinner);
        amount.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.aging_cycle_times_et, "3");
        JSONObject out = back("gpu_aging");
        assertEquals(3, out.getInt("aging_item_cycle_times"));
        assertEquals(amount.getItemAtPosition(0), out.getInt("gpu_aging_object_amount"));
    }

    @Test
    public void idlePageStoresTheRatioThresholdAndVoiceSwitch() throws Exception {
        // The ratio field shows 50 with nothing stored. The voice switch is flipped from the
        // stored false to true.
        open(IdleAgingSettingFragment.class, "{voice_aging_switch:false}");
        assertEquals("50", text(R.id.aging_idle_ratio_threshold_et));
        type(R.id.aging_idle_ratio_threshold_et, "70");
        ((CompoundButton) view(R.id.aging_voice_switch)).setChecked(true);
        JSONObject out = back("idle_aging");
        assertEquals(70, out.getInt("idle_ratio_threshold"));
        assertTrue(out.getBoolean("voice_aging_switch"));
    }

    @Test
    public void lcdPagesStoreTheShownImagesAndTheSwitchDelays() throws Exception {
        // With nothing stored, the list shows 17 images and row 0 is RED. Unticking the switch on
        // a freshly built row shows that the row writes back into the page's data. The delay of 0
        // comes back as 1.
        open(LcdAgingSettingMainFragment.class, "{}");
        // no stored schedule: every test image is shown, all switched on
        ListView images = view(R.id.lcd_display_schedule_options_lv);
        assertEquals(17, images.getAdapter().getCount());
        View red = images.getAdapter().getView(0, null, images);
        assertEquals("RED", ((TextView) red.findViewById(R.id.item_title)).getText().toString());
        ((CompoundButton) red.findViewById(R.id.item_switch)).setChecked(false);
        type(R.id.lcd_display_test_switch_delay_et, "0");
        JSONObject out = back("lcd_aging");
        JSONObject firstImage = out.getJSONArray("lcd_display_test_options").getJSONObject(0);
        assertFalse(firstImage.getBoolean("RED"));
        assertEquals(17, out.getJSONArray("lcd_display_test_options").length());
        assertEquals(1, out.getInt("lcd_display_test_switch_delay"));
    }

    @Test
    public void lcdPageSkipsAStoredImageNameItDoesNotKnow() throws Exception {
        // A stored schedule replaces the default list. OLD_IMAGE is not a known image and is
        // dropped, so one row is left, not 17.
        open(LcdAgingSettingMainFragment.class,
                "{lcd_display_test_options:[{OLD_IMAGE:true},{RED:false}]}");
        ListView images = view(R.id.lcd_display_schedule_options_lv);
        assertEquals(1, images.getCount());
    }

    @Test
    public void paPageStoresTheChannelSwitchDelay() throws Exception {
        // Empty setting: the channel delay field shows 8, and the typed 4 is stored under
        // channel_switch_delay.
        open(PAAgingSettingFragment.class, "{}");
        assertEquals("8", text(R.id.channel_switch_delay_et));
        type(R.id.channel_switch_delay_et, "4");
        assertEquals(4, back("pa_aging").getInt("channel_switch_delay"));
    }

    @Test
    public void pixelWorksPageHandsBackTheShownDuration() throws Exception {
        // Nothing is edited. The duration shown in the field is the one handed back.
        open(PixelWorksSettingFragment.class, "{aging_item_duration_per_round:600}");
        assertEquals("600", text(R.id.aging_pixel_duration));
        assertEquals(600, back("pixel_aging").getInt("aging_item_duration_per_round"));
    }

    @Test
    public void preTestPageListsItsItemsAndStoresTheirSwitches() throws Exception {
        // Only the stored wifi switch gives a row. Turning off both that row's switch and the
        // interrupt-mode switch sets both stored booleans false.
        open(PreTestSettingFragment.class, "{item_switch_wifi:true,aging_pre_test_interrupt_mode:true}");
        ListView list = view(R.id.pre_test_item_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("wifi", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        ((CompoundButton) row.findViewById(R.id.item_switch)).setChecked(false);
        ((CompoundButton) view(R.id.interrupt_mode_switch)).setChecked(false);
        JSONObject out = back("aging_pre_test");
        assertFalse(out.getBoolean("item_switch_wifi"));
        assertFalse(out.getBoolean("aging_pre_test_interrupt_mode"));
    }

    @Test
    public void rebootPageStoresTheRebootTimes() throws Exception {
        // The reboot count is read from and written to the same aging_item_cycle_times field.
        open(RebootAgingSettingFragment.class, "{aging_item_cycle_times:10}");
        assertEquals("10", text(R.id.aging_reboot_times_et));
        type(R.id.aging_reboot_times_et, "20");
        assertEquals(20, back("reboot_aging").getInt("aging_item_cycle_times"));
    }

    @Test
    public void sensorPageListsNoSensorOnADeviceWithoutSensorConfig() throws Exception {
        // On the host the page finds no sensor to list. Back returns an empty aging_sensor_items
        // array, not a missing key.
        open(SensorAgingSettingFragment.class, "{aging_sensor_items:[]}");
        ListView list = view(R.id.sensor_aging_item_list_view);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, back("sensor_aging").getJSONArray("aging_sensor_items").length());
    }

    @Test
    public void sensorHwCheckPageKeepsTimeoutAndCyclesAtLeastOne() throws Exception {
        // The timeout shows 150 with nothing stored. Both 0 and -2 come back as 1.
        open(SensorHwCheckAgingSettingFragment.class, "{aging_item_cycle_times:3}");
        assertEquals("150", text(R.id.senso_hw_check_timeout_et));
        type(R.id.senso_hw_check_timeout_et, "0");
        type(R.id.senso_hw_check_cycletimes_et, "-2");
        JSONObject out = back("sensor_hw_check_aging");
        assertEquals(1, out.getInt("aging_timeout_per_round"));
        assertEquals(1, out.getInt("aging_item_cycle_times"));
    }

    @Test
    public void smartPaPageStoresTheDuration() throws Exception {
        // A stored policy of 1 is sent along. Only the duration is checked, 200 shown and 300
        // stored.
        open(SmartPAAgingSettingFragment.class, "{smart_pa_aging_policy:1,aging_item_duration_per_round:200}");
        assertEquals("200", text(R.id.aging_smart_pa_duration_et));
        type(R.id.aging_smart_pa_duration_et, "300");
        assertEquals(300, back("smart_pa_aging").getInt("aging_item_duration_per_round"));
    }

    @Test
    public void speakerPageStoresTheDuration() throws Exception {
        // Duration round trip: 60 shown, 120 stored.
        open(SpeakerAgingSettingFragment.class, "{aging_item_duration_per_round:60}");
        assertEquals("60", text(R.id.speaker_aging_duration_et));
        type(R.id.speaker_aging_duration_et, "120");
        assertEquals(120, back("speaker_aging").getInt("aging_item_duration_per_round"));
    }

    @Test
    public void subTouchPanelPageKeepsTheDelayAtLeastOne() throws Exception {
        // The delay shows 10 by default, and 0 comes back as 1.
        open(SubTouchPanelAgingSettingFragment.class, "{}");
        assertEquals("10", text(R.id.aging_sub_tp_auto_test_delay_et));
        type(R.id.aging_sub_tp_auto_test_delay_et, "0");
        assertEquals(1, back("sub_touch_panel_aging").getInt("aging_sub_tp_auto_test_delay"));
    }

    @Test
    public void subTouchPanelPageStoresActiveModeSwitchedOn() throws Exception {
        // The active-mode view is a switch despite its id. Ticking it overrides the stored false.
        open(SubTouchPanelAgingSettingFragment.class, "{sub_tp_active_switch:false}");
        ((CompoundButton) view(R.id.aging_sub_tp_active_mode_et)).setChecked(true);
        assertTrue(back("sub_touch_panel_aging").getBoolean("sub_tp_active_switch"));
    }

    @Test
    public void touchPanelPageStoresTheDelayAndActiveMode() throws Exception {
        // The delay of 15 and the ticked active switch are both handed back.
        open(TouchPanelAgingSettingFragment.class, "{tp_active_switch:false}");
        type(R.id.aging_tp_auto_test_delay_et, "15");
        ((CompoundButton) view(R.id.aging_tp_active_mode_et)).setChecked(true);
        JSONObject out = back("touch_panel_aging");
        assertEquals(15, out.getInt("aging_tp_auto_test_delay"));
        assertTrue(out.getBoolean("tp_active_switch"));
    }

    @Test
    public void thermalPageKeepsTheTemperatureNonNegative() throws Exception {
        // The temperature field shows 55 by default, and -3 is stored as 0.
        open(ThermalAgingSettingFragment.class, "{}");
        assertEquals("55", text(R.id.aging_battery_temperature_et));
        type(R.id.aging_battery_temperature_et, "-3");
        assertEquals(0, back("thermal_aging").getInt("battery_temperature_range"));
    }

    @Test
    public void vibratorPageStoresOnAndOffTimes() throws Exception {
        // The on time shows 2000 with nothing stored. The on and off times are stored as typed,
        // 1500 and 500.
        open(VibratorAgingSettingFragment.class, "{}");
        assertEquals("2000", text(R.id.aging_vibrato_on_et));
        type(R.id.aging_vibrato_on_et, "1500");
        type(R.id.aging_vibrato_off_et, "500");
        JSONObject out = back("vibrator_aging");
        assertEquals(1500, out.getInt("vibrator_on_millis"));
        assertEquals(500, out.getInt("vibrator_off_millis"));
    }

    @Test
    public void videoPageStoresTheVolumeAndDuration() throws Exception {
        // A volume of 8 is kept, and a duration of 0 is raised to 1.
        open(VideoAgingSettingFragment.class, "{}");
        type(R.id.aging_video_volume_et, "8");
        type(R.id.aging_video_duration_et, "0");
        JSONObject out = back("video_aging");
        assertEquals(8, out.getInt("video_aging_volume"));
        assertEquals(1, out.getInt("aging_item_duration_per_round"));
    }

    @Test
    public void wcnPageStoresTheTimeoutInMillisAndItsSwitches() throws Exception {
        // The timeout is typed in one unit and stored in another: 15 is shown, and a typed 3 is
        // stored as 3000. Unticking the BT switch overrides the stored true.
        open(WCNAgingSettingFragment.class, "{wcn_aging_bt_switch:true}");
        assertEquals("15", text(R.id.wcn_aging_time_out_et));
        type(R.id.wcn_aging_time_out_et, "3");
        ((CompoundButton) view(R.id.wcn_aging_bt_switch)).setChecked(false);
        JSONObject out = back("wcn_aging");
        assertEquals(3000, out.getInt("wcn_aging_timeout_per_round"));
        assertFalse(out.getBoolean("wcn_aging_bt_switch"));
    }

    @Test
    public void wlanDriverDetectPageStoresTheDelayAndInterruptMode() throws Exception {
        // The delay shows 30 by default, and 0 comes back as 1. The interrupt switch shares its
        // view id with the pre-test page but is stored under aging_item_interrupt_mode.
        open(WlanDriverDetectAgingSettingFragment.class, "{}");
        assertEquals("30", text(R.id.detect_delay_et));
        type(R.id.detect_delay_et, "0");
        ((CompoundButton) view(R.id.interrupt_mode_switch)).setChecked(true);
        JSONObject out = back("wlan_driver_detect_aging");
        assertEquals(1, out.getInt("detect_delay"));
        assertTrue(out.getBoolean("aging_item_interrupt_mode"));
    }
}
