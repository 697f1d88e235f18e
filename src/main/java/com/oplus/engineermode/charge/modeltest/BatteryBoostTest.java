/*
 * Runs a battery boost check and shows its result. A battery monitor started in onCreate sends
 * updates through the main handler, which shows battery voltage in volts and the boost status
 * register in hex, and disables the start button when voltage exceeds 4200 mV. A click writes "1"
 * with setBobStatus and schedules a result check 2 s later; that check reads fresh properties with
 * updateLocked, shows pass when mBobStatus is 1 or fail with the code otherwise, then writes "0".
 * onDestroy stops the monitor and writes "0" again.
 */
package com.oplus.engineermode.charge.modeltest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.util.Locale;

public class BatteryBoostTest extends Activity {

    private static final String TAG = "BatteryBoostTest";
    private static final int UPDATE_BATTERY_STATUS = 10001;
    private TextView mResult;
    private Button mStart;
    private TextView mBatteryVolShow;
    private TextView mTPSShow;
    /**
     * Values written through setBobStatus to start and end the boost test.
     */
    private final String START = "1";
    private final String END = "0";
    /**
     * Compared with mBatteryVoltage, which is shown after division by 1000 as volts, so this limit
     * is 4200 mV.
     */
    private final int DEFAULT_MAX_VOLTAGE = 4200;
    private final int UPDATE_RESULT = 10000;
    /**
     * Milliseconds between starting the test and reading its result.
     */
    private final long UPDATE_RESULT_DELAY = 2000;

    private BatteryMonitor mBatteryMonitor;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_RESULT) {
                // Reads current properties synchronously instead of relying on the last listener
                // update.
                BatteryProperties mBatteryProperties =
                        mBatteryMonitor.updateLocked();
                // 1 means the boost hardware reported OK
                if (mBatteryProperties.mBobStatus == 1) {
                    mResult.setText(getResources().getString(R.string.pass));
                    mResult.setTextColor(Color.GREEN);
                } else {
                    mResult.setText(String.format(Locale.US, "%s:%s"
                            , getResources().getString(R.string.fail)
                            , mBatteryProperties.mBobStatus));
                    mResult.setTextColor(Color.RED);
                }
                // The test is ended after every result, pass or fail.
                OplusChargerHelper.setBobStatus(END);

            } else if (msg.what == UPDATE_BATTERY_STATUS) {
                if (msg.obj != null) {
                    BatteryProperties batteryInfo = (BatteryProperties) msg.obj;
                    // Above 4200 mV the start button is disabled; nothing in this class enables it
                    // again.
                    if (batteryInfo.mBatteryVoltage > DEFAULT_MAX_VOLTAGE) {
                        mStart.setEnabled(false);
                        mResult.setText(getResources().getString(R.string.sv_charge_battery_voltage_too_high));
                        mResult.setTextColor(Color.RED);
                    }

                    String vol;
                    // Series dual batteries show the main and minimum voltage, parallel ones the
                    // main and sub battery voltage, otherwise one value; e.g. 3850 becomes
                    // "3.850v".
                    if(DevicesFeatureOptions.isSeriesDualBatterySupport()) {
                        vol = String.format(Locale.US, "%.3fv,%.3fv",
                                batteryInfo.mBatteryVoltage / 1000f,
                                batteryInfo.mBatteryVoltageMin / 1000f);
                    }else if(DevicesFeatureOptions.isParallelDualBatterySupport()){
                        vol = String.format(Locale.US, "%.3fv,%.3fv",
                                batteryInfo.mBatteryVoltage / 1000f,
                                batteryInfo.mSubBatteryVoltage / 1000f);
                    }else {
                        vol = String.format(Locale.US, "%.3fv"
                                , batteryInfo.mBatteryVoltage / 1000f);
                    }
                    mBatteryVolShow.setText(vol);
                    // %#X prints uppercase hex with a prefix, e.g. 26 becomes "0X1A".
                    mTPSShow.setText(String.format(Locale.US, "%#X"
                            , batteryInfo.mBobStatusReg));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_boost_check);
        mStart = (Button) findViewById(R.id.start_btn);
        mResult = (TextView) findViewById(R.id.result_show);
        mBatteryVolShow = (TextView) findViewById(R.id.battery_vol_show);
        mTPSShow = (TextView) findViewById(R.id.tps6128_vol_show);
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "BatteryBoostTest START");
                OplusChargerHelper.setBobStatus(START);
                // Each click replaces any pending result check with one 2 s later.
                mHandler.removeMessages(UPDATE_RESULT);
                Message msg = mHandler.obtainMessage(UPDATE_RESULT,0,0);
                mHandler.sendMessageDelayed(msg,UPDATE_RESULT_DELAY);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBatteryMonitor != null) {
            mBatteryMonitor.unregisterBatteryStatusListener();
            mBatteryMonitor.stopMonitor();
        }
        // Writes the end value even if no test was started.
        OplusChargerHelper.setBobStatus(END);
    }

    private BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                public void onBatteryStatusChanged(BatteryProperties properties) {
                    if (properties != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BATTERY_STATUS, properties));
                    }
                }
            };
}
