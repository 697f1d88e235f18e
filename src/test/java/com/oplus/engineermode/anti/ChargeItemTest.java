package com.oplus.engineermode.anti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.charge.ChargeAntiCase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.record.AntiItemRecordManager;
import com.oplus.engineermode.charge.ChargeDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The charge item on an SVOOC phone: charge test from 10 % to 70 %, at 1000 to 8000 mA. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeItemTest {
    private static final String CHARGE_CONFIG = "{\"svooc_support\": true, \"charge_spec\": {\"svooc\":"
            + " {\"charge.battery.level.range\": \"[10,70]\", \"battery.current.range\": \"[1000,8000]\"}}}";

    // the item tests against the SVOOC spec unless its setting turns that off
    private static ChargeAntiCase open(Application app, String setting) throws Exception {
        // a run keeps its items' records in its own directory
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        return ChargeDevice.open(new Intent()
                .setClassName(app, ChargeAntiCase.class.getName())
                .putExtra("anti_item_setting", setting)
                .putExtra("radio_txparam", new TxParam(1, 1, 2, 1, 2600, true)));
    }

    /** An SVOOC adapter (id 17) charging an authentic battery at 50 %, with 3000 mA. */
    private static void svooc(String authenticate) {
        ChargeDevice.CHARGER.setNode("battery_hmac", "1");
        ChargeDevice.report("chargerAcOnline=true", "battery_status=2", "usb_fast_chg_type=17",
                "battery_authenticate=" + authenticate, "battery_capacity=50",
                "battery_current_now=3000", "battery_voltage_now=4000000", "battery_temp=300");
    }

    private static String result(ChargeAntiCase item) {
        return ((TextView) item.findViewById(R.id.charge_pass)).getText().toString();
    }

    @Test
    public void chargeItemPassesOnAnSvoocChargerInSpec() throws Exception {
        Application app = ChargeDevice.start(CHARGE_CONFIG);
        svooc("1");
        ChargeAntiCase item = open(app, "{\"anti_set_item_id\":1}");
        // every check of the SVOOC mask passes: the pass shows 3 s later, before the 10 s timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.svooc_charger_type),
                ((TextView) item.findViewById(R.id.fastcharger_type_show)).getText().toString());
        assertEquals(app.getString(R.string.pass), result(item));
        assertEquals(500002, shadowOf(item).getResultCode());
    }

    @Test
    public void chargeItemFailsWhenItsTimeoutEndsBeforeAPass() throws Exception {
        Application app = ChargeDevice.start(CHARGE_CONFIG);
        // an unstandard battery misses the battery type check, so the mask never passes
        svooc("0");
        ChargeAntiCase item = open(app, "{\"anti_set_item_id\":1,\"operator_time_out\":5}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.unstandard_battery),
                ((TextView) item.findViewById(R.id.battery_type_show)).getText().toString());
        assertEquals(0, shadowOf(item).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.fail), result(item));
        assertEquals(500001, shadowOf(item).getResultCode());
    }

    @Test
    public void chargeItemOnALowBatterySkipsWithItsTip() throws Exception {
        Application app = ChargeDevice.start(CHARGE_CONFIG);
        ChargeDevice.report("battery_capacity=5", "battery_status=2");
        ChargeAntiCase item = open(app, "{\"anti_set_item_id\":1}");
        // the battery level must lie in 10..70: the tip shows for 3 s, then the item is skipped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.anti_battery_level_tip),
                ((TextView) item.findViewById(R.id.charge_pass)).getText().toString());
        assertEquals(500003, shadowOf(item).getResultCode());
    }

    @Test
    public void chargeItemPausedAndResumedStillFailsWhenItsTimeoutEnds() throws Exception {
        Application app = ChargeDevice.start(CHARGE_CONFIG);
        svooc("0");
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        ActivityController<ChargeAntiCase> controller = Robolectric.buildActivity(ChargeAntiCase.class,
                new Intent().setClassName(app, ChargeAntiCase.class.getName())
                        .putExtra("anti_item_setting", "{\"anti_set_item_id\":1,\"operator_time_out\":5}")
                        .putExtra("radio_txparam", new TxParam(1, 1, 2, 1, 2600, true))).setup();
        ChargeAntiCase item = ChargeDevice.shown(controller.get());
        // the screen turns off and on again during the test
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(app.getString(R.string.fail), result(item));
        assertEquals(500001, shadowOf(item).getResultCode());
    }
}
