/*
 * Lets an operator choose wireless SAR test conditions on a set of spinners, then switch a test
 * mode on or off by broadcasting them. Each spinner listener copies its current selection into a
 * field: either the raw position or a value looked up in a matching static table. The enter/exit
 * button reads those fields into one shared Intent and sends it to receivers holding the named
 * permission. A second button flips an integer in Settings.Global between 1 and 0. onDestroy sends
 * a disable broadcast and writes 0 to the setting, so closing the screen undoes both toggles.
 */
package com.oplus.engineermode.wifi.manualtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

/**
 * All state lives in instance fields written by anonymous listeners created in onCreate, so every
 * field is read and written on the UI thread.
 */
public class WifiSarActivity extends Activity {
    private static final String TAG = "WiFiSarActivity";
    Spinner mCountrySpin;
    Spinner mModemModeSpin;
    Spinner mSensorModeSpin;
    Spinner mChannel2GSpin;
    Spinner mChannel5GSpin;
    Spinner mChannel6GSpin;
    Spinner mSarsensorModeSpin1;
    Spinner mSarsensorModeSpin2;
    Spinner mSarsensorModeSpin3;
    Spinner mBtModeSpin;
    Spinner mFoldModeSpin;
    Spinner mHotspotModeSpin;
    private Button mEnableSarTest;
    /**
     * Starts false on every creation, so the first click of the enter/exit button always takes the
     * enabling branch.
     */
    private boolean mEnableTestMode = false;
    private Button mDisableSarTest;
    /**
     * Tracks only what this activity last wrote; the code never reads the global setting, so after
     * a restart this flag is false even if the key still holds 1.
     */
    private boolean mDisableTestMode = false;
    /**
     * Stays null until the country spinner listener assigns it; an enable broadcast sent before
     * that carries a null country code extra.
     */
    private String mRegdomain;
    /**
     * The work-type fields keep the spinner position unchanged, so their meaning depends on the
     * order of the matching string-array resource; before any selection they hold the int default
     * 0.
     */
    private int mModemWorkType;
    private int mSensorWorkType;
    private int mFoldWorkType;
    private int mBtWorkType;
    private int mHotspotWorkType;
    /**
     * The channel fields hold a value from the matching frequency table rather than a position,
     * for example 2437 when the 2.4G spinner is at position 2.
     */
    private int mWifiChannel2G;
    private int mWifiChannel5G;
    private int mWifiChannel6G;
    private int mSarSensor1WorkType;
    private int mSarSensor2WorkType;
    private int mSarSensor3WorkType;

    /**
     * Created once in onCreate and reused by both enable branches and onDestroy; putExtra
     * overwrites only the keys it is given, so a disable broadcast still carries the extras from
     * the last enable.
     */
    private Intent mIntent;
    private static final String ACTION_WIFI_SAR_TEST_CFG =
            "oplus.intent.action.WIFI_SAR_TEST_CONFIG";
    /**
     * Extra names the receiving side reads; renaming any of them breaks the contract with the
     * receiver even though this class still compiles.
     */
    private static final String CFG_SAR_ENABLE = "enableSarTest";
    private static final String CFG_COUNTRY_CODE = "countryCode";
    private static final String CFG_MODEM_TYPE = "modemWorkType";
    private static final String CFG_SENSOR_TYPE = "sensorWorkType";
    private static final String CFG_FOLD_TYPE = "foldWorkType";
    private static final String CFG_BT_TYPE = "btWorkType";
    private static final String CFG_HOTSPOT_TYPE = "hotspotWorkType";
    private static final String CFG_SAR_SENSOR_1_TYPE = "sarSensor1WorkType";
    private static final String CFG_SAR_SENSOR_2_TYPE = "sarSensor2WorkType";
    private static final String CFG_SAR_SENSOR_3_TYPE = "sarSensor3WorkType";

    private static final String CFG_WIFI_CHANNEL_2G = "wifiChannel2G";
    private static final String CFG_WIFI_CHANNEL_5G = "wifiChannel5G";
    private static final String CFG_WIFI_CHANNEL_6G = "wifiChannel6G";

    /**
     * Global setting key flipped by the second button and reset in onDestroy.
     */
    private static final String DISABLE_SAR_KEYS = "oplus_wifi_disable_sar";
    /**
     * Indexed by the country spinner position, so its order must match the entries of
     * R.array.wifisar_country; position 2 yields "EU_CE".
     */
    private static final String[] mRegdomainList = new String[]{
            "IN", "AP_CE", "EU_CE", "FCC", "JP", "CN"};

    /**
     * Indexed by the 2.4G spinner position; entry 0 holds 0 and the rest are channel frequencies
     * as logged under "2.4G freq", so position 1 yields 2412.
     */
    private static final int[] mChanelList2G = new int[]{
            0, 2412, 2437, 2462};

    /**
     * Same layout for the 5G spinner: position 3 yields 5500.
     */
    private static final int[] mChanelList5G = new int[]{
            0, 5180, 5260, 5500, 5745};

    /**
     * Same layout for the 6G spinner: position 4 yields 6945.
     */
    private static final int[] mChanelList6G = new int[]{
            0, 6225, 6465, 6705, 6945};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, because the views looked up below come from this
        // layout.
        setContentView(R.layout.wifi_sar);

        // Every spinner below follows the same steps: look up the view, bind an adapter built from
        // a string-array resource, then attach a listener that stores the selection in a field.
        mCountrySpin = findViewById(R.id.wifisar_spinner_regdomain);
        ArrayAdapter<CharSequence> regionAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_country, android.R.layout.simple_spinner_item);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpin.setAdapter(regionAdapter);
        mCountrySpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Guards against the resource array having more entries than mRegdomainList; a
                // position past the end leaves the previous country code in place instead of
                // throwing.
                if (pos < mRegdomainList.length) {
                    mRegdomain = mRegdomainList[pos];
                }
            }

            // Clearing the selection leaves the last stored value as it was, and the same holds
            // for every other spinner.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mModemModeSpin = findViewById(R.id.wifisar_spinner_modem);
        ArrayAdapter<CharSequence> modemAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_modem, android.R.layout.simple_spinner_item);
        modemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mModemModeSpin.setAdapter(modemAdapter);
        mModemModeSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position itself is sent as modemWorkType, so reordering
                // R.array.wifisar_modem changes what each value means to the receiver.
                mModemWorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSensorModeSpin = findViewById(R.id.wifisar_spinner_sensor);
        ArrayAdapter<CharSequence> sensorAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_sensor, android.R.layout.simple_spinner_item);
        sensorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSensorModeSpin.setAdapter(sensorAdapter);
        mSensorModeSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mSensorWorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSarsensorModeSpin1 = findViewById(R.id.wifisar_spinner_sarsensor1);
        // The three SAR sensor spinners reuse R.array.wifisar_sensor, so they offer the same
        // choices and position numbering as the sensor spinner above.
        ArrayAdapter<CharSequence> sarsensor1Adapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_sensor, android.R.layout.simple_spinner_item);
        sarsensor1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSarsensorModeSpin1.setAdapter(sarsensor1Adapter);
        mSarsensorModeSpin1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mSarSensor1WorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSarsensorModeSpin2 = findViewById(R.id.wifisar_spinner_sarsensor2);
        ArrayAdapter<CharSequence> sarsensor2Adapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_sensor, android.R.layout.simple_spinner_item);
        sarsensor2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSarsensorModeSpin2.setAdapter(sarsensor2Adapter);
        mSarsensorModeSpin2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mSarSensor2WorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSarsensorModeSpin3 = findViewById(R.id.wifisar_spinner_sarsensor3);
        ArrayAdapter<CharSequence> sarsensor3Adapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_sensor, android.R.layout.simple_spinner_item);
        sarsensor3Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSarsensorModeSpin3.setAdapter(sarsensor3Adapter);
        mSarsensorModeSpin3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mSarSensor3WorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mChannel2GSpin = findViewById(R.id.wifisar_spinner_2G_channel);
        ArrayAdapter<CharSequence> channel2GAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_2G_channel, android.R.layout.simple_spinner_item);
        channel2GAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChannel2GSpin.setAdapter(channel2GAdapter);
        mChannel2GSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Same bounds check as the country spinner; an extra resource entry keeps the
                // previous frequency.
                if (pos < mChanelList2G.length) {
                    mWifiChannel2G = mChanelList2G[pos];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mChannel5GSpin = findViewById(R.id.wifisar_spinner_5G_channel);
        ArrayAdapter<CharSequence> channel5GAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_5G_channel, android.R.layout.simple_spinner_item);
        channel5GAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChannel5GSpin.setAdapter(channel5GAdapter);
        mChannel5GSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos < mChanelList5G.length) {
                    mWifiChannel5G = mChanelList5G[pos];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mChannel6GSpin = findViewById(R.id.wifisar_spinner_6G_channel);
        ArrayAdapter<CharSequence> channel6GAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_6G_channel, android.R.layout.simple_spinner_item);
        channel6GAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChannel6GSpin.setAdapter(channel6GAdapter);
        mChannel6GSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos < mChanelList6G.length) {
                    mWifiChannel6G = mChanelList6G[pos];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mBtModeSpin = findViewById(R.id.wifisar_spinner_bt);
        ArrayAdapter<CharSequence> btAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_bt, android.R.layout.simple_spinner_item);
        btAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBtModeSpin.setAdapter(btAdapter);
        mBtModeSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mBtWorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mFoldModeSpin = findViewById(R.id.wifisar_spinner_fold);
        ArrayAdapter<CharSequence> foldAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_fold, android.R.layout.simple_spinner_item);
        foldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFoldModeSpin.setAdapter(foldAdapter);
        mFoldModeSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mFoldWorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mHotspotModeSpin = findViewById(R.id.wifisar_spinner_hotspot);
        ArrayAdapter<CharSequence> hotspotAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifisar_hotspot, android.R.layout.simple_spinner_item);
        hotspotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHotspotModeSpin.setAdapter(hotspotAdapter);
        mHotspotModeSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                mHotspotWorkType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Must be created before any click or onDestroy, since those paths call putExtra on it
        // without a null check.
        mIntent = new Intent(ACTION_WIFI_SAR_TEST_CFG);
        mEnableSarTest = (Button) findViewById(R.id.wifisar_testmode);
        mEnableSarTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit branch: only the enable flag is changed to 0; the earlier configuration
                // extras stay in the intent and go out again.
                if (mEnableTestMode) {
                    mIntent.putExtra(CFG_SAR_ENABLE, 0);
                    // The second argument is a receiver permission, so only receivers holding that
                    // permission get the broadcast.
                    sendBroadcast(mIntent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                    mEnableTestMode = false;
                    mEnableSarTest.setText(getResources().getString(R.string.wifisar_enter_testmode));
                } else {
                    // Enter branch: every current selection is written, so each field's latest
                    // value replaces whatever the intent held from a previous enable.
                    mIntent.putExtra(CFG_SAR_ENABLE, 1);
                    mIntent.putExtra(CFG_COUNTRY_CODE, mRegdomain);
                    mIntent.putExtra(CFG_MODEM_TYPE, mModemWorkType);
                    mIntent.putExtra(CFG_SENSOR_TYPE, mSensorWorkType);

                    mIntent.putExtra(CFG_SAR_SENSOR_1_TYPE, mSarSensor1WorkType);
                    mIntent.putExtra(CFG_SAR_SENSOR_2_TYPE, mSarSensor2WorkType);
                    mIntent.putExtra(CFG_SAR_SENSOR_3_TYPE, mSarSensor3WorkType);

                    mIntent.putExtra(CFG_WIFI_CHANNEL_2G, mWifiChannel2G);
                    mIntent.putExtra(CFG_WIFI_CHANNEL_5G, mWifiChannel5G);
                    mIntent.putExtra(CFG_WIFI_CHANNEL_6G, mWifiChannel6G);

                    mIntent.putExtra(CFG_FOLD_TYPE, mFoldWorkType);
                    mIntent.putExtra(CFG_BT_TYPE, mBtWorkType);
                    mIntent.putExtra(CFG_HOTSPOT_TYPE, mHotspotWorkType);
                    sendBroadcast(mIntent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                    // The flag flips only after the broadcast is sent, and the button text
                    // switches to the label for the next action, so the text always names the
                    // opposite of the current state.
                    mEnableTestMode = true;
                    mEnableSarTest.setText(getResources().getString(R.string.wifisar_exit_testmode));
                }

                // Runs after either branch, so on exit it logs the current spinner selections, not
                // necessarily the values that were last broadcast.
                Log.d(TAG, "enable: " + mEnableTestMode + ", regDomain: " + mRegdomain
                        + ", modemWorkType: " + mModemWorkType
                        + ", 2.4G freq:" + mWifiChannel2G + ", 5G freq:" + mWifiChannel5G
                        + ", call type:" + mSensorWorkType
                        + ", FOLD type:" + mFoldWorkType + ", BT type:" + mBtWorkType
                        + ", Hotspot type:" + mHotspotWorkType
                        + ", SAR sensor1: " + mSarSensor1WorkType
                        + ", SAR sensor2: " + mSarSensor2WorkType
                        + ", SAR sensor3: " + mSarSensor3WorkType);
            }
        });

        mDisableSarTest = (Button) findViewById(R.id.wifisar_disable_software_func);
        mDisableSarTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain two-state toggle: each click writes the opposite of the last value this
                // activity wrote and swaps the label to match.
                if (!mDisableTestMode) {
                    // Writing to Settings.Global needs the platform permission for secure
                    // settings; without it this call throws and the flag and label below are not
                    // updated.
                    Settings.Global.putInt(getContentResolver(), DISABLE_SAR_KEYS, 1);
                    mDisableTestMode = true;
                    mDisableSarTest.setText(getResources().getString(
                            R.string.wifisar_enable_software_function));
                } else {
                    // Writing 0 returns the key to the same value that onDestroy writes.
                    Settings.Global.putInt(getContentResolver(), DISABLE_SAR_KEYS, 0);
                    mDisableTestMode = false;
                    mDisableSarTest.setText(getResources().getString(
                            R.string.wifisar_disable_software_function));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIntent.putExtra(CFG_SAR_ENABLE, 0);
        sendBroadcast(mIntent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        Settings.Global.putInt(getContentResolver(), DISABLE_SAR_KEYS, 0);
    }
}
