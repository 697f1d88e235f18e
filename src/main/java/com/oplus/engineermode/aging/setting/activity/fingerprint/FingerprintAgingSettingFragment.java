/*
 * Edits the fingerprint auto-test delay for one aging item inside the base aging-item settings
 * screen. Each time the fragment resumes, it reads the delay from FingerprintAgingSetting into a
 * text field. The value is parsed and written back into the inherited mAgingItemSetting only when
 * getResultData is called. Text that cannot be parsed is logged and dropped, which leaves the
 * stored delay as it was, and the base class's result is still returned.
 */
package com.oplus.engineermode.aging.setting.activity.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.FingerprintAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class FingerprintAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "FingerprintAgingSettingFragment";
    /**
     * Attaches the bundle built by getFragmentArguments from the item name and list position; a
     * fragment created with the plain constructor would have no arguments.
     */
    public static FingerprintAgingSettingFragment newInstance(String agingItemName, int position) {
        Log.i(TAG, "FingerprintAgingSettingFragment newInstance position = " + position);

        FingerprintAgingSettingFragment fragment = new FingerprintAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, position));
        return fragment;
    }


    private EditText mFingerprintAutoTestDelayEt;

    @Override
    protected String getAgingItemName() {
        return FingerprintAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_aging_setting, container, false);

        mFingerprintAutoTestDelayEt = view.findViewById(R.id.aging_fingerprint_delay_et);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is refilled on every resume. Locale.US formatting keeps the digits in ASCII so
        // that Integer.parseInt in getResultData can read them back.
        int autoTestDelay = FingerprintAgingSetting.getInstance().getFingerprintAutoTestDelay(mAgingItemSetting);
        mFingerprintAutoTestDelayEt.setText(String.format(Locale.US, "%d", autoTestDelay));
    }

    @Override
    public Intent getResultData() {
            String delayStr = mFingerprintAutoTestDelayEt.getText().toString();
            Log.i(TAG, "delay = "+ delayStr);
        // Empty text, a sign with no digits, or a value outside int range (for example
        // "3000000000") makes parseInt throw. The catch logs the exception message and skips the
        // update, so the earlier delay remains in mAgingItemSetting.
        try {
            int delay = Integer.parseInt(delayStr);
            FingerprintAgingSetting.getInstance().updateFingerprintAutoTestDelay(mAgingItemSetting, delay);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return super.getResultData();
    }
}
