/*
 * Shows live pencil and wireless transmitter readings with a Pass/Fail verdict. While the activity
 * is resumed, a main-thread handler runs every 3 seconds. Each run queries the charger helper for
 * properties-format text, copies selected keys into fields, stores them in a map keyed by
 * localized labels, then rebuilds the list adapter and judges the result. The verdict fails when
 * no MAC address was reported or it reads "wait", and passes only when the ping time is numeric
 * and below 4000.
 */
package com.oplus.engineermode.pencil.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

public class PencilAutoTest extends Activity {

    private static final String TAG = "PencilAutoTest";
    /**
     * Delay in milliseconds between refreshes, used when the handler re-posts itself after each
     * run.
     */
    private static int mRefresh_period = 3000;
    /**
     * Ping time limit; a ping time at or above it, or one that is not numeric, fails the test.
     */
    private static float mPing_maxTime = (float) 4000.0;
    /**
     * Used as the message what of the refresh loop, so onPause can remove exactly that pending
     * message.
     */
    private static int mRefresh_flag = 0;
    private ListView itemPencil;
    private TextView resultInfo;
    private String mPencilMacAddress = "";
    private String mPencilPingTime = "";
    private String mPencilTxStatus = "";
    private String mWirelessCurrentNow = "";
    private String mWirelessVoltageNow = "";
    private String mWirelessRealType = "";
    private String mWlsChipId = "";
    /**
     * Keys are resource label strings, so each refresh overwrites the same seven entries instead
     * of adding new ones.
     */
    private HashMap<String, String> mPencilItemHashMap = new HashMap<String, String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData();
            initView();
            // Re-posting here keeps the loop running until onPause removes the pending message.
            this.sendEmptyMessageDelayed(mRefresh_flag, mRefresh_period);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pencilautotest);
        itemPencil = (ListView) findViewById(R.id.item_pencil);
        resultInfo = (TextView) findViewById(R.id.result_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(mRefresh_flag);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(mRefresh_flag);
    }

    private void initData() {
        getPencilAutoTestData();
        Log.i(TAG, "pencil initData");
        String mPencilMacAddressItem = getString(R.string.pencil_mac_address);
        String mPencilPingTimeItem = getString(R.string.pencil_ping_time);
        String mPencilTxStatustItem = getString(R.string.pencil_tx_status);

        String mWirelessCurrentNowItem = getString(R.string.wireless_current_now);
        String mWirelessVoltageNowItem = getString(R.string.wireless_voltage_now);
        String mWirelessRealTypeItem = getString(R.string.wireless_real_type);
        String mWlsChipIdItem = getString(R.string.wls_chip_id);

        mPencilItemHashMap.put(mPencilMacAddressItem, mPencilMacAddress);
        mPencilItemHashMap.put(mPencilPingTimeItem, mPencilPingTime);
        mPencilItemHashMap.put(mPencilTxStatustItem, mPencilTxStatus);

        mPencilItemHashMap.put(mWirelessCurrentNowItem, mWirelessCurrentNow);
        mPencilItemHashMap.put(mWirelessVoltageNowItem, mWirelessVoltageNow);
        mPencilItemHashMap.put(mWirelessRealTypeItem, mWirelessRealType);
        mPencilItemHashMap.put(mWlsChipIdItem, mWlsChipId);
    }

    private void getPencilAutoTestData() {
        String strData = null;
        Properties prop = new Properties();
        try {
            strData = OplusChargerHelper.queryWlsPencilInfo();
            // When the query returns null or empty, nothing is loaded and every getProperty below
            // returns null, which initView treats as Fail.
            if (!TextUtils.isEmpty(strData)) {
                StringReader strReader = new StringReader(strData);
                prop.load(strReader);
                Log.i(TAG, "===>>" + prop);
                strReader.close();
            }
            mPencilMacAddress = prop.getProperty("ble_pencil_addr");
            if (!TextUtils.isEmpty(mPencilMacAddress)) {
                // Keeps only the text before the first underscore when one exists, e.g. "abc_12"
                // becomes "abc"; a value without an underscore stays unchanged.
                String[] sourceStrArray = mPencilMacAddress.split("_");
                if (sourceStrArray.length > 1) {
                    mPencilMacAddress = sourceStrArray[0];
                }
            }
            mPencilPingTime = prop.getProperty("ping_time");
            mPencilTxStatus = prop.getProperty("tx_status");
            mWirelessCurrentNow = prop.getProperty("tx_current");
            mWirelessVoltageNow = prop.getProperty("tx_voltage");
            mWirelessRealType = prop.getProperty("fm_version");
            mWlsChipId = prop.getProperty("wireless_ic_id");
        } catch (final IOException e) {
            Log.e(TAG, "queryChargeInf = " + e.getMessage());
        }
    }

    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // The pattern accepts any mix of digits and dots, so a string like "1.2.3" passes this
        // check but makes Float.parseFloat throw, which initView catches.
        Pattern pattern = Pattern.compile("[0-9.]*");
        return pattern.matcher(str).matches();
    }

    private void initView() {
        try {
            // A new adapter is built on every refresh because the adapter copies the map into its
            // lists only in its constructor.
            itemPencil.setAdapter(new PencilCoifigItemAdapter(this, mPencilItemHashMap));
            if (mPencilMacAddress == null || "wait".equals(mPencilMacAddress)) {
                resultInfo.setText("Fail");
                resultInfo.setTextColor(Color.RED);
            } else {
                boolean result = isNumeric(mPencilPingTime);
                Log.d(TAG, "===>>mPencilPingTime=" + mPencilPingTime + ", ret=" + result);
                // Example: "350" parses to 350, which is below 4000, so Pass; "abc" or null falls
                // back to 4000, which is not below the limit, so Fail.
                float mPingtime = result ?
                        Float.parseFloat(mPencilPingTime) : mPing_maxTime;
                if (mPingtime < mPing_maxTime) {
                    resultInfo.setText("Pass");
                    resultInfo.setTextColor(Color.GREEN);
                } else {
                    resultInfo.setText("Fail");
                    resultInfo.setTextColor(Color.RED);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "===>>initView : " + e.getMessage());
            resultInfo.setText("Fail");
            resultInfo.setTextColor(Color.RED);
        }
    }

}
