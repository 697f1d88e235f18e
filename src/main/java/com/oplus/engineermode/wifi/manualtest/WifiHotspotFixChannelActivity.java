/*
 * Keeps a fixed hotspot channel in three Settings.System integers (an on/off flag, a band and a
 * channel) and applies them to the soft-AP configuration. onCreate reads each value, writes a
 * default when one is missing or out of range, selects the stored channel in the spinner and shows
 * a status text. One button toggles the flag; the other stores a band and channel derived from the
 * spinner choice. Every status refresh goes through updateFixChannelStatus, which also calls
 * setTetherChannel, so opening the screen or pressing either button rewrites the soft-AP
 * configuration from the three fields.
 */
package com.oplus.engineermode.wifi.manualtest;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

public class WifiHotspotFixChannelActivity extends Activity implements View.OnClickListener{
    private final String TAG = "WifiHotspotFixChannelTest";

    private static final String WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE = "oplus.wifi.hotspot.fix.channel.flag";
    private static final String WIFI_HOTSPOT_FIX_BAND_VALUE = "oplus.wifi.hotspot.fix.band";
    private static final String WIFI_HOTSPOT_FIX_CH_VALUE = "oplus.wifi.hotspot.fix.ch";

    private static final int WIFI_HOTSPOT_FIX_CH_FLAG_OFF = 0;
    private static final int WIFI_HOTSPOT_FIX_CH_FLAG_ON = 1;
    /**
     * The values 1 and 2 match SoftApConfiguration.BAND_2GHZ and BAND_5GHZ, which is why
     * mFixBandValue can be passed straight to Builder.setChannel.
     */
    private static final int AP_BAND_TYPE_2G = 1;
    private static final int AP_BAND_TYPE_5G = 2;

    private Context mContext = null;
    Button mSetFixChannelFlagBtn;
    Button mSetChannelInfoBtn;
    private boolean mFixChannelFlag = false;

    /**
     * Overwritten in onCreate from the stored settings; channel 6 on 2.4 GHz is also the fallback
     * that checkValidityForBandCh picks.
     */
    private int mFixChValue = 6;
    private int mFixBandValue = AP_BAND_TYPE_2G;
    private Spinner mChannelListSpinner;
    TextView mCurrentStatusTextView;
    String mCurrentStatus;
    /**
     * Sentinel passed as the default to Settings.System.getInt, so a missing key can be told apart
     * from a stored 0.
     */
    private int inVaildValue = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        setContentView(R.layout.wifi_hotspot_fix_channel);

        // fix channel flag
        mSetFixChannelFlagBtn = (Button)findViewById(R.id.wifi_hotspot_fix_channel_flag_set_btn);
        mSetFixChannelFlagBtn.setOnClickListener(this);
            // Only a stored 1 counts as on. A missing key is written back as 0 so the setting
            // exists afterwards; any other stored value is treated as off and left as it is.
            int currChannelFlag = Settings.System.getInt(mContext.getContentResolver(),
                    WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE, inVaildValue);

            if(currChannelFlag == WIFI_HOTSPOT_FIX_CH_FLAG_ON) {
                mFixChannelFlag = true;
            } else {
                mFixChannelFlag = false;
                if (currChannelFlag == inVaildValue) {
                    Settings.System.putInt(mContext.getContentResolver(),
                            WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE, WIFI_HOTSPOT_FIX_CH_FLAG_OFF);
                }
            }

        // fix channel information
        mSetChannelInfoBtn = (Button)findViewById(R.id.wifi_hotspot_fix_channel_ch_set_btn);
        mSetChannelInfoBtn.setOnClickListener(this);

        // read current band, if there has no setting in table, use default
        mFixBandValue = Settings.System.getInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_BAND_VALUE, inVaildValue);

        // A missing band becomes 2.4 GHz and is stored. A stored value other than the sentinel is
        // kept even if it is not 1 or 2, and the rest of the class treats every non-1 band as 5
        // GHz.
        if (mFixBandValue == inVaildValue) {
            mFixBandValue = AP_BAND_TYPE_2G;
            Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_BAND_VALUE, mFixBandValue);
        }

        // read current ch, if there has no setting in table, use default
        mFixChValue =  Settings.System.getInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CH_VALUE, inVaildValue);
        // checkValidityForBandCh repairs mFixChValue in place and returns false when it had to, so
        // only a repaired channel is written back. Example: band 2 with stored channel 6 fails the
        // 5 GHz list, becomes 36, and 36 is stored.
        if (!checkValidityForBandCh())
        {
            Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CH_VALUE, mFixChValue);
        }

        mChannelListSpinner = (Spinner) findViewById(R.id.wifi_hotspot_fix_channel_ch_list_spin);
        // Must run after the channel is repaired so the spinner shows the value that was actually
        // stored.
        setSpinnerDefaultValue(mChannelListSpinner, String.valueOf(mFixChValue));

        // update current status
        updateFixChannelStatus();

        mCurrentStatusTextView = (TextView)findViewById(R.id.wifi_hotspot_fix_channel_status_text);
        mCurrentStatusTextView.setText(mCurrentStatus);
    }

    @Override
    public void onClick(View v) {
        switch  (v.getId()) {
            case R.id.wifi_hotspot_fix_channel_flag_set_btn: {
                int currChannelFlag = Settings.System.getInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE, inVaildValue);
                Log.d(TAG, "cur wifi hotspot fix channel flag =" + currChannelFlag);

                // Turns the flag off only when both the stored setting and the field say on; every
                // other case, including a missing key that reads as 999, turns it on and stores 1.
                if ((currChannelFlag == WIFI_HOTSPOT_FIX_CH_FLAG_ON) && (mFixChannelFlag == true)) {
                    // change from fix to nofix
                    mFixChannelFlag = false;
                    Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE, WIFI_HOTSPOT_FIX_CH_FLAG_OFF);

                } else {
                    // change from nofix to fix
                    mFixChannelFlag = true;
                    Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CHANNEL_FLAG_VALUE, WIFI_HOTSPOT_FIX_CH_FLAG_ON);
                }

                // update current status
                updateFixChannelStatus();
                mCurrentStatusTextView.setText(mCurrentStatus);
                break;
            }

            case R.id.wifi_hotspot_fix_channel_ch_set_btn: {
                // The band follows from the channel number: below 14 is 2.4 GHz, anything else 5
                // GHz. Example: "11" gives band 1 and channel 11; "149" gives band 2 and channel
                // 149. A null or empty selection leaves both fields as they were.
                Object selectedItem = mChannelListSpinner.getSelectedItem();
                if (selectedItem != null)
                {
                    String targetCh = selectedItem.toString();
                    if (!TextUtils.isEmpty(targetCh))
                    {
                        int targetChInt = Integer.parseInt(targetCh);
                        Log.d(TAG, "targetCh = " + targetCh);
                        Log.d(TAG, "targetChInt = " + targetChInt);
                        if (targetChInt < 14) {
                            //band 2.4GHz
                            mFixBandValue = AP_BAND_TYPE_2G;

                        } else {
                            // band 5GHz
                            mFixBandValue = AP_BAND_TYPE_5G;
                        }
                        mFixChValue = targetChInt;
                    }
                }

                // The return value is not needed because an invalid channel has already been
                // replaced in mFixChValue; both fields are stored either way. Example: a value of
                // 14 gives band 2, fails the 5 GHz list and is stored as 36.
                checkValidityForBandCh();

                Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_BAND_VALUE, mFixBandValue);
                Settings.System.putInt(mContext.getContentResolver(), WIFI_HOTSPOT_FIX_CH_VALUE, mFixChValue);

                // update current status
                updateFixChannelStatus();
                mCurrentStatusTextView = (TextView)findViewById(R.id.wifi_hotspot_fix_channel_status_text);
                mCurrentStatusTextView.setText(mCurrentStatus);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds the status text from the fields and, through setTetherChannel, pushes the same fields
     * into the soft-AP configuration; callers must copy mCurrentStatus into the view themselves.
     */
    private void updateFixChannelStatus() {
        String status_Effect = "";
        String status_band = "";
        String status_Channel = "";
        // current mFixChannelFlag, mFixBandValue, mFixChValue, which is already saved in table
        // flag status
        if (mFixChannelFlag) {
            status_Effect = "    Effective\n";
        } else {
            status_Effect = "    Not Effective\n";
        }

        setTetherChannel();

        if (mFixBandValue == AP_BAND_TYPE_2G) {
            status_band = "    Band: 2.4GHz\n";
        } else {
            status_band = "    Band: 5GHz\n";
        }

        status_Channel = "    Channel: " + String.valueOf(mFixChValue);
        mCurrentStatus = "Current Status:" + "\n" + status_Effect + status_band + status_Channel;
    }

    /**
     * Linear search comparing each item's text with value; the first match is selected, and with
     * no match the spinner keeps its current selection.
     */
    private void setSpinnerDefaultValue(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int spinnerItemCounts = adapter.getCount();
        for (int i = 0; i < spinnerItemCounts; i++) {
            Object spinnerItem = adapter.getItem(i);
            if (spinnerItem != null && TextUtils.equals(value, spinnerItem.toString())) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Returns true only when the band and channel already agree. Otherwise it replaces mFixChValue
     * with the band's default (6 for band 1, 36 for any other band) and returns false; a missing
     * channel (999) also returns false. The band itself is never changed.
     */
    private boolean checkValidityForBandCh() {
        // reset the table data if it's out of bands
        // 2.4GHz channels：1~13
        // 5GHz channels：36, 40, 44, 48, 149, 153, 157, 161

        boolean isValid = false;
        if (mFixChValue == inVaildValue)
        {
            if (mFixBandValue == AP_BAND_TYPE_2G) {
                //2.4GHz CH6
                mFixChValue = 6;
                Log.d(TAG, "check valid - invalid channel, force to 2G band channel 6");
            } else {
                //5GHz CH36
                mFixChValue = 36;
                Log.d(TAG, "check valid - invalid channel, force to 5G band channel 36");
            }
        }
        else
        {
            if (mFixBandValue == AP_BAND_TYPE_2G) {
                if (mFixChValue < 1 || mFixChValue > 13) {
                    mFixChValue = 6;
                    Log.d(TAG, "check valid - not match 2G band, force to channel 6");
                }
                else
                {
                    Log.d(TAG, "check valid - match 2G band, channel = " + mFixChValue);
                    isValid = true;
                }
            } else {
                if (mFixChValue == 36 || mFixChValue == 40 || mFixChValue == 44
                        || mFixChValue == 48 || mFixChValue == 149 || mFixChValue == 153
                        || mFixChValue == 157 || mFixChValue == 161) {
                    Log.d(TAG, "check valid - match 5G band, channel = " + mFixChValue);
                    isValid = true;
                }
                else
                {
                    mFixChValue = 36;
                    Log.d(TAG, "check valid - not match 5G band, force to channel 36");
                }
            }
        }

        return isValid;
    }

    /**
     * The WifiManager is fetched only to stop early when the service is unavailable; the
     * configuration itself is read and written through IWifiManagerImpl.
     */
    private void setTetherChannel() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            Log.w(TAG, "WifiManager is null, therefore cannot set channel.");
            return;
        }

        SoftApConfiguration config = IWifiManagerImpl.getSoftApConfiguration();
        if (config != null)
        {
            // The Builder starts as a copy of the current configuration, so only the channel or
            // band part changes.
            SoftApConfiguration.Builder configBuilder = new SoftApConfiguration.Builder(config);
            // With the flag on, the stored channel and band pin the AP. With it off and a channel
            // pinned, setting the current band again drops the pinned channel so getChannel()
            // becomes 0. With the flag off and no pinned channel, the configuration is written
            // back unchanged.
            if (mFixChannelFlag) {
                Log.d(TAG, "fix channel using the given value for testing purpose");
                configBuilder.setChannel(mFixChValue, mFixBandValue);
            } else if (config.getChannel() != 0){
                Log.d(TAG, "Update config of channel value to 0 for acsEnable");
                configBuilder.setBand(config.getBand());
            }

            IWifiManagerImpl.setSoftApConfiguration(this, configBuilder.build());
        }
    }

}
