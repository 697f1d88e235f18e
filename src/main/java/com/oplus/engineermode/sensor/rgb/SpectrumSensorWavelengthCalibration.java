/*
 * Writes the spectrum sensor's serial number as wavelength calibration data through
 * OplusSensorFeatureHelper, in one of two modes chosen by the AFTER_SALE intent extra. onCreate
 * hides the other mode's button, sets the matching title and fetches the sensor. The normal button
 * calls WavelengthCaliInAidl, while the after-sale button runs its own save inline; each shows
 * PASS or FAIL, judged from the helper's return value.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.Constants.SensorAidlVirtualType;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

public class SpectrumSensorWavelengthCalibration extends Activity {
    /**
     * Intent extra key; when it is absent the screen opens in normal mode.
     */
    private static final String AFTER_SALE = "AFTER_SALE";
    /**
     * Data type the after-sale save passes to the helper, in place of the AIDL virtual type that
     * WavelengthCaliInAidl uses.
     */
    private static final int AFTER_SALE_WAVELENGTH_TYEP = 999996;
    private static final String TAG = "SpectrumSensorWavelengthCalibration";
    private Button mCalibrationBtn;
    private Button mAfterSaleCalibrationBtn;
    private TextView mCalibrateResultTv;
    private SpectrumSensor mSpectrumSensor;

    /** Do spectrum sensor wavelength calibration via AIDL interface. */
    public boolean WavelengthCaliInAidl() {
        if (mSpectrumSensor != null) {
            String spectrumSensorSn = mSpectrumSensor.getSpectrumSensorSn();
            // The serial's bytes in the platform default charset are the payload of both saves
            // below.
            byte[] wavelengthCaliArray = spectrumSensorSn.getBytes();
            int caliResult = OplusSensorFeatureHelper.saveCalibrationData(
                    SensorAidlVirtualType.SPECTRUM_WAVELENGTH_CALI_TYPE.getType(),
                    0,
                    wavelengthCaliArray);
            // Success means the helper returned the payload length; a 12-character ASCII serial
            // gives 12 bytes and passes only on a return of 12.
            if (caliResult == wavelengthCaliArray.length) {
                mCalibrateResultTv.setText("PASS");
                mCalibrateResultTv.setTextColor(Color.GREEN);
                // The serial is then saved again under the SN type with second argument 1; this
                // result is only logged and changes neither the PASS shown nor the true returned.
                int saveSnRet = OplusSensorFeatureHelper.saveCalibrationData(
                        SensorAidlVirtualType.SPECTRUM_SN_TYPE.getType(),
                        1,
                        wavelengthCaliArray);
                if (saveSnRet == wavelengthCaliArray.length) {
                    Log.i(TAG, "save sn pass!");
                } else {
                    Log.i(TAG, "save sn fail!");
                }
                Log.i(TAG, "wavelength cali pass!");
                return true;
            } else {
                mCalibrateResultTv.setText("FAIL");
                mCalibrateResultTv.setTextColor(Color.RED);
                Log.i(TAG, "wavelength cali fail!");
                return false;
            }
        } else {
            // Without a sensor nothing is saved and the method returns false.
            mCalibrateResultTv.setText("SpectrumSensor is null");
            mCalibrateResultTv.setTextColor(Color.RED);
            Log.i(TAG, "mSpectrumSensor is null!");
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_spectrum_sensor_wave_length_cali);

        Intent intent = getIntent();
        // Defaults to false, so launching without the extra gives the normal calibration screen.
        boolean afterSale = intent.getBooleanExtra(AFTER_SALE, false);

        mCalibrateResultTv = findViewById(R.id.test_reslut_tv);
        mCalibrationBtn = findViewById(R.id.wave_length_cali_btn);
        mAfterSaleCalibrationBtn = findViewById(R.id.after_sale_wave_length_cali_btn);

        if (afterSale) {
            mCalibrationBtn.setVisibility(View.GONE);
            setTitle(R.string.back_spectrum_sensor_after_sale_wave_calibration);
        } else {
            mAfterSaleCalibrationBtn.setVisibility(View.GONE);
            setTitle(R.string.back_spectrum_sensor_wave_length_cali);
        }

        mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.SpectrumSensor,
                        true);
        mCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save runs synchronously inside this handler, between disabling and
                // re-enabling the button; its boolean result is not used here.
                mCalibrationBtn.setEnabled(false);
                WavelengthCaliInAidl();
                mCalibrationBtn.setEnabled(true);
            }
        });

        mAfterSaleCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAfterSaleCalibrationBtn.setEnabled(false);
                // With no sensor nothing is shown and the button is simply re-enabled.
                if (mSpectrumSensor != null) {
                    String spectrumSensorSn = mSpectrumSensor.getSpectrumSensorSn();
                    byte[] wavelengthCaliArray = spectrumSensorSn.getBytes();
                    // Saves with the after-sale type and the sensor's own type as the second
                    // argument, and accepts any positive return as success, a looser test than the
                    // length match in WavelengthCaliInAidl.
                    int caliResult = OplusSensorFeatureHelper.saveCalibrationData(
                            AFTER_SALE_WAVELENGTH_TYEP,
                            mSpectrumSensor.getSensorType(),
                            wavelengthCaliArray);
                    if (caliResult > 0) {
                        mCalibrateResultTv.setText("PASS");
                        mCalibrateResultTv.setTextColor(Color.GREEN);
                    } else {
                        mCalibrateResultTv.setText("FAIL");
                        mCalibrateResultTv.setTextColor(Color.RED);
                    }
                }
                mAfterSaleCalibrationBtn.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the superclass teardown runs; this activity registers no listener that would need
        // releasing.
        super.onDestroy();
    }
}
