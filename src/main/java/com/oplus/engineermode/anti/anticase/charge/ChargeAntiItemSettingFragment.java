/*
 * Settings page for the charge item that edits the item's JSON setting through
 * ChargeAntiItemSetting. onCreateView inflates the layout and finds the switch and text field.
 * onResume fills them from mAntiItemSetting and then attaches listeners that write each change
 * back to that same object. getResultData flushes the switch state and any typed timeout before
 * the base class builds the result, so unconfirmed edits are kept.
 */
package com.oplus.engineermode.anti.anticase.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;

public class ChargeAntiItemSettingFragment extends AntiItemSettingFragment {
    private static final String TAG = "ChargeAntiItemSettingFragment";

    private Switch mSvoocSwitch;
    private EditText mTimeOut;

    @Override
    protected String getAntiItemName() {
        return ChargeAntiItemSetting.getInstance().getAntiItemName();
    }

    /**
     * Passes the setting and position as fragment arguments rather than constructor parameters, so
     * they are restored if the system recreates the fragment.
     */
    public static ChargeAntiItemSettingFragment newInstance(String antiItemSetting, int position) {
        Log.i(TAG, "ChargeAntiItemSettingFragment newInstance position = " + position);
        ChargeAntiItemSettingFragment fragment = new ChargeAntiItemSettingFragment();
        Bundle args = getFragmentArguments(antiItemSetting, position);
        fragment.setArguments(args);

        return fragment;
    }

    public static Bundle getFragmentArguments(String antiItemSetting, int position) {
        Bundle argument = new Bundle();
        argument.putInt("anti_item_position", position);
        argument.putString("anti_item_setting", antiItemSetting);
        return argument;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are loaded before the listeners are attached, so on the first resume setting the
        // switch does not call the update.
        mSvoocSwitch.setChecked(ChargeAntiItemSetting.getInstance().isSVOOCChargerSupport(mAntiItemSetting));
        mTimeOut.setText(String.valueOf(ChargeAntiItemSetting.getInstance().getChargerTimeout(mAntiItemSetting)));

        mSvoocSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChargeAntiItemSetting.getInstance().updateSVOOCChargerSupport(mAntiItemSetting, isChecked);
            }
        });

        // Returning false keeps the default editor handling, such as moving focus or closing the
        // keyboard. Empty text is ignored, so clearing the field keeps the stored timeout.
        mTimeOut.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String timeoutContent = v.getText().toString();
                Log.i(TAG, "timeoutContent = " + timeoutContent);

                if (TextUtils.isEmpty(timeoutContent)) {
                    return false;
                }

                updateTimeout(timeoutContent);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The switch and text field are assigned only here, so onResume and getResultData depend
        // on the view having been created first.
        View v = inflater.inflate(R.layout.anti_setting_charge, container, false);

        mSvoocSwitch = (Switch) v.findViewById(R.id.anti_svooc_charge_switch);
        mTimeOut = (EditText) v.findViewById(R.id.anti_charge_timeout_et);

        return v;
    }

    @Override
    public Intent getResultData() {
        // Reapplies both values from the views because the text field is otherwise saved only on
        // an editor action. For example, typing 30 and leaving without pressing done still stores
        // 30.
        String timeoutInput = mTimeOut.getText().toString();

        if (!TextUtils.isEmpty(timeoutInput)) {
            updateTimeout(timeoutInput);
        }

        boolean isEnable = mSvoocSwitch.isChecked();
        ChargeAntiItemSetting.getInstance().updateSVOOCChargerSupport(mAntiItemSetting, isEnable);

        return super.getResultData();
    }

    private void updateTimeout(String timeoutContent) {
        // Values below 1 are raised to 1, so "0" or "-5" stores 1. Text that is not a decimal int,
        // such as a value too large for an int, leaves the timeout unchanged.
        try {
            int timeout = Math.max(Integer.parseInt(timeoutContent), 1);
            ChargeAntiItemSetting.getInstance().updateChargerTimeout(mAntiItemSetting, timeout);
        } catch (NumberFormatException e) {
            Log.i(TAG, "invalid timeout: " + timeoutContent);
        }
    }
}
