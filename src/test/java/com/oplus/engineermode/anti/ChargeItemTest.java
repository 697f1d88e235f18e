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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The charge item on a phone with an SVOOC charge spec. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargeItemTest {
    @Test
    public void chargeItemOnALowBatterySkipsWithItsTip() throws Exception {
        // the item tests against the SVOOC spec unless its setting turns that off
        Application app = ChargeDevice.start("{\"charge_spec\":{\"svooc\":{}}}");
        ChargeDevice.report("battery_capacity=5", "battery_status=2");
        // a run keeps its items' records in its own directory
        AntiItemRecordManager.getInstance().startAntiTestInitRecordFile();
        ChargeAntiCase item = ChargeDevice.open(new Intent()
                .setClassName(app, ChargeAntiCase.class.getName())
                .putExtra("anti_item_setting", "{\"anti_set_item_id\":1}")
                .putExtra("radio_txparam", new TxParam(1, 1, 2, 1, 2600, true)));
        // the battery level must lie in 10..70: the tip shows for 3 s, then the item is skipped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.anti_battery_level_tip),
                ((TextView) item.findViewById(R.id.charge_pass)).getText().toString());
        assertEquals(500003, shadowOf(item).getResultCode());
    }
}
