/*
 * Shows a single editable cycle-count field for one aging item. onCreateView inflates the layout
 * and keeps a reference to the field, onResume fills it from the setting object held in
 * mAgingItemSetting, and getResultData parses the typed text back into that setting before
 * returning the parent's result. The field must exist before onResume writes to it, so the view
 * has to be created first. Text that cannot be parsed leaves the stored count as it was.
 */
package com.oplus.engineermode.aging.setting.activity.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.ExplorerDeviceAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;

import java.util.Locale;

public class ExplorerDeviceAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "ExplorerDeviceAgingSettingFragment";
    private EditText mCycleTimesEditText;

    /**
     * Builds the fragment and attaches the item name and list position as its arguments, so the
     * values survive re-creation by the framework instead of living in constructor fields.
     */
    public static ExplorerDeviceAgingSettingFragment newInstance(String itemName, int position) {
        Log.i(TAG, "ExplorerDeviceAgingSettingFragment, newInstance position = " + position);
        ExplorerDeviceAgingSettingFragment explorerDeviceAgingSettingFragment = new ExplorerDeviceAgingSettingFragment();
        Bundle args = getFragmentArguments(itemName, position);
        explorerDeviceAgingSettingFragment.setArguments(args);
        return explorerDeviceAgingSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated detached from the container because the fragment machinery attaches
        // it to the container itself.
        View view = inflater.inflate(R.layout.fragment_explorer_device_aging_setting, container, false /* attachToRoot */);
        mCycleTimesEditText = view.findViewById(R.id.aging_cycle_times_et);
        return view;
    }

    @Override
    protected String getAgingItemName() {
        return ExplorerDeviceAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the field on every resume so it shows the value currently stored in the setting.
        // Locale.US keeps the digits ASCII, so Integer.parseInt can read the text back in
        // getResultData.
        mCycleTimesEditText.setText(String.format(Locale.US, "%d", AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String cycleTimes = mCycleTimesEditText.getText().toString();
        // Empty text, letters or a number beyond int range (for example "" or "12a") throw
        // NumberFormatException. The catch only logs it, so the stored cycle count stays as it was
        // and the result is still returned.
        try {
            int times = Integer.parseInt(cycleTimes);
            AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, times);
        } catch (Exception exception) {
            Log.e(TAG, "getResultData, error = " + exception.getMessage());
        }

        // The count is written into mAgingItemSetting before the parent builds the result, so any
        // result the parent derives from that setting already includes the edited count.
        return super.getResultData();
    }
}
