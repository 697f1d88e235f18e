package com.oplus.engineermode.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.network.modeltest.AirInterfaceTest;
import com.oplus.engineermode.testrecord.TestRecordAssistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The air interface test on a MediaTek board (a class of its own: the app reads the board's
 * platform once), where the modem reports its SWTP status in place of the RF cable status.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MtkAirInterfaceTest {

    @Test
    public void airInterfaceTestPassesOnTheSwtpStatusTheModemReports() throws Exception {
        ShadowSystemProperties.override("ro.board.platform", "mt6789");
        Context app = PhoneHost.start();
        PhoneHost.engineerHal().setMtkSwtpStatus("0\n0");
        AirInterfaceTest screen = Robolectric.buildActivity(AirInterfaceTest.class,
                new Intent().setClassName(app, AirInterfaceTest.class.getName())).setup().get();
        assertEquals(app.getString(R.string.pass),
                ((TextView) screen.findViewById(R.id.result)).getText().toString());
        // the board decides on the antennas' fields but shows no row of them
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.air_interface)).getChildCount());
        assertEquals(TestResult.PASS,
                TestRecordAssistant.queryTestRecord("ANT_AIR_INTERFACE_TEST").getTestResult());
    }
}
