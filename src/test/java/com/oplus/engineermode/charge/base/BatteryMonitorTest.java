/*
 * Checks how BatteryMonitor turns the charger HAL's key=value report into BatteryProperties. Each
 * test builds a fresh monitor and calls updateLocked, which reads the report and returns the
 * parsed properties, scaling voltages and mapping the adapter id to a charger family. A debug
 * system property makes the monitor read its report from a file on external storage instead of
 * from the HAL.
 */
package com.oplus.engineermode.charge.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.utils.EngineerEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** How the charger's report becomes the battery properties every charge screen shows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BatteryMonitorTest {
    @Before
    public void setUp() throws Exception {
        ChargeDevice.start("{}");
    }

    @Test
    public void reportValuesAreScaledAndMissingOnesComeBackInvalid() {
        // The spaces around 42 are trimmed before parsing; TRUE is accepted for chargerAcOnline,
        // but 1 is not taken as true for chargerUSBOnline.
        ChargeDevice.report("battery_capacity= 42 ", "battery_temp=4.2",
                "battery_voltage_now=4350000", "battery_voltage_min=3900500",
                "battery_voltage_max_not_plug=4400", "battery_voltage_min_not_plug=4380",
                "chargerAcOnline=TRUE", "chargerUSBOnline=1", "usb_fast_chg_type=19",
                "bob_status=1", "bob_status_reg=17");
        BatteryProperties properties = new BatteryMonitor().updateLocked();
        assertEquals(42, properties.mBatteryLevel);
        // not a whole number, or not reported at all
        assertEquals(-1, properties.mBatteryTemperature);
        assertEquals(-1, properties.mBatteryCurrent);
        // micro volts to milli volts
        assertEquals(4350, properties.mBatteryVoltage);
        // 3900500 µV becomes 3900 mV: the division drops the remainder rather than rounding.
        assertEquals(3900, properties.mBatteryVoltageMin);
        // The not-plug delta is the max minus the min of the two not-plug readings, 4400 - 4380 =
        // 20, taken as given without scaling.
        assertEquals(20, properties.mSVBatteryVoltageDeltaNotPlug);
        assertTrue(properties.mChargerAcOnline);
        assertFalse(properties.mChargerUsbOnline);
        // adapter 19 is a VOOC adapter, a wired charge
        assertEquals(BatteryProperties.VOOC_CHARGER_TYPE, properties.mFastChargerType);
        assertEquals(1, properties.mChargingMode);
        assertEquals(1, properties.mBobStatus);
        assertEquals(17, properties.mBobStatusReg);
    }

    @Test
    public void adapterIdsMapToTheirChargerFamilies() {
        // Adapter id 2 is SVOOC, 529 is UFCS, 3 is PD and 7 is a normal charger, while -1 has no
        // family.
        assertEquals(BatteryProperties.SVOOC_CHARGER_TYPE, BatteryProperties.transferChargerType(2));
        assertEquals(BatteryProperties.UFCS_CHARGER_TYPE,
                BatteryProperties.transferChargerType(529));
        assertEquals(BatteryProperties.PD_CHARGER_TYPE, BatteryProperties.transferChargerType(3));
        assertEquals(BatteryProperties.INVALID_CHARGER_TYPE,
                BatteryProperties.transferChargerType(-1));
        assertEquals(BatteryProperties.NORMAL_CHARGER_TYPE, BatteryProperties.transferChargerType(7));
    }

    @Test
    public void debugReportIsReadFromExternalStorage() throws Exception {
        ChargeDevice.report("battery_capacity=10");
        // With this property set, the monitor reads the file below instead of the HAL report, so
        // the level comes out as 50, not the reported 10.
        ShadowSystemProperties.override("sys.engineermode.debug.charge", "true");
        File debug = new File(EngineerEnvironment.getExternalStorageDirFile(), "charge_info");
        // The file holds the keys in braces, separated by a comma and a space, and the temperature
        // 300 is returned as written.
        Files.write(debug.toPath(), "{battery_capacity=50, battery_temp=300}"
                .getBytes(StandardCharsets.UTF_8));
        BatteryProperties properties = new BatteryMonitor().updateLocked();
        assertEquals(50, properties.mBatteryLevel);
        assertEquals(300, properties.mBatteryTemperature);
    }
}
