/*
 * Tests the engineer-mode screens for a back spectrum sensor paired with a rear flicker sensor on
 * an MTK bench. Each test starts from the same setup, which registers the three sensors, runs
 * background tasks inline, seeds the spectrum sensor's calibration data and opens the back color
 * sensor page. The tests then open a screen from that page or from an explicit intent, push
 * readings or clicks, and read back on-screen text or what the fake HAL saved. The fake HAL in
 * mHal is the shared state: tests write its calibration data and success flag and read its saved
 * calibration data.
 */
package com.oplus.engineermode.sensor.rgb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.mmi.SensorBench;
import com.oplus.engineermode.sensornew.sensor.RearFlickerSensor;
import com.oplus.engineermode.sensornew.sensor.RearRGBSensor;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;

import vendor.oplus.hardware.oplusSensor.SensorFeatureService;

/** A phone whose back color sensor is a spectrum sensor, with its rear flicker sensor. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpectrumSensorTestListTest {
    /**
     * Fake sensor HAL returned by the bench; calibrationData feeds the screens,
     * savedCalibrationData records what they write, and calibrationSucceeds decides whether
     * calibration calls pass.
     */
    private SensorFeatureService mHal;
    private PreferenceFragmentCompat mBack;

    @Before
    public void setUp() throws Exception {
        // Tasks are made inline and calibration data is stored before the page is built, so every
        // screen opened afterwards already sees both.
        mHal = SensorBench.start(SensorBench.MTK, RearRGBSensor.class, SpectrumSensor.class,
                RearFlickerSensor.class);
        SensorBench.runTasksInline();
        // The gains 11 and 12 show up on the test and after-sale screens, and 5 with 6699 (0x1A2B)
        // make up the serial the wavelength calibration saves.
        mHal.calibrationData.put(SensorBench.typeOf(SpectrumSensor.class),
                "{\"XL_cali_gain1\":11,\"XL_cali_gain2\":12,\"sn_high_8bit\":5,\"sn_low_32bit\":6699}");
        mBack = SensorBench.page("Back color sensor");
    }

    @Test
    public void backListOffersTheSpectrumTestAndCalibration() {
        assertEquals("Back color sensor test|Back spectrum sensor test|"
                + "Back spectrum sensor wave length calibration|Rear flicker sensor calibration|",
                SensorBench.titles(mBack));
    }

    @Test
    public void spectrumTestDecodesThePackedChannels() throws Exception {
        SpectrumSensorTest screen = SensorBench.open(
                SensorBench.clickEntry(mBack, "Back spectrum sensor test"));
        // Gain 1 is shown as stored, before any reading arrives.
        assertEquals("11", SensorBench.text(screen, R.id.back_spectrum_sensor_XL_data_gain1));
        // Y, XL and VIS come in the low 16 bits, the IR rate in the bits above: 2 here
        float packedY = (2 << 16) | 100;
        SensorBench.send(SpectrumSensor.class, 4800, 7, packedY, 50, 10, 3, 1, 2, 3, 4, 5, 6, 7, 8, 321);
        // The expected Y, XL and VIS values are each 256 times the raw 100, 50 and 10 that the
        // reading carries.
        assertEquals("25600.0", SensorBench.text(screen, R.id.back_spectrum_sensor_Y_data));
        assertEquals("12800.0", SensorBench.text(screen, R.id.back_spectrum_sensor_XL_data));
        assertEquals("2560.0", SensorBench.text(screen, R.id.back_spectrum_sensor_VIS_data));
        // The mean lux is taken from the last value of the reading.
        assertEquals("321.0", SensorBench.text(screen, R.id.back_spectrum_sensor_Lux_mean_data));
        // Flicker comes from a separate sensor, yet it is shown on the same spectrum screen.
        SensorBench.send(RearFlickerSensor.class, 99, 1);
        assertEquals("99.0", SensorBench.text(screen, R.id.back_spectrum_sensor_Flicker1_data));
    }

    @Test
    public void wavelengthCalibrationStoresTheSensorSerial() throws Exception {
        Intent intent = mBack.findPreference("back_spectrum_sensor_calibration").getIntent();
        SpectrumSensorWavelengthCalibration screen = SensorBench.open(intent);
        // Opened from the list entry without the after-sale extra, the screen hides the after-sale
        // button.
        assertEquals(View.GONE,
                screen.findViewById(R.id.after_sale_wave_length_cali_btn).getVisibility());
        screen.findViewById(R.id.wave_length_cali_btn).performClick();
        assertEquals("PASS", SensorBench.text(screen, R.id.test_reslut_tv));
        // high 5 and low 0x1A2B make the serial 05 00001A2B
        assertArrayEquals("0500001A2B".getBytes(StandardCharsets.US_ASCII),
                mHal.savedCalibrationData.get(999998));
    }

    @Test
    public void afterSaleCalibrationsReportTheirResult() throws Exception {
        // With AFTER_SALE set the buttons swap: the normal calibration button is hidden and the
        // after-sale one is used.
        Intent wave = new Intent(intentFor(SpectrumSensorWavelengthCalibration.class))
                .putExtra("AFTER_SALE", true);
        SpectrumSensorWavelengthCalibration waveScreen = SensorBench.open(wave);
        assertEquals(View.GONE, waveScreen.findViewById(R.id.wave_length_cali_btn).getVisibility());
        waveScreen.findViewById(R.id.after_sale_wave_length_cali_btn).performClick();
        assertEquals("PASS", SensorBench.text(waveScreen, R.id.test_reslut_tv));

        SpectrumSensorAfterSaleCalibrate screen =
                SensorBench.open(intentFor(SpectrumSensorAfterSaleCalibrate.class));
        screen.findViewById(R.id.back_spectrum_sensor_cali).performClick();
        SensorBench.idle();
        // The result is checked only after pending work has been run by SensorBench.idle().
        assertEquals("SUCCESS", SensorBench.text(screen, R.id.result_tv));
        assertEquals("12", SensorBench.text(screen, R.id.back_spectrum_sensor_XL_data_gain2));

        // When the HAL fails, the same button shows the app's localized fail string rather than a
        // fixed word.
        mHal.calibrationSucceeds = false;
        screen.findViewById(R.id.back_spectrum_sensor_cali).performClick();
        SensorBench.idle();
        assertEquals(screen.getString(R.string.fail), SensorBench.text(screen, R.id.result_tv));
    }

    /**
     * Builds an explicit intent within the app package for screens that no list entry leads to.
     */
    private static Intent intentFor(Class<?> screen) {
        return new Intent().setClassName("com.oplus.engineermode", screen.getName());
    }
}
