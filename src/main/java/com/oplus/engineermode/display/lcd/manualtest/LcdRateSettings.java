/*
 * Lets the operator switch the panel refresh rate to one of five fixed values and shows the rate
 * last requested. Each button passes its rate to LcdTimingColorModeManager and then sends the rate
 * as an integer to mHandler, whose handleMessage sets the label on the main thread. onCreate
 * initialises the manager before reading the supported rates, which are only logged. It then sends
 * the default rate through the same handler, so the label starts with that rate.
 */
package com.oplus.engineermode.display.lcd.manualtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;

public class LcdRateSettings extends ModelTestItemBaseActivity {
    private static final String TAG = "LcdRateSettings";

    private float[] mRefreshRates;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.lcd_rate_set);

        // The label must be set before any message is handled. The message sent from onCreate is
        // handled only after onCreate returns, so the label is ready by then.
        tv_displayRate = (TextView) findViewById(R.id.lcd_display_rate);

        Button bt_lcd30 = (Button) findViewById(R.id.bt_lcd30);
        bt_lcd30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshRateByMode(30);
            }
        });

        Button bt_lcd60 = (Button) findViewById(R.id.bt_lcd60);
        bt_lcd60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshRateByMode(60);
            }
        });

        Button bt_lcd90 = (Button) findViewById(R.id.bt_lcd90);
        bt_lcd90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshRateByMode(90);
            }
        });

        Button bt_lcd120 = (Button) findViewById(R.id.bt_lcd120);
        bt_lcd120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshRateByMode(120);
            }
        });

        Button bt_lcd144 = (Button) findViewById(R.id.bt_lcd144);
        bt_lcd144.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshRateByMode(144);
            }
        });


        LcdTimingColorModeManager.displayTimingAndColorModeInit(getApplicationContext());
        mRefreshRates = LcdTimingColorModeManager.getSupportedRefreshRates();
        for (int i = 0; i < mRefreshRates.length; i++) {
            Log.i(TAG, "===>>refresh_rate = " + mRefreshRates[i]);
        }

        float defaultRate = LcdTimingColorModeManager.getDefaultRate(mContext);
        Message msg = new Message();
        // The rate is cut to an int for the label. A rate of 90.0 shows 90HZ, while a rate such as
        // 59.94 becomes 59, which getLcdRateString does not list, so the label shows 60HZ.
        msg.arg1 = (int)defaultRate;
        mHandler.sendMessage(msg);
        Log.i(TAG,"defaultRate = " + defaultRate);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
    }

    /**
     * Sends the rate request and then shows that rate. The label reports the rate that was asked
     * for, not a rate read back from the display.
     */
    private void setRefreshRateByMode(float rate){
        LcdTimingColorModeManager.setRefreshRateByMode(rate);
        Message msg = new Message();
        msg.arg1 = (int) rate;
        mHandler.sendMessage(msg);
    }

    private TextView tv_displayRate;
    /**
     * The handler is bound to the main looper, so the label is updated on the UI thread whichever
     * thread sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg = msg.arg1;
            Log.d(TAG, "===>>handleMessage arg=" + arg);
            tv_displayRate.setText(getLcdRateString(arg));
        }
    };

    /**
     * Maps the five button rates to their labels; any other value falls back to "60HZ".
     */
    private String getLcdRateString(int arg){
        String str_displayRate = "60HZ";
        switch (arg){
            case 30:
                str_displayRate = "30HZ";
                break;
            case 60:
                str_displayRate = "60HZ";
                break;
            case 90:
                str_displayRate = "90HZ";
                break;
            case 120:
                str_displayRate = "120HZ";
                break;
            case 144:
                str_displayRate = "144HZ";
                break;
        }
        return str_displayRate;
    }
}
